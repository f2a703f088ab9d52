/*
 * The login screen restores a saved user name and password from the "PREFERENCE" shared
 * preferences, checks the input, sends a login request through NetRequestTools and gets the answer
 * back through the IConnection callback loginResultArrive. A pair of counters works as a
 * generation check. tempCount is a snapshot taken when a request is sent, and currCount is bumped
 * when the user backs out of the progress dialog, so a late answer is dropped. On success
 * yuchaiConnResult stores the credentials and user data, then opens either NotificationActivity or
 * MainActivity and finishes. The screen also hosts the forgot-password popup and the quit
 * confirmation, and isPopwindowShowing decides how keys are handled.
 */
package com.galrizo.fourservice.activity.subActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.flurry.android.FlurryAgent;
import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.BaseActivity;
import com.galrizo.fourservice.activity.MainActivity;
import com.galrizo.fourservice.activity.QuitActivity;
import com.galrizo.fourservice.appengine.SysManager;
import com.galrizo.fourservice.appengine.YUCHAIApp;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.Car;
import com.galrizo.fourservice.dialog.WaitDialog;
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.tools.ActivityAnimator;
import com.galrizo.fourservice.tools.CipherTool;
import com.galrizo.fourservice.tools.CommonTool;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.tools.PhoneInfoTool;
import com.galrizo.fourservice.tools.PromptUtil;
import com.galrizo.fourservice.view.ProgressManager;
import com.galrizo.fourservice.view.ToastManager;

