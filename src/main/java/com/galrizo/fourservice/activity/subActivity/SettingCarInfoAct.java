/*
 * Shows the signed-in user's stored vehicle details, lets the user edit them, and submits the
 * edited values to the server. onCreate builds the screen, and initContentValue fills the text
 * views from SysModel.USERINFO's vehicle, turning stored keys such as "oil_93" into labels such as
 * "93#". Each click in onClick opens an editor: a full-screen popup text editor, a date picker, or
 * an oil-grade list dialog. Each editor writes its result back into a text view, and those views
 * are the only state kept between editing and submitting. uploadEditedInfo checks and converts the
 * values before sending them with NetRequestTools. commonConectResult then copies the views back
 * into the shared vehicle model once the reply parses successfully.
 */
package com.galrizo.fourservice.activity.subActivity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.view.ProgressManager;
import com.galrizo.fourservice.view.ToastManager;

import java.util.ArrayList;
import java.util.Calendar;

public class SettingCarInfoAct extends BaseActivity implements OnClickListener, IConnection {
	
	Button submitButn;
	
	
	/**
	 * These views hold the values being edited; uploadEditedInfo and resetAppValue read their text
	 * directly, so whatever an editor writes here is what gets submitted and stored.
	 */
	TextView carBrandTv;
	TextView carModelTv;
	TextView carLicenseTv;
	TextView carDisplaceTv;
	/**
	 * After a pick this holds "yyyy-MM-dd 00:00:00", the format built by DatePickCallBack.
	 */
	TextView carGegistDateTv;
	
