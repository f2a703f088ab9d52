/*
 * Receives a wheel's old and new item indices; implementations here read newValue as an index.
 */
package com.galrizo.fourservice.view.datepicker;

public interface OnWheelChangedListener
{
	void onChanged(WheelView wheel, int oldValue, int newValue);

}
