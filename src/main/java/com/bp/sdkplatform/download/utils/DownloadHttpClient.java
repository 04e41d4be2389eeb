/*
 * Runs a single GET for a download by opening an HttpURLConnection from the HttpGet's URI and
 * copying its headers onto the connection. It then rebuilds the reply as an Apache
 * BasicHttpResponse with the status, headers and a streaming entity. Every connection is recorded
 * in a shared list as it is opened, so close() can disconnect them all, including one that another
 * thread is still reading. The caller owns the entity stream and should read it before calling
 * close().
 */
package com.bp.sdkplatform.download.utils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

/**
 * 下载用的http客户端: 以HttpURLConnection发请求(遵从http.proxyHost等设置),
 * 回复包装成HttpResponse; close()断开本客户端打开的连接
 */
public final class DownloadHttpClient {

	/**
	 * 20 seconds in milliseconds, applied separately to connecting and to each blocking read.
	 */
	private static final int TIMEOUT = 20 * 1000;

	private final String mUserAgent;
	/**
	 * Every connection execute has opened since the last close(); all access synchronizes on the
	 * list itself.
	 */
	private final List<HttpURLConnection> mConnections = new ArrayList<HttpURLConnection>();

	private DownloadHttpClient(String userAgent) {
		mUserAgent = userAgent;
	}

	public static DownloadHttpClient newInstance(String userAgent) {
		return new DownloadHttpClient(userAgent);
	}

	public HttpResponse execute(HttpGet request) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) request.getURI().toURL().openConnection();
		synchronized (mConnections) {
			// Registered before the request is sent, so close() also reaches a connection that is
			// still waiting for its response.
			mConnections.add(conn);
		}
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		conn.setRequestProperty("User-Agent", mUserAgent);
		// Applied after User-Agent, so a User-Agent header on the request replaces the client's
		// default.
		for (Header h : request.getAllHeaders()) {
			conn.setRequestProperty(h.getName(), h.getValue());
		}

		// This call sends the request and blocks until the status line arrives or the timeout
		// expires.
		int code = conn.getResponseCode();
		BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, code,
				conn.getResponseMessage()));
		for (Map.Entry<String, List<String>> field : conn.getHeaderFields().entrySet()) {
			// HttpURLConnection lists the status line under a null key; skipping it copies only
			// real header fields, one addHeader per value.
			if (field.getKey() != null) {
				for (String value : field.getValue()) {
					response.addHeader(field.getKey(), value);
				}
			}
		}

		// For 4xx and 5xx statuses the body is only available from the error stream, which may be
		// null when there is no body, hence the empty-stream fallback.
		InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
		BasicHttpEntity entity = new BasicHttpEntity();
		entity.setContent(in != null ? in : new ByteArrayInputStream(new byte[0]));
		String length = conn.getHeaderField("Content-Length");
		// A missing Content-Length gives -1 (unknown length); a value that is not a number makes
		// parseLong throw NumberFormatException.
		entity.setContentLength(length != null ? Long.parseLong(length.trim()) : -1);
		entity.setContentType(conn.getContentType());
		response.setEntity(entity);
		return response;
	}

	/**
	 * Disconnects and forgets every tracked connection; later calls to execute start a new list.
	 */
	public void close() {
		synchronized (mConnections) {
			for (HttpURLConnection conn : mConnections) {
				conn.disconnect();
			}
			mConnections.clear();
		}
	}
}
