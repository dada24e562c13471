package com.sc.taxishark.impl;

/**
 * 取消注册
 */
public interface MobileUnRegisterWorker {
	/**
	 * Unregisters the device of this userId.
	 */
	public abstract void doMobileUnRegister(String userId, boolean isSync);
}
