/*
 * Welcome banner that inflates its layout into itself. setContent writes the user's name followed
 * by a fixed greeting. show fades the banner in, and a background thread waits 2 seconds, then
 * sends message 0. The handler fades the banner out and calls the optional DeleteListener.
 */
package com.bp.sdkplatform.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bp.sdkplatform.util.MResource;

@SuppressLint("HandlerLeak")
public class BPWelPopwin extends RelativeLayout{
	private RelativeLayout mView;
	private Context mContext;
	private Animation inAnima, outAnima;
	private TextView tv_content;
	
	/**
	 * With no Looper argument, the handler runs on the thread that built this view, so build it on
	 * the UI thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 0){
				mView.startAnimation(outAnima);
				if(listener != null){
					listener.callback();
				}
				
			}
			super.handleMessage(msg);
		}
	};
	
	public BPWelPopwin(Context context) {
		super(context);
		mContext = context;
		init();
	}
	
	public BPWelPopwin(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}

	private void init(){
		// Passing this as root attaches the layout and returns the root itself, so mView refers to
		// this view.
		mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "bp_wel_pop_win"), this);
		tv_content = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv"));
		inAnima = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_in);
		outAnima = AnimationUtils.loadAnimation(mContext, android.R.anim.fade_out);
	}
	
	public void setContent(String name){
		tv_content.setText(name + ", 欢迎回来！");
	}
	
	public void show(){
		// Fades in this view. The later fade-out runs on mView, which is the same view.
		startAnimation(inAnima);
		new Thread(){
			public void run() {
				try {
					Thread.sleep(2000);
					// Sends message 0 back to the handler's thread, where the view can be
					// animated.
					mHandler.obtainMessage(0).sendToTarget();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	public interface DeleteListener{
		public void callback();
	}
	
	private DeleteListener listener = null;
}
