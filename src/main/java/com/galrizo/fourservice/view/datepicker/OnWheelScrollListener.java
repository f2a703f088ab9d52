package com.galrizo.fourservice.view.datepicker;

/**
 * Notified when the user starts and stops scrolling a wheel.
 */
public interface OnWheelScrollListener
{
	/***
	 * Callback method to be invoked when scrolling started.
	 */
	void onScrollingStarted(WheelView wheel);

	/**
	 * Callback method to be invoked when scrolling ended.
	 */
	void onScrollingFinished(WheelView wheel);
}
