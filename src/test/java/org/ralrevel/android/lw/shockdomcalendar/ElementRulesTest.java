/*
 * Builds each element on its own, without the engine, and checks it through WallpaperHost.describe
 * and WallpaperTest's text helpers. The calendar card's month step must keep the original day. The
 * day list must light a row only when month and year both match today. The author square must
 * ignore a second down that comes too late. Each element gets refreshScreenSize(screen) before it
 * is touched or drawn.
 */
package org.ralrevel.android.lw.shockdomcalendar;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ralrevel.android.lw.shockdomcalendar.elements.AuthorSquare;
import org.ralrevel.android.lw.shockdomcalendar.elements.CalendarList;
import org.ralrevel.android.lw.shockdomcalendar.elements.CalendarSquare;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules that the card, the day list and the author square rest on, on a 320 x 470 screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ElementRulesTest {

	final Context context = RuntimeEnvironment.getApplication();
	final RectF screen = new RectF(0, 0, 320, 470);
	/**
	 * Only the handler of this PaintingThread is used; the elements are given it at construction.
	 */
	final PaintingThread.MyHandler handler = new PaintingThread(null, context).handler;

	@Test
	public void monthStepFromThe31stStaysInTheShorterMonthAndComesBackToThe31st() {
		Calendar today = new GregorianCalendar(2027, Calendar.JANUARY, 31);
		CalendarSquare square = new CalendarSquare(context, screen, handler, today);
		square.refreshScreenSize(screen);
		// An up at (300, 70) steps the card one month forward, and (240, 70) steps it back, as
		// WallpaperTest.cardBrowsesTheMonths also relies on.
		square.performTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 300, 70, 0));
		square.update();
		Canvas canvas = new Canvas();
		square.draw(canvas);
		// February 2027 has 28 days, so stepping from 31 January must still show February, not
		// March.
		String february = WallpaperTest.format("MMM yyyy", new GregorianCalendar(2027, Calendar.FEBRUARY, 1));
		WallpaperTest.assertDrawn(WallpaperHost.describe(canvas), "< " + february + " >");

		// Stepping back must land on 31 January again, with its weekday, not on the 28th that
		// February held.
		square.performTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 240, 70, 0));
		square.update();
		canvas = new Canvas();
		square.draw(canvas);
		WallpaperTest.assertDrawn(WallpaperHost.describe(canvas), "31", WallpaperTest.format("EEEE", today));
	}

	String row15(CalendarList list) {
		Canvas canvas = new Canvas();
		list.draw(canvas);
		String drawn = WallpaperHost.describe(canvas);
		// Cuts the dump from day 15's text to day 16's, leaving row 15's size and colour; if
		// either day is missing, indexOf gives -1 and substring throws.
		return drawn.substring(drawn.indexOf("text \"15\""), drawn.indexOf("text \"16\""));
	}

	@Test
	public void todaysRowIsLitOnlyInTodaysMonthAndYear() {
		CalendarList list = new CalendarList(context, screen, handler, new GregorianCalendar(2027, Calendar.JANUARY, 15));
		list.refreshScreenSize(screen);
		assertTrue(row15(list).contains("#FFFFFFFF"));
		// Same day and month a year earlier, then the same year a month later: row 15 must be dim
		// in both, so year and month are each checked.
		list.setNewMonth(15, Calendar.JANUARY, 2026, false);
		assertTrue(row15(list).contains("#A0FFFFFF"));
		list.setNewMonth(15, Calendar.FEBRUARY, 2027, false);
		assertTrue(row15(list).contains("#A0FFFFFF"));
	}

	@Test
	public void secondDownLaterThan500msOpensNothing() throws Exception {
		AuthorSquare author = new AuthorSquare(context, screen, handler, Calendar.getInstance());
		author.refreshScreenSize(screen);
		author.performTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 270, 160, 0));
		// 600 ms exceeds the 500 ms window; WallpaperTest sends the same two downs back to back
		// and does get an activity.
		Thread.sleep(600);
		author.performTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 270, 160, 0));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
