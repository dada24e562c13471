/*
 * Declares doSetAuctionViewed, which takes an auction id, a user id and an isSync flag.
 */
package com.sc.taxishark.impl;

/**
 * 设置Auction查看
 */
public interface SetAuctionViewedWorker {
	public abstract void doSetAuctionViewed(String auctionId, String userId, boolean isSync);
}
