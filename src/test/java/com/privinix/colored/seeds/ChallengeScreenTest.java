/*
 * Plays the challenge activity under Robolectric through the Player helper, which launches it,
 * advances engine time, sends touches and keys and lists entities. The board is read back from
 * SeedSprite children by matching their texture regions against the activity's static face
 * regions, keyed by row * 9 + col. The fields score, block and line hold the expected running
 * score and the next pair and row bonuses. play() and plus() update them, so within one test they
 * must be called in the order the moves happen. JUnit makes a new instance for each test, so each
 * test starts from 0, 2 and 10.
 */
package com.privinix.colored.seeds;

import static com.privinix.colored.seeds.GameChallengeColoredSeedsActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.andengine.engine.camera.hud.HUD;
import org.andengine.entity.primitive.Rectangle;
import org.andengine.entity.sprite.Sprite;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The challenge screen, played on its random board by reading the seed sprites. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeScreenTest {

	/**
	 * Set by launch() before any helper below reads it.
	 */
	private GameChallengeColoredSeedsActivity a;
	/**
	 * Camera height: seed y positions are measured down from it, and drag() and tapShown() use it
	 * to find the edges.
	 */
	private float h;
	private int score;
	/**
	 * Expected bonus for the next pair: 2, then 4, 6 and so on, until plus() resets it.
	 */
	private int block = 2;
	/**
	 * Expected bonus for the next cleared row: 10, then 20, 30, until plus() resets it.
	 */
	private int line = 10;

	private void launch() {
		a = Player.launch(GameChallengeColoredSeedsActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				GameChallengeColoredSeedsActivity.class).putExtra("loadgame", false));
		h = Player.engine(a).getCamera().getHeight();
	}

	private HUD hud() {
		return Player.engine(a).getCamera().getHUD();
	}

	/** 0 score, 1 time, 2 the "+n" added time. */
	private String hudText(final int i) {
		return Player.texts(hud()).get(i);
	}

	private float bar() {
		// Width of the HUD's first rectangle, the time bar; the tests expect 4 units per remaining
		// second, so 120 at the 30-second start.
		return Player.children(hud(), Rectangle.class).get(0).getWidth();
	}

	private Sprite undoIcon() {
		// Takes the HUD's last sprite, so this needs the undo icon to be the last sprite attached
		// to the HUD.
		final List<Sprite> sprites = Player.children(hud(), Sprite.class);
		return sprites.get(sprites.size() - 1);
	}

	/** The seed value a sprite shows, 0 for the plus tile or a highlighted seed. */
	private static int value(final SeedSprite s) {
		return Player.seedValue(s, mFaceTextureRegion1, mFaceTextureRegion2, mFaceTextureRegion3, mFaceTextureRegion4,
				mFaceTextureRegion5, mFaceTextureRegion6, mFaceTextureRegion7, mFaceTextureRegion8, mFaceTextureRegion9);
	}

	/** Plain seeds by cell, row * 9 + col. */
	private Map<Integer, SeedSprite> board() {
		// A TreeMap keeps the cells in ascending order, top row first, so pair() picks the same
		// pair for the same board and lastKey() is the highest filled cell; row 2, column 3 is key
		// 21.
		final Map<Integer, SeedSprite> board = new TreeMap<Integer, SeedSprite>();
		for (final SeedSprite s : Player.children(a.mScene, SeedSprite.class)) {
			// Highlighted seeds and the plus tile map to 0 and are left out of the map.
			if (value(s) > 0) {
				board.put(s.getRow() * 9 + s.getCol(), s);
			}
		}
		return board;
	}

	private int maxValue() {
		// An empty board gives 0.
		int max = 0;
		for (final SeedSprite s : board().values()) {
			max = Math.max(max, value(s));
		}
		return max;
	}

	private SeedSprite plusTile() {
		for (final SeedSprite s : Player.children(a.mScene, SeedSprite.class)) {
			if (s.getTextureRegion() == mFaceTextureRegionPlus) {
				return s;
			}
		}
		// Returns null when no sprite shows the plus region.
		return null;
	}

	/** An equal pair with only empty cells between them, to the right or below. */
	private SeedSprite[] pair() {
		final Map<Integer, SeedSprite> board = board();
		for (final SeedSprite s : board.values()) {
			// Step 1 looks right along the row; step 9 looks straight down.
			for (int step : new int[] { 1, 9 }) {
				// A rightward scan ends when cell % 9 reaches 0, the first cell of the next row,
				// and a downward one runs to cell 1000. For a seed in cell 7 the rightward scan
				// checks only cell 8 and then stops at 9, while the downward one checks 16, 25 and
				// on.
				for (int cell = s.getRow() * 9 + s.getCol() + step; cell < 1000 && (step == 9 || cell % 9 != 0); cell += step) {
					final SeedSprite n = board.get(cell);
					// The first seed met decides: a match is returned, and anything else ends this
					// direction, since a seed in between blocks the pair.
					if (n != null) {
						if (value(n) == value(s)) {
							return new SeedSprite[] { s, n };
						}
						break;
					}
				}
			}
		}
		return null;
	}

	/** Drags at the empty right margin; the board moves up by pDy scene units. */
	private void drag(final float pDy) {
		// Starts 20 units in from the edge opposite the move, so start and end stay inside the
		// camera for moves up to h - 40; x 705 is right of the last column's centre at 648.
		final float y = pDy > 0 ? 20 : h - 20;
		Player.touch(a, MotionEvent.ACTION_DOWN, 705, y);
		Player.touch(a, MotionEvent.ACTION_MOVE, 705, y + pDy);
		Player.touch(a, MotionEvent.ACTION_UP, 705, y + pDy);
	}

	private void tapShown(final Sprite pSprite) {
		final float y = Player.sceneCenter(pSprite)[1];
		// Only a seed whose centre is within 20 units of an edge is scrolled first, by h / 2 - y,
		// which brings that centre to mid height; for y = 10 the board moves by h / 2 - 10.
		if (y < 20 || y > h - 20) {
			drag(h / 2 - y);
		}
		Player.tap(a, pSprite);
	}

	/** Plays a pair in 400 ms and checks its score, time bonus, undo icon and removed seeds; returns the time gained. */
	private int play(final SeedSprite[] p) {
		// Seed count and plus-tile row are taken before the taps. The plus tile sits after the
		// last row, so if its row drops, a full row was removed.
		final int seeds = board().size();
		final int row = plusTile().getRow();
		tapShown(p[0]);
		// The first tap must make p[0] the selection, drawn with the highlighted region of its own
		// value; only the first four highlighted regions are passed, matching the four colours the
		// start deals.
		assertEquals(value(p[0]), Player.seedValue(selSprite, mFaceTextureRegion1s, mFaceTextureRegion2s,
				mFaceTextureRegion3s, mFaceTextureRegion4s));
		tapShown(p[1]);
		Player.tick(300);
		assertEquals(seeds - 2, board().size());
		// The pair earns the current block bonus before the bonus rises, so successive pairs score
		// 2, 4, 6 until plus() resets it.
		score += block;
		block += 2;
		final boolean rowGone = plusTile().getRow() < row;
		// A cleared row shows +10 and hides the undo icon; an ordinary pair shows +1 and leaves
		// the icon visible.
		assertEquals(rowGone ? "+10" : "+1", hudText(2));
		assertEquals(!rowGone, undoIcon().isVisible());
		if (rowGone) {
			// A first row clear gives 2 for the pair plus 10 for the row, and the next row is then
			// worth 20.
			score += line;
			line += 10;
			// A cleared row gains 11 seconds and an ordinary pair 1, the same amounts the "+n"
			// text shows.
			return 11;
		}
		return 1;
	}

	/** Touches the plus tile: 36 more seeds, bonuses back to 2 and 10; takes 150 ms. */
	private void plus() {
		final int seeds = board().size();
		tapShown(plusTile());
		Player.tick(100);
		// Each touch of the plus tile adds 36 seeds, four rows' worth of nine.
		assertEquals(seeds + 36, board().size());
		block = 2;
		line = 10;
	}

	@Test
	public void startCountdownPairsRowsAndNewColour() {
		launch();
		final Map<Integer, SeedSprite> board = board();
		// Ninety seeds in cells 0 to 89 make ten full rows.
		assertEquals(90, board.size());
		for (final SeedSprite s : board.values()) {
			// Column c is drawn at x = 72 * (c + 1) and row r at y = h - 72 * (r + 1).
			assertEquals(72 * (s.getCol() + 1), s.getX(), 0);
			assertEquals(h - 72 * (s.getRow() + 1), s.getY(), 0);
		}
		assertEquals(89, ((TreeMap<Integer, SeedSprite>) board).lastKey().intValue());
		assertEquals(4, maxValue());
		// The plus tile opens row 10 after the ten full rows, at y = h - 72 * 11 = h - 792.
		assertEquals(10, plusTile().getRow());
		assertEquals(0, plusTile().getCol());
		assertEquals(h - 792, plusTile().getY(), 0);
		// 4 units per second times the 30-second start.
		assertEquals(120, bar(), 0);

		// One pair (or a plus touch when stuck) per second; each second checks the HUD.
		int time = 30;
		int pairs = 0;
		// Only pairs count towards the 21; plus touches repeat until a pair exists.
		while (pairs < 21) {
			final SeedSprite[] p = pair();
			int gained = 0;
			if (p == null) {
				plus();
				Player.tick(850);
			} else {
				gained = play(p);
				pairs++;
				Player.tick(600);
			}
			// No seed above 4 may appear during these rounds.
			assertTrue(maxValue() <= 4);
			// The bonus is added first and capped at 90, and then the round's second is taken off.
			// At 30 with a cleared row this gives min(90, 41) - 1 = 40, shown as " 0:40" with a
			// bar of 160.
			time = Math.min(90, time + gained) - 1;
			assertEquals(String.format(" %d:%02d", time / 60, time % 60), hudText(1));
			assertEquals(4 * time, bar(), 0);
			assertEquals(" " + score, hudText(0));
		}
		// The 21st pair added a fifth colour: 72 new seeds all miss it with a chance of 0.8^72.
		plus();
		plus();
		assertEquals(5, maxValue());
	}

	@Test
	public void backUndoesThenOpensTheMenuWhichPausesTheClock() {
		launch();
		Player.tick(1000);
		final Map<Integer, SeedSprite> before = board();
		play(pair());
		// With a pair to undo, Back restores the board instead of opening the menu.
		Player.key(a, KeyEvent.KEYCODE_BACK);
		final Map<Integer, SeedSprite> after = board();
		assertEquals(before.keySet(), after.keySet());
		for (final Integer cell : before.keySet()) {
			assertEquals(value(before.get(cell)), value(after.get(cell)));
		}
		assertFalse(undoIcon().isVisible());
		// After the next one-second refresh, the score no longer counts the undone pair.
		Player.tick(1000);
		assertEquals(" 0", hudText(0));

		// Nothing is left to undo, so this Back opens the menu as a child scene.
		Player.key(a, KeyEvent.KEYCODE_BACK);
		assertTrue(a.csScene.hasChildScene());
		final String time = hudText(1);
		// The clock text stays the same for two seconds while the menu is open.
		Player.tick(2000);
		assertEquals(time, hudText(1));
		Player.key(a, KeyEvent.KEYCODE_BACK);
		assertFalse(a.csScene.hasChildScene());

		Player.key(a, KeyEvent.KEYCODE_MENU);
		assertTrue(a.csScene.hasChildScene());
		Player.tap(a, button(MENU_SETTINGS));
		final String[] keys = { "sound", "vibration", "background" };
		// MENU_SOUND to MENU_BACKGROUND must be consecutive IDs in the order of keys; each tap
		// stores false under its key.
		for (int id = MENU_SOUND; id <= MENU_BACKGROUND; id++) {
			assertTrue(button(id).isVisible());
			Player.tap(a, button(id));
			assertFalse(Player.prefs().getBoolean(keys[id - MENU_SOUND], true));
		}
		// Turning the background off empties the background scene.
		assertEquals(0, a.bgScene.getChildCount());
		Player.tap(a, button(MENU_RESUME));
		assertFalse(a.csScene.hasChildScene());
		Player.key(a, KeyEvent.KEYCODE_BACK);
		assertTrue(a.csScene.hasChildScene());
	}

	@Test
	public void clearedBoardGetsNinetyNewSeedsAndTheNextTouchIsAFirstPick() {
		launch();
		// Puts in, by reflection, a game built from the seed string "11" and rebuilds the scene
		// from it, so cells 0 and 1 can be tapped as a pair.
		final ColoredSeedsGame game = new ColoredSeedsGame(1500, 9, ColoredSeedsGame.CHALLENGE);
		game.String2Seeds("11");
		ReflectionHelpers.setField(a, "mGame", game);
		a.rebuildScene();
		Player.tick(50);
		Player.tap(a, board().get(0));
		Player.tap(a, board().get(1));
		Player.tick(50);
		// Removing the last pair refills the board with 90 seeds and shows +10.
		assertEquals(90, board().size());
		assertEquals("+10", hudText(2));
		final SeedSprite next = board().get(2);
		// The first touch on the new board starts a selection: the seed turns highlighted, becomes
		// selSprite and drops out of board().
		Player.tap(a, next);
		assertEquals(value(next), Player.seedValue(selSprite, mFaceTextureRegion1s, mFaceTextureRegion2s,
				mFaceTextureRegion3s, mFaceTextureRegion4s));
		assertEquals(89, board().size());
		assertFalse(board().containsKey(0));
	}

	private IDSprite button(final int pID) {
		for (final IDSprite button : Player.children(a.mMenuScene, IDSprite.class)) {
			if (button.getID() == pID) {
				return button;
			}
		}
		return null;
	}

	@Test
	public void menuExitOrTimeoutShowsTheScore() {
		// A stored save is put in place first, so the test can see the game's end clear it.
		Player.prefs().edit().putString("saveseed", "31234").putInt("savescore", 50).commit();
		launch();
		Player.tick(1000);
		play(pair());
		Player.key(a, KeyEvent.KEYCODE_MENU);
		// Exit ends the game at once: the menu closes, the board empties and the scene shows score
		// "2" and time played "0:01".
		Player.tap(a, button(MENU_EXIT));
		assertFalse(a.csScene.hasChildScene());
		assertEquals(Arrays.asList("2", "0:01"), Player.texts(a.mScene));
		assertEquals(0, board().size());
		assertEquals("", Player.prefs().getString("saveseed", null));
		// On the end screen, Back finishes the activity.
		Player.key(a, KeyEvent.KEYCODE_BACK);
		assertTrue(a.isFinishing());

		Player.prefs().edit().putString("saveseed", "31234").putInt("savescore", 50).commit();
		launch();
		// 30.2 seconds run out the 30-second clock with no pair played.
		Player.tick(30200);
		assertEquals(" 0:00", hudText(1));
		assertEquals(0, bar(), 0);
		// End texts show score 0 and 30 seconds played; the save is cleared and the saved score
		// set to 0.
		assertEquals(Arrays.asList("0", "0:30"), Player.texts(a.mScene));
		assertEquals("", Player.prefs().getString("saveseed", null));
		assertEquals(0, Player.prefs().getInt("savescore", -1));
		final List<Sprite> sprites = Player.children(a.mScene, Sprite.class);
		// The scene's last sprite is the control that leaves the end screen.
		Player.tap(a, sprites.get(sprites.size() - 1));
		assertTrue(a.isFinishing());
	}
}
