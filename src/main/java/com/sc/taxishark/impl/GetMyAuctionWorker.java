package com.sc.taxishark.impl;

public interface GetMyAuctionWorker {

	/**
	 * fromDay and toDay bound the rides' service time. pageCount is an int.
	 */
	void getDealAuctions(String winnerId, String fromDay, String toDay,
			int pageCount, boolean isSync);

}
