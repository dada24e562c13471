/*
 * Shows one live auction's details inside a scroll view and lets the signed-in user place or
 * cancel a bid on it. The host passes in an inflated layout. It must call setCurrentAuction before
 * updateDetailView. It must also set the change listener before any click or server reply, because
 * both are used without null checks. User actions start request models whose callbacks (this class
 * for bids, rating and bid count) update currentAuction and write it back into the shared live
 * list in MemorySharedData. They then show a toast and usually hand control back to the list
 * through OnDetailDataChangeListener.
 */
package com.sc.taxishark.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sc.taxishark.R;
import com.sc.taxishark.activities.LiveAuctionActivity;
import com.sc.taxishark.activities.MainTabActivity;
import com.sc.taxishark.base.utils.TaxiSharkSharedPreferencesUtil;
import com.sc.taxishark.beans.AppInfo;
import com.sc.taxishark.beans.Auction;
import com.sc.taxishark.beans.Bid;
import com.sc.taxishark.beans.TaxisharkUser;
import com.sc.taxishark.data.MemorySharedData;
import com.sc.taxishark.impl.GetBidsCountWorker;
import com.sc.taxishark.impl.PlacesBidWorker;
import com.sc.taxishark.model.CancelBidModel;
import com.sc.taxishark.model.GetAuctionByIDModel;
import com.sc.taxishark.model.GetBidsCountModel;
import com.sc.taxishark.model.GetDriverLocationInfoModel;
import com.sc.taxishark.model.GetLastedBidModel;
import com.sc.taxishark.model.GetRatingInfoFromWinnerModel;
import com.sc.taxishark.model.PlaceBidModel;
import com.sc.taxishark.utils.CommonUtil;
import com.sc.taxishark.utils.LogUtil;
import com.sc.taxishark.utils.TaxisharkPageSwitchUtil;
import com.sc.taxishark.utils.Util;
import com.sc.taxishark.view.CustomDialog;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveAuctionDetailView extends ScrollView implements
		PlaceBidModel.PlaceBidDataListener,
		GetRatingInfoFromWinnerModel.GetRatingInfoFromWinnerDataListener,
		GetBidsCountModel.GetBidsCountDataListener {
	private LinearLayout llBackToListLayout;
	private TextView txtFromAddress, txtToAddress, txtDistance, txtStartPrice,
			txtRideTime, txtLastPrice, txtCustomerState, txtMyBidPrice,
			txtNewestPrice, txtBidAuctionID, txtDriver, txtNoRating,
			txtLocation, txtTotalBids, txtViewProfile;
	private RatingBar ratingBar;
	private Button btnBidButton, btnCancel;
	private EditText edBidPrice;
	private String lastPrice;
	/**
	 * Holds the last price parsed in bidAuction; onPlaceBidOk reads it back to record the accepted
	 * bid, so it must stay unchanged between sending and the reply.
	 */
	private int bidprice;
	/**
	 * Only one progress dialog is tracked at a time; showNetQueryProgressDialog replaces it and
	 * the result handlers close it through dismissProgressDialog.
	 */
	private ProgressDialog mProgressDialog;
	private Auction currentAuction;
	private GetBidsCountWorker mGetBidsCountWorker;
	private PlacesBidWorker mPlacesBidWorker;
	private TaxiSharkSharedPreferencesUtil sharedPreferencesUtil;

	private Context mContext;
	private View mContentView;

	private OnDetailDataChangeListener dataChangeListener;

	private android.view.inputmethod.InputMethodManager mInputMethodManager;

	/**
	 * Binds the views and creates the bid and bid-count models right away, so setCurrentAuction
	 * can be called straight after construction.
	 */
	public LiveAuctionDetailView(Context context, View contentView) {
		super(context);
		mContext = context;
		mContentView = contentView;
		sharedPreferencesUtil = TaxiSharkSharedPreferencesUtil
				.newInstance("com.sc.taxishark.userpref");
		mInputMethodManager = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		initDetailView();
	}

	/**
	 * Stores the auction without redrawing; the bid-count reply arrives in onGetBidsCountOk, which
	 * writes the count into the auction and the total-bids text.
	 */
	public void setCurrentAuction(Auction currentAuction) {
		this.currentAuction = currentAuction;
		mGetBidsCountWorker.doGetBidsCount(
				currentAuction.getAuctionID(), false);
	}
	
	public void setOnDetailDataChangeListener(
			OnDetailDataChangeListener dataChangeListener) {
		this.dataChangeListener = dataChangeListener;
	}

	/**
	 * Every widget is looked up in the passed-in content view rather than in this ScrollView, and
	 * all clickable ones share onClickListener, which dispatches on view id.
	 */
	private void initDetailView() {
		llBackToListLayout = (LinearLayout) mContentView
				.findViewById(R.id.ll_auctionbid_title);
		txtFromAddress = (TextView) mContentView
				.findViewById(R.id.txtfromaddress);
		txtToAddress = (TextView) mContentView.findViewById(R.id.txttoaddress);
		txtDistance = (TextView) mContentView.findViewById(R.id.txtdistance);
		txtStartPrice = (TextView) mContentView.findViewById(R.id.txtadvprice);
		txtRideTime = (TextView) mContentView.findViewById(R.id.txtridetime_my);
		txtLastPrice = (TextView) mContentView.findViewById(R.id.txtlastprice);
		txtCustomerState = (TextView) mContentView
				.findViewById(R.id.txtcustomerstate);
		txtMyBidPrice = (TextView) mContentView.findViewById(R.id.txtmybidprice);
		txtNewestPrice = (TextView) mContentView.findViewById(R.id.txtnewestprice);
		txtBidAuctionID = (TextView) mContentView.findViewById(R.id.bidauctionid);
		txtDriver = (TextView) mContentView.findViewById(R.id.txt_driver);
		txtNoRating = (TextView) mContentView.findViewById(R.id.txt_no_rating);
		txtLocation = (TextView) mContentView.findViewById(R.id.txtview_location);
		ratingBar = (RatingBar) mContentView.findViewById(R.id.ratingbar_bid);
		btnBidButton = (Button) mContentView.findViewById(R.id.btnbid);
		btnCancel = (Button) mContentView.findViewById(R.id.btncancel);
		edBidPrice = (EditText) mContentView.findViewById(R.id.etbidprice);
		txtTotalBids = (TextView) mContentView.findViewById(R.id.txt_total_bids);
		txtViewProfile = (TextView) mContentView.findViewById(R.id.link_view_profile);

		llBackToListLayout.setClickable(true);
		llBackToListLayout.setFocusable(true);
		llBackToListLayout.setOnClickListener(onClickListener);
		txtLocation.setOnClickListener(onClickListener);
		btnCancel.setOnClickListener(onClickListener);
		btnBidButton.setOnClickListener(onClickListener);
		txtViewProfile.setOnClickListener(onClickListener);

		edBidPrice.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Monitor rootview events,forcibly collapse the window input
				// control
				if (v == mContentView) {
					if (hasFocus) {
						mInputMethodManager.showSoftInput(edBidPrice,
								InputMethodManager.SHOW_FORCED);
					} else {
						mInputMethodManager.hideSoftInputFromWindow(
								edBidPrice.getWindowToken(), 0);
					}
				}
			}
		});

		// This view is the listener for both models, so their replies come back into
		// onPlaceBidOk/onPlaceBidFail and onGetBidsCountOk/onGetBidsCountFail.
		mPlacesBidWorker = new PlaceBidModel(null, this);
		mGetBidsCountWorker = new GetBidsCountModel(null, this);
	}

	/**
	 * Locks or unlocks the bid, cancel and back controls together, so a second action cannot start
	 * while one is being set up.
	 */
	private void enabledButton(boolean enable) {
		btnBidButton.setEnabled(enable);
		btnCancel.setEnabled(enable);
		llBackToListLayout.setEnabled(enable);
	}

	/**
	 * Requests a location for the auction's pickup address; when coordinates come back, opens the
	 * map screen with them and that address, and a null array is ignored.
	 */
	private void getDriverLocation() {
		GetDriverLocationInfoModel.GetDriverLocationInfoDataListener locationAdapter = new GetDriverLocationInfoModel.GetDriverLocationInfoDataListener() {
			@Override
			public void onGetDriverLocationInfoOk(double[] locationParams) {
				if (locationParams != null) {
					TaxisharkPageSwitchUtil.gotoLocationMapActivity(mContext,
							locationParams,
							currentAuction.getDetail().getFromAddress());
				}
			}

			@Override
			public void onGetDriverLocationInfoFail() {
				Util.showToast(mContext, R.string.msg_connection_fail);
			}
		};
		GetDriverLocationInfoModel locationModel = new GetDriverLocationInfoModel(
				null, locationAdapter);
		locationModel.doGetDriverLocationInfo(currentAuction.getDetail().getFromAddress(), false);
	}

	/**
	 * Redraws every field from currentAuction and re-enables the controls; an OPEN auction shows
	 * the bid input, and any other state hides it and shows lastPrice instead.
	 */
	public void updateDetailView() {
		enabledButton(true);
		String startPriceText = "-";
		// A start price of zero means none is set and is shown as a dash; otherwise it gets a euro
		// sign prefix, e.g. 30 becomes "€ 30".
		if (currentAuction.getStartPrice() != 0) {
			startPriceText = "\u20ac " + currentAuction.getStartPrice();
		}
		String customerstate = "Nieuw";
		LogUtil.i("Myauctiontype", "Auctiontype"
				+ currentAuction.getAuctionType());
		if (currentAuction.getAuctionType().equals("registered")) {
			customerstate = "Geregistreerd";
		}
		txtFromAddress.setText(currentAuction.getDetail().getFromAddress());
		txtToAddress.setText(currentAuction.getDetail().getToAddress());
		// The detail distance is divided by 1000 and rounded half up to whole kilometres, e.g.
		// 2500 gives 2.5 and then "3km".
		txtDistance.setText(new BigDecimal(currentAuction.getDetail()
				.getDistance() / 1000.0).setScale(0, BigDecimal.ROUND_HALF_UP)
				+ "km");
		txtStartPrice.setText(startPriceText);
		txtTotalBids.setText(currentAuction.getBidCounts() + "");
		// Encapsulation driver's current position
		int phoneversion = Integer.parseInt(Build.VERSION.SDK);
		LogUtil.i("updateDetailView", "VERSION:" + phoneversion);
		if (phoneversion < Build.VERSION_CODES.HONEYCOMB) {
			txtLocation.setVisibility(View.GONE);
		} else {
			txtLocation.setVisibility(View.VISIBLE);
		}
		txtBidAuctionID.setText(currentAuction.getAuctionID());
		txtCustomerState.setText(customerstate);
		updatePrice();
		// The cancel button is shown only when the auction records a non-zero own bid price.
		if (currentAuction.getMyBidPrice() == 0) {
			btnCancel.setVisibility(View.INVISIBLE);
		} else {
			btnCancel.setVisibility(View.VISIBLE);
		}
		if (currentAuction.getState().equals("OPEN")) {

			txtRideTime.setVisibility(View.VISIBLE);
			txtLastPrice.setVisibility(View.INVISIBLE);
			edBidPrice.setVisibility(View.VISIBLE);
			btnBidButton.setVisibility(View.VISIBLE);
			// A direct ride shows a fixed near-term text; otherwise the service time is formatted
			// in Dutch as weekday, day, month, year and 24-hour time.
			if (currentAuction.getDetail().getRideType().equals("direct")) {
				txtRideTime.setText("z.s.m (<10 min)");
			} else {
				SimpleDateFormat sdf = new SimpleDateFormat(
						"E dd MMM yyyy HH:mm", new Locale("nl"));
				String endTimeString = sdf.format(currentAuction.getServiceTime())
						.toString();
				txtRideTime.setText(endTimeString);
			}
		} else {
			txtRideTime.setVisibility(View.VISIBLE);
			txtLastPrice.setVisibility(View.VISIBLE);
			txtLastPrice.setText(lastPrice);
			edBidPrice.setVisibility(View.INVISIBLE);
			btnBidButton.setVisibility(View.INVISIBLE);
		}
		updateRating();
	}

	/**
	 * Refreshes the latest-price and own-price labels, using a dash for zero, and pre-fills the
	 * bid field with a suggested amount.
	 */
	public void updatePrice() {
		String latestPriceText = "-";
		if (currentAuction.getLatestPrice() != 0) {
			latestPriceText = "\u20ac " + currentAuction.getLatestPrice();
		}
		String myBidPriceText = "-";
		if (currentAuction.getMyBidPrice() != 0) {
			myBidPriceText = "\u20ac " + currentAuction.getMyBidPrice();
		}
		String bidPriceText = "";
		// With no bids yet the suggestion is the start price, otherwise one below the latest
		// price, e.g. latest 25 suggests "24"; the cursor is then put after the text.
		if (currentAuction.getLatestPrice() == 0) {
			bidPriceText += currentAuction.getStartPrice();
		} else {
			bidPriceText += (currentAuction.getLatestPrice() - 1);
		}

		txtNewestPrice.setText(latestPriceText);
		txtMyBidPrice.setText(myBidPriceText);
		edBidPrice.setText(bidPriceText);
		edBidPrice.setSelection(bidPriceText.length());
	}

	/**
	 * Only registered auctions show a rating. When the owner's rating is not cached in
	 * MemorySharedData, the bar is hidden, the no-rating text is shown and a fetch is started. Its
	 * reply arrives in onGetRatingInfoFromWinnerOk, which calls this method again to read the
	 * cache.
	 */
	private void updateRating() {
		if (currentAuction.getAuctionType().equals("registered")) {
			if (MemorySharedData.getInstance().getRatingInfos(
					currentAuction.getOwnerID()) == null) {
				ratingBar.setVisibility(View.GONE);
				ratingBar.setProgress(0);
				txtDriver.setVisibility(View.GONE);
				txtNoRating.setVisibility(View.VISIBLE);
				GetRatingInfoFromWinnerModel ratingInfoModel = new GetRatingInfoFromWinnerModel(
						null, this);
				ratingInfoModel.doGetRatingInfoFromWinner(
						currentAuction.getOwnerID(), TaxisharkUser.getInstance().getUserEmail(),
						false);
			} else {
				txtNoRating.setVisibility(View.GONE);
				ratingBar.setVisibility(View.VISIBLE);
				ratingBar.setProgress(MemorySharedData.getInstance()
						.getRatingInfos(currentAuction.getOwnerID()).intValue());
				txtDriver.setVisibility(View.VISIBLE);
			}
		} else {
			ratingBar.setVisibility(View.GONE);
			ratingBar.setProgress(0);
			txtDriver.setVisibility(View.GONE);
			txtNoRating.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Controls are disabled at the start and re-enabled on each way out. Once the request is sent,
	 * the non-cancelable progress dialog blocks input until a reply arrives.
	 */
	private void bidAuction(String biduserID) {
		enabledButton(false);

		CommonUtil.hideInputMethodManager(mInputMethodManager, edBidPrice);
		// An empty user email is treated as signed out, so no bid is attempted.
		if (!TextUtils.isEmpty(TaxisharkUser.getInstance().getUserEmail())) {
				// An empty or non-numeric entry counts as an invalid price
				try {
					bidprice = Integer.parseInt(edBidPrice.getText()
							.toString());
				} catch (NumberFormatException e) {
					bidprice = 0;
				}
				// Accepted prices run from 1 up to the start price inclusive. For example, with a
				// start price of 30, both 0 and 31 are rejected and 30 is sent.
				if (bidprice <= 0) {
					Util.showToast(mContext, R.string.msg_bid_price_invalidate);
					enabledButton(true);
				} else if (bidprice > currentAuction
						.getStartPrice()) {
					Util.showToast(mContext, R.string.msg_bid_price_high);
					enabledButton(true);
				} else {
					// Without a network connection nothing is sent and the controls are simply
					// unlocked.
					if (CommonUtil.isNetAvailableWithTip(mContext, true)) {
						enabledButton(true);
						showNetQueryProgressDialog("",
								getResources()
										.getString(R.string.msg_wait));
						String auctionID = currentAuction.getAuctionID();
						// The bid carries the price, the stored taxi detail from shared
						// preferences, a quantity of 1, and the user's email as both user ID and
						// name.
						Bid newBid = new Bid();
						newBid.setAuctionID(auctionID);
						newBid.setBidPrice(bidprice);
						newBid.setDetail(sharedPreferencesUtil
								.getBidTaxiDetail());
						newBid.setQuantity(1);
						newBid.setUserID(TaxisharkUser.getInstance().getUserEmail());
						newBid.setUserName(TaxisharkUser.getInstance().getUserEmail());

						AppInfo appInfo = new AppInfo();
						appInfo.setAppType("android");
						// If the package version cannot be read, the app info goes out without a
						// version name.
						try {
							appInfo.setVersionName("version:"
									+ CommonUtil
											.getCurrentAppVersion(mContext));
						} catch (PackageManager.NameNotFoundException e) {
							e.printStackTrace();
						}
						newBid.setAppInfo(appInfo);

						// A failure to build the JSON is reported like a refused bid, which closes
						// the dialog and returns to the list.
						try {
							mPlacesBidWorker.doPlaceBid(auctionID,
									newBid.convertToJson(),
									false);
						} catch (JSONException e) {
							handleResult(R.string.msg_bid_can_not);
						}
					} else {
						enabledButton(true);
					}
				}
		} else {
			Util.showToast(mContext, R.string.msg_log_out);
			enabledButton(true);
		}
	}

	protected void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Closes any earlier dialog first so only one is tracked; the new one cannot be cancelled by
	 * back or an outside touch, so it stays until a result handler dismisses it.
	 */
	protected void showNetQueryProgressDialog(String title, String msg) {
		dismissProgressDialog();
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setCancelable(false);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		if (!TextUtils.isEmpty(title)) {
			mProgressDialog.setTitle(title);
		}
		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}

	/**
	 * Shows a cancel confirmation sized from the main display at 10/11 of its width and 3/10 of
	 * its height, e.g. a 1100 by 2000 display gives 1000 by 600.
	 */
	private void showCancelBidDialog() {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View cancelBidDialogView = inflater.inflate(R.layout.cancelbiddialog,
				null);
		final Dialog cancelBidDialog = new CustomDialog(mContext,
				R.style.dialogstyle);
		cancelBidDialog.addContentView(cancelBidDialogView,
				new FrameLayout.LayoutParams(
						MainTabActivity.displayMain.getWidth() * 10 / 11,
						MainTabActivity.displayMain.getHeight() * 3 / 10));
		LinearLayout llCancelBid = (LinearLayout) cancelBidDialogView
				.findViewById(R.id.ll_cancelbiddialog_title);
		Button btnCancelBid = (Button) cancelBidDialogView
				.findViewById(R.id.btncancelbid);
		llCancelBid.setFocusable(true);
		llCancelBid.setClickable(true);
		btnCancelBid.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Controls are unlocked right after the request starts rather than when it ends;
				// the progress dialog covers the wait.
				cancelBidDialog.dismiss();
				// cancel my bid
				if (CommonUtil.isNetAvailableWithTip(mContext, true)) {
					showNetQueryProgressDialog("",
							getResources().getString(R.string.msg_wait));
					CancelBidModel.CancelBidDataListener cancelBidAdapter = new CancelBidModel.CancelBidDataListener() {
						@Override
						public void onCancelBidOk(String result) {
							// The server answers with a quoted JSON string, hence the literal
							// quotes. After a successful cancel, the latest remaining bid is
							// fetched so the auction carries the new leading price.
							if (!TextUtils.isEmpty(result)
									&& result.equals("\"SUCCESS\"")) {
								// update auction with the latest remaining bid
								GetLastedBidModel.GetLastedBidDataListener lastedBidAdapter = new GetLastedBidModel.GetLastedBidDataListener() {
									@Override
									public void onGetLastedBidOk(String result) {
										// An empty reply means no bids remain, so the latest price
										// is reset to 0 and the leader to null, which the display
										// later treats as having no bids.
										if (!TextUtils.isEmpty(result)) {
											try {
												JSONObject lastBidObj = new JSONObject(
														result);

												int bidprice = lastBidObj
														.getInt("BidPrice");
												String biduser = CommonUtil
														.getJsonString(
																lastBidObj,
																"UserID");
												currentAuction.setLatestPrice(bidprice);
												currentAuction.setLatestBidUser(biduser);
												handleCancelResult();
											} catch (JSONException e) {
												handleResultWithoutLoadList(
														R.string.msg_connection_fail,
														false);
											}
										} else {
											currentAuction.setLatestPrice(0);
											currentAuction.setLatestBidUser(null);
											handleCancelResult();
										}
									}

									@Override
									public void onGetLastedBidFail() {
										handleResultWithoutLoadList(
												R.string.msg_connection_fail,
												false);
									}
								};
								GetLastedBidModel lastedBidModel = new GetLastedBidModel(
										null, lastedBidAdapter);
								lastedBidModel.doGetLastedBid(
										currentAuction.getAuctionID(), false);
							} else {
								handleResultWithoutLoadList(
										R.string.msg_connection_fail, false);
							}
						}

						@Override
						public void onCancelBidFail() {
							handleResultWithoutLoadList(
									R.string.msg_connection_fail, false);
						}
					};
					CancelBidModel cancelBidModel = new CancelBidModel(null,
							cancelBidAdapter);
					cancelBidModel.doCancelBid(currentAuction.getAuctionID(),
							TaxisharkUser.getInstance().getUserEmail(), false);
				}
				enabledButton(true);
			}
		});
		// Tapping the dialog's title area closes it without cancelling and unlocks the controls
		// that the cancel button disabled.
		llCancelBid.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelBidDialog.dismiss();
				enabledButton(true);
			}
		});
		cancelBidDialog.show();
	}

	/**
	 * The back area hides the keyboard before switching to the list; the profile link casts the
	 * context to LiveAuctionActivity.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_auctionbid_title:
				CommonUtil.hideInputMethodManager(mInputMethodManager,
						edBidPrice);
				dataChangeListener.showLiveListView();
				break;
			case R.id.btncancel:
				// Controls stay disabled while the confirmation dialog is open; both of its
				// actions unlock them.
				enabledButton(false);
				showCancelBidDialog();
				break;
			// View the driver's current position
			case R.id.txtview_location:
				if (CommonUtil.isNetAvailableWithTip(mContext, true)) {
					getDriverLocation();
				}
				break;
			case R.id.link_view_profile:
				((LiveAuctionActivity) mContext).viewDriverProfile();
				break;
			case R.id.btnbid:
				// enter bid listing
				bidAuction(currentAuction.getLatestBidUser());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Dispatches on the quoted status string from the server. On success, the typed price becomes
	 * both the latest and the own bid, the shared list is updated, and the host refreshes and
	 * returns to the list. A price rejection refetches the latest bid. Any other answer refetches
	 * the whole auction to learn whether it is still open.
	 */
	@Override
	public void onPlaceBidOk(String result) {
		if (TextUtils.isEmpty(result)) {
			handleResultWithoutLoadList(R.string.msg_bid_can_not, false);
		} else if (result.equals("\"WRONG_APP_VERSION\"")) {
			processWrongAppVersion();
		} else if (result.equals("\"SUCCESS\"")) {
			// my bid listing success
			LogUtil.i("bidprice", "-------" + bidprice);
			currentAuction.setLatestPrice(bidprice);
			currentAuction.setLatestBidUser(TaxisharkUser.getInstance().getUserEmail());

			currentAuction.setHasMyBid(true);
			currentAuction.setMyBidPrice(bidprice);
			updateAuctionToList();
			handleBidSuccssUpdate();
		} else if (result.equals("\"BIDPRICE_TOO_HIGH\"")
				|| result.equals("\"BIDPRICE_TOO_LOW\"")) {
			processBidPrice(result);
		} else {
			GetAuctionByIDModel.GetAuctionByIDDataListener auctionAdapter = new GetAuctionByIDModel.GetAuctionByIDDataListener() {
				@Override
				public void onGetAuctionByIDOk(Auction completeAuction) {
					// An auction that is still OPEN replaces currentAuction and its list entry
					// before the refusal is reported; any other state drops it from the shared
					// list and reports it closed.
					if (completeAuction != null) {
						if (completeAuction.getState().equals("OPEN")) {
							currentAuction = completeAuction;
							updateAuctionToList();
							handleResult(R.string.msg_bid_can_not);
						} else {
							removeAuctionFromList();
						}
					}
				}

				@Override
				public void onGetAuctionByIDFail() {
					handleResult(R.string.msg_bid_can_not);
				}
			};
			GetAuctionByIDModel auctionByIdModel = new GetAuctionByIDModel(null,
					auctionAdapter);
			auctionByIdModel.doGetAuctionByID(currentAuction.getAuctionID(),
					false);
		}
	}

	@Override
	public void onPlaceBidFail() {
		handleResult(R.string.msg_bid_can_not);
	}

	@Override
	public void onGetRatingInfoFromWinnerOk(String authId, String result) {
		if (!TextUtils.isEmpty(authId) && !TextUtils.isEmpty(result)) {
			if (currentAuction != null
					&& currentAuction.getAuctionType().equals("registered")) {
				if (currentAuction != null
						&& currentAuction.getOwnerID().equals(authId)) {
					updateRating();
				}
			}
		}
	}

	@Override
	public void onGetRatingInfoFromWinnerFail() {
		LogUtil.i("LiveAuctionDetailView", "onGetRatingInfoFromWinnerFail");
	}

	/**
	 * Handles a server rejection of the app version. The latest version string from CommonUtil is
	 * compared with this build's "version:"-prefixed name. When they differ, the update popup gets
	 * the latest value without its 8-character prefix, e.g. "version:2.1" passes "2.1". Otherwise
	 * the bid is reported as refused.
	 */
	private void processWrongAppVersion() {
		// Use version number
		String latest = CommonUtil.getLatestVersion();
		String current = "";
		try {
			current = "version:" + CommonUtil.getCurrentAppVersion(mContext);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		LogUtil.i("processWrongAppVersion", "latestVersionName:" + latest);
		if (latest.contains("version:") && !current.equals(latest)) {
			dismissProgressDialog();
			CommonUtil.showVersionUpdatePopup(mContext,
					TaxisharkUser.getInstance().getUserEmail(),
					latest.substring(8));
		} else {
			handleResult(R.string.msg_bid_can_not);
		}
	}

	/**
	 * Refetches the latest bid after a price rejection, then updates the auction, the shared list
	 * and the pre-filled price, and stays on the detail view with a message. Too high maps to the
	 * high-price text; too low and anything else map to the empty-price text. Parse or fetch
	 * failures return to the list.
	 */
	private void processBidPrice(final String resultString) {
		GetLastedBidModel.GetLastedBidDataListener adapter = new GetLastedBidModel.GetLastedBidDataListener() {
			@Override
			public void onGetLastedBidOk(String result) {
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject lastBidObj = new JSONObject(result);
						int price = lastBidObj.getInt("BidPrice");

						String userId = CommonUtil.getJsonString(lastBidObj,
								"UserID");

						currentAuction.setLatestPrice(price);
						currentAuction.setLatestBidUser(userId);
						updateAuctionToList();
						updatePrice();
						int msgId = R.string.live_bidprice_empty;
						if (resultString.equals("\"BIDPRICE_TOO_HIGH\"")) {
							msgId = R.string.msg_bid_price_high;
						} else if (resultString.equals("\"BIDPRICE_TOO_LOW\"")) {
							// bid too low
							msgId = R.string.live_bidprice_empty;
						}
						handleResultWithoutLoadList(msgId, false);
					} catch (JSONException e) {
						e.printStackTrace();
						handleResult(R.string.msg_bid_can_not);
					}
				} else {
					handleResult(R.string.msg_bid_can_not);
				}
			}

			@Override
			public void onGetLastedBidFail() {
				handleResult(R.string.msg_bid_can_not);
			}
		};
		GetLastedBidModel lastedBidModel = new GetLastedBidModel(
				null, adapter);
		lastedBidModel.doGetLastedBid(currentAuction.getAuctionID(),
				false);
	}

	/**
	 * Replaces the shared live-list entry that has the same auction ID with currentAuction, so the
	 * list shows the new prices; nothing is added when no entry matches.
	 */
	private void updateAuctionToList() {
		Auction currentAuctionFromList = CommonUtil.hasAuctionInList(
				currentAuction.getAuctionID(),
				MemorySharedData.getInstance().getLivedatas());
		int index = MemorySharedData.getInstance().getLivedatas()
				.indexOf(currentAuctionFromList);
		if (currentAuctionFromList != null) {
			MemorySharedData.getInstance().getLivedatas()
					.set(index, currentAuction);
		}
	}

	/**
	 * The host refreshes its data before the list is shown, in that order.
	 */
	private void handleBidSuccssUpdate() {
		dismissProgressDialog();
		Util.showToast(mContext, R.string.msg_bid_success);
		// Refresh adapter first and then change to list page
		dataChangeListener.onDetailDataChange(true);
		dataChangeListener.showLiveListView();
	}

	/**
	 * Closes the progress dialog, shows the message and returns to the list; calling
	 * handleResultWithoutLoadList with false stays on the detail view instead.
	 */
	private void handleResult(int msgId) {
		handleResultWithoutLoadList(msgId, true);
	}

	private void handleResultWithoutLoadList(int msgId, boolean shouldGotoList) {
		dismissProgressDialog();
		Util.showToast(mContext, msgId);
		if (shouldGotoList) {
			dataChangeListener.showLiveListView();
		}
	}

	/**
	 * Clears the user's own bid, syncs the shared list, asks the host to refresh and returns to
	 * the list with the cancel message.
	 */
	private void handleCancelResult() {
		// enable let soft keyboard disappear
		CommonUtil.hideInputMethodManager(mInputMethodManager, edBidPrice);

		currentAuction.setMyBidPrice(0);
		currentAuction.setHasMyBid(false);
		updateAuctionToList();
		dataChangeListener.onDetailDataChange(true);
		handleResult(R.string.msg_bid_cancel);
	}

	/**
	 * Used when the auction is no longer OPEN: drops it from the shared list, notifies the host
	 * with needRefresh false and returns to the list.
	 */
	private void removeAuctionFromList() {
		Auction currentAuctionFromList = CommonUtil.hasAuctionInList(
				currentAuction.getAuctionID(),
				MemorySharedData.getInstance().getLivedatas());
		if (currentAuctionFromList != null) {
			MemorySharedData.getInstance().getLivedatas()
					.remove(currentAuctionFromList);
		}
		dataChangeListener.onDetailDataChange(false);
		handleResult(R.string.msg_auction_closed);
	}
	
	@Override
	public void onGetBidsCountOk(int bidsCount) {
		currentAuction.setBidCounts(bidsCount);
		txtTotalBids.setText(currentAuction.getBidCounts() + "");
	}

	/**
	 * A failed count request leaves the previously shown count in place.
	 */
	@Override
	public void onGetBidsCountFail() {
		
	}

	/**
	 * Implemented by the host. onDetailDataChange gets true after bid or cancel changes and false
	 * after a closed auction is removed. showLiveListView switches back to the list.
	 */
	public interface OnDetailDataChangeListener {
		public void onDetailDataChange(boolean needRefresh);

		public void showLiveListView();
	}
}
