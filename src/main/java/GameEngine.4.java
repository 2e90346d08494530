import javax.microedition.lcdui.Image;

class GameEngine {
    private static int screenWidth;
    private Image backgroundImage = null;
    private Image bannerImage3 = null;
    private Image bannerImage = null;
    private Image iconImage;
    private int currentIndex;
    private int sceneMode;
    private int commandIndex;
    private static int screenState2;
    private static int frameCount;
    private int[][] flags;
    private int[][] branchTable;
    private int[][] battleStats;
    private String[] labels;
    private int activeIndex;
    private int battleIndex;
    private int charIndex2;
    private int charPos;
    private int score;
    private static boolean fadeOut;
    private int fadeHeight;
    private int moveSpeed;
    private int attack;
    private int choiceIndex;
    private int itemIndex;
    private int menuLeft;
    private String hintText2;
    private int[][] stats;
    private int[] battleState;
    private int frameTick;
    private int[] bounds;
    private int[] slotValues;
    private int[][] spriteOffsets;
    private int equipSlot;
    private int gridSize;
    private String message;
    private Image bannerImage4 = null;
    private Image backdrop = null;
    private int[][] effectList;
    private int[][] effectTemplates;
    private int[] cooldowns;
    private int[][] enemyRows;
    private int bonusCount;
    private int baseValue;
    private int panelWidth;
    private boolean busy;
    private boolean isLocked;
    private int gold;
    private boolean flashing;
    private int[][] cellStates;
    private int charIndex;
    private String[] descriptions;
    private int[][] enemyTable;
    private int caseValue;
    private String bodyText;
    private int command;
    private int[] markers;
    private GameCanvas canvas;
    private int visibleRows;

