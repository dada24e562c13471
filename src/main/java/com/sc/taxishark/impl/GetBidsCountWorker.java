/*
 * Declares doGetBidsCount, which takes one auction id and an isSync flag.
 */
package com.sc.taxishark.impl;

/**
 * 获取Bid数量
 */
public interface GetBidsCountWorker {
	public abstract void doGetBidsCount(String auctionid, boolean isSync);
}
