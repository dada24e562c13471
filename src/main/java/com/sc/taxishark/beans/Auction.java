/*
 * Holds one auction as the app sees it: identifiers, state strings, start, end and service times,
 * prices, bid count and per-user flags such as whether the current user has bid. It also carries
 * the nested ride details, owner and driver grade. It is Serializable so it can be passed whole
 * between components. The nested RideInfo, Owner and Grade objects start non-null, so their
 * getters can be chained without checks. ToJson writes only a subset of the fields.
 */
package com.sc.taxishark.beans;

import java.io.Serializable;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Auction implements Serializable {
	private static final long serialVersionUID = 1L;
	private String auctionID;
	private String ownerID;
	private String state;
	private String dealState;
	/**
	 * Defaults to empty rather than null, unlike state and dealState, which stay null until set.
	 */
	private String latestBidUser = "";
	private Date endTime;
	private Date startTime;
	private Date serviceTime;
	/**
	 * Stays null until a winner is set.
	 */
	private String winnerID = null;
	private String auctionType = "";
	private int startPrice = 0;
	private int latestPrice = 0;
	/**
	 * Prices and the bid count start at 0 until set.
	 */
	private int myBidPrice = 0;
	private int bidCounts = 0;

	private boolean hasMyBid = false;
	private boolean isAlert15min = false;
	private boolean isBidOut = false;
	private boolean isPickuped = false;

	/**
	 * Created eagerly, so getDetail returns null only after setDetail(null).
	 */
	private RideInfo detail = new RideInfo();
	private Owner owner = new Owner();
	private Grade driverGrade = new Grade();

	public int getStartPrice() {
		return startPrice;
	}

	public int getLatestPrice() {
		return latestPrice;
	}

	public void setLatestPrice(int latestPrice) {
		this.latestPrice = latestPrice;
	}

	public void setStartPrice(int startPrice) {
		this.startPrice = startPrice;
	}

	public RideInfo getDetail() {
		return detail;
	}

	public void setDetail(RideInfo detail) {
		this.detail = detail;
	}

	public String getOwnerID() {
		return ownerID;
	}

	public void setOwnerID(String ownerID) {
		this.ownerID = ownerID;
	}

	public int getMyBidPrice() {
		return myBidPrice;
	}

	public void setMyBidPrice(int myBidPrice) {
		this.myBidPrice = myBidPrice;
	}

	public String getAuctionID() {
		return this.auctionID;
	}

	public void setAuctionID(String auctionID) {
		this.auctionID = auctionID;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getDealState() {
		return dealState;
	}

	public void setDealState(String dealState) {
		this.dealState = dealState;
	}

	public String getLatestBidUser() {
		return latestBidUser;
	}

	public void setLatestBidUser(String latestBidUser) {
		this.latestBidUser = latestBidUser;
	}

	public boolean isHasMyBid() {
		return hasMyBid;
	}

	public void setHasMyBid(boolean hasMyBid) {
		this.hasMyBid = hasMyBid;
	}

	public boolean isAlert15min() {
		return isAlert15min;
	}

	public void setAlert15min(boolean isAlert15min) {
		this.isAlert15min = isAlert15min;
	}

	public boolean isBidOut() {
		return isBidOut;
	}

	public void setBidOut(boolean isBidOut) {
		this.isBidOut = isBidOut;
	}

	public boolean isPickuped() {
		return isPickuped;
	}

	public void setPickuped(boolean isPickuped) {
		this.isPickuped = isPickuped;
	}

	/**
	 * Builds the JSON by hand. The times are put as Date objects, and the ride detail is stored as
	 * its already-encoded JSON string, so Detail arrives as a string value rather than a nested
	 * object. winnerID, bidCounts, latestBidUser, myBidPrice and the flags are not written. A
	 * JSONException is only printed, and the object built up to that point is still returned.
	 */
	public String ToJson() {

		JSONObject auctionJson = new JSONObject();
		try {
			auctionJson.put("ID", auctionID);
			auctionJson.put("OwnerID", ownerID);
			auctionJson.put("State", state);
			auctionJson.put("DealState", dealState);
			auctionJson.put("StartPrice", startPrice);
			auctionJson.put("LatestPrice", latestPrice);

			auctionJson.put("StartTime", startTime);
			auctionJson.put("EndTime", endTime);
			auctionJson.put("ServiceTime", serviceTime);

			auctionJson.put("Detail", detail.toJson());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return auctionJson.toString();
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getServiceTime() {
		return serviceTime;
	}

	public void setServiceTime(Date serviceTime) {
		this.serviceTime = serviceTime;
	}

	public Owner getOwner() {
		return owner;
	}

	public void setOwner(Owner owner) {
		this.owner = owner;
	}

	public String getWinnerID() {
		return winnerID;
	}

	public void setWinnerID(String winnerID) {
		this.winnerID = winnerID;
	}

	public Grade getDriverGrade() {
		return driverGrade;
	}

	public void setDriverGrade(Grade driverGrade) {
		this.driverGrade = driverGrade;
	}

	public String getAuctionType() {
		return auctionType;
	}

	public void setAuctionType(String auctionType) {
		this.auctionType = auctionType;
	}

	public int getBidCounts() {
		return bidCounts;
	}

	public void setBidCounts(int bidCounts) {
		this.bidCounts = bidCounts;
	}
}
