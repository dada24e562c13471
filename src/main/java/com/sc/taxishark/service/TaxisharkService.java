/*
 * Runs as a foreground service that keeps the shared live-auction and won-auction lists in
 * MemorySharedData up to date and reports each change to registered UI handlers as a Message code.
 * Push payloads arrive as intent extras in onStartCommand, which switches on MsgType. Auction
 * payloads go to processPushMsg, which picks a handler by a four-character prefix; the handler
 * fetches from the server, edits the lists and calls initSendMessage. A Timer runs every five
 * seconds. On each pass it reloads live auctions when the shared reload flag is set, checks a
 * server push counter and feeds the results back as intents through startTSService, expires won
 * and live entries, and compares versions. Payloads that arrive during a phone call wait in
 * mKeepFireMsgSet until a "Callwork" intent replays them.
 */
package com.sc.taxishark.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.sc.taxishark.R;
import com.sc.taxishark.activities.BaseActivity;
import com.sc.taxishark.activities.MainTabActivity;
import com.sc.taxishark.activities.TaxisharkApplication;
import com.sc.taxishark.base.utils.AppConfig;
import com.sc.taxishark.base.utils.TaxiSharkSharedPreferencesUtil;
import com.sc.taxishark.beans.Auction;
import com.sc.taxishark.beans.TaxisharkUser;
import com.sc.taxishark.beans.UserBid;
import com.sc.taxishark.data.MemorySharedData;
import com.sc.taxishark.impl.GetAuctionByIDWorker;
import com.sc.taxishark.impl.GetBiddingInfoWorker;
import com.sc.taxishark.manager.CallListener;
import com.sc.taxishark.manager.NetworkConnectionReceiver;
import com.sc.taxishark.manager.WifiLockManager;
import com.sc.taxishark.model.GetAppUserModel;
import com.sc.taxishark.model.GetAuctionByIDModel;
import com.sc.taxishark.model.GetAuctionsByFilterModel;
import com.sc.taxishark.model.GetBiddingInfoModel;
import com.sc.taxishark.model.GetLastedBidModel;
import com.sc.taxishark.model.GetLiveAuctionModel;
import com.sc.taxishark.model.GetMyAuctionModel;
import com.sc.taxishark.model.SetPushMessageCountModel;
import com.sc.taxishark.utils.CommonUtil;
import com.sc.taxishark.utils.ConstantUtil;
import com.sc.taxishark.utils.LogUtil;
import com.sc.taxishark.view.SoundHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("SimpleDateFormat")
public class TaxisharkService extends Service {
	private static final String TAG = "TaxisharkService";
	/**
	 * Registered for connectivity changes in onCreate; onDestroy unregisters it and sets it to
	 * null.
	 */
	private NetworkConnectionReceiver mReceiver;
	/**
	 * Acquired in onCreate and released in onDestroy, so it stays held for the whole life of the
	 * service.
	 */
	private WifiLockManager wifiLockManager;
	private TaxisharkApplication taxisharkApp;
	/**
	 * Returned by onBind; through LocalBinder, clients in the same process reach this instance
	 * directly.
	 */
	protected final IBinder mBinder = new LocalBinder();
	/**
	 * A CopyOnWriteArrayList, so sendHandlerMessage can iterate while handlers are added or
	 * removed on another thread without a ConcurrentModificationException.
	 */
	private List<Handler> mEventHandlerList;
	private Timer mServiceTimer;
	/**
	 * Pointed at a different preference file before each read or write, so it holds whichever file
	 * was opened last; code must reassign it before use, never rely on its current target.
	 */
	private TaxiSharkSharedPreferencesUtil sharedPreferencesUtil;

	/**
	 * Push payloads deferred while a call is active. As a HashSet it keeps an identical payload
	 * once and does not keep arrival order for replay.
	 */
	private HashSet<String> mKeepFireMsgSet = new HashSet<String>();

	/**
	 * The handler whose copies get arg1 ACTIVITE_EVENT; every other registered handler gets
	 * NO_ACTIVITE_EVENT.
	 */
	private Handler mCurrentEventHandler;
	private CallListener mCallListener;
	private GetAuctionByIDWorker mGetAuctionByIDWorker;
	/**
	 * Replaced on each initLiveAuctions call; the live-ID callback hands its ID list to whichever
	 * worker this field holds at that moment.
	 */
	private GetBiddingInfoWorker mGetBiddingInfoWorker;

	/**
	 * Set in onCreate, so the first version check comes only after VERSION_CHECK_DURATION_MS has
	 * passed, not on the first tick.
	 */
	private long lastCheckVersionTime;
	/**
	 * Stops the timer from starting a second live reload while one is in flight. It is set before
	 * initLiveAuctions and cleared by the live-ID and bidding-info callbacks only while the shared
	 * reload flag is set.
	 */
	private boolean isReloadingLiveAuction = false;
	/**
	 * Set when a refetched won auction replaces its list entry; the next pass sends OPTION_UPDATE_MY
	 * once and clears it.
	 */
	private boolean isReMoveMyAuction = false;
	/**
	 * A field rather than a loop local because the anonymous by-ID callback inside
	 * processMyWonAuctions reads it to choose which entry to replace.
	 */
	private int myAuctionIndex;

	/**
	 * Last non-empty GetAppUser response. It starts empty, so the email check in checkRemotePush
	 * fails until a response arrives.
	 */
	private String strAppUser = "";