    private final void advanceScript() {
        this.moveSpeed = 0;

        if (this.isLocked) {
            //メッセージループ処理
            if (this.charPos < this.bodyText.length()) {
                // Only the shown length is synced here; charPos is advanced elsewhere.
                this.charIndex2 = this.charPos;
            } else {
                this.isLocked = false;
                this.bodyText = null;
                this.charIndex2 = -1;

                // isLocked is now false, so this recursion runs the post-text step once and cannot
                // loop.
                advanceScript();
            }
        } else {
            // Only command kinds 2 and 3 apply the side-effect record in battleStats, chosen by
            // column 6 of the current row. Field 0 drives the cursor, field 1 is a delta for
            // stats[3], and field 2 goes to the target picked by gold.
            if (this.branchTable[this.commandIndex][4] == 2 || this.branchTable[this.commandIndex][4] == 3) {
                if (this.battleStats[this.branchTable[this.commandIndex][6]][0] < 0) {
                    moveCursor(this.battleStats[this.branchTable[this.commandIndex][6]][0], 0);
                } else if (this.battleStats[this.branchTable[this.commandIndex][6]][0] > 0) {
                    moveCursor(1, this.battleStats[this.branchTable[this.commandIndex][6]][0]);
                } else {
                    moveCursor(0, 0);
                }

                formatTime();
                formatDate();

                if (this.battleStats[this.branchTable[this.commandIndex][6]][1] > 0) {
                    // A positive delta is clamped to the maximum held in column 1 and a negative
                    // one to 0. With stats[3] = {8, 10} and a delta of +5, the result is 10.
                    if (this.stats[3][0] + this.battleStats[this.branchTable[this.commandIndex][6]][1] <= this.stats[3][1]) {
                        this.stats[3][0] += this.battleStats[this.branchTable[this.commandIndex][6]][1];
                    } else {
                        this.stats[3][0] = this.stats[3][1];
                    }
                } else if (this.battleStats[this.branchTable[this.commandIndex][6]][1] < 0) {
                    if (this.stats[3][0] + this.battleStats[this.branchTable[this.commandIndex][6]][1] >= 0) {
                        this.stats[3][0] += this.battleStats[this.branchTable[this.commandIndex][6]][1];
                    } else {
                        this.stats[3][0] = 0;
                    }
                }

                // gold picks what record field 2 does: 1 accumulates into bonusCount and reloads
                // event data, 2 and 3 store it for currentIndex.
                switch (this.gold) {
                    case 1:
                        this.bonusCount += this.battleStats[this.branchTable[this.commandIndex][6]][2];
                        loadEventData(this.bonusCount);
                        break;
                    case 2:
                        this.flags[this.currentIndex][0] = this.battleStats[this.branchTable[this.commandIndex][6]][2];
                        break;
                    case 3:
                        this.cellStates[this.currentIndex][0] = this.battleStats[this.branchTable[this.commandIndex][6]][2];
                        break;
                    default:
                        break;
                }

                // Each (stat, delta) pair is clamped to 0 and the stat's own maximum in column 1,
                // the same way as stats[3].
                for (int i1 = 0; i1 < this.battleStats[this.branchTable[this.commandIndex][6]][3]; i1++) {
                    if (this.battleStats[this.branchTable[this.commandIndex][6]][5 + i1 * 2] > 0) {
                        if (this.stats[this.battleStats[this.branchTable[this.commandIndex][6]][4 + i1 * 2]][0] + this.battleStats[this.branchTable[this.commandIndex][6]][5 + i1 * 2] <= this.stats[this.battleStats[this.branchTable[this.commandIndex][6]][4 + i1 * 2]][1]) {
                            this.stats[this.battleStats[this.branchTable[this.commandIndex][6]][4 + i1 * 2]][0] += this.battleStats[this.branchTable[this.commandIndex][6]][5 + i1 * 2];
                        } else {
                            this.stats[this.battleStats[this.branchTable[this.commandIndex][6]][4 + i1 * 2]][0] = this.stats[this.battleStats[this.branchTable[this.commandIndex][6]][4 + i1 * 2]][1];
                        }
                    } else if (this.battleStats[this.branchTable[this.commandIndex][6]][5 + i1 * 2] < 0) {
                        if (this.stats[this.battleStats[this.branchTable[this.commandIndex][6]][4 + i1 * 2]][0] + this.battleStats[this.branchTable[this.commandIndex][6]][5 + i1 * 2] >= 0) {
                            this.stats[this.battleStats[this.branchTable[this.commandIndex][6]][4 + i1 * 2]][0] += this.battleStats[this.branchTable[this.commandIndex][6]][5 + i1 * 2];
                        } else {
                            this.stats[this.battleStats[this.branchTable[this.commandIndex][6]][4 + i1 * 2]][0] = 0;
                        }
                    }
                }

                // The record holds a variable-length block: after the count n at 3 come n (stat,
                // delta) pairs at 4 to 3+2n, then a count m at 4+2n, then m (row, column, value)
                // triples. With n = 2 the pairs fill 4..7, m sits at 8, and the first triple reads
                // 9, 10 and 11.
                int i2 = this.battleStats[this.branchTable[this.commandIndex][6]][4 + this.battleStats[this.branchTable[this.commandIndex][6]][3] * 2];
                int i3 = 4 + this.battleStats[this.branchTable[this.commandIndex][6]][3] * 2;

                for (int i1 = 0; i1 < i2; i1++) {
                    // Row 19 is set rather than added, to baseValue or to baseValue plus the
                    // value. Row 21 goes to trySetFlag. Every other row gets the value added with
                    // no clamp.
                    switch (this.battleStats[this.branchTable[this.commandIndex][6]][1 + i3 + i1 * 3]) {
                        case 19:
                            if (this.battleStats[this.branchTable[this.commandIndex][6]][3 + i3 + i1 * 3] == 0) {
                                this.stats[19][this.battleStats[this.branchTable[this.commandIndex][6]][2 + i3 + i1 * 3]] = this.baseValue;
                                break;
                            }
                            this.stats[19][this.battleStats[this.branchTable[this.commandIndex][6]][2 + i3 + i1 * 3]] = this.baseValue + this.battleStats[this.branchTable[this.commandIndex][6]][3 + i3 + i1 * 3];
                            break;
                        case 21:
                            trySetFlag(this.battleStats[this.branchTable[this.commandIndex][6]][2 + i3 + i1 * 3], this.battleStats[this.branchTable[this.commandIndex][6]][3 + i3 + i1 * 3]);
                            break;
                        default:
                            this.stats[this.battleStats[this.branchTable[this.commandIndex][6]][1 + i3 + i1 * 3]][this.battleStats[this.branchTable[this.commandIndex][6]][2 + i3 + i1 * 3]] += this.battleStats[this.branchTable[this.commandIndex][6]][3 + i3 + i1 * 3];
                            break;
                    }
                }
            }

            // Column 3 holds the next command. -1 ends the script and returns to the field, -2
            // ends it and resets the banners, -3 leaves with screen state 3, -4 jumps to column 5,
            // -5 opens the status screen, and any other value is the next row index.
            if (this.branchTable[this.commandIndex][3] == -1) {
                this.labels = null;
                this.branchTable = null;

                // This test must stay before gold is cleared further down, or the load never
                // fires.
                if (this.gold == 1 && this.bonusCount == 1) {
                    queueLoad(9, 0);
                }

                this.currentIndex = -1;
                screenState2 = 6;
                refreshHotspots();
                this.isLocked = false;
                this.gold = 0;

                // currentIndex was reset above, so a new trigger search starts from a clean state.
                if (!canTrigger(-1)) {
                    this.currentIndex = findTriggerIndex();

                    if (this.currentIndex >= 0) {
                        checkEntry();
                    }
                }
            } else if (this.branchTable[this.commandIndex][3] == -2) {
                this.labels = null;
                this.branchTable = null;
                this.isLocked = false;
                screenState2 = 6;
                this.bannerImage3 = null;
                this.bannerImage = null;
                frameCount = 1;
                this.gold = 0;
            } else {
                if (this.branchTable[this.commandIndex][3] == -3) {
                    this.labels = null;
                    this.branchTable = null;
                    // This exit clears the tables but leaves isLocked and gold unchanged.
                    screenState2 = 3;
                    return;
                }

                if (this.branchTable[this.commandIndex][3] == -4) {
                    this.commandIndex = this.branchTable[this.commandIndex][5];
                    runScriptCommand();
                } else if (this.branchTable[this.commandIndex][3] == -5) {
//ステータス表示
                    this.labels = null;
                    this.branchTable = null;
                    this.isLocked = false;
                    screenState2 = 8;
                    // The fixed offsets need this text to be at least 31 characters long. The rank
                    // segments differ in length: 3, 2, 2, 4 and 2.
                    String s1 = this.canvas.getText(2, 24);
                    this.labels = new String[6];

                    this.labels[0] = s1.substring(0, 3);
                    int i2 = this.stats[15][0] >= 10 ? 20 : this.stats[15][0] * 2;
                    int i3 = this.stats[22][0] >= 10 ? 20 : this.stats[22][0] * 2;
                    // The total adds two components capped at 20 each (a stat times 2), the bonus
                    // count (doubled when it is exactly 20) and stats[22][2]. Example:
                    // stats[15][0] = 4 gives 8, stats[22][0] = 12 gives 20, a bonus of 20 gives
                    // 40, and stats[22][2] = 5 brings the total to 73, which falls in the 61 to 80
                    // band.
                    int i1 = i3 + this.bonusCount + (this.bonusCount == 20 ? 20 : 0) + i2 + this.stats[22][2];

                    if (i1 <= 20) {
                        this.labels[0] = this.labels[0] + s1.substring(3, 6);
                    } else if (i1 > 20 && i1 <= 40) {
                        this.labels[0] = this.labels[0] + s1.substring(6, 8);
                    } else if (i1 > 40 && i1 <= 60) {
                        this.labels[0] = this.labels[0] + s1.substring(8, 10);
                    } else if (i1 > 60 && i1 <= 80) {
                        this.labels[0] = this.labels[0] + s1.substring(10, 14);
                    } else {
                        this.labels[0] = this.labels[0] + s1.substring(14, 16);
                    }

                    this.labels[1] = s1.substring(16, 19);
                    this.labels[2] = s1.substring(19, 22);
                    this.labels[3] = s1.substring(22, 25);
                    this.labels[4] = s1.substring(25, 28);
                    this.labels[5] = s1.substring(28, 31);
                    // From here branchTable holds the four status components in column 1 for
                    // drawing, not script rows. Row 4 stays zero.
                    this.branchTable = new int[5][2];
                    this.branchTable[0][1] = i3;
                    this.branchTable[1][1] = this.stats[22][2];
                    this.branchTable[2][1] = i2;
                    this.branchTable[3][1] = this.bonusCount + (this.bonusCount == 20 ? 20 : 0);
                    frameCount = 3;
                } else {
                    this.commandIndex = this.branchTable[this.commandIndex][3];
                    runScriptCommand();
                }
            }
        }
    }

