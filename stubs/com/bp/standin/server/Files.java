/* Stand-in for the platform's servers: the files hosts (uploaded pictures and sounds, word lists, APKs, images). */
package com.bp.standin.server;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Files kept by path and served by GET from whatever host the caller names. A name with a
 * "small_" or "th_" prefix (thumbnails the callers ask for) is served from the file without it;
 * any other image path (or a path without a file extension, as a static map's) answers a
 * small generated PNG. Resumed downloads get the part asked for (Range: bytes=N-); a test can make
 * the whole downloads of a file break off (breakOff).
 */
public class Files {

	/** The host that the stand-in names in the file URLs it hands out. */
	public static final String HOST = "http://files.example/";

	private static final byte[] PNG = placeholderPng();

	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, Integer> breaks = new HashMap<String, Integer>();
	private int next = 1;

	/** Stores data under dir with a new unique name, returns the name (a path without host). */
	public synchronized String add(String dir, String prefix, String ext, byte[] data) {
		String name = dir + "/" + prefix + (next++) + ext;
		files.put(name, data);
		return name;
	}

	public synchronized void put(String name, byte[] data) {
		files.put(name, data);
	}

	/** Whole (not resumed) downloads of that file send only its first bytes, then the connection closes. */
	public synchronized void breakOff(String name, int after) {
		breaks.put(name, after);
	}

	/** The stored file, or null. */
	public synchronized byte[] get(String name) {
		return files.get(name.startsWith("/") ? name.substring(1) : name);
	}

	/** Serves a stored file, a thumbnail of one, or the placeholder for an image; null otherwise. */
	Reply serve(Request r) {
		String name = r.path();
		byte[] data = get(name);
		if (data == null) {
			int slash = name.lastIndexOf('/');
			String last = name.substring(slash + 1);
			data = get(name.substring(0, slash + 1) + last.replaceFirst("^(small_|th_)", ""));
		}
		if (data != null) {
			Reply reply = ranged(r.header("range"), type(name), data);
			synchronized (this) {
				if (reply.status == 200 && breaks.containsKey(name.substring(1))) {
					reply.cut = breaks.get(name.substring(1));
				}
			}
			return reply;
		}
		String last = name.substring(name.lastIndexOf('/') + 1);
		// an image, or a generated one such as a static map (no file extension)
		return isImage(name) || !last.contains(".") ? Reply.bytes("image/png", PNG) : null;
	}

	/** The whole file, or for "Range: bytes=N-" (a resumed download) the part from N. */
	private static Reply ranged(String range, String type, byte[] data) {
		if (!range.matches("bytes=\\d+-")) {
			return Reply.bytes(type, data);
		}
		int start = (int) Math.min(Long.parseLong(range.substring(6, range.length() - 1)), Integer.MAX_VALUE);
		if (start >= data.length) {
			Reply r = new Reply(416, type, new byte[0]);
			r.headers.put("Content-Range", "bytes */" + data.length);
			return r;
		}
		Reply r = new Reply(206, type, Arrays.copyOfRange(data, start, data.length));
		r.headers.put("Content-Range", "bytes " + start + "-" + (data.length - 1) + "/" + data.length);
		return r;
	}

	static boolean isImage(String path) {
		return path.toLowerCase(Locale.ROOT).matches(".*\\.(png|jpe?g|gif|bmp|webp)$");
	}

	static String type(String path) {
		String p = path.toLowerCase(Locale.ROOT);
		if (p.endsWith(".png")) {
			return "image/png";
		}
		if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
			return "image/jpeg";
		}
		if (p.endsWith(".amr")) {
			return "audio/amr";
		}
		if (p.endsWith(".txt")) {
			return "text/plain; charset=utf-8";
		}
		if (p.endsWith(".apk")) {
			return "application/vnd.android.package-archive";
		}
		if (p.endsWith(".zip")) {
			return "application/zip";
		}
		return "application/octet-stream";
	}

	/** A zip archive of the given entries, in their order. */
	static byte[] zip(Map<String, byte[]> entries) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bytes);
			for (Map.Entry<String, byte[]> e : entries.entrySet()) {
				zip.putNextEntry(new ZipEntry(e.getKey()));
				zip.write(e.getValue());
				zip.closeEntry();
			}
			zip.close();
			return bytes.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A 16x16 grey RGB PNG. */
	private static byte[] placeholderPng() {
		try {
			int size = 16;
			ByteArrayOutputStream pixels = new ByteArrayOutputStream();
			DeflaterOutputStream deflate = new DeflaterOutputStream(pixels);
			for (int y = 0; y < size; y++) {
				deflate.write(0); // filter: none
				for (int x = 0; x < size * 3; x++) {
					deflate.write(0xC8);
				}
			}
			deflate.close();
			ByteArrayOutputStream header = new ByteArrayOutputStream();
			DataOutputStream h = new DataOutputStream(header);
			h.writeInt(size);
			h.writeInt(size);
			h.write(new byte[] { 8, 2, 0, 0, 0 }); // 8 bits, RGB, deflate, no filter set, no interlace
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(png);
			out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' });
			chunk(out, "IHDR", header.toByteArray());
			chunk(out, "IDAT", pixels.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return png.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes("US-ASCII");
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt(data.length);
		out.write(t);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
