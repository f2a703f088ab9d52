/*
 * Hosts three fragments in a ViewPager and keeps a RadioGroup in sync with it in both directions,
 * with guards that stop the two listeners from re-triggering each other. initTitleContent switches
 * the title bar between a normal mode and an edit mode: the edit mode hides the title, turns the
 * back button into cancel and the right button into save. In normal mode the right button shows a
 * city name and opens CityList. initRightButnTxt picks the city from SysModel.currentSelectCity,
 * then SysModel.currentCity. If neither is set, it requests a location and registers a receiver
 * that runs it again. It runs on every resume, so a city chosen in CityList shows up on return.
 */
package com.galrizo.fourservice.activity.subActivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.citylist.CityList;
import com.galrizo.fourservice.activity.subActivity.fragments.EnvironmentFragment;
import com.galrizo.fourservice.activity.subActivity.fragments.EstmateFragment;
import com.galrizo.fourservice.activity.subActivity.fragments.OilFragment;
import com.galrizo.fourservice.appengine.YUCHAIApp;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.db.CityNameDBHelper;

import java.util.ArrayList;

public class EnergyConsuptionActivity extends FragmentActivity implements View.OnClickListener {
	RadioGroup radioGroup;
	ViewPager viewPager;
	FragmentContentAdapter adapter;
	TextView titleTv;
	Button rightButn;
	OilFragment fragmentOil;
	EnvironmentFragment fragEnviro;
	EstmateFragment fragmentEst;
	LocationBroadcastReceiv locateReceiver;
	/**
	 * Page indices; they match the order in which initContents adds the fragments to the adapter.
	 */
	private final int FRAG_OIL=0,FRAG_ENVIRO=1,FRAG_ESTIMA=2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actvt_energy_consuption_layout);
		initContents();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initRightButnTxt();
	}

	
	public void initContents() {
		// Must run first: it assigns titleTv and rightButn, which the radio listener below uses.
		initTitleContent(false);
		radioGroup = (RadioGroup) findViewById(R.id.chat_select_radiogroup);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				setTitle2Normal();
				switch (checkedId) {
				case R.id.chat_oil_check:
					titleTv.setText("燃油检查");
					rightButn.setVisibility(View.VISIBLE);
					if (viewPager.getCurrentItem() != FRAG_OIL) {
						viewPager.setCurrentItem(FRAG_OIL);
					}
					break;
				case R.id.chat_enviro_check:
					rightButn.setVisibility(View.GONE);
					titleTv.setText("环境检查");
					if (viewPager.getCurrentItem() != FRAG_ENVIRO) {
						viewPager.setCurrentItem(FRAG_ENVIRO);
					}
					break;
				case R.id.chat_all_estimate:
					rightButn.setVisibility(View.GONE);
					titleTv.setText("综合评分");
					if (viewPager.getCurrentItem() != FRAG_ESTIMA) {
						viewPager.setCurrentItem(FRAG_ESTIMA);
					}
					break;
				default:
					break;
				}
			}
		});
		// Assigned before the next line, because checking a radio button can call the listener
		// above, which reads viewPager.
		viewPager = (ViewPager) findViewById(R.id.chart_enery_pager);
		((RadioButton)radioGroup.findViewById(R.id.chat_oil_check)).setChecked(true);
		adapter = new FragmentContentAdapter(getSupportFragmentManager());
		fragmentOil = new OilFragment();
		fragEnviro = new EnvironmentFragment();
		fragmentEst = new EstmateFragment();
		// The add order fixes the page indices: oil at 0, environment at 1, estimate at 2.
		if (!adapter.ifFragmentAdded(fragmentOil)) {
			adapter.addFragment(fragmentOil);
		}
		if (!adapter.ifFragmentAdded(fragEnviro)) {
			adapter.addFragment(fragEnviro);
		}
		if (!adapter.ifFragmentAdded(fragmentEst)) {
			adapter.addFragment(fragmentEst);
		}
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(FRAG_OIL);
		// A limit equal to the page count (3) keeps every fragment alive while the user swipes.
		viewPager.setOffscreenPageLimit(adapter.getCount());
		// Each branch checks the matching radio button only if it differs; that in turn calls
		// setCurrentItem only when the page differs, so the two listeners settle after one round.
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case FRAG_OIL:
					if (radioGroup.getCheckedRadioButtonId() != R.id.chat_oil_check) {
						RadioButton radioButton = (RadioButton) radioGroup.findViewById(R.id.chat_oil_check);
						radioButton.setChecked(true);
					}
					break;
				case FRAG_ENVIRO:
					if (radioGroup.getCheckedRadioButtonId() != R.id.chat_enviro_check) {
						RadioButton radioButton = (RadioButton) radioGroup.findViewById(R.id.chat_enviro_check);
						radioButton.setChecked(true);
					}
					break;
				case FRAG_ESTIMA:
					if (radioGroup.getCheckedRadioButtonId() != R.id.chat_all_estimate) {
						RadioButton radioButton = (RadioButton) radioGroup.findViewById(R.id.chat_all_estimate);
						radioButton.setChecked(true);
					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void initRightButnTxt() {
		String cityName;
		if (SysModel.currentSelectCity == null) {
			if (SysModel.currentCity == null) {
				// The null check means at most one location receiver is registered, however many
				// times this runs.
				if (locateReceiver == null) {
					IntentFilter filter = new IntentFilter("com.galrizo.4sremoteclient.ACTION_LOCATE");
					locateReceiver = new LocationBroadcastReceiv();
					registerReceiver(locateReceiver, filter);
				}
				YUCHAIApp app = (YUCHAIApp) getApplication();
				app.requestLocation();
				// The placeholder text is also passed to the province lookup below.
				cityName = "获取中..";
			} else {
				// Copies the located city into the selection, so later calls take the first
				// branch.
				SysModel.currentSelectCity = SysModel.currentCity;
				cityName = SysModel.currentSelectCity;
			}
		} else {
			cityName = SysModel.currentSelectCity;
		}
		// Opens the city database on every call to store the province for cityName, then closes
		// it.
		CityNameDBHelper helper = new CityNameDBHelper(this);
		SysModel.selectProVince = helper.getCityProVince(cityName);
		helper.closeDatabase();
		// Shows cityName, which includes the loading placeholder.
		rightButn.setText(cityName);
	}

	class LocationBroadcastReceiv extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Unregisters only when the oil fragment is resumed; otherwise the receiver stays
			// registered and onDestroy removes it.
			initRightButnTxt();
			if(fragmentOil!=null&&fragmentOil.isResumed()){
				fragmentOil.onReceiverCityPosition();
				unregisterReceiver(this);
				// 已注销，避免onDestroy中重复注销
				locateReceiver = null;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locateReceiver != null) {
			unregisterReceiver(locateReceiver);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bool;
		// While the title is hidden (edit mode), the back key leaves edit mode instead of closing
		// the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && titleTv.getVisibility() == View.GONE) {
			setTitle2Normal();
			bool = true;
		} else {
			bool = super.onKeyDown(keyCode, event);
		}
		return bool;
	}

	public void setTitle2Normal() {
		// When the oil fragment exists, the reset goes through its showNormPriceView(false)
		// instead of calling initTitleContent directly here.
		if (fragmentOil != null) {
			fragmentOil.showNormPriceView(false);
		} else {
			initTitleContent(false);
		}
	}

	public void initTitleContent(boolean showEdit) {
		Button backButn = (Button) findViewById(R.id.title_back_butn);
		rightButn = (Button) findViewById(R.id.title_right_butn);
		titleTv = (TextView) findViewById(R.id.title_center_tv);
		// Edit mode: the listeners set here replace the activity's own, and save forwards to the
		// oil fragment.
		if (showEdit) {
			backButn.setText("取消");
			backButn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			backButn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setTitle2Normal();
				}
			});
			titleTv.setVisibility(View.GONE);
			rightButn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			rightButn.setText("保存");
			rightButn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (fragmentOil != null) {
						fragmentOil.sendCustomPriceRequset();
					}
				}
			});
		} else {
			// Normal mode puts this activity back as the click listener, since edit mode replaced
			// it.
			backButn.setText("返回");
			backButn.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.back_ico), null, null, null);
			backButn.setOnClickListener(this);
			titleTv.setText("燃油检查");
			titleTv.setVisibility(View.VISIBLE);
			findViewById(R.id.title_right_img_butn).setVisibility(View.GONE);
			rightButn.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.title_arrow_bottom), null);
			rightButn.setVisibility(View.VISIBLE);
			rightButn.setOnClickListener(this);
			// Together with onResume, this makes startup set the city text twice: once from
			// onCreate and once from onResume.
			initRightButnTxt();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_butn:
			finish();
			break;
		case R.id.title_right_butn:
			Intent intent=new Intent(v.getContext(), CityList.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * ViewPager适配器
	 * 
	 */
	class FragmentContentAdapter extends FragmentPagerAdapter {
		/**
		 * List order is page order; getItem indexes it directly by position.
		 */
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();

		public FragmentContentAdapter(FragmentManager fm) {
			super(fm);
		}

		public void addFragment(Fragment fragment) {
			fragments.add(fragment);
			// Tells the ViewPager that the page count changed.
			this.notifyDataSetChanged();
		}

		public boolean ifFragmentAdded(Fragment fragment) {
			return fragments.contains(fragment);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public int getCount() {
			return fragments.size();
		}

	}

}
