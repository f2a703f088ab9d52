/*
 * Callback interface that receives an item's text and its checked state.
 */
package com.galrizo.fourservice.view;

public abstract interface OnChangedListener {
	public abstract void OnChanged(String itemTxt, boolean chckeState);
}
