package com.sc.taxishark.impl;

/**
 * 设置推送信息数量
 */
public interface SetPushMessageCountWorker {
	/**
	 * Sets the pushed-message count stored for this userId.
	 */
	public abstract void doSetPushMessageCount(String userId, int count, boolean isSync);
}
