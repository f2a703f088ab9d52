package com.galrizo.fourservice;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.inf.IConnection;

import standin.backend.Backend;

/** Runs each test (helpers: standin.start.AppStart) with the backend stand-in up, its data fresh and no user logged in. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
	@Before
	public void startBackend() {
		Backend.start();
		Backend.reset();
		SysModel.USERINFO = null;
		SysModel.LASTGPSINFO = null;
	}

	/** An IConnection that keeps the reply of whichever callback the thread calls. */
	static IConnection recorder(AtomicReference<String> reply) {
		return (IConnection) Proxy.newProxyInstance(IConnection.class.getClassLoader(),
				new Class<?>[] { IConnection.class }, (proxy, method, args) -> {
					reply.set((String) args[0]);
					return method.getReturnType() == int.class ? 0 : null;
				});
	}

	/** The app's position poller outlives the test's application; stopped, it posts no reply into the next test. */
	@After
	public void stopPolling() {
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().equals("lastGpsinfoThread"))
				t.interrupt();
	}
}
