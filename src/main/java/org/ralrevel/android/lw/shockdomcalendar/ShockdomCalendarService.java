/*
 * A live wallpaper service whose engine owns one PaintingThread and forwards its lifecycle to it.
 * Surface creation starts the thread, surface size and visibility changes wake it, and touches are
 * passed on to it. Surface destruction stops the thread and waits for it to end. Three flags read
 * from a private shared preferences store choose whether the square, list and author elements are
 * drawn and touched. They are read in onCreate and read again on each preference change.
 */
package org.ralrevel.android.lw.shockdomcalendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

public class ShockdomCalendarService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new PinupLWEngine();
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public class PinupLWEngine extends Engine implements SharedPreferences.OnSharedPreferenceChangeListener {
		private SharedPreferences mPrefs;

		private boolean square_active = true;
		private boolean list_active = true;
		private boolean author_active = true;

		private PaintingThread paintingThread;

		PinupLWEngine() {
			// The thread is built with the application context here, so it exists before any
			// surface callback can start or wake it.
			paintingThread = new PaintingThread(getSurfaceHolder(), ShockdomCalendarService.this.getApplicationContext());
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);

			// Here get startted the standard preferences (shared with the manager)

			mPrefs = ShockdomCalendarService.this.getSharedPreferences(getResources().getString(R.string.shared_prefs_name),
					Context.MODE_PRIVATE);
			mPrefs.registerOnSharedPreferenceChangeListener(this);

			square_active = mPrefs.getBoolean(getString(R.string.shared_key_square), square_active);
			list_active = mPrefs.getBoolean(getString(R.string.shared_key_list), list_active);
			author_active = mPrefs.getBoolean(getString(R.string.shared_key_author), author_active);

			// A null key still works because the listener ignores the key and re-reads all three
			// flags, pushing them into the thread at startup.
			onSharedPreferenceChanged(mPrefs, null);

			setTouchEventsEnabled(true);

		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			if (mPrefs != null) {
				mPrefs.unregisterOnSharedPreferenceChangeListener(this);
			}
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (paintingThread != null) {
				// When hidden, the thread's loop skips drawing and sleeps until woken; when shown,
				// it draws again.
				paintingThread.setVisiblePainting(visible);
			}
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			if (paintingThread != null) {
				paintingThread.setSurfaceSize(width, height);
			}
		}

		@Override
		public void onSurfaceCreated(SurfaceHolder holder) {
			super.onSurfaceCreated(holder);
			if (paintingThread != null) {
				paintingThread.start();
			}
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			boolean retry = true;
			if (paintingThread != null) {
				// The loop runs at most once, since both the normal and the failing path clear
				// retry. Setting paintingThread to null makes the null checks in the other
				// callbacks skip all later calls.
				while (retry) {
					try {
						paintingThread.stopPainting();
						paintingThread.join();
						retry = false;
					} catch (Exception e) {
						e.printStackTrace();
						retry = false;
					} finally {
						super.onSurfaceDestroyed(holder);
						paintingThread = null;
					}
				}
			}
		}

		@Override
		public void onTouchEvent(MotionEvent event) {
			super.onTouchEvent(event);
			if (paintingThread != null) {
				paintingThread.doTouchEvent(event);
			}
		}

		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
			// Each read falls back to the current field, so a missing key keeps the previous
			// value, which starts as true.
			square_active = sharedPreferences.getBoolean(getString(R.string.shared_key_square), square_active);
			if (paintingThread != null) {
				paintingThread.setSquareVisible(square_active);
			}
			list_active = sharedPreferences.getBoolean(getString(R.string.shared_key_list), list_active);
			if (paintingThread != null) {
				paintingThread.setListVisible(list_active);
			}
			author_active = sharedPreferences.getBoolean(getString(R.string.shared_key_author), author_active);
			if (paintingThread != null) {
				paintingThread.setAuthorVisible(author_active);
			}
		}
	}

	public static final boolean LOG = false;

}
