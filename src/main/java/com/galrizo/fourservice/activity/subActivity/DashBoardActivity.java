/*
 * Draws the latest position snapshot, held in the shared SysModel.LASTGPSINFO and
 * SysModel.VEHICLEINFO, onto four DashBoardView dials, three checkboxes and several text views.
 * initContentValues does all the drawing. It runs once in onCreate and again each time the
 * refresh-position broadcast reaches LastGpsInfoReceiver. The refresh button only asks the
 * application to query and shows progress; initContentValues hides that progress again when it
 * runs. The screenshot button works on a worker thread and reports back to mHandler with message
 * codes 1, 2, 200 and 500, which are handled on the thread that created the handler.
 */
package com.galrizo.fourservice.activity.subActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.BaseActivity;
import com.galrizo.fourservice.appengine.YUCHAIApp;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.tools.CommonTool;
import com.galrizo.fourservice.view.DashBoardView;
import com.galrizo.fourservice.view.DashLineView;
import com.galrizo.fourservice.view.ProgressManager;
import com.galrizo.fourservice.view.ToastManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shows the latest GPS snapshot on four dials and a few text fields. It redraws whenever the
 * "com.galrizo.map.refreshPosition" broadcast arrives.
 */
public class DashBoardActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Shows the mileage as its value text, but its needle is driven by vehicle speed, and its
	 * scale changes resize the background line view.
	 */
	DashBoardView dashBoardAllMillegeView;
	DashBoardView dashBoardOilView;
	DashBoardView dashBoardSpeedView;
	DashBoardView dashBoardTemptureView;
	TextView lastAdrrTv;
	TextView oilAve, oilTemp;
	TextView updateTv;
	/**
	 * Kept in a field so onDestroy can unregister the same instance that onCreate registered.
	 */
	LastGpsInfoReceiver lastGpsInfoReceiver;
	/**
	 * Looked up lazily, on the first redraw that has a vehicle state string.
	 */
	CheckBox chbCarDoor, chbLock, chbAcc;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actvt_dash_board_layout);
		dashBoardAllMillegeView = (DashBoardView) findViewById(R.id.dash_board_all_millege_view);
		// Sizes are converted from dp to pixels so the text scales with screen density; only this
		// dial gets custom sizes.
		dashBoardAllMillegeView.setTextSize(CommonTool.dip2px(this, 15f));
		dashBoardAllMillegeView.setValueTextSize(CommonTool.dip2px(this, 30f));
		dashBoardOilView = (DashBoardView) findViewById(R.id.dash_board_water_temp_view);
		dashBoardSpeedView = (DashBoardView) findViewById(R.id.dash_board_airin_view);
		dashBoardTemptureView = (DashBoardView) findViewById(R.id.dash_board_temperature_view);
		dashBoardAllMillegeView.setScaleChangeListener(listener);
		findViewById(R.id.dash_refresh_butn).setOnClickListener(this);
		findViewById(R.id.title_back_butn).setOnClickListener(this);
		findViewById(R.id.map_butn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_center_tv)).setText("仪表");
		View righButn = findViewById(R.id.title_right_img_butn);
		righButn.setVisibility(View.VISIBLE);
		righButn.setOnClickListener(this);
		// Registering first means later broadcasts trigger a redraw; the call after it draws
		// whatever snapshot is already cached.
		registLastGpsInfoReceiver();
		initContentValues();
	}

	private void registLastGpsInfoReceiver() {
		lastGpsInfoReceiver = new LastGpsInfoReceiver();
		IntentFilter filter = new IntentFilter("com.galrizo.map.refreshPosition");
		registerReceiver(lastGpsInfoReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (lastGpsInfoReceiver != null) {
			unregisterReceiver(lastGpsInfoReceiver);
		}
	}

	private void initContentValues() {
		// Hides the indicators shown by the refresh button; this runs on every redraw, including
		// the first one from onCreate.
		setProgressBar(View.GONE);
		ProgressManager.closeProgress();
		// With no snapshot, nothing is touched and the views keep their layout defaults.
		if (SysModel.LASTGPSINFO != null) {
			if (updateTv == null) {
				updateTv = (TextView) findViewById(R.id.update_time_tv);
			}
			if (lastAdrrTv == null) {
				lastAdrrTv = (TextView) findViewById(R.id.last_address_tv);
			}
			// Starts true and turns false only when the state code "33" is present; while true,
			// the oil figures, speed, engine speed and water temperature are all shown as 0.
			boolean isAccOff = true;
			String[] states = null;
			// The states come from VEHICLEINFO, not from LASTGPSINFO; any exception in this chain
			// leaves states null, so the checkboxes keep their previous values.
			try {
				states = SysModel.VEHICLEINFO.getGpsInfo().getVehicleState().split(",");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (states != null) {
				if (chbCarDoor == null) {
					chbCarDoor = (CheckBox) findViewById(R.id.chbox_car_window);
				}
				if (chbLock == null) {
					chbLock = (CheckBox) findViewById(R.id.chbox_lock);
				}
				if (chbAcc == null) {
					chbAcc = (CheckBox) findViewById(R.id.chbox_acc);
				}
				// Each recognised code sets one checkbox and unknown codes are ignored; if both
				// codes of a pair appear, the later one in the list wins.
				for (String state : states) {
					if (state.equals("21")) {
						chbCarDoor.setChecked(false);
					} else if (state.equals("25")) {
						chbCarDoor.setChecked(true);
					} else if (state.equals("22")) {
						chbLock.setChecked(true);
					} else if (state.equals("32")) {
						chbLock.setChecked(false);
					}else if (state.equals("33")) {
						chbAcc.setChecked(true);
						isAccOff = false;
					}else if (state.equals("23")) {
						chbAcc.setChecked(false);
					}
				}
			}
			String stamp;
			// Tries the GPS time first, then the stamp, and finally the current local time
			// formatted to the minute.
			try {
				stamp = SysModel.LASTGPSINFO.getGpsTime();
			} catch (Exception e) {
				e.printStackTrace();
				try {
					stamp = SysModel.LASTGPSINFO.getStamp();
				} catch (Exception e1) {
					e1.printStackTrace();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
					stamp = sdf.format(new Date());
				}
			}
			updateTv.setText("更新时间:" + stamp);
			lastAdrrTv.setText(SysModel.LASTGPSINFO.getReferencePosition());

			// 总里程
			dashBoardAllMillegeView.setValueText("" + SysModel.LASTGPSINFO.getMileage());
			// 平均油耗
			if (oilAve == null) {
				oilAve = (TextView) findViewById(R.id.ave_oil_cost_tv);
			}
			double oilAve2 = 0;
			if (!isAccOff) {
				try {
					oilAve2 = SysModel.LASTGPSINFO.getOilAve();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String string = "平均\n" + oilAve2;
			// Only the number after the newline turns white; for "label\n12.5" the span runs from
			// just past the newline to the end, covering "12.5".
			SpannableStringBuilder oilAveTvSpan = new SpannableStringBuilder(string);
			oilAveTvSpan.setSpan(new ForegroundColorSpan(Color.WHITE), string.indexOf("\n") + 1, string.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			oilAve.setText(oilAveTvSpan);
			// 瞬时油耗
			if (oilTemp == null) {
				oilTemp = (TextView) findViewById(R.id.temp_oil_cost_tv);
			}
			double oilHour = 0;
			if (!isAccOff) {
				try {
					oilHour = SysModel.LASTGPSINFO.getOilHour();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			String spanOilTem = "瞬时" + "\n" + oilHour;
			SpannableStringBuilder oilTempTvSpan = new SpannableStringBuilder(spanOilTem);
			oilTempTvSpan.setSpan(new ForegroundColorSpan(Color.WHITE), spanOilTem.indexOf("\n") + 1, spanOilTem.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
			oilTemp.setText(oilTempTvSpan);

			// Re-reads the mileage with exception handling and overwrites the value text set above
			// with the double's string form.
			double mileage = 0;
			try {
				mileage = SysModel.LASTGPSINFO.getMileage();
			} catch (Exception e) {
				e.printStackTrace();
			}
			dashBoardAllMillegeView.setValueText(mileage + "");

			// The cast truncates, so 57.9 becomes 57; the value goes unscaled to the mileage
			// dial's needle.
			int speed = 0;
			if (!isAccOff) {
				try {
					speed = (int) SysModel.LASTGPSINFO.getSpeed();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			dashBoardAllMillegeView.startNeedleRotate(speed);

			int engineSpeed = 0;
			if (!isAccOff) {
				try {
					engineSpeed = SysModel.LASTGPSINFO.getEngineSpeed();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// 每1000转对应24度，限制在0到240度之间
			int speedAngle = (int) (engineSpeed * 24f / 1000);
			// At 24 per 1000, 3500 gives 84 and 12000 gives 288, which is clamped to 240.
			if (speedAngle > 240) {
				speedAngle = 240;
			}
			if (speedAngle < 0) {
				speedAngle = 0;
			}
			dashBoardSpeedView.startNeedleRotate(speedAngle);

			double oilRemain = 0;
			try {
				oilRemain = SysModel.LASTGPSINFO.getOilRemain();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The text shows the unclamped value while the needle stops at 120, so 150.0 reads
			// "150.0L" with the needle at 120; negative values are not clamped.
			dashBoardOilView.setTypeText(oilRemain + "L");
			if (oilRemain > 120) {
				oilRemain = 120;
			}
			dashBoardOilView.startNeedleRotate((int) oilRemain);

			double waterTemperature = 0;
			if (!isAccOff) {
				try {
					waterTemperature = SysModel.LASTGPSINFO.getWaterTemperature();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			dashBoardTemptureView.setTypeText(waterTemperature + "℃");
			// Maps 0–180 onto 0–120, so 90 gives 60; anything above 180 stops at 120 and there is
			// no lower bound.
			int tempAngle = (int) (waterTemperature * 120f / 180f);
			if (tempAngle > 120) {
				tempAngle = 120;
			}
			dashBoardTemptureView.startNeedleRotate(tempAngle);
		}
	}

	private void setProgressBar(int visible) {
		// Any value other than VISIBLE or GONE, such as INVISIBLE, is treated as GONE.
		if (visible != View.VISIBLE && visible != View.GONE) {
			visible = View.GONE;
		}
		findViewById(R.id.title_progress_bar).setVisibility(visible);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_butn:
			finish();
			break;
		case R.id.dash_refresh_butn:
			// The actual redraw happens later in initContentValues, when the broadcast arrives.
			YUCHAIApp app = (YUCHAIApp) getApplication();
			app.queryLastGpsInfo();
			ProgressManager.showProgress(this, "正在刷新信息");
			setProgressBar(View.VISIBLE);
			break;
		case R.id.map_butn:
			MobileMapActivity.startRealQuery(v.getContext(),getClass().getName(), null);
			break;
		case R.id.title_right_img_butn: {
			// The file name is fixed, so each capture overwrites the previous one; the internal
			// cache is used if the external one fails.
			new Thread() {
				@Override
				public void run() {
					String filePath;
					try {
						filePath = getExternalCacheDir().getAbsolutePath();
					} catch (Exception e) {
						e.printStackTrace();
						filePath = getCacheDir().getAbsolutePath();
					}
					filePath += File.separator + "screenshot.jpg";
					Bitmap screenShot = CommonTool.takeScreenShot(DashBoardActivity.this);
					// Sent after the capture, so the progress dialog covers only the save step;
					// message 2 closes it before the share or the failure toast.
					mHandler.sendEmptyMessage(1);
					boolean ifSaved = CommonTool.savePic(screenShot, filePath);
					mHandler.sendEmptyMessage(2);
					if (ifSaved) {
						Message message = mHandler.obtainMessage();
						message.what = 200;
						message.obj = filePath;
						mHandler.sendMessage(message);
					} else {
						mHandler.sendEmptyMessage(500);
					}
				}
			}.start();

			break;
		}
		default:
			break;
		}
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity, so
	 * these UI calls run there rather than on the worker thread.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200: {
				String filePath = (String) msg.obj;
				CommonTool.shareMsg(DashBoardActivity.this, "车圣助手分享", "来自车圣助手的分享", "我用车圣助手分享了屏幕截图，大家来看看吧", filePath);
			}
				break;
			case 500:
				ToastManager.showToastInShort(DashBoardActivity.this, "很抱歉，创建分享失败");
				break;
			case 1:
				ProgressManager.showProgress(DashBoardActivity.this, "正在处理..");
				break;
			case 2:
				ProgressManager.closeProgress();
				break;
			default:
				break;
			}
		}
	};

	DashBoardView.OnScalChangeListener listener = new DashBoardView.OnScalChangeListener() {
		@Override
		public void onScaleChanged(float scale) {
			// Non-positive scales are ignored, so the background line view keeps its last scale.
			if (scale > 0) {
				DashLineView lineBgImg = (DashLineView) findViewById(R.id.dash_line_bg_img);
				lineBgImg.setScale(scale);
			}
		}
	};

	class LastGpsInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			initContentValues();
		}
	}
}
