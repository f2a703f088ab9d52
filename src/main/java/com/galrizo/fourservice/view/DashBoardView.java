/*
 * A dial view that draws a scaled board bitmap, a needle bitmap rotated about the view centre, and
 * two centred text lines below the centre. Each constructor calls init, which starts a background
 * thread. That thread polls the volatile angle fields and steps currAgle toward targetAgle,
 * calling postInvalidate so onDraw repaints on the UI thread. Callers request an angle through
 * startNeedleRotate, which stores it in tempAgle; the thread adopts it as targetAgle only between
 * sweeps. onMeasure has to run before onDraw because it sets the square size, half sizes and scale
 * factors that drawing uses.
 */
package com.galrizo.fourservice.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.galrizo.fourservice.R;

/**
 * 油耗仪表
 */
public class DashBoardView extends View implements Runnable {

	/**
	 * When true, onMeasure sizes the view through getMeasureWidth and getMeasureHeight; otherwise
	 * it uses getDefaultSize. XML inflation reads this from attribute index 3, defaulting to
	 * false.
	 */
	private boolean showAsMost = true;
	private boolean showValueTxt = true;

	private int targetLength;
	private OnScalChangeListener scalChangeListener;
	int startAgel;
	/**
	 * These are volatile because the animation thread writes currAgle and targetAgle while the UI
	 * thread reads currAgle in onDraw and writes tempAgle. targetAgle is the sweep in progress,
	 * tempAgle the latest request and currAgle the drawn angle, all in degrees.
	 */
	volatile int targetAgle;
	volatile int currAgle = 0;
	volatile int tempAgle;
	/**
	 * Pause after each pass of the polling loop: 0 right after a new request is adopted, 1000 ms
	 * when idle.
	 */
	volatile int sleepTime;
	int boardHalfWidth;
	int boardHalfHeight;

	/** 变型矩阵 **/
	private Matrix matrix = new Matrix();
	/** 缩放系数 根据图片大小 */
	private float xScale;
	/** 缩放系数 */
	private float yScale;

	/** 涂抹工具 **/
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/** 图标名称 **/
	private String typeInfo = "总里程";
	private String valueInfo = "获取中...";
	private int valueInfoColor = Color.rgb(242, 29, 36);

	private int textSize = 13;
	private int valueTextSize = 0;

	private Bitmap boardBmp;
	private Bitmap needleBmpc;

	/**
	 * boardBmp is read in onMeasure and onDraw, so it must not be null.
	 */
	public DashBoardView(Context context, Bitmap bmp1, Bitmap bmp2) {
		super(context);
		this.boardBmp = bmp1;
		this.needleBmpc = bmp2;
		init(context);
	}

