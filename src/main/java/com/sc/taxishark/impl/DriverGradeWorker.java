package com.sc.taxishark.impl;

import com.sc.taxishark.beans.Grade;

/**
 * 司机评分
 */
public interface DriverGradeWorker {
	/**
	 * Submits a Grade for the given auctionId.
	 */
	public abstract void doDriverGrade(String auctionId, Grade grade, boolean isSync);
}
