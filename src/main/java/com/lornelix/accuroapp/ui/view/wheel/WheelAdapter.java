/*
 * Lets WheelView draw any list of items by asking for a count, the text of each item by index and
 * the length of the widest item.
 */
package com.lornelix.accuroapp.ui.view.wheel;

/**
 * Items shown by a WheelView.
 */
public interface WheelAdapter {
	int getItemsCount();

	/**
	 * @return the text of item index, or null when index is out of range
	 */
	String getItem(int index);

	/**
	 * @return the length in characters of the longest item, used to size the view
	 */
	int getMaximumLength();
}
