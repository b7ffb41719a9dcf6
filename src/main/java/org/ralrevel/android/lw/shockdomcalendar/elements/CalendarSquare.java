/*
 * Shows a calendar-icon panel near the top-right corner with the shown month and year, a day
 * number and a weekday name. The panel has three touch zones: previous month, next month, and a
 * lower area that returns to today. Touches only post messages to the PaintingThread handler; new
 * dates come back through setNewMonth, which replaces the shown Calendar and calls
 * refreshScreenSize. refreshScreenSize switches to STATE_UPDATE. update then rebuilds the strings,
 * compares today with the clock and switches back to STATE_BLOCKED, which queues MSG_CHECK_DATE
 * five seconds later.
 */
package org.ralrevel.android.lw.shockdomcalendar.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.ralrevel.android.lw.shockdomcalendar.PaintingThread;
import org.ralrevel.android.lw.shockdomcalendar.R;

public class CalendarSquare {

	/**
	 * Two states: BLOCKED after update has run, UPDATE after a relayout until update runs again.
	 */
	public static final byte STATE_BLOCKED = 0;
	public static final byte STATE_UPDATE = 1;

	/**
	 * Delay in milliseconds before MSG_CHECK_DATE is delivered after entering STATE_BLOCKED.
	 */
	public static final int UPDATE_DATE_TIME_MILLISEC = 5000;

	private byte state;
	private PaintingThread.MyHandler handler;

	private Locale here = Locale.getDefault();
	private SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy", here);
	private SimpleDateFormat sdfMonth = new SimpleDateFormat("MMM", here);
	private SimpleDateFormat sdfDay = new SimpleDateFormat("dd", here);
	private SimpleDateFormat sdfDayName = new SimpleDateFormat("EEEE", here);

	private String stringDataYear;
	private String stringDataMonth;
	private String stringDataDay;
	private String stringDataDayName;

	private Context context;

	private RectF rectScreen;

	private RectF rectDate;
	private RectF rectPrev;
	private RectF rectNext;
	private RectF rectBack;
	private Paint textMonthYearPaint;
	private Paint textDayPaint;
	private Paint textDayNamePaint;
	private Typeface textFace;
	private Paint hoverPaint;

	/**
	 * The date treated as today. It changes only in the constructor and through setNewMonth with
	 * isRealNewMonth true.
	 */
	private int thisMonth, thisYear, thisDay;
	private Calendar cal;

	/**
	 * The hover flags are set by performTouchEvent and read by draw. isShownThisDate is recomputed
	 * by update and decides what the lower zone shows and whether it reacts.
	 */
	private boolean isBackHover, isPrevHover, isNextHover, isShownThisDate;

	private Bitmap bmCalendar;
	private RectF rectCalendar;
	private Paint paintCalendar;

