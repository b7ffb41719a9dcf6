package org.ralrevel.android.lw.shockdomcalendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperInfo;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceScreen;
import android.service.wallpaper.WallpaperService;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowSurface;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stands in for Android's wallpaper host, under Robolectric: it creates the service, asks it for its
 * engine, gives the engine a surface, shows it, forwards what the host forwards and prints what the
 * engine draws. Start it with: mvn -q test -Dtest=WallpaperHost
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperHost {

	/**
	 * The surface that the host gives the engine (named in robolectric.properties): it keeps every
	 * frame posted on it, as the canvas recorded it, images with their rectangles and texts with
	 * their places.
	 */
	@Implements(Surface.class)
	public static class FrameRecorder extends ShadowSurface {
		static final BlockingQueue<String> frames = new LinkedBlockingQueue<String>();

		@Implementation
		protected void unlockCanvasAndPost(Canvas canvas) {
			frames.add(describe(canvas));
			((ShadowCanvas) Shadow.extract(canvas)).resetCanvasHistory();
			super.unlockCanvasAndPost(canvas);
		}
	}

	/**
	 * What the canvas recorded: its images, then each text with its size, colour and place.
	 */
	static String describe(Canvas canvas) {
		ShadowCanvas record = Shadow.extract(canvas);
		StringBuilder drawn = new StringBuilder(record.getDescription().trim());
		for (int i = 0; i < record.getTextHistoryCount(); i++) {
			ShadowCanvas.TextHistoryEvent text = record.getDrawnTextEvent(i);
			drawn.append(String.format(Locale.ROOT, "\ntext \"%s\" %.1fpx #%08X at (%.1f, %.1f)", text.text,
					text.paint.getTextSize(), text.paint.getColor(), text.x, text.y));
		}
		return drawn.toString();
	}

	/**
	 * The canvas that the engine draws on: it notes each image by its size and the colour at its
	 * centre, with the rectangle it is drawn in.
	 */
	@Implements(Canvas.class)
	public static class ImageRecorder extends ShadowLegacyCanvas {
		@Implementation
		protected void drawBitmap(Bitmap bitmap, Rect src, RectF dst, Paint paint) {
			appendDescription(String.format("image %dx%d #%06X in %s\n", bitmap.getWidth(), bitmap.getHeight(),
					bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2) & 0xFFFFFF, dst.toShortString()));
		}
	}

	ShockdomCalendarService service;
	ShockdomCalendarService.PinupLWEngine engine;
	SurfaceHolder holder;
	final List<String> drawn = new ArrayList<String>();

	/**
	 * The host's steps, up to a shown wallpaper. Returns the last frame drawn before the engine rests.
	 */
	String start() throws InterruptedException {
		FrameRecorder.frames.clear();
		service = Robolectric.setupService(ShockdomCalendarService.class);
		engine = (ShockdomCalendarService.PinupLWEngine) service.onCreateEngine();
		holder = engine.getSurfaceHolder();
		engine.onCreate(holder);
		// The real host lets the engine draw once it has attached a surface; Robolectric attaches none.
		ReflectionHelpers.setField(engine, "mDrawingAllowed", true);
		engine.onSurfaceCreated(holder);
		DisplayMetrics display = service.getResources().getDisplayMetrics();
		engine.onSurfaceChanged(holder, PixelFormat.RGBA_8888, display.widthPixels, display.heightPixels);
		engine.onVisibilityChanged(true);
		return frames();
	}

	/**
	 * Runs what is due on the main looper, where the painting thread's handler posts, until no frame
	 * comes for 400 ms. Keeps the frames drawn meanwhile in drawn and returns the last, or null.
	 */
	String frames() throws InterruptedException {
		drawn.clear();
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			String frame = FrameRecorder.frames.poll(400, TimeUnit.MILLISECONDS);
			if (frame != null) {
				drawn.add(frame);
			} else if (shadowOf(Looper.getMainLooper()).isIdle()) {
				return drawn.isEmpty() ? null : drawn.get(drawn.size() - 1);
			}
		}
	}

	/**
	 * Forwards a touch, as the host does, and returns the frames it causes.
	 */
	String touch(int action, float x, float y) throws InterruptedException {
		engine.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		return frames();
	}

	/**
	 * The host's last step: the surface goes away.
	 */
	void stop() {
		if (engine != null) {
			engine.onSurfaceDestroyed(holder);
		}
	}

	/**
	 * What the wallpaper picker's Settings button does: it opens the activity that the service's
	 * wallpaper.xml names.
	 */
	ShockdomCalendarSettings openSettings() throws Exception {
		ResolveInfo found = service.getPackageManager().queryIntentServices(
				new Intent(WallpaperService.SERVICE_INTERFACE).setPackage(service.getPackageName()),
				PackageManager.GET_META_DATA).get(0);
		String settings = new WallpaperInfo(service, found).getSettingsActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(settings).asSubclass(Activity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return (ShockdomCalendarSettings) screen;
	}

	@Test
	@SuppressWarnings("deprecation")
	public void show() throws Exception {
		System.out.println("Frame drawn by the wallpaper:\n" + start());
		System.out.println("Settings screen:");
		PreferenceScreen entries = openSettings().getPreferenceScreen();
		for (int i = 0; i < entries.getPreferenceCount(); i++) {
			CheckBoxPreference entry = (CheckBoxPreference) entries.getPreference(i);
			System.out.println((entry.isChecked() ? "[x] " : "[ ] ") + entry.getTitle() + ": " + entry.getSummary()
					+ " (" + (entry.isChecked() ? entry.getSummaryOn() : entry.getSummaryOff()) + ")");
		}
		stop();
	}
}