	@Override
	public void onCreate() {
		LogUtil.stack(TAG, "onCreate");
		taxisharkApp = TaxisharkApplication.getInstance();
		mEventHandlerList = new CopyOnWriteArrayList<Handler>();
		// Call-state listening lets processPushMsg hold back pushes during a call; onDestroy
		// switches it off with LISTEN_NONE.
		TelephonyManager mTM = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mCallListener = new CallListener();
		mTM.listen(mCallListener, PhoneStateListener.LISTEN_CALL_STATE);
		wifiLockManager = new WifiLockManager(this);
		wifiLockManager.acquire();
		LogUtil.i(TAG, "wifiLockManager.acquire");
		IntentFilter mIntenFilter = new IntentFilter(
				ConnectivityManager.CONNECTIVITY_ACTION);
		mReceiver = new NetworkConnectionReceiver();
		registerReceiver(mReceiver, mIntenFilter);
		// make in foreground in order to prevent android from kill it.
		showNotifiction();

		// Both first loads run asynchronously (false); initLiveAuctions does nothing at all when
		// no network is available.
		initLiveAuctions(false);
		initMyAuctions(false);

		lastCheckVersionTime = System.currentTimeMillis();
		// Started last, so the first tick, at delay 0, sees the receivers and lock already set up.
		excuteResidentTimmer();
	}

	/**
	 * Negative codes are rejected: in debug mode with a NullPointerException, otherwise they are
	 * dropped silently. Zero and above go to every registered handler, with the optional bundle as
	 * data.
	 */
	private void initSendMessage(int msgWhat, Bundle bundle) {
		if (msgWhat < 0) {
			if (AppConfig.isDebugMode()) {
				throw new NullPointerException(
						"You want to handle a msg, but it's what is empty!");
			}
		} else {
			// Serves only as a template; sendHandlerMessage sends a separate copy to each handler.
			Message msg = new Message();
			msg.what = msgWhat;
			if (bundle != null)
				msg.setData(bundle);
			sendHandlerMessage(msg);
		}
	}

	/**
	 * A foreground notification with id MAIN_UI_NOTIF_ID, ongoing and not clearable. onDestroy
	 * removes it with stopForeground(true).
	 */
	@SuppressWarnings("deprecation")
	private void showNotifiction() {
		// Flags make the notification ongoing and not clearable, and it flashes the LED blue with
		// a 5000 ms on-time; startForeground shows it under MAIN_UI_NOTIF_ID.
		Notification notification = new Notification(R.drawable.ic_launcher,
				"TaxiShark", System.currentTimeMillis());
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.flags |= Notification.FLAG_NO_CLEAR;
		notification.flags |= Notification.FLAG_SHOW_LIGHTS;

		notification.defaults = Notification.DEFAULT_SOUND;
		notification.ledARGB = Color.BLUE;
		notification.ledOnMS = 5000;

		CharSequence contentTitle = "TaxiShark";
		CharSequence contentText = "";
		Intent notificationIntent = new Intent(this, MainTabActivity.class);
		// Tapping the notification opens MainTabActivity.
		PendingIntent contentItent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(this, contentTitle, contentText,
				contentItent);
		startForeground(ConstantUtil.MAIN_UI_NOTIF_ID, notification);
	}

	/**
	 * Message.obtain(msg) copies the template for each handler, because one Message instance
	 * cannot be queued twice. arg1 on each copy tells the receiver whether it is the current
	 * handler.
	 */
	private void sendHandlerMessage(Message msg) {
		for (Handler handler : mEventHandlerList) {
			Message message = Message.obtain(msg);
			if (handler != mCurrentEventHandler) {
				message.arg1 = BaseActivity.NO_ACTIVITE_EVENT;
			} else {
				message.arg1 = BaseActivity.ACTIVITE_EVENT;
			}
			message.setTarget(handler);
			handler.sendMessage(message);
		}
	}

	/**
	 * Does not register the handler; it receives messages only if addEventHandler has also been
	 * called with it.
	 */
	public void setCurrentEventHandler(Handler currentEventHandler) {
		mCurrentEventHandler = currentEventHandler;
	}

	/**
	 * The contains check drops duplicates, so a handler gets one copy of each message.
	 */
	public void addEventHandler(Handler handler) {
		if (!mEventHandlerList.contains(handler)) {
			mEventHandlerList.add(handler);
		}
	}

	public void removeEventHandler(Handler handler) {
		if (mEventHandlerList.contains(handler)) {
			mEventHandlerList.remove(handler);
		}
	}

	public void clearEventHandler() {
		mEventHandlerList.clear();
	}

