/*
 * Opens the self-service tab of the main screen, samples the banner pager and its indicator at
 * fixed clock steps, then checks the tab's three buttons: one toasts and two launch screens.
 */
package com.galrizo.fourservice;

import static org.junit.Assert.assertEquals;
import static standin.start.AppStart.next;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.galrizo.fourservice.activity.MainActivity;
import com.galrizo.fourservice.activity.subActivity.CouponActivity;
import com.galrizo.fourservice.activity.subActivity.PeccancyActivity;

public class ServiceTabTest extends MainSupport {
	/** The banner turns every 1.7 s (from 2 s after the tab resumes) with its indicator; packages, violations, insurance. */
	@Test
	public void selfServiceTab() throws Exception {
		MainActivity main = main("zhangsan", "123456");
		main.findViewById(R.id.radio_service).performClick();
		View srv = tab(main, 3);
		ViewPager banner = (ViewPager) srv.findViewById(R.id.main_viewfliper);
		View indicator = srv.findViewById(R.id.indicator);
		// seen starts with the item before the clock runs; each later step appends the pager item
		// and the indicator's currentPage, read by reflection, so 0, 11, 22, 00, 11 shows the
		// banner wrapping after its third page with the indicator in step.
		StringBuilder seen = new StringBuilder("" + banner.getCurrentItem());
		// These 2000 ms cover the wait before the first turn.
		idle(2000);
		for (int i = 0; i < 4; i++) {
			seen.append(banner.getCurrentItem()).append((int) ReflectionHelpers.getField(indicator, "currentPage"));
			idle(1700);
		}
		assertEquals("0" + "11" + "22" + "00" + "11", seen.toString());
		shot(main, "m5-service");

		srv.findViewById(R.id.insurr_buttn).performClick();
		assertEquals("该功能尚未开放", ShadowToast.getTextOfLatestToast());
		srv.findViewById(R.id.butn_suit_center).performClick();
		next(main, CouponActivity.class);
		srv.findViewById(R.id.peccancy_butn).performClick();
		next(main, PeccancyActivity.class);
	}
}
