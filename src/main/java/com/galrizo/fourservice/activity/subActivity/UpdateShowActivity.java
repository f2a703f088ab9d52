package com.galrizo.fourservice.activity.subActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.galrizo.fourservice.activity.BaseActivity;

/**
 * 新版本提示: shows the server's version name passed as extra "vercode"; a tap closes it.
 */
public class UpdateShowActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView verTv = new TextView(this);
		verTv.setText("发现新版本：" + getIntent().getStringExtra("vercode"));
		verTv.setOnClickListener(this);
		setContentView(verTv);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
