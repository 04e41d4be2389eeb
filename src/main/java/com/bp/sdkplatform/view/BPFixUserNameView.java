/*
 * Builds a username-change screen. Tapping OK checks that the name differs from the current one
 * and is 6 to 18 characters long, then shows a loading dialog and posts either MSG_FIX_USERNAME or
 * MSG_CHECK to mHandler. On MSG_FIX_USERNAME, mHandler encrypts the names and calls
 * BPHttpAction.updateUserName with itself as the callback. It later receives
 * UPDATE_USER_NAME_RESULT or SERVER_CONNECT_ERROR in the same switch. mUserName is set by the
 * click and read by the handler. mLoginDiag is created in showLoading and set to null in
 * hideLoading.
 */
package com.bp.sdkplatform.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bp.sdkplatform.chat.BPWhats;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.HttpUtil;
import com.bp.sdkplatform.util.MResource;
import com.bp.sdkplatform.widget.BPProgressDialog;
import com.sdk.account.BPAccountHelper;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.DES;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class BPFixUserNameView extends RelativeLayout
{
    /** 上下文 */
    private Context mContext;

    /** view */
    private RelativeLayout mView;

    /** 后退 */
    private ImageView mBackImageView;

    /** 修改 */
    private Button mOKBtn;

    /** title */
    private TextView mTitle;
    
    /** 新用户名 */
    private String mUserName;
    
    /**
     * Holds the new username; in the layout it is found by the id "et_mail".
     */
    private EditText et_username;

    /**
     * These local message codes share one switch with the BPWhats result codes.
     */
    private static final int MSG_FIX_USERNAME = 0; // 修改用户名

    private static final int MSG_CHECK = 2; // 检查

    /** loading对话框 */
    private BPProgressDialog mLoginDiag = null;

    public BPFixUserNameView(Context context)
    {
        super(context);
        this.mContext = context;
        init();
    }

    public BPFixUserNameView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init()
    {
        mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "bp_view_fix_user_name"), this);
        // mView is this view itself, because inflate returns the given root.
        mTitle = (TextView) mView.findViewById(MResource.findViewId(mContext, "tv_title"));
        
        mTitle.setText(MResource.findString(mContext, "fix_user_name_layout_string_title"));

        mBackImageView = (ImageView) mView.findViewById(MResource.findViewId(mContext, "iv_left_btn"));
        mBackImageView.setImageResource(MResource.findDrawable(mContext, "bp_public_selector_cancel"));

        mOKBtn = (Button) mView.findViewById(MResource.findViewId(mContext, "btn_bind"));
        et_username= (EditText) findViewById(MResource.findViewId(mContext, "et_mail"));
        
        mOKBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The input is trimmed before comparing; a name equal to the current one only
                // shows a toast and sends no request.
                mUserName = et_username.getText().toString().trim();
                if(mUserName.equals(BPUserInfo.getInstance().getUserName()) ){
                	Toast.makeText(mContext, MResource.findString(mContext, "fix_user_name_layout_string_fix_same"), Toast.LENGTH_SHORT).show();
                }else {
                	
                	 // The length check runs before the loading dialog is shown. For example,
                	 // "abc12" (5 characters) shows the tip and returns without a dialog.
                	 if(mUserName.length()>18 || mUserName.length()<6){
             			Toast.makeText(mContext, MResource.findString(mContext,"fix_user_name_layout_string_tip"), Toast.LENGTH_SHORT).show();
             			return;
             		}
                	 
                    // The dialog is shown before the format check. On a format failure MSG_CHECK
                    // is queued and the dialog is hidden at once, so the tip appears on a later
                    // handler pass.
                    showLoading(mContext);
                    
                    // A name is accepted if it matches either the account format or the email
                    // format.
                    if (BPCommonUtil.verifyAccount(mUserName) || BPCommonUtil.verifyEmail(mUserName))
                    {
                        mHandler.sendEmptyMessage(MSG_FIX_USERNAME);
                    }
                    else
                    {
                        mHandler.sendEmptyMessage(MSG_CHECK);
                        hideLoading();
                    }
                }
            }
        });

        mBackImageView.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                hideKeyBorad();
                BPViewHelper.showPrevious(mContext);
            }
        });
    }

    private void hideKeyBorad()
    {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /** 填入当前用户名并延时弹出键盘 */
    public void showKeyBoard()
    {
    	// Pre-fills the field with the current username unless that name is empty, then opens the
    	// keyboard after 600 ms the same way the password screen does.
    	String tuser=BPUserInfo.getInstance().getUserName();
    	if(!"".equals(tuser)){
    		 et_username.setText(tuser);
    	}
        
        Timer timer = new Timer();
        timer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }, 600);
    }

    private Handler mHandler = new Handler(Looper.getMainLooper())
    {
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case MSG_FIX_USERNAME:
                {
                    // The old name is read from BPUserInfo when the message is handled; the new
                    // name is the mUserName set by the click.
                    String told = BPUserInfo.getInstance().getUserName();

                    String tnew;

                    tnew = mUserName;

                    String tpwd = BPPrivateFile.getDefaultPassword(mContext);

                    try
                    {
                        told = DES.encryptDES(told);

                        tnew = DES.encryptDES(tnew);

                        tpwd = DES.encryptDES(tpwd);

                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }

                    // Without a network the request is skipped, the dialog is hidden and a toast
                    // is shown using the application context.
                    if (HttpUtil.checkNetWorkStatus(mContext))
                    {
                        // Passing mHandler routes the server result back into this same switch.
                        BPHttpAction.updateUserName(told, tnew, mHandler);
                    }
                    else
                    {
                        hideLoading();
                        Toast.makeText(mContext.getApplicationContext(), MResource.findString(mContext, "bp_public_net_unuse"), Toast.LENGTH_SHORT).show();
                    }
                }
                    break;
                case MSG_CHECK:
                    Toast.makeText(mContext, MResource.findString(mContext, "fix_user_name_layout_string_tip"), Toast.LENGTH_SHORT).show();

                    break;
                case BPWhats.UPDATE_USER_NAME_RESULT:
                {
                    hideLoading();
    
                    // Any positive number counts as success; "2" succeeds just like "1".
                    Integer rst = Integer.parseInt((msg.obj.toString()));

                    if (rst > 0)
                    {
                        // The old account must be read before setDefalutAccount overwrites it,
                        // because both saveMyAccByFixAccount and the table update need the old
                        // name.
                        String tAccount = BPPrivateFile.getDefaultAccount(mContext);

                        BPPrivateFile.setDefalutAccount(mContext, mUserName);

                        BPPrivateFile.saveMyAccByFixAccount(mContext, tAccount, mUserName);

                        Toast.makeText(mContext, MResource.findString(mContext, "fix_user_name_layout_string_fix_successed"), Toast.LENGTH_SHORT).show();

                        BPUserInfo.getInstance().setUserName(mUserName);

                        // 更新到表中
                        try
                        {
                            String oldUserName = DES.encryptDES(tAccount);

                            String newUserName = DES.encryptDES(mUserName);

                            BPAccountHelper.updateUserName(mContext, oldUserName, newUserName);
                        }
                        catch (Exception e)
                        {

                        }

                        // Refreshes the name shown on the account manager view before returning to
                        // it.
                        BPAccManagerView view = (BPAccManagerView) BPViewHelper.getView(BPViewHelper.view_acc_manager);

                        view.initUserName();

                        hideKeyBorad();

                        BPViewHelper.showPrevious(mContext);
                    }
                    else if (-15 == rst)
                    {
                        Toast.makeText(mContext, "不是有效用户", Toast.LENGTH_SHORT).show();
                    }
                    else if (-20 == rst)
                    {
                        Toast.makeText(mContext, "用户不存在", Toast.LENGTH_SHORT).show();
                    }
                    else if (-25 == rst)
                    {
                        Toast.makeText(mContext, "通行证没有变动", Toast.LENGTH_SHORT).show();
                    }
                    else if (-30 == rst)
                    {
                        Toast.makeText(mContext, "通行证验证不正确", Toast.LENGTH_SHORT).show();
                    }
                    else if (-50 == rst)
                    {
                        Toast.makeText(mContext, "通行证已存在", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(mContext, MResource.findString(mContext, "fix_user_name_layout_string_fix_failed"), Toast.LENGTH_SHORT).show();
                    }
                    
                }   break;
                
                // A connection error only hides the dialog; no message is shown.
                case BPWhats.SERVER_CONNECT_ERROR:
                {
                	hideLoading();	
                }
                
                break;
                    
            }
            // Every message, handled or not, is also passed to the base Handler.
            super.handleMessage(msg);
        }
    };

    /** 加载框 */
    private void showLoading(Context ctx)
    {
        // An existing dialog is reused. Because hideLoading sets the field to null, each show
        // after a hide creates a new dialog with the given context.
        if (mLoginDiag == null)
        {
            mLoginDiag = new BPProgressDialog(ctx);
        }

        mLoginDiag.show();
    }

    /** 隐藏加载框 */
    private void hideLoading()
    {
        if (mLoginDiag != null)
        {
            mLoginDiag.dismiss();
            mLoginDiag = null;
        }
    }
}
