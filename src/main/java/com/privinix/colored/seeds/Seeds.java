package com.privinix.colored.seeds;

/**
 * Row-major grid of seed values, filled in reading order. currentRow/currentCol point at the next
 * free cell, and 0 means empty or removed.
 */
public class Seeds {
	private int [][] seed;
	private int rowCount;
	private int colCount;
	private int currentRow;
	private int currentCol;
	private int activeSeeds;
	private boolean full;
	
	/**
	 * The last matched pair, kept for a single-step undo. Any add or row removal drops it.
	 */
	private boolean undoSeeds = false;
	private int uR1 = -1;
	private int uC1 = -1;
	private int uS1 = 0; 
	private int uR2 = -1;
	private int uC2 = -1;
	private int uS2 = 0;
	
	
	public Seeds(int rowCount, int colCount) {
		this.seed = new int[rowCount][colCount];
		this.rowCount = rowCount;
		this.colCount = colCount;
		this.currentRow = 0;
		this.currentCol = 0;
		activeSeeds = 0;
		full = false;
		for (int i = 0; i < rowCount; i++) {
			for (int j = 0; j < colCount; j++) {
				seed[i][j] = 0;
			}
		}
	}
	
	public int getSeed(int cRow, int cCol) {
		return seed[cRow][cCol];
	}

	private void setSeed(int cRow, int cCol, int cType) {
		seed[cRow][cCol] = cType;
	}
	
	public int getRowCount() {
		return rowCount;
	}
	
	public int getColCount() {
		return colCount;
	}
	
	public int getCurrentRow() {
		return currentRow;
	}
	
	public int getCurrentCol() {
		return currentCol;
	}

	public int getActiveSeeds() {
		return activeSeeds;
	}

	public boolean isFull() {
		return full;
	}

	public void addSeed(int cType) {
		// Once the last cell is filled, further adds are ignored without error.
		if (!isFull()) {
			setSeed(currentRow, currentCol, cType);
			if (cType != 0) activeSeeds++;
			undoSeeds = false;
			if ((currentRow == (rowCount-1)) && (currentCol == (colCount-1))) {
				full = true;
			} else 
				if (currentCol == (colCount-1)) {
					currentCol = 0;
					currentRow++;
				} else {
					currentCol++;
				}
		}
	}
	
	public boolean isCanCheck(int cRow1, int cCol1, int cRow2, int cCol2) {
/*
 		вне возможности проверки (false):
		(checkSeeds1.1) первое и второе семечко - одно и тоже
		(checkSeeds1.2)	две пары одноименных семечек в одной строке (больше чем в одном дискрете строки)
		(checkSeeds1.3)	две пары одноименных семечек в одном столбце (изза циклической структуры столбца проверять не надо)
		(checkSeeds1.4) не выполнены условия согласно правилу: семенные ядра должны быть либо соседними в одном ряду 
				и выбрана тольк одна пара семян, либо в одном столбце и выбрана только одна пара, либо в смежных строках и только одна пара,
				либо в первой и последней строках, а также в первом и последнем столбцах (так как циклическая обработка) 
*/
		
		boolean result = false;
		int cSum;
		
		if ((cRow1 != cRow2) || (cCol1 != cCol2)) { //(checkSeeds1.1)
			cSum = 0;
			if (cRow1 == cRow2) { //проверка строк на дискреты между первым и вторым семенем
				int cMin = Math.min(cCol1, cCol2);
				int cMax = Math.max(cCol1, cCol2);
				if (cMax == cMin + 1) {
					result = true;
				} else {
					// The pair may be matched only if every cell between them is already empty.
					for (int i = cMin + 1; i < cMax; i++) cSum += seed[cRow1][i]; //считаем сумму промежуточных семечек
					if (cSum == 0) result = true;
				}
			} else { // if (cRow1 == cRow2)
				if (cCol1 == cCol2) { //проверка столбцов на дискреты между первым и вторым семенем
					int rMin = Math.min(cRow1, cRow2);
					int rMax = Math.max(cRow1, cRow2);
					if (rMax == rMin + 1) {
						result = true;
					} else {
						for (int i = rMin + 1; i < rMax; i++) cSum += seed[i][cCol1]; //считаем сумму промежуточных семечек
						if (cSum == 0) result = true;
					}
				} else { // if (cCol1 == cCol2)
					if ((cRow1 != cRow2) && (cCol1 != cCol2)) { // (checkSeeds1.4)
						int rMin = Math.min(cRow1, cRow2);
						int rMax = Math.max(cRow1, cRow2);
						// With different rows this means the two rows are neighbours. Diagonal
						// pairs further apart never match.
						if (rMax - rMin <= 1) {
							// The last cell of one row and the first cell of the next are
							// neighbours in reading order.
							if (((cRow1 - cRow2 == 1) && (cCol1 == 0) && (cCol2 == colCount - 1)) || ((cRow2 - cRow1 == 1) && (cCol2 == 0) && (cCol1 == colCount - 1))) {
								result = true;
							} else {
								//циклическая структура проверки
								if (rMin == cRow1) {
									if (cCol1 == colCount - 1) {
										for (int i = 0; i < cCol2; i++) cSum += seed[rMax][i];
									} else {
										for (int i = cCol1 + 1; i < colCount; i++) cSum += seed[rMin][i];
										if (cCol2 != 0) for (int i = 0; i < cCol2; i++) cSum += seed[rMax][i];
									}
								} else {
									if (cCol2 == colCount - 1) {
										for (int i = 0; i < cCol1; i++) cSum += seed[rMax][i];
									} else {
										for (int i = cCol2 + 1; i < colCount; i++) cSum += seed[rMin][i];
										if (cCol1 != 0) for (int i = 0; i < cCol1; i++) cSum += seed[rMax][i];
									}
								}
								if (cSum == 0) result = true;
							};
						}
					}
				}
			}
		}
		return result;
	}
	
