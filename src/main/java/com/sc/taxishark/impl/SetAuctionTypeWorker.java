package com.sc.taxishark.impl;

/**
 * 设置Auction类型
 */
public interface SetAuctionTypeWorker {
	/**
	 * Sets the auction type that the user's filter shows.
	 */
	public abstract void doSetAuctionType(String userId, String type, boolean isSync);
}
