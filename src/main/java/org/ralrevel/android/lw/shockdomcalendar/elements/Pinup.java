/*
 * Draws a month-specific pinup picture, an optional base image and a list of frame animations
 * inside a container rectangle. initGraphics picks the month's asset folder and layout settings
 * and decodes both images with a sample size chosen from the container's longer side. It then
 * rebuilds the animation list and calls refreshScreenSize to fit the pinup into the container.
 * refreshScreenSize limits the pinup's height, scales the base rectangle and the animations by the
 * same factor, and places the pinup at the bottom, either centred or right-aligned. A touch-down
 * starts a random animation only while the summed animation states equal STATE_BLOCKED; draw
 * stacks the base, the lower animations, the pinup and then the upper animations.
 */
package org.ralrevel.android.lw.shockdomcalendar.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.ralrevel.android.lw.shockdomcalendar.PaintingThread;

public class Pinup {

	/**
	 * Compared with the sum of every animation's state, so it matches only when those states add
	 * up to zero.
	 */
	public final static byte STATE_BLOCKED = 0x00;
	
	
	
	
	/**
	 * Layout settings for the current month, overwritten on every initGraphics call: the fraction
	 * of container height the pinup may fill and the bottom margin as a fraction of height.
	 */
	private float PINUP_HEIGHT_PERC = 1.0f;
	private float PINUP_MARGIN_BOTTOM_PERC = 0.0f;
	/**
	 * When true, the pinup's right edge sits on the container's right edge instead of being
	 * centred.
	 */
	private boolean right_align = false;
	private Context context;
	
	private PaintingThread.MyHandler handler;
	
	private Bitmap bmPinup;
	private Bitmap bmBase;

	private ArrayList<AnimationSquare> animationList;
	
	private RectF container = new RectF();

	/**
	 * Pinup placement in container coordinates; draw also translates to its top-left corner before
	 * drawing the base and the animations.
	 */
	private RectF rectPinupInScreen = new RectF();
	
	private float screenW;
	private float screenH;
	
	private Paint paint = new Paint();
	
	/**
	 * Base size in full, unsampled asset pixels; rectBase is derived from it by scaling.
	 */
	private RectF rectBaseInit = new RectF();
	private RectF rectBase = new RectF();
	
	/**
	 * Decode reduction factor; refreshScreenSize divides its scale by this to map full-size
	 * coordinates onto the decoded bitmap.
	 */
	private int bmSampleSize = 1;
	
	public Pinup(Context context, RectF container, PaintingThread.MyHandler	handler, Calendar cal) {
		this.context = context;

		this.handler = handler;
		
		// Copied so that the later set calls in refreshScreenSize leave the caller's rectangle
		// untouched.
		this.container = new RectF(container);

		screenW = container.width();
		screenH = container.height(); 
		
		
		
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFlags(paint.getFlags() | Paint.DITHER_FLAG);
		paint.setFilterBitmap(true);
		
		initGraphics(cal);
	}
	
	/**
	 * The month is a zero-based Calendar month value; all bitmaps and animations are reloaded for
	 * it.
	 */
	public void setNewMonth(int day_of_month, int month, int year) {
		Calendar cal = new GregorianCalendar(year, month, day_of_month);
		
		
		initGraphics(cal);
	}
	
