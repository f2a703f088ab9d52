/*
 * Service tab showing a banner ViewPager with three images and a circle indicator, plus buttons
 * for the peccancy and coupon screens. The insurance button only shows a toast. The view is
 * inflated and wired once. onResume posts message 200 after 2 s, and the handler advances one page
 * and re-posts itself every 1.7 s until onPause removes message 200.
 */
package com.galrizo.fourservice.activity.maintab;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.subActivity.CouponActivity;
import com.galrizo.fourservice.activity.subActivity.PeccancyActivity;
import com.galrizo.fourservice.activity.subActivity.fragments.BaseFragment;
import com.galrizo.fourservice.tools.PhoneInfoTool;
import com.galrizo.fourservice.view.ToastManager;
import com.galrizo.fourservice.view.indicator.CirclePageIndicator;

import java.util.ArrayList;

public class MainCarServiceFragment extends BaseFragment implements
		OnClickListener {

	private View tabSelfServiceView;

	/**
	 * Host activity captured in onAttach; onClick uses it to start the sub-activities.
	 */
	private Activity activity;

	/**
	 * Message 200 drives the auto-advance. Pending 200s are removed first, so only one chain runs
	 * even if several were posted. The next index wraps around: with 3 children and current item
	 * 2, next is 3 ≥ 3, so it becomes 0. It re-posts only while the pager has children, so an
	 * empty pager stops the cycle until the next resume.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 200:
				removeMessages(200);
				ViewPager tabcarViewPager = (ViewPager) tabSelfServiceView
						.findViewById(R.id.main_viewfliper);

				if (tabcarViewPager != null) {
					int count = tabcarViewPager.getChildCount();
					if (count > 0) {
						int nextItem = tabcarViewPager.getCurrentItem() + 1;
						if (nextItem >= count) {
							nextItem = 0;
						}
						tabcarViewPager.setCurrentItem(nextItem);
						sendEmptyMessageDelayed(200, 1700);
					}
				}
				break;

			default:
				break;
			}
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate once and reuse, so listeners and the pager adapter are not set up again on later
		// calls.
		if (tabSelfServiceView == null) {
			tabSelfServiceView = inflater.inflate(R.layout.main_tab_selfservice,
					null);
			initTablSelfServiceView();
		}
		return tabSelfServiceView;
	}

	public void initTablSelfServiceView() {

		tabSelfServiceView.findViewById(R.id.butn_suit_center)
				.setOnClickListener(this);

		initViewFlipper();

		tabSelfServiceView.findViewById(R.id.peccancy_butn).setOnClickListener(
				this);

		tabSelfServiceView.findViewById(R.id.insurr_buttn).setOnClickListener(
				this);

	}

	/**
	 * 初始化页面滑动
	 */
	private void initViewFlipper() {

		// Banner height keeps the first image's aspect ratio at full screen width: a 400×200 image
		// on a 1080 px screen gives 0.5 × 1080 = 540. All three pages and the pager itself use
		// this same size.
		int screenWidth = PhoneInfoTool.getScreenWidth(getActivity());

		ViewPager tabcarViewPager = (ViewPager) tabSelfServiceView
				.findViewById(R.id.main_viewfliper);

		// Existing child views are removed before the new adapter is set.
		if (tabcarViewPager.getChildCount() > 0) {
			tabcarViewPager.removeAllViews();
		}

		FragmentActivity activity = getActivity();

		ArrayList<View> contentViews = new ArrayList<View>();

		ImageView img1 = new ImageView(activity);
		img1.setImageResource(R.drawable.service_page_1);

		Drawable drawable = img1.getDrawable();

		int height = (int) ((1.0 * drawable.getIntrinsicHeight() / drawable
				.getIntrinsicWidth()) * screenWidth);

		img1.setLayoutParams(new ViewGroup.LayoutParams(screenWidth,
				height));

		contentViews.add(img1);

		ImageView img2 = new ImageView(activity);

		img2.setImageResource(R.drawable.service_page_2);

		img2.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, height));
		contentViews.add(img2);

		ImageView img3 = new ImageView(activity);

		img3.setImageResource(R.drawable.service_page_3);

		img3.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, height));
		contentViews.add(img3);

		ViewpagerAdapter adapter = new ViewpagerAdapter(contentViews);

		tabcarViewPager.setAdapter(adapter);

		tabcarViewPager.setLayoutParams(new RelativeLayout.LayoutParams(
				screenWidth, height));

		CirclePageIndicator circlePageIndicator = (CirclePageIndicator) tabSelfServiceView
				.findViewById(R.id.indicator);
		circlePageIndicator.setViewPager(tabcarViewPager);

		tabSelfServiceView.findViewById(R.id.scroll_container).invalidate();
	}

	/**
	 * Adapter over a fixed list of views: instantiateItem adds and returns the view itself, so
	 * isViewFromObject compares by identity, and destroyItem removes the same view by position.
	 */
	class ViewpagerAdapter extends PagerAdapter {

		private ArrayList<View> viewList;

		public ViewpagerAdapter(ArrayList<View> viewList) {
			this.viewList = viewList;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public int getCount() {

			return viewList.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

			container.removeView(viewList.get(position));
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(viewList.get(position));
			return viewList.get(position);
		}

	}

	@Override
	public void onDestroy() {

		super.onDestroy();
	}

	@Override
	public void onDetach() {

		super.onDetach();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the auto-advance while the fragment is not visible.
		mHandler.removeMessages(200);
	}

	@Override
	public void onResume() {

		super.onResume();

		// Restarts the auto-advance two seconds after resume; handleMessage drops any duplicate
		// 200 before re-posting.
		mHandler.sendEmptyMessageDelayed(200, 2000);
	}

	@Override
	public void onClick(View v) {
		Intent intent2 = null;
		switch (v.getId()) {

		case R.id.peccancy_butn:
			intent2 = new Intent();
			intent2.setClass(v.getContext(), PeccancyActivity.class);
			activity.startActivity(intent2);
			break;
		case R.id.insurr_buttn:

			ToastManager.showToastInShort(v.getContext(), "该功能尚未开放");
			break;
		case R.id.butn_suit_center:

			intent2 = new Intent();
			intent2.setClass(v.getContext(), CouponActivity.class);
			activity.startActivity(intent2);

			break;

		default:
			break;
		}
	}

}
