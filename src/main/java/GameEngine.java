import java.util.Random;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

class GameEngine {

    private static int screenHeight;
    private static int screenWidth;
    private Image tileImage = null;
    private Image frameImage = null;
    private Image portraitImage = null;
    private Image effectSheetA = null;
    private Image bannerImage3 = null;
    private Image[] cellImages = new Image[2];
    private Image barImage = null;
    private Image bannerImage = null;
    private Image backgroundImage = null;
    private Image cursorImage = null;
    private Image backgroundImage2;
    private Image footerImage;
    private Image frameSheet;
    private Image bannerImage2;
    private int currentIndex;// 当前索引
    private int battleIndex;
    private int commandIndex;
    private static int screenState;
    private static final short MODE_IDLE = 0;
    private static final short MODE_ATTACK = 3;
    private static final short MODE_DEFEND = 4;
    private static final short MODE_ITEM = 5;
    private static final short MODE_FLEE = 6;
    private static final short MODE_TALK = 7;
    private static final short MODE_MENU = 8;
    private static int frameCount;
    private int[][] rowTable;
    private int[][] slotTable;
    private int[][] branchTable;
    private int[][] battleStats;
    private String[] labels;
    private int activeIndex;
    private int portraitFrame;
    private int[][] loadQueue;// 待加载图片队列 {类型, 图片编号}
    private static int loadState;
    private int cursorX;
    private int cursorY;
    private int scrollOffset;
    private int menuIndex;
    private int menuCount;
    private int selectedOption;
    private static boolean isPaused;
    private int damage;
    private int buttonFocus;
    private int buttonY;
    private int activeCount;
    private int currentPage;
    private int retryCount;
    private String hintText;
    private String hintText2;
    private int damage2;
    private int moveFrame;
    private int moveState;
    private String hintText3;
    private int exp;
    private int[][] listIndices;
    private String dialogText;
    private String message;
    private int uiTick;
    private boolean actionPending;
    private int[][] stats;
    private int[] animBuffer;
    private int frameTick;
    private int[] rankList;
    private String codeText;
    private int[] itemTable;
    private int[][] categoryIndices;
    private int fadeHeight;
    private int panelWidth;
    private int charIndex2;
    private int[] eventTable;
    private String dateText;
    private int bonusCount2;
    private int mapX;
    private int mapY;
    private String heroLabel;
    private boolean busy;
    private Image backdrop = null;
    private Image buttonImage = null;
    private Image bannerImage4 = null;
    private int[][] effectList;
    private int[][] effectTemplates;
    private int[] cooldowns;
    private int[][] cellStates;
    private String bannerText;
    private int showMessageFrames;
    private int[] conditionData = new int[15];
    private int bonusCount;
    private int playerLevel;
    private int baseValue;
    private int charPos;
    private int attack;
    private boolean isLocked;
    private boolean exitFlag;
    private boolean flashing;
    private int gold;
    private int[][] actionRows;
    private boolean confirmed;
    private boolean hasExtraSprites;
    private int[] bounds;
    private int[][] enemyTable;
    private int[][] enemyRows;
    private int cursorRow;
    private int currentItemId;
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
    private int buttonPos;
    private int imageIndex;
    private int itemIndex;
    private int[][] buttonRects;
    private int[] savedValues;
    private String[] skillNames = {"多重剑", "长虹贯日", "刺龙", "气疗术"};
    private String[] itemNames;
    private int[][] effectGrid;
    private static boolean fadeOut;
    private GameCanvas canvas;
    private int command2;
    private String[] skipHints;
    private int cursorIdx;

    public final void setOffset(int width, int height) {
        // These fields are static, so every engine instance shares the last size set.
        screenWidth = width;
        screenHeight = height;
        hasExtraSprites = false;
    }

    public GameEngine(GameCanvas canvas) {
        this.canvas = canvas;
        tileImage = this.canvas.loadImage(0);
        random = new Random();
        backgroundImage2 = this.canvas.loadImage(39);
        footerImage = this.canvas.loadImage(2);
        frameSheet = this.canvas.loadImage(20);
        bannerImage2 = this.canvas.loadImage(38);
        // Face 0, style 0, size 8 are the MIDP system face, plain style and small size.
        font = Font.getFont(0, 0, 8);
        skipHints = new String[]{"#号键略过"};
    }

    /// 产生 1 到 max 之间的随机数
    private final int randomRange(int max) {
        // Shifting right without sign clears the sign bit, so the remainder is never negative and
        // the result runs 1..max. For example, max 5 gives 1 to 5. max must be above zero, or the
        // remainder throws ArithmeticException.
        return (random.nextInt() >>> 1) % max + 1;
    }

    private final void showMessageById(int id) {
        // The banner stays for 20 frames. A new message replaces the current one and restarts the
        // count.
        showMessageFrames = 20;
        bannerText = null;
        bannerText = canvas.getText(2, id);
    }

