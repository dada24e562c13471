/*
 * Keeps app-wide state in memory in one lazily created instance: the activity list, the live and
 * own auction lists, rating values and notification titles keyed by auction id, the user profile
 * JSON, and a few flags. The getters hand out the lists and the profile object themselves, so
 * callers change shared state in place. clearMemoryData swaps in a fresh instance rather than
 * emptying this one.
 */
package com.sc.taxishark.data;

import android.app.Activity;
import android.text.TextUtils;

import com.sc.taxishark.beans.Auction;
import com.sc.taxishark.utils.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class MemorySharedData {
	private static MemorySharedData instance;
	private int checkindex;			//登录选择，默认0
	private boolean isTurnOnNotification; //是否打开推送通知
	
	private ArrayList<Activity> activityList = new ArrayList<Activity>();//activity队列
	
	private ArrayList<Auction> livedatas = new ArrayList<Auction>(); //live auction数据
	private ArrayList<Auction> myauctionlistdatas = new ArrayList<Auction>();   //my auction数据
	
	private boolean isNeedReload;  //是否需要从新加载
	
	private HashMap<String, Integer> ratingInfos = new HashMap<String, Integer>();   //rating信息
	private HashMap<String, String> notifyTitles = new HashMap<String, String>();   //auctionid的通知title信息
	private JSONObject userProfileJson;  //用户profile
	
	/**
	 * Builds the instance on the first call, and again on the first call after clearMemoryData has
	 * replaced it.
	 */
	public static MemorySharedData getInstance(){
		if(instance == null){
			instance = new MemorySharedData();
		}
		
		return instance;
	}
	
	private MemorySharedData(){
		setUserProfileJson(new JSONObject());
		checkindex = 0;
		isTurnOnNotification = true;
		isNeedReload = false;
	}
	
	/**
	 * Anything fetched from the old instance, including this object and any list taken from it,
	 * keeps its contents; only later getInstance calls see the fresh defaults.
	 */
	public void clearMemoryData(){
		//当用户退出账号时，清除掉所有用户数据
		instance = new MemorySharedData();
	}
	
	public int getCheckindex() {
		return checkindex;
	}

	public void setCheckindex(int checkindex) {
		this.checkindex = checkindex;
	}
	
	/**
	 * Returns the list itself, so adds and removes made by one caller are seen by every other user
	 * of this instance.
	 */
	public ArrayList<Activity> getActivityList() {
		return activityList;
	}	

	public ArrayList<Auction> getLivedatas() {
		return livedatas;
	}

	public ArrayList<Auction> getMyauctionlistdatas() {
		return myauctionlistdatas;
	}
	
	public boolean getIsTurnOnNotification() {
		return isTurnOnNotification;
	}

	public void setIsTurnOnNotification(boolean isTurnOn) {
		this.isTurnOnNotification = isTurnOn;
	}
	
	public boolean getIsNeedReload() {
		return isNeedReload;
	}

	public void setIsNeedReload(boolean isReload) {
		LogUtil.v("TaxisharkApp", "setIsNeedReload:"+isReload);
		this.isNeedReload = isReload;
	}
	
	public String getTitleByAuctionId(String auctionId) {
		return notifyTitles.get(auctionId);
	}

	/**
	 * A null or empty id is skipped silently; a null title is still stored under a valid id.
	 */
	public void setTitle(String auctionId, String title) {
		if (!TextUtils.isEmpty(auctionId)) {
			notifyTitles.put(auctionId, title);
		}
	}
	
	public void removeTitleByAuctionId(String auctionId){
		notifyTitles.remove(auctionId);
	}

	/**
	 * Returns null when no rating was stored for the id, so unboxing the result into an int needs
	 * a check first.
	 */
	public Integer getRatingInfos(String auctionId) {
		return ratingInfos.get(auctionId);
	}

	public void setRatingInfos(String auctionId, int ratingValue) {
		if (!TextUtils.isEmpty(auctionId)) {
			ratingInfos.put(auctionId, ratingValue);
		}
	}
	
	public JSONObject getUserProfileJson() {
		return userProfileJson;
	}


	public void setUserProfileJson(JSONObject userProfileJson) {
		this.userProfileJson = userProfileJson;
	}
	
}