    /**
     * Columns 0 and 1 are copied out before dispatch, and column 2 equal to 1 starts a fade of
     * height 32. Column 4 is the command kind.
     */
    private final void runScriptCommand() {
        this.battleIndex = this.branchTable[this.commandIndex][0];
        this.activeIndex = this.branchTable[this.commandIndex][1];

        if (this.branchTable[this.commandIndex][2] == 1) {
            fadeOut = true;
            this.fadeHeight = 32;
        }

        selectDay();

        switch (this.branchTable[this.commandIndex][4]) {
            case 0:
                this.isLocked = false;
                screenState2 = 0;
                this.sceneMode = this.branchTable[this.commandIndex][5];

                // Column 6 is read as frameTick only for scene mode 3.
                if (this.sceneMode == 3) {
                    this.frameTick = this.branchTable[this.commandIndex][6];
                }

                this.bodyText = null;
                this.charIndex2 = -1;

                enterScene(0);
                break;
            case 1:
                if (screenState2 != 6) {
                    screenState2 = 6;
                }

                this.isLocked = true;
                this.charIndex2 = 0;
                this.charPos = 0;
                // labels runs parallel to branchTable, so it must have an entry for every row that
                // shows text.
                this.bodyText = this.labels[this.commandIndex];
                break;
            case 2:
            case 4:
            case 5:
                if (screenState2 != 6) {
                    screenState2 = 6;
                }

                this.moveSpeed = 0;
                this.charIndex2 = 0;
                this.charPos = 0;
                this.isLocked = true;
                this.itemIndex = 0;
                buildHint();
                break;
            case 3:
                if (screenState2 != 6) {
                    screenState2 = 6;
                }

                this.isLocked = true;
                this.charIndex2 = 0;
                this.charPos = 0;
                this.bodyText = this.labels[this.commandIndex];
                break;
            case 6:
                if (screenState2 != 6) {
                    screenState2 = 6;
                }

                this.isLocked = true;
                this.charIndex2 = 0;
                this.charPos = 0;
                this.bodyText = this.labels[this.commandIndex];
                break;
            case 7:
                if (screenState2 != 6) {
                    screenState2 = 6;
                }

                this.labels = null;
                this.branchTable = null;

                // This is checked before currentIndex is cleared, or the upgrade could never
                // match.
                if (this.currentIndex == 13 && this.gold == 0) {
                    upgradeSkills();
                }

                this.currentIndex = -1;
                refreshHotspots();
                screenState2 = 6;
                this.isLocked = false;
                this.gold = 0;
                break;
            case 8:
                this.isLocked = false;
                break;
            // Kind 9 unlocks and advances at once, so it never waits for input.
            case 9:
                if (this.branchTable[this.commandIndex][5] == 0) {
                    this.flashing = true;
                } else {
                    this.flashing = false;
                }

                this.isLocked = false;
                advanceScript();
        }
    }

