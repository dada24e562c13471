/*
 * Shows the detail panel for one of the user's auctions inside a layout passed in by the caller.
 * It fills the widgets from the auction and lets the user rate the driver or report a no-show.
 * Callers must call setCurrentAuction and then updateMyDetailView before any click is handled.
 * driverGrade is shared state: it is rebuilt on each update, filled by the rating bar and the
 * feedback box, and sent by grade(). Both network requests run through model listeners that close
 * the shared progress dialog, show a toast on failure and update the in-memory auction data on
 * success.
 */
package com.sc.taxishark.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.sc.taxishark.R;
import com.sc.taxishark.activities.MainTabActivity;
import com.sc.taxishark.activities.TaxisharkApplication;
import com.sc.taxishark.beans.Auction;
import com.sc.taxishark.beans.Grade;
import com.sc.taxishark.data.MemorySharedData;
import com.sc.taxishark.model.DriverGradeModel;
import com.sc.taxishark.model.SetAuctionExpiredModel;
import com.sc.taxishark.utils.CommonUtil;
import com.sc.taxishark.utils.Util;
import com.sc.taxishark.view.CustomDialog;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 首页My taxishark点击后弹出的详细界面
 * 
 */
public class MyAuctionDetailView extends LinearLayout {
	private Context mContext;
	/**
	 * The inflated layout supplied by the caller; every widget is looked up inside it, not inside
	 * this LinearLayout.
	 */
	private View mContentView;
	/**
	 * Grade being built for submission: the star comes from the rating listener, and the text and
	 * time are set in submitFeedback.
	 */
	private Grade driverGrade;
	private InputMethodManager mInputMethodManager;
	/**
	 * Must be set before updateMyDetailView or any click handler runs, because both read it
	 * directly.
	 */
	private Auction currentAuction;
	private TaxisharkApplication taxisharkApp;
	private TextView txtFromAddressMy;
	private TextView txtToAddressMy;
	private TextView txtRideTimeMy;
	private TextView txtPriceMy;
	private TextView txtPhoneMy;
	private TextView txtPhone;
	private TextView txtStarTitle;
	private TextView txtSetExpried;
	private TextView txtGradeContent;
	private TextView txtNoCall;
	private TextView txtIndroduce;
	private RatingBar gradeRatingBar;
	private EditText etGradeContent;
	private Button btnSubmitGrade;
	private Button btnCall;
	private LinearLayout llBacktoMyList;

	/**
	 * Holds at most one spinner at a time; it is null when none is showing.
	 */
	private ProgressDialog mProgressDialog;

	/**
	 * Must be set before the back row is tapped or a no-show succeeds, because it is called
	 * without a check.
	 */
	private OnDetailDataChangeListener dataChangeListener;

	/**
	 * Widgets are looked up at once, so contentView must already contain every id used in
	 * findMyDetailView.
	 */
	public MyAuctionDetailView(Context context, View contentView) {
		super(context);
		mContext = context;
		mContentView = contentView;
		taxisharkApp = TaxisharkApplication.getInstance();
		mInputMethodManager = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		findMyDetailView();
	}

	public void setCurrentAuction(Auction currentAuction) {
		this.currentAuction = currentAuction;
	}

	public void setOnDetailDataChangeListener(OnDetailDataChangeListener dataChangeListener) {
		this.dataChangeListener = dataChangeListener;
	}

