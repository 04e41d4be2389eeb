/*
 * Previews a list of image URLs as a swipeable pager, with one zoomable PhotoView per page and a
 * row of indicator dots. initPhotos fills the shared photoList, tells the adapter, jumps to the
 * chosen page and draws the dots. The page-change listener redraws the dots on every selection.
 * Each page loads its image through BPImageLoader with shared display options, and tapping an
 * image finishes the hosting Activity.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bp.sdkplatform.chat.BPChatHelper;
import com.bp.sdkplatform.chat.BPImageOptions;
import com.bp.sdkplatform.util.BPImageLoader;
import com.bp.sdkplatform.util.MResource;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

@SuppressLint("NewApi")
public class BPImagePreview extends LinearLayout {

    private Context context = null;// 上下文

    private ViewPager pager = null;
    private DisplayImageOptions imageOptions = null;

    /**
     * The adapter reads this list directly. addAll appends, so repeated initPhotos calls
     * accumulate entries.
     */
    private ArrayList<String> photoList = new ArrayList<String>();
    /**
     * Start page requested by the last initPhotos call.
     */
    private int position = 0;

    private ImageAdapter imageAdapter = null;
    private LinearLayout indicatorLayout = null;

    public BPImagePreview(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public BPImagePreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    /**
     * The options must exist before the adapter is set, and the pager must exist before the
     * listener is attached.
     */
    private void init() {
        initBasci();
        initViews();
        initListeners();
    }

    /**
     * Display options with a default chat-picture drawable, shared by every page.
     */
    private void initBasci() {
        imageOptions = BPImageOptions.initImageOptions(MResource.findDrawable(
                context, "bp_default_chat_pic"));
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(
                MResource.findLayout(context, "bp_image_pre_view"), this);
        indicatorLayout = (LinearLayout) findViewById(MResource.findViewId(
                context, "indicater_layout"));
        pager = (ViewPager) findViewById(MResource.findViewId(context,
                "f_pager"));
        imageAdapter = new ImageAdapter();
        pager.setAdapter(imageAdapter);
    }

    private void initListeners() {
        pager.setOnPageChangeListener(onPageChangeListener);
    }

    /**
     * notifyDataSetChanged runs before setCurrentItem so the pager knows the new page count when
     * it moves.
     */
    public void initPhotos(ArrayList<String> photoUrlList, int position) {
        this.photoList.addAll(photoUrlList);
        this.position = position;
        imageAdapter.notifyDataSetChanged();
        // Set to the new list's size only, and used as both the window size and the total for the
        // dots.
        count = photoUrlList.size();
        pager.setCurrentItem(this.position);
        generatePageControl(this.position);
    }

    /**
     * 从URL中加载图片
     * 
     * @param url
     * @return
     */
    public Drawable loadImageFromUrl(String url) {
        // Blocks while fetching the URL and returns null if any step throws.
        Drawable drawable = null;
        try {
            URL netUrl = new URL(url);
            InputStream in = (InputStream) netUrl.getContent();
            drawable = Drawable.createFromStream(in, "src");
            in.close();
        } catch (Exception e) {
        }

        return drawable;
    }

    /************************************** 滑动效果实现方法 **************************************/
    /**
     * viewpager滑动事件监听
     */
    ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
        // The dots are rebuilt from scratch on every selection, with no incremental state kept.
        public void onPageSelected(int index) {
            generatePageControl(index);

        }

        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * Total number of dots. It is zero until initPhotos runs.
     */
    private int count = 0;

    private void generatePageControl(int currentIndex) {
        // Clears the old dots first. With a count of 0 or 1 the row then stays empty.
        indicatorLayout.removeAllViews();
        int pageNum = count;// 每页显示个数
        int pageNo = currentIndex + 1;// 第几页
        int pageSum = count;// 总页数
        if (pageSum > 1) {
            // Computes the first index of the window holding the current page. With count 4, pages
            // 3 and 4 both give 0: 3%4≠0 gives 0*4, and 4%4==0 gives (1-1)*4.
            int currentNum = (pageNo % pageNum == 0 ? pageNo / pageNum - 1
                    : pageNo / pageNum)
                    * pageNum;// 当前起始的条数索引数。
            // 处理当第一页时 currentNum为负数的状况
            if (currentNum < 0) {
                currentNum = 0;
            }
            // A left arrow is added only when the page number lies past the first window.
            if (pageNo > pageNum) {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(MResource.findDrawable(context,
                        "bp_image_zuo"));
                indicatorLayout.addView(imageView);
            }
            // Adds one dot per page in the window. The dot for the current page uses the selected
            // drawable, and each dot has a 16-pixel right margin.
            for (int i = 0; i < pageNum
                    && (currentNum + i + 1 <= pageSum && pageSum >= 2); i++) {
                // 添加子类页码按钮
                ImageView imageView = new ImageView(context);
                if (currentNum + i + 1 == pageNo) {
                    imageView.setImageResource(MResource.findDrawable(context,
                            "bp_pre_image_indicator_p"));
                } else {
                    imageView.setImageResource(MResource.findDrawable(context,
                            "bp_pre_image_indicator_n"));
                }
                LinearLayout.LayoutParams sp_params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                sp_params.rightMargin = 16;
                imageView.setLayoutParams(sp_params);

                indicatorLayout.addView(imageView);
            }
            // A right arrow is added only when pages remain after the window.
            if (pageSum > currentNum + pageNum) {
                ImageView imageView = new ImageView(context);
                imageView.setImageResource(MResource.findDrawable(context,
                        "bp_image_you"));
                indicatorLayout.addView(imageView);
            }
        }
    }

    /**
     * Each page is its own inflated view, and that view also serves as the pager key.
     */
    class ImageAdapter extends PagerAdapter {

        // 返回页数
        @Override
        public int getCount() {
            return photoList.size();
        }

        // 判断返回的view是不是当前显示的view
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Works because instantiateItem returns the page view itself as its key.
            return arg0.equals(arg1);
        }

        // 销毁view
        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            container.removeView((View) obj);
        }

        // 创建一个view
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching, then added by hand with match-parent size.
            View view = LayoutInflater.from(context).inflate(
                    MResource.findLayout(context, "bp_image_pre_adapter_view"),
                    container, false);
            PhotoView photoView = (PhotoView) view
                    .findViewById(MResource.findViewId(context, "f_photoview"));
            String url = photoList.get(position);

            // Removes every "small_" occurrence so the full image is loaded, for example
            // "small_a.jpg" becomes "a.jpg".
            String smallFlag = "small_";
            if (BPChatHelper.isNotNull(url) && url.contains(smallFlag)) {
                url = url.replace(smallFlag, "");
            }
            BPImageLoader.displayImage(url, photoView, imageOptions);
            container.addView(view, LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            // A tap casts the context to Activity and finishes it, so this view needs an Activity
            // context.
            photoView
                    .setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                        @Override
                        public void onViewTap(View view, float x, float y) {
                            ((Activity) context).finish();
                        }
                    });
            return view;
        }
    }

    /**
     * Both window hooks only call super.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

    }
}
