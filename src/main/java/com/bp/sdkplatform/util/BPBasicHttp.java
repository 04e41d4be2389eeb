/*
 * One-shot POST helper: HttpUtil builds and sends the request, the whole reply body is read into a
 * string, and the connection is always disconnected, even when reading throws.
 */
package com.bp.sdkplatform.util;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Map;

/**
 * 基本请求: 把参数作为表单 POST 到 url, 返回应答正文
 */
public class BPBasicHttp {

	public static String sendMsgToServer(String url, Map<String, String> params) throws IOException {
		HttpURLConnection conn = HttpUtil.sendPostRequestMixed(url, params, null);
		try {
			// For an error status getInputStream throws IOException, which goes to the caller
			// after finally has disconnected.
			return HttpUtil.read2String(conn.getInputStream());
		} finally {
			conn.disconnect();
		}
	}
}
