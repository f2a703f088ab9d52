/*
 * Shows a reminder screen opened from a notification, with its wording and buttons chosen by
 * searching the message text. onCreate first clears the shared notification state in SysModel.
 * initContentView then reads the message and title extras and picks the fence, alarm, maintenance
 * or general car-condition layout. The isFence flag set there decides what both option buttons do
 * in onClick. For a fence message they return to the main screen or send a fence-off request
 * through uploadFenceState. Otherwise they offer a call to the dealer's OBD number or open the
 * order dialog.
 */
package com.galrizo.fourservice.activity.subActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.BaseActivity;
import com.galrizo.fourservice.activity.MainActivity;
import com.galrizo.fourservice.appengine.NetworkConnectThread;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.Car;
import com.galrizo.fourservice.bean.FenceBean;
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.tools.ActivityAnimator;
import com.galrizo.fourservice.tools.CommonTool;
import com.galrizo.fourservice.view.ToastManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提醒消息页面，在用户点击通知栏后显示
 */

public class NotificationActivity extends BaseActivity implements
		OnClickListener, IConnection {
	
	/** 通知栏的消息内容 */
	public static final String NOTI_EXTRA = "NOTI_EXTRA";
	/**
	 * Intent extra key for the notification title text.
	 */
	public static final String NOTI_TITLE ="NOTI_TITLE";
	
	/** 用以标识通知栏的提醒种类的变量 */
	boolean isFence  =false;
	
	/** 用于延迟拨打电话 */
	public Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Resets the shared notification flags as soon as the screen opens, before any view work.
		SysModel.IFINTENTTONOTIFICATION = false;
		SysModel.NOTIFICATION_INFO = null;
		setContentView(R.layout.notification_layout);
		// Must follow setContentView, because initContentView looks up views from this layout.
		initContentView();
	}

	private void initContentView() {
		Intent intent = getIntent();
		// The message extra must be present; a null here makes the contains check below throw.
		String descri = intent.getStringExtra(NOTI_EXTRA);
		String titleContent = intent.getStringExtra(NOTI_TITLE);
		
		findViewById(R.id.title_back_butn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_center_tv)).setText("提醒");
		findViewById(R.id.title_progress_bar).setVisibility(View.GONE);
		
		TextView notiTypeTv = (TextView) findViewById(R.id.noti_type);
		TextView notiContent = (TextView) findViewById(R.id.noti_content);
		Button notiCall = (Button) findViewById(R.id.noti_callservice);
		Button notiOrderObd = (Button) findViewById(R.id.noti_order_obd);
		notiCall.setOnClickListener(this);
		notiOrderObd.setOnClickListener(this);
		notiTypeTv.setText(titleContent);
		
		// The fence text is tested first, so a message mentioning both a fence and an alarm is
		// shown as a fence reminder.
		if (descri.contains("电子围栏")) {
			notiTypeTv.setText("车况提醒");
			isFence =true;
			notiCall.setText("稍后提醒");
			notiOrderObd.setText("不再提醒");
			StringBuffer sBuffer = new StringBuffer();
			String carLisence = "";
			// A missing user or vehicle is caught here, leaving the plate empty while the message
			// is still built.
			try {
				carLisence = SysModel.USERINFO.getVehicle().getPlateNumber();
			} catch (Exception e) {
				e.printStackTrace();
			}
			sBuffer.append("您的爱车").append(carLisence).append("已越出设定的电子围栏，在您尚未关闭的情况下，我们将每小时为您提醒一次。");
			notiContent.setText(sBuffer.toString());
		} else {
			if(descri.contains("警情")){
				isFence =false;
				// Alarm and maintenance reminders hide the option buttons, leaving only the back
				// button.
				findViewById(R.id.noti_option_view).setVisibility(View.GONE);
				notiTypeTv.setText("警情提醒");
			}else if(descri.contains("保养")){
				isFence =false;
				findViewById(R.id.noti_option_view).setVisibility(View.GONE);
				notiTypeTv.setText("保养提醒");
			}else{
				// Any other text keeps both options visible with isFence false, so they act as
				// call and order buttons.
				findViewById(R.id.noti_option_view).setVisibility(View.VISIBLE);
				notiTypeTv.setText("车况提醒");
			}
			
			// Non-fence reminders show the message text unchanged.
			notiContent.setText(descri);
		}
		
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back_butn:
			back2Main();
			break;
		case R.id.noti_callservice: {
			// In fence mode this button is relabelled as a later reminder and only returns to the
			// main screen.
			if (isFence) {
				back2Main();
			}else{
				// Unlike the fence plate lookup, this chain is not guarded. Hyphens are stripped
				// before dialing, e.g. "010-1234" becomes "0101234".
				String tel = SysModel.USERINFO.getDepart().getObdTel();
				// 先将电话中的"-"删除
				tel = tel.replace("-", "");
				showTelephoneConfirmDialog(tel);
			}
			break;
		}
		case R.id.noti_order_obd: {
			if(isFence){
				try {
					// isOff 1 switches the fence off; the zero coordinates and radius are never
					// added because that block runs only for isOff 0.
					uploadFenceState(1,0,0,0);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				Intent intent = new Intent(NotificationActivity.this,
						MaintainAndOBDOrderDialogActivity.class);
				// Opens the order dialog in mode 2.
				intent.putExtra("dialog_type_extra", 2);
				startActivity(intent);
			}
			break;
		}
		default:
			break;
		}
	}
	
	/**
	 * 设定围栏的信息
	 */
	protected void uploadFenceState(int isOff, double lon, double lat, int radius) {
		// Builds the JSON request one field at a time. A failure on userId, apptype or unitNumber
		// aborts with no request sent; failures on later fields are only logged.
		String url = getString(R.string.fsFenceURL);
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", SysModel.USERINFO.getUser().getCustomerId());
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		try {
			obj.put("apptype", 0);
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		try {
			obj.put("unitNumber", SysModel.USERINFO.getVehicle()
					.getUnitNumber());
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		try {
			obj.put("isoff", isOff);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Only a switch-on request carries coordinates and stores the fence locally, before any
		// reply arrives. Example: lon 116.5 is stored as 116500000.
		if (isOff == 0) {
			try {
				obj.put("lon", lon);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				obj.put("lat", lat);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			try {
				obj.put("radius", radius);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			FenceBean fenceBean = new FenceBean((int) (lon * 1e6),
					(int) (lat * 1e6), radius);
			SysModel.fenceBean = fenceBean;
		}

		String content = obj.toString();
		String body = null;
		// The JSON is passed to onPreprocess only for a switch-on; it is always the second execute
		// argument.
		if (isOff == 0) {
			body = content;
		}
		NetworkConnectThread connectThd = new NetworkConnectThread(this);
		connectThd.onPreprocess(this, 15, body, false);
		connectThd.execute(new String[] { url, content,
				SysModel.USERINFO.getSessionId() });
	}
	
	/**
	 * Starts the main screen, plays the back animation and finishes this screen so it does not
	 * stay in the task.
	 */
	private void back2Main() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		ActivityAnimator animator = new ActivityAnimator();
		animator.stackBackAnimation(this);
		this.finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is redirected to the main screen and consumed by returning true; other keys keep
		// their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back2Main();
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	public void showTelephoneConfirmDialog(final String telNumber){
		String message = "您是否拨打4S店的专业咨询电话?";
		final Dialog dialog = new Dialog(this, R.style.callDialogStyle);
		// An application window attached to this activity, so no extra permission is needed.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
		
		View v = View.inflate(this, R.layout.common_alert_dialog, null);
		
		dialog.setContentView(v);
		Button confirm = (Button) v.findViewById(R.id.positiveButton);
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The dial waits 500 ms after the dialog is dismissed.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						CommonTool.doDialAction(NotificationActivity.this,
								telNumber);
					}
				}, 500);
				
			}
		});

		Button cancel = (Button) v.findViewById(R.id.cancelButton);
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		TextView describeTextView = (TextView) v.findViewById(R.id.describe);
		describeTextView.setText(message);
		// Touching outside the dialog closes it without dialing.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Apart from loginResultArrive, the IConnection callbacks here do nothing and return 0 where a
	 * value is needed.
	 */
	@Override
	public int commonConectResult(String result) {
		return 0;
	}

	@Override
	public void commonConectResult(String result, int connectType) {
		
	}

	@Override
	public int loginResultArrive(String result, Object request) {
		// Returns 0 on any reply it can read, and -1 when the text is not JSON or has no integer
		// flag.
		int code = 0;
		JSONObject object = null;
		
		try {
			object = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
			return -1;
		}
		
		int flag =0;
		try {
			// A reply with no readable flag gets the same failure prompt as a nonzero flag.
			flag = object.getInt("flag");
		} catch (Exception e) {
			e.printStackTrace();
			showAlertDialog("电子围栏关闭失败，是否进入程序查看?");

			return -1;
		}
		
		if (flag == 0) {
			// Local fence state is cleared only when the flag is 0 and request is null; a non-null
			// request with flag 0 changes nothing.
			if (request==null) {
				SysModel.fenceBean = null;
				SysModel.isFenceOn = false;
				ToastManager.showToastInShort(this, "围栏已关闭");
			}
		}else{
			showAlertDialog("电子围栏关闭失败，是否进入程序查看?");
		}
		
		return code;
	}
	
	/**
	 * Confirming dismisses the dialog and goes back to the main screen; cancelling just closes it
	 * and stays here.
	 */
	public void showAlertDialog(String message){
		AlertDialog.Builder build = new AlertDialog.Builder(this);
		build.setTitle("提示");
		build.setMessage(message);
		build.setPositiveButton("确定", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				NotificationActivity.this.back2Main();
			}
		});
		
		build.setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		build.create().show();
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
	public int getCarHistroyResultArrive(String result, int position) {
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

}
