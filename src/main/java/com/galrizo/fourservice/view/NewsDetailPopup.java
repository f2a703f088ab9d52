/*
 * Holds fields for a news popup: its view, the window, a context and the main activity, with no
 * behaviour.
 */
package com.galrizo.fourservice.view;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import com.galrizo.fourservice.activity.MainActivity;

/**
 * 新闻内容的弹出窗口
 */
public class NewsDetailPopup {

	View popunwindwow;
	PopupWindow mPopupWindow;
	Context context;
	MainActivity mainActivity;
}
