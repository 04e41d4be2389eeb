/* Stand-in for the pull-to-refresh library (com.handmark.pulltorefresh.library): the list inside PullToRefreshListView. */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.widget.ListView;

public class MyListView extends ListView {

	public MyListView(Context context) {
		super(context);
	}
}
