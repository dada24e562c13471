package com.sc.taxishark.impl;

/**
 * 投标
 */
public interface PlacesBidWorker {
	/**
	 * Places a bid for the given user on the given auction.
	 */
	public abstract void doPlaceBid(String auctionId, String userId, boolean isSync);
}
