/*
 * Lists car usage records in a pull-to-refresh list, either by time or for one day picked from a
 * calendar popup. Requests go out through NetRequestTools with this activity as the IBgConnection
 * listener. Replies come back in getCarUsageInfoListResultArrive, which parses a page, appends it
 * to the adapter and turns load-more on or off. queryType and queryDate hold the current filter:
 * onRefresh clears the list and asks for page 1 with them, and loadMoreContent asks for the page
 * after the last reply's page. Picking a date switches the filter to by-day and refreshes.
 */
package com.galrizo.fourservice.activity.subActivity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.BaseActivity;
import com.galrizo.fourservice.bean.CarUsageInfoResponse;
import com.galrizo.fourservice.inf.IBgConnection;
import com.galrizo.fourservice.tools.CarUsageType;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.view.CalendarView;
import com.galrizo.fourservice.view.ProgressManager;
import com.galrizo.fourservice.view.ToastManager;
import com.galrizo.fourservice.view.adapter.XListView;
import com.galrizo.fourservice.view.adapter.XListView.IXListViewListener;
import com.galrizo.fourservice.view.mileslist.CarUseInfoListAdapter;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CarUseInfoActivity extends BaseActivity implements
		IBgConnection, IXListViewListener, OnClickListener {

	CarUseInfoListAdapter chatHistoryAdapter;
	private XListView dataListView;
	/**
	 * Last parsed reply; its page number and hasmore flag drive loadMoreContent. It is null until
	 * the first reply, so load-more before then only ends the loading state.
	 */
	CarUsageInfoResponse loadMoreEntity;
	PopupWindow pop;
	/**
	 * Read by onRefresh and loadMoreContent. It starts as BYTIME and becomes BYDAY once a date is
	 * picked; nothing in this class sets it back.
	 */
	private CarUsageType queryType = CarUsageType.BYTIME;
	public ExecutorService executorService = Executors.newFixedThreadPool(1);
	private Date queryDate = new Date();
	/**
	 * Handles delete outcomes: 11 means success and refreshes the adapter, -1 means failure. Both
	 * hide the title progress bar.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 11:
				setProgressBarVisible(false);
				ToastManager.showToastInShort(CarUseInfoActivity.this, "删除成功");
				if (chatHistoryAdapter != null) {
					chatHistoryAdapter.notifyDataSetChanged();
					Log.e("seg", "删除后数据刷新了");
				}
				break;
			case -1:
				setProgressBarVisible(false);
				ToastManager.showToastInShort(CarUseInfoActivity.this, "删除失败");
				break;
			}
		}
	};

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_user_info_list_layout);

		findViewById(R.id.title_back_butn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_center_tv)).setText("用车信息");
		findViewById(R.id.title_right_img_butn).setVisibility(View.GONE);
		initRightButn();
		dataListView = (XListView) findViewById(R.id.list_view);
		dataListView.setXListViewListener(this);

		chatHistoryAdapter = new CarUseInfoListAdapter(this);
		dataListView.setAdapter(chatHistoryAdapter);
		dataListView.setPullRefreshEnable(true);
		// Load-more stays off until a reply reports that more pages exist.
		dataListView.setPullLoadEnable(false);
		// 用车信息请求
		NetRequestTools.sendCarUsageInfoCommand(this, this, true, 1,
				CarUsageType.BYTIME, null);
		setProgressBarVisible(true);
	}

	private void initRightButn() {
		Button rightButn = (Button) findViewById(R.id.title_right_butn);
		rightButn.setVisibility(View.VISIBLE);
		rightButn.setOnClickListener(this);
		rightButn.setCompoundDrawablesWithIntrinsicBounds(getResources()
				.getDrawable(R.drawable.list_filter_ico), null, null, null);
		rightButn.setPadding(3, 3, 3, 3);
		rightButn.setText("筛选");
	}

	public void setProgressBarVisible(boolean ifVisible) {
		View progressBar = (View) findViewById(R.id.title_progress_bar);
		progressBar.setVisibility(ifVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onRefresh() {
		setProgressBarVisible(true);
		// The adapter is emptied before the request, so the reply's page 1 replaces the old rows
		// instead of being appended to them.
		chatHistoryAdapter.clearContent();
		if (queryType == CarUsageType.BYTIME) {
			NetRequestTools.sendCarUsageInfoCommand(this, this, true, 1,
					CarUsageType.BYTIME, null);
		} else {
			queryUserInfoByDay(queryDate, 1);
		}
	}

	@Override
	public void onLoadMore() {
		findViewById(R.id.title_progress_bar).setVisibility(View.VISIBLE);
		loadMoreContent();
	}

	private void queryUserInfoByDay(Date selectedDate, int queryPage) {
		// The day is sent as text with a four-digit year and two-digit month and day, joined by
		// dashes.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		String queryTime = sdf.format(selectedDate);
		int res = NetRequestTools.sendCarUsageInfoCommand(this, this, true,
				queryPage, CarUsageType.BYDAY, queryTime);
		// The spinner dialog and title bar appear only when the send call returns 0. closeProgress
		// in the result callback removes the dialog.
		if (res == 0) {
			ProgressManager.showProgress(this, "正在查询");
			findViewById(R.id.title_progress_bar).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stops both the refresh and the load-more animations and sets the shown refresh time.
	 */
	protected void onLoad() {
		if (dataListView != null) {
			dataListView.stopRefresh();
			dataListView.stopLoadMore();
			dataListView.setRefreshTime("刚刚");
		}
	}

	public void loadMoreContent() {
		// The next page is the reply's page plus one, so curPageNo "2" requests page 3. A
		// non-numeric page number, or no further pages, just ends the loading state.
		if (loadMoreEntity != null && loadMoreEntity.hasmore()) {
			try {
				int nextPage = Integer.parseInt(loadMoreEntity.getCurPageNo()) + 1;
				if (queryType == CarUsageType.BYTIME) {
					NetRequestTools.sendCarUsageInfoCommand(this, this, true,
							nextPage, CarUsageType.BYTIME, null);
				} else {
					queryUserInfoByDay(queryDate, nextPage);
				}
			} catch (Exception e) {
				e.printStackTrace();
				onLoad();
				setProgressBarVisible(false);
			}
		} else {
			onLoad();
			setProgressBarVisible(false);
		}
	}

	@Override
	public int geVehicleInfoResultArrive(String paramString,
			Object paramObject, boolean paramBoolean) {
		return 0;
	}

	@Override
	public int getLastGpsinfoResultArrive(String paramString,
			Object paramObject, boolean paramBoolean) {
		return 0;
	}

	@Override
	public int getFSNewsListResultArrive(String paramString,
			Object paramObject, boolean paramBoolean) {
		return 0;
	}

	@Override
	public int getFSDetailInfoResultArrive(String paramString,
			Object paramObject, boolean paramBoolean) {
		return 0;
	}

	@Override
	public int getFSNewsDetailResultArrive(String paramString,
			Object paramObject, boolean paramBoolean) {
		return 0;
	}

	@Override
	public int getCarUsageInfoListResultArrive(String result,
			Object paramObject, boolean paramBoolean) {
		// Loading indicators are cleared before parsing, so they stop even when the reply holds no
		// data.
		ProgressManager.closeProgress();
		onLoad();
		findViewById(R.id.title_progress_bar).setVisibility(View.GONE);
		HashMap<Integer,CarUsageInfoResponse> response = NetRequestTools.parseCarUsageListInfo(result);
		// Only key 0 of the parsed map is used. Any other result leaves both the list and the
		// load-more setting unchanged.
		if (response.containsKey(0)) {
			loadMoreEntity = response.get(0);
			// An empty page keeps the previous load-more setting and adds no rows.
			if (loadMoreEntity.getData().size() > 0) {
				if (loadMoreEntity.hasmore()) {
					dataListView.setPullLoadEnable(true);
				}else {
					dataListView.setPullLoadEnable(false);
				}
				chatHistoryAdapter.appendToList(loadMoreEntity.getData());
			}
		}
	
		TextView hint_txt = (TextView) findViewById(R.id.hint_txt);
        View hintView = (View) findViewById(R.id.hint_content);
		// The hint shows when the adapter is still empty after this reply, for example a picked
		// day with no trips.
		if (chatHistoryAdapter.getCount() > 0) {
            hintView.setVisibility(View.GONE);
        } else {
            hintView.setVisibility(View.VISIBLE);
            hint_txt.setText("没有获取到行程数据!");
        }
		// Closes the calendar popup once the results for the picked day have arrived.
		if (pop != null && pop.isShowing()) {
			pop.dismiss();
		}
		return 0;
	}

	@Override
	public int getMaintanRuleResultArrive(String result, Object paramObject,
			boolean paramBoolean) {
		return 0;
	}

	@Override
	public int getOBDSystemResultArrive(String result, Object paramObject,
			boolean paramBoolean) {
		return 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_butn:
			finish();
			break;
		case R.id.title_right_butn:
			LayoutInflater mLayoutInflater = LayoutInflater
					.from(CarUseInfoActivity.this);
			View popView = mLayoutInflater.inflate(
					R.layout.calendar_view_layout, null);
			View parentView = findViewById(R.id.mainView);

			// The popup spans the full width and mainView's height. It is focusable, so it takes
			// touches while it is open.
			pop = new PopupWindow(popView, LayoutParams.FILL_PARENT,
					parentView.getHeight(), true);
			// an empty transparent background in order to make the pop disappear
			pop.setBackgroundDrawable(new ColorDrawable());

			final CalendarView calendarView = (CalendarView) popView
					.findViewById(R.id.calendar);
			View leftButn = popView.findViewById(R.id.calendarLeft);
			final TextView centerDate = (TextView) popView
					.findViewById(R.id.calendarCenter);
			View rightButn = popView.findViewById(R.id.calendarRight);
			centerDate.setText(calendarView.getYearAndmonth());

			leftButn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					centerDate.setText(calendarView.clickLeftMonth());
				}
			});
			rightButn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					centerDate.setText(calendarView.clickRightMonth());
				}
			});
			calendarView
					.setOnItemClickListener(new CalendarView.OnItemClickListener() {
						@Override
						public void onItemClick(Date selectedStartDate) {
							// Dates after the current moment are refused with a toast. Otherwise
							// the filter switches to that day and onRefresh reloads from page 1.
							if (selectedStartDate.after(new Date())) {
								ToastManager.showToastInShort(
										CarUseInfoActivity.this, "不能查询今天后的信息哦");
								return;
							} else {
								queryType = CarUsageType.BYDAY;
								queryDate = selectedStartDate;
								onRefresh();
							}
						}
					});
			// Places the popup's top at mainView's vertical position in the window, so it covers
			// that view.
			int location[] = new int[2];
			parentView.getLocationInWindow(location);
			pop.showAtLocation(parentView, Gravity.TOP, 0, location[1]);
			break;
		}
	}
}
