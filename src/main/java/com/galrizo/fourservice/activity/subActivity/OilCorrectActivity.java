/*
 * Lets the user correct a reported mileage and fuel figure. onCreate wires the views, and
 * initContent reads the reported mileage, fuel and record id from intent extras and shows them.
 * Saving parses the two entered values and posts them with the reported ones to the correction URL
 * through NetworkConnectThread, with a progress dialog shown. commonConectResult(String, int)
 * closes that dialog and shows a success tip only when the reply's flag is 0.
 */
package com.galrizo.fourservice.activity.subActivity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.BaseActivity;
import com.galrizo.fourservice.appengine.NetworkConnectThread;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.Car;
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.tools.CommonTool;
import com.galrizo.fourservice.view.ProgressManager;
import com.galrizo.fourservice.view.ToastManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 油耗数据修改页面
 */

public class OilCorrectActivity extends BaseActivity implements
		OnClickListener, IConnection {
	/**
	 * 校准后的里程和油耗输入框
	 */
	EditText correctMillegeEdt, correctOilEdt;

	/**
	 * Intent extra keys for the reported values. Callers must use the constants, because the id
	 * key's string differs from its constant name.
	 */
	public static final String EXTRA_REPORTED_MILLEGE = "EXTRA_REPORTED_MILLEGE";
	public static final String EXTRA_REPORTED_OIL = "EXTRA_REPORTED_OIL";
	public static final String EXTRA_REPORTED_ID = "EXTRA_MILLEGE_ID";

	/**
	 * Stay 0 when the matching extra is missing.
	 */
	double reportedMillege, reportedOil;
	long reportId;

	TextView reportedMillegeTv, reportOilTv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oil_correct_layout);
		((TextView) findViewById(R.id.title_center_tv)).setText("油耗里程校准");
		findViewById(R.id.title_back_butn).setOnClickListener(this);
		findViewById(R.id.title_progress_bar).setVisibility(View.GONE);

		reportedMillegeTv = (TextView) findViewById(R.id.reported_millege_tv);
		reportOilTv = (TextView) findViewById(R.id.reported_oil_tv);
		correctMillegeEdt = (EditText) findViewById(R.id.correct_millege_edt);
		correctOilEdt = (EditText) findViewById(R.id.correct_oil_edt);
		findViewById(R.id.modify_save_butn).setOnClickListener(this);
		initContent();
	}

	private void initContent() {
		Intent intent = getIntent();
		reportedMillege = intent.getDoubleExtra(EXTRA_REPORTED_MILLEGE, 0);
		reportedOil = intent.getDoubleExtra(EXTRA_REPORTED_OIL, 0);
		reportId = intent.getLongExtra(EXTRA_REPORTED_ID, 0);
		// Doubles print with a decimal point, e.g. 100 shows as "100.0".
		reportedMillegeTv.setText("上报里程：" +reportedMillege+"公里");
		reportOilTv.setText("上报油耗：" + reportedOil+"升");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_butn:
			finish();
			break;
		case R.id.modify_save_butn:
			saveEdit();
			break;
		default:
			break;
		}
	}

	/**
	 * 校准里程采用上报服务器的做法（直接上报校准数据）
	 */
	private void saveEdit() {
		String correctOil = correctOilEdt.getText().toString().trim();
		// Only the oil text is trimmed. A mileage of only spaces passes the empty check, then
		// fails parsing and shows the invalid-value toast.
		String correctMillege = correctMillegeEdt.getText().toString();
		if (!TextUtils.isEmpty(correctOil)
				&& !TextUtils.isEmpty(correctMillege)) {
			double correctOilNum, correctMillegeNum;
			// Any parse failure, e.g. "12a", shows a toast and sends nothing.
			try {
				correctOilNum = Double.parseDouble(correctOil);
				correctMillegeNum = Double.parseDouble(correctMillege);
			} catch (Exception e) {
				ToastManager.showToastInShort(this, "校准值无效，请重新输入");
				return;
			}
			// The reported values from the intent are sent alongside the corrections.
			uploadCorrectData(reportedMillege, reportId, reportedOil,
					correctMillegeNum, correctOilNum);
		} else {
			ToastManager.showToastInShort(this, "请先输入校准后的值");
		}
	}

	/**
	 * 上传校准数据给服务器
	 */
	private void uploadCorrectData(double reportedMillegeNum, long currId,
			double reportedOilNum, double correctMillegeNum, double correctOilNum) {

		String url = getString(R.string.fsOilCorrectURL);
		JSONObject jso = new JSONObject();
		try {
			jso.put("unitNumber", SysModel.USERINFO.getVehicle()
					.getUnitNumber());
			jso.put("id", currId);
			jso.put("carTypeId", SysModel.USERINFO.getVehicle().getCarTypeId());
			// The numbers are sent as strings through concatenation, e.g. 35.0 becomes "35.0".
			jso.put("reportMileage", reportedMillegeNum + "");
			jso.put("reportOil", reportedOilNum + "");
			jso.put("realMileage", correctMillegeNum + "");
			jso.put("realOil", correctOilNum + "");
		} catch (Exception e) {
			e.printStackTrace();
			ToastManager.showToastInShort(this, "请求参数有误，请重新尝试");
			FlurryAgent.logEvent("油耗校准参数出错" + e.getMessage());
			return;
		}

		NetworkConnectThread connectThread = new NetworkConnectThread(this);
		connectThread.onPreprocess(this, -1);
		connectThread.execute(new String[] { url, jso.toString(),
				SysModel.USERINFO.getSessionId() });
		// Shown after the request starts; commonConectResult(String, int) closes it.
		ProgressManager.showProgress(this, "正在上传数据...");
	}

	/**
	 * This callback and the single-argument commonConectResult do nothing and return 0.
	 */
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
		// Closed first so every path below, including an unreadable reply, removes the progress
		// dialog.
		ProgressManager.closeProgress();

		System.out.println(result);
		JSONObject jso = null;
		// Starts at -1 so a reply without a flag falls through to the failure tip.
		int flag = -1;
		try {
			jso = new JSONObject(result);
		} catch (Exception e) {
			e.printStackTrace();
			CommonTool.showTips(this, R.drawable.tips_error,
					R.string.network_error);

			FlurryAgent.logEvent("修改里程油耗接口异常：" + e.getMessage());
			return;
		}

		try {
			flag = jso.getInt("flag");
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Only flag 0 counts as success; every other value shows the failure tip.
		switch (flag) {
		// 成功
		case 0:
			CommonTool.showTips(this, R.drawable.tips_success,
					R.string.correct_success);
			break;
		// 失败
		default:
			CommonTool
					.showTips(this, R.drawable.tips_error, R.string.correct_fail);
			break;
		}

	}

	/**
	 * The remaining IConnection callbacks are not used here and return 0.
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

}
