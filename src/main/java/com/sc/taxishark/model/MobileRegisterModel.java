/*
 * Registers a device for push messages by posting four values to the Android register endpoint,
 * and passes the outcome on to a listener. doMobileRegister maps its varargs to named fields and
 * sends them through doNetPost. The RequestListener forwards the raw body to onMobileRegisterOk,
 * or calls onMobileRegisterFail on onFail.
 */
package com.sc.taxishark.model;

import com.sc.taxishark.http.RequestListener;
import com.sc.taxishark.impl.MobileRegisterWorker;
import com.sc.taxishark.impl.UIListener;
import com.sc.taxishark.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 模型：消息Push 注册
 * 
 * 
 */
public class MobileRegisterModel extends BaseModel implements MobileRegisterWorker {

	private static final String TAG = "MobileRegisterModel";

	// Interface变量
	private MobileRegisterDataListener mobileRegisterDataListener;

	/**
	 * Interface
	 */
	public interface MobileRegisterDataListener {
		/**
		 * 接口方：注册成功
		 */
		public void onMobileRegisterOk(String response);

		/**
		 * 接口方：注册失败
		 */
		public void onMobileRegisterFail();
	}

	/**
	 * Constructor
	 * 
	 * @param baseUIListener
	 * @param dataListener
	 */
	public MobileRegisterModel(UIListener baseUIListener, MobileRegisterDataListener dataListener) {
		super(baseUIListener);
		this.mobileRegisterDataListener = dataListener;
	}

	// 实现MobileRegisterWorker
	@Override
	public void doMobileRegister(boolean isSync, String... strPara) {

		LogUtil.stack(TAG, "doMobileRegister");

		String strUri = "AuctionService/mobilepush/android/register";
		final Map<String, Object> params = new HashMap<String, Object>();
		// strPara is positional: 0 is AppId, 1 Keywords, 2 UserId and 3 RoleType. Fewer than four
		// values throw ArrayIndexOutOfBoundsException before any request, and strPara[2] must be
		// non-null because it is lower-cased.
		params.put("AppId", strPara[0]);
		params.put("Keywords", strPara[1]);
		params.put("UserId", strPara[2].toLowerCase());
		params.put("RoleType", strPara[3]);

		doNetPost(strUri, params, new RequestListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onOK(String response) {
				if (mobileRegisterDataListener != null) {
					// Any body, including an empty one, counts as success; the response is not
					// parsed here.
					mobileRegisterDataListener.onMobileRegisterOk(response);
				}
			}

			@Override
			public void onFail() {
				if (mobileRegisterDataListener != null) {
					mobileRegisterDataListener.onMobileRegisterFail();
				}
			}

			@Override
			public void onFault(Throwable error) {
			}
		}, isSync);
	}
}
