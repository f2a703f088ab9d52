// The start of the app here: Robolectric is its host. Starts the backend stand-in, launches the launcher
// activity through the real application class, walks the start-up flow the way a person would
// (terms → what's new → login → main screen with its four tabs, then a second start that logs in by itself)
// and saves a screenshot of each screen it reaches under target/start/.
package standin.start;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Assert;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galrizo.fourservice.R;
import com.galrizo.fourservice.activity.MainActivity;
import com.galrizo.fourservice.activity.subActivity.WelcomeActivity;
import com.galrizo.fourservice.appengine.sys.SysModel;

import standin.backend.Backend;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	/** Idles the main looper until the condition holds (requests and timers run on real threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			}
			catch (InterruptedException e) {
				break;
			}
		}
		Assert.fail("condition not reached in 15 s");
	}

	/** Waits for the activity to start another one and launches that one as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> expected) {
		Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		Assert.assertEquals(expected.getName(), started[0].getComponent().getClassName());
		return Robolectric.buildActivity(expected, started[0]).setup().get();
	}

	/** The dialog on top, once one shows. */
	public static Dialog dialog() {
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	public static void shot(View view, String name) {
		try {
			int w = view.getWidth() > 0 ? view.getWidth() : 480, h = view.getHeight() > 0 ? view.getHeight() : 800;
			Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bmp));
			File dir = new File("target/start");
			dir.mkdirs();
			try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
				bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("[start] screen " + name + " -> target/start/" + name + ".png");
		}
		catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static void shot(Activity activity, String name) {
		shadowOf(Looper.getMainLooper()).idle();
		// Drawn outside a frame, views would show their animations' first step: draw at the clock's time.
		ReflectionHelpers.setField(ReflectionHelpers.getField(activity.getWindow().getDecorView(), "mAttachInfo"), "mDrawingTime",
				SystemClock.uptimeMillis());
		shot(activity.getWindow().getDecorView(), name);
	}

	@Test
	public void start() {
		Backend.start();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		shot(welcome, "01-splash");

		AlertDialog terms = (AlertDialog) dialog();
		shot(terms.getWindow().getDecorView(), "02-terms");
		terms.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

		Activity whatsnew = next(welcome, com.galrizo.fourservice.activity.subActivity.Whatsnew.class);
		shot(whatsnew, "03-whatsnew");
		whatsnew.findViewById(R.id.whatsnew_start_butn).performClick();

		Activity login = next(whatsnew, com.galrizo.fourservice.activity.subActivity.LoginActivity.class);
		((EditText) login.findViewById(R.id.userNameEditText)).setText("zhangsan");
		((EditText) login.findViewById(R.id.pwdEditText)).setText("123456");
		((android.widget.CheckBox) login.findViewById(R.id.autoLoginCheckBox)).setChecked(true);
		shot(login, "04-login");
		login.findViewById(R.id.loginBtn).performClick();

		MainActivity main = next(login, MainActivity.class);
		showTabs(main, "05-main");

		// The next start: a fresh process has no user in memory; the saved name and password log in by themselves.
		SysModel.USERINFO = null;
		WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		showTabs(next(again, MainActivity.class), "06-autologin-main");
	}

	private static void showTabs(MainActivity main, String name) {
		waitFor(() -> ((TextView) main.findViewById(R.id.title_center_tv)).getText().toString().contains("京A12345"));
		int[] tabs = { R.id.radio_car, R.id.radio_postion, R.id.radio_news, R.id.radio_service };
		for (int i = 0; i < tabs.length; i++) {
			main.findViewById(tabs[i]).performClick();
			shot(main, name + "-tab" + (i + 1));
		}
	}
}
