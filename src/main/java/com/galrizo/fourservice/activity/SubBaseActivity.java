package com.galrizo.fourservice.activity;

/**
 * Base of the splash screen (WelcomeActivity); it adds nothing to BaseActivity.
 */
public class SubBaseActivity extends BaseActivity {
}
