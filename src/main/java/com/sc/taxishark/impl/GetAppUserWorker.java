/*
 * Declares doGetAppUser, which takes a user id and an isSync flag.
 */
package com.sc.taxishark.impl;

/**
 * 获取AppUser信息
 * 
 */
public interface GetAppUserWorker {
	public abstract void doGetAppUser(String userid, boolean isSync);
}
