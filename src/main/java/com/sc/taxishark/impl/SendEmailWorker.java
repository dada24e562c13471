package com.sc.taxishark.impl;

/**
 * 发送邮件
 */
public interface SendEmailWorker {
	/**
	 * Sends msg to the given useremail.
	 */
	public abstract void doSendEmail(String useremail, String msg, boolean isSync);
}
