package com.galrizo.fourservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Proxy;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import static standin.start.AppStart.waitFor;

import android.content.Context;

import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.tools.NetRequestTools;

public class TransportTest extends TestSupport
{
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** An IConnection that keeps the reply of whichever callback the thread calls. */
	static IConnection recorder(AtomicReference<String> reply)
	{
		return (IConnection) Proxy.newProxyInstance(IConnection.class.getClassLoader(),
				new Class<?>[] { IConnection.class }, (proxy, method, args) -> {
					reply.set((String) args[0]);
					return method.getReturnType() == int.class ? 0 : null;
				});
	}

	private int login(String name, String pwd)
	{
		AtomicReference<String> reply = new AtomicReference<>();
		NetRequestTools.sendLoginCommand(ctx, recorder(reply), name, pwd);
		waitFor(() -> reply.get() != null);
		return NetRequestTools.parseLoginJson(reply.get());
	}

	@Test
	public void loginFillsUserAndBackgroundRequestCarriesSession()
	{
		assertEquals(2, login("zhangsan", "000000"));
		assertEquals(0, login("zhangsan", "123456"));
		assertEquals("861000000000001", SysModel.USERINFO.getVehicle().getUnitNumber());

		// BgConnectionThread drops the session; RequestCacheUtil must add it or the reply is refused.
		NetRequestTools.sendGetLastGPSInfoCommand(ctx, null, false);
		waitFor(() -> SysModel.LASTGPSINFO != null);
		assertNotNull(SysModel.LASTGPSINFO.getBaiduGeoPoint());
	}
}
