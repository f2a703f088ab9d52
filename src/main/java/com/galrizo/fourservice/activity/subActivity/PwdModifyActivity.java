/*
 * Shows a privacy settings screen where the user picks either the login password or the service
 * password, then swaps the option list for a form with current, new and confirm fields. Submitting
 * checks the fields locally, and the modifyType chosen when the form was opened decides what
 * happens next. For the login password, the current entry is compared with the decoded value
 * stored in preferences, a change request is sent, and pwdWord holds the new password until
 * getUserMotifyPWDResultArrive re-encodes and stores it. For the service password, the current and
 * new values go to a separate request, and the result is parsed in the connect type 23 case of
 * commonConectResult.
 */
package com.galrizo.fourservice.activity.subActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.BaseActivity;
import com.galrizo.fourservice.bean.Car;
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.inf.IUserSetting;
import com.galrizo.fourservice.tools.CipherTool;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.tools.PromptUtil;
import com.galrizo.fourservice.view.ProgressManager;
import com.galrizo.fourservice.view.ToastManager;

import java.io.UnsupportedEncodingException;

/**
 * 
 * 修改密码的界面
 * 
 * 
 */
public class PwdModifyActivity extends BaseActivity implements View.OnClickListener,
		IUserSetting, IConnection {

	/**
	 * Bound in onCreate and cleared by initEdt each time either screen is shown.
	 */
	EditText currPwdEt;
	EditText newPwdEdt;
	EditText newConfirmEdt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pwdmodify_layout);
		findViewById(R.id.title_back_butn).setOnClickListener(this);
		findViewById(R.id.pwd_submit).setOnClickListener(this);
		findViewById(R.id.title_progress_bar).setVisibility(View.GONE);
		findViewById(R.id.title_right_img_butn).setVisibility(View.GONE);
		findViewById(R.id.pwd_mody_view).setOnClickListener(this);
		findViewById(R.id.service_pwd_mody).setOnClickListener(this);

		currPwdEt = (EditText) findViewById(R.id.pwd_curr_edt);
		newPwdEdt = (EditText) findViewById(R.id.pwd_new_edt);
		newConfirmEdt = (EditText) findViewById(R.id.pwd_new_confirm_edt);
		// The activity starts on the option list, so the form stays hidden until an option is
		// tapped.
		showPwdSelecVIew();
	}

	/**
	 * 初始化输入框的内容
	 */
	private void initEdt() {
		currPwdEt.setText("");
		newPwdEdt.setText("");
		newConfirmEdt.setText("");
	}

	private void setTitle(String title) {
		((TextView) findViewById(R.id.title_center_tv)).setText(title);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so a later getIntent returns the newest one instead of the
		// one that started the activity.
		setIntent(intent);
	}

	/**
	 * 0 means login password and any other value means service password. Only showPwdModView sets
	 * it, and the submit branch reads it.
	 */
	private int modifyType;

	/**
	 * 显示密码修改文本框的界面
	 */
	private void showPwdModView(int modifyType) {
		// Clears the fields so text typed for one password type is not carried into the other.
		initEdt();
		this.modifyType = modifyType;
		String title;
		if (modifyType == 0) {
			title = "登录密码修改";
		} else {
			title = "服务密码修改";
		}
		setTitle(title);
		findViewById(R.id.pwd_select_item_view).setVisibility(View.GONE);
		View modiView = findViewById(R.id.modify_view);
		modiView.setVisibility(View.VISIBLE);
		Animation loadAnimation = AnimationUtils.loadAnimation(this,
				R.anim.slide_bottom_in);
		modiView.startAnimation(loadAnimation);
	}

	/**
	 * 显示密码选项界面
	 */
	private void showPwdSelecVIew() {
		initEdt();
		setTitle("隐私设置");
		View itemView = findViewById(R.id.pwd_select_item_view);
		itemView.setVisibility(View.VISIBLE);
		findViewById(R.id.modify_view).setVisibility(View.GONE);
		Animation loadAnimation = AnimationUtils.loadAnimation(this,
				R.anim.slide_top_in);
		itemView.startAnimation(loadAnimation);
	}

	@Override
	public void onClick(View v) {
		String currPwd;
		String newPwd;
		String confirmPwd;
		switch (v.getId()) {
		case R.id.title_back_butn:
			// Back from the form returns to the option list, and the activity closes only when the
			// list is already showing.
			if (findViewById(R.id.modify_view).getVisibility() == View.VISIBLE) {
				showPwdSelecVIew();
			} else {
				finish();
			}
			break;
		case R.id.pwd_mody_view:
			showPwdModView(0);
			break;
		case R.id.service_pwd_mody:
			showPwdModView(1);
			break;
		case R.id.pwd_submit:
			currPwd = currPwdEt.getText().toString();
			// Spaces are stripped from the new and confirm entries but not from the current one,
			// so "a b" and "ab" count as the same new password.
			newPwd = newPwdEdt.getText().toString().replace(" ", "");
			confirmPwd = newConfirmEdt.getText().toString().replace(" ", "");
			if (TextUtils.isEmpty(currPwd) || TextUtils.isEmpty(newPwd)
					|| TextUtils.isEmpty(confirmPwd)) {
				ToastManager.showToastInShort(v.getContext(), "请添加完整的密码信息");
				break;
			}
			if (!newPwd.equals(confirmPwd)) {
				ToastManager.showToastInShort(v.getContext(), "两次输入新密码不一致，请重新输入");
				break;
			}
			// Compared after space stripping, so a new entry of "a b" against a current "ab" is
			// rejected as unchanged.
			if (newPwd.equals(currPwd)) {
				ToastManager.showToastInShort(v.getContext(), "新密码不能和旧密码一样哦");
				break;
			}
			if (modifyType == 0) {
				SharedPreferences sp = this.getSharedPreferences("PREFERENCE", MODE_PRIVATE);
				// The stored value has its spaces removed before decoding. If decoding throws, pwd
				// keeps the encoded text and the comparison below runs against that.
				String pwd = sp.getString("PASSWORD", "")
						.replace(" ", "");
				try {
					pwd = CipherTool.getOriginStringForPerference(pwd);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (!currPwd.equals(pwd)) {
					ToastManager.showToastInLong(this, "当前密码不正确");
					break;
				}
				if (!newPwd.equals(confirmPwd)) {
					ToastManager.showToastInLong(this, "新密码前后两次输入不一致哦。");
					break;
				}
				// The length is measured after space removal, so an 18-character new password is
				// rejected and a 17-character one is sent.
				if (newPwd.length() < 1) {
					ToastManager.showToastInLong(this, "新密码太短");
					break;
				} else if (newPwd.length() > 17) {
					ToastManager.showToastInLong(this, "新密码太长");
					break;
				}

				// 提交修改请求
				ProgressManager.showProgress(this, "正在修改您的密码");
				// Kept so the result handler can store the new password after the server accepts
				// it; only the login branch sets it.
				pwdWord = newPwd;
				NetRequestTools.sendModifyPwdCommand(this, this, newPwd);
			} else {
				// This branch does no local check of the current password and shows no progress
				// dialog; the server's answer is parsed in the type 23 case below.
				NetRequestTools.modifyServicePwdProfile(this, this, true,
						currPwd, newPwd);
			}
			break;

		}
	}

	String pwdWord;

	@Override
	public int getUserMotifyPWDResultArrive(String result,
			Object requestObject, boolean isneedtowait) {
		// Closes the progress dialog whatever the outcome.
		ProgressManager.closeProgress();
		String parsePWD = NetRequestTools.parsePWD(result);
		// Success is when the prompt text for flag 0 ends with the parsed value. Otherwise no
		// message is shown and the form stays open.
		if (PromptUtil.promptFlag(0).endsWith(parsePWD)) {
			SharedPreferences shareValue = getSharedPreferences(
					"PREFERENCE", MODE_PRIVATE);
			SharedPreferences.Editor edit = shareValue.edit();
			try {
				// Stores the encoded new password, so the next login-password check decodes to it.
				edit.putString("PASSWORD",
						CipherTool.getCipherStringForPerference(pwdWord));
				edit.putBoolean(
						"PASSWORD_MODIFY_FLAGPASSWORD", true);
			} catch (Exception e) {
				// If encoding throws, neither value is put, but commit and the success toast still
				// run.
				Log.e("", e.getMessage());
			}

			edit.commit();
			ToastManager.showToastInLong(this, "密码修改成功");
			// 重新显示选择界面
			showPwdSelecVIew();
		}
		return 0;
	}

	@Override
	public int loginResultArrive(String result, Object request) {
		return 0;
	}

	@Override
	public int commonConectResult(String result) {
		return 0;
	}

	@Override
	public void commonConectResult(String result, int connectType) {
		// Closes the progress dialog for every connect type before dispatching.
		ProgressManager.closeProgress();
		switch (connectType) {
		
		case 23:
			NetRequestTools.parsrModifyServicePwdProfile(result, this);
			break;

		default:
			break;
		}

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
	public int getCarHistroyResultArrive(String result, int sourceType) {
		return 0;
	}

	@Override
	public int sendCarCommadeResultArrive(String result) {
		return 0;
	}

	@Override
	public int getCarHistroyStepResultArrive(String result, Car vehicleIn) {
		return 0;
	}

}
