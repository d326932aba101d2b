/*
 * Static helpers that let Robolectric tests play a game activity: launch builds and sets up the
 * activity, then advances the main looper. Touches turn scene coordinates into surface pixels,
 * which Engine.onTouch maps back to the same scene point. Tap, key and launch each end by idling
 * the looper, so the engine's posted ticks run queued work before the test checks anything. The
 * other helpers read fields by reflection or walk the children of an entity.
 */
package com.privinix.colored.seeds;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.andengine.engine.Engine;
import org.andengine.engine.camera.Camera;
import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.ui.activity.SimpleBaseGameActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Drives a screen as a player does: launch, let the engine tick, touch the surface, press keys. */
final class Player {

	private Player() {
	}

	static <T extends SimpleBaseGameActivity> T launch(final Class<T> pClass, final Intent pIntent) {
		final T activity = Robolectric.buildActivity(pClass, pIntent).setup().get();
		// Runs 100 ms of work posted while the activity was set up, so the first engine ticks have
		// happened before the test acts.
		tick(100);
		return activity;
	}

	static void tick(final long pMilliseconds) {
		// Advances the looper's virtual clock and runs what falls due; Engine reposts its tick
		// every 16 ms, so 50 ms gives three updates.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(pMilliseconds));
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("COLOREDSEEDS", Context.MODE_PRIVATE);
	}

	static Engine engine(final SimpleBaseGameActivity pActivity) {
		// Reads the activity's mEngine field by reflection; ReflectionHelpers throws if no field
		// of that name exists.
		return ReflectionHelpers.getField(pActivity, "mEngine");
	}

	static float[] sceneCenter(final IEntity pEntity) {
		float x = 0;
		float y = 0;
		// Adds each position up the parent chain, treating positions as plain offsets and ignoring
		// rotation and scale; a child at (10, 20) in a layer at (100, 300) gives (110, 320).
		for (IEntity entity = pEntity; entity != null; entity = entity.getParent()) {
			x += entity.getX();
			y += entity.getY();
		}
		return new float[] { x, y };
	}

	/** Sends one MotionEvent to the render surface at the pixel over scene point (x, y). */
	static void touch(final SimpleBaseGameActivity pActivity, final int pAction, final float pX, final float pY) {
		final View surface = ReflectionHelpers.getField(pActivity, "mRenderSurfaceView");
		final Camera camera = engine(pActivity).getCamera();
		// Inverts Engine.onTouch; y is flipped because scene y grows upward and pixel y downward.
		// A 720 x 1280 camera from (0, 0) on a 360 x 640 surface sends scene (360, 1000) to pixel
		// (180, 140).
		final float px = (pX - camera.getXMin()) * surface.getWidth() / camera.getWidth();
		final float py = (camera.getYMax() - pY) * surface.getHeight() / camera.getHeight();
		final long now = SystemClock.uptimeMillis();
		final MotionEvent event = MotionEvent.obtain(now, now, pAction, px, py, 0);
		surface.dispatchTouchEvent(event);
		event.recycle();
	}

	/** Presses and releases over the entity, then lets the engine run the queued work. */
	static void tap(final SimpleBaseGameActivity pActivity, final IEntity pEntity) {
		final float[] center = sceneCenter(pEntity);
		// Down and up land on the same point, so the scene sees a press and release over the
		// entity; the tick then runs the work its handlers queued.
		touch(pActivity, MotionEvent.ACTION_DOWN, center[0], center[1]);
		touch(pActivity, MotionEvent.ACTION_UP, center[0], center[1]);
		tick(50);
	}

	static void key(final SimpleBaseGameActivity pActivity, final int pKeyCode) {
		// Down, then up, through the activity's key dispatch, as a hardware press arrives; the
		// tick lets queued engine work run.
		pActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, pKeyCode));
		pActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, pKeyCode));
		tick(50);
	}

	static <T> List<T> children(final IEntity pLayer, final Class<T> pClass) {
		final List<T> result = new ArrayList<T>();
		// Checks direct children only, in child order; deeper descendants are not searched.
		for (int i = 0; i < pLayer.getChildCount(); i++) {
			if (pClass.isInstance(pLayer.getChildByIndex(i))) {
				result.add(pClass.cast(pLayer.getChildByIndex(i)));
			}
		}
		return result;
	}

	/** The seed value a sprite shows: 1 + the index of its region among the plain seed regions, 0 for none. */
	static int seedValue(final Sprite pSprite, final ITextureRegion... pPlainRegions) {
		// indexOf returns -1 for a region that is not listed, so that gives 0; with regions r1,
		// r2, r3, a sprite showing r2 gives 2.
		return Arrays.asList(pPlainRegions).indexOf(pSprite.getTextureRegion()) + 1;
	}

	static List<String> texts(final IEntity pLayer) {
		final List<String> result = new ArrayList<String>();
		// Each Text child in child order, as its current string.
		for (final Text text : children(pLayer, Text.class)) {
			result.add(text.getText().toString());
		}
		return result;
	}
}
