/*
 * Reads and writes flags and values in one private SharedPreferences file named by
 * BPApplication.packName. The Context-taking methods open it through the caller's context, while
 * the setPref and getPref overloads go through BPApplication.getInstance(), so both reach the same
 * file. Every write uses commit, which saves synchronously before returning.
 */
package com.bp.sdkplatform.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.bp.sdkplatform.application.BPApplication;

public class PrefUtil {
	/**
	 * Stored as an int where 0 means true and 1 means false, not as a boolean.
	 */
	private static final String ISTHIRD = "isloginthird";
	
	/**
	 * Stored as the string "true" when set and as the empty string when cleared, not as a boolean.
	 */
	private static final String AUTO = "auto";

	public static final String bbs = "nav_bbs";
	public static final String raiders = "nav_raiders";
	public static final String msg = "nav_msg";
	public static final String customerService = "nav_customer_service";
	public static final String me = "nav_me";
	
	public static final String changeAccountUrl = "changeAccountUrl";
	
	private static final String phone = "phone";
	
	/**
	 * Any stored value other than exactly "true", including a missing key, reads as false.
	 */
	public static boolean isAutoLogin(Context mContext){
		SharedPreferences pref = mContext.getSharedPreferences(BPApplication.packName,Context.MODE_PRIVATE);
		String auto = pref.getString(AUTO, "");
		if("true".equals(auto)){
			return true;
		}
		return false;
	}
	
	public static void setAutoFalse(Context mContext){
		SharedPreferences pref = mContext.getSharedPreferences(BPApplication.packName,Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString(AUTO, "").commit();
	}
	
	public static void setAutoTrue(Context mContext){
		SharedPreferences pref = mContext.getSharedPreferences(BPApplication.packName,Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString(AUTO, "true").commit();
	}

	/**
	 * Returns the empty string when the key is absent, so callers cannot tell an unset key from an
	 * empty value.
	 */
	public static String getKey(Context mContext,String key) {
		SharedPreferences pref = mContext.getSharedPreferences(BPApplication.packName,Context.MODE_PRIVATE);
		return pref.getString(key, "");
	}

	/**
	 * The mapping is inverted from a plain flag: a stored 0, or no entry at all, yields true; any
	 * other int yields false.
	 */
	public static boolean getIsLoginThird(Context mContext) {
		SharedPreferences pref = mContext.getSharedPreferences(BPApplication.packName,Context.MODE_PRIVATE);
		int ret = pref.getInt(ISTHIRD, 0);
		if(0==ret){
			return true;
		}else{
			return false;
		}
	}


	public static void setIsLoginThird(Context mContext, boolean b) {
		SharedPreferences pref = mContext.getSharedPreferences(BPApplication.packName,Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		// Writes 0 for true and 1 for false, matching the decoding in getIsLoginThird.
		editor.putInt(ISTHIRD, (b==true)?0:1).commit();
	}
	
	public static void setCsPhone(Context mContext,String value){
		SharedPreferences pref = mContext.getSharedPreferences(BPApplication.packName,Context.MODE_PRIVATE);
		pref.edit().putString(phone, value).commit();
	}
	
	public static String getCsPhone(Context mContext){
		SharedPreferences pref = mContext.getSharedPreferences(BPApplication.packName,Context.MODE_PRIVATE);
		return pref.getString(phone, "");
	}
	
	public static void setNavKey(Context mContext,String appKey,int status){
		SharedPreferences pref = mContext.getSharedPreferences(
				BPApplication.packName, Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt(appKey, status).commit();
	}
	
	/**
	 * Only a stored -1 means closed; any other int, and a key never written by setNavKey (default
	 * 1), reads as open. For example, a status of 0 still counts as open.
	 */
	public static boolean getNavIsOpen(Context mContext,String appKey){
		SharedPreferences pref = mContext.getSharedPreferences(
				BPApplication.packName, Context.MODE_PRIVATE);
		int ret = pref.getInt(appKey, 1);
		if(-1 == ret)
			return false;
		else
			return true;
	}
	
	/**
	 * A key must be read back with the getter of the same type; SharedPreferences throws
	 * ClassCastException when, say, a key written as a String is read with getPref(key, 0).
	 */
	public static void setPref(String appKey,String value){
		SharedPreferences pref = BPApplication.getInstance().getSharedPreferences(BPApplication.packName,Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putString(appKey, value).commit();
	}
	
	public static void setPref(String appKey,boolean value){
		SharedPreferences pref = BPApplication.getInstance().getSharedPreferences(BPApplication.packName,Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putBoolean(appKey, value).commit();
	}
	
	public static void setPref(String appKey,int value){
		SharedPreferences pref = BPApplication.getInstance().getSharedPreferences(BPApplication.packName,Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putInt(appKey, value).commit();
	}
	
	public static void setPref(String appKey,float value){
		SharedPreferences pref = BPApplication.getInstance().getSharedPreferences(BPApplication.packName,Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		editor.putFloat(appKey, value).commit();
	}
	
	/**
	 * defValue is returned only when the key is absent.
	 */
	public static String getPref(String appKey,String defValue){
		SharedPreferences pref = BPApplication.getInstance().getSharedPreferences(BPApplication.packName,Context.MODE_PRIVATE);
		return pref.getString(appKey, defValue);
	}
	
	public static boolean getPref(String appKey,boolean defValue){
		SharedPreferences pref = BPApplication.getInstance().getSharedPreferences(BPApplication.packName,Context.MODE_PRIVATE);
		return pref.getBoolean(appKey, defValue);
	}
	
	public static int getPref(String appKey,int defValue){
		SharedPreferences pref = BPApplication.getInstance().getSharedPreferences(BPApplication.packName,Context.MODE_PRIVATE);
		return pref.getInt(appKey, defValue);
	}
	
	public static float getPref(String appKey,float defValue){
		SharedPreferences pref = BPApplication.getInstance().getSharedPreferences(BPApplication.packName,Context.MODE_PRIVATE);
		return pref.getFloat(appKey, defValue);
	}
}
