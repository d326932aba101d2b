/*
 * Unit tests of the board rules: pairing, row removal, undo, save and load, refill and new games.
 * Unless a test builds a smaller board, each runs on a ColoredSeedsGame of 1500 rows by 9 columns.
 * Boards are digit strings read row by row, nine cells to a row, with 0 for an empty cell. Each
 * board goes in through LoadGame after a level digit, and the checks compare Seeds2String or
 * SaveGame output with strings. The pair helper also checks that an accepted pair changes no other
 * cell and lowers the active-seed count by exactly two.
 */
package com.privinix.colored.seeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules in Seeds and ColoredSeedsGame on the screens' 1500 x 9 board. */
public class SeedsRulesTest {

	/**
	 * Filler rows: A holds 1 to 9 once and B holds them in reverse, so neither string has two
	 * equal neighbours.
	 */
	private static final String A = "123456789";
	private static final String B = "987654321";

	/** A board given the way the game screen restores one: a save string read by LoadGame. */
	private static ColoredSeedsGame load(String cells) {
		final ColoredSeedsGame g = new ColoredSeedsGame(1500, 9, ColoredSeedsGame.EASY);
		// The first character of a save string is the level digit, which SaveGame writes back; the
		// round-trip test relies on this.
		g.LoadGame("0" + cells);
		return g;
	}

	/** Tries the pair; checks that a match clears exactly these two cells and nothing else. */
	private static boolean pair(String cells, int r1, int c1, int r2, int c2) {
		final ColoredSeedsGame g = load(cells);
		final boolean ok = g.checkSeeds(r1, c1, r2, c2);
		final char[] expect = cells.toCharArray();
		if (ok) {
			// Cell (r, c) is character r * 9 + c; (1, 0) is index 9, the first digit of the second
			// row.
			expect[r1 * 9 + c1] = '0';
			expect[r2 * 9 + c2] = '0';
		}
		assertEquals(new String(expect), g.Seeds2String());
		// Active seeds are the non-zero digits: "112" has 3, and 1 after pairing (0, 0) with (0,
		// 1).
		assertEquals(cells.replace("0", "").length() - (ok ? 2 : 0), g.getActiveSeeds());
		return ok;
	}

	/** {min, max} of the seed values on the board. */
	private static int[] range(Seeds s) {
		// Starts outside 1 to 9, so the first seed replaces both bounds; an empty board gives {10,
		// 0}.
		int min = 10, max = 0;
		for (char c : s.Seeds2String().toCharArray()) {
			if (c == '0') continue;
			min = Math.min(min, c - '0');
			max = Math.max(max, c - '0');
		}
		return new int[] {min, max};
	}

	@Test
	public void pairsNeighboursAndAcrossEmptyCellsAlongRowColumnAndRowWrap() {
		assertTrue(pair("112", 0, 0, 0, 1));
		assertTrue(pair("100123", 0, 0, 0, 3));
		// Column 0 reads 1, 0, 1, so (2, 0) pairs upward with (0, 0) across the empty cell.
		assertTrue(pair(A + "023456789" + "1", 2, 0, 0, 0));
		// last cell of a row and the first of the next, in both pick orders
		assertTrue(pair("234567891" + "1", 0, 8, 1, 0));
		assertTrue(pair("234567891" + "1", 1, 0, 0, 8));
		// wrap over empty cells at the start of the next row (from the last column)
		assertTrue(pair("234567891" + "001", 0, 8, 1, 2));
		assertTrue(pair("234567891" + "001", 1, 2, 0, 8));
		// wrap over empty cells at the end of a row and the start of the next
		assertTrue(pair("234561000" + "001", 0, 5, 1, 2));
		assertTrue(pair("234561000" + "001", 1, 2, 0, 5));
	}

	@Test
	public void refusesBlockedUnequalSameCellAndFarDiagonal() {
		// The 2 between the two 1s blocks the row.
		assertFalse(pair("121", 0, 0, 0, 2));
		// Column 0 reads 1, 2, 1; the 2 in row 1 blocks.
		assertFalse(pair(A + "223456789" + "1", 0, 0, 2, 0));
		// the row wrap blocked at the end of the upper row or the start of the lower one, both orders
		for (String b : new String[] {"234561200" + "001", "234561000" + "201"}) {
			assertFalse(pair(b, 0, 5, 1, 2));
			assertFalse(pair(b, 1, 2, 0, 5));
		}
		// The 2 at (1, 0) sits on the wrap from (0, 8) to (1, 2).
		assertFalse(pair("234567891" + "201", 0, 8, 1, 2));
		assertFalse(pair("234567891" + "201", 1, 2, 0, 8));
		assertFalse(pair("12", 0, 0, 0, 1));
		assertFalse(pair("11", 0, 0, 0, 0));
		// (0, 0) and (2, 1) share no row or column, and every cell of row 1 between them in
		// reading order holds 2.
		assertFalse(pair("100000000" + "222222222" + "01", 0, 0, 2, 1));
	}

