/*
 * Draws an author icon near the right edge of the screen, with a month-specific blog name written
 * over it, and opens a month-specific web address when the icon's link area is double tapped.
 * Layout, text size and the blog name are all computed in refreshScreenSize. rectAuthor starts
 * empty and blog_name starts blank, so refreshScreenSize must run before draw shows anything.
 * setNewMonth replaces the stored date and then re-runs the layout. performTouchEvent sets the
 * hover flag, which draw uses to highlight the link area.
 */
package org.ralrevel.android.lw.shockdomcalendar.elements;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.ralrevel.android.lw.shockdomcalendar.PaintingThread;
import org.ralrevel.android.lw.shockdomcalendar.R;

public class AuthorSquare {

	private Bitmap bmAuthor;

	private Calendar cal;
	private RectF rectAuthor;
	private RectF rectScreen, rectLink;
	private PaintingThread.MyHandler handler;
	private Context context;
	private Paint paintAuthor;
	private Paint textBarPaint, hoverPaint;
	private boolean isHover;
	private Typeface textFace;

	private long lastTap;
	/**
	 * Maximum gap between two ACTION_DOWN events inside the link area for them to count as a
	 * double tap.
	 */
	private int DOUBLE_TAP_MILLISEC = 500;
	private String blog_name;


	public AuthorSquare(Context context, RectF rectScreen, PaintingThread.MyHandler handler, Calendar calendar) {
		
		lastTap = 0;
		blog_name="";

		this.context = context;
		this.handler = handler;
		this.rectScreen = new RectF(rectScreen);
		this.rectLink = new RectF();


		paintAuthor = new Paint();
		paintAuthor.setAntiAlias(true);
		paintAuthor.setDither(true);
		paintAuthor.setFlags(paintAuthor.getFlags() | Paint.DITHER_FLAG);
		paintAuthor.setFilterBitmap(true);
		
		textFace = Typeface.createFromAsset(context.getAssets(), "fonts/BigBimboNC.ttf");
		textBarPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textBarPaint.setTextAlign(Paint.Align.CENTER);
		textBarPaint.setColor( Color.parseColor( "#cb2026") );
		textBarPaint.setTypeface(textFace);
		
		hoverPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		hoverPaint.setColor(Color.parseColor("#A4C639"));
		hoverPaint.setAlpha(150);
		hoverPaint.setMaskFilter(new BlurMaskFilter(15, BlurMaskFilter.Blur.NORMAL));
		
		// Copies only year, month and day, so later changes to the caller's calendar do not affect
		// this one.
		cal = new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		isHover=false;
		
		

		BitmapFactory.Options bfo = new BitmapFactory.Options();
		bfo.inScaled = false; // per lo scaling di Density
		bfo.inDither = false;
		bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bfo.inPurgeable = true;
		
		try (InputStream in = this.context.getAssets().open("bitmap/iconaautore.png")) {
			bmAuthor = BitmapFactory.decodeStream(in, null, bfo);

		} catch (IOException e) {
			bmAuthor = null;
			e.printStackTrace();
		}
		
		rectAuthor = new RectF(0,0,0,0);


	}

	public void setNewMonth(int day, int month, int year, boolean isRealNewMonth){

		cal = new GregorianCalendar(year, month, day);
		// Re-runs the layout on the current screen rect so the blog name and text size follow the
		// new month.
		refreshScreenSize(rectScreen);

	}

	public void refreshScreenSize(RectF newRect){
		rectScreen.set(newRect);

		float s_w = newRect.width();
		float s_h = newRect.height();

		float square = s_w<s_h ? s_w : s_h;
		float max = s_w<s_h ? s_h: s_w;
		
		// The month value, 0 to 11, indexes the resource array, so the array needs an entry for
		// every month.
		blog_name = (String) context.getResources().getTextArray(R.array.blog_names)[cal.get(Calendar.MONTH)];
		
		// Text size is a fraction of the longer screen side; for example, January on a 1920-pixel
		// side gives 1920/20 = 96.
		switch(cal.get(Calendar.MONTH))
		{
		case Calendar.APRIL:
			textBarPaint.setTextSize(max/40);
			break;
		case Calendar.FEBRUARY:
			textBarPaint.setTextSize(max/26);
			break;
		case Calendar.JANUARY:
			textBarPaint.setTextSize(max/20);
			break;
		case Calendar.MARCH:
			textBarPaint.setTextSize(max/26);
			break;
		case Calendar.MAY:
			textBarPaint.setTextSize(max/26);
			break;
		case Calendar.JUNE:
			textBarPaint.setTextSize(max/20);
			break;
		case Calendar.JULY:
			textBarPaint.setTextSize(max/26);
			break;
		case Calendar.AUGUST:
			textBarPaint.setTextSize(max/36);
			break;
		case Calendar.SEPTEMBER:
			textBarPaint.setTextSize(max/20);
			break;
		case Calendar.OCTOBER:
			textBarPaint.setTextSize(max/20);
			break;
		case Calendar.NOVEMBER:
			textBarPaint.setTextSize(max/20);
			break;
		case Calendar.DECEMBER:
			textBarPaint.setTextSize(max/20);
			break;
		}

		// The icon width is the shorter side divided by 3.5, and scale maps a 512-unit design
		// width onto it. For a 1080x1920 screen, square is about 308.6 and scale about 0.603.
		square /= 3.5f;
		float scale = square / 512.0f;
		// If the icon failed to load, both rects keep their previous values, which are empty at
		// first.
		if(bmAuthor != null){
			// Right-aligned with a margin of 1% of the width; with the example above, left is
			// about 760.6, right about 1069.2 and top about 213.3 + 271.2 = 484.5.
			rectAuthor.set(s_w - square - s_w/100.0f,
					s_h /9.0f+450*scale,
					s_w - s_w/100.0f,
					s_h/9.0f+450.0f*scale +  bmAuthor.getHeight()*scale);
			
			// The tappable area is the icon minus its top seventh and bottom ninth.
			rectLink.set(rectAuthor.left,
					rectAuthor.top+rectAuthor.height()/7.0f,
					rectAuthor.right,
					rectAuthor.bottom-rectAuthor.height()/9.0f);
		}

	}
	
	public void performTouchEvent(MotionEvent event){
		// Coordinates are truncated to int before the hit test. Any event outside the area clears
		// the highlight.
		if(rectLink.contains((int) event.getX(), (int) event.getY())){
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				long thisTap = System.currentTimeMillis();
				// lastTap is updated only by ACTION_DOWN events inside the area, so a double tap
				// needs two presses on the link within 500 ms.
				if ( (thisTap - lastTap) < DOUBLE_TAP_MILLISEC){
					Intent i = new Intent(Intent.ACTION_VIEW); 
					i.setData(Uri.parse("http://"+context.getResources().getTextArray(R.array.blog_urls)[cal.get(Calendar.MONTH)].toString())); 
					// Required by Android when starting an activity from a context that is not an
					// Activity.
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
					context.startActivity(i);
				}
				lastTap=thisTap;
				isHover=true;
				break;
				
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				isHover=false;
				break;
			}
		}else{
			isHover=false;
		}
	}

	public void draw(Canvas canvas){
		if(isHover){
			canvas.drawRect(rectLink, hoverPaint);
		}
		canvas.drawBitmap(bmAuthor, null, rectAuthor, paintAuthor);
		// The text is centred horizontally, with its baseline at about 57% of the icon height
		// (height/1.75).
		canvas.drawText( blog_name,rectAuthor.centerX(), rectAuthor.top+(int) (rectAuthor.height()/1.75), textBarPaint);

	}



}
