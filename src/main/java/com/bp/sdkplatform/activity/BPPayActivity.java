/*
 * Shows a recharge screen built from the BPOrderInfo passed in the launching intent under
 * "orderInfo". The title back button and the system back key both raise the same confirmation.
 * Confirming reports success or cancellation through the recharge view, chosen by its checkUrl
 * result, then finishes the activity; declining keeps the screen open.
 */
package com.bp.sdkplatform.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.bp.sdkplatform.entry.BPPlatformEntry;
import com.bp.sdkplatform.payplatform.BPOrderInfo;
import com.bp.sdkplatform.util.BPPopuAction;
import com.bp.sdkplatform.util.BPTradeUtils;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.view.BPCyRechargeView;

public class BPPayActivity extends Activity{

	private Context mContext = null;
	// 充值参数传递
	private BPOrderInfo mOrderInfo = null;
	// 充值界面
	private BPCyRechargeView view = null; 
	
	private RelativeLayout mBack = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		BPPlatformEntry.getInstance().initScreenOrientation(this);	
		mContext = this ;
		//获得充值参数
		mOrderInfo = getIntent().getParcelableExtra("orderInfo");
		//初始化充值界面
		view = new BPCyRechargeView(BPPayActivity.this);
		view.init(mOrderInfo,true);
		setContentView(view);
		
		// This id is found inside the recharge view's layout, so the lookup must come after
		// setContentView. Offline or without a callback init() inflates nothing: no title back.
		mBack = (RelativeLayout) findViewById(MResource.findViewId(mContext, "currency_recharge_title_back"));
		if (mBack != null) mBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mirrors onBackPressed so both exits report the outcome the same way.
				BPTradeUtils.getInstance().showDialog(mContext,
						mContext.getString(MResource.findString(mContext,
								"bp_cy_toast_charging")), new BPPopuAction() {

							@Override
							public void actionSure() {
								// checkUrl decides the reported outcome: true sends the success
								// message and false the cancel message. Either way the activity
								// then closes.
								if (view.checkUrl()) {
									//交易成功
									view.sendSuccessMsg();
								} else {
									view.sendCancleMsg();
								}
								finish();
							}

							@Override
							public void actionCancle() {
							}
						}, -1);
			}
		});
	}

	@Override
	public void onBackPressed() {
		
		// Replaces the default back behaviour. The activity only finishes from actionSure, so a
		// declined dialog leaves the payment screen up.
		BPTradeUtils.getInstance().showDialog(BPPayActivity.this,
				getString(MResource.findString(mContext,
						"bp_cy_toast_charging")), new BPPopuAction() {

					@Override
					public void actionSure() {
						if (view.checkUrl()) {
							view.sendSuccessMsg();
						} else {
							view.sendCancleMsg();
						}
						finish();
					}

					@Override
					public void actionCancle() {
					}
				}, -1);
	}

	
}
