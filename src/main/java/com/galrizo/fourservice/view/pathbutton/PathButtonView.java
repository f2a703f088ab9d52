/*
 * Compound view that inflates R.layout.pathbutton into itself and exposes its mytext TextView for
 * setting the label; only the one-argument constructor centres that text.
 */
package com.galrizo.fourservice.view.pathbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrizo.fourservice.R;

public class PathButtonView extends LinearLayout {

	TextView myText;
	
	public PathButtonView(Context context) {
		super(context);
		LayoutInflater inflater = LayoutInflater.from(context);
		LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.pathbutton, this,
				true);
		myText = (TextView) layout.findViewById(R.id.mytext);
		//设置TextView文字居中
		myText.setGravity(Gravity.CENTER);
	}

	public PathButtonView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with attachToRoot true returns this view itself, so mytext is found among the
		// newly added children.
		myText = (TextView) inflater.inflate(R.layout.pathbutton, this,
				true).findViewById(R.id.mytext);
	}
	//自定义TextView的Text
	public void setMyText(String myTextString){
		myText.setText(myTextString);
	}

}