	public synchronized void initGraphics(Calendar cal) {
		
		
		// Old animations are destroyed and the list emptied before it is replaced, so none keep
		// running after a month change.
		if(animationList != null && !animationList.isEmpty()) {
			synchronized (animationList) {
				for(AnimationSquare as: animationList) {
					as.destroy();
				}
				animationList.clear();
			}
			
			
		}
		animationList = new ArrayList<AnimationSquare>();
		
		/*Nomi cartelle per mese*/
		String bmPath = "bitmap/";
		
		
		
		// Any value that is not January to November falls into the default branch, which is the
		// only one that right-aligns.
		switch (cal.get(Calendar.MONTH)) {
		
			case Calendar.JANUARY:
				bmPath += "gennaio/";
				PINUP_HEIGHT_PERC = 1.0f;
				PINUP_MARGIN_BOTTOM_PERC = 0.0f;
				right_align = false;
				break;
			case  Calendar.FEBRUARY:
				bmPath += "febbraio/";
				PINUP_HEIGHT_PERC = 0.85f;
				PINUP_MARGIN_BOTTOM_PERC = 0.0f;
				right_align = false;
				break;	
			case  Calendar.MARCH:
				bmPath += "marzo/";
				PINUP_HEIGHT_PERC = 1f;
				PINUP_MARGIN_BOTTOM_PERC = 0.0f;
				right_align = false;
				break;	
			case  Calendar.APRIL:
				bmPath += "aprile/";
				PINUP_HEIGHT_PERC = 1f;
				PINUP_MARGIN_BOTTOM_PERC = 0.0f;
				right_align = false;
				break;
			case  Calendar.MAY:
				bmPath += "maggio/";
				PINUP_HEIGHT_PERC = 0.85f;
				PINUP_MARGIN_BOTTOM_PERC = 0.0f;
				right_align = false;
				break;
			case  Calendar.JUNE:
				bmPath += "giugno/";
				PINUP_HEIGHT_PERC = 1.0f;
				PINUP_MARGIN_BOTTOM_PERC = 0.0f;
				right_align = false;
				break;
			case  Calendar.JULY:
				bmPath += "luglio/";
				PINUP_HEIGHT_PERC = 1f;
				PINUP_MARGIN_BOTTOM_PERC = 0.0f;
				right_align = false;
				break;
			case  Calendar.AUGUST:
				bmPath += "agosto/";
				PINUP_HEIGHT_PERC = 1f;
				PINUP_MARGIN_BOTTOM_PERC = 0.0f;
				right_align = false;
				break;
			case  Calendar.SEPTEMBER:
				bmPath += "settembre/";
				PINUP_HEIGHT_PERC = 1f;
				PINUP_MARGIN_BOTTOM_PERC = 0.0f;
				right_align = false;
				break;
			case  Calendar.OCTOBER:
				bmPath += "ottobre/";
				PINUP_HEIGHT_PERC = 1f;
				PINUP_MARGIN_BOTTOM_PERC = 0.0f;
				right_align = false;
				break;
			case  Calendar.NOVEMBER:
				bmPath += "novembre/";
				PINUP_HEIGHT_PERC = 1f;
				PINUP_MARGIN_BOTTOM_PERC = 0.0f;
				right_align = false;
				break;
			default:// DICEMBRE
				bmPath += "dicembre/";
				PINUP_HEIGHT_PERC = 1f;
				PINUP_MARGIN_BOTTOM_PERC = 0.0f;
				right_align = true;
				break;
		
		}
		
		//Carico e ridimensiono i bitmap
		
		//Leggo le dimensioni VERE delle bitmap
		BitmapFactory.Options bfoBounds = new BitmapFactory.Options();
		// Reads only the image dimensions into outHeight without allocating pixels.
		bfoBounds.inJustDecodeBounds = true;
		try (InputStream in = context.getAssets().open(bmPath + "pinup.png")) {
			BitmapFactory.decodeStream(in, null, bfoBounds);
		} catch (IOException e) {
			e.printStackTrace();
		}

		float pinupSourceH = bfoBounds.outHeight;
		// Uses the longer side so the decoded image stays tall enough in either orientation; for
		// example, 720x1280 with a factor of 0.85 targets 1088 px.
		float pinupTargetH = Math.max(screenW, screenH) * PINUP_HEIGHT_PERC;
		
		
		BitmapFactory.Options bfo = new BitmapFactory.Options();
		bfo.inScaled = false;
		bfo.inDither = false;
		bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bfo.inPurgeable = true;//Con questo automaticamente i bitmap grandi vengono ricaricati dal file originario su disco, se necessario, anzichè tenuti in memoria
		// Picks the largest power-of-two reduction that still leaves the decoded height at least
		// pinupTargetH. For example, with a 1280 px long side, a factor of 1.0 and a 5200 px tall
		// asset, 5200/4 = 1300 ≥ 1280, so it decodes at 1/4 to 1300 px.
		if (pinupTargetH <= pinupSourceH / 4f)
			bfo.inSampleSize = 4;
		else if (pinupTargetH <= pinupSourceH / 2f)
			bfo.inSampleSize = 2;
		else
			bfo.inSampleSize = 1;
		
		// Kept for refreshScreenSize, which must undo this reduction when scaling full-size
		// rectangles.
		bmSampleSize = bfo.inSampleSize;
		try (InputStream in = context.getAssets().open(bmPath + "pinup.png")) {
			bmPinup = BitmapFactory.decodeStream(in, null, bfo);
		} catch (IOException e) {
			e.printStackTrace();
			bmPinup = null;
		}
		try (InputStream in = context.getAssets().open(bmPath + "base.png")) {
			bmBase = BitmapFactory.decodeStream(in, null, bfo);
		} catch (IOException e) {
			// The base image is optional; without it nothing is drawn beneath the pinup.
			bmBase = null;
		}
		if (bmBase != null) {
			// Full-size coordinates like the animations' rectangles, drawn at the decoded size
			// until refreshScreenSize scales them.
			rectBaseInit.set(0, 0, bmBase.getWidth() * bmSampleSize, bmBase.getHeight() * bmSampleSize);
			rectBase = new RectF(0, 0, bmBase.getWidth(), bmBase.getHeight());
		}
		
		
		
		
		/******************************************************ANIMATION*****************************************************************/
		synchronized (animationList) {
			switch (cal.get(Calendar.MONTH)) {
				default:
					// Every month takes the default branch, so each month gets this same single
					// animation.
					animationList.add(new AnimationSquare(context, "bitmap/animazione", 3, new byte[] { 0, 1, 2 }, 100, new RectF(100, 150, 200, 250), false));
					break;
			}
		}
		// Fits the newly decoded bitmaps to the stored container straight away.
		refreshScreenSize(container);
	}
	
