package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.elmelor.dyy.doctor.ServerTestBase;
import com.elmelor.dyy.doctor.database.SettingManager;
import com.elmelor.dyy.doctor.http.daoimpl.Login;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the account screens' tests: typing, clicking, toasts, codes and sessions. */
public abstract class AccountSteps extends ServerTestBase {

	/** The settings the login screen (where these screens are reached from) has set up. */
	@Before
	public void settings() {
		SettingManager.getInstance().initialize(RuntimeEnvironment.getApplication());
	}

	/**
	 * Sets the text directly. Text watchers run, but no keys are sent.
	 */
	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Waits until the latest toast shows this text. */
	static void toast(String text) throws InterruptedException {
		// Passes at once if an earlier toast with the same text is still the latest. Tests that
		// expect the same toast twice reset ShadowToast in between.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the screen to start another and gives its class name. */
	static String next(Activity a) throws InterruptedException {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		// getNextStartedActivity takes the intent off the queue that peek only looks at, so the
		// next call sees the next screen started.
		Intent i = shadowOf(a).getNextStartedActivity();
		return i.getComponent().getClassName();
	}

	/** The verification code the stand-in printed for this phone. */
	String code(String phone) {
		return server.data.find("verify_codes", "mobile_phone", phone).get("verify_code").getAsString();
	}

	/** Signs in with this password through Login: the error text, or null. */
	static String login(String phone, String password) throws InterruptedException {
		Answer a = new Answer();
		new Login(a, activity()).sendLogin(phone, password, "3");
		return a.await().err;
	}

}
