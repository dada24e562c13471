/*
 * Records the latest auction price beside the current user's own price for one auction, and is
 * Serializable so it can be passed between components.
 */
package com.sc.taxishark.beans;

import java.io.Serializable;

public class UserBid  implements Serializable{
	private static final long serialVersionUID = 1L;

	private String auctionID;
	private int LatestPrice;
	private int MyPrice;

	public String getAuctionID() {
		return auctionID;
	}

	public void setAuctionID(String auctionID) {
		this.auctionID = auctionID;
	}

	public int getLatestPrice() {
		return LatestPrice;
	}

	public void setLatestPrice(int latestPrice) {
		LatestPrice = latestPrice;
	}

	public int getMyPrice() {
		return MyPrice;
	}

	public void setMyPrice(int myPrice) {
		MyPrice = myPrice;
	}
	

}
