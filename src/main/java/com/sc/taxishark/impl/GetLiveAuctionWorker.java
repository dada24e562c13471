package com.sc.taxishark.impl;

/**
 * 获取LiveAuction
 */
public interface GetLiveAuctionWorker {
	/**
	 * keywords and actionType are passed through as strings.
	 */
	public abstract void doGetLiveAuction(String keywords, String actionType, boolean isSync);
}
