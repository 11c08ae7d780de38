package com.elmelor.dyy.doctor.atv;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import java.time.Duration;
import com.elmelor.dyy.doctor.R;
import org.junit.Test;
import org.robolectric.Robolectric;
import static org.robolectric.Shadows.shadowOf;

/** h5 scratch, deleted after use. */
public class H5DbgTest extends DoctorSteps {
	@Test
	public void dbg() throws Exception {
		MainActivity m = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("JPush", "1")).setup().get();
		click(m, R.id.btn_xiaoxi);
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(200);
			View v = m.findViewById(R.id.txt_meet_news);
			System.out.println("DBG " + i + " " + System.currentTimeMillis() + " " + (v == null ? "null" : v.getVisibility()) + " " + Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer")).map(t -> t.getName() + t.getState()).reduce("", String::concat));
		}
	}
}