	@Test
	public void emptiedRowsAreRemovedAndTheRowsBelowMoveUp() {
		final ColoredSeedsGame g = load(A + "000000000" + "000000000" + B + "12");
		assertTrue(g.checkRows());
		// Empty rows 1 and 2 go, B moves to row 1 and the partial row "12" to row 2, leaving the
		// cursor at (2, 2).
		assertEquals(A + B + "12", g.Seeds2String());
		assertEquals(2, g.getCurrentRow());
		assertEquals(2, g.getCurrentCol());
		// Row 2 holds 1 and 2, so its sum is 3; the vacated rows 3 and 4 sum to 0.
		assertEquals(3, g.getRowSum(2));
		assertEquals(0, g.getRowSum(3));
		assertEquals(0, g.getRowSum(4));
		g.addSeed(5);
		assertEquals(5, g.getSeed(2, 2));
		// 9 + 9 + 2 + 1 = 21 seeds once 5 lands at the cursor.
		assertEquals(21, g.getActiveSeeds());
		assertFalse(g.checkRows());
		assertEquals(A + B + "125", g.Seeds2String());

		// On a 3-row board that starts full, removing the empty middle row makes room at (2, 0).
		final ColoredSeedsGame full = new ColoredSeedsGame(3, 9, ColoredSeedsGame.EASY);
		full.LoadGame("0" + A + "000000000" + B);
		assertTrue(full.checkRows());
		full.addSeed(5);
		assertEquals(A + B + "5", full.Seeds2String());
	}

	@Test
	public void winOnceEveryCellIsEmpty() {
		final ColoredSeedsGame g = load("110000000" + "22");
		assertTrue(g.checkSeeds(0, 0, 0, 1));
		assertFalse(g.checkWin());
		assertTrue(g.checkSeeds(1, 0, 1, 1));
		assertTrue(g.checkWin());
		// After the winning pair, undo is refused.
		assertFalse(g.undoSeed());
	}

	@Test
	public void undoRestoresTheLastPairOnceAndAnAddOrRowRemovalDropsIt() {
		final ColoredSeedsGame g = load("112233");
		assertTrue(g.checkSeeds(0, 0, 0, 1));
		assertTrue(g.checkSeeds(0, 2, 0, 3));
		// Only the later pair comes back, and a second undo finds nothing to restore.
		assertTrue(g.undoSeed());
		assertEquals("002233", g.Seeds2String());
		assertEquals(4, g.getActiveSeeds());
		assertFalse(g.undoSeed());
		assertEquals("002233", g.Seeds2String());

		assertTrue(g.checkSeeds(0, 2, 0, 3));
		g.AddRandomSeeds();
		assertFalse(g.undoSeed());
		// The two 3s left produce two new seeds, both 3, the only remaining value; the add also
		// drops the undo record.
		assertEquals("00003333", g.Seeds2String());

		final ColoredSeedsGame r = load("110000000" + "3");
		assertTrue(r.checkSeeds(0, 0, 0, 1));
		// Clearing the pair empties row 0, so checkRows removes it and the 3 moves to the start;
		// undo is then refused.
		assertTrue(r.checkRows());
		assertFalse(r.undoSeed());
		assertEquals("3", r.Seeds2String());
	}

	@Test
	public void saveLoadRoundTripKeepsEmptyCellsAndTheLevel() {
		final ColoredSeedsGame g = new ColoredSeedsGame(1500, 9, ColoredSeedsGame.MEDIUM);
		g.LoadGame("1" + A + "1345");
		assertTrue(g.checkSeeds(0, 0, 1, 0));
		final String saved = g.SaveGame();
		// Cleared cells are saved as 0, so every seed keeps its row and column.
		assertEquals("1" + "023456789" + "0345", saved);

		final ColoredSeedsGame h = new ColoredSeedsGame(1500, 9, ColoredSeedsGame.EASY);
		h.LoadGame(saved);
		assertEquals(saved, h.SaveGame());
		// 8 seeds in row 0 plus 3 in row 1 make 11; the last filled cell is (1, 3), so the cursor
		// is (1, 4).
		assertEquals(11, h.getActiveSeeds());
		assertEquals(1, h.getCurrentRow());
		assertEquals(4, h.getCurrentCol());
		assertEquals(0, h.getSeed(1, 0));

		final ColoredSeedsGame ch = new ColoredSeedsGame(1500, 9, ColoredSeedsGame.CHALLENGE);
		ch.AddNewValue();
		ch.AddNewValue();
		ch.addSeed(1);
		final ColoredSeedsGame chLoaded = new ColoredSeedsGame(1500, 9, ColoredSeedsGame.EASY);
		chLoaded.LoadGame(ch.SaveGame());
		chLoaded.AddChRandomSeeds(500);
		// The game built as EASY is expected to take the challenge level and its top value of 6
		// from the save, and still rise to 7; 500 seeds make it nearly certain the top value is
		// drawn.
		assertEquals(6, range(chLoaded)[1]);
		chLoaded.AddNewValue();
		chLoaded.AddChRandomSeeds(500);
		assertEquals(7, range(chLoaded)[1]);
	}

