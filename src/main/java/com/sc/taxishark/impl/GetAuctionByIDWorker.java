/*
 * Declares doGetAuctionByID, which takes an auction id and an isSync flag.
 */
package com.sc.taxishark.impl;

/**
 * 获取ID为auctionID的Auction
 */
public interface GetAuctionByIDWorker {
	public abstract void doGetAuctionByID(String auctionID, boolean isSync);
}