	public DashBoardView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initResource(context, attrs);
	}

	public DashBoardView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initResource(context, attrs);
	}

	private void initResource(Context context, AttributeSet attrs) {

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.dashBoardAttr);

		// Indexes follow the dashBoardAttr styleable: 0 board drawable, 1 needle drawable, 2
		// showValueTxt, 3 showAsMost, 4 type text.
		int panResID = typedArray.getResourceId(0, -1);
		int needleResId = typedArray.getResourceId(1, -1);
		showAsMost = typedArray.getBoolean(3, false);
		showValueTxt = typedArray.getBoolean(2, true);

		String typeVale = typedArray.getString(4);

		// An absent or empty type text becomes an empty string, which onDraw then skips.
		if (TextUtils.isEmpty(typeVale)) {
			typeVale = "";
		}

		typeInfo = typeVale;

		// Every value is copied out before recycle, because the TypedArray must not be read after
		// it.
		typedArray.recycle();

		boardBmp = BitmapFactory.decodeResource(getResources(), panResID);
		needleBmpc = BitmapFactory.decodeResource(getResources(), needleResId);

		init(context);

		float scale = context.getResources().getDisplayMetrics().density;

		// Converts the default of 13 with display density, e.g. 13 × 1.5 + 0.5 gives 20 px at
		// density 1.5. A size passed later to setTextSize is used as raw pixels.
		textSize = sp2px(textSize, scale);
	}

	public int sp2px(float spValue, float fontScale) {
		return (int) (spValue * fontScale + 0.5f);
	}

	private void init(Context context) {

		// Each view instance starts its own thread running the polling loop in run().
		new Thread(this).start();
	}

	public int getValueTextSize() {
		return valueTextSize;
	}

	public void setValueTextSize(int valueTextSize) {
		this.valueTextSize = valueTextSize;
		invalidate();
	}

	public void startNeedleRotate(int endAgle) {
		// Setting targetAgle to 0 makes the thread sweep the needle back to zero before it adopts
		// tempAgle, unless the thread overwrites targetAgle first. The thread may be in a sleep of
		// up to 1000 ms, so the sweep can start late.
		tempAgle = endAgle;
		targetAgle = 0;
		sleepTime = 0;
	}

	/**
	 * 设置类型文案
	 * 
	 * @param typeInfo
	 */
	public void setTypeText(String typeInfo) {
		this.typeInfo = typeInfo;
		invalidate();
	}

	/**
	 * 设置描述文案
	 * 
	 * @param valueInfo
	 */
	public void setValueText(String valueInfo) {
		this.valueInfo = valueInfo;
		invalidate();
	}

	public void setValueTxtColor(int colorValue) {
		valueInfoColor = colorValue;
		invalidate();
	}

	public void setTextSize(int size) {
		this.textSize = size;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int minHeight = getSuggestedMinimumHeight();
		int minWidth = getSuggestedMinimumWidth();

		int widthClac = getDefaultSize(minWidth, widthMeasureSpec);
		int heightClac = getDefaultSize(minHeight, heightMeasureSpec);

		int boardW = boardBmp.getWidth();
		int boardH = boardBmp.getHeight();

		// Both paths give the spec size under EXACTLY or AT_MOST. They differ only for
		// UNSPECIFIED: getDefaultSize falls back to the suggested minimum, while the helpers use
		// the empty-text width plus padding.
		if (!showAsMost) {

			// 如果不是充满父容器 则应取的不被遮盖的尺寸
			targetLength = Math.min(heightClac, widthClac);
		} else {

			int w = getMeasureWidth(widthMeasureSpec);
			int h = getMeasureHeight(heightMeasureSpec);

			targetLength = Math.min(w, h);
		}

		boardHalfHeight = boardHalfWidth = targetLength / 2;

		// Stretches the board to fill the square. For example, a 600×400 board in a 300 px square
		// gives xScale 0.5 and yScale 0.75.
		xScale = targetLength * 1.0f / boardW;
		yScale = targetLength * 1.0f / boardH;

		// Listeners get yScale, the same value getScale returns, on every measure pass.
		if (scalChangeListener != null) {
			scalChangeListener.onScaleChanged(yScale);
		}
		setMeasuredDimension(targetLength, targetLength);

	}

	private int getMeasureHeight(int heightMeasureSpec) {
		int result = 0;
		int specSize = MeasureSpec.getSize(heightMeasureSpec);
		int specMode = MeasureSpec.getMode(heightMeasureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// We were told exactly how big to be
			result = specSize;
		} else if (specMode == MeasureSpec.UNSPECIFIED) {
			// Set the height based on the text height
			result = (int) paint.measureText("") + getPaddingLeft()
					+ getPaddingRight();
		} else {
			// Respect AT_MOST value
			result = specSize;
		}
		System.out.println("Height size:" + specSize);
		System.out.println("Height mode:" + specMode);
		return result;
	}

	private int getMeasureWidth(int widthMeasureSpec) {
		int result = 0;
		int specSize = MeasureSpec.getSize(widthMeasureSpec);
		int specMode = MeasureSpec.getMode(widthMeasureSpec);

		if (specMode == MeasureSpec.EXACTLY) {
			// We were told exactly how big to be
			result = specSize;
		} else if (specMode == MeasureSpec.UNSPECIFIED) {
			// Set the width based on the text width
			result = (int) paint.measureText("") + getPaddingTop()
					+ getPaddingBottom();
		} else {
			// Respect AT_MOST value
			result = specSize;
		}
		System.out.println("Width size:" + specSize);
		System.out.println("Width mode:" + specMode);
		return result;

	}

	public void setScaleChangeListener(OnScalChangeListener scalChangeListener) {
		this.scalChangeListener = scalChangeListener;
	}

	public float getScale() {
		return yScale;
	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		int panCenterX = getWidth() / 2;
		int panCenterY = getHeight() / 2;
		// The matrix is reused, and post operations accumulate, so it is reset on every frame.
		matrix.reset();
		matrix.postScale(xScale, yScale);

		// Centres the scaled board. With the view measured square, this offset is normally zero.
		matrix.postTranslate(panCenterX - boardHalfWidth, panCenterY
				- boardHalfHeight);
		canvas.drawBitmap(boardBmp, matrix, paint);

		// 旋转
		canvas.save();
		// Rotates by currAgle degrees about the view centre. The needle reuses the board's matrix,
		// so it is scaled by the board's factors and its top-left corner meets the board's.
		canvas.rotate(currAgle, panCenterX, panCenterY);

		canvas.drawBitmap(needleBmpc, matrix, paint);
		canvas.restore();

		paint.setColor(Color.WHITE);

		if (!TextUtils.isEmpty(typeInfo)) {
			paint.setTextSize(textSize);
			float tW = paint.measureText(typeInfo);

			// The baseline sits a third of the half height below the centre, plus half the text
			// size.
			canvas.drawText(typeInfo, panCenterX - tW / 2, panCenterY
					+ boardHalfHeight / 3 + textSize / 2, paint);
		}

		if (valueInfo != null && showValueTxt) {

			// With valueTextSize at 0, the value keeps the paint's current size, which is textSize
			// when the type line was drawn just before.
			if (valueTextSize > 0)
				paint.setTextSize(valueTextSize);

			paint.setColor(Color.RED);

			float fontSize = paint.getTextSize();

			float tW = paint.measureText(valueInfo);

			// The baseline is one font height plus 1 px below the type line's baseline.
			canvas.drawText(valueInfo, panCenterX - tW / 2, panCenterY
					+ boardHalfHeight / 3 + textSize / 2 + fontSize + 1, paint);
		}
	}

	public interface OnScalChangeListener {
		void onScaleChanged(float scal);
	}

	@Override
	public void run() {

		while (true) {
			System.out.println("target:" + targetAgle + ";curraAgl:"
					+ currAgle);
			// The step grows by one every 50 ms, so the needle speeds up. For example, 0 to 10
			// visits 1, 3, 6 and 10; the next step overshoots to 15 and is clamped to 10, which
			// ends the sweep.
			if (targetAgle != currAgle) {
				if (currAgle > targetAgle) {
					int temp = 1;
					// Downward mirror of the sweep: 10 to 0 visits 9, 7, 4 and 0, then the step to
					// -5 is clamped to 0.
					while (currAgle >= targetAgle) {
						currAgle -= temp;
						if (currAgle < targetAgle) {
							currAgle = targetAgle;
							postInvalidate();
							break;
						} else {

							postInvalidate();
							temp++;
							try {
								Thread.sleep(50);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					int temp = 1;
					while (currAgle <= targetAgle) {
						currAgle += temp;

						if (currAgle > targetAgle) {
							currAgle = targetAgle;

							postInvalidate();
							break;
						} else {

							postInvalidate();
							temp++;
							try {
								Thread.sleep(50);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}

				}
			}

			// tempAgle is adopted only after the sweep loops exit, so a new request waits for the
			// current sweep to finish.
			if (tempAgle != targetAgle) {
				targetAgle = tempAgle;
				sleepTime = 0;

			} else {
				sleepTime = 1000;
			}

			try {
				Thread.sleep(sleepTime);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Returns the angle one fixed 4-degree step from currAgle toward targetAgle without passing
	 * it, then clamps to 0..240. For example, (100, 98) gives 98 and (238, 300) gives 240.
	 */
	public int setMatrixInfo(int currAgle, int targetAgle) {

		int caclAgle = 0;

		if (currAgle > targetAgle) {
			caclAgle = currAgle - 4;

			if (caclAgle < targetAgle) {
				caclAgle = targetAgle;
			}

		} else {

			caclAgle = currAgle + 4;

			if (caclAgle > targetAgle) {
				caclAgle = targetAgle;
			}
		}

		if (caclAgle < 0) {
			caclAgle = 0;
		} else if (caclAgle > 240) {
			caclAgle = 240;
		}

		return caclAgle;
	}
}
