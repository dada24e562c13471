/*
 * Posts a user's name to the newsletter subscribe endpoint and passes the outcome on to a
 * listener. doGetPassengerSubscribe lower-cases the name, wraps it in double quotes and sends it
 * as the single params_key value through doNetPost. The anonymous RequestListener forwards the raw
 * body to onGetPassengerSubscribeOk, or calls onGetPassengerSubscribeFail on onFail. Nothing is
 * parsed or cached here.
 */
package com.sc.taxishark.model;

import com.sc.taxishark.http.RequestListener;
import com.sc.taxishark.impl.GetPassengerSubscribeWorker;
import com.sc.taxishark.impl.UIListener;
import com.sc.taxishark.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 模型：获取乘客订阅列表
 * 
 * 
 */
public class GetPassengerSubscribeModel extends BaseModel implements GetPassengerSubscribeWorker {

	private static final String TAG = "GetPassengerSubscribeModel";

	// Interface变量
	private GetPassengerSubscribeDataListener passengerSubscribeDataListener;

	/**
	 * Interface
	 */
	public interface GetPassengerSubscribeDataListener {
		/**
		 * 接口方：获取乘客订阅成功
		 * 
		 */
		public void onGetPassengerSubscribeOk(String text);

		/**
		 * 接口方：获取乘客订阅异常
		 */
		public void onGetPassengerSubscribeFail();

	}

	/**
	 * Constructor
	 * 
	 * @param baseUIListener
	 * @param passengerSubscribeDataListener
	 */
	public GetPassengerSubscribeModel(UIListener baseUIListener, GetPassengerSubscribeDataListener passengerSubscribeDataListener) {
		super(baseUIListener);
		this.passengerSubscribeDataListener = passengerSubscribeDataListener;
	}

	// 实现GetPassengerSubscribeWorker
	@Override
	public void doGetPassengerSubscribe(final String strName, boolean isSync) {

		LogUtil.stack(TAG, "doGetPassengerSubscribe");

		String strUri = "UserService/users/newsletter/subscribe";
		final Map<String, Object> params = new HashMap<String, Object>();
		// strName must be non-null because toLowerCase is called on it directly.
		String strNameTmp = strName.toLowerCase();
		// The quotes become part of the value: a name of Bob is sent as "bob" with the surrounding
		// double quotes included.
		final String strNameTmp2 = "\"" + strNameTmp + "\"";
		params.put("params_key", strNameTmp2);

		doNetPost(strUri, params, new RequestListener() {

			@Override
			public void onStart() {
			}

			@Override
			public void onOK(String response) {
				if (passengerSubscribeDataListener != null) {
					// The response is forwarded unchecked, so an empty or error body still reaches
					// the success callback.
					passengerSubscribeDataListener.onGetPassengerSubscribeOk(response);
				}
			}

			@Override
			public void onFail() {
				if (passengerSubscribeDataListener != null) {
					passengerSubscribeDataListener.onGetPassengerSubscribeFail();
				}
			}

			@Override
			public void onFault(Throwable error) {
			}
		}, isSync);
	}
}
