/*
 * Declares doCancelBid, which takes an auction id, a user id and an isSync flag.
 */
package com.sc.taxishark.impl;

/**
 * 取消投标
 */
public interface CancelBidWorker {
	public abstract void doCancelBid(String auctionId, String userId, boolean isSync);
}
