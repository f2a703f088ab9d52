/*
 * Shows the signed-in user's vehicle and current service package, warns when that package is near
 * or past expiry, and lets the user browse packages and order one. onCreate fills the header from
 * SysModel.USERINFO and sends a user-package query. Network results come back through
 * commonConectResult, keyed by request code, and through loginResultArrive for order uploads. The
 * buy button either fetches the package list or reopens the cached one. Tapping a list item opens
 * a detail popup whose buy button uploads an order, and the returned order id launches
 * OrderPayActivity. couponNewBean, shownCoupon, picUrl and isRequest carry state between these
 * steps, and a new intent carrying payedResult closes both popups.
 */
package com.galrizo.fourservice.activity.subActivity;

import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.BaseActivity;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.Car;
import com.galrizo.fourservice.bean.CouponBean;
import com.galrizo.fourservice.bean.CouponParserResultBean;
import com.galrizo.fourservice.bean.CouponTradeDetailBean;
import com.galrizo.fourservice.bean.CouponUserServiceBean;
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.tools.CommonTool;
import com.galrizo.fourservice.tools.ImageUtil;
import com.galrizo.fourservice.tools.ImageUtil.ImageCallback;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.tools.ResultObjectParser;
import com.galrizo.fourservice.view.ProgressManager;
import com.galrizo.fourservice.view.ToastManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * NetRequestTools reports back through the IConnection callbacks. Only commonConectResult(String,
 * int) and loginResultArrive do any work here; the other callbacks just return 0.
 */
