/*
 * Shows a single status-bar notification that opens the main tab activity, and remembers which
 * auction it concerns. A lazily built singleton holds the notification service. Every notification
 * uses id 0, so a new one replaces the old, and both cancel methods clear the stored auction id.
 */
package com.sc.taxishark.manager;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.sc.taxishark.R;
import com.sc.taxishark.activities.MainTabActivity;

public class TaxishakNotificationManager {

	private Context mContext;
	private NotificationManager mNotificationManager;
	private static TaxishakNotificationManager instance;
    private String auctionId = "";

    @SuppressWarnings("ResourceType")
	private TaxishakNotificationManager(Context context) {

		mContext = context;
		mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public static TaxishakNotificationManager getInstance(Context context) {

		// Not synchronized. The context passed on the first call is kept for the life of the
		// process, and later contexts are ignored.
		if (instance == null) {
			instance = new TaxishakNotificationManager(context);
		}

		return instance;
	}

	public void showNotification(String text, String auctionId) {
        // A null or empty id leaves the previous auction id in place, so a notification without
        // one still reports the last auction.
        setAuctionId(auctionId);
		// 声明将要在notification bar中显示的图标
		int icon = R.drawable.notification;
		// 声明时去状态栏的时候，这个通知最上面显示的文字
		CharSequence tickerText = mContext.getString(R.string.app_name);
		// 显示在通知栏里面的标题（Latest event information里面显示的）
		CharSequence contentTitle = mContext.getString(R.string.app_name);
		// 通知显示的时间
		long when = System.currentTimeMillis();

		// Cancels first so the earlier notification with id 0 is removed before the new one is
		// posted.
		mNotificationManager.cancel(0);
		Notification notification = new Notification(icon, tickerText, when);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent notificationIntent = new Intent(mContext, MainTabActivity.class);
		// CLEAR_TOP with SINGLE_TOP brings an existing main tab activity to the front instead of
		// stacking a new copy.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, 0);

		notification.setLatestEventInfo(mContext, contentTitle, text, contentIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		mNotificationManager.notify(0, notification);

	}

	public void cancelNotification() {

		mNotificationManager.cancel(0);
        auctionId = "";
	}

	public void cancelAllNotification() {

		mNotificationManager.cancelAll();
        auctionId = "";
	}

    /**
     * Lets callers find which auction the visible notification refers to. It is empty after either
     * cancel method.
     */
    public String getAuctionId() {
        return auctionId;
    }

    private void setAuctionId(String auctionId) {
        if (!TextUtils.isEmpty(auctionId)) {
            this.auctionId = auctionId;
        }
    }
}
