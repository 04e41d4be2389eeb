/*
 * Hosts the login flow in a dialog whose ViewFlipper pages are driven by BPLoginViewsHelper, and
 * fills optional ad slots around it. onCreate inflates the layout, hands the flipper to the
 * helper, records the current orientation, finds the ad views, then asks BPHttpAction for the ad.
 * The reply arrives on a main-looper Handler and is parsed to show either one bottom ad in
 * landscape or left and right ads otherwise. The flipper is kept in a static field so other code
 * can reach it through getViewFlipper.
 */
package com.bp.sdkplatform.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ViewFlipper;

import com.bp.sdkplatform.chat.BPWhats;
import com.bp.sdkplatform.common.BPHAdView;
import com.bp.sdkplatform.common.BPVAdView;
import com.bp.sdkplatform.dao.BPAd;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.view.BPLoginViewsHelper;

import org.json.JSONObject;

public class BPLoginDialog  extends Dialog{
	
	private Context mContext = null;
	
	/**
	 * Static, so it is shared by all instances and holds the flipper of the most recently created
	 * dialog.
	 */
	private static ViewFlipper mViewFlipper = null;
	
	private BPVAdView leftAdView = null ;
	private BPVAdView rightAdView = null ;
	private BPHAdView bottomHadView = null; 
	
	// 1.竖盘  2.横盘 
	private int orentation = 0 ; 
	
	public BPLoginDialog(Context context) {
		super(context);
		this.mContext = context ;
	}

	public BPLoginDialog(Context context , int theme){
		super(context, theme);
		this.mContext = context ;
	}

	public static ViewFlipper getViewFlipper() {
		return mViewFlipper;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(MResource.findLayout(mContext, "bp_activity_login"));
		
		mViewFlipper = (ViewFlipper) findViewById(MResource.findViewId(mContext, "viewflipper"));
		
		BPLoginViewsHelper.init(mViewFlipper, mContext);
		
		// Read once at creation. Configuration uses 2 for landscape, which parseLoginAdResult
		// tests, and any other value takes the portrait branch.
		orentation = mContext.getResources().getConfiguration().orientation ;
		
		// The ad views are found before the request starts so that the reply handler has them.
		initViews();
		
		initData();
		
		setCanceledOnTouchOutside(false);
		
		BPLoginViewsHelper.setDisplayedChild(0, true);
	}
	
	private void initViews(){
		leftAdView = (BPVAdView) findViewById(MResource.findViewId(mContext, "bp_v_left_ad_view"));
		rightAdView = (BPVAdView) findViewById(MResource.findViewId(mContext, "bp_v_right_ad_view"));
		bottomHadView = (BPHAdView) findViewById(MResource.findViewId(mContext, "bp_h_ad_view"));
	}
	
	private void initData(){
		// The ad result comes back to the main-looper handler below as BPWhats.LOGIN_AD.
		BPHttpAction.getLoginAd(handler);
	}
	
	/**
	 * Bound to the main looper so the ad views are changed on the UI thread, whichever thread
	 * sends the message.
	 */
	Handler handler = new Handler(Looper.getMainLooper()){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case BPWhats.LOGIN_AD: // 登录广告结果
				// String.valueOf turns a null obj into the text "null". That passes the empty
				// check below but fails JSON parsing, and the exception is caught.
				String adResult = String.valueOf(msg.obj);
				parseLoginAdResult(adResult);
				break;
			}
		};
	};
	
	private void parseLoginAdResult(String json){
		if((json == null) || ("".equals(json.trim()))){
			return ;
		}
		try {
			JSONObject jsonObject = new JSONObject(json);
			// Ads are shown only when result is present and equals "1"; any other value leaves all
			// ad views untouched.
			if(!jsonObject.isNull("result")){
				String result = jsonObject.getString("result");
				if("1".equals(result)){
					// getJSONObject and getString throw when a key is missing, so all six keys
					// under horizontal and vertical must exist even though only one orientation is
					// used. A missing key skips every ad through the catch below.
					JSONObject hJsonObject = jsonObject.getJSONObject("horizontal"); // 横盘
					String hImage = hJsonObject.getString("image");
					String hUrl = hJsonObject.getString("url");
					
					JSONObject vJsonObject = jsonObject.getJSONObject("vertical");   // 竖盘
					String lImage = vJsonObject.getString("lImage");
					String lUrl = vJsonObject.getString("lUrl");
					String rImage = vJsonObject.getString("rImage");
					String rUrl = vJsonObject.getString("rUrl");
					
					BPAd hBpAd = new BPAd();  // 横盘
					hBpAd.setImageUrl(hImage);
					hBpAd.setClickUrl(hUrl);
						
					BPAd vrBpAd = new BPAd();  // 竖盘
					vrBpAd.setImageUrl(rImage);
					vrBpAd.setClickUrl(rUrl);
						
					BPAd vlBpAd = new BPAd();  // 竖盘
					vlBpAd.setImageUrl(lImage);
					vlBpAd.setClickUrl(lUrl);
						
					// Example: in landscape with a non-empty hImage, only the bottom ad appears.
					// In portrait with lImage empty and rImage set, only the right ad is made
					// visible.
					if(orentation == 2){ // 横盘
						if((hImage != null) && !"".equals(hImage)){
							// 显示广告
							bottomHadView.setVisibility(View.VISIBLE);
							bottomHadView.setAd(hBpAd);
						}
					}else{ // 竖盘
						if((lImage != null) && !"".equals(lImage)){
							// 显示广告
							leftAdView.setVisibility(View.VISIBLE);
							leftAdView.setAd(vlBpAd);
						}
						
						if((rImage != null) && !"".equals(rImage)){
							// 显示广告
							rightAdView.setVisibility(View.VISIBLE);
							rightAdView.setAd(vrBpAd);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onBackPressed() {
		// Super is not called, so back moves the flipper to its previous page instead of running
		// the dialog's default cancel.
		BPLoginViewsHelper.showPrevious();
	}
}
