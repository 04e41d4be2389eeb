/* Stand-in for the Sina Weibo SDK (com.weibo.sdk.android): an error answered by Weibo. */
package com.weibo.sdk.android;

public class WeiboException extends Exception {
}
