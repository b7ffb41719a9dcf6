/*
 * Plays a one-shot frame animation from numbered PNG assets inside a rectangle. The constructor
 * decodes bmNumbers bitmaps up front, and listAnim sets the order in which they are shown.
 * startAnim marks the animation as running. Each update call moves one step ahead once the frame
 * interval has passed, and after the last step it rewinds and stops. draw paints the current
 * frame, refreshScreenSize rescales the target rectangle, and destroy frees the bitmaps.
 */
package org.ralrevel.android.lw.shockdomcalendar.elements;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.IOException;
import java.io.InputStream;

public class  AnimationSquare {
	private Bitmap[] bmAnim;
	/**
	 * Sequence of indices into bmAnim, one per step; every entry must be below bmNumbers because
	 * draw indexes bmAnim with it.
	 */
	private final byte[] listAnim;
	private int indexAnim;
	private RectF rectAnim, initialRect;
	private int frameRefreshMillisec;
	private long previousTime,currentTime;
	// 0 = stopped, 1 = running
	private byte state;
	private boolean belowPinup;
	
	private Paint paint;
	
	public AnimationSquare(Context context, String bmstring, int bmNumbers, byte[] listAnim, int frameRefreshMillisec, RectF initialRect, boolean belowPinup){
		
		int i;
		
		this.listAnim=listAnim;
		this.indexAnim=0;
		this.frameRefreshMillisec=frameRefreshMillisec;
		
		// Kept unscaled so that refreshScreenSize always scales from the original coordinates,
		// never from an already scaled rectangle.
		this.initialRect=new RectF(initialRect);
		this.rectAnim=new RectF(initialRect);
		
		
		bmAnim=new Bitmap[bmNumbers];
		
		// Starting at 0 makes the first update after startAnim advance at once, since the current
		// time minus 0 exceeds any interval.
		previousTime=0;
		currentTime=System.currentTimeMillis();
		
		state=0;
		
		this.belowPinup=belowPinup;
		
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setDither(true);
		paint.setFlags(paint.getFlags() | Paint.DITHER_FLAG);
		paint.setFilterBitmap(true);
		
		BitmapFactory.Options bfo = new BitmapFactory.Options();
		bfo.inScaled = false; // per lo scaling di Density
		bfo.inDither = false;
		bfo.inPreferredConfig = Bitmap.Config.ARGB_8888;
		bfo.inPurgeable=true;
		
		for(i=0;i<bmNumbers;i++){
			// Assets are named prefix plus index, so prefix "p" with three frames loads p0.png,
			// p1.png and p2.png; a failed load leaves a null slot, which draw skips.
			try (InputStream in = context.getAssets().open(bmstring+i+".png")) {
				bmAnim[i] = BitmapFactory.decodeStream(in, null, bfo);
			} catch (IOException e) {
				e.printStackTrace();
				bmAnim[i] = null;
			}
		}

	}
	
	public void startAnim(){
		state=1;
	}
	
	public void stopAnim(){
		state=0;
		// Rewinds so that a later startAnim begins from the first step.
		indexAnim=0;
	}
	
	public int getState(){
		return state;
	}
	
	public void refreshScreenSize(float scale){
		// Example: initial (10,20,110,220) with scale 1.5 gives (15,30,165,330).
		rectAnim = new RectF(initialRect);
		rectAnim.left *= scale;
		rectAnim.top  *= scale;
		rectAnim.right*= scale;
		rectAnim.bottom *= scale;

		
	}
	
	public int update(){
		if(state>0){

			currentTime = System.currentTimeMillis();
			if((currentTime - previousTime) > frameRefreshMillisec){

				indexAnim++;
				// With three entries the steps show 0, 1 and 2; the increment to 3 resets the
				// index to 0 and stops the animation, so that step is not shown.
				if(indexAnim>=listAnim.length){
					indexAnim=0;
					state = 0;
				}
				previousTime = currentTime;
			}
		}
		
		// Returns 1 while running and 0 once the sequence has ended, so callers can detect the end
		// of the animation.
		return state;
	}

	public void draw(Canvas canvas){

			// Draws even when stopped, in which case the frame shown is listAnim[0].
			if(bmAnim[listAnim[indexAnim]] != null){
				canvas.drawBitmap(bmAnim[listAnim[indexAnim]], null, rectAnim, paint);
			}
	
	
	}
	
	public boolean isBelowPinup(){
		return belowPinup;
	}
	
	/**
	 * Recycles every loaded frame, so draw must not be called afterwards.
	 */
	public void destroy(){
		
		if(bmAnim != null & bmAnim.length >0){
			for(Bitmap b : bmAnim){
				if(b!=null){
					b.recycle();
				}
			}
		}

	}
	
}