	public CalendarSquare(Context context, RectF rectScreen, PaintingThread.MyHandler handler, Calendar calendar) {

		this.context = context;
		this.handler = handler;

		// state starts at 0, so the setState(STATE_BLOCKED) below changes nothing and queues no
		// MSG_CHECK_DATE. The first timer comes from update after refreshScreenSize.
		this.rectScreen = new RectF(rectScreen);

		// Blocca se non necessario.
		setState(STATE_BLOCKED);

		rectDate = new RectF();
		rectPrev = new RectF();
		rectNext = new RectF();
		rectBack = new RectF();

		paintCalendar = new Paint();
		paintCalendar.setAntiAlias(true);
		paintCalendar.setDither(true);
		paintCalendar.setFlags(paintCalendar.getFlags() | Paint.DITHER_FLAG);
		paintCalendar.setFilterBitmap(true);

		textFace = Typeface.createFromAsset(context.getAssets(), "fonts/BigBimboNC.ttf");

		textMonthYearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textMonthYearPaint.setTextAlign(Paint.Align.CENTER);
		textMonthYearPaint.setColor(Color.BLACK);
		textMonthYearPaint.setTypeface(textFace);

		textDayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textDayPaint.setTextAlign(Paint.Align.CENTER);
		textDayPaint.setColor(Color.BLACK);
		textDayPaint.setTypeface(textFace);

		textDayNamePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textDayNamePaint.setTextAlign(Paint.Align.CENTER);
		textDayNamePaint.setColor(Color.BLACK);
		textDayNamePaint.setTypeface(textFace);

		hoverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		hoverPaint.setColor(Color.parseColor("#ffffff"));
		hoverPaint.setAlpha(150);
		hoverPaint.setMaskFilter(new BlurMaskFilter(6f, BlurMaskFilter.Blur.NORMAL));

		// Ottieni il giorno odierno.
		thisMonth = calendar.get(Calendar.MONTH);
		thisYear = calendar.get(Calendar.YEAR);
		thisDay = calendar.get(Calendar.DAY_OF_MONTH);

		// Inizializza il Calendar con la data attuale.
		cal = new GregorianCalendar(thisYear, thisMonth, thisDay);

		// Ottieni le stringhe.
		stringDataDay = sdfDay.format(cal.getTime());
		// Until the first update, all four strings describe today.
		stringDataDayName = sdfDayName.format(cal.getTime());
		stringDataMonth = sdfMonth.format(cal.getTime());
		stringDataYear = sdfYear.format(cal.getTime());

		isShownThisDate = true;
		isBackHover = isPrevHover = isNextHover = false;

		// Opzioni per caricare l'immagine del calendario.
		BitmapFactory.Options bfo = new BitmapFactory.Options();
		// inScaled false keeps the asset's pixel size, so the height times scale in
		// refreshScreenSize uses the real bitmap height.
		bfo.inScaled = false;
		bfo.inDither = false;
		bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bfo.inPurgeable = true;
		try (InputStream in = context.getAssets().open("bitmap/iconacalendario.png")) {
			bmCalendar = BitmapFactory.decodeStream(in, null, bfo);
		}
		catch (IOException e) {
			// With no bitmap, rectCalendar keeps zero size.
			bmCalendar = null;
			e.printStackTrace();
		}

		// Inizializza i rect.
		rectCalendar = new RectF(0f, 0f, 0f, 0f);
	}

	/**
	 * cal becomes the shown date; only isRealNewMonth also moves today. The relayout also sets
	 * STATE_UPDATE so the strings are rebuilt.
	 */
	public void setNewMonth(int day, int month, int year, boolean isRealNewMonth) {
		cal = new GregorianCalendar(year, month, day);

		// Se è un nuovo mese, aggiorna anche il mese attuale.
		if (isRealNewMonth) {
			thisMonth = month;
			thisYear = year;
			thisDay = day;
		}

		// Aggiorna layout per adattarlo al nuovo mese.
		refreshScreenSize(rectScreen);
	}

	public void refreshScreenSize(RectF rectScreen) {
		this.rectScreen.set(rectScreen);

		// Larghezza e altezza dello schermo
		final float s_w = rectScreen.width();
		// Example at 1080x1920: calendarSide = 1080/3.5 ≈ 308.6, scale ≈ 0.603, and rectDate is
		// about 361.6 px tall (600 * scale).
		final float s_h = rectScreen.height();

		// Dimensioni del calendario.
		final float calendarSide = Math.min(s_w, s_h) / 3.5f;

		// Lato maggiore (landscape o portrait).
		final float greaterSide = Math.max(s_w, s_h);

		// Calcola la scala dell'immagine del calendario.
		final float scale = calendarSide / 512;

		// Calcola le dimensioni dei caratteri.
		textDayPaint.setTextSize(greaterSide / 22f);
		// Text sizes follow the longer side, so they match in portrait and landscape: 1920/22 ≈ 87
		// px for the day and 1920/45 ≈ 43 px for the rest.
		textMonthYearPaint.setTextSize(greaterSide / 45f);
		textDayNamePaint.setTextSize(greaterSide / 45f);

		// Rettangoli
		rectDate.set(s_w - calendarSide - s_w / 100, s_h / 9f, s_w - s_w / 100, s_h / 9f + 600f * scale);
		// Prev is the left half of the top 40% of rectDate, Next the right half starting 1 px
		// further right, and Back the remaining 60% starting 1 px lower. A point is therefore
		// never in two zones.
		rectPrev.set(rectDate.left, rectDate.top, rectDate.left + rectDate.width() / 2f, rectDate.top + rectDate.height() / 2.5f);
		rectNext.set(rectDate.left + rectDate.width() / 2f + 1f, rectDate.top, rectDate.right, rectDate.top + rectDate.height() / 2.5f);
		rectBack.set(rectDate.left, rectDate.top + rectDate.height() / 2.5f + 1f, rectDate.right, rectDate.bottom);

		// Rettangolo per il calendario.
		if (bmCalendar != null) {
			// Same left, top and right as rectDate; its height follows the bitmap's height instead
			// of the fixed 600.
			rectCalendar.set(s_w - calendarSide - s_w / 100, s_h / 9f, s_w - s_w / 100, s_h / 9f + bmCalendar.getHeight() * scale);
		}

		// Abilita l'aggiornamento della schermata.
		setState(STATE_UPDATE);
	}

