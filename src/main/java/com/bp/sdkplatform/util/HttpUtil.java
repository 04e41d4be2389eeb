/*
 * Wraps HttpURLConnection for form POSTs, plus a few network and device lookups.
 * sendPostRequestMixed chooses url-encoded or multipart depending on whether files are given,
 * builds the whole body in memory, sends it with a fixed length, and returns the connection for
 * the caller to read. The caller usually reads through read2String, which also closes the stream.
 * copy is the shared byte pump, used both for reading responses and for inlining files into the
 * body.
 */
package com.bp.sdkplatform.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bp.sdkplatform.db.BPDBUtil;
import com.bp.sdkplatform.share.BPFormFile;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * 网络工具: 网络状态, MAC地址, 敏感词更新, 表单POST。
 * 所有请求都走 java.net.HttpURLConnection (JVM 的 http.proxyHost 设置对它有效)。
 */
public class HttpUtil {

	/**
	 * Times in milliseconds: 10 s to connect and 30 s between reads of the response.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 30000;

	public static boolean checkNetWorkStatus(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static String getLocalMacAddress(Context context) {
		return new DeviceUtil(context).getMacAddress();
	}

	/**
	 * 更新敏感词库 (BPDBUtil.getSentiveWordFormServer 在自己的后台线程里请求)
	 */
	public static void getSentiveWordsFormServer() {
		BPDBUtil.getInstance().getSentiveWordFormServer();
	}

	/**
	 * POST 表单, 返回已发出请求的连接 (调用者读取 getInputStream)。
	 * 没有文件时是 application/x-www-form-urlencoded (UTF-8), 有文件时是 multipart/form-data。
	 * 值为 null 的参数按 "" 发送。
	 */
	public static HttpURLConnection sendPostRequestMixed(String url, Map<String, String> params, BPFormFile[] files)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		byte[] body;
		// A null or empty files array is treated as no files.
		if (files == null || files.length == 0) {
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			body = formBody(params);
		} else {
			// Parts are separated by this text, built from the clock at the moment of sending.
			String boundary = "----BPFormBoundary" + System.currentTimeMillis();
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			body = multipartBody(params, files, boundary);
		}
		// The length is known because the body is fully built first, so files are held whole in
		// memory before anything is sent.
		conn.setFixedLengthStreamingMode(body.length);
		OutputStream out = conn.getOutputStream();
		try {
			out.write(body);
			out.flush();
		} finally {
			// The output stream is closed in finally. The response is read later through the
			// returned connection.
			out.close();
		}
		return conn;
	}

	/**
	 * 同 sendPostRequestMixed
	 */
	public static HttpURLConnection sendPostRequest(String url, Map<String, String> params, BPFormFile[] files)
			throws IOException {
		return sendPostRequestMixed(url, params, files);
	}

	/**
	 * 读出整个流 (UTF-8) 并关闭
	 */
	public static String read2String(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			copy(in, out);
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} finally {
			in.close();
		}
	}

	/**
	 * 把输入流全部写到输出流 (都不关闭)
	 */
	public static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int len;
		// Copies up to 4096 bytes at a time until read returns -1. Neither stream is closed here:
		// read2String and multipartBody close their own inputs.
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}

	private static String value(String v) {
		return v == null ? "" : v;
	}

	private static byte[] formBody(Map<String, String> params) throws IOException {
		StringBuilder sb = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				if (sb.length() > 0) {
					sb.append('&');
				}
				// Keys and values are percent-encoded as UTF-8. Example: {a: "x y", b: null} gives
				// "a=x+y&b=", with pairs in the map's iteration order.
				sb.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value(entry.getValue()), "UTF-8"));
			}
		}
		return sb.toString().getBytes(StandardCharsets.UTF_8);
	}

	private static byte[] multipartBody(Map<String, String> params, BPFormFile[] files, String boundary)
			throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		if (params != null) {
			for (Map.Entry<String, String> entry : params.entrySet()) {
				// Each part is a boundary line, headers, a blank line, the content, then CRLF.
				// Text values and names are written raw, without escaping.
				write(out, "--" + boundary + "\r\n");
				write(out, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n");
				write(out, "Content-Type: text/plain; charset=UTF-8\r\n\r\n");
				write(out, value(entry.getValue()));
				write(out, "\r\n");
			}
		}
		for (BPFormFile file : files) {
			write(out, "--" + boundary + "\r\n");
			write(out, "Content-Disposition: form-data; name=\"" + file.getParamName() + "\"; filename=\""
					+ file.getFileName() + "\"\r\n");
			write(out, "Content-Type: " + file.getContentType() + "\r\n\r\n");
			// The file is copied into the in-memory body, and the file stream is closed even if
			// copying fails.
			InputStream in = new FileInputStream(file.getFile());
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			write(out, "\r\n");
		}
		// The closing delimiter is the boundary followed by two hyphens, which ends the body.
		write(out, "--" + boundary + "--\r\n");
		return out.toByteArray();
	}

	private static void write(OutputStream out, String text) throws IOException {
		out.write(text.getBytes(StandardCharsets.UTF_8));
	}
}
