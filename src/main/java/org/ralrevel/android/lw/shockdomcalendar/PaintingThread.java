package org.ralrevel.android.lw.shockdomcalendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import java.util.Calendar;

import org.ralrevel.android.lw.shockdomcalendar.elements.AuthorSquare;
import org.ralrevel.android.lw.shockdomcalendar.elements.Background;
import org.ralrevel.android.lw.shockdomcalendar.elements.CalendarList;
import org.ralrevel.android.lw.shockdomcalendar.elements.CalendarSquare;
import org.ralrevel.android.lw.shockdomcalendar.elements.Pinup;

/**
 * Here is implemented a dynamic Thread with an owned Handler to redraw the canvas and <br>
 *  delegate the task to each element of a calendar.
 *
 */
public class PaintingThread extends Thread {
	private boolean square_visible = true;
	private boolean list_visible = true;
	private boolean author_visible = true;
	final private Context context;
	private Calendar calendar;
	private SurfaceHolder surfaceHolder;
	private RectF rectScreen = new RectF();
	private CalendarSquare calendarSquare;
	private CalendarList calendarList;
	private Pinup pinup;
	private Background background;
	private AuthorSquare authorSquare;
	/**
	 * run keeps the loop going, wait makes it block on this object's monitor after a pass, and
	 * visible decides whether a pass draws. Every method that changes wait or visible then calls
	 * notify, so a loop blocked in wait() re-reads them.
	 */
	private boolean run;
	private boolean wait;
	private boolean visible;
	public MyHandler handler;

	/**
	 * Starts with wait true and visible false, so the loop draws nothing until
	 * setVisiblePainting(true), setSurfaceSize or a touch wakes it. The handler is built here, so
	 * its messages run on the thread that constructs this object, not inside run().
	 */
	public PaintingThread(SurfaceHolder surfaceHolder, Context context) {
		this.surfaceHolder = surfaceHolder;
		this.context = context;
		wait = true;
		visible = false;
		calendar = Calendar.getInstance();

		handler = new MyHandler();

		this.rectScreen = new RectF();
		final int s_w = context.getResources().getDisplayMetrics().widthPixels;
		final int s_h = context.getResources().getDisplayMetrics().heightPixels;
		rectScreen.set(0, 0, s_w, s_h);
		background = new Background(context, rectScreen, handler);
		pinup = new Pinup(context, rectScreen, handler, calendar);
		calendarSquare = new CalendarSquare(context, rectScreen, handler, calendar);
		calendarList = new CalendarList(context, rectScreen, handler, calendar);
		authorSquare = new AuthorSquare(context, rectScreen, handler, calendar);

		
	}

	/**
	 * The width and height arguments are unused. Every element holds the same rectScreen instance,
	 * which is re-set in place.
	 */
	public void setSurfaceSize(int width, int height) {
		// The screen size is taken from the display metrics, then the thread is woken up
		final int s_w = context.getResources().getDisplayMetrics().widthPixels;
		final int s_h = context.getResources().getDisplayMetrics().heightPixels;
		this.rectScreen.set(0, 0, s_w, s_h);
		background.refreshScreenSize(rectScreen);
		pinup.refreshScreenSize(rectScreen);
		calendarSquare.refreshScreenSize(rectScreen);
		calendarList.refreshScreenSize(rectScreen);
		authorSquare.refreshScreenSize(rectScreen);
		wait = false;
		synchronized (PaintingThread.this) {
			PaintingThread.this.notify();
		}
	}

	public void setSquareVisible(boolean visible) {
		this.square_visible = visible;
	}
	
	public void setListVisible(boolean visible) {
		this.list_visible = visible;
	}
	
	public void setAuthorVisible(boolean visible) {
		this.author_visible = visible;
	}
	
	public void setVisiblePainting(boolean visible) {
		this.wait = !visible;
		this.visible = visible;
		
		synchronized (PaintingThread.this) {
			PaintingThread.this.notify();
		}
	}

	/**
	 * Pending messages are dropped, then run() is let out of its loop. Setting wait to false and
	 * notifying makes a loop blocked in wait() return and see run is false.
	 */
	public void stopPainting() {
		handler.removeCallbacksAndMessages(null);
		run = false;
		wait = false;
		synchronized (PaintingThread.this) {
			PaintingThread.this.notify();
		}
	}

