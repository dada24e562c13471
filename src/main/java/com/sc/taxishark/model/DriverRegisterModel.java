/*
 * Registers a new account with the TAXIDRIVER role. It builds a field map from positional
 * parameters, posts it through BaseModel.doNetPost, and maps the server's quoted-string reply to
 * onRegisterOk or onRegisterFail on the RegisterDataListener. Every failure path, including
 * transport failure, gives onRegisterFail a localized message. onFault and onStart do nothing.
 */
package com.sc.taxishark.model;

import android.content.res.Resources;
import android.text.TextUtils;

import com.sc.taxishark.R;
import com.sc.taxishark.activities.TaxisharkApplication;
import com.sc.taxishark.http.RequestListener;
import com.sc.taxishark.impl.DriverRegisterWorker;
import com.sc.taxishark.impl.UIListener;
import com.sc.taxishark.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

public class DriverRegisterModel extends BaseModel implements
	DriverRegisterWorker {
    private final static String TAG = "DriverRegisterModel";
    private RegisterDataListener registerDataListener = null;

    public DriverRegisterModel(UIListener dataReceiver,
	    RegisterDataListener receiver) {
	super(dataReceiver);
	registerDataListener = receiver;
    }

    /**
     * onRegisterOk receives the raw reply, which on that path is always the quoted SUCCESS
     * literal.
     */
    public interface RegisterDataListener {
	void onRegisterOk(String response);

	void onRegisterFail(String errMsgStr);
    }

    @Override
    public void doRegister(boolean isSync, String... params) {
	LogUtil.stack(TAG, "doRegister");
	String uri = "UserService/users/register";
	String registerEmail = params[0].toLowerCase();
	// Only the first space splits the name, so "Anna de Vries" gives FirstName "Anna" and LastName
	// "de Vries". A single word leaves LastName out of the map entirely.
	String[] registerNames = params[1].split(" ", 2);
	String registerPhone = params[2];
	String password = params[3];
	Map<String, Object> req = new HashMap<String, Object>();
	req.put("Email", registerEmail);
	// The lowercased email is also used as the user name.
	req.put("UserName", registerEmail);
	req.put("Role", "TAXIDRIVER");

	req.put("FirstName", registerNames[0]);
	if (registerNames.length > 1)
	    req.put("LastName", registerNames[1]);
	req.put("MobileNumber", registerPhone);
	req.put("MobileType", "android");
	req.put("Password", password);
	doNetPost(uri, req, new RequestListener() {

	    @Override
	    public void onOK(final String response) {
	    	Resources res = TaxisharkApplication.mContext.getResources();
	    	if (DriverRegisterModel.this.registerDataListener != null) {
	    		if(TextUtils.isEmpty(response)){
	    			registerDataListener.onRegisterFail(res.getString(R.string.msg_connection_fail));
		    		return;
	    		}
			// The reply is compared as a JSON string literal, quotes included. A bare SUCCESS
			// without quotes would not match and would fall through to the generic
			// connection-failure message.
			if(response.equals("\"SUCCESS\"")) {
				registerDataListener.onRegisterOk(response);
			}
			else if (response.equals("\"EMAIL_USED\"")) { 
				registerDataListener.onRegisterFail(res.getString(R.string.msg_register_email_used));
			}
			else if (response.equals("\"USER_NAME_USED\"")) {
				registerDataListener.onRegisterFail(res.getString(R.string.msg_register_email_used));
			}
			else{
				registerDataListener.onRegisterFail(res.getString(R.string.msg_connection_fail));
			}
		}
	    }

	    @Override
	    public void onFault(Throwable arg0) {
	    }

	    @Override
	    public void onFail() {
	    	LogUtil.i("dev", "DriverRegisterModel:onFail");
	    	Resources res = TaxisharkApplication.mContext.getResources();
			// A transport failure shows the same message as an unrecognized reply.
			if (DriverRegisterModel.this.registerDataListener != null) {
			registerDataListener.onRegisterFail(res.getString(R.string.msg_connection_fail));
			}
	    }

	    @Override
	    public void onStart() {
	    }
	}, isSync);
    }

}
