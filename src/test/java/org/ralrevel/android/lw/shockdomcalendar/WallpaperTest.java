package org.ralrevel.android.lw.shockdomcalendar;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.MotionEvent;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The wallpaper's jobs, through the engine as WallpaperHost runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

	static final String[] MONTHS = { "gennaio", "febbraio", "marzo", "aprile", "maggio", "giugno", "luglio",
			"agosto", "settembre", "ottobre", "novembre", "dicembre" };

	final WallpaperHost host = new WallpaperHost();

	@After
	public void stop() {
		host.stop();
	}

	static String format(String pattern, Calendar date) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(date.getTime());
	}

	static void assertDrawn(String frame, String... texts) {
		for (String text : texts) {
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
		return String.format("#%06X in ", bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF);
	}

	String authorOf(Calendar month) {
		return host.service.getResources().getStringArray(R.array.blog_names)[month.get(Calendar.MONTH)];
	}

	@Test
	public void drawsThisMonthsCalendar() throws Exception {
		String frame = host.start();
		Calendar today = Calendar.getInstance();
		String folder = "bitmap/" + MONTHS[today.get(Calendar.MONTH)] + "/";
		assertTrue(frame, frame.contains(image(folder + "sfondo_p.png") + "[0.0,0.0]"));
		assertTrue(frame, frame.contains(image(folder + "pinup.png")));
		assertDrawn(frame, "< " + format("MMM yyyy", today) + " >", format("EEEE", today), authorOf(today));
		int last = today.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int day = 1; day <= last; day++) {
			assertDrawn(frame, String.format("%02d", day));
		}
		assertNotDrawn(frame, String.valueOf(last + 1));
	}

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
		assertTrue(host.drawn.get(host.drawn.size() - 1).contains(rest));
		assertNull(host.frames());

		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		host.frames();
		assertTrue(played("bitmap/animazione1.png") && played("bitmap/animazione2.png"));
	}
}
