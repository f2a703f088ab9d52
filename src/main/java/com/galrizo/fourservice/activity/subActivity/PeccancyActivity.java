/*
 * Lets the user fill in a vehicle's plate, engine number, frame number and phone, then posts them
 * to a remote service and shows the violation records it returns. The fields start from
 * SysModel.USERINFO and are edited in a full-screen popup whose Done button writes back into this
 * screen's TextViews; doQuery reads those TextViews again before each query. The query runs in an
 * AsyncTask: query performs the HTTP POST, and the same XML reply is parsed twice, once by
 * parseErrorResult for an error code and message and once by parseQueryResult into
 * ViolationRecordBean objects. A non-empty error message is shown as a toast; otherwise the
 * records go to a list popup whose rows open a detail popup.
 */
package com.galrizo.fourservice.activity.subActivity;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.BaseActivity;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.Car;
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.view.ProgressManager;
import com.galrizo.fourservice.view.ToastManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PeccancyActivity extends BaseActivity implements OnClickListener,
		IConnection {
	/**
	 * Sent URL-encoded as userid and userpwd at the start of every query body.
	 */
	private final String USER_ID = "YOUR_USER_ID";
	private final String USER_PWD = "YOUR_USER_PWD";
	/**
	 * Read from resources in onCreate, so query only works after onCreate has run.
	 */
	private String queryURL;
	TextView carLicense;
	TextView enginNum;
	TextView carFramNum;
	TextView phoneNum;
	/**
	 * Cached field values: initValues fills all four from the user profile, and doQuery overwrites
	 * the first three with the trimmed TextView text before each query; phoneValue is never sent.
	 */
	String carLicenseValue;
	String enginNumValue;
	String carFramNumValue;
	String phoneValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.peccancy_layout);
		queryURL = getString(R.string.peccancyQueryURL);
		((TextView) findViewById(R.id.title_center_tv)).setText("违章查询");
		findViewById(R.id.title_back_butn).setOnClickListener(this);
		findViewById(R.id.title_right_img_butn).setVisibility(View.GONE);

		// Must follow setContentView, because initViews looks up views in that layout.
		initViews();
	}

	public void initViews() {
		carLicense = (TextView) findViewById(R.id.perc_license);
		findViewById(R.id.car_license_view).setOnClickListener(this);
		enginNum = (TextView) findViewById(R.id.pecc_enginnum);
		findViewById(R.id.engin_num_view).setOnClickListener(this);
		carFramNum = (TextView) findViewById(R.id.pecc_car_frame_tv);
		findViewById(R.id.carfram_view).setOnClickListener(this);
		phoneNum = (TextView) findViewById(R.id.pecc_phone_num);
		findViewById(R.id.cell_phone_view).setOnClickListener(this);
		View sampleView = findViewById(R.id.pecc_sample_view);
		sampleView.setOnClickListener(this);
		findViewById(R.id.pecc_query_butn).setOnClickListener(this);

		initValues();
	}

	/**
	 * Each lookup has its own try, so a missing vehicle or user, or any other failure in one
	 * lookup, only blanks that field and leaves the others filled.
	 */
	private void initValues() {
		try {
			carLicenseValue = SysModel.USERINFO.getVehicle().getPlateNumber();
			carLicense.setText(carLicenseValue);
		} catch (Exception e) {
			e.printStackTrace();
			carLicense.setText("");
		}

		try {
			enginNumValue = SysModel.USERINFO.getVehicle().getEngineNo();
			enginNum.setText(enginNumValue);
		} catch (Exception e) {
			e.printStackTrace();
			enginNum.setText("");
		}

		try {
			carFramNumValue = SysModel.USERINFO.getVehicle().getVin();
			carFramNum.setText(carFramNumValue);
		} catch (Exception e) {
			e.printStackTrace();
			carFramNum.setText("");
		}

		try {
			phoneValue = SysModel.USERINFO.getUser().getTel();
			phoneNum.setText(phoneValue);
		} catch (Exception e) {
			e.printStackTrace();
			phoneNum.setText("");
		}
	}

	/**
	 * Opens a full-screen editor prefilled with the target TextView's text; isNum picks the
	 * number-format layout, which onClick uses only for the phone field.
	 */
	private void showEditWindow(TextView targetTv, boolean isNum) {
		View samplePopView;
		if (isNum) {
			samplePopView = LayoutInflater.from(this).inflate(
					R.layout.setting_edt_numformat_layout, null);
		} else {
			samplePopView = LayoutInflater.from(this).inflate(
					R.layout.setting_edit_layout, null);
		}

		// Passing true makes the popup focusable, so its EditText can take keyboard input.
		final PopupWindow popWindow = new PopupWindow(samplePopView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popWindow.setAnimationStyle(R.style.popwindow_anim_horizontal_stype);

		// Gives the popup a background; on older platform versions a PopupWindow without one is
		// not dismissed by the back key or by outside touches.
		ColorDrawable bg = new ColorDrawable();
		popWindow.setBackgroundDrawable(bg);

		EditText contentEdt = (EditText) samplePopView
				.findViewById(R.id.input_edt);
		contentEdt.setText(targetTv.getText());
		// One listener serves both the back and Done buttons and tells them apart by view id.
		PopClickListener popClickListener = new PopClickListener(popWindow,
				contentEdt, targetTv);

		samplePopView.findViewById(R.id.title_back_butn).setOnClickListener(
				popClickListener);

		Button rightButn = (Button) samplePopView
				.findViewById(R.id.title_right_butn);
		rightButn.setVisibility(View.VISIBLE);
		rightButn.setText("完成");
		rightButn.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				null);
		rightButn.setOnClickListener(popClickListener);

		((TextView) samplePopView.findViewById(R.id.title_center_tv))
				.setText("编辑");
		samplePopView.findViewById(R.id.title_right_img_butn).setVisibility(
				View.GONE);

		Rect frame = new Rect(); // 存取VISIBLE窗口大小
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); // 获取程序显示的区域
		int statusBarHeight = frame.top; // 状态栏高度（像素）

		// Sizes the popup to the visible frame and shifts it down by frame.top, so it fills the
		// screen below the status bar instead of sliding under it.
		popWindow.setHeight(frame.height());
		popWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0,
				statusBarHeight);
	}

	/**
	 * Posts a form-encoded body and returns the whole reply as a UTF-8 string; any network or HTTP
	 * failure is thrown to the caller, and both connect and read time out after 10 seconds.
	 */
	public String query(String carNumber, String carCode, String carDriveNumber)
			throws Exception {
		URL url = new URL(queryURL);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setRequestMethod("POST");
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		conn.setDoOutput(true);
		conn.setDoInput(true);
		conn.connect();

		// URL encoding leaves only ASCII characters, so the default-charset getBytes call below
		// gives the same bytes on any device.
		StringBuffer params = new StringBuffer();
		params.append("userid=")
				.append(URLEncoder.encode(USER_ID, "UTF-8"))// 加入编码
				.append("&userpwd=")
				.append(URLEncoder.encode(USER_PWD, "utf-8"))// 加入编码
				.append("&carnumber=")
				.append(URLEncoder.encode(carNumber, "UTF-8"))
				.append("&carcode=")
				.append(URLEncoder.encode(carCode, "UTF-8"))
				.append("&cardrivenumber=")
				.append(URLEncoder.encode(carDriveNumber, "UTF-8"));

		OutputStream os = conn.getOutputStream();
		os.write(params.toString().getBytes());
		os.flush();
		os.close();
		InputStream in = conn.getInputStream();

		byte[] buffer = new byte[512];
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Copies 512-byte chunks until read reports end of stream (-1).
		for (int len; (len = in.read(buffer)) > 0;) {
			baos.write(buffer, 0, len);
		}
		// Decoding only after all chunks are gathered keeps a multi-byte UTF-8 character that
		// straddles a 512-byte boundary intact.
		String returnValue = new String(baos.toByteArray(), "utf-8");
		baos.flush();
		baos.close();
		in.close();
		System.out.println("服务端返回的内容：" + returnValue);

		conn.disconnect();

		return returnValue;

	}

	@Override
	public void onClick(View v) {
		// Routes each row tap to its editor, the sample image, the query or closing the screen;
		// the phone row alone gets the numeric editor.
		switch (v.getId()) {
		case R.id.title_back_butn:
			finish();
			break;
		case R.id.car_license_view:// 车牌
			showEditWindow(carLicense, false);
			break;
		case R.id.engin_num_view:// 发动机号
			showEditWindow(enginNum, false);
			break;
		case R.id.carfram_view:// 车架号
			showEditWindow(carFramNum, false);
			break;
		case R.id.cell_phone_view:
			showEditWindow(phoneNum, true);
			break;
		case R.id.pecc_sample_view:
			showSampleWindow();
			break;
		case R.id.pecc_query_butn:
			doQuery();
			break;
		}
	}

	/**
	 * Shows a full-screen popup holding an image scaled to the visible frame's width with its
	 * aspect ratio kept.
	 */
	private void showSampleWindow() {
		View samplePopView = LayoutInflater.from(this).inflate(
				R.layout.peccancy_sample_layout, null);
		final PopupWindow popWindow = new PopupWindow(samplePopView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popWindow.setAnimationStyle(R.style.popwindow_anim_stype);
		ColorDrawable bg = new ColorDrawable();
		popWindow.setBackgroundDrawable(bg);

		samplePopView.findViewById(R.id.title_back_butn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						popWindow.dismiss();
					}
				});

		((TextView) samplePopView.findViewById(R.id.title_center_tv))
				.setText("示意图");
		samplePopView.findViewById(R.id.title_right_img_butn).setVisibility(
				View.GONE);

		ImageView sample = (ImageView) samplePopView
				.findViewById(R.id.sample_img);
		Rect frame = new Rect(); // 存取VISIBLE窗口大小
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); // 获取程序显示的区域
		int statusBarHeight = frame.top; // 状态栏高度（像素）
		int width = frame.width();
		Drawable drawable = sample.getDrawable();
		// Multiplying before dividing keeps integer precision: a 1080-pixel-wide frame and a
		// 600x400 image give 1080 * 400 / 600 = 720 pixels of height.
		int imgHeight = width * drawable.getIntrinsicHeight()
				/ drawable.getIntrinsicWidth();

		LayoutParams layoutParams = sample.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = imgHeight;
		sample.setLayoutParams(layoutParams);

		popWindow.setHeight(frame.height());
		popWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0,
				statusBarHeight);
	}

	/**
	 * Validates the edited fields, then runs the query off the main thread and reports the outcome
	 * on it.
	 */
	public void doQuery() {
		carLicenseValue = carLicense.getText().toString().trim();
		carFramNumValue = carFramNum.getText().toString().trim();
		enginNumValue = enginNum.getText().toString().trim();

		// The plate is required, plus at least one of engine number or frame number; for example,
		// a plate with only the frame number filled passes, but a plate alone is rejected with a
		// toast.
		if (TextUtils.isEmpty(carLicenseValue)
				|| (TextUtils.isEmpty(enginNumValue) && TextUtils
						.isEmpty(carFramNumValue))) {
			ToastManager.showToastInShort(PeccancyActivity.this, "请先填写必要的查询条件");
			return;
		}

		// recordeBeans is written in doInBackground and read in onPostExecute; AsyncTask makes the
		// background write visible to the main thread.
		AsyncTask<String, Integer, String> task = new AsyncTask<String, Integer, String>() {
			List<ViolationRecordBean> recordeBeans;

			@Override
			protected String doInBackground(String... params) {
				String result = null;
				try {
					// The frame number goes in as carCode and the engine number as carDriveNumber;
					// on any exception result stays null.
					result = query(carLicenseValue, carFramNumValue,
							enginNumValue);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// A null or unparsable reply makes parseErrorResult return code -1 with a generic
				// message, so the user still sees a toast.
				ErrorBean error = parseErrorResult(result);
				String errorMsg = "";
				// Code 0 means no error, so the message stays empty and the records decide what is
				// shown.
				if (error.errorCode != ErrorBean.ERROR_VIOLATION_NULL) {
					errorMsg = error.errorMsg;
				}

				try {
					recordeBeans = parseQueryResult(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// An empty string tells onPostExecute that there is no error to display.
				return errorMsg;
			}

			@Override
			protected void onPostExecute(String result) {
				// Runs on the main thread, so the progress dialog is closed before any toast or
				// popup appears.
				ProgressManager.closeProgress();
				if (!TextUtils.isEmpty(result)) {
					ToastManager.showToastInShort(PeccancyActivity.this, result);
				} else {
					if (recordeBeans == null || recordeBeans.isEmpty()) {
						ToastManager.showToastInShort(PeccancyActivity.this,
								"未查询到违章信息");
					} else if (!isFinishing()) {
						// A screen left during the query has no window left to show the list on.
						showViolationRecord(recordeBeans);
					}
				}

			}

		};
		// onPostExecute is posted to the main thread and cannot run before doQuery returns, so
		// showing the progress dialog after execute still puts it up before closeProgress runs.
		task.execute("");
		ProgressManager.showProgress(this, "正在查询违章信息...");
	}

	/**
	 * Shows the records in a full-screen list popup; tapping a row opens that record's detail
	 * popup on top of it.
	 */
	protected void showViolationRecord(List<ViolationRecordBean> recordeBeans) {
		View listPopView = LayoutInflater.from(this).inflate(
				R.layout.pecca_list_layout, null);
		final PopupWindow popWindow = new PopupWindow(listPopView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popWindow.setAnimationStyle(R.style.popwindow_anim_stype);
		ColorDrawable bg = new ColorDrawable();
		popWindow.setBackgroundDrawable(bg);

		listPopView.findViewById(R.id.title_back_butn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						popWindow.dismiss();
					}
				});
		((TextView) listPopView.findViewById(R.id.title_center_tv))
				.setText("违章查询");
		listPopView.findViewById(R.id.title_right_img_butn).setVisibility(
				View.GONE);

		ListView list = (ListView) listPopView.findViewById(R.id.pecca_list);
		ListAdapter mAdapter = new ListAdapter(recordeBeans, this);
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Reads the record from the list's own adapter, so the listener needs no reference
				// to recordeBeans.
				ListAdapter mAdapter = (ListAdapter) parent.getAdapter();
				ViolationRecordBean recordBean = mAdapter.getItem(position);
				showRecordDetailWindow(recordBean);
			}
		});

		Rect frame = new Rect(); // 存取VISIBLE窗口大小
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); // 获取程序显示的区域
		int statusBarHeight = frame.top; // 状态栏高度（像素）
		popWindow.setHeight(frame.height());
		popWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0,
				statusBarHeight);

	}

	/**
	 * Fills a full-screen detail popup with one record's fields; the fee, place, time, reason,
	 * archive, code and location name are shown as raw strings.
	 */
	protected void showRecordDetailWindow(ViolationRecordBean recordBean) {
		View detailPopView = LayoutInflater.from(this).inflate(
				R.layout.peccancy_detail_layout, null);
		final PopupWindow popWindow = new PopupWindow(detailPopView,
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		popWindow.setAnimationStyle(R.style.popwindow_anim_stype);
		ColorDrawable bg = new ColorDrawable();
		popWindow.setBackgroundDrawable(bg);

		detailPopView.findViewById(R.id.title_back_butn).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						popWindow.dismiss();
					}
				});

		((TextView) detailPopView.findViewById(R.id.title_center_tv))
				.setText("违章查询");
		detailPopView.findViewById(R.id.title_right_img_butn).setVisibility(
				View.GONE);

		TextView moneyTv = (TextView) detailPopView
				.findViewById(R.id.perc_money_tv);
		TextView addresTv = (TextView) detailPopView
				.findViewById(R.id.pecc_address);
		TextView timeTv = (TextView) detailPopView.findViewById(R.id.pecc_time);
		TextView reasonTv = (TextView) detailPopView
				.findViewById(R.id.pecc_reason);
		TextView archevTv = (TextView) detailPopView
				.findViewById(R.id.pecc_archev);
		TextView codeTv = (TextView) detailPopView.findViewById(R.id.pecc_code);
		TextView belongTv = (TextView) detailPopView
				.findViewById(R.id.pecc_belong_to);
		TextView stateTv = (TextView) detailPopView
				.findViewById(R.id.pecc_state);
		TextView scoreTv = (TextView) detailPopView
				.findViewById(R.id.pecc_score);

		moneyTv.setText(recordBean.getCount());
		addresTv.setText(recordBean.getLocation());
		timeTv.setText(recordBean.getTime());
		reasonTv.setText(recordBean.getReason());
		archevTv.setText(recordBean.getArchive());
		codeTv.setText(recordBean.getCode());
		belongTv.setText(recordBean.getLocationName());

		// Status 0 is shown as unprocessed in orange; any other value counts as processed and is
		// shown in green.
		if (recordBean.getStatus() == 0) {
			stateTv.setText("未处理");
			stateTv.setTextColor(Color.rgb(230, 129, 45));
		} else {
			stateTv.setText("已处理");
			stateTv.setTextColor(Color.rgb(122, 213, 88));
		}
		// Shows the degree value followed by the points unit; a degree of 3 becomes "3分".
		scoreTv.setText(new StringBuilder().append(recordBean.getDegree())
				.append("分").toString());

		Rect frame = new Rect(); // 存取VISIBLE窗口大小
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame); // 获取程序显示的区域
		int statusBarHeight = frame.top; // 状态栏高度（像素）
		popWindow.setHeight(frame.height());
		popWindow.showAtLocation(getWindow().getDecorView(), Gravity.TOP, 0,
				statusBarHeight);

	}

	/**
	 * Scans the whole reply for ErrorCode and ErrMessage elements anywhere in it; if neither
	 * appears, the bean keeps errorCode 0 and a null message, which doInBackground treats as no
	 * error.
	 */
	protected ErrorBean parseErrorResult(String result) {

		ErrorBean errorBean = null;
		try {
			XmlPullParserFactory pullParserFactory;

			pullParserFactory = XmlPullParserFactory.newInstance();

			XmlPullParser xmlPullParser = pullParserFactory.newPullParser();

			try {

				// A null result throws here, which is caught below and turned into an error bean
				// with code -1.
				xmlPullParser.setInput(new ByteArrayInputStream(
						result.getBytes()), "UTF-8");

			} catch (Exception e) {
				e.printStackTrace();
				errorBean = new ErrorBean();
				errorBean.errorMsg = "查询违章出错";
				errorBean.errorCode = -1;
				return errorBean;
			}

			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				try {
					String nodeName = xmlPullParser.getName();
					switch (eventType) {
					// 文档开始事件
					case XmlPullParser.START_DOCUMENT:
						// The first event after setInput is START_DOCUMENT, so the bean exists
						// before any tag is read.
						errorBean = new ErrorBean();
						break;

					// 元素节点开始事件，xml pull解析每遇到一个标签会将eventType设置为START_TAG,比如"<username>"
					case XmlPullParser.START_TAG:

						if ("ErrorCode".equals(nodeName)) {
							// nextText consumes the element's text and moves the parser to its end
							// tag, so the following next call continues after the element.
							errorBean.errorCode = Integer.parseInt(xmlPullParser
									.nextText());
						} else if ("ErrMessage".equals(nodeName)) {
							errorBean.errorMsg = xmlPullParser.nextText();
						}
						break;
					// 元素节点结束事件
					case XmlPullParser.END_TAG:

						break;
					}
					// 用xml pull解析器解析下一个标签
					eventType = xmlPullParser.next();

				} catch (NumberFormatException e) {
					// A non-numeric ErrorCode or a read error stops the scan; the bean keeps what
					// was read before it.
					e.printStackTrace();
					break;
				} catch (IOException e1) {

					e1.printStackTrace();
					break;
				}
			}

		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}

		return errorBean;
	}

	/**
	 * Builds one ViolationRecordBean per ViolationRecord element and returns them in document
	 * order; a reply with no such elements yields an empty list.
	 */
	protected List<ViolationRecordBean> parseQueryResult(String result) {
		List<ViolationRecordBean> list = null;
		ViolationRecordBean recordBean = null;
		try {
			XmlPullParserFactory pullParserFactory = XmlPullParserFactory
					.newInstance();
			XmlPullParser xmlPullParser = pullParserFactory.newPullParser();
			try {
				xmlPullParser.setInput(new ByteArrayInputStream(
						result.getBytes()), "UTF-8");

			} catch (Exception e) {
				e.printStackTrace();
				// A null result also ends up here and yields an empty list rather than null.
				return new ArrayList<ViolationRecordBean>();
			}

			int eventType = xmlPullParser.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT) {
				try {
					String nodeName = xmlPullParser.getName();
					switch (eventType) {
					// 文档开始事件
					case XmlPullParser.START_DOCUMENT:
						list = new ArrayList<ViolationRecordBean>();
						break;

					// 元素节点开始事件，xml pull解析每遇到一个标签会将eventType设置为START_TAG,比如"<username>"
					case XmlPullParser.START_TAG:
						// A ViolationRecord start tag begins a new bean, and the field tags after
						// it fill that bean; field tags are expected only inside a
						// ViolationRecord, where recordBean is set.
						if ("ViolationRecord".equals(nodeName)) {
							recordBean = new ViolationRecordBean();
						} else if ("count".equals(nodeName)) {
							recordBean.setCount(xmlPullParser.nextText());
						} else if ("Location".equals(nodeName)) {
							recordBean.setLocation(xmlPullParser.nextText());
						} else if ("Time".equals(nodeName)) {
							recordBean.setTime(xmlPullParser.nextText());
						} else if ("Reason".equals(nodeName)) {
							recordBean.setReason(xmlPullParser.nextText());
						} else if ("Archive".equals(nodeName)) {
							recordBean.setArchive(xmlPullParser.nextText());
						} else if ("Code".equals(nodeName)) {
							recordBean.setCode(xmlPullParser.nextText());
						} else if ("LocationName".equals(nodeName)) {
							recordBean.setLocationName(xmlPullParser.nextText());
						} else if ("status".equals(nodeName)) {
							// status and Degree are parsed as integers; non-numeric text throws
							// NumberFormatException and ends the scan.
							recordBean.setStatus(Integer.parseInt(xmlPullParser
									.nextText()));
						} else if ("Degree".equals(nodeName)) {
							recordBean
									.setDegree(Integer.parseInt(xmlPullParser
											.nextText()));
						}
						break;
					// 元素节点结束事件
					case XmlPullParser.END_TAG:
						// The bean is added only when its ViolationRecord closes, so a record cut
						// short by a failure is not included.
						if ("ViolationRecord".equals(nodeName)) {
							list.add(recordBean);
							recordBean = null;
						}
						break;
					}
					// 用xml pull解析器解析下一个标签
					eventType = xmlPullParser.next();

				} catch (NumberFormatException e) {
					// Stops scanning; records already completed stay in the returned list.
					e.printStackTrace();
					break;
				} catch (IOException e1) {

					e1.printStackTrace();
					break;
				}
			}

		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		}

		return list;
	}

	/**
	 * Handles the editor popup's buttons: back closes it without changes, and Done closes it and
	 * copies the trimmed text into the TextView it edits.
	 */
	class PopClickListener implements OnClickListener {
		private EditText contentEdt;
		private PopupWindow popWindow;
		private TextView targetTv;

		public PopClickListener(PopupWindow popWindow, EditText contentEdt,
				TextView targetTv) {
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
				// Empty or all-whitespace input leaves the old value in place, so Done cannot
				// clear a field.
				if (!TextUtils.isEmpty(edtContent)) {
					targetTv.setText(edtContent);
				}
				break;
			}
		}
	}

	/**
	 * Holds one violation record as parsed from the reply; parseQueryResult never sets department,
	 * locationId or recordType, so they stay null.
	 */
	class ViolationRecordBean {
		private String time;
		private String location;
		private String reason;
		private String count;
		private int status;
		private String department;
		private int degree;
		private String code;
		private String archive;
		private String locationId;
		private String locationName;
		private String recordType;

		public String getTime() {
			return time;
		}

		public void setTime(String time) {
			this.time = time;
		}

		public String getLocation() {
			return location;
		}

		public void setLocation(String location) {
			this.location = location;
		}

		public String getReason() {
			return reason;
		}

		public void setReason(String reason) {
			this.reason = reason;
		}

		public String getCount() {
			return count;
		}

		public void setCount(String count) {
			this.count = count;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public String getDepartment() {
			return department;
		}

		public void setDepartment(String department) {
			this.department = department;
		}

		public int getDegree() {
			return degree;
		}

		public void setDegree(int degree) {
			this.degree = degree;
		}

		public String getCode() {
			return code;
		}

		public void setCode(String code) {
			this.code = code;
		}

		public String getArchive() {
			return archive;
		}

		public void setArchive(String archive) {
			this.archive = archive;
		}

		public String getLocationId() {
			return locationId;
		}

		public void setLocationId(String locationId) {
			this.locationId = locationId;
		}

		public String getLocationName() {
			return locationName;
		}

		public void setLocationName(String locationName) {
			this.locationName = locationName;
		}

		public String getRecordType() {
			return recordType;
		}

		public void setRecordType(String recordType) {
			this.recordType = recordType;
		}

	}

	/**
	 * Backs the violation list with the parsed records in the order parseQueryResult returned
	 * them, using the position as the item id.
	 */
	private class ListAdapter extends BaseAdapter {
		List<ViolationRecordBean> recordeBeans;
		private Context context;

		public ListAdapter(List<ViolationRecordBean> recordeBeans,
				Context context) {
			this.recordeBeans = recordeBeans;
			this.context = context;
		}

		@Override
		public int getCount() {
			return recordeBeans.size();
		}

		@Override
		public ViolationRecordBean getItem(int position) {
			return recordeBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row shows the reason, the time, the fee wrapped as "罚…元" and a status label
			// that follows the same 0-versus-other rule as the detail popup.
			View view = LayoutInflater.from(context).inflate(
					R.layout.pecca_list_item_layout, null);
			TextView name = (TextView) view.findViewById(R.id.pecca_name);
			TextView date = (TextView) view.findViewById(R.id.pecca_date);
			TextView money = (TextView) view.findViewById(R.id.pecca_money);
			TextView state = (TextView) view.findViewById(R.id.pecca_state);

			ViolationRecordBean recordBean = getItem(position);

			name.setText(recordBean.getReason());
			date.setText(recordBean.getTime());
			money.setText("罚" + recordBean.getCount() + "元");
			int status = recordBean.getStatus();
			String stateDes;
			if (status == 0) {
				stateDes = "未处理";
			} else {
				stateDes = "已处理";
			}
			state.setText(stateDes);
			return view;
		}

	}

	/**
	 * Result of parseErrorResult: errorCode defaults to 0, the same value as ERROR_VIOLATION_NULL,
	 * so a reply without an ErrorCode element counts as no error.
	 */
	class ErrorBean {
		public final static int ERROR_VIOLATION_NULL = 0;
		int errorCode;
		String errorMsg;
	}

	/**
	 * The IConnection callbacks are not used by this screen: each one returns 0 or does nothing,
	 * and query handles the HTTP work itself.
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
