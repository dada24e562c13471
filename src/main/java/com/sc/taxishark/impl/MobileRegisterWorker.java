/*
 * Declares doMobileRegister, which takes an isSync flag and any number of strings.
 */
package com.sc.taxishark.impl;

/**
 * 手机注册
 */
public interface MobileRegisterWorker {
	public abstract void doMobileRegister(boolean isSync, String... param);
	
}
