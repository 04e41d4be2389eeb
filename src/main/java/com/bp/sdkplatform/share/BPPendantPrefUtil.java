/*
 * Stores small int and string values in a private SharedPreferences file through one shared
 * instance held by a soft reference. Readers pass their own default, which replaces a fixed marker
 * value used as the lookup fallback.
 */
package com.bp.sdkplatform.share;

import android.content.Context;
import android.content.SharedPreferences;

import java.lang.ref.SoftReference;

/**
 * 给按钮设置上次显示的位置等相关信息
 */
public class BPPendantPrefUtil {

	private static final String NAME = "pendant_pref";
	private SharedPreferences mPref;
	private SharedPreferences.Editor mEditor;
	
	//getIntPref中表示未存储该键的标记值
	public static final int BP_NO_PENDANT_COORD = -100;
	//getStringPref中表示未存储该键的标记值
	public static final String BP_NO_MSG = "no_msg";
	/**
	 * The soft reference lets the instance be reclaimed under memory pressure; getInstance then
	 * builds a new one from the context passed in.
	 */
	private static SoftReference<BPPendantPrefUtil> mBPPendantPrefUtil;

	private BPPendantPrefUtil(Context context) {
		mPref = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		mEditor = mPref.edit();

	}

	/**
	 * 获取单例的悬浮球管理类
	 * @param context 上下文环境
	 * @return BPPendantPrefUtil
	 */
	public static BPPendantPrefUtil getInstance(Context context) {
		if(null == mBPPendantPrefUtil || null == mBPPendantPrefUtil.get()){
			mBPPendantPrefUtil = new SoftReference<BPPendantPrefUtil>(new BPPendantPrefUtil(context));
		}
		return mBPPendantPrefUtil.get();
	}
	
	/**
	 * 设置int类型键值对
	 * @param key
	 * @param value
	 */
	public void setIntPref(String key,int value){
		// commit writes synchronously before returning; its success flag is ignored.
		mEditor.putInt(key, value).commit();
	}
	
	/**
	 * 获取int类型键值对
	 * @param key
	 * @param value
	 * @return 
	 */
	public int getIntPref(String key,int value){
		// Example: getIntPref("x", 0) on a missing key reads -100 and returns 0; a stored -100
		// also comes back as 0.
		int v = mPref.getInt(key, BP_NO_PENDANT_COORD);
		if(v == BP_NO_PENDANT_COORD){
			v = value;
		}
		return v;
	}
	
	/**
	 * 设置string类型键值对
	 * @param key
	 * @param value
	 */
	public void setStringPref(String key,String value){
		mEditor.putString(key, value).commit();
	}
	
	/**
	 * 获取string类型值
	 * @param key
	 * @param defValue
	 */
	public String getStringPref(String key,String defValue){
		String value = mPref.getString(key, BP_NO_MSG);
		if( BP_NO_MSG.equals(value)){
			value = defValue;
		}
		return value;
	}

}
