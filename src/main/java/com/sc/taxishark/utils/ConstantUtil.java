/*
 * Constants shared across the app: server and website endpoints built from base hosts, preference
 * file names, request codes, integer option codes that say what kind of change happened, and
 * timing intervals. Every field is static final except the two logging switches, which can be
 * changed at runtime.
 */
package com.sc.taxishark.utils;

public class ConstantUtil {
	public static final String EXCEPTION = "Exception";

	public static final String PACKAGE_NAME = "com.sc.taxishark";

	public static final String SERVER_ADDRESS = "http://api.ridebid.example:8090/";
	/**
	 * The qualified name allows a reference to WEBSITE_HOST before it is declared. Both are
	 * constant expressions folded by the compiler, so the full value is correct whatever the field
	 * order.
	 */
	public static final String FORGOT_PASSWORD_URL = ConstantUtil.WEBSITE_HOST + "/wachtwoord-vergeten/";
	
	public static final String USER_SERVER = "UserService/users/";
	public static final String AUCTION_SERVER = "AuctionService/auctions/";
	public static final String MOBILE_PUSH = "AuctionService/mobilepush/";
	
	public static final String LANGUAGE = "nl";

	public static final String SERVER_CHARSET = "ISO-8859-1";
	public static final String CLIENT_CHARSET = "UTF-8";
	
	public static final String PREFERENCE = "com.google.android.app";
	public static final String SENDER_ID = "YOUR_SENDER_ID";

	// up load file
	public static final String UPLOAD_FILE_URL = "/upload_image.php";
	public static final String IMAGE_URI = "/upimages/";

	public static final String LOGINSTATUSPREFERENCE = "com.sc.taxishark.loginstatus";
	public static final String USERPREFERENCE = "com.sc.taxishark.userpref";
	public static final String POSTCODEPREFERENCE = "com.sc.taxishark.postcode";

	/**
	 * Request codes kept distinct from each other and from SETTING_CODE so results can be told
	 * apart.
	 */
	public static final int AVATAR_CODE = 25;
	public static final int CAR_CODE = 26;

	public static final int SETTING_CODE = 24;
	public static final String APP_NAME = "com.sc.taxishark.Taxishark";

	public static final String HEADER_JSON = "application/json";

	public static final String SINGLE_PARAMS_KEY = "params_key";
	public static final String MESSAGE_KEY_ONE = "msg";
	public static final String TITLE_KEY_ONE = "title";

	/**
	 * Not final, so logging output and writing to file can be switched while the app runs; both
	 * start off.
	 */
	public static Boolean MYLOG_SWITCH = false; // Log all TaxiShark app
	public static Boolean MYLOG_WRITE_TO_FILE = false; // save the output to the file

	/**
	 * Each option code is a distinct int; a new code must not reuse a value already listed here.
	 */
	public static final int OPTION_ADDNEW_LIVE = 0;
	public static final int OPTION_UPDATE_LIVE = 1;
	// remove won auction from livedatas
	public static final int OPTION_REMOVE_LIVE = 2;
	// There is won auction, need move to my won auction
	public static final int OPTION_MOVE_WON = 3;
	// Need to alert user state change
	public static final int OPTION_ALERT = 4;
	// Cancel Bid
	public static final int OPTION_CANCEL_BID = 5;
	// Set the auction state as EXPIRED and remove from memory data
	public static final int OPTION_SETEXPIRED = 7;
	
	public static final int OPTION_RELOAD_LIVE_OK = 8;
	public static final int OPTION_NETWORK_AVAILABLE = 9;
	public static final int OPTION_NETWORK_UNAVAILABLE = 10;
	public static final int OPTION_UNKNOWN = 11;
	public static final int OPTION_ERROR = 12;
	public static final int OPTION_WRONG_STATE = 13;
	public static final int OPTION_WRONGLOW_STATE = 14;

	public static final int OPTION_APP_UPDATE = 15;
	public static final int OPTION_ADDNEW_MY = 16;
	public static final int OPTION_UPDATE_MY = 17;

	public static final int OPTION_RELOAD_MY_OK = 18;
	public static final int OPTION_REMOVE_MY = 19;

	public static final int OPTION_NEW_VERSION = 20;

	public static final int OPTION_RELOAD_LIVE_FAIL = 21;
	public static final int OPTION_RELOAD_MY_FAIL = 22;

	public static final int OPTION_ACCEPT_CONFIRM_LIVE = 23;

	/**
	 * Holds the same text that processLogut passes to Uri.parse as its own literal, so changing
	 * one does not change the other.
	 */
	public static final String APPLICATIONURL = "market://details?id=com.sc.taxishark";
	public static final String APPTYPE = "android";
	public static final int MAIN_UI_NOTIF_ID = 1000;

	// The interval time of checking new version, that is 10 minutes
	public static final long VERSION_CHECK_DURATION_MS = 1000L * 60 * 10;

	public static final String SOLUTION_ID = "1";

	public static final String TAXIDRIVER_ROLE = "TAXIDRIVER";
	public static final String PASSENGER_ROLE = "PASSENGER";
	public static final String ACTION_REGISTERED = "registered";
	public static final String ACTION_ALL = "";
	public static final String ACTION_TYPE = "actionFilterType";
	
	public static final String GOOGLEMESSAGINGPACKAGE = "com.google.android.gsf";
	public static final String GOOGLEMESSAGINGSERVICE = "com.google.android.gsf.gtalkservice.PushMessagingRegistrar";
	public static final String GOOGLEGTALKSERVICE = "com.google.android.gsf.gtalkservice.service.GTalkService";
    
	public static final String WEBSITE_HOST = "http://www.ridebid.example";
	/**
	 * Also a constant expression built from WEBSITE_HOST; getLatestVersion sends its GET here, and
	 * the type value equals APPTYPE.
	 */
	public static final String VERSIONURL = WEBSITE_HOST + "/mobile-version.php?type=android";
	
}
