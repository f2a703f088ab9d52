package com.galrizo.fourservice.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * 下拉刷新插件
 */
public interface IPullDownElastic {
	 /**
	  * Interface fields are implicitly public static final, so these four distinct codes are
	  * shared by every implementer and caller.
	  */
	 int RELEASE_To_REFRESH = 0;
	 int PULL_To_REFRESH = 1;
	 int REFRESHING = 2;
	 int DONE = 3;
	/**
	 * 或得弹力View
	 * @return
	 */
	View getElasticLayout();
	/**
	 * 改变弹力当前状态
	 * @param status
	 * @param canRefresh
	 */
	void changeElasticState(int status,boolean canRefresh);
	/**
	 * 获取弹力顶部高度
	 * @return
	 */
	int getElasticHeight();
	/**
	 * 显示更新时间
	 * @param visiblity
	 */
	void showLastUpdate(int visiblity);
	/**
	 * 显示箭头
	 * @param visiblity
	 */
	void showArrow(int visiblity);
	/**
	 * 显示进度条
	 * @param visiblity
	 */
	void showProgressBar(int visiblity);
	/**
	 * 设置弹力顶部的文字说明
	 * @param text
	 */
	void setTips(String text);
	/**
	 * 设置上次更新的时间
	 * @param lastUpdateText
	 */
	void setLastUpdateText(String lastUpdateText);
	/**
	 * 启动逻辑View的动画效果
	 * @param animation
	 */
	void startAnimation(Animation animation);
	/**
	 * 清楚弹力逻辑部分的动画
	 */
	void clearAnimation();
	
}
