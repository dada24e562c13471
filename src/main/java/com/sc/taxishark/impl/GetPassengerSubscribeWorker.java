/*
 * Declares doGetPassengerSubscribe, which takes a user id and an isSync flag.
 */
package com.sc.taxishark.impl;

/**
 * 获取乘客订阅
 */
public interface GetPassengerSubscribeWorker {
	public abstract void doGetPassengerSubscribe(String userId, boolean isSync);
}
