package com.galrizo.fourservice.activity.subActivity.fragments;

import android.support.v4.app.Fragment;

/**
 * Base of the main tabs and the energy and chart pages; they are support fragments held by
 * FragmentPagerAdapters, and use only Fragment members.
 */
public class BaseFragment extends Fragment {
}