	/**
	 * Caches the widgets and wires one shared click listener; the rating listener writes into
	 * driverGrade, which exists only after updateMyDetailView.
	 */
	private void findMyDetailView() {
		// 初始化文字
		txtFromAddressMy = (TextView) mContentView.findViewById(R.id.txtfromaddress_my);
		txtToAddressMy = (TextView) mContentView.findViewById(R.id.txttoaddress_my);
		txtRideTimeMy = (TextView) mContentView.findViewById(R.id.txtridetime_my);
		txtPriceMy = (TextView) mContentView.findViewById(R.id.txtprice_my);
		txtPhone = (TextView) mContentView.findViewById(R.id.txt_phone_title_my);
		txtPhoneMy = (TextView) mContentView.findViewById(R.id.txtphonemy);
		txtStarTitle = (TextView) mContentView.findViewById(R.id.txt_feedback_title);
		txtSetExpried = (TextView) mContentView.findViewById(R.id.txt_customer);
		txtGradeContent = (TextView) mContentView.findViewById(R.id.txt_feedback_content);

		txtNoCall = (TextView) mContentView.findViewById(R.id.txt_no_call);
		txtIndroduce = (TextView) mContentView.findViewById(R.id.txt_introduce);

		// 初始化按钮
		gradeRatingBar = (RatingBar) mContentView.findViewById(R.id.ratingBar_grade);
		etGradeContent = (EditText) mContentView.findViewById(R.id.et_customer_feedback);
		btnSubmitGrade = (Button) mContentView.findViewById(R.id.btn_submit_feedback);
		btnCall = (Button) mContentView.findViewById(R.id.btn_call);
		llBacktoMyList = (LinearLayout) mContentView.findViewById(R.id.ll_auctiondetail_title);
		// Makes the title row respond to taps so it works as the way back to the list.
		llBacktoMyList.setClickable(true);

		btnCall.setOnClickListener(onClickListener);
		llBacktoMyList.setOnClickListener(onClickListener);
		txtSetExpried.setOnClickListener(onClickListener);
		btnSubmitGrade.setOnClickListener(onClickListener);
		gradeRatingBar.setOnRatingBarChangeListener(ratingBarChangeListener);
	}

	/**
	 * Rebuilds the panel from currentAuction: a stored grade with, say, 3 stars gives the
	 * read-only view, and 0 stars gives the editable form; with no grade object the feedback
	 * section keeps its previous state.
	 */
	public void updateMyDetailView() {
		// A fresh Grade each time stops a rating started on an earlier auction from being sent
		// with this one.
		driverGrade = new Grade();
		if (currentAuction.getDriverGrade() != null) {
			if (currentAuction.getDriverGrade().getGradeStar() > 0) {
				updateAfterFeedbackView();
			} else {
				updateBeforeFeedBackView();
			}
		}
		updateViewByAuctionType();
		txtFromAddressMy.setText(currentAuction.getDetail().getFromAddress());
		txtToAddressMy.setText(currentAuction.getDetail().getToAddress());

		txtPriceMy.setText(String.valueOf(currentAuction.getLatestPrice()));

		// The Dutch locale gives Dutch weekday and month names, with a 24-hour time after the
		// date.
		SimpleDateFormat sdf = new SimpleDateFormat("E dd MMM yyyy HH:mm", new Locale("nl"));
		String strDate = sdf.format(currentAuction.getServiceTime()).toString();
		txtRideTimeMy.setText(strDate);

		// A null phone becomes empty text, which the call button checks before dialing.
		txtPhoneMy.setText(currentAuction.getOwner().getPhone() != null ? currentAuction.getOwner().getPhone() : "");
	}

	/**
	 * Only the type "registered" shows the phone and the call button; any other type hides them
	 * and shows the no-call notice. getAuctionType must not be null.
	 */
	private void updateViewByAuctionType() {
		if (currentAuction.getAuctionType().equals("registered")) {
			txtNoCall.setVisibility(View.GONE);
			btnCall.setVisibility(View.VISIBLE);
			txtPhone.setVisibility(View.VISIBLE);
			txtPhoneMy.setVisibility(View.VISIBLE);
			txtIndroduce.setText(R.string.txt_register_introduce);
		} else {
			txtNoCall.setVisibility(View.VISIBLE);
			btnCall.setVisibility(View.GONE);
			txtPhone.setVisibility(View.GONE);
			txtPhoneMy.setVisibility(View.GONE);
			txtIndroduce.setText(R.string.txt_no_register_introduce);
		}
	}

