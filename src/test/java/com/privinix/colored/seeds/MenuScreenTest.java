/*
 * Checks the start menu activity under Robolectric: its buttons, slides, settings, exit and rating
 * flow, and touch feedback. start() presets the launch counter "gl" and marks the wifi and mobile
 * networks connected or disconnected in the connectivity shadow. It then launches from the
 * package's launcher intent, so the launcher entry is exercised too. Buttons are IDSprite children
 * of the scene, found by ID. Results are read from shared preferences, the shadow's next started
 * activity, the latest alert dialog, and the vibrator and sound pool shadows.
 */
package com.privinix.colored.seeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.google.ads.AdView;

import java.util.List;

import org.andengine.entity.particle.SpriteParticleSystem;
import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MenuScreenTest {

	/**
	 * ID used to look up the vote button.
	 */
	private static final int VOTE = 999;

	/** Launches the manifest's launcher activity after pLaunches earlier starts, on- or offline. */
	private MenuColoredSeedsActivity start(final int pLaunches, final boolean pOnline) {
		// Sets the counter as if pLaunches starts had already happened; the launch itself adds
		// one.
		Player.prefs().edit().putInt("gl", pLaunches).commit();
		final ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo.State state = pOnline ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
		// Both network types get the same state, so the activity sees the device as fully online
		// or fully offline.
		for (final int type : new int[] { ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE }) {
			shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(
					pOnline ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, state));
		}
		// The package's launcher intent has to resolve to this activity for the launch to work.
		final Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.privinix.colored.seeds");
		return Player.launch(MenuColoredSeedsActivity.class, launcher);
	}

	private static IDSprite button(final MenuColoredSeedsActivity pMenu, final int pID) {
		IDSprite found = null;
		for (final IDSprite sprite : Player.children(pMenu.mScene, IDSprite.class)) {
			if (sprite.getID() == pID) {
				// The last match wins; the result is null when no button has the ID.
				found = sprite;
			}
		}
		return found;
	}

	private static void playThen(final MenuColoredSeedsActivity pMenu, final int pLevelButton) {
		Player.tap(pMenu, button(pMenu, MenuColoredSeedsActivity.MENU_NEWGAME));
		// Waits 800 ms for the level buttons to slide in before tapping one.
		Player.tick(800);
		Player.tap(pMenu, button(pMenu, pLevelButton));
	}

	@Test
	public void startShowsTitleButtonsAndCountsTheLaunch() {
		final MenuColoredSeedsActivity menu = start(0, true);
		assertTrue(RuntimeEnvironment.getApplication() instanceof ColoredSeedsApplication);
		// The launch counter goes from 0 to 1.
		assertEquals(1, Player.prefs().getInt("gl", 0));
		// Exactly one scene sprite is not a button.
		assertEquals(1, Player.children(menu.mScene, Sprite.class).size() - Player.children(menu.mScene, IDSprite.class).size());
		for (final int id : new int[] { MenuColoredSeedsActivity.MENU_RESUME, MenuColoredSeedsActivity.MENU_EXIT,
				MenuColoredSeedsActivity.MENU_TUTORIAL, MenuColoredSeedsActivity.MENU_SETTINGS, MenuColoredSeedsActivity.MENU_NEWGAME }) {
			// The main buttons start left of x 480, and the level buttons stay right of it until
			// New game slides them in.
			assertTrue(button(menu, id).getX() < 480);
		}
		for (final int id : new int[] { MenuColoredSeedsActivity.MENU_LEVEL1, MenuColoredSeedsActivity.MENU_LEVEL2,
				MenuColoredSeedsActivity.MENU_LEVEL3, MenuColoredSeedsActivity.MENU_LEVEL_CH }) {
			assertTrue(button(menu, id).getX() > 480);
		}
		// With no earlier start there is no vote button, even online.
		assertNull(button(menu, VOTE));
		assertTrue(menu.bgScene.getChildByIndex(0) instanceof SpriteParticleSystem);
		final ViewGroup content = (ViewGroup) menu.findViewById(android.R.id.content);
		// The ad view is the second child of the first child of the content view.
		assertTrue(((ViewGroup) content.getChildAt(0)).getChildAt(1) instanceof AdView);
	}

	@Test
	public void playSlidesTheLevelButtonsInAndBackReturns() {
		final MenuColoredSeedsActivity menu = start(0, true);
		Player.tap(menu, button(menu, MenuColoredSeedsActivity.MENU_NEWGAME));
		Player.tick(800);
		// New game slides up off the scene, and the level buttons move in to x 114 through 370.
		assertTrue(button(menu, MenuColoredSeedsActivity.MENU_NEWGAME).getY() < 0);
		assertEquals(114, button(menu, MenuColoredSeedsActivity.MENU_LEVEL1).getX(), 0.01);
		assertEquals(370, button(menu, MenuColoredSeedsActivity.MENU_LEVEL_CH).getX(), 0.01);
		// Back reverses the slide instead of finishing.
		Player.key(menu, KeyEvent.KEYCODE_BACK);
		assertEquals(386, button(menu, MenuColoredSeedsActivity.MENU_NEWGAME).getY(), 0.01);
		assertEquals(594, button(menu, MenuColoredSeedsActivity.MENU_LEVEL1).getX(), 0.01);
		assertFalse(menu.isFinishing());
	}

	@Test
	public void levelButtonsStoreTheLevelAndOpenANewGame() {
		final int[] buttons = { MenuColoredSeedsActivity.MENU_LEVEL1, MenuColoredSeedsActivity.MENU_LEVEL2, MenuColoredSeedsActivity.MENU_LEVEL3 };
		for (int level = 0; level < 3; level++) {
			final MenuColoredSeedsActivity menu = start(0, true);
			playThen(menu, buttons[level]);
			// Each level button stores its index, 0 to 2, under "level".
			assertEquals(level, Player.prefs().getInt("level", -1));
			final Intent game = shadowOf(menu).getNextStartedActivity();
			assertEquals(GameColoredSeedsActivity.class.getName(), game.getComponent().getClassName());
			// A level start asks for a new game, not a saved one.
			assertFalse(game.getBooleanExtra("loadgame", true));
		}
		final MenuColoredSeedsActivity menu = start(0, true);
		playThen(menu, MenuColoredSeedsActivity.MENU_LEVEL_CH);
		assertEquals(GameChallengeColoredSeedsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void resumeOpensTheSavedGame() {
		final MenuColoredSeedsActivity menu = start(0, true);
		Player.tap(menu, button(menu, MenuColoredSeedsActivity.MENU_RESUME));
		final Intent game = shadowOf(menu).getNextStartedActivity();
		assertEquals(GameColoredSeedsActivity.class.getName(), game.getComponent().getClassName());
		// Resume opens the same game activity with loadgame true.
		assertTrue(game.getBooleanExtra("loadgame", false));
	}

	@Test
	public void tutorialOpensTheTutorial() {
		final MenuColoredSeedsActivity menu = start(0, true);
		Player.tap(menu, button(menu, MenuColoredSeedsActivity.MENU_TUTORIAL));
		assertEquals(TutorialColoredSeedsActivity.class.getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsToggleAndStoreEachSetting() {
		final MenuColoredSeedsActivity menu = start(0, true);
		Player.tap(menu, button(menu, MenuColoredSeedsActivity.MENU_SETTINGS));
		// Waits 400 ms for the toggles to appear.
		Player.tick(400);
		final int[] toggles = { MenuColoredSeedsActivity.MENU_SOUND, MenuColoredSeedsActivity.MENU_VIBRATION,
				MenuColoredSeedsActivity.MENU_BACKGROUND, MenuColoredSeedsActivity.MENU_MODE };
		final String[] keys = { "sound", "vibration", "background", "mode" };
		for (int i = 0; i < toggles.length; i++) {
			final IDSprite before = button(menu, toggles[i]);
			// The toggle is full size before the tap.
			assertEquals(1, before.getScaleX(), 0.01);
			Player.tap(menu, before);
			Player.tick(200);
			assertFalse(Player.prefs().getBoolean(keys[i], true));
			// The toggle, looked up again by ID, shows another texture region.
			assertNotSame(before.getTextureRegion(), button(menu, toggles[i]).getTextureRegion());
		}
		// All four settings are now off, including background, which empties the background scene.
		assertEquals(0, menu.bgScene.getChildCount());
		Player.tap(menu, button(menu, MenuColoredSeedsActivity.MENU_BACKGROUND));
		assertTrue(Player.prefs().getBoolean("background", false));
		// Turning the background back on restores its one child.
		assertEquals(1, menu.bgScene.getChildCount());
		Player.tap(menu, button(menu, MenuColoredSeedsActivity.MENU_SETTINGS));
		Player.tick(400);
		// Tapping Settings again removes the toggles from the scene.
		assertNull(button(menu, MenuColoredSeedsActivity.MENU_SOUND));
		assertNull(button(menu, MenuColoredSeedsActivity.MENU_MODE));
	}

	@Test
	public void exitClosesOrAsksForARatingOnce() {
		MenuColoredSeedsActivity menu = start(0, true);
		// With no earlier start, Exit finishes without asking for a rating.
		Player.tap(menu, button(menu, MenuColoredSeedsActivity.MENU_EXIT));
		assertTrue(menu.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Offline after five earlier starts, Back also closes without a dialog.
		menu = start(5, false);
		Player.key(menu, KeyEvent.KEYCODE_BACK);
		assertTrue(menu.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Online after five earlier starts, Back shows a rating dialog and the activity keeps
		// running.
		menu = start(5, true);
		Player.key(menu, KeyEvent.KEYCODE_BACK);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(menu.isFinishing());
		// Declining finishes the activity, stores new_voted and starts nothing.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Player.tick(10);
		assertTrue(menu.isFinishing());
		assertTrue(Player.prefs().getBoolean("new_voted", false));
		assertNull(shadowOf(menu).getNextStartedActivity());

		// Clears the flag so the dialog shows again for the accept case.
		Player.prefs().edit().putBoolean("new_voted", false).commit();
		menu = start(5, true);
		Player.tap(menu, button(menu, MenuColoredSeedsActivity.MENU_EXIT));
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Accepting finishes the activity, stores the flag and opens the app's store listing.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Player.tick(10);
		assertTrue(menu.isFinishing());
		assertTrue(Player.prefs().getBoolean("new_voted", false));
		assertEquals("market://details?id=com.example.colored.seeds", shadowOf(menu).getNextStartedActivity().getDataString());

		// With new_voted now true, Back closes without a dialog, so the question is asked only
		// once.
		menu = start(5, true);
		Player.key(menu, KeyEvent.KEYCODE_BACK);
		assertTrue(menu.isFinishing());
	}

	@Test
	public void voteButtonFromTheSecondStartWhenOnline() {
		// One earlier start while offline gives no vote button.
		assertNull(button(start(1, false), VOTE));
		final MenuColoredSeedsActivity menu = start(1, true);
		Player.tap(menu, button(menu, VOTE));
		// Online, the vote button starts a view intent.
		assertEquals(Intent.ACTION_VIEW, shadowOf(menu).getNextStartedActivity().getAction());
	}

	@Test
	public void pressScalesVibratesClicksAndDraggingOffCancels() {
		final MenuColoredSeedsActivity menu = start(0, true);
		final IDSprite resume = button(menu, MenuColoredSeedsActivity.MENU_RESUME);
		final Vibrator vibrator = (Vibrator) menu.getSystemService(Context.VIBRATOR_SERVICE);
		final ShadowSoundPool soundPool = shadowOf(Player.engine(menu).getSoundManager().getSoundPool());
		final List<?> played = ReflectionHelpers.getField(soundPool, "playedSounds");
		final float[] center = Player.sceneCenter(resume);
		Player.touch(menu, MotionEvent.ACTION_DOWN, center[0], center[1]);
		// Pressing shrinks the button to 0.95, vibrates for 50 ms and plays one sound.
		assertEquals(0.95f, resume.getScaleX(), 0.001);
		assertEquals(50, shadowOf(vibrator).getMilliseconds());
		assertEquals(1, played.size());
		// Moving 200 units off the button and lifting there restores scale 1 and starts nothing.
		Player.touch(menu, MotionEvent.ACTION_MOVE, center[0], center[1] + 200);
		Player.touch(menu, MotionEvent.ACTION_UP, center[0], center[1] + 200);
		assertEquals(1f, resume.getScaleX(), 0.001);
		assertNull(shadowOf(menu).getNextStartedActivity());

		Player.prefs().edit().putBoolean("sound", false).putBoolean("vibration", false).commit();
		final MenuColoredSeedsActivity quiet = start(0, true);
		// Clears the vibration recorded above, so the check below sees only this run.
		ShadowVibrator.reset();
		Player.tap(quiet, button(quiet, MenuColoredSeedsActivity.MENU_TUTORIAL));
		assertNotNull(shadowOf(quiet).getNextStartedActivity());
		// With sound and vibration off, a tap still starts its activity but neither vibrates nor
		// plays a sound.
		assertEquals(0, shadowOf(vibrator).getMilliseconds());
		assertTrue(((List<?>) ReflectionHelpers.getField(shadowOf(Player.engine(quiet).getSoundManager().getSoundPool()), "playedSounds")).isEmpty());
	}
}
