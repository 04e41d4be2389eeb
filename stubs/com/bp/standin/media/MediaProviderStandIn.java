/* Stand-in for Android's media provider (authority "media"), which the host answers on a device: MediaStore.scanFile's "scan_file" call and inserts, each given the next id. */
package com.bp.standin.media;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

public class MediaProviderStandIn extends ContentProvider {

	/** Scanned absolute paths and inserted rows; an entry's id is its place here plus one. */
	private final List<Object> entries = new ArrayList<Object>();

	/** "scan_file" with the file's absolute path as arg: a Bundle with the file's content Uri under EXTRA_STREAM. */
	@Override
	public synchronized Bundle call(String method, String arg, Bundle extras) {
		// Other methods give null here; the device's media provider answers more calls.
		if (!"scan_file".equals(method)) {
			return null;
		}
		if (!entries.contains(arg)) {
			entries.add(arg);
		}
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, MediaStore.Files.getContentUri("external", entries.indexOf(arg) + 1));
		return out;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Always null here; on a device, media queries give a Cursor.
		return null;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	/** A new row (as MediaStore.Images.Media.insertImage makes for the gallery): its Uri with its id. */
	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		entries.add(values);
		return ContentUris.withAppendedId(uri, entries.size());
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Deletes nothing, unlike the device's provider.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
