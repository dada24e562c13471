package com.sc.taxishark.impl;

/**
 * 发送邮件
 */
public interface SendEmailWorker {
	/**
	 * Sends content by e-mail for the given userId.
	 */
	public abstract void doSendEmail(String content, String userId, boolean isSync);
}
