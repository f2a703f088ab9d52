package com.galrizo.fourservice.tools;

import android.app.Activity;

import com.galrizo.fourservice.R;

/**
 * Screen change animations, run right after startActivity or finish.
 */
public class ActivityAnimator {

	/**
	 * The new screen slides in from the right over the old one.
	 */
	public void stackAnimation(Activity activity) {
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Going back: the previous screen slides in from the left.
	 */
	public void stackBackAnimation(Activity activity) {
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public void fadeAnimation(Activity activity) {
		activity.overridePendingTransition(R.anim.fade_in, android.R.anim.fade_out);
	}
}
