/*
 * Shows saved accounts as a drop-down popup under an anchor view, through one shared instance.
 * showWindow keeps the caller's list by reference and rebuilds the popup only when the entry count
 * changes. The inner adapter reads that shared list and shows each user name after DES decryption.
 * Row and delete taps go to the registered OnListItemClickListener. For a delete, the listener is
 * expected to change the list and then call notifyDataSetChanged. notifyDataSetChanged needs a
 * prior showWindow with at least one entry, because that call creates the adapter.
 */
package com.bp.sdkplatform.widget;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bp.sdkplatform.util.MResource;
import com.sdk.account.BPAccount;
import com.sdk.util.DES;

import java.util.ArrayList;

/**
 * 历史帐号下拉列表
 */
public class BPAccListView {
	/**
	 * item的点击事件处理
	 */
	public interface OnListItemClickListener {
		void itemClick(int position);
		void deleteClick(int position);
	}
	
	/**
	 * 关闭下拉列表的回调函数
	 */
	public interface OnPopWindowDismissClick {
		void callback();
	}

	private static BPAccListView instance = null;
	private PopupWindow mPopupWindow = null;
	private ListView mListView;
	private Context mContext;
	private AccListAdapter accListAdapter;
	private OnListItemClickListener mItemClickListener;
	private ArrayList<BPAccount> list;
	private int mSize = 0;

	private BPAccListView() {
	}

	/**
	 * Created on the first call. Every later call returns the same object, so the list, context
	 * and listener are shared by all callers.
	 */
	public static BPAccListView getInstance() {
		if (instance == null) {
			instance = new BPAccListView();
		}
		return instance;
	}

	public void showWindow(Context cx, ArrayList<BPAccount> list, View parent, final OnPopWindowDismissClick listener) {
		mContext = cx;
		this.list = list;
		int size = list.size();
		// An empty list shows nothing and leaves any earlier popup untouched.
		if (size >= 1) {
			// 条目有变化，需要重新生成popWindow
			if (mSize != size) {
				mSize = size;
				mPopupWindow = null;
			}
			
			if (mPopupWindow == null) {
				View view = LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "bp_acc_list"), null);
				mListView = (ListView) view.findViewById(MResource.findViewId(mContext, "acc_list"));
				accListAdapter = new AccListAdapter();
				mListView.setAdapter(accListAdapter);
				float ph = parent.getHeight();
				float height = 0;
				// Height is counted in anchor heights. With a 100 px anchor, 3 accounts give 400
				// px, and 5 or more are capped at 500 px.
				if (size > 4) {
					height = 5 * ph;
				} else {
					height = ((size + 1) * ph);
				}
				int wdp = parent.getWidth();
				mPopupWindow = new PopupWindow(view, wdp, (int) height);
				// The dismiss callback is captured when the popup is built, so a reused popup
				// keeps the listener from that earlier call.
				mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
					@Override
					public void onDismiss() {
						listener.callback();
					}
				});
			}

			mPopupWindow.setFocusable(true);
			mPopupWindow.setOutsideTouchable(true);
			// With a background set, outside touches can dismiss the focusable popup.
			mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			mPopupWindow.showAsDropDown(parent, 0, 5);

			// Re-registered on every show. A row tap reports its position and then closes the
			// popup.
			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
					if (mItemClickListener != null) {
						mItemClickListener.itemClick(position);
					}
					if (mPopupWindow != null) {
						// dismiss表示从屏幕上移除popupWindow,并未destroy
						mPopupWindow.dismiss();
					}
				}
			});
		}
	}

	private class AccListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						MResource.findLayout(mContext, "bp_acc_list_item"), null);
				holder = new ViewHolder();
				holder.groupItem = (TextView) convertView.findViewById(MResource.findViewId(mContext, "tv_name"));
				ImageView delBtn = (ImageView) convertView.findViewById(MResource.findViewId(mContext, "iv_delete"));
				// Final copy for the click handler. The handler reads position when the tap
				// happens, so it sees the row's current binding.
				final ViewHolder itemHolder = holder;
				delBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mItemClickListener != null) {
							// 使用当前绑定的位置, 视图复用后位置会变化
							mItemClickListener.deleteClick(itemHolder.position);
							
							// 如果长度小于1, 关闭下拉列表
							if (list.size() < 1) {
								if (mPopupWindow != null) {
									mPopupWindow.dismiss();
								}
							}
						}
					}
				});
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Updated on every bind, because recycled rows move to new positions.
			holder.position = position;
			try {
				String userName = list.get(position).getUserName();
				// If decryption throws, the trace is printed and setText is skipped, so a recycled
				// row keeps its old text.
				userName = DES.decryptDES(userName);
				holder.groupItem.setText(userName);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return convertView;
		}

	}

	private class ViewHolder {
		TextView groupItem;   // 用户名
		int position;         // 当前绑定的位置
	}

	public void notifyDataSetChanged() {
		accListAdapter.notifyDataSetChanged();
	}

	public void setOnListItemClickListener(OnListItemClickListener mItemClickListener) {
		this.mItemClickListener = mItemClickListener;
	}

}
