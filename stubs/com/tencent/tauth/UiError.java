/* Stand-in for the Tencent QQ SDK (com.tencent.tauth): the error a QQ screen reports. */
package com.tencent.tauth;

/**
 * Only errorMessage here; the QQ SDK's UiError also carries errorCode and errorDetail.
 */
public class UiError {

	public String errorMessage;
}
