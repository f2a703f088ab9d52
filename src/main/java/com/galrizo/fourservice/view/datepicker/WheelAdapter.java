package com.galrizo.fourservice.view.datepicker;

/**
 * Supplies a wheel's items. The pickers turn an index back into a value by adding the range start.
 */
public interface WheelAdapter
{ /**
   * Get items count
   * 
   * @return the count of wheel items
   */
	int getItemsCount();

	/**
	 * Get item by index
	 * 
	 * @param index
	 * @return the item text
	 */
	String getItem(int index);

	/**
	 * get current length
	 * 
	 * @return the maximum length of item in Wheel(FONT)
	 */
	int getMaximumLength();
}