	/**
	 * Read-only mode: the bar becomes an indicator, the stored text replaces the edit box, and
	 * no-show and submit are hidden.
	 */
	private void updateAfterFeedbackView() {
		txtStarTitle.setText(R.string.txt_feedback_after);
		gradeRatingBar.setIsIndicator(true);
		etGradeContent.setVisibility(View.GONE);
		txtGradeContent.setVisibility(View.VISIBLE);

		// The star count is written as progress, and the rating listener reads progress back, so
		// both sides use the same scale.
		gradeRatingBar.setProgress(currentAuction.getDriverGrade().getGradeStar());
		txtGradeContent.setText(currentAuction.getDriverGrade().getGradeContent());
		txtSetExpried.setVisibility(View.GONE);
		btnSubmitGrade.setVisibility(View.GONE);
	}

	/**
	 * Editable mode: clears earlier text, focus and stars so the form starts empty.
	 */
	private void updateBeforeFeedBackView() {
		txtStarTitle.setText(R.string.txt_feedback_before);
		gradeRatingBar.setIsIndicator(false);
		etGradeContent.setVisibility(View.VISIBLE);
		etGradeContent.setText("");
		etGradeContent.clearFocus();
		txtGradeContent.setVisibility(View.GONE);
		gradeRatingBar.setProgress(0);
		// The no-show option is offered for every deal state except EXPIRED and PAID.
		if (currentAuction.getDealState().equals("EXPIRED")
				|| currentAuction.getDealState().equals("PAID")) {
			txtSetExpried.setVisibility(View.GONE);
		} else {
			txtSetExpried.setVisibility(View.VISIBLE);
		}
		btnSubmitGrade.setVisibility(View.VISIBLE);
	}

