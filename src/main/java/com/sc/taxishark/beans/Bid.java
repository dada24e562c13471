/*
 * Carries one bid on an auction and turns it into the JSON body sent for that bid; quantity
 * defaults to 1 in the constructor.
 */
package com.sc.taxishark.beans;

import org.json.JSONException;
import org.json.JSONObject;

public class Bid {
	private String userID;
	private String userName;
	private String detail;
	private int bidPrice;
	private String auctionID;
	private int quantity;
	private AppInfo appInfo;

	public  Bid(){
		this.quantity = 1;
	}
	public String getAuctionID() {
		return auctionID;
	}

	public void setAuctionID(String auctionID) {
		this.auctionID = auctionID;
	}

	public int getBidPrice() {
		return bidPrice;
	}

	public void setBidPrice(int bidPrice) {
		this.bidPrice = bidPrice;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return this.userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public AppInfo getAppInfo() {
		return appInfo;
	}

	public void setAppInfo(AppInfo appInfo) {
		this.appInfo = appInfo;
	}

	public String convertToJson() throws JSONException {
		JSONObject jObject = new JSONObject();
		jObject.put("BidPrice", bidPrice);
		jObject.put("Quantity", quantity);
		jObject.put("UserID", userID.toLowerCase());
		jObject.put("UserName", userName.toLowerCase());
		jObject.put("Detail", detail);
		jObject.put("AppType", appInfo.getAppType());
		jObject.put("AppVersionName", appInfo.getVersionName());
		return jObject.toString();
	}
}
