package com.sc.taxishark.impl;

/**
 * 保存司机图片
 */
public interface SaveDriverImageWorker {
	/**
	 * Sends remark and type along with the isSave flag.
	 */
	public abstract void doSaveDriverImage(String remark, String type, boolean isSave, boolean isSync);
}
