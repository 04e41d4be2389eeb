/*
 * Reports whether external storage is mounted by comparing its state with MEDIA_MOUNTED.
 */
package com.sdk.util;

import android.os.Environment;

/**
 * <b>描述<b>, 对账号处理的常用一些方法
 */
public class BPAccUtil {



    /**
     * sdcard卡是否存在 true:存在; false:不存在
     */
    public static boolean sdCrardExist(){
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
}