public class CouponActivity extends BaseActivity implements OnClickListener,
		IConnection
{

	TextView userTv;
	TextView carModelTv;
	TextView carInfoTv;
	ImageView carImg;
	View buyButn;
	TextView userCouponInfoTv;// 用户状态
	/**
	 * Index of the checked package radio button. getRadioButn sets it to 0 for the button with id
	 * 0, and RadioGroupChangedListener updates it afterwards.
	 */
	int checkRadioButtonId;

	/**
	 * handleMessage is empty; the handler is used only to post the delayed dial action onto the
	 * main thread.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
		}
	};

	// 获取服务套餐
	private final int USER_CONPON_REQUEST = 11;
	/**
	 * These request codes go out with each query and come back as connectType in
	 * commonConectResult, where they select the parser and UI update to run.
	 */
	private final int CONPON_NEW_REQUEST = 12;

	/**
	 * Set only when the package query was actually sent (flag 0) and cleared when its result
	 * arrives. While it is set, the buy button shows a toast instead of sending a second query.
	 */
	boolean isRequest = false;// 是否正在请求服务栏目。

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_layout);

		findViewById(R.id.title_back_butn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_center_tv)).setText("车圣中心");
		findViewById(R.id.title_right_img_butn).setVisibility(View.GONE);
		Button rightButn = (Button) findViewById(R.id.title_right_butn);
		rightButn.setVisibility(View.VISIBLE);
		rightButn.setText("历史订单");
		rightButn.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				null);
		rightButn.setOnClickListener(this);

		userTv = (TextView) findViewById(R.id.user_tv);
		carModelTv = (TextView) findViewById(R.id.coupon_car_model_tv);
		carInfoTv = (TextView) findViewById(R.id.coupon_carinfo);
		carImg = (ImageView) findViewById(R.id.car_imgview);
		buyButn = findViewById(R.id.coupon_buy_butn);
		buyButn.setOnClickListener(this);
		userCouponInfoTv = (TextView) findViewById(R.id.user_conpon_info_tv);
		noticeTv = (TextView) findViewById(R.id.coupon_hint_tv);

		// 获取车辆信息，填充默认
		String userName = null;
		// Only the name lookup is guarded. If it throws, userName stays null, and the isEmpty
		// check below swaps in the default form of address.
		try {
			userName = SysModel.USERINFO.getUser().getCustomerName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		carModelTv.setText(SysModel.USERINFO.getVehicle().getCarBrandName());
		carInfoTv.setText(SysModel.USERINFO.getVehicle().getCarTypeName());
		userName = TextUtils.isEmpty(userName) ? "客户" : userName;
		userTv.setText("尊敬的" + userName);
		ImageUtil.setThumbnailView(SysModel.USERINFO.getVehicle()
				.getModelImage(), carImg, this, null, false);

		// 获取用户信息,并获取套餐
		String customerId = SysModel.USERINFO.getUser().getCustomerId() + "";
		if (TextUtils.isEmpty(customerId)) {
			ToastManager.showToastInShort(this, "未获取到用户信息");
		} else {
			// Runs before the query so that a launch carrying payedResult is handled. No popup
			// exists yet at this point, so the call only records ifPayed.
			ifFromPay();
			int queryFlag = NetRequestTools.queryUserCouponInfo(this, this,
					customerId, USER_CONPON_REQUEST);
			// A flag of 0 means the request was sent. Only then is the title progress bar shown;
			// the USER_CONPON_REQUEST branch hides it again.
			if (queryFlag == 0) {
				setProgressBarVisible(true);
			}
		}

	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent must come before ifFromPay, because ifFromPay reads getIntent() and would
		// otherwise see the old extras.
		setIntent(intent);
		ifFromPay();
	}

	/**
	 * When the current intent carries payedResult=true, dismisses whichever popup is showing so
	 * the main screen is visible after payment. The null checks are needed because both popups are
	 * created lazily.
	 */
	public void ifFromPay() {
		ifPayed = getIntent().getBooleanExtra("payedResult", false);
		if (ifPayed) {
			if (buyPopWindow != null && buyPopWindow.isShowing()) {
				buyPopWindow.dismiss();
			}
			if (couponListPopWindow != null && couponListPopWindow.isShowing()) {
				couponListPopWindow.dismiss();
			}
		}
	}

	/**
	 * The bar is looked up on each call, and the call does nothing if the layout has none.
	 */
	public void setProgressBarVisible(boolean visible) {
		View proBar = findViewById(R.id.title_progress_bar);
		if (proBar != null) {
			proBar.setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.title_back_butn:
			finish();
			break;
		case R.id.coupon_buy_butn:// 购买套餐
			if (isRequest) {
				ToastManager.showToastInShort(this, "正在查询套餐信息，请稍候...");
				break;
			}
			// With no cached list, the query uses the vehicle's car type id and the department id.
			// Its result arrives as CONPON_NEW_REQUEST and opens the list. With a cached list, the
			// popup is reopened without a new request, so a list fetched once is reused for the
			// life of the activity.
			if (couponNewBean == null || couponNewBean.data == null
					|| couponNewBean.data.isEmpty()) {
				// 请求服务信息
				int queryFlag = NetRequestTools.queryCouponNew(this, this,
						SysModel.USERINFO.getVehicle().getCarTypeId(),
						SysModel.USERINFO.getDepart().getDepartId(),
						CONPON_NEW_REQUEST);
				if (queryFlag == 0) {
					ProgressManager.showProgress(this, "正在查询套餐信息...");
					isRequest = true;
				}
			} else {
				if (couponNewBean != null) {
					showCouponListPopWindow();
				}
			}
			break;
		case R.id.title_right_butn:// 历史订单
			intent = new Intent(v.getContext(), TradeRecordActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	PopupWindow couponListPopWindow;
	/**
	 * Parsed package list plus the imgPath prefix used to build every image URL. It is replaced
	 * only by a non-null query result.
	 */
	CouponParserResultBean couponNewBean;
	CouponListAdapter couponListAdapter;

	private void showCouponListPopWindow() {

		// An empty or missing list offers the customer-service call dialog instead of an empty
		// popup.
		if (couponNewBean == null || couponNewBean.data == null
				|| couponNewBean.data.isEmpty()) {
			showTelephoneConfirmDialog();
			return;
		}

		ArrayList<CouponBean> couponList = couponNewBean.data;

		// The first call wraps couponNewBean.data directly. Later calls go through updateListData,
		// which copies only when the list instance differs.
		if (couponListAdapter == null) {
			couponListAdapter = new CouponListAdapter(couponList, this);
		} else {
			couponListAdapter.updateListData(couponList);
		}

		if (couponListPopWindow == null) {
			View couponListView = LayoutInflater.from(this).inflate(
					R.layout.coupon_list_pop_layout, null);
			// The popup is full-screen and focusable and is built once, then reused. The empty
			// ColorDrawable background lets PopupWindow dismiss on the back key and on outside
			// touches.
			couponListPopWindow = new PopupWindow(couponListView,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			couponListPopWindow
					.setAnimationStyle(R.style.popwindow_anim_stype);
			Drawable bg = new ColorDrawable();
			couponListPopWindow.setBackgroundDrawable(bg);
			couponListPopWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
				}
			});
			// 返回键
			couponListView.findViewById(R.id.title_back_butn)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							couponListPopWindow.dismiss();

						}
					});
		}
		ListView couponListView = (ListView) couponListPopWindow
				.getContentView().findViewById(R.id.coupone_list_view);
		couponListView.setAdapter(couponListAdapter);
		// The item listener is set again on every show. It reads through the adapter, so the
		// position always matches the rows on screen.
		couponListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				CouponBean couponBean = couponListAdapter.getItem(position);
				if (couponBean != null) {
					showBuyPopWindow(couponBean);
				} else {
					ToastManager.showToastInShort(parent.getContext(), "该套餐信息有误");
				}

			}
		});
		// 获取当前界面可用区域

		Rect frame = new Rect();
		// frame.top is the status bar height. The popup takes the visible frame's height and is
		// shown offset by that top. For example, a 1920-pixel screen with a 75-pixel status bar
		// gives a frame from 75 to 1920, so the popup is 1845 tall and placed at y 75.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// 得到状态栏高度
		int statusBarHeight = frame.top;

		// 设置获取的当前可用界面
		couponListPopWindow.setHeight(frame.height());

		// showAtLocation can throw if the activity's window is no longer valid when an
		// asynchronous result arrives; the exception is logged and nothing is shown.
		try {
			couponListPopWindow.showAtLocation(getWindow().getDecorView(),
					Gravity.CENTER, 0, statusBarHeight);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	PopupWindow buyPopWindow;
	boolean ifPayed;
	/** The package the buy popup shows, which its buy button orders. */
	CouponBean shownCoupon;

	/**
	 * shownCoupon is set before the lazy build. The buy-button listener is created only once, so
	 * it must read the current package from this field rather than from the first call's
	 * parameter.
	 */
	private void showBuyPopWindow(final CouponBean couponBean) {
		shownCoupon = couponBean;
		if (buyPopWindow == null) {
			View buyPopView = LayoutInflater.from(this).inflate(
					R.layout.coupon_buy_pop_layout, null);
			buyPopWindow = new PopupWindow(buyPopView,
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			buyPopWindow.setAnimationStyle(R.style.popwindow_anim_stype);
			Drawable bg = new ColorDrawable();
			buyPopWindow.setBackgroundDrawable(bg);
			buyPopWindow.setOnDismissListener(new OnDismissListener() {

				@Override
				public void onDismiss() {
					picUrl = null;
				}
			});
			// 返回键
			buyPopView.findViewById(R.id.title_back_butn).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View v) {

							buyPopWindow.dismiss();

						}
					});
			View buyButn = buyPopView.findViewById(R.id.coupon_buy_butn);
			buyButn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					try {
						JSONArray orderInfos = new JSONArray();
						JSONObject orderJob = new JSONObject();
						// Integer.valueOf throws on a non-numeric serviceId, and the catch below
						// turns that into the "data error" toast. The key is sent spelled exactly
						// as written, and the quantity is fixed at 1.
						orderJob.put("serviceId", Integer.valueOf(shownCoupon.serviceId));
						orderJob.put("serciceNum", 1);
						orderInfos.put(orderJob);
						// shownCoupon is passed as the request object. loginResultArrive receives
						// it back and casts it to CouponBean to build the trade detail.
						int flag = NetRequestTools.uploadNewCouponOrder(
								CouponActivity.this, CouponActivity.this,
								SysModel.USERINFO.getUser().getCustomerId()
										+ "", orderInfos, 1, shownCoupon); // 购买的数量固定为一
						if (flag == 0) { // 请求发送成功
							ProgressManager.showProgress(CouponActivity.this,
									"正在生成订单...");
						} else {
							ToastManager.showToastInShort(CouponActivity.this,
									"生成订单失败，您可尝试再次提交");
						}

					} catch (Exception e) {
						e.printStackTrace();
						ToastManager.showToastInLong(v.getContext(),
								"很抱歉，套餐数据有误，暂时无法购买");
					}
				}
			});
		}

		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// 得到状态栏高度
		int statusBarHeight = frame.top;
		// The visible width is kept in a field and passed to initPopContent so the header image
		// can be scaled to it.
		width = frame.width();

		// Content is refilled on every show because one popup instance serves every package.
		initPopContent(couponBean, width);
		buyPopWindow.setHeight(frame.height());
		buyPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER,
				0, statusBarHeight);

	}

	/**
	 * serviceImg holds comma-separated image names, and callers use only element 0. For example,
	 * "a.jpg,b.jpg" gives ["a.jpg", "b.jpg"]. A null argument throws, and both callers catch that.
	 */
	public String[] getSplitePicSrc(String imgSrcs) {
		String[] imgSrcArr = imgSrcs.split(",");
		return imgSrcArr;
	}

	int width;
	/**
	 * Full URL of the header image. The dismiss listener clears it, so the image stays unclickable
	 * until the next show sets it again.
	 */
	String picUrl;

	private void initPopContent(CouponBean couponBean, final int width) {
		View popView = buyPopWindow.getContentView();

		ImageView titleImge = (ImageView) popView.findViewById(R.id.pop_title_img);
		 // Runs when the bitmap is loaded. It looks the view up again through the popup, sets the
		 // bitmap and resizes the view to the fixed width while keeping the aspect ratio.
		 ImageCallback callback=new ImageCallback() {
			
			@Override
			public void loadImage(Bitmap bitmap, String imagePath) {
				ImageView titleImge = (ImageView) buyPopWindow.getContentView()
						.findViewById(R.id.pop_title_img);
				titleImge.setImageBitmap(bitmap);
				Drawable drawable = titleImge.getDrawable();
				// The 1.0 forces floating-point division; integer division would give 0 for any
				// image taller than wide... (see example). For example, an 800×400 image at width
				// 1080 gives 400/800 × 1080 = 540.
				int height = (int) (1.0 * drawable.getIntrinsicHeight()
						/ drawable.getIntrinsicWidth() * width);
				titleImge.setLayoutParams(new LayoutParams(width, height));

			}
		};
		titleImge.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the full-size picture only when a URL was built for the current package.
				if (!TextUtils.isEmpty(picUrl)) {
					Intent intent = new Intent(v.getContext(),
							PicScanActivity.class);
					intent.putExtra("picPath", picUrl);
					startActivity(intent);
				}

			}
		});
		try {
			// The URL is the list's prefix plus the first image name. If serviceImg is missing,
			// the exception skips the assignment and picUrl stays as the dismiss listener left it.
			String prefix = couponNewBean.imgPath;
			String endFix = getSplitePicSrc(couponBean.serviceImg)[0];
			picUrl = prefix + endFix;
			ImageUtil.setThumbnailView(picUrl, titleImge, this, callback, false);
		} catch (Exception e) {
			e.printStackTrace();

		}

		// Scales whatever drawable the view holds at this moment; the callback repeats the same
		// sizing once the loaded bitmap arrives.
		Drawable drawable = titleImge.getDrawable();
		if (drawable != null) {
			int height = (int) (1.0 * drawable.getIntrinsicHeight()
					/ drawable.getIntrinsicWidth() * width);
			titleImge.setLayoutParams(new LayoutParams(width, height));
		}
		// 标题
		TextView titleTv = (TextView) popView.findViewById(R.id.counpon_title_tv);
		try {
			// Renders the name, a line break, then the price in red. If building or parsing the
			// text fails, a placeholder title is shown instead.
			Spanned spanned = Html.fromHtml(couponBean.serviceName+"<br/>价格："+"<font color=\"red\">￥"
							+couponBean.servicePrice + "</font>");
			titleTv.setText(spanned);
		} catch (Exception e) {
			e.printStackTrace();
			titleTv.setText("未获取到套餐名称");
		}
		// 详情
		TextView contentTv = (TextView) popView.findViewById(R.id.counpon_detail_tv);
		try {
			contentTv.setText(couponBean.serviceDetail);
		} catch (Exception e) {
			e.printStackTrace();
			contentTv.setText("未获取到套餐详情");
		}

		
	}

	/**
	 * checkdId is used as an index into couponNewBean.data. A missing list or an out-of-range
	 * index leaves the text empty.
	 */
	public void setIntroTvContent(int checkdId) {
		TextView couponIntroTv = (TextView) buyPopWindow.getContentView()
				.findViewById(R.id.coupon_hint_tv);
		try {
			CouponBean couponBean = couponNewBean.data.get(checkdId);
			couponIntroTv.setText(couponBean.serviceDetail);
		} catch (Exception e) {
			e.printStackTrace();
			couponIntroTv.setText("");
		}
	}

	/**
	 * Builds one styled package button with equal layout weight, using the list index as its view
	 * id. Only id 0 is checked by default, and that also resets checkRadioButtonId to 0.
	 */
	public RadioButton getRadioButn(CouponBean couponBean, int id,
			boolean setDef) {
		RadioButton radioButton = new RadioButton(this);
		radioButton.setButtonDrawable(android.R.color.transparent);
		radioButton.setBackgroundResource(R.drawable.bg_coupon_cbox_seletor);
		radioButton.setGravity(Gravity.CENTER);
		radioButton.setTextSize(20);
		radioButton.setTextColor(Color.WHITE);
		LayoutParams layoutParams = new RadioGroup.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
		layoutParams.setMargins(2, 2, 2, 2);
		radioButton.setLayoutParams(layoutParams);
		radioButton.setPadding(8, 8, 8, 8);
		radioButton.setText(couponBean.serviceName + "\n" + "￥"
				+ couponBean.servicePrice);
		radioButton.setId(id);
		if (id == 0) {
			radioButton.setChecked(true);
			checkRadioButtonId = 0;
		}
		return radioButton;
	}

	/**
	 * Adding 0.5 rounds to the nearest pixel. For example, 10 dp at density 3.0 gives 30.5, which
	 * truncates to 30; at density 1.5, 7 dp gives 11.0, which becomes 11.
	 */
	public static int dp2px(Context context, int dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/**
	 * Handles the order-upload result. A non-empty order id means the order was created; anything
	 * else shows a toast.
	 */
	@Override
	public int loginResultArrive(String result, Object request) {
		ProgressManager.closeProgress();

		String orderId = ResultObjectParser.parseOrderupload(result, this);

		// 订单生成成功
		if (!TextUtils.isEmpty(orderId)) {
			CouponBean couponBean = (CouponBean) request;
			CouponTradeDetailBean detailBean = new CouponTradeDetailBean();
			detailBean.orderId = orderId;
			// The fee equals the unit price because the quantity was fixed at 1 when the order was
			// sent.
			detailBean.feeCount = couponBean.servicePrice;
			detailBean.commoiditys = new ArrayList<CouponBean>();
			// serviceNum is set on the shared bean itself, so the same list entry seen elsewhere
			// also carries 1.
			couponBean.serviceNum = 1;
			detailBean.commoiditys.add(couponBean);

			Intent intent = new Intent(this, OrderPayActivity.class);
			intent.putExtra("CouponTradeDetailBean", detailBean);
			// The pay screen gets the image prefix separately, since the bean holds only the image
			// names.
			intent.putExtra("prefix", couponNewBean.imgPath);
			startActivity(intent);
		} else {

			ToastManager.showToastInShort(this, "未获取到订单id");
		}

		return 0;
	}

	@Override
	public int commonConectResult(String result) {
		return 0;
	}

	TextView noticeTv;

	/**
	 * serviceActiveTime is treated as the expiry time in "yyyy-MM-dd HH:mm:ss". A parse failure is
	 * logged and no reminder appears.
	 */
	public void showCouponOverdue(CouponUserServiceBean couponUserInfo) {
		String activeTime = couponUserInfo.serviceActiveTime;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date overDueDate = df.parse(activeTime);
			Date currDate = new Date();
			// Decides which wording the reminder uses: about to expire, or already expired.
			boolean notOverDue = overDueDate.after(currDate);
			if (checkIfNeedRemind(overDueDate)) {

				showRemindDialog(notOverDue);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Moves the expiry back 168 hours and returns true once now is at or past that point. Past
	 * expiry it therefore stays true. Expiry 10 days away puts the threshold 3 days ahead, giving
	 * false; expiry 5 days away puts it 2 days back, giving true.
	 */
	public boolean checkIfNeedRemind(Date date) {
		Calendar currCalendar = Calendar.getInstance();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// 到期前7天起提醒
		calendar.add(Calendar.HOUR, -7 * 24);
		return !calendar.after(currCalendar);
	}

	public void showRemindDialog(boolean notOverDue) {
		Builder builder = new Builder(this);
		builder.setTitle("温馨提示");
		if (notOverDue) {
			builder.setMessage("您的车圣套餐马上就要过期了，为了不影响您的正常使用，建议您提前续费！");
		} else {
			builder.setMessage("您的车圣套餐已经到期了，为了不影响您的正常使用，请您尽快续费！");
		}
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	@Override
	public void commonConectResult(String result, int connectType) {

		// connectType is the request code passed when the query was sent.
		switch (connectType) {
		case USER_CONPON_REQUEST: // 查询用户当前套餐信息
			setProgressBarVisible(false);
			CouponUserServiceBean couponUserInfo = ResultObjectParser
					.parseCouponUserInfo(result, this);
			// A parsed package fills the expiry text and notice, then may raise the reminder
			// dialog. A null result tells the user no package was found and clears the notice.
			if (couponUserInfo != null) {
				userCouponInfoTv.setText("您购买的套餐将于"
						+ couponUserInfo.serviceActiveTime
						+ "到期，为了不影响您的正常使用，建议您提前续费！");
				noticeTv.setText(couponUserInfo.serviceContent);
				showCouponOverdue(couponUserInfo);
			} else {
				userCouponInfoTv
						.setText("未查询到您当前的套餐信息，您的服务套餐可能已经到期或尚未订购，请点击”续费“按钮订购您需要的套餐");
				noticeTv.setText("");
			}
			break;
		case CONPON_NEW_REQUEST:// 查询套餐
			ProgressManager.closeProgress();
			// Cleared before parsing so the buy button can retry even when the result fails to
			// parse.
			isRequest = false;

			CouponParserResultBean couponNewBean = ResultObjectParser
					.parseCouponNewBean(result, this);
			if (couponNewBean != null) {
				// A null parse keeps the previous cached list.
				this.couponNewBean = couponNewBean;
				showCouponListPopWindow();
			} else {
				ToastManager.showToastInShort(this, "套餐信息查询失败，请稍后重试...");
			}
			break;

		default:
			break;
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

	/**
	 * 电话拨打确认对话框
	 */
	public void showTelephoneConfirmDialog() {
		// Shown when the organisation has no packages. Confirming dismisses the dialog, then dials
		// telNumber through CommonTool.
		String message = "您对应的服务机构没有套餐,建议您拨打客服电话:400-123-4567";
		final Dialog dialog = new Dialog(this, R.style.callDialogStyle);
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
		View v = View.inflate(this, R.layout.common_alert_dialog, null);
		dialog.setContentView(v);
		Button confirm = (Button) v.findViewById(R.id.positiveButton);
		confirm.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The dial runs 500 ms later, after the dialog has had time to close.
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						String tel = telNumber;
						CommonTool.doDialAction(CouponActivity.this, tel);
					}
				}, 500l);
			}
		});
		Button cancel = (Button) v.findViewById(R.id.cancelButton);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView describeTextView = (TextView) v.findViewById(R.id.describe);
		describeTextView.setText(message);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * The number passed to CommonTool.doDialAction; the dialog message shows it in a formatted
	 * form.
	 */
	public static final String telNumber = "4001234567";

	/**
	 * Lists packages in the popup. It holds the first list it was given and later refills that
	 * same object.
	 */
	class CouponListAdapter extends BaseAdapter {
		private ArrayList<CouponBean> couponList;
		private Context context;

		private CouponListAdapter(ArrayList<CouponBean> couponList,
				Context context) {
			this.couponList = couponList;
			this.context = context;
		}

		/**
		 * When the lists differ, the new contents are copied into the adapter's original list
		 * object, which is the data list of the first couponNewBean, and that object is changed in
		 * place.
		 */
		public void updateListData(ArrayList<CouponBean> couponList) {
			// 同一列表无需清空重填，否则数据会被清空
			if (this.couponList == couponList) {
				this.notifyDataSetChanged();
				return;
			}
			this.couponList.clear();
			this.couponList.addAll(couponList);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return couponList.size();
		}

		@Override
		public CouponBean getItem(int position) {
			return couponList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; each call looks up the child views again and rebinds them.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.coupone_list_item_layout, null);
			}
			CouponBean couponBean = couponList.get(position);
			ImageView couponImg = (ImageView) convertView
					.findViewById(R.id.coupone_img);
			try {
				// Reads the prefix from the activity's current couponNewBean. A missing image name
				// or prefix only skips the image, and the text fields are still filled.
				String prefix = couponNewBean.imgPath;
				String endFix = getSplitePicSrc(couponBean.serviceImg)[0];
				ImageUtil.setThumbnailView(prefix + endFix, couponImg, context,
						null, false);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 设置套餐名字
			TextView couponName = (TextView) convertView.findViewById(R.id.coupon_name_tv);
			couponName.setText(couponBean.serviceName);
			TextView couponIntro = (TextView) convertView.findViewById(R.id.coupon_intro_tv);
			couponIntro.setText(couponBean.serviceDetail);
			TextView couponValue = (TextView) convertView.findViewById(R.id.coupon_value_tv);
			couponValue.setText("￥" + couponBean.servicePrice);
			return convertView;
		}

	}

	/**
	 * Lets several RadioGroups act as one, with a single checked button across all of them.
	 */
	class RadioGroupChangedListener implements OnCheckedChangeListener {
		private ArrayList<RadioGroup> radioGroups;

		private RadioGroupChangedListener(ArrayList<RadioGroup> radioGroups) {
			this.radioGroups = radioGroups;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Listeners are removed before clearCheck, because clearing would otherwise fire this
			// callback again for each group and recurse.
			for (RadioGroup radioGroup : radioGroups) {
				radioGroup.setOnCheckedChangeListener(null);
				radioGroup.clearCheck();
			}
			// Rechecks the chosen button after the groups are cleared, and its id becomes the
			// current selection.
			group.check(checkedId);
			checkRadioButtonId = checkedId;
			// Reattached only after the selection is stable, so the next user tap is handled.
			for (RadioGroup radioGroup : radioGroups) {
				radioGroup.setOnCheckedChangeListener(this);
			}
		}
	}
}
