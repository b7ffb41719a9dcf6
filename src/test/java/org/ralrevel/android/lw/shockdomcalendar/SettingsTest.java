/*
 * Tests the settings activity against an engine that WallpaperHost keeps running: each test starts
 * the host and opens the screen as the picker does, and @After destroys the surface. toggle hides
 * the engine, clicks a list entry and shows the engine again, so a checkbox's effect is read from
 * the frames drawn next.
 */
package org.ralrevel.android.lw.shockdomcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings screen that the wallpaper picker opens, with the engine running as WallpaperHost runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	final WallpaperHost host = new WallpaperHost();

	@After
	public void stop() {
		host.stop();
	}

	/** The picker covers the wallpaper while its settings are open: a click on one entry, then back. */
	String toggle(ShockdomCalendarSettings screen, int entry) throws InterruptedException {
		host.engine.onVisibilityChanged(false);
		// Entry 0 is the checkbox the first test treats as the date card; each call flips it once.
		screen.getListView().performItemClick(null, entry, entry);
		host.engine.onVisibilityChanged(true);
		// Last frame drawn after the engine is shown again, or null if none came.
		return host.frames();
	}

	@Test
	public void dateCardCheckboxTurnsTheCardOffAndOn() throws Exception {
		host.start();
		ShockdomCalendarSettings screen = host.openSettings();
		String card = "< " + WallpaperTest.format("MMM yyyy", Calendar.getInstance()) + " >";

		String off = toggle(screen, 0);
		// With the card off its header and weekday vanish while the day list's "01" and this
		// month's author still draw, so only the card went away.
		WallpaperTest.assertNotDrawn(off, card, WallpaperTest.format("EEEE", Calendar.getInstance()));
		WallpaperTest.assertDrawn(off, "01", host.service.getResources().getStringArray(R.array.blog_names)[Calendar
				.getInstance().get(Calendar.MONTH)]);

		// A second click on the same entry must bring the card back.
		WallpaperTest.assertDrawn(toggle(screen, 0), card);
	}

	@Test
	public void marketButtonOpensTheMarketPage() throws Exception {
		host.start();
		ShockdomCalendarSettings screen = host.openSettings();
		screen.findViewById(R.id.settings_ib_market).performClick();
		Intent market = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals(Uri.parse(screen.getString(R.string.market_link)), market.getData());
		// The click must start exactly one activity.
		assertNull(shadowOf(screen).getNextStartedActivity());
	}
}
