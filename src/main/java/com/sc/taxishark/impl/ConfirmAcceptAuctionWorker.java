/*
 * Declares doConfirmAcceptAuction, which takes an auction id, a user id and an isSync flag.
 */
package com.sc.taxishark.impl;

/**
 * 确认接收Auction
 */
public interface ConfirmAcceptAuctionWorker {
	public abstract void doConfirmAcceptAuction(String auctionId, String userId, boolean isSync);
}
