package com.elmelor.dyy.doctor.atv;

import android.os.Looper;

import com.elmelor.dyy.doctor.manager.MYDoctorManager;
import com.elmelor.dyy.doctor.manager.MyBingLiManager;
import com.elmelor.dyy.doctor.manager.MyRiziManager;
import com.elmelor.dyy.doctor.manager.MyWZManager;
import com.elmelor.dyy.doctor.manager.ZhuanjiaManager;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Before;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps shared by the tests of doctors and patients (issue 9): signed in as the seed's doctor 102. */
public abstract class DoctorSteps extends CenterSteps {

	@Before
	public void signIn() throws Exception {
		// The seed's doctor 102.
		session("13800000001");
		// The screens keep their rows in these singletons, which outlive a test.
		MYDoctorManager.getInstance().removeMYDoctor();
		MyBingLiManager.getInstance().removeADDoctor();
		MyRiziManager.getInstance().removeADDoctor();
		MyWZManager.getInstance().removeADDoctor();
		ZhuanjiaManager.getInstance().removeADDoctor();
	}

	/** Lets the main looper's clock run on (the screens delay some results by up to 2 s) until the condition holds. */
	static void settle(BooleanSupplier condition) throws InterruptedException {
		// At most 300 rounds: 30 s of looper time, and at least 6 s of real time for answers
		// coming from other threads.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			// The condition is checked only after the clock has moved, so settle(() -> true) runs
			// the pending main-thread work once.
			if (condition.getAsBoolean()) return;
			Thread.sleep(20);
		}
		fail("the screen did not reach the expected state in time");
	}

	/**
	 * Ids are compared as strings, whatever their type in the stored record.
	 */
	boolean follows(String user, String doctor) {
		for (JsonElement e : server.data.list("follows")) {
			JsonObject f = e.getAsJsonObject();
			if (f.get("user_id").getAsString().equals(user) && f.get("doctor_id").getAsString().equals(doctor)) return true;
		}
		return false;
	}
}
