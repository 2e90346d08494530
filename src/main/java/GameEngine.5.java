import javax.microedition.lcdui.Image;

class GameEngine {
    private static int screenHeight;
    private static int screenWidth;
    private Image portraitImage = null;
    private Image backgroundImage2;
    private int currentIndex;
    private int battleIndex;
    private int commandIndex;
    private static int screenState2;
    private static int frameCount;
    private int[][] branchTable;
    private String[] labels;
    private int activeIndex;
    private static int screenState;
    private int charIndex2;
    private int charPos;
    private int lineHeight;
    private int damage;
    private int visibleRows;
    private static boolean fadeOut;
    private int fadeHeight;
    private int moveSpeed;
    private int menuLeft;
    private int buttonY;
    private int panelWidth;
    private int itemIndex;
    private int choiceIndex;
    private int cursorRow;
    private String hintText2;
    private int[][] stats;
    /**
     * Slots as used here: [12] selects the action in runBattleAction, [13] is the command cursor
     * from 0 to 3, [14] is a sub-frame counter, and [3] and [4] are animation frames. [21] is the
     * battle phase read by updateFrame, and a nonzero [0] hands the frame to updateBattleState.
     */
    private int[] battleState;
    private int frameTick;
    private int[] bounds;
    private int[] counters;
    private int gridSize;
    private boolean exitFlag;
    private Image bannerImage4 = null;
    private int[][] effectTemplates;
    private int[] cooldowns;
    private int bannerTimer;
    private int[] conditionData = new int[15];
    private int bonusCount;
    private int attack;
    private boolean actionPending;
    private boolean busy;
    private boolean isLocked;
    private int gold;
    private int[][] buttonPos;
    private boolean flashing;
    private int[][] cellStates;
    private int charIndex;
    private String[] descriptions;
    private int[][] enemyTable;
    private int caseValue;
    private int pointerX;
    private int pointerY;
    /**
     * command is the key acted on this frame and currentPage the latest key received; -1 means
     * none. updateFrame resets command at the end of a frame, so a key acts only once.
     */
    private int command;
    private int currentPage;
    private int[][] categoryIndices;
    private int[] animBuffer;
    /**
     * Set by setPointer on a touch and cleared by updateFrame once it gets past the screenState
     * check. A touch is therefore handled in one frame only, and it waits while screenState is
     * nonzero.
     */
    private static boolean isMuted;
    private int barState;
    private int score;

