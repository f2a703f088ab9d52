/*
 * Shows one car-usage record as a two-column table of twelve labelled values. onCreate fills
 * keyList and puts blank values in useDetailList, then binds MyAdapter to that same map and
 * finally calls onGetIntent. onGetIntent reads the "id" extra and starts queryCarUseDetail with
 * this activity as the callback. geVehicleInfoResultArrive hides the progress bar and parses the
 * XML. It then either refills the shared map from the bean or resets it to blanks, and tells the
 * adapter to redraw. onNewIntent runs the same query again for a new id without recreating the
 * screen.
 */
package com.galrizo.fourservice.activity.subActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.BaseActivity;
import com.galrizo.fourservice.bean.CarMilegeDetailBean;
import com.galrizo.fourservice.bean.CarMilegeDetailResponse;
import com.galrizo.fourservice.inf.IBgConnection;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.tools.ResultObjectParser;
import com.galrizo.fourservice.view.MyHScrollView;
import com.galrizo.fourservice.view.MyHScrollView.ScrollViewObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CarUserInfoDetailActivity extends BaseActivity implements
		IBgConnection {
	private static String TAG = "MainActivity";

	/**
	 * Label-to-value map shared by reference with MyAdapter. It is cleared and refilled in place,
	 * never replaced, so the adapter keeps seeing it. Its keys must stay the twelve labels in
	 * keyList, because getCount uses the map's size while each row is looked up by keyList index.
	 */
	private HashMap<String, String> useDetailList = new HashMap<String, String>();
	/**
	 * Row order of the table: position n shows keyList.get(n) next to that key's value in
	 * useDetailList.
	 */
	ArrayList<String> keyList = new ArrayList<String>();
	LinearLayout mHead;
	LinearLayout main;
	ListView mListView1;
	TextView text1;
	MyAdapter myAdapter;

	/**
	 * Maps the index strings "0" to "11" onto the same labels, in keyList order.
	 */
	private HashMap<String, String> tableItemMap = new HashMap<String, String>();

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes the getIntent call in onGetIntent read the new extras
		// instead of the ones that started the activity.
		setIntent(intent);
		onGetIntent();
	}

	private void onGetIntent() {
		Intent intent = getIntent();
		// A missing "id" extra falls back to 0, and that id is still sent to the query.
		long id = intent.getLongExtra("id", 0L);
		queryListContent(id);
	}

	/**
	 * The lists are filled before the adapter is built, so the first layout shows all labels with
	 * empty values. onGetIntent comes last because the result callback calls notifyDataSetChanged
	 * on myAdapter.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.carinfo_detail_layout);
		initTitleContent();
		initTableContentItem();
		initKeyList();
		initContentValueList();

		mHead = (LinearLayout) findViewById(R.id.head);
		mHead.setBackgroundResource(R.color.intervalColor2);
		mHead.setOnTouchListener(new ListViewAndHeadViewTouchLinstener());
		mListView1 = (ListView) findViewById(R.id.listView1);

		myAdapter = new MyAdapter(this, R.layout.carinfo_item_layout,
				this.useDetailList);
		mListView1.setAdapter(myAdapter);
		// Returning false leaves the event unconsumed, so the list still scrolls and delivers item
		// clicks.
		mListView1.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.e(TAG, "--------setOnTouchListener");
				return false;
			}
		});

		mListView1.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Every row view comes from MyAdapter.getView, which always tags it with a
				// ViewHolder, so this cast holds.
				MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) view.getTag();
				holder.txt1.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.i(TAG, "--------onclick");
					}
				});
				Log.e(TAG, "--------setOnItemClickListener");
				// Storing the position and invalidating rebinds every visible row, so getView
				// repaints the tapped one green. For example, tapping the third row sets
				// selectedPosition to 2.
				myAdapter.setSelectedPosition(position);
				myAdapter.notifyDataSetInvalidated();
			}
		});

		ViewTreeObserver vto = mHead.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// The listener removes itself on the first layout pass, so the width copy runs
				// only once.
				mHead.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				LayoutParams linearParams = mListView1.getLayoutParams();
				// Stretching the list to the header's measured width keeps the value columns
				// aligned under the header.
				linearParams.width = mHead.getWidth();
				mListView1.setLayoutParams(linearParams);
			}
		});

		onGetIntent();
	}

	private void queryListContent(long id) {
		// The progress bar shown here is hidden again in geVehicleInfoResultArrive on both success
		// and failure.
		findViewById(R.id.title_progress_bar).setVisibility(View.VISIBLE);
		// This activity is passed as the context and also as the IBgConnection that receives the
		// result.
		NetRequestTools.queryCarUseDetail(this, this, true, id);
	}

	private void initContentValueList() {
		// Clearing first and then putting the same twelve keys keeps the map's size equal to
		// keyList's length, which getCount depends on.
		useDetailList.clear();
		useDetailList.put("急刹车次数", "");
		useDetailList.put("紧急刹车次数", "");
		useDetailList.put("急加速次数", "");
		useDetailList.put("紧急加速次数", "");
		useDetailList.put("平均速度(KM/H)", "");
		useDetailList.put("发动机最高温度(℃)", "");
		useDetailList.put("发动机最高转速(转/分)", "");
		useDetailList.put("电压值(0.1V)", "");
		useDetailList.put("平均油耗", "");
		useDetailList.put("疲劳驾驶时长", "");
		useDetailList.put("最大速度(KM/H)", "");
		useDetailList.put("超速时长(s)", "");
	}

	private void initKeyList() {
		keyList.clear();
		keyList.add("急刹车次数");
		keyList.add("紧急刹车次数");
		keyList.add("急加速次数");
		keyList.add("紧急加速次数");
		keyList.add("平均速度(KM/H)");
		keyList.add("发动机最高温度(℃)");
		keyList.add("发动机最高转速(转/分)");
		keyList.add("电压值(0.1V)");
		keyList.add("平均油耗");
		keyList.add("疲劳驾驶时长");
		keyList.add("最大速度(KM/H)");
		keyList.add("超速时长(s)");
	}

	private void initTitleContent() {
		findViewById(R.id.title_back_butn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		TextView titleText = (TextView) findViewById(R.id.title_center_tv);
		titleText.setText("用车信息详情");
	}

	/**
	 * Overwrites all twelve values with the bean's fields, each turned into text by concatenation
	 * with "". Because the adapter holds this same map, notifyDataSetChanged is enough to redraw
	 * it.
	 */
	public void updateTableList(CarMilegeDetailBean carMilegeBean) {
		useDetailList.clear();
		useDetailList.put("急刹车次数", "" + carMilegeBean.getBrakeTime());
		useDetailList.put("紧急刹车次数",
				"" + carMilegeBean.getEmergencyBreakTime());
		useDetailList.put("急加速次数", "" + carMilegeBean.getAccelerateTime());
		useDetailList.put("紧急加速次数",
				"" + carMilegeBean.getEmergencyAccelerateTime());
		useDetailList.put("平均速度(KM/H)", "" + carMilegeBean.getAverageSpeed());
		useDetailList.put("发动机最高温度(℃)",
				"" + carMilegeBean.getEngineMaxTemperatrue());
		useDetailList.put("发动机最高转速(转/分)",
				"" + carMilegeBean.getEngineMaxSpeed());
		useDetailList.put("电压值(0.1V)", "" + carMilegeBean.getVoltage());
		useDetailList.put("平均油耗", "" + carMilegeBean.getOilAverage());
		useDetailList.put("疲劳驾驶时长", "" + carMilegeBean.getFatigueDriveTime());
		useDetailList.put("最大速度(KM/H)", "" + carMilegeBean.getMaxSpeed());
		useDetailList.put("超速时长(s)", "" + carMilegeBean.getOverspeedTime());
		myAdapter.notifyDataSetChanged();
	}

	private void initTableContentItem() {
		tableItemMap.put("0", "急刹车次数");
		tableItemMap.put("1", "紧急刹车次数");
		tableItemMap.put("2", "急加速次数");
		tableItemMap.put("3", "紧急加速次数");
		tableItemMap.put("4", "平均速度(KM/H)");
		tableItemMap.put("5", "发动机最高温度(℃)");
		tableItemMap.put("6", "发动机最高转速(转/分)");
		tableItemMap.put("7", "电压值(0.1V)");
		tableItemMap.put("8", "平均油耗");
		tableItemMap.put("9", "疲劳驾驶时长");
		tableItemMap.put("10", "最大速度(KM/H)");
		tableItemMap.put("11", "超速时长(s)");
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returns false, so touches on the header are passed on without being consumed.
	 */
	class ListViewAndHeadViewTouchLinstener implements OnTouchListener {

		@Override
		public boolean onTouch(View arg0, MotionEvent arg1) {

			return false;
		}
	}

	public class MyAdapter extends BaseAdapter {
		public List<ViewHolder> mHolderList = new ArrayList<ViewHolder>();
		LayoutInflater mInflater;
		int id_row_layout;
		private HashMap<String, String> useDetailList;
		/**
		 * -1 means no row is highlighted, since list positions start at 0.
		 */
		private int selectedPosition = -1;

		public MyAdapter(Context context, int id_row_layout,
				HashMap<String, String> useDetailList) {
			this.id_row_layout = id_row_layout;
			this.mInflater = LayoutInflater.from(context);
			this.useDetailList = useDetailList;
		}

		@Override
		public int getCount() {
			// The count comes from the map while labels come from keyList. Both hold twelve
			// entries, so every position is a valid keyList index.
			return this.useDetailList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the value text of the row, not its label.
			return this.useDetailList.get(keyList.get(position));
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public void setSelectedPosition(int position) {
			this.selectedPosition = position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parentView) {

			ViewHolder holder;
			// A new row is inflated and its two TextViews are looked up once and kept in the tag.
			// A recycled row reuses the holder from its tag.
			if (convertView == null) {

				convertView = mInflater.inflate(id_row_layout, null);
				holder = new ViewHolder();
				holder.txt = (TextView) convertView.findViewById(R.id.column);
				holder.txt1 = (TextView) convertView.findViewById(R.id.column1);
				convertView.setTag(holder);
				// Each newly inflated row's holder is appended, so the list grows only when no
				// recycled view was supplied.
				mHolderList.add(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.txt.setText(keyList.get(position));
			holder.txt1.setText(this.useDetailList.get(keyList.get(position)));

			TextView txt1 = holder.txt;
			TextView txt2 = holder.txt1;
			txt1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i(TAG, "ttttttttt");
				}
			});
			txt2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Log.i(TAG, "11111111");
				}
			});

			int intervalColor1 = getResources().getColor(
					R.color.intervalColor1);
			int intervalColor2 = getResources().getColor(
					R.color.intervalColor2);
			int[] paramArrayOfInt = new int[] { intervalColor1, intervalColor2 };
			// Rows are striped by parity: even positions get intervalColor1 and odd ones
			// intervalColor2. For example, position 5 gives 5 % 2 = 1, which is intervalColor2.
			// The colour is set on every bind because a recycled view may still be green from an
			// earlier selected row.
			convertView.setBackgroundColor(paramArrayOfInt[(position % 2)]);
			// The selected row's green overrides the stripe colour.
			if (selectedPosition == position) {
				convertView.setBackgroundColor(Color.GREEN);
			}
			return convertView;
		}

		class ScrollViewObserverImp implements ScrollViewObserver {
			MyHScrollView mScrollViewArg;

			public ScrollViewObserverImp(MyHScrollView mScrollViewArg) {
				this.mScrollViewArg = mScrollViewArg;
			}

			@Override
			public void onScrollChanged(int l, int t, int oldl, int oldt) {
				// Mirrors each scroll change onto the wrapped MyHScrollView by smooth-scrolling it
				// to the same offsets.
				this.mScrollViewArg.smoothScrollTo(l, t);
			}
		}

		class ViewHolder {
			TextView txt;
			TextView txt1;
			int position;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		String actionName = "";
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			actionName = "ACTION_DOWN";
			break;
		case MotionEvent.ACTION_UP:
			actionName = "ACTION_UP";
			break;
		case MotionEvent.ACTION_MOVE:
			actionName = "ACTION_MOVE";
			break;
		}
		System.out.println("【Activity】" + actionName + ":dispatchTouchEvent");
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public int geVehicleInfoResultArrive(String resultXML,
			Object RequestVehicleInfoObj, boolean isOtherUser) {
		findViewById(R.id.title_progress_bar).setVisibility(View.GONE);
		CarMilegeDetailResponse responResult = ResultObjectParser
				.parseCarDetailResult(resultXML);
		if (responResult != null && responResult.getData() != null) {
			updateTableList(responResult.getData());
			return 0;
		} else {
			// Resetting on failure keeps values from an earlier id off the screen.
			initContentValueList();
			myAdapter.notifyDataSetChanged();
		}
		return -1;
	}

	@Override
	public int getLastGpsinfoResultArrive(String resultXML,
			Object getLastGpsinfoObj, boolean isOtherUser) {
		return 0;
	}

	@Override
	public int getFSNewsListResultArrive(String resultXML,
			Object getFSNewsListResultObj, boolean isOtherUser) {
		return 0;
	}

	@Override
	public int getFSDetailInfoResultArrive(String resultXML,
			Object getFSDetailInfoObj, boolean isOtherUser) {
		return 0;
	}

	@Override
	public int getFSNewsDetailResultArrive(String resultXML,
			Object getFSNewsDetailResultObj, boolean isOtherUser) {
		return 0;
	}

	@Override
	public int getCarUsageInfoListResultArrive(String resultXML,
			Object requestObj, boolean isMyCar) {
		return 0;
	}

	@Override
	public int getMaintanRuleResultArrive(String resultXML, Object requestObj,
			boolean isMyCar) {
		return 0;
	}

	@Override
	public int getOBDSystemResultArrive(String resultXML, Object requestObj,
			boolean isMyCar) {
		return 0;
	}
}
