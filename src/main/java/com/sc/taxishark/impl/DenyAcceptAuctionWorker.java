package com.sc.taxishark.impl;

/**
 * 拒绝接收Auction
 */
public interface DenyAcceptAuctionWorker {
	/**
	 * Declines the given auction for the user and passes the user's role.
	 */
	public abstract void doDenyAcceptAuction(String auctionId, String userId, String role, boolean isSync);
}
