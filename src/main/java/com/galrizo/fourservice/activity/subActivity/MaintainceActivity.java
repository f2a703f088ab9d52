/*
 * Shows the maintenance screen and keeps its maintenance-reminder switch in step with the server.
 * On creation it sends the push-switch state query (connect type 14) and fills the mileage,
 * remaining-distance and remaining-days views from SysModel.VEHICLEINFO; if that is still null it
 * waits for a vehicle refresh broadcast instead. Server replies come back through
 * commonConectResult, which stores the switch states in the "PREFERENCE" SharedPreferences and
 * sets the slip button. Toggling the button starts PushSettingUploadThread, which reports progress
 * and failure through mHandler. Other flows are the confirm dialog for the next cycle (type 26)
 * and the rule popup opened by handler message 100.
 */
package com.galrizo.fourservice.activity.subActivity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.BaseActivity;
import com.galrizo.fourservice.appengine.NetworkConnectThread;
import com.galrizo.fourservice.appengine.YUCHAIApp;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.Car;
import com.galrizo.fourservice.bean.MaintanRuleResponse;
import com.galrizo.fourservice.inf.IBgConnection;
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.tools.CommonTool;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.tools.PromptUtil;
import com.galrizo.fourservice.view.OnChangedListener;
import com.galrizo.fourservice.view.ProgressManager;
import com.galrizo.fourservice.view.SlipButton;
import com.galrizo.fourservice.view.ToastManager;
import com.galrizo.fourservice.view.VintagePopupView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the IBgConnection and IConnection callbacks; apart from getMaintanRuleResultArrive
 * and the two-argument commonConectResult, each callback returns 0 without acting.
 */
