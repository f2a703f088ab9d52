package com.galrizo.fourservice.activity;

import android.app.Activity;

/**
 * 页面基类: the common superclass of the app's screens. Subclasses only use Activity members, and
 * declare their lifecycle methods protected or public, so none is overridden here.
 */
public class BaseActivity extends Activity {
}
