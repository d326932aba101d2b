/*
 * Plays the challenge activity whose seeds are plain Sprite children, so each cell is worked out
 * from the sprite's position rather than from SeedSprite getters. Player launches the activity,
 * advances time and sends touches and keys. board() maps each plain seed to row * 9 + col, and
 * hudTexts() reads the HUD texts after checking that it holds a single Line. One test runs a round
 * from the start board through a pair, an undo and the timeout; the other empties a board by
 * reflection to check the refill and the menu.
 */
package com.privinix.colored.seeds;

import static com.privinix.colored.seeds.GameChallengeColoredSeedsActivityOld.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.andengine.engine.camera.hud.HUD;
import org.andengine.entity.primitive.Line;
import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The older challenge screen; row 0 at the bottom, seeds are plain Sprites. */
@RunWith(RobolectricTestRunner.class)
public class LegacyChallengeScreenTest {

	/**
	 * Set by each test's launch before board() or hudTexts() reads it.
	 */
	private GameChallengeColoredSeedsActivityOld a;

	private static int value(final Sprite s) {
		return Player.seedValue(s, mFaceTextureRegion1, mFaceTextureRegion2, mFaceTextureRegion3, mFaceTextureRegion4,
				mFaceTextureRegion5, mFaceTextureRegion6, mFaceTextureRegion7, mFaceTextureRegion8, mFaceTextureRegion9);
	}

	/** Plain seeds by cell, row * 9 + col, read from their places. */
	private Map<Integer, Sprite> board() {
		final Map<Integer, Sprite> board = new TreeMap<Integer, Sprite>();
		for (final Sprite s : Player.children(a.mScene, Sprite.class)) {
			if (value(s) > 0) {
				// Each seed's x and y must be 36 more than a multiple of 72, the cell grid.
				assertEquals(0, (s.getX() - 36) % 72, 0);
				assertEquals(0, (s.getY() - 36) % 72, 0);
				// For x 180 and y 108: row (108 - 36) / 72 = 1 and column (180 - 36) / 72 = 2,
				// giving key 11.
				board.put((int) (s.getY() - 36) / 72 * 9 + (int) (s.getX() - 36) / 72, s);
			}
		}
		return board;
	}

	private List<String> hudTexts() {
		final HUD hud = Player.engine(a).getCamera().getHUD();
		assertEquals(1, Player.children(hud, Line.class).size());
		return Player.texts(hud);
	}

	@Test
	public void startsCountsDownPlaysAPairAndTimesOut() {
		a = Player.launch(GameChallengeColoredSeedsActivityOld.class,
				new Intent(RuntimeEnvironment.getApplication(), GameChallengeColoredSeedsActivityOld.class));
		final Map<Integer, Sprite> board = board();
		assertEquals(90, board.size());
		assertEquals(89, ((TreeMap<Integer, Sprite>) board).lastKey().intValue());
		// 90 seeds and one more sprite; the plus tile is the 91st child.
		assertEquals(91, Player.children(a.mScene, Sprite.class).size());
		final Sprite plus = Player.children(a.mScene, Sprite.class).get(90);
		assertEquals(mFaceTextureRegionPlus, plus.getTextureRegion());
		assertEquals(36, plus.getX(), 0);
		// By the formula in board(), y 756 is row 10 and x 36 is column 0, the first cell after
		// the ten full rows.
		assertEquals(756, plus.getY(), 0);
		Player.tick(1000);
		// One second into the 30-second clock.
		assertEquals(" 0:29", hudTexts().get(1));

		Sprite[] pair = null;
		for (final Map.Entry<Integer, Sprite> e : board.entrySet()) {
			for (final int step : new int[] { 1, 9 }) {
				final Sprite n = board.get(e.getKey() + step);
				// Only direct neighbours count here, to the right or below. Key % 9 == 8 is the
				// last column, whose next key lies on the following row. The first pair in cell
				// order is kept.
				if (pair == null && n != null && value(n) == value(e.getValue()) && (step == 9 || e.getKey() % 9 != 8)) {
					pair = new Sprite[] { e.getValue(), n };
				}
			}
		}
		Player.tap(a, pair[0]);
		Player.tap(a, pair[1]);
		Player.tick(300);
		assertEquals(88, board().size());
		// An ordinary pair adds one second and shows "+1".
		assertEquals("+1", hudTexts().get(2));
		Player.tick(600);
		// Thanks to the added second, the clock still reads 0:29 a second later; the score is 2.
		assertEquals(Arrays.asList(" 2", " 0:29", "+1"), hudTexts());
		// Back undoes the pair and brings back all 90 seeds.
		Player.key(a, KeyEvent.KEYCODE_BACK);
		assertEquals(90, board().size());
		Player.tick(1000);
		assertEquals(" 0", hudTexts().get(0));

		// The rest of the 30 seconds, plus the added one, runs out.
		Player.tick(28500);
		assertEquals(" 0:00", hudTexts().get(1));
		// End texts show score 0 after the undo and 31 seconds played.
		assertEquals(Arrays.asList("0", "0:31"), Player.texts(a.mScene));
		assertEquals("", Player.prefs().getString("saveseed", null));
		final List<Sprite> sprites = Player.children(a.mScene, Sprite.class);
		// The scene's last sprite leaves the end screen.
		Player.tap(a, sprites.get(sprites.size() - 1));
		assertTrue(a.isFinishing());
	}

	@Test
	public void clearedBoardGetsNinetyNewSeedsAndTheNextTouchIsAFirstPick() {
		a = Player.launch(GameChallengeColoredSeedsActivityOld.class,
				new Intent(RuntimeEnvironment.getApplication(), GameChallengeColoredSeedsActivityOld.class));
		// A game holding only the seed string "11" is put in by reflection, so the first two taps
		// clear the board.
		final ColoredSeedsGame game = new ColoredSeedsGame(1500, 9, ColoredSeedsGame.CHALLENGE);
		game.String2Seeds("11");
		ReflectionHelpers.setField(a, "mGame", game);
		a.rebuildScene();
		Player.tick(50);
		Player.tap(a, board().get(0));
		Player.tap(a, board().get(1));
		Player.tick(50);
		// Clearing the last pair deals 90 new seeds.
		assertEquals(90, board().size());
		Player.tap(a, board().get(2));
		// The next touch is a first pick: the seed turns highlighted and no longer counts as
		// plain.
		assertEquals(89, board().size());
		assertFalse(board().containsKey(0));

		Player.key(a, KeyEvent.KEYCODE_MENU);
		IDSprite resume = null;
		for (final IDSprite button : Player.children(a.mMenuScene, IDSprite.class)) {
			resume = button.getID() == MENU_RESUME ? button : resume;
		}
		// Resume closes the menu, and Back then opens it again.
		Player.tap(a, resume);
		assertFalse(a.csScene.hasChildScene());
		Player.key(a, KeyEvent.KEYCODE_BACK);
		assertTrue(a.csScene.hasChildScene());
	}
}
