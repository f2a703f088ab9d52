/*
 * Builds and shows a full-screen popup with a maintenance schedule table: a header grid of item
 * names over a content grid of mileage rows with marks per item. showPopupWindow displays and
 * resizes the popup, then runs settingAndFrefreshGridData on a new thread. That method fills
 * showList1, showList and ss from SysModel and reports back only through mHandler messages.
 * Message 200 attaches the adapters, 100 shows the failure layout, 500 closes the progress
 * indicator and 300 may show a hint dialog. The lists are built once per instance.
 */
package com.galrizo.fourservice.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.MyLable;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;

public class VintagePopupView {

	Context context;
	Activity parent;
	private ArrayList<String> showList;
	private ArrayList<String> showList1;
	public PopupWindow mPopupWindow;
	View popunwindowView;
	/**
	 * Holds the Convert schedule for each content column, keyed from 0 so that grid column ii
	 * reads entry ii - 1; nextCol values advance while the cells are built and are never reset.
	 */
	HashMap<Integer, Convert> ss = new HashMap<Integer, Convert>();
	public TwoDScrollView contentScroll, headScroll;
	TextView titile;
	View loadingview;
	View load_failed_layout;
	public View des;
	private GridView gridview;
	private GridView gridHead;
	public RemindViewAdapter adapter;
	public RemindViewAdapter adapterHead;
	public View pView;
	public static final String VIEWTag = "Tgg";
	public static final String methodName[] = { "发动机油",
			"机油滤清器",
			"空气滤清器",
			"燃油滤清器",
			"火花塞",
			"油路",
			"冷却液",
			"空调滤清器",
			"变速箱油",
			"制动液",
			"前制动器", "后制动器", "正时皮带", "转向阻力液" };

