package com.galrizo.fourservice;

import static org.robolectric.Shadows.shadowOf;

import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.os.Looper;

import com.galrizo.fourservice.appengine.sys.SysModel;

import standin.backend.Backend;

/** Runs each test with the backend stand-in up, its data fresh and no user logged in. */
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

	/** Idles the main looper until the condition holds (requests run on real threads). */
	public static void waitFor(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try
			{
				Thread.sleep(20);
			}
			catch (InterruptedException e)
			{
				break;
			}
		}
		Assert.fail("condition not reached in 10 s");
	}
}
