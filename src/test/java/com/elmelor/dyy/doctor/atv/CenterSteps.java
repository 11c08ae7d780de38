package com.elmelor.dyy.doctor.atv;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.elmelor.dyy.doctor.ServerTestBase;
import com.elmelor.dyy.doctor.bean.MyInfoEntity;
import com.elmelor.dyy.doctor.bean.UserInfoEntity;
import com.elmelor.dyy.doctor.http.daoimpl.Myinfo;
import com.elmelor.dyy.doctor.manager.MYInfoManager;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the tests of the doctor's own center (issue 7). */
public abstract class CenterSteps extends ServerTestBase {

	/** Signs the seed account in and keeps its session and profile as the app does after login. */
	protected static UserInfoEntity session(String phone) throws InterruptedException {
		// The base session only signs in; the profile is fetched here with that session's hash so
		// screens that read MYInfoManager find it.
		UserInfoEntity u = ServerTestBase.session(phone);
		Answer info = new Answer();
		new Myinfo(info, activity()).sendLogin(u.getHash());
		// The manager is a singleton that outlives a test, so the previous profile is dropped
		// before this account's is set.
		MYInfoManager.getInstance().removeMYDoctor();
		MYInfoManager.getInstance().setMYDoctor((MyInfoEntity) info.await().obj);
		return u;
	}

	JsonObject account(String phone) {
		return server.data.find("accounts", "mobile_phone", phone);
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Waits until the latest toast shows this text. */
	static void toast(String text) throws InterruptedException {
		// Only the latest toast is compared, so a later toast with other text keeps this waiting
		// until waitFor gives up.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Waits for the screen to start another and gives that intent. */
	static Intent next(Activity a) throws InterruptedException {
		// Peeking leaves the intent queued; the get below takes it off, so the next call waits for
		// the screen after it.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}
}
