package com.bp.sdkplatform.entry;

/**
 * SDK初始化结果的监听器
 *
 */
public interface BPSDKInitListener {
    
    /**
     * 初始化结束后的返回 完成
     */
    public void onFinished(); 
    
    /**
     * 初始化结束后的返回 失败
     */
    public void onFailed();
}
