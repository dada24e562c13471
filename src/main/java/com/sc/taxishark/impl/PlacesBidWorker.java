package com.sc.taxishark.impl;

/**
 * 投标
 */
public interface PlacesBidWorker {
	/**
	 * Places the bid given as JSON on the given auction.
	 */
	public abstract void doPlaceBid(String auctionId, String bidInfoJson, boolean isSync);
}
