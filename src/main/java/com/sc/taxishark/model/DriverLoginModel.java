/*
 * Logs a taxi driver in by posting the trimmed, lowercased user name in the query string and an
 * MD5 hash of the password in the body. The result is reported through the LoginDataListener given
 * at construction. BaseModel.doNetPost sends the request and calls back into the anonymous
 * RequestListener, passing isSync through unchanged. onOK sorts the JSON reply by its State and
 * Role fields. onFail maps to onLoginError, while onFault and onStart do nothing.
 */
package com.sc.taxishark.model;

import android.content.res.Resources;
import android.text.TextUtils;

import com.sc.taxishark.R;
import com.sc.taxishark.activities.TaxisharkApplication;
import com.sc.taxishark.http.MD5;
import com.sc.taxishark.http.RequestListener;
import com.sc.taxishark.impl.DriverLoginWorker;
import com.sc.taxishark.impl.UIListener;
import com.sc.taxishark.utils.CommonUtil;
import com.sc.taxishark.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class DriverLoginModel extends BaseModel implements DriverLoginWorker {
    private final static String TAG = "DriverLoginModel";
    /**
     * Receives the login outcome. The callbacks after the empty-reply check run only when this is
     * non-null.
     */
    private LoginDataListener notifyListener = null;

    public DriverLoginModel(UIListener dataReceiver,
	    LoginDataListener receiver) {
	super(dataReceiver);
	notifyListener = receiver;
    }

    /**
     * onLoginOk gets the full raw JSON reply, and onLoginFail gets a localized message.
     * onLoginError carries nothing and signals either a malformed reply or a transport failure.
     */
    public interface LoginDataListener {
	void onLoginOk(String response);

	void onLoginError();

	void onLoginFail(String errMsgStr);
    }

    @Override
    public void doLogin(String userName, String pwd, boolean isSync) {
	LogUtil.stack(TAG, "doGetUserProfile");
	// Trimming and lowercasing make " Bob" and "bob" the same login. A null userName throws
	// NullPointerException here, before any request is made.
	String uri = "UserService/users/login?username=" + userName.trim().toLowerCase();
	Map<String, Object> req = new HashMap<String, Object>();
	// the hashed password is sent as a quoted JSON string
	String md5PassWd = "\"" + MD5.md5(pwd) + "\"";
	req.put("params_key", md5PassWd);
	
	doNetPost(uri, req, new RequestListener() {
	    @Override
	    public void onOK(String response) {
	    	Resources res = TaxisharkApplication.mContext.getResources();
	    	// A null or empty body is reported as a connection failure before any JSON parsing is
	    	// tried.
	    	if(TextUtils.isEmpty(response)){
	    		notifyListener.onLoginFail(res.getString(R.string.msg_connection_fail));
	    		return;
	    	}
	    	JSONObject resultJson;
			try {
				resultJson = new JSONObject(response);
			
		    	String state = CommonUtil.getJsonString(resultJson, "State");
		    	String role = CommonUtil.getJsonString(resultJson, "Role");
			    if (DriverLoginModel.this.notifyListener != null) {
			    	// The order of checks decides the message. An "Exception" state wins first,
			    	// then a role other than TAXIDRIVER is rejected before any account state is
			    	// checked. For example, Role "PASSENGER" with State "WRONG_PASSWORD" gives
			    	// login_notdriver. Any state not listed here and not SUCCESS ends in
			    	// login_invalid_email.
			    	if(state.contains("Exception")){
			    		notifyListener.onLoginFail(res.getString(R.string.msg_connection_fail));
			    	}
			    	else{
			    		if(!role.equals("TAXIDRIVER")){
			    			notifyListener.onLoginFail(res.getString(R.string.login_notdriver));
			    		}
			    		else if(state.equals("ADMIN_BLOCKED")){
			    			notifyListener.onLoginFail(res.getString(R.string.login_admin_blocked));
			    		}
			    		else if(state.equals("NOT_ACTIVATED")){
			    			notifyListener.onLoginFail(res.getString(R.string.login_notactivated));
			    		}
			    		else if(state.equals("ADMIN_NOT_APPROVED")){
			    			notifyListener.onLoginFail(res.getString(R.string.login_notapproved));
			    		}
			    		else if(state.equals("WRONG_PASSWORD")){
			    			notifyListener.onLoginFail(res.getString(R.string.login_wrongpsw));
			    		}
			    		else if(!state.equals("SUCCESS")){
			    			notifyListener.onLoginFail(res.getString(R.string.login_invalid_email));
			    		}
			    		else{
			    			notifyListener.onLoginOk(response);
			    		}
			    	}
			    }
			} catch (JSONException e) {
				e.printStackTrace();
				if (DriverLoginModel.this.notifyListener != null) {
					notifyListener.onLoginError();
				}
			}	
	    }

	    @Override
	    public void onFault(Throwable arg0) {
	    }

	    @Override
	    public void onFail() {
	    	if (DriverLoginModel.this.notifyListener != null) {
		    notifyListener.onLoginError();
			}
	    }

	    @Override
	    public void onStart() {
	    }
	}, isSync);
    }
}
