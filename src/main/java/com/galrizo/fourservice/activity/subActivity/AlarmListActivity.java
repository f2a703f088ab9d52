/*
 * Shows one day's alarm records, grouped by type, in an expandable list, with the day in
 * centTimeTv, previous and next buttons and a date picker dialog. currCalendar holds the chosen
 * day, and each change calls querySecuInfo. querySecuInfo requests the span from that day's
 * midnight to the next midnight with connection code -118. The result, handled in
 * commonConectResult, replaces the list contents. On creation, a list cached in
 * SysModel.alarmInfoList is copied and shown without querying; otherwise a query starts. The
 * adapter shares the activity's list instance, and a hint view takes the list's place when it is
 * empty.
 */
package com.galrizo.fourservice.activity.subActivity;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.BaseActivity;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.AlarmInfoBean;
import com.galrizo.fourservice.bean.Car;
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.view.datepicker.DatePickDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 页面：警情页面 参数：无
 * 
 * 
 */
public class AlarmListActivity extends BaseActivity implements IConnection,
		OnClickListener {

	ExpandableListView resultListView;
	private TextView centTimeTv;
	private Calendar currCalendar;
	DatePickDialog dialog;
	private View nextView;
	private View preView;
	private ExpandableAdapter mAdapter;
	/**
	 * The same instance is given to the adapter, so it has to be changed in place (clear and
	 * addAll), never reassigned, or the list view keeps showing the old contents.
	 */
	private ArrayList<AlarmInfoBean> alarmInfoList;
	private View hintView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alarm_list_layout);
		findViewById(R.id.title_back_butn).setOnClickListener(this);
	
		centTimeTv = (TextView) findViewById(R.id.curr_date_tv);
		centTimeTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showDatePickDialog();
			}
		});
		preView = findViewById(R.id.cost_prevoius_butn);
		preView.setOnClickListener(this);
		nextView = findViewById(R.id.cost_next_butn);
		nextView.setOnClickListener(this);
		// The cache is copied rather than referenced, so the later clear() on alarmInfoList leaves
		// SysModel.alarmInfoList intact.
		currCalendar = Calendar.getInstance();
		if(SysModel.alarmInfoList != null){
			alarmInfoList = new ArrayList<AlarmInfoBean>(SysModel.alarmInfoList);
		}else{
			alarmInfoList = new ArrayList<AlarmInfoBean>();
			querySecuInfo();
		}
		
		hintView = findViewById(R.id.alarm_no_data_hint);
		resultListView = (ExpandableListView) findViewById(R.id.alarm_explist);
		mAdapter = new ExpandableAdapter(alarmInfoList);
		resultListView.setAdapter(mAdapter);
	
		// Shows today's date and picks the hint or the list according to the initial contents.
		initCurrDateTv();
		setContentVisibility();
	}

	private void initCurrDateTv() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		centTimeTv.setText(sdf.format(currCalendar.getTime()));
	}

	
	public void setContentVisibility() {
		if(alarmInfoList.isEmpty()){
			hintView.setVisibility(View.VISIBLE);
			resultListView.setVisibility(View.GONE);
		}else{
			hintView.setVisibility(View.GONE);
			resultListView.setVisibility(View.VISIBLE);
		}
	}
	
	private void showDatePickDialog() {
		// The dialog and its listener are created once and reused on every later tap.
		if (dialog == null) {
			dialog = new DatePickDialog(this, false, true);
			dialog.setIfShowDay(true);
			dialog.setDateSetLisener(new DatePickDialog.DatePickOndismissListener() {

				@Override
				public void onDialogDismiss(Calendar calendar) {
					// The dialog's calendar object becomes currCalendar, so the previous and next
					// buttons then shift that same object in place.
					currCalendar = calendar;
					querySecuInfo();
					 SimpleDateFormat sFormat = new SimpleDateFormat("yyyy-MM-dd");
					String request = sFormat.format(calendar.getTime());
					centTimeTv.setText(request);
				}
			});
		}
		// Skips showing the dialog again while it is already open.
		if (!dialog.isShowing()) {
			dialog.showDialog();
		}
	}

	@Override
	public int loginResultArrive(String result, Object request) {
		return 0;
	}

	/**
	 * 查询安全数据操作
	 */
	private void querySecuInfo() {
			// Formatting and re-parsing with a day-only pattern drops the time: a moment of 15:42
			// becomes 00:00:00 of that day, and the end is 00:00:00 of the next day, one full day
			// later.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String currDayString = sdf.format(currCalendar.getTime());
			try {
				Date beginTime = sdf.parse(currDayString);
				Calendar endCalendar = Calendar.getInstance();
				endCalendar.setTime(beginTime);
				endCalendar.add(Calendar.DAY_OF_MONTH, 1);
				SimpleDateFormat parmFormater = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				// If building or sending the request throws, the exception is only printed;
				// because setLoadinState comes after this call, the loading indicator then stays
				// hidden.
				NetRequestTools.queryAlarmInfo(SysModel.USERINFO.getVehicle()
						.getUnitNumber(), parmFormater.format(beginTime),
						parmFormater.format(endCalendar.getTime()),
						-118, this, this, true);
				setLoadinState(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
	}

	/**
	 * Shows or hides the title bar's progress indicator while a query is pending.
	 */
	public void setLoadinState(boolean isLoading) {
		findViewById(R.id.title_progress_bar).setVisibility(isLoading ? View.VISIBLE : View.GONE);

	}

	@Override
	public int commonConectResult(String s) {
		return 0;
	}

	@Override
	public void commonConectResult(String result, int connectionWhat) {
		switch (connectionWhat) {
		case -118:
			setLoadinState(false);
			// The old day's entries are removed before parsing, so they disappear even when the
			// new result is null. The date text is also redrawn from currCalendar.
			alarmInfoList.clear();
			initCurrDateTv();
			System.out.println("警情信息:" + result);
			ArrayList<AlarmInfoBean> infoResult = NetRequestTools.parseAlarmInfoResult(result);
			// Only today's list is cached (a null result too, so the next onCreate queries again):
			// onCreate shows the cache under today's date.
			if (DateUtils.isToday(currCalendar.getTimeInMillis()))
				SysModel.alarmInfoList = infoResult;
			// A null parse result leaves the list empty, so setContentVisibility shows the no-data
			// hint; the empty result is also logged.
			if (infoResult != null) {
				alarmInfoList.addAll(infoResult);
			}
			else {
				FlurryAgent.logEvent("警情查询结果为空");
				Log.e("seg", "警情查询结果为空");
			}
			mAdapter.notifyDataSetChanged();
			setContentVisibility();
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Previous and next move currCalendar by one day in place and query again; the date label
		// catches up when the result arrives.
		switch (v.getId()) {
		case R.id.title_back_butn:
			finish();
			break;
		case R.id.cost_prevoius_butn:
			currCalendar.add(Calendar.DAY_OF_MONTH, -1);
			querySecuInfo();
			break;
		case R.id.cost_next_butn:
			currCalendar.add(Calendar.DAY_OF_MONTH, 1);
			querySecuInfo();
			break;
		}
	}

	@Override
	public int getCarHistroyResultArrive(String s, int position) {
		return 0;
	}

	/**
	 * Groups are AlarmInfoBean entries and their children are the strings from getArr, each shown
	 * as one time line.
	 */
	class ExpandableAdapter extends BaseExpandableListAdapter {
		ArrayList<AlarmInfoBean> alarmInfoList;

		public ExpandableAdapter(ArrayList<AlarmInfoBean> alarmInfoList) {
			this.alarmInfoList = alarmInfoList;
		}

		public Object getChild(int groupPosition, int childPosition) {
			return alarmInfoList.get(groupPosition).getArr().get(childPosition);
		}

		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		public int getChildrenCount(int groupPosition) {
			return alarmInfoList.get(groupPosition).getArr().size();
		}

		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AlarmListActivity.this)
						.inflate(R.layout.alarm_list_child_item_layout, null);
			}
			AlarmInfoBean group = getGroup(groupPosition);
			ArrayList<String> arr = group.getArr();
			TextView alarmTime = (TextView) convertView
					.findViewById(R.id.alarm_time);
			alarmTime.setText(arr.get(childPosition));
			return convertView;
		}

		public AlarmInfoBean getGroup(int groupPosition) {
			return alarmInfoList.get(groupPosition);
		}

		public int getGroupCount() {
			return alarmInfoList.size();
		}

		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(AlarmListActivity.this)
						.inflate(R.layout.alarm_list_group_item_layout, null);
			}
			TextView type = (TextView) convertView
					.findViewById(R.id.alarm_type);
			TextView count = (TextView) convertView
					.findViewById(R.id.alarm_count);
			// The left icon of the type label shows an open or closed indicator to match the
			// expanded state.
			if (isExpanded) 
				type.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.indicator_open), null, null, null);
			else
				type.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.indicator_close), null, null, null);
			AlarmInfoBean infoBean = alarmInfoList.get(groupPosition);
			type.setText(infoBean.getName());
			// The count shows how many child entries the group holds.
			count.setText(infoBean.getArr().size() + "");
			return convertView;
		}

		/**
		 * Ids are plain positions, which change whenever the list is refilled, so they are
		 * reported as unstable.
		 */
		public boolean hasStableIds() {
			return false;
		}

		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

	/**
	 * The remaining IConnection callbacks do nothing on this screen and return 0.
	 */
	@Override
	public int sendCarCommadeResultArrive(String s) {
		return 0;
	}

	@Override
	public int getCarHistroyStepResultArrive(String s, Car vehicle) {
		return 0;
	}

	@Override
	public int thirdpartyConectResult(String s) {
		return 0;
	}

	@Override
	public int containFileUploadConectResult(String s) {
		return 0;
	}

}
