package com.sc.taxishark.impl;

/**
 * 获取最新竞价
 */
public interface GetLastedBidWorker {
	/**
	 * Fetches the latest bid on the given auctionId.
	 */
	public abstract void doGetLastedBid(String auctionId, boolean isSync);
}
