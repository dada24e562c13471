package com.sc.taxishark.impl;

import java.io.File;

/**
 * 上传文件
 */
public interface UploadFileWorker {
	/**
	 * Uploads the given File, as an avatar or not, as isAvatar says.
	 */
	public abstract void doUploadFile(File file, boolean isAvatar, boolean isSync);
}
