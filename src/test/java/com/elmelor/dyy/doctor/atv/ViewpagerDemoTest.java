package com.elmelor.dyy.doctor.atv;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.elmelor.dyy.doctor.R;
import com.elmelor.dyy.doctor.ServerTestBase;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** ViewpagerDemo: one page and one dot per picture, the first dot lit, and every four seconds the next page and its dot (its pictures are asked of the stand-in). */
public class ViewpagerDemoTest extends ServerTestBase {

	@Test
	public void viewpagerTurnsItsPagesAndDots() {
		ActivityController<ViewpagerDemo> c = Robolectric.buildActivity(ViewpagerDemo.class).setup();
		ViewpagerDemo a = c.get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.viewpager);
		LinearLayout dots = (LinearLayout) a.findViewById(R.id.point_group);
		// Four pictures give four dots, and only dot 0 starts lit.
		assertEquals(4, dots.getChildCount());
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(1).isEnabled());

		// Advancing the main looper's clock by four seconds runs one page turn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(1, pager.getCurrentItem());
		assertTrue(dots.getChildAt(1).isEnabled());
		assertFalse(dots.getChildAt(0).isEnabled());

		// Three more turns bring the item to 4, past the last dot; the lit dot wraps, 4 % 4 = 0.
		for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(4, pager.getCurrentItem());
		assertTrue(dots.getChildAt(0).isEnabled());
		assertFalse(dots.getChildAt(3).isEnabled());

		// closed, it turns no more pages
		c.pause().stop().destroy();
		// Eight seconds would be two more turns if the timer outlived destroy().
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
		assertEquals(4, pager.getCurrentItem());
	}
}
