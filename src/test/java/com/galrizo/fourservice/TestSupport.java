package com.galrizo.fourservice;

import org.junit.After;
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

	/** The app's position poller outlives the test's application; stopped, it posts no reply into the next test. */
	@After
	public void stopPolling()
	{
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("lastGpsinfoThread"))
				t.interrupt();
	}
}
