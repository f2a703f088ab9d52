package com.galrizo.fourservice.activity.subActivity.carinfo.slidemenu;

/**
 * The menu named by SlidingActivityBase.getSlidingMenu(). Nothing implements that contract or
 * calls a member of the menu, so only the type is needed.
 */
public class SlidingMenu {
}
