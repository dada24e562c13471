package com.sc.taxishark.impl;

import java.io.File;

/**
 * 上传文件
 */
public interface UploadFileWorker {
	/**
	 * Uploads the given File, with the isSave flag.
	 */
	public abstract void doUploadFile(File file, boolean isSave, boolean isSync);
}
