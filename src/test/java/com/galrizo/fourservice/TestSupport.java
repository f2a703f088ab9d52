package com.galrizo.fourservice;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.galrizo.fourservice.appengine.sys.SysModel;

import standin.backend.Backend;

/** Runs each test (helpers: standin.start.AppStart) with the backend stand-in up, its data fresh and no user logged in. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport
{
	@Before
	public void startBackend()
	{
		Backend.start();
		Backend.reset();
		SysModel.USERINFO = null;
		SysModel.LASTGPSINFO = null;
	}
}
