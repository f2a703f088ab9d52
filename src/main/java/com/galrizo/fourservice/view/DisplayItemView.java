/*
 * A RelativeLayout that inflates display_item_layout as its child and fills its icon, name and
 * value from displayItemAttr attributes. init has to run before the attributes are read, because
 * it looks up the three child views that initResource and both setters write into.
 */
package com.galrizo.fourservice.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galrizo.fourservice.R;

/**
 * 显示项的自定义视图
 */
public class DisplayItemView extends RelativeLayout{

	TextView itemValueTv;
	TextView itemNameTV;
	ImageView itemIcoImg;
	
	public DisplayItemView(Context context, AttributeSet arr, int style) {
		super(context,arr,style);
		initResource(context, arr);
	}
	
	public DisplayItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initResource(context, attrs);
	}
	
	private void initResource(Context context, AttributeSet attrs) {
		
		init(context);
		
		TypedArray ta=  context.obtainStyledAttributes(attrs, R.styleable.displayItemAttr);
		
		// Index 0 is the icon, 1 the name and 2 the value; a missing text becomes an empty string.
		int icoImg = ta.getResourceId(0, -1);
		
		itemIcoImg.setImageResource(icoImg);
		
		String itemName = ta.getString(1);
		String itemValue = ta.getString(2);
		
		if(itemName == null) itemName="";
		if(itemValue == null) itemValue = "";
		
		itemNameTV.setText(itemName);
		itemValueTv.setText(itemValue);
		
		ta.recycle();
	}

	/**
	 * 获取相应的子视图 并查找到相应的id
	 * @param context
	 */
	private void init(Context context){
		// Inflated with no parent and then added, so the XML root's layout parameters are not
		// applied.
		View mView =  LayoutInflater.from(context).inflate(R.layout.display_item_layout, null);
		this.addView(mView);
		itemNameTV = (TextView)mView.findViewById(R.id.display_name);
		itemValueTv = (TextView)mView.findViewById(R.id.display_value);
		itemIcoImg = (ImageView)mView.findViewById(R.id.display_ico);
	}
	
	/**
	 * 设置文本内容
	 * @param text
	 */
	public void setItemName(String text){
		
		// Null or empty text is shown as empty and logged as an error under the tag seg, as in
		// setItemValue.
		if(TextUtils.isEmpty(text)){
			text = "";
			Log.e("seg", this.getClass().getName()+"name值为空");
		}
		itemNameTV.setText(text);
		invalidate();
	}
	/**
	 * 设置后方内容
	 * @param text
	 */
	public void setItemValue(String text){
		if(TextUtils.isEmpty(text)){
				text = "";
				Log.e("seg", this.getClass().getName()+"value值为空");
		}
		itemValueTv.setText(text);
		invalidate();
	}
}