	@Test
	public void reAddCopiesTheRemainingSeedsInOrderUntilTheBoardIsFull() {
		final ColoredSeedsGame g = load("102030400" + "05");
		g.reAddSeeds();
		assertEquals("102030400" + "0512345", g.Seeds2String());
		assertEquals(10, g.getActiveSeeds());

		final ColoredSeedsGame small = new ColoredSeedsGame(2, 9, ColoredSeedsGame.EASY);
		small.LoadGame("0" + A + "0000000");
		small.reAddSeeds();
		assertTrue(small.isFull());
		assertEquals(1, small.getSeed(1, 7));
		assertEquals(2, small.getSeed(1, 8));
		assertEquals(11, small.getActiveSeeds());
		assertEquals("0" + A + "000000012", small.SaveGame());
	}

	@Test
	public void randomAddAppendsOneSeedPerRemainingSeedFromTheRemainingValues() {
		final String board = "373737373" + "373737373" + "373737373" + "7";
		final ColoredSeedsGame g = load(board);
		g.AddRandomSeeds();
		// 28 seeds add 28 more: 56 fill rows 0 to 5 and two cells of row 6, so the cursor is (6,
		// 2).
		assertEquals(56, g.getActiveSeeds());
		assertEquals(6, g.getCurrentRow());
		assertEquals(2, g.getCurrentCol());
		final String added = g.Seeds2String().substring(board.length());
		assertEquals("", added.replaceAll("[37]", ""));
		assertTrue(added.contains("3") && added.contains("7"));
	}

	@Test
	public void newGameHasTheLevelsSeedCountAndValueRange() {
		// Each entry gives a level, its starting seed count and its top value; CHALLENGE's 90
		// seeds fill ten rows, so its cursor is (10, 0).
		final int[][] levels = {{ColoredSeedsGame.EASY, 40, 4}, {ColoredSeedsGame.MEDIUM, 40, 6},
				{ColoredSeedsGame.HARD, 40, 9}, {ColoredSeedsGame.CHALLENGE, 90, 4}};
		for (int[] l : levels) {
			int min = 10, max = 0;
			// Twenty random games per level make it nearly certain that the values drawn reach
			// both bounds.
			for (int n = 0; n < 20; n++) {
				final ColoredSeedsGame g = new ColoredSeedsGame(1500, 9, l[0]);
				g.NewGameInit();
				assertEquals(l[1], g.getActiveSeeds());
				assertEquals(l[1] / 9, g.getCurrentRow());
				assertEquals(l[1] % 9, g.getCurrentCol());
				min = Math.min(min, range(g)[0]);
				max = Math.max(max, range(g)[1]);
			}
			assertEquals("level " + l[0], 1, min);
			assertEquals("level " + l[0], l[2], max);
		}
	}

	@Test
	public void addNewValueRaisesTheRangeByOneUpToNineOnlyInChallenge() {
		final ColoredSeedsGame ch = new ColoredSeedsGame(1500, 9, ColoredSeedsGame.CHALLENGE);
		ch.AddNewValue();
		ch.AddChRandomSeeds(500);
		assertEquals(1, range(ch)[0]);
		// One AddNewValue lifts the top value from 4 to 5; ten more stop at 9, and the 1000 seeds
		// are the two batches of 500.
		assertEquals(5, range(ch)[1]);
		for (int i = 0; i < 10; i++) ch.AddNewValue();
		ch.AddChRandomSeeds(500);
		assertEquals(9, range(ch)[1]);
		assertEquals(1000, ch.getActiveSeeds());

		final ColoredSeedsGame easy = new ColoredSeedsGame(1500, 9, ColoredSeedsGame.EASY);
		for (int i = 0; i < 10; i++) easy.AddNewValue();
		easy.AddChRandomSeeds(500);
		// In EASY, AddNewValue leaves the top value at 4.
		assertEquals(4, range(easy)[1]);
	}
}
