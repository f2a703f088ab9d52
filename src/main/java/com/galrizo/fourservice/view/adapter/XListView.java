/*
 * Wraps ListView with a header row that opens as the user pulls down at the top and a footer text
 * that starts loading on a tap or on an upward pull at the end. Releasing with the header taller
 * than headerHeight calls onRefresh and holds the header open until stopRefresh; loading calls
 * onLoadMore and shows a loading text until stopLoadMore. Both callbacks fire only when a listener
 * is set, and the refreshing and loading flags block a second start while one is running.
 */
package com.galrizo.fourservice.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 列表第0行是刷新头部，所以数据项的位置比适配器下标大1。
 */
public class XListView extends ListView {

	/**
	 * 刷新和加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener listener;
	private final LinearLayout headerView;
	private final LinearLayout headerContent;
	private final TextView headerTipsTv;
	private final TextView headerTimeTv;
	private final int headerHeight;
	private final LinearLayout footerView;
	private final TextView footerTv;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable;
	private boolean refreshing;
	private boolean loading;
	/**
	 * -1 means no position is known for the current gesture; the first event seen then seeds it.
	 */
	private float lastY = -1;
	/**
	 * Upward finger travel in raw px, collected only while the last row is on screen.
	 */
	private float pullUp;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		// 60 dp rounded to px, e.g. 120 at density 2; it is the open header height and also the
		// release threshold for both pulls.
		headerHeight = (int) (60 * density + 0.5f);

		// The header row's height follows the pull; its content keeps its own height and shows
		// from the bottom.
		headerView = new LinearLayout(context);
		headerView.setGravity(Gravity.BOTTOM);
		// Height 0 starts the header collapsed.
		headerView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		headerContent = new LinearLayout(context);
		headerContent.setVisibility(View.GONE);
		headerContent.setOrientation(LinearLayout.VERTICAL);
		headerContent.setGravity(Gravity.CENTER_VERTICAL);
		headerTipsTv = new TextView(context);
		headerTipsTv.setGravity(Gravity.CENTER);
		headerTipsTv.setTextColor(Color.DKGRAY);
		headerTipsTv.setText("下拉刷新");
		headerContent.addView(headerTipsTv);
		headerTimeTv = new TextView(context);
		headerTimeTv.setGravity(Gravity.CENTER);
		headerTimeTv.setTextColor(Color.GRAY);
		headerTimeTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		headerContent.addView(headerTimeTv);
		headerView.addView(headerContent, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, headerHeight));
		// Added as not selectable, so the header does not act as a list item.
		addHeaderView(headerView, null, false);

		footerView = new LinearLayout(context);
		footerTv = new TextView(context);
		footerTv.setGravity(Gravity.CENTER);
		footerTv.setTextColor(Color.DKGRAY);
		int pad = (int) (12 * density);
		footerTv.setPadding(pad, pad, pad, pad);
		footerTv.setText("查看更多");
		// Hidden until setPullLoadEnable(true).
		footerTv.setVisibility(View.GONE);
		footerTv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		footerView.addView(footerTv, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		addFooterView(footerView, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			setHeaderHeight(0);
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		// Clearing the flag lets a new enable start loading even when an earlier load never
		// reached stopLoadMore.
		loading = false;
		footerTv.setText("查看更多");
		footerTv.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			headerTipsTv.setText("下拉刷新");
			setHeaderHeight(0);
		}
	}

	public void stopLoadMore() {
		if (loading) {
			loading = false;
			footerTv.setText("查看更多");
		}
	}

	public void setRefreshTime(String time) {
		headerTimeTv.setText("最近更新：" + time);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (lastY == -1) {
			lastY = ev.getRawY();
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pullUp = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			// The layout height is the current opening, so a pull continues from wherever the
			// header stands.
			int visible = headerView.getLayoutParams().height;
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (visible > 0 || deltaY > 0)) {
				// Pulling down at the top opens the header at a damped pace.
				setHeaderHeight(Math.max(0, visible + (int) (deltaY / 1.8f)));
				// Damped pull: a finger moving 90 px down grows the header by 50 px; the tip
				// switches once the height passes headerHeight.
				headerTipsTv.setText(getHeaderHeight() > headerHeight ? "松开刷新数据" : "下拉刷新");
				// Pins the list to its top while the header grows.
				setSelection(0);
				// Consuming the move keeps the list itself from scrolling during the pull.
				return true;
			}
			if (pullLoadEnable && !loading && getLastVisiblePosition() == getCount() - 1) {
				// deltaY is negative when the finger moves up, so pullUp grows; e.g. 150 px up
				// with a threshold of 120 shows the release text.
				pullUp = Math.max(0, pullUp - deltaY);
				footerTv.setText(pullUp > headerHeight ? "松开载入更多" : "查看更多");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Reset so the next gesture seeds a fresh position.
			lastY = -1;
			if (!refreshing && getHeaderHeight() > 0) {
				// The list saw no moves of this pull: it must not take it for a tap on a row.
				ev.setAction(MotionEvent.ACTION_CANCEL);
				if (pullRefreshEnable && getHeaderHeight() > headerHeight && listener != null) {
					refreshing = true;
					headerTipsTv.setText("正在刷新...");
					// The header stays open at its full height until stopRefresh collapses it.
					setHeaderHeight(headerHeight);
					listener.onRefresh();
				} else {
					setHeaderHeight(0);
				}
			}
			if (pullUp > headerHeight) {
				startLoadMore();
			}
			// Cleared on every release, so pulls never add up across gestures.
			pullUp = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	private void startLoadMore() {
		// Shared by the footer tap and the upward pull, so both obey the same checks.
		if (pullLoadEnable && !loading && listener != null) {
			loading = true;
			footerTv.setText("正在加载...");
			listener.onLoadMore();
		}
	}

	private int getHeaderHeight() {
		return headerView.getLayoutParams().height;
	}

	private void setHeaderHeight(int height) {
		// ListView measures a row of height 0 as wrap_content, so the hidden header also hides
		// its content.
		headerContent.setVisibility(height > 0 ? View.VISIBLE : View.GONE);
		LayoutParams lp = (LayoutParams) headerView.getLayoutParams();
		lp.height = height;
		headerView.setLayoutParams(lp);
	}
}