	public synchronized byte getState() {
		return state;
	}

	/**
	 * Only a real change into STATE_BLOCKED re-arms MSG_CHECK_DATE after UPDATE_DATE_TIME_MILLISEC
	 * (5 s). Removing first keeps at most one pending.
	 */
	public synchronized void setState(byte state) {
		if (this.state != state) {
			this.state = state;

			// Avvia un timer per il cambio di data.
			if (state == STATE_BLOCKED) {
				handler.removeMessages(PaintingThread.MyHandler.MSG_CHECK_DATE);
				handler.sendEmptyMessageDelayed(PaintingThread.MyHandler.MSG_CHECK_DATE, UPDATE_DATE_TIME_MILLISEC);
			}
		}
	}

	/**
	 * Each zone is tested independently; leaving a zone clears its hover flag. Coordinates are
	 * truncated to int before the hit test.
	 */
	public void performTouchEvent(MotionEvent event) {
		// Prev.
		if (rectPrev.contains((int) event.getX(), (int) event.getY())) {
			// Navigation happens only when the finger is lifted inside the zone; down or move only
			// sets the highlight.
			switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					isPrevHover = true;
					break;

				case MotionEvent.ACTION_UP:
					// Calendar clamps the day, so 31 March minus one month gives the last day of
					// February. Back in today's month, today's day is set again.
					cal.add(Calendar.MONTH, -1);
					if (cal.get(Calendar.YEAR) == thisYear && cal.get(Calendar.MONTH) == thisMonth) cal.set(Calendar.DAY_OF_MONTH, thisDay);
					// Messaggio dati.
					Bundle bundle = new Bundle();
					// The bundle carries the resulting day, month and year under the handler's
					// keys.
					bundle.putInt(PaintingThread.MyHandler.KEY_INT_DAY, cal.get(Calendar.DAY_OF_MONTH));
					bundle.putInt(PaintingThread.MyHandler.KEY_INT_MONTH, cal.get(Calendar.MONTH));
					bundle.putInt(PaintingThread.MyHandler.KEY_INT_YEAR, cal.get(Calendar.YEAR));
					Message m = handler.obtainMessage(PaintingThread.MyHandler.MSG_NEW_MONTH);
					m.setData(bundle);
					// This drops every pending message, including the delayed MSG_CHECK_DATE,
					// before MSG_NEW_MONTH carries the new date.
					handler.removeCallbacksAndMessages(null);
					handler.sendMessage(m);
					isPrevHover = false;
					break;

				case MotionEvent.ACTION_CANCEL:
					isPrevHover = false;
					break;

				default:
					break;
			}
		}
		else isPrevHover = false;

