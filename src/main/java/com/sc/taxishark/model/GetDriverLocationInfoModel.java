/*
 * Turns a free-text address into coordinates. It URL-encodes the address, queries a public
 * geocoding JSON endpoint limited to the Netherlands, and reads geometry.location from the first
 * result. The coordinates reach GetDriverLocationInfoDataListener as a two-element array with
 * longitude first. Unlike the other models, it passes a full absolute URL, handing it to
 * setPriorGetUri before doNetGet. Encoding errors, parse errors and transport failures all end in
 * onGetDriverLocationInfoFail.
 */
package com.sc.taxishark.model;

import android.text.TextUtils;

import com.sc.taxishark.http.RequestListener;
import com.sc.taxishark.impl.GetDriverLocationInfoWorker;
import com.sc.taxishark.impl.UIListener;
import com.sc.taxishark.utils.LogUtil;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class GetDriverLocationInfoModel extends BaseModel implements GetDriverLocationInfoWorker {
    private final static String TAG = "GetDriverLocationInfoModel";
    private GetDriverLocationInfoDataListener getDriverLocationInfoDataListener = null;

    public GetDriverLocationInfoModel(UIListener dataReceiver, GetDriverLocationInfoDataListener receiver) {
	super(dataReceiver);
	getDriverLocationInfoDataListener = receiver;
    }

    public interface GetDriverLocationInfoDataListener {
	void onGetDriverLocationInfoOk(double[] longitudeLatitudeArr);
	void onGetDriverLocationInfoFail();
    }
    
    @Override
	public void doGetDriverLocationInfo(String address, boolean isSync) {
    	LogUtil.stack(TAG, "doGetDriverLocationInfo");
    	String addresskey;
    	try {
			// UTF-8 is a charset every Java runtime must support, so this catch fires only if that
			// call fails in some other way. It reports failure and sends no request.
			addresskey = URLEncoder.encode(address,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			LogUtil.e("doGetDriverLocationInfo", "encode address error!");
			if (getDriverLocationInfoDataListener != null) {
				getDriverLocationInfoDataListener.onGetDriverLocationInfoFail();
			}
			return;
		}
	    // components=country:NL restricts matches to the Netherlands, and language=nl-NL asks for
	    // Dutch-language results.
	    String uri = "http://maps.googleapis.com/maps/api/geocode/json?sensor=true&address=" + addresskey
	    		+ "&components=country:NL&language=nl-NL";

	    setPriorGetUri(uri);
	    doNetGet(uri, new RequestListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onOK(String response) {
				if(!TextUtils.isEmpty(response)){
					// Index 0 holds longitude and index 1 holds latitude. Listeners must read the
					// array in that order.
					double longitudeLatitudeArr[] = {0,0};
					try {
						// The body is read back through a StringEntity one byte at a time, with
						// each byte appended as one char, before it is parsed as JSON.
						StringEntity strEntity = new StringEntity(response);
						InputStream instream = strEntity.getContent();
						StringBuilder sb = new StringBuilder();
						for (;;) {
				            int i = instream.read();
				            if(i == -1)
				            	break;
				            sb.append((char) i);
				        }
						JSONObject json = new JSONObject(sb.toString());
						// Only results[0] is used. A reply with an empty results array throws
						// JSONException at getJSONObject(0), and the catch below turns that into
						// the failure callback.
						JSONObject object = json.getJSONArray("results").getJSONObject(0).getJSONObject("geometry").getJSONObject("location");
						double  longitude = object.getDouble("lng");
						double latitude = object.getDouble("lat");
						LogUtil.i("doGetDriverLocationInfo","---------------" + longitude);
						LogUtil.i("doGetDriverLocationInfo","---------------" + latitude);
						longitudeLatitudeArr[0] = longitude;
						longitudeLatitudeArr[1] = latitude;
						if (getDriverLocationInfoDataListener != null) {
							getDriverLocationInfoDataListener.onGetDriverLocationInfoOk(longitudeLatitudeArr);
						}
					} catch (Exception e) {
						e.printStackTrace();
						if (getDriverLocationInfoDataListener != null) {
							getDriverLocationInfoDataListener.onGetDriverLocationInfoFail();
						}
					}
				}
			}
			
			@Override
			public void onFault(Throwable arg0) {
			}
			
			@Override
			public void onFail() {
				if (getDriverLocationInfoDataListener != null) {
					getDriverLocationInfoDataListener.onGetDriverLocationInfoFail();
				}
			}
		}, isSync);
	}
}
