/*
 * Declares doGetAuctionsByFilter, which takes an isSync flag and a string-to-object parameter map.
 */
package com.sc.taxishark.impl;

import java.util.Map;

/**
 * 获取符合条件的Auction
 */
public interface GetAuctionsByFilterWorker {
	public abstract void doGetAuctionsByFilter(boolean isSync, Map<String, Object> param);
}