    /**
     * Advances the current battle action by one frame. Attack actions animate, then queue their
     * hits and set battleState[21] to 1. The other actions set battleState[0] to 1 instead. Most
     * finished actions return battleState[12] to 0, the command menu.
     */
    private void runBattleAction(boolean pressed) {
        switch (battleState[12]) {
            case 0:
                switch (command) {
                    // Command 0 moves the cursor forward and wraps 3 to 0; command 1 below wraps 0
                    // to 3.
                    case 0:
                        if (battleState[13] < 3) {
                            battleState[13]++;
                            break;
                        }
                        battleState[13] = 0;
                        break;
                    case 1:
                        if (battleState[13] > 0) {
                            battleState[13]--;
                            break;
                        }
                        battleState[13] = 3;
                        break;
                    case 4:
                        updateMenuState();
                        break;
                    default:
                        // Touch on one of the four 12-pixel-wide command slots
                        if (pressed && pointerY >= 200 && pointerY <= 216) {
                            for (int slot = 0; slot < 4; slot++) {
                                // Slot n covers x from 3 + 12n to 14 + 12n, e.g. slot 2 covers 27
                                // to 38. A first touch selects the slot and a touch on the already
                                // selected slot confirms it.
                                if (pointerX >= 3 + slot * 12 && pointerX < 3 + (slot + 1) * 12) {
                                    if (battleState[13] == slot) {
                                        updateMenuState();
                                        break;
                                    }
                                    battleState[13] = slot;
                                    break;
                                }
                            }
                            break;
                        }
                        break;
                }
                break;
            case 1:
                // battleState[3] advances on every third call, so frames 0 to 3 take twelve calls
                // before the hit lands.
                if (battleState[14] < 2) {
                    battleState[14]++;
                    
                } else {
                    battleState[14] = 0;
                    if (battleState[3] < 3) {
                        battleState[3]++;
                        
                    } else {
                        battleState[3] = 0;
                        // The base is clamped before the random part is added. For example,
                        // battleState[5] = 20 and battleState[18] = 35 give -5, which becomes 0.
                        int base = (battleState[5] + 10) - battleState[18];
                        if (base < 0) {
                            base = 0;
                        }
                        int top = base + randomRange(10);
                        addEffect(0, 4, 34, battleState[2] - 47, bounds[1], top);
                        // Phase 1 makes updateFrame run updateEffects rather than another action.
                        battleState[21] = 1;
                        battleState[12] = 0;
                        break;
                    }
                    break;
                }
                break;
            case 2:
                // The counter is bumped before the checks. Ticks 1 and 2 move battleState[7]
                // forward by 3, ticks 3 to 5 move it back, and tick 6 ends the action.
                battleState[14]++;
                advanceSlide();
                if (battleState[14] < 3) {
                    battleState[7] += 3;
                    
                } else if (battleState[14] < 3 || battleState[14] >= 6) {
                    cooldowns[0] = 0;
                    battleState[14] = 0;
                    battleState[12] = 0;
                    // The position is set absolutely at the end, so the uneven forward and back
                    // steps leave no drift.
                    battleState[7] = screenWidth - bounds[0];
                    battleState[0] = 1;
                    // Once battleState[11] is zero or below, phase 2 starts the victory wait that
                    // updateFrame counts to 20, and the victory text is set.
                    if (battleState[11] <= 0) {
                        battleState[21] = 2;
                        battleState[5] = 0;
                        hintText2 = "战斗胜利";
                        
                    }
                    break;
                } else {
                    battleState[7] -= 3;
                    
                }
                break;
            case 4:
                // When frameTick is 3 this action always fails with message 30; otherwise the
                // outcome depends on stats[13][0].
                if (frameTick == 3) {
                    showMessageById(30);
                    battleState[12] = 0;
                    battleState[0] = 1;
                    
                } else {
                    battleState[14] = 0;
                    // A larger stats[13][0] shrinks the range. For example, 10 gives (120 - 40) /
                    // 6 = 13, so randomRange(13) must come out below 3. At 30 or more the argument
                    // is zero or negative.
                    if (randomRange((120 - (stats[13][0] * 4)) / 6) < 3) {
                        showMessageById(28);
                        // Phase 3 makes the next updateFrame leave the battle and fade out.
                        battleState[21] = 3;
                        break;
                    }
                    showMessageById(29);
                    battleState[12] = 0;
                    battleState[0] = 1;
                    break;
                }
                break;
            case 6:
                if (battleState[14] < 2) {
                    battleState[14]++;
                    
                } else {
                    battleState[14] = 0;
                    if (battleState[3] < 3) {
                        battleState[3]++;
                        
                    } else {
                        battleState[3] = 0;
                        // The integer steps run left to right. effectTemplates[4][6] = 8 gives 15
                        // * 8 / 10 = 12, and times stats[16][0] = 2 that adds 24 to
                        // battleState[5]. The division comes before the multiply and drops
                        // fractions, so 7 gives 10, not 10.5.
                        int base = ((battleState[5] + ((((15 * effectTemplates[4][6]) / 10) * stats[16][0]) / 1)) - battleState[18]) - 0;
                        if (base < 0) {
                            base = 0;
                        }
                        int top = base + randomRange(10);
                        addEffect(0, 4, 34, battleState[2] - 47, bounds[1], top);
                        // Both hits carry the same rolled value; only their x offsets differ.
                        addEffect(0, 4, 45, battleState[2] - 47, bounds[1], top);
                        battleState[21] = 1;
                        battleState[12] = 0;
                        break;
                    } 
                    break;
                }
                break;
            case 7:
                // Frame 5 is held for the whole wind-up. battleState[4] counts three steps of
                // three calls each, and battleState[3] is cleared when the hit lands.
                battleState[3] = 5;
                if (battleState[14] < 2) {
                    battleState[14]++;
                    
                } else {
                    battleState[14] = 0;
                    if (battleState[4] < 2) {
                        battleState[4]++;
                        
                    } else {
                        battleState[4] = 0;
                        battleState[3] = 0;
                        battleState[21] = 1;
                        // Same formula as action 6, using effectTemplates[5][6] and stats[16][2].
                        // All three effects carry one rolled value.
                        int base = ((battleState[5] + ((((15 * effectTemplates[5][6]) / 10) * stats[16][2]) / 1)) - battleState[18]) - 0;
                        if (base < 0) {
                            base = 0;
                        }
                        int top = base + randomRange(10);
                        addEffect(0, 5, 34, battleState[2] - 43, bounds[1], top);
                        addEffect(0, 5, 42, battleState[2] - 30, bounds[1], top);
                        addEffect(0, 5, 34, battleState[2] - 20, bounds[1], top);
                        battleState[12] = 0;
                        break;
                    } 
                    break;
                }
                break;
            case 8:
                battleState[3] = 5;
                if (battleState[14] < 2) {
                    battleState[14]++;
                    
                } else {
                    battleState[14] = 0;
                    if (battleState[4] < 2) {
                        battleState[4]++;
                        
                    } else {
                        battleState[4] = 0;
                        battleState[3] = 0;
                        battleState[21] = 1;
                        // The template value gets 20 added before scaling, so 10 becomes 30 and 15
                        // * 30 / 10 = 45 per point of stats[16][4]. No random part is added for
                        // this action.
                        int base = ((battleState[5] + ((((15 * (effectTemplates[6][6] + 20)) / 10) * stats[16][4]) / 1)) - battleState[18]) - 0;
                        if (base < 0) {
                            base = 0;
                        }
                        addEffect(0, 6, 34, battleState[2] - 37, bounds[1], base);
                        battleState[12] = 0;
                        break;
                    } 
                    break;
                }
                break;
            case 9:
                // This action queues no effects, so it ends through battleState[0] and
                // battleState[21] stays as it was.
                battleState[3] = 4;
                if (battleState[14] < 2) {
                    battleState[14]++;
                    
                } else {
                    battleState[14] = 0;
                    if (battleState[4] < 3) {
                        battleState[4]++;
                        
                    } else {
                        battleState[4] = 0;
                        battleState[3] = 0;
                        battleState[0] = 1;
                        battleState[12] = 0;
                        // Example: stats[16][6] = 2 gives a gain of 120.
                        int gain = ((60 * stats[16][6]) / 1) - 0;
                        if (gain < 0) {
                            gain = 0;
                        }
                        // Show a floating "+gain" text if a slot is free
                        if (caseValue < enemyTable.length) {
                            enemyTable[caseValue][0] = 1;
                            enemyTable[caseValue][1] = 25;
                            enemyTable[caseValue][2] = battleState[8] - 50;
                            enemyTable[caseValue][3] = 1;
                            enemyTable[caseValue][4] = 0;
                            descriptions[caseValue] = new StringBuffer().append("+").append(String.valueOf(gain)).toString();
                            caseValue++;
                            
                        } else {
                            caseValue = 0;
                        }
                        // The text shows the full gain even when the result is capped. For
                        // example, 90 of 100 plus 60 shows "+60" but ends at 100.
                        if ((stats[2][0] + gain) > stats[2][1]) {
                            stats[2][0] = stats[2][1];
                            
                        } else {
                            stats[2][0] += gain;
                            
                        }
                        break;
                    } 
                    break;
                }
                break;
            default:
                
                break;
        }
        
    }