	/**
	 * Dispatches all four clickable widgets by view id.
	 */
	private OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.ll_auctiondetail_title:
				// Hides the keyboard first so it does not stay open over the list.
				CommonUtil.hideInputMethodManager(mInputMethodManager, etGradeContent);
				dataChangeListener.showMyAuctionListView();
				break;
			case R.id.btn_call:
				// Dials the number shown on screen, which is empty when the owner has no phone.
				if (!TextUtils.isEmpty(txtPhoneMy.getText().toString())) {
					CommonUtil.gotoCallView(mContext, txtPhoneMy.getText().toString());
				}
				break;
			case R.id.txt_customer:
				showCommitDialog();
				break;
			case R.id.btn_submit_feedback:
				submitFeedback();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * fromUser is ignored, so setProgress calls in the update methods also copy the bar's value
	 * into driverGrade.
	 */
	private RatingBar.OnRatingBarChangeListener ratingBarChangeListener = new RatingBar.OnRatingBarChangeListener() {
		@Override
		public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
			driverGrade.setGradeStar(ratingBar.getProgress());
		}
	};

	// 显示 no show 确认对话框
	private void showCommitDialog() {
		// Sizes the dialog from the main display, for example 1080x1920 gives 1080*10/11 = 981 by
		// 1920*3/10 = 576.
		View contentView;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		contentView = inflater.inflate(R.layout.noshowdialog, null);

		final Dialog commitDialog = new CustomDialog(mContext, R.style.dialogstyle);
		commitDialog.addContentView(contentView, new LayoutParams(MainTabActivity.displayMain.getWidth() * 10 / 11,
				MainTabActivity.displayMain.getHeight() * 3 / 10));
		LinearLayout llCommit = (LinearLayout) contentView.findViewById(R.id.ll_noshowdialog_title);
		llCommit.setFocusable(true);
		llCommit.setClickable(true);
		Button btnCancel = (Button) contentView.findViewById(R.id.btnnoshowcancel);

		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				commitDialog.dismiss();
			}
		});

		Button btnCommit = (Button) contentView.findViewById(R.id.btnnoshow);
		btnCommit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before the network check so the confirmation closes even when offline.
				commitDialog.dismiss();
				// When offline it returns before any progress dialog is shown, so there is nothing
				// to dismiss.
				if (!CommonUtil.isNetAvailableWithTip(mContext, true))
					return;
				showNetQueryProgressDialog(getResources().getString(R.string.msg_wait), getResources().getString(R.string.msg_connect_service));
				commitExpried();
			}
		});

		// Tapping the title row closes the dialog like Cancel.
		llCommit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				commitDialog.dismiss();
			}
		});

		commitDialog.show();
	}


	/**
	 * Can be called any number of times; the null reset makes repeat calls do nothing.
	 */
	protected void dismissProgressDialog() {
		if (mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}

	/**
	 * Replaces any open spinner, and it cannot be cancelled, so only a model callback closes it.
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
	
	
	// 1. No show commit
	private void commitExpried() {
		// Only the exact body "\"SUCCESS\"" (a quoted JSON string) counts as success. On success
		// the matching entry in the shared list is marked EXPIRED so the list shows the new state.
		new SetAuctionExpiredModel(null, new SetAuctionExpiredModel.SetAuctionExpiredDataListener() {
			@Override
			public void onSetAuctionExpiredOk(String response) {
				if (TextUtils.isEmpty(response) || !response.equals("\"SUCCESS\"")) {
					dismissProgressDialog();
					Util.showToast(mContext, R.string.msg_expried_falied);
					return;
				}
				for (Auction auction : MemorySharedData.getInstance().getMyauctionlistdatas()) {
					if (currentAuction.getAuctionID().equals(auction.getAuctionID())) {
						auction.setDealState("EXPIRED");
						handleSetExpiredSuccess();
						return;
					}
					dismissProgressDialog();
				}
				dismissProgressDialog();
			}

			@Override
			public void onSetAuctionExpiredFail() {
				dismissProgressDialog();
				Util.showToast(mContext, R.string.msg_expried_falied);
			}
		}).doSetAuctionExpired(currentAuction.getAuctionID(), false);
	}

	/**
	 * Passes true to the listener so the owner can refresh, then hides the no-show option.
	 */
	private void handleSetExpiredSuccess() {
		dataChangeListener.onDetailDataChange(true);
		txtSetExpried.setVisibility(View.GONE);
		dismissProgressDialog();
		Util.showToast(mContext, R.string.msg_noshow_success);
	}

	// 2. Feedback commit
	private void submitFeedback() {
		// Requires a non-zero star before any network work; the text is optional and is stored as
		// an empty string when blank.
		CommonUtil.hideInputMethodManager(mInputMethodManager, etGradeContent);
		if (driverGrade.getGradeStar() == 0) {
			Util.showToast(mContext, R.string.msg_rating_empty);
			return;
		}
		if (!CommonUtil.isNetAvailableWithTip(mContext, true))
			return;
		showNetQueryProgressDialog(getResources().getString(R.string.msg_wait), getResources().getString(R.string.msg_connect_service));
		if (TextUtils.isEmpty(etGradeContent.getText().toString())) {
			driverGrade.setGradeContent("");
		} else {
			driverGrade.setGradeContent(etGradeContent.getText().toString());
		}
		// The grade time comes from CommonUtil.getTimeInToday, in whatever format that returns.
		String date = CommonUtil.getTimeInToday();
		driverGrade.setGradeTime(date);
		grade();
	}

	/**
	 * On success it stores driverGrade on the auction, records the star under the owner ID in
	 * shared memory and switches to read-only; on failure the form stays editable for another try.
	 */
	private void grade() {
		new DriverGradeModel(null, new DriverGradeModel.DriverGradeDataListener() {
			@Override
			public void onDriverGradeOk(String response) {
				if (TextUtils.isEmpty(response) || !response.equals("\"SUCCESS\"")) {
					dismissProgressDialog();
					Util.showToast(mContext, R.string.msg_feedback_failed);
					return;
				}
				currentAuction.setDriverGrade(driverGrade);
				MemorySharedData.getInstance().setRatingInfos(currentAuction.getOwnerID(), driverGrade.getGradeStar());
				updateAfterFeedbackView();
				dismissProgressDialog();
			}

			@Override
			public void onDriverGradeFail() {
				dismissProgressDialog();
				Util.showToast(mContext, R.string.msg_feedback_failed);
			}
		}).doDriverGrade(currentAuction.getAuctionID(), driverGrade, false);
	}

	/**
	 * onDetailDataChange receives true after a no-show succeeds; showMyAuctionListView is
	 * requested by the back row.
	 */
	public interface OnDetailDataChangeListener {
		public void onDetailDataChange(boolean isExpied);

		public void showMyAuctionListView();
	}
}
