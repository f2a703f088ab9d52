/*
 * Serves the numbers minValue..maxValue to a wheel: the count is max − min + 1 and index i gives
 * min + i, with null outside that range.
 */
package com.galrizo.fourservice.view.datepicker;

/**
 * Wheel items are the numbers minValue..maxValue; index 0 is minValue.
 */
public class NumericWheelAdapter implements WheelAdapter
{
	private int minValue;
	private int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue)
	{
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount()
	{
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index)
	{
		if (index >= 0 && index < getItemsCount())
		{
			return String.valueOf(minValue + index);
		}
		return null;
	}

	@Override
	public int getMaximumLength()
	{
		// Counts characters including a minus sign: -10..5 gives 3.
		return Math.max(String.valueOf(maxValue).length(), String.valueOf(minValue).length());
	}
}