	public void refreshScreenSize(RectF container) {
		this.container.set(container);
		
		float width = container.width();
		float height = container.height();
		
		float pinupFinalW = bmPinup.getWidth();
		float pinupFinalH = bmPinup.getHeight();
		float pinupMaxH = height * PINUP_HEIGHT_PERC;
		float pinupMarginBottom = height * PINUP_MARGIN_BOTTOM_PERC; 

		//può essere che dopo aver ridimensionato tutto la dimensione verticale sia ancora troppa. In questo caso vincolo il ridimensionamento a quella.
		if (pinupFinalH > pinupMaxH) {
			float scale = pinupMaxH / pinupFinalH;
			pinupFinalH = pinupMaxH;
			pinupFinalW *= scale;
			
			if(true) {
				if(bmBase != null) {
					rectBase = new RectF(rectBaseInit);
					rectBase.left *= scale / bmSampleSize;
					rectBase.top *= scale / bmSampleSize;
					rectBase.right *= scale / bmSampleSize;
					rectBase.bottom *= scale / bmSampleSize;
				}
				
				
				for(AnimationSquare as: animationList) {
					as.refreshScreenSize(scale / bmSampleSize);
				}
			}
			
		}
		
		float pinupFinalL;
		if(right_align) //dicembre
			pinupFinalL = width - pinupFinalW;
		else
			pinupFinalL = (width - pinupFinalW) / 2f;
		

		// Bottom-aligned: the pinup's bottom edge sits one margin above the container's bottom.
		float pinupFinalT = height - pinupFinalH  - pinupMarginBottom;
		float pinupFinalR = pinupFinalL + pinupFinalW;
		float pinupFinalB = pinupFinalT + pinupFinalH;
		rectPinupInScreen.set(
				pinupFinalL, 
				pinupFinalT,				
				pinupFinalR, 
				pinupFinalB);
		
	}

	/**
	 * Sums the states reported by all animations.
	 */
	public int getAnimationState() {
		int state = 0;
		for(AnimationSquare as: animationList) {
			state += as.getState();
		}
		return state;
	}

	public void performTouchEvent(MotionEvent event) {
		switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				// Only a touch-down is handled; other actions are ignored.
				if(getAnimationState() == STATE_BLOCKED) { //lancio un'animaizione a caso solo se nessuna è ancora in atto 
					performRandomAnim();
				}
				break;
		}
	}

	public void performRandomAnim() {
		if(animationList != null && animationList.size() > 0) {
			// rndInt is inclusive at both ends, so the upper bound is the last index.
			int randAnim = rndInt(0, animationList.size() - 1);
			animationList.get(randAnim).startAnim();
		}
	}

	/*UPDATE*/
	public int update() {		
		// Advances every animation and returns the sum of the values their update calls return.
		int state = 0;
		for(AnimationSquare as: animationList) {
			state += as.update();
		}
		return state;
	}
	
	/*DRAWING*/
	public synchronized void draw(Canvas canvas) {
		canvas.save();
		// The base and the lower animations are drawn relative to the pinup's top-left corner.
		canvas.translate(rectPinupInScreen.left, rectPinupInScreen.top);
		
		if(bmBase != null) {
			canvas.drawBitmap(bmBase, null, rectBase, paint);
		}
		
		if(bmPinup != null) {
			/* LIV ANIM BOTTOM */
			if(animationList != null) {
				for(AnimationSquare as: animationList) {
					if(as.isBelowPinup())
						as.draw(canvas);
				}
			}
			// Restores the untranslated canvas because rectPinupInScreen is already in container
			// coordinates, then translates again for the upper layer.
			canvas.restore();
			canvas.drawBitmap(bmPinup, null, rectPinupInScreen, paint);
			canvas.save();
			canvas.translate(rectPinupInScreen.left, rectPinupInScreen.top);
			/* LIV ANIM TOP */
			if(animationList != null) {
				for(AnimationSquare as: animationList) {
					if(!as.isBelowPinup())
						as.draw(canvas);
				}
			}
		}
		
		// Balances whichever save is still open: the first one if there is no pinup, otherwise the
		// second.
		canvas.restore();
	}

	/****************************************UTILS************************************************/
	/**
	 * Returns a pseudo-random number between min and max, inclusive.
	 *
	 * @param min Minimum value
	 * @param max Maximum value.  Must not be less than min.
	 * @return Integer between min and max, inclusive.
	 */
	static int rndInt(int min, int max) {
		// Math.random lies in [0, 1), so the truncated product ranges from 0 to max - min; with
		// min 0 and max 2 the result is 0, 1 or 2.
		return (int)(min + (Math.random() * ((max - min) + 1)));
	}


}
