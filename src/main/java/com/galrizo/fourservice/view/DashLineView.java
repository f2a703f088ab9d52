/*
 * Draws one bitmap, scaled by a factor the caller sets, centred in whatever size the parent
 * grants. The bitmap comes from the bitmap constructor or, for XML inflation, from the line_bg
 * drawable. setScale changes the factor, and the half sizes it stores let onDraw centre the image
 * without a new measure pass.
 */
package com.galrizo.fourservice.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galrizo.fourservice.R;

/**
 * 仪表虚线
 */
public class DashLineView extends View{

	
	private Bitmap lineBmp;
	
	
	/**变型矩阵**/
	private Matrix matrix = new Matrix();
	/**缩放系数**/
	private float scale = 1.0f;
	/**涂抹工具**/
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	
	public DashLineView(Context context,Bitmap bmp) {
		super(context);
		this.lineBmp=  bmp;
		init(context);
	}
	
	public DashLineView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initResource(context,attrs);
	}

	public DashLineView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initResource(context,attrs);
	}
	
	private void initResource(Context context,AttributeSet attrs){
		
		TypedArray typedArray=  context.obtainStyledAttributes(attrs, R.styleable.dashBoardAttr);
		
		typedArray.recycle();
		
		init(context);
	}
	
	/**
	 * This loads line_bg unless a bitmap was supplied through the bitmap constructor.
	 */
	private void init(Context context){
		
		if (lineBmp == null) {
			lineBmp = BitmapFactory.decodeResource(getResources(), R.drawable.line_bg);
		}
	}
	/**
	 * Half the scaled bitmap size; onDraw subtracts these from the view centre.
	 */
	float bmpHalfWidth;
	float bmpHalfHeight;
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		
		int minHeight = getSuggestedMinimumHeight();
        int minWidth = getSuggestedMinimumWidth();

        int widthClac = getDefaultSize(minWidth, widthMeasureSpec);
        int heightClac = getDefaultSize(minHeight, heightMeasureSpec);
		
        int boardW = lineBmp.getWidth();
        int boardH = lineBmp.getHeight();
        
        // The half sizes use the scale at measure time. setScale recomputes them for a new scale.
        bmpHalfWidth = boardW * scale / 2;
        bmpHalfHeight = boardH * scale / 2;
        
        
        // This view keeps the parent's size as given rather than squaring it.
        setMeasuredDimension(widthClac, heightClac);
	}
	
	/**
	 * 设置缩放系数
	 * @param scale
	 */
	public void setScale(float scale){
		// Example: a 200×100 line at scale 1.5 gives halves of 150 and 75, which keeps the next
		// draw centred.
		this.scale = scale;
		bmpHalfWidth = lineBmp.getWidth() * scale / 2;
		bmpHalfHeight = lineBmp.getHeight() * scale / 2;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		int panCenterX = getWidth() / 2;
		int panCenterY = getHeight() / 2;
		matrix.reset();
		matrix.postScale(scale, scale);
		
		
		// Scaling first and then translating keeps the offsets in view pixels, so the scaled
		// image's centre lands on the view's centre.
		matrix.postTranslate(panCenterX - bmpHalfWidth, panCenterY - bmpHalfHeight);
		
		//平移和缩放
		canvas.drawBitmap(lineBmp, matrix, paint);
	}
}
