package com.sc.taxishark.impl;

/**
 * 设置推送信息数量
 */
public interface SetPushMessageCountWorker {
	/**
	 * Sets the pushed-message count stored for this mobilePhone.
	 */
	public abstract void doSetPushMessageCount(String mobilePhone, int messagecount, boolean isSync);
}
