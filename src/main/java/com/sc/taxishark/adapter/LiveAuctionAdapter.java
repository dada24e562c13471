package com.sc.taxishark.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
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
 * Binds a list of Auction items to rows of a live auction list. getView inflates or reuses a row,
 * caches its child views in a holder, and then fills the addresses, id, end date and a price line.
 * It then picks one of two colour styles depending on whether the user has placed a bid. The
 * setBidView helpers and setTimeShowView each overwrite the same holder fields every time, so a
 * recycled row never keeps the style or text of its previous auction. Rows are numbered by
 * position, and the list defaults to empty.
 */
public class LiveAuctionAdapter extends BaseAdapter {
	/**
	 * Starts empty, so getCount is 0 before setLiveAuctions; the setter keeps the caller's list
	 * object itself rather than a copy.
	 */
	private ArrayList<Auction> mliveAuctions = new ArrayList<Auction>();
	private Context mContext;

	public LiveAuctionAdapter(Context mContext) {
		super();
		this.mContext = mContext;
	}

	public void setLiveAuctions(ArrayList<Auction> mLiveAuctions) {
		this.mliveAuctions = mLiveAuctions;
	}

	@Override
	public int getCount() {
		return mliveAuctions.size();
	}

	@Override
	public Object getItem(int position) {
		return mliveAuctions.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids are not stable when the list is replaced.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LiveAuctionItemHolder liveitemholder;

		// A null convertView means no recycled row is available, so the layout is inflated and its
		// child views are looked up once and stored in the tag; reused rows read that holder back.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.liveauction, null);
			liveitemholder = new LiveAuctionItemHolder();
			liveitemholder.fromplace = (TextView) convertView
					.findViewById(R.id.fromplace);
			liveitemholder.toplace = (TextView) convertView
					.findViewById(R.id.toplace);
			liveitemholder.txtauctionid = (TextView) convertView
					.findViewById(R.id.txtauctionid);
			liveitemholder.txtbidrecord = (TextView) convertView
					.findViewById(R.id.txtbidrecord);
			liveitemholder.txtlatestprice = (TextView) convertView
					.findViewById(R.id.txtlatestprice);
			liveitemholder.txtendtime_live = (TextView) convertView
					.findViewById(R.id.txtendtime_live);
			liveitemholder.txttimelive = (TextView) convertView
					.findViewById(R.id.txttimelive);
			liveitemholder.txtfrom = (TextView) convertView
					.findViewById(R.id.txtfrom);
			liveitemholder.txtto = (TextView) convertView
					.findViewById(R.id.txtto);
			liveitemholder.imgarrow_r = (ImageView) convertView
					.findViewById(R.id.arrowright);
			liveitemholder.imgclock = (ImageView) convertView
					.findViewById(R.id.imgclock);
			convertView.setTag(liveitemholder);
		} else {
			liveitemholder = (LiveAuctionItemHolder) convertView.getTag();
		}

		Auction auctionItem = (Auction) getItem(position);

		String latestPriceText = "";
		// A latest price of 0 means no bid yet and shows the no-bids text; a latest price of 12
		// shows "laagste bod: € 12".
		if (auctionItem.getLatestPrice() == 0) {
			latestPriceText = "nog geen biedingen";
		} else {
			latestPriceText = "laagste bod: € " + auctionItem.getLatestPrice();
		}

		int myLatestBid = auctionItem.getMyBidPrice();
		// A non-zero own bid selects the orange background with white text; 0 selects the white
		// background with dark text.
		if (myLatestBid != 0) {

			convertView.setBackgroundResource(R.drawable.orangerounded_bg);
			setBidViewWhite(liveitemholder, auctionItem);
		} else {
			convertView.setBackgroundResource(R.drawable.whiterounded_item_bg);
			setBidViewBlack(liveitemholder);
		}

		// The time text is set after the colour style, because setBidViewBlack also recolours
		// txttimelive and the text must match the chosen style.
		setTimeShowView(liveitemholder, auctionItem);
		liveitemholder.fromplace.setText(auctionItem.getDetail()
				.getFromAddress());
		liveitemholder.toplace.setText(auctionItem.getDetail().getToAddress());
		liveitemholder.txtauctionid.setText(auctionItem.getAuctionID());
		// The end date goes into the separate end-date field as year-month-day, using Android's
		// DateFormat.
		liveitemholder.txtendtime_live.setText(DateFormat.format("yyyy-MM-dd",
				auctionItem.getEndTime()));
		liveitemholder.txtlatestprice.setText(latestPriceText);