public class MaintainceActivity extends BaseActivity implements View.OnClickListener, IBgConnection, IConnection{
	protected VintagePopupView vin;
	/**
	 * Registered at most once by registReceiver and unregistered in onDestroy only when it is
	 * non-null.
	 */
	VehicleReceiver mReceiver;
	SlipButton slipButton;
	/**
	 * Message codes handled by mHandler; the background upload thread posts them so that progress
	 * and toasts run on the main thread.
	 */
	private final int SHOW_TOASTTEXT = 10002;
	private final int SHOW_PROGRESS_BAR = -10001;
	private final int HIDE_PROGRESS_BAR = -10002;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_maintain_layout);
		// Listeners are set up before the state query goes out, because the query's reply looks up
		// and sets the same slip button.
		initContent();
		//连接服务器 查询状态
		queryPushState();
		initViewContents();
	}
	
	private void initContent() {
		findViewById(R.id.title_back_butn).setOnClickListener(this);
		((TextView)findViewById(R.id.title_center_tv)).setText("保养");
		findViewById(R.id.title_right_img_butn).setVisibility(View.GONE);
		
		findViewById(R.id.maintain_next_cycle_btn).setOnClickListener(this);
		findViewById(R.id.maintain_cycle_view_btn).setOnClickListener(this);
		findViewById(R.id.maintain_appoint_btn).setOnClickListener(this);
		slipButton = (SlipButton)findViewById(R.id.notice_slip_butn);
		// The switch is bound to the maintenance preference key with change type 2, which is the
		// only type PushSettingUploadThread acts on.
		slipButton.setOnChangedListener(SettingNotiAct.P_PUSH_MAITENANCE,new SlipOnChangedListener(2,slipButton));
	}
	
	public void registReceiver() {
		// The null check stops a second registration when the broadcast calls initViewContents
		// again while vehicle info is still missing.
		if(mReceiver == null){
			IntentFilter intentfilter = new IntentFilter("com.galrizo.map.refreshvehicle");
			mReceiver = new VehicleReceiver();
			registerReceiver(mReceiver, intentfilter);
		}
	}
	
	public void initViewContents() {
		// With no vehicle info yet, the views are left as they are and the receiver calls this
		// method again on "com.galrizo.map.refreshvehicle".
		if(SysModel.VEHICLEINFO == null){
			registReceiver();
			return ;
		}

		TextView mileCount = (TextView) findViewById(R.id.maintain_count_tv);
		TextView mileLeftTv = (TextView)findViewById(R.id.maintain_mile_left_tv);
		TextView dateLeftTv = (TextView)findViewById(R.id.maintain_date_left_tv);
		
		mileCount.setText(String.valueOf(SysModel.VEHICLEINFO.getGpsInfo().getMileage())+"公里");
		
		double remindmilage = SysModel.VEHICLEINFO.getMaintenanceInfo().getRemainMileage();
		remindmilage = CommonTool.formateDouble(remindmilage);
		String millegeString;
		// Zero remaining distance still counts as not due; only a negative value, after
		// CommonTool.formateDouble, gets the due suffix and the red colour.
		if(remindmilage >= 0){
			millegeString	= String.valueOf(remindmilage)+" 公里";
			mileLeftTv.setTextColor(Color.rgb(96, 96, 96));
		}else {
			millegeString	= String.valueOf(remindmilage)+" 公里(保养到期)";
			mileLeftTv.setTextColor(Color.rgb(255, 65, 65));
		}
		mileLeftTv.setText(millegeString);
		
		double remainTime = SysModel.VEHICLEINFO.getMaintenanceInfo().getRemainTime();
		String dateString;
		// The code treats remainTime as hours: 48 gives 2 days, shown in grey, while 24 gives
		// exactly 1, which is not above 1, so it is marked due in red.
		if((remainTime/24) >1){
			dateString = CommonTool.formateDouble(remainTime/24)+"天";
			dateLeftTv.setTextColor(Color.rgb(96, 96, 96));
		} else {
			dateString = CommonTool.formateDouble(remainTime/24)+"天(保养到期)";
			dateLeftTv.setTextColor(Color.rgb(255, 65, 65));
		}
		dateLeftTv.setText(dateString);
		
	}
	
	/**
	 * 查询通知开启状态
	 */
	private void queryPushState(){
		String url = getString(R.string.fsSwitchStateQueryURL);
		JSONObject obj = new JSONObject();
		try {
			// If the id cannot be put into the JSON, the method returns before any request is sent
			// or any progress dialog is shown.
			obj.put("userId", SysModel.USERINFO.getUser().getCustomerId());
		} catch (JSONException e) {
			e.printStackTrace();
			return ;
		}
		String content= obj.toString();
 		NetworkConnectThread connectThd = new NetworkConnectThread(MaintainceActivity.this);
 		// Connect type 14 routes the reply to the matching case in commonConectResult, which also
 		// closes the progress dialog shown below.
 		connectThd.onPreprocess(MaintainceActivity.this, 14, null, false);
 		connectThd.execute(new String[] {url,content,SysModel.USERINFO.getSessionId()});
 		ProgressManager.showProgress(this,"正在获取数据...");
 		
 	}
	
	/**
	 * Sends one switch change off the main thread and returns whether the server accepted it; type
	 * 2 is the only case that does any work, and any other type returns true unchanged.
	 */
	class PushSettingUploadThread extends AsyncTask<String, Integer, Boolean>{
		int type;
		SlipButton slipButton;
		public PushSettingUploadThread(int type,SlipButton slipButton){
			this.type = type;
			this.slipButton = slipButton;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Message msg;
			boolean result = true;
			// This is the same preference file that commonConectResult reads and writes, so both
			// paths share the stored switch states.
			SharedPreferences sp = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
			SharedPreferences.Editor edit = sp.edit();
			switch (type) {
			case 2:
		    // 显示提示框
				msg = mHandler.obtainMessage();
				// Progress is shown and hidden by messages because doInBackground does not run on
				// the main thread.
				msg.what = SHOW_PROGRESS_BAR;
				mHandler.sendMessage(msg);
				// 连接服务器 发送修改
				result = NetRequestTools.sendAppPushSwitchCommand(
						YUCHAIApp.sysApp.getApplicationContext(), 2, slipButton.NowChoose);

				msg = mHandler.obtainMessage();
				msg.what = HIDE_PROGRESS_BAR;
				mHandler.sendMessage(msg);

				// On failure a toast is requested and the local preference is left as it was.
				if (!result) {
					msg = mHandler.obtainMessage();
					msg.what = SHOW_TOASTTEXT;
					msg.arg1 = type;
					mHandler.sendMessage(msg);
					break;
				}
				// 添加 数据在本地的修改
				edit.putBoolean(SettingNotiAct.P_PUSH_MAITENANCE,slipButton.NowChoose);
				// commit writes synchronously, which is acceptable here because this code runs on
				// the background thread.
				edit.commit();
				break;
			default:
				break;
			}
			return result;
		}
		/**
		 * 发送失败时，恢复成之前状态
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			// NowChoose holds the new position, so setting its inverse puts the button back where
			// it was before the failed change.
			if(!result){
				slipButton.setChecked(!slipButton.NowChoose);
			}
			Log.i("seg",slipButton.toString()+(result==true?"成功":"失败"));
		}
	}
	/**
	 * 滑块更改事件监听器
	 */
	class SlipOnChangedListener implements OnChangedListener{
		private int CHANGE_TYPE;
		SlipButton slipButton;
		private SlipOnChangedListener(int changeType,SlipButton slipButton){
			this.CHANGE_TYPE = changeType;
			this.slipButton = slipButton;
		}
		@Override
		public void OnChanged(String strName, boolean checkState) {
			PushSettingUploadThread uploadThread = new PushSettingUploadThread(CHANGE_TYPE,slipButton);
			uploadThread.execute(new String[]{""});
		}
	}
	
	/**
	 * Created during activity construction on the main thread, so every message it handles runs on
	 * the main looper.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			case HIDE_PROGRESS_BAR:
				ProgressManager.closeProgress();
				break;
			case SHOW_PROGRESS_BAR:
				// The upload thread never sets msg.obj, so the fallback text below is what it
				// shows.
				String text = null;
				try {
					text = (String) msg.obj;
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (TextUtils.isEmpty(text)) {
					text = "正在处理...";
				}
				ProgressManager.showProgress(MaintainceActivity.this, text);
				break;
			case SHOW_TOASTTEXT:
				ToastManager.showToastInLong(YUCHAIApp.sysApp.getApplicationContext(), "设置未成功,请稍后重试。");
				break;
			case 100:
				// The popup is created once, on first use, and reused after that;
				// getMaintanRuleResultArrive relies on it already existing.
				if (vin == null) {
					vin = new VintagePopupView(MaintainceActivity.this,
							MaintainceActivity.this);
				}
				// 判断是否读取数据成功
				if (SysModel.SYS_MAINTAIN_RULE == null) {
					NetRequestTools.sendMaintanRuleCommand(
							MaintainceActivity.this,
							MaintainceActivity.this,
							SysModel.USERINFO.getVehicle().getCarTypeId());
				}
				vin.showPopupWindow(getWindow().getDecorView());
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Only the confirm button goes on to enterNextMaintain; cancel just closes the dialog.
	 */
	public void showConfirmDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("温馨提示");
		builder.setMessage("完成了本次保养才能进入下一个保养周期，您确定进入下一个保养周期吗？");
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				enterNextMaintain();
			}
		});
		builder.create().show();
	}
	
	/**
	 * 点击确认后，进入下一个保养
	 * {"userid":1}
	 */
	private void enterNextMaintain(){
		String url = getString(R.string.maintain_confirm_url);
		JSONObject obj = new JSONObject();
		try {
			// This request uses the key "userid", while the push state query uses "userId".
			obj.put("userid", SysModel.USERINFO.getUser().getCustomerId());
		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showToastInShort(this, "用户信息有误");
			return ;
		}
		NetworkConnectThread tc = new NetworkConnectThread(MaintainceActivity.this);
		// Connect type 26 routes the reply to parsrResult through commonConectResult.
		tc.onPreprocess(MaintainceActivity.this, 26);
		tc.execute(new String[] {url,obj.toString(),SysModel.USERINFO.getSessionId()});
		ProgressManager.showProgress(this, "正在处理...");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mReceiver != null)
			unregisterReceiver(mReceiver);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_butn:
			finish();
			break;
		case R.id.maintain_next_cycle_btn:
			showConfirmDialog();
			break;
		case R.id.maintain_cycle_view_btn:
			ProgressManager.showProgress(this, "正在加载...");
			// The progress dialog is shown first; the popup is built when message 100 arrives 200
			// ms later.
			mHandler.sendEmptyMessageDelayed(100, 200);
			break;
		case R.id.maintain_appoint_btn:
			Intent intent = new Intent(this,
					MaintainAndOBDOrderDialogActivity.class);
			// Passes dialog type 1 to MaintainAndOBDOrderDialogActivity.
			intent.putExtra("dialog_type_extra", 1);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public int geVehicleInfoResultArrive(String result, Object requestObject,
			boolean isneedtowait) {
		return 0;
	}

	@Override
	public int getLastGpsinfoResultArrive(String result, Object requestObject,
			boolean isneedtowait) {
		return 0;
	}
	
	private class VehicleReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			initViewContents();
		}
	}

	@Override
	public int getFSNewsListResultArrive(String result, Object requestObject,
			boolean isneedtowait) {
		return 0;
	}

	@Override
	public int getFSDetailInfoResultArrive(String result, Object requestObject,
			boolean isneedtowait) {
		return 0;
	}

	@Override
	public int getFSNewsDetailResultArrive(String result, Object requestObject,
			boolean isneedtowait) {
		return 0;
	}

	@Override
	public int getCarUsageInfoListResultArrive(String result,
			Object requestObject, boolean isneedtowait) {
		return 0;
	}

	@Override
	public int getMaintanRuleResultArrive(String result,
			Object requestObject, boolean isneedtowait) {
		// vin is created in handler case 100, which is also the only place here that sends the
		// rule request, so it exists by the time this reply arrives.
		HashMap<Integer,MaintanRuleResponse> ruleMap = NetRequestTools.parseMaintanRule(result);
		// Key 0 in the parsed map marks a successful rule reply. When the popup is not showing,
		// the reply only stays in SysModel for the next opening.
		if(ruleMap.containsKey(0) && vin.mPopupWindow.isShowing()){
			vin.settingAndFrefreshGridData();
		}else if(!ruleMap.containsKey(0) && vin.mPopupWindow.isShowing()){
			vin.showErrorView();
		}
		
		return 0;
	}

	@Override
	public int getOBDSystemResultArrive(String result, Object requestObject,
			boolean isneedtowait) {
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
		case 14:
			Log.i("seg", "state:"+result);
			// If parsing fails, jso stays null and jso.getInt throws, so the outer catch runs and
			// the finally block writes back the values read from preferences.
			JSONObject jso = null;
			try {
				jso = new JSONObject(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			SharedPreferences share = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
			// Stored values default to true and are kept whenever the reply omits a field or has a
			// non-zero flag.
			boolean isPushMaintenance = share.getBoolean(SettingNotiAct.P_PUSH_MAITENANCE, true);
			boolean isPushOBD = share.getBoolean(SettingNotiAct.P_PUSH_OBD, true);
			boolean isPushAlarm = share.getBoolean(SettingNotiAct.P_PUSH_ALARM, true);
			try{
				if(jso.getInt("flag") == 0){
					JSONObject dataObj = null;
					try {
						dataObj = jso.getJSONObject("data");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try{
						// The server uses 0 for on: for example {"flag":0,"data":{"maintain":1}}
						// turns maintenance push off, and each field is parsed in its own try so
						// one bad field does not block the others.
						if(dataObj.getInt("maintain") == 0)
							isPushMaintenance = true;
						else
							isPushMaintenance = false;
					}catch(Exception e){
						e.printStackTrace();
					}
					try{
						if(dataObj.getInt("obd") == 0)
							isPushOBD = true;
						else
							isPushOBD = false;
					}catch(Exception e){
						e.printStackTrace();
					}
					try{
						if(dataObj.getInt("alarm") == 0)
							isPushAlarm = true;
						else
							isPushAlarm = false;
					}catch(Exception e){
						e.printStackTrace();
					}
					try{
						// The fence state goes to SysModel.isFenceOn and is not stored in
						// preferences.
						if(dataObj.getInt("fence") == 0)
							SysModel.isFenceOn = true;
						else
							SysModel.isFenceOn = false;
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}finally{
				// Runs whether or not parsing succeeded, so all three keys are always written,
				// even if only with their earlier values.
				SharedPreferences.Editor edit = share.edit();
				edit.putBoolean(SettingNotiAct.P_PUSH_MAITENANCE, isPushMaintenance);
				edit.putBoolean(SettingNotiAct.P_PUSH_OBD, isPushOBD);
				edit.putBoolean(SettingNotiAct.P_PUSH_ALARM, isPushAlarm);
				edit.commit();
			}
			
			SlipButton slipButton =(SlipButton) findViewById(R.id.notice_slip_butn);
			// Only the maintenance switch has a control on this screen; the OBD and alarm values
			// are just stored.
			slipButton.setChecked(isPushMaintenance);
			break;
		case 26:
			ProgressManager.closeProgress();
			parsrResult(result);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Flag 0 shows success; any other flag shows PromptUtil's text for it; an unparseable reply
	 * hits the null object and shows "数据出错".
	 */
	public void parsrResult(String result){
		JSONObject jso = null;
		try {
			jso = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			int flag = jso.getInt("flag");
			if(flag != 0){
				ToastManager.showToastInLong(this, PromptUtil.promptFlag(flag));
			}else {
				ToastManager.showToastInLong(this, "设置成功");
			}
		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showToastInLong(this, "数据出错");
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
	public int getCarHistroyResultArrive(String info, int historyType) {
		return 0;
	}

	@Override
	public int sendCarCommadeResultArrive(String info) {
		return 0;
	}

	@Override
	public int getCarHistroyStepResultArrive(String info, Car car) {
		return 0;
	}
}
