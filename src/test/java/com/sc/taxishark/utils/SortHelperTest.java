/*
 * Checks the order SortHelper.sortMyList gives: UNPAID rides first, soonest service time first,
 * then PAID and then EXPIRED, each newest first.
 */
package com.sc.taxishark.utils;

import static org.junit.Assert.assertEquals;

import com.sc.taxishark.beans.Auction;

import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;

public class SortHelperTest {
    /**
     * The service time is serviceHour hours after the epoch; for example, 9 gives 32,400,000 ms.
     */
    private static Auction ride(String id, String dealState, int serviceHour) {
        Auction a = new Auction();
        a.setAuctionID(id);
        a.setDealState(dealState);
        a.setServiceTime(new Date(serviceHour * 3600_000L));
        return a;
    }

    @Test
    public void myListPutsUnpaidFirstSoonestThenOthersNewestFirst() {
        ArrayList<Auction> rides = new ArrayList<>();
        rides.add(ride("paid-old", "PAID", 1));
        rides.add(ride("unpaid-late", "UNPAID", 9));
        rides.add(ride("expired-new", "EXPIRED", 8));
        rides.add(ride("paid-new", "PAID", 7));
        rides.add(ride("unpaid-soon", "UNPAID", 5));
        rides.add(ride("expired-old", "EXPIRED", 2));
        new SortHelper().sortMyList(rides);
        StringBuilder order = new StringBuilder();
        for (Auction a : rides) {
            order.append(a.getAuctionID()).append(' ');
        }
        // The expected string ends in a space because the builder adds one after every id.
        assertEquals("unpaid-soon unpaid-late paid-new paid-old expired-new expired-old ", order.toString());
    }
}