    /**
     * Each call moves every row except the last one step from column 0 toward column 1, and adds
     * each step to branchTable[4][0], so the table needs at least five rows. When no row moves,
     * frameCount becomes 4. For example, a row {0, 2} advances on two calls; if every other row is
     * already full, the third call sets frameCount.
     */
    public final void tallyBranches() {
        int idle = 1;
        for (int row = 0; row < branchTable.length - 1; row++) {
            if (branchTable[row][0] < branchTable[row][1]) {
                branchTable[row][0]++;
                branchTable[4][0]++;
                idle = 0;
            }
        }
        if (idle != 0) {
            frameCount = 4;
        }
    }

    /**
     * Also flags the touch for updateFrame through isMuted. A touch that arrives during a fade is
     * dropped there.
     */
    public final void setPointer(int x, int y) {
        pointerX = x;
        pointerY = y;
        isMuted = true;
    }

    /**
     * Closes the menu first, so screenState2 is 6 even when the chosen row is not taken.
     */
    private final void activateCursor() {
        screenState2 = 6;
        if (attack != cursorRow && checkStageEnd(cursorRow)) {
            activeIndex = cursorRow;
            // stats[3][0] is lowered only while it stays above zero, so 2 becomes 1 and 1 stays 1.
            if ((stats[3][0] - 1) > 0) {
                stats[3][0]--;
                
            }
            moveCursor(0, 0);
            formatTime();
            selectDay();
            if (canTrigger(-1)) {
                runScriptCommand();
                
            } else {
                currentIndex = findTriggerIndex();
                if (currentIndex >= 0) {
                    checkEntry();
                    
                }
            }
            // A fade of 32 blocks input for nine frames: eight steps of 4, then the frame that
            // ends it.
            fadeOut = true;
            fadeHeight = 32;
        }
    }

