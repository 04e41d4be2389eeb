/* Stand-in for the Tencent QQ SDK (com.tencent.open): a request answered with a bad HTTP status. */
package com.tencent.open;

public class HttpStatusException extends Exception {

	public HttpStatusException(String message) {
		super(message);
	}
}
