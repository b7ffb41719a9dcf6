/*
 * Draws a vertical column of two-digit day numbers for the shown month over a blurred dark strip.
 * On touch it enlarges the number under the finger and shows that day's weekday name inside a
 * magnifier image that follows the finger. The constructor stores the incoming date as today, and
 * setNewMonth swaps the shown Calendar. refreshScreenSize then rebuilds three parallel lists
 * (texts, rects, paints) with one entry per day. performTouchEvent restyles those entries by index
 * and draw reads them in the same order. Today's number is opaque white and every other day uses a
 * translucent white.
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
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

import org.ralrevel.android.lw.shockdomcalendar.PaintingThread;

public class CalendarList {

	/**
	 * The state field starts at 0, so the constructor's setState(STATE_BLOCKED) leaves it
	 * unchanged.
	 */
	public static final byte STATE_BLOCKED = 0;

	/**
	 * Floor for both font sizes: a 600 px high screen gives 600/65 ≈ 9.2 for fontSmall, which is
	 * raised to 12.
	 */
	private static final float MIN_TEXT_SIZE = 12f;

	/**
	 * Weekday name of the touched day; cleared to empty on ACTION_UP or ACTION_CANCEL.
	 */
	private String stringDayName = "";
	private float fontSmall = 10f;
	private float fontBig;

	private byte state;
	private PaintingThread.MyHandler handler;

	private Locale here = Locale.getDefault();
	private SimpleDateFormat sdfDayName = new SimpleDateFormat("EEEE", here);
	private SimpleDateFormat sdfDay = new SimpleDateFormat("dd", here);

	/**
	 * thisDay/thisMonth/thisYear hold the date treated as today. shownMonth/shownYear are read
	 * from cal by each refreshScreenSize and decide whether today's highlight applies.
	 */
	private int thisMonth, thisYear, thisDay, shownMonth, shownYear;

	private Calendar cal;

	private RectF rectScreen;
	private RectF rectBlurred;
	private RectF rectDayName;
	/**
	 * Index i in rectList, paintList and daysList always refers to day i + 1 of the shown month.
	 */
	private ArrayList<RectF> rectList;
	private ArrayList<Paint> paintList;
	private Paint paintBlurred;
	private Paint paintDayName;
	private int colorNormal;
	private int colorHover;
	private int colorDay;
	private Bitmap bmMagnifier;
	private Paint paintMagnifier;
	private RectF rectMagnifier;

	/**
	 * Reset on every touch event and set only while the finger is inside a day rect; draw shows
	 * the magnifier only when true.
	 */
	private boolean isHover;

	private ArrayList<String> daysList;

	private Typeface textFace;

	public CalendarList(Context context, RectF rectScreen, PaintingThread.MyHandler handler, Calendar calendar) {

		this.rectScreen = new RectF(rectScreen);

		this.handler = handler;

		// Ottieni il giorno odierno.
		thisMonth = calendar.get(Calendar.MONTH);
		thisYear = calendar.get(Calendar.YEAR);
		thisDay = calendar.get(Calendar.DAY_OF_MONTH);

		// Inizializza il Calendar con la data attuale.
		cal = new GregorianCalendar(thisYear, thisMonth, thisDay);

		// Carattere.
		textFace = Typeface.createFromAsset(context.getAssets(), "fonts/BigBimboNC.ttf");

		// Inizializza i paint.
		paintMagnifier = new Paint();
		paintMagnifier.setAntiAlias(true);
		paintMagnifier.setDither(true);
		paintMagnifier.setFlags(paintMagnifier.getFlags() | Paint.DITHER_FLAG);
		paintMagnifier.setFilterBitmap(true);
		paintDayName = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintDayName.setTextAlign(Paint.Align.CENTER);
		paintDayName.setColor(Color.BLACK);
		paintDayName.setTypeface(textFace);
		paintBlurred = new Paint(Paint.ANTI_ALIAS_FLAG);
		paintBlurred.setColor(Color.parseColor("#000000"));
		paintBlurred.setAlpha(80);
		paintBlurred.setMaskFilter(new BlurMaskFilter(10, BlurMaskFilter.Blur.NORMAL));

		// Opzioni per caricare l'immagine della lente di ingrandimento.
		BitmapFactory.Options bfo = new BitmapFactory.Options();
		// inScaled false keeps the asset at its own pixel size, so the scale applied in
		// refreshScreenSize works on the bitmap's real width and height.
		bfo.inScaled = false;
		bfo.inDither = false;
		bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bfo.inPurgeable = true;
		try (InputStream in = context.getAssets().open("bitmap/ingrandimento2.png")) {
			bmMagnifier = BitmapFactory.decodeStream(in, null, bfo);
		}
		catch (IOException e) {
			// With no bitmap, refreshScreenSize skips the magnifier block and rectMagnifier and
			// rectDayName keep zero size.
			bmMagnifier = null;
			e.printStackTrace();
		}

		// Inizializza i rect.
		rectMagnifier = new RectF(0f, 0f, 0f, 0f);
		rectDayName = new RectF(0f, 0f, 0f, 0f);
		rectBlurred = new RectF(0f, 0f, 0f, 0f);

		isHover = false;

		// Blocca se non necessario.
		setState(STATE_BLOCKED);
	}

	/**
	 * cal moves to the given date; only isRealNewMonth also moves today. The relayout is needed
	 * because the number of day rows follows the month's length.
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

		// Larghezza e altezza dello schermo.
		final float s_w = rectScreen.width();
		final float s_h = rectScreen.height();

		// Ottiene il mese visualizzato.
		shownMonth = cal.get(Calendar.MONTH);
		shownYear = cal.get(Calendar.YEAR);

		// Definisce il layout.
		final float margin_top = s_h / 7.5f;
		// margin_bottom is a y coordinate, not a gap. At height 1000: top 133.3, bottom 850.7, and
		// a 31-day month gives step_h ≈ 23.1.
		final float margin_bottom = s_h - s_h / 6.7f;
		final float step_h = (margin_bottom - margin_top) / cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		final float margin_left = s_w / 30f;
		// margin_right is an x coordinate, so each day's touch area runs from margin_left to a
		// quarter of the width.
		final float margin_right = s_w / 4f;

		// Aggiorna i rect;
		rectBlurred.set(margin_left - s_w / 45, margin_top, margin_left + s_w / 25, margin_bottom + s_h / 100);

		// Carattere.
		fontSmall = Math.max(s_h / 65f, MIN_TEXT_SIZE);
		fontBig = Math.max(s_h / 45f, MIN_TEXT_SIZE);
		paintDayName.setTextSize(fontBig);

		// Colori.
		colorHover = Color.argb(255, 255, 255, 255);
		colorNormal = Color.argb(160, 255, 255, 255);
		colorDay = Color.argb(255, 255, 255, 255);

		// Aggiunge i numeri del mese.
		daysList = new ArrayList<String>();
		rectList = new ArrayList<RectF>();
		paintList = new ArrayList<Paint>();
		synchronized (daysList) {
			for (int i = 1; i <= cal.getActualMaximum(Calendar.DAY_OF_MONTH); i++) {

				Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
				paintText.setTextAlign(Paint.Align.LEFT);

				// The highlight needs day, month and year to match; the same day number in another
				// month stays normal.
				if (i == thisDay && shownMonth == thisMonth && shownYear == thisYear) paintText.setColor(colorDay);
				else paintText.setColor(colorNormal);
				paintText.setTypeface(textFace);
				paintText.setTextSize(fontSmall);

				Calendar c = new GregorianCalendar(shownYear, shownMonth, i);
				String dayNum = sdfDay.format(c.getTime());

				// The shadow offset scales with text size, e.g. 1.2 px for 12 px text.
				paintText.setShadowLayer(2f, paintText.getTextSize() / 10, paintText.getTextSize() / 10, Color.BLACK);

				paintList.add(paintText);
				// Row i spans from margin_top + (i-1)*step_h to margin_top + i*step_h, so the rows
				// tile the range without gaps.
				rectList.add(new RectF(margin_left, (i - 1) * step_h + margin_top, margin_right, i * step_h + margin_top));
				daysList.add(dayNum);
			}

			// Aggiorna rect per la lente di ingrandimento.
			if (bmMagnifier != null) {
				// At height 1000 the factor is 125/348 ≈ 0.36 of the bitmap's pixel size.
				final float scale = (s_h / 8f) / 348f;
				rectMagnifier.set(margin_left, margin_top, margin_left + bmMagnifier.getWidth() * scale, margin_top
						+ bmMagnifier.getHeight() * scale);
				// The day-name area is the magnifier's right five-sixths and top five-sixths; draw
				// centres the text there.
				rectDayName.set(rectMagnifier.left + rectMagnifier.width() / 6f, rectMagnifier.top, rectMagnifier.left
						+ rectMagnifier.width(), rectMagnifier.top + (rectMagnifier.height() * 5f) / 6f);
			}
		}
	}

	public synchronized byte getState() {
		return state;
	}

	public synchronized void setState(byte state) {
		if (this.state != state) this.state = state;
	}

	public void performOffsetsChange(float xOffset) {}

	public void update() {}

	/**
	 * isHover is cleared first, so any action other than down or move inside a day rect hides the
	 * magnifier on the next draw.
	 */
	public void performTouchEvent(MotionEvent event) {

		isHover = false;

		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:

				// Every row is visited, so the touched row is enlarged while all other rows are
				// restored in the same pass.
				for (RectF r : rectList) {

					if (r.contains(event.getX(), event.getY())) {
						isHover = true;

						synchronized (rectMagnifier) {
							// Aggiorna rect per la lente di ingrandimento.
							rectMagnifier.set(rectMagnifier.left, event.getY() - rectMagnifier.height(),
									rectMagnifier.right, event.getY());
							rectDayName.set(rectMagnifier.left + rectMagnifier.width() / 6f, rectMagnifier.top,
									rectMagnifier.left + rectMagnifier.width(), rectMagnifier.top + (rectMagnifier.height() * 5f) / 6f);
						}

						paintList.get(rectList.indexOf(r)).setColor(colorHover);
						paintList.get(rectList.indexOf(r)).setTextSize(fontBig);

						// The row index plus one gives the day of month to format.
						Calendar c = new GregorianCalendar(shownYear, shownMonth, rectList.indexOf(r) + 1);
						stringDayName = sdfDayName.format(c.getTime());
					}
					else {
						if (rectList.indexOf(r) + 1 == thisDay && shownMonth == thisMonth && shownYear == thisYear)
							paintList.get(rectList.indexOf(r)).setColor(colorDay);
						else paintList.get(rectList.indexOf(r)).setColor(colorNormal);
						paintList.get(rectList.indexOf(r)).setTextSize(fontSmall);
					}
				}
				break;

			// On release or cancel every row returns to its normal or today style and small size.
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:

				for (RectF r : rectList) {
					if (rectList.indexOf(r) + 1 == thisDay && shownMonth == thisMonth && shownYear == thisYear)
						paintList.get(rectList.indexOf(r)).setColor(colorDay);
					else paintList.get(rectList.indexOf(r)).setColor(colorNormal);
					paintList.get(rectList.indexOf(r)).setTextSize(fontSmall);
				}
				stringDayName = "";

				break;

			default:
				break;
		}
	}

	/**
	 * Drawing order: strip, then numbers, then magnifier on top.
	 */
	public void draw(Canvas canvas) {

		// Sfondo.
		canvas.drawRect(rectBlurred, paintBlurred);

		// Disegna i giorni del mese.
		for (int i = 0; i < daysList.size(); i++) {
			// The baseline at centerY plus half the text size keeps each number roughly centred in
			// its row at either font size.
			canvas.drawText(daysList.get(i), rectList.get(i).left, rectList.get(i).centerY() + paintList.get(i).getTextSize()
					/ 2f, paintList.get(i));
		}

		// Disegna il nome del giorno e la lente di ingrandimento.
		if (isHover) {
			canvas.drawBitmap(bmMagnifier, null, rectMagnifier, paintMagnifier);
			canvas.drawText(stringDayName, rectDayName.centerX(), rectDayName.centerY(), paintDayName);
		}
	}
}
