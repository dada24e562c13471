/*
 * Declares doLogin, which takes username, psw and an isSync flag.
 */
package com.sc.taxishark.impl;

/**
 * 司机登录
 */
public interface DriverLoginWorker {
	public abstract void doLogin(String username, String psw, boolean isSync);
}
