/*
 * Shows the signed-in user's profile, lets each field be edited on screen, and submits the
 * changes. On creation, values from the user and vehicle beans held in SysModel.USERINFO are
 * copied into six text views. Tapping a row opens a full-screen popup editor, a choice-list dialog
 * or a date picker, and each of these writes its result straight back into that row's text view.
 * Submitting reads those text views, checks the required ones and calls
 * NetRequestTools.modifyUserProfile with this activity as the callback. A successful result of
 * connection type 22 then copies the same text back into the shared user bean.
 */
package com.galrizo.fourservice.activity.subActivity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.BaseActivity;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.Car;
import com.galrizo.fourservice.bean.UserBean;
import com.galrizo.fourservice.bean.VehicleBean;
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.view.ProgressManager;
import com.galrizo.fourservice.view.ToastManager;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * As the IConnection callback, only commonConectResult(String, int) does any work. Every other
 * callback returns 0.
 */
public class SettingPersonInfoAct extends BaseActivity implements OnClickListener, IConnection {
	/**
	 * These text views are the only place edited values live until submit. Popups, dialogs and the
	 * date picker all write into them, and upload and updateAppData read them back.
	 */
	TextView userNameTv;
	TextView simValueTv;
	TextView sexualTv;
	TextView driverLicenseDateTv;
	TextView carTypeTv;
	TextView signatureTv; // 个性签名
	Button submitButn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_person_layout);
		// Must run after setContentView, because every view lookup below depends on the inflated
		// layout.
		initContentView();
	}

	private void initContentView() {
		findViewById(R.id.title_back_butn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_center_tv)).setText("个人设置");
		findViewById(R.id.title_right_img_butn).setVisibility(View.GONE);

		userNameTv = (TextView) findViewById(R.id.user_name_value_tv);
		simValueTv = (TextView) findViewById(R.id.user_sim_value_tv);
		sexualTv = (TextView) findViewById(R.id.user_sexual_value_tv);
		driverLicenseDateTv = (TextView) findViewById(R.id.user_driver_license_date_tv);
		carTypeTv = (TextView) findViewById(R.id.user_car_type_value_tv);
		signatureTv = (TextView) findViewById(R.id.user_signature_value_tv);

		submitButn = (Button) findViewById(R.id.person_submit_butn);
		submitButn.setOnClickListener(this);

		findViewById(R.id.set_user_name).setOnClickListener(this);
		findViewById(R.id.set_sim_num).setOnClickListener(this);
		findViewById(R.id.set_sexual).setOnClickListener(this);
		findViewById(R.id.set_drive_date).setOnClickListener(this);
		findViewById(R.id.set_license_type).setOnClickListener(this);
		findViewById(R.id.set_sign).setOnClickListener(this);

		// Runs last so that every text view field has already been assigned when it is filled.
		initItemValue();
	}

	private void initItemValue() {
		// Each read sits in its own try block. A missing bean or a failing getter leaves only that
		// one value null, and the later display step turns that null into an empty or unchanged
		// view.
		UserBean userBean = null;
		try {
			userBean = SysModel.USERINFO.getUser();
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		VehicleBean vehBean = null;
		try {
			vehBean = SysModel.USERINFO.getVehicle();
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		String userName = null;
		try {
			userName = userBean.getCustomerName();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		String sexual = null;
		try {
			sexual = userBean.getSex();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		String simNum = null;
		try {
			simNum = vehBean.getUnitNumber();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		String licenseDate = null;
		try {
			licenseDate = userBean.getLicenseDate();
			// For example, a stored value "2015-03-04 00:00:00.0" becomes "2015-03-04 00:00:00",
			// the same shape the date picker writes.
			if (licenseDate.contains(":00.0")) {
				licenseDate = licenseDate.replace(":00.0", ":00");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		String carType = null;
		try {
			carType = userBean.getDriveType();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		String signature = null;
		try {
			signature = userBean.getSignature();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			// Two cases give an empty field here: the literal text "null" is replaced before
			// display, and a null reference throws inside equals, so the catch clears the view.
			if (userName.equals("null")) {
				userName = "";
			}
			userNameTv.setText(userName);
		} catch (Exception e) {
			userNameTv.setText("");
			e.printStackTrace();
		}

		try {
			if (sexual.equals("null")) {
				sexual = "";
			}
			// When sexual is null, the catch only logs, so this view keeps whatever text the
			// layout gave it.
			sexualTv.setText(sexual);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (simNum.equals("null")) {
				simNum = "";
			}
			simValueTv.setText(simNum);
		} catch (Exception e) {
			e.printStackTrace();
			simValueTv.setText("");
		}

		try {
			if (licenseDate.equals("null")) {
				licenseDate = "";
			}
			driverLicenseDateTv.setText(licenseDate);
		} catch (Exception e) {
			e.printStackTrace();
			driverLicenseDateTv.setText("");
		}

		try {
			if (carType.equals("null")) {
				carType = "";
			}
			carTypeTv.setText(carType);
		} catch (Exception e) {
			e.printStackTrace();
			carTypeTv.setText("");
		}

		try {
			if (signature.equals("null")) {
				signature = "";
			}
			signatureTv.setText(signature);
		} catch (Exception e) {
			e.printStackTrace();
			signatureTv.setText("");
		}
	}

	/**
	 * 上传修改完成后的个人属性
	 */
	private void uploadEditedInfo() {

		// Values come from what is shown on screen, not from the beans, so any edit made in this
		// session is what gets sent.
		String loginName = userNameTv.getText().toString();
		String sex = sexualTv.getText().toString();
		String licenseDate = driverLicenseDateTv.getText().toString();
		String driveType = carTypeTv.getText().toString();
		String signature = signatureTv.getText().toString();
		// Name, sex, license date and drive type are required, and the literal text "null" counts
		// as unset. The signature may be empty. The SIM value is shown and editable but is not
		// among the uploaded arguments.
		if (isEmptyOrNull(loginName) || isEmptyOrNull(sex) || isEmptyOrNull(licenseDate) || isEmptyOrNull(driveType)) {
			ToastManager.showToastInShort(this, "您还有未设置的项哦，暂时不能提交");
			return;
		}
		// The result arrives asynchronously in commonConectResult(String, int).
		NetRequestTools.modifyUserProfile(this, this, true, loginName, sex, licenseDate, driveType, signature);

	}

	private boolean isEmptyOrNull(String content) {
		// Returns true for null, for "" and for the exact text "null". Other text, including
		// whitespace, counts as set.
		return TextUtils.isEmpty(content) || content.equals("null");
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_butn:
			finish();
			break;
		case R.id.set_user_name:
			showEditWindow(userNameTv, false, 0);
			break;
		case R.id.set_sim_num:
			showEditWindow(simValueTv, false, 0);
			break;
		case R.id.set_sexual:
			showSelectOilTypeDialog(0, sexualTv);
			break;
		case R.id.set_drive_date:
			showDateDialog(driverLicenseDateTv);
			break;
		case R.id.set_license_type:
			showSelectOilTypeDialog(1, carTypeTv);
			break;
		case R.id.set_sign:
			// The signature editor caps input at 50 characters through a LengthFilter. A limit of
			// 0 adds no filter.
			showEditWindow(signatureTv, false, 50);
			break;
		case R.id.person_submit_butn:
			uploadEditedInfo();
			break;
		}
	}

	/**
	 * 显示选择列表Dialog（0：性别，1：驾照类型）
	 */
	private void showSelectOilTypeDialog(int type, TextView targetTv) {
		// Type 0 lists the two sex options, and type 1 lists eight license classes. Any other type
		// gives an empty list.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		ListView list = new ListView(this);
		list.setBackgroundColor(Color.WHITE);
		list.setDrawingCacheBackgroundColor(this.getResources().getColor(android.R.color.transparent));
		ArrayList<String> oilTypes = new ArrayList<String>();
		if (type == 0) {
			oilTypes.add("男");
			oilTypes.add("女");
		} else if (type == 1) {
			oilTypes.add("A1");
			oilTypes.add("A2");
			oilTypes.add("A3");
			oilTypes.add("B1");
			oilTypes.add("B2");
			oilTypes.add("C1");
			oilTypes.add("C2");
			oilTypes.add("C3");
		}
		AlertListAdapter mAdapter = new AlertListAdapter(oilTypes);
		list.setAdapter(mAdapter);
		builder.setView(list);
		AlertDialog alertDialog = builder.create();
		// The listener keeps the dialog so it can dismiss it after a pick, and keeps the target
		// view so it can receive the chosen text.
		ListItemSelect itemSelect = new ListItemSelect(alertDialog, targetTv);
		list.setOnItemClickListener(itemSelect);
		alertDialog.show();
	}

	private void showDateDialog(TextView dateTv) {
		DatePickCallBack callBack = new DatePickCallBack(dateTv);
		Calendar calendar = Calendar.getInstance();
		// The picker opens on today's date. Calendar.MONTH is zero-based, the same convention
		// DatePickerDialog expects, so no adjustment is needed here.
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, callBack, calendar.get(Calendar.YEAR), calendar
				.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		datePickerDialog.show();
	}

	private void showEditWindow(TextView targetTv, boolean isNum, int edtLimit) {
		View samplePopView;

		if (isNum) {
			samplePopView = LayoutInflater.from(this).inflate(R.layout.setting_edt_numformat_layout, null);
		} else {
			samplePopView = LayoutInflater.from(this).inflate(R.layout.setting_edit_layout, null);
		}

		// The last argument makes the popup focusable, so the EditText can take keyboard input.
		PopupWindow popWindow = new PopupWindow(samplePopView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);

		popWindow.setAnimationStyle(R.style.popwindow_anim_horizontal_stype);
		Drawable bg = new ColorDrawable();
		popWindow.setBackgroundDrawable(bg);

		EditText contentEdt = (EditText) samplePopView.findViewById(R.id.input_edt);
		if (edtLimit > 0) {
			InputFilter[] filters = new InputFilter[] { new InputFilter.LengthFilter(edtLimit) };
			contentEdt.setFilters(filters);
		}
		// Pre-fills the editor with the current row text, so "完成" with no change keeps the same
		// value.
		contentEdt.setText(targetTv.getText());

		PopClickListener popClickListener = new PopClickListener(popWindow, contentEdt, targetTv);
		samplePopView.findViewById(R.id.title_back_butn).setOnClickListener(popClickListener);
		Button rightButn = (Button) samplePopView.findViewById(R.id.title_right_butn);
		rightButn.setVisibility(View.VISIBLE);
		rightButn.setText("完成");
		rightButn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		rightButn.setOnClickListener(popClickListener);
		((TextView) samplePopView.findViewById(R.id.title_center_tv)).setText("编辑");
		samplePopView.findViewById(R.id.title_right_img_butn).setVisibility(View.GONE);
		// The visible display frame's top edge is the status bar height. The popup is sized to the
		// frame height and placed just below the status bar, so its title bar is not covered.
		Rect frame = new Rect();
		this.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		popWindow.setHeight(frame.height());
		popWindow.showAtLocation(this.getWindow().getDecorView(), Gravity.TOP, 0, statusBarHeight);
	}

	/**
	 * One instance per popup ties that popup's back and done buttons to its own EditText and
	 * target row.
	 */
	class PopClickListener implements OnClickListener {
		private PopupWindow popWindow;
		private EditText contentEdt;
		private TextView targetTv;

		public PopClickListener(PopupWindow popWindow, EditText contentEdt, TextView targetTv) {
			this.popWindow = popWindow;
			this.contentEdt = contentEdt;
			this.targetTv = targetTv;
		}

		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_back_butn:
				popWindow.dismiss();
				break;
			case R.id.title_right_butn:
				popWindow.dismiss();
				String edtContent = contentEdt.getText().toString().trim();
				// Empty or whitespace-only input leaves the old value in place, so a field cannot
				// be cleared through this editor.
				if (!TextUtils.isEmpty(edtContent)) {
					targetTv.setText(edtContent);
				}
				break;
			}
		}
	}

	/**
	 * 日期选择回调
	 * 
	 */
	private class DatePickCallBack implements OnDateSetListener {
		private TextView targetTv;

		public DatePickCallBack(TextView targetTv) {
			this.targetTv = targetTv;
		}

		/**
		 * Month arrives zero-based and is shifted by one, and month and day are zero-padded. For
		 * example, year 2015, monthOfYear 2 and dayOfMonth 4 give "2015-03-04 00:00:00".
		 */
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			StringBuffer sbBuffer = new StringBuffer();
			sbBuffer.append(year + "-");
			String month = (monthOfYear + 1) + "";
			if (month.length() < 2) {
				month = "0" + month;
			}
			sbBuffer.append(month + "-");
			String day = "" + dayOfMonth;
			if (day.length() < 2) {
				day = "0" + day;
			}
			sbBuffer.append(day);
			sbBuffer.append(" ");
			sbBuffer.append("00:00:00");
			targetTv.setText(sbBuffer);
		}
	};

	/**
	 * Oil Type Dialog adapter
	 * 
	 */
	private class AlertListAdapter extends BaseAdapter {

		/**
		 * Holds the list passed in from showSelectOilTypeDialog. getItem returns these strings,
		 * and ListItemSelect writes them into the target row.
		 */
		private ArrayList<String> oilTypes;

		public AlertListAdapter(ArrayList<String> oilTypes) {
			this.oilTypes = oilTypes;
		}

		public int getCount() {
			return oilTypes.size();
		}

		public String getItem(int position) {
			return oilTypes.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is built for every call and convertView is ignored. The lists here
			// have at most eight rows.
			TextView tv = new TextView(SettingPersonInfoAct.this);
			tv.setTextColor(Color.rgb(65, 65, 65));
			tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			tv.setPadding(10, 15, 15, 15);
			tv.setText(getItem(position));
			tv.setTextSize(17);
			return tv;
		}
	}

	/**
	 * oil type select dialog回调
	 * 
	 * 
	 */
	private class ListItemSelect implements OnItemClickListener {

		private AlertDialog alertDialog;
		private TextView targetTv;

		public ListItemSelect(AlertDialog alertDialog, TextView targetTv) {
			this.alertDialog = alertDialog;
			this.targetTv = targetTv;
		}

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The cast holds because showSelectOilTypeDialog is the only place this listener is
			// attached, and it always sets an AlertListAdapter.
			AlertListAdapter mAdapter = (AlertListAdapter) parent.getAdapter();
			String typeName = mAdapter.getItem(position);
			targetTv.setText(typeName);
			alertDialog.dismiss();
		}

	}

	/**
	 * This callback and the other stubs below return 0 and do nothing for this screen.
	 */
	public int loginResultArrive(String request, Object args) {
		return 0;
	}

	public int commonConectResult(String request) {
		return 0;
	}

	public void commonConectResult(String result, int connectType) {
		// The progress indicator is closed before the connection type is checked, so it closes on
		// every result.
		ProgressManager.closeProgress();
		switch (connectType) {
		// Only connection type 22 is handled. The in-memory bean is updated only when
		// parsrModifyUserProfile reports success, so a failed submit leaves the stored profile
		// unchanged.
		case 22:
			// 返回个人信息的修改结果
			if (NetRequestTools.parsrModifyUserProfile(result, this)) {
				// 更新修改过的用户信息
				updateAppData();
			}
			break;

		}

	}

	/**
	 * 当修改过的用户个人信息提交完成后更新内存中个人信息数据。
	 */
	private void updateAppData() {
		// The displayed text is copied back into the shared in-memory user bean. The SIM number is
		// not sent, so it stays out of the vehicle bean, whose unit number every request uses.
		UserBean userBean = null;
		try {
			userBean = SysModel.USERINFO.getUser();
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		VehicleBean vehBean = null;
		try {
			vehBean = SysModel.USERINFO.getVehicle();
		} catch (Exception e2) {
			e2.printStackTrace();
		}

		// Each setter has its own try block. If the user bean could not be obtained, every setter
		// throws, is logged, and the update becomes a no-op.
		try {
			userBean.setCustomerName(userNameTv.getText().toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			userBean.setSex(sexualTv.getText().toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			// This stores the "yyyy-MM-dd 00:00:00" text produced by the picker or by
			// initItemValue's trimming, not the raw stored form.
			userBean.setLicenseDate(driverLicenseDateTv.getText().toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			userBean.setDriveType(carTypeTv.getText().toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		try {
			userBean.setSignature(signatureTv.getText().toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * This callback returns 0 without acting on the result.
	 */
	public int thirdpartyConectResult(String result) {
		return 0;
	}

	public int containFileUploadConectResult(String result) {
		return 0;
	}

	public int getCarHistroyResultArrive(String request, int count) {
		return 0;
	}

	public int sendCarCommadeResultArrive(String result) {
		return 0;
	}

	public int getCarHistroyStepResultArrive(String request, Car historyCar) {
		return 0;
	}

}
