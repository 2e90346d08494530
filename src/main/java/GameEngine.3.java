import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameEngine {

	private Image portraitImage = null;
	private Image bannerImage3 = null;
	private Image barImage = null;
	private Image bannerImage = null;
	private Image backgroundImage = null;

	private int currentIndex;
	
	private int battleIndex;


	private int commandIndex;
	private static int screenState2;
	private int[][] triggerTable;
	private int[][] activeTable;
	private int[][] branchTable;
	private String[] labels;
	private int activeIndex;

	private int visibleRows;
	private static boolean fadeOut;
	private int fadeHeight;
	private int itemIndex;
	private int choiceIndex;
	private String hintText2;

	private int[][] stats;

	private int[] battleState;
	private int stage;
	private String heroLabel;
	private int[] counters;
	private int[][] buttonRects;

	private boolean exitFlag;

	private Image backdrop;
	private Image bannerImage4;

	private int[][] effectList;

	private int[][] effectTemplates;
	private int[][] enemyRows;
	private int[] slotValues = new int[15];

	private int playerLevel;
	private int baseValue;

	private int retryCount;
	private int attack;
	private int secondaryValue;


	private int[][] cellStates;
	private int[][] actionRows;
	private int activeCount;

	private String[] descriptions;

	private int[][] enemyTable;
	private String codeText;
	private Font font;
	private String bodyText;

	private int command;
	private int currentPage;
	private int[][] itemTable;

	private GameCanvas canvas;

	private int score;
	private int lastState;
	private static int screenHeight;
	private static int screenWidth;

	/**
	 * Joins the labels of type 2, 4 and 5 rows in the current group. Only types 2 and 5 are
	 * choices; the one whose position equals itemIndex becomes commandIndex and gets the "6"
	 * marker instead of "1". If itemIndex is past the last choice, commandIndex is left as it was.
	 */
	private void buildHint() {
		// The group is read once, before the loop, because commandIndex is reassigned inside it.
		int i = branchTable[commandIndex][5];
		int i1 = 0;
		bodyText = null;
		StringBuffer stringbuffer = new StringBuffer("");
		choiceIndex = -1;
		for (int j = 0; j < branchTable.length; j++)
			if ((branchTable[j][4] == 2 || branchTable[j][4] == 4
					|| branchTable[j][4] == 5)
					&& branchTable[j][5] == i) {
				if (i1 == 0) {
					if (branchTable[j][4] != 2 && branchTable[j][4] != 5) {
						stringbuffer.append(labels[j]);
					} else {
						choiceIndex++;
						if (choiceIndex == itemIndex) {
							commandIndex = j;
							stringbuffer.append("\n6");
							stringbuffer.append(labels[j]);
						} else {
							stringbuffer.append(labels[j]);
						}
					}
					i1++;
				} else if (branchTable[j][4] != 2 && branchTable[j][4] != 5) {
					stringbuffer.append("\n0\n1");
					stringbuffer.append(labels[j]);
				} else {
					choiceIndex++;
					if (choiceIndex == itemIndex) {
						commandIndex = j;
						stringbuffer.append("\n0\n6");
						stringbuffer.append(labels[j]);
					} else {
						stringbuffer.append("\n0\n1");
						stringbuffer.append(labels[j]);
					}
				}
			}
		bodyText = new String(stringbuffer);
		Object obj = null;
	}

	/**
	 * Returns the first row that fits, or -1. Row layout: [0] must be 0, [1] must equal attack,
	 * [2]..[3] bound baseValue (-1 means no bound), [4]..[5] bound playerLevel inclusively, [6] is
	 * a count of (stat row, min, max) triples starting at 7.
	 */
	private int findTriggerIndex() {
		for (int i = 0; i < triggerTable.length; i++) {
			boolean flag = true;
			if (triggerTable[i][0] == 0
					&& attack == triggerTable[i][1]
					&& (triggerTable[i][2] == -1 || baseValue >= triggerTable[i][2])
					&& (triggerTable[i][3] == -1 || baseValue <= triggerTable[i][3])
					&& playerLevel >= triggerTable[i][4]
					&& playerLevel <= triggerTable[i][5]) {
				for (int j = 0; j < triggerTable[i][6] && flag; j++)
					if (stats[triggerTable[i][7 + j * 3]][0] < triggerTable[i][8 + j * 3]
							|| stats[triggerTable[i][7 + j * 3]][0] > triggerTable[i][9 + j * 3])
						flag = false;
				// The second count sits right after the first group of triples and tests stats[17]
				// entries. For example, [6] = 2 fills 7..12, so this count is at 13 and its
				// triples start at 14.
				int k = 7 + triggerTable[i][6] * 3;
				for (int l = 0; l < triggerTable[i][k] && flag; l++)
					if (stats[17][triggerTable[i][k + 1 + l * 3]] < triggerTable[i][k
							+ 2 + l * 3]
							|| stats[17][triggerTable[i][k + 1 + l * 3]] > triggerTable[i][k
									+ 3 + l * 3])
						flag = false;
				if (flag)
					return i;
			}
		}
		return -1;
	}

	/**
	 * Same layout idea as findTriggerIndex, shifted: state 0 or 1, baseValue bounds are indices
	 * into stats[19], level bounds are at 9..10, and the triple count is at 11 with triples from
	 * 12.
	 */
	private boolean matchesEvent(int i) {
		boolean flag = false;
		if ((cellStates[i][0] == 0 || cellStates[i][0] == 1)
				&& attack == cellStates[i][1]
				&& (cellStates[i][7] == -1 || baseValue >= stats[19][cellStates[i][7]])
				&& (cellStates[i][8] == -1 || baseValue <= stats[19][cellStates[i][8]])
				&& playerLevel >= cellStates[i][9]
				&& playerLevel <= cellStates[i][10]) {
			for (int j = 0; j < cellStates[i][11] && !flag; j++)
				if (stats[cellStates[i][12 + j * 3]][0] < cellStates[i][13 + j * 3]
						|| stats[cellStates[i][12 + j * 3]][0] > cellStates[i][14 + j * 3]) 
					return false;
			
			// For example, one triple at 12..14 puts the second count at 15.
			int k = 12 + cellStates[i][11] * 3;
			for (int l = 0; l < cellStates[i][k] && !flag; l++)
				if (stats[17][cellStates[i][k + 1 + l * 3]] < cellStates[i][k + 2
						+ l * 3]
						|| stats[17][cellStates[i][k + 1 + l * 3]] > cellStates[i][k
								+ 3 + l * 3]) {
					return false;
					}
			flag = true;
		}
		return flag;
	}

	/**
	 * Rebuilds the active list. Rows in state 1 drop back to 0 first, so only rows that still
	 * match end up as 1. Rows in other states are never touched.
	 */
	private final void refreshEvents() {
		activeCount = 0;
		int i = 0;
		for (int j = 0; j < activeTable.length; j++)
			if (activeTable[j][0] != 0)
				activeTable[j][0] = 0;

		for (int k = 0; k < cellStates.length; k++)
			if (cellStates[k][0] == 1)
				cellStates[k][0] = 0;

		for (int l = 0; l < cellStates.length; l++)
			if (matchesEvent(l))
				cellStates[l][0] = 1;

		// Matches beyond the size of activeTable are dropped.
		for (int i1 = 0; i1 < cellStates.length; i1++)
			if (cellStates[i1][0] == 1 && cellStates[i1][1] == attack
					&& activeCount < activeTable.length) {
				activeTable[activeCount][0] = 1;
				activeTable[activeCount][1] = i1;
				switch (cellStates[i1][5]) {
				case 0:
					activeTable[activeCount][2] = actionRows[cellStates[i1][6]][1];
					activeTable[activeCount][3] = actionRows[cellStates[i1][6]][2];
					// Only type 0 rows take a load slot, numbered 2, 3, ... in the order they are
					// found. The offset is stored so the row can find its slot.
					activeTable[activeCount][4] = i;
					queueLoad(2 + i,
							actionRows[cellStates[i1][6]][0]);
					i++;
					break;
				case 1:
					activeTable[activeCount][2] = actionRows[cellStates[i1][6]][1];
					activeTable[activeCount][3] = actionRows[cellStates[i1][6]][2];
					break;
				case 2:
					activeTable[activeCount][2] = actionRows[cellStates[i1][6]][1];
					activeTable[activeCount][3] = actionRows[cellStates[i1][6]][2];
					break;
				default:
					break;

				}
				activeCount++;
			}

	}

	private void updateTransition() {
		switch (battleIndex) {
		case 1: // '\001'
			// Scrolls 2 px per frame until the right edge of the image passes x = 0.
			if (counters[0] + backgroundImage.getWidth() > 0)
				counters[0] -= 2;
			else {
				// This nulls counters, so nothing below may read them in this frame.
				enterScene(1);
				advanceScript();
			}
			break;
		case 2: // '\002'
			if (counters[0] < 30)
				counters[0]++;
			else {
				enterScene(1);
				advanceScript();
			}
			break;
		case 4: // '\004'
		case 5: // '\005'
		case 7: // '\007'
			if (counters[0] < 30)
				counters[0]++;
			else {
				enterScene(1);
				advanceScript();
			}
			break;
		case 6: // '\006'
		default:
			break;

		case 8: // '\b'
			if (counters[0] < 40) 
				counters[0]++;
			else {
				labels = null;
				branchTable = (int[][]) null;
				activeIndex = 5;
				selectDay();
				screenState2 = 6;
				fadeOut = true;
				fadeHeight = 32;
			}

			break;

		case 3: // '\003'
			switch (counters[1]) {
			case 0: // '\0'
				// Steps of 8 stop at 168, because 176 is never reached, so this phase lasts 22
				// frames.
				if (counters[0] + 8 < 176)
					counters[0] += 8;
				else {
					counters[0] = 0;
					counters[1] = 1;
					hintText2 = null;
					hintText2 = "\u6218\u6597\u5F00\u59CB";
				}
				break;

			case 1: // '\001'
				if (counters[0] < 20)
					counters[0]++;
				else {
					enterScene(1);
					screenState2 = 3;
				}
				break;
			}
			break;
		}
	}

	private void paintScene(Graphics g) {
		switch (battleIndex) {
		case 1: // '\001'
			g.drawImage(backgroundImage, counters[0], counters[1], 0);
			break;

		case 2: // '\002'
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			canvas.drawImagePart(portraitImage, 0, 0, 42, 60, 0, 0, screenHeight - 60);
			// Bubbles appear one at a time: one from frame 1, two from frame 6, three from frame
			// 12; none at frame 0.
			if (counters[0] > 0 && counters[0] < 6) {
				g.setColor(255, 255, 255);
				g.drawArc(51, screenHeight - 80, 10, 6, 0, 360);
			} else if (counters[0] >= 6 && counters[0] < 12) {
				g.setColor(255, 255, 255);
				g.drawArc(51, screenHeight - 80, 10, 6, 0, 360);
				g.drawArc(81, screenHeight - 110, 20, 10, 0, 360);
			} else if (counters[0] >= 12) {
				g.setColor(255, 255, 255);
				g.drawArc(51, screenHeight - 80, 10, 6, 0, 360);
				g.drawArc(81, screenHeight - 110, 20, 10, 0, 360);
				g.setColor(255, 255, 255);
				g.drawArc(121, screenHeight - 150, 30, 15, 0, 360);
			}
			g.drawImage(backgroundImage, screenWidth - 70,
						20, 0);
			break;
		
		case 4: // '\004'
		case 7: // '\007'
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			// Shift binds looser than minus, so this is (screenWidth - width) / 2, which centres
			// the image; the same form is used for every centred draw here.
			g.drawImage(backgroundImage, screenWidth - backgroundImage.getWidth() >> 1, screenHeight - backgroundImage
					.getHeight() >> 1, 0);
			break;

		case 8: // '\b'
			canvas.drawImagePart(barImage, 0, 0, 176, barImage.getHeight(), 0, 0, screenHeight - barImage.getHeight() >> 1);
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, screenWidth, screenHeight
					- barImage.getHeight() >> 1);
			g.fillRect(0, (screenHeight - barImage.getHeight() >> 1)
					+ barImage.getHeight(), screenWidth, (screenHeight - barImage
					.getHeight() >> 1) + 2);
			g.setColor(255, 0, 0);
			// Blinks the text: shown in two frames out of every four.
			if (counters[0] % 4 >= 2)
				g.drawString(hintText2, screenWidth - font.stringWidth(hintText2) >> 1, screenHeight
						- font.getHeight() >> 1, 0);
			break;

		case 3: // '\003'
			switch (counters[1]) {
			case 0: // '\0'
				g.drawImage(barImage, 0, screenHeight - barImage.getHeight() >> 1, 0);
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, counters[0], screenHeight
						- barImage.getHeight() >> 1);
				g.fillRect(screenWidth - counters[0], (screenHeight - barImage
						.getHeight() >> 1)
						+ barImage.getHeight(), counters[0], (screenHeight - barImage
						.getHeight() >> 1) + 2);
				break;

			case 1: // '\001'
				g.setColor(0, 0, 0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.drawImage(barImage, 0, screenHeight - barImage.getHeight() >> 1,
						0);
				g.setColor(255, 0, 0);
				if (counters[0] % 4 >= 2)
					g.drawString(hintText2, screenWidth - font.stringWidth(hintText2) >> 1, screenHeight
							- font.getHeight() >> 1, 0);
				canvas.drawImagePart(backdrop, branchTable[0][1], 0, branchTable[0][0], 52, 0,
						battleState[1], battleState[2] - 52);
				canvas.drawImagePart(bannerImage4, buttonRects[battleState[9]][2],
						buttonRects[battleState[9]][3],
						buttonRects[battleState[9]][0],
						buttonRects[battleState[9]][1], 0,
						battleState[7] - buttonRects[battleState[9]][0],
						battleState[8] - buttonRects[battleState[9]][1]);
				break;
			}
			break;
		}
	}

	private void enterScene(int i) {
		if (i == 0) {
			switch (battleIndex) {	
			case 1: // '\001'
				queueLoad(5, 8);
				counters = (new int[] { 0, 149, 0 });
				break;

			case 2: // '\002'
				queueLoad(5, 11);
				counters = (new int[] { 0 });
				break;
			case 4: // '\004'
				queueLoad(5, 18);
				counters = (new int[] { 0 });
				break;

			case 7: // '\007'
				queueLoad(5, 17);
				counters = (new int[] { 0 });
				break;

			case 8: // '\b'
				counters = null;
				counters = (new int[] { 0 });
				hintText2 = null;
				hintText2 = canvas.getText(2, 23);
				break;

			case 6: // '\006'
				queueLoad(5, randomRange(2) + 6);
				queueLoad(6, 0);
				counters = (new int[] { 0, 0 });
				break;

			case 3: // '\003'
				bannerImage3 = null;
				bannerImage = null;
				counters = (new int[] { 0, 0 });
				exitFlag = false;
				battleState = new int[23];
				battleState[1] = 12;
				battleState[2] = 196;
				battleState[3] = 0;
				battleState[4] = 0;
				battleState[5] = sumWeaponBonus();
				battleState[6] = sumArmorBonus();
				battleState[16] = sumShieldBonus();
				// Places the second figure at the mirror of the first, 12 px in from the right
				// edge.
				battleState[7] = screenWidth - battleState[1];
				battleState[8] = 196;
				battleState[9] = stage * 2;
				battleState[10] = 0;
				battleState[12] = 0;
				battleState[13] = 0;
				battleState[14] = 0;
				if (stage == 3) {
					battleState[15] = 1;
					battleState[19] = 1;
					battleState[17] = 300;
					battleState[18] = 250;
					battleState[11] = 1000;
					battleState[22] = battleState[11];
					battleState[20] = 50;
					if (battleState[20] > battleState[16])
						battleState[0] = 1;
					else
						battleState[0] = 0;
					battleState[21] = 0;
					heroLabel = null;
					heroLabel = "\u79C3\u5934\u6D41\u6C13";
				} else {
					if (randomRange(8) <= 7) {
						if (playerLevel < 6)
							battleState[15] = 1;
						else if (playerLevel >= 6 && playerLevel <= 8)
							battleState[15] = 2;
						else
							battleState[15] = 3;
					} else {
						battleState[15] = randomRange(2);
					}
					battleState[19] = 2;
					if (randomRange(5) <= 3)
						battleState[19] = 1;
					// The integer multiplier maps battleState[15] of 1, 2, 3 to 1, 3, 4. For
					// example, stage 0, level 2, single: 30*3 = 90, 120, 150 and 15.
					battleState[17] = (stage + 1) * 30
							* (battleState[15] * 15 / 10) * battleState[19];
					battleState[18] = (stage + 1) * 40
							* (battleState[15] * 15 / 10) * battleState[19];
					battleState[11] = (stage + 1) * 50
							* (battleState[15] * 15 / 10) * battleState[19];
					// Keeps the starting value of [11].
					battleState[22] = battleState[11];
					battleState[20] = (stage + 1) * 5 * battleState[19]
							* (battleState[15] * 15 / 10);
					if (battleState[20] > battleState[16])
						battleState[0] = 1;
					else
						battleState[0] = 0;
					battleState[21] = 0;
					heroLabel = null;

					// The substrings need codeText to be at least 39 characters long. A stage
					// outside 0..2 leaves heroLabel null.
					if (battleState[19] == 1) {
						switch (stage) {
						case 0: // '\0'
							heroLabel = (new StringBuffer())
									.append(battleState[15])
									.append(codeText
											.substring(21, 22))
									.append(codeText.substring(30,
											33)).toString();
							break;

						case 1: // '\001'
							heroLabel = (new StringBuffer())
									.append(battleState[15])
									.append(codeText
											.substring(21, 22))
									.append(codeText.substring(33,
											35)).toString();
							break;

						case 2: // '\002'
							heroLabel = (new StringBuffer())
									.append(battleState[15])
									.append(codeText
											.substring(21, 22))
									.append(codeText.substring(35,
											37)).toString();
							break;
						}
					} else {
						switch (stage) {
						case 0: // '\0'
							heroLabel = (new StringBuffer())
									.append(battleState[15])
									.append(codeText
											.substring(21, 22))
									.append(codeText.substring(37,
											39))
									.append(codeText.substring(30,
											33)).toString();
							break;

						case 1: // '\001'
							heroLabel = (new StringBuffer())
									.append(battleState[15])
									.append(codeText
											.substring(21, 22))
									.append(codeText.substring(37,
											39))
									.append(codeText.substring(33,
											35)).toString();
							break;

						case 2: // '\002'
							heroLabel = (new StringBuffer())
									.append(battleState[15])
									.append(codeText
											.substring(21, 22))
									.append(codeText.substring(37,
											39))
									.append(codeText.substring(35,
											37)).toString();
							break;
						}
					}
				}
				effectList = new int[3][9];
				branchTable = (int[][]) null;
				branchTable = loadTable(5);
				buttonRects = (int[][]) null;
				buttonRects = loadTable(7);
				enemyRows = (int[][]) null;
				enemyRows = loadTable(4);
				enemyTable = new int[5][5];
				effectTemplates = (int[][]) null;
				effectTemplates = loadTable(6);
				queueLoad(7, 6);
				descriptions = new String[5];
				if (stage == 3)
					queueLoad(8, 19);
				else
					queueLoad(8, 13 + stage);
				break;
			}
		} else {
			// Any argument other than 0 tears the scene down. counters and backgroundImage become
			// null, so the scene must be set up again before it is updated or painted.
			currentPage = -1;
			command = -1;
			backgroundImage = null;
			counters = null;
		}
	}

	/**
	 * Five equipment slots in stats[20]; a negative entry is an empty slot. Column 3 of itemTable
	 * is the type code and column 4 is the bonus added.
	 */
	private int sumArmorBonus() {
		int i = stats[10][0];
		for (int j = 0; j < 5; j++)
			if (stats[20][j] >= 0
					&& itemTable[stats[20][j]][3] == 31)
				i += itemTable[stats[20][j]][4];

		return i;
	}

	private int sumWeaponBonus() {
		int i = stats[10][0];
		for (int j = 0; j < 5; j++)
			if (stats[20][j] >= 0
					&& itemTable[stats[20][j]][3] == 30)
				i += itemTable[stats[20][j]][4];

		return i;
	}

	private int sumShieldBonus() {
		int i = stats[13][0];
		for (int j = 0; j < 5; j++)
			if (stats[20][j] >= 0
					&& itemTable[stats[20][j]][3] == 13)
				i += itemTable[stats[20][j]][4];

		return i;
	}

	/**
	 * stats[21] holds 20 (id, amount) pairs. A known id is adjusted and clamped at 0. Otherwise
	 * the first pair with amount 0 is taken. A negative change for an absent id does nothing but
	 * still returns true. Only a full list fails.
	 */
	private boolean addEffect(int i, int j) {
		for (int k = 0; k < 20; k++)
			if (stats[21][k * 2] == i) {
				if (stats[21][k * 2 + 1] + j < 0)
					stats[21][k * 2 + 1] = 0;
				else
					stats[21][k * 2 + 1] += j;
				return true;
			}

		for (int l = 0; l < 20; l++)
			if (stats[21][l * 2 + 1] == 0)
				if (j < 0) {
					return true;
				} else {
					stats[21][l * 2 + 1] += j;
					stats[21][l * 2] = i;
					return true;
				}

		showMessageById(20);
		return false;
	}

	/**
	 * The checks run in this order and the first that fires wins. Codes other than 0 and 1 are
	 * refused while stats[17][22] is 1 and the level is 8 or below.
	 */
	private boolean checkStageEnd(int i) {
		if (i != 0 && i != 1)
			if (stats[17][22] == 1 && playerLevel <= 8) {
				showMessageById(25);
				return false;
			}
		if (playerLevel == 11 && retryCount >= 5) {
			handleEvent(0);
			commandIndex = 5;
			screenState2 = 6;
			runScriptCommand();
			return false;
		}
		if (stats[3][0] <= 10) {
			handleEvent(2);
			commandIndex = 0;
			screenState2 = 6;
			runScriptCommand();
			// Reset after the script command has run, so the command sees the low value.
			stats[3][0] = 60;
			return false;
		}
		// Values of 11 to 13 only warn; the stage still counts as ended.
		if (stats[3][0] > 10 && stats[3][0] <= 13)
			showMessageById(26);
		return true;
	}
}