    /**
     * Runs one frame. Order matters here. The bar timer ticks even off the main screen, while
     * fades and modal handlers return early. Nearly every path ends by clearing command.
     */
    public final void updateFrame() {
        if (barState > 0) {
            barState--;
        }
        if (screenState != 0) {
            
            return;
        }
        // index stays 0 except in the category touch search, so it also serves as the wrap target
        // and the starting row below.
        int index = 0;
        // The touch flag is taken once and cleared here, so it is lost if this frame is spent on
        // the fade.
        boolean wasMuted = isMuted;
        isMuted = false;
        if (flashing) {
            // There are thirteen falling items, so buttonPos needs at least 13 rows. Each drops 6
            // per frame and restarts at y = 52 once below screenHeight - 76, inside its own
            // 18-pixel column; for example, row 3 restarts at x = 54 plus randomRange(18).
            for (int row = 0; row < 13; row++) {
                if (buttonPos[row][1] > screenHeight - 76) {
                    buttonPos[row][1] = 52;
                    buttonPos[row][0] = (18 * row) + randomRange(18);
                } else {
                    buttonPos[row][1] += 6;
                }
            }
        }
        if (fadeOut) {
            if (fadeHeight > 0) {
                fadeHeight -= 4;
            } else {
                // Keys pressed during the fade are discarded when it ends.
                fadeOut = false;
                currentPage = -1;
                command = -1;
            }
            
            
            return;
        }
        // A new key or a touch becomes this frame's command. While a banner is showing, that first
        // input only dismisses it.
        if (command != currentPage || wasMuted) {
            command = currentPage;
            currentPage = -1;
            if (bannerTimer > 0) {
                bannerTimer = 0;
                command = -1;
                
                
                return;
            }
        }
        if (bannerTimer > 0) {
            bannerTimer--;
        }
        // While set, the modal handlers take all input and nothing below runs.
        if (actionPending) {
            handleSelect(wasMuted);
            command = -1;
            
            
            return;
        }
        if (busy) {
            handleNavigate(wasMuted);
            command = -1;
            
            
            return;
        }
        // The bar is shown only while moveSpeed is still 0.
        if ((gold == 1 && bonusCount == 0) && commandIndex == 2 && moveSpeed == 0) {
            showBar(0, 20);
        }
        // This switch to event data 1 fires once: bonusCount becomes 1 and gold 0, so the
        // condition cannot hold again until both are reset.
        if (command == 8 && gold == 1 && bonusCount == 0) {
            // branchTable is dropped here, so isLocked has to be cleared with it, because the
            // locked branch below indexes branchTable.
            labels = null;
            branchTable = (int[][]) null;
            isLocked = false;
            bonusCount = 1;
            loadEventData(bonusCount);
            queueLoad(9, 0);
            this.currentIndex = -1;
            screenState2 = 6;
            refreshHotspots();
            gold = 0;
            if (!canTrigger(-1)) {
                this.currentIndex = findTriggerIndex();
                if (this.currentIndex >= 0) {
                    checkEntry();
                }
            }
            // A fade of 16 blocks input for five frames.
            fadeOut = true;
            fadeHeight = 16;
            activeIndex = 0;
            selectDay();
            barState = 0;
            return;
        }
        if (isLocked) {
            switch (branchTable[commandIndex][4]) {
                case 1:
                case 3:
                case 6:
                    // Input is ignored while moveSpeed is 0 to 2. After that, keys 3 and 4 or a
                    // touch jump to 100; otherwise the line ends after about 100 frames.
                    if (moveSpeed > 2) {
                        switch (command) {
                            case 3:
                            case 4:
                                moveSpeed = 100;
                                break;
                            default:
                                if (wasMuted) {
                                    moveSpeed = 100;
                                    
                                } else {
                                    moveSpeed++;
                                    
                                }
                                break;
                        }
                        if (moveSpeed >= 100) {
                            advanceScript();
                        }
                        break;
                    }
                    moveSpeed++;
                    break;
                case 2:
                case 4:
                case 5:
                    // In a choice list itemIndex runs from 0 to choiceIndex, so choiceIndex is the
                    // last row, not the row count.
                    switch (command) {
                        case 2:
                            if (itemIndex > 0) {
                                itemIndex--;
                                buildHint();
                                
                            }
                            break;
                        case 3:
                            if (itemIndex < choiceIndex) {
                                itemIndex++;
                                buildHint();
                                
                            }
                            break;
                        case 4:
                            advanceScript();
                            break;
                        default:
                            // Touch on one of the choice rows; a second touch on the selected row confirms it
                            if (wasMuted) {
                                int target = -1;
                                // Rows are lineHeight tall starting at y = damage. With damage 100
                                // and lineHeight 20 they cover 100 to 119, 120 to 139, and 140 to
                                // 160; only this three-row case includes the bottom edge. Lists
                                // longer than three rows ignore touches.
                                if (choiceIndex == 2) {
                                    if (pointerY >= damage && pointerY < damage + lineHeight) {
                                        target = 0;
                                    } else if (pointerY >= damage + lineHeight && pointerY < damage + (2 * lineHeight)) {
                                        target = 1;
                                    } else if (pointerY >= damage + (2 * lineHeight) && pointerY <= damage + (3 * lineHeight)) {
                                        target = 2;
                                    }
                                    if (itemIndex == target) {
                                        advanceScript();
                                        
                                    } else if (target != -1) {
                                        itemIndex = target;
                                        buildHint();
                                        
                                    }
                                } else if (choiceIndex == 1) {
                                    if (pointerY >= damage && pointerY < damage + lineHeight) {
                                        target = 0;
                                    } else if (pointerY >= damage + lineHeight && pointerY < damage + (2 * lineHeight)) {
                                        target = 1;
                                    }
                                    if (itemIndex == target) {
                                        advanceScript();
                                        
                                    } else if (target != -1) {
                                        itemIndex = target;
                                        buildHint();
                                        
                                    }
                                } else if (choiceIndex == 0) {
                                    if (pointerY >= damage && pointerY < damage + lineHeight) {
                                        target = 0;
                                    }
                                    if (itemIndex == target) {
                                        advanceScript();
                                        
                                    } else if (target != -1) {
                                        itemIndex = target;
                                        buildHint();
                                    }
                                }
                            }
                            break;
                    }
                    break;
            }
            command = -1;
            
            
            return;
        }
        // screenState2 picks the mode: 0 transition, 3 battle, 4 category menu, 5 grid menu, 6
        // free pointer or running script, 7 handleInput.
        switch (screenState2) {
            case 0:
                updateTransition();
                break;
            case 3:
                switch (battleState[21]) {
                    case 0:
                        // A nonzero battleState[0] means the action is done and updateBattleState
                        // takes over.
                        if (battleState[0] == 0) {
                            runBattleAction(wasMuted);
                            
                        } else {
                            updateBattleState();
                        }
                        updateFloatingTexts();
                        break;
                    case 1:
                        updateEffects();
                        updateFloatingTexts();
                        break;
                    case 2:
                        if (battleState[14] < 20) {
                            battleState[14]++;
                            
                        } else {
                            screenState2 = 6;
                            battleState[14] = 0;
                            exitFlag = true;
                            // When frameTick is 3, the battle ends by loading the next event data,
                            // and frameTick takes battleState[5].
                            if (frameTick == 3) {
                                frameTick = battleState[5];
                                releaseResources();
                                bonusCount++;
                                loadEventData(bonusCount);
                                canTrigger(-1);
                                runScriptCommand();
                                
                            } else {
                                handleEvent(1);
                                runScriptCommand();
                                
                            }
                            command = -1;
                            
                            
                            return;
                        }
                        break;
                    case 3:
                        activeIndex = 5;
                        selectDay();
                        releaseResources();
                        fadeOut = true;
                        fadeHeight = 32;
                        exitFlag = true;
                        screenState2 = 6;
                        break;
                }
                break;
            case 4:
                updateParticles();
                switch (command) {
                    case 0:
                        // This wraps to index, which is still 0 here, i.e. the first entry.
                        if (cursorRow < categoryIndices[attack].length - 1) {
                            cursorRow++;
                            
                        } else {
                            cursorRow = index;
                        }
                        break;
                    case 1:
                        if (cursorRow > 0) {
                            cursorRow--;
                            
                        } else {
                            cursorRow = categoryIndices[attack].length - 1;
                        }
                        break;
                    case 4:
                        changeState(categoryIndices[attack][cursorRow]);
                        break;
                    case 5:
                        screenState2 = 6;
                        break;
                    default:
                        // Horizontal row of 35-pixel icons centred on the screen; touching outside closes the menu
                        int found = 0;
                        if (wasMuted) {
                            // Shifts bind looser than additions, so the band runs from
                            // (screenHeight - 35) >> 1 to (screenHeight + 35) >> 1, e.g. 142 to
                            // 177 on a 320-pixel screen.
                            if (pointerY >= screenHeight - 35 >> 1 && pointerY <= screenHeight + 35 >> 1) {
                                while (index < categoryIndices[attack].length && found == 0) {
                                    // Icons start at (screenWidth - 35 * n) >> 1. With a width of
                                    // 240 and four icons that is 50, and icon 1 covers 85 to 119.
                                    if (pointerX < (screenWidth - 35 * categoryIndices[attack].length >> 1) + index * 35 || pointerX >= (screenWidth - 35 * categoryIndices[attack].length >> 1) + (index + 1) * 35) {
                                        index++;
                                        
                                    } else {
                                        if (cursorRow == index) {
                                            changeState(categoryIndices[attack][cursorRow]);
                                            
                                        } else {
                                            cursorRow = index;
                                        }
                                        found = 1;
                                    }
                                }
                                // Touching beside or between the icons closes the menu.
                                if (found == 0) {
                                    screenState2 = 6;
                                }
                            } else {
                                screenState2 = 6;
                            }
                        }
                        break;
                }
                break;
            case 5:
                updateParticles();
                switch (command) {
                    // Cursor values 0 to 5 cover the grid row by row, 0 to 2 on top and 3 to 5
                    // below. Commands 0 and 1 cycle through all six.
                    case 0:
                        if (cursorRow < 5) {
                            cursorRow++;
                            
                        } else {
                            cursorRow = index;
                        }
                        break;
                    case 1:
                        if (cursorRow > 0) {
                            cursorRow--;
                            
                        } else {
                            cursorRow = 5;
                        }
                        break;
                    // Commands 2 and 3 both switch to the other row in the same column, since
                    // there are only two rows.
                    case 2:
                        if (cursorRow > 2) {
                            cursorRow -= 3;
                            
                        } else {
                            cursorRow += 3;
                            
                        }
                        break;
                    case 3:
                        if (cursorRow <= 2) {
                            cursorRow += 3;
                            
                        } else {
                            cursorRow -= 3;
                            
                        }
                        break;
                    case 4:
                        activateCursor();
                        break;
                    case 5:
                        screenState2 = 6;
                        break;
                    default:
                        // Grid of three columns by two rows; touching outside closes the menu
                        if (wasMuted) {
                            // Columns are panelWidth / 3 wide from menuLeft, and rows are 35 +
                            // lineHeight tall from buttonY. For example, menuLeft 20, panelWidth
                            // 210, buttonY 100 and lineHeight 15 give columns starting at 20, 90
                            // and 160, and rows 100 to 149 and 150 to 199. A first touch selects a
                            // cell and a second touch on it activates it.
                            if (pointerX < menuLeft || pointerX >= menuLeft + (panelWidth / 3)) {
                                if (pointerX < menuLeft + (panelWidth / 3) || pointerX >= menuLeft + ((2 * panelWidth) / 3)) {
                                    if (pointerX < menuLeft + ((2 * panelWidth) / 3) || pointerX >= menuLeft + panelWidth) {
                                        screenState2 = 6;
                                        
                                    } else if (pointerY >= buttonY && pointerY < buttonY + 35 + lineHeight) {
                                        if (cursorRow != 2) {
                                            cursorRow = 2;
                                            
                                        } else {
                                            activateCursor();
                                        }
                                    } else if (pointerY < buttonY + 35 + lineHeight || pointerY >= buttonY + 70 + (2 * lineHeight)) {
                                        screenState2 = 6;
                                        
                                    } else if (cursorRow != 5) {
                                        cursorRow = 5;
                                        
                                    } else {
                                        activateCursor();
                                    }
                                } else if (pointerY >= buttonY && pointerY < buttonY + 35 + lineHeight) {
                                    if (cursorRow != 1) {
                                        cursorRow = 1;
                                        
                                    } else {
                                        activateCursor();
                                    }
                                } else if (pointerY < buttonY + 35 + lineHeight || pointerY >= buttonY + 70 + (2 * lineHeight)) {
                                    screenState2 = 6;
                                    
                                } else if (cursorRow != 4) {
                                    cursorRow = 4;
                                    
                                } else {
                                    activateCursor();
                                }
                            } else if (pointerY >= buttonY && pointerY < buttonY + 35 + lineHeight) {
                                if (cursorRow != 0) {
                                    cursorRow = 0;
                                    
                                } else {
                                    activateCursor();
                                }
                            } else if (pointerY < buttonY + 35 + lineHeight || pointerY >= buttonY + 70 + (2 * lineHeight)) {
                                screenState2 = 6;
                                
                            } else if (cursorRow != 3) {
                                cursorRow = 3;
                                
                            } else {
                                activateCursor();
                            }
                        }
                        break;
                }
                break;
            case 6:
                // While a script runs it takes every frame, and pointer input is ignored.
                if (this.currentIndex > -1) {
                    runScriptCommand();
                    
                } else {
                    switch (command) {
                        case 0:
                            // Bounds are checked before the 4-pixel step, so the pointer can end
                            // up to 3 pixels past the limit; e.g. 224 steps to 228 on a 240-pixel
                            // screen.
                            if (pointerX < screenWidth - 15) {
                                pointerX += 4;
                                
                            }
                            break;
                        case 1:
                            if (pointerX > 5) {
                                pointerX -= 4;
                                
                            }
                            break;
                        case 2:
                            if (pointerY > 5) {
                                pointerY -= 4;
                                
                            }
                            break;
                        case 3:
                            if (pointerY < screenHeight - 15) {
                                pointerY += 4;
                                
                            }
                            break;
                        case 4:
                            handlePointer();
                            break;
                        case 5:
                            // Opens the category menu on its first entry, since index is still 0.
                            cursorRow = index;
                            screenState2 = 4;
                            updateParticles();
                            break;
                        default:
                            if (wasMuted) {
                                // setPointer has already moved the pointer to the touch point.
                                handlePointer();
                            }
                            break;
                    }
                }
                break;
            case 7:
                handleInput(wasMuted);
                break;
        }
        // Cleared on every normal path so a key acts only once.
        command = -1;
        
        
    }
}
