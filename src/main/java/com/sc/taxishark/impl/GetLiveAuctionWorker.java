package com.sc.taxishark.impl;

/**
 * 获取LiveAuction
 */
public interface GetLiveAuctionWorker {
	/**
	 * px and py are passed through as strings.
	 */
	public abstract void doGetLiveAuction(String px, String py, boolean isSync);
}
