/*
 * Checks the dashboard screen against the car record kept by CarDataSupport. The test first fills
 * SysModel with the last position and vehicle state through NetRequestTools, waits for both, and
 * only then builds DashBoardActivity. It then compares the address, update time and gauge texts
 * with that record. It changes the fuel and taps refresh, then checks that the map button opens
 * the live map. Last, it checks that sharing writes a non-empty screenshot file and offers it
 * through a chooser.
 */
package com.galrizo.fourservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.start.AppStart.waitFor;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.net.Uri;
import android.widget.CheckBox;

import com.galrizo.fourservice.activity.subActivity.DashBoardActivity;
import com.galrizo.fourservice.activity.subActivity.MobileMapActivity;
import com.galrizo.fourservice.appengine.YUCHAIApp;
import com.galrizo.fourservice.appengine.sys.SysModel;
import com.galrizo.fourservice.tools.NetRequestTools;
import com.galrizo.fourservice.view.ProgressManager;

public class DashBoardTest extends CarDataSupport {
	/** A text a DashBoardView draws (it keeps them in fields only). */
	private static String gauge(DashBoardActivity a, int id, String field) {
		// Reads a text field of the view found by id through reflection, for views that expose
		// these texts only as fields.
		try {
			// getDeclaredField looks only at the view's own runtime class, so a field declared in
			// a superclass would throw NoSuchFieldException here.
			Field f = a.findViewById(id).getClass().getDeclaredField(field);
			// Lets non-public fields be read.
			f.setAccessible(true);
			return (String) f.get(a.findViewById(id));
		}
		catch (ReflectiveOperationException e) {
			// Wrapping the checked exception lets callers, including the waitFor lambda, use this
			// helper without a try block.
			throw new IllegalStateException(e);
		}
	}

	/** The gauges from the last position and vehicle state, refresh, the live map, the screenshot share. */
	@Test
	public void dashboardGaugesRefreshMapAndShare() {
		YUCHAIApp app = (YUCHAIApp) RuntimeEnvironment.getApplication();
		NetRequestTools.sendGetLastGPSInfoCommand(app, null, false);
		NetRequestTools.sendGetVehicleInfoCommand(app, app, false);
		// The two requests are answered off the test thread, so the test polls until both SysModel
		// fields are set before building the activity.
		waitFor(() -> SysModel.LASTGPSINFO != null && SysModel.VEHICLEINFO != null);
		DashBoardActivity a = Robolectric.buildActivity(DashBoardActivity.class).setup().get();
		// The newest trip is the last element of the car's "trips" list, and its "to" address is
		// what the last-address line must show.
		Map<String, Object> newest = list(car(), "trips").get(list(car(), "trips").size() - 1);
		assertEquals(newest.get("to"), text(a, R.id.last_address_tv));
		// Checks the label followed by a yyyy-MM-dd HH:mm:ss stamp, e.g. "更新时间:2020-01-02
		// 03:04:05", without fixing the time itself.
		assertTrue(text(a, R.id.update_time_tv).matches("更新时间:\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		// The odometer gauge shows the bare number with no unit.
		assertEquals(num(car(), "odometer") + "", gauge(a, R.id.dash_board_all_millege_view, "valueInfo"));
		assertEquals(num(car(), "fuel") + "L", gauge(a, R.id.dash_board_water_temp_view, "typeInfo"));
		// Parked and locked (23, 22, 25): ACC off, so the rates and the water temperature read 0.
		assertEquals("平均\n0.0", text(a, R.id.ave_oil_cost_tv));
		assertEquals("0.0℃", gauge(a, R.id.dash_board_temperature_view, "typeInfo"));
		assertFalse(((CheckBox) a.findViewById(R.id.chbox_acc)).isChecked());
		assertTrue(((CheckBox) a.findViewById(R.id.chbox_lock)).isChecked());

		// Changes only the backend record, so the new value can reach the screen only through the
		// refresh.
		car().put("fuel", 20);
		a.findViewById(R.id.dash_refresh_butn).performClick();
		// The refresh answers asynchronously, and the integer 20 comes back formatted as "20.0L".
		waitFor(() -> gauge(a, R.id.dash_board_water_temp_view, "typeInfo").equals("20.0L"));
		// The progress indicator shown for the refresh must be gone once the new value is drawn.
		assertFalse(ProgressManager.isProgressShowing());

		a.findViewById(R.id.map_butn).performClick();
		// The map button starts MobileMapActivity from the dashboard activity itself.
		assertEquals(MobileMapActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		a.findViewById(R.id.title_right_img_butn).performClick();
		// The one-element array lets the lambda store the intent it finds, since a lambda cannot
		// assign a local variable.
		Intent[] chooser = new Intent[1];
		// The share chooser is looked for on the application's shadow and polled for, because the
		// screenshot is written before the chooser starts.
		waitFor(() -> (chooser[0] = shadowOf(app).getNextStartedActivity()) != null);
		// The chooser wraps the real share intent in EXTRA_INTENT, and the picture's Uri travels
		// in that inner intent's EXTRA_STREAM.
		Uri picture = ((Intent) chooser[0].getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
		// Mirrors the choice of folder: the external cache when one exists, else the internal
		// cache.
		File dir = a.getExternalCacheDir() != null ? a.getExternalCacheDir() : a.getCacheDir();
		assertEquals(new File(dir, "screenshot.jpg").getPath(), picture.getPath());
		// A zero length would mean the file was created but no image was written.
		assertTrue(new File(picture.getPath()).length() > 0);
	}
}