	/**
	 * Works in two stages. GetLiveAuctionModel fetches live auction IDs filtered by postcode and
	 * action filter type. On success, the bidding-info worker fetches prices for those IDs and
	 * merges them into entries already in the live list. isSync is passed to both requests; the
	 * timer passes true, other callers false.
	 */
	private void initLiveAuctions(final boolean isSync) {
		LogUtil.i(TAG, "initLiveAuctions");
		if (CommonUtil.isNetAvailable(this)) {
			mGetBiddingInfoWorker = new GetBiddingInfoModel(null,
					new GetBiddingInfoModel.GetBiddingInfoDataListener() {

						@Override
						public void onGetBiddingInfoOk(
								ArrayList<UserBid> bidInfos) {
							LogUtil.i(TAG, "onGetBiddingInfoOk");
							// Entries with latestPrice 0 are skipped, and only auctions already in
							// the live list with a non-empty ID are updated; this stage adds no
							// new entries.
							if (!bidInfos.isEmpty()) {
								for (UserBid userBid : bidInfos) {
									if (userBid.getLatestPrice() != 0) {
										Auction auction = CommonUtil
												.hasAuctionInList(
														userBid.getAuctionID(),
														MemorySharedData
																.getInstance()
																.getLivedatas());
										if (auction != null
												&& !TextUtils.isEmpty(auction
														.getAuctionID())) {
											int auctionIndex = MemorySharedData
													.getInstance()
													.getLivedatas()
													.indexOf(auction);
											auction.setLatestPrice(userBid
													.getLatestPrice());
											// Example: myPrice 30 and latestPrice 30 set hasMyBid
											// true, myBidPrice 30 and the user's email as the
											// latest bidder. myPrice 0 leaves the existing my-bid
											// fields as they were.
											if (userBid.getMyPrice() > 0) {
												auction.setHasMyBid(true);
												auction.setMyBidPrice(userBid
														.getMyPrice());
											}
											if (userBid.getMyPrice() == userBid
													.getLatestPrice()) {
												auction.setLatestBidUser(TaxisharkUser
														.getInstance()
														.getUserEmail());
											}
											// Writes the same object back at the index found
											// before the field updates.
											MemorySharedData
													.getInstance()
													.getLivedatas()
													.set(auctionIndex, auction);
										}
									}
								}

								// The OK message goes out before the flags are cleared. Both flags
								// are cleared only when the shared reload flag is set, so a call
								// from onCreate or a network change leaves them alone.
								initSendMessage(ConstantUtil.OPTION_RELOAD_LIVE_OK, null);
								if (MemorySharedData.getInstance()
										.getIsNeedReload()) {
									MemorySharedData.getInstance()
											.setIsNeedReload(false);
									isReloadingLiveAuction = false;
								}

							} else {
								// An empty bid list is reported as OPTION_RELOAD_LIVE_FAIL, the
								// same as a request failure.
								if (MemorySharedData.getInstance()
										.getIsNeedReload()) {
									isReloadingLiveAuction = false;
								}

								initSendMessage(ConstantUtil.OPTION_RELOAD_LIVE_FAIL, null);
							}
						}

						@Override
						public void onGetBiddingInfoFail() {
							if (MemorySharedData.getInstance().getIsNeedReload()) {
								isReloadingLiveAuction = false;
							}
							initSendMessage(ConstantUtil.OPTION_RELOAD_LIVE_FAIL, null);
						}

					});
			sharedPreferencesUtil = TaxiSharkSharedPreferencesUtil
					.newInstance("com.google.android.app");
			// Stores the current time as the refresh date that checkRemotePush compares against,
			// so a live reload holds off the remote push check for 20 seconds.
			sharedPreferencesUtil.setRefreshDate(new Date().getTime());

			String keywords = "";
			sharedPreferencesUtil = TaxiSharkSharedPreferencesUtil
					.newInstance("com.sc.taxishark.postcode");
			keywords = sharedPreferencesUtil.getPostCode();

			String actionType = "";
			sharedPreferencesUtil = TaxiSharkSharedPreferencesUtil
					.newInstance("com.sc.taxishark.userpref");
			actionType = sharedPreferencesUtil
					.getActionFilterType(TaxisharkUser.getInstance()
							.getUserEmail());

			GetLiveAuctionModel getLiveAuctionModel = new GetLiveAuctionModel(
					null, new GetLiveAuctionModel.GetLiveAuctionDataListener() {

						@Override
						public void onGetLiveAuctionOk(
								ArrayList<String> auctionIDs) {
							// An empty ID list stops the chain here, and no reload message is
							// sent.
							if (!auctionIDs.isEmpty()) {
								mGetBiddingInfoWorker.doGetBiddingInfo(
										auctionIDs, TaxisharkUser.getInstance()
												.getUserEmail(), isSync);
							}
						}

						@Override
						public void onGetLiveAuctionFail() {
							if (MemorySharedData.getInstance().getIsNeedReload()) {
								isReloadingLiveAuction = false;
							}
							initSendMessage(ConstantUtil.OPTION_RELOAD_LIVE_FAIL, null);
						}
					});
			getLiveAuctionModel.doGetLiveAuction(keywords, actionType, isSync);
		}
	}

