package com.galrizo.fourservice.activity.subActivity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.BaseActivity;

/**
 * 新功能介绍: shown once, after the terms are accepted at the first start. Going on marks the first
 * start as done (pref FIRST_LOGIN, read by WelcomeActivity and NewVersionUpdateService) and opens
 * the login screen.
 */
public class Whatsnew extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whatsnew_layout);
		((TextView) findViewById(R.id.whatsnew_content)).setText(getString(R.string.update_info));
		findViewById(R.id.whatsnew_start_butn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		SharedPreferences.Editor edit = getSharedPreferences("PREFERENCE", 0).edit();
		edit.putBoolean("FIRST_LOGIN", false);
		edit.commit();
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
}