		// Next.
		if (rectNext.contains((int) event.getX(), (int) event.getY())) {
			switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					isNextHover = true;
					break;

				case MotionEvent.ACTION_UP:
					// Same clamping as Prev: 31 January plus one month gives the last day of
					// February.
					cal.add(Calendar.MONTH, 1);
					if (cal.get(Calendar.YEAR) == thisYear && cal.get(Calendar.MONTH) == thisMonth) cal.set(Calendar.DAY_OF_MONTH, thisDay);
					// Messaggio dati.
					Bundle bundle = new Bundle();
					bundle.putInt(PaintingThread.MyHandler.KEY_INT_DAY, cal.get(Calendar.DAY_OF_MONTH));
					bundle.putInt(PaintingThread.MyHandler.KEY_INT_MONTH, cal.get(Calendar.MONTH));
					bundle.putInt(PaintingThread.MyHandler.KEY_INT_YEAR, cal.get(Calendar.YEAR));
					Message m = handler.obtainMessage(PaintingThread.MyHandler.MSG_NEW_MONTH);
					m.setData(bundle);
					// Pending messages are dropped here too, before MSG_NEW_MONTH is sent.
					handler.removeCallbacksAndMessages(null);
					handler.sendMessage(m);
					isNextHover = false;
					break;

				case MotionEvent.ACTION_CANCEL:
					isNextHover = false;
					break;

				default:
					break;
			}

		}
		else isNextHover = false;

		if (rectBack.contains((int) event.getX(), (int) event.getY())) {
			switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE:
					isBackHover = true;
					break;

				case MotionEvent.ACTION_UP:
					if (!isShownThisDate) {
						// Acts only when another month is shown. Here MSG_NEW_MONTH is sent without
						// a bundle.
						handler.removeCallbacksAndMessages(null);
						// Ritorna in "oggi"
						handler.sendEmptyMessage(PaintingThread.MyHandler.MSG_NEW_MONTH);
					}
				// ACTION_UP in the Back zone falls through to here, so the highlight is cleared
				// whether or not a message was sent.
				case MotionEvent.ACTION_CANCEL:
					isBackHover = false;
					break;

				default:
					break;
			}
		}
		else isBackHover = false;
	}

	public void performOffsetsChange(float xOffset) {}

	/**
	 * When another month is shown, the day number and weekday fields hold the back and to-today
	 * resource strings. Month and year always come from cal.
	 */
	public void update() {

		isShownThisDate = false;
		if (thisYear == cal.get(Calendar.YEAR) && thisMonth == cal.get(Calendar.MONTH)) {
			isShownThisDate = true;
		}

		stringDataDay = isShownThisDate ? sdfDay.format(cal.getTime()) : context.getResources().getString(
				R.string.calendarsquare_back);
		stringDataDayName = isShownThisDate ? sdfDayName.format(cal.getTime()) : context.getResources().getString(
				R.string.calendarsquare_to_today);
		stringDataMonth = sdfMonth.format(cal.getTime());
		stringDataYear = sdfYear.format(cal.getTime());

		// Ottieni data odierna.
		Calendar nowCalendar = Calendar.getInstance();
		// Sends MSG_NEW_DATE once the clock no longer matches the stored today.
		if (thisDay != nowCalendar.get(Calendar.DAY_OF_MONTH) || thisMonth != nowCalendar.get(Calendar.MONTH)
				|| thisYear != nowCalendar.get(Calendar.YEAR)) {
			handler.sendEmptyMessage(PaintingThread.MyHandler.MSG_NEW_DATE);
		}

		// Entering BLOCKED from UPDATE removes any pending MSG_CHECK_DATE and queues a new one 5 s
		// later.
		setState(STATE_BLOCKED);
	}

	/**
	 * Highlights are drawn before the icon bitmap, so they show behind it. The Back highlight
	 * appears only while another month is shown.
	 */
	public void draw(Canvas canvas) {

		// Evidenzia i pulsanti premuti.
		if (isBackHover && !isShownThisDate) canvas.drawRect(rectBack, hoverPaint);
		if (isPrevHover) canvas.drawCircle(rectPrev.centerX(), rectPrev.centerY(), rectPrev.width() / 2f, hoverPaint);
		if (isNextHover) canvas.drawCircle(rectNext.centerX(), rectNext.centerY(), rectNext.width() / 2f, hoverPaint);

		canvas.drawBitmap(bmCalendar, null, rectCalendar, paintCalendar);

		// Baselines are measured from rectDate: month/year at top + h/2.8, day number at bottom −
		// h/2.9, weekday at bottom − h/4.5. At h = 361.6 these are 129, 124 and 80 px.
		canvas.drawText("< " + stringDataMonth + " " + stringDataYear + " >", rectDate.centerX(), rectDate.top
				+ (int) (rectDate.height() / 2.8), textMonthYearPaint);

		canvas.drawText(stringDataDayName, rectDate.centerX(), rectDate.bottom - (int) (rectDate.height() / 4.5),
				textDayNamePaint);

		canvas.drawText(stringDataDay, rectDate.centerX(), rectDate.bottom - (int) (rectDate.height() / 2.9), textDayPaint);
	}
}
