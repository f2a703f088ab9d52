/*
 * Runs a timed vehicle check screen. A handler ticks a progress bar and scrolls a list of check
 * items read from a raw resource, while an AsyncTask fetches OBD fault data when no record is held
 * in SysModel. The flags resultArriv and animFinish join the two sides, so whichever of "bar
 * reached max" and "result arrived" happens second calls loadOBDDetailToSystem. That method merges
 * the fault details into the shared SysModel response bean by system name and then shows the
 * result view. The result view derives a score and star rating, appends the score to a three-entry
 * history in SharedPreferences, and lists five fault categories whose rows open a popup of
 * matching faults.
 */
package com.galrizo.fourservice.activity.subActivity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.BaseActivity;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.OBDDetail;
import com.galrizo.fourservice.bean.OBDSysBean;
import com.galrizo.fourservice.bean.OBDSysResponseBean;
import com.galrizo.fourservice.bean.OBDbean;
import com.galrizo.fourservice.dao.BaseDao;
import com.galrizo.fourservice.dao.OBDDao;
import com.galrizo.fourservice.inf.IBgConnection;
import com.galrizo.fourservice.tools.CommonTool;
import com.galrizo.fourservice.view.ProgressManager;
import com.galrizo.fourservice.view.ToastManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExaminationActivity extends BaseActivity implements
		View.OnClickListener, IBgConnection {
	ProgressBar examProbar;
	ListView checkList;
	CheckListAdapter mAdapter;
	/**
	 * Set once fetched data is available, or when there is nothing to fetch; read by the handler's
	 * final tick to decide between loading now and waiting.
	 */
	boolean resultArriv = false;
	/**
	 * Each message 100 is one tick: it advances the bar by 1, scrolls the check list in
	 * proportion, and reschedules itself until the bar reaches its max.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				int changeP = examProbar.getProgress() + 1;
				if (resultArriv) {
					// The tick interval shrinks by 1 ms per tick once the result has arrived and
					// grows by 1 ms per tick while waiting. For example, from 90 ms with no
					// result, the interval is 100 ms after ten ticks.
					delayTime--;
				} else {
					delayTime++;
				}
				// Floors the interval at delayMin so that repeated decrements cannot make it zero
				// or negative.
				if (delayTime < delayMin) {
					delayTime = delayMin;
				}
				examProbar.setProgress(changeP);
				int count = mAdapter.getCount();
				// Maps progress to a list index on a 0 to 100 scale: with 20 items and progress
				// 50, pos is 10; at progress 100 pos would be 20, which the clamp below turns into
				// 19.
				int pos = (int) (count * 1.0f * changeP / 100);
				if (pos < 0) {
					pos = 0;
				}
				if (pos >= count) {
					pos = count - 1;
				}
				setListViewPos(pos);
				// At max the ring animation stops. If the data is already there it is loaded now;
				// otherwise animFinish tells MyTask.onPostExecute to do the load, and a waiting
				// dialog covers the gap.
				if (changeP >= examProbar.getMax()) {
					View circleImg = findViewById(R.id.circle_rotate_img);
					circleImg.clearAnimation();
					if (resultArriv) {
						loadOBDDetailToSystem(SysModel.sys_obdbean);
					} else {
						animFinish = true;
						try {
							ProgressManager
									.showProgress(ExaminationActivity.this,
											"正在等待体检结果返回...");
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// Not yet at max, so the next tick is queued with the interval adjusted above.
					sendEmptyMessageDelayed(100, delayTime);
				}
				break;
			}
		}

	};
	/**
	 * Starting interval between ticks in milliseconds, adjusted on every tick.
	 */
	private int delayTime = 90;
	private int delayMin = 30;
	/**
	 * 调用体检接口的类
	 */
	OBDDao obdDao;
	/**
	 * Set when the bar reaches max before the result; MyTask checks it to know the handler will
	 * not load on its own.
	 */
	boolean animFinish = false;

	/**
	 * Moves the scrolling check list to the item matching the current progress.
	 */
	private void setListViewPos(int pos) {
		checkList.setSelection(pos);
		checkList.setSelected(true);
	}

	/** 重置动画标志 */
	public void resetParams() {
		resultArriv = false;
		animFinish = false;
	}

	/** 开始体检 */
	public void startExam() {
		// Three cases follow: no stored record and vehicle info present starts a fetch; a stored
		// record with a fetched bean loads at once; any other case just marks the result as
		// arrived.
		resetParams();
		if (SysModel.oBDSysResponseBean == null
				|| SysModel.oBDSysResponseBean.getData() == null
				|| SysModel.oBDSysResponseBean.getData().size() < 1) {// 如果没有体检记录 则获取体检数据
			// The fetch needs vehicle info; without it the exam completes on the handler's final
			// tick using whatever SysModel.sys_obdbean holds.
			if (SysModel.VEHICLEINFO != null) {
				new MyTask().execute(obdDao);
			} else {
				resultArriv = true;
			}
		} else {
			if (SysModel.sys_obdbean != null) {
				loadOBDDetailToSystem(SysModel.sys_obdbean);
			} else {
				resultArriv = true;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Drops pending ticks so the handler does not touch views or show a dialog after the
		// activity is gone.
		handler.removeMessages(100);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.examination_layout);
		// 设置抬头
		findViewById(R.id.title_back_butn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_center_tv)).setText("车况体检");
		findViewById(R.id.title_right_img_butn).setVisibility(View.GONE);
		obdDao = new OBDDao(this);
		// Must run before startExam, which reads SysModel.oBDSysResponseBean to choose between
		// fetching and loading.
		SysModel.getOBDSysResoponseBean(this);// 获取车辆体检记录
		View circleImg = findViewById(R.id.circle_rotate_img);
		Animation rotateAnim = AnimationUtils.loadAnimation(this,
				R.anim.rotate_circle_unstopped);
		circleImg.startAnimation(rotateAnim);

		Button hisButn = (Button) findViewById(R.id.exam_his_compare_butn);
		hisButn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArrayList<HisBean> hisScoreBeans = getHisScoreBean();
				if (hisScoreBeans.isEmpty()) {
					ToastManager.showToastInShort(v.getContext(), "您以前没有进行车辆体检哦");
					return;
				}
				showHisRatting(hisScoreBeans);

			}
		});
		examProbar = (ProgressBar) findViewById(R.id.exam_probar);
		// Order matters: readCheckContent creates mAdapter, which the first tick uses for
		// getCount, and startExam sets the flags that the ticks read.
		readCheckContent();
		startExam();
		handler.sendEmptyMessage(100);
		isClosed = false;
	}

	/**
	 * Reads the raw resource line by line, one list row per line, and disables the list so only
	 * the handler scrolls it.
	 */
	private void readCheckContent() {
		checkList = (ListView) findViewById(R.id.exam_scroll_list);
		InputStream rawResourceInstream = getResources().openRawResource(
				R.raw.exam_scroll_content);
		BufferedReader br = new BufferedReader(new InputStreamReader(
				rawResourceInstream));
		try {
			ArrayList<String> checkContentList = new ArrayList<String>();
			while (true) {
				String contentItem = br.readLine();
				if (contentItem != null) {
					checkContentList.add(contentItem);
				} else {
					break;
				}
			}
			mAdapter = new CheckListAdapter(checkContentList, this);
			checkList.setAdapter(mAdapter);
			checkList.setEnabled(false);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Set when the user leaves via back key or title button; showResultView checks it so the
	 * result is not built for a closing screen.
	 */
	private boolean isClosed = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Marks the screen closed before finishing so a late result does not build the result
			// view.
			isClosed = true;
			finish();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * @param obd
	 *            体检结果
	 */
	public void loadOBDDetailToSystem(OBDbean obd) {
		// Closes the waiting dialog shown by the handler's final tick when the result came late.
		ProgressManager.closeProgress();
		resultArriv = true;
		if (SysModel.oBDSysResponseBean.isIscharged() || (obd == null)) {// 已经重设值了
			return;
		}
		// 关于设置OBD属性到全局变量
		OBDSysResponseBean sys = SysModel.oBDSysResponseBean;
		List<OBDSysBean> sysList = sys.getData();
		HashMap<String, Integer> sysPoisition = OBDSysResponseBean
				.getSystMap(sys);
		List<OBDDetail> detailList = obd.getData();
		for (int i = 0; i < detailList.size(); i++) {
			OBDDetail detailTemp = detailList.get(i);
			String sysname = detailTemp.getObdSystem();
			if (sysPoisition.containsKey(sysname)) {
				int position = sysPoisition.get(sysname);
				sysList.get(position).getData().add(detailTemp);
			} else {
				OBDSysBean osb = new OBDSysBean();
				osb.setObd_id("" + Math.random());
				osb.setSystem_explain(detailTemp.getObdSystem());
				sysList.add(sysList.size(), osb);
				sysList.get(sysList.size() - 1).getData().add(detailTemp);
				// Keeps the map in step with the list so later details with the same system name
				// join this new bean.
				sysPoisition.put(sysname, sysList.size() - 1);// 更新位置索引
			}
		}
		SysModel.oBDSysResponseBean.setIscharged(true);
		showResultView();
	}

	public void showResultView() {
		// Score and stars start at 100 and 5, and each system bean costs 20 points and one star:
		// two systems give 60 and 3 stars. Five or more systems bring both to zero or below.
		int score = 100;// 车辆得分
		int star = 5;
		int[] erroArr = new int[5];
		// Skips all view work if the user has already left the screen.
		if (!isClosed) {
			if (SysModel.oBDSysResponseBean.isIscharged()) {// 有体检数据
				List<OBDSysBean> sysBean = SysModel.oBDSysResponseBean.getData();
				int t = sysBean.size();
				if (t >= 1 && SysModel.sys_obdbean != null) {// 有体检数据错误
					score = 100 - t * 20;
					star = 5 - t;
					int enginErro = 0;
					int speedboxErro = 0;
					int sercuErro = 0;
					int brakeErro = 0;
					int otherErro = 0;
					// Counts every detail into one of five buckets by keyword in its system name.
					// The first match wins, so a name containing both engine and safety words
					// counts only as engine.
					for (OBDSysBean obdSysBean : sysBean) {
						List<OBDDetail> data = obdSysBean.getData();
						for (OBDDetail obdDetail : data) {
							String explaint = obdDetail.getObdSystem();
							if (explaint.contains("发动机")) {
								enginErro++;
							} else if (explaint.contains("变速箱")) {
								speedboxErro++;
							} else if (explaint.contains("安全")) {
								sercuErro++;
							} else if (explaint.contains("刹车")) {
								brakeErro++;
							} else {
								otherErro++;
							}
						}
					}
					erroArr[0] = enginErro;
					erroArr[1] = speedboxErro;
					erroArr[2] = sercuErro;
					erroArr[3] = brakeErro;
					erroArr[4] = otherErro;
				} else {// 无体检数据错误
					// No faults to count: shows a success tip, and the score stays at 100.
					CommonTool.showTips(this, R.drawable.tips_success,
							R.string.exam_succ);
				}
			}
			TextView rattingTv = (TextView) findViewById(R.id.exam_ratting_tv);
			rattingTv.setText(score + "");
			HisBean newHisBean = new HisBean();
			// Each shown result is stored as a history entry with the current minute and the
			// score.
			SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			newHisBean.checkTime = sf.format(new Date());
			newHisBean.score = score;
			saveHisScoreBean(newHisBean);// 保存该条记录
			RatingBar examRattingBar = (RatingBar) findViewById(R.id.exam_rattingbar);
			examRattingBar.setRating(star);
			TextView examStateTv = (TextView) findViewById(R.id.exam_car_state_tv);
			examStateTv.setText("车辆状况" + getCarStateDesc(score));

			// 根据相关信息设置体检点击后的列表
			ListView resultList = (ListView) findViewById(R.id.check_result_item_list);
			ArrayList<CheckResultListItemBean> beans = initRsultListBean(erroArr);
			ExamResultListAdapter resultAdapter = new ExamResultListAdapter(
					beans, this);
			resultList.setAdapter(resultAdapter);
			// The row position equals the bucket index in erroArr, so getExamTypeList can select
			// the faults for the tapped category.
			resultList
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							ExamResultListAdapter resultAdapter = (ExamResultListAdapter) parent
									.getAdapter();
							if (resultAdapter.getItem(position).errorCount <= 0) {
								ToastManager
										.showToastInShort(view.getContext(),
												"本项体检正常");
								return;
							}
							// 获得点击后的类型到针对的列表里面去
							ArrayList<OBDDetail> examTypeList = getExamTypeList(position);
							showPopupWindow(examTypeList);
						}
					});

			// Swaps the progress view for the result view and slides the result in.
			findViewById(R.id.exam_process_view).setVisibility(View.GONE);
			View resultView = findViewById(R.id.exam_result_view);
			resultView.setVisibility(View.VISIBLE);
			Animation loadAnimation = AnimationUtils.loadAnimation(this,
					R.anim.push_up_in);
			resultView.startAnimation(loadAnimation);
		}
	}

	/**
	 * 展示故障列表的弹出框
	 * 
	 * @param examTypeList
	 */
	protected void showPopupWindow(ArrayList<OBDDetail> examTypeList) {
		final ErrListAdapter couponListAdapter = new ErrListAdapter(
				examTypeList, this);

		View popView = LayoutInflater.from(this).inflate(
				R.layout.exam_error_layout, null);
		final PopupWindow couponListPopWindow = new PopupWindow(popView,
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		couponListPopWindow.setAnimationStyle(R.style.popwindow_anim_stype);
		ColorDrawable bg = new ColorDrawable();
		couponListPopWindow.setBackgroundDrawable(bg);

		View back = popView.findViewById(R.id.title_back_butn);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				couponListPopWindow.dismiss();
			}
		});
		TextView title = (TextView) popView.findViewById(R.id.title_center_tv);
		popView.findViewById(R.id.title_right_img_butn).setVisibility(View.GONE);
		title.setText("车况体检");
		ListView couponListView = (ListView) popView
				.findViewById(R.id.error_list);
		couponListView.setAdapter(couponListAdapter);
		// Sizes the popup to the visible window frame and offsets it by the frame's top, the
		// status bar height, so it does not cover the status bar.
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		int statusBarHeight = frame.top;
		couponListPopWindow.setHeight(frame.height());
		try {
			couponListPopWindow.showAtLocation(getWindow().getDecorView(),
					Gravity.CENTER, 0, statusBarHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same keyword order as showResultView: 0 engine, 1 gearbox, 2 safety, 3 brake, 4
	 * none of these. Unlike the counting there, a detail matching several keywords appears under
	 * each matching position from 0 to 3.
	 */
	private ArrayList<OBDDetail> getExamTypeList(int typePostion) {
		ArrayList<OBDDetail> details = new ArrayList<OBDDetail>();
		List<OBDSysBean> sysBean = SysModel.oBDSysResponseBean.getData();
		for (OBDSysBean obdSysBean : sysBean) {
			List<OBDDetail> data = obdSysBean.getData();
			for (OBDDetail obdDetail : data) {
				String explaint = obdDetail.getObdSystem();
				if (typePostion == 0) {// 发动机
					if (explaint.contains("发动机")) {
						details.add(obdDetail);
					}
				} else if (typePostion == 1) {
					if (explaint.contains("变速箱")) {
						details.add(obdDetail);
					}
				} else if (typePostion == 2) {
					if (explaint.contains("安全")) {
						details.add(obdDetail);
					}
				} else if (typePostion == 3) {
					if (explaint.contains("刹车")) {
						details.add(obdDetail);
					}
				} else {
					// Position 4 collects the details that matched none of the keywords above.
					if (typePostion == 4 && !explaint.matches(".*(发动机|变速箱|安全|刹车).*")) {
						details.add(obdDetail);
					}
				}
			}
		}
		return details;
	}

	/**
	 * Above 90 is very good, 70 to 90 good, 50 to 69 fair, and below 50 bad. For example, one
	 * faulty system gives 80, which is good.
	 */
	private String getCarStateDesc(int score) {
		return score > 90 ? "很好" : (score <= 90 && score >= 70) ? "良好"
				: score < 70 && score >= 50 ? "一般" : "糟糕";
	}

	/**
	 * Builds the five result rows in a fixed order that matches the erroArr indices and the
	 * positions read by getExamTypeList.
	 */
	public ArrayList<CheckResultListItemBean> initRsultListBean(int[] erroArr) {
		ArrayList<CheckResultListItemBean> beans = new ArrayList<CheckResultListItemBean>();
		CheckResultListItemBean bean = new CheckResultListItemBean();
		bean.errorCount = erroArr[0];
		bean.imgRsource = R.drawable.ico_engin;
		bean.itemName = "发动机系统";
		beans.add(bean);

		CheckResultListItemBean bean1 = new CheckResultListItemBean();
		bean1.errorCount = erroArr[1];
		bean1.imgRsource = R.drawable.ico_speed_controller;
		bean1.itemName = "变速箱系统";
		beans.add(bean1);

		CheckResultListItemBean bean2 = new CheckResultListItemBean();
		bean2.errorCount = erroArr[2];
		bean2.imgRsource = R.drawable.ico_security;
		bean2.itemName = "安全系统";
		beans.add(bean2);

		CheckResultListItemBean bean3 = new CheckResultListItemBean();
		bean3.errorCount = erroArr[3];
		bean3.imgRsource = R.drawable.ico_brak;
		bean3.itemName = "刹车系统";
		beans.add(bean3);

		CheckResultListItemBean bean4 = new CheckResultListItemBean();
		bean4.errorCount = erroArr[4];
		bean4.imgRsource = R.drawable.ico_other;
		bean4.itemName = "其它事项";
		beans.add(bean4);
		return beans;
	}

	/**
	 * Reveals an overlay held in this activity's layout with a flip-in animation; its back button
	 * flips it out and hides it only when that animation ends.
	 */
	public void showHisRatting(ArrayList<HisBean> hisScoreBeans) {
		final View popView = findViewById(R.id.top_pop_window_view);
		popView.setVisibility(View.VISIBLE);
		final View contentView = popView.findViewById(R.id.top_pop_content_view);
		final View hintView = popView.findViewById(R.id.pop_hit_tv);
		View back = popView.findViewById(R.id.pop_back_butn);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation showAnim = AnimationUtils.loadAnimation(
						ExaminationActivity.this, R.anim.flip_vertical_out);
				contentView.startAnimation(showAnim);
				showAnim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						popView.setVisibility(View.GONE);
					}
				});
			}
		});
		ListView hisList = (ListView) popView.findViewById(R.id.pop_his_list);
		HisListAdapter hisAdapter = new HisListAdapter(hisScoreBeans, this);
		hisList.setAdapter(hisAdapter);
		Animation showAnim = AnimationUtils.loadAnimation(this,
				R.anim.flip_vertical_in);
		contentView.startAnimation(showAnim);
		if (hisScoreBeans.isEmpty()) {
			hintView.setVisibility(View.VISIBLE);
		} else {
			hintView.setVisibility(View.GONE);
		}
	}

	/**
	 * Scoped to the login name and built when the activity is constructed, so SysModel.USERINFO
	 * must already be set by then.
	 */
	private final String HIS_SAVE_KEY = SysModel.USERINFO.getLoginName()
			+ ".HIS_SAVE_KEY";
	private final String CHECK_TIME_KEY = "checkTime";
	private final String SCORE_KEY = "score";

	/**
	 * Parses the stored JSON array of checkTime and score objects. When the key is absent the
	 * default does not parse, and the list stays empty. If a later entry fails to parse, the
	 * entries read before it are still returned.
	 */
	public ArrayList<HisBean> getHisScoreBean() {
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		String hisData = sharedPreferences.getString(HIS_SAVE_KEY, "");
		ArrayList<HisBean> beans = new ArrayList<ExaminationActivity.HisBean>();

		try {
			JSONArray jArr = new JSONArray(hisData);
			for (int i = 0; i < jArr.length(); i++) {
				JSONObject jsonObject = jArr.getJSONObject(i);
				String checkTime = jsonObject.getString(CHECK_TIME_KEY);
				int score = jsonObject.getInt(SCORE_KEY);
				HisBean hisBean = new HisBean();
				hisBean.checkTime = checkTime;
				hisBean.score = score;
				beans.add(hisBean);
			}
			return beans;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return beans;
	}

	/**
	 * Keeps only the three newest entries: [a, b, c] plus d becomes [b, c, d]. The array is
	 * rewritten in full, and commit reports whether the write succeeded.
	 */
	public boolean saveHisScoreBean(HisBean newHisBean) {
		ArrayList<HisBean> hisList = getHisScoreBean();
		try {
			if (hisList.size() >= 3) {// 已经保存了3条记录
				hisList.remove(0);// 移除最先最早的记录
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		hisList.add(newHisBean);// 加入最新纪录
		JSONArray jArr = new JSONArray();
		for (int i = 0; i < hisList.size(); i++) {
			HisBean hisBean = hisList.get(i);
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject();
				jsonObject.put(CHECK_TIME_KEY, hisBean.checkTime);
				jsonObject.put(SCORE_KEY, hisBean.score);
				jArr.put(jsonObject);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		SharedPreferences sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putString(HIS_SAVE_KEY, jArr.toString());
		return editor.commit();
	}

	/**
	 * One history entry, with the check time formatted as yyyy-MM-dd HH:mm and the score.
	 */
	class HisBean implements Serializable {
		public String checkTime = "";
		public int score;
	}

	class HisListAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<HisBean> beans;

		private HisListAdapter(ArrayList<HisBean> beans, Context context) {
			this.beans = beans;
			this.context = context;
		}

		@Override
		public int getCount() {
			return beans.size();
		}

		@Override
		public HisBean getItem(int position) {
			return beans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View histItemView = LayoutInflater.from(context).inflate(
					R.layout.exam_history_item_layout, null);
			TextView hisDateTv = (TextView) histItemView
					.findViewById(R.id.exam_his_date);
			TextView hisValueTv = (TextView) histItemView
					.findViewById(R.id.exame_hist_ratting_value_tv);
			View hisRatingView = histItemView
					.findViewById(R.id.exam_his_rating_view);
			LinearLayout.LayoutParams hisRatParam = (LinearLayout.LayoutParams) hisRatingView
					.getLayoutParams();
			HisBean hisBean = getItem(position);
			hisDateTv.setText(hisBean.checkTime);
			hisValueTv.setText(hisBean.score + "");
			// The bar's layout weight is the score as a fraction, so a score of 80 gives a weight
			// of 0.8.
			hisRatParam.weight = hisBean.score * 1.0f / 100;
			hisRatingView.setLayoutParams(hisRatParam);
			return histItemView;
		}

	}

	private class CheckResultListItemBean {
		String itemName;
		int errorCount = 0;
		int imgRsource = 0;
	}

	class ExamResultListAdapter extends BaseAdapter {
		private Context context;
		private ArrayList<CheckResultListItemBean> beans;

		private ExamResultListAdapter(ArrayList<CheckResultListItemBean> beans,
				Context context) {
			this.beans = beans;
			this.context = context;
		}

		@Override
		public int getCount() {
			return beans.size();
		}

		@Override
		public CheckResultListItemBean getItem(int position) {
			return beans.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(context).inflate(
					R.layout.exam_result_item_layout, null);
			// Hides the divider under the last row only.
			if (position == getCount() - 1) {
				view.findViewById(R.id.item_bottom_line)
						.setVisibility(View.GONE);
			} else {
				view.findViewById(R.id.item_bottom_line).setVisibility(
						View.VISIBLE);
			}
			TextView itemNameTv = (TextView) view
					.findViewById(R.id.item_name_tv);
			TextView itemValueTv = (TextView) view
					.findViewById(R.id.item_value_tv);
			ImageView itemImg = (ImageView) view.findViewById(R.id.item_img);

			CheckResultListItemBean itemBean = getItem(position);
			itemImg.setImageResource(itemBean.imgRsource);
			itemNameTv.setText(itemBean.itemName);
			// Rows with faults show the count in red followed by grey text and get a pressable
			// background; rows without faults show a green label, and tapping them only shows a
			// toast.
			if (itemBean.errorCount > 0) {
				String value = String.valueOf(itemBean.errorCount);
				SpannableString spannableString = new SpannableString(value
						+ "个异常");
				spannableString.setSpan(new ForegroundColorSpan(Color.rgb(255,
						41, 1)), 0, value.length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				spannableString.setSpan(
						new ForegroundColorSpan(Color.rgb(152, 152, 152)),
						value.length(), spannableString.length(),
						Spannable.SPAN_INCLUSIVE_INCLUSIVE);
				itemValueTv.setText(spannableString);
				view.setBackgroundResource(R.drawable.bg_white_or_blue_press_selector);
			} else {
				itemValueTv.setTextColor(Color.parseColor("#43BA00"));
				itemValueTv.setText("正常");
			}
			return view;
		}
	}

	class ErrListAdapter extends BaseAdapter {

		private Context context;
		private ArrayList<OBDDetail> couponList;

		private ErrListAdapter(ArrayList<OBDDetail> couponList, Context context) {
			this.couponList = couponList;
			this.context = context;
		}

		@Override
		public int getCount() {
			return couponList.size();
		}

		@Override
		public OBDDetail getItem(int position) {
			return couponList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// Reuses recycled rows; this is safe because every call sets the row's text again.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.exam_error_item_layout, null);
			}
			OBDDetail errorBean = couponList.get(position);
			TextView errorIntro = (TextView) convertView
					.findViewById(R.id.item_value_tv);
			
			// Builds a single sentence. Plate and time are added only when they are non-empty and
			// do not contain the text "null", and the fault reason is used in place of the fault
			// code when it is present. Each part has its own try so that one failing getter does
			// not drop the rest.
			StringBuffer sbBuffer = new StringBuffer();
			sbBuffer.append("您的爱车");
			try {
				String plateNumber = errorBean.getPlateNumber();
				if(!TextUtils.isEmpty(plateNumber) && !plateNumber.contains("null")){
					sbBuffer.append(plateNumber);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				String stamp = errorBean.getStamp();
				if(!TextUtils.isEmpty(stamp) && !stamp.contains("null")){
					sbBuffer.append("于"+errorBean.getStamp());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			sbBuffer.append("检测到故障。");
			try {
				String odbExpaint;
				if(errorBean.getObdExplain()!=null&&!errorBean.getObdExplain().equals("null")){
					odbExpaint = "故障原因："+errorBean.getObdExplain()+";";
				}else{
					odbExpaint = "故障码："+errorBean.getObdCode()+";";
				}
				sbBuffer.append(odbExpaint);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				if(errorBean.getObdSystem()!=null&&!errorBean.getObdSystem().equals("null")){
					sbBuffer.append("故障系统为："+errorBean.getObdSystem());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			errorIntro.setText(sbBuffer);
			return convertView;
		}

	}

	class CheckListAdapter extends BaseAdapter {
		private Context contxt;
		private ArrayList<String> checkContentList;

		private CheckListAdapter(ArrayList<String> checkList, Context context) {
			this.checkContentList = checkList;
			this.contxt = context;
		}

		@Override
		public int getCount() {
			return checkContentList.size();
		}

		@Override
		public String getItem(int position) {
			return checkContentList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each row is a fresh grey 15-size TextView with 10 dp of vertical padding;
			// convertView is not reused.
			TextView value = new TextView(contxt);
			value.setText(getItem(position));
			value.setTextColor(Color.rgb(123, 123, 123));
			value.setTextSize(15);
			int paddingValue = CommonTool.dip2px(contxt, 10);
			value.setPadding(0, paddingValue, 0, paddingValue);
			value.setClickable(false);
			return value;
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so that getIntent returns the latest one.
		setIntent(intent);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.title_back_butn:// 返回
			// Same exit path as the back key: mark closed, then finish.
			isClosed = true;
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 返回车的基本信息接口
	 * */
	@Override
	public int geVehicleInfoResultArrive(String str, Object requestObject,
			boolean isneedtowait) {

		return 0;
	}

	/**
	 * 获取车辆的最后位置信息
	 * */
	@Override
	public int getLastGpsinfoResultArrive(String str, Object requestObject,
			boolean isneedtowait) {

		return 0;
	}

	/** 获得服务项目新闻列表 */
	@Override
	public int getFSNewsListResultArrive(String str, Object requestObject,
			boolean isneedtowait) {

		return 0;
	}

	/** 获取车辆服务商信息 */
	@Override
	public int getFSDetailInfoResultArrive(String str, Object requestObject,
			boolean isneedtowait) {

		return 0;
	}

	/** 获取车辆服务商新闻 */
	@Override
	public int getFSNewsDetailResultArrive(String str, Object requestObject,
			boolean isneedtowait) {

		return 0;
	}

	/** 获取车辆使用统计记录 */
	@Override
	public int getCarUsageInfoListResultArrive(String str,
			Object requestObject, boolean isneedtowait) {

		return 0;
	}

	/** 获取品牌的保养规则,即获取默认的保养规则 */
	@Override
	public int getMaintanRuleResultArrive(String str, Object requestObject,
			boolean isneedtowait) {

		return 0;
	}

	/** OBD相关 */
	@Override
	public int getOBDSystemResultArrive(String str, Object requestObject,
			boolean isneedtowait) {

		return 0;
	}

	/**
	 * Fetches OBD data off the main thread through obdDao, and passes the mUseCache flag to
	 * mapperJson; the no-arg constructor sets it to false.
	 */
	public class MyTask extends
			AsyncTask<BaseDao, String, Map<String, Object>> {

		private boolean mUseCache;

		public MyTask() {

			mUseCache = false;
		}

		/**
		 * @param useCache
		 *            是否使用缓存
		 */
		public MyTask(boolean useCache) {
			mUseCache = useCache;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Map<String, Object> doInBackground(BaseDao... params) {
			BaseDao dao = params[0];
			Map<String, Object> map = new HashMap<String, Object>();
			// Stores the result straight into SysModel.sys_obdbean. The map holds it under "list"
			// with "tabs" set to "obd", or is null when mapperJson returns null.
			if ((SysModel.sys_obdbean = obdDao.mapperJson(mUseCache)) != null) {
				map.put("tabs", "obd");
				map.put("list", SysModel.sys_obdbean);
			} else {
				map = null;
			}

			return map;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			super.onPostExecute(result);
			// Marks the result as arrived even when the fetch returned null. The load happens here
			// only if the bar already reached max; otherwise the handler's final tick does it.
			resultArriv = true;
			if (animFinish) {
				loadOBDDetailToSystem(SysModel.sys_obdbean);
			}
		}
	}

}