    private final void showMessage(String message) {
        showMessageFrames = 20;
        bannerText = null;
        bannerText = message;
    }

    private boolean canTrigger(int idx)//判断是否触发事件
    {
        if (bonusCount < 21) {
            // -1 in slot 0 or 1 matches any attack or any idx. Slots 2 and 3 are an inclusive
            // level range. Slot 4 holds n, the count of stat-range checks.
            if ((conditionData[0] == -1 || attack == conditionData[0])
                    && (conditionData[1] == -1 || conditionData[1] == idx)
                    && playerLevel >= conditionData[2] && playerLevel <= conditionData[3]) {
                // 属性范围条件
                for (int i = 0; i < conditionData[4]; i++) {
                    // Each range check is a triple starting at 5+i*3: a stats row, then a min and
                    // a max tested against column 0. With n = 2 the triples fill slots 5..10, so
                    // the status-check count sits at slot 11. The whole layout must fit in the 15
                    // slots of conditionData.
                    if (stats[conditionData[5 + i * 3]][0] < conditionData[6 + i * 3] || stats[conditionData[5 + i * 3]][0] > conditionData[7 + i * 3]) {
                        return false;
                    }
                }
                // 状态条件
                for (int i = 0; i < conditionData[5 + conditionData[4] * 3]; i++) {
                    if (stats[17][conditionData[6 + i + conditionData[4] * 3]] < conditionData[7 + i + conditionData[4] * 3] || stats[17][conditionData[6 + i + conditionData[4] * 3]] > conditionData[8 + i + conditionData[4] * 3]) {
                        return false;
                    }
                }
                // Reached only when every check passed. The trigger index is taken from
                // bonusCount, which the outer test keeps at 20 or below.
                gold = 1;
                currentIndex = bonusCount;
                applyTrigger();
                return true;
            }
        }
        return false;
    }

