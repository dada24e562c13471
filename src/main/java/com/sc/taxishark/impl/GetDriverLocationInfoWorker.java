package com.sc.taxishark.impl;

/**
 * 获取司机位置
 */
public interface GetDriverLocationInfoWorker {
	/**
	 * Fetches the location of this address.
	 */
	public abstract void doGetDriverLocationInfo(String address, boolean isSync);
}
