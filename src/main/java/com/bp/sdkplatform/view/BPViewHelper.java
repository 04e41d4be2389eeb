/*
 * Static navigation for the platform's ViewFlipper. mArrayID maps each screen constant from 0 to
 * 30 to the flipper child index where its view was added, and mRouteList is the stack of screens
 * shown. showNext builds a screen with createView on first use, appends it to the flipper, records
 * its slot, pushes a ViewItem and flips to it. showPrevious pops the top entry and flips back to
 * the one below, rebuilding that view if its child is gone. All state is static and shared by
 * every caller, and cleanUp resets it.
 */
package com.bp.sdkplatform.view;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ViewFlipper;

import com.bp.sdkplatform.activity.BPPlatformActivity;
import com.bp.sdkplatform.chat.BPMessageCenterView;
import com.bp.sdkplatform.share.BPShareView;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;

import java.util.ArrayList;

public class BPViewHelper {
    public static final int view_platform = 0;
    public static final int view_hero_rank = 1;
    public static final int view_user_info = 2;
    public static final int view_acc_manager = 3;
    public static final int view_acc_bind = 4;
    public static final int view_pw_bind =5;
    public static final int view_pw_bind_phone = 6;
    public static final int view_pw_bind_mail = 7;
    public static final int view_fix_password = 8;
    public static final int view_set_pay_pw = 9;
    public static final int view_find_password = 10;
    public static final int view_acc_bind_sina = 11;
    public static final int view_acc_bind_qq = 12;
    public static final int view_fix_pay_pwd = 13;
    public static final int view_nearby_person = 14;
    public static final int view_bug_list = 15;
    public static final int view_bug_detail = 16;
    public static final int view_bug_submit = 17;
    public static final int view_pay_center = 18;
    public static final int view_pay_detail = 19;
    public static final int view_pay_introduce = 20;
    public static final int view_pay_recharge = 21;
    public static final int view_gift_center = 22;
    public static final int view_gift_detail = 23;
    public static final int view_register_by_third = 24;
    public static final int view_share = 25;
    public static final int view_forum = 26;
    public static final int view_strategy = 27;
    public static final int view_trends = 28;
    public static final int view_message_center = 29;
    public static final int view_fix_user_name = 30;

    /**
     * Size of mArrayID, one slot per screen constant, so it must stay one more than the largest
     * view_ id (30).
     */
    private static final int max_length = 31;
    /**
     * Maps a screen id to a flipper child index, or -1 when the screen has never been added.
     * Example: if the flipper holds 2 children when view_share is first shown, mArrayID[25]
     * becomes 2.
     */
    private static int mArrayID[];
    /**
     * Back stack of shown screens, with the last element on display; showPrevious needs at least
     * two entries to go back.
     */
    static ArrayList<ViewItem> mRouteList = new ArrayList<ViewItem>();

    static {
        // Runs once at class load so mArrayID exists before getView or showNext index into it.
        cleanUp();
    }

    /**
     * Screen id now shown, or -1 after cleanUp; a request for the same id as this one is ignored.
     */
    public static int currentId = -1;

    /**
     * When true, a back press with fewer than two route entries finishes the hosting Activity
     * instead of only returning false.
     */
    public static boolean isOutSNS = false;

    /**
     * Resets the back stack, the current screen and every slot to -1. It does not remove children
     * from viewFlipper, so later showNext calls append new views at new indices.
     */
    public static void cleanUp() {
        mRouteList.clear();
        currentId = -1;
        mArrayID = new int[max_length];

        for (int i = 0; i < max_length; ++i) {
            mArrayID[i] = -1;
        }
    }

    /**
     * Read once during class initialisation, so it holds the flipper BPPlatformActivity returned
     * at that moment unless this public field is reassigned.
     */
    public static ViewFlipper viewFlipper = BPPlatformActivity.getViewFlipper();

    /**
     * Slide-left pair used when entering view_user_info; animation resources are looked up by name
     * through MResource.
     */
    private static void setLeftAnim(ViewFlipper v, Context c) {
        v.setInAnimation(c, MResource.findAnim(c, "bp_push_left_in"));
        v.setOutAnimation(c, MResource.findAnim(c, "bp_push_left_out"));
    }

