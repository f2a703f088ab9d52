/*
 * Builds the pull-to-refresh header entirely in code: an arrow glyph, a small spinner, and a
 * column with the tip text and a last-update line. The container calls changeElasticState as the
 * pull moves on, and this class swaps between arrow and spinner and sets the matching tip. The
 * height it reports is what the container uses both to hide the header and as the pull distance
 * that arms a refresh.
 */
package com.galrizo.fourservice.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新的头部：箭头、进度条、提示文字和上次更新时间
 */
public class PullDownElasticImp implements IPullDownElastic {

	private final LinearLayout elasticLayout;
	private final TextView arrowTv;
	private final ProgressBar progressBar;
	private final TextView tipsTv;
	private final TextView lastUpdateTv;
	private final int elasticHeight;

	public PullDownElasticImp(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// 60 dp rounded to pixels, for example 120 at density 2.
		elasticHeight = (int) (60 * density + 0.5f);

		elasticLayout = new LinearLayout(context);
		elasticLayout.setGravity(Gravity.CENTER);

		arrowTv = new TextView(context);
		arrowTv.setText("↓");
		arrowTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		arrowTv.setTextColor(Color.GRAY);
		elasticLayout.addView(arrowTv);

		// Hidden until the REFRESHING state shows it in place of the arrow.
		progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		progressBar.setVisibility(View.GONE);
		elasticLayout.addView(progressBar);

		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding((int) (10 * density), 0, 0, 0);
		tipsTv = new TextView(context);
		tipsTv.setTextColor(Color.DKGRAY);
		tipsTv.setText("下拉刷新");
		texts.addView(tipsTv);
		lastUpdateTv = new TextView(context);
		lastUpdateTv.setTextColor(Color.GRAY);
		lastUpdateTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		// Hidden until the container calls showLastUpdate after a finished refresh.
		lastUpdateTv.setVisibility(View.GONE);
		texts.addView(lastUpdateTv);
		elasticLayout.addView(texts);
	}

	@Override
	public View getElasticLayout() {
		return elasticLayout;
	}

	@Override
	public void changeElasticState(int status, boolean canRefresh) {
		switch (status) {
		// Pulled far enough: the arrow turns to point up to say that letting go will refresh.
		case RELEASE_To_REFRESH:
			showArrow(View.VISIBLE);
			showProgressBar(View.GONE);
			arrowTv.setText("↑");
			setTips("松开刷新");
			break;
		case PULL_To_REFRESH:
			showArrow(View.VISIBLE);
			showProgressBar(View.GONE);
			arrowTv.setText("↓");
			setTips("下拉刷新");
			break;
		case REFRESHING:
			// Any running arrow animation is stopped before the arrow is hidden, so it does not
			// resume later from a stale state.
			clearAnimation();
			showArrow(View.GONE);
			showProgressBar(View.VISIBLE);
			setTips("正在刷新...");
			break;
		// After a refresh the header goes back to the look of the plain pull state.
		case DONE:
			clearAnimation();
			showArrow(View.VISIBLE);
			showProgressBar(View.GONE);
			arrowTv.setText("↓");
			setTips("下拉刷新");
			break;
		}
	}

	@Override
	public int getElasticHeight() {
		return elasticHeight;
	}

	@Override
	public void showLastUpdate(int visiblity) {
		lastUpdateTv.setVisibility(visiblity);
	}

	@Override
	public void showArrow(int visiblity) {
		arrowTv.setVisibility(visiblity);
	}

	@Override
	public void showProgressBar(int visiblity) {
		progressBar.setVisibility(visiblity);
	}

	@Override
	public void setTips(String text) {
		tipsTv.setText(text);
	}

	@Override
	public void setLastUpdateText(String lastUpdateText) {
		lastUpdateTv.setText(lastUpdateText);
	}

	/**
	 * Only the arrow is animated; the texts and spinner stay still.
	 */
	@Override
	public void startAnimation(Animation animation) {
		arrowTv.startAnimation(animation);
	}

	@Override
	public void clearAnimation() {
		arrowTv.clearAnimation();
	}
}