	TextView oilValueTv;
	TextView oilTypeTv;
	
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_carinfo_layout);
		// initContentView looks up the text views before filling them, so it must run after
		// setContentView.
		initContentView();
	      
	    findViewById(R.id.title_back_butn).setOnClickListener(this);
	    
	    submitButn = (Button) findViewById(R.id.subMit_butn);
	    submitButn.setOnClickListener(this);
	}
	
	
	private void initContentView() {
		
		findViewById(R.id.title_back_butn).setOnClickListener(this);
	    ((TextView) findViewById(R.id.title_center_tv)).setText("车辆设置");
	    findViewById(R.id.title_right_img_butn).setVisibility(View.GONE);
	    
	    
	    carBrandTv = (TextView) findViewById(R.id.car_brand_value_tv);
	    carModelTv = (TextView) findViewById(R.id.car_model_value_tv);
	    carLicenseTv = (TextView) findViewById(R.id.car_license_value_tv);
	    carGegistDateTv = (TextView) findViewById(R.id.car_regist_date_value_tv);
	    carDisplaceTv = (TextView) findViewById(R.id.car_displacement_value_tv);
	    oilValueTv = (TextView) findViewById(R.id.car_oil_value_tv);
	    oilTypeTv = (TextView) findViewById(R.id.car_oil_type_tv);
	    
	    // Runs after every text view field is assigned, because initContentValue writes into all
	    // of them.
	    initContentValue();
	    
	    View brand = findViewById(R.id.setting_car_brand);
	    View carModel = findViewById(R.id.setting_car_model);
	    View carLicence = findViewById(R.id.setting_car_license);
	    View oilPrice = findViewById(R.id.setting_oil_price);
	    View oilType = findViewById(R.id.setting_oil_type);
	    View regDate = findViewById(R.id.set_regist_date);
	    View regDisplace = findViewById(R.id.set_displace);
	    
	    
	    oilPrice.setOnClickListener(this);
	    oilType.setOnClickListener(this);
	    regDate.setOnClickListener(this);
	    regDisplace.setOnClickListener(this);
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_butn:
			this.finish();
			break;
		case R.id.setting_car_brand:
			// Text fields use the plain editor layout; oil price and displacement below pass true
			// to get the numeric-input layout.
			showEditWindow(carBrandTv, false);
			break;
		case R.id.setting_car_model:
			showEditWindow(carModelTv, false);
			break;
		case R.id.setting_car_license:
			showEditWindow(carLicenseTv, false);
			break;
		case R.id.setting_oil_price:
			showEditWindow(oilValueTv, true);
			break;
		case R.id.setting_oil_type:
			showSelectOilTypeDialog();
			break;
		case R.id.set_regist_date:
			showDateDialog(carGegistDateTv);
			break;
		case R.id.set_displace:
			showEditWindow(carDisplaceTv, true);
			break;
			
		case R.id.subMit_butn:
			uploadEditedInfo();
			break;
		default:
			break;
		}
	}
	
	
	private void uploadEditedInfo() {
		String carBrandTxt = carBrandTv.getText().toString();
		String carModelTxt = carModelTv.getText().toString();
		String carLicenceTxt = carLicenseTv.getText().toString();
		String carOilPriceTxt = oilValueTv.getText().toString();
		String carOilTypeTxt = oilTypeTv.getText().toString();
		String carRegistDateTxt = carGegistDateTv.getText().toString();
		String carDisplaceTxt = carDisplaceTv.getText().toString();
		
		// Only these four values are required; the text "null" counts as unset, the same as empty
		// text.
		if (isEmptyOrNull(carOilPriceTxt) || isEmptyOrNull(carOilTypeTxt) 
				 || isEmptyOrNull(carRegistDateTxt) || isEmptyOrNull(carDisplaceTxt)) {
			ToastManager.showToastInShort(this, "您还有未设置的项哦，暂时不能提交");
			return;
		}
		
		
		// map the displayed oil grade to the server's key
		if (carOilTypeTxt.contains("90")) {
			carOilTypeTxt = "oil_90";
		} else if (carOilTypeTxt.contains("93")) {
			carOilTypeTxt = "oil_93";
		} else if (carOilTypeTxt.contains("97")) {
			carOilTypeTxt = "oil_97";
		} else {
			// Anything without 90, 93 or 97 becomes "oil_0", including the "0#" label; for example
			// "93#" fails the "90" test, matches "93" and becomes "oil_93".
			carOilTypeTxt = "oil_0";
		}
		
		// The plate number sent comes from the stored vehicle model, not from carLicenseTv.
		String plateNum = SysModel.USERINFO.getVehicle().getPlateNumber(); 
		
		// Both `this` arguments are this activity, which implements IConnection;
		// commonConectResult(String, int) handles the reply of type 21.
		NetRequestTools.modifyCarProfile(this, this, true, 
				carOilPriceTxt, carOilTypeTxt, carRegistDateTxt, carDisplaceTxt, plateNum);
		
	}


	private boolean isEmptyOrNull(String con) {
		boolean isEmpty = false;
		// TextUtils.isEmpty is true for both null and "", so the equals call is reached only with
		// a non-null string.
		if (TextUtils.isEmpty(con) || con.equals("null")) {
			isEmpty = true;
		}
		return isEmpty;
	}


	@SuppressWarnings("deprecation")
	private void showDateDialog(TextView targetTv) {
		DatePickCallBack callBack = new DatePickCallBack(targetTv);
		// The picker opens on today's date; Calendar.MONTH is zero-based, which matches the month
		// argument DatePickerDialog takes.
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, 
				callBack, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),calendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}
	
	
	/**
	 * Holds the text view to write into, so one callback class can serve any date field.
	 */
	private class DatePickCallBack implements OnDateSetListener {

		private TextView targetTV;
		
		public DatePickCallBack(TextView targetTV) {
			super();
			this.targetTV = targetTV;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			StringBuffer sbBuffer = new StringBuffer();
			sbBuffer.append(year + "-");
			// The picker's month is zero-based, so 1 is added; a month index of 2 becomes "03" and
			// a day of 5 becomes "05" after padding, and the time is always written as 00:00:00.
			String month = String.valueOf(monthOfYear + 1);
			if (month.length() < 2) month = "0" + month;
			sbBuffer.append(month + "-");  
			String day = String.valueOf(dayOfMonth);
			if (day.length() < 2) day = "0" + day;
			sbBuffer.append(day);
			
			sbBuffer.append(" ");
			
			sbBuffer.append("00:00:00");  
			targetTV.setText(sbBuffer);  
		}
		
		
	}
	
	
	 private void showSelectOilTypeDialog() {
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    final ListView list = new ListView(this);
		    list.setBackgroundColor(Color.WHITE);
		    list.setDrawingCacheBackgroundColor(getResources().getColor(android.R.color.transparent));
		    
		    // These labels are what oilTypeTv shows; uploadEditedInfo and resetAppValue turn them
		    // into keys by the digits they contain, so the labels and the mappings must change
		    // together.
		    ArrayList<String> oilTypes = new ArrayList<String>();
		    oilTypes.add("90#");
		    oilTypes.add("93#");
		    oilTypes.add("97#");
		    oilTypes.add("0#");
	    	AlertListAdapter mAdapter = new AlertListAdapter(oilTypes);
		    list.setAdapter(mAdapter);
		    builder.setView(list);  
		    final AlertDialog alertDialog = builder.create();
		    // The listener gets the dialog itself so it can close it once a grade is chosen.
		    ListItemSelect itemSelect = new ListItemSelect(alertDialog);
		    list.setOnItemClickListener(itemSelect);
		    alertDialog.show();
	    }
	    
	    
	    private class AlertListAdapter extends BaseAdapter { 
	        
	        private ArrayList<String> oilTypes;
	        
	        public AlertListAdapter(ArrayList<String> oilTypes) {
				super();
				this.oilTypes = oilTypes;
			}

			@Override  
	        public int getCount() {  
	            return oilTypes.size();  
	        }  
	  
	        @Override  
	        public String getItem(int position) {  
	        	return oilTypes.get(position);
	        }  
	  
	        @Override  
	        public long getItemId(int position) {  
	            return position;  
	        }  
	  
	        @Override  
	        public View getView(int position, View convertView, ViewGroup parent) {  
	            // A new row view is built on every call; convertView is not used.
	            TextView tv = new TextView(SettingCarInfoAct.this); 
	            tv.setTextColor(Color.rgb(65, 65, 65));
	            tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
	            tv.setPadding(10, 15, 15, 15);  
	            tv.setText(getItem(position));  
	            tv.setTextSize(17);  
	            return tv;  
	        }  
	    } 
	    
	    
	    private class ListItemSelect implements OnItemClickListener {

	    	private AlertDialog alertDialog;
	    	
	    	public ListItemSelect(AlertDialog alertDialog) {
				super();
				this.alertDialog = alertDialog;
			}

			@Override
	    	public void onItemClick(AdapterView<?> parent, View view,
	    			int position, long id) {
	    		// The label is read from the adapter, so oilTypeTv gets exactly the text shown in
	    		// the row.
	    		AlertListAdapter mAdapter = (AlertListAdapter) parent.getAdapter();
	    		String typeName = mAdapter.getItem(position);
	        	oilTypeTv.setText(typeName);
	        	alertDialog.dismiss();  
	    	}
	    }
	    
	    
	    /**
	     * isNum picks the numeric-input layout; both layouts must contain input_edt,
	     * title_back_butn, title_right_butn, title_center_tv and title_right_img_butn, because all
	     * five are looked up below.
	     */
	    private void showEditWindow(TextView targetTv, boolean isNum) {
	    	View samplePopView = null;
	    	if (isNum) {
	    		samplePopView = (View) LayoutInflater.from(this).inflate(R.layout.setting_edt_numformat_layout, null);
	    	} else {
	    		samplePopView = (View) LayoutInflater.from(this).inflate(R.layout.setting_edit_layout, null);
	    	}
	    	// Passing true makes the popup focusable, so its EditText can take keyboard input.
	    	PopupWindow popWindow = new PopupWindow(samplePopView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
	        popWindow.setAnimationStyle(R.style.popwindow_anim_horizontal_stype);
	        ColorDrawable dw = new ColorDrawable();
	        popWindow.setBackgroundDrawable(dw);
	        EditText contentEdt = (EditText) samplePopView.findViewById(R.id.input_edt);
	        // The editor starts with the current value, so pressing Done without changes keeps it.
	        contentEdt.setText(targetTv.getText());
	        PopClickListener popClickListener = new PopClickListener(popWindow, contentEdt, targetTv);
	        samplePopView.findViewById(R.id.title_back_butn).setOnClickListener(popClickListener);
	        Button rightButn = (Button) samplePopView.findViewById(R.id.title_right_butn);
	        rightButn.setVisibility(View.VISIBLE);
	        rightButn.setText("完成");
	        rightButn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
	        rightButn.setOnClickListener(popClickListener);
	        (((TextView) samplePopView.findViewById(R.id.title_center_tv))).setText("编辑");
	        samplePopView.findViewById(R.id.title_right_img_butn).setVisibility(View.GONE);
	        
	        // place the popup just below the status bar
	        Rect frame = new Rect();
	        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
	        // The top of the visible frame is the status bar height; it is used as the y offset,
	        // and the frame height as the popup height, so the popup fills the area below the
	        // status bar.
	        int statusBarHeight = frame.top;
	        popWindow.setHeight(frame.height());
	        
	        popWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0, statusBarHeight);
	     
	    }
	    
	    
	    
	    /**
	     * Shared by the popup's back and Done buttons; both close the popup, and only Done copies
	     * the text.
	     */
	    class PopClickListener implements OnClickListener {
	        private PopupWindow popWindow;
	        private TextView targetTv;
	        private EditText contentEdt;

	        public PopClickListener(PopupWindow popWindow, EditText contentEdt, TextView targetTv) {
	            this.popWindow = popWindow;
	            this.contentEdt = contentEdt;
	            this.targetTv = targetTv;
	        }

	        @Override
	        public void onClick(View v) {
	            switch (v.getId()) {
	            case R.id.title_back_butn:
	            	popWindow.dismiss();
	                break;
	            case R.id.title_right_butn:
	            	popWindow.dismiss();  
	            	String edtContent = contentEdt.getText().toString().trim();
	            	// Trimmed input that is empty leaves the target unchanged, so a field cannot
	            	// be cleared from this editor.
	            	if (!TextUtils.isEmpty(edtContent)) {
	            		targetTv.setText(edtContent);
	            	}
	                break;
	            }   
	        }
	    } 

	    
	    
	    /**
	     * Each field sits in its own try block, so a missing vehicle or a null value blanks only
	     * that view: a null string makes equals throw, and the catch sets "".
	     */
	    private void initContentValue() {
	    	
	    	try {
	    		String carBrandName = SysModel.USERINFO.getVehicle().getCarBrandName();
	    		if (carBrandName.equals("null")) {
	    			carBrandName = "";
	    		}
				carBrandTv.setText(carBrandName);
			} catch (Exception e) {
				carBrandTv.setText("");
				e.printStackTrace();
			}
	    	
	    	try {
	    		String carTypeName = SysModel.USERINFO.getVehicle().getCarTypeName();
	    		if (carTypeName.equals("null")) {
	    			carTypeName = "";
	    		}
				carModelTv.setText(carTypeName);
			} catch (Exception e) {
				carModelTv.setText("");
				e.printStackTrace();
			}
	    	
	    	try {
	    		String plateNumber = SysModel.USERINFO.getVehicle().getPlateNumber();
	    		if (plateNumber.equals("null")) {
	    			plateNumber = "";
	    		}
				carLicenseTv.setText(plateNumber);
			} catch (Exception e) {
				carLicenseTv.setText("");
				e.printStackTrace();
			}
	    	
	    	try {
	    		String registerTime  = SysModel.USERINFO.getVehicle().getRegisterTime();
	    		if (registerTime.equals("null")) {
	    			registerTime = "";
	    		}
	    		// replace removes every ".0" in the string; for example a trailing "00:00:00.0"
	    		// becomes "00:00:00".
	    		if (registerTime.contains(".0")) {
	    			registerTime = registerTime.replace(".0", "");
	    		}
	    		carGegistDateTv.setText(registerTime + "");
			} catch (Exception e) {
				carGegistDateTv.setText("");
				e.printStackTrace();
			}
	    	
	    	try {
				// The value is turned into text by concatenation; if that gives "null",
				// isEmptyOrNull treats the field as unset when submitting.
				carDisplaceTv.setText(SysModel.USERINFO.getVehicle().getDisplacement() + "");
			} catch (Exception e) {
				carDisplaceTv.setText("");
				e.printStackTrace();
			}
	    	
	    	try {
				oilValueTv.setText(SysModel.USERINFO.getVehicle().getOilPrice() + "");
			} catch (Exception e) {
				oilValueTv.setText("");
				e.printStackTrace();
			} 
	    	
	    	try {
	    		String oilType = SysModel.USERINFO.getVehicle().getOilType();
	    		// An unrecognised or missing key leaves the field empty, which blocks submitting
	    		// until a grade is picked.
	    		if (oilType.contains("oil_90")) {
	    			oilType = "90#";
	    		} else if (oilType.contains("oil_93")) {
	    			oilType = "93#";
	    		} else if (oilType.contains("oil_97")) {
	    			oilType = "97#";
	    		} else if (oilType.contains("oil_0")) {
	    			oilType = "0#";
	    		} else {
	    			oilType = "";
	    		}
				oilTypeTv.setText(oilType);
			} catch (Exception e) {
				oilTypeTv.setText("");
				e.printStackTrace();
			}
			
		}

	    
	    
		/**
		 * The other IConnection callbacks do no work here and return 0.
		 */
		@Override
		public int loginResultArrive(String result, Object optionData) {
			return 0;
		}

		@Override
		public int commonConectResult(String result) {
			return 0;
		}

		@Override
		public void commonConectResult(String result, int type) {
			switch (type) {
			case 21:
				// The progress indicator closes before parsing, so it also closes when the parse
				// fails.
				ProgressManager.closeProgress();
				if (NetRequestTools.parseModifyCarProfile(result, this)){
					resetAppValue();
				}
				break;
			default:
				break;
			}
		}

		/**
		 * Each value goes into the shared vehicle model in its own try block; for example, a
		 * displacement of "1.6L" makes Float.parseFloat throw, so only that field keeps its old
		 * value.
		 */
		private void resetAppValue() {
			try {
				SysModel.USERINFO.getVehicle().setCarBrandName(carBrandTv.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				SysModel.USERINFO.getVehicle().setCarTypeName(carModelTv.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				SysModel.USERINFO.getVehicle().setPlateNumber(carLicenseTv.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				SysModel.USERINFO.getVehicle().setRegisterTime(carGegistDateTv.getText().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				SysModel.USERINFO.getVehicle().setDisplacement(Float.parseFloat(carDisplaceTv.getText().toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				SysModel.USERINFO.getVehicle().setOilPrice(Float.parseFloat(oilValueTv.getText().toString()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			try {
				String oilTypeValue = oilTypeTv.getText().toString();
				String oilType = "";
	    		// The "0#" test must come last, because "90#" also contains "0#"; with this order
	    		// "90#" becomes "oil_90".
	    		if (oilTypeValue.contains("90#")) {
	    			oilType = "oil_90";
	    		} else if (oilTypeValue.contains("93#")) {
	    			oilType = "oil_93";
	    		} else if (oilTypeValue.contains("97#")) {
	    			oilType = "oil_97";
	    		} else if (oilTypeValue.contains("0#")) {
	    			oilType = "oil_0";
	    		}
	    		// An empty or unknown label leaves the stored oil type unchanged.
	    		if (!TextUtils.isEmpty(oilType)) {
	    			SysModel.USERINFO.getVehicle().setOilType(oilType);
	    		}
				
			} catch (Exception e) {
				e.printStackTrace();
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
		public int getCarHistroyResultArrive(String result, int type) {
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
