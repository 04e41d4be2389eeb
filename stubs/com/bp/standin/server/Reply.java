/* Stand-in for the platform's servers: an HTTP reply of the stand-in server, and its JSON writing. */
package com.bp.standin.server;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

final class Reply {

	final int status;
	final String type;
	final byte[] body;
	final Map<String, String> headers = new LinkedHashMap<String, String>();
	/** When not negative, only that many bytes of the body are sent and the connection closes (a broken-off download). */
	int cut = -1;

	Reply(int status, String type, byte[] body) {
		this.status = status;
		this.type = type;
		this.body = body;
	}

	/** A bare text answer ("1", "-20", a URL ...). */
	static Reply text(Object text) {
		return new Reply(200, "text/plain; charset=utf-8", String.valueOf(text).getBytes(StandardCharsets.UTF_8));
	}

	static Reply json(Object value) {
		return new Reply(200, "application/json; charset=utf-8", toJson(value).getBytes(StandardCharsets.UTF_8));
	}

	static String toJson(Object value) {
		return json(value, new StringBuilder()).toString();
	}

	static Reply html(String title, String body) {
		String page = "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>" + escape(title) + "</title></head>\n<body>\n<h3>"
				+ escape(title) + "</h3>\n" + body + "\n</body></html>\n";
		return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	static Reply bytes(String type, byte[] data) {
		return new Reply(200, type, data);
	}

	static Reply redirect(String location) {
		Reply r = new Reply(302, "text/plain; charset=utf-8", new byte[0]);
		r.headers.put("Location", location);
		return r;
	}

	static Reply notFound(String what) {
		return new Reply(404, "text/plain; charset=utf-8", ("not found: " + what).getBytes(StandardCharsets.UTF_8));
	}

	void write(OutputStream out, boolean head, boolean close) throws IOException {
		StringBuilder h = new StringBuilder();
		h.append("HTTP/1.1 ").append(status).append(' ').append(reason()).append("\r\n");
		h.append("Content-Type: ").append(type).append("\r\n");
		h.append("Content-Length: ").append(body.length).append("\r\n");
		for (Map.Entry<String, String> e : headers.entrySet()) {
			h.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
		}
		h.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
		out.write(h.toString().getBytes(StandardCharsets.UTF_8));
		if (!head) {
			out.write(body, 0, cut >= 0 ? Math.min(cut, body.length) : body.length);
		}
		out.flush();
		if (cut >= 0) {
			throw new IOException("broken off after " + cut + " bytes");
		}
	}

	private String reason() {
		switch (status) {
		case 200:
			return "OK";
		case 206:
			return "Partial Content";
		case 302:
			return "Found";
		case 404:
			return "Not Found";
		case 416:
			return "Range Not Satisfiable";
		default:
			return "Error";
		}
	}

	/** Text safe inside HTML. */
	static String escape(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/** Maps, collections, numbers, booleans and strings; null is written as "" (the callers read strings). */
	private static StringBuilder json(Object v, StringBuilder b) {
		if (v instanceof Map) {
			b.append('{');
			Iterator<? extends Map.Entry<?, ?>> it = ((Map<?, ?>) v).entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<?, ?> e = it.next();
				json(String.valueOf(e.getKey()), b).append(':');
				json(e.getValue(), b);
				if (it.hasNext()) {
					b.append(',');
				}
			}
			return b.append('}');
		}
		if (v instanceof Collection) {
			b.append('[');
			Iterator<?> it = ((Collection<?>) v).iterator();
			while (it.hasNext()) {
				json(it.next(), b);
				if (it.hasNext()) {
					b.append(',');
				}
			}
			return b.append(']');
		}
		if (v instanceof Number || v instanceof Boolean) {
			return b.append(v);
		}
		String s = v == null ? "" : v.toString();
		b.append('"');
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '"':
				b.append("\\\"");
				break;
			case '\\':
				b.append("\\\\");
				break;
			case '\n':
				b.append("\\n");
				break;
			case '\r':
				b.append("\\r");
				break;
			case '\t':
				b.append("\\t");
				break;
			default:
				if (c < 0x20) {
					b.append(String.format("\\u%04x", (int) c));
				} else {
					b.append(c);
				}
			}
		}
		return b.append('"');
	}
}
