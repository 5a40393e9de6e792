/*
 * Robolectric tests that drive HightlightActivity through button clicks, direct key-up calls and
 * raw touch events sent through the window. Each test then reads the state back from the decor
 * view's background colour, the window's screenBrightness, the latest wake lock and the background
 * alpha of the three buttons. The helpers below bundle those reads into a lit check and an off
 * check, so each test only has to script the order of its inputs.
 */
package cn.dalvavio.hightlight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class HightlightActivityTest {

	/**
	 * Opaque ARGB values, in the form ColorDrawable.getColor returns for the window background.
	 */
	private static final int BLACK = 0xFF000000, WHITE = 0xFFFFFFFF, YELLOW = 0xFFFFFF00, BLUE = 0xFF0000FF;

	/**
	 * Throws ClassCastException if the decor background is anything other than a plain
	 * ColorDrawable.
	 */
	private static int colour(HightlightActivity a) {
		return ((ColorDrawable) a.getWindow().getDecorView().getBackground()).getColor();
	}

	/**
	 * Calls onKeyUp directly and skips key dispatch, so only the activity's own key-up handling is
	 * tested.
	 */
	private static void key(HightlightActivity a, int keyCode) {
		a.onKeyUp(keyCode, new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	private static void click(HightlightActivity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Down, move and up through the window, 20 ms from x1 to x2 at height y. */
	private static void fling(HightlightActivity a, float x1, float x2, float y) {
		// All three events share down time t, so the window treats them as one gesture, and going
		// from x1 to x2 in 20 ms sets its speed.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x1, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x1 + x2) / 2, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x2, y, 0));
	}

	private static void assertLit(HightlightActivity a, int colour) {
		assertEquals(colour, colour(a));
		assertScreen(a, 1.0f, true, 0);
	}

	private static void assertOff(HightlightActivity a) {
		assertEquals(BLACK, colour(a));
		assertScreen(a, -1.0f, false, 255);
	}

	/**
	 * Lit means brightness 1.0, a held wake lock and invisible buttons (alpha 0). Off means -1,
	 * which leaves brightness to the system, a released lock and opaque buttons (alpha 255).
	 */
	private static void assertScreen(HightlightActivity a, float brightness, boolean held, int buttonAlpha) {
		assertEquals(brightness, a.getWindow().getAttributes().screenBrightness, 0f);
		assertEquals(held, ShadowPowerManager.getLatestWakeLock().isHeld());
		for (int id : new int[] { R.id.onoff, R.id.about, R.id.exit }) {
			assertEquals(buttonAlpha, a.findViewById(id).getBackground().getAlpha());
		}
	}

	@Test
	public void launchesFullScreenUntitledAndBlack() {
		HightlightActivity a = Robolectric.setupActivity(HightlightActivity.class);
		assertTrue(a.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		assertOff(a);
	}

	@Test
	public void onOffButtonAndCentreKeyToggleTheLight() {
		ActivityController<HightlightActivity> c = Robolectric.buildActivity(HightlightActivity.class).setup();
		HightlightActivity a = c.get();
		click(a, R.id.onoff);
		assertLit(a, WHITE);
		// Pausing must drop the wake lock, and resuming must take it again with the light still
		// on.
		c.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		c.resume();
		assertLit(a, WHITE);
		key(a, KeyEvent.KEYCODE_DPAD_CENTER);
		assertOff(a);
		key(a, KeyEvent.KEYCODE_DPAD_CENTER);
		assertLit(a, WHITE);
	}

	@Test
	public void leftAndRightChangeTheColourOnlyWhileLitAndWrap() {
		HightlightActivity a = Robolectric.setupActivity(HightlightActivity.class);
		// Colour keys are ignored while the light is off. Once lit, right moves white to yellow,
		// and left from white wraps round to blue, so blue sits just before white.
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertOff(a);
		click(a, R.id.onoff);
		assertEquals(WHITE, colour(a));
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(YELLOW, colour(a));
		key(a, KeyEvent.KEYCODE_DPAD_LEFT);
		key(a, KeyEvent.KEYCODE_DPAD_LEFT);
		assertEquals(BLUE, colour(a));
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(WHITE, colour(a));
	}

	@Test
	public void flingOnTheBackgroundChangesTheColour() {
		HightlightActivity a = Robolectric.setupActivity(HightlightActivity.class);
		// A leftward 100 px fling acts like the right key, but only while the light is lit.
		fling(a, 300, 200, 50);
		assertOff(a);
		click(a, R.id.onoff);
		fling(a, 300, 200, 50);
		assertEquals(YELLOW, colour(a));
		fling(a, 200, 160, 50);
		assertEquals(WHITE, colour(a));
	}

	@Test
	public void flingStartingOnAButtonChangesTheColourAndATapStillClicks() {
		HightlightActivity a = Robolectric.setupActivity(HightlightActivity.class);
		click(a, R.id.onoff);
		View onoff = a.findViewById(R.id.onoff);
		int[] at = new int[2];
		onoff.getLocationInWindow(at);
		// The centre of the on/off button in window coordinates, so the gesture starts on the
		// button rather than on the background.
		float x = at[0] + onoff.getWidth() / 2f, y = at[1] + onoff.getHeight() / 2f;
		fling(a, x, x - 300, y);
		// Buttons still at alpha 0 show that the fling did not also count as a click on the
		// button.
		assertLit(a, YELLOW);
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// View posts its click to the main looper on ACTION_UP, so the looper must run before the
		// toggle shows.
		shadowOf(a.getMainLooper()).idle();
		assertOff(a);
	}

	@Test
	public void theColourIsRememberedForTheNextLaunch() {
		ActivityController<HightlightActivity> first = Robolectric.buildActivity(HightlightActivity.class).setup();
		click(first.get(), R.id.onoff);
		key(first.get(), KeyEvent.KEYCODE_DPAD_RIGHT);
		// The second instance starts with no saved state, so the yellow it shows when lit must
		// come from storage that outlives the first instance.
		first.pause().stop().destroy();
		HightlightActivity a = Robolectric.setupActivity(HightlightActivity.class);
		click(a, R.id.onoff);
		assertEquals(YELLOW, colour(a));
	}

	@Test
	public void exitFinishesAndReleasesTheWakeLock() {
		ActivityController<HightlightActivity> c = Robolectric.buildActivity(HightlightActivity.class).setup();
		click(c.get(), R.id.onoff);
		click(c.get(), R.id.exit);
		// Exit finishes the activity, and the lock is checked only after the full teardown.
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void rotationKeepsTheLightAndItsColour() {
		ActivityController<HightlightActivity> c = Robolectric.buildActivity(HightlightActivity.class).setup();
		HightlightActivity a = c.get();
		click(a, R.id.onoff);
		key(a, KeyEvent.KEYCODE_DPAD_RIGHT);
		Configuration landscape = new Configuration(a.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		c.configurationChange(landscape);
		// This holds only if the activity is kept rather than recreated, so it must handle the
		// orientation change itself.
		assertSame(a, c.get());
		assertLit(a, YELLOW);
	}

	@Test
	public void aboutShowsItsTextAndGoesBack() {
		HightlightActivity a = Robolectric.setupActivity(HightlightActivity.class);
		click(a, R.id.about);
		Intent started = shadowOf(a).getNextStartedActivity();
		assertEquals(AboutActivity.class.getName(), started.getComponent().getClassName());
		AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started).setup().get();
		// The layout root's first child is expected to be the TextView that holds the about
		// string.
		ViewGroup root = (ViewGroup) ((ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(about.getString(R.string.about), ((TextView) root.getChildAt(0)).getText().toString());
		assertEquals(about.getString(R.string.abouttitle), about.getTitle().toString());
		about.findViewById(R.id.about_exit).performClick();
		assertTrue(about.isFinishing());
	}
}
