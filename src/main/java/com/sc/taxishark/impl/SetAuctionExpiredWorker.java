/*
 * Declares doSetAuctionExpired, which takes an auction id and an isSync flag.
 */
package com.sc.taxishark.impl;

/**
 * 设置Auction时间过期
 */
public interface SetAuctionExpiredWorker {
	public abstract void doSetAuctionExpired(String auctionid, boolean isSync);
}
