/*
 * Carries the outcome of an HTTP request as a Parcelable so it can be handed between Android
 * components. It holds a status code, the response text and the listener stored with it.
 */
package com.sc.taxishark.beans;

import android.os.Parcel;
import android.os.Parcelable;

import com.sc.taxishark.http.RequestListener;

public class HttpReponseResult implements Parcelable {
	public static final int CODE_OK = 0;
	public static final int CODE_FAIL = -1;
	/**
	 * Reads the fields back in the same order writeToParcel writes them: the int, then the string,
	 * then the listener through readValue with the listener class's loader.
	 */
	public static final Parcelable.Creator<HttpReponseResult> CREATOR = new Creator<HttpReponseResult>() {

		@Override
		public HttpReponseResult createFromParcel(Parcel source) {
			HttpReponseResult obj = new HttpReponseResult();
			obj.code = source.readInt();
			obj.response = source.readString();
			obj.requestListener = (RequestListener) source.readValue(RequestListener.class
					.getClassLoader());
			return obj;
		}

		@Override
		public HttpReponseResult[] newArray(int size) {

			return new HttpReponseResult[size];
		}
	};
	/**
	 * Starts as CODE_OK, so a result reads as success until code is set to CODE_FAIL.
	 */
	public int code = CODE_OK;
	public String response;
	public RequestListener requestListener;

	/*
	 * Describe the kinds of special objects contained in this Parcelable's
	 * marshaled representation
	 * 
	 * @return a bitmask indicating the set of special object types marshaled by
	 * this Parcelable object instance.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	/*
	 * Flatten this object in to a Parcel.
	 * 
	 * @param dest The Parcel in which the object should be written.
	 * 
	 * @param flags Additional flags about how the object should be written. May
	 * be 0 or PARCELABLE_WRITE_RETURN_VALUE.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(code);
		dest.writeString(response);
		dest.writeValue(requestListener);
	}

}
