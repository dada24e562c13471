/*
 * Declares doGetBiddingInfo, which takes a list of auction ids, a user id and isSync.
 */
package com.sc.taxishark.impl;

import java.util.ArrayList;

/**
 * 获取竞标信息
 */
public interface GetBiddingInfoWorker {
	public abstract void doGetBiddingInfo(ArrayList<String> auctionids, String userId, boolean isSync);
}