	public boolean checkSeeds(int cRow1, int cCol1, int cRow2, int cCol2) {
/*
		Процедура проверки двух семечек. Возвращает значение true при удачной проверке и уменьшаются на единицу активные семечки.
*/
		boolean result = true;

		if (isCanCheck(cRow1, cCol1, cRow2, cCol2)) {
			if (seed[cRow1][cCol1] == seed[cRow2][cCol2]) { //(checkSeeds3) семечки с одинаковыми очками
				// The values are saved before zeroing so that undoSeed can restore them.
				uR1 = cRow1;
				uC1 = cCol1;
				uS1 = getSeed(cRow1, cCol1);
				uR2 = cRow2;
				uC2 = cCol2;
				uS2 = getSeed(cRow2, cCol2);
				seed[cRow1][cCol1] = 0; //делаем семечки дискретными и уменьшаем число активных
				activeSeeds--;
				seed[cRow2][cCol2] = 0;
				activeSeeds--;
				undoSeeds = true;
			} else {
				result = false;
			}
		} else {
			result = false;
		}
		return result;
	}
	
	public int getRowSum(int cRow) {
		int rSum = 0;
		for (int i = 0; i < colCount; i++) rSum += seed[cRow][i];
		return rSum;
	}

	public boolean checkRows() {
		boolean result = false; 
		int delRowCount = 0;
		// Walks upward so that shifting rows below i never moves a row that has not been checked
		// yet. The partly filled current row is moved up but never removed.
		for (int i = currentRow-1; i >= 0; i--) {
			if (getRowSum(i) == 0) {
				// shift the following rows up over the empty one
				for (int j = i; j < currentRow; j++) {
					for (int k = 0; k < colCount; k++) seed[j][k] = seed[j+1][k];
				}
				// currentCol is kept, so the partial row keeps its fill position one row higher.
				for (int j = 0; j<colCount; j++) seed[currentRow][j] = 0;
				currentRow--;
				delRowCount++;
			}
		}
		if (delRowCount != 0) {
			// A full grid's last row was whole, so the next free cell is the start of the row after it.
			if (full) {
				currentRow++;
				currentCol = 0;
			}
			full = false;
			undoSeeds = false;
			result = true;
		} 
		return result;
	}

	public boolean checkWin() {
		boolean result = false; 
		int rSum = 0;
		// Seeds are never negative, so a zero sum means every cell is empty.
		for (int i = currentRow; i >= 0; i--) rSum += getRowSum(i);
		if (rSum == 0) {
			undoSeeds = false;
			result = true;
		}
		return result;
	}
	
	public void reAddSeeds() {
		// The bounds are read once, so seeds appended by this loop are not copied again. Copying
		// stops when the grid fills up.
		int cr = getCurrentRow();
		int cc = getCurrentCol();
		int cCount = getColCount();
		undoSeeds = false;
		for (int i = 0; i <= cr; i++) {
			if (i == cr) {
				if (cc > 0) {
					for (int j = 0; j < cc; j++) {
						if (getSeed(i, j) != 0) {
							addSeed(getSeed(i, j));
						}
					}
				}
			} else {
				for (int j = 0; j < cCount; j++) {
					if (getSeed(i, j) != 0) {
						addSeed(getSeed(i, j));
					}
				}
			}
		}
	}
	
	public String Seeds2String() {
		String res = "";
		int cr = getCurrentRow();
		int cc = isFull() ? getColCount() : getCurrentCol();
		int cCount = getColCount();
		
		for (int i = 0; i <= cr; i++) {
			if (i == cr) {
				if (cc > 0) {
					// One character per cell, zeros included, so a value must stay in 0..9 to
					// round-trip.
					for (int j = 0; j < cc; j++) res += getSeed(i, j);
				}
			} else {
				for (int j = 0; j < cCount; j++) res += getSeed(i, j);
			}
		}
		return res;
	}
	
	public void String2Seeds(String saveStr) {
		String tmpStr;
		for (int i = 0; i < saveStr.length(); i++) {
			tmpStr = saveStr.substring(i,i+1);
			// Each character is one cell. A '0' takes a cell but is not counted as active.
			addSeed(Integer.parseInt(tmpStr));
		}
	}

	public void returnSeed(int cRow, int cCol, int cType) {
		setSeed(cRow, cCol, cType);
		if (cType != 0) activeSeeds++;		
	}
	
	public boolean undoSeed() {
		boolean result = false;
		// Restores only the last pair, and only once.
		if (undoSeeds) {
			returnSeed(uR1, uC1, uS1);
			returnSeed(uR2, uC2, uS2);
			undoSeeds = false;
			result = true;
		}
		return result;
	}

	public boolean isCanUndoSeed() {
		return undoSeeds;
	}

}
