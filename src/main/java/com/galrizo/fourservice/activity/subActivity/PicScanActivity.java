package com.galrizo.fourservice.activity.subActivity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.BaseActivity;
import com.galrizo.fourservice.tools.ImageUtil;

/**
 * 图片浏览: shows the picture whose URL is the extra "picPath" over the whole screen; a tap closes it.
 */
public class PicScanActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pic_scan_layout);
		ImageView picView = (ImageView) findViewById(R.id.pic_scan_img);
		picView.setOnClickListener(this);
		ImageUtil.setThumbnailView(getIntent().getStringExtra("picPath"), picView, this, null, false);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