	public VintagePopupView(Context context, Activity parent) {
		this.context = context;
		this.parent = parent;
		LayoutInflater mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		popunwindowView = mInflater.inflate(R.layout.vindage_layout, null);
		popunwindowView.setFocusable(true);
		mPopupWindow = new PopupWindow(popunwindowView,
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
		mPopupWindow.setBackgroundDrawable(new ColorDrawable());
		mPopupWindow.setTouchable(true);
		contentScroll = (TwoDScrollView) popunwindowView
				.findViewById(R.id.scroll);
		headScroll = (TwoDScrollView) popunwindowView
				.findViewById(R.id.scrollhead);
		// The header grid does not scroll by itself; each scroll view is given a reference to the
		// other, with 1 passed for the header and 2 for the content.
		headScroll.setScrollable(false);
		headScroll.setConfigurationAttr(contentScroll, 1);
		contentScroll.setConfigurationAttr(headScroll, 2);
		titile = (TextView) popunwindowView.findViewById(R.id.title_center_tv);
		des = (View) popunwindowView.findViewById(R.id.des);
		titile.setText("保养周期表");
		popunwindowView.findViewById(R.id.title_right_img_butn).setVisibility(
				View.GONE);

		popunwindowView.findViewById(R.id.title_back_butn).setOnClickListener(
				new View.OnClickListener() {

					public void onClick(View arg0) {
						mPopupWindow.dismiss();
					}
				});
		ImageButton button = (ImageButton) popunwindowView
				.findViewById(R.id.title_right_img_butn);
		mPopupWindow.getContentView().setFocusableInTouchMode(true);
		loadingview = popunwindowView.findViewById(R.id.loadingview);
		load_failed_layout = popunwindowView.findViewById(R.id.load_failed_layout);
		gridview = (GridView) popunwindowView.findViewById(R.id.GridView);
		gridHead = (GridView) popunwindowView.findViewById(R.id.GridView1);
	}

	/**
	 * This is the zero-based content row to highlight. settingAndFrefreshGridData sets it before
	 * posting message 200, and it is copied into both adapters when they are created.
	 */
	int curM;

	/**
	 * This runs only once, because later calls find adapter set and do nothing.
	 */
	public void showGridView(int colnumber) {
		if (adapter == null) {
			// Only the content adapter alternates row colors, so the header row keeps the plain
			// dark style.
			adapterHead = new RemindViewAdapter(context, showList1, colnumber,
					curM, false);
			adapter = new RemindViewAdapter(context, showList, colnumber, curM,
					true);
			gridview.setNumColumns(colnumber);
			gridHead.setNumColumns(colnumber);
			gridview.setHorizontalSpacing(0);
			gridHead.setHorizontalSpacing(0);
			gridview.setAdapter(adapter);
			gridHead.setAdapter(adapterHead);
			loadingview.setVisibility(View.GONE);
			load_failed_layout.setVisibility(View.GONE);
			gridview.setVisibility(View.VISIBLE);
			gridHead.setVisibility(View.VISIBLE);
			des.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The Handler is created without a Looper argument, so it runs on the thread that constructed
	 * this object. The worker thread reaches the views only through the messages it posts here.
	 */
	public Handler mHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 100:
				ProgressManager.closeProgress();
				showErrorView();
				break;
			case 200:
				showGridView(msg.arg1);
				adapter.notifyDataSetChanged();
				adapterHead.notifyDataSetChanged();
				ProgressManager.closeProgress();
				// The hint defaults to shown and is scheduled one second later. Case 300 then
				// skips the dialog if the popup is no longer on screen.
				if (getIfShowHint())
					mHandler.sendEmptyMessageDelayed(300, 1000);
				break;
			case 300:
				if (popunwindowView != null && popunwindowView.isShown()) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("温馨提示");
				builder.setMessage("此保养周期表仅供参考，最终解释权归4s店或车厂");
				builder.setPositiveButton("稍后提醒",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.setNegativeButton("不再提醒",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								savaIfShowHint(false);
								dialog.dismiss();
							}
						});
				builder.create().show();
				}
				break;
			case 500:
				ProgressManager.closeProgress();
				break;
			}
		}

	};

	private final String ifShowFlag = "com.galrizo.fourservice.view.VintagePopupView.ShowHintFlag";

	private boolean getIfShowHint() {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		boolean flag = preferences.getBoolean(ifShowFlag, true);
		return flag;
	}

	private void savaIfShowHint(boolean ifShow) {
		SharedPreferences preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(ifShowFlag, ifShow);
		editor.commit();
	}

	/**
	 * This runs on the worker thread started by showPopupWindow, so it only fills data and leaves
	 * the view changes in this method to mHandler.
	 */
	public void settingAndFrefreshGridData() {
		int colNumber = 1;
		if (SysModel.SYS_MAINTAIN_RULE == null) {
			mHandler.sendEmptyMessage(100);
			return;
		}
		// Both lists exist after a first build, so a repeat call only closes the progress, and the
		// adapters keep the earlier data.
		if (showList != null && showList1 != null) {
			mHandler.sendEmptyMessage(500);
			return;
		}
		showList = new ArrayList<String>();
		showList1 = new ArrayList<String>();
		// Column headers come from the rule's getters annotated with MyLable
		Object rule = SysModel.SYS_MAINTAIN_RULE;
		// Header and cells come from the same loop over getDeclaredMethods, whose order Java does
		// not specify. Columns therefore stay aligned with each other but need not keep a fixed
		// order.
		Class target = rule.getClass();
		Method[] method2 = target.getDeclaredMethods();
		showList1.add("公里数(KM)");
		for (int i = 0; i < method2.length; i++) {
			if (method2[i].isAnnotationPresent(MyLable.class)) {
				MyLable my = method2[i].getAnnotation(MyLable.class);
				showList1.add(my.description());
				try {
					Object value = method2[i].invoke(rule);
					// A null value and a failing getter both give the schedule 1,1, which marks
					// every row.
					if (value == null)
						ss.put(colNumber - 1, new Convert("1,1"));
					else
						ss.put(colNumber - 1, new Convert(value.toString()));

				} catch (Exception e) {
					e.printStackTrace();
					ss.put(colNumber - 1, new Convert("1,1"));
				}
				colNumber++;
			}
		}

		// If the maintenance name is not an integer, curM falls back to 1.
		curM = 1;
		try {
			curM = Integer.parseInt(SysModel.VEHICLEINFO.getMaintenanceInfo()
					.getMaintainName());
		} catch (Exception e) {
			e.printStackTrace();
			curM = 1;
		}
		// The table has start + 23 rows. For curM 8, start is 5 and 28 rows are built; for curM 5
		// or less, 23 rows are built.
		int start = 0;
		if (curM > 5)
			start = curM - 3;
		for (int i = 0; i < start + 23; i++) {
			for (int ii = 0; ii < colNumber; ii++) {
				if (ii == 0) {
					if (i == 0)
						showList.add(""
								+ SysModel.SYS_MAINTAIN_RULE.getIntFirstM());
					else if (i == 1)
						showList.add(""
								+ SysModel.SYS_MAINTAIN_RULE.getIntSecond());
					else {
						// From index 2, rows step by the interval from the second mileage; with
						// second 10000 and interval 5000, row 3 shows 20000.
						int t = SysModel.SYS_MAINTAIN_RULE.getIntSecond()
								+ SysModel.SYS_MAINTAIN_RULE.getIntIntervale()
								* (i - 1);
						showList.add("" + t);
					}
				} else {
					Convert c = ss.get(ii - 1);
					// Rows are compared 1-based: a Convert of 2,3 marks rows 2, 5, 8 and so on,
					// and nextCol moves on by restShow after each later mark.
					if (c.firstShow == i + 1) {
						showList.add("⊙");
					} else if (c.nextCol == i + 1) {
						showList.add("⊙");
						c.nextCol += c.restShow;
					} else {
						showList.add("--");
					}
				}
			}
		}
		Message message = mHandler.obtainMessage();
		message.what = 200;
		message.arg1 = colNumber;
		mHandler.sendMessage(message);
	}

	class Convert {
		public int firstShow;
		public int restShow;
		public int nextCol = 0;

		/**
		 * Parses "first,rest" and clamps both to at least 1. On a parse failure both become 1 but
		 * nextCol stays 0, so only the first row is marked.
		 */
		public Convert(String target) {
			try {
				String ss[] = target.split(",");
				firstShow = java.lang.Math.max((Integer.parseInt(ss[0])), 1);
				restShow = java.lang.Math.max((Integer.parseInt(ss[1])), 1);
				nextCol = firstShow + restShow;
			} catch (Exception e) {
				e.printStackTrace();
				firstShow = 1;
				restShow = 1;
			}
		}

		public int getFirstShow() {
			return firstShow;
		}

		public void setFirstShow(int firstShow) {
			this.firstShow = firstShow;
		}

		public int getRestShow() {
			return restShow;
		}

		public void setRestShow(int restShow) {
			this.restShow = restShow;
		}
	}

	public void showErrorView() {
		mHandler.sendEmptyMessage(500);
		loadingview.setVisibility(View.GONE);
		load_failed_layout.setVisibility(View.VISIBLE);
		gridview.setVisibility(View.GONE);
		gridHead.setVisibility(View.GONE);
		des.setVisibility(View.GONE);
	}

	@SuppressWarnings("deprecation")
	public void showPopupWindow(View v) {

		pView = v;

		// The popup is shown first and then resized: frame.top is used as the status bar offset
		// and the height becomes the visible frame height, while width -1 leaves the width
		// unchanged. The cast below needs context to be an Activity.
		mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, v.getTop());
		Rect frame = new Rect();
		((Activity) context).getWindow().getDecorView()
				.getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		mPopupWindow.setHeight(frame.height());
		mPopupWindow.update(0, statusBarHeight, -1, frame.height());
		// Without a rule, message 100 shows the error view at once instead of starting the build
		// thread.
		if (SysModel.SYS_MAINTAIN_RULE != null) {
			Thread t = new Thread() {
				public void run() {
					settingAndFrefreshGridData();
				}
			};
			t.start();
		} else {
			mHandler.sendEmptyMessage(100);
		}
	}
}
