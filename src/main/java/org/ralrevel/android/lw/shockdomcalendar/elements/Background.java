/*
 * Holds a full-screen background image chosen by month and screen orientation, and stretches it
 * over the screen rectangle. If no bitmap is loaded, draw fills the screen with black instead.
 * setMonth only builds the asset folder path; the image itself is decoded in refreshScreenSize.
 * Because of that, the background stays black until refreshScreenSize has been called. setNewMonth
 * combines both steps. The constructor sets the state to STATE_BLOCKED through synchronized
 * accessors.
 */
package org.ralrevel.android.lw.shockdomcalendar.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.ralrevel.android.lw.shockdomcalendar.PaintingThread;

public class Background {
	
	public static final byte STATE_BLOCKED = 0x00;

	
	
	private Context context;
	private RectF rectBackground,rectScreen;
	private byte state;
	private PaintingThread.MyHandler handler;
	private Bitmap bmBackground;

	private Paint paint;
	private String bmPath="";



	public Background(Context context, RectF rectScreen, PaintingThread.MyHandler handler){


		this.context = context;
		this.handler = handler;
		this.rectScreen = new RectF(rectScreen);
		setState(STATE_BLOCKED);
			
			
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		

		
		bmBackground=null;

		rectBackground = new RectF(rectScreen);

		Calendar cal = Calendar.getInstance();

		setMonth(cal);
	}

	/**
	 * Builds the path only and does not reload the image; callers must follow it with
	 * refreshScreenSize, as setNewMonth does.
	 */
	public void setMonth(Calendar cal){
		bmPath="bitmap/";

		switch(cal.get(Calendar.MONTH))
		{
		case Calendar.APRIL:
			bmPath+="aprile/";
			break;
		case Calendar.FEBRUARY:
			bmPath+="febbraio/";
			break;
		case Calendar.JANUARY:
			bmPath+="gennaio/";
			break;
		case Calendar.MARCH:
			bmPath+="marzo/";
			break;
		case Calendar.MAY:
			bmPath+="maggio/";
			break;
		case Calendar.JUNE:
			bmPath+="giugno/";
			break;
		case Calendar.JULY:
			bmPath+="luglio/";
			break;
		case Calendar.AUGUST:
			bmPath+="agosto/";
			break;
		case Calendar.SEPTEMBER:
			bmPath+="settembre/";
			break;
		case Calendar.OCTOBER:
			bmPath+="ottobre/";
			break;
		case Calendar.NOVEMBER:
			bmPath+="novembre/";
			break;
		// Catches December and any other value.
		default:
			bmPath+="dicembre/";
			break;
		}

		
	}
	
	public void setNewMonth(int day, int month, int year){
		
		Calendar cal = new GregorianCalendar(year,month,day);
		

		setMonth(cal);
		refreshScreenSize(rectScreen);
		
	}



	public void refreshScreenSize(RectF newRect){
		rectScreen.set(newRect);
		rectBackground.set(newRect);

		float s_w = newRect.width();
		float s_h = newRect.height();


		BitmapFactory.Options bfo = new BitmapFactory.Options();
		bfo.inScaled = false; // per lo scaling di Density
		bfo.inDither = false;
		bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bfo.inPurgeable=true;

		// Width greater than height selects the landscape image; a square screen takes the
		// portrait branch. In both branches the longer side decides the sample size.
		if(s_w>s_h){

			// A longer side up to 320 decodes at a quarter of the width and height, up to 640 at
			// half, and above that at full size; for example, a 600x480 screen uses 2.
			if(s_w<=320){
				bfo.inSampleSize = 4;
			}else if(s_w<=640){
				bfo.inSampleSize = 2;
			}else{
				bfo.inSampleSize = 1;
			}

			try (InputStream in = context.getAssets().open(bmPath+"sfondo_l.png")) {
				bmBackground = BitmapFactory.decodeStream(in, null, bfo);
			} catch (IOException e) {
				// If the asset cannot be opened, bmBackground keeps whatever bitmap it held
				// before, which may be from another month or orientation.
				e.printStackTrace();
			}


		}else{


			if(s_h<=320){
				bfo.inSampleSize = 4;
			}else if(s_h<=640){
				bfo.inSampleSize = 2;
			}else{
				bfo.inSampleSize = 1;
			}


			try (InputStream in = context.getAssets().open(bmPath+"sfondo_p.png")) {
				bmBackground = BitmapFactory.decodeStream(in, null, bfo);
			} catch (IOException e) {
				e.printStackTrace();
			}

		}

	}




	public synchronized byte getState(){
		return state;
	}


	public synchronized void setState(byte newState){
		// Writes only when the value actually changes.
		if(state!=newState){
			state=newState;

		}
	}

	public void performOffsetsChange(float newOffset){}
	

	public void update(){

	}


	public void draw(Canvas canvas){
		if(bmBackground!=null){
			// With a null source rect, the whole bitmap is stretched to fill rectBackground,
			// whatever its aspect ratio.
			canvas.drawBitmap(bmBackground, null, rectBackground, paint);
		}else{
			canvas.drawColor(Color.BLACK);
		}
	}
	
	
}