    /**
     * cooldowns holds: 0 the active flag, 1 and 2 the origin, 3 and 4 the random spread, 5 the
     * step count, and 6 the steps done.
     */
    private void advanceSlide() {
        if (this.cooldowns[0] == 1) {
            if (this.cooldowns[6] < this.cooldowns[5]) {
                this.cooldowns[6]++;

                for (int i = 0; i < 8; i++) {
                    this.enemyRows[i][2] += this.enemyRows[i][0];
                    this.enemyRows[i][3] += this.enemyRows[i][1];
                }
            } else {
                this.cooldowns[0] = 0;
            }
        }
    }

    /**
     * Only positions are seeded here; the per-row velocities in columns 0 and 1 are kept as they
     * were. enemyRows needs at least 8 rows.
     */
    private void startSlide(int anInt1, int anInt2, int anInt3, int anInt4, int anInt5) {
        this.cooldowns[0] = 1;
        this.cooldowns[1] = anInt1;
        this.cooldowns[2] = anInt2;
        this.cooldowns[3] = anInt3;
        this.cooldowns[4] = anInt4;
        this.cooldowns[5] = anInt5;
        this.cooldowns[6] = 0;

        for (int i = 0; i < 8; i++) {
            this.enemyRows[i][2] = this.cooldowns[1] + randomRange(this.cooldowns[3]);
            this.enemyRows[i][3] = this.cooldowns[2] + randomRange(this.cooldowns[4]);
        }
    }

