package com.sc.taxishark.impl;

/**
 * 取消注册
 */
public interface MobileUnRegisterWorker {
	/**
	 * Unregisters by mobilePhone, not by a user id.
	 */
	public abstract void doMobileUnRegister(String mobilePhone, boolean isSync);
}
