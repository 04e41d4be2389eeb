/* Stand-in for the platform's servers: one HTTP request as the stand-in server received it. */
package com.bp.standin.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * A request read from a proxy-style connection: the request line carries the absolute URL.
 * Parameters come from the query (percent-decoding only, so a literal '+' stays, as in the
 * forum URL's DES text) and from the body (form-urlencoded, or multipart where parts with a
 * file name are kept as files). Body parameters win over query parameters of the same name.
 */
public final class Request {

	/** A file part of a multipart body. */
	public static final class Part {
		public final String name;
		public final String fileName;
		public final String type;
		public final byte[] data;

		Part(String name, String fileName, String type, byte[] data) {
			this.name = name;
			this.fileName = fileName;
			this.type = type;
			this.data = data;
		}
	}

	private final String method;
	private final String url;
	private final String host;
	private final String path;
	private final String query;
	private final Map<String, String> headers;
	private final Map<String, String> params = new LinkedHashMap<String, String>();
	private final Map<String, Part> files = new LinkedHashMap<String, Part>();

	private Request(String method, String target, Map<String, String> headers) {
		this.method = method;
		this.headers = headers;
		String rest = target;
		String h = headers.containsKey("host") ? headers.get("host") : "";
		int scheme = rest.indexOf("://");
		if (scheme >= 0) {
			rest = rest.substring(scheme + 3);
			int slash = rest.indexOf('/');
			h = slash < 0 ? rest : rest.substring(0, slash);
			rest = slash < 0 ? "/" : rest.substring(slash);
		}
		int colon = h.indexOf(':');
		this.host = (colon < 0 ? h : h.substring(0, colon)).toLowerCase(Locale.ROOT);
		int q = rest.indexOf('?');
		this.path = q < 0 ? rest : rest.substring(0, q);
		this.query = q < 0 ? "" : rest.substring(q + 1);
		this.url = "http://" + h + rest;
	}

	public String method() {
		return method;
	}

	/** The absolute URL of the request line. */
	public String url() {
		return url;
	}

	public String host() {
		return host;
	}

	public String path() {
		return path;
	}

	/** The raw query, as the caller wrote it. */
	public String query() {
		return query;
	}

	public String header(String name) {
		String v = headers.get(name.toLowerCase(Locale.ROOT));
		return v == null ? "" : v;
	}

	/** A parameter from the query or the body; "" when absent. */
	public String param(String name) {
		String v = params.get(name);
		return v == null ? "" : v;
	}

	public boolean has(String name) {
		return params.containsKey(name);
	}

	public Map<String, String> params() {
		return Collections.unmodifiableMap(params);
	}

	/** Uploaded files by part name. */
	public Map<String, Part> files() {
		return Collections.unmodifiableMap(files);
	}

	boolean wantsClose() {
		return "close".equalsIgnoreCase(header("connection"));
	}

	@Override
	public String toString() {
		return method + " " + url + " " + params + (files.isEmpty() ? "" : " files=" + files.keySet());
	}

	/** Reads the next request of a connection, or returns null at its end. */
	static Request read(InputStream in, OutputStream out) throws IOException {
		String line = readLine(in);
		while (line != null && line.isEmpty()) {
			line = readLine(in);
		}
		if (line == null) {
			return null;
		}
		int first = line.indexOf(' ');
		int last = line.lastIndexOf(' ');
		if (first < 0 || last <= first) {
			throw new IOException("bad request line: " + line);
		}
		Map<String, String> headers = new LinkedHashMap<String, String>();
		String h;
		while ((h = readLine(in)) != null && !h.isEmpty()) {
			int colon = h.indexOf(':');
			if (colon > 0) {
				headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
			}
		}
		Request r = new Request(line.substring(0, first), line.substring(first + 1, last).trim(), headers);
		if ("100-continue".equalsIgnoreCase(r.header("expect"))) {
			out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
			out.flush();
		}
		r.parseForm(r.query, false);
		r.parseBody(readBody(in, r));
		return r;
	}

