/*
 * Holds a ride's route: addresses, distance, estimated price and a ride type that defaults to
 * "direct". The address setters strip backslashes before storing. toJson encodes the fields under
 * snake_case keys.
 */
package com.sc.taxishark.beans;

import com.sc.taxishark.utils.LogUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RideInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private float distance;
	private String rideType = "direct";
	private String toAddress;

	private long estimatePrice;
	private String fromAddress;

	public float getDistance() {
		return distance;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public String getRideType() {
		return rideType;
	}

	public void setRideType(String rideType) {
		this.rideType = rideType;
	}

	public String getToAddress() {
		return toAddress;
	}

	public void setToAddress(String toAddress) {
        // A null address throws NullPointerException inside removeBackslashes.
        this.toAddress=removeBackslashes(toAddress);
	}

	public long getEstimatePrice() {
		return estimatePrice;
	}

	public void setEstimatePrice(long estimatePrice) {
		this.estimatePrice = estimatePrice;
	}

	public String getFromAddress() {
		return fromAddress;
	}

	public void setFromAddress(String fromAddress) {
        this.fromAddress=removeBackslashes(fromAddress);
	}
	 // strips all backslashes from the given text
	 private String removeBackslashes(String text)
	 {   String str="";
		 for(int i=0;i<text.length();i++)
		 {
			 if(text.charAt(i)!='\\')
			 {
				 str+=text.charAt(i);
			 }
		 }
		 LogUtil.v("string", str);
	 return str;
	 }

    //detail json data
    public String toJson(){
    	
    	// A JSONException is only printed, and whatever was put before it is still returned.
    	JSONObject rideInfoJson = new JSONObject();
        try {
        	
        	rideInfoJson.put("ride_type", rideType);
        	rideInfoJson.put("from_address", fromAddress);
        	rideInfoJson.put("to_address", toAddress);
        	rideInfoJson.put("distance", distance);
        	rideInfoJson.put("estimate_price", estimatePrice);
        	
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return rideInfoJson.toString();
    }
}
