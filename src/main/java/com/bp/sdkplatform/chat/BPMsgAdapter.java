/*
 * Binds BPMessageCenterInfo rows to list items for the message center. The adapter keeps whatever
 * list reference it was given or last passed to setData, so the caller's later edits to that list
 * show on the next notify. Each item view carries a Holder in its tag, filled once when inflated
 * and reused when recycled. Avatars load asynchronously through the ImageLoader singleton with
 * rounded corners and memory and disk caching, and fade in only the first time a URI finishes
 * loading.
 */
package com.bp.sdkplatform.chat;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bp.sdkplatform.util.DateUtil;
import com.bp.sdkplatform.util.MResource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class BPMsgAdapter extends BaseAdapter {

    private Context context;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mDisplayOtion;
    private List<BPMessageCenterInfo> mMessageCenterInfos = null;
    private LayoutInflater layoutInflater;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public BPMsgAdapter(Context context, List<BPMessageCenterInfo> messageCenterInfos) {

        this.context = context;
        this.mImageLoader = ImageLoader.getInstance();
        // Corner radius 8 for every avatar; the options are built once per adapter and shared by
        // all rows.
        this.mDisplayOtion = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
                .displayer(new RoundedBitmapDisplayer(8)).build();

        this.mMessageCenterInfos = messageCenterInfos;

        layoutInflater = LayoutInflater.from(this.context);
    }

    /**
     * Replaces the list reference without copying it, then redraws the visible rows.
     */
    public void setData(List<BPMessageCenterInfo> messageCenterInfos){
        this.mMessageCenterInfos = messageCenterInfos;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.mMessageCenterInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder = null;

        // Inflates with a null parent, so the layout root's params are not applied here; a
        // recycled view brings its Holder back from the tag.
        if (convertView == null) {
            holder = new Holder();
            convertView = layoutInflater.inflate(MResource.findLayout(context, "bp_adapter_msg_center"), null);
            holder.headIcon = (ImageView) convertView.findViewById(MResource.findViewId(context, "rank_hero_list_view_image"));
            holder.nickName = (TextView) convertView.findViewById(MResource.findViewId(context, "rece_name"));
            holder.content = (TextView) convertView.findViewById(MResource.findViewId(context, "new_rece"));
            holder.time = (TextView) convertView.findViewById(MResource.findViewId(context, "news_date"));
            holder.tipsNum = (TextView) convertView.findViewById(MResource.findViewId(context, "rece_num"));
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        BPMessageCenterInfo msgInfo = mMessageCenterInfos.get(position);
        String userIcon = msgInfo.getImages();
        String nickName = msgInfo.getNickname();
        String content = msgInfo.getContent();
        String time = msgInfo.getTime();
        String status = msgInfo.getStatus();
        String count = msgInfo.getCount();

        // A recycled row issues a new display request for its image view, so the avatar is
        // replaced when that load completes.
        mImageLoader.displayImage(userIcon, holder.headIcon, mDisplayOtion, animateFirstListener);
        holder.nickName.setText(nickName != null ? nickName : "");
        holder.content.setText(content != null ? content : "");
        // The stored time text is handed to DateUtil for formatting.
        holder.time.setText(DateUtil.strToDateFormat(time));

        // Status "0" means unread: the badge shows the stored count, e.g. "1" for the seeded
        // service row; INVISIBLE for read rows keeps the badge's space so the other texts do not
        // shift.
        if ("0".equals(status)) {
            holder.tipsNum.setVisibility(View.VISIBLE);
            holder.tipsNum.setText(count);
        } else {
            holder.tipsNum.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        /**
         * Static and synchronized: shared by all adapters in the process, written from image
         * loader callbacks, and it only grows.
         */
        static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                // A URI fades in over 500 ms on its first completed load; later loads, including
                // ones from cache, show without animation.
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
        }
    }

    class Holder {
        ImageView headIcon;
        TextView nickName;
        TextView content;
        TextView time;
        TextView tipsNum;
    }


}
