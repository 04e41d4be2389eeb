/*
 * Shows the current user's message-center list, read from the "messagecenter" SQLite table, and
 * keeps it in step with broadcasts. Construction seeds a customer service row when the user has
 * none and inflates the layout. Attaching to a window then registers the local receiver, binds
 * views and the adapter, and loads rows, in that order because loading needs the adapter and the
 * empty-state text. The row list is one ArrayList shared by reference with the adapter, so reloads
 * clear and refill it in place. Tapping a row marks it read in memory and in the table, broadcasts
 * "msgcenterToMenu", and opens chat for type 1.
 */
package com.bp.sdkplatform.chat;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v4.content.LocalBroadcastManager;

import com.bp.sdkplatform.common.BPCommonTitleView;
import com.bp.sdkplatform.db.BPDBUtil;
import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.view.BPViewHelper;
import com.handmark.pulltorefresh.library.MyListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class BPMessageCenterView extends LinearLayout {

    private Context mContext = null;
    private BPCommonTitleView commonTitleView = null;
    private PullToRefreshListView mPullRefreshListView = null;
    private MyListView mListView = null;
    private TextView mNoMessageTips = null;
    /**
     * Handle from the BPDBUtil singleton, set in init and used for every query, insert and update
     * in this view.
     */
    private SQLiteDatabase db = null;
    private BPMsgAdapter msgAdapter = null;

    /**
     * Same list instance the adapter holds: getMessage refills it and onItemClick edits its
     * entries in place, so both always see one copy.
     */
    private ArrayList<BPMessageCenterInfo> mMessageCenterInfos = new ArrayList<BPMessageCenterInfo>();
    private ChatBroadCastReceiver mChatBroadCastReceiver = null;
    private BPDBUtil dbUtil = null;
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position is offset by one because of the pull-to-refresh header
            mMessageCenterInfos.get(position - 1).setCount("0");
            mMessageCenterInfos.get(position - 1).setStatus("1");
            // Re-notifies the adapter so the badge hides at once, before the reload driven by the
            // broadcast below.
            msgAdapter.setData(mMessageCenterInfos);
            // Written to the table too: this view's own receiver also handles "msgcenterToMenu"
            // and reloads the list from it.
            BPMessageCenterInfo info = mMessageCenterInfos.get(position - 1);
            ContentValues cv = new ContentValues();
            cv.put("status", "1");
            cv.put("count", "0");
            // Matches the row by uid, fid and type together; for example, the seeded service row
            // has type "1" and fid equal to the game id.
            db.update("messagecenter", cv, "uid=? and fid=? and type=?", new String[]{info.getUid(), info.getFid(), info.getType()});
            sendBroadCast("msgcenterToMenu");
            String type = mMessageCenterInfos.get(position -1).getType();
            // Only type 1, the customer service row seeded by setdefaultMsg, opens a chat; other
            // types are only marked read.
            switch (Integer.parseInt(type)) {
                case 1:
                    BPChatParams params = new BPChatParams();
                    params.setEnterFlag("msgCenter");
                    BPPlatformEntry.getInstance().startChat(mContext.getApplicationContext(),params);
                    break;
                default:
                    break;
            }
        }
    };
    private AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Returning true consumes the long press, so it does nothing and no click follows it.
            return true;
        }
    };
    private View.OnClickListener mOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Exits the platform first, then steps the view helper back to the previous view.
            BPPlatformEntry.getInstance().BPDoExit();
            BPViewHelper.showPrevious(mContext);
        }
    };

    public BPMessageCenterView(Context context) {
        super(context);
        this.mContext = context;
        dbUtil = BPDBUtil.getInstance();
        init();
    }

    /**
     * Runs from the constructor, before attachment; seeding needs db, so db is set first, and the
     * inflated layout is added as children of this LinearLayout.
     */
    private void init(){
        db = dbUtil.getSqLiteDatabase();
        setdefaultMsg();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        inflater.inflate(MResource.findLayout(mContext, "bp_msgcenter"),this);
    }

    @Override
    protected void onAttachedToWindow() {
        // Registered before the first load; onDetachedFromWindow unregisters it, and each later
        // attach registers a fresh receiver.
        registerChatBroadCastReceiver();
        initViews();
        getMessage();
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        unregisterRecevier();
        super.onDetachedFromWindow();
    }

    private void unregisterRecevier(){
        // The null check plus the reset make a repeated detach do nothing.
        if(mChatBroadCastReceiver != null){
            LocalBroadcastManager.getInstance(mContext).unregisterReceiver(mChatBroadCastReceiver);
            mChatBroadCastReceiver = null;
        }
    }

    private void initViews(){
        changeTitle();

        mNoMessageTips = (TextView)findViewById(MResource.findViewId(mContext, "no_message_tips"));
        mPullRefreshListView = (PullToRefreshListView)findViewById(MResource.findViewId(mContext,"msgcenter_info_listView"));
        // The label shows the moment the views were bound, as an abbreviated date and time.
        mPullRefreshListView.setLastUpdatedLabel(DateUtils.formatDateTime(
                mContext.getApplicationContext(), System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_ABBREV_ALL));
        // Both pull directions only close the refresh indicator after 500 ms; neither reloads
        // rows, which come from getMessage and broadcasts.
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    @Override
                    public void onPullDownToRefresh(PullToRefreshBase refreshView) {

                        mPullRefreshListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mPullRefreshListView.onRefreshComplete();
                            }
                        }, 500);

                    }

                    @Override
                    public void onPullUpToRefresh(PullToRefreshBase refreshView) {

                        mPullRefreshListView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mPullRefreshListView.onRefreshComplete();

                            }
                        }, 500);
                    }
                });
        // A new adapter is created on each attach over the same shared list, so a reattached view
        // rebinds the same data.
        mListView = (MyListView)mPullRefreshListView.getRefreshableView();
        msgAdapter = new BPMsgAdapter(mContext,mMessageCenterInfos);
        mListView.setAdapter(msgAdapter);
        mListView.setOnItemClickListener(onItemClickListener);
        mListView.setOnItemLongClickListener(onItemLongClickListener);

    }


    /**
     * Needs initViews to have run first, since it touches mNoMessageTips and msgAdapter.
     */
    private void getMessage() {
        mMessageCenterInfos.clear();
        Cursor cur = null;
        try {
            // Selects only the current uid's rows, ordered by the time column descending; the
            // column set matches the setters below.
            cur = db.query("messagecenter",
                    new String[]{"count", "type", "fid", "image",
                            "status", "nickname", "content",
                            "time", "uid"}, "uid=?",
                    new String[]{BPUserInfo.getInstance().getUid()}, null,
                    null, "time desc");
            Log.i("", "getMessage" + cur.getCount() + cur);
            // Each row becomes one BPMessageCenterInfo; values are read as strings, so count,
            // status, type and time stay text.
            while (cur != null && cur.moveToNext()) {
                BPMessageCenterInfo messageCenterInfo = new BPMessageCenterInfo();
                messageCenterInfo.setCount(cur.getString(cur
                        .getColumnIndex("count")));
                messageCenterInfo
                        .setFid(cur.getString(cur.getColumnIndex("fid")));
                messageCenterInfo.setNickname((cur.getString(cur
                        .getColumnIndex("nickname"))));
                messageCenterInfo.setImages(cur.getString(cur
                        .getColumnIndex("image")));
                messageCenterInfo.setContent(cur.getString(cur
                        .getColumnIndex("content")));
                messageCenterInfo.setStatus(cur.getString(cur
                        .getColumnIndex("status")));
                messageCenterInfo
                        .setType(cur.getString(cur.getColumnIndex("type")));
                messageCenterInfo
                        .setTime(cur.getString(cur.getColumnIndex("time")));
                messageCenterInfo
                        .setUid(cur.getString(cur.getColumnIndex("uid")));

                mMessageCenterInfos.add(messageCenterInfo);
            }
            // An empty result shows the no-message tip instead of rows.
            if (mMessageCenterInfos.size() == 0) {
                mNoMessageTips.setVisibility(View.VISIBLE);
            } else {
                mNoMessageTips.setVisibility(View.GONE);
            }
            msgAdapter.setData(mMessageCenterInfos);
        } catch (Exception e) {

        } finally {
            // The cursor is closed whether loading finished or threw; an exception ends loading
            // with the rows read so far.
            if (cur != null) {
                cur.close();
            }
        }

    }


    private void changeTitle(){
        commonTitleView = (BPCommonTitleView)findViewById(MResource.findViewId(mContext, "bp_common_title_view"));
        // The left button leads back to the game through mOnClickListener; the centre title comes
        // from a string resource.
        commonTitleView.setLeftBtnText("回游戏");
        commonTitleView.setCenterTitle(MResource.findString(mContext, "bp_messagecenter_title"));
        commonTitleView.setLeftBtnOnClickListener(mOnClickListener);
    }
    /**
     * 注册广播。
     */
    private void registerChatBroadCastReceiver() {

        this.mChatBroadCastReceiver = new ChatBroadCastReceiver();
        IntentFilter filter = new IntentFilter();
        // The same action string sendBroadCast uses, so this receiver also hears this view's own
        // "msgcenterToMenu".
        filter.addAction("greatgame.online.service");
        LocalBroadcastManager.getInstance(mContext).registerReceiver(mChatBroadCastReceiver, filter);

    }


    /**
     * BroadCastReceiver
     *
     */
    public class  ChatBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String sysMsgType = intent.getStringExtra("systype");

            // Six chat and system message types reload the list, "markReaded" is received without
            // action, and "msgcenterToMenu" also reloads; any other value does nothing.
            if (sysMsgType.equals("personalChat")
                    || "checkUserInfo".equals(sysMsgType)
                    || "attentionUser".equals(sysMsgType)
                    || "gameInfo".equals(sysMsgType)
                    || "systemInfo".equals(sysMsgType)
                    || "groupinvite".equals(sysMsgType)) {
                getMessage();
            } else if (sysMsgType.equals("markReaded")) {

            } else if ("msgcenterToMenu".equals(sysMsgType)) {
                getMessage();
            }
        }

    }

    /**
     * 发送广播
     * @param systemMsgType
     */
    private void sendBroadCast(String systemMsgType) {
        // LocalBroadcastManager keeps the intent inside this app process.
        Intent intent = new Intent();
        intent.setAction("greatgame.online.service");
        intent.putExtra("systype", systemMsgType);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * 客服消息
     */
    private void setdefaultMsg() {
        // Seeds the customer service entry only when the table holds no rows for this uid.
        // It is stored as type "1", status "0" and count "1", so the list shows an unread badge of
        // 1.
        Cursor cursor = null;
        try {
            String myUid = BPUserInfo.getInstance().getUid();
            String fid = BPUserInfo.getInstance().getGameId();

            ContentValues cvalue = new ContentValues();
            // Stored in whole seconds as text, e.g. 5500 ms gives "5".
            cvalue.put("time", "" + System.currentTimeMillis() / 1000);
            cvalue.put("status", "0");
            cvalue.put("nickname", BPUserInfo.getInstance().getGameName()
                    + " 客服");
            cvalue.put("type", "1");
            cvalue.put("image", BPUserInfo.getInstance().getGameIconUrl());
            cvalue.put("fid", fid);
            cvalue.put("uid", myUid);
            cvalue.put("count", "1");

            // Any existing row for this uid, of any type, prevents seeding, so the service entry
            // is written at most once while rows remain.
            cursor = db.query("messagecenter", null, "uid=?",
                    new String[]{myUid}, null, null, null);
            if (cursor == null || cursor.getCount() < 1) {
                String welcomMsg = "您好，我是"
                        + BPUserInfo.getInstance().getGameName()
                        + "客服，很高兴为您服务。您有任何问题都可以直接找我，也可以点击右上角的“更多“选择”智能回答“，获得更多的帮助";

                cvalue.put("content", welcomMsg);
                db.insert(
                        "messagecenter", null,
                        cvalue);
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

    }
}