	private static byte[] readBody(InputStream in, Request r) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(r.header("transfer-encoding"))) {
			int size;
			while ((size = Integer.parseInt(requireLine(in).split(";")[0].trim(), 16)) > 0) {
				copy(in, body, size);
				requireLine(in);
			}
			while (!requireLine(in).isEmpty()) {
				// trailers
			}
		} else if (!r.header("content-length").isEmpty()) {
			copy(in, body, Integer.parseInt(r.header("content-length")));
		}
		return body.toByteArray();
	}

	private void parseBody(byte[] body) throws UnsupportedEncodingException {
		String type = header("content-type");
		int b = type.indexOf("boundary=");
		if (type.toLowerCase(Locale.ROOT).startsWith("multipart/") && b >= 0) {
			parseMultipart(body, type.substring(b + 9).replace("\"", "").split(";")[0].trim());
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.UTF_8), true);
		}
	}

	private void parseForm(String text, boolean plusIsSpace) throws UnsupportedEncodingException {
		for (String pair : text.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(decode(k, plusIsSpace), decode(v, plusIsSpace));
		}
	}

	private static String decode(String s, boolean plusIsSpace) throws UnsupportedEncodingException {
		if (!plusIsSpace) {
			s = s.replace("+", "%2B");
		}
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private void parseMultipart(byte[] body, String boundary) {
		String text = new String(body, StandardCharsets.ISO_8859_1);
		String delimiter = "--" + boundary;
		int pos = text.indexOf(delimiter);
		while (pos >= 0) {
			int start = pos + delimiter.length();
			if (text.startsWith("--", start)) {
				break;
			}
			int next = text.indexOf("\r\n" + delimiter, start);
			if (next < 0) {
				break;
			}
			String part = text.substring(start, next);
			int split = part.indexOf("\r\n\r\n");
			if (split >= 0) {
				addPart(part.substring(0, split), part.substring(split + 4));
			}
			pos = next + 2;
		}
	}

	private void addPart(String head, String content) {
		String name = null;
		String fileName = null;
		String type = "application/octet-stream";
		for (String h : head.split("\r\n")) {
			String lower = h.toLowerCase(Locale.ROOT);
			if (lower.startsWith("content-disposition:")) {
				name = attribute(h, "name");
				fileName = attribute(h, "filename");
			} else if (lower.startsWith("content-type:")) {
				type = h.substring(13).trim();
			}
		}
		if (name == null) {
			return;
		}
		byte[] data = content.getBytes(StandardCharsets.ISO_8859_1);
		if (fileName != null) {
			files.put(name, new Part(name, new String(fileName.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8), type, data));
		} else {
			params.put(name, new String(data, StandardCharsets.UTF_8));
		}
	}

	private static String attribute(String header, String name) {
		for (String piece : header.split(";")) {
			piece = piece.trim();
			if (piece.startsWith(name + "=")) {
				return piece.substring(name.length() + 1).replace("\"", "");
			}
		}
		return null;
	}

	private static void copy(InputStream in, ByteArrayOutputStream to, int n) throws IOException {
		byte[] buf = new byte[8192];
		while (n > 0) {
			int got = in.read(buf, 0, Math.min(buf.length, n));
			if (got < 0) {
				throw new IOException("body cut short");
			}
			to.write(buf, 0, got);
			n -= got;
		}
	}

	private static String requireLine(InputStream in) throws IOException {
		String line = readLine(in);
		if (line == null) {
			throw new IOException("body cut short");
		}
		return line;
	}

	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) >= 0 && c != '\n') {
			if (c != '\r') {
				line.write(c);
			}
		}
		if (c < 0 && line.size() == 0) {
			return null;
		}
		return new String(line.toByteArray(), StandardCharsets.UTF_8);
	}
}
