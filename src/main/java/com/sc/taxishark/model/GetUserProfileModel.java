/*
 * Loads a user's profile, keeps the parsed JSON in MemorySharedData and saves a flattened
 * bid-detail record to shared preferences. doGetUserProfile issues a GET on the user's profile
 * path. onOK parses the body and reads "Details" as a nested JSON string holding car, driver and
 * other details. It combines these with MobileNumber into a new object, stores that with
 * saveBidTaxiDetail, and then calls onGetUserProfileOk with the raw response. An empty body, a
 * JSONException at any step, or onFail leads to onGetUserProfileFail.
 */
package com.sc.taxishark.model;

import android.text.TextUtils;

import com.sc.taxishark.base.utils.TaxiSharkSharedPreferencesUtil;
import com.sc.taxishark.data.MemorySharedData;
import com.sc.taxishark.http.RequestListener;
import com.sc.taxishark.impl.GetUserProfileWorker;
import com.sc.taxishark.impl.UIListener;
import com.sc.taxishark.utils.CommonUtil;
import com.sc.taxishark.utils.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模型：获取用户的Profile
 * 
 * 
 */
public class GetUserProfileModel extends BaseModel implements GetUserProfileWorker {

	private static final String TAG = "GetUserProfileModel";

	// Interface变量
	private GetUserProfileDataListener notifyListener;

	/**
	 * Interface
	 */
	public interface GetUserProfileDataListener {
		/**
		 * 接口方：获取用户的Profile成功
		 */
		public void onGetUserProfileOk(String jsonString);

		/**
		 * 接口方：获取用户的Profile失败
		 */
		public void onGetUserProfileFail();
	}

	/**
	 * Constructor
	 * 
	 * @param baseUIListener
	 * @param dataNotifyListener
	 */
	public GetUserProfileModel(UIListener baseUIListener, GetUserProfileDataListener dataNotifyListener) {
		super(baseUIListener);
		this.notifyListener = dataNotifyListener;
	}

	// 实现GetUserProfileWorker
	@Override
	public void doGetUserProfile(String userId, boolean isSync) {

		LogUtil.stack(TAG, "doGetUserProfile");

		// The user id is lower-cased into the path and must be non-null.
		String strUri = "UserService/users/" + userId.toLowerCase() + "/profile";

		doNetGet(strUri, new RequestListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onOK(String response) {

				// jsonString
				if (TextUtils.isEmpty(response)) {
					if (notifyListener != null) {
						notifyListener.onGetUserProfileFail();
					}
				} else {
					try {
						// The empty defaults mean the saved record always has all four keys, even
						// when Details is empty.
						String strCarDetails = "";
						String strDriverDetails = "";
						String strOtherDetails = "";
						JSONObject jsonUserProfile = new JSONObject(response);
						LogUtil.i("jsonUserProfile", jsonUserProfile.toString());

						// The profile is cached before Details is parsed, so if a JSONException
						// comes later the new profile stays in memory while the listener is told
						// of failure.
						MemorySharedData.getInstance().setUserProfileJson(jsonUserProfile);

						String strDetail = CommonUtil.getJsonString(jsonUserProfile, "Details");
						String strPhoneNumber = CommonUtil.getJsonString(jsonUserProfile, "MobileNumber");
						LogUtil.i("strDetail", strDetail);
						// Details holds JSON as a string value and is parsed only when it is
						// non-empty; a malformed Details string throws and takes the failure path.
						if (strDetail.length() > 0) {
							JSONObject json = new JSONObject(strDetail);
							strCarDetails = CommonUtil.getJsonString(json, "CarDetails");
							strDriverDetails = CommonUtil.getJsonString(json, "DriverDetails");
							strOtherDetails = CommonUtil.getJsonString(json, "OtherDetails");
						}

						JSONObject bidDetailJson = new JSONObject();
						bidDetailJson.put("CarDetails", strCarDetails);
						bidDetailJson.put("DriverDetails", strDriverDetails);
						bidDetailJson.put("OtherDetails", strOtherDetails);
						bidDetailJson.put("MobileNumber", strPhoneNumber);
						LogUtil.i("bidDetailJson", bidDetailJson.toString());
						// The record goes to the fixed preferences file
						// "com.sc.taxishark.userpref" and is saved before the listener is told, so
						// the listener can read it straight away.
						TaxiSharkSharedPreferencesUtil sharedInstance = TaxiSharkSharedPreferencesUtil.newInstance("com.sc.taxishark.userpref");
						sharedInstance.saveBidTaxiDetail(bidDetailJson.toString());

						if (notifyListener != null) {
							// The listener gets the original response, not the flattened
							// bidDetailJson.
							notifyListener.onGetUserProfileOk(response);
						}
					} catch (JSONException e) {
						e.printStackTrace();

						if (notifyListener != null) {
							notifyListener.onGetUserProfileFail();
						}
					}
				}
			}

			@Override
			public void onFail() {
				if (notifyListener != null) {
					notifyListener.onGetUserProfileFail();
				}
			}

			@Override
			public void onFault(Throwable error) {
			}
		}, isSync);
	}

}