    /**
     * Mirror of setLeftAnim, used by showPrevious when leaving view_user_info.
     */
    private static void setRightAnim(ViewFlipper v, Context c) {
        v.setInAnimation(c, MResource.findAnim(c, "bp_push_right_in"));
        v.setOutAnimation(c, MResource.findAnim(c, "bp_push_right_out"));
    }

    /**
     * Sets only the in animation; the out animation keeps whatever was set last.
     */
    private static void setBottomShowAnim(ViewFlipper v, Context c) {
        v.setInAnimation(c, MResource.findAnim(c, "bp_slide_in_from_bottom"));
    }

    /**
     * Returns null when the id is outside 0..30, when the screen was never added, or when the
     * flipper has no child at the recorded index.
     */
    public static View getView(int id) {
        if (id > max_length - 1 || id < 0) return null;
        if (mArrayID[id] != -1 && viewFlipper.getChildAt(mArrayID[id]) != null) {
            return viewFlipper.getChildAt(mArrayID[id]);
        }

        return null;
    }
    
    public static Boolean showPrevious(Context c) {

        // On the find-password screen the view gets the back press first: if checkPopupWindow
        // returns true, back is consumed and the route stays as it is.
        if (currentId == view_find_password) {
            BPFindPasswordView view = (BPFindPasswordView) viewFlipper.getChildAt(mArrayID[currentId]);
            if (view.checkPopupWindow()) {
                return true; // 关闭popup,不执行其他动作
            }
        }
        int len = mRouteList.size();
        // With only the root screen, or nothing, on the stack there is nowhere to go back to;
        // false tells the caller back was not handled here.
        if (len < 2) {
            if (isOutSNS) {
                ((Activity) c).finish();
                ((Activity) c).overridePendingTransition(0, MResource.findAnim(c, "bp_slide_out_to_bottom"));
            }

            return false;
        }

        // The target is the entry just below the top. If it is the same screen as the current one,
        // back counts as handled without flipping or popping.
        ViewItem item = mRouteList.get(len - 2);
        if (currentId == item.viewId) return true;

        // Leaving user info reverses its slide-left entry. Every other screen slides out to the
        // bottom over a still incoming view, which undoes the bottom slide-in set by showNext.
        if (view_user_info == currentId) {
            setRightAnim(viewFlipper, c);
        } else {
            viewFlipper.setInAnimation(c, MResource.findAnim(c, "bp_no_change_animation"));
            viewFlipper.setOutAnimation(c, MResource.findAnim(c, "bp_slide_out_to_bottom"));
        }

        currentId = item.viewId;
        // item.id is the child index recorded when the screen was pushed. If that child is gone,
        // the view is rebuilt and put back at the same index so mArrayID stays valid.
        View view = viewFlipper.getChildAt(item.id);

        if (view == null) {
            view = createView(item.viewId, c);
            viewFlipper.addView(view, item.id);
        }
        // Drops the top entry, so the entry at len - 2 becomes the new top and is the one
        // displayed.
        mRouteList.remove(len - 1);
        viewFlipper.setDisplayedChild(item.id);
        return true;
    }

