package com.galrizo.fourservice.view.indicator;

/**
 * This interface can be applied to any implementation of a view pager adapter
 * in order to show an icon instead of a title in a page indicator.
 */
public interface IconPagerAdapter
{
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
    int getIconResId(int index);

    // From PagerAdapter
    int getCount();
}
