package com.galrizo.fourservice.view.datepicker;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical wheel of text items; the middle row is the current item. Dragging moves the
 * selection one item per row, a tap above or below the middle row moves it by one. Every change
 * of the current item, also through setCurrentItem, is reported to the changing listeners.
 */
public class WheelView extends View
{
	/** Item text size in px. */
	public int TEXT_SIZE = 24;
	private static final int VISIBLE_ITEMS = 5;

	private WheelAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private String label;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float downY;
	private float lastY;
	/** How far the rows are dragged from their resting place, in px. */
	private float scrollingOffset;

	public WheelView(Context context)
	{
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * The current index is kept, only pulled into the new range (day 31 becomes day 30 when the
	 * month has 30 days). Listeners are not told.
	 */
	public void setAdapter(WheelAdapter adapter)
	{
		this.adapter = adapter;
		int count = getCount();
		if (currentItem >= count)
		{
			currentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean cyclic)
	{
		this.cyclic = cyclic;
		invalidate();
	}

	public void setLabel(String label)
	{
		this.label = label;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem()
	{
		return currentItem;
	}

	/**
	 * An index out of range wraps round on a cyclic wheel and is pulled to the nearest end
	 * otherwise.
	 */
	public void setCurrentItem(int index)
	{
		int count = getCount();
		if (count == 0)
		{
			return;
		}
		if (cyclic)
		{
			index = ((index % count) + count) % count;
		}
		else
		{
			index = Math.max(0, Math.min(count - 1, index));
		}
		if (index == currentItem)
		{
			return;
		}
		int old = currentItem;
		currentItem = index;
		invalidate();
		for (OnWheelChangedListener l : changingListeners)
		{
			l.onChanged(this, old, index);
		}
	}

	public void addChangingListener(OnWheelChangedListener listener)
	{
		changingListeners.add(listener);
	}

	private int getCount()
	{
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	private int getItemHeight()
	{
		return TEXT_SIZE * 2;
	}

	private float getLabelWidth()
	{
		return label == null ? 0 : paint.measureText(label) + TEXT_SIZE / 2f;
	}

	private float getItemTextWidth()
	{
		int length = adapter == null ? 1 : Math.max(1, adapter.getMaximumLength());
		return paint.measureText("0") * length;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		paint.setTextSize(TEXT_SIZE);
		int width = (int) (getItemTextWidth() + getLabelWidth()) + TEXT_SIZE + getPaddingLeft() + getPaddingRight();
		int height = getItemHeight() * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		int itemHeight = getItemHeight();
		float centerY = getHeight() / 2f;
		paint.setTextSize(TEXT_SIZE);
		paint.setColor(0xFFDDEEFF);
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);

		int count = getCount();
		if (count == 0)
		{
			return;
		}
		Paint.FontMetrics fm = paint.getFontMetrics();
		float baseline = -(fm.ascent + fm.descent) / 2f;
		float textX = (getWidth() - getLabelWidth()) / 2f;
		paint.setTextAlign(Paint.Align.CENTER);
		int rows = getHeight() / itemHeight / 2 + 1;
		for (int i = -rows; i <= rows; i++)
		{
			int index = currentItem + i;
			if (cyclic)
			{
				index = ((index % count) + count) % count;
			}
			else if (index < 0 || index >= count)
			{
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null)
			{
				continue;
			}
			paint.setColor(i == 0 ? 0xFF000000 : 0xFF888888);
			canvas.drawText(text, textX, centerY + i * itemHeight + scrollingOffset + baseline, paint);
		}
		if (label != null)
		{
			paint.setColor(0xFF000000);
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(label, textX + getItemTextWidth() / 2f + TEXT_SIZE / 4f, centerY + baseline, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		if (!isEnabled() || getCount() == 0)
		{
			return false;
		}
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			downY = lastY = event.getY();
			if (getParent() != null)
			{
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			drag(event.getY() - lastY);
			lastY = event.getY();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			drag(event.getY() - lastY);
			scrollingOffset = 0;
			// A tap (no real drag) above or below the middle row moves by one item.
			if (event.getAction() == MotionEvent.ACTION_UP && Math.abs(event.getY() - downY) < getItemHeight() / 4f)
			{
				float fromCenter = event.getY() - getHeight() / 2f;
				if (Math.abs(fromCenter) > getItemHeight() / 2f)
				{
					setCurrentItem(currentItem + (fromCenter > 0 ? 1 : -1));
				}
			}
			invalidate();
			break;
		}
		return true;
	}

	/**
	 * Moves the rows by dy px; each half row passed makes the next item current. Dragging down
	 * brings earlier items to the middle.
	 */
	private void drag(float dy)
	{
		int itemHeight = getItemHeight();
		scrollingOffset += dy;
		while (scrollingOffset > itemHeight / 2f)
		{
			if (!cyclic && currentItem == 0)
			{
				scrollingOffset = 0;
				break;
			}
			scrollingOffset -= itemHeight;
			setCurrentItem(currentItem - 1);
		}
		while (scrollingOffset < -itemHeight / 2f)
		{
			if (!cyclic && currentItem == getCount() - 1)
			{
				scrollingOffset = 0;
				break;
			}
			scrollingOffset += itemHeight;
			setCurrentItem(currentItem + 1);
		}
		invalidate();
	}
}
