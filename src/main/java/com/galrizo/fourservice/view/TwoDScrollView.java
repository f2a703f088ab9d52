/*
 * Lets one child be dragged in both directions inside this frame. A move past the touch slop is
 * taken from the children by onInterceptTouchEvent, after which onTouchEvent scrolls by the
 * finger's travel on each move, and scrollTo keeps the scroll inside the child. When linked with
 * role 2, every change of horizontal scroll is copied to the linked view, which keeps its own
 * vertical scroll; any other role copies nothing.
 */
package com.galrizo.fourservice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 横竖两个方向都可拖动的滚动视图(只放一个子视图)。
 * 可以与另一个TwoDScrollView关联：内容(角色2)横向滚动时，表头(角色1)跟着横向滚动。
 */
public class TwoDScrollView extends FrameLayout {

	/**
	 * The only role value the code acts on; role 1 is only ever the receiving side.
	 */
	private static final int ROLE_CONTENT = 2;

	private boolean scrollable = true;
	private TwoDScrollView linkedView;
	private int role;
	private float lastX, lastY;
	private boolean dragging;
	/**
	 * Least finger travel in px before a move counts as a drag rather than a tap on a child.
	 */
	private final int touchSlop;

	public TwoDScrollView(Context context) {
		this(context, null);
	}

	public TwoDScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 是否允许用户拖动
	 */
	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	/**
	 * 关联另一个滚动视图
	 * @param other 关联的视图
	 * @param role 本视图的角色：1 表头，2 内容
	 */
	public void setConfigurationAttr(TwoDScrollView other, int role) {
		this.linkedView = other;
		this.role = role;
	}

	@Override
	protected void measureChild(View child, int parentWidthMeasureSpec, int parentHeightMeasureSpec) {
		measureChildWithMargins(child, parentWidthMeasureSpec, 0, parentHeightMeasureSpec, 0);
	}

	@Override
	protected void measureChildWithMargins(View child, int parentWidthMeasureSpec, int widthUsed,
			int parentHeightMeasureSpec, int heightUsed) {
		// The child takes its own size in both directions; a wrap_content height is measured
		// without a limit, so grids show all their rows.
		LayoutParams lp = (LayoutParams) child.getLayoutParams();
		// MATCH_PARENT and WRAP_CONTENT are both negative, so either one lets the child be as wide
		// as it wants.
		int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int heightSpec = lp.height >= 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		child.measure(widthSpec, heightSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!scrollable) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Reseeding the last position here makes the first scroll step start from this point,
			// so the content does not jump by the slop.
			if (Math.abs(ev.getX() - lastX) > touchSlop || Math.abs(ev.getY() - lastY) > touchSlop) {
				dragging = true;
				lastX = ev.getX();
				lastY = ev.getY();
			}
			break;
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!scrollable) {
			return false;
		}
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = ev.getX();
			lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Scroll moves against the finger: lastX 100 and a move to x 80 add 20 to scrollX.
			scrollTo(getScrollX() + (int) (lastX - ev.getX()), getScrollY() + (int) (lastY - ev.getY()));
			lastX = ev.getX();
			lastY = ev.getY();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragging = false;
			return true;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void scrollTo(int x, int y) {
		// The scroll stays within the child.
		if (getChildCount() > 0) {
			View child = getChildAt(0);
			// With a child 1000 px wide and 400 px of room inside the padding, maxX is 600; a
			// child narrower than the room gives 0.
			int maxX = Math.max(0, child.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
			int maxY = Math.max(0, child.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
			x = Math.max(0, Math.min(x, maxX));
			y = Math.max(0, Math.min(y, maxY));
		}
		super.scrollTo(x, y);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Vertical-only changes are not passed on; the linked view clamps the value again to its
		// own child.
		if (role == ROLE_CONTENT && linkedView != null && l != oldl) {
			linkedView.scrollTo(l, linkedView.getScrollY());
		}
	}
}
