/*
 * Runs the wallpaper through WallpaperHost and asserts on the recorded frames. Texts are matched
 * by their quoted entry. Images are matched by the centre colour of the asset that should be
 * drawn, decoded here from the service's assets the same way ImageRecorder notes it. assertMonth
 * ties backgrounds, pinup, card header, author and list length to one month. Each test then drives
 * the engine through touches, visibility, surface changes, a time-zone jump or idle time, and
 * compares frames.
 */
package org.ralrevel.android.lw.shockdomcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralrevel.android.lw.shockdomcalendar.elements.CalendarSquare;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the wallpaper does, through the engine as WallpaperHost runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	/**
	 * Indexed by Calendar.MONTH, so 0 is January; folder() turns it into each month's asset
	 * folder.
	 */
	static final String[] MONTHS = { "gennaio", "febbraio", "marzo", "aprile", "maggio", "giugno", "luglio",
			"agosto", "settembre", "ottobre", "novembre", "dicembre" };

	final WallpaperHost host = new WallpaperHost();

	@After
	public void stop() {
		host.stop();
	}

	static String format(String pattern, Calendar date) {
		// A new SimpleDateFormat reads the default locale and time zone at each call, which
		// newDayMovesEveryElementToIt relies on after changing the zone.
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date.getTime());
	}

	static void assertDrawn(String frame, String... texts) {
		for (String text : texts) {
			// The closing quote is part of the match, so "1" does not match a drawn "15".
			assertTrue(text + " in\n" + frame, frame.contains("text \"" + text + "\""));
		}
	}

	static void assertNotDrawn(String frame, String... texts) {
		for (String text : texts) {
			assertFalse(text + " in\n" + frame, frame.contains("text \"" + text + "\""));
		}
	}

	/** How the frame shows an asset: the colour at its centre. */
	String image(String asset) throws IOException {
		Bitmap bitmap = BitmapFactory.decodeStream(host.service.getAssets().open(asset));
		// Alpha is masked off and " in " appended to match ImageRecorder's "image WxH #RRGGBB in
		// [rect]" line up to its rectangle.
		return String.format("#%06X in ", bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF);
	}

	String authorOf(Calendar month) {
		return host.service.getResources().getStringArray(R.array.blog_names)[month.get(Calendar.MONTH)];
	}

	static String folder(Calendar month) {
		return "bitmap/" + MONTHS[month.get(Calendar.MONTH)] + "/";
	}

	/** The day list lights that day's row as today's. */
	static void assertToday(String frame, Calendar today) {
		// (?s) lets .* cross lines; the day's text must carry some px size followed by the opaque
		// colour the list uses for today.
		assertTrue(frame, frame.matches("(?s).*text \"" + format("dd", today) + "\" [0-9.]+px #FFFFFFFF.*"));
	}

	/** Every element shows that month: folders, card, author, the day list's length. */
	void assertMonth(String frame, Calendar month) throws IOException {
		String folder = folder(month);
		// Appending "[0.0,0.0]" requires the portrait background's rectangle to start at the
		// origin.
		assertTrue(frame, frame.contains(image(folder + "sfondo_p.png") + "[0.0,0.0]"));
		assertTrue(frame, frame.contains(image(folder + "pinup.png")));
		// For February 2027 this is 28: "28" must be drawn and "29" must not, so the list has the
		// month's exact length.
		int last = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		assertDrawn(frame, "< " + format("MMM yyyy", month) + " >", authorOf(month), String.valueOf(last));
		assertNotDrawn(frame, String.valueOf(last + 1));
	}

	@Test
	public void drawsThisMonthsCalendar() throws Exception {
		String frame = host.start();
		Calendar today = Calendar.getInstance();
		assertMonth(frame, today);
		for (int day = 1; day <= today.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
			// Rows are zero-padded, so day 3 is drawn as "03".
			assertDrawn(frame, String.format("%02d", day));
		}
		// The card's day number and weekday, and today's row, brighter than the others.
		String day = format("dd", today);
		assertDrawn(frame, format("EEEE", today));
		// Three pieces means exactly two occurrences, e.g. "07" once on the card and once in the
		// list.
		assertEquals(3, frame.split("text \"" + day + "\"").length);
		assertToday(frame, today);
		// At least one other row stays in the dim colour.
		assertTrue(frame, frame.matches("(?s).*text \"[0-9]+\" [0-9.]+px #A0FFFFFF.*"));
	}

	@Test
	public void cardBrowsesTheMonths() throws Exception {
		String first = host.start();
		Calendar month = Calendar.getInstance();
		// Starting from the 1st keeps add(MONTH) from clamping, e.g. 31 March plus one month.
		month.set(Calendar.DAY_OF_MONTH, 1);

		month.add(Calendar.MONTH, 1);
		String frame = host.touch(MotionEvent.ACTION_UP, 300, 70);
		assertMonth(frame, month);
		assertDrawn(frame, host.service.getString(R.string.calendarsquare_back),
				host.service.getString(R.string.calendarsquare_to_today));

		// Two backward steps from next month reach the previous month; only the second step's
		// frame is checked.
		month.add(Calendar.MONTH, -2);
		host.touch(MotionEvent.ACTION_UP, 240, 70);
		assertMonth(host.touch(MotionEvent.ACTION_UP, 240, 70), month);

		// The touch at (270, 110) returns to today and must reproduce the first frame exactly.
		assertEquals(first, host.touch(MotionEvent.ACTION_UP, 270, 110));
	}

	@Test
	public void dayRowShowsItsWeekdayWhileTouched() throws Exception {
		String first = host.start();
		Calendar day = Calendar.getInstance();
		// Row 1 spans y 62.7 to 74.7 at least, row 2 from 74.7 to 84.4; today's row is lit already.
		day.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
		// y 66 lies in row 1 and y 80 in row 2, within the spans above.
		String touched = host.touch(MotionEvent.ACTION_DOWN, 40, day.get(Calendar.DAY_OF_MONTH) == 1 ? 66 : 80);
		assertTrue(touched, touched.contains(image("bitmap/ingrandimento2.png")));
		assertDrawn(touched, format("EEEE", day));
		String row = "text \"" + format("dd", day) + "\" ";
		// The touched row must be drawn but not in the 12 px dim style of untouched rows.
		assertTrue(touched, touched.contains(row) && !touched.contains(row + "12.0px #A0FFFFFF"));

		// An up restores the resting frame.
		assertEquals(first, host.touch(MotionEvent.ACTION_UP, 40, 66));
	}

	@Test
	public void doubleTapOnTheAuthorOpensThisMonthsBlog() throws Exception {
		host.start();
		ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
		host.engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 270, 160, 0));
		assertNull(application.getNextStartedActivity());
		host.engine.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 270, 160, 0));
		Intent blog = application.getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, blog.getAction());
		assertEquals(Uri.parse("http://" + host.service.getResources().getStringArray(R.array.blog_urls)[Calendar
				.getInstance().get(Calendar.MONTH)]), blog.getData());
	}

	@Test
	public void newDayMovesEveryElementToIt() throws Exception {
		TimeZone zone = TimeZone.getDefault();
		try {
			// Two zones 23 h apart: their dates differ but in the hour when the first one's clock
			// reads 23, and the card's formats, made in the first, still show the second's date.
			int east = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) == 12 ? 14 : 11;
			TimeZone.setDefault(TimeZone.getTimeZone("GMT+" + east));
			host.start();
			TimeZone.setDefault(TimeZone.getTimeZone("GMT-" + (23 - east)));
			// Advances the main looper by the card's update period in whole seconds, so what the
			// engine posted for that delay runs under the new zone.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(CalendarSquare.UPDATE_DATE_TIME_MILLISEC / 1000));
			String frame = host.frames();
			Calendar today = Calendar.getInstance();
			assertMonth(frame, today);
			assertDrawn(frame, format("EEEE", today));
			assertToday(frame, today);
		} finally {
			// Restores the default zone so later tests and formats are unaffected.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void landscapeSurfaceDrawsTheLandscapeBackground() throws Exception {
		host.start();
		// Landscape resources are selected before the 470 x 320 surface change, and the landscape
		// background must fill exactly that rectangle.
		RuntimeEnvironment.setQualifiers("+land");
		host.engine.onSurfaceChanged(host.holder, PixelFormat.RGBA_8888, 470, 320);
		String frame = host.frames();
		assertTrue(frame, frame.contains(image(folder(Calendar.getInstance()) + "sfondo_l.png") + "[0.0,0.0][470.0,320.0]"));
	}

	@Test
	public void hiddenDrawsNothingShownDrawsAgainDestroyedEnds() throws Exception {
		host.start();
		host.engine.onVisibilityChanged(false);
		// While hidden, a down produces no frame, so frames() returns null.
		assertNull(host.touch(MotionEvent.ACTION_DOWN, 160, 440));
		host.engine.onVisibilityChanged(true);
		assertNotNull(host.frames());

		Thread painting = ReflectionHelpers.getField(host.engine, "paintingThread");
		host.stop();
		// Once the surface is destroyed the painting thread must have ended, and touches draw
		// nothing.
		assertFalse(painting.isAlive());
		assertNull(host.touch(MotionEvent.ACTION_DOWN, 160, 440));
	}

	/**
	 * Searches every frame of the last frames() call, since animation frames are replaced before
	 * it returns.
	 */
	boolean played(String frame) throws IOException {
		for (String drawn : host.drawn) {
			if (drawn.contains(image(frame))) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void pinupAnimationPlaysOnceOnADownAndWhenIdle() throws Exception {
		host.start();
		String rest = image("bitmap/animazione0.png");
		host.touch(MotionEvent.ACTION_DOWN, 160, 440);
		assertTrue(played("bitmap/animazione1.png") && played("bitmap/animazione2.png"));
		// A down at (160, 440) plays frames 1 and 2, ends on frame 0, and then nothing more is
		// drawn.
		assertTrue(host.drawn.get(host.drawn.size() - 1).contains(rest));
		assertNull(host.frames());

		// Five idle seconds without a touch must play the animation again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		host.frames();
		assertTrue(played("bitmap/animazione1.png") && played("bitmap/animazione2.png"));
	}
}
