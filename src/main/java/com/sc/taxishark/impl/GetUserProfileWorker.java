package com.sc.taxishark.impl;

/**
 * 获取用户信息
 */
public interface GetUserProfileWorker {
	/**
	 * Fetches the profile of the user with this userId.
	 */
	public abstract void doGetUserProfile(String userId, boolean isSync);
}