    /**
     * Entries are appended at charIndex with no bound check. charIndex goes back to 0 only once
     * every effect has finished. Layout: 0 active, 1 direction, 2 template, 3 and 4 position, 5
     * target x, 6 damage, 7 frame, 8 wait ticks.
     */
    private void addEffect(int anInt1, int anInt2, int anInt3, int anInt4, int anInt5, int anInt6) {
        this.effectList[this.charIndex][0] = 1;
        this.effectList[this.charIndex][1] = anInt1;
        this.effectList[this.charIndex][2] = anInt2;
        this.effectList[this.charIndex][3] = anInt3;
        this.effectList[this.charIndex][4] = anInt4;
        this.effectList[this.charIndex][5] = anInt5;
        this.effectList[this.charIndex][6] = anInt6;
        this.effectList[this.charIndex][7] = 0;
        this.effectList[this.charIndex][8] = 0;
        this.charIndex++;
    }

    /**
     * Each text stays up for 7 ticks, counting column 4 from 0 to 6, and then frees its slot.
     */
    private void updateFloatingTexts() {
        for (int i = 0; i < this.enemyTable.length; i++) {
            if (this.enemyTable[i][0] == 1) {
                if (this.enemyTable[i][4] < 6) {
                    this.enemyTable[i][4]++;
                } else {
                    this.enemyTable[i][4] = 0;
                    this.enemyTable[i][0] = 0;
                }
            }
        }
    }

