/*
 * Turns the screen into a full-screen lamp: a toggle switches the window background between black
 * and a color from a fixed list, forces full brightness and holds a screen-bright wake lock while
 * lit. Touches on the activity and on its three buttons go through one GestureDetector, so
 * horizontal flings step through the colors, as do d-pad left and right keys. The d-pad center key
 * or the on/off button toggles the lamp. The color index is read from shared preferences on
 * creation and written back on every pause, and the light flag decides whether onPause and
 * onResume release or take the wake lock.
 */
package cn.dalvavio.hightlight;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class HightlightActivity extends Activity implements View.OnClickListener, GestureDetector.OnGestureListener,View.OnTouchListener {

	private WindowManager.LayoutParams lParams;

	private PowerManager pm;

	private PowerManager.WakeLock wl;

	private Button exit, onoff, about;

	/**
	 * False means dark with opaque button backgrounds; true means lit, with button backgrounds
	 * hidden and the wake lock held.
	 */
	private boolean light = false;

	/**
	 * Array order is the cycling order; with 19 entries, index runs from 0 to 18 and wraps at both
	 * ends in changeColor.
	 */
	private int[] color = { R.drawable.white, R.drawable.yellow, R.drawable.pink, R.drawable.orange, R.drawable.orangered, R.drawable.fuchsia, R.drawable.red, R.drawable.chocolate, R.drawable.brown,
			R.drawable.olive, R.drawable.purple, R.drawable.maroon, R.drawable.chartreuse, R.drawable.seagreen, R.drawable.cyan, R.drawable.lime, R.drawable.deepskyblue, R.drawable.green, R.drawable.blue };

	/**
	 * Position in color, persisted under the "colorindex" key so the last chosen color returns
	 * when the lamp is next lit.
	 */
	private int index = 0;

	private int closeColor = R.drawable.black;

	private GestureDetector mgestureDetector;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		Log.i("onTouchEvent", event.getAction() + "");
		// Feeding activity-level touches to the detector lets a fling anywhere on the screen
		// change the color.
		return mgestureDetector.onTouchEvent(event);
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.main);
		init();
		setButtonTextColor();
	}

	private void init() {

		// The window's attribute object is kept so light() can edit screenBrightness and push it
		// back with setAttributes.
		lParams = getWindow().getAttributes();
		pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		wl = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "hightlight");

		exit = findViewById(R.id.exit);
		onoff = findViewById(R.id.onoff);
		about = findViewById(R.id.about);

		exit.setOnClickListener(this);
		onoff.setOnClickListener(this);
		about.setOnClickListener(this);
		exit.setOnTouchListener(this);
		onoff.setOnTouchListener(this);
		about.setOnTouchListener(this);

		// 默认关闭时为黑色
		getWindow().setBackgroundDrawableResource(closeColor);

		index = getSharedPreferences("hightlight", MODE_PRIVATE).getInt("colorindex", 0);
		mgestureDetector = new GestureDetector(this);
	}

	public void setButtonTextColor() {

		// Despite the method name, this sets background alpha: 0 makes the buttons see-through
		// over the lit color, 255 restores them on black.
		if (light) {
			exit.getBackground().setAlpha(0);
			about.getBackground().setAlpha(0);
			onoff.getBackground().setAlpha(0);
		} else {
			exit.getBackground().setAlpha(255);
			about.getBackground().setAlpha(255);
			onoff.getBackground().setAlpha(255);
		}
	}

	@Override
	protected void onPause() {
		// Saving on every pause keeps the chosen color even if the activity is later destroyed;
		// commit writes synchronously.
		getSharedPreferences("hightlight", MODE_PRIVATE).edit().putInt("colorindex", index).commit();
		// Only lit state holds the lock, so only then is there something to release; onResume
		// takes it back.
		if (light) {
			wl.release();
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (light) {
			wl.acquire();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}

	/*
	 * 捕捉键盘事件
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Left and right only cycle colors while lit; in the dark they fall through to the default
		// handling.
		if (light) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_DPAD_LEFT:
				changeColor(false);
				break;
			case KeyEvent.KEYCODE_DPAD_RIGHT:
				changeColor(true);
				break;

			}
		}

		// trackball / d-pad center press toggles the light
		if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			light();
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.exit:
			this.finish();
			Log.i("click", "close");
			break;

		case R.id.onoff:
			light();
			break;
		case R.id.about:
			Log.i("click", "abpit");
			showAbout();
			break;

		default:
			break;
		}
	}

	/*
	 * 方向改变
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/*
	 * 显示about 信息
	 */
	private void showAbout() {
		startActivity(new Intent(this, AboutActivity.class));
	}

	/*
	 * 点亮显示
	 */
	private void light() {
		if (!light) {
			// 打开时为不同的颜色
			getWindow().setBackgroundDrawableResource(color[index]);
			Log.i("light", "light = false");
			lParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
			// Acquire and release stay paired because the light flag alternates between the two
			// branches; while lit, onPause releases the lock and onResume takes it again.
			wl.acquire();
			light = true;
			setButtonTextColor();
		} else {
			getWindow().setBackgroundDrawableResource(closeColor);
			Log.i("light", "light = true");
			lParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
			wl.release();
			light = false;
			setButtonTextColor();
		}
		// Brightness edits on lParams take effect only once the attributes are set on the window
		// again.
		getWindow().setAttributes(lParams);
	}

	/*
	 * 改变颜色
	 */
	private void changeColor(boolean next) {
		if (light) {
			if (next) {
				index++;
				// Example: at index 18, next gives 19, which is not below 19, so it wraps to 0; at
				// index 0, previous gives -1 and wraps to 18.
				if (index >= color.length) {
					index = 0;
				}
			} else {
				index--;
				if (index < 0) {
					index = color.length - 1;
				}
			}
			getWindow().setBackgroundDrawableResource(color[index]);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		Log.i("onFling", "" + (e1.getX() - e2.getX()));
		if (light) {
			// The start X minus the end X is over 50 pixels only for a leftward swipe, e.g. 300 to
			// 200 gives 100, so it steps to the next color. Any other fling, including a short
			// left one or any rightward one, steps back.
			if (e1.getX() - e2.getX() > 50) {
				changeColor(true);
			} else {
				changeColor(false);
			}		
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
		
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
		
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		Log.i("onTouch",v.getId()+"");
		// onDown returns false, so the detector does not claim the down event and the button still
		// gets its own click, while a fling starting on a button still changes the color.
		return mgestureDetector.onTouchEvent(event);
	}
}
