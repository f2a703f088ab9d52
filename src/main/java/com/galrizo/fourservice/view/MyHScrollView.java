/*
 * A HorizontalScrollView with the three usual constructors, so layouts can inflate it, plus an
 * observer interface whose method takes new and old scroll positions.
 */
package com.galrizo.fourservice.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * 横向滚动视图，滚动位置可同步给其他行
 */
public class MyHScrollView extends HorizontalScrollView {

	public MyHScrollView(Context context) {
		super(context);
	}

	public MyHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 滚动位置变化的观察者
	 */
	public interface ScrollViewObserver {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}
}