import java.io.UnsupportedEncodingException;
import java.util.Date;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements IConnection {
    /**
     * Log tag used when the password cipher calls throw.
     */
    private static final String CLASS_NAME = "loginActivity";

    CheckBox autoLoginCheckBox;
    CheckBox savePwdChckBox;
    /**
     * Set to true right after the forgot-password popup is shown and cleared by its dismiss
     * listener. While it is true, onKeyDown consumes every key and does nothing else.
     */
    private boolean isPopwindowShowing = false;
    private View contentView;
    /**
     * No message type is handled; every message falls to default and returns.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                default:
                    return;
            }
        }
    };
    int times = 0;
    /**
     * Blocks loginBtnClickHandler from calling login again while login is still running. login
     * clears it on both of its paths, and yuchaiConnResult clears it as well.
     */
    boolean imwaiting = false;
    Intent mainIntent;
    private EditText pwdInput;
    private EditText userNameInput;
    private Button loginBtn;//登陆
    /**
     * Generation counter, incremented when the user presses back on the login progress dialog.
     */
    private int currCount = 0;
    /**
     * Snapshot of currCount taken in login just before sending. For example, a request is sent
     * with both at 0, then the user presses back, so currCount becomes 1; the answer then sees 0
     * != 1 and is ignored.
     */
    private int tempCount = currCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The inflated root is kept because showFindPwdWindow uses it as the anchor for the popup.
        contentView = LayoutInflater.from(LoginActivity.this).inflate(R.layout.login_layout, null);
        setContentView(contentView);
        // The same preferences file and mode that addPerference and removePerference write, so the
        // values saved at login are read back here.
        SharedPreferences shareValue = getSharedPreferences("PREFERENCE", 0);

        loginBtn = (Button) findViewById(R.id.loginBtn);
        // The button is a third of the screen width recorded in SysModel.width.
        loginBtn.setWidth(SysModel.width / 3);//控制按钮长度
        userNameInput = (EditText) findViewById(R.id.userNameEditText);
        pwdInput = (EditText) findViewById(R.id.pwdEditText);

        SpannableStringBuilder forgetPwdStr = new SpannableStringBuilder(" \u5fd8\u8bb0\u5bc6\u7801\uff1f");
        UnderlineSpan underLine = new UnderlineSpan();

        String forget = "\u5148\u4f53\u9a8c\u4e0b\uff1f";
        SpannableStringBuilder tempSpannable = new SpannableStringBuilder(forget);
        CharacterStyle tempspan = new UnderlineSpan();
        int lenght = forget.length();
        tempSpannable.setSpan(tempspan, 0, lenght, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // REMIND_USER_INFO holds the save-password checkbox state written by addPerference.
        boolean iSaveUserInfo = shareValue.getBoolean("REMIND_USER_INFO",
                false);
        savePwdChckBox = (CheckBox) findViewById(R.id.savePwdChkBox);
        savePwdChckBox.setChecked(iSaveUserInfo);
        String userName = shareValue.getString("LOGIN_NAME", "");
        userNameInput.setText(userName);
        autoLoginCheckBox = (CheckBox) findViewById(R.id.autoLoginCheckBox);

        //设置 找回密码 点击事件
        findViewById(R.id.forget_pwd).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showFindPwdWindow();
            }
        });

        boolean isAutoLogin = shareValue.getBoolean("AUTO_LOGIN", false);
        autoLoginCheckBox.setChecked(isAutoLogin);
        // The password is restored only when saving is on and the modify flag is not set;
        // addPerference resets that flag to false on every successful login. The stored value is
        // ciphered. If decoding throws, the field stays empty and the error is logged.
        if (iSaveUserInfo && !shareValue.getBoolean("PASSWORD_MODIFY_FLAGPASSWORD", false)) {

            String pwd = shareValue.getString("PASSWORD", "");
            try {
                pwdInput.setText(CipherTool
                        .getOriginStringForPerference(pwd));
            } catch (UnsupportedEncodingException e) {
                Log.e(CLASS_NAME, e.getMessage());
            }
        }

    }

    /**
     * Shows a full-screen popup at the bottom of contentView with three options, all handled by
     * one PopWindowClickListener. The dismiss listener is attached before showing, so the flag is
     * always reset however the popup closes.
     */
    protected void showFindPwdWindow() {
        View popView = LayoutInflater.from(LoginActivity.this).inflate(R.layout.loging_pwd_forget_pop_layout, null);
        PopupWindow popWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        PopWindowClickListener clickListener = new PopWindowClickListener(popWindow);
        popView.findViewById(R.id.pwd_find_by_msg).setOnClickListener(clickListener);
        popView.findViewById(R.id.pwd_find_by_email).setOnClickListener(clickListener);
        popView.findViewById(R.id.pwd_cancel).setOnClickListener(clickListener);
        popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                isPopwindowShowing = false;
            }
        });
        popWindow.showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
        popWindow.setAnimationStyle(R.style.pwdPopAnimStyle);
        isPopwindowShowing = true;
        // The animation style, background drawable and update call are applied after the popup is
        // already showing.
        popWindow.setBackgroundDrawable(new ColorDrawable());
        popWindow.update();
    }

    /**
     * 做界面跳转
     *
     * @param intent 上下文转
     */
    public void doActivityIntent(Intent intent) {
        this.startActivity(intent);
        try {
            ActivityAnimator anim = new ActivityAnimator();
            anim.fadeAnimation(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        // Overwrites the shared SysModel.timeOut with 15000 ms every time this screen starts.
        SysModel.timeOut = 15 * 1000;//设置超时时间

        // The name and pwd extras fill the fields only when both are present. Because this runs in
        // onStart, after onCreate, they override the values restored from preferences.
        Intent tempIntent = getIntent();
        String name = tempIntent.getStringExtra("name");
        String pwd = tempIntent.getStringExtra("pwd");
        if (name != null && pwd != null) {
            userNameInput.setText(name);
            pwdInput.setText(pwd);
        }

        super.onStart();

        // An iquit extra of 111 makes the screen call SysManager.quitSys as soon as it starts.
        if (this.getIntent().getIntExtra("iquit", 0) == 111) {
            SysManager.quitSys(this);
        }
    }

    @Override
    protected void onStop() {
        // Closes any progress dialog still open so it does not outlive the screen.
        ProgressManager.closeProgress();
        super.onStop();
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // flag starts true, so while the popup is showing every key is reported as handled. The
        // back key, which opens the quit dialog, also returns true.
        boolean flag = true;
        if (!isPopwindowShowing) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                builder.setTitle("\u7cfb\u7edf\u9000\u51fa");
                builder.setMessage("\u4eb2\uff0c\u60a8\u662f\u5426\u8981\u9000\u51fa\u7cfb\u7edf\uff1f");
                builder.setPositiveButton("\u662f", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent();
                        // Confirming the quit opens QuitActivity and finishes this screen.
                        intent.setClass(LoginActivity.this, QuitActivity.class);
                        doActivityIntent(intent);
                        LoginActivity.this.finish();
                    }
                });
                builder.setNegativeButton("\u5426", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog loginQuitDialog = builder.create();
                loginQuitDialog.show();
            } else {
                flag = super.onKeyDown(keyCode, event);
            }
        }
        return flag;
    }

    /**
     * 登陆 和体验下 按钮点击跳转
     *
     * @param view
     */
    public void loginBtnClickHandler(View view) {
        // Debug mode skips validation and the network and opens MainActivity directly, leaving
        // this screen unfinished.
        if (SysModel.debug) {
            Intent temIntent = new Intent(LoginActivity.this, MainActivity.class);
            doActivityIntent(temIntent);
        } else {
            String userName = userNameInput.getText().toString();
            String pwd = pwdInput.getText().toString();
            // Only fully empty fields are rejected here. A value made only of spaces, such as "
            // ", passes this check but becomes "" after login strips the spaces.
            if (userName == null || "".equals(userName) || pwd == null || "".equals(pwd)) {
                ToastManager.showToastInShort(LoginActivity.this, "\u8bf7\u8f93\u5165\u7528\u6237\u540d\u548c\u5bc6\u7801");
            } else {
                if (!imwaiting) {
                    imwaiting = true;
                    login(userName, pwd);
                }
            }
        }
    }

    /**
     * 登陆 跳转
     *
     * @param userName
     * @param pwd
     */
    public void login(String userName, String pwd) {
        // Every space is removed, not just leading and trailing ones. For example, " ab c" is sent
        // as "abc".
        String userNameNoSpace = userName.replace(" ", "");
        String pwdNoSpace = pwd.replace(" ", "");

        boolean iSconnect = PhoneInfoTool.checkConnect(LoginActivity.this);
        // With no connection, the user is offered the settings dialog and imwaiting is cleared so
        // a later tap can retry; no request is sent.
        if (!iSconnect) {
            settingConnect();
            imwaiting = false;
        } else {
            tempCount = currCount;
            int requestFlag = NetRequestTools.sendLoginCommand(this, this, userNameNoSpace, pwdNoSpace);
            // A return value of 0 means the request was dispatched. The progress dialog is shown
            // and the button is disabled until yuchaiConnResult or the back key enables it again.
            // Any other value shows a failure toast and leaves the button enabled.
            if (requestFlag == 0) {
                WaitDialog dialog = ProgressManager.showProgress(LoginActivity.this, "\u4fe1\u606f\u9a8c\u8bc1\u4e2d...");
                if (dialog != null) {
                    dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            // Back on the progress dialog dismisses it, enables the button again
                            // and bumps currCount so the pending answer is dropped by
                            // loginResultArrive. Returning false still lets the dialog handle the
                            // key itself.
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                dialog.dismiss();
                                loginBtn.setEnabled(true);
                                // 使当前请求的结果作废
                                currCount++;
                            }
                            return false;
                        }
                    });
                }
                loginBtn.setEnabled(false);
            } else {
                ToastManager.showToastInShort(LoginActivity.this, "\u8bf7\u6c42\u767b\u5f55\u5931\u8d25");
                loginBtn.setEnabled(true);
            }
            // imwaiting is cleared right after dispatch. From here on, the disabled button is what
            // prevents repeated taps while the answer is pending.
            imwaiting = false;
        }

    }

    /**
     * 线程同步的方法
     *
     * @param result
     */
    private synchronized void yuchaiConnResult(String result) {

        loginBtn.setEnabled(true);
        imwaiting = false;
        int flag = 0;
        if (!SysModel.debug) {
            flag = NetRequestTools.parseLoginJson(result);
        }
        ProgressManager.closeProgress();
        long start = System.currentTimeMillis();
        // A non-zero flag is turned into a message by PromptUtil.promptFlag and shown in a dialog,
        // and a Flurry event records the raw result. The user stays on this screen.
        if (flag != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
            builder.setIcon(R.drawable.ic_launcher);
            builder.setTitle("\u767b\u5f55\u9519\u8bef");
            builder.setMessage(PromptUtil.promptFlag(flag));
            builder.setNegativeButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            AlertDialog adialog = builder.create();
            adialog.show();
            FlurryAgent.logEvent("\u7528\u6237\u767b\u5f55\u5931\u8d25:"+result);
        } else {//用户登录成功
            boolean isAuto = autoLoginCheckBox.isChecked();
            boolean isSavePwd = savePwdChckBox.isChecked();
            // The stored user password has its spaces stripped to match what was sent, while
            // addPerference below is given the unstripped field text.
            SysModel.USERINFO.setPwd(pwdInput.getText().toString().replace(" ", ""));
            SysModel.USERINFO.setLoginName(userNameInput.getText().toString());
            addPerference(SysModel.USERINFO.getLoginName(), pwdInput.getText()
                    .toString(), CommonTool.convertDate2String(new Date()),
                    isSavePwd, isAuto);//保存当前登录用户的信息

            //存储用户数据
            try {
                // Failures while writing the user data are only printed and do not stop the login
                // from completing.
                YUCHAIApp.sysApp.Write_Data(SysModel.USERINFO);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            FlurryAgent.setUserId(userNameInput.getText().toString());
            YUCHAIApp.sysApp.doLoginSuccess();
            mainIntent = null;
            long end1 = System.currentTimeMillis();
            System.out.println("time1:" + (end1 - start));
            //如果消息bar有通知标题 和内容
            if (SysModel.IFINTENTTONOTIFICATION && SysModel.NOTIFICATION_INFO != null && SysModel.NOTIFICATION_TITLE != null) {
                mainIntent = new Intent(LoginActivity.this, NotificationActivity.class);
                mainIntent.putExtra("NOTI_EXTRA",
                        SysModel.NOTIFICATION_INFO);
                mainIntent.putExtra("NOTI_TITLE",
                        SysModel.NOTIFICATION_TITLE);
            } else {
                mainIntent = new Intent(LoginActivity.this, MainActivity.class);
            }
            long end = System.currentTimeMillis();
            System.out.println("start_trans" + end);
            System.out.println("time:" + (end - start));
            doActivityIntent(mainIntent);
            // Finishing here means the back key from the next screen does not return to the login
            // form.
            this.finish();
        }
    }

    /**
     * 添加用户登录信息到本地数据文件中
     *
     * @param userName
     * @param pwd
     * @param currTime
     * @param flag
     */
    private void addPerference(String userName, String pwd, String currTime,
                               boolean flag, boolean isAutoLogin) {
        SharedPreferences shareValue = getSharedPreferences("PREFERENCE", 0);
        SharedPreferences.Editor edit = shareValue.edit();
        edit.putBoolean("REMIND_USER_INFO", flag);
        edit.putString("LOGIN_NAME", userName);
        edit.putString("REMIND_USER_LOGIN_DATE", currTime);
        edit.putBoolean("AUTO_LOGIN", isAutoLogin);

        // Clearing this flag lets onCreate restore the saved password on the next launch.
        edit.putBoolean("PASSWORD_MODIFY_FLAGPASSWORD", false);
        try {
            edit.putString("PASSWORD",
                    CipherTool.getCipherStringForPerference(pwd));
        } catch (Exception e) {
            Log.e(CLASS_NAME, e.getMessage());
        }
        edit.commit();
    }

    /**
     * 在本地文件中未登录状态的参数修改
     *
     * @param userName
     * @param pwd
     * @param currTime
     */
    private void removePerference(String userName, String pwd, String currTime,
                                  boolean isAutoLogin) {
        SharedPreferences shareValue = getSharedPreferences("PREFERENCE", 0);
        SharedPreferences.Editor edit = shareValue.edit();
        edit.putBoolean("REMIND_USER_INFO", false);
        edit.putString("REMIND_NAME", userName);
        edit.putString("REMIND_USER_LOGIN_DATE", currTime);
        edit.putBoolean("AUTO_LOGIN", isAutoLogin);
        try {
            edit.putString("PASSWORD",
                    CipherTool.getCipherStringForPerference(pwd));
        } catch (UnsupportedEncodingException e) {
            Log.e(CLASS_NAME, e.getMessage());
        }
        edit.commit();
    }

    /**
     * 设置手机的网络连接状态
     */
    private void settingConnect() {
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle("\u65e0\u53ef\u7528\u7f51\u7edc\u8fde\u63a5");
        builder.setMessage("\u662f\u5426\u8fdb\u884c\u914d\u7f6e\uff1f");
        // Choosing yes opens the wireless settings with request code 0 and then immediately calls
        // SysManager.quitSys. Choosing no only closes the dialog.
        builder.setPositiveButton("\u662f", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                LoginActivity.this.startActivityForResult(new Intent(
                        Settings.ACTION_WIRELESS_SETTINGS), 0);
                dialog.dismiss();
                SysManager.quitSys(LoginActivity.this);
            }
        });
        builder.setNegativeButton("\u5426", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog mySettingDialog = builder.create();
        mySettingDialog.show();
    }

    /**
     * Of the IConnection callbacks, only loginResultArrive does work on this screen; the others
     * here do nothing or return 0.
     */
    @Override
    public void commonConectResult(String result, int connectType) {

    }

    @Override
    public int commonConectResult(String result) {
        return 0;
    }

    @Override
    public int loginResultArrive(String result, Object request) {
        int flag = 0;
        if (tempCount != currCount) {
            flag = -1;
        } else {
            yuchaiConnResult(result);
            flag = 0;
        }
        return flag;
    }

    @Override
    public int thirdpartyConectResult(String result) {
        return 0;
    }

    @Override
    public int containFileUploadConectResult(String result) {
        return 0;
    }

    @Override
    public int getCarHistroyResultArrive(String result, int flag) {
        return 0;
    }

    @Override
    public int sendCarCommadeResultArrive(String result) {
        return 0;
    }

    @Override
    public int getCarHistroyStepResultArrive(String result, Car vehicle) {
        return 0;
    }

    /**
     * Keeps the popup so each option can dismiss it after acting. The two recovery options open
     * PwdFindActivity with different content extras, cancel only dismisses, and any other view id
     * is ignored.
     */
    class PopWindowClickListener implements View.OnClickListener {
        PopupWindow popWindow = null;

        public PopWindowClickListener(PopupWindow popWindow) {
            this.popWindow = popWindow;
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pwd_find_by_msg://手机找回密码
                    Intent intent = new Intent(LoginActivity.this, PwdFindActivity.class);
                    intent.putExtra(PwdFindActivity.CONTENT_EXTRA_KEY, PwdFindActivity.CONTENT_FIND_BY_MSG);
                    doActivityIntent(intent);
                    popWindow.dismiss();
                    break;

                case R.id.pwd_find_by_email://邮箱找回密码
                    Intent intent2 = new Intent(LoginActivity.this, PwdFindActivity.class);
                    intent2.putExtra(PwdFindActivity.CONTENT_EXTRA_KEY, PwdFindActivity.CONTENT_FIND_BY_EMAIL);
                    doActivityIntent(intent2);
                    popWindow.dismiss();
                    break;

                case R.id.pwd_cancel://取消找回密码
                    popWindow.dismiss();
                    break;
            }
        }
    }

}
