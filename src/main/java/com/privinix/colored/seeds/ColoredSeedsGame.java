package com.privinix.colored.seeds;

import java.util.Random;

/**
 * Game rules on top of the grid: seed values run from 1 to maxValue, and 0 marks an empty cell.
 */
public class ColoredSeedsGame extends Seeds {
	
	protected final static int EASY = 0;
	protected final static int MEDIUM = 1;
	protected final static int HARD = 2;
	protected final static int CHALLENGE = 3;
	
	private int difLevel;
	private int GAME_START_SEEDS;
	private int maxValue;
	private int cMaxValue;
	
	public ColoredSeedsGame(int rowCount, int colCount, int difLevel) {
		super(rowCount, colCount);
		this.difLevel = difLevel;
		switch (difLevel) {
		case EASY: {
			maxValue = 4;
			GAME_START_SEEDS = 40;
			break;
		}
		case MEDIUM: {
			maxValue = 6;
			GAME_START_SEEDS = 40;
			break;
		}
		case HARD: {
			maxValue = 9;
			GAME_START_SEEDS = 40;
			break;
		}
		case CHALLENGE: {
			maxValue = 4;
			// cMaxValue is set only here, so outside CHALLENGE it stays 0 and AddNewValue never
			// raises maxValue.
			cMaxValue = 9;
			GAME_START_SEEDS = 90;
			break;
		}
		default: {
			maxValue = 4;
			GAME_START_SEEDS = 40;
			break;
		}
		}
	}
	
	
	public void NewGameInit() {
		Random random = new Random();
		
		for (int i=0; i < GAME_START_SEEDS; i++) {
			// Gives 1..maxValue and never 0, e.g. maxValue 4 gives 1 to 4.
			int nval = maxValue - random.nextInt(maxValue);
			addSeed(nval);
		}
	}
	
	public void LoadGame(String saveStr) {
		String tmpStr;
		// A string of length 0 or 1 is ignored and leaves the grid untouched.
		if (saveStr.length() > 1) {
			// first character holds the difficulty level, the rest are the seeds
			tmpStr = saveStr.substring(0, 1);
			int difLevel = Integer.parseInt(tmpStr);
			saveStr = saveStr.substring(1);
			this.difLevel = difLevel;
			switch (difLevel) {
				case EASY: {
					maxValue = 4;
					GAME_START_SEEDS = 40;
					break;
				}
				case MEDIUM: {
					maxValue = 6;
					GAME_START_SEEDS = 40;
					break;
				}
				case HARD: {
					maxValue = 9;
					GAME_START_SEEDS = 40;
					break;
				}
				case CHALLENGE: {
					// the second character holds the grown value range
					maxValue = Integer.parseInt(saveStr.substring(0, 1));
					saveStr = saveStr.substring(1);
					cMaxValue = 9;
					GAME_START_SEEDS = 90;
					break;
				}
				default: {
					maxValue = 4;
					GAME_START_SEEDS = 40;
					break;
				}
			}
			String2Seeds(saveStr);
		}
	}
	
	public String SaveGame() {
		// The level goes first as a single digit, then for CHALLENGE the value range as a second one.
		return difLevel + (difLevel == CHALLENGE ? "" + maxValue : "") + Seeds2String();
	}
	
	public void AddNewValue() {
		// Grows the value range by one per call, up to cMaxValue (CHALLENGE only).
		if (maxValue < cMaxValue) maxValue++;
	}

	public void AddChRandomSeeds(int seedsCount) {
		Random random = new Random();
		
		for (int i=0; i < seedsCount; i++) {
			int nval = maxValue - random.nextInt(maxValue);
			addSeed(nval);
		}
	}

	public void AddRandomSeeds() {
		Random random = new Random();
		
		int cr = getCurrentRow();
		int cc = getCurrentCol();
		int cCount = getColCount();
		int arrSize = 0;
		
		for (int i = 0; i <= cr; i++) {
			if (i == cr) {
				if (cc > 0) {
					for (int j = 0; j < cc; j++) {
						if (getSeed(i, j) != 0) arrSize++;
					}
				}
			} else {
				for (int j = 0; j < cCount; j++) {
					if (getSeed(i, j) != 0) arrSize++;
				}
			}
		}

		// The first pass only sizes the array; the second fills it in the same cell order.
		int [] vArr = new int[arrSize];
		int arrI = 0;

		for (int i = 0; i <= cr; i++) {
			if (i == cr) {
				if (cc > 0) {
					for (int j = 0; j < cc; j++) {
						if (getSeed(i, j) != 0) {
							vArr[arrI] = getSeed(i, j);
							arrI++;
						}
					}
				}
			} else {
				for (int j = 0; j < cCount; j++) {
					if (getSeed(i, j) != 0) {
						vArr[arrI] = getSeed(i, j);
						arrI++;
					}
				}
			}
		}
		
		// append as many seeds as remain, each picked at random from the remaining values
		for (int i = 0; i < vArr.length; i++) {
			// Picks with replacement, so values can repeat. With no seeds left, arrSize is 0, the
			// loop is skipped and nextInt(0) is never called.
			int nval = random.nextInt(arrSize);
			addSeed(vArr[nval]);
		}
		
	}
	
	
	
}