    private final void applyStage() {
        gold = 3;
        loadStage(50 + currentIndex);
        // Reset before the switch, so a case that picks nothing leaves branch 0.
        commandIndex = 0;
        switch (currentIndex) {
            case 0:
                if (hasItem(4, 1)) {
                    branchTable[1][3] = 5;
                }
                return;
            case 3:
                if (!addEffect(6, 1)) {
                    commandIndex = 1;
                }
                return;
            case 10:
                if (stats[17][2] >= 1) {
                    commandIndex = 3;
                } else if (playerLevel >= 10) {
                    if (stats[17][13] == 1) {
                        if (stats[4][0] >= 80 && stats[5][0] >= 80) {
                            commandIndex = 4;
                            if (!addEffect(7, 1)) {
                                showMessageFrames = 0;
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
                // Values above 7 are reset to 0, so the offset added next stays within 0..7.
                if (stats[17][17] > 7) {
                    stats[17][17] = 0;
                }
                branchTable[1][3] += stats[17][17];
                // Only values 0..6 take this path; anything else sends entry 2 to 32. A value of 0
                // matches no item case below, so flag stays false.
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
                        if (flag) {
                            branchTable[15][3] = 24;
                            // The target is 25 plus the value. For example, 3 gives 28.
                            branchTable[24][3] = 25 + (stats[17][15]);
                        }
                        return;
                    }
                    branchTable[17][3] += stats[17][15];
                    return;
                }
                branchTable[2][3] = 32;
                return;
            case 20:
                if (stats[17][0] >= 30 && stats[4][0] >= 20 && stats[17][20] == 0) {
                    branchTable[3][3] = 7;
                }
                return;
            case 21:
                if (stats[17][20] == 2) {
                    commandIndex = 11;
                    return;
                }
                if (stats[17][20] == 3) {
                    commandIndex = 20;
                }
                return;
            case 22:
                // The branch is read straight from stats[17][25]. A 3 combined with stats[17][14]
                // == 1 is promoted to 4 and written back, so later entries see 4.
                commandIndex = stats[17][25];
                if (stats[17][25] == 3 && stats[17][14] == 1) {
                    stats[17][25] = 4;
                    commandIndex = 4;
                }
                return;
            case 23:
                if (stats[8][0] > 5000) {
                    battleStats[0][5] = -5000;
                    // A roll of 1..3 gives item 36..38, and a roll of 4 gives an item from 25..35.
                    // A roll of 5 gives nothing and leaves branch 0. For example, roll 2 gives
                    // item 37.
                    int randomNumber = randomRange(5);
                    if (randomNumber <= 3) {
                        battleStats[0][8] = 35 + randomNumber;
                        commandIndex = 2;
                        // itemNames holds two entries per item, and the name is at id*2. Item 37
                        // reads index 74.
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

        if (stats[17][25] == 3) {
            commandIndex = 1;
        }
    }

    private boolean hasItem(int itemId, int qty) {
        int q = 0;
        for (int j = 0; j < 20; j++) {
            // stats[21] holds 20 (id, quantity) pairs. Quantities are summed over every slot with
            // the id, so split stacks count together. A qty of 0 or less always passes.
            if (stats[21][j * 2] == itemId) {
                q += stats[21][j * 2 + 1];
            }
        }
        if (q >= qty) return true;
        return false;
    }

    private void checkEntry() {
        gold = 2;
        loadStage(40 + currentIndex);
        commandIndex = 0;
        switch (currentIndex) {
            case 1:
                stats[17][19] = 0;
                if (stats[4][0] >= 200 && stats[17][14] == 2 && stats[8][0] >= 20000) {
                    stats[22][2] = 20;
                    if (bonusCount == 20) {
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
        // currentIndex comes from bonusCount (0..20), so stages 18..38 are loaded here. The other
        // entry points use offsets 40 and 50.
        loadStage(18 + currentIndex);
        commandIndex = 0;
        switch (currentIndex) {
            case 3:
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
                if (stats[3][0] < 60) branchTable[17][3] = 20;
                break;
            case 8:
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
                        if (stats[17][4] == baseValue) {
                            battleStats[0][10] = 1;
                        } else {
                            // For example, baseValue 10 and stats[17][4] 7 give 4. The state is
                            // also forced to 2.
                            battleStats[0][10] = baseValue + 1 - stats[17][4];
                            stats[17][3] = 2;
                        }
                        commandIndex = 10;
                        break;
                }
                break;
            case 10:
                if (stats[17][7] == 0) {
                    if (baseValue - stats[19][1] > 3)
                        commandIndex = 9;
                } else
                    commandIndex = 15;
                break;
            case 11:
                if (hasItem(2, 1)) {
                    if (hasItem(1, 1)) {
                        branchTable[5][3] = 7;
                    } else {
                        branchTable[5][3] = 8;
                    }
                }
                break;
            case 13:
                battleStats[1][5] = -20000;
                switch (stats[17][8]) {
                    case 0:
                        commandIndex = 1;
                        break;
                    case 1:
                        if (stats[19][3] < baseValue)
                            commandIndex = 3;
                        break;
                    case 2:
                        if (stats[19][3] < baseValue && stats[8][0] >= 20000)
                            commandIndex = 10;
                        break;
                    default:
                        break;
                }
                break;
            case 15:
                if (stats[19][3] == baseValue) commandIndex = 1;
                break;
            case 18:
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
        // All five queue slots are handled in one pass. Each slot is marked free (0) afterwards,
        // and loadState becomes 3 when the pass ends.
        for (int i = 0; i <= 4; i++) {
            switch (loadQueue[i][0]) {
                case 1:
                    // The old reference is dropped before loading, so the previous image need not
                    // stay reachable while the new one is created.
                    barImage = null;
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
                    loadSpriteSet(loadQueue[i][1]);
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
                    buttonImage = null;
                    buttonImage = canvas.loadImage(loadQueue[i][1]);
                    break;
                case 9:
                    bannerImage = null;
                    // Type 9 ignores the queued image number and always loads images 1 and 4.
                    bannerImage = canvas.loadImage(1);
                    effectSheetA = null;
                    effectSheetA = canvas.loadImage(4);
                    break;
                default:
                    break;
            }
            loadQueue[i][0] = 0;
        }
        loadState = 3;
    }

    /// 把图片登记到第一个空闲的队列位置
    private final void queueImage(int type, int imageId) {
        // The state is set to 1 even when all five slots are taken. In that case the request is
        // dropped without notice.
        loadState = 1;
        for (int slot = 0; slot <= 4; slot++) {
            // A type of 0 marks a free slot. Types 1..9 are the cases handled in loadQueuedImages.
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

    public final void releaseImages() {
        cellImages[0] = null;
        cellImages[1] = null;
        backgroundImage = null;
    }

    public final int getScreenState() {
        return screenState;
    }

    private void upgradeSkills() {
        for (int i = 0; i < 4; i++) {
            // Only the skill matching currentItemId is touched. stats[16] holds a (level, cost)
            // pair per skill, and stats[23] holds points gathered.
            if (i == currentItemId) {
                if (stats[16][i * 2] < 5) {
                    if (stats[23][i] >= stats[16][i * 2 + 1]) {
                        // Skill i takes its name from item id i+21, so skills map to items 21..24.
                        showMessage("'" + itemNames[(i + 21) * 2] + "'升级");
                        stats[16][i * 2]++;
                        if (stats[16][i * 2] < 5) {
                            int c = stats[16][i * 2 + 1];
                            // The cost grows by half, with integer division. For example, a cost
                            // of 100 becomes 150, and 100 points are spent.
                            stats[16][i * 2 + 1] = c + c * 50 / 100;
                            stats[23][i] -= c;
                        } else {
                            // Level 5 is the cap. Points are pinned to the current cost rather
                            // than kept growing.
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
}