    private void updateEffects() {
        // The flag stays 1 only when no effect moved or waited this tick. With no effects at all,
        // the phase moves straight to 2.
        int i1 = 1;

        for (int i = 0; i < this.charIndex; i++) {
            if (this.effectList[i][0] == 1) {
                if (this.effectList[i][1] == 0) {
                    if (this.effectList[i][3] + this.effectTemplates[this.effectList[i][2]][0] < this.effectList[i][5]) {
                        switch (this.effectTemplates[this.effectList[i][2]][5]) {
                            case 3:
                                // Effects whose template kind is 3 wait 8 extra ticks at the
                                // target before their damage lands.
                                if (this.effectList[i][8] < 8) {
                                    this.effectList[i][8]++;
                                    i1 = 0;
                                    break;
                                }
                                if (this.battleState[11] - this.effectList[i][6] > 0) {
                                    this.battleState[11] -= this.effectList[i][6];
                                } else {
                                    this.battleState[11] = 0;
                                }

                                this.effectList[i][0] = 0;


                                // Floating texts use slots round-robin. When every slot is in use,
                                // this hit shows no text and the next one starts again at slot 0.
                                if (this.caseValue < this.enemyTable.length) {
                                    this.enemyTable[this.caseValue][0] = 1;
                                    this.enemyTable[this.caseValue][1] = this.battleState[7] - this.spriteOffsets[this.battleState[9] + this.battleState[10]][0] + 5 + randomRange(10);
                                    this.enemyTable[this.caseValue][2] = this.battleState[8] - 50;
                                    this.enemyTable[this.caseValue][3] = 0;
                                    this.enemyTable[this.caseValue][4] = 0;
                                    this.descriptions[this.caseValue] = "-" + String.valueOf(this.effectList[i][6]);
                                    this.caseValue++;
                                } else {
                                    this.caseValue = 0;
                                }
                                break;
                            default:
                                this.effectList[i][3] += 7;
                                i1 = 0;

                                // The frame counter cycles from 0 to template column 4 minus 1.
                                if (this.effectList[i][7] < this.effectTemplates[this.effectList[i][2]][4] - 1) {
                                    this.effectList[i][7]++;
                                } else {
                                    this.effectList[i][7] = 0;
                                }
                                break;
                        }
                    } else {
                        if (this.battleState[11] - this.effectList[i][6] > 0) {
                            this.battleState[11] -= this.effectList[i][6];
                        } else {
                            this.battleState[11] = 0;
                        }

                        this.effectList[i][0] = 0;


                        if (this.caseValue < this.enemyTable.length) {
                            this.enemyTable[this.caseValue][0] = 1;
                            this.enemyTable[this.caseValue][1] = this.battleState[7] - this.spriteOffsets[this.battleState[9] + this.battleState[10]][0] + 5 + randomRange(10);
                            this.enemyTable[this.caseValue][2] = this.battleState[8] - 50;
                            this.enemyTable[this.caseValue][3] = 0;
                            this.enemyTable[this.caseValue][4] = 0;
                            this.descriptions[this.caseValue] = "-" + String.valueOf(this.effectList[i][6]);
                            this.caseValue++;
                        } else {
                            this.caseValue = 0;
                        }
                    }
                } else if (this.effectList[i][3] > this.effectList[i][5]) {
                    this.effectList[i][3] -= 7;

                    if (this.effectList[i][7] < this.effectTemplates[this.effectList[i][2]][4] - 1) {
                        this.effectList[i][7]++;
                    } else {
                        this.effectList[i][7] = 0;
                    }
                    i1 = 0;
                } else {
                    this.effectList[i][0] = 0;
//プレイヤーHP減算

                    if (this.stats[2][0] - this.effectList[i][6] > 0) {
                        this.stats[2][0] -= this.effectList[i][6];
                    } else {
                        this.stats[2][0] = 0;
                    }
//「-」表示用タイマ
                    if (this.caseValue < this.enemyTable.length) {
                        this.enemyTable[this.caseValue][0] = 1;
                        this.enemyTable[this.caseValue][1] = 20 + randomRange(10);
                        this.enemyTable[this.caseValue][2] = this.battleState[8] - 50;
                        this.enemyTable[this.caseValue][3] = 0;
                        this.enemyTable[this.caseValue][4] = 0;
                        this.descriptions[this.caseValue] = "-" + String.valueOf(this.effectList[i][6]);
                        this.caseValue++;
                    } else {
                        this.caseValue = 0;
                    }
                }
            }
        }

        if (i1 != 0) {
            this.battleState[21] = 0;
            this.battleState[12] = 2;
            this.charIndex = 0;

            if (this.battleState[0] == 0) {
                // Hit debris starts at the target sprite or at a fixed x of 30, spreads randomly
                // by 8, and moves for 6 steps.
                startSlide(this.battleState[7] - this.spriteOffsets[this.battleState[9] + this.battleState[10]][0] + 5, this.battleState[8] - 20, 8, 8, 6);
            } else {
                startSlide(30, this.battleState[8] - 20, 8, 8, 6);
            }
        }
    }

