/*
 * Reorders lists of Auction objects in place with Collections.sort and an anonymous Comparator per
 * method, replacing whatever order the list had. sortMyList groups auctions by deal state and then
 * by service time. sortLiveList puts auctions that have my bid first, then orders by end time.
 * sortListDsc and sortListAsc order by service time only.
 */
package com.sc.taxishark.utils;

import com.sc.taxishark.beans.Auction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SortHelper{

	public void sortMyList(ArrayList<Auction> listdata) {


			// Sort the auction list by Dealstate and service time
			
    	    Collections.sort(listdata, new Comparator<Auction>(){
    	        public int compare(Auction object1,
    	                                Auction object2) {
    	        	
    	        	// Reversed comparison of deal states, so they sort in descending order; a null
    	        	// deal state throws on this call.
    	        	int rtn = object2.getDealState().compareTo(object1.getDealState());
    	        	if (rtn == 0){
    	        		// Within one deal state, UNPAID auctions go earliest service time first
    	        		// and all other states go latest first.
    	        		if (object2.getDealState().equals("UNPAID")) {

        	            	rtn = object1.getServiceTime().compareTo(
        	            			object2.getServiceTime());

    	        		}else{
    	        			rtn = object2.getServiceTime().compareTo(
        	            			object1.getServiceTime());
    	        		}
    	        	}
    	        	return rtn;
    	        	
    	        }
    	      });
  

	}

	public void sortLiveList(ArrayList<Auction> listdata) {
		// Sort the auction list by isHasMyBid and end time
		
	    Collections.sort(listdata, new Comparator<Auction>(){
	        public int compare(Auction object1,
	                                Auction object2) {
	        	
	        	// The booleans are compared as the strings "true" and "false", reversed. Example:
	        	// object1 false, object2 true gives "true".compareTo("false") > 0, so auctions
	        	// with my bid come first.
	        	int rtn = Boolean.toString(object2.isHasMyBid()).compareTo(Boolean.toString(object1.isHasMyBid()));
	        	if (rtn == 0){
	        		// Ties on the bid flag go earliest end time first.
	        		rtn = object1.getEndTime().compareTo(object2.getEndTime());
	        	}
	        	return rtn;
	            
	        }
	      });

		
	}

	// Sort the auction list by service time
	public void sortListDsc(ArrayList<Auction> listdata) {

		Collections.sort(listdata, new Comparator<Auction>() {
			public int compare(Auction object1, Auction object2) {

				return object2.getServiceTime().compareTo(
						object1.getServiceTime());
			}
		});
	}

	/**
	 * Ascending counterpart of sortListDsc: earliest service time first.
	 */
	public void sortListAsc(ArrayList<Auction> listdata) {

		Collections.sort(listdata, new Comparator<Auction>() {
			public int compare(Auction object1, Auction object2) {

				return object1.getServiceTime().compareTo(
						object2.getServiceTime());
			}
		});
	}

}
