package com.galrizo.fourservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static standin.start.AppStart.dialog;
import static standin.start.AppStart.next;
import static standin.start.AppStart.waitFor;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.galrizo.fourservice.activity.MainActivity;
import com.galrizo.fourservice.activity.subActivity.LoginActivity;
import com.galrizo.fourservice.activity.subActivity.WelcomeActivity;
import com.galrizo.fourservice.activity.subActivity.Whatsnew;

public class StartTest extends TestSupport
{
	/** S1 + S3: splash, terms accepted, what's new, login by hand, main screen with the car's plate. */
	@Test
	public void firstStartLeadsThroughTermsToLoginAndMainScreen()
	{
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		((AlertDialog) dialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Activity whatsnew = next(welcome, Whatsnew.class);
		whatsnew.findViewById(R.id.whatsnew_start_butn).performClick();
		assertFalse(whatsnew.getSharedPreferences("PREFERENCE", 0).getBoolean("FIRST_LOGIN", true));

		Activity login = next(whatsnew, LoginActivity.class);
		((EditText) login.findViewById(R.id.userNameEditText)).setText("zhangsan");
		((EditText) login.findViewById(R.id.pwdEditText)).setText("123456");
		login.findViewById(R.id.loginBtn).performClick();
		MainActivity main = next(login, MainActivity.class);
		TextView title = (TextView) main.findViewById(R.id.title_center_tv);
		waitFor(() -> title.getText().length() > 0);
		assertEquals("京A12345", title.getText().toString());
	}
}