    private void updateBattleState() {
        int i1;

        switch (this.battleState[12]) {
            case 0:
                if (this.battleState[14] < 2) {
                    this.battleState[14]++;
                } else {
                    this.battleState[14] = 0;

                    // The pose toggles every third tick, and an attack fires each time it returns
                    // to 0.
                    if (this.battleState[10] == 0) {
                        this.battleState[10] = 1;
                    } else {
                        this.battleState[10] = 0;
                        this.battleState[21] = 1;
                        // Damage is the difference of the two stats floored at 0, plus
                        // randomRange(10).
                        i1 = this.battleState[17] - this.battleState[6];

                        if (i1 < 0) {
                            i1 = 0;
                        }

                        i1 += randomRange(10);

                        // Templates 2 and 3 use fixed offsets; the others take their y offset from
                        // template column 1.
                        switch (this.frameTick) {
                            case 2:
                                addEffect(1, this.frameTick, screenWidth - 74, this.bounds[1] - 24, 20, i1);
                                break;
                            case 3:
                                addEffect(1, this.frameTick, screenWidth - 94, this.bounds[1] - 46, 20, i1);
                                break;
                            default:
                                addEffect(1, this.frameTick, screenWidth - 74, this.bounds[1] - this.effectTemplates[this.frameTick][1], 20, i1);
                                break;
                        }
                    }
                }
                break;
            case 2:
                // The counter is raised before the test, so from 0 the shake runs -3 on ticks 1
                // and 2 and +3 on ticks 3 to 5. The reset to bounds[0] on tick 6 discards the net
                // offset. advanceSlide runs on all six ticks, matching the 6 slide steps.
                this.battleState[14]++;
                advanceSlide();

                if (this.battleState[14] < 3) {
                    this.battleState[1] -= 3;
                } else if (this.battleState[14] >= 3 && this.battleState[14] < 6) {
                    this.battleState[1] += 3;
                } else {
                    this.cooldowns[0] = 0;
                    this.battleState[14] = 0;
                    this.battleState[12] = 0;
                    this.caseValue = 0;
                    this.battleState[1] = this.bounds[0];
                    this.battleState[0] = 0;

                    // The defeat check runs only after the shake has finished.
                    if (this.stats[2][0] <= 0) {
                        this.battleState[21] = 2;
                        this.battleState[5] = 1;
                        this.hintText2 = "\u6218\u6597\u5931\u8d25";
                    }
                }
        }
    }

    /**
     * Every battle update reads these arrays, so none may run after this call.
     */
    private void releaseResources() {
        this.bannerImage4 = null;
//システム画像解放
        this.backdrop = null;
        this.spriteOffsets = null;

        this.enemyRows = null;
        this.effectTemplates = null;
        this.enemyTable = null;
        this.battleState = null;
        this.effectList = null;
        this.descriptions = null;
        queueLoad(9, 0);
    }

    private final void updateMenuState() {
        switch (this.battleState[13]) {
            case 0:
                this.battleState[12] = 1;
                break;
            case 1:
                // Option 1 opens only when some stock exists; otherwise message 22 is shown.
                // Option 2 opens with no check.
                if (hasAnyStock()) {
                    this.equipSlot = 1;
                    this.gridSize = 0;
                    this.busy = true;
                    this.message = null;
                    this.message = this.canvas.getText(2, 6);
                    queueLoad(4, 6);
                } else {
                    showMessageById(22);
                }
                break;
            case 2:
                this.equipSlot = 6;
                this.gridSize = 0;
                this.busy = true;
                this.message = null;
                this.message = this.canvas.getText(2, 6);
                queueLoad(4, 7);
                break;
            case 3:
                this.battleState[12] = 4;
                this.battleState[14] = 0;
        }
    }
}
