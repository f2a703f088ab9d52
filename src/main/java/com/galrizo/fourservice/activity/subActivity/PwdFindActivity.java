/*
 * Lets a user reset a forgotten password either by SMS code or by email, with the Intent extra
 * under CONTENT_EXTRA_KEY choosing which of the two panels is shown. In the SMS flow the user
 * first asks for a code, which starts a countdown on the button driven by mHandler, then submits
 * the code with the new password typed twice; the email flow submits one address. Requests go out
 * through NetRequestTools and their replies come back to commonConectResult, where the connect
 * type picks the branch and a JSON flag picks the message, and where the progress bar and buttons
 * changed on sending are restored.
 */
package com.galrizo.fourservice.activity.subActivity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.BaseActivity;
import com.galrizo.fourservice.bean.Car;
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.tools.CommonTool;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.view.ToastManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PwdFindActivity extends BaseActivity implements View.OnClickListener, IConnection{
	
	/**
	 * Values for the CONTENT_EXTRA_KEY extra; a missing extra defaults to the SMS panel, and any
	 * value other than CONTENT_FIND_BY_MSG shows the email panel.
	 */
	public static int CONTENT_FIND_BY_MSG = 1;
	public static int CONTENT_FIND_BY_EMAIL = 2;
	public static String CONTENT_EXTRA_KEY = "Pwd_type";
	
	EditText phoneEdt;
	EditText veryCodeEdt;
	EditText confirmEdt;
	EditText pwdEdt;
	
	Button getVeryCodeButn;
	View confirmButn;
	
	
	
	View findByMsgView;
	View findByEmailView;
	EditText emailEdt;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_pwd_layout);
		// Views must be looked up first, since setContentVisiBility toggles the two panel views
		// found here.
		initContentView();
		setContentVisiBility();
	}

	private void setContentVisiBility() {
		Intent intent = getIntent();
		int contentType = intent.getIntExtra(CONTENT_EXTRA_KEY, CONTENT_FIND_BY_MSG);
		if(contentType == CONTENT_FIND_BY_MSG){
			findByMsgView.setVisibility(View.VISIBLE);
			findByEmailView.setVisibility(View.GONE);
		}else{
			findByMsgView.setVisibility(View.GONE);
			findByEmailView.setVisibility(View.VISIBLE);
		}
	}

	private void initContentView() {
		findViewById(R.id.cancel_butn).setOnClickListener(this);
		phoneEdt = (EditText) findViewById(R.id.edt_phone_num);
		veryCodeEdt = (EditText) findViewById(R.id.edt_verycode);
		pwdEdt = (EditText) findViewById(R.id.edt_new_pwd);
		confirmEdt = (EditText) findViewById(R.id.edt_comfirm_pwd);
		
		getVeryCodeButn = (Button) findViewById(R.id.cert_phone_btn);
		confirmButn = findViewById(R.id.forget_submit);
		confirmButn.setOnClickListener(this);
		
		getVeryCodeButn.setOnClickListener(this);
		
		findByMsgView = findViewById(R.id.findByMsg);
		findByEmailView = findViewById(R.id.findByEmail);
		emailEdt = (EditText) findViewById(R.id.edt_email);
		findViewById(R.id.pwd_email_submit).setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_butn:
			finish();
			break;
		case R.id.cert_phone_btn: //点击获取验证码
			boolean isGetOk = getVeryCode();
			if(isGetOk){
				startCountting();
			}
			break;
		case R.id.forget_submit://点击修改
			// Checks run in order and stop at the first failure: phone format, code present, both
			// passwords present, passwords equal.
			String phone = phoneEdt.getText().toString().trim();
			String veryCode = veryCodeEdt.getText().toString();
			String newPwd = pwdEdt.getText().toString();
			String confirmPwd = confirmEdt.getText().toString();
			
			if(TextUtils.isEmpty(phone) || !CommonTool.isMobileNum(phone)){
				ToastManager.showToastInShort(this, "请输入正确的手机号码");
				return;
			}
			if(TextUtils.isEmpty(veryCode)){
				ToastManager.showToastInShort(this, "请输入您收到的验证码");
				return;
			}
			if(TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)){
				ToastManager.showToastInShort(this, "新密码不能为空");
				return;
			}
			if(!newPwd.equals(confirmPwd)){
				ToastManager.showToastInShort(this, "两次输入密码不一致");
				return;
			}
			
			// The phone is checked but not sent; the request carries only the code and the new
			// password. Submit stays disabled until the type 12 reply enables it again.
			findViewById(R.id.title_progress_bar).setVisibility(View.VISIBLE);
			
			NetRequestTools.sendModifyPwdByMsgVery(this, this, veryCode, newPwd);
			confirmButn.setEnabled(false);
			break;
		case R.id.pwd_email_submit:
			String emailAddr = emailEdt.getText().toString().trim();
			if(TextUtils.isEmpty(emailAddr) || !CommonTool.isEmail(emailAddr)){
				ToastManager.showToastInShort(this, "请输入有效的邮箱地址");
				return;
			}
			
			// The progress bar and the disabled button are applied only when the request was sent;
			// the type 11 reply enables the button again.
			boolean isOk = NetRequestTools.sendVeryCodeGetRequset(this, this, NetRequestTools.VERY_TYPE_EMAIL, emailAddr);
			if(isOk){
				findViewById(R.id.title_progress_bar).setVisibility(View.VISIBLE);
				v.setEnabled(false);
			}
			
			break;
		default:
			break;
		}
		
	}
	/**
	 * Countdown length in seconds for the resend button.
	 */
	private final int MAX_COUNT_NUM = 10;
	private int countNum = 10;
	/**
	 * Resets the counter and posts the first tick at once. Each tick decrements before showing, so
	 * the button reads 9S down to 1S, one step per second, and after about nine seconds is enabled
	 * with the resend label.
	 */
	private void startCountting(){
		countNum = MAX_COUNT_NUM;
		getVeryCodeButn.setEnabled(false);
		mHandler.sendEmptyMessage(111);
	}
	
	/**
	 * Created with the activity on the UI thread, so it runs on that thread's looper and may touch
	 * the button. Each 111 tick posts the next one a second later while countNum stays above 0.
	 */
	private android.os.Handler mHandler = new android.os.Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 111:
				countNum --;
				if(countNum > 0){
					getVeryCodeButn.setText(countNum + "S");
					sendEmptyMessageDelayed(111, 1000);
				}else{
					getVeryCodeButn.setEnabled(true);
					getVeryCodeButn.setText("重新发送");
				}
				break;
			}
		};
	};
	
	/**
	 * Enables submit, then checks the phone and asks for an SMS code; returns true only when the
	 * number is valid and NetRequestTools reports the request sent, and onClick starts the
	 * countdown only on true.
	 */
	private boolean getVeryCode(){
		confirmButn.setEnabled(true);
		boolean sendOK = true;
		String phone = phoneEdt.getText().toString().trim();
		if(TextUtils.isEmpty(phone) || !CommonTool.isMobileNum(phone)){
			ToastManager.showToastInShort(this, "请输入正确的手机号码");
			sendOK = false;
		}else{
			boolean isOk = NetRequestTools.sendVeryCodeGetRequset(this,this, 
					NetRequestTools.VERY_TYPE_MSG, phone);
			if(isOk){
				findViewById(R.id.title_progress_bar).setVisibility(View.VISIBLE);
			}else{
				sendOK = false;
			}
		}
		return sendOK;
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
	public int thirdpartyConectResult(String result) {
		return 0;
	}
	@Override
	public int containFileUploadConectResult(String result) {
		return 0;
	}

	/**
	 * connectType picks the request: 10 SMS code, 11 email reset, 12 password change. In each
	 * branch, a reply that fails to parse leaves the JSON object null, so reading flag throws, the
	 * throw is caught, and flag stays -1, which leads to the default message.
	 */
	@Override
	public void commonConectResult(String result, int connectType) {
		switch (connectType) {
		case 10://发送手机验证码
			findViewById(R.id.title_progress_bar).setVisibility(View.GONE);
			// The raw reply is toasted and logged before the flag-specific toast.
			ToastManager.showToastInShort(this, result);
			Log.e("seg", result);
			int flag = -1;
			JSONObject jso = null;
			try {
				jso = new JSONObject(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				flag = jso.getInt("flag");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Flag 10 means the number is not registered and 0 means the code is on its way; other
			// flags add no further toast.
			if(flag == 10){
				ToastManager.showToastInShort(this, "该手机号码尚未注册");
			}else if(flag == 0){
				ToastManager.showToastInShort(this, "验证码正在发送到您的手机，请稍候...");
			}
			break;
		case 11://邮箱找回密码
			findViewById(R.id.pwd_email_submit).setEnabled(true);
			findViewById(R.id.title_progress_bar).setVisibility(View.GONE);
			JSONObject jso_email = null;
			try {
				jso_email = new JSONObject(result);
			} catch (JSONException  e) {
				e.printStackTrace();
			}
			int flag_email = -1;
			try {
				flag_email = jso_email.getInt("flag");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 0 is success and 10 an account with no email on record; anything else, including -1
			// from an unreadable reply, reports a generic failure.
			if(flag_email == 0){
				ToastManager.showToastInShort(this, "请求成功，请在邮箱中查收重置密码邮件");
			}else if(flag_email == 10){
				ToastManager.showToastInLong(this, "您的邮箱信息未录入，暂不能使用邮箱找回功能，您可以致电客服协助完善邮箱信息。");
			}else{
				ToastManager.showToastInShort(this, "请求失败，请检查该邮箱是否注册");
			}
			
			break;
		case 12://修改密码
			findViewById(R.id.title_progress_bar).setVisibility(View.GONE);
			ToastManager.showToastInShort(this, result);
			confirmButn.setEnabled(true);
			Log.e("seg", result);
			int flag_pwd = -1;
			JSONObject jso_pwd = null;
			try {
				jso_pwd = new JSONObject(result);
			} catch (JSONException  e) {
				e.printStackTrace();
			}
			try {
				flag_pwd = jso_pwd.getInt("flag");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 11 rejects the code. On 0 the submit button is disabled again, undoing the enable
			// above, which blocks a second submit of the same change.
			if(flag_pwd == 11){
				ToastManager.showToastInShort(this, "手机验证码无效，请检查验证码是否输入有误");
			}else if(flag_pwd == 0){
				ToastManager.showToastInShort(this, "修改成功");
				confirmButn.setEnabled(false);
			}else{
				ToastManager.showToastInShort(this, "修改失败");
			}
			break;
		}
		
	}
	@Override
	public int getCarHistroyResultArrive(String result, int posiType) {
		return 0;
	}
	@Override
	public int sendCarCommadeResultArrive(String result) {
		return 0;
	}
	@Override
	public int getCarHistroyStepResultArrive(String result, Car infoCar) {
		return 0;
	}
}
