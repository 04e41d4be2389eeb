/*
 * Builds a password-change screen that reads two new-password fields, checks them, and submits the
 * change through BPHttpAction.updatePasswd. init inflates the layout and wires the title bar:
 * cancel hides the keyboard and returns to the previous view, and OK calls fixPasswordCommit.
 * fixPasswordCommit validates the input, DES-encrypts the values, picks a key based on the login
 * type and sends the request with mHandler as the callback. The reply arrives on mHandler on the
 * main looper. A "1" result saves the new password locally and in the account table, clears the
 * fields and goes back; any other result is passed to tip for a message.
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
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bp.sdkplatform.chat.BPWhats;
import com.bp.sdkplatform.common.BPCommonTitleView;
import com.bp.sdkplatform.constant.BPConstant;
import com.bp.sdkplatform.util.BPCommonUtil;
import com.bp.sdkplatform.util.BPHttpAction;
import com.bp.sdkplatform.util.BPUserInfo;
import com.bp.sdkplatform.util.Log;
import com.bp.sdkplatform.util.MResource;
import com.sdk.account.BPAccountHelper;
import com.sdk.account.BPPrivateFile;
import com.sdk.util.DES;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({"HandlerLeak", "ShowToast"})
public class BPFixPasswordView extends RelativeLayout
{

    /** 上下文 */
    private Context mContext;

    /** view */
    private RelativeLayout mView;

    /** 标题栏 */
    private BPCommonTitleView commonTitleView = null;

    /** 旧密码 */
    private String mOld;

    /** 新密码 */
    private String mNew;

    /** 确认密码 */
    private String mNewAgain;

    /** EditText */
    private EditText mPasswordNew,mPasswordNewAgain;

    // Both constructors store the context before init, because init uses mContext for every
    // resource lookup.
    public BPFixPasswordView(Context context)
    {
        super(context);
        this.mContext = context;
        init();
    }

    public BPFixPasswordView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.mContext = context;
        init();
    }

    private void init()
    {
        // Inflating with this as the root attaches the layout to this view and returns the root,
        // so mView is this view itself and the cast always holds.
        mView = (RelativeLayout) LayoutInflater.from(mContext).inflate(MResource.findLayout(mContext, "bp_view_fix_password"), this);

        commonTitleView = (BPCommonTitleView) findViewById(MResource.findViewId(mContext, "bp_common_title_view"));

        commonTitleView.setCenterTitle(MResource.findString(mContext, "fix_password_layout_string_title"));

        commonTitleView.setLeftBtnBackgroundResource(MResource.findDrawable(mContext, "bp_public_selector_cancel"));

        commonTitleView.setLeftBtnOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // The keyboard is hidden before switching views, so it does not stay open over the
                // previous screen.
                hideKeyBorad();
                BPViewHelper.showPrevious(mContext);
            }
        });

        commonTitleView.setRightBtnBackgroundResource(MResource.findDrawable(mContext, "bp_public_selector_ok"));

        commonTitleView.setRightBtnOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                fixPasswordCommit();
            }
        });

        // These fields must be set here, after inflation, because fixPasswordCommit and mHandler
        // read them.
        mPasswordNew = (EditText) mView.findViewById(MResource.findViewId(mContext, "et_password_new"));

        mPasswordNewAgain = (EditText) mView.findViewById(MResource.findViewId(mContext, "et_password_new_again"));
    }

    /** 延时弹出键盘 */
    public void showKeyBoard()
    {
        // Waits 600 ms on a Timer thread, then toggles the soft input; a toggle flips the current
        // state, so it hides the keyboard if it is already showing.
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

    /** 清空输入框 */
    public void cleanUp()
    {
        // Only the two new-password fields are cleared; the old password is never typed but read
        // from BPPrivateFile.
        mPasswordNew.setText("");

        mPasswordNewAgain.setText("");
    }

    /** 提交修改密码信息 */
    @SuppressLint("ShowToast")
    private void fixPasswordCommit()
    {
        // The old password is the stored default password, not user input.
        mOld = BPPrivateFile.getDefaultPassword(mContext);

        mNew = mPasswordNew.getText().toString();

        mNewAgain = mPasswordNewAgain.getText().toString();

        String username = BPUserInfo.getInstance().getUserName();

        // Checks run in order: empty, mismatch, length 6 to 18 inclusive, then format. For
        // example, "abc" twice passes the first two checks and fails the length check; "abcdef"
        // against "abcdeg" fails as a mismatch before the length check is reached.
        if ("".equals(mNew))
        {
            Toast.makeText(mContext, MResource.findString(mContext, "fix_password_layout_string_new_hint"), 500).show();
        }
        else if (!mNew.equals(mNewAgain))
        {
            Toast.makeText(mContext, MResource.findString(mContext, "bp_public_pwd_different"), 500).show();
        }
        else if (mNew.length() < 6)
        {
            Toast.makeText(mContext, MResource.findString(mContext, "fix_password_layout_string_new_hint"), Toast.LENGTH_SHORT).show();
        }
        else if (mNew.length() > 18)
        {
            Toast.makeText(mContext, MResource.findString(mContext, "fix_password_layout_string_new_hint"), Toast.LENGTH_SHORT).show();
        }
        else if (!BPCommonUtil.verifyAccount(mNew))
        {
            Toast.makeText(mContext, MResource.findString(mContext, "bp_public_password_illegal_format_new"), Toast.LENGTH_SHORT).show();
        }
        else
        {
            // mOld and mNew are overwritten with encrypted text, which is why the success handler
            // reads the plain password back from the EditText. If encryptDES throws, the values
            // not yet reached keep their plain text and the request still goes out.
            try
            {
                username = DES.encryptDES(username);

                mOld = DES.encryptDES(mOld);

                mNew = DES.encryptDES(mNew);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // The key depends on the login type. Account login sends the encrypted old password,
            // Sina Weibo sends the encrypted Sina user id, and QQ sends the encrypted QQ open id;
            // any other type leaves the key as an empty string.
            int loginType = BPUserInfo.getInstance().getLoginBy();

            String key = "";

            if (BPConstant.LOGIN_BY_NONE == loginType)
            {
                key = mOld;
            }
            else if (BPConstant.LOGIN_BY_SINA_WEIBO == loginType)
            {
                String sinaUserId = BPUserInfo.getInstance().getSinaUserId();

                try
                {
                    key = DES.encryptDES(sinaUserId);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if (BPConstant.LOGIN_BY_TENCENT_QQ == loginType)
            {
                String qqOpenId = BPUserInfo.getInstance().getQqOpenId();

                try
                {
                    key = DES.encryptDES(qqOpenId);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }

            // The login type is sent as a decimal string. The result comes back to mHandler as
            // BPWhats.UPDATE_USER_PASSWD_RESULT.
            BPHttpAction.updatePasswd(loginType + "", key, mNew, mHandler);
        }
    }

    /** 隐藏键盘 */
    private void hideKeyBorad()
    {
        // Uses this view's window token, so it only takes effect while the view is attached to a
        // window.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);

        imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    /** 修改密码后服务器返回信息处理 */
    private void tip(String ret)
    {
        // Maps non-success codes by exact string match: "0" is a failure, "-10" a wrong old
        // password, "-30" no account, "-35" a frozen account and "-12" no change. Anything else,
        // including a code with extra spaces, shows the generic error string.
        if ("0".equals(ret))
        {
            Toast.makeText(mContext, MResource.findString(mContext, "bp_fix_password_failed"), 500).show();
        }
        else if ("-10".equals(ret))
        {
            Toast.makeText(mContext, MResource.findString(mContext, "bp_fix_password_old_pwd_error"), 500).show();
        }
        else if ("-30".equals(ret))
        {
            Toast.makeText(mContext, MResource.findString(mContext, "bp_fix_password_no_acc"), 500).show();
        }
        else if ("-35".equals(ret))
        {
            Toast.makeText(mContext, MResource.findString(mContext, "bp_fix_password_acc_frozen"), 500).show();
        }
        else if ("-12".equals(ret))
        {
            Toast.makeText(mContext, MResource.findString(mContext, "bp_fix_password_nochanged"), 500).show();
        }
        else
        {
            Toast.makeText(mContext, MResource.findString(mContext, "bp_fix_password_error"), 500).show();
        }
    }

    /** 处理修改密码请求的返回结果 */
    private Handler mHandler = new Handler(Looper.getMainLooper())
    {
        // The handler is bound to the main looper, so the Toast and EditText calls here run on the
        // UI thread whatever thread sent the message.
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case BPWhats.UPDATE_USER_PASSWD_RESULT:
                {
                    // Only the string "1" counts as success; every other value goes to tip.
                    String ret = msg.obj.toString();

                    Log.e("ret", ret);

                    // 修改密码成功
                    if ("1".equals(ret))
                    {
                        Toast.makeText(mContext, MResource.findString(mContext, "bp_fix_password_successed"), 500).show();

                        // The new password is re-read and trimmed from the EditText, because mNew
                        // now holds the encrypted form.
                        String newPwd = mPasswordNew.getText().toString().trim();

                        // 将默认的自动登录的密码修改
                        BPPrivateFile.setDefalutPassword(mContext, newPwd);

                        // 当前默认账号
                        String tAccount = BPPrivateFile.getDefaultAccount(mContext);

                        // 更新到私有文件
                        BPPrivateFile.saveMyAccByFixPassword(mContext, tAccount, newPwd);

                        // 更新到表中
                        try
                        {
                            // The account table stores the encrypted account and password. If
                            // encryption fails, the private file has already been updated but the
                            // table is left unchanged.
                            String currentUserName = DES.encryptDES(tAccount);

                            String newPasswd = DES.encryptDES(newPwd);

                            BPAccountHelper.updatePasswd(mContext, currentUserName, newPasswd);
                        }
                        catch (Exception e)
                        {

                        }

                        // 清空editText中的信息
                        mPasswordNew.setText("");

                        // The fields are cleared before leaving, so reopening the screen shows
                        // empty inputs.
                        mPasswordNewAgain.setText("");

                        // 将键盘隐藏
                        hideKeyBorad();

                        BPViewHelper.showPrevious(mContext);
                    }
                    else
                    {
                        tip(ret);
                    }
                }
                    break;
                default:
                    break;
            }
        };
    };
}