	/**
	 * 172800 s is exactly 48 hours, sent as the server's date and time, e.g. "2026-12-14 14:05:00".
	 */
	private void initMyAuctions(final boolean isSyncModel) {
		String winnerID = TaxisharkUser.getInstance().getUserEmail();
		SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", new Locale(
				"nl"));
		// 172800l keeps the product a long: 172800 × 1000 = 172,800,000 ms subtracted from now.
		String fromCurrentTime = sdFormat.format(
				System.currentTimeMillis() - 172800l * 1000).toString();
		GetMyAuctionModel getMyAuctionModel = new GetMyAuctionModel(null,
				new GetMyAuctionModel.GetMyAuctionDataListener() {

					@Override
					public void onGetMyAuctionOk(String response) {
						// Only a non-empty response sends OPTION_RELOAD_MY_OK, a failure
						// OPTION_RELOAD_MY_FAIL, and an empty success sends nothing.
						if (!TextUtils.isEmpty(response)) {
							initSendMessage(ConstantUtil.OPTION_RELOAD_MY_OK, null);
						}
					}

					@Override
					public void onGetMyAuctionFail() {
						initSendMessage(ConstantUtil.OPTION_RELOAD_MY_FAIL, null);
					}
				});
		getMyAuctionModel.getDealAuctions(winnerID, fromCurrentTime, "", 1000,
				isSyncModel);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart can deliver a null intent, and an intent can have no extras; both are
		// skipped here.
		if (intent != null && intent.getExtras() != null) {

			Bundle bundle = intent.getExtras();

			if (bundle.get("MsgType").equals("Auction")) {
				String msg = bundle.getString("AuctionType");
				String title = bundle.getString("AuctionTitle");
				// The title is stored under the auction ID after the four-character prefix, e.g.
				// "new:123" and "acc:123,<time>,<interval>" are stored under "123".
				if (!TextUtils.isEmpty(title)) {
					MemorySharedData.getInstance().setTitle(msg.substring(4).split(",")[0],
							title);
				}
				processPushMsg(msg);
			} else if (bundle.get("MsgType").equals("Network")) {
				// Any status other than "Unavailable" counts as available. IsNeedInitData reloads
				// both lists before OPTION_NETWORK_AVAILABLE is sent.
				if (bundle.getString("NetworkStatus").equals(
						"Unavailable")) {
					initSendMessage(ConstantUtil.OPTION_NETWORK_UNAVAILABLE, null);
				} else {
					boolean isNeedInitData = bundle
							.getBoolean("IsNeedInitData");
					if (isNeedInitData) {
						initLiveAuctions(false);
						initMyAuctions(false);
					}
					initSendMessage(ConstantUtil.OPTION_NETWORK_AVAILABLE, null);
				}
			} else if (bundle.get("MsgType").equals(
					"DataFilter")) {
				boolean isNeedInitData = bundle.getBoolean("IsReloadData");
				if (isNeedInitData) {
					// Setting the flag before the reload keeps the timer from starting a second
					// reload while this one is running.
					isReloadingLiveAuction = true;
					initLiveAuctions(false);
				}
			} else if (bundle.get("MsgType").equals(
					"Callwork")) {
				boolean isNeedPushData = bundle
						.getBoolean("IsNeedPushData");
				// Deferred payloads are replayed only when IsNeedPushData is true. Each one is
				// processed and then removed through the iterator, which empties the set.
				if (!mKeepFireMsgSet.isEmpty() && isNeedPushData) {
					Iterator<String> it = mKeepFireMsgSet.iterator();
					while (it.hasNext()) {
						String msg = it.next();
						processPushMsg(msg);
						it.remove();
					}
				}
			}
		}
		// flag of restart service after it's killed
		return START_STICKY;
	}

	/**
	 * The task runs at delay 0 and then every 5000 ms on the Timer's own thread. The whole body
	 * sits inside try/catch, because an exception escaping a TimerTask would cancel the Timer and
	 * stop all later ticks.
	 */
	private void excuteResidentTimmer() {
		mServiceTimer = new Timer();
		mServiceTimer.schedule(new TimerTask() {

			@Override
			public void run() {
				// Every step of a tick is skipped while the application reports the service as not
				// running.
				boolean tSserviceRunning = taxisharkApp.isTSserviceRunning();
				try {
					if (tSserviceRunning) {
						// Example: the reload flag is true and no reload is running, so
						// isReloadingLiveAuction becomes true and a synchronous reload starts;
						// until a callback clears it, later ticks skip this step.
						if (MemorySharedData.getInstance().getIsNeedReload()
								&& !isReloadingLiveAuction) {
							isReloadingLiveAuction = true;
							initLiveAuctions(true);
						}

						// Order on each tick: remote push check, won-list expiry, live-list
						// expiry, then the version check when the interval has passed.
						checkRemotePush();

						processMyWonAuctions();
						processLiveAuctionToEnd();

						// check for a new app version every ten minutes
						if (System.currentTimeMillis() - lastCheckVersionTime > ConstantUtil.VERSION_CHECK_DURATION_MS) {
							LogUtil.i("ServiceWorker", "CheckVersionName");
							lastCheckVersionTime = System.currentTimeMillis();
							String latestVersionName = CommonUtil
									.getLatestVersion();
							String currentVersionName = "";
							try {
								// Prefixed with "version:" so it matches the format expected from
								// getLatestVersion.
								currentVersionName = "version:"
										+ CommonUtil
												.getCurrentAppVersion(TaxisharkService.this);
							} catch (PackageManager.NameNotFoundException e) {
								e.printStackTrace();
							}

							// Only a non-empty value containing "version:" counts, and any
							// difference, not only a newer version, sends OPTION_NEW_VERSION. If the
							// current version lookup fails, the empty string always differs.
							if (!TextUtils.isEmpty(latestVersionName)
									&& latestVersionName
											.contains("version:")) {
								if (!currentVersionName
										.equals(latestVersionName)) {
									Bundle bundle = new Bundle();
									bundle.putString("latestVersion",
											latestVersionName);
									initSendMessage(ConstantUtil.OPTION_NEW_VERSION, bundle);
								}
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 0, 5000L);
	}

	/**
	 * Payloads carry a four-character prefix such as "new:" that callers strip with substring(4).
	 * Matching uses contains, and the first branch wins in the order shown.
	 */
	private void processPushMsg(String msg) {

		LogUtil.e("tester", "processPushMsg");
		// While a call is flagged or numbers are being dialed, the payload is only stored; a
		// "Callwork" intent runs it later.
		if (taxisharkApp.getCallFlag() || CommonUtil.isDialingNumbers(this)) {
			mKeepFireMsgSet.add(msg);
		} else {
			try {
				LogUtil.v("processPushMsg", "msg=" + msg);
				if (msg.contains("new:")) {
					getNewAuction(msg);
				} else if (msg.contains("bid:")
						|| msg.contains("bod:")) {
					handleNewBid(this, msg);
				} else if (msg.contains("end:")) {
					handleJustEndAuction(this, msg);
				} else if (msg.contains("acc:")) {
					handleJustAcceptedAuction(this, msg);
				} else if (msg.contains("won:")) {
					// Example: "won:42" plays the sound for "42" and reloads the won-auction list
					// asynchronously.
					CommonUtil.notifyBySound(this, msg.substring(4));
					initMyAuctions(false);
				} else if (msg.contains("15m:")) {
					execPickupAlert(msg);
				} else if (msg.contains("testkill:")) {
					LogUtil.v("GCMReceiver:onMessage:", "kill all activities");
					CommonUtil.exitActivity(taxisharkApp.getActivityList());
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * If the auction is already in the live list, only the notification is sent. Otherwise it is
	 * fetched by ID and inserted only when its state is "OPEN"; a fetch failure does nothing.
	 */
	private void getNewAuction(String msg) {
		final String newAuctionID = msg.substring(4);
		final Auction auction = CommonUtil.hasAuctionInList(newAuctionID,
				MemorySharedData.getInstance().getLivedatas());
		if (auction != null) {
			handleNewAuctionMsg(auction);
		} else {
			GetAuctionByIDModel getAuctionByIDModel = new GetAuctionByIDModel(
					null, new GetAuctionByIDModel.GetAuctionByIDDataListener() {

						@Override
						public void onGetAuctionByIDOk(Auction auction) {
							if (auction != null) {
								if (auction.getState().equals(
										"OPEN")) {
									// Inserted at index 0, so the newest auction appears first in
									// the list.
									MemorySharedData.getInstance()
											.getLivedatas().add(0, auction);
									handleNewAuctionMsg(auction);
								}
							}
						}

						@Override
						public void onGetAuctionByIDFail() {

						}
					});
			getAuctionByIDModel.doGetAuctionByID(newAuctionID, false);
		}
	}

	private void handleNewAuctionMsg(Auction auction) {
		CommonUtil.notifyBySound(this, auction.getAuctionID());
		Bundle bundle = new Bundle();
		bundle.putSerializable("NewAuction", auction);
		initSendMessage(ConstantUtil.OPTION_ADDNEW_LIVE, bundle);
	}

	/**
	 * Acts only on auctions already in the live list. The latest bid is fetched, the entry is
	 * removed, updated, and appended at the end of the list, then OPTION_UPDATE_LIVE is sent.
	 */
	private void handleNewBid(Context context, final String msg) {
		final String auctionid = msg.substring(4);
		final Auction oldAuction = CommonUtil.hasAuctionInList(auctionid,
				MemorySharedData.getInstance().getLivedatas());
		if (oldAuction != null) {
			GetLastedBidModel getLastedBidModel = new GetLastedBidModel(null,
					new GetLastedBidModel.GetLastedBidDataListener() {
						@Override
						public void onGetLastedBidOk(String response) {
							try {
								Auction auction = oldAuction;
								MemorySharedData.getInstance().getLivedatas()
										.remove(oldAuction);
								if (!TextUtils.isEmpty(response)) {
									JSONObject latestBidJson = new JSONObject(
											response);
									int bidPrice = latestBidJson
											.getInt("BidPrice");
									String bidUserid = CommonUtil
											.getJsonString(latestBidJson,
													"UserID");
									auction.setLatestPrice(bidPrice);
									auction.setLatestBidUser(bidUserid);
									// When the latest bidder is this user, myBidPrice becomes
									// bidPrice, so the reset check below cannot fire for that bid.
									if (bidUserid.equals(TaxisharkUser
											.getInstance().getUserEmail())) {
										auction.setMyBidPrice(bidPrice);
										auction.setHasMyBid(true);
									}
									// Example: myBidPrice 15 and bidPrice 18 clear the user's bid
									// (15 < 18). myBidPrice 20 and bidPrice 18 keep it.
									if (auction.getMyBidPrice() < bidPrice) {
										auction.setMyBidPrice(0);
										auction.setHasMyBid(false);
									}
								} else {
									// An empty response clears all bid fields, as when an auction
									// has no bids.
									auction.setLatestPrice(0);
									auction.setLatestBidUser(null);
									auction.setMyBidPrice(0);
									auction.setHasMyBid(false);
								}
								MemorySharedData.getInstance().getLivedatas()
										.add(auction);
								handleNewBidMsg(auction, msg);
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onGetLastedBidFail() {

						}
					});
			getLastedBidModel.doGetLastedBid(auctionid, false);
		}
	}

	private void handleNewBidMsg(Auction auction, String msg) {
		// Only "bod:" plays a sound; "bid:" and "bod:" both send OPTION_UPDATE_LIVE with the ID.
		if (msg.contains("bod:")) { // another taxi bod lower.

			CommonUtil.notifyBySound(this, auction.getAuctionID());
		}
		Bundle bundle = new Bundle();
		bundle.putString("AuctionID", auction.getAuctionID());
		initSendMessage(ConstantUtil.OPTION_UPDATE_LIVE, bundle);
	}

	private void handleJustEndAuction(Context context, String msg) {
		LogUtil.i(TAG, "handleJustEndAuction:" + msg);

		String auctionid = msg.substring(4);
		Auction auction = CommonUtil.hasAuctionInList(auctionid,
				MemorySharedData.getInstance().getLivedatas());
		// IDs missing from the live list are ignored, so a repeated "end:" for the same auction
		// sends no second removal.
		if (auction != null) {
			MemorySharedData.getInstance().getLivedatas().remove(auction);
			Bundle bundle = new Bundle();
			bundle.putString("AuctionID", auctionid);
			initSendMessage(ConstantUtil.OPTION_REMOVE_LIVE, bundle);
		}
	}

	private void handleJustAcceptedAuction(Context context, String msg) {
		LogUtil.i(TAG, "handleJustAcceptedAuction-" + msg);

		// Expects "acc:<id>,<acceptTime>,<interval>". Example: "acc:7,100,30" gives ID "7",
		// acceptTime 100 and confirmInterval 30. A missing field or non-numeric value throws, and
		// processPushMsg catches it.
		String[] msg_array = msg.substring(4).split(",");
		String wonAuctionId = msg_array[0];
		int acceptTime = Integer.parseInt(msg_array[1]);
		int confirmInterval = Integer.parseInt(msg_array[2]);

		Auction auction = CommonUtil.hasAuctionInList(wonAuctionId,
				MemorySharedData.getInstance().getLivedatas());
		// Only auctions in the live list trigger the sound and OPTION_ACCEPT_CONFIRM_LIVE.
		if (auction != null) {
			CommonUtil.notifyBySound(this, auction.getAuctionID());
			Bundle bundle = new Bundle();
			bundle.putString("AuctionID", wonAuctionId);
			bundle.putInt("AcceptTime", acceptTime);
			bundle.putInt("ConfirmInterval", confirmInterval);
			initSendMessage(ConstantUtil.OPTION_ACCEPT_CONFIRM_LIVE, bundle);
		}
	}

	/**
	 * Plays the alert sound and sends OPTION_ALERT without checking that the ride is in any list.
	 */
	private void execPickupAlert(String msg) {
		SoundHelper.setSoundTip(this);
		String rideID = msg.substring(4);
		Bundle bundle = new Bundle();
		bundle.putString("AuctionID", rideID);
		initSendMessage(ConstantUtil.OPTION_ALERT, bundle);
	}

	/**
	 * Runs only when more than 20000 ms have passed since the stored refresh date and the
	 * application is not in push mode. Example: a refresh 25 s ago runs it; one 10 s ago skips it.
	 * The GetAppUser request is made with true as its last argument, and strAppUser is checked
	 * right after.
	 */
	private void checkRemotePush() {
		sharedPreferencesUtil = TaxiSharkSharedPreferencesUtil
				.newInstance("com.google.android.app");
		Date lastHandleDate = new Date(sharedPreferencesUtil.getRefreshDate());
		if (new Date().getTime() - lastHandleDate.getTime() > 20000
				&& !taxisharkApp.isPush()) {
			GetAppUserModel getAppUserModel = new GetAppUserModel(null,
					new GetAppUserModel.GetAppUserDataListener() {

						@Override
						public void onGetAppUserOk(String response) {
							if (!TextUtils.isEmpty(response)) {
								strAppUser = response;
							}
						}

						@Override
						public void onGetAppUserFail() {

						}
					});
			getAppUserModel.doGetAppUser(TaxisharkUser.getInstance()
					.getUserEmail(), true);
			// Matches on the raw response text. If the email is missing or the Counter is missing,
			// non-numeric or 0, nothing further happens this tick.
			if (strAppUser.contains(TaxisharkUser.getInstance().getUserEmail())) {
				int pushCount = 0;
				try {
					pushCount = new JSONObject(strAppUser).getInt("Counter");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (pushCount > 0) {
					LogUtil.i("check remote push", "getting data: count--"
							+ pushCount + " --- " + new Date());

					sharedPreferencesUtil = TaxiSharkSharedPreferencesUtil
							.newInstance("com.google.android.app");
					// The refresh date is advanced before the catch-up queries, so the next check
					// waits at least another 20 s.
					sharedPreferencesUtil.setRefreshDate(new Date().getTime());

					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// Formatted in the Europe/Amsterdam zone, so lastHandleDate is sent as local
					// wall-clock time for the EndTimeFrom and StartTimeFrom filters.
					formatter
							.setTimeZone(TimeZone.getTimeZone("Europe/Amsterdam"));

					// Asks for unpaid, sold auctions won by this user that ended since the last
					// refresh, in ascending ServiceTime order.
					Map<String, Object> reqMap = new HashMap<String, Object>();
					reqMap.put("DealState", "UNPAID");
					reqMap.put("State", "SOLD");
					reqMap.put("IsAsc", true);
					reqMap.put("OrderBy", "ServiceTime");
					reqMap.put("EndTimeFrom", formatter.format(lastHandleDate));
					reqMap.put("WinnerID", TaxisharkUser.getInstance()
							.getUserEmail());
					String strWonAuctions = null;
					GetAuctionsByFilterModel getMyWonAuctionsModel = new GetAuctionsByFilterModel(
							null, new GetAuctionsByFilterModel.GetAuctionsByFilterDataListener() {

								@Override
								public void onGetAuctionsByFilterOk(
										ArrayList<Auction> auctions) {
									if (!auctions.isEmpty()) {
										for (Auction auction : auctions) {
											String title = "";
											Bundle bundle = new Bundle();
											String msg;
											// Each result becomes a "won:" payload (with a title)
											// when the winner is this user, otherwise an "end:"
											// payload. Each is fed back through startTSService
											// into onStartCommand.
											if (auction
													.getWinnerID()
													.equals(TaxisharkUser
															.getInstance()
															.getUserEmail())) {
												msg = "won:"
														+ auction
																.getAuctionID();
												title = "Je hebt de rit gewonnen.";
											} else {
												msg = "end:"
														+ auction
																.getAuctionID();
											}
											bundle.putString(
													"MsgType",
													"Auction");
											bundle.putString(
													"AuctionType", msg);
											if (!TextUtils.isEmpty(title)) {
												bundle.putString(
														"AuctionTitle",
														title);
											}
											taxisharkApp
													.startTSService(bundle);
										}
									}
								}

								@Override
								public void onGetAuctionsByFilterFail() {

								}
							});
					getMyWonAuctionsModel.doGetAuctionsByFilter(true, reqMap);

					String strNewLiveAuctions = null;
					String keywords = "";
					sharedPreferencesUtil = TaxiSharkSharedPreferencesUtil
							.newInstance("com.sc.taxishark.postcode");
					keywords = sharedPreferencesUtil.getPostCode();
					// Asks for open auctions matching the stored postcode that started since the
					// last refresh. Each becomes a "new:" payload titled with its from and to
					// addresses.
					Map<String, Object> liveReqMap = new HashMap<String, Object>();
					liveReqMap.put("State", "OPEN");
					liveReqMap.put("IsAsc", true);
					liveReqMap.put("OrderBy", "StartTime");
					liveReqMap.put("Keywords", keywords);
					liveReqMap.put("StartTimeFrom",
							formatter.format(lastHandleDate));
					GetAuctionsByFilterModel getLiveAuctionsByFilterModel = new GetAuctionsByFilterModel(
							null, new GetAuctionsByFilterModel.GetAuctionsByFilterDataListener() {

								@Override
								public void onGetAuctionsByFilterOk(
										ArrayList<Auction> auctions) {
									if (!auctions.isEmpty()) {
										for (Auction auction : auctions) {
											Bundle bundle = new Bundle();
											String msg = "new:"
													+ auction.getAuctionID();
											String title = "Nieuwe rit: " + "van "
													+ auction.getDetail()
															.getFromAddress()
													+ " naar "
													+ auction.getDetail()
															.getToAddress();
											bundle.putString(
													"MsgType",
													"Auction");
											bundle.putString(
													"AuctionType", msg);
											bundle.putString(
													"AuctionTitle",
													title);

											taxisharkApp
													.startTSService(bundle);
										}
									}
								}

								@Override
								public void onGetAuctionsByFilterFail() {

								}
							});
					getLiveAuctionsByFilterModel.doGetAuctionsByFilter(true,
							liveReqMap);

					// When the live list has entries, all their IDs are sent to processBidPush to
					// turn lower counter-bids into "bod:" pushes.
					if (MemorySharedData.getInstance().getLivedatas().size() > 0) {
						ArrayList<String> allIDs = new ArrayList<String>();

						for (Auction auction : MemorySharedData.getInstance()
								.getLivedatas()) {
							allIDs.add(auction.getAuctionID());
						}

						if (TextUtils.isEmpty(strWonAuctions)
								&& TextUtils.isEmpty(strNewLiveAuctions)) {
							processBidPush(allIDs);
						}
					}

					SetPushMessageCountModel setPushMessageCountModel = new SetPushMessageCountModel(
							null, new SetPushMessageCountModel.SetPushMessageCountDataListener() {

								@Override
								public void onSetPushMessageCountOk() {
									LogUtil.i("checkRemotePush",
											"SetPushMessageCountOk");
								}

								@Override
								public void onSetPushMessageCountFail() {

								}
							});
					// Resets the server push counter to 0 after the catch-up requests have been
					// issued.
					setPushMessageCountModel.doSetPushMessageCount(
							TaxisharkUser.getInstance().getUserEmail(), 0, true);
				}
			}
		}
	}

	/**
	 * For every auction where the user has bid and another taxi bid lower, a "bod:" push is fed
	 * back through startTSService. Example: myPrice 25 and latestPrice 20 give the title ending in
	 * "€ 20".
	 */
	private void processBidPush(ArrayList<String> ids) {
		GetBiddingInfoModel getBiddingInfoModel = new GetBiddingInfoModel(null,
				new GetBiddingInfoModel.GetBiddingInfoDataListener() {

					@Override
					public void onGetBiddingInfoOk(
							ArrayList<UserBid> bidInfos) {
						LogUtil.i(TAG, "onGetBiddingInfoOk");
						if (!bidInfos.isEmpty()) {
							for (UserBid userBid : bidInfos) {
								if (userBid.getMyPrice() > 0
										&& userBid.getLatestPrice() < userBid
												.getMyPrice()) {
									LogUtil.i("userBid.getMyPrice", "---"
											+ userBid.getMyPrice());
									Bundle bundle = new Bundle();
									String msg = "bod:"
											+ userBid.getAuctionID();
									String title = "Een andere taxi bood lager:"
											+ "\u20ac "
											+ userBid.getLatestPrice();
									bundle.putString("MsgType",
											"Auction");
									bundle.putString("AuctionType",
											msg);
									bundle.putString("AuctionTitle",
											title);
									// Goes through onStartCommand, so the deferral during calls
									// and the title storage apply to these payloads too.
									taxisharkApp.startTSService(bundle);

								}
							}
						}
					}

					@Override
					public void onGetBiddingInfoFail() {

					}
				});
		getBiddingInfoModel.doGetBiddingInfo(ids, TaxisharkUser.getInstance()
				.getUserEmail(), true);
	}

	/**
	 * Compares now with each won auction's service time, in seconds. Entries more than two days
	 * past are removed. From 15 minutes before until the service time, one alert per non-"direct"
	 * ride is sent. Unpaid entries more than 30 minutes past are fetched again.
	 */
	private boolean processMyWonAuctions() {
		// two days
		long remove_duration = 2 * 24 * 60 * 60;
		// 15minutes
		long pickup_duration = 15 * 60;
		// ride is done
		long ride_done_duration = 30 * 60;

		int size = MemorySharedData.getInstance().getMyauctionlistdatas()
				.size();
		if (size > 0) {
			// After a removal, both the index and size are decremented, so the element that shifts
			// into the freed slot is still checked.
			for (myAuctionIndex = 0; myAuctionIndex < size; myAuctionIndex++) {

				Auction item = MemorySharedData.getInstance().getMyauctionlistdatas()
						.get(myAuctionIndex);

				long currentTime = System.currentTimeMillis() / 1000;
				long serviceTime = item.getServiceTime().getTime() / 1000;
				long timeInterval = currentTime - serviceTime;

				if (timeInterval > remove_duration) {
					MemorySharedData.getInstance().getMyauctionlistdatas()
							.remove(myAuctionIndex);
					myAuctionIndex--;
					size--;

					isReMoveMyAuction = true;
				} else {

					// less than 15 minutes before the ride
					if (-pickup_duration < timeInterval && timeInterval < 0) {
						if (!item.getDetail().getRideType()
								.equals("direct")) {
							// The alert15min flag stored on the entry makes the alert fire once
							// per ride, not on every tick.
							if (!item.isAlert15min()) {
								item.setAlert15min(true);
								// set 15 minutes alert flag to avoid to show
								// notification repeatly
								MemorySharedData.getInstance()
										.getMyauctionlistdatas()
										.set(myAuctionIndex, item);
								Bundle bundle = new Bundle();
								String msg = "15m:"
										+ item.getAuctionID();
								String title = getString(R.string.txt_ride_15min_alert);
								bundle.putString("MsgType",
										"Auction");
								bundle.putString("AuctionType", msg);
								bundle.putString("AuctionTitle", title);
								taxisharkApp.startTSService(bundle);
								// Returning here sends at most one alert per tick and skips the
								// OPTION_UPDATE_MY step below for this pass; a pending
								// isReMoveMyAuction is sent on a later pass.
								return true;
							}
						}
					} else if (timeInterval > ride_done_duration) {
						// Only "UNPAID" deals are fetched again, so a refetched entry whose state
						// has changed is not requested again.
						if (item.getDealState().equals("UNPAID")) {
							GetAuctionByIDModel getAuctionByIDModel = new GetAuctionByIDModel(
									null, new GetAuctionByIDModel.GetAuctionByIDDataListener() {

										@Override
										public void onGetAuctionByIDOk(
												Auction auction) {
											if (auction != null) {
												MemorySharedData
														.getInstance()
														.getMyauctionlistdatas()
														.set(myAuctionIndex,
																auction);
												isReMoveMyAuction = true;
											}
										}

										@Override
										public void onGetAuctionByIDFail() {

										}
									});
							getAuctionByIDModel.doGetAuctionByID(
									item.getAuctionID(), true);
						}
					}
				}
			}

			// Removals and refetched replacements on this pass, or earlier ones still pending,
			// produce one OPTION_UPDATE_MY.
			if (isReMoveMyAuction) {
				initSendMessage(ConstantUtil.OPTION_UPDATE_MY, null);
				isReMoveMyAuction = false;
			}
		}
		return false;
	}

	/**
	 * Removes every live auction whose end time has passed and sends OPTION_REMOVE_LIVE for each.
	 * Example: an end time 1 s ago gives a difference of 1 and is removed; exactly now gives 0 and
	 * is kept.
	 */
	private void processLiveAuctionToEnd() {
		if (!MemorySharedData.getInstance().getLivedatas().isEmpty()) {
			int size = MemorySharedData.getInstance().getLivedatas().size();
			for (int i = 0; i < size; i++) {
				Auction item = MemorySharedData.getInstance().getLivedatas()
						.get(i);
				long currentTime = System.currentTimeMillis() / 1000;
				long endTime = item.getEndTime().getTime() / 1000;

				if (currentTime - endTime > 0) {
					LogUtil.i("processLiveAuctionToEnd",
							"Remove" + item.getAuctionID());
					LogUtil.i("processLiveAuctionToEnd", "now:" + new Date());
					LogUtil.i("processLiveAuctionToEnd",
							"end:" + item.getEndTime());
					MemorySharedData.getInstance().getLivedatas().remove(i);
					// The index and size step back together, so the entry that moves into slot i
					// is checked next.
					i--;
					size--;
					Bundle bundle = new Bundle();
					bundle.putString("AuctionID", item.getAuctionID());
					initSendMessage(ConstantUtil.OPTION_REMOVE_LIVE, bundle);
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// The timer is cancelled first, so no further tick starts after the shared lists are
		// cleared below.
		if (mServiceTimer != null) {
			mServiceTimer.cancel();
		}
		// Emptying both shared lists means a restarted service rebuilds them from its onCreate
		// loads.
		MemorySharedData.getInstance().getLivedatas().clear();
		MemorySharedData.getInstance().getMyauctionlistdatas().clear();
		if (wifiLockManager != null) {
			wifiLockManager.release();
			wifiLockManager = null;
		}
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			mReceiver = null;
		}
		((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mCallListener,
				PhoneStateListener.LISTEN_NONE);
		// Passing true also removes the foreground notification from showNotifiction.
		stopForeground(true);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public class LocalBinder extends Binder {
		public TaxisharkService getService() {
			return TaxisharkService.this;
		}
	}
}
