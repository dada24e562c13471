package com.sc.taxishark.impl;

public interface GetMyAuctionWorker {

	/**
	 * statusListTemp carries the status list as a single string. size is an int.
	 */
	void getDealAuctions(String userid, String statusListTemp, String type,
			int size, boolean isSync);

}
