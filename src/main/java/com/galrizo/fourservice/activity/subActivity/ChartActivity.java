/*
 * Hosts a five-page statistics screen in a ViewPager, with a RadioGroup acting as tabs. Checking a
 * radio button moves the pager and copies that button's text into the title. Selecting a page by
 * swiping checks the matching button, which in turn updates the title through the same radio
 * callback. Each direction skips its update when the other side already agrees, so the two
 * listeners do not call each other endlessly.
 */
package com.galrizo.fourservice.activity.subActivity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.subActivity.carinfo.ChartMillegeFragment;
import com.galrizo.fourservice.activity.subActivity.carinfo.ChartMoneyFragment;
import com.galrizo.fourservice.activity.subActivity.carinfo.ChartOilAvaryFragment;
import com.galrizo.fourservice.activity.subActivity.carinfo.ChartOilFragment;
import com.galrizo.fourservice.activity.subActivity.carinfo.ChatStatisticsAllFragment;

import java.util.ArrayList;

public class ChartActivity extends FragmentActivity implements OnClickListener {
	ViewPager viewPager;
	TextView centerTitle;;
	TextView titleTv;
	FragmentContentAdapter adapter;

	/**
	 * Page indexes used by both switch statements. They must match the order of the addFragment
	 * calls in initViewPager.
	 */
	private final int PAGE_STATIC = 0;
	private final int PAGE_MILLEGE = 1;
	private final int PAGE_OIL_AVA = 2;
	private final int PAGE_OIL_AMOUNT = 3;
	private final int PAGE_FEE = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatview_month_days_statistics_layout);

		findViewById(R.id.title_back_butn).setOnClickListener(this);
		findViewById(R.id.title_right_img_butn).setVisibility(View.GONE);
		centerTitle = (TextView) findViewById(R.id.title_center_tv);
		centerTitle.setText("统计");;

		initViewPager();
		initPageChange();
	}

	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.chart_view_pager);
		adapter = new FragmentContentAdapter(getSupportFragmentManager());

		ChatStatisticsAllFragment fragStatistic = new ChatStatisticsAllFragment();
		// Fragments are added in the order PAGE_STATIC through PAGE_FEE. For example, index 3 is
		// ChartOilFragment, the fourth one added.
		adapter.addFragment(fragStatistic);
		ChartMillegeFragment fragMillege = new ChartMillegeFragment();
		adapter.addFragment(fragMillege);
		ChartOilAvaryFragment fragOilAve = new ChartOilAvaryFragment();
		adapter.addFragment(fragOilAve);
		ChartOilFragment oilFragment=new ChartOilFragment();
		adapter.addFragment(oilFragment);
		ChartMoneyFragment fragMoney = new ChartMoneyFragment();
		adapter.addFragment(fragMoney);

		viewPager.setAdapter(adapter);
		
		// 缓存所有页面
		viewPager.setOffscreenPageLimit(adapter.getCount());
		viewPager.setCurrentItem(0);
	}

	private void initPageChange() {
		RadioGroup raidoGroup = (RadioGroup) findViewById(R.id.chat_select_radiogroup);
		raidoGroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any unmatched id falls back to the PAGE_STATIC page.
				int pageNumber = 0;
				switch (checkedId) {
				case R.id.chat_statistic_page:
					pageNumber = PAGE_STATIC;
					break;
				case R.id.chat_millege_page:
					pageNumber = PAGE_MILLEGE;
					break;
				case R.id.chat_ava_oil_page:
					pageNumber = PAGE_OIL_AVA;
					break;
				case R.id.chat_oil_amount_page:
					pageNumber = PAGE_OIL_AMOUNT;
					break;
				case R.id.chat_fee_page:
					pageNumber = PAGE_FEE;
					break;
				default:
					pageNumber = PAGE_STATIC;
					break;
				}
				RadioButton raidoBut = (RadioButton) group.findViewById(checkedId);
				// Swiping also reaches this point through onPageSelected, so the title follows
				// swipes as well as taps.
				centerTitle.setText(raidoBut.getText());
				// When the check came from a swipe, the pager already shows this page, so it is
				// not moved again.
				if (viewPager.getCurrentItem() != pageNumber) {
					viewPager.setCurrentItem(pageNumber);
				}
			}

		});
		// Wires the reverse direction, from pager to radio buttons.
		viewPager.setOnPageChangeListener(new PageChangeListene(raidoGroup));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_butn:
			finish();
			break;
		}
	}

	class FragmentContentAdapter extends FragmentPagerAdapter {
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		public FragmentContentAdapter(FragmentManager fm) {
			super(fm);
		}

		public void addFragment(Fragment f) {
			this.fragments.add(f);
			// Notifying after each add lets an attached ViewPager pick up the new count.
			this.notifyDataSetChanged();
		}

		public boolean ifFragmentAdded(Fragment f) {
			// Membership is tested with List.contains, which compares by equals.
			return this.fragments.contains(f);
		}

		@Override
		public Fragment getItem(int position) {
			return this.fragments.get(position);
		}

		@Override
		public int getCount() {
			return this.fragments.size();
		}
	}

	private class PageChangeListene implements OnPageChangeListener {
		RadioGroup raidoGroup;

		private PageChangeListene(RadioGroup raidoGroup) {
			this.raidoGroup = raidoGroup;
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			int radioId = -1;
			switch (position) {
			case PAGE_STATIC:
				radioId = R.id.chat_statistic_page;
				break;
			case PAGE_MILLEGE:
				radioId = R.id.chat_millege_page;
				break;
			case PAGE_OIL_AVA:
				radioId = R.id.chat_ava_oil_page;
				break;
			case PAGE_OIL_AMOUNT:
				radioId = R.id.chat_oil_amount_page;
				break;
			case PAGE_FEE:
				radioId = R.id.chat_fee_page;
				break;
			default:
				radioId = R.id.chat_statistic_page;
				break;
			}
			// The button is checked only when it differs. When the page change came from a radio
			// tap, that button is already checked, so onCheckedChanged is not fired again.
			if (raidoGroup.getCheckedRadioButtonId() != radioId) {
				RadioButton radioButtion = (RadioButton) raidoGroup.findViewById(radioId);
				radioButtion.setChecked(true);
			}
		}

	}
}
