/*
 * Maps a resource name and type to its id in the context's own package using getIdentifier.
 * getIdentifier returns 0 when no such resource exists, and every finder passes that 0 through
 * unchanged, so a misspelt name shows up as id 0 rather than as an exception.
 */
package com.bp.sdkplatform.util;

import android.content.Context;

/**
 * 按名字查找资源id: 资源放在宿主应用的包里, 运行时用 getIdentifier 查找
 */
public class MResource {

	private static int find(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static int findLayout(Context context, String name) {
		return find(context, name, "layout");
	}

	public static int findViewId(Context context, String name) {
		return find(context, name, "id");
	}

	public static int findString(Context context, String name) {
		return find(context, name, "string");
	}

	public static int findDrawable(Context context, String name) {
		return find(context, name, "drawable");
	}

	public static int findAnim(Context context, String name) {
		return find(context, name, "anim");
	}

	public static int findStyle(Context context, String name) {
		return find(context, name, "style");
	}

	public static int findArray(Context context, String name) {
		return find(context, name, "array");
	}
}
