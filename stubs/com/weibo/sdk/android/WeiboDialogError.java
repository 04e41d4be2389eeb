/* Stand-in for the Sina Weibo SDK (com.weibo.sdk.android): an error of the authorize screen. */
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
}
