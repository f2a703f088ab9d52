/*
 * Settings screen for push-notification switches and an electronic fence switch. On creation it
 * restores each switch from the "PREFERENCE" shared preferences, then asks the server for the real
 * states (connect type 14). That reply overwrites both the stored values and the switches, and a
 * fence value of 0 starts a fence detail query (type 16) that fills SysModel.fenceBean. Each push
 * toggle starts a PushSettingUploadThread, which sends the new state in the background, stores it
 * if the send succeeds and flips the switch back if it fails. The fence switch posts to the fence
 * URL (type 15), and loginResultArrive reads a null request object as the close case.
 */
package com.galrizo.fourservice.activity.subActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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
import com.galrizo.fourservice.bean.FenceBean;
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.view.OnChangedListener;
import com.galrizo.fourservice.view.ProgressManager;
import com.galrizo.fourservice.view.SlipButton;
import com.galrizo.fourservice.view.ToastManager;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingNotiAct extends BaseActivity implements View.OnClickListener, IConnection {

	SlipButton alarmquickSwitcher;// 报警提醒开关
	SlipButton noticeAllSlip;// 消息总开关

	SlipButton noticeInsuraneSlip;

	SlipButton noticeYearCheckSlip;

	SlipButton noticeLicenseChangeSlip;// 换牌通知开关
	SlipButton maintenancequickSwitcher;

	SlipButton obdquickSwitcher;

	SlipButton renewSwitcher;
	/**
	 * Preference keys end in the login name, so each user's switch states are stored under
	 * separate keys in the same "PREFERENCE" file.
	 */
	public final String P_PUSH_ALL = "PUBH_ALL" + SysModel.USERINFO.getLoginName();
	public static final String P_PUSH_MAITENANCE = "PUSHMAITENANCE" + SysModel.USERINFO.getLoginName();
	public static final String P_PUSH_OBD = "PUSHOBD" + SysModel.USERINFO.getLoginName();

	public static final String P_PUSH_ALARM = "PUSHALARM" + SysModel.USERINFO.getLoginName();
	public final String P_PUSH_SERVICE_RENEW = "PUBHSSERVICERENEW" + SysModel.USERINFO.getLoginName();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_noti_layout);
		initContentView();
	}

	private SlipButton fenceSwitcher;

	private void initContentView() {

		findViewById(R.id.title_back_butn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_center_tv)).setText("消息提醒");
		findViewById(R.id.title_right_img_butn).setVisibility(View.GONE);
		noticeAllSlip = (SlipButton) findViewById(R.id.notice_all_slip_butn);
		noticeAllSlip.setChecked(true);
		noticeInsuraneSlip = (SlipButton) findViewById(R.id.notice_insurance);
		noticeYearCheckSlip = (SlipButton) findViewById(R.id.notice_license_year_check);
		noticeLicenseChangeSlip = (SlipButton) findViewById(R.id.notice_license_change);// 换牌通知开关

		SharedPreferences shareValue = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
		boolean isPushMaintenance = shareValue.getBoolean(P_PUSH_MAITENANCE, true);
		boolean isPushOBD = shareValue.getBoolean(P_PUSH_OBD, true);
		boolean isPushAlarm = shareValue.getBoolean(P_PUSH_ALARM, true);
		boolean isPushRenew = shareValue.getBoolean(P_PUSH_SERVICE_RENEW, true);
		obdquickSwitcher = (SlipButton) findViewById(R.id.notice_obd);
		alarmquickSwitcher = (SlipButton) findViewById(R.id.notice_illege_drive);

		maintenancequickSwitcher = (SlipButton) findViewById(R.id.notice_maintain);
		renewSwitcher = (SlipButton) findViewById(R.id.notice_service);

		maintenancequickSwitcher.setChecked(isPushMaintenance);
		alarmquickSwitcher.setChecked(isPushAlarm);
		obdquickSwitcher.setChecked(isPushOBD);
		renewSwitcher.setChecked(isPushRenew);

		// The numbers are change types that PushSettingUploadThread.getKey maps to preference
		// keys: 1 alarm, 2 maintenance, 3 OBD, 4 service renew, 5 master.
		noticeAllSlip.setOnChangedListener("", new SlipOnChangedListener(5, noticeAllSlip));
		renewSwitcher.setOnChangedListener("", new SlipOnChangedListener(4, renewSwitcher));
		maintenancequickSwitcher.setOnChangedListener("", new SlipOnChangedListener(2, maintenancequickSwitcher));
		alarmquickSwitcher.setOnChangedListener("", new SlipOnChangedListener(1, alarmquickSwitcher));
		obdquickSwitcher.setOnChangedListener("", new SlipOnChangedListener(3, obdquickSwitcher));
		// 电子围栏开关: as on the map, on opens a 500 m fence around the last fix, off closes it.
		fenceSwitcher = (SlipButton) findViewById(R.id.notice_fence);
		fenceSwitcher.setChecked(SysModel.isFenceOn);
		fenceSwitcher.setOnChangedListener("", new OnChangedListener() {
			@Override
			public void OnChanged(String itemTxt, boolean chckeState) {
				// Turning the switch off sends isOff 1 with zero coordinates. Turning it on needs
				// a last GPS fix; without one the switch is set back off and nothing is sent.
				if (!chckeState)
					uploadFenceState(1, 0, 0, 0);
				else if (SysModel.LASTGPSINFO != null)
					uploadFenceState(0, SysModel.LASTGPSINFO.getLon(), SysModel.LASTGPSINFO.getLat(), 500);
				else
					fenceSwitcher.setChecked(false);
			}
		});
		noticeAllSlip.setChecked(shareValue.getBoolean(P_PUSH_ALL, true));
		// Applies the stored master state to the four child switches before the server reply
		// arrives and overwrites them.
		initSlipState();
		queryPushState();
	}

	/**
	 * When the master is on, the four child switches are editable. When it is off, they are locked
	 * and shown as off. Only the views change; the stored child values stay as they were.
	 */
	private void initSlipState() {
		renewSwitcher.setChangeAble(noticeAllSlip.NowChoose);
		maintenancequickSwitcher.setChangeAble(noticeAllSlip.NowChoose);
		alarmquickSwitcher.setChangeAble(noticeAllSlip.NowChoose);
		obdquickSwitcher.setChangeAble(noticeAllSlip.NowChoose);

		if (noticeAllSlip.NowChoose == false) {
			renewSwitcher.setChecked(noticeAllSlip.NowChoose);
			maintenancequickSwitcher.setChecked(noticeAllSlip.NowChoose);
			alarmquickSwitcher.setChecked(noticeAllSlip.NowChoose);
			obdquickSwitcher.setChecked(noticeAllSlip.NowChoose);
		}

	}

	/**
	 * Sends {"userId": customerId} with connect type 14 and a null request object, and the reply
	 * is handled by case 14 of commonConectResult. If building the JSON fails, no request is sent
	 * and the switches keep their stored values.
	 */
	private void queryPushState() {

		String url = getString(R.string.fsSwitchStateQueryURL);

		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", SysModel.USERINFO.getUser().getCustomerId());
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		String content = obj.toString();

		NetworkConnectThread connectThd = new NetworkConnectThread(this);
		connectThd.onPreprocess(this, 14, null, false);
		connectThd.execute(url, content, SysModel.USERINFO.getSessionId());
	}

	/**
	 * Builds the fence request: userid, apptype 0, unitNumber and isoff, plus lon, lat and radius
	 * only when opening. A failure on any of the first three fields aborts without sending.
	 */
	protected void uploadFenceState(int isOff, double lon, double lat, int radius) {
		String url = getString(R.string.fsFenceURL);
		JSONObject obj = new JSONObject();
		try {
			obj.put("userid", SysModel.USERINFO.getUser().getCustomerId());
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
			obj.put("unitNumber", SysModel.USERINFO.getVehicle().getUnitNumber());
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		try {
			obj.put("isoff", isOff);
		} catch (JSONException e) {
			e.printStackTrace();
		}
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

			// Coordinates are kept as integer micro-degrees, e.g. lon 116.397128 becomes
			// 116397128. The bean is stored as soon as the request is built, before the server
			// answers.
			FenceBean fenceBean = new FenceBean((int) (lon * 1E6), (int) (lat * 1E6), radius);

			SysModel.fenceBean = fenceBean;
		}

		String content = obj.toString();

		// The request object stays null only for a close, and loginResultArrive uses exactly that
		// to tell close replies from open replies.
		String fenceContent = null;
		if (isOff == 0) {
			fenceContent = content;
		}
		NetworkConnectThread connectThd = new NetworkConnectThread(this);
		connectThd.onPreprocess(this, 15, fenceContent, false);
		connectThd.execute(url, content, SysModel.USERINFO.getSessionId());
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.title_back_butn:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the fence reply. Unparsable JSON, a missing flag or a nonzero flag all go to
	 * fenceOperateFail. It returns -1 only for the two parse failures and 0 otherwise, including
	 * when the server reports failure.
	 */
	@Override
	public int loginResultArrive(String result, Object request) {
		JSONObject object;
		try {
			object = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
			// 解析失败
			fenceOperateFail(request);
			return -1;
		}

		int flag;
		try {
			flag = object.getInt("flag");
		} catch (Exception e) {
			e.printStackTrace();
			// 解析失败
			fenceOperateFail(request);
			return -1;
		}

		if (flag == 0) {
			// Null request means a close succeeded, so the cached fence and the on flag are both
			// cleared.
			if (request == null) {
				SysModel.fenceBean = null;
				SysModel.isFenceOn = false;
				ToastManager.showToastInShort(this, "围栏已关闭");
			} else {

				// 是否跳转到地图查看围栏
				SysModel.isFenceOn = true;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("温馨提示");
				builder.setMessage("您已开启电子围栏，是否跳转到地图界面查看？");
				builder.setPositiveButton("是", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						MobileMapActivity.startRealQuery(SettingNotiAct.this, SettingNotiAct.class.getName(), null);
					}
				});
				builder.setNegativeButton("否", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		} else {
			fenceOperateFail(request);
		}
		return 0;
	}

	/**
	 * Puts the switch back to SysModel.isFenceOn, undoing the user's toggle because the flag was
	 * not changed for the failed operation.
	 */
	public void fenceOperateFail(Object request) {
		Log.e("seg", "电子围栏状态改变失败");
		ToastManager.showToastInShort(this, "电子围栏操作失败，请稍候重试");
		fenceSwitcher.setChecked(SysModel.isFenceOn);
	}

	@Override
	public int commonConectResult(String result) {
		return 0;
	}

	/**
	 * Dispatches replies by connect type: 14 is the push-switch state query and 16 is the fence
	 * detail query. Other types are ignored.
	 */
	@Override
	public void commonConectResult(String result, int connectType) {
		JSONObject jso;
		switch (connectType) {
		case 14:
			Log.i("seg", "state:" + result);
			try {
				jso = new JSONObject(result);
			} catch (Exception e) {
				e.printStackTrace();
				jso = null;
			}
			SharedPreferences shareValue = getSharedPreferences("PREFERENCE", MODE_PRIVATE);

			// The stored values are the fallback: any field the reply lacks, or a reply that fails
			// to parse, keeps its stored value.
			boolean isPushAll = shareValue.getBoolean(P_PUSH_ALL, true);
			boolean isPushMaintenance = shareValue.getBoolean(P_PUSH_MAITENANCE, true);
			boolean isPushOBD = shareValue.getBoolean(P_PUSH_OBD, true);
			boolean isPushAlarm = shareValue.getBoolean(P_PUSH_ALARM, true);
			boolean isPushService = shareValue.getBoolean(P_PUSH_SERVICE_RENEW, true);

			try {
				// If parsing failed, jso is null and this line throws. The outer catch swallows
				// it, and the finally block still rewrites the stored values and refreshes the
				// switches.
				if (jso.getInt("flag") == 0) {

					JSONObject dataObj = null;
					try {
						dataObj = jso.getJSONObject("data");
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// Each field has its own try, so one missing key changes only that switch.
						// If "data" itself is missing, dataObj is null and every field keeps its
						// stored value.
						if (dataObj.getInt("maintain") == 0) {
							isPushMaintenance = true;
						} else {
							isPushMaintenance = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (dataObj.getInt("obd") == 0) {
							isPushOBD = true;
						} else {
							isPushOBD = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (dataObj.getInt("alarm") == 0) {
							isPushAlarm = true;
						} else {
							isPushAlarm = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						// The fence switch is updated inside this try, so a reply without "fence"
						// leaves the fence switch and SysModel.isFenceOn unchanged.
						if (dataObj.getInt("fence") == 0) {
							SysModel.isFenceOn = true;
							queryFenceData();
						} else {
							SysModel.isFenceOn = false;
						}
						fenceSwitcher.setChecked(SysModel.isFenceOn);
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (dataObj.getInt("service") == 0) {
							isPushService = true;
						} else {
							isPushService = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				SharedPreferences.Editor editor = shareValue.edit();
				// 0:开,1:关
				editor.putBoolean(P_PUSH_MAITENANCE, isPushMaintenance);
				editor.putBoolean(P_PUSH_OBD, isPushOBD);
				editor.putBoolean(P_PUSH_ALARM, isPushAlarm);
				editor.putBoolean(P_PUSH_SERVICE_RENEW, isPushService);
				editor.commit();
				// The master switch is derived, not read, and its key is not written. For example,
				// maintain 1, obd 1, alarm 0, service 1 turns the master on with only the alarm
				// switch checked, and all four off turns it off and locks the children.
				isPushAll = isPushMaintenance || isPushOBD || isPushAlarm || isPushService ? true : false;
				maintenancequickSwitcher.setChangeAble(isPushAll);
				alarmquickSwitcher.setChangeAble(isPushAll);
				obdquickSwitcher.setChangeAble(isPushAll);
				renewSwitcher.setChangeAble(isPushAll);
				noticeAllSlip.setChecked(isPushAll);
				maintenancequickSwitcher.setChecked(isPushMaintenance);
				alarmquickSwitcher.setChecked(isPushAlarm);
				obdquickSwitcher.setChecked(isPushOBD);
				renewSwitcher.setChecked(isPushService);
			}

			break;

		case 16:
			try {
				jso = new JSONObject(result);
			} catch (Exception e) {
				e.printStackTrace();
				// 解析失败
				Log.e("seg", "电子围栏数据未获取到");
				break;
			}

			try {
				// Flag 0 marks the fence on before reading its data, so a reply missing lon or lat
				// leaves isFenceOn true with the previous fenceBean. Flag 5 marks it off, and any
				// other flag changes nothing.
				if (jso.getInt("flag") == 0) {
					SysModel.isFenceOn = true;
					JSONObject dataObj = jso.getJSONObject("data");
					int lontiE6 = (int) (dataObj.getDouble("lon") * 1E6);
					int latiE6 = (int) (dataObj.getDouble("lat") * 1E6);
					int radiu;
					try {
						// A missing radius falls back to 500, the same radius the switch uses when
						// opening a fence.
						radiu = dataObj.getInt("radius");
					} catch (Exception e) {
						e.printStackTrace();
						radiu = 500;
					}
					SysModel.fenceBean = new FenceBean(lontiE6, latiE6, radiu);
				} else if (jso.getInt("flag") == 5) {
					SysModel.isFenceOn = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		default:
			break;
		}
	}

	/**
	 * Asks for the fence detail for the current vehicle; the reply comes back as connect type 16.
	 * Any exception thrown while starting the request is logged and dropped.
	 */
	private void queryFenceData() {
		try {
			NetRequestTools.queryFenceDetail(this, this, false, SysModel.USERINFO.getVehicle().getUnitNumber());
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * The remaining IConnection callbacks do nothing on this screen and return 0.
	 */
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

	/**
	 * Binds one push switch to its change type so a toggle knows which server setting and
	 * preference key to update.
	 */
	class SlipOnChangedListener implements OnChangedListener {

		private SlipOnChangedListener(int changeType, SlipButton slipButton) {
			CHANGE_TYPE = changeType;
			this.slipButton = slipButton;
		}

		SlipButton slipButton;

		private int CHANGE_TYPE;

		@Override
		public void OnChanged(String strName, boolean CheckState) {
			// Each toggle starts its own task. The state sent is read from NowChoose when the toggle
			// happens, not when the task runs.
			PushSettingUploadThread ss = new PushSettingUploadThread(CHANGE_TYPE, slipButton);
			ss.execute("");
		}

	}

	private final int HIDE_PROGRESS_BAR = -10002;
	private final int SHOW_PROGRESS_BAR = -10001;
	/**
	 * Created with the activity on the main thread, so messages sent from the background task show
	 * and close the progress dialog on the UI thread. The case values equal HIDE_PROGRESS_BAR and
	 * SHOW_PROGRESS_BAR.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String tipMessage;
			switch (msg.what) {
			case -10002:
				ProgressManager.closeProgress();
				break;
			case -10001:
				tipMessage = null;
				try {
					tipMessage = (String) msg.obj;
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The background task sends no text, so the default tip is shown.
				if (TextUtils.isEmpty(tipMessage)) {
					tipMessage = "正在处理...";
				}
				ProgressManager.showProgress(SettingNotiAct.this, tipMessage);
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Sends one push-switch change off the main thread. The boolean result drives onPostExecute:
	 * it stores the new state on success and reverts the switch on failure.
	 */
	class PushSettingUploadThread extends AsyncTask<String, Integer, Boolean> {

		int type;
		SlipButton slipButton;
		boolean checkState;

		public PushSettingUploadThread(int type, SlipButton slipButton) {
			this.type = type;
			this.slipButton = slipButton;
			// Captures the switch state at construction, so later taps do not change what this
			// task sends or stores.
			this.checkState = slipButton.NowChoose;
		}

		/**
		 * Runs on the background thread. It wraps the blocking sendAppPushSwitchCommand call
		 * between show and hide progress messages posted to mHandler, so the dialog closes whether
		 * the send returns true or false.
		 */
		private boolean uploadFenceState() {

			Message msg = mHandler.obtainMessage();
			msg.what = SHOW_PROGRESS_BAR;
			mHandler.sendMessage(msg);

			boolean result = NetRequestTools.sendAppPushSwitchCommand(YUCHAIApp.sysApp.getApplicationContext(), type,
					checkState);

			msg = mHandler.obtainMessage();
			msg.what = HIDE_PROGRESS_BAR;
			mHandler.sendMessage(msg);

			return result;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean result = uploadFenceState();
			if (result) {
				// Only a successful send is persisted, so the stored value keeps matching the last
				// state the server accepted.
				SharedPreferences shareValue = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
				SharedPreferences.Editor editor = shareValue.edit();
				editor.putBoolean(getKey(), checkState);
				editor.commit();
			}
			return result;
		}

		/**
		 * Maps the change type to its preference key. Any type other than 1–5 yields null; the
		 * listeners use only 1–5.
		 */
		private String getKey() {
			String prefKey = null;
			switch (type) {
			case 1:
				prefKey = P_PUSH_ALARM;
				break;
			case 2:
				prefKey = P_PUSH_MAITENANCE;
				break;
			case 3:
				prefKey = P_PUSH_OBD;
				break;
			case 4:
				prefKey = P_PUSH_SERVICE_RENEW;
				break;
			case 5:
				prefKey = P_PUSH_ALL;
				break;
			default:
				break;
			}
			return prefKey;
		}

		@Override
		@SuppressWarnings("deprecation")
		protected void onPostExecute(Boolean result) {
			if (!result) {
				ToastManager.showToastInLong(YUCHAIApp.sysApp.getApplicationContext(), "设置未成功,请稍后重试。");
				// Restores the switch to the opposite of the state that was sent, i.e. its state
				// before the failed toggle.
				slipButton.setChecked(checkState ? false : true);
				slipButton.invalidate();
			} else if (type == 5) {

				// A successful master change first locks or unlocks the children, then forces them
				// and their four stored keys to the master's state. For example, turning the
				// master off stores false under all four child keys.
				initSlipState();

				boolean checkFlag = noticeAllSlip.NowChoose;
				renewSwitcher.setChecked(checkFlag);
				maintenancequickSwitcher.setChecked(checkFlag);
				alarmquickSwitcher.setChecked(checkFlag);
				obdquickSwitcher.setChecked(checkFlag);
				SharedPreferences shareValue = getSharedPreferences("PREFERENCE", MODE_PRIVATE);
				SharedPreferences.Editor editor = shareValue.edit();
				editor.putBoolean(P_PUSH_MAITENANCE, checkFlag);
				editor.putBoolean(P_PUSH_OBD, checkFlag);
				editor.putBoolean(P_PUSH_ALARM, checkFlag);
				editor.putBoolean(P_PUSH_SERVICE_RENEW, checkFlag);
				editor.commit();
			}

			Log.i("seg", slipButton.toString() + (result ? "成功" : "失败"));

		}
	}

}
