/*
 * Holds process-wide state for the app. It keeps a static application context captured in
 * onCreate, an Intent that starts and stops TaxisharkService, a set of boolean flags, and an
 * activity list that screens read and write through getInstance(). startTSService, stopTSService
 * and onTerminate all go through mContext, so they depend on onCreate having stored it first. The
 * running flag tracks only this class's own start and stop calls. onTerminate stops any recorded
 * service and clears the user's login state.
 */
package com.sc.taxishark.activities;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sc.taxishark.beans.TaxisharkUser;
import com.sc.taxishark.service.TaxisharkService;
import com.sc.taxishark.utils.LogUtil;

import java.util.ArrayList;

public class TaxisharkApplication extends Application {

    /**
     * Tag for logging.
     */
    private static final String TAG = "TaxisharkApplication";
    public static final String ISLOGIN = "ISLOGIN";

    /**
     * Instance reference to this object.
     */
    private static TaxisharkApplication instance;
    /**
     * Static, so every caller shares it. It is filled once from getApplicationContext() in
     * onCreate and stays null until then.
     */
    public static Context mContext;

    /**
     * Intent used to start and stop TaxisharkService.
     */
    private Intent mTaxisharkIntent = null;

    /**
     * Flag for the Service.
     */
    private boolean isServiceRunning = false;
    /**
     * Written by the start screen's device check; isProgress begins true and networkFlag begins
     * true, while the other flags begin false.
     */
    private boolean isrunservice = false;
    private boolean isProgress = true;
    private boolean ishaveDevice = false;
    /**
     * Returned by reference, so callers add activities to this same list (the start screen adds
     * itself).
     */
    private ArrayList<Activity> activityList = new ArrayList<Activity>();
    private boolean callFlag = false;
    private boolean networkFlag = true;
    private boolean isPush = false;

    /**
     * Gets the instance.
     *
     * @return gets instance of TaxisharkApplication.
     */
    public static TaxisharkApplication getInstance() {
        // Returns the cached static field, constructing one with new on the first call; onCreate
        // does not assign this field.
        if (instance == null) {
            instance = new TaxisharkApplication();
        }
        return instance;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Keeps the first context stored; later onCreate calls leave it unchanged.
        if (mContext == null) {
            mContext = this.getApplicationContext();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Starts the given service for the Taxishark functionalities.
     *
     * @param notification extras passed to the service, may be null
     */
    public void startTSService(final Bundle notification) {
        LogUtil.i(TAG, "startTSService");
        // Each call builds a fresh Intent and drops the previous one, so a later stop uses the
        // latest start's Intent.
        mTaxisharkIntent = new Intent(mContext, TaxisharkService.class);
        if (notification != null) {
            mTaxisharkIntent.putExtras(notification);
        }
        // The flag is set before startService is called, so it reflects the request rather than a
        // confirmation from the service.
        this.isServiceRunning = true;
        mContext.startService(mTaxisharkIntent);
    }

    /**
     * Stops the given service for the Taxishark functionalities.
     */
    public void stopTSService() {
        LogUtil.i(TAG, "stopTSService");
        // With no recorded Intent, nothing is stopped and isServiceRunning keeps its current
        // value.
        if (mTaxisharkIntent != null) {
            mContext.stopService(mTaxisharkIntent);
            isServiceRunning = false;
            mTaxisharkIntent = null;
        }
    }

    /**
     * Checks if the given service for the Taxishark functionalities is running or not.
     *
     * @return isServiceRunning
     */
    public boolean isTSserviceRunning() {
        return this.isServiceRunning;
    }

    @Override
    public void onTerminate() {
        if (mTaxisharkIntent != null) {
            mContext.stopService(mTaxisharkIntent);
            mTaxisharkIntent = null;

        }
        // Marks the stored user as logged out through the shared context.
        TaxisharkUser.getInstance().setIsLogined(mContext, false);
        super.onTerminate();
    }

    public boolean isRunService() {
        return isrunservice;
    }

    public void setIsRunService(boolean isrunservice) {
        this.isrunservice = isrunservice;
    }

    public boolean isProgress() {
        return isProgress;
    }

    public void setIsProgress(boolean isProgress) {
        this.isProgress = isProgress;
    }

    public boolean isHaveDevice() {
        return ishaveDevice;
    }

    public void setIsHaveDevice(boolean ishaveDevice) {
        this.ishaveDevice = ishaveDevice;
    }

    public ArrayList<Activity> getActivityList() {
        return activityList;
    }

    public boolean getCallFlag() {
        return this.callFlag;
    }

    public void setCallFlag(boolean callFlag) {
        this.callFlag = callFlag;
    }

    public boolean getNetworkFlag() {
        return this.networkFlag;
    }

    public void setNetworkFlag(boolean networkFlag) {
        this.networkFlag = networkFlag;
    }

    public boolean isPush() {
        return isPush;
    }

    public void setIsPush(boolean isPush) {
        LogUtil.v("TaxisharkApp", "setIsPush:" + isPush);
        this.isPush = isPush;
    }
}
