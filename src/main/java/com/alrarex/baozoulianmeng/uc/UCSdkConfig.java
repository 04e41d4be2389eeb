package com.alrarex.baozoulianmeng.uc;

/**
 * UC使用的参数
 */
public class UCSdkConfig {
	/**
	 * Read each time ucSdkInit builds GameParamInfo, so set these first.
	 */
	public static int cpId = 0;    // 您从UC申请的CP ID
	// 在此输入您的游戏ID
	public static int gameId = 549888;	// 必须从UC得到的，不能自己写

	public static int serverId = 0; // 您自己配置的服务器ID，是您所接入的服务器信息
	// 此属性是您是否使用测试环境
    // false 为正式环境
	// true 为测试环境
    public static boolean debugMode = false;

}
