/*
 * Settings screen: onCreate wires every menu row to onClick, which opens other activities, starts
 * the update service, shows dialogs or logs the user out. Feedback runs through several methods.
 * showFeedBackWindow opens a full-height popup, and its send button validates the text and calls
 * uploadFeedBack. uploadFeedBack posts JSON on a NetworkConnectThread with request type 17. The
 * reply comes back through commonConectResult(String, int), which closes the progress dialog,
 * checks the returned flag and dismisses the popup on success. feedPopWindow is the state these
 * steps share. The other IConnection callbacks only return 0.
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
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.BaseActivity;
import com.galrizo.fourservice.activity.MainActivity;
import com.galrizo.fourservice.appengine.NetworkConnectThread;
import com.galrizo.fourservice.appengine.YUCHAIApp;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.Car;
import com.galrizo.fourservice.bgservice.NewVersionUpdateService;
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.tools.ActivityAnimator;
import com.galrizo.fourservice.tools.CommonTool;
import com.galrizo.fourservice.tools.PromptUtil;
import com.galrizo.fourservice.tools.SysInfoTool;
import com.galrizo.fourservice.view.ProgressManager;
import com.galrizo.fourservice.view.ToastManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends  BaseActivity implements IConnection,
		View.OnClickListener {
	
	
	/**
	 * Holds the open feedback popup, or null once it has been closed by its back button or after a
	 * successful upload; showFeedBackWindow replaces it on each call.
	 */
	PopupWindow feedPopWindow;
	
	/**
	 *进度条的显示，更改网络请求状态
	 */
	private final int SHOW_TOASTTEXT = 10002;
	/**
	 * The message codes handled by mHandler; the progress code may carry a String in msg.obj as
	 * its text.
	 */
	private final int SHOW_PROGRESS_BAR = -10001;
	private final int HIDE_PROGRESS_BAR = -10002;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_setting_layout);
		initSettinView();
	}
	public void initSettinView(){

		
		findViewById(R.id.setting_car_profile).setOnClickListener(this);
		findViewById(R.id.setting_person).setOnClickListener(this);
		findViewById(R.id.title_back_butn).setOnClickListener(this);
		findViewById(R.id.title_right_img_butn).setVisibility(View.GONE);
		((TextView) findViewById(R.id.title_center_tv)).setText("个人设置");
		findViewById(R.id.setting_notice_zone).setOnClickListener(this);
		findViewById(R.id.setting_privacy).setOnClickListener(this);
		findViewById(R.id.setting_offline_map_manager).setOnClickListener(this);
		findViewById(R.id.setting_feed_back).setOnClickListener(this);
		findViewById(R.id.setting_check_update).setOnClickListener(this);
		findViewById(R.id.setting_update_desc).setOnClickListener(this);
		findViewById(R.id.log_off).setOnClickListener(this);
	}
	

	private void initIndicatorView() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(SettingActivity.this);
		
		// Each key ends in the app's version code, so a new version reads different keys and falls
		// back to the default true until saveClickState writes them.
		sp.getBoolean("bottom_click" + SysInfoTool.getVerCode(SettingActivity.this),
				true);	
		sp.getBoolean("top_click" + SysInfoTool.getVerCode(SettingActivity.this),
				true);
	}
	
	/**
	 * 设置顶部click
	 * 
	 * @param flage
	 */
	private void saveTopClick(boolean flage) {
		// Builds the same version-suffixed key that initIndicatorView reads, so a saved value is
		// only seen by the same version code.
		saveClickState("top_click" + SysInfoTool.getVerCode(this), flage);
	}
	
	
	private void saveClickState(String saveKey, boolean saveValue) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(SettingActivity.this);

		SharedPreferences.Editor edit = sp.edit();
		edit.putBoolean(saveKey, saveValue);
		// commit writes synchronously on the calling thread before returning.
		edit.commit();
	}
	
	  public void showInfoDialog(){
	        String title="车圣助手";
	        String message=   "版本:" + SysInfoTool.getVerName(this)+
	        		".\n车圣助手,关注您的爱车\n祝您使用愉快。";
	                
	          AlertDialog.Builder builder=new AlertDialog.Builder(this);
	          builder.setTitle(title);
	          builder.setMessage(message);
	          builder.setPositiveButton("确定",new DialogInterface.OnClickListener()
	          {
	              public void onClick(DialogInterface dialog,int which)
	              {
	                  dialog.dismiss();
	              }
	          });
	         AlertDialog  alertDialog=builder.create();
	         // Lets a touch outside the dialog close it as well as the confirm button.
	         alertDialog.setCanceledOnTouchOutside(true);
	         alertDialog.show();

	}
	  
	  

	

	@Override
	public int loginResultArrive(String result, Object messageData) {
		return 0;
	}





	@Override
	public int commonConectResult(String result) {
		return 0;
	}
	

	@Override
	public void commonConectResult(String result, int requestRequestType) {
		ProgressManager.closeProgress();
		// 17 is the request type uploadFeedBack passes to onPreprocess, so only feedback replies
		// are handled here.
		switch(requestRequestType){
		case 17:
			JSONObject jsoObj;
			// If "flag" is missing or not an int, flag stays -1: the error toast shows, then the
			// else branch also toasts PromptUtil.promptFlag(-1).
			int flag=-1;
			try {
				jsoObj = new JSONObject(result);
				
			} catch (JSONException e) {
				e.printStackTrace();
				ToastManager.showToastInShort(this, "数据出错啦！");
				// Leaves the switch, so an unparseable reply gets only the error toast.
				break;
			}
			
			try {
				flag = jsoObj.getInt("flag");
			} catch (Exception e) {
				e.printStackTrace();
				ToastManager.showToastInShort(this, "数据出错啦！");
			}
			if(flag==0){
				ToastManager.showToastInShort(this, "意见反馈成功，感谢您的参与!");
				// The popup may already be gone, either dismissed by its back button (null) or
				// closed by a touch outside (not showing), so both are checked before dismissing.
				if(feedPopWindow!=null && feedPopWindow.isShowing()){
					feedPopWindow.dismiss();
					feedPopWindow=null;
				}
			}else{
				ToastManager.showToastInShort(this, PromptUtil.promptFlag(flag));
			}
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
	public int getCarHistroyResultArrive(String result, int requestRequestType) {
		return 0;
	}
	@Override
	public int sendCarCommadeResultArrive(String result) {
		return 0;
	}
	@Override
	public int getCarHistroyStepResultArrive(String result, Car mEobdFileItem) {
		return 0;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_butn:
			finish();
			break;
		case R.id.setting_offline_map_manager:
			// Offline maps need an SD card, so without one only a long toast is shown.
			if (CommonTool.ExistSDCard()) {
				Intent intent2 = new Intent(v.getContext(), OfflineManagerActivity.class);
				 startActivityWithAnim(intent2);
			} else {
				ToastManager.showToastInLong(getApplicationContext(), "没有检测到SD卡目录,无法使用离线地图");
			}
			break;
		case R.id.setting_car_profile:
			Intent intent = new Intent(v.getContext(), SettingCarInfoAct.class);
			startActivity(intent);
			break;
		case R.id.setting_person:
			Intent intent1 = new Intent(v.getContext(), SettingPersonInfoAct.class);
			startActivity(intent1);
			break;
		case R.id.setting_privacy:
			Intent passwordChangeIntent  = new Intent(v.getContext(), PwdModifyActivity.class);
			startActivityWithAnim(passwordChangeIntent);
			break;
		case R.id.setting_notice_zone:
			Intent intentSetting = new Intent(v.getContext(), SettingNotiAct.class);
			startActivityWithAnim(intentSetting);
			break;
		case R.id.setting_check_update:
			Intent updateIntent = new Intent();
			updateIntent.setClass(this,NewVersionUpdateService.class);
			// The flag is passed as the String "true", not a boolean extra, so the service must
			// read it as a string.
			updateIntent.putExtra("isManual", "true");
			startService(updateIntent);
			break;
		case R.id.setting_update_desc:
			AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
			builder2.setTitle("更新说明");
			builder2.setMessage("当前版本:" + SysInfoTool.getVerName(this)+"\n"+getString(R.string.update_info));
			builder2.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder2.create().show();
			break;
		case R.id.setting_feed_back:
			showFeedBackWindow();
			break;
		case R.id.log_off:
			// Resets the stored session data before returning to MainActivity. The "finish" extra
			// is set on that intent, and this screen then finishes itself.
			SysModel.initSysInfo();
			Intent intent3 = new Intent();
			intent3.setClass(this, MainActivity.class);
			intent3.putExtra("finish", true);
			startActivity(intent3);
			finish();
			System.gc();
			break;
		}
		
	}
	private void showFeedBackWindow(){
		View feedView =LayoutInflater.from(this).inflate(R.layout.setting_feed_layout, null);
		View backButn= feedView.findViewById(R.id.title_back_butn);
		backButn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Clearing the field as well as dismissing keeps commonConectResult from acting on
				// a closed popup.
				feedPopWindow.dismiss();
				feedPopWindow=null;
			}
		});
		((TextView) feedView.findViewById(R.id.title_center_tv)).setText("意见反馈");
		feedView.findViewById(R.id.title_right_img_butn).setVisibility(View.GONE);
		final EditText feedEdt = (EditText)feedView.findViewById(R.id.feed_content_edt);
		Button righBunt = (Button)feedView.findViewById(R.id.title_right_butn);
		righBunt.setVisibility(View.VISIBLE);
		righBunt.setText("发送");	
		righBunt.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		righBunt.setOnClickListener(new FeedSendClikListener(feedEdt));
		
		View vEdit = getWindow().getDecorView();
		// Width -1 is MATCH_PARENT and the height is the decor view's current height. The true
		// argument makes the popup focusable so the EditText can take input.
		feedPopWindow = new PopupWindow(feedView, -1, vEdit.getHeight(), true);
		// A background drawable is set so the popup can be dismissed by an outside touch or the
		// back key.
		feedPopWindow.setBackgroundDrawable(new ColorDrawable());
		int[] location = new int[2];
		vEdit.getLocationOnScreen(location);
		// Uses the decor view's on-screen top as the y offset, so the popup covers the activity
		// window from its top edge.
		feedPopWindow.showAtLocation(vEdit, Gravity.TOP, 0, location[1]);
	}
	
	private class FeedSendClikListener implements View.OnClickListener{

		private EditText feedEdt;
		public FeedSendClikListener(EditText feedEdt){
			this.feedEdt = feedEdt;
		}
		@Override
		public void onClick(View v) {
			Editable feedContent= feedEdt.getText();
			// TextUtils.isEmpty rejects null or zero-length text only; text that is all spaces is
			// still sent.
			if(TextUtils.isEmpty(feedContent)){
				ToastManager.showToastInShort(v.getContext(), "请先输入反馈内容哦");
				return;
			}
			uploadFeedBack(feedContent.toString());
		}
		
	}
	
	private void  uploadFeedBack(String content){
		String url = getString(R.string.feed_back_url);
		JSONObject jso = new JSONObject();
		try {
			jso.put("suggest", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// A missing user anywhere in this call chain throws. It is caught here, so the user
			// sees a toast and no request is sent.
			jso.put("userId",SysModel.USERINFO.getUser().getCustomerId());
		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showToastInShort(this, "用户信息有误");
			return;
		}
		NetworkConnectThread conn = new NetworkConnectThread(this);
		// Type 17 tags the request so its reply reaches case 17 in commonConectResult.
		conn.onPreprocess(this, 17);
		// The parameters are the URL, the JSON body and the session id, in that order.
		conn.execute(new String[]{url,jso.toString(),SysModel.USERINFO.getSessionId()});
		// The progress dialog shown here is closed first thing in commonConectResult, whatever the
		// reply contains.
		ProgressManager.showProgress(this, "正在上传反馈内容");
	}
	public void startActivityWithAnim(Intent intent) {
		startActivity(intent);
		ActivityAnimator animator = new ActivityAnimator();
		// The stack animation runs after startActivity so it applies to the transition just
		// started.
		animator.stackAnimation(this);
	}
	Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_TOASTTEXT:
				ToastManager.showToastInLong(YUCHAIApp.sysApp
						.getApplicationContext(), "设置未成功,请稍后重试。");
				break;
			case SHOW_PROGRESS_BAR://显示进度条
				String message2=null;
				// If msg.obj is not a String, the cast fails and message2 stays null. A null or
				// empty text then falls back to the default prompt below.
				try {
					message2=(String)msg.obj;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(TextUtils.isEmpty(message2)){
					message2="正在处理...";
				}
				ProgressManager.showProgress(SettingActivity.this, message2);
				break;
			case HIDE_PROGRESS_BAR://取消进度条的显示
				ProgressManager.closeProgress();
				break;
			}
		}
		
	};
	
}
