/*
 * Static helpers shared across the app. They parse text and JSON into the Auction, RideInfo,
 * Owner, Grade and UserBid beans, query the device and process through Android system services,
 * check the network, fetch the latest version over HTTP, and run the logout-and-update path.
 * mapAuction and mapUserBid rely on getJsonString and getDateFromString, and the list parsers call
 * them once per array element. The update path runs from showVersionUpdatePopup to processLogut.
 * On a valid reply, processLogut calls processLogoutData to cancel live bids and clear stored user
 * state, then opens the store page and ends every tracked activity and the process. The only
 * shared mutable state is isUnRegisterOk, which the unregister callbacks write.
 */
package com.sc.taxishark.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.app.AlertDialog;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.sc.taxishark.R;
import com.sc.taxishark.activities.TaxisharkApplication;
import com.sc.taxishark.base.utils.TaxiSharkSharedPreferencesUtil;
import com.sc.taxishark.beans.Auction;
import com.sc.taxishark.beans.Grade;
import com.sc.taxishark.beans.Owner;
import com.sc.taxishark.beans.RideInfo;
import com.sc.taxishark.beans.TaxisharkUser;
import com.sc.taxishark.beans.UserBid;
import com.sc.taxishark.data.MemorySharedData;
import com.sc.taxishark.impl.CancelBidWorker;
import com.sc.taxishark.manager.TaxishakNotificationManager;
import com.sc.taxishark.model.CancelBidModel;
import com.sc.taxishark.model.MobileUnRegisterModel;
import com.sc.taxishark.thread.CacheThreadExecutor;
import com.sc.taxishark.view.SoundHelper;
import com.sc.taxishark.view.VibrateHelper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonUtil {
	/**
	 * Starts false and is written only by the two unregister callbacks in processLogut, which
	 * hands it back as its return value; it keeps its last value across calls.
	 */
	private static boolean isUnRegisterOk = false;

	/**
	 * Strips markup in three passes, all case-insensitive: whole script blocks with their content,
	 * then whole style blocks, then any remaining tag. For example "<p>Hi<script>x()</script></p>"
	 * becomes "Hi". Entities such as &amp; are left as they are. If anything throws, for instance
	 * on a null input, the message is printed and an empty string is returned.
	 */
	public static String Html2Text(String inputString) {
		String htmlStr = inputString;
		String textStr = "";
		try {
			// The lazy [\s\S]*? stops at the first closing tag, so two separate script blocks are
			// removed one by one instead of also swallowing the text between them.
			String regEx_script = "<[\\s]*?script[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?script[\\s]*?>";
			String regEx_style = "<[\\s]*?style[^>]*?>[\\s\\S]*?<[\\s]*?\\/[\\s]*?style[\\s]*?>";
			String regEx_html = "<[^>]+>";

			Pattern p_script = Pattern.compile(regEx_script,
					Pattern.CASE_INSENSITIVE);
			htmlStr = p_script.matcher(htmlStr).replaceAll("");
			Pattern p_style = Pattern.compile(regEx_style,
					Pattern.CASE_INSENSITIVE);
			htmlStr = p_style.matcher(htmlStr).replaceAll("");
			Pattern p_html = Pattern
					.compile(regEx_html, Pattern.CASE_INSENSITIVE);
			htmlStr = p_html.matcher(htmlStr).replaceAll("");

			textStr = htmlStr;

		} catch (Exception e) {
			System.err.println("Html2Text: " + e.getMessage());
		}
		return textStr;
	}

	/**
	 * Does nothing when either argument is null; the flags value 0 asks for no extra hide options.
	 */
	public static void hideInputMethodManager(InputMethodManager mInputMethodManager, View mView) {
		if (mInputMethodManager != null && mView != null) {
			mInputMethodManager.hideSoftInputFromWindow(mView.getWindowToken(),
					0);
		}
	}

	/**
	 * On API level 15 (ICE_CREAM_SANDWICH_MR1) and above this returns true without looking at
	 * accounts; only older systems scan AccountManager for an account of type com.google.
	 */
	public static boolean hasGoogleAccount(Context context) {
		boolean haveAccount = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			haveAccount = true;
		} else {
			AccountManager accountManager = AccountManager.get(context);
			Account[] accounts = accountManager.getAccounts();
			// An empty account array gives false; otherwise the loop stops at the first Google
			// account it finds.
			if (accounts.length > 0) {
				for (Account account : accounts) {
					if (account.type.equals("com.google")) {
						haveAccount = true;
						break;
					}
				}
			} else {
				haveAccount = false;
			}
		}
		return haveAccount;
	}

	/**
	 * get the version name of current application
	 * 
	 * @param context
	 * @return
	 * @throws NameNotFoundException
	 */
	public static String getCurrentAppVersion(Context context)
			throws NameNotFoundException {
		PackageManager pm = context.getPackageManager();
		// Flags 0 requests only the basic PackageInfo; the NameNotFoundException is left to the
		// caller rather than handled here.
		PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);

		return pi.versionName;
	}

	/**
	 * check current service is running or not
	 * 
	 * @param context
	 * @param serviceName
	 * @return
	 */
	public static boolean isServiceRunning(Context context, String serviceName) {
		// Scans at most 100 running services and matches serviceName against either the service's
		// class name or its package name, so passing a package name matches any service in that
		// package. The loop never breaks, so the whole list is always scanned.
		boolean isRuning = false;
		ActivityManager m = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningServiceInfo> services = m.getRunningServices(100);
		for (RunningServiceInfo service : services) {
			if (serviceName.equals(service.service.getClassName())
					|| serviceName
							.equals(service.service.getPackageName())) {
				isRuning = true;
			}
		}

		return isRuning;
	}

	/**
	 * check the package exist or not
	 * 
	 * @param context
	 * @param packageName
	 * @return
	 */
	public static boolean isPackageRunning(Context context, String packageName) {
		// Uses the same 100-entry scan as isServiceRunning but compares only package names. A
		// package therefore counts as running only if it has a running service; a package with
		// only activities is not found.
		boolean isRuning = false;
		ActivityManager m = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningServiceInfo> services = m.getRunningServices(100);
		for (RunningServiceInfo service : services) {
			if (packageName.equals(service.service.getPackageName())) {
				isRuning = true;
			}
		}

		return isRuning;
	}

	/**
	 * Returns "" when the key is absent, when the value reads as the text "null" (what getString
	 * yields for JSON null), or when getString throws. Numbers and nested objects come back in
	 * their text form. jsonObject must be non-null.
	 */
	public static String getJsonString(JSONObject jsonObject, String keyName) {
		if (jsonObject.has(keyName)) {
			try {
				return (jsonObject.getString(keyName).equals("null")) ? "" : jsonObject
						.getString(keyName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return "";
	}

	public static Date getDateFromString(String strdate) {
		// Pattern is year-month-day, a space, then 24-hour time with seconds, read in the device's
		// default time zone. An unparseable string, including the "" that getJsonString gives for
		// a missing field, is printed and yields null.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = null;
		try {
			date = format.parse(strdate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return date;
	}

	// filter the system app, get the user installed apps
	public static List<PackageInfo> getAllApps(Context context) {
		List<PackageInfo> apps = new ArrayList<PackageInfo>();
		List<PackageInfo> paklist = context.getPackageManager()
				.getInstalledPackages(0);

		for (int i = 0; i < paklist.size(); i++) {
			PackageInfo pak = paklist.get(i);
			// The masked value is either 0 or the FLAG_SYSTEM bit, so "<= 0" holds only when the
			// bit is clear; preinstalled system packages, updated or not, are dropped.
			if ((pak.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
				apps.add(pak);
			}
		}
		return apps;
	}

	public static void exitActivity(List<Activity> activityList) {
		for (int i = 0; i < activityList.size(); i++) {
			// Skips null entries and activities already finishing, so calling this twice does not
			// finish anything a second time.
			if (null != activityList.get(i) && !activityList.get(i).isFinishing()) {
				activityList.get(i).finish();
			}
		}
	}

	public static void exitPackage(Context context) {
		// The shared executor is disposed first because killProcess ends this process and nothing
		// after it runs.
		CacheThreadExecutor.getInstance().dispose();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public static String getTimeInToday() {
		// Today's date as year-month-day in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String date = sdf.format(new java.util.Date());
		return date;
	}
	
    public static String getTopActivity(Context context){    
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);      
         // Takes the first task that getRunningTasks(1) reports and returns its top activity's
         // fully qualified class name.
         ComponentName cn = activityManager.getRunningTasks(1).get(0).topActivity;
         String runningActivity = cn.getClassName().toString();
          return runningActivity;  
    }
	
	/**
	 * Judges network connection properly and if network is not available, 
	 * shows a Toast alerting message.
	 * 
	 * @return Network available status. If network is not available, returns false.
	 */
	public static boolean isNetAvailableWithTip(Context context, boolean bNeedTip) {
		// The toast appears only when the network is down and bNeedTip is true; the returned value
		// matches isNetAvailable either way.
		boolean bNetAvailable = true;
		if (!isNetAvailable(context)) {
			bNetAvailable = false;
			// In case of not network available,  shows a alert message.
			if (bNeedTip) {
				Util.showToast(context, context.getString(R.string.msg_connection_fail));
			}
		}
		return bNetAvailable;
	}
	
	/**
	 * Checks whether the active network connection is available.
	 * 
	 * @param context Context
	 * @return true if there is an available active network
	 */
	public static boolean isNetAvailable(Context context) {
		boolean available = false;
		// Treated as unavailable when there is no active network or when the lookup failed, since
		// both leave networkInfo null.
		NetworkInfo networkInfo = getActiveNetworkInfo(context);
		if (networkInfo != null) {
			available = networkInfo.isAvailable();
		}
		return available;
	}
	
	/**
	 * Gets active NetworkInfo
	 * 
	 * @param context Context
	 * @return active NetworkInfo
	 */
	public static NetworkInfo getActiveNetworkInfo(Context context) {
		NetworkInfo activeNetInfo = null;
		// Any exception while getting the service or its active network is printed and becomes a
		// null result, which isNetAvailable reads as no network.
		try {
    	ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	activeNetInfo = cm.getActiveNetworkInfo();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return activeNetInfo;
	}
	
	/**
	 * Parses a JSON array and maps each element with mapAuction. A malformed string gives an empty
	 * list. A failure partway through prints the error and returns the auctions mapped so far, so
	 * the list can be shorter than the array.
	 */
	public static ArrayList<Auction> getAuctionList(String jsonString) {
		ArrayList<Auction> list = new ArrayList<Auction>();
		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			int count = jsonArray.length();
			list = new ArrayList<Auction>();
			for (int i = 0; i < count; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Auction auction = CommonUtil.mapAuction(jsonObject);
				list.add(auction);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * Fills the Auction in the order below. A missing StartPrice, LatestPrice, BidsCount or
	 * estimate_price, or an unparseable Detail, throws JSONException, which is printed here. The
	 * Auction then comes back with only the fields set before the failure. A missing or
	 * non-numeric distance throws NumberFormatException instead, which is not caught here and
	 * reaches the caller.
	 */
	public static Auction mapAuction(JSONObject jsonObject) {
		Auction auction = new Auction();
		try {
			auction.setAuctionID(CommonUtil.getJsonString(jsonObject, "ID"));
			auction.setState(CommonUtil.getJsonString(jsonObject, "State"));
			auction.setDealState(CommonUtil.getJsonString(jsonObject, "DealState"));
			auction.setEndTime(CommonUtil.getDateFromString(CommonUtil
					.getJsonString(jsonObject, "EndTime")));
			auction.setServiceTime(CommonUtil.getDateFromString(CommonUtil
					.getJsonString(jsonObject, "ServiceTime")));
			auction.setStartTime(CommonUtil.getDateFromString(CommonUtil
					.getJsonString(jsonObject, "StartTime")));
			auction.setStartPrice(jsonObject.getInt("StartPrice"));
			auction.setLatestPrice(jsonObject.getInt("LatestPrice"));
			auction.setOwnerID(CommonUtil.getJsonString(jsonObject, "OwnerID"));
			auction.setWinnerID(CommonUtil.getJsonString(jsonObject, "WinnerID"));
			auction.setAuctionType(CommonUtil.getJsonString(jsonObject, "AuctionType"));
			auction.setBidCounts(jsonObject.getInt("BidsCount"));

			// Detail is read through getJsonString, which gives its text form whether it was sent
			// as a string or an object, so it is parsed a second time into its own JSONObject.
			JSONObject detailJson = new JSONObject(
					CommonUtil.getJsonString(jsonObject, "Detail"));
			RideInfo detail = new RideInfo();
			detail.setDistance(Float.parseFloat(CommonUtil.getJsonString(
					detailJson, "distance")));
			detail.setEstimatePrice(detailJson.getInt("estimate_price"));
			detail.setFromAddress(CommonUtil.getJsonString(detailJson, "from_address"));
			detail.setToAddress(CommonUtil.getJsonString(detailJson, "to_address"));
			detail.setRideType(CommonUtil.getJsonString(detailJson, "ride_type"));
			auction.setDetail(detail);
			// The 15-minute alert flag is on only for ride_type "direct"; any other value,
			// including "", leaves it off.
			auction.setAlert15min(detail.getRideType().equals("direct"));

			// Add owner information
			if (CommonUtil.getJsonString(jsonObject, "OwnerDetail").length() > 0) {
				Owner owner = new Owner();
				JSONObject ownerDetailJson = new JSONObject(CommonUtil.getJsonString(
						jsonObject, "OwnerDetail"));
				owner.setPhone(CommonUtil.getJsonString(ownerDetailJson, "mobile_number"));
				owner.setMessage(CommonUtil.getJsonString(ownerDetailJson, "comment"));

				auction.setOwner(owner);
			}

			// Add driver grade information
			if (CommonUtil.getJsonString(jsonObject, "RatingFromWinner").length() > 0) {
				Grade driverGrade = new Grade();
				JSONObject ratingFromWinnerJson = new JSONObject(CommonUtil.getJsonString(
						jsonObject, "RatingFromWinner"));
				// Comment and Value use the strict getters, so a rating without them throws before
				// setDriverGrade runs and the auction gets no grade.
				driverGrade.setGradeContent(ratingFromWinnerJson.getString("Comment"));
				driverGrade.setGradeStar(ratingFromWinnerJson.getInt("Value"));
				driverGrade.setGradeTime(CommonUtil.getJsonString(ratingFromWinnerJson, "CreateTime"));
				
				auction.setDriverGrade(driverGrade);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return auction;
	}
	
	/**
	 * Follows the same pattern as getAuctionList: each element goes through mapUserBid, and a
	 * parse failure returns the bids read so far.
	 */
	public static ArrayList<UserBid> getBidList(String jsonString) {
		ArrayList<UserBid> list = new ArrayList<UserBid>();
		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			int count = jsonArray.length();
			list = new ArrayList<UserBid>();
			for (int i = 0; i < count; i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				UserBid userbid = CommonUtil.mapUserBid(jsonObject);
				list.add(userbid);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	public static UserBid mapUserBid(JSONObject jsonObject) {
		// If MyPrice or LatestPrice is missing, the error is printed and the later fields keep
		// their defaults; AuctionID falls back to "" through getJsonString.
		UserBid userbid = new UserBid();
		try {
			userbid.setAuctionID(CommonUtil.getJsonString(jsonObject,"AuctionID"));
			userbid.setMyPrice(jsonObject.getInt("MyPrice"));
			userbid.setLatestPrice(jsonObject.getInt("LatestPrice"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return userbid;
	}
	
	/**
	 * Quotes each item and appends a comma, then overwrites the final comma with the closing
	 * bracket. For items a and b the builder goes [ then ["a", then ["a","b", and ends as
	 * ["a","b"]. A null or empty list gives []. Items are written verbatim between the quotes.
	 */
	public static String StringList2json(ArrayList<String> list) {
		StringBuilder json = new StringBuilder();
		json.append("[");
		if (null != list && list.size() > 0) {
			for (String obj : list) {
				json.append("\"");
				json.append(obj);
				json.append("\"");
				// The last parameter, added "," on the end of parameter,
				//so I need replace it in the end
				json.append(",");
			}
			json.setCharAt(json.length() - 1, ']');
		} else {
			json.append("]");
		}

		return json.toString();
	}

    /**
     * Returns the first auction whose ID equals auctionid, or null when the list is null, empty or
     * has no match. auctionid must be non-null because equals is called on it.
     */
    public static Auction hasAuctionInList(String auctionid, ArrayList<Auction> list) {
    	Auction newAuction = null;
		if(list == null || list.size() == 0) {
			return newAuction;
		}
		for(Auction auction : list) {
			if(auctionid.equals(auction.getAuctionID())) {
				newAuction = auction;
				break;
			}
		}
		
		return newAuction;
	}
    
    public static boolean isDialingNumbers(Context context) {
		String curAct = CommonUtil.getTopActivity(context);
    	// Each marker is matched as a substring anywhere in the fully qualified class name of the
    	// top activity.
    	return (curAct.contains("InCallScreen") ||
    			curAct.contains("DialtactsActivity") ||
    			curAct.contains("com.android.contacts"));
    }
	
	/*
	 *  Send notification message,
	 *  should know the auction id and title for ui display
	 */
	public static void notifyBySound(Context context, String auctionId) {
		// Shows a notification only if a title is stored for this auction, then always removes
		// that title, so a repeat call for the same auction shows nothing. The sound plays
		// whenever notifications are switched on, whether or not a title existed.
		String title = MemorySharedData.getInstance().getTitleByAuctionId(auctionId);
		if (!TextUtils.isEmpty(title)) {
			TaxishakNotificationManager.getInstance(context).showNotification(title, auctionId);
		}
		MemorySharedData.getInstance().removeTitleByAuctionId(auctionId);
		if (MemorySharedData.getInstance().getIsTurnOnNotification()) {
			SoundHelper.setSoundTip(context);
		}
	}
	
	@SuppressWarnings("deprecation")
	public static boolean isScreenLocked(Context context) {
		KeyguardManager mKeyguardManager = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		// True while the keyguard restricts input, which covers a showing lock screen.
		return mKeyguardManager.inKeyguardRestrictedInputMode();
	}
	
	/**
	 * Sends a GET with a 60-second connect timeout (60 * 1000 ms) and decodes the body with the
	 * platform default charset. A non-200 status gives "". Any exception makes e.toString() the
	 * returned text.
	 */
	public static String getLatestVersion() {
		String strResult = "";
		try {
			URL appVersionURL = new URL(ConstantUtil.VERSIONURL);
			HttpURLConnection conn = (HttpURLConnection) appVersionURL
					.openConnection();
			conn.setConnectTimeout(60 * 1000);
			conn.setRequestMethod("GET");
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream is = conn.getInputStream();
				byte[] data = readStream(is);
				strResult = new String(data);
			}
			conn.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
			strResult = e.toString();
			LogUtil.e("getLatestVersion", e.toString());
		}
		return strResult;
	}
	
	/**
	 * Copies the stream in 1024-byte chunks until read returns -1 and closes the input stream.
	 * Closing a ByteArrayOutputStream has no effect, so toByteArray still works afterwards.
	 */
	public static byte[] readStream(InputStream inputStream) throws Exception {
		byte[] buffer = new byte[1024];
		int len = -1;
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		while ((len = inputStream.read(buffer)) != -1) {
			byteArrayOutputStream.write(buffer, 0, len);
		}
		inputStream.close();
		byteArrayOutputStream.close();
		return byteArrayOutputStream.toByteArray();
	}
	
	/**
	 * Enter to phone dial panel.
	 * 
	 * @param context
	 * @param phone the number to be displayed
	 */
	public static void gotoCallView(Context context, String phone) {
		// An empty or null number is only logged. Otherwise ACTION_DIAL opens the dialer with the
		// number filled in, which needs no call permission because nothing is dialed yet.
		if (TextUtils.isEmpty(phone)) {
			LogUtil.e("gotoCallView", "phone is null !!!");
		} else {
			Uri uri = Uri.parse("tel:" + phone);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			context.startActivity(intent);
		}
	}
	
	/**
	 * Vibrates for 2000 ms, then shows a dialog whose title is the localized prefix with
	 * newversion appended. setCancelable(false) blocks Back, so the update button, which starts
	 * processLogut, is the only way to close it.
	 */
	public static void showVersionUpdatePopup(final Context context, final String userName, String newversion) {
		LogUtil.i("showVersionUpdatePopup", "newversion" + newversion);
		VibrateHelper.Vibrate(context, 2000L);
		new AlertDialog.Builder(context)
        .setTitle(context.getResources().getString(R.string.msg_version_title) + newversion)
        .setMessage(R.string.msg_version_update)
        .setCancelable(false)
        .setPositiveButton(R.string.msg_btn_update, 
                new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

				// The store page opens once the unregister has answered.
				processLogut(context, userName);
            	
                dialog.cancel();
            }
        })
        .show();
	}
	
	/**
	 * Sends the unregister request and returns isUnRegisterOk as it stands when doMobileUnRegister
	 * returns. If neither callback has run by then, the result is whatever an earlier call left,
	 * starting from false.
	 */
	public static boolean processLogut(final Context context, final String userName) {
		MobileUnRegisterModel mobileUnRegisterModel = new MobileUnRegisterModel(null, new MobileUnRegisterModel.MobileUnRegisterDataListener() {
			@Override
			public void onMobileUnRegisterOk(String response) {
				// Only the exact replies "true" or "false" count as an answer; any other text
				// leaves the flag and the app untouched. Either reply then clears local login
				// data, opens the store listing, finishes the tracked activities and kills the
				// process, in that order.
				if (!TextUtils.isEmpty(response)
						&& (response.equals("true") || response.equals("false"))) {
                	
					processLogoutData(context, userName);
					isUnRegisterOk = true;
					Uri uri = Uri.parse("market://details?id=com.sc.taxishark");

					// context must be an Activity here because it is cast for startActivity; the
					// store page is launched before the process is killed.
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					((Activity) context).startActivity(intent);
					exitActivity(TaxisharkApplication.getInstance().getActivityList());
					exitPackage(context);
                }
			}
			
			@Override
			public void onMobileUnRegisterFail() {
				isUnRegisterOk = false;
			}
		});
		mobileUnRegisterModel.doMobileUnRegister(userName, false);
		
		return isUnRegisterOk;
	}
	
	private static void cancelAllBid(String userName) {
		// One model instance serves every request, and its callbacks are empty, so cancel results
		// are ignored.
		CancelBidWorker cancelBidWorker = new CancelBidModel(null, new CancelBidModel.CancelBidDataListener() {
			
			@Override
			public void onCancelBidOk(String response) {
			}
			
			@Override
			public void onCancelBidFail() {
			}
			});
		// Reads the in-memory live auctions, which is why processLogoutData calls this before
		// clearing memory data.
		for (Auction auction : MemorySharedData.getInstance().getLivedatas()) {
			if (auction.isHasMyBid()) {
				// false means no need to start progress dialog, 
				// because the application will close soon
				cancelBidWorker.doCancelBid(auction.getAuctionID(), userName, false);
			}
		}
	}
	
	/**
	 * Order matters: bids are cancelled while the live list still exists. The login flag is
	 * cleared next, then stored user data unless remember-me is set. Last, the in-memory data, the
	 * application via a direct onTerminate call, the user singleton and all notifications are
	 * cleared.
	 */
	public static void processLogoutData(Context context, String userName) {
		cancelAllBid(userName);
    	TaxisharkUser.getInstance().setIsLogined(context, false);
    	TaxiSharkSharedPreferencesUtil sp = TaxiSharkSharedPreferencesUtil.newInstance(
    			ConstantUtil.USERPREFERENCE);
    	if(!sp.isRememberMe()) {
			sp.clearUserData();
		}
    	MemorySharedData.getInstance().clearMemoryData();
    	TaxisharkApplication.getInstance().onTerminate();
    	TaxisharkUser.getInstance().clearUserData();
    	// Cancel all notifications
    	TaxishakNotificationManager.getInstance(context).cancelAllNotification();
	}
}
