/*
 * Draws the upper half of a wide ellipse as a stroked arc coloured by a radial gradient. Every
 * constructor ends in init, which sets the stroke style and width. The oval is built from the
 * canvas size on the first draw and reused after that.
 */
package com.galrizo.fourservice.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.tools.CommonTool;

public class DashArcView extends View {
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval;
	private int strokWidth;

	public DashArcView(Context context, Bitmap lineBmp) {
		super(context);
		init(context);
	}

	public DashArcView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initResource(context, attrs);
	}

	public DashArcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResource(context, attrs);
	}

	private void initResource(Context ctx, AttributeSet attrs) {
		TypedArray ta = ctx.obtainStyledAttributes(attrs,
				R.styleable.dashBoardAttr);
		ta.recycle();
		init(ctx);
	}

	private void init(Context ctx) {
		paint.setColor(Color.RED);
		paint.setStyle(Paint.Style.STROKE);
		strokWidth = CommonTool.dip2px(ctx, 5);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int minw = getSuggestedMinimumHeight();
		final int measuredHeight = getSuggestedMinimumWidth();

		int w = getDefaultSize(measuredHeight, widthMeasureSpec);
		int h = getDefaultSize(minw, heightMeasureSpec);
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int cx = this.getWidth() / 2;
		int cy = this.getHeight() / 2;
		// The ellipse runs from minus half to one and a half times the width, twice as wide as the
		// view, so only its flatter middle shows. Its top is set down by the stroke width plus 5
		// so the stroke is not cut off at the top edge.
		if (oval == null) {
			oval = new RectF(-canvas.getWidth() / 2, this.strokWidth + 5,
					canvas.getWidth() + canvas.getWidth() / 2,
					canvas.getHeight());
		}
		paint.setStrokeWidth(strokWidth);
		// Centred at the top middle with a radius of half the width: the arc is dark near its peak
		// and, through CLAMP, flat light blue beyond that radius toward the sides.
		RadialGradient gradient = new RadialGradient(cx, 0, cx,
				Color.rgb(12, 44, 61), Color.rgb(42, 155, 214), Shader.TileMode.CLAMP);
		paint.setShader(gradient);
		// Starting at 180 degrees (nine o'clock) and sweeping 180 clockwise through the top traces
		// the upper half.
		canvas.drawArc(oval, 180, 180, false, paint);
	}
}
