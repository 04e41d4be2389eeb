/*
 * Integer result codes: 0 means success, and each other value names one kind of failure or a
 * cancel.
 */
package com.bp.sdkplatform.callPackBeans;

/**
 * 返回值时的错误码
 * 
 */
public class BPErrorCode {
	public static final int BP_CODE_SUCCESS = 0x00000000;// 操作成功

	public static final int BP_CODE_FAIL = 0x00000001;// 操作失败

	public static final int BP_CODE_UNKNOWN_ERROR = 0x00000002;// 未知的错误

	public static final int BP_CODE_NETWORK_UNAVAILABLE = 0x00000003;// 网络不可用

	public static final int BP_CODE_CANCLE = 0x00000004; //取消操作	
}