    /**
     * Pushes screen id onto the route and displays it, building its view on first use.
     */
    public static void showNext (int id, Context c) {
        // A repeat request for the current screen is ignored, so it is not pushed twice in a row.
        if (currentId == id) return;
        currentId = id;
        if (id > max_length - 1 || id < 0) return;
        // 已经添加到Flipper里的View不再添加
        if (mArrayID[id] == -1 || mArrayID[id] != -1 && viewFlipper.getChildAt(mArrayID[id]) == null) {
            View view = createView(id, c);
            // createView returns null for ids it has no case for, such as view_platform or
            // view_pay_center; nothing is pushed or shown then.
            if (view == null) {
                return;
            }
            
            // 若该items已经添加至Flipper里，看是否manager移除该items。
            // 若移除则重新添加一次，若未移除则直接setDisplayedChild
            if (mArrayID[id] != -1) {
                viewFlipper.addView(view, mArrayID[id]);
            } else {
                // The new child goes at the end, so its index is the count before adding. With 3
                // children the new view gets index 3.
                int num = viewFlipper.getChildCount();
                viewFlipper.addView(view);
                mArrayID[id] = num;
            }
        } else {
            // An already built bug-submit screen only logs here and its view is reused as it is.
            if (id == view_bug_submit) {
                Log.d("111", "bugView resetData");
            }
        }

        // A new entry is pushed even when the screen is already lower in the route, so the stack
        // can hold the same screen more than once.
        ViewItem item = new ViewItem();
        item.id = mArrayID[id];
        item.viewId = id;
        mRouteList.add(item);
        
        // user_info占用SlideRight，只需在showPrevious里跳回 不需设置回来
        if (view_user_info == id) {
            setLeftAnim(viewFlipper, c);
        } else {
            // Default entry: the new screen slides up from the bottom while the old one stays
            // still.
            viewFlipper.setInAnimation(c, MResource.findAnim(c, "bp_slide_in_from_bottom"));
            viewFlipper.setOutAnimation(c, MResource.findAnim(c, "bp_no_change_animation"));
        }
        viewFlipper.setDisplayedChild(mArrayID[id]);
    }

    /**
     * Same push and build steps as showNext. Animations are set only when li is true, using the
     * slide-left pair; otherwise the flipper keeps the animations set last.
     */
    public static void showNext(int id, Context c, boolean li) {
        if (currentId == id) return;
        currentId = id;
        if (id > max_length - 1 || id < 0) return;

        // 已经添加到Flipper里的View不再添加
        if (mArrayID[id] == -1 || mArrayID[id] != -1 && viewFlipper.getChildAt(mArrayID[id]) == null) {
            View view = createView(id, c);
            if (view == null) {
                return;
            }
            
            // 若该items已经添加至Flipper里，看是否manager移除该items。
            // 若移除则重新添加一次，若未移除则直接setDisplayedChild
            if (mArrayID[id] != -1) {
                viewFlipper.addView(view, mArrayID[id]);
            } else {
                int num = viewFlipper.getChildCount();
                viewFlipper.addView(view);
                mArrayID[id] = num;
            }
        }

        ViewItem item = new ViewItem();
        item.id = mArrayID[id];
        item.viewId = id;
        mRouteList.add(item);

        if (li) {
            setLeftAnim(viewFlipper, c);
        }
        
        viewFlipper.setDisplayedChild(mArrayID[id]);
    }

    /**
     * Factory for the screen ids it has cases for. Every other id, including the pay and gift
     * screens, gives null, and showNext then shows nothing.
     */
    private static View createView(int id, Context c) {
        View view = null;
        switch (id) {
        
            case view_fix_user_name:
                view = new BPFixUserNameView(c);
                break;

                case view_user_info:
                    view = new BPUserInfoView(c);
                    break;
    
                case view_acc_manager:
                    view = new BPAccManagerView(c);
                    break;
                case view_message_center:
                    view = new BPMessageCenterView(c);
    
                    break;

            case view_find_password:
                view = new BPFindPasswordView(c);
                break;

            case view_fix_password:
                view = new BPFixPasswordView(c);
                break;

            case view_pw_bind_phone:
                view = new BPPasswordBindPhoneView(c);
                break;

            case view_pw_bind_mail:
                view = new BPPasswordBindMailView(c);
                break;

            case view_share:
                // 初始化参数
                String path = ((Activity) c).getIntent().getStringExtra("imagepath");
                view = new BPShareView(c, path);
                break;

            case view_forum:
                // 初始化参数
                int type = ((Activity) c).getIntent().getIntExtra("forum_type", 0);
                Log.d("111", "forum type = " + type);
                view = new BPForumView(c, type);

                break;

            case view_strategy:
                // 初始化参数
                int strategyType = ((Activity) c).getIntent().getIntExtra("forum_type", 0);
                view = new BPForumView(c, strategyType);
                break;

            case view_trends:
                // 初始化参数
                int trendsType = ((Activity) c).getIntent().getIntExtra("forum_type", 0);
                view = new BPForumView(c, trendsType);
                break;

            default:
                break;
        }
        return view;
    }
}
