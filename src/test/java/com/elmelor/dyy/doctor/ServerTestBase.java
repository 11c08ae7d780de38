package com.elmelor.dyy.doctor;

import android.app.Activity;
import android.os.Looper;

import com.elmelor.dyy.doctor.bean.UserInfoEntity;
import com.elmelor.dyy.doctor.database.SettingManager;
import com.elmelor.dyy.doctor.http.IHttpURLs;
import com.elmelor.dyy.doctor.http.daoimpl.Login;
import com.elmelor.dyy.doctor.http.request.HttpConnectPost;
import com.elmelor.dyy.doctor.manager.UserManager;

import example.clinic.ClinicServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Base of the tests: a fresh clinic server stand-in per test, the app pointed at it, and waits for its answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	protected ClinicServer server;

	/** Each test starts as a fresh app process: the managers' shared instances are dropped. */
	@Before
	public void freshManagers() throws Exception {
		// Reads the class files in UserManager's package folder, so this needs the classes as
		// files on disk, not in a jar.
		for (String f : new File(UserManager.class.getResource("").toURI()).list()) {
			// Nested and anonymous classes ($ in the name) are skipped.
			if (!f.endsWith(".class") || f.contains("$")) continue;
			Class<?> c = Class.forName(UserManager.class.getPackage().getName() + "." + f.replace(".class", ""));
			for (Field field : c.getDeclaredFields()) {
				// Only static fields typed as their own class, the managers' shared instances, are
				// cleared. On a static final field of that kind, set throws.
				if (Modifier.isStatic(field.getModifiers()) && field.getType() == c) {
					field.setAccessible(true);
					field.set(null, null);
				}
			}
		}
	}

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server take any free port, so its URL is only known after start.
		server = ClinicServer.start(0);
		System.setProperty(HttpConnectPost.SERVER, server.url());
	}

	/** Lets the requests still running end first, so that no answer reaches the next test's screens. */
	@After
	public void stopServer() throws InterruptedException {
		// Repeats until a whole pass finds no live request thread, because a thread that ends may
		// already have started another.
		for (boolean running = true; running;) {
			running = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				// Matching by name prefix also catches HttpConnectPost's nested thread classes,
				// such as HttpConnectPost$1.
				if (t.getClass().getName().startsWith(HttpConnectPost.class.getName()) && t.isAlive()) {
					t.join();
					running = true;
				}
			}
		}
		// Only after all requests end, so none is sent to a stopped server.
		System.clearProperty(HttpConnectPost.SERVER);
		server.stop();
	}

	/** Lets the requests on their way end and the screens take their answers, and so for the requests that these send. */
	protected static void answered() throws InterruptedException {
		for (boolean out = true; out;) {
			// Idles first, so answers already posted run and can start their follow-up requests.
			// After the last join, the loop idles once more for that thread's answer.
			shadowOf(Looper.getMainLooper()).idle();
			out = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getClass().getName().startsWith(HttpConnectPost.class.getName()) && t.isAlive()) {
					t.join();
					out = true;
				}
			}
		}
	}

	/** The stand-in's handler of a path, for a test that wraps it. */
	@SuppressWarnings("unchecked")
	protected ClinicServer.Route route(String path) throws Exception {
		// Reads the private routes map. An unknown path gives null.
		Field routes = ClinicServer.class.getDeclaredField("routes");
		routes.setAccessible(true);
		return ((Map<String, ClinicServer.Route>) routes.get(server)).get(path);
	}

	/**
	 * Built but not created: it serves only as the Context a daoimpl needs.
	 */
	protected static Activity activity() {
		return Robolectric.buildActivity(Activity.class).get();
	}

	/** Idles the main looper until the condition holds (answers come on a thread, then post to it). */
	protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 500 rounds of 20 ms, about 10 seconds, the same limit as Answer.await.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(20);
		}
		fail("no answer from the clinic server in time");
	}

	/** Signs in through the app's Login with the seed's password; gives the session hash. */
	protected static String signIn(String mobilePhone) throws InterruptedException {
		Answer a = new Answer();
		new Login(a, activity()).sendLogin(mobilePhone, "123456", "3");
		// The message argument is built first, so await() has run before a.err is tested.
		assertTrue("login failed: " + a.await().err, a.err == null);
		return (String) a.obj1;
	}

	/** Signs the seed account in and keeps its session (type, id, hash) as loginActivity does after login. */
	protected static UserInfoEntity session(String mobilePhone) throws InterruptedException {
		SettingManager.getInstance().initialize(RuntimeEnvironment.getApplication());
		Answer login = new Answer();
		new Login(login, activity()).sendLogin(mobilePhone, "123456", "3");
		String typeAndId = (String) login.await().obj;
		UserInfoEntity u = new UserInfoEntity();
		// The first character is the type and the rest is the id: "1102" gives type "1" and id
		// "102".
		u.setType(typeAndId.substring(0, 1));
		u.setId(typeAndId.substring(1));
		u.setHash((String) login.obj1);
		UserManager.getInstance().setUserInfo(u);
		return u;
	}

	/** An IHttpURLs that keeps what a daoimpl hands it. */
	public static class Answer implements IHttpURLs {
		public Object obj, obj1;
		public String err;
		/**
		 * Count 1: the first answer of any kind releases await. Later answers overwrite the fields
		 * but release nothing more.
		 */
		private final CountDownLatch done = new CountDownLatch(1);

		public void despatch(Object obj) {
			this.obj = obj;
			done.countDown();
		}

		public void despatch(Object obj, Object obj1) {
			this.obj = obj;
			this.obj1 = obj1;
			done.countDown();
		}

		public void handleErrorInfo(String errorStr) {
			err = errorStr;
			done.countDown();
		}

		public Answer await() throws InterruptedException {
			assertTrue("no answer from the clinic server in time", done.await(10, TimeUnit.SECONDS));
			return this;
		}
	}
}
