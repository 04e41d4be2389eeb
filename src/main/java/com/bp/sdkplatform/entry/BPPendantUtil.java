/*
 * Keeps one floating pendant view per context class in a map of soft references. Show, hide and
 * remove find the entry by the context's class string, so two instances of the same Activity class
 * share one pendant. Show creates a pendant at (0,0) when none exists. The new-message methods
 * save a per-uid preference flag and update every pendant view that is still alive.
 */
package com.bp.sdkplatform.entry;

import android.content.Context;

import com.bp.sdkplatform.share.BPFloatingPendantView;
import com.bp.sdkplatform.share.BPPendantPrefUtil;
import com.bp.sdkplatform.util.BPUserInfo;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BPPendantUtil {

    private static BPPendantUtil mPendantUtil;
    /**
     * The key is context.getClass().toString(). SoftReference lets the garbage collector clear a
     * view under memory pressure; a cleared entry stays in the map until BPRemovePendant runs.
     */
    private Map<String, SoftReference<BPFloatingPendantView>> mPendants = new HashMap<String, SoftReference<BPFloatingPendantView>>();

    public static BPPendantUtil getInstance() {
        if (null == mPendantUtil) {
            mPendantUtil = new BPPendantUtil();
        }

        return mPendantUtil;
    }

    /**
     * 初始化浮标
     *
     * @param context ：上下文
     * @param iconX   ：x轴坐标
     * @param iconY   : y轴坐标
     */

    public void BPInitPendant(Context context, int iconX, int iconY) {
        SoftReference<BPFloatingPendantView> sr = mPendants.get(context.getClass().toString());
        // Init does nothing when an entry exists, even if its view was already cleared. In that
        // case show finds null and shows nothing until the pendant is removed and created again.
        if (null == sr) {
            BPFloatingPendantView floatingPendantView = new BPFloatingPendantView(context, iconX, iconY);
            mPendants.put(context.getClass().toString(), new SoftReference<BPFloatingPendantView>(floatingPendantView));
        }
    }

    /**
     * 展示浮标
     */

    public void BPShowPendantWindow(Context context) {
        SoftReference<BPFloatingPendantView> sr = mPendants.get(context.getClass().toString());
        if (null == sr) {
            BPInitPendant(context, 0, 0);
            // After BPInitPendant the map holds an entry for this class, so the recursive call
            // takes the else branch and recurses only once.
            BPShowPendantWindow(context);
        } else {
            BPFloatingPendantView floatingPendantView = sr.get();
            if (null != floatingPendantView) {
                floatingPendantView.showWindow();
            }

        }

    }

    /**
     * 隐藏浮标
     */

    public void BPHidePendantWindow(Context context) {
        SoftReference<BPFloatingPendantView> sr = mPendants.get(context.getClass().toString());
        if (null != sr) {
            BPFloatingPendantView floatingPendantView = sr.get();
            if (null != floatingPendantView) {
                floatingPendantView.hideWindow();
            }
        }
    }

    /**
     * 移除浮标
     */
    public void BPRemovePendant(Context context) {
        SoftReference<BPFloatingPendantView> sr = mPendants.get(context.getClass().toString());
        if (null != sr) {
            BPFloatingPendantView floatingPendantView = sr.get();
            if (null != floatingPendantView) {
                floatingPendantView.removeWindow();
            }
            // The entry is removed even when its view was already cleared, so a later init can
            // create a new pendant.
            mPendants.remove(context.getClass().toString());
        }
    }

    /**
     * 消息来的时候
     */

    public void BPPendantShowNew(Context context) {
        // With uid "123" the key is "new_msg123" and the value is "new". Views that have been
        // cleared are skipped.
        BPPendantPrefUtil.getInstance(context).setStringPref("new_msg" + BPUserInfo.getInstance().getUid(), "new");
        Set<Map.Entry<String, SoftReference<BPFloatingPendantView>>> entries = mPendants.entrySet();
        for (Map.Entry<String, SoftReference<BPFloatingPendantView>> entry : entries) {
            SoftReference<BPFloatingPendantView> value = entry.getValue();
            BPFloatingPendantView floatingPendantView = value.get();
            if (null != floatingPendantView) {
                floatingPendantView.setHasNewMsg(true);
                floatingPendantView.showNewMsg();
            }
        }
    }

    /**
     * 消息Icon消失
     */

    public void BPPendantDestroyNew(Context context) {
        // Sets the same per-uid key to "no_msg". Unlike the show method, this does not call
        // setHasNewMsg; it only calls destroyNewMsg on each view that is still alive.
        BPPendantPrefUtil.getInstance(context).setStringPref("new_msg" + BPUserInfo.getInstance().getUid(), "no_msg");
        Set<Map.Entry<String, SoftReference<BPFloatingPendantView>>> entries = mPendants.entrySet();
        for (Map.Entry<String, SoftReference<BPFloatingPendantView>> entry : entries) {
            SoftReference<BPFloatingPendantView> value = entry.getValue();
            BPFloatingPendantView floatingPendantView = value.get();
            if (null != floatingPendantView) {
                floatingPendantView.destroyNewMsg();
            }
        }

    }
}
