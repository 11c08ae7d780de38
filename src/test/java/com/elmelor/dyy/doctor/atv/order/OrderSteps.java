/*
 * Shared steps for the order tests: lookups into the server's orders, building screens for an
 * order id while keeping their controllers, and small view helpers. Screens built through open are
 * destroyed after each test, so their timers do not keep running into the next one.
 */
package com.elmelor.dyy.doctor.atv.order;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.ServerTestBase;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Steps shared by the tests of the appointment orders (issue 11): the doctor 102 signed in, the orders of the stand-in. */
public abstract class OrderSteps extends ServerTestBase {


	/**
	 * Returns the object held in the server's data. Changing it, as the photo tests do, changes
	 * what the server returns for that order.
	 */
	protected JsonObject order(String id) {
		return server.data.find("orders", "id", id);
	}

	protected String status(String id) {
		return order(id).get("status").getAsString();
	}

	/**
	 * Controllers of every screen built by open, kept so that close can destroy them.
	 */
	private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	protected <T extends Activity> T open(Class<T> c, String orderId) {
		// Each screen receives the id as orderId, plus the extra zj set to ys.
		ActivityController<T> controller = Robolectric.buildActivity(c, new Intent().putExtra("orderId", orderId).putExtra("zj", "ys"));
		opened.add(controller);
		return controller.setup().get();
	}

	/** Destroys the screens, which stops the timers of the treatment screens. */
	@After
	public void close() {
		for (ActivityController<?> c : opened) c.pause().stop().destroy();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * The lists sit inside a pull-to-refresh wrapper with the id lv_content; this returns the
	 * inner ListView.
	 */
	protected static ListView list(Activity a) {
		return ((PullToRefreshListView) a.findViewById(R.id.lv_content)).getRefreshableView();
	}

	/** Waits until the latest toast shows this text. */
	protected static void toast(String text) throws InterruptedException {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}
}