	public void refreshPainting() {
		wait = false;
		synchronized (PaintingThread.this) {
			PaintingThread.this.notify();
		}
	}

	/**
	 * This also drops a scheduled random animation. The loop blocks after its current pass.
	 */
	public void pausePainting() {
		handler.removeCallbacksAndMessages(null);
		wait = true;
		synchronized (PaintingThread.this) {
			PaintingThread.this.notify();
		}
	}

	@Override
	public void run() {
		// Each pass updates the elements, draws only while visible, then blocks if wait is still
		// true.
		run = true;
		Canvas c = null;
		while (run) {
			update();
			
			if (visible) {
			try {
					c = surfaceHolder.lockCanvas();
					synchronized (surfaceHolder) {
						doDraw(c);
					}
				} catch (Exception e) {
					// Don't care if something goes wrong, the canvas is not posted
					c = null;
					e.printStackTrace();
				} finally {
					// c is nulled in the catch, so unlockCanvasAndPost is only reached for a
					// canvas that was locked and drawn without throwing.
					if (c != null) {
						try {
							surfaceHolder.unlockCanvasAndPost(c);
						} catch (Exception e) {
							// Don't care if something goes wrong since surface
							// is locked on onSurfaceDestroyed
						}
					}
				}
			}
			
			// Callers set wait to false before notifying. A wake-up sent while the loop is drawing
			// is therefore not lost, because the flag is already false here. update() may set wait
			// again after stopPainting cleared it, so run is checked too.
			synchronized (PaintingThread.this) {
				if (wait && run) {
					try {
						PaintingThread.this.wait();
					} catch (Exception e) {
					}
				}
			}
		}

		// After the loop, pending messages are dropped and the elements released. notifyAll wakes
		// any thread still waiting on this object.
		try {
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
			}
			background = null;
			pinup = null;
			calendarSquare = null;
			calendarList = null;
			authorSquare = null;
		} catch (Exception e) {
			// Don't care about this
		}
		synchronized (PaintingThread.this) {
			PaintingThread.this.notifyAll();
		}
	}

	public void performOffsetsChange(float xOffset) {

	}

	/**
	 * Touches go only to the elements currently shown, and the pinup always gets them. The thread
	 * is then woken so the new state is drawn.
	 */
	public void doTouchEvent(MotionEvent event) {
		if (list_visible) {
			calendarList.performTouchEvent(event);
		}
		if (square_visible) {
			calendarSquare.performTouchEvent(event);
		}
		if (author_visible) {
			authorSquare.performTouchEvent(event);
		}
		pinup.performTouchEvent(event);
		wait = false;
		synchronized (PaintingThread.this) {
			PaintingThread.this.notify();
		}
	}

	/*
	 * Draw the background, the pinup and every visible calendar element.
	 */
	private synchronized void doDraw(Canvas canvas) {
		try {
			background.draw(canvas);
			pinup.draw(canvas);

			if (square_visible) {
				calendarSquare.draw(canvas);
			}
			if (list_visible) {
				calendarList.draw(canvas);
			}
			if (author_visible) {
				authorSquare.draw(canvas);
			}
		} catch (Exception e) {
			// Don't care about this
			e.printStackTrace();
		}
	}

	/**
	 * wait ends true only when pinup.update() returns 0 and the square's state is 0 or less. Any
	 * running animation keeps the loop drawing continuously.
	 */
	private synchronized void update() {
		try {
			/*
			 * Update state of each drawn object, this method should set
			 * wait=true if all the elements are stable (no execution needed)
			 */
			boolean pinupWait = pinup.update() == 0;
			boolean calendarSquareWait = true;
			if (calendarSquare.getState() > CalendarSquare.STATE_BLOCKED) {
				calendarSquare.update();
				calendarSquareWait = false;
			}
			wait = pinupWait & calendarSquareWait;

			/*
			 * every non-running thread means that can be made any change of
			 * state on every object so we can start a random animation on
			 * pinups, but we have to handle the messages because this case is
			 * repeated very very often.
			 */
			if (wait) {
				if (visible) {
					// Removing first keeps at most one random-animation message pending, since
					// this branch runs on every idle pass.
					handler.removeMessages(MyHandler.MSG_PINUP_RANDOM_ANIM);
					handler.sendEmptyMessageDelayed(MyHandler.MSG_PINUP_RANDOM_ANIM, rndInt(1000, 5000));
				}
			}
		} catch (Exception e) {
			// Just to not crash an app for dynamic redraw a background
			e.printStackTrace();
		}
	}

	/**
	 * Handles the messages that update the elements and wake up the thread
	 */
	public class MyHandler extends Handler {

		/* Ask the calendar square to check the date */
		public static final byte MSG_CHECK_DATE = 1;
		/* Pinup random anim should be refreshed */
		public static final byte MSG_PINUP_RANDOM_ANIM = 2;
		/* Date was changed, refresh every element, if (params) comes here */
		public static final byte MSG_NEW_MONTH = 3;
		/* Date was changed, refresh every element */
		public static final byte MSG_NEW_DATE = 4;

		public static final String KEY_INT_DAY = "day_calendar";
		public static final String KEY_INT_MONTH = "month_calendar";
		public static final String KEY_INT_YEAR = "year_calendar";

		@Override
		public void handleMessage(Message msg) {
			// This runs on the handler's looper thread, not in run(). It changes the elements and
			// then wakes the loop through refreshPainting().
			switch (msg.what) {
			case MSG_CHECK_DATE:
				if (PaintingThread.this != null) {
					if (PaintingThread.this.calendarSquare != null) {
						PaintingThread.this.calendarSquare.setState(CalendarSquare.STATE_UPDATE);
					}
					refreshPainting();
				}
				break;
				
			case MSG_PINUP_RANDOM_ANIM:
				if (PaintingThread.this != null) {
					if (PaintingThread.this.pinup != null && PaintingThread.this.visible) {
						PaintingThread.this.pinup.performRandomAnim();
					}
					refreshPainting();
				}
				break;
				
			case MSG_NEW_MONTH:
				int d = calendar.get(Calendar.DATE);
				int m = calendar.get(Calendar.MONTH);
				int y = calendar.get(Calendar.YEAR);
				// Without all three day, month and year extras, the calendar's own date is used
				// and all stays true. With them, that date is used and all is false for the
				// square, list and author elements.
				boolean all = true;
				if (msg.getData().containsKey(KEY_INT_DAY) && msg.getData().containsKey(KEY_INT_MONTH)
						&& msg.getData().containsKey(KEY_INT_YEAR)) {
					all = false;

					d = msg.getData().getInt(KEY_INT_DAY);
					m = msg.getData().getInt(KEY_INT_MONTH);
					y = msg.getData().getInt(KEY_INT_YEAR);
				}
				if (PaintingThread.this != null) {
					// The elements are changed while holding this object's monitor, the same lock
					// run() waits on and that update() and doDraw() hold.
					PaintingThread.this.pausePainting();
					synchronized(PaintingThread.this) {
						if (PaintingThread.this.background != null) {
							PaintingThread.this.background.setNewMonth(d, m, y);
						}
						if (PaintingThread.this.pinup != null) {
							PaintingThread.this.pinup.setNewMonth(d, m, y);
						}
						if (PaintingThread.this.calendarSquare != null) {
							PaintingThread.this.calendarSquare.setNewMonth(d, m, y, all);
						}
						if (PaintingThread.this.calendarList != null) {
							PaintingThread.this.calendarList.setNewMonth(d, m, y, all);
						}
						if (PaintingThread.this.authorSquare != null) {
							PaintingThread.this.authorSquare.setNewMonth(d, m, y, all);
						}
						System.gc();
					}
					refreshPainting();
				}
				break;
				
			case MSG_NEW_DATE:
				// A fresh instance picks up the current date, which MSG_NEW_MONTH then reads.
				PaintingThread.this.calendar = Calendar.getInstance();
				sendEmptyMessage(MSG_NEW_MONTH);
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Both ends are inclusive. For (1000, 5000), Math.random() in [0,1) times 4001 truncates to
	 * 0..4000, giving 1000..5000.
	 */
	static int rndInt(int min, int max) {
		return (int) (min + Math.random() * (max - min + 1));
	}

}
