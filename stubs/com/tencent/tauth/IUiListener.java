/* Stand-in for the Tencent QQ SDK (com.tencent.tauth): answers of the QQ screens (login, share). */
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {

	void onComplete(JSONObject response);

	void onError(UiError error);

	void onCancel();
}
