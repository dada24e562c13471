/*
 * Uploads a driver image for a user, either as the main picture or as an extra picture, and passes
 * the outcome on to a listener. doSaveDriverImage picks the endpoint from isAvatar, wraps the
 * image body in double quotes as the single params_key value, and posts it through doNetPost. The
 * RequestListener forwards the raw body to onSaveDriverImageOk, or calls onSaveDriverImageFail on
 * onFail.
 */
package com.sc.taxishark.model;

import com.sc.taxishark.http.RequestListener;
import com.sc.taxishark.impl.SaveDriverImageWorker;
import com.sc.taxishark.impl.UIListener;
import com.sc.taxishark.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 模型：保存司机头像或者个人图画
 * 
 * 
 */
public class SaveDriverImageModel extends BaseModel implements SaveDriverImageWorker {

	private static final String TAG = "SaveDriverImageModel";

	// Interface变量
	private SaveDriverImageDataListener saveDriverImageDataListener;

	/**
	 * Interface
	 */
	public interface SaveDriverImageDataListener {
		/**
		 * 接口方：保存图片成功
		 */
		public void onSaveDriverImageOk(String response);

		/**
		 * 接口方：保存图片失败
		 */
		public void onSaveDriverImageFail();
	}

	/**
	 * Constructor
	 * 
	 * @param baseUIListener
	 * @param dataListener
	 */
	public SaveDriverImageModel(UIListener baseUIListener, SaveDriverImageDataListener dataListener) {
		super(baseUIListener);
		this.saveDriverImageDataListener = dataListener;
	}

	// 实现SaveDriverImageWorker
	@Override
	public void doSaveDriverImage(String strBodyInfo, String userId, boolean isAvatar, boolean isSync) {

		LogUtil.stack(TAG, "doSaveDriverImage");

		String strUri;
		// isAvatar selects the mainpicture endpoint; otherwise the image goes to extrapicture. The
		// user id is used in the path as given, not lower-cased.
		if (isAvatar) {
			strUri = "UserService/users/" + userId + "/mainpicture";
		} else {
			strUri = "UserService/users/" + userId + "/extrapicture";
		}

		final Map<String, Object> params = new HashMap<String, Object>();
		// The body is quoted with no other escaping; a null strBodyInfo is not rejected and
		// becomes the text "null" inside the quotes through string concatenation.
		String strBodyInfoTmp = "\"" + strBodyInfo + "\"";
		params.put("params_key", strBodyInfoTmp);

		doNetPost(strUri, params, new RequestListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onOK(String response) {
				if (saveDriverImageDataListener != null) {
					// The reply is forwarded unchecked, so any body, empty or not, counts as a
					// successful save.
					saveDriverImageDataListener.onSaveDriverImageOk(response);
				}
			}

			@Override
			public void onFault(Throwable error) {
			}

			@Override
			public void onFail() {
				if (saveDriverImageDataListener != null) {
					saveDriverImageDataListener.onSaveDriverImageFail();
				}
			}
		}, isSync);
	}
}
