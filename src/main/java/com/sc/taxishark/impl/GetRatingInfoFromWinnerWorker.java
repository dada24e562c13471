package com.sc.taxishark.impl;

/**
 * 获取Auction获胜者的评分信息
 */
public interface GetRatingInfoFromWinnerWorker {
	/**
	 * Fetches the latest rating that winnerId gave ownerId.
	 */
	public abstract void doGetRatingInfoFromWinner(final String ownerId, final String winnerId, boolean isSync);
}
