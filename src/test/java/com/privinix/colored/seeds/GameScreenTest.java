/*
 * Plays the regular game activity under Robolectric through the Player helper. A game is set up by
 * writing a save into shared preferences and launching with loadgame true, so each test starts
 * from a known board. The save string is a leading digit followed by one digit per cell, row by
 * row, with 0 for an empty cell. board() renders the drawn sprites into a string such as
 * "121a23434/343412121/+" and checks that each sprite sits on its cell. The tests compare these
 * strings across taps, keys and ticks, and assertSaved() reads back the keys that Exit stores.
 */
package com.privinix.colored.seeds;

import static com.privinix.colored.seeds.GameColoredSeedsActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GameScreenTest {

	private static GameColoredSeedsActivity launch(final boolean pLoadGame) {
		// The loadgame extra chooses between restoring the save and dealing a new game.
		return Player.launch(GameColoredSeedsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				GameColoredSeedsActivity.class).putExtra("loadgame", pLoadGame));
	}

	/** Stores a saved game as the Exit button does and resumes it. */
	private static GameColoredSeedsActivity resume(final String pSeeds, final int pScore, final int pTime,
			final int pBlock, final int pLine, final int pAdd, final boolean pMode) {
		Player.prefs().edit().putString("saveseed", pSeeds).putInt("savescore", pScore).putInt("savetime", pTime)
				.putInt("savecscoreblock", pBlock).putInt("savecscoreline", pLine)
				.putInt("savecscoreaddseeds", pAdd).putBoolean("savemode", pMode).commit();
		return launch(true);
	}

	/** Checks the saved game that the Exit button stores, the keys resume() writes. */
	private static void assertSaved(final String pSeeds, final int pScore, final int pTime, final int pBlock,
			final int pLine, final int pAdd, final boolean pMode) {
		final SharedPreferences prefs = Player.prefs();
		assertEquals(pSeeds, prefs.getString("saveseed", ""));
		assertEquals(pScore, prefs.getInt("savescore", -1));
		assertEquals(pTime, prefs.getInt("savetime", -1));
		assertEquals(pBlock, prefs.getInt("savecscoreblock", -1));
		assertEquals(pLine, prefs.getInt("savecscoreline", -1));
		assertEquals(pAdd, prefs.getInt("savecscoreaddseeds", -1));
		assertEquals(pMode, prefs.getBoolean("savemode", !pMode));
	}

	private static GameColoredSeedsActivity resume(final String pSeeds) {
		// Score 0, time 0, block bonus 2, line bonus 10, add-seeds value -10 and mode true.
		return resume(pSeeds, 0, 0, 2, 10, -10, true);
	}

	/** The board as drawn: rows top down joined by '/', a digit per plain seed, a letter (a = 1) per
	 * highlighted one, '.' for an empty cell, '+' for the plus tile; checks each sprite sits on its cell. */
	private static String board(final GameColoredSeedsActivity pGame) {
		final ITextureRegion[] plain = { mFaceTextureRegion1, mFaceTextureRegion2, mFaceTextureRegion3,
				mFaceTextureRegion4, mFaceTextureRegion5, mFaceTextureRegion6, mFaceTextureRegion7,
				mFaceTextureRegion8, mFaceTextureRegion9 };
		final ITextureRegion[] selected = { mFaceTextureRegion1s, mFaceTextureRegion2s, mFaceTextureRegion3s,
				mFaceTextureRegion4s, mFaceTextureRegion5s, mFaceTextureRegion6s, mFaceTextureRegion7s,
				mFaceTextureRegion8s, mFaceTextureRegion9s };
		final float height = Player.engine(pGame).getCamera().getHeight();
		// The row count reaches the last filled row, plus tile included, so the grid has room for
		// every sprite.
		int rows = 0;
		for (final SeedSprite seed : Player.children(pGame.mScene, SeedSprite.class)) {
			rows = Math.max(rows, seed.getRow() + 1);
		}
		final char[][] grid = new char[rows][9];
		for (final char[] row : grid) {
			java.util.Arrays.fill(row, '.');
		}
		for (final SeedSprite seed : Player.children(pGame.mScene, SeedSprite.class)) {
			assertEquals(72 * (seed.getCol() + 1), seed.getX(), 0.01);
			assertEquals(height - 72 * (seed.getRow() + 1), seed.getY(), 0.01);
			// '?' marks a texture that matches none of the faces, so an unexpected sprite shows in
			// the string.
			char c = seed.getTextureRegion() == mFaceTextureRegionPlus ? '+' : '?';
			for (int i = 0; i < 9; i++) {
				c = seed.getTextureRegion() == plain[i] ? (char) ('1' + i) : c;
				c = seed.getTextureRegion() == selected[i] ? (char) ('a' + i) : c;
			}
			// A second sprite on the same cell fails here.
			assertEquals("one sprite per cell", '.', grid[seed.getRow()][seed.getCol()]);
			grid[seed.getRow()][seed.getCol()] = c;
		}
		final StringBuilder result = new StringBuilder();
		for (final char[] row : grid) {
			result.append(result.length() == 0 ? "" : "/").append(row);
		}
		// Trailing dots are dropped, so a last row holding only the plus tile reads "+" rather
		// than "+........".
		return result.toString().replaceAll("\\.+$", "");
	}

	private static SeedSprite seed(final GameColoredSeedsActivity pGame, final int pRow, final int pCol) {
		SeedSprite found = null;
		for (final SeedSprite seed : Player.children(pGame.mScene, SeedSprite.class)) {
			// The last matching sprite wins; the result is null when the cell has no sprite.
			found = seed.getRow() == pRow && seed.getCol() == pCol ? seed : found;
		}
		return found;
	}

	private static void tap(final GameColoredSeedsActivity pGame, final int pRow, final int pCol) {
		Player.tap(pGame, seed(pGame, pRow, pCol));
	}

	private static IDSprite button(final GameColoredSeedsActivity pGame, final int pID) {
		IDSprite found = null;
		for (final IDSprite button : Player.children(pGame.mMenuScene, IDSprite.class)) {
			found = button.getID() == pID ? button : found;
		}
		return found;
	}

	/** Presses and releases without ticking, so the engine time read next is the one the press saw. */
	private static void press(final GameColoredSeedsActivity pGame, final IEntity pEntity) {
		final float[] center = Player.sceneCenter(pEntity);
		Player.touch(pGame, MotionEvent.ACTION_DOWN, center[0], center[1]);
		Player.touch(pGame, MotionEvent.ACTION_UP, center[0], center[1]);
	}

	/** The HUD score text after the next one-second refresh. */
	private static String score(final GameColoredSeedsActivity pGame) {
		Player.tick(1000);
		return Player.texts(Player.engine(pGame).getCamera().getHUD()).get(0);
	}

	@Test
	public void newGameDealsFortySeedsOfTheLevelsColours() {
		final int[] max = { 4, 6, 9 };
		for (int level = 0; level < 3; level++) {
			Player.prefs().edit().putInt("level", level).commit();
			final GameColoredSeedsActivity game = launch(false);
			final String seeds = "[1-" + max[level] + "]";
			final String drawn = board(game);
			// Four full rows of nine and four more seeds make 40, followed by the plus tile on the
			// same row, all within the level's colour range.
			assertTrue(drawn, drawn.matches("(" + seeds + "{9}/){4}" + seeds + "{4}\\+"));
			if (level > 0) {
				// Levels above 0 must deal at least one seed of the colours they add: 5 or 6 on
				// level 1, and 7 to 9 on level 2.
				assertTrue(drawn, drawn.matches(".*[" + (max[level - 1] + 1) + "-" + max[level] + "].*"));
			}
			// The HUD score text stays empty until the first one-second refresh.
			assertEquals("", Player.texts(Player.engine(game).getCamera().getHUD()).get(0));
			assertEquals(" 0", score(game));
		}
	}

	@Test
	public void pickHighlightsMovesTheSelectionAndPairsScoreRisingBlockBonuses() {
		final GameColoredSeedsActivity game = resume("0" + "121123434" + "343412121");
		assertEquals("121123434/343412121/+", board(game));
		tap(game, 0, 0);
		// The picked seed is redrawn with its highlighted region: 'a' for a 1.
		assertEquals("a21123434/343412121/+", board(game));
		assertEquals(selSprite, seed(game, 0, 0));
		tap(game, 0, 3); // equal but blocked: the selection moves
		assertEquals("121a23434/343412121/+", board(game));

		final SeedSprite first = selSprite;
		// Cells (0,2) and (0,3) are adjacent 1s, so this tap completes a pair.
		tap(game, 0, 2);
		// Before any tick, the first seed lies between column 3 at x 288 and column 2 at x 216, on
		// its way to its partner.
		assertTrue(first.getX() < 288 && first.getX() > 216); // sliding onto the second
		assertEquals(game.mScene, first.getParent());
		Player.tick(300);
		// After 300 ms, both seeds are detached from the scene.
		assertNull(first.getParent());
		assertEquals("12..23434/343412121/+", board(game));
		// The first pair scores the starting block bonus of 2.
		assertEquals(" 2", score(game));

		tap(game, 0, 1);
		tap(game, 0, 4); // only emptied cells between
		Player.tick(300);
		// The second pair scores 4, so the total is 6.
		assertEquals("1....3434/343412121/+", board(game));
		assertEquals(" 6", score(game));
	}

	@Test
	public void clearedRowsAreRemovedWithRisingLineBonuses() {
		final GameColoredSeedsActivity game = resume("0" + "000110000" + "000220000" + "343434343");
		// Pairing the two 1s empties row 0, which is removed, and the later rows move up one.
		tap(game, 0, 3);
		tap(game, 0, 4);
		Player.tick(50);
		assertEquals("...22..../343434343/+", board(game));
		// 2 for the block plus 10 for the row.
		assertEquals(" 12", score(game));
		tap(game, 0, 3);
		tap(game, 0, 4);
		Player.tick(50);
		assertEquals("343434343/+", board(game));
		// 12, plus 4 for the block, plus 20 for the row, makes 36.
		assertEquals(" 36", score(game));
	}

	@Test
	public void plusTileAddsSeedsByTheSavedModeWithRisingPenaltyAndResetsBonuses() {
		// Dots become 0 and slashes are dropped, giving 19 cells after the leading digit.
		final String seeds = "0" + ".......11/232323232/3".replace(".", "0").replace("/", "");
		// The mode preference and the saved mode differ in both games below; the results follow
		// the saved mode.
		Player.prefs().edit().putBoolean("mode", true).commit();
		final GameColoredSeedsActivity copy = resume(seeds, 100, 0, 6, 30, -10, false);
		tap(copy, 2, 1);
		// In this mode the plus tile appends a copy of the remaining seeds in order, "11" +
		// "232323232" + "3", after the last seed.
		assertEquals(".......11/232323232/311232323/2323+", board(copy));
		// The first touch costs 10 points, from 100 to 90.
		assertEquals(" 90", score(copy));
		tap(copy, 3, 4);
		// The second touch costs 100, from 90 to -10.
		assertEquals(" -10", score(copy));
		tap(copy, 0, 7);
		tap(copy, 0, 8);
		assertEquals(" 2", score(copy)); // block 2 and line 10 again

		Player.prefs().edit().putBoolean("mode", false).commit();
		final GameColoredSeedsActivity random = resume(seeds, 0, 0, 2, 10, -10, true);
		tap(random, 2, 1);
		final String drawn = board(random);
		// With saved mode true, the twelve appended seeds are random colours 1 to 3 instead of a
		// copy.
		assertTrue(drawn, drawn.matches("\\.{7}11/232323232/3[1-3]{8}/[1-3]{4}\\+"));
		assertNotEquals(".......11/232323232/311232323/2323+", drawn);
	}

	@Test
	public void backUndoesThePairElseBackOrMenuOpensTheMenu() {
		final GameColoredSeedsActivity game = resume("0" + "121123434" + "343412121");
		tap(game, 0, 3);
		// Adjacent 1s at (0,3) and (0,2).
		tap(game, 0, 2);
		Player.tick(300);
		assertEquals(" 2", score(game));
		// Back with a pair to undo restores the board and score without opening the menu.
		Player.key(game, KeyEvent.KEYCODE_BACK);
		assertEquals("121123434/343412121/+", board(game));
		assertEquals(" 0", score(game));
		assertFalse(game.csScene.hasChildScene());

		// With nothing left to undo, Back opens the menu.
		Player.key(game, KeyEvent.KEYCODE_BACK);
		assertTrue(game.csScene.hasChildScene());
		Player.key(game, KeyEvent.KEYCODE_BACK);
		assertFalse(game.csScene.hasChildScene());
		Player.key(game, KeyEvent.KEYCODE_MENU);
		assertTrue(game.csScene.hasChildScene());
	}

	@Test
	public void menuResumesTogglesSettingsAndExitSavesTheGame() {
		Player.prefs().edit().putInt("level", 1).putBoolean("mode", false).commit();
		final GameColoredSeedsActivity game = launch(false);
		Player.tick(2000);
		Player.key(game, KeyEvent.KEYCODE_MENU);
		Player.tap(game, button(game, MENU_RESUME));
		assertFalse(game.csScene.hasChildScene());

		// No pair has been played, so Back opens the menu directly.
		Player.key(game, KeyEvent.KEYCODE_BACK);
		assertTrue(game.csScene.hasChildScene());
		// The setting toggles stay hidden until Settings is tapped.
		assertFalse(button(game, MENU_SOUND).isVisible());
		Player.tap(game, button(game, MENU_SETTINGS));
		final IDSprite soundOn = button(game, MENU_SOUND);
		assertTrue(soundOn.isVisible() && button(game, MENU_VIBRATION).isVisible()
				&& button(game, MENU_BACKGROUND).isVisible());
		// The background scene has one child while the background setting is on.
		assertEquals(1, game.bgScene.getChildCount());
		Player.tap(game, soundOn);
		Player.tap(game, button(game, MENU_VIBRATION));
		Player.tap(game, button(game, MENU_BACKGROUND));
		final SharedPreferences prefs = Player.prefs();
		assertFalse(prefs.getBoolean("sound", true) || prefs.getBoolean("vibration", true)
				|| prefs.getBoolean("background", true));
		assertEquals(0, game.bgScene.getChildCount());
		// The sound button, looked up again by its ID, now shows another texture region.
		assertNotEquals(soundOn.getTextureRegion(), button(game, MENU_SOUND).getTextureRegion());
		Player.tap(game, button(game, MENU_SOUND));
		assertTrue(prefs.getBoolean("sound", false));
		// Turning sound back on restores the first region.
		assertEquals(soundOn.getTextureRegion(), button(game, MENU_SOUND).getTextureRegion());

		final String drawn = board(game);
		// press() sends no ticks, so the elapsed seconds read next are those that Exit saw.
		press(game, button(game, MENU_EXIT));
		assertTrue(game.isFinishing());
		// The leading digit matches the level 1 stored above. The new board has no empty cells, so
		// dropping '/' and '+' leaves exactly the cell digits.
		assertSaved("1" + drawn.replace("/", "").replace("+", ""), 0,
				(int) Player.engine(game).getSecondsElapsedTotal(), 2, 10, -10, false);
	}

	@Test
	public void resumeRestoresBoardScoreTimeBonusesAndMode() {
		Player.prefs().edit().putBoolean("mode", true).commit();
		final GameColoredSeedsActivity game = resume("2" + "987654321" + "123456789" + "98", 50, 30, 8, 40, -100,
				false);
		assertEquals("987654321/123456789/98+", board(game));
		assertEquals(" 50", score(game));
		Player.key(game, KeyEvent.KEYCODE_MENU);
		press(game, button(game, MENU_EXIT));
		// Time keeps counting from the saved 30 seconds, and the other saved values come back
		// unchanged.
		assertSaved("2" + "987654321" + "123456789" + "98", 50, 30 + (int) Player.engine(game).getSecondsElapsedTotal(),
				8, 40, -100, false);
	}

	@Test
	public void lastPairWinsWithTimeBonusClearsTheSaveAndShowsTheScore() {
		// Saved score 98 and time 125 seconds, with one pair left.
		final GameColoredSeedsActivity game = resume("0" + "000000011", 98, 125, 2, 10, -10, true);
		assertEquals(".......11/+", board(game));
		tap(game, 0, 7);
		tap(game, 0, 8);
		// Winning clears the save.
		assertEquals("", Player.prefs().getString("saveseed", null));
		assertEquals(0, Player.prefs().getInt("savescore", -1));
		// 100 points at 125 s: + 100 * (1 - 125/300) = 58
		assertEquals(java.util.Arrays.asList("158", "2:05"), Player.texts(game.mScene));
		Sprite back = null;
		for (final Sprite sprite : Player.children(game.mScene, Sprite.class)) {
			// The back control is found by its texture region; the last match wins.
			back = sprite.getTextureRegion() == mBackTextureRegion ? sprite : back;
		}
		assertFalse(game.isFinishing());
		// The activity keeps running on the end screen until the back control is tapped.
		Player.tap(game, back);
		assertTrue(game.isFinishing());
	}

	@Test
	public void tallBoardScrollsWithinItsBounds() {
		final GameColoredSeedsActivity shortGame = resume("0" + "121123434");
		// One row and the plus tile fit the camera, so dragging leaves the scene at 0.
		drag(shortGame, 300, 400);
		assertEquals(0, shortGame.mScene.getY(), 0);

		// 15 full rows and the plus tile: 36 + 72 * 16 = 1188 units, 131 more than the camera
		final GameColoredSeedsActivity game = resume("0" + "121123434".repeat(15));
		// Fifteen rows of nine digits plus a '/' each take 150 characters, so index 150 is the
		// plus tile on row 15.
		assertEquals('+', board(game).charAt(150));
		drag(game, 300, 400);
		// A 100-unit drag moves the scene by 100.
		assertEquals(100, game.mScene.getY(), 1);
		// This drag would add 250 more, but the scene stops at its 131-unit limit.
		drag(game, 400, 350, 600);
		assertEquals(131, game.mScene.getY(), 0);
		drag(game, 600, 550);
		// Dragging back 50 leaves 81.
		assertEquals(81, game.mScene.getY(), 1);
		drag(game, 500, 200);
		// Dragging back 300 stops at 0, the lower limit.
		assertEquals(0, game.mScene.getY(), 0);
	}

	/** Drags a finger right of the last column (no seed there) through scene heights pYs. */
	private static void drag(final GameColoredSeedsActivity pGame, final float... pYs) {
		Player.touch(pGame, MotionEvent.ACTION_DOWN, 705, pYs[0]);
		for (int i = 1; i < pYs.length; i++) {
			Player.touch(pGame, MotionEvent.ACTION_MOVE, 705, pYs[i]);
		}
		Player.touch(pGame, MotionEvent.ACTION_UP, 705, pYs[pYs.length - 1]);
		// Advances 50 ms after the release before the caller reads the scene.
		Player.tick(50);
	}
}
