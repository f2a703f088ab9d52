/*
 * A square view that draws a coloured ring, with a type label above a horizontal line and a value
 * label below it. onMeasure picks the smaller granted side and derives the radius from it. onDraw
 * scales both text sizes from that radius, so the labels grow with the view. The setters replace
 * the texts or colour and request a redraw.
 */
package com.galrizo.fourservice.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.galrizo.fourservice.R;

/**
 * 油耗环状图
 */
public class OilRingView extends View{
	
	int ringColor;
	int strokeWidth = 5;
	float radiuLength;
	int textColor = Color.rgb(136, 137, 137);
	
	
	/**涂抹工具**/
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**图标名称**/
	private String typeInfo = "";
	private String valueInfo = "";
	private int valueInfoColor = Color.rgb(242, 29, 36);
	
	 
	public OilRingView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initResource(context,attrs);
	}

	public OilRingView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initResource(context,attrs);
	}
	
	private void initResource(Context context,AttributeSet attrs){
		
		TypedArray typedArray=  context.obtainStyledAttributes(attrs, R.styleable.ringViewAttr);
		ringColor = typedArray.getColor(0, Color.rgb(1, 173, 253));
		typeInfo = typedArray.getString(1);
		valueInfo = typedArray.getString(2);
		typedArray.recycle();
		
		// Absent attributes become empty strings, so measureText and drawText in onDraw receive
		// non-null text.
		if(typeInfo == null) typeInfo = "";
		if(valueInfo == null) valueInfo = "";
		
		paint.setStyle(Paint.Style.STROKE);
		
		paint.setTextSize(strokeWidth);
		
	}
	/**
	 * 设置类型文案
	 * @param typeInfo
	 */
	public void setTypeText(String typeInfo){
		this.typeInfo = typeInfo;
		invalidate();
	}
	
	/**
	 * 设置描述文案
	 * @param valueInfo
	 */
	public void setValueText(String valueInfo){
		// A null value is ignored and the old text is kept, whereas setTypeText stores its
		// argument as given.
		if(valueInfo == null) return;
		this.valueInfo = valueInfo;
		invalidate();
	}
	
	
	public String getValueText(){
		return this.valueInfo;
	}
	
	public void setValueTxtColor(int colorValue){
		this.valueInfoColor = colorValue;
		invalidate();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
	
		int minHeight = getSuggestedMinimumHeight();
        int minWidth = getSuggestedMinimumWidth();

        int widthClac = getDefaultSize(minWidth, widthMeasureSpec);
        int heightClac = getDefaultSize(minHeight, heightMeasureSpec);
        
        // Takes the smaller side. For example, 300×200 gives a 200 px square and a radius of 200/2
        // − 5 = 95, which keeps the stroke inside the bounds.
        heightClac = heightClac >= widthClac ? widthClac:heightClac;
        radiuLength = heightClac / 2 - strokeWidth;
        
        setMeasuredDimension(heightClac, heightClac);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		int centerX = getWidth() / 2;
		int centerY = getHeight() / 2;
		
		paint.setColor(ringColor);
		paint.setStrokeWidth(strokeWidth);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
		
		canvas.drawCircle(centerX, centerY, radiuLength, paint);
		
		// reset puts the paint back to fill style, so the labels are filled rather than outlined.
		paint.reset();
		paint.setAntiAlias(true);
		paint.setColor(textColor);
		// Type text is three fifths of the radius, e.g. 57 px at radius 95, with its baseline 2 px
		// above the centre.
		float typeSize = 3 * radiuLength / 5;
		paint.setTextSize(typeSize);
		float tW = paint.measureText(typeInfo);
		
		canvas.drawText(typeInfo, centerX - tW / 2, (centerY - 2), paint);
		
		// The divider spans the width, minus 4 px plus the stroke width at each end.
		canvas.drawLine(4+strokeWidth, centerY, centerX * 2 - 4 - strokeWidth, centerY, paint);
		
		// Value text is a third of the radius, with its baseline one text height plus 2 px below
		// the centre so it sits under the line.
		float valueSize = radiuLength / 3;
		paint.setTextSize(valueSize);
		float valueW = paint.measureText(valueInfo);
		
		canvas.drawText(valueInfo, centerX - valueW / 2, (centerY + 2 + valueSize), paint);
		
	}
}
