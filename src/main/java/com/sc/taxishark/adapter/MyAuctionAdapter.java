package com.sc.taxishark.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sc.taxishark.R;
import com.sc.taxishark.beans.Auction;
import com.sc.taxishark.utils.CommonUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Binds the user's own auctions to list rows. getView reuses a row's cached holder and fills in
 * the id and addresses. It then picks a style from the auction's deal state: "UNPAID" rows get an
 * orange background with a countdown and clock, and all other rows get a white background with a
 * departure time. Each style helper sets the visibility of the clock, the countdown and the
 * departure view, plus the text colours, so recycled rows switch cleanly between the two. The
 * countdown text itself is chosen from the ride type and the number of seconds left until the
 * service time.
 */
public class MyAuctionAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Starts empty so getCount is 0 until setMyAuctions; the setter keeps the caller's list object
	 * itself.
	 */
	private ArrayList<Auction> mMyAuctions = new ArrayList<Auction>();

	public MyAuctionAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public void setMyAuctions(ArrayList<Auction> mMyAuctions) {
		this.mMyAuctions = mMyAuctions;
	}

	@Override
	public int getCount() {
		return mMyAuctions.size();
	}

	@Override
	public Object getItem(int position) {
		return mMyAuctions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyAuctionItemHolder myAuctionItemHolder;
		// Inflates the row and caches its child views only when no recycled view is given;
		// otherwise the holder is read back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.myauction, null);
			myAuctionItemHolder = new MyAuctionItemHolder();
			myAuctionItemHolder.txtauctionid_my = (TextView) convertView
					.findViewById(R.id.txtauctionid_my);
			myAuctionItemHolder.txtdeparturetime_my = (TextView) convertView
					.findViewById(R.id.txtdeparturetime_my);
			myAuctionItemHolder.txtfrom_my = (TextView) convertView
					.findViewById(R.id.txtfrom_my);
			myAuctionItemHolder.txtto_my = (TextView) convertView
					.findViewById(R.id.txtto_my);

			myAuctionItemHolder.fromplace_my = (TextView) convertView
					.findViewById(R.id.fromplace_my);
			myAuctionItemHolder.toplace_my = (TextView) convertView
					.findViewById(R.id.toplace_my);
			myAuctionItemHolder.countdown_my = (TextView) convertView
					.findViewById(R.id.countdown_my);
			myAuctionItemHolder.arrowright_my = (ImageView) convertView
					.findViewById(R.id.arrowright_my);
			myAuctionItemHolder.imgclock_my = (ImageView) convertView
					.findViewById(R.id.imgclock_my);

			convertView.setTag(myAuctionItemHolder);
		} else {
			myAuctionItemHolder = (MyAuctionItemHolder) convertView.getTag();
		}

		Auction auction = (Auction) getItem(position);

		// Only the exact deal state "UNPAID" gets the orange countdown style; any other state gets
		// the plain departure-time style.
		if (auction.getDealState().equals("UNPAID")) {
			convertView.setBackgroundResource(R.drawable.orangerounded_bg);
			setAuctionViewWhite(myAuctionItemHolder, auction);
		} else {
			convertView.setBackgroundResource(R.drawable.whiterounded_item_bg);
			setAuctionViewBlack(myAuctionItemHolder, auction);
		}

		String fromplace = auction.getDetail().getFromAddress();
		String toplace = auction.getDetail().getToAddress();
		String auctionid = auction.getAuctionID();

		myAuctionItemHolder.txtauctionid_my.setText(auctionid);
		myAuctionItemHolder.fromplace_my.setText(fromplace);
		myAuctionItemHolder.toplace_my.setText(toplace);
		// Reset on every bind so the countdown text size does not depend on the recycled row's
		// earlier state.
		myAuctionItemHolder.countdown_my.setTextSize(12);

		return convertView;
	}

	private void setAuctionViewWhite(
			MyAuctionItemHolder myAuctionItemHolder, Auction auction) {

		myAuctionItemHolder.txtfrom_my.setTextColor(Color.WHITE);
		myAuctionItemHolder.txtto_my.setTextColor(Color.WHITE);
		myAuctionItemHolder.fromplace_my.setTextColor(Color.WHITE);
		myAuctionItemHolder.toplace_my.setTextColor(Color.WHITE);
		myAuctionItemHolder.txtdeparturetime_my.setTextColor(Color.WHITE);

		myAuctionItemHolder.arrowright_my
				.setImageResource(R.drawable.arrow_white_r);
		// The white style shows the clock and countdown and hides the departure time, while the
		// black style does the opposite; each sets all three so a recycled row matches its new
		// state.
		myAuctionItemHolder.imgclock_my.setVisibility(View.VISIBLE);
		myAuctionItemHolder.countdown_my.setVisibility(View.VISIBLE);
		myAuctionItemHolder.txtdeparturetime_my.setVisibility(View.INVISIBLE);

		Date serviceTime = auction.getServiceTime();

		long rideServiceTime = serviceTime.getTime();

		// seconds left until the ride's service time
		long secondsToService = (rideServiceTime - System.currentTimeMillis()) / 1000;

		// For "direct" rides the label carries the pickup time itself, for example
		// "Z.s.m.(<14:30)", whatever the remaining seconds are.
		if (auction.getDetail().getRideType().equals("direct")) {

			SimpleDateFormat sdFormat = new SimpleDateFormat("HH:mm",
					new Locale("nl"));

			String strPickupTime = sdFormat.format(serviceTime).toString();

			myAuctionItemHolder.countdown_my.setText("Z.s.m.(<"
					+ strPickupTime + ")");

		} else {

			// Anything under 1200 seconds (20 minutes), including service times already past,
			// shows the fixed short-notice label.
			if (secondsToService < 1200) {

				myAuctionItemHolder.countdown_my.setText("Z.s.m.(<15min)");

			} else {

				String timeintoday = CommonUtil.getTimeInToday();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
						new Locale("nl"));
				String serviceDate = sdf.format(serviceTime)
						.toString();

				// The service time counts as today only when its yyyy-MM-dd text equals
				// CommonUtil's today string; a match gives, for example, "vandaag 09:15".
				if (timeintoday.equals(serviceDate)) {

					SimpleDateFormat sdFormat = new SimpleDateFormat("HH:mm",
							new Locale("nl"));

					String formatTime = sdFormat.format(serviceTime).toString();

					myAuctionItemHolder.countdown_my.setText("vandaag "
							+ formatTime);

				} else {

					// This pattern has a weekday, the day of the month, the month name and the time.
					SimpleDateFormat sdfDateFormat = new SimpleDateFormat(
							"E, d MMMM, HH:mm", new Locale("nl"));
					myAuctionItemHolder.countdown_my.setText(sdfDateFormat
							.format(serviceTime).toString());
				}
			}

		}

	}

	/**
	 * Used for every deal state except "UNPAID"; it shows a static departure time instead of a
	 * countdown.
	 */
	private void setAuctionViewBlack(MyAuctionItemHolder myAuctionItemHolder,
			Auction auction) {

		Date serviceTime = auction.getServiceTime();
		// Hides the countdown views but keeps their space, since INVISIBLE still takes part in
		// layout.
		myAuctionItemHolder.imgclock_my.setVisibility(View.INVISIBLE);
		myAuctionItemHolder.countdown_my.setVisibility(View.INVISIBLE);
		myAuctionItemHolder.txtdeparturetime_my.setVisibility(View.VISIBLE);

		myAuctionItemHolder.txtfrom_my.setTextColor(Color.BLACK);
		myAuctionItemHolder.txtto_my.setTextColor(Color.BLACK);
		myAuctionItemHolder.fromplace_my.setTextColor(Color.BLACK);
		myAuctionItemHolder.toplace_my.setTextColor(Color.BLACK);

		myAuctionItemHolder.txtdeparturetime_my.setTextColor(Color
				.parseColor("#555555"));

		myAuctionItemHolder.arrowright_my
				.setImageResource(R.drawable.arrow_orange_r);

		// Shows the two-digit day, the full Dutch month name and the 24-hour time, with no weekday
		// or year.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM HH:mm",
				new Locale("nl"));

		String strServiceTime = sdf.format(serviceTime).toString();

		myAuctionItemHolder.txtdeparturetime_my.setText(strServiceTime);

	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById; both style helpers write to
	 * these same fields.
	 */
	private class MyAuctionItemHolder {
		TextView txtdeparturetime_my, txtauctionid_my, txtfrom_my, txtto_my,
				fromplace_my, toplace_my, countdown_my;
		ImageView arrowright_my, imgclock_my;
	}

}
