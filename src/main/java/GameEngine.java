/*
 * Runs a day-by-day simulation game on MIDP. One class holds the clock (day, hour, quarter), the
 * place, and the stats table that makes up the saved game. It also runs a script interpreter for
 * dialogs and choices, a side-view battle, the status and list menus, and save and load through
 * the record store. Input arrives through setCurrentPage and setPointer, updateFrame advances one
 * tick, and paint draws; screenState2 picks the screen both act on, while isLocked, busy and
 * actionPending put dialog, list and quantity layers above it. Images are requested with
 * queueImage, and updateFrame and paint do nothing until loadState returns to 0.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

class GameEngine {

    /**
     * Screen size kept in static fields. setOffset fills them, and layoutMenu, run by init,
     * derives the panel positions from them, so they need values before init.
     */
    private static int screenHeight;
    private static int screenWidth;
    /**
     * Small sprite sheet drawn in pieces: drawFilledBorder cuts its frame from it, and the scroll
     * arrows, map pointer, amount arrows and sparkles are regions of it too.
     */
    private Image tileImage = null;
    private Image frameImage = null;
    private Image portraitImage = null;
    private Image actionIcons = null;
    /**
     * Two per-place hotspot images. refreshEvents queues the first image hotspot as load type 2
     * into slot 0 and the second as type 3 into slot 1, and activeTable column 4 remembers which
     * slot paint should draw.
     */
    private Image[] cellImages = new Image[2];
    private Image barImage = null;
    private Image bannerImage = null;
    private Image backgroundImage = null;
    private Image cursorImage = null;
    private Image backgroundImage2;
    private Image footerImage;
    private Image frameSheet;
    private Image skyImage;
    /**
     * -1 when no script is pending. Otherwise it is the chapter, trigger row or hotspot row of the
     * script being run, or 13 during sword practice; screen 6 starts the script while this is not
     * -1.
     */
    private int currentIndex;// 当前索引
    /**
     * Portrait frame of the running branch row, copied from its column 0 by runScriptCommand;
     * paint picks the speaker picture above the dialog box with it.
     */
    private int battleIndex;
    /**
     * Row of branchTable being shown or applied. buildHint moves it onto the highlighted choice,
     * so when a choice is confirmed advanceScript applies the chosen row rather than the prompt
     * row.
     */
    private int commandIndex;
    /**
     * Screen the update and paint switches act on: 0 scene transition, 3 battle, 4 action icons, 5
     * place grid, 6 map and dialog, 7 status menu, 8 end summary.
     */
    private static int screenState2;
    private static final short MODE_IDLE = 0;
    private static final short MODE_ATTACK = 3;
    private static final short MODE_DEFEND = 4;
    private static final short MODE_ITEM = 5;
    private static final short MODE_FLEE = 6;
    private static final short MODE_TALK = 7;
    private static final short MODE_MENU = 8;
    /**
     * Stage value read through getStage. advanceScript sets 1 on a confirmed quit and 3 for the
     * summary, changeState sets 2, tallyBranches sets 4 when the count is done; paint draws
     * nothing while it is 2.
     */
    private static int frameCount;
    private int[][] rowTable;
    private int[][] slotTable;
    /**
     * Script rows of seven columns: 0 portrait, 1 place to show, 2 fade flag, 3 link (next row, or
     * -1 end, -2 quit, -3 battle, -4 jump to column 5, -5 summary), 4 command kind, 5 scene mode
     * or choice group, 6 effect record row. Battles and the summary reuse the field for other
     * tables.
     */
    private int[][] branchTable;
    /**
     * Effect records of the current script, picked by column 6 of a row: [0] time step, [1]
     * stamina change, [2] value stored where scriptSource says, [3] a count n and then n (stats
     * row, delta) pairs, then a count m and m (row, column, value) triples. Event code overwrites
     * single cells to put random amounts in.
     */
    private int[][] battleStats;
    /**
     * Text of each script row, indexed like branchTable; event code appends numbers or item names
     * to a row before it is shown.
     */
    private String[] labels;
    /**
     * Place requested by scripts, menus and loadGame. changePlace copies it into place and reloads
     * the view when the two differ, and -1 leaves the place as it is.
     */
    private int activeIndex;
    private int portraitFrame;
    /**
     * Five slots; type 0 marks a free slot, types 1 to 9 pick the field loadQueuedImages fills,
     * and type 4 rebuilds a list instead of loading an image.
     */
    private int[][] loadQueue;// 待加载图片队列 {类型, 图片编号}
    /**
     * 0 when idle. queueImage sets 1 and loadQueuedImages sets 3; updateFrame and paint return at
     * once while it is nonzero, and init or setLoadState put it back to 0.
     */
    private static int loadState;
    private int cursorX;
    private int cursorY;
    private int scrollOffset;
    private int menuIndex;
    private int menuCount;
    private int selectedOption;
    private static boolean isPaused;
    private int dialogTop;
    private int buttonFocus;
    private int buttonY;
    private int activeCount;
    private int currentPage;
    private int quarter;
    private String hintText;
    private String headline;
    private int damage2;
    private int moveFrame;
    private int moveState;
    private String itemDescription;
    private int exp;
    private String dialogText;
    private String message;
    private int uiTick;
    /**
     * Whole saved game, row by row; in the plain rows column 0 is the value and column 1 its cap.
     * Rows with other shapes: 16 skill (level, experience needed) pairs, 17 story flags, 18 saved
     * position, 19 remembered days, 20 five equipped item ids with -1 for empty, 21 twenty bag
     * (id, count) pairs, 23 skill experience, 24 and 25 saved hotspot and trigger states.
     */
    private int[][] stats;
    private int[] animBuffer;
    private int frameTick;
    private int[] rankList;
    private String codeText;
    /**
     * Per place, the action codes offered by the icon menu; changeState receives the chosen code,
     * and drawItemSelector uses it to cut the icon and the 4-character caption.
     */
    private int[][] categoryIndices;
    private int fadeHeight;
    private int panelWidth;
    private int pageStart;
    private String dateText;
    private int bonusCount2;
    private int mapX;
    private int mapY;
    private String heroLabel;
    private boolean busy;
    private Image backdrop = null;
    private Image battleSheet = null;
    /**
     * Up to three flying attacks of nine ints: active flag, direction, template row, x, y, target
     * x, damage, animation frame and hold counter. charIndex counts the rows in use.
     */
    private int[][] effectList;
    private int[][] effectTemplates;
    /**
     * State of the spark burst: [0] running, [1] and [2] origin, [3] and [4] spread, [5] steps,
     * [6] steps done. advanceSlide moves the sparks and drawBattleHud draws them while [0] is 1.
     */
    private int[] cooldowns;
    /**
     * Hotspot rows read from table 2: [0] state (0 or 1 may show, 6 and above count down by day),
     * [1] place, [2] and [3] position, [4] what a tap does to it, [5] draw kind, [6] actionRows
     * row, then the condition fields read by matchesEvent.
     */
    private int[][] cellStates;
    private String bannerText;
    /**
     * Updates left for the banner message; paint draws it while this is positive.
     */
    private int bannerTimer;
    /**
     * Condition record of the current chapter, read by loadEventOffsets and tested by canTrigger.
     */
    private int[] conditionData = new int[15];
    private int chapter;
    /**
     * Hour slot of the day, capped at 11 by advanceTime; the sky colour, event windows and the
     * time text depend on it.
     */
    private int hour;
    /**
     * Day counter. formatDate maps 1 to 92 onto three months, and advanceTime code -4 stops it at
     * 92.
     */
    private int day;
    /**
     * Index in bodyText where drawWrappedText stopped; advanceScript starts the next page of the
     * same text there.
     */
    private int charPos;
    /**
     * Current place, an index into categoryIndices and frameSheet. openMenu sets it to -1 while
     * the status menu is open.
     */
    private int place;
    /**
     * True while a text page or a choice menu is open; updateFrame then sends input to the dialog
     * before the screen.
     */
    private boolean isLocked;
    /**
     * paint draws the place scene under the overlays only while this is true; entering a battle or
     * the status menu clears it.
     */
    private boolean exitFlag;
    /**
     * When true the background turns grey and thirteen small sprites fall; a kind 9 script row
     * switches it on or off.
     */
    private boolean flashing;
    /**
     * Which kind of script is running, and so where field 2 of an effect record goes: 0 events
     * (ignored), 1 chapter triggers (added to chapter), 2 trigger table rows, 3 hotspots.
     */
    private int scriptSource;
    private int[][] actionRows;
    private boolean confirmed;
    private boolean hasOverlay;
    /**
     * Fixed battle coordinates: [0] is the player's resting x, [1] is used as the ground line for
     * enemy shots and as the target x of player shots.
     */
    private int[] bounds;
    /**
     * Five floating number texts: [0] active, [1] x, [2] y, [3] colour (0 red, 1 purple), [4] age.
     * descriptions holds the strings and caseValue the next slot to use.
     */
    private int[][] enemyTable;
    /**
     * Eight sparks of the spark burst: [0] and [1] step per update, read from table 4, and [2] and
     * [3] position.
     */
    private int[][] enemyRows;
    /**
     * Selection in whichever screen is open: action icon, place grid cell, stat row on tab 2 or
     * equipment slot on tab 4.
     */
    private int cursorRow;
    /**
     * Bag slot, skill index or list entry handed from a list to the event, practice or battle code
     * that uses it.
     */
    private int currentItemId;
    /**
     * Equipment slot for list mode 1, which is also the eventTable row giving that slot's range of
     * item ids.
     */
    private int equipSlot;
    private String[] optionTexts;
    private int[][] hitRects;
    private int choiceIndex;
    private String infoText;
    private String titleText;
    private Font font;
    private String tipText;
    private String noteText;
    private RecordStore recordStore;
    private Random random;// 随机变量
    private int[][] hitRects2;
    private int lineHeight;
    private int imageIndex;
    private int itemIndex;
    /**
     * Rectangles whose meaning depends on the screen: battle frames from table 7 (width, height,
     * source x, source y) or equipment box offsets from table 0 on tab 4.
     */
    private int[][] buttonRects;
    private int[] savedValues;
    /**
     * Four skill names; index i pairs with stats[16] columns 2i and 2i+1, stats[23][i] and item id
     * 21 + i.
     */
    private String[] skillNames = {"多重剑", "长虹贯日", "刺龙", "气疗术"};
    /**
     * Pairs of strings from the page text resource: the name of item id at 2 * id and its
     * description at 2 * id + 1.
     */
    private String[] itemNames;
    private int[][] effectGrid;
    private static boolean fadeOut;
    private GameCanvas canvas;
    private int command2;
    /**
     * Texts for the top bar; showBar ignores an index past the end of this array.
     */
    private String[] barTexts;
    private int cursorIdx;

    /**
     * Stores the size in the static fields and clears hasOverlay, so init skips panelTile and the
     * summary screen draws a plain black band.
     */
    public final void setOffset(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        hasOverlay = false;
    }

    /**
     * Loads the images the map frame needs by fixed ids, and creates the random source and the
     * small system font; init must still run before updateFrame or paint.
     */
    public GameEngine(GameCanvas canvas) {
        this.canvas = canvas;
        tileImage = this.canvas.loadImage(0);
        random = new Random();
        backgroundImage2 = this.canvas.loadImage(39);
        footerImage = this.canvas.loadImage(2);
        frameSheet = this.canvas.loadImage(20);
        skyImage = this.canvas.loadImage(38);
        font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        barTexts = new String[]{"#号键略过"};
    }

    /// 产生 1 到 max 之间的随机数
    private final int randomRange(int max) {
        // nextInt() >>> 1 clears the sign bit, so the remainder is never negative and the result
        // lies in 1..max. max must be at least 1. Example: max 6 gives a value from 1 to 6.
        return (random.nextInt() >>> 1) % max + 1;
    }

    private final void showMessageById(int id) {
        // The banner shows for 20 updates. updateFrame counts it down, and a new key or touch
        // clears it first and is used up by that.
        bannerTimer = 20;
        bannerText = null;
        bannerText = canvas.getText(2, id);
    }

    private final void showMessage(String message) {
        bannerTimer = 20;
        bannerText = null;
        bannerText = message;
    }

    /**
     * Tests the chapter's condition record against place, idx, hour and the stats table. On a
     * match it loads that chapter's script through applyTrigger and returns true; the caller then
     * starts it with runScriptCommand.
     */
    private boolean canTrigger(int idx)//判断是否触发事件
    {
        // Chapters up to 20 carry trigger records; from 21 on nothing triggers here.
        if (chapter < 21) {
            // -1 in slot 0 or 1 matches any place or any idx. Slots 2 and 3 are an inclusive
            // level range. Slot 4 holds n, the count of stat-range checks.
            if ((conditionData[0] == -1 || place == conditionData[0])
                    && (conditionData[1] == -1 || conditionData[1] == idx)
                    && hour >= conditionData[2] && hour <= conditionData[3]) {
                // 属性范围条件
                for (int i = 0; i < conditionData[4]; i++) {
                    // Each stat triple is (stats row, min, max), checked against column 0 of that
                    // row; the first value outside its range rejects the match.
                    if (stats[conditionData[5 + i * 3]][0] < conditionData[6 + i * 3] || stats[conditionData[5 + i * 3]][0] > conditionData[7 + i * 3]) {
                        return false;
                    }
                }
                // 状态条件
                for (int i = 0; i < conditionData[5 + conditionData[4] * 3]; i++) {
                    if (stats[17][conditionData[6 + i * 3 + conditionData[4] * 3]] < conditionData[7 + i * 3 + conditionData[4] * 3] || stats[17][conditionData[6 + i * 3 + conditionData[4] * 3]] > conditionData[8 + i * 3 + conditionData[4] * 3]) {
                        return false;
                    }
                }
                // Reached only when every check passed. The trigger index is taken from
                // chapter, which the outer test keeps at 20 or below.
                scriptSource = 1;
                currentIndex = chapter;
                applyTrigger();
                return true;
            }
        }
        return false;
    }

    /**
     * Loads the script of the tapped hotspot currentIndex: stage 50 + currentIndex with
     * scriptSource 3, so field 2 of its records becomes the hotspot's new state. The switch then
     * picks the first row, or rewrites links in the table just loaded, so these edits last for
     * this run only.
     */
    private final void applyStage() {
        scriptSource = 3;
        loadStage(50 + currentIndex);
        commandIndex = 0;
        switch (currentIndex) {
            case 0:
                // Row 1 links to row 5 instead when the bag holds item 4.
                if (hasItem(4, 1)) {
                    branchTable[1][3] = 5;
                }
                return;
            case 3:
                // addEffect gives item 6. With the bag full it shows message 20, returns false,
                // and the script opens at row 1.
                if (!addEffect(6, 1)) {
                    commandIndex = 1;
                }
                return;
            case 10:
                // Flag 2 already set starts at row 3. Otherwise, from hour 10 the start depends on
                // flag 13 and on stats 4 and 5 both reaching 80; before hour 10 row 0 stays.
                if (stats[17][2] >= 1) {
                    commandIndex = 3;
                } else if (hour >= 10) {
                    if (stats[17][13] == 1) {
                        if (stats[4][0] >= 80 && stats[5][0] >= 80) {
                            commandIndex = 4;
                            if (!addEffect(7, 1)) {
                                // On a full bag the message addEffect showed is hidden by clearing
                                // bannerTimer, and row 6 links to row 7 instead.
                                bannerTimer = 0;
                                branchTable[6][3] = 7;
                            }
                        } else {
                            commandIndex = 2;
                        }
                    } else {
                        commandIndex = 1;
                    }
                }
                break;
            case 13:
                break;
            case 19: //结算
                // Flag 17 cycles 0..7 and shifts the link of row 1, so each visit leads to another
                // hint row. Example: link 4 and flag 3 give row 7.
                if (stats[17][17] > 7) {
                    stats[17][17] = 0;
                }
                branchTable[1][3] += stats[17][17];
                // Task number in flag 15, from 0 to 6. With flag 16 at 1 the task is open: row 2
                // leads to row 14, and row 14 then links to the material list of this task, row 17
                // plus the task number.
                if (stats[17][15] >= 0 && stats[17][15] <= 6) {
                    if (stats[17][16] == 1) {
                        branchTable[2][3] = 14;
                        branchTable[14][3] += stats[17][15];

                        boolean flag = false;
                        switch (stats[17][15]) {
                            case 1:
                                flag = hasItem(30, 2) && hasItem(26, 5);
                                break;
                            case 2:
                                flag = hasItem(47, 5) && hasItem(48, 3);
                                break;
                            case 3:
                                flag = hasItem(49, 10) && hasItem(50, 3);
                                break;
                            case 4:
                                flag = hasItem(34, 3) && hasItem(35, 1);
                                break;
                            case 5:
                                flag = hasItem(37, 2);
                                break;
                            case 6:
                                flag = hasItem(31, 20) && hasItem(32, 5);
                                break;
                            default:
                                break;
                        }
                        // When the bag holds the listed materials, handing in (row 15) leads to
                        // the thanks row 24, whose link becomes the reward row 25 plus the task
                        // number; otherwise row 15 keeps its link to row 25.
                        if (flag) {
                            branchTable[15][3] = 24;
                            branchTable[24][3] = 25 + (stats[17][15]);
                        }
                        return;
                    }
                    // No open task: row 17 links on to the materials of the next task, row 18 plus
                    // flag 15.
                    branchTable[17][3] += stats[17][15];
                    return;
                }
                // A task number outside 0..6 sends row 2 to row 32.
                branchTable[2][3] = 32;
                return;
            case 20:
                // Row 3 links to row 7 once flag 0 reaches 30, stat 4 reaches 20 and flag 20 is
                // still 0.
                if (stats[17][0] >= 30 && stats[4][0] >= 20 && stats[17][20] == 0) {
                    branchTable[3][3] = 7;
                }
                return;
            case 21:
                // Flag 20 picks the start row: 11 for 2, 20 for 3, otherwise 0.
                if (stats[17][20] == 2) {
                    commandIndex = 11;
                    return;
                }
                if (stats[17][20] == 3) {
                    commandIndex = 20;
                }
                return;
            case 22:
                // Flag 25 is the start row; at 3 with flag 14 set it moves on to 4 and the script
                // starts there.
                commandIndex = stats[17][25];
                if (stats[17][25] == 3 && stats[17][14] == 1) {
                    stats[17][25] = 4;
                    commandIndex = 4;
                }
                return;
            case 23:
                // With more than 5000 money, field 5 of record 0 becomes -5000, the cost, and
                // field 8 the item its triple gives. A roll of 1 to 3 gives item 36, 37 or 38, a 4
                // gives one from 25 to 35, and a 5 leaves the script at row 0 with nothing sold.
                if (stats[8][0] > 5000) {
                    battleStats[0][5] = -5000;
                    int randomNumber = randomRange(5);
                    if (randomNumber <= 3) {
                        battleStats[0][8] = 35 + randomNumber;
                        commandIndex = 2;
                        labels[5] += itemNames[battleStats[0][8] * 2];
                        return;
                    }
                    if (randomNumber == 4) {
                        battleStats[0][8] = 24 + randomRange(11);
                        commandIndex = 2;
                        labels[5] += itemNames[battleStats[0][8] * 2];
                        return;
                    }
                }
                return;
            case 24:
                // Flag 12 at 1 lets row 0 lead to row 1 when two of item 35 are held; at 2 the
                // script starts at row 5.
                if (stats[17][12] == 1) {
                    if (hasItem(35, 2)) {
                        branchTable[0][3] = 1;
                    }
                    return;
                }
                if (stats[17][12] == 2) {
                    commandIndex = 5;
                }
                return;
            default:
                return;
        }

        // Only the cases that break reach this check; with flag 25 at 3 they start from row 1
        // whatever they chose.
        if (stats[17][25] == 3) {
            commandIndex = 1;
        }
    }

    /**
     * Adds the counts of all twenty bag slots holding itemId, so split stacks count together. A
     * qty of 0 or less is met even by an empty bag.
     */
    private boolean hasItem(int itemId, int qty) {
        int q = 0;
        for (int j = 0; j < 20; j++) {
            if (stats[21][j * 2] == itemId) {
                q += stats[21][j * 2 + 1];
            }
        }
        if (q >= qty) return true;
        return false;
    }

    /**
     * Loads a trigger-table script: stage 40 + currentIndex with scriptSource 2, so field 2 of its
     * records becomes that trigger row's state. Trigger 1 is the one with special start handling.
     */
    private void checkEntry() {
        scriptSource = 2;
        loadStage(40 + currentIndex);
        commandIndex = 0;
        switch (currentIndex) {
            case 1:
                // Trigger 1 clears flag 19. With stat 4 at 200, flag 14 at 2 and 20000 money it
                // sets stats[22][2] to 20 and links row 5 to row 13 in chapter 20, to row 10
                // otherwise.
                stats[17][19] = 0;
                if (stats[4][0] >= 200 && stats[17][14] == 2 && stats[8][0] >= 20000) {
                    stats[22][2] = 20;
                    if (chapter == 20) {
                        branchTable[5][3] = 13;
                    } else {
                        branchTable[5][3] = 10;
                    }
                }
                break;
            default:
                break;
        }
    }

    private void applyTrigger() {
        // currentIndex comes from chapter (0..20), so stages 18..38 are loaded here. The other
        // entry points use offsets 40 and 50.
        loadStage(18 + currentIndex);
        commandIndex = 0;
        switch (currentIndex) {
            case 3:
                // Trigger 3: flag 1 picks the start row, 16 for 1 and 26 for 2.
                switch (stats[17][1]) {
                    case 1:
                        commandIndex = 16;
                        break;
                    case 2:
                        commandIndex = 26;
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                // Trigger 7: with stamina below 60, row 17 links to row 20.
                if (stats[3][0] < 60) branchTable[17][3] = 20;
                break;
            case 8:
                // Trigger 8: flag 3 picks the start. Other values start at row 10 with the number
                // of days since stats[17][4], at least 1, stored in battleStats[0][10].
                switch (stats[17][3]) {
                    case 0:
                        commandIndex = 0;
                        break;
                    case 1:
                        commandIndex = 6;
                        break;
                    case 6:
                        commandIndex = 16;
                        break;
                    default:
                        if (stats[17][4] == day) {
                            battleStats[0][10] = 1;
                        } else {
                            // For example, day 10 and stats[17][4] 7 give 4. The state is
                            // also forced to 2.
                            battleStats[0][10] = day + 1 - stats[17][4];
                            stats[17][3] = 2;
                        }
                        commandIndex = 10;
                        break;
                }
                break;
            case 10:
                // Trigger 10: flag 7 set starts at row 15; otherwise row 9 once more than 3 days
                // have passed since stats[19][1].
                if (stats[17][7] == 0) {
                    if (day - stats[19][1] > 3)
                        commandIndex = 9;
                } else
                    commandIndex = 15;
                break;
            case 11:
                // Trigger 11: with item 2 held, row 5 links to row 7 when item 1 is also held,
                // else to row 8.
                if (hasItem(2, 1)) {
                    if (hasItem(1, 1)) {
                        branchTable[5][3] = 7;
                    } else {
                        branchTable[5][3] = 8;
                    }
                }
                break;
            case 13:
                // Trigger 13: field 5 of record 1 becomes -20000, and flag 8 together with
                // stats[19][3] picks the start row; its case 2 also needs 20000 money.
                battleStats[1][5] = -20000;
                switch (stats[17][8]) {
                    case 0:
                        commandIndex = 1;
                        break;
                    case 1:
                        if (stats[19][3] < day)
                            commandIndex = 3;
                        break;
                    case 2:
                        if (stats[19][3] < day && stats[8][0] >= 20000)
                            commandIndex = 10;
                        break;
                    default:
                        break;
                }
                break;
            case 15:
                if (stats[19][3] == day) commandIndex = 1;
                break;
            case 18:
                // Trigger 18: with frameTick 0 row 0 stays, linking to row 9 when flag 18 is
                // positive; any other frameTick starts at row 39.
                if (frameTick == 0) {
                    if (stats[17][18] > 0) branchTable[0][3] = 9;
                } else commandIndex = 39;
                break;
            default:
                break;
        }
    }

    /// 加载队列中登记的图片
    public final void loadQueuedImages() {
        // Walks the five slots in order and frees each one, so two requests for the same type
        // leave the later image. Types 2 and 3 fill the two hotspot slots, 4 rebuilds a list with
        // the id as list mode, and 9 reloads the fixed images 1 and 4 whatever id was queued.
        for (int i = 0; i <= 4; i++) {
            switch (loadQueue[i][0]) {
                case 1:
                    barImage = null;
                    // The field drops the old image before the new one loads, so it no longer
                    // holds both at once.
                    barImage = canvas.loadImage(loadQueue[i][1]);
                    break;
                case 2:
                    cellImages[0] = null;
                    cellImages[0] = canvas.loadImage(loadQueue[i][1]);
                    break;
                case 3:
                    cellImages[1] = null;
                    cellImages[1] = canvas.loadImage(loadQueue[i][1]);
                    break;
                case 4:
                    buildList(loadQueue[i][1]);
                    break;
                case 5:
                    backgroundImage = null;
                    backgroundImage = canvas.loadImage(loadQueue[i][1]);
                    break;
                case 6:
                    cursorImage = null;
                    cursorImage = canvas.loadImage(loadQueue[i][1]);
                    break;
                case 7:
                    backdrop = null;
                    backdrop = canvas.loadImage(loadQueue[i][1]);
                    break;
                case 8:
                    battleSheet = null;
                    battleSheet = canvas.loadImage(loadQueue[i][1]);
                    break;
                case 9:
                    bannerImage = null;
                    bannerImage = canvas.loadImage(1);
                    actionIcons = null;
                    actionIcons = canvas.loadImage(4);
                    break;
                default:
                    break;
            }
            loadQueue[i][0] = 0;
        }
        // 3 marks the queue as loaded; updateFrame and paint stay paused until loadState is set
        // back to 0.
        loadState = 3;
    }

    /// 把图片登记到第一个空闲的队列位置
    private final void queueImage(int type, int imageId) {
        // loadState is set before a slot is searched, so the pause starts even when all five slots
        // are taken and the request is dropped.
        loadState = 1;
        for (int slot = 0; slot <= 4; slot++) {
            if (loadQueue[slot][0] == 0) {
                loadQueue[slot][0] = type;
                loadQueue[slot][1] = imageId;
                return;
            }
        }
    }

    public final int getLoadState() {
        return loadState;
    }

    public final void setLoadState(int state) {
        loadState = state;
    }

    /**
     * Drops the references to the hotspot and scene images.
     */
    public final void releaseImages() {
        cellImages[0] = null;
        cellImages[1] = null;
        backgroundImage = null;
    }

    public final int getScreenState() {
        return screenState2;
    }

    /**
     * Levels skill currentItemId when its experience in stats[23] reaches the need in stats[16];
     * level 5 is the top. Below the top the need grows by half and the old need is taken from the
     * experience; at the top the experience is pinned to the need. Example: need 50, experience 60
     * gives level +1, need 75, experience 10.
     */
    private void upgradeSkills() {
        for (int i = 0; i < 4; i++) {
            if (i == currentItemId) {
                if (stats[16][i * 2] < 5) {
                    if (stats[23][i] >= stats[16][i * 2 + 1]) {
                        showMessage("'" + itemNames[(i + 21) * 2] + "'升级");
                        stats[16][i * 2]++;
                        if (stats[16][i * 2] < 5) {
                            int c = stats[16][i * 2 + 1];
                            stats[16][i * 2 + 1] = c + c * 50 / 100;
                            stats[23][i] -= c;
                        } else {
                            stats[23][i] = stats[16][i * 2 + 1];
                            showMessage("已修炼至顶级");
                        }
                    }
                } else {
                    stats[23][i] = stats[16][i * 2 + 1];
                    showMessage("已修炼至顶级");
                }
            }
        }
    }

  private Image spriteImage = null;
  private Image panelTile = null;
  private Image bufferImage;
  private int[][] triggerTable;
  private int[][] activeTable;
  private int viewOffset;
  private int charWidth;
  private int visibleRows;
  private int menuLeft;
  private int cellWidth;
  private String skillCodes;
  private int[][] auxTable;
  private int[] battleState;
  private int[][] scriptTable;
  private Image buttonImage = null;
  private boolean autoMode;
  private int[][] buttonPos;
  private boolean soundOn;
  private int[] overlayOffsets;
  private int keyCode;
  private int[][] eventTable;
  private int pointerX;
  private int pointerY;
  private int command;
  private int[][] itemTable;
  private int eventCount;
  private int counter;

  /**
   * Runs a place action eventType: loads stage eventType with scriptSource 0, so field 2 of its
   * records is ignored, and commandIndex 0. It then fills the random or derived amounts in the
   * records and picks the first row; the callers start the script with runScriptCommand
   * afterwards.
   */
  private void resolveEvent(int eventType) {
    commandIndex = 0;
    scriptSource = 0;
    loadStage(eventType);
    int i1 = 0;
    switch (eventType) {
      case 0:
        // Rest: field 1, the stamina regained, grows the earlier it is. Example hour 8, quarter 3:
        // row 0 gets (4 + 2) * 16 + 12 = 108 and the early-rise row 1 gets 92; stats[3] caps it at
        // its maximum.
        battleStats[0][1] = (4 + (hour < 11 ? 10 - hour : 0)) * 16 + 2 * (9 - quarter);
        battleStats[1][1] = (3 + (hour < 11 ? 10 - hour : 0)) * 16 + 2 * (9 - quarter);
        break;
      case 1:
        {
          int i2 = 0;
          int i3 = 0;
          // Battle result: battleState[5] is 0 after a win and 1 after a loss, as the battle code
          // sets it.
          if (battleState[5] == 0) {
            StringBuffer buffer = new StringBuffer("");
            // Experience grows with the ground frameTick, the enemy level and its kind; only the
            // random part of the gold is scaled. Example frameTick 1, level 2, kind 1: experience
            // (10 + 15) * 2 = 50, gold 90 plus 2 times a roll of 1..30.
            int i4 = (10 + frameTick * 15) * battleState[15] * battleState[19];
            battleStats[0][5] = 40 + frameTick * 50 + randomRange(30) * battleState[15] * battleState[19];
            buffer.append(new StringBuffer().append(labels[0]).append(",").append(String.valueOf(i4))
                .append("\u70b9\u7ecf\u9a8c").append(",").append("\u91d1\u5e01")
                .append(String.valueOf(battleStats[0][5])).toString());
            // Drops fill stage 1 record 0, whose four (21, id, count) triples keep id and count at
            // [8],[9], [11],[12], [14],[15] and [17],[18]; a triple left at count 0 adds no items.
            switch (frameTick) {
              case 0:
                if (battleState[19] == 1) {
                  if (randomRange(2) == 1) {
                    buffer.append(new StringBuffer().append(",").append(String.valueOf(battleState[15]))
                        .append("\u5305'\u6d3b\u8840\u6563'").toString());
                    battleStats[0][8] = 25;
                    battleStats[0][9] = battleState[15];
                  }
                  if (randomRange(5) == 1) {
                    buffer.append(",\u4e00\u5757'\u5410\u8543\u5b9d\u77f3'");
                    battleStats[0][11] = 47;
                    battleStats[0][12] = 1;
                  }
                } else {
                  if (randomRange(2) == 1) {
                    buffer.append(new StringBuffer().append(",").append(String.valueOf(battleState[15]))
                        .append("\u9897'\u5927\u529b\u4e38'").toString());
                    battleStats[0][8] = 28;
                    battleStats[0][9] = battleState[15];
                  }
                  if (randomRange(5) == 1) {
                    buffer.append(new StringBuffer().append(",\u4e00\u628a'")
                        .append(itemNames[2 * (43 + battleState[15])]).append("'").toString());
                    battleStats[0][11] = 43 + battleState[15];
                    battleStats[0][12] = 1;
                  }
                  if (randomRange(5) == 1) {
                    buffer.append(",\u4e00\u5757'\u6d77\u739b\u7459'");
                    battleStats[0][14] = 48;
                    battleStats[0][15] = 1;
                  }
                }
                // Rare drop: the roll 1..200 must be below stats[6] / 4, so below 8 it cannot
                // succeed and at 40 it succeeds 9 times in 200.
                if (randomRange(200) < stats[6][0] / 4) {
                  buffer.append(",\u4e00\u9897'\u5723\u83e9\u63d0'");
                  battleStats[0][17] = 36;
                  battleStats[0][18] = 1;
                }
                break;
              case 1:
                if (battleState[19] == 1) {
                  if (randomRange(3) == 1) {
                    buffer.append(new StringBuffer().append(",").append(String.valueOf(battleState[15]))
                        .append("\u5305'\u8865\u6c14\u5242'").toString());
                    battleStats[0][8] = 29;
                    battleStats[0][9] = battleState[15];
                  }
                  if (randomRange(5) == 1) {
                    buffer.append(",\u4e00\u53ea'\u718a\u638c'");
                    battleStats[0][11] = 49;
                    battleStats[0][12] = 1;
                  }
                } else {
                  if (randomRange(2) == 1) {
                    buffer.append(new StringBuffer().append(",\u4e00\u9876'")
                        .append(itemNames[2 * (8 + battleState[15])]).append("'").toString());
                    battleStats[0][8] = 8 + battleState[15];
                    battleStats[0][9] = 1;
                  }
                  if (randomRange(5) == 1) {
                    buffer.append(new StringBuffer().append(",\u4e00\u4ef6'")
                        .append(itemNames[2 * (11 + battleState[15])]).append("'").toString());
                    battleStats[0][11] = 11 + battleState[15];
                    battleStats[0][12] = 1;
                  }
                  if (randomRange(5) == 1) {
                    buffer.append(",\u4e00\u9897'\u718a\u80c6'");
                    battleStats[0][14] = 50;
                    battleStats[0][15] = 1;
                  }
                }
                if (randomRange(200) < stats[6][0] / 4) {
                  buffer.append(",\u4e00\u5757'\u5343\u5e74\u9f9f\u7532'");
                  battleStats[0][17] = 37;
                  battleStats[0][18] = 1;
                }
                break;
              case 2:
                if (battleState[19] == 1) {
                  if (randomRange(2) == 1) {
                    buffer.append(new StringBuffer().append(",").append(String.valueOf(battleState[15]))
                        .append("\u9897'\u864e\u738b\u4e39'").toString());
                    battleStats[0][8] = 33;
                    battleStats[0][9] = battleState[15];
                  }
                  if (randomRange(3) == 1) {
                    buffer.append(",\u4e00\u5757'\u7fe1\u7fe0'");
                    battleStats[0][11] = 51;
                    battleStats[0][12] = 1;
                  }
                } else {
                  if (randomRange(2) == 1) {
                    buffer.append(new StringBuffer().append(",\u4e00\u4e2a'")
                        .append(itemNames[2 * (14 + battleState[15])]).append("'").toString());
                    battleStats[0][8] = 14 + battleState[15];
                    battleStats[0][9] = 1;
                  }
                  if (randomRange(5) == 1) {
                    buffer.append(new StringBuffer().append(",\u4e00\u53cc'")
                        .append(itemNames[2 * (17 + battleState[15])]).append("'").toString());
                    battleStats[0][11] = 17 + battleState[15];
                    battleStats[0][12] = 1;
                  }
                  if (randomRange(5) == 1) {
                    buffer.append(",\u4e00\u5757'\u7d2b\u91d1\u7802'");
                    battleStats[0][14] = 52;
                    battleStats[0][15] = 1;
                  }
                }
                if (randomRange(300) < stats[6][0] / 4) {
                  buffer.append(",\u4e00\u9897'\u9f99\u864e\u4e39'");
                  battleStats[0][17] = 38;
                  battleStats[0][18] = 1;
                }
                break;
              default:
                break;
            }
            // The reward line goes into row 0, the row the script shows after a win.
            labels[0] = buffer.toString();
            Object o = null;
            // level up once the gained experience reaches the threshold
            if (i4 + stats[0][0] >= stats[0][1]) {
              // Level cap 20. On a level up the need grows by half and the surplus carries over,
              // rows 1 and 2 gain 10 on their cap and are refilled, and row 0 leads to the
              // level-up row 2; at the cap it leads to row 3. Example 40 of 50 plus 30 gives 20 of
              // 75.
              if (stats[15][0] < 20) {
                int i5 = stats[0][1];
                stats[0][1] += stats[0][1] * 5 / 10;
                stats[0][0] = i4 + stats[0][0] - i5;
                stats[15][0]++;
                stats[1][1] += 10;
                stats[1][0] = stats[1][1];
                stats[2][1] += 10;
                stats[2][0] = stats[2][1];
                branchTable[0][3] = 2;
              } else {
                branchTable[0][3] = 3;
              }
            } else {
              stats[0][0] += i4;
            }
          } else {
            // After a loss the script starts at row 1, which links to the summary screen.
            commandIndex = 1;
          }
          // Battle tables and images are released whatever the outcome.
          releaseResources();
          break;
        }
      case 3:
        // Using a bag item here: flag 23 at 1 gives row 7, otherwise item id 60 gives row 3. Both
        // take one from the bag slot and set stat 7's gain in record 1 to 3..8.
        if (stats[17][23] == 1) {
          commandIndex = 7;
          stats[21][currentItemId * 2 + 1]--;
          battleStats[1][5] = 2 + randomRange(6);
          break;
        }
        if (stats[21][currentItemId * 2] == 60) {
          stats[21][currentItemId * 2 + 1]--;
          battleStats[1][5] = 2 + randomRange(6);
          commandIndex = 3;
        }
        break;
      case 4:
        // Quit prompt: the first three rows keep the current place, so changePlace leaves the view
        // where it is.
        for (int i2 = 0; i2 <= 2; i2++) {
          branchTable[i2][1] = place;
        }
        fadeHeight = 30;
        break;
      case 5:
        // Study: stat 4 at 180 or more gives row 12, hour 9 or later row 3. Otherwise the hour
        // picks an outcome, with a 1 in 3 chance of a special one at hours 3, 4 and 6.
        if (stats[4][0] >= 180) {
          commandIndex = 12;
          break;
        }
        if (hour == 3) {
          if (randomRange(3) == 1) {
            i1 = 2;
          } else {
            i1 = 1;
          }
        } else if (hour == 4) {
          if (randomRange(3) == 1) {
            i1 = 3;
          } else {
            i1 = 1;
          }
        } else if (hour == 6) {
          if (randomRange(3) == 1) {
            i1 = 4;
          } else {
            i1 = 1;
          }
        } else if (hour >= 9) {
          commandIndex = 3;
        } else {
          i1 = 1;
        }
        if (commandIndex == 0) {
          switch (i1) {
            case 1:
              battleStats[0][5] = 2;
              battleStats[0][7] = -2;
              branchTable[1][3] = 5;
              battleStats[0][5] += randomRange(stats[6][0] / 10 + 1);
              if (battleStats[0][5] > 7) {
                battleStats[0][5] = 7;
              }
              break;
            case 2:
              battleStats[0][5] = 2;
              battleStats[0][7] = 0;
              battleStats[0][9] = 1;
              branchTable[1][3] = 6;
              battleStats[0][5] += randomRange(stats[6][0] / 10 + 1);
              if (battleStats[0][5] > 8) {
                battleStats[0][5] = 8;
              }
              break;
            case 3:
              battleStats[0][5] = 4;
              battleStats[0][7] = -1;
              branchTable[1][3] = 4;
              battleStats[0][5] += randomRange(stats[6][0] / 10 + 1);
              if (battleStats[0][5] > 8) {
                battleStats[0][5] = 8;
              }
              break;
            case 4:
              battleStats[0][5] = 1;
              battleStats[0][7] = -3;
              battleStats[0][9] = -1;
              branchTable[1][3] = 7;
              break;
            default:
              break;
          }
        }
        break;
      case 7:
        if (hour != 11) {
          int i2 = 0;
          if (stats[5][0] >= 40) {
            if (stats[17][11] == 1 && !hasItem(4, 1)) {
              i2 = 1;
              commandIndex = 3;
            } else if (stats[5][0] >= 100 && stats[17][9] <= 0) {
              i2 = 1;
              commandIndex = 4;
            }
          }
          if (i2 == 0) {
            if (randomRange(2) == 1) {
              if (hour == 9) {
                battleStats[0][7] = 5;
                battleStats[0][9] = 1;
                commandIndex = 2;
                break;
              }
              if (hour == 6) {
                battleStats[0][5] = -5;
                battleStats[0][7] = 1;
                commandIndex = 1;
                break;
              }
              battleStats[0][5] = -5 + stats[6][0] * randomRange(6) / 100;
              battleStats[0][7] = 3 + stats[6][0] * randomRange(5) / 40;
              break;
            }
            battleStats[0][5] = -5 + stats[6][0] * randomRange(6) / 100;
            battleStats[0][7] = 3 + stats[6][0] * randomRange(5) / 40;
          }
          break;
        }
        commandIndex = 5;
        break;
      case 8:
        if (hour != 5 && hour != 8) {
          if (hour == 3) {
            if (randomRange(2) == 1) {
              i1 = 2;
            } else {
              i1 = 1;
            }
          } else if (hour == 6) {
            if (randomRange(2) == 1) {
              i1 = 4;
            } else {
              i1 = 1;
            }
          } else if (hour >= 10) {
            commandIndex = 5;
          } else {
            i1 = 1;
          }
        } else if (randomRange(2) == 1) {
          i1 = 3;
        } else {
          i1 = 1;
        }
        if (commandIndex == 0) {
          switch (i1) {
            case 1:
              battleStats[0][5] = randomRange(stats[5][0] / 10 + 1) * 150;
              break;
            case 2:
              battleStats[0][5] = randomRange(stats[5][0] / 10 + 1) * 50;
              break;
            case 3:
              battleStats[0][5] = randomRange(stats[5][0] / 10 + 1) * 200;
              break;
            case 4:
              battleStats[0][5] = randomRange(stats[5][0] / 10 + 1) * 100;
              break;
            default:
              break;
          }
          branchTable[0][3] = i1;
          if (battleStats[0][5] > 1500) {
            battleStats[0][5] = 1500;
          }
          StringBuffer buffer = new StringBuffer();
          String[] ss = labels;
          ss[i1] = buffer.append(ss[i1]).append(String.valueOf(battleStats[0][5])).toString();
        }
        break;
      case 11:
        battleStats[0][5] = 2 + randomRange(6);
        battleStats[0][7] = -1 * randomRange(6);
        battleStats[0][9] = -1 * randomRange(6);
        break;
      case 12:
        if (hour >= 4 && hour <= 7) {
          if (chapter < 3) {
            commandIndex = 1;
            break;
          }
          if (chapter == 3) {
            commandIndex = 2;
            break;
          }
          if (chapter == 6) {
            commandIndex = 5;
            break;
          }
          if (chapter == 9) {
            commandIndex = 8;
            break;
          }
          switch (stats[17][24]) {
            case 0:
            case 3:
              commandIndex = 3;
              break;
            case 1:
              commandIndex = 6;
              break;
            case 2:
              commandIndex = 7;
              break;
            default:
              break;
          }
        }
        break;
      case 13:
        scriptSource = 0;
        currentIndex = 13;
        commandIndex = currentItemId;
        battleStats[0][6] = currentItemId;
        if (hour == 10) {
          battleStats[0][7] = 2 * (5 + randomRange(20) * (stats[6][0] / 200));
          break;
        }
        if (hour == 11) {
          commandIndex = 6;
          break;
        }
        battleStats[0][7] = 5 + randomRange(20) * (stats[6][0] / 200);
        break;
      case 14:
        if (hour >= 11) {
          commandIndex = 7;
          break;
        }
        if (stats[17][12] == 0) {
          commandIndex = 8;
        }
        break;
      default:
        break;
    }
  }

  private final void layoutMenu() {
    lineHeight = font.getHeight() + 2;
    charWidth = font.stringWidth("\u597d");
    dialogTop = screenHeight - 5 - 3 * lineHeight;
    cellWidth = font.stringWidth(dialogText.substring(0, 3)) > 30 ? font.stringWidth(dialogText.substring(0, 3)) : 30;
    panelWidth = 12 + 3 * cellWidth;
    menuLeft = screenWidth - 12 - 3 * (font.stringWidth(dialogText.substring(0, 3)) > 30 ? font.stringWidth(dialogText.substring(0, 3)) : 30) >> 1;
    buttonY = screenHeight - 70 - 2 * lineHeight >> 1;
    pointerX = screenWidth >> 1;
    pointerY = screenHeight >> 1;
    visibleRows = (screenHeight - 2 * lineHeight - 210) / lineHeight;
  }

  public final void init(boolean restore) {
    codeText = canvas.getText(1, 1);
    dialogText = canvas.getText(1, 0);
    hintText = canvas.getText(1, 2);
    skillCodes = canvas.getText(1, 5);
    auxTable = new int[7][3];
    cooldowns = new int[8];
    bounds = new int[]{12, 196};
    layoutMenu();
    for (int i = 0; i < auxTable.length; i++) {
      auxTable[i][0] = randomRange(35);
      auxTable[i][1] = randomRange(35);
      auxTable[i][2] = randomRange(2) - 1;
    }
    portraitImage = canvas.loadImage(3);
    spriteImage = canvas.loadImage(5);
    buttonImage = canvas.loadImage(16);
    barImage = null;
    barImage = canvas.loadImage(22);
    eventTable = null;
    eventTable = loadTable(1);
    command = -1;
    currentPage = -1;
    categoryIndices = new int[][]{{0, 1, 2, 3, 4}, {5, 6, 7, 3, 4}, {8, 1, 3, 4}, {9, 10, 1, 3, 4}, {12, 1, 3, 4},
        {13, 14, 1, 3, 4}, {11, 15, 16, 3, 4}, {1, 3, 4}};
    itemNames = null;
    loadPageTexts();
    itemTable = null;
    itemTable = loadTable(8);
    exitFlag = true;
    loadState = 0;
    loadQueue = null;
    loadQueue = new int[5][2];
    fadeOut = false;
    frameCount = 0;
    activeIndex = -1;
    if (hasOverlay) {
      this.panelTile = canvas.loadImage(20);
      overlayOffsets = new int[14];
      for (int i = 0; i < 14; i++) {
        overlayOffsets[i] = i * 16;
      }
    }
    currentIndex = -1;
    activeTable = null;
    activeTable = new int[5][6];
    buttonPos = new int[13][2];
    for (int i = 0; i < 13; i++) {
      buttonPos[i][1] = 52 + randomRange(screenHeight - 52 - 76);
      buttonPos[i][0] = 18 * i + randomRange(18);
    }
    cellStates = loadTable(2);
    actionRows = loadTable(3);
    triggerTable = null;
    triggerTable = loadTable(9);
    stats = null;
    // Rows 0 to 2 are current/maximum pairs, and the level starts at 0 of 20 in row 15. Row 18 is
    // the start position: day, hour, quarter, place, chapter.
    stats = new int[][]{{0, 50}, {100, 100}, {100, 100}, {100, 100}, {0, 200}, {0, 200}, {0, 200}, {0, 200},
        {500, 999999}, {0, 200}, {5, 999}, {5, 999}, {5, 999}, {5, 999}, {5, 999}, {0, 20},
        {0, 50, 0, 50, 0, 50, 0, 50},
        {0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {1, 6, 1, 0, 0},
        {0, 0, 0, 0}, {-1, -1, -1, -1, -1},
        {2, 1, 0, 0, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0}, {0, 20, 0}, {0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}};
    int restored = 0;
    activeIndex = 0;
    initStats();
    screenState2 = 6;
    if (restore && loadGame()) {
      restored = 1;
    }
    // without a saved game, start from the default position row
    if (restored == 0) {
      day = stats[18][0];
      hour = stats[18][1];
      quarter = stats[18][2];
      place = stats[18][3];
      chapter = stats[18][4];
    }
    loadEventOffsets(chapter);
    formatTime();
    formatDate();
    loadMapData();
    refreshHotspots();
    if (canTrigger(-1)) {
      runScriptCommand();
    } else {
      currentIndex = findTriggerIndex();
      if (currentIndex >= 0) {
        checkEntry();
      }
    }
  }

  private void loadEventOffsets(int record) {
    try {
      InputStream resourceAsStream = getClass().getResourceAsStream("/MEvent.GSD");
      System.gc();
      // each record holds 15 little-endian 16-bit values
      new DataInputStream(resourceAsStream).skipBytes(record * 30);
      for (int i1 = 0; i1 < 15; i1++) {
        conditionData[i1] = resourceAsStream.read() & 0xff;
        conditionData[i1] += (resourceAsStream.read() & 0xff) << 8;
        if (conditionData[i1] > 60000) {
          conditionData[i1] = conditionData[i1] - 65536;
        }
      }
      resourceAsStream.close();
      Object o = null;
      System.gc();
    } catch (Exception e) {}
  }

  /**
   * Clears the per-game state that the stats table does not hold, since the engine outlives a
   * game: a new game or a continued one starts with no script, menu, battle or banner running.
   */
  private void initStats() {
    scriptSource = 0;
    frameTick = 0;
    isLocked = false;
    busy = false;
    actionPending = false;
    flashing = false;
    bannerTimer = 0;
    barState = 0;
    moveSpeed = 0;
    branchTable = null;
    labels = null;
    bodyText = null;
    pageStart = -1;
  }

  /**
   * Sets up the place view for the restored or starting place: its image and its hotspots.
   * changePlace does this only when the place changes, so it is done here directly.
   */
  private void loadMapData() {
    place = activeIndex;
    queueImage(1, place + 22);
    refreshEvents();
  }



	
	private int sceneMode;





	private int[] counters;




	private int[] slotValues = new int[15];


	private int secondaryValue;



	private String[] descriptions;

	private String bodyText;



	private int score;
	private int lastState;

	private void buildHint() {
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
	 * Returns the first row that fits, or -1. Row layout: [0] must be 0, [1] must equal place,
	 * [2]..[3] bound day (-1 means no bound), [4]..[5] bound hour inclusively, [6] is
	 * a count of (stat row, min, max) triples starting at 7.
	 */
	private int findTriggerIndex() {
		for (int i = 0; i < triggerTable.length; i++) {
			boolean flag = true;
			if (triggerTable[i][0] == 0
					&& place == triggerTable[i][1]
					&& (triggerTable[i][2] == -1 || day >= triggerTable[i][2])
					&& (triggerTable[i][3] == -1 || day <= triggerTable[i][3])
					&& hour >= triggerTable[i][4]
					&& hour <= triggerTable[i][5]) {
				for (int j = 0; j < triggerTable[i][6] && flag; j++)
					if (stats[triggerTable[i][7 + j * 3]][0] < triggerTable[i][8 + j * 3]
							|| stats[triggerTable[i][7 + j * 3]][0] > triggerTable[i][9 + j * 3])
						flag = false;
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
	 * Same layout idea as findTriggerIndex, shifted: state 0 or 1, day bounds are indices
	 * into stats[19], level bounds are at 9..10, and the triple count is at 11 with triples from
	 * 12.
	 */
	private boolean matchesEvent(int i) {
		boolean flag = false;
		if ((cellStates[i][0] == 0 || cellStates[i][0] == 1)
				&& place == cellStates[i][1]
				&& (cellStates[i][7] == -1 || day >= stats[19][cellStates[i][7]])
				&& (cellStates[i][8] == -1 || day <= stats[19][cellStates[i][8]])
				&& hour >= cellStates[i][9]
				&& hour <= cellStates[i][10]) {
			for (int j = 0; j < cellStates[i][11] && !flag; j++)
				if (stats[cellStates[i][12 + j * 3]][0] < cellStates[i][13 + j * 3]
						|| stats[cellStates[i][12 + j * 3]][0] > cellStates[i][14 + j * 3]) 
					return false;
			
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

		for (int i1 = 0; i1 < cellStates.length; i1++)
			if (cellStates[i1][0] == 1 && cellStates[i1][1] == place
					&& activeCount < activeTable.length) {
				activeTable[activeCount][0] = 1;
				activeTable[activeCount][1] = i1;
				switch (cellStates[i1][5]) {
				case 0:
					activeTable[activeCount][2] = actionRows[cellStates[i1][6]][1];
					activeTable[activeCount][3] = actionRows[cellStates[i1][6]][2];
					activeTable[activeCount][4] = i;
					queueImage(2 + i,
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
		switch (sceneMode) {
		case 1: // '\001'
			if (counters[0] + backgroundImage.getWidth() > 0)
				counters[0] -= 2;
			else {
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
				branchTable = null;
				activeIndex = 5;
				changePlace();
				screenState2 = 6;
				fadeOut = true;
				fadeHeight = 32;
			}

			break;

		case 3: // '\003'
			switch (counters[1]) {
			case 0: // '\0'
				if (counters[0] + 8 < 176)
					counters[0] += 8;
				else {
					counters[0] = 0;
					counters[1] = 1;
					headline = null;
					headline = "\u6218\u6597\u5F00\u59CB";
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
		switch (sceneMode) {
		case 1: // '\001'
			g.drawImage(backgroundImage, counters[0], counters[1], 0);
			break;

		case 2: // '\002'
			g.setColor(0, 0, 0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			canvas.drawImagePart(portraitImage, 0, 0, 42, 60, 0, 0, screenHeight - 60);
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
			if (counters[0] % 4 >= 2)
				g.drawString(headline, screenWidth - font.stringWidth(headline) >> 1, screenHeight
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
					g.drawString(headline, screenWidth - font.stringWidth(headline) >> 1, screenHeight
							- font.getHeight() >> 1, 0);
				canvas.drawImagePart(backdrop, branchTable[0][1], 0, branchTable[0][0], 52, 0,
						battleState[1], battleState[2] - 52);
				canvas.drawImagePart(battleSheet, buttonRects[battleState[9]][2],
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
			switch (sceneMode) {	
			case 1: // '\001'
				queueImage(5, 8);
				counters = (new int[] { 0, 149, 0 });
				break;

			case 2: // '\002'
				queueImage(5, 11);
				counters = (new int[] { 0 });
				break;
			case 4: // '\004'
				queueImage(5, 18);
				counters = (new int[] { 0 });
				break;

			case 7: // '\007'
				queueImage(5, 17);
				counters = (new int[] { 0 });
				break;

			case 8: // '\b'
				counters = null;
				counters = (new int[] { 0 });
				headline = null;
				headline = canvas.getText(2, 23);
				break;

			case 6: // '\006'
				queueImage(5, randomRange(2) + 6);
				queueImage(6, 0);
				counters = (new int[] { 0, 0 });
				break;

			case 3: // '\003'
				actionIcons = null;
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
				battleState[7] = screenWidth - battleState[1];
				battleState[8] = 196;
				battleState[9] = frameTick * 2;
				battleState[10] = 0;
				battleState[12] = 0;
				battleState[13] = 0;
				battleState[14] = 0;
				if (frameTick == 3) {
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
						if (hour < 6)
							battleState[15] = 1;
						else if (hour >= 6 && hour <= 8)
							battleState[15] = 2;
						else
							battleState[15] = 3;
					} else {
						battleState[15] = randomRange(2);
					}
					battleState[19] = 2;
					if (randomRange(5) <= 3)
						battleState[19] = 1;
					battleState[17] = (frameTick + 1) * 30
							* (battleState[15] * 15 / 10) * battleState[19];
					battleState[18] = (frameTick + 1) * 40
							* (battleState[15] * 15 / 10) * battleState[19];
					battleState[11] = (frameTick + 1) * 50
							* (battleState[15] * 15 / 10) * battleState[19];
					battleState[22] = battleState[11];
					battleState[20] = (frameTick + 1) * 5 * battleState[19]
							* (battleState[15] * 15 / 10);
					if (battleState[20] > battleState[16])
						battleState[0] = 1;
					else
						battleState[0] = 0;
					battleState[21] = 0;
					heroLabel = null;

					if (battleState[19] == 1) {
						switch (frameTick) {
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
						switch (frameTick) {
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
				branchTable = null;
				branchTable = loadTable(5);
				buttonRects = null;
				buttonRects = loadTable(7);
				enemyRows = null;
				enemyRows = loadTable(4);
				enemyTable = new int[5][5];
				effectTemplates = null;
				effectTemplates = loadTable(6);
				queueImage(7, 6);
				descriptions = new String[5];
				if (frameTick == 3)
					queueImage(8, 19);
				else
					queueImage(8, 13 + frameTick);
				break;
			}
		} else {
			currentPage = -1;
			command = -1;
			backgroundImage = null;
			counters = null;
		}
	}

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

	private boolean checkStageEnd(int i) {
		if (i != 0 && i != 1)
			if (stats[17][22] == 1 && hour <= 8) {
				showMessageById(25);
				return false;
			}
		if (hour == 11 && quarter >= 5) {
			resolveEvent(0);
			commandIndex = 5;
			screenState2 = 6;
			runScriptCommand();
			return false;
		}
		if (stats[3][0] <= 10) {
			resolveEvent(2);
			commandIndex = 0;
			screenState2 = 6;
			runScriptCommand();
			stats[3][0] = 60;
			return false;
		}
		if (stats[3][0] > 10 && stats[3][0] <= 13)
			showMessageById(26);
		return true;
	}

    private Image iconImage;
    private int moveSpeed;
    private int gridSize;
    private int charIndex;
    private int caseValue;
    private int[] markers;

    private final void advanceScript() {
        this.moveSpeed = 0;

        if (this.isLocked) {
            //メッセージループ処理
            if (this.charPos < this.bodyText.length()) {
                this.pageStart = this.charPos;
            } else {
                this.isLocked = false;
                this.bodyText = null;
                this.pageStart = -1;

                advanceScript();
            }
        } else {
            // Only command kinds 2 and 3 apply the side-effect record in battleStats, chosen by
            // column 6 of the current row. Field 0 drives the cursor, field 1 is a delta for
            // stats[3], and field 2 goes to the target picked by scriptSource.
            if (this.branchTable[this.commandIndex][4] == 2 || this.branchTable[this.commandIndex][4] == 3) {
                if (this.battleStats[this.branchTable[this.commandIndex][6]][0] < 0) {
                    advanceTime(this.battleStats[this.branchTable[this.commandIndex][6]][0], 0);
                } else if (this.battleStats[this.branchTable[this.commandIndex][6]][0] > 0) {
                    advanceTime(1, this.battleStats[this.branchTable[this.commandIndex][6]][0]);
                } else {
                    advanceTime(0, 0);
                }

                formatTime();
                formatDate();

                if (this.battleStats[this.branchTable[this.commandIndex][6]][1] > 0) {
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

                // scriptSource picks what record field 2 does: 1 accumulates into chapter and reloads
                // event data, 2 and 3 store it for currentIndex.
                switch (this.scriptSource) {
                    case 1:
                        this.chapter += this.battleStats[this.branchTable[this.commandIndex][6]][2];
                        loadEventOffsets(this.chapter);
                        break;
                    case 2:
                        this.triggerTable[this.currentIndex][0] = this.battleStats[this.branchTable[this.commandIndex][6]][2];
                        break;
                    case 3:
                        this.cellStates[this.currentIndex][0] = this.battleStats[this.branchTable[this.commandIndex][6]][2];
                        break;
                    default:
                        break;
                }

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

                int i2 = this.battleStats[this.branchTable[this.commandIndex][6]][4 + this.battleStats[this.branchTable[this.commandIndex][6]][3] * 2];
                int i3 = 4 + this.battleStats[this.branchTable[this.commandIndex][6]][3] * 2;

                for (int i1 = 0; i1 < i2; i1++) {
                    // Row 19 is set rather than added, to day or to day plus the
                    // value. Row 21 goes to trySetFlag. Every other row gets the value added with
                    // no clamp.
                    switch (this.battleStats[this.branchTable[this.commandIndex][6]][1 + i3 + i1 * 3]) {
                        case 19:
                            if (this.battleStats[this.branchTable[this.commandIndex][6]][3 + i3 + i1 * 3] == 0) {
                                this.stats[19][this.battleStats[this.branchTable[this.commandIndex][6]][2 + i3 + i1 * 3]] = this.day;
                                break;
                            }
                            this.stats[19][this.battleStats[this.branchTable[this.commandIndex][6]][2 + i3 + i1 * 3]] = this.day + this.battleStats[this.branchTable[this.commandIndex][6]][3 + i3 + i1 * 3];
                            break;
                        case 21:
                            addEffect(this.battleStats[this.branchTable[this.commandIndex][6]][2 + i3 + i1 * 3], this.battleStats[this.branchTable[this.commandIndex][6]][3 + i3 + i1 * 3]);
                            break;
                        default:
                            this.stats[this.battleStats[this.branchTable[this.commandIndex][6]][1 + i3 + i1 * 3]][this.battleStats[this.branchTable[this.commandIndex][6]][2 + i3 + i1 * 3]] += this.battleStats[this.branchTable[this.commandIndex][6]][3 + i3 + i1 * 3];
                            break;
                    }
                }
            }

            if (this.branchTable[this.commandIndex][3] == -1) {
                this.labels = null;
                this.branchTable = null;

                // This test must stay before scriptSource is cleared further down, or the load never
                // fires.
                if (this.scriptSource == 1 && this.chapter == 1) {
                    queueImage(9, 0);
                }

                this.currentIndex = -1;
                screenState2 = 6;
                refreshHotspots();
                this.isLocked = false;
                this.scriptSource = 0;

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
                this.actionIcons = null;
                this.bannerImage = null;
                frameCount = 1;
                this.scriptSource = 0;
            } else {
                if (this.branchTable[this.commandIndex][3] == -3) {
                    this.labels = null;
                    this.branchTable = null;
                    // This exit clears the tables but leaves isLocked and scriptSource unchanged.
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
                    String s1 = this.canvas.getText(2, 24);
                    this.labels = new String[6];

                    this.labels[0] = s1.substring(0, 3);
                    int i2 = this.stats[15][0] >= 10 ? 20 : this.stats[15][0] * 2;
                    int i3 = this.stats[22][0] >= 10 ? 20 : this.stats[22][0] * 2;
                    int i1 = i3 + this.chapter + (this.chapter == 20 ? 20 : 0) + i2 + this.stats[22][2];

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
                    this.branchTable = new int[5][2];
                    this.branchTable[0][1] = i3;
                    this.branchTable[1][1] = this.stats[22][2];
                    this.branchTable[2][1] = i2;
                    this.branchTable[3][1] = this.chapter + (this.chapter == 20 ? 20 : 0);
                    frameCount = 3;
                } else {
                    this.commandIndex = this.branchTable[this.commandIndex][3];
                    runScriptCommand();
                }
            }
        }
    }

    private final void runScriptCommand() {
        this.battleIndex = this.branchTable[this.commandIndex][0];
        this.activeIndex = this.branchTable[this.commandIndex][1];

        if (this.branchTable[this.commandIndex][2] == 1) {
            fadeOut = true;
            this.fadeHeight = 32;
        }

        changePlace();

        switch (this.branchTable[this.commandIndex][4]) {
            case 0:
                this.isLocked = false;
                screenState2 = 0;
                this.sceneMode = this.branchTable[this.commandIndex][5];

                if (this.sceneMode == 3) {
                    this.frameTick = this.branchTable[this.commandIndex][6];
                }

                this.bodyText = null;
                this.pageStart = -1;

                enterScene(0);
                break;
            case 1:
                if (screenState2 != 6) {
                    screenState2 = 6;
                }

                this.isLocked = true;
                this.pageStart = 0;
                this.charPos = 0;
                this.bodyText = this.labels[this.commandIndex];
                break;
            case 2:
            case 4:
            case 5:
                if (screenState2 != 6) {
                    screenState2 = 6;
                }

                this.moveSpeed = 0;
                this.pageStart = 0;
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
                this.pageStart = 0;
                this.charPos = 0;
                this.bodyText = this.labels[this.commandIndex];
                break;
            case 6:
                if (screenState2 != 6) {
                    screenState2 = 6;
                }

                this.isLocked = true;
                this.pageStart = 0;
                this.charPos = 0;
                this.bodyText = this.labels[this.commandIndex];
                break;
            case 7:
                if (screenState2 != 6) {
                    screenState2 = 6;
                }

                this.labels = null;
                this.branchTable = null;

                if (this.currentIndex == 13 && this.scriptSource == 0) {
                    upgradeSkills();
                }

                this.currentIndex = -1;
                refreshHotspots();
                screenState2 = 6;
                this.isLocked = false;
                this.scriptSource = 0;
                break;
            case 8:
                this.isLocked = false;
                break;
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

    private void startSlide(int x, int y, int spreadX, int spreadY, int steps) {
        this.cooldowns[0] = 1;
        this.cooldowns[1] = x;
        this.cooldowns[2] = y;
        this.cooldowns[3] = spreadX;
        this.cooldowns[4] = spreadY;
        this.cooldowns[5] = steps;
        this.cooldowns[6] = 0;

        for (int i = 0; i < 8; i++) {
            this.enemyRows[i][2] = this.cooldowns[1] + randomRange(this.cooldowns[3]);
            this.enemyRows[i][3] = this.cooldowns[2] + randomRange(this.cooldowns[4]);
        }
    }

    private void addEffect(int direction, int template, int x, int y, int targetX, int damage) {
        this.effectList[this.charIndex][0] = 1;
        this.effectList[this.charIndex][1] = direction;
        this.effectList[this.charIndex][2] = template;
        this.effectList[this.charIndex][3] = x;
        this.effectList[this.charIndex][4] = y;
        this.effectList[this.charIndex][5] = targetX;
        this.effectList[this.charIndex][6] = damage;
        this.effectList[this.charIndex][7] = 0;
        this.effectList[this.charIndex][8] = 0;
        this.charIndex++;
    }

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
        int i1 = 1;

        for (int i = 0; i < this.charIndex; i++) {
            if (this.effectList[i][0] == 1) {
                if (this.effectList[i][1] == 0) {
                    if (this.effectList[i][3] + this.effectTemplates[this.effectList[i][2]][0] < this.effectList[i][5]) {
                        switch (this.effectTemplates[this.effectList[i][2]][5]) {
                            case 3:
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


                                if (this.caseValue < this.enemyTable.length) {
                                    this.enemyTable[this.caseValue][0] = 1;
                                    this.enemyTable[this.caseValue][1] = this.battleState[7] - this.buttonRects[this.battleState[9] + this.battleState[10]][0] + 5 + randomRange(10);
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
                            this.enemyTable[this.caseValue][1] = this.battleState[7] - this.buttonRects[this.battleState[9] + this.battleState[10]][0] + 5 + randomRange(10);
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
                startSlide(this.battleState[7] - this.buttonRects[this.battleState[9] + this.battleState[10]][0] + 5, this.battleState[8] - 20, 8, 8, 6);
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

                    if (this.battleState[10] == 0) {
                        this.battleState[10] = 1;
                    } else {
                        this.battleState[10] = 0;
                        this.battleState[21] = 1;
                        i1 = this.battleState[17] - this.battleState[6];

                        if (i1 < 0) {
                            i1 = 0;
                        }

                        i1 += randomRange(10);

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

                    if (this.stats[2][0] <= 0) {
                        this.battleState[21] = 2;
                        this.battleState[5] = 1;
                        this.headline = "\u6218\u6597\u5931\u8d25";
                    }
                }
        }
    }

    private void releaseResources() {
        this.battleSheet = null;
//システム画像解放
        this.backdrop = null;
        this.buttonRects = null;

        this.enemyRows = null;
        this.effectTemplates = null;
        this.enemyTable = null;
        this.battleState = null;
        this.effectList = null;
        this.descriptions = null;
        queueImage(9, 0);
    }

    private final void updateMenuState() {
        switch (this.battleState[13]) {
            case 0:
                this.battleState[12] = 1;
                break;
            case 1:
                if (hasAnyStock()) {
                    this.equipSlot = 1;
                    this.gridSize = 0;
                    this.busy = true;
                    this.message = null;
                    this.message = this.canvas.getText(2, 6);
                    queueImage(4, 6);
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
                queueImage(4, 7);
                break;
            case 3:
                this.battleState[12] = 4;
                this.battleState[14] = 0;
        }
    }

    private static boolean isMuted;
    private int barState;

    private void runBattleAction(boolean pressed) {
        switch (battleState[12]) {
            case 0:
                switch (command) {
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
                if (battleState[14] < 2) {
                    battleState[14]++;
                    
                } else {
                    battleState[14] = 0;
                    if (battleState[3] < 3) {
                        battleState[3]++;
                        
                    } else {
                        battleState[3] = 0;
                        int base = (battleState[5] + 10) - battleState[18];
                        if (base < 0) {
                            base = 0;
                        }
                        int top = base + randomRange(10);
                        addEffect(0, 4, 34, battleState[2] - 47, bounds[1], top);
                        battleState[21] = 1;
                        battleState[12] = 0;
                        break;
                    }
                    break;
                }
                break;
            case 2:
                battleState[14]++;
                advanceSlide();
                if (battleState[14] < 3) {
                    battleState[7] += 3;
                    
                } else if (battleState[14] < 3 || battleState[14] >= 6) {
                    cooldowns[0] = 0;
                    battleState[14] = 0;
                    battleState[12] = 0;
                    battleState[7] = screenWidth - bounds[0];
                    battleState[0] = 1;
                    if (battleState[11] <= 0) {
                        battleState[21] = 2;
                        battleState[5] = 0;
                        headline = "战斗胜利";
                        
                    }
                    break;
                } else {
                    battleState[7] -= 3;
                    
                }
                break;
            case 4:
                if (frameTick == 3) {
                    showMessageById(30);
                    battleState[12] = 0;
                    battleState[0] = 1;
                    
                } else {
                    battleState[14] = 0;
                    if (randomRange((120 - (stats[13][0] * 4)) / 6) < 3) {
                        showMessageById(28);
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
                        int base = ((battleState[5] + ((((15 * effectTemplates[4][6]) / 10) * stats[16][0]) / 1)) - battleState[18]) - 0;
                        if (base < 0) {
                            base = 0;
                        }
                        int top = base + randomRange(10);
                        addEffect(0, 4, 34, battleState[2] - 47, bounds[1], top);
                        addEffect(0, 4, 45, battleState[2] - 47, bounds[1], top);
                        battleState[21] = 1;
                        battleState[12] = 0;
                        break;
                    } 
                    break;
                }
                break;
            case 7:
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

    public final void setPointer(int x, int y) {
        pointerX = x;
        pointerY = y;
        isMuted = true;
    }

    private final void activateCursor() {
        screenState2 = 6;
        if (place != cursorRow && checkStageEnd(cursorRow)) {
            activeIndex = cursorRow;
            if ((stats[3][0] - 1) > 0) {
                stats[3][0]--;
                
            }
            advanceTime(0, 0);
            formatTime();
            changePlace();
            if (canTrigger(-1)) {
                runScriptCommand();
                
            } else {
                currentIndex = findTriggerIndex();
                if (currentIndex >= 0) {
                    checkEntry();
                    
                }
            }
            fadeOut = true;
            fadeHeight = 32;
        }
    }

    public final void updateFrame() {
        if (barState > 0) {
            barState--;
        }
        if (loadState != 0) {
            
            return;
        }
        int index = 0;
        boolean wasMuted = isMuted;
        isMuted = false;
        if (flashing) {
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
                fadeOut = false;
                currentPage = -1;
                command = -1;
            }
            
            
            return;
        }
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
        if ((scriptSource == 1 && chapter == 0) && commandIndex == 2 && moveSpeed == 0) {
            showBar(0, 20);
        }
        // This switch to event data 1 fires once: chapter becomes 1 and scriptSource 0, so the
        // condition cannot hold again until both are reset.
        if (command == 8 && scriptSource == 1 && chapter == 0) {
            labels = null;
            branchTable = null;
            isLocked = false;
            chapter = 1;
            loadEventOffsets(chapter);
            queueImage(9, 0);
            this.currentIndex = -1;
            screenState2 = 6;
            refreshHotspots();
            scriptSource = 0;
            if (!canTrigger(-1)) {
                this.currentIndex = findTriggerIndex();
                if (this.currentIndex >= 0) {
                    checkEntry();
                }
            }
            fadeOut = true;
            fadeHeight = 16;
            activeIndex = 0;
            changePlace();
            barState = 0;
            return;
        }
        if (isLocked) {
            switch (branchTable[commandIndex][4]) {
                case 1:
                case 3:
                case 6:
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
                                // Rows are lineHeight tall starting at y = dialogTop. With dialogTop 100
                                // and lineHeight 20 they cover 100 to 119, 120 to 139, and 140 to
                                // 160; only this three-row case includes the bottom edge. Lists
                                // longer than three rows ignore touches.
                                if (choiceIndex == 2) {
                                    if (pointerY >= dialogTop && pointerY < dialogTop + lineHeight) {
                                        target = 0;
                                    } else if (pointerY >= dialogTop + lineHeight && pointerY < dialogTop + (2 * lineHeight)) {
                                        target = 1;
                                    } else if (pointerY >= dialogTop + (2 * lineHeight) && pointerY <= dialogTop + (3 * lineHeight)) {
                                        target = 2;
                                    }
                                    if (itemIndex == target) {
                                        advanceScript();
                                        
                                    } else if (target != -1) {
                                        itemIndex = target;
                                        buildHint();
                                        
                                    }
                                } else if (choiceIndex == 1) {
                                    if (pointerY >= dialogTop && pointerY < dialogTop + lineHeight) {
                                        target = 0;
                                    } else if (pointerY >= dialogTop + lineHeight && pointerY < dialogTop + (2 * lineHeight)) {
                                        target = 1;
                                    }
                                    if (itemIndex == target) {
                                        advanceScript();
                                        
                                    } else if (target != -1) {
                                        itemIndex = target;
                                        buildHint();
                                        
                                    }
                                } else if (choiceIndex == 0) {
                                    if (pointerY >= dialogTop && pointerY < dialogTop + lineHeight) {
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
        switch (screenState2) {
            case 0:
                updateTransition();
                break;
            case 3:
                switch (battleState[21]) {
                    case 0:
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
                            if (frameTick == 3) {
                                frameTick = battleState[5];
                                releaseResources();
                                chapter++;
                                loadEventOffsets(chapter);
                                canTrigger(-1);
                                runScriptCommand();
                                
                            } else {
                                resolveEvent(1);
                                runScriptCommand();
                                
                            }
                            command = -1;
                            
                            
                            return;
                        }
                        break;
                    case 3:
                        activeIndex = 5;
                        changePlace();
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
                        if (cursorRow < categoryIndices[place].length - 1) {
                            cursorRow++;
                            
                        } else {
                            cursorRow = index;
                        }
                        break;
                    case 1:
                        if (cursorRow > 0) {
                            cursorRow--;
                            
                        } else {
                            cursorRow = categoryIndices[place].length - 1;
                        }
                        break;
                    case 4:
                        changeState(categoryIndices[place][cursorRow]);
                        break;
                    case 5:
                        screenState2 = 6;
                        break;
                    default:
                        // Horizontal row of 35-pixel icons centred on the screen; touching outside closes the menu
                        int found = 0;
                        if (wasMuted) {
                            if (pointerY >= screenHeight - 35 >> 1 && pointerY <= screenHeight + 35 >> 1) {
                                while (index < categoryIndices[place].length && found == 0) {
                                    if (pointerX < (screenWidth - 35 * categoryIndices[place].length >> 1) + index * 35 || pointerX >= (screenWidth - 35 * categoryIndices[place].length >> 1) + (index + 1) * 35) {
                                        index++;
                                        
                                    } else {
                                        if (cursorRow == index) {
                                            changeState(categoryIndices[place][cursorRow]);
                                            
                                        } else {
                                            cursorRow = index;
                                        }
                                        found = 1;
                                    }
                                }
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
                if (this.currentIndex > -1) {
                    runScriptCommand();
                    
                } else {
                    switch (command) {
                        case 0:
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
                            cursorRow = index;
                            screenState2 = 4;
                            updateParticles();
                            break;
                        default:
                            if (wasMuted) {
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
        command = -1;
        
        
    }







    private int bonusValue;

    private boolean actionPending = false;

    private int amount;
    private String amountLabel;




    private int[] listIndices;


    private int infoType;
    private int scrollTop;
    private int listMode;
















    // Commands 0-5 come from keys; any other command handles a pointer tap when pointerEvent is set.
    private final void handleInput(boolean pointerEvent) {
        switch (command)
        {
            case 0:
            case 1:
                if (infoType != 1 && infoType != 6)
                {
                    confirmed = !confirmed;
                }
                break;
            case 2:
                if (confirmed)
                {
                    if (infoType > 1)
                    {
                        infoType--;
                    }
                    else
                    {
                        infoType = 5;
                    }
                    cursorRow = 0;
                    buildText();
                }
                else
                {
                    switch (infoType)
                    {
                        case 2:
                            if (cursorRow > 10)
                            {
                                cursorRow--;
                            }
                            else
                            {
                                cursorRow = 13;
                            }
                            break;
                        case 3:
                            if (listIndices != null)
                            {
                                if (gridSize > 0)
                                {
                                    if (gridSize == this.scrollTop)
                                    {
                                        this.scrollTop--;
                                        gridSize--;
                                    }
                                    else
                                    {
                                        gridSize--;
                                    }
                                }
                                bodyText = itemNames[stats[21][2 * listIndices[gridSize]] * 2 + 1];
                            }
                            break;
                        case 4:
                            if (cursorRow > 0)
                            {
                                cursorRow--;
                            }
                            break;
                        case 5:
                            if (listIndices != null)
                            {
                                if (gridSize > 0)
                                {
                                    gridSize--;
                                }
                                else
                                {
                                    gridSize = listIndices.length - 1;
                                }
                                bodyText = itemNames[(21 + listIndices[gridSize]) * 2 + 1] + "," + "经验:" + String.valueOf(stats[23][listIndices[gridSize]]) + "/" + String.valueOf(stats[16][listIndices[gridSize] * 2 + 1]);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 3:
                if (confirmed)
                {
                    if (infoType < 5)
                    {
                        infoType++;
                    }
                    else
                    {
                        infoType = 1;
                    }
                    cursorRow = 0;
                    buildText();
                }
                else
                {
                    switch (infoType)
                    {
                        case 2:
                            if (cursorRow < 13)
                            {
                                cursorRow++;
                            }
                            else
                            {
                                cursorRow = 10;
                            }
                            break;
                        case 3:
                            if (listIndices != null)
                            {
                                if (this.scrollTop + visibleRows < listIndices.length)
                                {
                                    if (gridSize - this.scrollTop == visibleRows - 1)
                                    {
                                        this.scrollTop++;
                                        gridSize++;
                                    }
                                    else
                                    {
                                        if (gridSize < listIndices.length - 1)
                                        {
                                            gridSize++;
                                        }
                                    }
                                }
                                else
                                {
                                    if (gridSize < listIndices.length - 1)
                                    {
                                        gridSize++;
                                    }
                                }
                                bodyText = itemNames[stats[21][2 * listIndices[gridSize]] * 2 + 1];
                            }
                            break;
                        case 4:
                            if (cursorRow < 4)
                            {
                                cursorRow++;
                            }
                            break;
                        case 5:
                            if (listIndices != null)
                            {
                                if (gridSize < listIndices.length - 1)
                                {
                                    gridSize++;
                                }
                                else
                                {
                                    gridSize = 0;
                                }
                                bodyText = itemNames[(21 + listIndices[gridSize]) * 2 + 1] + "," + "经验:" + String.valueOf(stats[23][listIndices[gridSize]]) + "/" + String.valueOf(stats[16][listIndices[gridSize] * 2 + 1]);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 4:
                if (!confirmed)
                {
                    switch (infoType)
                    {
                        case 2:
                            if (stats[14][0] > 0)
                            {
                                stats[14][0] = stats[14][0] - 1;
                                stats[cursorRow][0] = stats[cursorRow][0] + 1;
                                switch (cursorRow)
                                {
                                    case 11:
                                        stats[1][1] = stats[1][1] + 10;
                                        break;
                                    case 12:
                                        stats[2][1] = stats[2][1] + 10;
                                        stats[3][1] = stats[3][1] + 1;
                                        break;
                                    default:
                                        break;
                                }
                                buildText();
                            }
                            break;
                        case 3:
                            if (gridSize >= 0)
                            {
                                if (stats[21][2 * listIndices[gridSize] + 1] > 0)
                                {
                                    if (stats[21][2 * listIndices[gridSize]] >= 25 && stats[21][2 * listIndices[gridSize]] < 44)
                                    {
                                        showDialog(1, 0);
                                    }
                                    else
                                    {
                                        if (stats[21][2 * listIndices[gridSize]] >= 21 && stats[21][2 * listIndices[gridSize]] < 25)
                                        {
                                            if (stats[16][(stats[21][2 * listIndices[gridSize]] - 21) * 2] > 0)
                                            {
                                                showMessageById(1);
                                            }
                                            else
                                            {
                                                showMessage(canvas.getText(2, 2) + itemNames[stats[21][2 * listIndices[gridSize]] * 2] + "'");
                                                stats[16][(stats[21][2 * listIndices[gridSize]] - 21) * 2] = 1;
                                                stats[21][2 * listIndices[gridSize] + 1] = stats[21][2 * listIndices[gridSize] + 1] - 1;
                                            }
                                        }
                                        else
                                        {
                                            if (stats[21][2 * listIndices[gridSize]] >= 0 && stats[21][2 * listIndices[gridSize]] <= 8 || stats[21][2 * listIndices[gridSize]] == 62)
                                            {
                                                showMessageById(4);
                                            }
                                            else
                                            {
                                                showDialog(0, 6);
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    showMessageById(3);
                                }
                            }
                            break;
                        case 4:
                            equipSlot = cursorRow;
                            gridSize = -1;
                            busy = true;
                            message = null;
                            message = canvas.getText(2, 5);
                            queueImage(4, 1);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 5:
                // References are dropped before changePlace leaves this screen. The exit tab tap
                // below repeats this same sequence.
                screenState2 = 6;
                backgroundImage = null;
                bodyText = null;
                cursorImage = null;
                branchTable = null;
                labels = null;
                buttonRects = null;
                exitFlag = true;
                descriptions = null;
                changePlace();
                break;
            default:
            {
                if (pointerEvent == true)
                {
                    // Tab column on the left edge
                    if (pointerX < 51)
                    {
                        for (int i = 0; i < 6; i++)
                        {
                            if (pointerY >= 70 + i * lineHeight + 52 && pointerY < 70 + (i + 1) * lineHeight + 52)
                            {
                                if (!confirmed)
                                {
                                    confirmed = true;
                                }
                                if (i + 1 == 6)
                                {
                                    screenState2 = 6;
                                    backgroundImage = null;
                                    bodyText = null;
                                    cursorImage = null;
                                    branchTable = null;
                                    labels = null;
                                    buttonRects = null;
                                    exitFlag = true;
                                    descriptions = null;
                                    changePlace();
                                }
                                else if (i + 1 != infoType)
                                {
                                    infoType = i + 1;
                                    cursorRow = 0;
                                    buildText();
                                }
                                break;
                            }
                        }
                    }
                    else
                    {
                        switch (infoType)
                        {
                            case 2:
                                if (confirmed)
                                {
                                    confirmed = false;
                                    cursorRow = 10;
                                    for (int j = 10; j < 14; j++)
                                    {
                                        if (pointerY >= 112 + (j - 8) * lineHeight - 1 && pointerY < 112 + (j - 8 + 1) * lineHeight - 1)
                                        {
                                            cursorRow = j;
                                            break;
                                        }
                                    }
                                }
                                else
                                {
                                    for (int j = 10; j < 14; j++)
                                    {
                                        if (pointerY >= 112 + (j - 8) * lineHeight - 1 && pointerY < 112 + (j - 8 + 1) * lineHeight - 1)
                                        {
                                            if (cursorRow != j)
                                            {
                                                cursorRow = j;
                                                break;
                                            }
                                            else
                                            {
                                                if (stats[14][0] > 0 && pointerX >= 52 + font.stringWidth("力量:100") && pointerX <= 52 + font.stringWidth("力力量:100"))
                                                {
                                                    stats[14][0] = stats[14][0] - 1;
                                                    stats[cursorRow][0] = stats[cursorRow][0] + 1;
                                                    switch (cursorRow)
                                                    {
                                                        case 11:
                                                            stats[1][1] = stats[1][1] + 10;
                                                            break;
                                                        case 12:
                                                            stats[2][1] = stats[2][1] + 10;
                                                            stats[3][1] = stats[3][1] + 1;
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    buildText();
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                                break;
                            case 3:
                                // An empty bag builds no list, so a tap on the list area does nothing.
                                if (listIndices == null)
                                {
                                    break;
                                }
                                if (pointerX >= screenWidth - 14 && pointerX < screenWidth - 14 + 9)
                                {
                                    if (pointerY >= 112 && pointerY <= 122)
                                    {
                                        if (this.scrollTop > 0)
                                        {
                                            if (gridSize == this.scrollTop)
                                            {
                                                this.scrollTop--;
                                                gridSize--;
                                            }
                                            else
                                            {
                                                this.scrollTop--;
                                                if (gridSize - this.scrollTop > visibleRows - 1)
                                                {
                                                    gridSize--;
                                                }
                                            }
                                            bodyText = itemNames[stats[21][2 * listIndices[gridSize]] * 2 + 1];
                                            if (confirmed && listIndices.length > 0)
                                            {
                                                confirmed = false;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        if (pointerY >= 122 + (screenHeight - 2 * lineHeight - 210) - 5 - 2 && pointerY <= 122 + (screenHeight - 2 * lineHeight - 210) - 5 + 7)
                                        {
                                            if (this.scrollTop + visibleRows < listIndices.length)
                                            {
                                                if (gridSize == this.scrollTop)
                                                {
                                                    this.scrollTop++;
                                                    gridSize++;
                                                }
                                                else
                                                {
                                                    this.scrollTop++;
                                                    if (gridSize - this.scrollTop > visibleRows - 1)
                                                    {
                                                        gridSize++;
                                                    }
                                                }
                                                bodyText = itemNames[stats[21][2 * listIndices[gridSize]] * 2 + 1];
                                                if (confirmed && listIndices.length > 0)
                                                {
                                                    confirmed = false;
                                                }
                                            }
                                        }
                                        else
                                        {
                                            if (pointerY > 122 && pointerY < 122 + (screenHeight - 2 * lineHeight - 210) - 5 - 2)
                                            {
                                                if (visibleRows < listIndices.length)
                                                {
                                                    // Scrollbar track: map the tap position to a list index
                                                    int k = (pointerY - 70 - 52) * listIndices.length / (screenHeight - 2 * lineHeight - 210);
                                                    if (k >= 0 && k < listIndices.length)
                                                    {
                                                        gridSize = k;
                                                        this.scrollTop = k;
                                                        bodyText = itemNames[stats[21][2 * listIndices[gridSize]] * 2 + 1];
                                                        if (confirmed && listIndices.length > 0)
                                                        {
                                                            confirmed = false;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    for (int i1 = this.scrollTop; i1 < listIndices.length && i1 - this.scrollTop < visibleRows; i1++)
                                    {
                                        if (pointerY >= 122 + (i1 - this.scrollTop) * lineHeight && pointerY < 122 + (i1 - this.scrollTop + 1) * lineHeight)
                                        {
                                            if (gridSize == i1)
                                            {
                                                if (gridSize >= 0)
                                                {
                                                    if (stats[21][2 * listIndices[gridSize] + 1] > 0)
                                                    {
                                                        if (stats[21][2 * listIndices[gridSize]] >= 25 && stats[21][2 * listIndices[gridSize]] < 44)
                                                        {
                                                            showDialog(1, 0);
                                                        }
                                                        else
                                                        {
                                                            if (stats[21][2 * listIndices[gridSize]] >= 21 && stats[21][2 * listIndices[gridSize]] < 25)
                                                            {
                                                                if (stats[16][(stats[21][2 * listIndices[gridSize]] - 21) * 2] > 0)
                                                                {
                                                                    showMessageById(1);
                                                                }
                                                                else
                                                                {
                                                                    showMessage(canvas.getText(2, 2) + itemNames[stats[21][2 * listIndices[gridSize]] * 2] + "'");
                                                                    stats[16][(stats[21][2 * listIndices[gridSize]] - 21) * 2] = 1;
                                                                    stats[21][2 * listIndices[gridSize] + 1] = stats[21][2 * listIndices[gridSize] + 1] - 1;
                                                                }
                                                            }
                                                            else
                                                            {
                                                                if (stats[21][2 * listIndices[gridSize]] >= 0 && stats[21][2 * listIndices[gridSize]] <= 8 || stats[21][2 * listIndices[gridSize]] == 62)
                                                                {
                                                                    showMessageById(4);
                                                                }
                                                                else
                                                                {
                                                                    showDialog(0, 6);
                                                                }
                                                            }
                                                        }
                                                    }
                                                    else
                                                    {
                                                        showMessageById(3);
                                                    }
                                                }
                                            }
                                            else
                                            {
                                                gridSize = i1;
                                                bodyText = itemNames[stats[21][2 * listIndices[gridSize]] * 2 + 1];
                                            }
                                        }
                                    }
                                    if (confirmed && listIndices.length > 0)
                                    {
                                        confirmed = false;
                                    }
                                }
                                break;
                            case 4:
                                for (int l = 0; l < 5; l++)
                                {
                                    if (pointerX >= 91 + buttonRects[l][0] && pointerX <= 91 + buttonRects[l][0] + 30 && pointerY >= 91 + buttonRects[l][1] && pointerY <= 91 + buttonRects[l][1] + 30)
                                    {
                                        if (cursorRow == l)
                                        {
                                            if (confirmed)
                                            {
                                                confirmed = false;
                                            }
                                            else
                                            {
                                                equipSlot = cursorRow;
                                                gridSize = -1;
                                                busy = true;
                                                message = null;
                                                message = canvas.getText(2, 5);
                                                queueImage(4, 1);
                                            }
                                        }
                                        else
                                        {
                                            cursorRow = l;
                                        }
                                        break;
                                    }
                                }
                                break;
                            case 5:
                                if (listIndices != null)
                                {
                                    for (int i1 = 0; i1 < listIndices.length; i1++)
                                    {
                                        if (pointerY >= 70 + i1 * lineHeight + 52 && pointerY < 70 + (i1 + 1) * lineHeight + 52)
                                        {
                                            if (gridSize != i1)
                                            {
                                                gridSize = i1;
                                                bodyText = itemNames[(listIndices[gridSize] + 21) * 2 + 1] + "," + "经验:" + String.valueOf(stats[23][listIndices[gridSize]]) + "/" + String.valueOf(stats[16][listIndices[gridSize] * 2 + 1]);
                                            }
                                        }
                                    }
                                    if (confirmed && listIndices.length > 0)
                                    {
                                        confirmed = false;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            }
        }
    }

    private final void buildList(int mode) {
        int j = 0;
        // listMode records which filter built the current list; the mode 6 extra step below depends
        // on it.
        listMode = mode;
        scrollTop = 0;
        gridSize = 0;
        int k = 0;
        listIndices = null;
        switch (listMode)
        {
            case 0:
                for (int i = 0; i < 20; i++)
                {
                    if (stats[21][i * 2 + 1] > 0)
                    {
                        j++;
                    }
                }
                break;
            case 1:
                for (int i = 0; i < 20; i++)
                {
                    if (stats[21][i * 2 + 1] > 0 && stats[21][2 * i] >= eventTable[equipSlot][0] && stats[21][2 * i] <= eventTable[equipSlot][1])
                    {
                        j++;
                    }
                }
                break;
            case 2:
                for (int i = 0; i < eventTable.length; i++)
                {
                    if (eventTable[i][2] == 1)
                    {
                        for (int l = eventTable[i][0]; l <= eventTable[i][1]; l++)
                        {
                            if (itemTable[l][1] <= stats[15][0])
                            {
                                j++;
                            }
                        }
                    }
                }
                break;
            case 3:
                for (int i = 0; i < 20; i++)
                {
                    if (stats[21][i * 2 + 1] > 0 && (stats[21][2 * i] < eventTable[9][0] || stats[21][2 * i] > eventTable[9][1] || stats[21][2 * i] == 62))
                    {
                        j++;
                    }
                }
                break;
            case 4:
                for (int i = 0; i < 20; i++)
                {
                    if (stats[21][i * 2 + 1] > 0 && stats[21][2 * i] >= eventTable[11][0] && stats[21][2 * i] <= eventTable[11][1])
                    {
                        j++;
                    }
                }
                if (j <= 0)
                {
                    busy = false;
                    showMessageById(27);
                    return;
                }
                break;
            case 5:
            case 6:
                for (int i = 0; i < 4; i++)
                {
                    if (stats[16][2 * i] > 0)
                    {
                        j++;
                    }
                }
                break;
            case 7:
                for (int i = 0; i < 20; i++)
                {
                    if (stats[21][i * 2 + 1] > 0 && stats[21][2 * i] >= eventTable[6][0] && stats[21][2 * i] <= eventTable[6][1])
                    {
                        j++;
                    }
                }
                break;
            default:
                break;
        }
        if (j > 0)
        {
            listIndices = new int[j];
            k = 0;
            switch (listMode)
            {
                case 0:
                    for (int i = 0; i < 20; i++)
                    {
                        if (stats[21][i * 2 + 1] > 0)
                        {
                            listIndices[k] = i;
                            k++;
                        }
                    }
                    gridSize = 0;
                    bodyText = itemNames[stats[21][2 * listIndices[gridSize]] * 2 + 1];
                    break;
                case 1:
                    for (int i = 0; i < 20; i++)
                    {
                        if (stats[21][i * 2 + 1] > 0 && stats[21][2 * i] >= eventTable[equipSlot][0] && stats[21][2 * i] <= eventTable[equipSlot][1])
                        {
                            listIndices[k] = i;
                            k++;
                        }
                    }
                    gridSize = -1;
                    break;
                case 2:
                    for (int i = 0; i < eventTable.length; i++)
                    {
                        if (eventTable[i][2] == 1)
                        {
                            for (int l = eventTable[i][0]; l <= eventTable[i][1]; l++)
                            {
                                if (itemTable[l][1] <= stats[15][0])
                                {
                                    listIndices[k] = l;
                                    k++;
                                }
                            }
                        }
                    }
                    break;
                case 3:
                    for (int i = 0; i < 20; i++)
                    {
                        if (stats[21][i * 2 + 1] > 0 && (stats[21][2 * i] < eventTable[9][0] || stats[21][2 * i] > eventTable[9][1] || stats[21][2 * i] == 62))
                        {
                            listIndices[k] = i;
                            k++;
                        }
                    }
                    gridSize = 0;
                    bodyText = itemNames[stats[21][2 * listIndices[gridSize]] * 2] + "," + itemNames[stats[21][2 * listIndices[gridSize]] * 2 + 1];
                    break;
                case 4:
                    for (int i = 0; i < 20; i++)
                    {
                        if (stats[21][i * 2 + 1] > 0 && stats[21][2 * i] >= eventTable[11][0] && stats[21][2 * i] <= eventTable[11][1])
                        {
                            listIndices[k] = i;
                            k++;
                        }
                    }
                    break;
                case 5:
                case 6:
                    for (int i = 0; i < 4; i++)
                    {
                        if (stats[16][2 * i] > 0)
                        {
                            listIndices[k] = i;
                            k++;
                        }
                    }
                    gridSize = 0;
                    if (listMode == 6)
                    {
                        animBuffer = null;
                        animBuffer = new int[k];
                        for (int i = 0; i < k; i++)
                        {
                            animBuffer[i] = itemTable[listIndices[i] + 21][4] - 5 * stats[16][listIndices[i] * 2];
                        }
                    }
                    bodyText = itemNames[(listIndices[gridSize] + 21) * 2 + 1] + "," + "经验:" + String.valueOf(stats[23][listIndices[gridSize]]) + "/" + String.valueOf(stats[16][listIndices[gridSize] * 2 + 1]);
                    break;
                case 7:
                    for (int i = 0; i < 20; i++)
                    {
                        if (stats[21][i * 2 + 1] > 0 && stats[21][2 * i] >= eventTable[6][0] && stats[21][2 * i] <= eventTable[6][1])
                        {
                            listIndices[k] = i;
                            k++;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        else
        {
            gridSize = -1;
        }
    }

    private final void showDialog(int bonusValue, int textId) {
        amountLabel = null;
        amountLabel = canvas.getText(2, textId);
        actionPending = true;
        this.bonusValue = bonusValue;
        amount = 1;
        buttonFocus = 3;
        if (bonusValue == 2)
        {
            itemDescription = itemNames[2 * listIndices[gridSize] + 1];
        }
        else
        {
            itemDescription = itemNames[stats[21][listIndices[gridSize] * 2] * 2 + 1];
        }
    }

	private int charIndex3;
	
	
	
		private void handleSelect(boolean menu)
	{
		switch(command)
		{
			case 0://left
				switch(bonusValue)
				{		
					case 1:
						if(buttonFocus==0)
						{
						}else if(buttonFocus==1)
						{
							buttonFocus=3;
						}else
						{
							buttonFocus=buttonFocus-1;
						}
						break;
					case 2://from store
						if(buttonFocus==0)
						{
							if(amount<50)
							amount=amount+1;
						}else if(buttonFocus==1)
						{
							buttonFocus=3;
						}else{
							if(buttonFocus==3)
							buttonFocus=1;
						}
						break;
					default:
						if(buttonFocus==0)
						{
							if(amount<(stats[21][listIndices[gridSize]*2+1]))
							amount=amount+1;
						}else if(buttonFocus==1)
						{
							buttonFocus=3;
						}else{
							if(buttonFocus==3)
							buttonFocus=1;
						}
						break;
				}
				break;
			case 1://right
				switch(bonusValue)
				{	
					case 1:
						if(buttonFocus==0)
						{
						}else if(buttonFocus==3)
						{
							buttonFocus=1;
						}else{
							buttonFocus=buttonFocus+1;
						}
						break;
						
					default:
						if(buttonFocus==0)
						{
							if(amount>1)
							amount=amount-1;
						}else if(buttonFocus==3)
						{
							buttonFocus=1;
						}else{
							if(buttonFocus==1)
							buttonFocus=3;
						}
						break;
				}
				break;
			case 2://up
			case 3://down
				if(bonusValue==2||bonusValue==3)
				{
					if(buttonFocus==0)
					{
						buttonFocus=3;
					}else{
						buttonFocus=0;
					}
				}
				break;
			case 4://middle
				applyAction();
			break;
			case 5://return
				actionPending=false;
				break;
			default:
				if(menu==true) //pointer pressed on the dialog
				{
					if(pointerY>=((screenHeight-2)-(3*(lineHeight))>>1)+2*lineHeight&&pointerY<=((screenHeight-2)-(3*(lineHeight))>>1)+3*lineHeight)
					{
						//a second press on the focused button applies it
						if(pointerX>=(((screenWidth)+(8*charWidth))>>1)-2*charWidth-2&&pointerX<=(((screenWidth)+(8*charWidth))>>1))
						{
							if(buttonFocus==1)
							{
								applyAction();
							}else{
								buttonFocus=1;
							}
						}else if(pointerX>=(((screenWidth)-(2*charWidth))>>1)&&pointerX<=(((screenWidth)-(2*charWidth))>>1)+2*charWidth)
						{
							if(bonusValue==1)
							{
								if(buttonFocus==2)
								{
									applyAction();
								}else{
									buttonFocus=2;
								}
							}
						}else if(pointerX>=(((screenWidth)-(8*charWidth))>>1)+2&&pointerX<=(((screenWidth)-(8*charWidth))>>1)+2+(2*charWidth))
						{
							if(buttonFocus==3)
							{
								applyAction();
							}else{
								buttonFocus=3;
							}
						}
					}
					else if((bonusValue==2||bonusValue==3)&&pointerY>=((screenHeight-2)-(3*(lineHeight))>>1)+lineHeight&&pointerY<=((screenHeight-2)-(3*(lineHeight))>>1)+2*lineHeight)
					{
						if(pointerX>=(((screenWidth)-(8*charWidth))>>1)+4+(font.stringWidth(amountLabel))-2&&pointerX<=(((screenWidth)-(8*charWidth))>>1)+4+(font.stringWidth(amountLabel))+5)//press button -
						{
							if(amount>1)
							amount=amount-1;
						}
							
						if(pointerX>=(((screenWidth)-(8*charWidth))>>1)+12+(font.stringWidth(amountLabel))+(font.stringWidth(String.valueOf(amount)))-2&&pointerX<=(((screenWidth)-(8*charWidth))>>1)+12+(font.stringWidth(amountLabel))+(font.stringWidth(String.valueOf(amount)))+5)//press button +
						{
							if(bonusValue==2)//from store
							{
								if(amount<50)
								amount=amount+1;
							}else if(bonusValue==3)
							{
								if(amount<stats[21][(listIndices[gridSize])*2+1])
								amount=amount+1;
							}
						}
					}
				}
			break;
		}
	}
	
	
	private final void applyAction()
	{
		switch(buttonFocus)
		{
			case 1:
				actionPending=false;
				break;
			case 2:
				stats[21][(listIndices[gridSize])*2+1]-=amount;
				actionPending=false;
				break;
			case 3:
				actionPending=false;
				switch(bonusValue)
				{
					case 0:
						stats[21][(listIndices[gridSize])*2+1]-=amount;
						break;
					case 1:
						switch(itemTable[stats[21][(listIndices[gridSize])*2]][0])
						{
							case 6:
							case 8:
							{
								int attr=itemTable[stats[21][(listIndices[gridSize])*2]][3];
								int gain=itemTable[stats[21][(listIndices[gridSize])*2]][4];
								if(stats[attr][0]+amount*gain<=stats[attr][1])
								{
									stats[attr][0]+=amount*gain;
								}else
								{
									stats[attr][0]=stats[attr][1];
								}
								stats[21][(listIndices[gridSize])*2+1]-=amount;
								break;
							}
							case 7:
							{
								int attr=itemTable[stats[21][(listIndices[gridSize])*2]][3];
								int gain=itemTable[stats[21][(listIndices[gridSize])*2]][4];
								stats[attr][1]+=amount*gain;
								stats[21][(listIndices[gridSize])*2+1]-=amount;
								break;
							}
						}
						break;
					case 2://buy
						if(itemTable[listIndices[gridSize]][2]*amount<=stats[8][0])
						{
							actionPending=false;
							if(addEffect(listIndices[gridSize],amount))
							{
								stats[8][0]-=itemTable[listIndices[gridSize]][2]*amount;
								showMessageById(17);
								message=new StringBuffer().append(canvas.getText(2,15)).append(String.valueOf(stats[8][0])).toString();
							}
						}else
						{
							showMessageById(19);
						}
						break;
					case 3://sell
						stats[21][2*(listIndices[gridSize])+1]-=amount;
						stats[8][0]+=(itemTable[stats[21][2*(listIndices[gridSize])]][2]>>1)*amount;
						message=new StringBuffer().append(canvas.getText(2,15)).append(String.valueOf(stats[8][0])).toString();
						showMessageById(16);
						break;
					case 4:
					{
						int attr=itemTable[stats[21][(listIndices[gridSize])*2]][3];
						int gain=itemTable[stats[21][(listIndices[gridSize])*2]][4];
						String names=canvas.getText(1,3);
						if(stats[attr][0]+amount*gain<=stats[attr][1])
						{
							stats[attr][0]+=amount*gain;
						}else
						{
							stats[attr][0]=stats[attr][1];
						}
						showMessage(new StringBuffer().append(names.substring(attr*2,2*(attr+1))).append("增加").toString());
						queueImage(4,listMode);
						stats[21][(listIndices[gridSize])*2+1]-=amount;
						break;
					}
				}
				break;
		}
	}
	
	
	private final void handleNavigate(boolean isStart)
	{
		switch(command)
		{
			case 2://up
				if(listIndices!=null)
				{
					switch(listMode)
					{
						case 1:
							if(gridSize>-1)
							{
								gridSize=gridSize-1;
							}else
							{
								gridSize=listIndices.length-1;
							}
							break;
						default://list inventory
							if(gridSize==scrollTop)
							{
								if(gridSize>0) //only show 6 records
								{
									gridSize=gridSize-1;
									scrollTop=scrollTop-1;
								}
							}else
							{
								gridSize=gridSize-1;
							}
							break;
					}	
				}
				break;
			case 3://down
				if(listIndices!=null)
				{
					switch(listMode)
					{
						case 1:
							if(gridSize<listIndices.length-1)
							{
								gridSize=gridSize+1;
							}else
							{
								gridSize=-1;
							}
							break;
						default://list inventory
							if(gridSize-scrollTop==5) //only show 6 records
							{
								if(gridSize<listIndices.length-1)
								{
									gridSize=gridSize+1;
									scrollTop=scrollTop+1;
								}
							}else
							{
								if(gridSize<listIndices.length-1)
								{
									gridSize=gridSize+1;
								}
							}
							break;
					}
				}
				break;
			case 4://middle
				confirmSelection();
			break;
			case 5://return
				busy=false;
				break;
			default:
				if(isStart==true) //pointer pressed on the list
				{
					if(pointerX>=50&&pointerX<=screenWidth-50)
					{
						if(pointerY>=(((screenHeight-8*lineHeight+2)>>1))&&pointerY<=(((screenHeight-8*lineHeight+2)>>1)+8*lineHeight+7))
						{
							switch(listMode)
							{
								case 1://change equipment
									if(pointerY>=(((screenHeight-8*lineHeight+2)>>1))+lineHeight+2&&pointerY<=(((screenHeight-8*lineHeight+2)>>1)+2*lineHeight+2))
									{
										if(gridSize==-1)
										{
											confirmSelection();
										}else
										{
											gridSize=-1;
										}
										
									}else if(listIndices!=null)
									{
										for(int i=0;i<listIndices.length;i++)
										{
											if(pointerY>=((((screenHeight-8*lineHeight+2)>>1))+2*lineHeight+2+i*lineHeight)&&pointerY<=((((screenHeight-8*lineHeight+2)>>1))+3*lineHeight+2+i*lineHeight))
											{
												if(i==gridSize)
												{
													confirmSelection();
												}else
												{
													gridSize=i;
												}
												break;
											}
										}
									}
									break;
								default://show inventory
									if(listIndices!=null)
									{
										if(pointerX>=(screenWidth-50)-8&&pointerX<=screenWidth-50)//scroll bar
										{
											if(pointerY>=(((screenHeight-8*lineHeight+2)>>1)-6+2*lineHeight)&&pointerY<=(((screenHeight-8*lineHeight+2)>>1)+2+2*lineHeight))//arrow up
											{											
												if(scrollTop>0)
												{
													scrollTop=scrollTop-1;
													if(gridSize-scrollTop==6) //only show 6 records
													{
														gridSize=gridSize-1;
														
													}
												}
												break;
											}else if(pointerY>=(((screenHeight-8*lineHeight+2)>>1)+2+8*lineHeight)&&pointerY<=(((screenHeight-8*lineHeight+2)>>1)+2+8*lineHeight+8))//arrow down
											{												
												if(scrollTop+6<listIndices.length)
												{
													scrollTop=scrollTop+1;
													if(gridSize<scrollTop)
													{
														gridSize=gridSize+1;
													}
												}
												break;
											}else if(pointerY<(((screenHeight-8*lineHeight+2)>>1)+2+8*lineHeight)&&pointerY>(((screenHeight-8*lineHeight+2)>>1)+2+2*lineHeight)) //slider
											{
												if(listIndices.length>6)
												{
													int element=((listIndices.length*(pointerY-((screenHeight-8*lineHeight+2)>>1)-2*lineHeight-2))/(6*lineHeight));
														if(element>=0&&element<listIndices.length)
														{
															gridSize=element;
															scrollTop=element;
														}
												}
												break;
											}
											
										}else
										{
											for(int i=scrollTop;i<listIndices.length&&i-scrollTop<6;i++) //only show 6 records
											{
												if(pointerY>=(((screenHeight-8*lineHeight+2)>>1)+2*lineHeight+2+(i-scrollTop)*lineHeight)&&pointerY<=(((screenHeight-8*lineHeight+2)>>1)+3*lineHeight+2+(i-scrollTop)*lineHeight))
												{
													if(i==gridSize)
													{
														confirmSelection();
													}else{
														gridSize=i;
													}
													break;
												}
											}
										}
									}
									break;
							}
						}else{
							busy=false;
						}
					}else{
						busy=false;
					}
				}
			break;
		}
		
	}
	
	
	private final void confirmSelection()
	{
		switch(listMode)
		{
			case 1://change equipment
				if(gridSize==-1)
				{
					if(stats[20][equipSlot]>0)
					{
						if(addEffect(stats[20][equipSlot],1))
						{
							stats[20][equipSlot]=-1; //empty slot
							gridSize=-1;
							queueImage(4,listMode);
						}	
							
					}else
					{
						showMessageById(13);
						busy=false;
					}
				}else{
					if(stats[21][(listIndices[gridSize])*2+1]>1) //more than one stacked in the backpack
					{
						if(stats[20][equipSlot]>=0)
						{
							addEffect(stats[20][equipSlot],1);
						}
						stats[20][equipSlot]=stats[21][(listIndices[gridSize])*2];
						stats[21][(listIndices[gridSize])*2+1]=stats[21][(listIndices[gridSize])*2+1]-1;//backpack minus 1
					}else
					{
						int equip=stats[20][equipSlot];
						stats[20][equipSlot]=stats[21][(listIndices[gridSize])*2];
						stats[21][(listIndices[gridSize])*2+1]=stats[21][(listIndices[gridSize])*2+1]-1;
						if(equip>=0)
						{
							addEffect(equip,1);	
						}
					}
					gridSize=-1;	
					queueImage(4,listMode);
				}
				break;
			case 2:
				if(gridSize>=0)
				{
					showDialog(2,18);
				}
				break;
			case 3:
				if(gridSize>=0&&listIndices!=null)
				{
					if(stats[21][(listIndices[gridSize])*2+1]>0)
					{
						showDialog(3,14);
					}else
						showMessageById(3);
				}
				break;
			case 4:
				busy=false;
				screenState2=6;
				currentItemId=listIndices[gridSize];
				resolveEvent(3);
				runScriptCommand();
				break;
			case 5:
				busy=false;
				screenState2=6;
				currentItemId=listIndices[gridSize];
				resolveEvent(13);
				runScriptCommand();
				break;
			case 6:
				currentItemId=listIndices[gridSize];
				busy=false;
				int price=itemTable[currentItemId+21][4];
				if(stats[1][0]<price-5*stats[16][(currentItemId)*2])
				{
					battleState[12]=0;
					showMessageById(8);
				}else{
					battleState[12]=currentItemId+6;
					stats[1][0]=stats[1][0]-(price-5*stats[16][(currentItemId)*2]);
				}
				break;
			case 7:
				if(gridSize>=0&&listIndices!=null)
				{
					showDialog(4,0);
				}
				break;
		}
	}
	
	
	private final void changeState(int code)
	{
		screenState2=6;
		switch(code)
		{			
			case 0:
			case 4:
			case 5:
			case 8:
			case 14:
				resolveEvent(code);
				runScriptCommand();
				break;
			case 1://main menu
				screenState2=7;
				openMenu();
				break;
			case 3:
				cursorRow=0;
				screenState2=5;
				break;
			case 2:
				frameCount=2;
				break;
			case 6:
				if(hour<9)
				{
					if(stats[17][11]<2)
					{
						showMessageById(9);
					}else if(day<stats[19][0])
					{
						showMessageById(12);
					}else
					{
						// Below level 9 the step from stats[19][0] must be a multiple of 3: with
						// stats[19][0] at 10, day 16 passes and 17 shows message 12. Level 9
						// and above skips every check.
						if(((day-stats[19][0])%3==0))
						{
							if(hour>=4&&hour<=5)
							{
								activeIndex=7;
								advanceTime(0,0);
								formatTime();
								changePlace();	
								if(canTrigger(-1))
								{
									runScriptCommand();
								}else
								{
									currentIndex=findTriggerIndex();
									if(currentIndex>=0) checkEntry();
								}
								fadeOut=true;
								fadeHeight=32;
								
							}else if(hour<4)
							{
								showMessageById(10);
								
							}else
							{
								showMessageById(11);
							}
					
						}else{
							showMessageById(12);
						}
					}
				}else
				{
					activeIndex=7;
					advanceTime(0,0);
					formatTime();
					changePlace();	
					
					if(canTrigger(-1))
					{
						runScriptCommand();
					}else
					{
						currentIndex=findTriggerIndex();
						if(currentIndex>=0) checkEntry();
					}
					fadeOut=true;
					fadeHeight=32;
				}
				break;
			case 7:
				resolveEvent(code);
				runScriptCommand();
				break;
			case 9:
				gridSize=0;
				busy=true;
				message=null;
				message=new StringBuffer().append(canvas.getText(2,15)).append(String.valueOf(stats[8][0])).toString();
				queueImage(4,2);
				screenState2=6;
				
				break;
			case 10:
				gridSize=0;
				busy=true;
				message=null;
				message=new StringBuffer().append(canvas.getText(2,15)).append(String.valueOf(stats[8][0])).toString();
				queueImage(4,3);
				screenState2=6;
				
				break;
			case 16:
				if(canTrigger(code))
				{
					runScriptCommand();
				}else
				{
					resolveEvent(code);
					runScriptCommand();
				}
				
				break;
			case 11:
				// canTrigger(11) is only called when day is 92; if it then holds,
				// handleEvent is skipped, but the script always runs.
				if(day==92&&canTrigger(11))
				{
				}else
				{
					resolveEvent(code);
				}
				runScriptCommand();
				
				break;
			case 12:
				if(canTrigger(code))
				{
					
				}else
				{
					resolveEvent(code);
				}
				
				runScriptCommand();
				
				break;			
			case 15:
				screenState2=6;
				gridSize=0;
				busy=true;
				message=null;
				message=canvas.getText(2,6);
				queueImage(4,4);
				
				break;
			case 13:
				if(hasAnyStock())
				{
					equipSlot=1;
					gridSize=0;
					busy=true;
					message=null;
					message=canvas.getText(2,6);
					queueImage(4,5);
					
				}else{
					showMessageById(7);
				}
				
				break;			
		}
		
		
		
	}
	
	
	private boolean hasAnyStock()
	{
		for(int i=0;i<=3;i++)
		{
			if(stats[16][(i)*2]>0)
			{
				return true;
			}
		}
		return false;
	}
	
	
	
	
	private void openMenu()
	{
		barImage=null;
		// The previous place value moves into activeIndex and place is marked empty with -1.
		activeIndex=place;
		place=-1;
		cursorRow=1;
		infoType=1;
		queueImage(5,7);
		queueImage(6,12);
		confirmed=true;
		buildText();
		exitFlag=false;
		
	}
	
	
	private final void buildText()
	{
		headline=null;
		headline=new StringBuffer().append(codeText.substring(0,2)).append("(").append(String.valueOf(stats[15][0])).append("级)").toString();
		String data3=canvas.getText(1,3);
		StringBuffer sb=new StringBuffer("");
		pageStart=-1;
		switch(infoType)
		{
			case 1:
				for(int i=2;i<9;i++)
				{						
					sb.append("\n1").append(data3.substring(2*i,2*(i+1))).append(":\n4").append(stats[i][0]);
					if(i<8)
					{
						sb.append("/").append(stats[i][1]).append("\n0");
					}
				}
				bodyText=null;
				bodyText=new String(sb);
				confirmed=true;
				break;
			case 2:
				for(int i=0;i<=1;i++)
				{						
					sb.append("\n1").append(data3.substring(2*i,2*(i+1))).append(":\n4").append(stats[i][0]).append("/").append(stats[i][1]).append("\n0");
				}
				if(cursorRow<10||cursorRow>14)
				{
					cursorRow=10;
				}
				
				for(int i=10;i<=14;i++)
				{
					sb.append("\n1").append(data3.substring(2*i,2*(i+1))).append(":");
					if(i<14)
					{
						sb.append("\n4").append(stats[i][0]).append("\n0");
					}else
					{
						sb.append("\n5").append(stats[i][0]);
					}
					
				}
				bodyText=null;
				bodyText=new String(sb);
				break;
			case 3:
				descriptions=null;
				queueImage(4,0);
				break;
			case 4:
				bodyText=null;
				buttonRects=(int[][])null;
				buttonRects=loadTable(0);
				cursorRow=0;
				break;
			case 5:
				descriptions=null;
				queueImage(4,5);
				break;
		}
		sb=null;
			
	}
	private final void refreshHotspots()
	{
		for(int i=0;i<activeTable.length;i++)
		{
			if(activeTable[i][0]==3||activeTable[i][0]==1)
			{
				if(matchesEvent(activeTable[i][1]))
				{
					activeTable[i][0]=1;
				}else{
					activeTable[i][0]=0;
				}
			}
		}
	}
	
	private final void updateSprites()
	{
		for(int i=0;i<cellStates.length;i++)
		{
			if(cellStates[i][0]>6)
			{
				cellStates[i][0]--;
			}else if(cellStates[i][0]==6)
			{
				cellStates[i][0]=0;
			}
		}
	}
	
	
	
	
	public final void handlePointer() 
	{
		for(int j=0;j<activeTable.length;j++)
		{
			if(activeTable[j][0]==1)
			{
				if(pointerX+5>=cellStates[(activeTable[j][1])][2]&&pointerX-5<=cellStates[(activeTable[j][1])][2]+activeTable[j][2]&&pointerY+5>=cellStates[(activeTable[j][1])][3]&&pointerY-5<=cellStates[(activeTable[j][1])][3]+activeTable[j][3])
				{
					currentIndex=activeTable[j][1];
					if(cellStates[(activeTable[j][1])][4]==1)
					{
						activeTable[j][0]=1;
					}else if(cellStates[(activeTable[j][1])][4]==2)
					{
						activeTable[j][0]=3;
					}else{
						activeTable[j][0]=0;
					}
					applyStage();
					runScriptCommand();
					return;
				}
			}
		}
		if(pointerX>=187&&pointerX<=218&&pointerY>=262&&pointerY<=299) //fixed button area
		{
			cursorRow=0;
			updateParticles();
			screenState2=4;
			return;
		}
		showMessageById(21);
	}
	
	
	private final void drawBackground(Graphics g)
	{
		int bottomHeight=(2*lineHeight+15);
		int columnWidth=130;
		int columns=(screenWidth-50)/10;
		for(int i=0;i<columns;i++)
		{
			drawClipped(tileImage,0,10,10,5,45+i*10,(screenHeight-bottomHeight-76));
		}
		int rows=columnWidth/10;
		for(int j=0;j<rows;j++)
		{
			drawClipped(tileImage,10,0,5,10,45,65+j*10+52);
		}
		
		
    }
	
	
	private final void drawClipped(Image image,int x,int y,int width, int height, int destX,int destY) {
        canvas.graphics.setClip(destX, destY, width, height);
        canvas.graphics.drawImage(image, destX - x, destY - y, 0);
        canvas.graphics.setClip(0, 0, screenWidth, screenHeight);
        
    }
    
	
	public final void drawIcon(Graphics g,int x,int y)
	{
		canvas.drawImagePart(tileImage,0,20,30,9,0,x,y);	
	}

	

    private int auxCounter;
    private String timeText;
    private int[] auxValues;
    private int auxState;

    public final void drawPointer(Graphics graphics, int x, int y) {
        canvas.drawImagePart(tileImage, 11, 10, 7, 4, 0, x, y);
    }

    private final void drawTabButtons(Graphics graphics) {
        drawFilledBorder(graphics, menuLeft, buttonY, panelWidth, 70 + (lineHeight << 1), 0);
        for (int i = 0; i < 6; ++i) {
            graphics.setColor(255, 255, 255);
            if (i == cursorRow) {
                graphics.setColor(255, 255, 0);
            }
            if (i <= 2) {
                // (cellWidth - 30) >> 1 centres the 30 px icon in a cell cellWidth wide. For
                // example, cellWidth 40 gives a 5 px inset. Cells step by cellWidth + 3.
                canvas.drawImagePart(bannerImage, i * 30, 0, 30, 30, 0, menuLeft + 3 + i * (cellWidth + 3) + (cellWidth - 30 >> 1), buttonY + 2 + lineHeight);
                graphics.drawString(dialogText.substring(i * 3, 3 * (i + 1)), menuLeft + 3 + i * (cellWidth + 3) + (cellWidth - font.stringWidth(dialogText.substring(i * 3, 3 * (i + 1))) >> 1), buttonY + 2, 0);
                if (i == cursorRow) {
                    graphics.drawRect(menuLeft + 2 + i * (cellWidth + 3) + (cellWidth - 30 >> 1), buttonY + 1 + lineHeight, 32, 32);
                    for (int j = 0; j < auxTable.length; ++j) {
                        canvas.drawImagePart(tileImage, 15 + auxTable[j][2] * 5, 14, 5, 5, 0, menuLeft + 3 + i * (cellWidth + 3) + (cellWidth - 30 >> 1) + auxTable[j][0] - 4, buttonY + 2 + lineHeight + auxTable[j][1] - 4);
                    }
                }
            } else {
                canvas.drawImagePart(bannerImage, i * 30, 0, 30, 30, 0, menuLeft + 3 + (i - 3) * (cellWidth + 3) + (cellWidth - 30 >> 1), buttonY + 30 + (2 + lineHeight << 1));
                graphics.drawString(dialogText.substring(i * 3, 3 * (i + 1)), menuLeft + 3 + (i - 3) * (cellWidth + 3) + (cellWidth - font.stringWidth(dialogText.substring(i * 3, 3 * (i + 1))) >> 1), buttonY + 34 + lineHeight, 0);
                if (i == cursorRow) {
                    graphics.drawRect(menuLeft + 2 + (i - 3) * (cellWidth + 3) + (cellWidth - 30 >> 1), buttonY + 29 + (2 + lineHeight << 1), 32, 32);
                    for (int j = 0; j < auxTable.length; ++j) {
                        canvas.drawImagePart(tileImage, 15 + auxTable[j][2] * 5, 14, 5, 5, 0, menuLeft + 3 + (i - 3) * (cellWidth + 3) + (cellWidth - 30 >> 1) + auxTable[j][0] - 4, buttonY + 30 + (2 + lineHeight << 1) + auxTable[j][1] - 4);
                    }
                }
            }
        }
    }

    private void drawBattleHud(Graphics g) {
        g.setFont(font);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(barImage, 0, screenHeight - barImage.getHeight() >> 1, 0);
        g.setColor(102, 204, 255);
        // The highlight steps by 13 from x 1, as the outlines do, so values 0 to 3 land on the
        // four outlined cells.
        g.fillRect(1 + (battleState[13] * 13) , 203, 14, 15);
        g.setColor(0, 0, 0);
        for (int i = 0; i < 4; ++i) {
            g.drawRect(1 + i * 13, 203, 14, 15);
        }
        canvas.drawImagePart(backdrop, branchTable[battleState[3]][1] + battleState[4] * branchTable[battleState[3]][0], 0, branchTable[battleState[3]][0], 52, 0, battleState[1], battleState[2] - 52);
        canvas.drawImagePart(battleSheet, buttonRects[battleState[9] + battleState[10]][2], buttonRects[battleState[9] + battleState[10]][3], buttonRects[battleState[9] + battleState[10]][0], buttonRects[battleState[9] + battleState[10]][1], 0, battleState[7] - buttonRects[battleState[9] + battleState[10]][0], battleState[8] - buttonRects[battleState[9] + battleState[10]][1]);
        canvas.drawImagePart(buttonImage, 92, 22, 47, 13, 0, 3, 203);
        g.fillRect(2, (screenHeight - barImage.getHeight()>> 1) + 2, 52, 6);
        g.fillRect(2, (screenHeight - barImage.getHeight()>> 1) + 10, 52, 6);
        g.setColor(255, 0, 0);
        g.fillRect(3, (screenHeight - barImage.getHeight()>> 1) + 3, stats[2][0] * 50 / stats[2][1], 4);
        g.setColor(0, 0, 255);
        g.fillRect(3, (screenHeight - barImage.getHeight()>> 1) + 11, stats[1][0] * 50 / stats[1][1], 4);
        g.setColor(147, 97, 37);
        g.drawString(heroLabel, screenWidth - font.stringWidth(heroLabel), 215 - font.getHeight(), 0);
        g.setColor(0, 0, 0);
        g.fillRect(screenWidth - 54, (screenHeight - barImage.getHeight()>> 1) + 2, 52, 6);
        g.setColor(255, 0, 0);
        g.fillRect(screenWidth - 53, (screenHeight - barImage.getHeight()>> 1) + 3, battleState[11] * 50 / battleState[22], 4);
        if (battleState[0] == 0 && (battleState[12] == 1 || battleState[12] == 6) && battleState[3] == 3) {
            canvas.drawImagePart(buttonImage, 32, 0, 24, 26, 0, battleState[1] - 22, battleState[2] - 55);
        }
        for (int i = 0; i < effectList.length; ++i) {
            if (effectList[i][0] == 1) {
                if (battleState[0] == 0) {
                    switch (effectTemplates[effectList[i][2]][5]) {
                        case 1:
                            canvas.drawImagePart(buttonImage, effectTemplates[effectList[i][2]][2] + (effectList[i][7] * effectTemplates[effectList[i][2]][0]), effectTemplates[effectList[i][2]][3], effectTemplates[effectList[i][2]][0], effectTemplates[effectList[i][2]][1], 0, effectList[i][3], effectList[i][4]);
                            break;
                        case 2:
                            canvas.drawImagePart(buttonImage, effectTemplates[effectList[i][2]][2], effectTemplates[effectList[i][2]][3] + (effectList[i][7] * effectTemplates[effectList[i][2]][1]), effectTemplates[effectList[i][2]][0], effectTemplates[effectList[i][2]][1], 0, effectList[i][3], effectList[i][4]);
                            break;
                        case 3:
                            g.setColor(1, 92, 219);
                            g.fillRect(effectList[i][3] + 25, effectList[i][4] + 4, 90, 12);
                            g.setColor(155, 197, 255);
                            g.fillRect(effectList[i][3] + 25, effectList[i][4] + 7, 90, 7);
                            g.setColor(255, 255, 255);
                            g.fillRect(effectList[i][3] + 25, effectList[i][4] + 9, 90, 3);
                            canvas.drawImagePart(buttonImage, effectTemplates[effectList[i][2]][2], effectTemplates[effectList[i][2]][3], effectTemplates[effectList[i][2]][0], effectTemplates[effectList[i][2]][1], 0, effectList[i][3], effectList[i][4]);
                            break;
                        default:
                            canvas.drawImagePart(buttonImage, effectTemplates[effectList[i][2]][2], effectTemplates[effectList[i][2]][3], effectTemplates[effectList[i][2]][0], effectTemplates[effectList[i][2]][1], 0, effectList[i][3], effectList[i][4]);
                    }
                } else {
                    // Layouts when battleState[0] is nonzero, read from battleSheet. This switch
                    // has no case 3, so mode 3 draws only the single frame.
                    switch (effectTemplates[effectList[i][2]][5]) {
                        case 1:
                            canvas.drawImagePart(battleSheet, effectTemplates[effectList[i][2]][2] + (effectList[i][7] * effectTemplates[effectList[i][2]][0]), effectTemplates[effectList[i][2]][3], effectTemplates[effectList[i][2]][0], effectTemplates[effectList[i][2]][1], 0, effectList[i][3], effectList[i][4]);
                            break;
                        case 2:
                            canvas.drawImagePart(battleSheet, effectTemplates[effectList[i][2]][2], effectTemplates[effectList[i][2]][3] + (effectList[i][7] * effectTemplates[effectList[i][2]][1]), effectTemplates[effectList[i][2]][0], effectTemplates[effectList[i][2]][1], 0, effectList[i][3], effectList[i][4]);
                            break;
                        default:
                            canvas.drawImagePart(battleSheet, effectTemplates[effectList[i][2]][2], effectTemplates[effectList[i][2]][3], effectTemplates[effectList[i][2]][0], effectTemplates[effectList[i][2]][1], 0, effectList[i][3], effectList[i][4]);
                    }
                }
            }
        }
        if (cooldowns[0] == 1) {
            for (int i = 0; i < 8; ++i) {
                canvas.drawImagePart(buttonImage, 37, 28, 5, 5, 0, enemyRows[i][2], enemyRows[i][3]);
            }
        }
        for (int i = 0; i < enemyTable.length; ++i) {
            if (enemyTable[i][0] == 1) {
                switch (enemyTable[i][3]) {
                    case 0:
                        g.setColor(255, 0, 0);
                        break;
                    case 1:
                        g.setColor(204, 51, 255);
                        break;
                }
                g.drawString(descriptions[i], enemyTable[i][1], enemyTable[i][2] - (enemyTable[i][4] << 1), 0);
            }
        }
        if (battleState[21] == 2) {
            g.setColor(255, 255, 255);
            if (battleState[14] % 4 >= 2) {
                g.drawString(headline, screenWidth - font.stringWidth(headline) >> 1, screenHeight - font.getHeight() >> 1, 0);
            }
        }
    }

    private final void drawSubMenu(Graphics graphics) {
        graphics.drawImage(backgroundImage2, 0, 0, 0);
        graphics.drawImage(footerImage, 0, screenHeight - footerImage.getHeight(), 0);
        canvas.drawImagePart(frameSheet, 16 * activeIndex, 0, 16, 50, 0, 30, screenHeight - footerImage.getHeight() + 13);
        graphics.setColor(255, 255, 255);
        graphics.drawString(dateText, screenWidth - font.stringWidth(dateText) >> 1, screenHeight - footerImage.getHeight() + 20, 0);
        graphics.drawString(timeText, screenWidth - font.stringWidth(timeText) >> 1, screenHeight - footerImage.getHeight() + 20 + lineHeight, 0);
        canvas.drawImagePart(frameSheet, 128, 0, 16, 50, 0, 192, screenHeight - footerImage.getHeight() + 13);
        drawFilledBorder(graphics, 5, 57, screenWidth - 10, 190, 1);
        canvas.drawImagePart(portraitImage, 0, 0, 41, 60, 0, 8, 60);
        graphics.setColor(255, 255, 255);
        graphics.drawRect(7, 59, 41, 60);
        graphics.setColor(0, 0, 0);
        graphics.drawRect(6, 58, 41, 60);
        graphics.drawString(headline, 51, 62, 0);
        for (int i = 1; i <= 5; ++i) {
            if (confirmed && i == infoType) {
                graphics.setColor(98, 176, 255);
                graphics.fillRect(6, 70 + (i - 1) * lineHeight - 1 + 52, (charWidth << 1) + 4, font.getHeight() + 2);
            }
            graphics.setColor(0, 0, 0);
            graphics.drawString(codeText.substring(i << 1, i + 1 << 1), 7, 70 + (i - 1) * lineHeight + 52, 0);
        }
        switch (infoType) {
            case 1:
                drawWrappedText(graphics, 51, 87, screenWidth - 41 - 15, 10);
                break;
            case 2:
                if (!confirmed) {
                    graphics.setColor(98, 176, 255);
                    graphics.fillRect(51, 35 + (cursorRow - 8) * lineHeight - 1 + 52, charWidth * 6, lineHeight);
                    if (stats[14][0] > 0) {
                        graphics.setColor(255, 255, 0);
                        graphics.drawString("+", 52 + font.stringWidth("\u529b\u91cf:100"), 35 + (cursorRow - 8) * lineHeight - 1 + 52, 0);
                    }
                }
                drawWrappedText(graphics, 51, 87, screenWidth - 41 - 15, 10);
                break;
            case 3:
                graphics.setColor(72, 130, 29);
                graphics.drawString(codeText.substring(12, 14), 50, 70 - lineHeight - 2 + 52, 0);
                graphics.drawString(codeText.substring(14, 16), 54 + (charWidth << 2), 70 - lineHeight - 2 + 52, 0);
                if (gridSize >= 0) {
                    for (int row = scrollTop; row < listIndices.length && row - scrollTop < visibleRows; ++row) {
                        graphics.setColor(0, 0, 0);
                        if (row == gridSize && !confirmed) {
                            graphics.setColor(98, 176, 255);
                            graphics.fillRect(50, 70 + (row - scrollTop) * lineHeight - 1 + 52, 90, lineHeight);
                            graphics.setColor(0, 0, 0);
                            drawWrappedText(graphics, 51, screenHeight - (lineHeight << 1) - 7 - 76, screenWidth - 56, 2);
                        }
                        graphics.drawString(itemNames[2 * stats[21][listIndices[row] * 2]], 50, 70 + (row - scrollTop) * lineHeight + 52, 0);
                        graphics.drawString(String.valueOf(stats[21][listIndices[row] * 2 + 1]), 54 + (charWidth << 2), 70 + (row - scrollTop) * lineHeight + 52, 0);
                    }
                    // scroll bar when the list is longer than the visible rows
                    if (listIndices.length > visibleRows) {
                        if (scrollTop > 0) {
                            canvas.drawImagePart(tileImage, 20, 0, 7, 5, 0, screenWidth - 12, 117);
                        }
                        graphics.setColor(233, 199, 122);
                        graphics.fillRect(screenWidth - 12, 122, 7, screenHeight - (lineHeight << 1) - 210);
                        graphics.setColor(221, 170, 74);
                        graphics.fillRect(screenWidth - 11, 122 + gridSize * (screenHeight - (lineHeight << 1) - 210) / listIndices.length, 5, 70 / listIndices.length);
                        graphics.setColor(255, 255, 255);
                        graphics.drawLine(screenWidth - 12, 122 + gridSize * (screenHeight - (lineHeight << 1) - 210) / listIndices.length, screenWidth - 6, 122 + gridSize * (screenHeight - (lineHeight << 1) - 210) / listIndices.length);
                        graphics.drawLine(screenWidth - 12, 122 + gridSize * (screenHeight - (lineHeight << 1) - 210) / listIndices.length, screenWidth - 12, 122 + (gridSize + 1) * (screenHeight - (lineHeight << 1) - 210) / listIndices.length);
                        graphics.setColor(0, 0, 0);
                        graphics.drawLine(screenWidth - 11, 122 + (gridSize + 1) * (screenHeight - (lineHeight << 1) - 210) / listIndices.length, screenWidth - 6, 122 + (gridSize + 1) * (screenHeight - (lineHeight << 1) - 210) / listIndices.length);
                        graphics.drawLine(screenWidth - 6, 122 + gridSize * (screenHeight - (lineHeight << 1) - 210) / listIndices.length, screenWidth - 6, 122 + (gridSize + 1) * (screenHeight - (lineHeight << 1) - 210) / listIndices.length);
                        if (scrollTop + visibleRows < listIndices.length) {
                            canvas.drawImagePart(tileImage, 20, 5, 7, 5, 0, screenWidth - 12, 122 + (screenHeight - (lineHeight << 1) - 210) - 5);
                        }
                    }
                }
                drawBackground(graphics);
                break;
            case 4:
                graphics.drawImage(cursorImage, 90, 90, 0);
                if (!confirmed) {
                    graphics.setColor(255, 255, 0);
                    graphics.drawRect(90 + buttonRects[cursorRow][0], 90 + buttonRects[cursorRow][1], buttonRects[cursorRow][2], buttonRects[cursorRow][3]);
                    graphics.drawRect(89 + buttonRects[cursorRow][0], 89 + buttonRects[cursorRow][1], buttonRects[cursorRow][2] + 2, buttonRects[cursorRow][3] + 2);
                }
                for (int i = 0; i < 5; ++i) {
                    if (stats[20][i] >= 0) {
                        switch (i) {
                            case 0:
                                canvas.drawImagePart(backgroundImage, 62 + (stats[20][i] - 9) * 15, 32, 15, 15, 0, 91 + buttonRects[i][0], 91 + buttonRects[i][1]);
                                break;
                            case 1:
                                canvas.drawImagePart(backgroundImage, (stats[20][i] - 15) * 20, 32, 20, 20, 0, 91 + buttonRects[i][0], 91 + buttonRects[i][1]);
                                break;
                            case 2:
                                canvas.drawImagePart(backgroundImage, 96 + (stats[20][i] - 12) * 23, 0, 23, 24, 0, 91 + buttonRects[i][0], 91 + buttonRects[i][1]);
                                break;
                            case 3:
                                canvas.drawImagePart(backgroundImage, (stats[20][i] - 44) * 32, 0, 32, 32, 0, 91 + buttonRects[i][0], 91 + buttonRects[i][1]);
                                break;
                            case 4:
                                canvas.drawImagePart(backgroundImage, 110 + (stats[20][i] - 18) * 16, 24, 16, 24, 0, 91 + buttonRects[i][0], 91 + buttonRects[i][1]);
                        }
                    }
                }
                break;
            case 5:
                graphics.setColor(72, 130, 29);
                graphics.drawString(codeText.substring(18, 20), 50, 60 - lineHeight - 2 + 52, 0);
                graphics.drawString(codeText.substring(20, 22), 54 + 5 * charWidth, 60 - lineHeight - 2 + 52, 0);
                if (gridSize >= 0) {
                    for (int i = 0; i < listIndices.length; ++i) {
                        graphics.setColor(0, 0, 0);
                        if (i == gridSize && !confirmed) {
                            graphics.setColor(98, 176, 255);
                            graphics.fillRect(50, 60 + i * lineHeight - 1 + 52, screenWidth - 60, lineHeight);
                            graphics.setColor(0, 0, 0);
                            drawWrappedText(graphics, 51, screenHeight - (lineHeight << 1) - 7 - 76, screenWidth - 56, 2);
                        }
                        graphics.drawString(skillNames[listIndices[i]], 50, 60 + i * lineHeight + 52, 0);
                        graphics.setColor(255, 128, 64);
                        graphics.drawString(String.valueOf(stats[16][listIndices[i] * 2]), 55 + 5 * charWidth, 60 + i * lineHeight + 52, 0);
                    }
                }
                drawBackground(graphics);
                break;
        }
    }

    private final void drawItemSelector(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        graphics.fillRect(screenWidth - 35 * categoryIndices[place].length >> 1, screenHeight - 35 >> 1, (categoryIndices[place].length * 35), 35);
        graphics.setColor(255, 255, 255);
        for (int i = 0; i < categoryIndices[place].length; ++i) {
            if (i == cursorRow) {
                String itemName = skillCodes.substring(categoryIndices[place][i] * 4, (categoryIndices[place][i] + 1) * 4);
                graphics.setColor(204, 204, 204);
                graphics.fillRect((screenWidth - 35 * categoryIndices[place].length >> 1) + i * 35, screenHeight - 35 >> 1, 35, 35);
                graphics.fillRect((screenWidth - font.stringWidth(itemName) >> 1) - 4, (screenHeight - 35 >> 1) - font.getHeight() - 8, font.stringWidth(itemName) + 9, font.getHeight() + 5);
                graphics.setColor(0, 0, 0);
                graphics.drawRect((screenWidth - font.stringWidth(itemName) >> 1) - 5, (screenHeight - 35 >> 1) - font.getHeight() - 9, font.stringWidth(itemName) + 10, font.getHeight() + 6);
                graphics.drawString(itemName, screenWidth - font.stringWidth(itemName) >> 1, (screenHeight - 35 >> 1) - font.getHeight() - 4, 0);
                graphics.setColor(255, 255, 255);
                graphics.drawRect((screenWidth - font.stringWidth(itemName) >> 1) - 4, (screenHeight - 35 >> 1) - font.getHeight() - 8, font.stringWidth(itemName) + 10, font.getHeight() + 6);
            }
            canvas.drawImagePart(actionIcons, categoryIndices[place][i] * 35, 0, 35, 35, 0, (screenWidth - 35 * categoryIndices[place].length >> 1) + i * 35, screenHeight - 35 >> 1);
            if (i == cursorRow) {
                for (int j = 0; j < auxTable.length; ++j) {
                    canvas.drawImagePart(tileImage, 15 + auxTable[j][2] * 5, 14, 5, 5, 0, (screenWidth - 35 * categoryIndices[place].length >> 1) + i * 35 + auxTable[j][0] - 4, (screenHeight - 35 >> 1) + auxTable[j][1] - 4);
                }
            }
        }
    }

    private int step;
    private int count;
    private int mode;

    public final void paint(Graphics renderTarget) {
        int k1 = 0;

        if (frameCount == 2) {
            return;
        }
        if (loadState != 0) {
            return;
        }

        renderTarget.setFont(font);

        if (activeIndex >= 0) {
            if (exitFlag) {
                if (place >= 8) {
                    renderTarget.setColor(0, 0, 0);
                    renderTarget.fillRect(0, 0, screenWidth, screenHeight);
                    renderTarget.drawImage(barImage, 0, screenHeight - barImage.getHeight() >> 1, 0);
                } else {
                    if (!flashing) {
                        if ((hour >= 3 && hour <= 7)) {
                            renderTarget.setColor(0x84, 0x9E, 0xDD);            //light blue sky
                            renderTarget.fillRect(0, 0, screenWidth, screenHeight);
                        } else if (hour == 8) {
                            renderTarget.setColor(0xF8, 0x8C, 0x18);

                            renderTarget.fillRect(0, 0, screenWidth, screenHeight);
                            drawClipped(skyImage, 0, 60, 240, 60, 0, 51);
                        } else {
                            renderTarget.setColor(0x33, 0x33, 0xCC);    //dark blue sky

                            renderTarget.fillRect(0, 0, screenWidth, screenHeight);
                            drawClipped(skyImage, 0, 0, 240, 60, 0, 51);
                        }
                    } else {
                        renderTarget.setColor(0x80, 0x80, 0x80);
                        renderTarget.fillRect(0, 0, screenWidth, screenHeight);
                    }

                    renderTarget.drawImage(barImage, 0, 51, 0);
                    renderTarget.drawImage(backgroundImage2, 0, 0, 0);
                    renderTarget.drawImage(footerImage, 0, screenHeight - footerImage.getHeight(), 0);
                    canvas.drawImagePart(frameSheet, 16 * place, 0, 16, 50, 0, 30, screenHeight - footerImage.getHeight() + 13);
                    renderTarget.setColor(255, 255, 255);

                    renderTarget.drawString(dateText, screenWidth - font.stringWidth(dateText) >> 1, screenHeight - footerImage.getHeight() + 20, 0);
                    renderTarget.drawString(timeText, screenWidth - font.stringWidth(timeText) >> 1, screenHeight - footerImage.getHeight() + 20 + lineHeight, 0);

                    canvas.drawImagePart(frameSheet, 128, 0, 16, 50, 0, 192, screenHeight - footerImage.getHeight() + 13);

                }

                k1 = 0;
                while (k1 < activeTable.length) {
                    if (activeTable[k1][0] == 1) {

                        switch (cellStates[activeTable[k1][1]][5]) {
                            case 0: {
                                renderTarget.drawImage(cellImages[activeTable[k1][4]],
                                        cellStates[activeTable[k1][1]][2],
                                        cellStates[activeTable[k1][1]][3], 0);
                                break;
                            }
                            case 1: {
                                canvas.drawImagePart(spriteImage,
                                        actionRows[cellStates[activeTable[k1][1]][6]][3],
                                        actionRows[cellStates[activeTable[k1][1]][6]][4],
                                        actionRows[cellStates[activeTable[k1][1]][6]][1],
                                        actionRows[cellStates[activeTable[k1][1]][6]][2],
                                        0,
                                        cellStates[activeTable[k1][1]][2],
                                        cellStates[activeTable[k1][1]][3]);
                                break;
                            }

                            case 2: {
                                canvas.drawImagePart(
                                        buttonImage,
                                        actionRows[cellStates[activeTable[k1][1]][6]][3],
                                        actionRows[cellStates[activeTable[k1][1]][6]][4],
                                        actionRows[cellStates[activeTable[k1][1]][6]][1],
                                        actionRows[cellStates[activeTable[k1][1]][6]][2],
                                        0,
                                        cellStates[activeTable[k1][1]][2],
                                        cellStates[activeTable[k1][1]][3]);
                                break;
                            }

                            default:
                                break;
                        }
                    }
                    k1++;
                }
            }

        } else {
            renderTarget.setColor(0, 0, 0);
            renderTarget.fillRect(0, 0, screenWidth, screenHeight);
        }

        switch (screenState2) {
            case 0: {
                paintScene(renderTarget);
            }

            break;

            case 3: {
                drawBattleHud(renderTarget);
            }

            break;

            case 4: {
                drawItemSelector(renderTarget);
            }

            break;
            case 5: {
                drawTabButtons(renderTarget);
            }

            break;
            case 6: {
                canvas.drawImagePart(tileImage, 27, 0, 9, 12, 0, pointerX, pointerY);
            }

            break;
            case 7: {
                drawSubMenu(renderTarget);
            }

            break;
            case 8: {
                // Completion summary panel, six lines centred on screen
                k1 = screenHeight - 6 * lineHeight >> 1;
                int k2 = font.stringWidth("完成度:100%");
                int k4 = screenWidth - k2 >> 1;
                int k3 = k1 - 10;

                if (hasOverlay) {
                    while (k3 + 16 < k1 - 10 + 6 * lineHeight + 20) {
                        renderTarget.drawImage(panelTile, 0, k3, 0);
                        k3 += 16;
                    }
                } else {
                    renderTarget.setColor(0, 0, 0);
                    renderTarget.fillRect(0, k3, screenWidth, 6 * lineHeight + 20);
                }

                renderTarget.setColor(255, 255, 255);
                renderTarget.drawLine(0, k1 - 10, screenWidth, k1 - 10);
                renderTarget.drawLine(0, k1 + 6 * lineHeight + 10, screenWidth, k1 + 6 * lineHeight + 10);

                renderTarget.setColor(255, 255, 0);
                renderTarget.drawString(labels[0], k4, k1, 0);

                renderTarget.setColor(255, 255, 255);
                int k5 = 1;
                while (k5 < labels.length) {
                    renderTarget.drawString(labels[k5], k4, k1 + k5 * lineHeight, 0);
                    k5++;
                }

                renderTarget.setColor(243, 14, 117);
                k5 = 0;
                while (k5 < 4) {
                    renderTarget.drawString("" + branchTable[k5][0], k4 + k2, k1 + (k5 + 1) * lineHeight, 0);
                    k5++;
                }
                renderTarget.drawString("" + branchTable[4][0] + "%", k4 + k2, k1 + 5 * lineHeight, 0);
            }
            break;

            default:
                break;
        }


        if (isLocked && !fadeOut && pageStart >= 0) {

            // A portraitFrame of -1 hides the portrait, and 0 draws frame 0 at the left edge. Any
            // other frame is drawn at the right edge with source x = portraitFrame * 41. dialogTop is
            // the dialog's top y, and the 60-pixel portrait sits just above it with a 2-pixel gap.
            switch (battleIndex) {
                case 0: {
                    canvas.drawImagePart(portraitImage, 0, 0, 41, 60, 0, 0, dialogTop - 2 - 60);
                    break;
                }

                case -1: {
                    break;
                }

                default: {
                    canvas.drawImagePart(portraitImage, battleIndex * 41, 0, 41, 60, 0, screenWidth - 41, dialogTop - 2 - 60);
                    break;
                }
            }

            drawFilledBorder(renderTarget, 5, dialogTop - 2, screenWidth - 10, (lineHeight * 3) + 2, 2);

            drawWrappedText(renderTarget, 7, dialogTop, screenWidth - 12, 2);
        }


        if (busy && !fadeOut) {
            drawFilledBorder(renderTarget, 50, ((screenHeight - (8 * lineHeight) + 2) >> 1), screenWidth - 100, (lineHeight * 8) + 7, 0);
            // listMode selects the header layout. Each header takes two-character slices of codeText
            // at fixed offsets, so codeText must be at least 30 characters long.
            switch (listMode) {
                case 1: {
                    renderTarget.setColor(0, 113, 225);
                    renderTarget.fillRect(51, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (lineHeight * (gridSize + 2)) + 1, screenWidth - 110, lineHeight);

                    renderTarget.setColor(255, 128, 128);
                    renderTarget.drawString(message, 52, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2 + lineHeight, 0);

                    renderTarget.setColor(0xFF, 0xFF, 0x00);
                    renderTarget.drawString(codeText.substring(12, 14), 52, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2, 0);
                    renderTarget.drawString(codeText.substring(14, 16), 60 + 5 * charWidth, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2, 0);
                }
                break;
                case 2: {
                    renderTarget.setColor(255, 0, 128);
                    renderTarget.drawString(message, 52, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2, 0);

                    renderTarget.setColor(255, 255, 255);
                    renderTarget.drawString(codeText.substring(12, 14), 52, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2 + lineHeight, 0);
                    renderTarget.drawString(codeText.substring(16, 18), 60 + 5 * charWidth, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2 + lineHeight, 0);
                }
                break;
                case 3: {
                    renderTarget.setColor(255, 0, 128);
                    renderTarget.drawString(message, 52, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2, 0);

                    renderTarget.setColor(255, 255, 255);
                    renderTarget.drawString(codeText.substring(12, 14), 52, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2 + lineHeight, 0);
                    renderTarget.drawString(codeText.substring(16, 18), 60 + 5 * charWidth, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2 + lineHeight, 0);
                }
                break;
                case 4:
                case 7: {
                    renderTarget.setColor(255, 0, 128);
                    renderTarget.drawString(message, 52, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2, 0);

                    renderTarget.setColor(255, 255, 255);
                    renderTarget.drawString(codeText.substring(12, 14), 52, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2 + lineHeight, 0);
                    renderTarget.drawString(codeText.substring(14, 16), 60 + 5 * charWidth, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2 + lineHeight, 0);
                }
                break;

                case 5: {
                    renderTarget.setColor(255, 0, 128);
                    renderTarget.drawString(message, 52, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2, 0);
                    renderTarget.setColor(255, 255, 255);
                    renderTarget.drawString(codeText.substring(18, 20), 52, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2 + lineHeight, 0);
                    renderTarget.drawString("经验", 60 + 5 * charWidth, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2 + lineHeight, 0);
                }
                break;
                case 6: {
                    renderTarget.setColor(255, 0, 128);
                    renderTarget.drawString(message, 52, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2, 0);
                    renderTarget.setColor(255, 255, 255);
                    renderTarget.drawString(codeText.substring(18, 20), 52, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2 + lineHeight, 0);
                    renderTarget.drawString(codeText.substring(28, 30), 60 + 5 * charWidth, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2 + lineHeight, 0);
                }
                break;

                default:
                    break;
            }
            if (listIndices != null) {
                switch (listMode) {
                    case 1: {
                        renderTarget.setColor(255, 255, 255);

                        k1 = scrollTop;
                        while (k1 < listIndices.length && (k1 - scrollTop) < 6) {
                            renderTarget.drawString(itemNames[2 * stats[21][2 * listIndices[k1]]], 52, 2 + ((screenHeight - (8 * lineHeight) + 2) >> 1) + ((k1 - scrollTop) + 2) * lineHeight, 0);
                            renderTarget.drawString("" + stats[21][listIndices[k1] * 2 + 1], 60 + 5 * charWidth, 2 + ((screenHeight - (8 * lineHeight) + 2) >> 1) + ((k1 - scrollTop) + 2) * lineHeight, 0);
                            k1++;
                        }
                        break;
                    }
                    case 2: {
                        renderTarget.setColor(0, 113, 225);
                        renderTarget.fillRect(51, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (lineHeight * (gridSize - scrollTop + 2)) + 1, screenWidth - 110, lineHeight);

                        k1 = scrollTop;
                        while (k1 < listIndices.length && (k1 - scrollTop) < 6) {
                            renderTarget.setColor(255, 255, 255);
                            renderTarget.drawString(itemNames[listIndices[k1] * 2], 52, 2 + ((screenHeight - (8 * lineHeight) + 2) >> 1) + ((k1 - scrollTop) + 2) * lineHeight, 0);
                            renderTarget.setColor(255, 255, 113);
                            renderTarget.drawString("" + itemTable[listIndices[k1]][2], 55 + 5 * charWidth, 2 + ((screenHeight - (8 * lineHeight) + 2) >> 1) + ((k1 - scrollTop) + 2) * lineHeight, 0);
                            k1++;
                        }
                        break;
                    }
                    case 3: {
                        renderTarget.setColor(0, 113, 225);
                        renderTarget.fillRect(51, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (lineHeight * (gridSize - scrollTop + 2)) + 1, screenWidth - 110, lineHeight);

                        k1 = scrollTop;
                        while (k1 < listIndices.length && (k1 - scrollTop) < 6) {
                            renderTarget.setColor(255, 255, 255);
                            renderTarget.drawString(itemNames[2 * stats[21][2 * listIndices[k1]]] + ("" + stats[21][listIndices[k1] * 2 + 1]), 52, 2 + ((screenHeight - (8 * lineHeight) + 2) >> 1) + ((k1 - scrollTop) + 2) * lineHeight, 0);
                            renderTarget.setColor(255, 255, 113);
                            renderTarget.drawString("" + (itemTable[stats[21][2 * listIndices[k1]]][2] >> 1), 55 + 5 * charWidth, 2 + ((screenHeight - (8 * lineHeight) + 2) >> 1) + ((k1 - scrollTop) + 2) * lineHeight, 0);
                            k1++;
                        }
                        break;
                    }
                    case 4:
                    case 7: {
                        renderTarget.setColor(0, 113, 225);
                        renderTarget.fillRect(51, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (lineHeight * (gridSize - scrollTop + 2)) + 1, screenWidth - 110, lineHeight);
                        renderTarget.setColor(255, 255, 255);

                        k1 = scrollTop;
                        while (k1 < listIndices.length && (k1 - scrollTop) < 6) {
                            renderTarget.drawString(itemNames[2 * stats[21][2 * listIndices[k1]]], 52, 2 + ((screenHeight - (8 * lineHeight) + 2) >> 1) + ((k1 - scrollTop) + 2) * lineHeight, 0);
                            renderTarget.drawString("" + stats[21][listIndices[k1] * 2 + 1], 60 + 5 * charWidth, 2 + ((screenHeight - (8 * lineHeight) + 2) >> 1) + ((k1 - scrollTop) + 2) * lineHeight, 0);
                            k1++;
                        }
                        break;
                    }
                    case 5: {
                        renderTarget.setColor(0, 113, 225);
                        renderTarget.fillRect(51, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (lineHeight * (gridSize - scrollTop + 2)) + 1, screenWidth - 110, lineHeight);
                        renderTarget.setColor(255, 255, 255);

                        k1 = scrollTop;
                        while (k1 < listIndices.length && (k1 - scrollTop) < 6) {
                            renderTarget.drawString(skillNames[listIndices[k1]] + ("" + stats[16][listIndices[k1] * 2]), 52, 2 + ((screenHeight - (8 * lineHeight) + 2) >> 1) + ((k1 + 2) * lineHeight), 0);
                            renderTarget.drawString("" + stats[23][listIndices[k1]] + "/" + stats[16][listIndices[k1] * 2 + 1], 50 + 5 * charWidth, 2 + ((screenHeight - (8 * lineHeight) + 2) >> 1) + ((k1 + 2) * lineHeight), 0);
                            k1++;
                        }
                        break;
                    }
                    case 6: {
                        renderTarget.setColor(0, 113, 225);
                        renderTarget.fillRect(51, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (lineHeight * (gridSize - scrollTop + 2)) + 1, screenWidth - 110, lineHeight);
                        renderTarget.setColor(255, 255, 255);
                        k1 = 0;
                        while (k1 < listIndices.length) {
                            renderTarget.drawString(skillNames[listIndices[k1]], 52, 2 + ((screenHeight - (8 * lineHeight) + 2) >> 1) + ((k1 + 2) * lineHeight), 0);
                            renderTarget.drawString("" + animBuffer[k1], 60 + 5 * charWidth, 2 + ((screenHeight - (8 * lineHeight) + 2) >> 1) + ((k1 + 2) * lineHeight), 0);
                            k1++;
                        }
                        break;
                    }
                    default:
                        break;
                }

                if (listIndices.length > 6) {
                    if (scrollTop > 0) {
                        // Upper arrow
                        canvas.drawImagePart(tileImage, 20, 0, 7, 5, 0, screenWidth - 50 - 7, ((screenHeight - (8 * lineHeight) + 2) >> 1) - 3 + (2 * lineHeight));
                    }

                    // Scroll bar track and thumb
                    renderTarget.setColor(212, 208, 200);
                    renderTarget.fillRect(screenWidth - 50 - 7, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (2 * lineHeight), 7, 6 * lineHeight + 2);

                    renderTarget.setColor(221, 170, 74);
                    renderTarget.fillRect(screenWidth - 50 - 6, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (2 * lineHeight) + 2 + (gridSize * 6 * lineHeight / listIndices.length), 5, (5 * lineHeight) / listIndices.length);

                    renderTarget.setColor(255, 255, 255);
                    renderTarget.drawLine(screenWidth - 50 - 7, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (2 * lineHeight) + 2 + (gridSize * 6 * lineHeight / listIndices.length) - 1, screenWidth - 50 - 7 + 6, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (2 * lineHeight) + 2 + (gridSize * 6 * lineHeight / listIndices.length) - 1);
                    renderTarget.drawLine(screenWidth - 50 - 7, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (2 * lineHeight) + 2 + (gridSize * 6 * lineHeight / listIndices.length) - 1, screenWidth - 50 - 7, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (2 * lineHeight) + 2 + (gridSize * 6 * lineHeight / listIndices.length) + (6 * lineHeight) / listIndices.length);

                    renderTarget.setColor(0, 0, 0);
                    renderTarget.drawLine(screenWidth - 50 - 7, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (2 * lineHeight) + 2 + (gridSize * 6 * lineHeight / listIndices.length) + (6 * lineHeight) / listIndices.length, screenWidth - 50 - 7 + 6, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (2 * lineHeight) + 2 + (gridSize * 6 * lineHeight / listIndices.length) + (6 * lineHeight) / listIndices.length);
                    renderTarget.drawLine(screenWidth - 50 - 7 + 6, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (2 * lineHeight) + 2 + (gridSize * 6 * lineHeight / listIndices.length), screenWidth - 50 - 7 + 6, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (2 * lineHeight) + 2 + (gridSize * 6 * lineHeight / listIndices.length) + (6 * lineHeight) / listIndices.length);

                    if ((scrollTop + 6) < listIndices.length) {
                        // downward arrow
                        canvas.drawImagePart(tileImage, 20, 5, 7, 5, 0, screenWidth - 50 - 7, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2 + (8 * lineHeight));
                    }
                }
            }
        }


        if (actionPending && !fadeOut) {
            // Confirmation box
            drawFilledBorder(renderTarget,
                    ((screenWidth - 8 * charWidth) >> 1),
                    ((screenHeight - 2 - (lineHeight * 3)) >> 1),
                    8 * charWidth,
                    2 + (lineHeight * 3),
                    0);
            renderTarget.setColor(0xff, 0xff, 0);
            renderTarget.drawString(itemDescription, ((screenWidth - 8 * charWidth) >> 1) + 2,
                    ((screenHeight - 2 - (lineHeight * 3)) >> 1) + 2,
                    0);

            renderTarget.setColor(0xff, 0xff, 0xff);
            renderTarget.drawString(amountLabel, ((screenWidth - 8 * charWidth) >> 1) + 2,
                    ((screenHeight - 2 - (lineHeight * 3)) >> 1) + 2 + lineHeight,
                    0);

            renderTarget.setColor(0xff, 0xff, 0xff);
            renderTarget.drawString("" + amount,
                    ((screenWidth - 8 * charWidth) >> 1) + font.stringWidth(amountLabel) + 10,
                    ((screenHeight - 2 - (lineHeight * 3)) >> 1) + 2 + lineHeight,
                    0);

            if (bonusValue != 2 && bonusValue != 3) {
                renderTarget.setColor(0xFF, 0xFF, 0xFF);
                renderTarget.drawString("" + amount,
                        ((screenWidth - 8 * charWidth) >> 1) + font.stringWidth(amountLabel) + 10,
                        ((screenHeight - 2 - (lineHeight * 3)) >> 1) + 2 + lineHeight,
                        0);
            } else {
                if (buttonFocus == 0) {
                    renderTarget.setColor(28, 147, 255);
                    renderTarget.fillRect(((screenWidth - 8 * charWidth) >> 1) + 9 + font.stringWidth(amountLabel),
                            ((screenHeight - 2 - (lineHeight * 3)) >> 1) + 2 + lineHeight,
                            font.stringWidth("" + amount) + 2,
                            font.getHeight());
                }
                renderTarget.setColor(0xFF, 0xFF, 0xFF);
                canvas.drawImagePart(tileImage, 11, 0x0D, 4, 7, 0,
                        ((screenWidth - 8 * charWidth) >> 1) + 4 + font.stringWidth(amountLabel),
                        ((screenHeight - 2 - (lineHeight * 3)) >> 1) + 2 + ((font.getHeight() - 7) / 2) + lineHeight);

                renderTarget.drawString("" + amount,
                        ((screenWidth - 8 * charWidth) >> 1) + font.stringWidth(amountLabel) + 10,
                        ((screenHeight - 2 - (lineHeight * 3)) >> 1) + 2 + lineHeight,
                        0);

                // Right side
                canvas.drawImagePart(tileImage, 11, 0x0D, 4, 7, 2,
                        ((screenWidth - 8 * charWidth) >> 1) + 12 + font.stringWidth(amountLabel) + font.stringWidth("" + amount),
                        ((screenHeight - 2 - (lineHeight * 3)) >> 1) + 2 + ((font.getHeight() - 7) / 2) + lineHeight);
            }

            switch (bonusValue) {
                case 1: {
                    renderTarget.setColor(255, 255, 255);
                    if (buttonFocus == 1) {
                        renderTarget.setColor(255, 255, 0);
                    }
                    renderTarget.drawString(codeText.substring(26, 28),
                            (screenWidth + 8 * charWidth >> 1) - (charWidth << 1) - 2,
                            ((screenHeight - 2 - (lineHeight * 3)) >> 1) + 2 + (lineHeight << 1), 0);

                    renderTarget.setColor(255, 255, 255);
                    if (buttonFocus == 2) {
                        renderTarget.setColor(255, 255, 0);
                    }
                    renderTarget.drawString(codeText.substring(24, 26),
                            (screenWidth - (charWidth << 1)) >> 1,
                            ((screenHeight - 2 - (lineHeight * 3)) >> 1) + 2 + (lineHeight << 1), 0);

                    renderTarget.setColor(255, 255, 255);
                    if (buttonFocus == 3) {
                        renderTarget.setColor(255, 255, 0);
                    }
                    renderTarget.drawString(codeText.substring(22, 24),
                            ((screenWidth - 8 * charWidth) >> 1) + 2,
                            ((screenHeight - 2 - (lineHeight * 3)) >> 1) + 2 + (lineHeight << 1), 0);
                    break;
                }
                default: {
                    renderTarget.setColor(255, 255, 255);
                    if (buttonFocus == 1) {
                        renderTarget.setColor(255, 255, 0);
                    }
                    renderTarget.drawString(codeText.substring(26, 28),
                            (screenWidth + 8 * charWidth >> 1) - (charWidth << 1) - 2,
                            ((screenHeight - 2 - (lineHeight * 3)) >> 1) + 2 + (lineHeight << 1), 0);

                    renderTarget.setColor(255, 255, 255);
                    if (buttonFocus == 3) {
                        renderTarget.setColor(255, 255, 0);
                    }
                    renderTarget.drawString(codeText.substring(22 + (bonusValue == 0 ? 2 : 0), 24 + (bonusValue == 0 ? 2 : 0)),
                            ((screenWidth - 8 * charWidth) >> 1) + 2,
                            ((screenHeight - 2 - (lineHeight * 3)) >> 1) + 2 + (lineHeight << 1), 0);
                    break;
                }
            }
        }


        if (bannerTimer > 0) {
            drawFilledBorder(renderTarget,
                    (screenWidth - font.stringWidth(bannerText) - 10) >> 1,
                    120,
                    font.stringWidth(bannerText) + 10,
                    lineHeight + 8,
                    0);

            renderTarget.setColor(255, 255, 255);
            renderTarget.drawString(bannerText, (screenWidth - font.stringWidth(bannerText)) >> 1, 120 + 5, 0);
        }


        if (flashing) {
            k1 = 0;
            while (k1 < 13) {
                canvas.drawImagePart(buttonImage, 33, 29, 3, 6, 0, buttonPos[k1][0], buttonPos[k1][1]);
                k1++;
            }
        }


        if (fadeOut) {
            k1 = 0;
            while (k1 < 10) {
                renderTarget.setColor(0, 0, 0);
                renderTarget.fillRect(0, 32 - fadeHeight + 32 * k1, screenWidth, fadeHeight);
                k1++;
            }
            return;
        }
        if (barState > 0) {
            drawBar(renderTarget);
        }
    }


private int updateInterval;
private int selectedIndex;
private  int globalTimer;
private boolean hidden;
private  int dataSetTable[][];
private  int elementItem[][];
private boolean active;
private int enemyGroupTable[][];
private Image imgLoad = null;
private static boolean bLoading;
private int[] requirementTable;  

public final int getStage()
{
return frameCount;
}
public final void setStage(int stage)
{
frameCount = stage;
}
private void formatTime()
{
String timeTable = canvas.getText(1, 4);  
this.timeText = null;
// The time table holds two characters per hour, so it must be at least (hour + 1) *
// 2 long; with the cap of 11 in advanceTime that is 24 characters. Example: hour 3 takes
// characters 6 and 7.
this.timeText = new StringBuffer().append(timeTable.substring(hour * 2, (hour + 1) * 2)).append(numeralAt(quarter)).append("刻").toString();
}

/**
 * Maps day to a date: 1-31 fall in the seventh month, 32-62 in the eighth, 63-92 in the
 * ninth. Anything else, including 0 or negative values, gives the fallback text.
 */
private void formatDate()
{
this.dateText = null;
if (day >= 1 && day <= 10)
  this.dateText = new StringBuffer().append("七月").append(numeralAt(day)).append("日").toString();
else
  if (day >= 11 && day <= 19)
    this.dateText = new StringBuffer().append("七月十").append(numeralAt(day - 10)).append("日").toString();
else
  if (day >= 21 && day <= 29)
    this.dateText = new StringBuffer().append("七月二十").append(numeralAt(day - 20)).append("日").toString();
else
  if (day == 20)
    this.dateText = "七月二十日";
else
  if (day == 30)
    this.dateText = "七月三十日";
else
  if (day == 31)
    this.dateText = "七月三十一日";
else
  if (day == 51)
    this.dateText = "八月二十日";
else
  if (day >= 32 && day <= 41)
    this.dateText = new StringBuffer().append("八月").append(numeralAt(day - 31)).append("日").toString();
else
  if (day >= 42 && day <= 50)
    this.dateText = new StringBuffer().append("八月十").append(numeralAt(day - 41)).append("日").toString();
else
  if (day >= 52 && day <= 60)
    this.dateText = new StringBuffer().append("八月二十").append(numeralAt(day - 51)).append("日").toString();
else
  if (day == 61)
    this.dateText = "八月三十日";
else
  if (day == 62)
    this.dateText = "八月三十一日";
else
  if (day >= 63 && day <= 72)
    this.dateText = new StringBuffer().append("九月").append(numeralAt(day - 62)).append("日").toString();
else
  if (day >= 73 && day <= 81)
    this.dateText = new StringBuffer().append("九月十").append(numeralAt(day - 72)).append("日").toString();
else
  if (day == 82)
    this.dateText = "九月二十日";
else
  if (day >= 83 && day <= 91)
    this.dateText = new StringBuffer().append("九月二十").append(numeralAt(day - 82)).append("日").toString();
else
  if (day == 92)
    this.dateText = "九月三十日";
else
  this.dateText = "数月后";
}
private void changePlace()
{
if (activeIndex != -1 && place != activeIndex) {
  if (cellImages[0] != null)
    cellImages[0] = null;
  if (cellImages[1] != null)
    cellImages[1] = null;
  this.place = activeIndex;
  this.queueImage(1, this.place + 22);
  this.refreshEvents();
  }
}
private final String numeralAt(int index)
{
  return this.hintText.substring(index - 1, index);
  }
private void advanceTime(int x, int y)
{
switch (x)
    {
  case -4:
    if (this.day + 2 <= 92)
             {
      this.day += 2;
      this.hour = 4;
      this.quarter = 1;
      }
    else
             {
      this.day = 92;
      this.hour = 4;
      this.quarter = 1;
        }
    this.updateSprites();
    break;
  case -3:
    this.hour = 9;
    break;
  case -2:
    this.day++;
    this.hour = 3;
    this.quarter = 1;
    this.updateSprites();
    break;
  case -1:
    this.day++;
    this.hour = 4;
    this.quarter = 1;
    this.updateSprites();
    break;
  case 0:
    // quarter runs 1 to 8, then hour advances. At hour 11 both stop at their
    // maximum of 11 and 8.
    if (this.quarter < 8)
             {
      this.quarter++;
      }
    else
             {
      if (this.hour < 11)
                 {
          this.hour++;
          this.quarter = 1;
          }
      else
                 {
          this.quarter = 8;
            }
        }
    break;
  case 1:
    if (this.hour + y <= 11)
             {
      this.hour += y;
      }
    else
             {
      this.hour = 11;
      this.quarter = 8;
        }
    break;
}
}

public final void setCurrentPage(int page)
{
this.currentPage = page;
}
private void drawFilledBorder(Graphics graphics, int x, int y, int w, int h, int color)
{
graphics.setClip(0, 0, screenWidth, screenHeight);
switch (color)
  {
  case 0:
    graphics.setColor(0, 0, 0);
    break;
  case 1:
    graphics.setColor(204, 204, 204);
    break;
  case 2:
    graphics.setColor(239, 216, 171);
    break;
  }
graphics.fillRect(x, y, w, h);

int limit = h / 10;
for (int i = limit; i >= 0; i--)
{
if (i == limit) 
{
if (h - i * 10 > 0) 
{
graphics.setClip(x - 5, y + i * 10, 5, h - i * 10);
graphics.drawImage(tileImage, x - 5 - 10, y + i * 10, 0);
graphics.setClip(x + w, y + i * 10, 5, h - i * 10);
graphics.drawImage(tileImage, x + w - 10, y + i * 10, 0);
}
}
else {
graphics.setClip(x - 5, y + i * 10, 5, 10);
graphics.drawImage(tileImage, x - 5 - 10, y + i * 10, 0);
graphics.setClip(x + w, y + i * 10, 5, 10);
graphics.drawImage(tileImage, x + w - 10, y + i * 10, 0);
}
}
limit = w / 10;
for (int i = limit; i >= 0; i--)
{
if (i == limit) 
{
if (w - i * 10 > 0) 
{
graphics.setClip(x + i * 10, y - 5, w - i * 10, 5);
graphics.drawImage(tileImage, x + i * 10, y - 5 - 10, 0);
graphics.setClip(x + i * 10, y + h, w - i * 10, 5);
graphics.drawImage(tileImage, x + i * 10, y + h - 10, 0);
}
}
else {
graphics.setClip(x + i * 10, y - 5, 10, 5);
graphics.drawImage(tileImage, x + i * 10, y - 5 - 10, 0);
graphics.setClip(x + i * 10, y + h, 10, 5);
graphics.drawImage(tileImage, x + i * 10, y + h - 10, 0);
  }
}
graphics.setClip(x - 5, y - 5, 5, 5);
graphics.drawImage(tileImage, x - 5, y - 5, 0);
graphics.setClip(x - 5, y + h, 5, 5);
graphics.drawImage(tileImage, x - 5, y + h - 5, 0);
graphics.setClip(x + w, y - 5, 5, 5);
graphics.drawImage(tileImage, x + w - 5, y - 5, 0);
graphics.setClip(x + w, y + h, 5, 5);
graphics.drawImage(tileImage, x + w - 5, y + h - 5, 0);
graphics.setClip(0, 0, screenWidth, screenHeight);
}
private void drawWrappedText(Graphics res, int startX, int startY, int textWidth, int maxRow)
{
int wordLength = 0;

int maxWidth = startX;
int curRow = 0, curCol = startX;
// A pageStart of -1 means start from the first character.
int wordStart = this.pageStart, maxRowsToDraw;
maxRowsToDraw = maxRow;
String courtText = this.bodyText;

if (wordStart == -1)
  wordStart = 0;

res.setColor(0, 0, 0);

int i;
for (i = wordStart; i < courtText.length(); i++)
   {
   wordLength = 0;  
   if (curCol + this.charWidth > maxWidth + textWidth)
           { 
      curRow++;
      curCol = maxWidth;
      wordLength = 1;  
      }

   // "\n" followed by a digit: 0 = line break, 1-6 = text colour
   int nl = courtText.indexOf("\n", i);
   while (nl >= 0)
    {
     if (nl == i)
      {
       i++;
       switch (Integer.parseInt(courtText.substring(i, i + 1)))
                    {
          case 0:
            if (wordLength == 0)
                            { 
              curRow++;
              curCol = maxWidth;
              wordLength = 1;
  }
            break;
          case 1:
            res.setColor(0, 0, 0);
            break;
          case 2:
            res.setColor(255, 255, 255);
            break;
          case 3:
            res.setColor(255, 255, 0);
            break;
          case 4 :
            res.setColor(128,0,255);
            break;
          case 5 :
            res.setColor(0,64,128);
            break;
          case 6:
            res.setColor(0,0,255);
            break;
          }
       i++;
       nl = courtText.indexOf("\n", i);
      }
    else
            { 
       nl = -1;
       }
            }

   // A text that ends with a code has nothing left to draw.
   if (i >= courtText.length())
       break;
   if (curRow <= maxRowsToDraw)
      if (startY + (curRow + 1) * this.lineHeight <= screenHeight)
           {
       res.drawString(courtText.substring(i, i + 1), curCol, startY + curRow * this.lineHeight, 0);
       curCol += font.stringWidth(courtText.substring(i, i + 1));
       }
      else
           {
       break;
            }
    else
        break; 
   }
courtText = null;
this.charPos= i;
return;
}


private void updateParticles()
{
for (int i = 0; i < auxTable.length; i++)
 {
     if (auxTable[i][2] < 2)
      {  
  auxTable[i][2]++;
      } 
     else 
      {  
  auxTable[i][2] = 0;
  auxTable[i][0] = randomRange(35);
  auxTable[i][1] = randomRange(35);
   }
 }

}
public final boolean saveGame() {
int save;
try {
 stats[18][0] = this.day;
 stats[18][1] = this.hour;
 stats[18][2] = this.quarter;
 stats[18][3] = this.place;
 stats[18][4] = this.chapter;
 
for (int i = 0; i < cellStates.length; i++)
 {
     stats[24][i] = cellStates[i][0];
 }
for (int i = 0; i < triggerTable.length; i++)
 {
     stats[25][i] = triggerTable[i][0];
 }
 save = 0;
// Values are saved as three unsigned bytes, so -1 would not come back as -1. It is written as 255
// here and turned back after the write, whether it succeeded or not, and in loadGame.
for (int i = 0; i < 5; i++)
 {
     if (stats[20][i] == -1)
         stats[20][i] = 255;// -1 is stored as 255
 }
 for (int j = 0; j < stats.length; j++)
  {  
   save = save + stats[j].length * 3;
 }
 
        recordStore = RecordStore.openRecordStore("SuXiaoXiao", true);
        RecordEnumeration  re = recordStore.enumerateRecords(null, null, true);
        if (re.hasNextElement())
        {
     int oldId = re.nextRecordId();
        recordStore.deleteRecord(oldId);
 }
           byte[] data = new byte[save];
           int n = 0;
          for (int j = 0; j < stats.length; j++)
             for (int k = 0; k < stats[j].length; k++)
                {
            data[n] = (byte)(stats[j][k] & 0x000000FF);
            data[n + 1] = (byte)((stats[j][k] >> 8) & 0x000000FF);
            data[n + 2] = (byte)((stats[j][k] >> 16) & 0x000000FF);
            n = n + 3;
             }

        int recordId = recordStore.addRecord(data, 0, data.length);
        recordStore.setRecord(recordId, data, 0, data.length);
 }
catch (RecordStoreException e) {          
 return false;}
           finally
          {
for (int i = 0; i < 5; i++)
  {
     if (stats[20][i] == 255)
         stats[20][i] = -1;
 }
 
            if (recordStore != null)
            {
              try
              {
                recordStore.closeRecordStore();
                recordStore = null;
              }
              catch (RecordStoreException e) {}
            }
          }
 return true;
}

private int[][] loadTable(int id) {
try {
InputStream res = getClass().getResourceAsStream(new StringBuffer().append("/data/").append(String.valueOf(id)).append(".GSR").toString());
System.gc();
int w = res.read() & 0xff, h = res.read() & 0xff;
int table[][];
if (w > 0) 
{
table = new int[w][h];
for (int i = 0; i < w; i++)
for (int j = 0; j < h; j++) 
 {
table[i][j] = res.read() & 0xff;//通过AND操作屏蔽掉高位
table[i][j] += (res.read() & 0xff) << 8;
if (table[i][j] > 60000) {
table[i][j] = table[i][j] - 65536;
            }
        }
}
else {
table = null;
}
res.close();
res = null;
System.gc();
return table;
} catch (Exception e) {
e.printStackTrace();
}
return null;
}

private void loadPageTexts() {
try
{
InputStream res = getClass().getResourceAsStream("/0.GSP");
System.gc();
int textCount = (res.read() & 0xff) + ((res.read() & 0xff) << 8);
itemNames = new String[textCount];
int[] textLength = new int[textCount];
for (int i = 0; i < textCount; i++)
 {
  textLength[i] = res.read() & 0xff;
  textLength[i] += (res.read() & 0xff) << 8;
 }
DataInputStream texts = new DataInputStream(res);
for (int i = 0; i < textCount; i++)
 {
byte[] text = new byte[textLength[i]];
texts.readFully(text);
readPageText(i, text);
 }
 res.close();
 res = null;
} 
catch (Exception e) {
e.printStackTrace();
}
System.gc();
}

private void loadDialog(int id) {
this.branchTable = null;
this.labels = null;
this.battleStats = null;
try {
InputStream res = getClass().getResourceAsStream(new StringBuffer().append("/dialog/").append(String.valueOf(id)).append(".GSD").toString());
System.gc();
int textCount = res.read() & 0xff;
this.labels = new String[textCount];
int[] textLength = new int[textCount];
for (int i = 0; i < textCount; i++)
   {
  textLength[i] = res.read() & 0xff;
  textLength[i] += (res.read() & 0xff) << 8;
 }
DataInputStream texts = new DataInputStream(res);
for (int i = 0; i < textCount; i++) 
 {
byte[] text = new byte[textLength[i]];
texts.readFully(text);
readDialogText(i, text);
}
this.branchTable = new int[textCount][7];
for (int i = 0; i < textCount; i++)
 {
for (int j = 0; j < 7; j++) 
  {
this.branchTable[i][j] = res.read() & 0xff;
this.branchTable[i][j] += (res.read() & 0xff) << 8;
if (this.branchTable[i][j] > 60000) 
             {
this.branchTable[i][j] = this.branchTable[i][j] - 65536;
         }
        }
}
int row = res.read() & 0xff, col = res.read() & 0xff;
if (row > 0) {
this.battleStats = new int[row][col];
for (int i = 0; i < row; i++)
    {
for (int j = 0; j < col; j++)
  {
this.battleStats[i][j] = res.read() & 0xff;
this.battleStats[i][j] += (res.read() & 0xff) << 8;
 if (this.battleStats[i][j] > 60000) {
this.battleStats[i][j] = this.battleStats[i][j] - 65536;
                    }
                }
            }
        }
    res.close();
    res = null;
} catch (Exception e) {
    e.printStackTrace();
}
System.gc();
}

private void readDialogText(int i,byte[] r) throws IOException {
    ByteArrayInputStream bis = new ByteArrayInputStream(r);
    DataInputStream dis = new DataInputStream(bis);
 labels[i] = dis.readUTF();
    bis.close();
    bis = null;
    dis.close();
 dis = null;
 System.gc();
}
private void readPageText(int i,byte[] r) throws IOException {
    ByteArrayInputStream bis = new ByteArrayInputStream(r);
    DataInputStream dis = new DataInputStream(bis);
 itemNames[i] = dis.readUTF();
    bis.close();
    bis = null;
    dis.close();
 dis = null;
 System.gc();
}

private final void showBar(int t,int v)
{
if (t < barTexts.length)
 {
         score = t;
         if (barState > 0)
             barState = 18;
         else
             barState = 20;
    if (v > 20)
           barState = v;
  }
}
private final void drawBar(Graphics g)
{
g.setFont(font);
g.setColor(0, 0, 0);
switch (barState)
 {
   case 18:
     g.fillRect(0, 52, canvas.screenWidth, font.getHeight() + 12);
 break;
   case 19:
       g.fillRect(0, 52, canvas.screenWidth, (font.getHeight() + 12) >> 1);
 break;
   case 20:
     g.fillRect(0, 52, canvas.screenWidth, (font.getHeight() + 12) >> 2);
 break;
   default:
       if (barState > 0 && barState < 20)
            {
           g.fillRect(0, 52, canvas.screenWidth, font.getHeight() + 12);
           g.setColor(255, 255, 255);
        g.drawString(barTexts[score],(canvas.screenWidth - font.stringWidth(barTexts[score])) >> 1, 58, 0);          
               }
 break;
 }

}

private boolean loadGame()
{
    try
  {  
           recordStore = RecordStore.openRecordStore("SuXiaoXiao", false );
        
           RecordEnumeration  re = recordStore.enumerateRecords(null, null, true);
       if (re.hasNextElement())
       {
     int i = re.nextRecordId();
     byte[] data = recordStore.getRecord(i);
     int n = 0; 
        for (int m = 0; m < stats.length; m++)        
                      for (int q = 0; q < stats[m].length; q++)
                                {       
                        stats[m][q] = (data[n] & 0x000000FF) + ((data[n + 1] & 0x000000FF) << 8)  + ((data[n + 2] & 0x000000FF) << 16);
                          n = n + 3;
                             }
   this.day = stats[18][0];
           this.hour = stats[18][1];
           this.quarter = stats[18][2];
           // Restored into activeIndex, not place. changePlace copies it into place whenever the
           // two differ.
           this.activeIndex = stats[18][3];
         this.chapter = stats[18][4];
    
         for (int i1 = 0; i1 < cellStates.length; i1++)
             
                  cellStates[i1][0] = stats[24][i1];
        
         for (int i2 = 0; i2 < triggerTable.length; i2++)
         
                 triggerTable[i2][0] = stats[25][i2];
     

         for (int i3 = 0; i3 < 5; i3++)
             if (stats[20][i3] == 255)
                 stats[20][i3] = -1;
         data = null;
         queueImage(9, 0);
         return true;          
       }

   }
catch (RecordStoreException e) {           
                   return false;
                }
        finally
      {
        if (recordStore != null)
        {
          try
          {
            recordStore.closeRecordStore();
            recordStore = null;
          }
          catch (RecordStoreException e) {}
        }
      }  
       return false;
  }




    // 场景数据

    /**
     * 加载场景数据（分支表、数据表、对话文本），其余场景交给 loadDialog
     */
    final private void loadStage(int stage) {
        branchTable = battleStats = null;
        labels = null;

        switch (stage) {

            case 0: // 休息
                battleStats = new int[][] {
                    {-1, 0, 0, 0, 0},
                    {-2, 0, 0, 0, 0}
                };

                branchTable = new int[][] {
                    {2, 0, 0, 1, 1, 0, 0},
                    {-1, 0, 0, 3, 2, 0, 0},
                    {-1, 0, 0, 3, 2, 0, 1},
                    {-1, -1, 0, 4, 1, 0, 0},
                    {-1, 0, 1, -1, 1, 0, 0},
                    {-1, 0, 1, 0, 1, 0, 0}
                };

                labels = new String[] {
                    "公子,您要休息了,那明天是要正常起床呢还是早点起床？",
                    "正常起床",
                    "早点起床",
                    "这一觉你睡的很香.....",
                    "窗外的鸟在叫了,新的一天开始了",
                    "天太晚了该回去睡觉了"
                };
                break;

            case 1: // 修行分支
                battleStats = new int[][] {
                    {0, 0, 0, 1, 8, 0, 4, 21, 25, 0, 21, 6, 0, 21, 47, 0, 21, 36, 0},
                    {0, 0, 0, 1, 14, 5, 0}
                };

                branchTable = new int[][] {
                    {-1, 5, 1, -1, 3, 0, 0},
                    {-1, 5, 1, -5, 1, 0, 0},
                    {-1, 5, 0, -1, 3, 0, 1},
                    {-1, 5, 0, -1, 1, 0, 0}
                };

                labels = new String[] {
                    "修行结束，获得了",
                    "战斗中您不幸牺牲,请重新来过吧",
                    "等级提升,您获得五个自由属性点",
                    "您已经修炼到极至了"
                };
                break;

            case 2: // 昏倒返回
                battleStats = new int[][] { {-4, 0, 0, 0, 0, 0} };
                branchTable = new int[][] {
                    {-1, -1, 0, 1, 1, 0, 0},
                    {-1, -1, 0, 2, 1, 0, 0},
                    {-1, -1, 0, 3, 3, 0, 0},
                    {2, 0, 1, 4, 1, 0, 0},
                    {-1, 0, 0, 5, 1, 0, 0},
                    {5, 0, 0, 6, 1, 0, 0},
                    {0, 0, 0, 7, 1, 0, 0},
                    {5, 0, 0, 8, 1, 0, 0},
                    {0, 0, 0, -1, 1, 0, 0}
                };

                labels = new String[] {
                    "您的体力已经透支",
                    "你眼前一黑晕了过去",
                    "幸亏你被好心人发现救回了家中",
                    "公子,公子，您可算醒了,您已经昏睡两天了,老爷都急坏了",
                    "你睁开朦胧的双眼,发现正在自己家中,家人正围在身旁",
                    "儿啊,你可吓坏为父了,没事就好了,没事就好了",
                    "父亲我没事了",
                    "好好休息吧，你醒了我就放心了",
                    "谢谢父亲大人，您放心吧，我已经没事了"
                };
                break;

            case 3: // 小小接交互
                battleStats = new int[][] {
                    {0, 0, 0, 1, 7, 5, 1, 17, 23, 1},
                    {0, 0, 0, 1, 7, 5, 0}
                };

                branchTable = new int[][] {
                    {0, 6, 0, 1, 1, 0, 0},
                    {1, 6, 0, 2, 1, 0, 0},
                    {0, 6, 0, -1, 1, 0, 0},
                    {0, 6, 0, 4, 1, 0, 0},
                    {1, 6, 0, 5, 1, 0, 0},
                    {0, 6, 0, 6, 1, 0, 0},
                    {1, 6, 0, -1, 3, 0, 0},
                    {0, 6, 0, 8, 1, 0, 0},
                    {1, 6, 0, -1, 3, 0, 1}
                };

                labels = new String[] {
                    "小小,这里有件礼物是我偶然得到的,就送给小姐吧",
                    "那怎么好意思呢,公子还是收回吧",
                    "啊！哦？！好吧，原来小姐不喜欢这个啊",
                    "小小,最近我发现了一个正版手游,非常好玩,不信你玩玩看",
                    "啊，真的啊，太有意思了",
                    "既然小姐也喜欢,就送给小姐吧",
                    "那就谢谢公子了",
                    "小小这个小礼物送给你",
                    "公子太客气了，小小谢谢公子了"
                };
                break;

            case 4: // 确认退出
                branchTable = new int[][] {
                    {-1, 0, 0, 1, 4, 0, 0},
                    {-1, 0, 0, -1, 5, 0, 0},
                    {-1, 0, 0, -2, 5, 0, 0}
                };

                labels = new String[] {
                    "您确定退出吗？",
                    "取消",
                    "是的"
                };
                break;

            case 5: // 学业
                battleStats = new int[][] {
                    {2, -16, -1, 3, 4, 0, 5, 0, 6, 0, 0}
                };

                branchTable = new int[][] {
                    {6, 1, 0, 1, 1, 0, 0},
                    {-1, 1, 0, 4, 2, 0, 0},
                    {-1, 1, 0, -1, 5, 0, 0},
                    {-1, 1, 0, -1, 1, 0, 0},
                    {-1, 1, 1, 8, 1, 0, 0},
                    {-1, 1, 1, 9, 1, 0, 0},
                    {-1, 1, 1, 10, 1, 0, 0},
                    {-1, 1, 1, 11, 1, 0, 0},
                    {6, 1, 0, -1, 1, 0, 0},
                    {6, 1, 0, -1, 1, 0, 0},
                    {6, 1, 0, -1, 1, 0, 0},
                    {6, 1, 0, -1, 1, 0, 0},
                    {-1, 1, 0, -1, 1, 0, 0}
                };

                labels = new String[] {
                    "阮郁,你来了？如果想读书就快些吧",
                    "是的,我要读书",
                    "不了,我还有其他事",
                    "今天时间太晚了,老师已经不在了,不能再学习了",
                    "今天的学习格外另人振奋,学业\n4大副提高",
                    "你努力的读着学习着,时间不知不觉就过了2个时辰,学业\n4提高",
                    "两个时辰很快就过去了,学业\n4提升\n1,且你另有\n4感悟",
                    "两个时辰很快就过去了,可是你感觉收获不大,学业\n4上升",
                    "不错吗？看来最近你好象在认真读书了",
                    "还不错,你要更加努力才行哦",
                    "看来你快要领悟到学习的真谛了,不错,不错",
                    "学习不是你这样的,除了用功,你还要仔细\n4体会\n1才行",
                    "老师现在不在"
                };
                break;

            case 7: // 读书
                battleStats = new int[][] {
                    {1, -8, 0, 3, 4, 0, 5, 0, 6, 0, 0},
                    {1, -8, 0, 2, 5, 5, 6, 1, 1, 21, 4, 1},
                    {1, -8, 0, 2, 5, 5, 6, 1, 2, 21, 3, 1, 17, 9, 1}
                };

                branchTable = new int[][] {
                    {-1, 1, 1, -1, 3, 0, 0},
                    {-1, 1, 1, -1, 3, 0, 0},
                    {-1, 1, 1, -1, 3, 0, 0},
                    {-1, 1, 1, -1, 3, 0, 1},
                    {-1, 1, 1, -1, 3, 0, 2},
                    {-1, 1, 0, -1, 1, 0, 0}
                };

                labels = new String[] {
                    "一个时辰一晃而过,你感到才华得到\n4提升\n1学业下降",
                    "一个时辰一晃而过,可是你感觉收获不大，学业下降",
                    "一个时辰一晃而过,才华得到\n4提升,\n1你对自然的体会好象也多了几分",
                    "很长时间的努力,你终于完成了作品\n4'\u8b26心绝唱'",
                    "怀着赞美与思念之心,你终于完成了作品\n4'落神惊叹',",
                    "天太晚了,该回去了"
                };
                break;

            case 8: // 打工
                battleStats = new int[][] {
                    {2, -16, 0, 3, 8, 0, 4, -1, 6, 1, 0}
                };

                branchTable = new int[][] {
                    {-1, 2, 1, 2, 1, 0, 0},
                    {-1, 2, 0, -1, 3, 0, 0},
                    {-1, 2, 0, -1, 3, 0, 0},
                    {-1, 2, 0, -1, 3, 0, 0},
                    {-1, 2, 0, -1, 3, 0, 0},
                    {-1, 2, 0, -1, 1, 0, 0}
                };

                labels = new String[] {
                    "2个时辰在你的叫卖中一晃而过...",
                    "收入差强人意,获得金钱\n4",
                    "今天几乎没有人问及你的书画,收获甚微,收入\n4",
                    "您的画今天特别抢手,今天大赚一笔,金钱+\n4",
                    "虽然你十分努力,可生意几乎无人问津,学业也呈\n4荒废\n1迹象,不过你对生意之道好象有所领悟,金钱+\n4",
                    "天色\n4已晚\n1,市区已经很少有人了,您还是回家睡觉吧"
                };
                break;

            case 11: // 与小小聊天
                battleStats = new int[][] {
                    {1, -8, 0, 3, 7, 0, 3, 0, 4, 0, 0}
                };

                branchTable = new int[][] {
                    {0, 6, 0, 1, 1, 0, 0},
                    {1, 6, 0, 2, 1, 0, 0},
                    {-1, 6, 1, 3, 3, 0, 0},
                    {1, 6, 0, 4, 1, 0, 0},
                    {0, 6, 0, 5, 1, 0, 0},
                    {1, 6, 0, 6, 1, 0, 0},
                    {0, 6, 0, 7, 1, 0, 0},
                    {-1, 4, 1, -1, 7, 0, 0}
                };

                labels = new String[] {
                    "小小,我们聊会天吧",
                    "好啊，最近正觉得发闷呢",
                    "你与苏小小愉快的聊了一个时辰，你和小小的感情在闲谈中升温",
                    "公子不光文才出众，还知道那么多趣事,以后要长来陪我聊天才行",
                    "好,我以后会常来的",
                    "公子该回去读书了",
                    "好的,明天我再来", "奇幻"
                };
                break;

            case 12: // 小小交互界面
                branchTable = new int[][] {
                    {-1, 4, 0, -1, 1, 0, 0},
                    {3, 4, 0, -1, 1, 0, 0},
                    {3, 4, 0, -1, 1, 0, 0},
                    {0, 6, 1, 4, 1, 0, 0},
                    {1, 6, 0, -1, 1, 0, 0},
                    {3, 4, 0, -1, 1, 0, 0},
                    {3, 4, 0, -1, 1, 0, 0},
                    {3, 4, 0, -1, 1, 0, 0},
                    {0, 4, 0, -1, 1, 0, 0}
                };

                labels = new String[] {
                    "估计小小正在休息,还是等其他时间再来吧",
                    "我家小姐没有在家，公子改天再来吧",
                    "我们小姐出门去参加一个什么诗会了，你去别处看看吧，说不定会遇到她呢",
                    "小小，我来了",
                    "公子来了啊，快请坐",
                    "小姐外出寻找琴谱去了还没有回来呢,公子请回吧",
                    "阮公子,您还敢来啊,请回吧，这里不欢迎你",
                    "阮公子啊,小姐说不想再见到您了，请回吧",
                    "还是赶快去寻找千年人参吧"
                };
                break;

            case 13: // 练剑
                battleStats = new int[][] {
                    {1, -8, 0, 0, 1, 23, 0, 0}
                };

                branchTable = new int[][] {
                    {-1, 5, 0, 4, 1, 0, 0},
                    {-1, 5, 0, 4, 1, 0, 0},
                    {-1, 5, 0, 4, 1, 0, 0},
                    {-1, 5, 0, 4, 1, 0, 0},
                    {-1, 5, 1, 5, 3, 0, 0},
                    {-1, 5, 0, -1, 7, 0, 0},
                    {-1, 5, 0, -1, 1, 0, 0}
                };

                labels = new String[] {
                    "你抽出宝剑，一时间空中都是虚影，再也分不出哪是你,哪是剑",
                    "身化长虹,长剑破日,你的'长虹贯日'剑法提高了",
                    "宝剑破空飞出,化做一把巨剑,招招直逼龙之逆鳞",
                    "用心体会着自然之力,各种元素飞快的向你汇聚，滋养着你身体和心灵",
                    "一个时辰很快就过去了，你感到神清气爽",
                    "结束", "天太晚了，该回去了"
                };
                break;

            case 14: // 修行地点
                battleStats = new int[][] {
                    {0, -1, 0, 0, 0}
                };

                branchTable = new int[][] {
                    {-1, 5, 0, 2, 1, 0, 0},
                    {-1, 5, 0, 4, 2, 0, 0},
                    {-1, 5, 0, 5, 2, 0, 0},
                    {-1, 5, 0, 6, 2, 0, 0},
                    {-1, 8, 0, -3, 0, 3, 0},
                    {-1, 8, 0, -3, 0, 3, 1},
                    {-1, 8, 0, -3, 0, 3, 2},
                    {-1, 5, 0, -1, 1, 0, 0},
                    {-1, 5, 0, -1, 1, 0, 0}
                };

                labels = new String[] {
                    "请选择修行地点",
                    "古城迷域",
                    "野熊窟",
                    "黑风山寨",
                    "战",
                    "战",
                    "战",
                    "天太晚了，该回去了",
                    "听说山里十分危险,经常有野兽出没,还是找人询问一下并弄件武器再进山的好"
                };
                break;

            case 16: // 邀请出游
                branchTable = new int[][] {
                    {0, 6, 0, 1, 1, 0, 0},
                    {1, 6, 0, -1, 1, 0, 0}
                };

                labels = new String[] {
                    "今天天气不错,我们不如出去游玩一下如何？",
                    "最近总感觉身体不是很舒服,下次吧"
                };
                break;

            case 51: // 丝绸头巾
                battleStats = new int[][] {
                    {0, 0, 2, 1, 6, 1, 1, 21, 9, 1}
                };

                branchTable = new int[][] {
                    {-1, 0, 0, -1, 3, 0, 0}
                };

                labels = new String[] {
                    "得到丝绸头巾"
                };
                break;

            case 52: // 气疗术
                battleStats = new int[][] {
                    {0, 0, 2, 1, 6, 1, 1, 21, 24, 1}
                };

                branchTable = new int[][] {
                    {-1, 0, 0, -1, 3, 0, 0}
                };

                labels = new String[] {
                    "得到书籍《气疗术》"
                };
                break;

            case 53: // 红色灯笼
                battleStats = new int[][] {
                    {0, 0, 2, 1, 6, 1, 1, 17, 13, 1}
                };

                branchTable = new int[][] {
                    {-1, 0, 0, -1, 3, 0, 0},
                    {-1, 0, 0, -1, 1, 0, 0}
                };

                labels = new String[] {
                    "得到一只红色灯笼",
                    "物品栏已满"
                };
                break;

            case 54: // 活血散
                battleStats = new int[][] {
                    {0, 0, 2, 1, 6, 1, 1, 21, 25, 3}
                };

                branchTable = new int[][] {
                    {-1, 0, 0, -1, 3, 0, 0}
                };

                labels = new String[] {
                    "得到三包活血散"
                };
                break;

            case 55: // 红花
                battleStats = new int[][] {
                    {0, 0, 7, 1, 6, 1, 1, 21, 26, 1}
                };

                branchTable = new int[][] {
                    {-1, 1, 0, -1, 3, 0, 0}
                };

                labels = new String[] {
                    "得到一朵疆边红花"
                };
                break;

            case 56: // 多重剑
                battleStats = new int[][] {
                    {0, 0, 2, 1, 6, 1, 1, 21, 21, 1}
                };

                branchTable = new int[][] {
                    {-1, 1, 0, -1, 3, 0, 0}
                };

                labels = new String[] {
                    "得到武功秘籍《多重剑》"
                };
                break;

            case 58: // 补气剂
                battleStats = new int[][] {
                    {0, 0, 2, 1, 6, 1, 1, 21, 29, 3}
                };

                branchTable = new int[][] {
                    {-1, 3, 0, -1, 3, 0, 0}
                };

                labels = new String[] {
                    "得到三支补气剂"
                };
                break;

            case 59: // 清神悠兰
                battleStats = new int[][] {
                    {0, 0, 8, 1, 6, 1, 1, 21, 30, 1}
                };

                branchTable = new int[][] {
                    {-1, 4, 0, -1, 3, 0, 0}
                };

                labels = new String[] {
                    "得到一朵清神悠兰"
                };
                break;

            case 60: // 坟地奇遇
                battleStats = new int[][] {
                    {0, 0, 1, 1, 6, 1, 2, 17, 2, 1, 21, 6, -1}
                };

                branchTable = new int[][] {
                    {-1, 5, 0, -1, 1, 0, 0},
                    {-1, 5, 0, -1, 1, 0, 0},
                    {-1, 5, 0, -1, 1, 0, 0},
                    {-1, 5, 0, -1, 1, 0, 0},
                    {-1, 5, 0, 5, 1, 0, 0},
                    {-1, 5, 0, 6, 1, 0, 0},
                    {-1, 5, 0, 8, 1, 0, 0},
                    {-1, 5, 0, -1, 1, 0, 0},
                    {-1, 5, 0, -1, 3, 0, 0}
                };

                labels = new String[] {
                    "墓碑上隐隐约约好象有字,但是分辨不出来",
                    "经过月光的反射,墓碑上的字清晰了很多,但是仍旧不能分辨",
                    "借着灯笼与月光墓碑上的字好象清晰了很多,只可惜你辨识不出,看来需精进学问才行",
                    "石墓上刻的是广陵散'",
                    "墓碑上的依然不是很清楚,不如用灯笼试试吧,点燃红灯笼...怪事发生了,在月光与灯笼双重照射下字好象活了过来,",
                    "啊？！这次你终于辨认出来了，天呀，墓碑上竟然刻着'广陵散'",
                    "你连忙拓下了'广陵散'",
                    "你所携带的物品太多,没有存放",
                    "得到'广陵散',如果把'广陵散'送给小小，她肯定会非常高兴"
                };
                break;

            case 61: // 牧木草
                battleStats = new int[][] {
                    {0, 0, 10, 1, 6, 1, 1, 21, 27, 1}
                };

                branchTable = new int[][] {
                    {-1, 5, 0, -1, 3, 0, 0}
                };

                labels = new String[] {
                    "得到一束牧木草"
                };
                break;

            case 62: // 葡荷叶
                battleStats = new int[][] {
                    {0, 0, 8, 1, 6, 1, 1, 21, 31, 1}
                };

                branchTable = new int[][] {
                    {-1, 5, 0, -1, 3, 0, 0}
                };

                labels = new String[] {
                    "得到一片葡荷叶"
                };
                break;

            case 63: // 八股奥义
                battleStats = new int[][] {
                    {0, 0, 2, 1, 6, 1, 2, 21, 5, 1, 17, 14, 1}
                };

                branchTable = new int[][] {
                    {-1, 6, 0, -1, 1, 0, 0},
                    {0, 6, 0, 2, 1, 0, 0},
                    {1, 6, 0, 3, 1, 0, 0},
                    {1, 6, 0, 4, 1, 0, 0},
                    {0, 6, 0, 5, 1, 0, 0},
                    {1, 6, 0, 6, 1, 0, 0},
                    {-1, 6, 0, 7, 1, 0, 0},
                    {0, 6, 0, -1, 3, 0, 0}
                };

                labels = new String[] {
                    "一个卷轴，小姐的东西还是不要乱动的好",
                    "咦,'八股奥义',怎么小小对八股文还感兴趣",
                    "公子说笑了，我怎么会对仕途之说，感兴趣呢，这是我父亲留下的,据说对仕子与教员都极有帮助",
                    "听说公子正在准备去赶考,这份卷轴就送给公子吧",
                    "小姐...",
                    "公子就不要客气了，多个参考总是好的,小小.....",
                    "说着说着，小小含羞的低下了头",
                    "好的...小小....那我就收下了,我会努力的"
                };
                break;

            case 64: // 葡荷叶探索
                battleStats = new int[][] {
                    {0, 0, 8, 1, 6, 1, 1, 21, 31, 1}
                };

                branchTable = new int[][] {
                    {-1, 7, 0, -1, 3, 0, 0}
                };

                labels = new String[] {
                    "得到一片葡荷叶"
                };
                break;

            case 65: // 回春草探索
                labels = new String[] {
                    "得到一束回春草"
                };

                battleStats = new int[][] {
                    {0, 0, 8, 1, 6, 1, 1, 21, 34, 1}
                };

                branchTable = new int[][] {
                    {-1, 7, 0, -1, 3, 0, 0}
                };
                break;

            case 66: // 碧玉竹心
                battleStats = new int[][] {
                    {0, 0, 9, 1, 6, 1, 1, 21, 32, 1}
                };

                branchTable = new int[][] {
                    {-1, 7, 0, -1, 3, 0, 0}
                };

                labels = new String[] {
                    "得到一颗碧玉竹心"
                };
                break;

            case 67: // 丹心菇探索
                battleStats = new int[][] {
                    {0, 0, 12, 1, 6, 1, 1, 21, 35, 1}
                };

                branchTable = new int[][] {
                    {-1, 7, 0, -1, 3, 0, 0}
                };

                labels = new String[] {
                    "得到一颗丹心菇"
                };
                break;

            case 68: // 与方兄谈诗
                battleStats = new int[][] {
                    {2, -16, 0, 2, 22, 1, 5, 1, 0}
                };

                branchTable = new int[][] {
                    {4, 7, 0, 1, 1, 0, 0},
                    {0, 7, 0, 2, 1, 0, 0},
                    {4, 7, 0, 3, 1, 0, 0},
                    {-1, 7, 0, 5, 5, 0, 0},
                    {-1, 7, 0, -1, 5, 0, 0},
                    {-1, 7, 1, 6, 1, 0, 0},
                    {-1, 7, 0, 7, 3, 0, 0},
                    {-1, 1, 1, -1, 7, 0, 0}
                };

                labels = new String[] {
                    "阮兄来了",
                    "方兄盛情,怎敢不来",
                    "阮兄，一起来谈论一下诗词吧",
                    "好,一起研究一下",
                    "还有事，先走了",
                    "两个时辰很快就过去了,今天收获颇丰",
                    "该回去学习了",
                    "切换"
                };
                break;

            case 69: // 店铺与任务
                battleStats = new int[][] {
                    {0, 0, 0, 0, 2, 17, 15, 1, 17, 16, 1},
                    {0, 0, 0, 2, 8, 20000, 22, 1, 3, 17, 16, -1, 21, 30, -2, 21, 26, -5},
                    {0, 0, 0, 1, 22, 1, 5, 17, 16, -1, 21, 47, -5, 21, 48, -3, 17, 5, 1, 21, 1, 1},
                    {0, 0, 0, 1, 22, 1, 4, 17, 16, -1, 21, 49, -10, 21, 46, 1, 21, 50, -3},
                    {0, 0, 0, 1, 22, 1, 4, 17, 16, -1, 21, 38, 1, 21, 34, -3, 21, 35, -1},
                    {0, 0, 0, 1, 22, 1, 3, 17, 16, -1, 21, 23, 1, 21, 37, -2},
                    {0, 0, 0, 1, 22, 1, 6, 17, 16, -1, 21, 8, 1, 17, 18, 1, 21, 31, -20, 21, 32, -5, 17, 15, 1},
                    {0, 0, 0, 0, 1, 17, 17, 1}
                };

                branchTable = new int[][] {
                    {7, 3, 0, 1, 1, 0, 0},
                    {-1, 3, 0, 4, 5, 0, 0},
                    {-1, 3, 0, 12, 5, 0, 0},
                    {-1, 3, 0, -1, 5, 0, 0},
                    {7, 3, 0, -1, 3, 0, 7},
                    {7, 3, 0, -1, 3, 0, 7},
                    {7, 3, 0, -1, 3, 0, 7},
                    {7, 3, 0, -1, 3, 0, 7},
                    {7, 3, 0, -1, 3, 0, 7},
                    {7, 3, 0, -1, 3, 0, 7},
                    {7, 3, 0, -1, 3, 0, 7},
                    {7, 3, 0, -1, 3, 0, 7},
                    {-1, 3, 0, 17, 5, 1, 0},
                    {-1, 3, 0, -1, 5, 1, 0},
                    {-1, 3, 0, 17, 5, 2, 0},
                    {-1, 3, 0, 25, 5, 2, 0},
                    {-1, 3, 0, -1, 5, 2, 0},
                    {7, 3, 0, 18, 3, 0, 0},
                    {-1, 3, 0, -1, 1, 0, 0},
                    {-1, 3, 0, -1, 1, 0, 0},
                    {-1, 3, 0, -1, 1, 0, 0},
                    {-1, 3, 0, -1, 1, 0, 0},
                    {-1, 3, 0, -1, 1, 0, 0},
                    {-1, 3, 0, -1, 1, 0, 0},
                    {7, 3, 0, 18, 1, 0, 0},
                    {7, 3, 0, -1, 1, 0, 0},
                    {-1, 3, 0, -1, 3, 0, 1},
                    {-1, 3, 0, -1, 3, 0, 2},
                    {-1, 3, 0, -1, 3, 0, 3},
                    {-1, 3, 0, -1, 3, 0, 4},
                    {-1, 3, 0, -1, 3, 0, 5},
                    {-1, 3, 0, -1, 3, 0, 6},
                    {-1, 3, 0, -1, 1, 0, 0}
                };

                labels = new String[] {
                    "阮公子来了,您需要点什么呢?",
                    "打听情况",
                    "任务信息",
                    "没有事情",
                    "在各个处所多加留意,会有所发现",
                    "学习要注意时间,努力是必须的,但也的讲效率不是",
                    "晚上走路有灯笼的话，肯定可以节省不少时间",
                    "苏小小姑娘比较平易近人，但是贾姨可是不好接触",
                    "本店销售各种物品",
                    "'多摘轩(诗会处)'据说经常有人哭,不知道是人是鬼",
                    "感知高,学东西快",
                    "据说'阅微轩'的老师,因水平问题最近常常烦恼，还老是爱梦游",
                    "领取任务", "四处转转", "当前任务",
                    "交任务", "四处转转",
                    "最近研究新的药剂,碰到一点小问题，缺少一些材料,请公子尽快完成,我会报答你的,需要的材料是：",
                    "清神悠兰2棵,疆边红花5朵",
                    "吐蕃宝石5颗,海玛瑙3颗",
                    "熊掌10个,熊胆3枚",
                    "回春草3株,丹心菇1棵",
                    "千年龟甲2块",
                    "葡荷叶20株，碧玉竹心5棵",
                    "太感谢了，这是你的报酬，请收好",
                    "材料不齐,请继续寻找",
                    "得到金币20000",
                    "得到千年人参一棵",
                    "得到一把太阿剑",
                    "得到龙虎丹一颗",
                    "得到功秘籍刺龙",
                    "得到印度神油一瓶",
                    "暂时没有事情需要帮忙"
                };
                break;

            case 70: // 与贾姨对话
                battleStats = new int[][] {
                    {1, -8, 0, 0, 1, 17, 0, 5},
                    {0, 0, 0, 0, 1, 17, 20, 1}
                };

                branchTable = new int[][] {
                    {3, 4, 0, 1, 1, 0, 0},
                    {-1, 4, 0, 4, 5, 0, 0},
                    {-1, 4, 0, 3, 5, 0, 0},
                    {-1, 4, 0, -1, 1, 0, 0},
                    {-1, 4, 1, 5, 1, 0, 0},
                    {3, 4, 0, 6, 3, 0, 0},
                    {3, 4, 0, -1, 1, 0, 0},
                    {3, 4, 0, 8, 1, 0, 0},
                    {0, 4, 0, 9, 3, 0, 1},
                    {3, 4, 0, 6, 1, 0, 0}
                };

                labels = new String[] {
                    "公子,有什么事情吗?",
                    "与贾姨聊天",
                    "路过问候一下",
                    "多谢公子挂念",
                    "你与贾姨愉快的聊了一个时辰....",
                    "原来公子不单学问好,而且那么风趣,和公子聊天真高兴",
                    "时间不早了,公子还是早点回去读书吧",
                    "万般皆下品,惟有读书高,我家小孩也在书院读书,可是最近老是愁眉苦脸的,想是学习中碰到了困难,不知道阮公子是否有时间指点下我家孩子",
                    "没有问题,我尽力而为",
                    "那就多谢公子了，小儿就在书院,您下午去就能碰到了"
                };
                break;

            case 72: // 与老师对话
                battleStats = new int[][] {
                    {0, 0, 6, 0, 1, 17, 25, 1},
                    {0, 0, 6, 1, 22, 1, 3, 17, 25, 1, 21, 5, -1, 17, 14, 1},
                    {0, 0, 2, 0, 3, 17, 25, 1, 21, 39, 1, 21, 40, 1}
                };

                branchTable = new int[][] {
                    {0, 7, 0, 14, 1, 0, 0},
                    {0, 7, 0, 14, 1, 0, 0},
                    {0, 7, 0, 8, 1, 0, 0},
                    {6, 7, 0, 15, 1, 0, 0},
                    {6, 7, 0, 16, 1, 0, 0},
                    {6, 7, 0, -1, 3, 0, 0},
                    {6, 7, 0, -1, 3, 0, 0},
                    {6, 7, 0, 20, 3, 0, 2},
                    {6, 7, 0, 9, 1, 0, 0},
                    {0, 7, 0, 10, 1, 0, 0},
                    {6, 7, 0, 11, 1, 0, 0},
                    {0, 7, 0, 12, 1, 0, 0},
                    {6, 7, 0, 13, 1, 0, 0},
                    {0, 7, 0, -1, 3, 0, 0},
                    {6, 7, 0, -1, 3, 0, 0},
                    {0, 7, 0, -1, 1, 0, 0},
                    {6, 7, 0, 17, 1, 0, 0},
                    {0, 7, 0, 18, 1, 0, 0},
                    {6, 7, 0, 19, 1, 0, 0},
                    {0, 7, 0, -1, 3, 0, 1},
                    {-1, 7, 0, -1, 1, 0, 0}
                };

                labels = new String[] {
                    "咦,老师您怎么在这里",
                    "老师您有什么不开心的事情吗",
                    "我能帮您做点什么事情吗？",
                    "有什么事情吗",
                    "老师，我已经找到'八股奥义',果真是本好书",
                    "去京城的时候还的多带些银两以应万全",
                    "考试以八股为主,不过有时也会有些诗词,所以不光要学问好,也的有才华",
                    "我这有几本书，带着用吧，可能会有些好处",
                    "唉,说来惭愧，老夫教书育人已有多年，但今年来感觉对教出的弟子却越来越没有把握了",
                    "可能是今年命题组成员变化的缘故吧",
                    "也许吧，不过万变不离其宗，教育的宗旨应该是不变的才对，听说有本奇书叫'八股奥义'，如果有幸一观,或许可以突破这个关口",
                    "老师这件事情包在我的身上吧，我去寻找此书",
                    "那你就多费心吧，天色已晚，早点休息去吧",
                    "是，学生告退",
                    "没事，只是出来散一下心而已",
                    "没事，没事，学生没事",
                    "阮郁，书老师就收下了,快要到考试时间了，你复习的如何？",
                    "学生正在努力的读书呢，应该问题不大",
                    "恩，光用功还是不够的，还要领悟。对了，这次主考是我的一个学生，我已经把你的事情告诉他了让他关照一下,不过你也要再努力些才行啊",
                    "谢谢老师,学生告退了",
                    "得到一本《孟子》,一本《论语》"
                };
                break;

            case 73: // 商人交易
                battleStats = new int[][] {
                    {0, 0, 7, 1, 8, 0, 1, 21, 36, 1}
                };

                branchTable = new int[][] {
                    {-1, 2, 0, 1, 1, 0, 0},
                    {0, 2, 0, -1, 1, 0, 0},
                    {-1, 2, 0, 3, 1, 0, 0},
                    {0, 2, 0, 5, 2, 0, 0},
                    {0, 2, 0, -1, 5, 0, 0},
                    {-1, 2, 0, -1, 1, 0, 0}
                };

                labels = new String[] {
                    "商人:找我有什么事情吗？",
                    "没有事情",
                    "商人:我有一颗灵药,价值5000不知公子是否敢兴趣",
                    "好,我买了", "没兴趣", "得到"
                };
                break;

            case 74: // 老人病
                battleStats = new int[][] {
                    {0, 0, 0, 0, 2, 21, 35, -2, 17, 12, 1},
                    {0, 0, 7, 2, 1, 500, 2, 500, 0}
                };

                branchTable = new int[][] {
                    {-1, 2, 0, -1, 1, 0, 0},
                    {0, 2, 0, 3, 2, 0, 0},
                    {0, 2, 0, -1, 5, 0, 0},
                    {0, 2, 0, 4, 1, 0, 0},
                    {-1, 2, 0, -1, 1, 0, 0},
                    {-1, 2, 0, 6, 1, 0, 0},
                    {0, 2, 0, -1, 3, 0, 1}
                };

                labels = new String[] {
                    "老人:最近越来越感觉腿脚不灵便了,如果能有2颗丹心菇吃一下,或许会好些",
                    "给老人丹心菇",
                    "没有事情",
                    "老人家,我这里正好有2颗丹心菇,您先拿去用吧",
                    "老人:咳...咳...太感谢公子了,老朽是个医生略懂一些医道,如果公子有什么需要尽管来找我",
                    "公子,你的身体好象不太好,让我来给你治疗一下吧",
                    "身体情况好转"
                };
                break;

            default:
                loadDialog(stage);
                break;
        }
    }
}
