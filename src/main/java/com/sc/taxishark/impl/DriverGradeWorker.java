package com.sc.taxishark.impl;

import com.sc.taxishark.beans.Grade;

/**
 * 司机评分
 */
public interface DriverGradeWorker {
	/**
	 * Submits a Grade under the given userId.
	 */
	public abstract void doDriverGrade(String userId, Grade grade, boolean isSync);
}
