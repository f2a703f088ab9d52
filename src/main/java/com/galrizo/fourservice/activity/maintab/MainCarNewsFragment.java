/*
 * Runs a tab that shows a news list, a rotating banner built from the same news, a single news
 * detail, and a store detail panel, switching between them by changing which views are visible.
 * Requests go out through NetRequestTools with this fragment as the IBgConnection, and the
 * matching …ResultArrive callbacks parse the reply and update the views. The news pages collect in
 * items_list, which feeds both the adapter and the banner. Page counters and store info live in
 * static SysModel fields shared with the request code. mHandler runs the load-more appends and the
 * banner's 6-second rotation ticks.
 */
package com.galrizo.fourservice.activity.maintab;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.subActivity.fragments.BaseFragment;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.FSInfoDetailBean;
import com.galrizo.fourservice.bean.FsNews;
import com.galrizo.fourservice.bean.FsNewsResponse;
import com.galrizo.fourservice.bean.NewDetailBean;
import com.galrizo.fourservice.bean.NewsDetailResponse;
import com.galrizo.fourservice.inf.IBgConnection;
import com.galrizo.fourservice.tools.CommonTool;
import com.galrizo.fourservice.tools.ImageUtil;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.view.ToastManager;
import com.galrizo.fourservice.view.adapter.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class MainCarNewsFragment extends BaseFragment implements IBgConnection, View.OnClickListener,
		XListView.IXListViewListener, GestureDetector.OnGestureListener {
	/**
	 * View states passed to showTargetInfoContent. SHOW_FS_DETAIL and SHOW_NEWS_TAIL keep the list
	 * container visible and show a panel inside it.
	 */
	public static final int SHOW_LOADING_INFO = 1;
	public static final int SHOW_LOADING_ERROR = 2;
	public static final int SHOW_INFO_LIST = 3;
	public static final int SHOW_FS_DETAIL = 4;
	public static final int SHOW_NEWS_TAIL = 5;
	private View tabInfoView;
	View loaddingView;
	View erroView;
	View contentViewList;
	View detailView;
	/**
	 * Index of the banner page on screen, kept in step with the flipper and wrapped to the range 0
	 * to childCount-1.
	 */
	private int currentPage = 0;
	/**
	 * Direction of the automatic banner rotation, set by the last fling: true moves forward, false
	 * moves back.
	 */
	private boolean showNext = true;
	/**
	 * A fling must cover more than 50 px horizontally. A minimum speed of 0 means any nonzero
	 * horizontal speed is enough.
	 */
	private final static int FLING_MIN_DISTANCE = 50, FLING_MIN_VELOCITY = 0;
	/**
	 * Every news item loaded so far, across all pages. Both the banner and its click indexes read
	 * from this list.
	 */
	private ArrayList<FsNews> items_list = new ArrayList<FsNews>();
	XListView listview;
	private MyAdapter mAdapter;
	/**
	 * True while the pending list request is a load-more, so its reply is appended rather than
	 * replacing the list.
	 */
	private boolean isloadmore = false;
	/**
	 * Last page received by a load-more. Message 0 appends its data to the adapter.
	 */
	private FsNewsResponse loadMoreEntity;
	/**
	 * Whether more pages exist. It sets pull-to-load on the list and decides if onLoadMore sends a
	 * request.
	 */
	private boolean more_url;
	/**
	 * Banner tick message id. It is kept apart from the 0 and 1 used for list messages.
	 */
	private final int SHOW_NEXT = 10001;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Restores the state written by onSaveInstanceState, including the static SysModel values.
		// It must run before initTab4sInfoView, which sends a request only when items_list is
		// still empty.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("items_list")) {
				items_list = (ArrayList<FsNews>) savedInstanceState.getSerializable("items_list");
			}

			if (savedInstanceState.containsKey("SysModel.FS_INFO")) {
				SysModel.FS_INFO = (FSInfoDetailBean) savedInstanceState.getSerializable("SysModel.FS_INFO");
			}
			if (savedInstanceState.containsKey("SysModel.NEWS_LIST_CURRENT_PAGE")) {
				SysModel.NEWS_LIST_CURRENT_PAGE = savedInstanceState.getInt("SysModel.NEWS_LIST_CURRENT_PAGE");
			}

			if (savedInstanceState.containsKey("isloadmore")) {
				isloadmore = savedInstanceState.getBoolean("isloadmore");
			}

			// Read without a containsKey check. Bundle.getBoolean gives false when the key is
			// missing, which means no further pages.
			more_url = savedInstanceState.getBoolean("more_url");

			if (savedInstanceState.containsKey("loadMoreEntity")) {
				loadMoreEntity = (FsNewsResponse) savedInstanceState.getSerializable("loadMoreEntity");
			}
		}

		// The inflated view is kept across onCreateView calls and reused, along with all the child
		// views looked up from it.
		if (tabInfoView == null) {
			tabInfoView = inflater.inflate(R.layout.main_tab_info_main, null);
		}
		initTab4sInfoView();

		return tabInfoView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-runs the setup, which resends the list request if no news is held yet. When news is
		// present, it rebuilds the list and banner from items_list and sets pull-to-load from
		// more_url.
		initTab4sInfoView();
		if (!items_list.isEmpty()) {
			initInfoContent();
			if (more_url || listview == null) {
				listview.setPullLoadEnable(true);
			} else {
				listview.setPullLoadEnable(false);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// The banner rotation is restarted by initInfoContent on resume or when the news arrives.
		mHandler.removeMessages(SHOW_NEXT);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The page number is saved only when nonzero. On restore a missing key leaves
		// SysModel.NEWS_LIST_CURRENT_PAGE unchanged.
		if (!items_list.isEmpty()) {
			outState.putSerializable("items_list", items_list);
		}
		if (SysModel.FS_INFO != null) {
			outState.putSerializable("SysModel.FS_INFO", SysModel.FS_INFO);
		}
		if (loadMoreEntity != null) {
			outState.putSerializable("loadMoreEntity", loadMoreEntity);
		}
		if (SysModel.NEWS_LIST_CURRENT_PAGE != 0) {
			outState.putInt("SysModel.NEWS_LIST_CURRENT_PAGE", SysModel.NEWS_LIST_CURRENT_PAGE);
		}
		outState.putBoolean("isloadmore", isloadmore);
		outState.putBoolean("more_url", more_url);
	}

	public void initTab4sInfoView() {
		/* 初始化界面 */

		tabInfoView.findViewById(R.id.newsshowbtn).setOnClickListener(this);
		// Looks up the four state views once and caches them. The tab is then set to the news
		// radio button.
		tabInfoView.findViewById(R.id.foursshowbtn).setOnClickListener(this);

		if (loaddingView == null) {
			loaddingView = tabInfoView.findViewById(R.id.loading);
		}
		if (erroView == null) {
			erroView = tabInfoView.findViewById(R.id.error);
		}
		if (contentViewList == null) {
			contentViewList = tabInfoView.findViewById(R.id.contentnews);
		}
		if (detailView == null) {
			detailView = tabInfoView.findViewById(R.id.news_detail);
		}
		initDetailInfoView(this.tabInfoView);
		// With no news held, asks for page 1 and shows the loading view. The list appears later in
		// getFSNewsListResultArrive.
		if (items_list.isEmpty()) {
			// 发送请求 fs新闻
			NetRequestTools.sendGetFSNewListCommand(getActivity(), this, true, 1);
			showTargetInfoContent(SHOW_LOADING_INFO);
		} else {
			showTargetInfoContent(SHOW_INFO_LIST);
		}

		RadioButton newChbox = (RadioButton) tabInfoView.findViewById(R.id.newsshowbtn);
		newChbox.setChecked(true);
	}

	public void initInfoContent() {
		// Rebuilds the list and banner from items_list. The list view, its listeners and the
		// adapter are created on first use only.
		if (tabInfoView == null) {
			return;
		}
		loaddingView.setVisibility(View.GONE);
		erroView.setVisibility(View.GONE);
		if (listview == null) {
			listview = (XListView) tabInfoView.findViewById(R.id.list_view);
			listview.setPullLoadEnable(true);
			listview.setPullRefreshEnable(true);
			listview.setXListViewListener(this);
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The click position is shifted down by one before indexing the adapter, so
					// position 1 opens the first news item.
					FsNews item = (FsNews) mAdapter.getItem(position - 1);
					prepareNewsDetailShow(item.getId() + "");
				}
			});
		}

		if (mAdapter == null) {
			mAdapter = new MyAdapter();
			listview.setAdapter(mAdapter);
		}
		// Clears without notifying, because appendToList notifies once after the whole list is
		// added back.
		mAdapter.clearData(false);

		mAdapter.appendToList(items_list);
		// 添加banner效果
		if (imageNavFlipper == null) {
			imageNavFlipper = (ViewFlipper) tabInfoView.findViewById(R.id.mViewFliper_vf);
		}
		// A failure while building the banner is caught so the list stays usable.
		try {
			loadInfoNewsBanner(items_list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化4s店信息详情视图
	 * 
	 * @param tabInfoView
	 */
	public void initDetailInfoView(View tabInfoView) {
		// Caches the store-detail views. It fills them from SysModel.FS_INFO when that is set, and
		// otherwise requests the store detail, which arrives in getFSDetailInfoResultArrive.
		if (fsnamevalue == null) {
			fsnamevalue = (TextView) tabInfoView.findViewById(R.id.fsnamevalue);
		}
		if (fstypevalue == null) {
			fstypevalue = (TextView) tabInfoView.findViewById(R.id.fstypevalue);
		}
		if (fsmainActivityvalue == null) {
			fsmainActivityvalue = (TextView) tabInfoView.findViewById(R.id.fsmainActivityvalue);
		}
		if (fstelvalue == null) {
			fstelvalue = (TextView) tabInfoView.findViewById(R.id.fstelvalue);
		}

		if (fsadressvalue == null) {
			fsadressvalue = (TextView) tabInfoView.findViewById(R.id.fsadressvalue);
		}

		if (fs_des == null) {
			fs_des = (TextView) tabInfoView.findViewById(R.id.fs_des);
		}

		if (image_fs_icon == null) {
			image_fs_icon = (ImageView) tabInfoView.findViewById(R.id.image_fs_icon);
		}

		if (SysModel.FS_INFO == null) {
			NetRequestTools.sendGetFSIDetail(getActivity(), this, true);
		} else {
			loadFSDetailData(SysModel.FS_INFO);
		}

	}

	@Override
	public void onLoadMore() {
		// With no further pages, message 1 falls to the handler's default case, which only calls
		// onLoad to stop the footer spinner. Otherwise the next page number is requested on a new
		// thread.
		if (!more_url) {
			mHandler.sendEmptyMessage(1);
		} else {
			isloadmore = true;
			new Thread() {
				@Override
				public void run() {
					NetRequestTools.sendGetFSNewListCommand(getActivity(), MainCarNewsFragment.this, true,
							SysModel.NEWS_LIST_CURRENT_PAGE + 1);
					super.run();
				}
			}.start();
		}
	}

	boolean isRun = true;

	public void loadFSDetailData(FSInfoDetailBean data) {

		// Each field is set in its own try block, so a failure on one (for example a null view)
		// does not stop the fields after it from being filled.
		try {
			fsnamevalue.setText(data.getDepartName());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			fstypevalue.setText(data.getDepartNatrue());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			fsmainActivityvalue.setText(data.getBrand());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			fstelvalue.setText(data.getMaintainTel());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// One listener serves both the phone text and the call button. Its onClick picks the
		// number by view id.
		PhoneImageOnclickListner phoneImageOnclickListner = new PhoneImageOnclickListner(getActivity());
		try {
			fstelvalue.setOnClickListener(phoneImageOnclickListner);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			tabInfoView.findViewById(R.id.fscallbtn).setOnClickListener(phoneImageOnclickListner);
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			fsadressvalue.setText(data.getAddress());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			fs_des.setText(data.getDepartIntro());
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// The callback looks the icon view up again from tabInfoView instead of using
			// image_fs_icon.
			ImageUtil.ImageCallback detailcallback = new ImageUtil.ImageCallback() {

				@Override
				public void loadImage(Bitmap bitmap, String imagePath) {
					try {
						ImageView img = (ImageView) tabInfoView.findViewById(R.id.image_fs_icon);
						img.setImageBitmap(bitmap);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};
			ImageUtil.setThumbnailView(data.getDepartImage(), image_fs_icon, getActivity(), detailcallback, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the number to dial from static SysModel data when clicked, so it always uses the
	 * current values rather than those present when it was created.
	 */
	class PhoneImageOnclickListner implements View.OnClickListener {

		Context context;

		public PhoneImageOnclickListner(Context context) {
			this.context = context;
		}

		@Override
		public void onClick(View v) {
			// The default number comes from the user's department, or a fixed fallback when there
			// is no user, department or number.
			String tel = dialNumber(SysModel.USERINFO == null || SysModel.USERINFO.getDepart() == null ? null
					: SysModel.USERINFO.getDepart().getMaintainTel(), "4000000000");
			switch (v.getId()) {
			case R.id.title_back_butn:
				showTelephoneConfirmDialog(tel);
				break;
			// The store-detail views dial the number from SysModel.FS_INFO when it has one,
			// overriding the value computed above.
			case R.id.fstelvalue:
			case R.id.fscallbtn:
				tel = dialNumber(SysModel.FS_INFO == null ? null : SysModel.FS_INFO.getMaintainTel(), tel);
				showTelephoneConfirmDialog(tel);
				break;
			default:
				break;
			}
		}

		/**
		 * The literal string "null" is treated like a missing number and gives the fallback. Dashes
		 * are stripped, e.g. "0755-1234" becomes "07551234".
		 */
		private String dialNumber(String tel, String fallback) {
			if (tel == null || tel.equals("null")) {
				return fallback;
			}
			return tel.replace("-", "");
		}
	}

	/**
	 * Shows a confirm dialog. Confirm dismisses it and then dials telNumber through CommonTool 500
	 * ms later. Cancel or a touch outside only closes it.
	 */
	public void showTelephoneConfirmDialog(final String telNumber) {
		String message = "您是否拨打4S店的专业咨询电话?";
		final Dialog d = new Dialog(getActivity(), R.style.callDialogStyle);
		// A TYPE_APPLICATION window attaches to the activity and needs no special permission.
		d.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
		View v = View.inflate(getActivity(), R.layout.common_alert_dialog, null);
		d.setContentView(v);
		Button confirm = (Button) v.findViewById(R.id.positiveButton);
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				// The delayed dial runs on a Handler made on the click thread, after the dialog
				// has been dismissed.
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						String tel = telNumber;
						CommonTool.doDialAction(getActivity(), tel);
					}
				}, 500);

			}

		});
		Button cancel = (Button) v.findViewById(R.id.cancelButton);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}

		});

		TextView describeTextView = (TextView) v.findViewById(R.id.describe);
		describeTextView.setText(message);
		d.setCanceledOnTouchOutside(true);
		d.show();
	}

	@Override
	public int geVehicleInfoResultArrive(String result, Object requestObject, boolean isneedtowait) {
		return 0;
	}

	@Override
	public int getLastGpsinfoResultArrive(String result, Object requestObject, boolean isneedtowait) {
		return 0;
	}

	@Override
	public int getFSNewsListResultArrive(String result, Object requestObject, boolean isneedtowait) {
		// The list view is shown first. An empty or failed reply may then switch it to the error
		// view.
		showTargetInfoContent(SHOW_INFO_LIST);
		HashMap<Integer, FsNewsResponse> fsnews = NetRequestTools.parseFSNewsList(result);
		// Key 0 in the parsed map holds the successful reply. A missing key or an empty data list
		// counts as no news.
		if (!fsnews.containsKey(0) || fsnews.get(0).getData().size() < 1) {
			// With nothing shown yet, the error view appears. With items already shown, message 1
			// only stops the refresh or load-more spinners.
			if (items_list.size() < 1 || mAdapter == null) {
				showTargetInfoContent(SHOW_LOADING_ERROR);
			} else {
				mHandler.sendEmptyMessage(1);
			}
		} else {
			FsNewsResponse response = fsnews.get(0);
			// items_list holds every page shown, so the banner's indexes stay valid after a load-more.
			if (isloadmore) {
				items_list.addAll(response.getData());
			} else {
				items_list = response.getData();
			}
			// Decides whether more pages remain from the SysModel counters read after parsing. For
			// example, page 2 of 3 leaves pull-to-load on, and page 3 of 3 turns it off.
			if (SysModel.NEWS_LIST_CURRENT_PAGE < SysModel.NEWS_LIST_TOTAL_PAGE) {
				more_url = true;
			} else {
				more_url = false;
			}
			// A first-page reply that is not a load-more rebuilds the whole list and banner. Any
			// other reply is stored in loadMoreEntity and appended through message 0 on the
			// handler.
			if (SysModel.NEWS_LIST_CURRENT_PAGE == 1 && !isloadmore) {
				initInfoContent();
			} else {
				loadMoreEntity = response;
				mHandler.sendEmptyMessage(0);
			}
		}
		if (listview != null) {
			listview.setPullLoadEnable(more_url);
		}
		return 0;
	}

	/**
	 * Message 0 appends the stored page, or rebuilds everything if there is none. SHOW_NEXT turns
	 * the banner one step and schedules the next tick. Every message, the banner tick included,
	 * ends by stopping the list's refresh and load-more spinners.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 0:
				if(loadMoreEntity==null){
					initInfoContent();
				}else{
					mAdapter.appendToList(loadMoreEntity.getData());
				}
				break;
			case SHOW_NEXT:
				// Removing pending ticks first keeps only one tick queued, even when
				// loadInfoNewsBanner has scheduled another.
				mHandler.removeMessages(SHOW_NEXT);
				if (showNext) {
					showNextView();
				} else {
					showPreviousView();
				}
				mHandler.sendEmptyMessageDelayed(SHOW_NEXT, 6000);
				break;
			default:
				break;
			}
			onLoad();

		}
	};

	public void showNewsDetailError() {
		showTargetInfoContent(SHOW_LOADING_ERROR);
		ToastManager.showToastInLong(getActivity(), "网络不给力哦,请稍后再看!");
	}

	@Override
	public int getFSDetailInfoResultArrive(String result, Object requestObject, boolean isneedtowait) {

		// Parsing fills SysModel.FS_INFO, which is then read back to fill the store views.
		NetRequestTools.parseFSDetailInfo(result);
		loadFSDetailData(SysModel.FS_INFO);
		return 0;
	}

	@Override
	public int getFSNewsDetailResultArrive(String result, Object requestObject, boolean isneedtowait) {
		HashMap<Integer, NewsDetailResponse> newsDetailResponse = NetRequestTools.parseFSNewsDetail(result);
		// When the reply has no key 0, a placeholder item is built with the current time and shown
		// in the same way as a real one.
		if (newsDetailResponse.containsKey(0)) {
			showNewsDetailSuccess(newsDetailResponse.get(0).getData());
		} else {
			NewDetailBean temp = new NewDetailBean();
			temp.setContent("暂无数据,敬请关注");
			temp.setImgContent(null);
			temp.setImgLarge(null);
			temp.setIsTop(1);
			temp.setNewTime(CommonTool.convertDate2String(new Date()));
			temp.setTitle("暂无新闻");
			showNewsDetailSuccess(temp);
		}
		return 0;
	}

	@Override
	public int getCarUsageInfoListResultArrive(String result, Object requestObject, boolean isneedtowait) {
		return 0;
	}

	@Override
	public int getMaintanRuleResultArrive(String result, Object requestObject, boolean isneedtowait) {
		return 0;
	}

	@Override
	public int getOBDSystemResultArrive(String result, Object requestObject, boolean isneedtowait) {
		return 0;
	}

	/**
	 * 准备新闻详情的显示
	 */
	public void prepareNewsDetailShow(String id) {
		// 发送请求
		erroView.setVisibility(View.GONE);
		// Shows only the loading view while the detail is fetched. The reply is handled in
		// getFSNewsDetailResultArrive.
		contentViewList.setVisibility(View.GONE);
		loaddingView.setVisibility(View.VISIBLE);
		detailView.setVisibility(View.GONE);
		NetRequestTools.sendGetNewDetail(getActivity(), this, id, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.newsshowbtn:
			showTargetInfoContent(SHOW_INFO_LIST);
			break;
		case R.id.foursshowbtn:
			showTargetInfoContent(SHOW_FS_DETAIL);
			break;
		default:
			break;
		}
	}

	public void initInfoError() {
		loaddingView.setVisibility(View.GONE);
		contentViewList.setVisibility(View.GONE);
		detailView.setVisibility(View.GONE);
	}

	/**
	 * 显示目标信息的各个视图控件
	 * 
	 * @param showWhat
	 */
	public void showTargetInfoContent(int showWhat) {
		// Does nothing before the root view exists. Each case sets all four state views, so the
		// result does not depend on the previous state.
		if (tabInfoView == null) {
			return;
		}
		switch (showWhat) {
		case SHOW_LOADING_INFO:
			loaddingView.setVisibility(View.VISIBLE);
			erroView.setVisibility(View.GONE);
			contentViewList.setVisibility(View.GONE);
			detailView.setVisibility(View.GONE);
			break;
		case SHOW_LOADING_ERROR:
			loaddingView.setVisibility(View.GONE);
			erroView.setVisibility(View.VISIBLE);
			contentViewList.setVisibility(View.GONE);
			detailView.setVisibility(View.GONE);
			break;
		case SHOW_INFO_LIST:
			loaddingView.setVisibility(View.GONE);
			erroView.setVisibility(View.GONE);
			contentViewList.setVisibility(View.VISIBLE);
			detailView.setVisibility(View.GONE);
			View fsDetail = tabInfoView.findViewById(R.id.fs_detail);
			if (fsDetail != null) {
				fsDetail.setVisibility(View.GONE);
			}
			break;
		case SHOW_FS_DETAIL:
			loaddingView.setVisibility(View.GONE);
			erroView.setVisibility(View.GONE);
			contentViewList.setVisibility(View.VISIBLE);
			detailView.setVisibility(View.GONE);
			// The store panel sits inside the list container, which is why that container stays
			// visible here.
			fsDetail = tabInfoView.findViewById(R.id.fs_detail);
			fsDetail.setVisibility(View.VISIBLE);
			break;
		case SHOW_NEWS_TAIL:
			loaddingView.setVisibility(View.GONE);
			erroView.setVisibility(View.GONE);
			contentViewList.setVisibility(View.VISIBLE);
			detailView.setVisibility(View.VISIBLE);
			fsDetail = tabInfoView.findViewById(R.id.fs_detail);
			fsDetail.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	/**
	 * 显示新闻详情数据
	 * 
	 * @param newDetailBean
	 */
	public void showNewsDetailSuccess(NewDetailBean newDetailBean) {
		// Does nothing once there is no root view. This matters because the reply can arrive after
		// the view is gone.
		if (tabInfoView == null) {
			return;
		}
		TextView news_title = (TextView) tabInfoView.findViewById(R.id.news_detail_title);
		news_title.setText(newDetailBean.getTitle());
		TextView news_time = (TextView) tabInfoView.findViewById(R.id.news_time);
		news_time.setText(newDetailBean.getNewTime());

		// Splits the text on the Chinese full stop. "a。b。c" gives ["a","b","c"], so "a" goes to
		// the first field and "b" to the second. Text with no full stop hides the first field and
		// puts all of it in the second.
		String[] contentnews = newDetailBean.getContent().split("。");
		TextView first = (TextView) tabInfoView.findViewById(R.id.first_phrase);
		TextView seconde = (TextView) tabInfoView.findViewById(R.id.rest_phrase);
		if (contentnews.length > 1) {
			first.setVisibility(View.VISIBLE);
			first.setText(contentnews[0]);
			seconde.setText(contentnews[1]);
		} else {
			first.setVisibility(View.GONE);
			seconde.setText(contentnews[0]);
		}
		ImageView img = (ImageView) tabInfoView.findViewById(R.id.first_image);
		img.setVisibility(View.VISIBLE);
		ImageUtil.ImageCallback ImageContentcallback = new ImageUtil.ImageCallback() {
			@Override
			public void loadImage(Bitmap bitmap, String imagePath) {
				try {
					if (tabInfoView != null) {
						ImageView img = (ImageView) tabInfoView.findViewById(R.id.first_image);
						img.setImageBitmap(bitmap);
					}
				} catch (NullPointerException ex) {
					ex.printStackTrace();
					Log.e("error", "ImageView = null");
				}
			}
		};
		// Uses the content image when its path is longer than two characters, then the large
		// image, and otherwise hides the image view.
		if (newDetailBean.getImgContent() != null && newDetailBean.getImgContent().length() > 2) {
			ImageUtil.setThumbnailView(newDetailBean.getImgContent(), img, getActivity(), ImageContentcallback, false);
		} else if (newDetailBean.getImgLarge() != null && newDetailBean.getImgLarge().length() > 2) {
			ImageUtil.setThumbnailView(newDetailBean.getImgLarge(), img, getActivity(), ImageContentcallback, false);
		} else {
			img.setVisibility(View.GONE);
		}

		showTargetInfoContent(SHOW_NEWS_TAIL);
	}

	protected void onLoad() {
		if (listview != null) {
			listview.stopRefresh();
			listview.stopLoadMore();
			listview.setRefreshTime("刚刚");
		}
	}

	@Override
	public void onRefresh() {
		// A refresh always asks for page 1 and replaces the list. onLoad stops the pull spinner
		// straight away, without waiting for the reply.
		isloadmore = false;
		// 发送请求
		NetRequestTools.sendGetFSNewListCommand(getActivity(), this, true, 1);
		onLoad();
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.e("view", "onFling");
		// A leftward drag of more than 50 px shows the next page and sets later auto-rotation to
		// go forward. A rightward drag does the reverse. For example, x going from 300 to 200 is a
		// left fling.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// Fling left
			Log.e("fling", "left");
			showNextView();
			showNext = true;
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE && Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			// Fling right
			Log.e("fling", "right");
			showPreviousView();
			showNext = false;
		}
		// Returns true even when the move was too short to turn the banner.
		return true;
	}

	/**
	 * Opens the news at a fixed index into items_list. A bad index is caught and ignored.
	 */
	class FlippViewClickListener implements View.OnClickListener {
		private int index;

		public FlippViewClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			try {
				FsNews item = items_list.get(index);
				prepareNewsDetailShow(item.getId() + "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	public void loadInfoNewsBanner(List<FsNews> items_list) {
		// The flipper is emptied first, so a rebuild never adds duplicate pages. An empty list
		// shows a single loading text instead.
		imageNavFlipper.removeAllViews();
		if (items_list == null || items_list.isEmpty()) {
			TextView text = new TextView(getActivity());
			text.setText("加载新闻图片中...");
			text.setBackgroundColor(Color.rgb(240, 240, 240));
			text.setTextSize(17);
			imageNavFlipper.addView(text);
			return;
		}
		for (FsNews fn : items_list) {
			View bannaerView = LayoutInflater.from(getActivity()).inflate(R.layout.main_banner_layout, null);
			TextView text1 = (TextView) bannaerView.findViewById(R.id.text1);
			text1.setText(fn.getTitle());
			ImageView image1 = (ImageView) bannaerView.findViewById(R.id.image1);
			TextView indicator = (TextView) bannaerView.findViewById(R.id.indicator);
			// The counter is the item's one-based position over the total, e.g. the third of five
			// reads "3/5". indexOf returns the first equal item, so duplicate items get the same
			// position.
			String indicaTxt = (items_list.indexOf(fn) + 1) + "/" + items_list.size();
			indicator.setText(indicaTxt);
			BigImageCallBack bigImagecallback = new BigImageCallBack(image1);
			// The large image is used when its path is longer than three characters. Otherwise the
			// small image is used.
			if (fn.getImgLarge() != null && fn.getImgLarge().length() > 3) {
				ImageUtil.setThumbnailView(fn.getImgLarge(), image1, getActivity(), bigImagecallback, false);
			} else {
				ImageUtil.setThumbnailView(fn.getImgLittle(), image1, getActivity(), bigImagecallback, false);
			}
			FlippViewClickListener clickListener = new FlippViewClickListener(items_list.indexOf(fn));
			bannaerView.setOnClickListener(clickListener);
			bannaerView.setOnTouchListener(bannerTouch);
			imageNavFlipper.addView(bannaerView);
		}
		// Starts the 6-second rotation. Later ticks are scheduled by the handler itself.
		mHandler.sendEmptyMessageDelayed(SHOW_NEXT, 6000);
	}

	/**
	 * Holds the ImageView for one banner page, so a finished download lands on that page.
	 */
	class BigImageCallBack implements ImageUtil.ImageCallback {
		private ImageView image1;

		public BigImageCallBack(ImageView image1) {
			this.image1 = image1;
		}

		@Override
		public void loadImage(Bitmap bitmap, String imagePath) {
			try {
				image1.setImageBitmap(bitmap);
			} catch (NullPointerException ex) {
				ex.printStackTrace();
				Log.e("error", "ImageView = null");
			}

		}

	}

	private ViewFlipper imageNavFlipper;
	/** Hands a banner page's touches to the fling detector (onFling turns the banner); a tap still opens the news. */
	private View.OnTouchListener bannerTouch = new View.OnTouchListener() {
		private GestureDetector detector;

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The detector is created on the first touch, when getActivity can be reached, and
			// then reused.
			if (detector == null)
				detector = new GestureDetector(getActivity(), MainCarNewsFragment.this);
			return detector.onTouchEvent(event);
		}
	};
	/**
	 * Used by the list rows. It finds the row's image by a tag equal to the image path, and if no
	 * view has that tag the resulting exception is caught.
	 */
	ImageUtil.ImageCallback callback1 = new ImageUtil.ImageCallback() {

		@Override
		public void loadImage(Bitmap bitmap, String imagePath) {
			try {
				ImageView img = (ImageView) listview.findViewWithTag(imagePath);
				img.setImageBitmap(bitmap);
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.e("error", "ImageView = null");
			}
		}
	};

	private void showNextView() {
		if (imageNavFlipper == null) {
			return;
		}
		FragmentActivity activity = getActivity();
		if (activity == null) {
			return;
		}
		// A tick may still arrive after the view is gone. This check stops it from animating a
		// detached fragment.
		if (getView() == null) {
			return;
		}
		imageNavFlipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_left_in));
		imageNavFlipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_left_out));
		imageNavFlipper.showNext();
		currentPage++;
		// Wraps forward. With three pages, currentPage goes 2 to 3 and then resets to 0.
		if (currentPage == imageNavFlipper.getChildCount()) {
			currentPage = 0;
		}
		Log.e("currentPage", currentPage + "");
	}

	private void showPreviousView() {
		if (imageNavFlipper != null) {
			imageNavFlipper.setInAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_in));
			imageNavFlipper.setOutAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.push_right_out));
			imageNavFlipper.showPrevious();
			currentPage--;
			// Wraps backward. With three pages, currentPage goes 0 to -1 and then becomes 2.
			if (currentPage == -1) {
				currentPage = imageNavFlipper.getChildCount() - 1;
			}
			Log.e("currentPage", currentPage + "");
		}
	}

	/**
	 * Keeps its own copy of the rows, filled from items_list through appendToList. Clearing with
	 * false leaves the notify to the next append.
	 */
	class MyAdapter extends BaseAdapter {
		List<FsNews> mList = new ArrayList<FsNews>();

		public void clearData(boolean needNotify) {
			mList.clear();
			if (needNotify) {
				notifyDataSetChanged();
			}
		}

		public void appendToList(List<FsNews> lists) {
			if (lists != null) {
				mList.addAll(lists);
				notifyDataSetChanged();
			}
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			// Returns null when the fragment is no longer attached to an activity.
			FsNews item = mList.get(position);

			FragmentActivity activity = getActivity();
			if (activity == null) {
				return null;
			}
			ViewHolder holder = null;
			// A new row is inflated only when no recycled view is given. Recycled rows reuse the
			// ViewHolder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(activity).inflate(R.layout.news_item_layout, null);
				holder.title_ = (TextView) convertView.findViewById(R.id.news_title);
				holder.short_ = (TextView) convertView.findViewById(R.id.news_short_content);
				holder.img_thu = (ImageView) convertView.findViewById(R.id.img_thu);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.title_.setText(item.getTitle());
			holder.short_.setText(item.getSummary());

			String img_url = item.getImgLittle();
			// A row with no small image, or an empty path, hides its thumbnail. A recycled row
			// shows it again when its new item has a path.
			if (img_url == null || img_url.equals("")) {
				holder.img_thu.setVisibility(View.GONE);
			} else {
				holder.img_thu.setVisibility(View.VISIBLE);
				ImageUtil.setThumbnailView(img_url, holder.img_thu, getActivity(), callback1, false);
			}
			return convertView;
		}
	}

	static class ViewHolder {
		public TextView title_;
		public TextView short_;
		public ImageView img_thu;
	}

	// UI元素列表
	// FS信息
	TextView fsnamevalue;
	TextView fstypevalue;
	TextView fsmainActivityvalue;
	TextView fstelvalue;
	TextView fsadressvalue;
	TextView fs_des;
	ImageView image_fs_icon;
	ImageView infoback;
}
