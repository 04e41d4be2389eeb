/* Stand-in for the Tencent QQ SDK (com.tencent.open): a request made with no network. */
package com.tencent.open;

public class NetworkUnavailableException extends Exception {
}
