/*
 * Declares doRegister, which takes an isSync flag and any number of strings.
 */
package com.sc.taxishark.impl;

/**
 * 司机注册
 */
public interface DriverRegisterWorker {
	public abstract void doRegister(boolean isSync, String... param);
}
