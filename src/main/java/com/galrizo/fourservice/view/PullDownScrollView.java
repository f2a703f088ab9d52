/*
 * A vertical LinearLayout that puts a pull-down header above its content. setPullDownElastic adds
 * the header as child 0 with a negative top margin so it sits out of sight. Touch handling
 * intercepts a downward drag when the content is at its top, moves the header by changing that
 * margin, and on release either starts a refresh or collapses. finishRefresh is what ends a
 * refresh; until then the header stays open and touches pass to the children.
 */
package com.galrizo.fourservice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * 下拉刷新的容器：头部(IPullDownElastic)在上，内容(如ScrollView)在下。
 * 内容在顶部时向下拉出头部，拉过头部高度后松开即刷新。
 */
public class PullDownScrollView extends LinearLayout {

	/**
	 * 刷新监听
	 */
	public interface RefreshListener {
		void onRefresh(PullDownScrollView view);
	}

	private RefreshListener refreshListener;
	private IPullDownElastic elastic;
	private View elasticView;
	private int elasticHeight;
	/**
	 * One of the IPullDownElastic states; setState is the only place that changes it after setup,
	 * so the header is told of every change.
	 */
	private int state = IPullDownElastic.DONE;
	private boolean dragging;
	private float startY;
	/**
	 * A drag must pass this many pixels before it counts, so taps and small jitters still reach
	 * the content.
	 */
	private final int touchSlop;

	public PullDownScrollView(Context context) {
		this(context, null);
	}

	public PullDownScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setRefreshListener(RefreshListener listener) {
		this.refreshListener = listener;
	}

	/**
	 * 设置下拉头部，放在最上面并隐藏在顶部之外
	 */
	public void setPullDownElastic(IPullDownElastic elastic) {
		// Setting a new header replaces the old one instead of stacking another.
		if (elasticView != null) {
			removeView(elasticView);
		}
		this.elastic = elastic;
		elasticView = elastic.getElasticLayout();
		elasticHeight = elastic.getElasticHeight();
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, elasticHeight);
		// A negative margin equal to its height pushes the header fully above the visible area.
		lp.topMargin = -elasticHeight;
		addView(elasticView, 0, lp);
		state = IPullDownElastic.DONE;
		elastic.changeElasticState(state, refreshListener != null);
	}

	/**
	 * 结束刷新，收起头部并显示上次刷新时间；没有在刷新时也可调用
	 */
	public void finishRefresh(String lastUpdateText) {
		// Safe to call before any header is set; it does nothing then.
		if (elastic == null) {
			return;
		}
		elastic.setLastUpdateText(lastUpdateText);
		elastic.showLastUpdate(View.VISIBLE);
		setState(IPullDownElastic.DONE);
		setElasticOffset(0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While refreshing, nothing is intercepted and the content scrolls normally.
		if (elastic == null || state == IPullDownElastic.REFRESHING) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward move past the slop while the content cannot scroll up starts a pull;
			// returning true then sends the rest of the gesture to onTouchEvent.
			if (ev.getY() - startY > touchSlop && contentAtTop()) {
				dragging = true;
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (elastic == null || state == IPullDownElastic.REFRESHING) {
			return super.onTouchEvent(ev);
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// The header follows the finger at half speed.
			int offset = (int) Math.max(0, (ev.getY() - startY) / 2);
			setElasticOffset(offset);
			setState(offset >= elasticHeight ? IPullDownElastic.RELEASE_To_REFRESH
					: IPullDownElastic.PULL_To_REFRESH);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			// Without a listener, a pull past the threshold just collapses back, as a short pull
			// does.
			if (state == IPullDownElastic.RELEASE_To_REFRESH && refreshListener != null) {
				// The header stays fully open until finishRefresh closes it.
				setElasticOffset(elasticHeight);
				setState(IPullDownElastic.REFRESHING);
				refreshListener.onRefresh(this);
			} else {
				setElasticOffset(0);
				setState(IPullDownElastic.DONE);
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}

	private boolean contentAtTop() {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child != elasticView) {
				// The first child other than the header is taken as the content; being unable to
				// scroll up means it is at its top.
				return !child.canScrollVertically(-1);
			}
		}
		// With no content, a pull is always allowed.
		return true;
	}

	private void setState(int newState) {
		// The header is only told when the state really changes, not on every move event.
		if (state != newState) {
			state = newState;
			elastic.changeElasticState(state, refreshListener != null);
		}
	}

	/** offset 0 hides the header, elasticHeight shows all of it. */
	private void setElasticOffset(int offset) {
		LayoutParams lp = (LayoutParams) elasticView.getLayoutParams();
		// Offset 0 gives a margin of minus the height (hidden), offset equal to the height gives 0
		// (fully shown).
		lp.topMargin = offset - elasticHeight;
		elasticView.setLayoutParams(lp);
	}
}
