package com.sc.taxishark.impl;

/**
 * 获取司机位置
 */
public interface GetDriverLocationInfoWorker {
	/**
	 * Fetches the location of the driver with this userId.
	 */
	public abstract void doGetDriverLocationInfo(String userId, boolean isSync);
}
