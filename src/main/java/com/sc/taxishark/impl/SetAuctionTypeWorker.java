package com.sc.taxishark.impl;

/**
 * 设置Auction类型
 */
public interface SetAuctionTypeWorker {
	/**
	 * Passes both driverid and auctionid.
	 */
	public abstract void doSetAuctionType(String driverid, String auctionid, boolean isSync);
}
