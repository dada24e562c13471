/*
 * Unregisters a user from push messages by posting the user id to the Android unregister endpoint,
 * and passes the outcome on to a listener. doMobileUnRegister lower-cases the id, wraps it in
 * double quotes and sends it as the single params_key value. The RequestListener forwards the raw
 * body to onMobileUnRegisterOk, or calls onMobileUnRegisterFail on onFail.
 */
package com.sc.taxishark.model;

import com.sc.taxishark.http.RequestListener;
import com.sc.taxishark.impl.MobileUnRegisterWorker;
import com.sc.taxishark.impl.UIListener;
import com.sc.taxishark.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 模型：消息Push 注销
 * 
 * 
 */
public class MobileUnRegisterModel extends BaseModel implements MobileUnRegisterWorker {

	private static final String TAG = "MobileUnRegisterModel";

	// Interface变量
	private MobileUnRegisterDataListener mobileUnRegisterDataListener;

	/**
	 * Interface
	 */
	public interface MobileUnRegisterDataListener {
		/**
		 * 接口方：反注册成功
		 */
		public void onMobileUnRegisterOk(String response);

		/**
		 * 接口方：反注册失败
		 */
		public void onMobileUnRegisterFail();
	}

	/**
	 * Constructor
	 * 
	 * @param baseUIListener
	 * @param dataListener
	 */
	public MobileUnRegisterModel(UIListener baseUIListener, MobileUnRegisterDataListener dataListener) {
		super(baseUIListener);
		this.mobileUnRegisterDataListener = dataListener;
	}

	// 实现MobileUnRegisterWorker
	@Override
	public void doMobileUnRegister(String strUserId, boolean isSync) {

		LogUtil.stack(TAG, "doMobileUnRegister");

		String strUri = "AuctionService/mobilepush/android/unregister";
		final Map<String, Object> params = new HashMap<String, Object>();
		// strUserId must be non-null because toLowerCase is called on it directly.
		String strNameTmp = strUserId.toLowerCase();
		// The quotes become part of the value, the same body format as the subscribe request: an
		// id of Driver01 is sent as "driver01" with the double quotes included.
		final String strNameTmp2 = "\"" + strNameTmp + "\"";
		params.put("params_key", strNameTmp2);

		doNetPost(strUri, params, new RequestListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onOK(String response) {
				if (mobileUnRegisterDataListener != null) {
					// The body is forwarded unchecked, so an empty or error reply still reaches
					// the success callback.
					mobileUnRegisterDataListener.onMobileUnRegisterOk(response);
				}
			}

			@Override
			public void onFail() {
				if (mobileUnRegisterDataListener != null) {
					mobileUnRegisterDataListener.onMobileUnRegisterFail();
				}
			}

			@Override
			public void onFault(Throwable error) {
			}
		}, isSync);
	}
}
