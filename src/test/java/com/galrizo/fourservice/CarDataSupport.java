package com.galrizo.fourservice;

import static org.robolectric.Shadows.shadowOf;
import static standin.start.AppStart.waitFor;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.inf.IConnection;
import com.galrizo.fourservice.tools.NetRequestTools;

import standin.backend.Backend;

/** Car data screens: each test starts with SysModel fresh and zhangsan logged in (login request and parser, as TransportTest). */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class CarDataSupport extends TestSupport {
	@Before
	public void logIn() {
		SysModel.initSysInfo();
		AtomicReference<String> reply = new AtomicReference<>();
		NetRequestTools.sendLoginCommand(RuntimeEnvironment.getApplication(), (IConnection) Proxy.newProxyInstance(
				IConnection.class.getClassLoader(), new Class<?>[] { IConnection.class }, (proxy, method, args) -> {
					reply.set((String) args[0]);
					return method.getReturnType() == int.class ? 0 : null;
				}), "zhangsan", "123456");
		waitFor(() -> reply.get() != null);
		NetRequestTools.parseLoginJson(reply.get());
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> car() {
		return (Map<String, Object>) Backend.customer("zhangsan").get("vehicle");
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> list(Map<String, Object> owner, String key) {
		return (List<Map<String, Object>>) owner.get(key);
	}

	static double num(Map<String, Object> m, String key) {
		return Double.parseDouble(String.valueOf(m.get(key)));
	}

	static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	static String toast() {
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Waits for a toast with this text. */
	static void toastShows(String expected) {
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The newest alert dialog once it shows (the progress dialog is not one). */
	static AlertDialog alert() {
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The view of a pager page (FragmentPagerAdapter names its fragments by pager id and position). */
	static View page(FragmentActivity a, int pager, int position) {
		return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager + ":" + position).getView();
	}

	/** The value of a DisplayItemView. */
	static String item(View root, int id) {
		return text(root.findViewById(id).findViewById(R.id.display_value));
	}

	/** The laid-out row view of a list position. */
	static View row(AbsListView list, int position) {
		shadowOf(Looper.getMainLooper()).idle();
		int headers = list instanceof ListView ? ((ListView) list).getHeaderViewsCount() : 0;
		return list.getChildAt(position + headers - list.getFirstVisiblePosition());
	}

	/** A finger put down at (x, y) of the view, moved by dy and lifted. */
	static void swipe(View v, float x, float y, float dy) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		for (int i = 1; i <= 10; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, x, y + dy, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
