package com.sc.taxishark.impl;

/**
 * 获取最新竞价
 */
public interface GetLastedBidWorker {
	/**
	 * Fetches the latest bid for the given userId.
	 */
	public abstract void doGetLastedBid(String userId, boolean isSync);
}
