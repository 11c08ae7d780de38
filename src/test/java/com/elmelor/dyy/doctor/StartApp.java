/*
 * Starts ClinicServer, points the app's HTTP layer at it and launches the manifest's launcher
 * activity the way Android would, all under Robolectric. It then measures, lays out and draws the
 * first screen into a 480x800 bitmap and writes it as a PNG. The NATIVE graphics mode makes the
 * drawing produce real pixels in the saved image.
 */
package com.elmelor.dyy.doctor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.elmelor.dyy.doctor.http.request.HttpConnectPost;

import example.clinic.ClinicServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): the clinic server stand-in and the launcher activity of the manifest, as Android starts
 * it, in Robolectric; writes a PNG of the first screen to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
	@Test
	public void start() throws Exception {
		ClinicServer server = ClinicServer.start(0);
		// HttpConnectPost reads its server address from this system property, so every request the
		// screen sends goes to the local server.
		System.setProperty(HttpConnectPost.SERVER, server.url());
		Context context = RuntimeEnvironment.getApplication();
		// The package manager resolves the launcher activity from the manifest, so the test
		// follows whichever activity the manifest names.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> first = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// setup() runs create, start, resume and the first layout, like a real launch, before the
		// looper is idled for posted work.
		Activity activity = Robolectric.buildActivity(first, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// The decor view is measured and laid out at exactly the bitmap's size, so the draw fills
		// the whole 480x800 PNG.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Prints the launched class, the server address and the absolute path of the image.
		System.out.println(first.getName() + " started against " + server.url() + "; first screen: " + png.getAbsolutePath());
		server.stop();
	}
}
