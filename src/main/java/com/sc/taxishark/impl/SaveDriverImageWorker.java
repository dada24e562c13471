package com.sc.taxishark.impl;

/**
 * 保存司机图片
 */
public interface SaveDriverImageWorker {
	/**
	 * Saves imagePath as the user's avatar or car picture, as isAvatar says.
	 */
	public abstract void doSaveDriverImage(String imagePath, String userId, boolean isAvatar, boolean isSync);
}