		return convertView;
	}

	/**
	 * Used for rows where the user has bid; it shows the user's own bid and turns the labels and
	 * addresses white.
	 */
	private void setBidViewWhite(LiveAuctionItemHolder liveitemholder,
			Auction auctionItem) {

		liveitemholder.txtbidrecord.setText("jouw bod: € "
				+ auctionItem.getMyBidPrice());
		liveitemholder.txtfrom.setTextColor(Color.WHITE);
		liveitemholder.txtto.setTextColor(Color.WHITE);
		liveitemholder.txttimelive.setTextColor(Color.WHITE);

		liveitemholder.fromplace.setTextColor(Color.WHITE);
		liveitemholder.toplace.setTextColor(Color.WHITE);
		liveitemholder.txtbidrecord.setTextColor(Color.WHITE);

		// The price line stays white only when the user's bid is the latest price. For example,
		// latest 20 and own bid 20 gives white, while latest 18 and own bid 20 gives black.
		if (auctionItem.getLatestPrice() == auctionItem.getMyBidPrice()) {
			liveitemholder.txtlatestprice.setTextColor(Color.WHITE);
		} else {
			liveitemholder.txtlatestprice.setTextColor(Color.BLACK);
		}

		liveitemholder.imgarrow_r.setImageResource(R.drawable.arrow_white_r);
		liveitemholder.imgclock.setImageResource(R.drawable.clock);

	}
	/**
	 * Clears the own-bid text, so a recycled row that was orange does not keep showing "jouw bod".
	 */
	private void setBidViewBlack(LiveAuctionItemHolder liveitemholder) {

		liveitemholder.txtbidrecord.setText("");
		liveitemholder.txtfrom.setTextColor(Color.BLACK);
		liveitemholder.txtto.setTextColor(Color.BLACK);
		liveitemholder.txttimelive.setTextColor(Color.parseColor("#FF6F06"));

		liveitemholder.fromplace.setTextColor(Color.BLACK);
		liveitemholder.toplace.setTextColor(Color.BLACK);
		liveitemholder.txtbidrecord.setTextColor(Color.parseColor("#555555"));
		liveitemholder.txtlatestprice.setTextColor(Color.parseColor("#555555"));

		liveitemholder.imgarrow_r.setImageResource(R.drawable.arrow_orange_r);
		liveitemholder.imgclock.setImageResource(R.drawable.clock_w);

	}
	private void setTimeShowView(LiveAuctionItemHolder liveitemholder,
			Auction auctionItem) {

		// The size is reset on every bind; setTextSize with a bare number uses scaled pixels.
		liveitemholder.txttimelive.setTextSize(12);

		// Rides of type "direct" show a fixed as-soon-as-possible label instead of a time.
		if (auctionItem.getDetail().getRideType().equals("direct")) {

			liveitemholder.txttimelive.setText("z.s.m (<10 min)");

		} else {

			String timeintoday = CommonUtil.getTimeInToday();
			Date endTimeAuction = auctionItem.getEndTime();

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
					new Locale("nl"));

			String endDateAuction = sdf.format(endTimeAuction).toString();

			// The row counts as today only when CommonUtil's today string equals the end date
			// formatted as yyyy-MM-dd, so both must use that same pattern.
			if (timeintoday.equals(endDateAuction)) {

				SimpleDateFormat sdFormat = new SimpleDateFormat("HH:mm",
						new Locale("nl"));

				String endTimeString = sdFormat.format(endTimeAuction)
						.toString();

				// For example, an auction ending today at 14:05 shows "vandaag 14:05".
				liveitemholder.txttimelive.setText("vandaag " + endTimeString);

			} else {

				// Other days show the short weekday, the two-digit day, the full month name and
				// the 24-hour time, all in Dutch.
				SimpleDateFormat sdFormat = new SimpleDateFormat(
						"E, dd MMMM, HH:mm", new Locale("nl"));

				String endTimeString = sdFormat.format(endTimeAuction)
						.toString();

				liveitemholder.txttimelive.setText(endTimeString);
			}

		}
	}
	/**
	 * Caches a row's child views so recycled rows skip findViewById; each field is filled once
	 * when the row is inflated.
	 */
	private class LiveAuctionItemHolder {
		TextView fromplace, toplace, txtauctionid, txtbidrecord,
				txtlatestprice, txtendtime_live, txtfrom, txtto, txttimelive;
		ImageView imgarrow_r, imgclock;
	}
}
