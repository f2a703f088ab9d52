package com.galrizo.fourservice.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 开关按钮. A tap flips NowChoose first and then calls the listener with the new state.
 * setChecked only sets the state and never calls the listener. While not change-able, taps do
 * nothing.
 */
public class SlipButton extends View {

	/** The current state; already the new one when the listener runs. */
	public boolean NowChoose = false;
	private boolean changeAble = true;
	private String name;
	private OnChangedListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SlipButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setClickable(true);
	}

	public void setChecked(boolean checked) {
		NowChoose = checked;
		invalidate();
	}

	public void setChangeAble(boolean changeAble) {
		this.changeAble = changeAble;
		invalidate();
	}

	/**
	 * name is handed back to the listener as its first argument.
	 */
	public void setOnChangedListener(String name, OnChangedListener listener) {
		this.name = name;
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		boolean handled = super.performClick();
		if (!changeAble) {
			return handled;
		}
		NowChoose = !NowChoose;
		invalidate();
		if (listener != null) {
			listener.OnChanged(name, NowChoose);
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		setMeasuredDimension(resolveSize((int) (56 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float r = h / 2f;
		// Green track when on, grey when off; paler while it cannot be changed.
		paint.setColor(NowChoose ? 0xFF2E9E44 : 0xFF8A8A8A);
		paint.setAlpha(changeAble ? 255 : 110);
		canvas.drawRoundRect(new RectF(0, 0, w, h), r, r, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(NowChoose ? w - r : r, r, r - 3, paint);
		paint.setTextSize(h * 0.45f);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fm = paint.getFontMetrics();
		canvas.drawText(NowChoose ? "开" : "关", NowChoose ? (w - h) / 2f : (w + h) / 2f,
				r - (fm.ascent + fm.descent) / 2f, paint);
	}
}
