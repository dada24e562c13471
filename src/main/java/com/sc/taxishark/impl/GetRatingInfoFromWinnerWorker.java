package com.sc.taxishark.impl;

/**
 * 获取Auction获胜者的评分信息
 */
public interface GetRatingInfoFromWinnerWorker {
	/**
	 * Fetches the auction winner's rating info for the given requestId.
	 */
	public abstract void doGetRatingInfoFromWinner(final String userId, final String requestId, boolean isSync);
}
