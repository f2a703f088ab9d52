/*
 * Shows the logged-in customer's orders as an expandable list of months and orders, with a detail
 * dialog for each order. onCreate starts the history query, and replies come back through
 * IConnection: history and cancel results arrive in commonConectResult keyed by request code, and
 * the detail arrives in loginResultArrive with the tapped TradeBean as the request. monthBeans
 * holds the parsed months. It is both the list's source and the index used when an order is
 * tapped. The title progress bar shows while a request is pending and hides when its reply
 * arrives.
 */
package com.galrizo.fourservice.activity.subActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;
import android.widget.TextView;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.BaseActivity;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.bean.Car;
import com.galrizo.fourservice.bean.CouponBean;
import com.galrizo.fourservice.bean.CouponTradeDetailBean;
import com.galrizo.fourservice.bean.TradeBean;
import com.galrizo.fourservice.bean.TradeMonthBean;
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.tools.ResultObjectParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 页面：历史订单 参数：无
 * The user's orders grouped by month. Tapping an order queries its detail; an order still
 * waiting for payment can be cancelled from the detail, after which the history is queried again.
 */
public class TradeRecordActivity extends BaseActivity implements IConnection,
		View.OnClickListener, ExpandableListView.OnChildClickListener {

	/** Request code of the history query; the detail query uses 1 so that its order comes back. */
	private static final int QUERY_HISTORY = 30;
	private static final int QUERY_DETAIL = 1;
	/**
	 * Reply code of the cancel request; on success commonConectResult runs the history query again
	 * so the order's new state is shown.
	 */
	private static final int CANCEL_ORDER = 32;

	/**
	 * Rebuilt from each history reply; the list's group and child positions map straight onto it,
	 * because showHistory builds both in the same order.
	 */
	private ArrayList<TradeMonthBean> monthBeans = new ArrayList<TradeMonthBean>();
	private ExpandableListView tradeListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trade_record_layout);
		findViewById(R.id.title_back_butn).setOnClickListener(this);
		((TextView) findViewById(R.id.title_center_tv)).setText("历史订单");
		tradeListView = (ExpandableListView) findViewById(R.id.trade_explist);
		tradeListView.setOnChildClickListener(this);
		queryHistory();
	}

	/**
	 * Needs SysModel.USERINFO with a user, or this throws NullPointerException; the spinner shows
	 * only when the request was handed off with COMMAND_SUCESS.
	 */
	private void queryHistory() {
		int flag = NetRequestTools.queryOrderHistory(this, this,
				SysModel.USERINFO.getUser().getCustomerId() + "", QUERY_HISTORY);
		setLoadinState(flag == NetRequestTools.COMMAND_SUCESS);
	}

	public void setLoadinState(boolean isLoading) {
		findViewById(R.id.title_progress_bar).setVisibility(isLoading ? View.VISIBLE : View.GONE);
	}

	/** Months as groups, and per order its time and content over its fee and state. */
	private void showHistory() {
		List<Map<String, String>> groupData = new ArrayList<Map<String, String>>();
		List<List<Map<String, String>>> childData = new ArrayList<List<Map<String, String>>>();
		for (TradeMonthBean monthBean : monthBeans) {
			Map<String, String> group = new HashMap<String, String>();
			group.put("month", monthBean.month);
			groupData.add(group);
			List<Map<String, String>> children = new ArrayList<Map<String, String>>();
			for (TradeBean bean : monthBean.orders) {
				Map<String, String> child = new HashMap<String, String>();
				child.put("title", bean.time + "  " + bean.orderContent);
				// A fee of 30 on an order waiting for payment gives "￥30  待付款".
				child.put("state", "￥" + bean.fee + "  " + stateText(bean));
				children.add(child);
			}
			childData.add(children);
		}
		// The adapter is replaced on every history reply, and every group is expanded afterwards
		// so each order is visible without a tap.
		tradeListView.setAdapter(new SimpleExpandableListAdapter(this, groupData,
				android.R.layout.simple_expandable_list_item_1, new String[] { "month" },
				new int[] { android.R.id.text1 }, childData,
				android.R.layout.simple_list_item_2, new String[] { "title", "state" },
				new int[] { android.R.id.text1, android.R.id.text2 }));
		for (int i = 0; i < groupData.size(); i++) {
			tradeListView.expandGroup(i);
		}
		// The hint also shows when the reply could not be parsed, since monthBeans is then empty.
		findViewById(R.id.trade_no_data_hint).setVisibility(
				monthBeans.isEmpty() ? View.VISIBLE : View.GONE);
	}

	/**
	 * Compares text: state must equal the decimal form of WATTING_PAY, and a null state gives
	 * false.
	 */
	private boolean isWaitingPay(TradeBean bean) {
		return String.valueOf(TradeBean.WATTING_PAY).equals(bean.state);
	}

	/**
	 * isPayed is checked before the waiting test; any other state, null included, reads as
	 * cancelled.
	 */
	private String stateText(TradeBean bean) {
		if (bean.isPayed()) {
			return "已付款";
		}
		return isWaitingPay(bean) ? "待付款" : "已取消";
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
			int childPosition, long id) {
		TradeBean bean = monthBeans.get(groupPosition).orders.get(childPosition);
		// The tapped bean is passed as the request object so loginResultArrive can pair the detail
		// with its order; returning true consumes the click.
		if (NetRequestTools.queryOrderDetail(this, this, bean.orderId, QUERY_DETAIL, bean)
				== NetRequestTools.COMMAND_SUCESS) {
			setLoadinState(true);
		}
		return true;
	}

	private void showDetail(final TradeBean bean, CouponTradeDetailBean detail) {
		StringBuilder sb = new StringBuilder();
		sb.append("订单编号：").append(detail.orderId);
		sb.append("\n订单金额：￥").append(bean.fee);
		sb.append("\n订单状态：").append(stateText(bean));
		// The deal number and time are added only for paid orders.
		if (bean.isPayed()) {
			sb.append("\n交易编号：").append(detail.deelId);
			sb.append("\n交易时间：").append(detail.deelTime);
		}
		for (CouponBean commodity : detail.commoiditys) {
			sb.append("\n").append(commodity.serviceName).append(" ×").append(commodity.serviceNum);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("订单详情");
		builder.setMessage(sb.toString());
		// Only an order waiting for payment gets the cancel button; its reply comes back under
		// CANCEL_ORDER.
		if (isWaitingPay(bean)) {
			builder.setPositiveButton("取消订单", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (NetRequestTools.cancelOrderRequest(TradeRecordActivity.this,
							TradeRecordActivity.this, bean.orderId, CANCEL_ORDER)
							== NetRequestTools.COMMAND_SUCESS) {
						setLoadinState(true);
					}
				}
			});
		}
		builder.setNegativeButton("关闭", null);
		builder.create().show();
	}

	@Override
	public int loginResultArrive(String result, Object request) {
		setLoadinState(false);
		CouponTradeDetailBean detail = ResultObjectParser.parseTradeDetailResult(result, this);
		if (detail != null) {
			showDetail((TradeBean) request, detail);
		}
		return 0;
	}

	@Override
	public void commonConectResult(String result, int connectionWhat) {
		switch (connectionWhat) {
		case QUERY_HISTORY:
			setLoadinState(false);
			// Cleared before parsing so that a failed parse (null) leaves an empty list with the
			// no-data hint instead of stale months.
			monthBeans.clear();
			ArrayList<TradeMonthBean> hisBeans = ResultObjectParser.parseTradeHisBean(result, this);
			if (hisBeans != null) {
				monthBeans.addAll(hisBeans);
			}
			showHistory();
			break;
		case CANCEL_ORDER:
			setLoadinState(false);
			// A failed cancel only hides the spinner and keeps the current list.
			if (ResultObjectParser.parseCancelOrder(result, this)) {
				queryHistory();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		finish();
	}

	/**
	 * The remaining IConnection callbacks do nothing here and return 0.
	 */
	@Override
	public int commonConectResult(String s) {
		return 0;
	}

	@Override
	public int getCarHistroyResultArrive(String s, int position) {
		return 0;
	}

	@Override
	public int getCarHistroyStepResultArrive(String s, Car vehicle) {
		return 0;
	}

	@Override
	public int sendCarCommadeResultArrive(String s) {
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
