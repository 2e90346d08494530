/*
 * Runs a game's front end on a full-screen canvas: intro images, a blinking title prompt, a
 * loading bar, a six-entry main menu, scrolling help and about pages, and a sound screen, then
 * hands painting and input to a GameEngine during play. The static state field picks what paint
 * draws and how each key handler reacts, and enterState prepares that state's fields right after
 * state is assigned. Longer work runs on short-lived threads started by startThread, whose run()
 * branches on state and, in STATE_GAME, on phase. Loops there set frameDone false, call repaint
 * and wait until paint sets it true. Worker threads report completion by setting introSkipped,
 * which the waiting loop polls, while inputLocked makes keyPressed ignore keys during transitions.
 */
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Implements Runnable so startThread can launch run() on new threads; what a thread does is chosen
 * by state, and by phase in STATE_GAME, when its run() reaches the switch, so several threads may
 * be alive at once.
 */
public class GameCanvas extends Canvas implements Runnable {

    /**
     * Used here only for notifyDestroyed when the player leaves from the menu or exitGame is
     * called.
     */
    private SuXiaoXiao midlet;

    /**
     * Replaced in turn by /m.png, /sp.png at intro frame 10 and /logo.png on the title, and set to
     * null when the menu is entered.
     */
    private Image background;

    /**
     * Static and written both by key handlers and by run threads; paint, the key handlers and
     * run() each switch on it.
     */
    private static short state;
    /**
     * Ends every run loop when true. It is set on quitting and also when play returns to the menu,
     * and enterState for STATE_GAME clears it so a new session's loops can run.
     */
    private static boolean exiting;
    /**
     * Set by pause. While it is true the play loop skips its frame work, and resume clears it only
     * in STATE_GAME.
     */
    private static boolean paused;
    /**
     * Has several meanings: menu row 0..5, sound-screen row 0..2, and in STATE_GAME it tells paint
     * to draw the engine (0) or the message with a 100-pixel bar (1 while loading, 2 while
     * saving).
     */
    private static int menuCursor;
    /**
     * Values of state. Going by enterState, STATE_DIALOG shows the help page, STATE_SETTINGS the
     * about page and STATE_SPLASH the sound screen.
     */
    private static final short STATE_INTRO = 0;
    private static final short STATE_MENU = 1;
    private static final short STATE_LOADING = 2;
    private static final short STATE_GAME = 3;
    private static final short STATE_DIALOG = 4;
    private static final short STATE_SETTINGS = 5;
    private static final short STATE_SPLASH = 6;
    private static final short STATE_SPLASH_FADE = 7;
    private static final short STATE_SPLASH_HOLD = 8;
    private static final short STATE_TITLE = 9;
    /**
     * Picks the work of a thread started in STATE_GAME: 1 runs the load bar and then the play
     * loop, 2 calls engine.loadQueuedImages, 4 calls engine.init and 5 calls engine.saveGame.
     */
    private static int phase;
    /**
     * Handshake with paint: a loop clears it, calls repaint and sleeps until paint finishes its
     * switch and sets it, so the thread never runs ahead of the drawn frame.
     */
    private boolean frameDone;

    /**
     * Fixed at 240 by 320 in the constructor. They are used for layout, for resetting the clip in
     * drawImagePart and as the offset given to the engine.
     */
    public int screenWidth;
    public int screenHeight;

    private Font smallFont;
    private Font menuFont;
    /**
     * While true keyPressed returns at once. It is set around state changes and the loading runs,
     * and cleared once the next screen is drawn.
     */
    private boolean inputLocked;

    private static int spareCounter;
    /**
     * Key codes of the left and right soft keys. Left acts as fire and right as cancel.
     */
    private int leftSoftKey;
    private int rightSoftKey;

    /**
     * Flag with several uses: a key press sets it to end the intro or title loop, and the loading,
     * init and save workers set it when they finish so the waiting loop can move on.
     */
    private static boolean introSkipped;

    /**
     * Holds the six main-menu labels, or on the sound screen four labels where entries 0 and 3 are
     * the off and on status lines picked by soundOption.
     */
    private String[] menuItems;

    /**
     * Caption drawn by paint: the page heading, the loading or saving note, or the title prompt.
     */
    String message;
    /**
     * Body of the help or about page, parsed by drawTextBox including its backslash-n control
     * pairs.
     */
    String text;
    /**
     * Index in text where the last drawTextBox stopped. onDownKey scrolls only while it is below
     * text.length().
     */
    private int textPos;
    /**
     * Each paint of a text page starts at pageStarts[pageIndex] and, at its first line break,
     * stores the next line's start in the following slot and advances pageIndex. So a plain
     * repaint scrolls down one line, and stepping pageIndex back by two before repainting scrolls
     * up one line.
     */
    private static int pageIndex;
    private int[] pageStarts;
    /**
     * Created by the STATE_LOADING worker before the menu is first entered. Menu, play and
     * sound-screen painting all call into it.
     */
    private GameEngine engine;
    private MidiPlayer soundManager;
    /**
     * False for menu entry 0 and true for entry 1, and passed to engine.init by the phase 4
     * worker.
     */
    private boolean afterBattle;
    /**
     * Shared counter: a 0..5 blink cycle on the title, then the width in pixels of whichever
     * progress bar is shown (80 while loading, 100 while starting or saving, 40 for in-game
     * loads).
     */
    private int progress;

    /**
     * Entry 1 means the direction is held: 0 right, 1 left, 2 up, 3 down. Press handlers set it in
     * STATE_GAME and keyReleased clears it.
     */
    private static int[] keyStates = new int[4];
    /**
     * Menu layout set on entering the menu: x of the label column, y of the first row, width of
     * the first label and the row pitch (font height plus 5).
     */
    private static int[] menuBounds = new int[4];
    /**
     * The Graphics of the paint call in progress, kept so drawTextBox, drawMenuItem and
     * drawImagePart can draw. It is only meaningful during paint.
     */
    public Graphics graphics;
    /**
     * Either 0 (sound off) or 3 (sound on), used directly as the index of the status label in
     * menuItems.
     */
    private int soundOption;
    /**
     * Volume in steps of 5 within 0..50, equal to half of MidiPlayer.volume and drawn as a bar
     * 0..50 pixels wide.
     */
    private int volume;
    private Image soundIcon;

    /**
     * getText type 0 reads this table, type 1 reads dialogTexts and type 2 reads uiTexts.
     */
    private String[] itemNames;
    private String[] dialogTexts;
    private String[] uiTexts;

    /**
     * Sets up the first screen. An exception from loading /m.png or creating the MidiPlayer is
     * printed, and construction goes on.
     */
    public GameCanvas(SuXiaoXiao midlet) {
        pageStarts = new int[20];
        this.midlet = midlet;
        // Full-screen mode removes the title and soft-key bar, so paint owns the whole 240 by 320
        // area.
        setFullScreenMode(true);
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        menuFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        // -6 and -7 are the codes many handsets send for the left and right soft keys.
        leftSoftKey = -6;
        rightSoftKey = -7;
        screenWidth = 240;
        screenHeight = 320;

        exiting = false;
        paused = false;
        menuCursor = 1;
        state = STATE_INTRO;
        introSkipped = false;

        try {
            background = Image.createImage("/m.png");
            soundManager = new MidiPlayer();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Entries come in pairs, a name at an even index followed by its description at the next
        // odd index.
        itemNames = new String[]{"无", "无", "千年人参", "任务物品", "天山雪莲", "任务物品,与千年人参配合使用", "落神惊叹", "任务物品,阮郁诗集", "謦心绝唱", "阮郁诗集", "八股奥义", "任务物品", "红灯笼", "起照明作用", "广陵散", "特殊物品", "印度神油", "产于印度的神秘物品", "丝绸头巾", "防御+5", "逍遥巾", "防御+20,敏捷+2", "龙牙冠", "防御+50,敏捷+10", "布衣", "防御+5", "青铜甲", "防御+40", "火龙战甲", "防御+80", "石盾", "防御+20", "魔丝盾", "防御+40", "天龙盾", "防御+120", "牛皮靴", "敏捷+8", "青铜靴", "敏捷+20", "风神靴", "敏捷+40", "多重剑", "单体攻击,最高5级", "长虹贯日", "单体攻击,最高5级", "刺龙", "单体攻击,最高5级", "气疗术", "恢复生命,最高5级", "活血散", "恢复50点生命", "疆边红花", "恢复50点生命", "牧木草", "恢复100点生命", "大力丸", "恢复200点生命", "补气剂", "恢复50点内力", "清神悠兰", "恢复50点内力", "葡荷叶", "恢复100点内力", "碧玉竹心", "恢复300点内力", "虎王丹", "恢复20点活力", "回春草", "恢复50点活力", "丹心菇", "恢复100点活力", "圣菩提", "增加内力上限10", "千年龟甲", "增加生命上限10", "龙虎丹", "增加活力上限5", "论语", "增加学业+5", "孟子", "增加学业+10", "飘渺仙踪", "增加才华+5", "唐伯虎集", "增加才华+10", "奇珍杂谈", "提高感知+2", "长铁剑", "攻击+10", "离火剑", "攻击+40", "太阿剑", "攻击+80", "吐蕃宝石", "木乃伊陪葬品", "海玛瑙", "木乃伊陪葬品", "熊掌", "熊的掌", "熊胆", "熊的胆", "翡翠", "强盗收藏品", "紫金砂", "强盗收藏品", "香囊", "精制的香囊", "珍珠项链", "珍珠穿成的项链", "红宝石", "红色的宝石", "兰宝石", "兰色的宝石", "精致手镯", "精致的手镯", "丝绸", "正宗杭州丝绸", "笆比娃娃", "玩具", "正版手游", "正版手机游戏", "五彩风衣", "嫦娥跳舞用衣", "盘龙玉萧", "苏小小信物"};
        // getText(1, n) reads this table. Indices 6 to 15, 17 and 18 are used here for the title
        // prompt, the six menu labels, the loading note, the about and help bodies and the saving
        // notes. A backslash-n followed by 0 in the bodies is a line-break code for drawTextBox.
        dialogTexts = new String[]{"静心厅阅微轩闹市区凝灵院沁芳斋落霞阁", "阮郁基本属性物品装备技能名称数量价格武功等级确定丢弃取消内力木乃伊野熊强盗变异", "一二三四五六七八九十", "经验内力生命活力学业才华感知好感金钱人缘力量智力体质敏捷点数等级", "子时丑时寅时卯时辰时巳时午时未时申时酉时戌时亥时", "休息一下查看状态保存日志四处转转退出游戏读书学习参加诗会撰写诗集摆摊卖画购进物品卖出物品促膝长谈登门拜访潜心修炼入山修行赠送礼物约会出游", "按任意键继续....", "新 的 旅 程", "再 续 前 缘", "帮 助 信 息", "音 效 控 制", "关 于 信 息 ", "退 出 游 戏", "数据载入中..", "示例游戏工作室制作发行\n0客服电话：\n0010－55501234\n0客服Mail:\n0support@studio.example", "[游戏名称]\n0秦淮伊人之私会苏小小\n0[游戏介绍]\n0一段千古绝唱的恋情,一场刻骨铭心的恋爱,本游戏将以曲折丰富的剧情、华丽的战斗带您体验江南佳人的浪漫与惊险\n0[操作指南]\n01.5键确定或调查\n02.凝灵院买卖物品\n03.战斗或学习提升能力\n04.聊天提升好感", "弹", "正在保存.....", "保存完毕", "资料载入中.."};
        // Short messages read as getText(2, n). No code here reads them.
        uiTexts = new String[]{"使用数量:", "已经学习", "您领悟了'", "物品已空", "不能使用", "卸载装备", "请选择：", "您还不会任何技能", "内力不足", "您还不是诗会成员", "不是诗会时间", "诗会时间已过", "今天没有诗会", "无装备可以卸载", "出售数量:", "现有金钱:", "出售成功", "购买成功", "购买数量:", "金钱不足", "物品栏已满", "没有什么特别的", "无技能可用", "战斗胜利", "称号:小布丁秀才情痴风流才子情圣功名:声望:武艺:剧情:完成度:", "禁闭中不能出门", "体力不支,该回去了", "您没有合适的礼物", "逃跑成功", "逃跑失败", "不能逃跑"};
    }

    /**
     * Returns the lowest index whose key is held, or -1 if none. Indices are 0 right, 1 left, 2
     * up, 3 down, the same values passed to engine.setCurrentPage.
     */
    private final int findPressedKey() {
        // Scans upward, so when several keys are held the lowest index wins. Right and up held
        // gives 0.
        for (int i = 0; i <= 3; i++) {
            if (keyStates[i] == 1) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Synchronized because key callbacks write the array while the play thread reads it through
     * findPressedKey.
     */
    private synchronized void setKeyState(int idx, int val) {
        keyStates[idx] = val;
    }

    private final void clearKeyStates() {
        for (int i = 0; i <= 3; i++) {
            keyStates[i] = 0;
        }
    }

    /**
     * Must be called right after state is assigned, since it reads the new state. Entering
     * STATE_MENU calls engine.releaseImages, so the engine must already exist by then.
     */
    private final void enterState() {
        switch (state) {

            case STATE_DIALOG:
                // Each text page opens at its first line.
                pageIndex = 0;
                pageStarts[0] = 0;
                message = null;
                message = getText(1, 9); // 帮助信息
                text = null;
                text = getText(1, 15); // 帮助正文
                break;
            case STATE_SETTINGS:
                pageIndex = 0;
                pageStarts[0] = 0;
                message = null;
                message = getText(1, 11); // 关于信息
                text = null;
                text = getText(1, 14); // 关于正文
                break;
            case STATE_SPLASH:
                pageIndex = 0;
                pageStarts[0] = 0;
                menuCursor = 0;
                // Shows the player's current pause flag as the off (0) or on (3) status label.
                if (MidiPlayer.paused) {
                    soundOption = 0;
                } else {
                    soundOption = 3;
                }
                // Stored at half scale so it doubles as the bar width. A player volume of 100
                // becomes 50, which is the full 50-pixel bar.
                volume = MidiPlayer.volume / 2;
                try {
                    // Failure to load the icon is ignored.
                    soundIcon = Image.createImage("/sound.png");
                } catch (Exception ex) {
                }
                message = null;
                message = getText(1, 10); // 音效控制
                menuItems = null;
                // Row 0 shows entry 0 or 3 according to soundOption, row 1 is the volume label
                // followed by the bar, and row 2 is the done entry.
                menuItems = new String[]{"状态：关闭", "音量：", "完成", "状态：开启"};
                break;
            // Resets the flags a previous session left behind. Clearing exiting lets the new loops
            // run, and phase 1 makes the next thread do the loading run.
            case STATE_GAME:
                text = null;
                menuCursor = 0;
                message = null;
                message = getText(1, 13); // 数据载入中..
                progress = 0;
                introSkipped = false;
                exiting = false;
                paused = false;
                phase = 1;
                break;
            case STATE_MENU:
                // Leaving play or a sub-screen frees the sound player, the background and the
                // engine's images before the menu is drawn.
                soundIcon = null;
                background = null;
                soundManager.releasePlayer();
                engine.releaseImages();
                menuCursor = 0;
                menuItems = null;
                menuItems = new String[6];
                for (int i = 0; i < 6; i++) {
                    menuItems[i] = getText(1, 7 + i); // 主菜单项目
                }
                // The six rows are centred as a block. With a font height of 14, the pitch is 19
                // and the block is 114 pixels, so the first row starts at (320 - 114) / 2 = 103.
                menuBounds[0] = (screenWidth - menuFont.stringWidth(menuItems[0])) >> 1;
                menuBounds[1] = ((screenHeight - 6 * (menuFont.getHeight() + 5)) >> 1);
                menuBounds[2] = menuFont.stringWidth(menuItems[0]);
                menuBounds[3] = menuFont.getHeight() + 5;
                break;
            case STATE_TITLE:
                background = null;
                try {
                    background = Image.createImage("/logo.png");
                } catch (Exception ex) {
                }
                // Resetting progress keeps the prompt hidden until the title loop's counter
                // reaches 2.
                progress = 0;
                introSkipped = false;
                message = null;
                message = getText(1, 6); // 按任意键继续
                break;
        }
    }

    void resume() {
        // The intro state with no pause before means the canvas is shown for the first time, so the intro
        // thread starts here. After a pause during the intro, that thread is still running.
        if (state == STATE_INTRO && !paused) {
            startThread();
        }
        // Returning to play unmutes the player and restarts track 0 in a loop.
        if (state == STATE_GAME) {
            if (paused) {
                soundManager.setMuted(false);
                soundManager.play(0, true);
                paused = false;
            }
        }
    }

    void pause() {
        // Held directions are cleared so that no key stays pressed while the canvas is hidden.
        paused = true;
        clearKeyStates();
        // In play the music is also muted, and resume undoes that.
        if (state == STATE_GAME) {
            clearKeyStates();
            soundManager.setMuted(true);
        }
    }

    protected void hideNotify() {
        // The platform's visibility callbacks are mapped onto pause and resume. The paused check
        // keeps them from running twice.
        if (!paused) {
            pause();
        }
    }

    protected void showNotify() {
        if (paused) {
            resume();
        }
    }

    /**
     * During play a press is handed to the engine, which acts on it as on the matching key.
     */
    protected void pointerPressed(int x, int y) {
        if ((state == STATE_GAME) && (engine != null)) {
            engine.setPointer(x, y);
        }
    }

    void startThread() {
        // A new thread is made on every call. It does whatever run() selects from state and phase
        // when it starts.
        new Thread(this).start();
    }

    /**
     * Synchronized with keyReleased, so a press and a release never interleave.
     */
    protected synchronized void keyPressed(int keyCode) {
        if (inputLocked) {
            return;
        }

        // On the intro or title, any key sets the flag that ends its loop, and the key goes no
        // further.
        if ((state == STATE_INTRO) || (state == STATE_TITLE)) {
            if (!introSkipped) {
                introSkipped = true;
            }
            return;
        }
        // The left soft key is handled as fire.
        if (keyCode == leftSoftKey) {
            onFireKey();
            return;
        }
        // The keypad keys are matched before getGameAction, so the keypad acts the same whatever
        // the device maps to game actions.
        if (keyCode == rightSoftKey || keyCode == KEY_NUM1) {
            onCancelKey();
            return;
        }
        if (keyCode == KEY_NUM6) {
            onRightKey();
            return;
        }
        if (keyCode == KEY_NUM4) {
            onLeftKey();
            return;
        }
        if (keyCode == KEY_NUM2) {
            onUpKey();
            return;
        }

        if (keyCode == KEY_NUM8) {
            onDownKey();
            return;
        }

        if (keyCode == KEY_NUM5) {
            onFireKey();
            return;
        }

        // During play the pound key sends page 8 to the engine. In other states it does nothing.
        if (keyCode == KEY_POUND) {
            if ((state == STATE_GAME) && (engine != null)) {
                engine.setCurrentPage(8);
            }
            return;
        }

        // Other game actions are ignored.
        switch (getGameAction(keyCode)) {
            case UP:
                onUpKey();
                break;
            case DOWN:
                onDownKey();
                break;
            case LEFT:
                onLeftKey();
                break;
            case RIGHT:
                onRightKey();
                break;
            case FIRE:
                onFireKey();
                break;
        }
    }

    /**
     * Only play keeps held-key state. Releasing keypad 6, 4, 2 or 8, or the matching game action,
     * clears the slot, and other keys are ignored.
     */
    protected synchronized void keyReleased(int keyCode) {
        if (state == STATE_GAME) {
            if (keyCode == KEY_NUM6) {
                setKeyState(0, 0);
                return;
            } else if (keyCode == KEY_NUM4) {
                setKeyState(1, 0);
                return;
            } else if (keyCode == KEY_NUM2) {
                setKeyState(2, 0);
                return;
            } else if (keyCode == KEY_NUM8) {
                setKeyState(3, 0);
                return;
            }

            switch (getGameAction(keyCode)) {
                case RIGHT:
                    setKeyState(0, 0);
                    return;
                case LEFT:
                    setKeyState(1, 0);
                    return;
                case UP:
                    setKeyState(2, 0);
                    return;
                case DOWN:
                    setKeyState(3, 0);
                    return;
            }
        }
    }

    /**
     * During play the key is marked held and page 1 goes to the engine. On the sound screen's
     * volume row the volume drops by 5, so 50 becomes 45, and stops at 0.
     */
    private void onLeftKey() {
        switch (state) {
            case STATE_TITLE:
            case STATE_INTRO:
                introSkipped = false;
                break;
            case STATE_GAME:
                setKeyState(1, 1);
                engine.setCurrentPage(1);
                break;
            case STATE_SPLASH:
                if (menuCursor == 1) {
                    if (volume > 0) {
                        volume -= 5;
                    }
                }
                repaint();
                break;
        }
    }

    /**
     * Mirror of onLeftKey: page 0 goes to the engine, and on the volume row the volume rises by 5
     * up to 50.
     */
    private void onRightKey() {
        switch (state) {
            case STATE_TITLE:
            case STATE_INTRO:
                introSkipped = false;
                break;
            case STATE_GAME:
                setKeyState(0, 1);
                engine.setCurrentPage(0);
                break;
            case STATE_SPLASH:
                if (menuCursor == 1) {
                    if (volume < 50) {
                        volume += 5;
                    }
                }
                repaint();
                break;
        }
    }

    /**
     * Confirms the current screen: starts a menu action, sends page 4 during play, leaves a text
     * page, or acts on the sound screen's row.
     */
    private void onFireKey() {
        switch (state) {
            case STATE_LOADING:
                break;
            case STATE_TITLE:
                break;
            case STATE_MENU:
                switch (menuCursor) {
                    // Entries 0 and 1 both start the loading run. They differ only in afterBattle,
                    // which the phase 4 worker passes to engine.init.
                    case 0:
                        // Input stays locked through the loading run and is unlocked by the play
                        // thread about 150 ms after play starts.
                        inputLocked = true;
                        afterBattle = false;
                        state = STATE_GAME;
                        enterState();

                        startThread();
                        break;
                    case 1:
                        inputLocked = true;
                        afterBattle = true;
                        state = STATE_GAME;
                        enterState();

                        startThread();
                        break;
                    case 2:
                        state = STATE_DIALOG;
                        enterState();
                        repaint();
                        break;
                    case 3:
                        state = STATE_SPLASH;
                        enterState();
                        repaint();
                        break;
                    case 4:
                        state = STATE_SETTINGS;
                        enterState();
                        repaint();
                        break;
                    case 5:
                        // Exiting stops any running loop before the player is freed and the MIDlet
                        // ends.
                        exiting = true;
                        soundManager.releasePlayer();
                        midlet.notifyDestroyed();
                        break;
                }
                break;
            case STATE_GAME:
                engine.setCurrentPage(4);
                break;
            case STATE_DIALOG:
                state = STATE_MENU;
                enterState();
                repaint();
                break;
            case STATE_SETTINGS:
                state = STATE_MENU;
                enterState();
                repaint();
                break;
            case STATE_SPLASH:
                // On the status row, fire switches between off and on for display only. The change
                // reaches the player only when done is chosen.
                if (menuCursor == 0) {
                    if (soundOption == 0) {
                        soundOption = 3;
                    } else {
                        soundOption = 0;
                    }
                    repaint();
                } else if (menuCursor == 2) {
                    // Done writes the doubled volume back and pauses or resumes the player.
                    // Leaving with cancel returns to the menu without applying either setting.
                    MidiPlayer.volume = volume * 2;
                    if (soundOption == 0) {
                        soundManager.setPaused(true);
                    } else {
                        soundManager.setPaused(false);
                    }
                    state = STATE_MENU;
                    enterState();
                    repaint();
                }
                break;
            case STATE_SPLASH_FADE:
            case STATE_SPLASH_HOLD:
                break;
        }
    }

    private void onUpKey() {
        switch (state) {
            case STATE_DIALOG:
            case STATE_SETTINGS:
                // Since the last paint left pageIndex one slot past the first shown line, going
                // back two slots starts one line earlier. Shown from slot 3, pageIndex is 4; up
                // sets it to 2, and the repaint draws from slot 2 and leaves it at 3.
                if (pageIndex > 1) {
                    pageIndex -= 2;
                } else if (pageIndex == 1) {
                    pageIndex = 0;
                }
                repaint();
                break;
            case STATE_TITLE:
                break;
            case STATE_MENU:
                // The menu cursor wraps from row 0 to row 5. The new thread runs the STATE_MENU
                // branch of run(), which redraws and waits for the frame.
                if ((menuCursor > 0) && (menuCursor <= 5)) {
                    menuCursor--;
                } else if (menuCursor == 0) {
                    menuCursor = 5;
                }
                startThread();
                break;
            case STATE_GAME:
                setKeyState(2, 1);
                engine.setCurrentPage(2);
                break;

            case STATE_SPLASH:
                // The sound-screen cursor wraps from row 0 to row 2.
                if ((menuCursor > 0) && (menuCursor <= 2)) {
                    menuCursor--;
                } else if (menuCursor == 0) {
                    menuCursor = 2;
                }
                repaint();
                break;
            case STATE_LOADING:
                break;
        }
    }

    /**
     * Cancel comes from the right soft key or keypad 1. In play it sends page 5 to the engine, and
     * from any sub-screen it returns to the menu.
     */
    private void onCancelKey() {
        switch (state) {
            case STATE_TITLE:
                break;
            case STATE_GAME:
                engine.setCurrentPage(5);
                break;
            case STATE_DIALOG:
            case STATE_SETTINGS:
            case STATE_SPLASH:
                state = STATE_MENU;
                enterState();
                repaint();
                break;
        }
    }

    private void onDownKey() {
        switch (state) {
            case STATE_DIALOG:
            case STATE_SETTINGS:
                // The last paint already left pageIndex at the second shown line, so a repaint
                // alone scrolls down one line. It is skipped once textPos shows the whole text
                // fitted.
                if (textPos < text.length()) {
                    repaint();
                }
                break;
            case STATE_MENU:
                // The menu cursor wraps from row 5 back to 0, and a new thread redraws the menu.
                if ((menuCursor >= 0) && (menuCursor < 5)) {
                    menuCursor++;
                } else if (menuCursor == 5) {
                    menuCursor = 0;
                }
                startThread();
                break;
            case STATE_GAME:
                setKeyState(3, 1);
                engine.setCurrentPage(3);
                break;
            case STATE_SPLASH:
                if ((menuCursor >= 0) && (menuCursor < 2)) {
                    menuCursor++;
                } else if (menuCursor == 2) {
                    menuCursor = 0;
                }
                repaint();
                break;
            case STATE_LOADING:
                break;
        }
    }

    void exitGame() {
        // Setting exiting first makes every running loop stop.
        exiting = true;
        midlet.notifyDestroyed();
    }

    @Override
    public void run() {
        try {
            // The state at thread start picks the branch. The intro branch falls through into the
            // title branch, so a single thread runs from the intro to the menu.
            switch (state) {
                case STATE_INTRO: {
                    Thread.sleep(10L);
                    int frame = 0;
                    // Each frame waits for paint and then about 10 ms more. Frame 10 swaps in the
                    // second splash image and frame 20 ends the intro, unless a key ended it
                    // earlier.
                    while (!exiting && !introSkipped) {
                        frameDone = false;
                        repaint();
                        while (!frameDone) {
                            Thread.sleep(50L);
                        }

                        // after 10 frames switch to the second splash image, after 20 leave the intro
                        if (++frame >= 20) {
                            introSkipped = true;
                        } else if (frame == 10) {
                            menuCursor = 0;
                            background = null;
                            background = Image.createImage("/sp.png");
                        }
                        Thread.sleep(10L);
                    }
                    // Input stays locked until the title loop starts, so the key that ended the
                    // intro cannot also skip the title.
                    inputLocked = true;
                    state = STATE_TITLE;
                    enterState();
                }
                // continues with the title screen
                case STATE_TITLE:
                    inputLocked = false;
                    while (!exiting && !introSkipped) {
                        // progress cycles 0 to 5, and paint shows the prompt only at 2 or more, so
                        // it is visible 4 frames out of 6 and blinks.
                        if (progress < 5) {
                            progress++;
                        } else {
                            progress = 0;
                        }
                        frameDone = false;
                        repaint();
                        while (!frameDone) {
                            Thread.sleep(40L);
                        }

                        Thread.sleep(10L);
                    }

                    // A key press ended the title, so the engine is now built on a worker while
                    // this thread animates the loading bar.
                    if (!exiting) {
                        inputLocked = true;
                        introSkipped = false;
                        progress = 0;
                        message = null;
                        message = "数据载入中..";
                        state = STATE_LOADING;
                        // The STATE_LOADING thread builds the engine and then sets introSkipped.
                        // This loop fills the 80-pixel bar in steps of 2 (40 frames) and then
                        // waits for that signal, so the menu, whose enterState calls
                        // engine.releaseImages(), is entered only after engine exists.
                        startThread();
                        while (!exiting) {
                            Thread.sleep(30L);

                            if (progress < 80) {
                                progress += 2;
                                frameDone = false;
                                repaint();
                                while (!frameDone) {
                                    Thread.sleep(20L);
                                }

                            } else if (introSkipped) {
                                break;
                            }
                        }

                        // The menu's first frame is drawn, and input is unlocked about 30 ms
                        // later.
                        if (!exiting) {
                            state = STATE_MENU;
                            enterState();
                            frameDone = false;
                            repaint();
                            while (!frameDone) {
                                Thread.sleep(50L);
                            }

                            Thread.sleep(30L);
                            inputLocked = false;
                        }
                    }
                    return;

                // Started after each menu cursor move, this draws one frame and waits for it, then
                // ends.
                case STATE_MENU:
                    frameDone = false;
                    repaint();
                    while (!frameDone) {
                        Thread.sleep(50L);
                    }

                    Thread.sleep(30L);
                    return;

                case STATE_LOADING:
                    // The engine gets the screen size, and introSkipped tells the loading loop it
                    // may enter the menu.
                    engine = new GameEngine(this);
                    engine.setOffset(screenWidth, screenHeight);
                    introSkipped = true;
                    return;

                // phase is static and read when this switch runs, so the caller sets it just
                // before startThread.
                case STATE_GAME:
                    switch (phase) {
                        case 2:
                            engine.loadQueuedImages();
                            return;
                        case 4:
                            engine.init(afterBattle);
                            // Signals the phase 1 loop that the new or resumed game is ready.
                            introSkipped = true;
                            return;
                        case 5:
                            engine.saveGame();
                            introSkipped = true;
                            return;
                        case 1:
                            // A non-zero cursor makes paint show the loading message over a
                            // 100-pixel bar.
                            menuCursor = 1;
                            while (!exiting) {
                                // The bar grows by 2 per frame, so it is full after 50 frames, and
                                // the loop then polls every 30 ms until the init worker is done.
                                if (progress < 100) {
                                    progress += 2;
                                    frameDone = false;
                                    repaint();
                                    while (!frameDone) {
                                        Thread.sleep(20L);
                                    }

                                    Thread.sleep(20L);

                                    // On the first frame a phase 4 worker runs
                                    // engine.init(afterBattle) and then sets introSkipped. The
                                    // bar fills to 100 in steps of 2, and the loop then waits for
                                    // that worker.
                                    if (progress == 2) {
                                        phase = 4;
                                        startThread();
                                    }
                                } else if (introSkipped) {
                                    // A zero cursor hands painting over to the engine.
                                    menuCursor = 0;
                                    break;
                                } else {
                                    Thread.sleep(30L);
                                }
                            }
                            if (!exiting) {
                                // Play begins: music track 0 loops, and input is unlocked once
                                // phase is back to 1.
                                soundManager.play(0, true);
                                phase = 3;
                                startThread();

                                Thread.sleep(150L);
                                phase = 1;
                                inputLocked = false;

                                // The play loop runs until exiting is set. While paused it does no
                                // frame work, and otherwise engine.getStage() picks what this pass
                                // does.
                                while (!exiting) {
                                    if (!paused) {
                                        switch (engine.getStage()) {
                                            case 3:
                                                // Stage 3 tallies and draws one frame per pass and
                                                // leaves input locked until the engine leaves that
                                                // stage.
                                                engine.tallyBranches();
                                                frameDone = false;
                                                repaint();
                                                while (!frameDone) {
                                                    Thread.sleep(20L);
                                                }
                                                Thread.sleep(60L);

                                                inputLocked = true;
                                                continue;
                                            case 1:
                                                // Stage 1 returns to the menu. Setting exiting ends
                                                // this and any other loop, and enterState releases
                                                // the sound and engine images.
                                                inputLocked = true;
                                                clearKeyStates();
                                                exiting = true;
                                                Thread.sleep(50L);

                                                state = STATE_MENU;
                                                enterState();

                                                Thread.sleep(200L);
                                                repaint();

                                                inputLocked = false;
                                                return;
                                            case 4:
                                                repaint();
                                                while (!frameDone) {
                                                    Thread.sleep(20L);
                                                }
                                                // Stage 4 keeps the last frame on screen for 2.5 s
                                                // before returning to the menu. continue then finds
                                                // exiting set and ends the loop.
                                                Thread.sleep(2500L);

                                                clearKeyStates();
                                                exiting = true;
                                                Thread.sleep(50L);

                                                state = STATE_MENU;
                                                enterState();

                                                Thread.sleep(200L);
                                                repaint();

                                                inputLocked = false;
                                                continue;
                                            case 0:
                                                // When the engine's screen state is 6, a held
                                                // direction is sent again every frame, so holding a
                                                // key repeats its move.
                                                if (engine.getScreenState() == 6) {
                                                    int key = findPressedKey();
                                                    if (key >= 0) {
                                                        engine.setCurrentPage(key);
                                                    }
                                                }

                                                engine.updateFrame();

                                                switch (engine.getLoadState()) {
                                                    // Sub-state 1 starts a phase 2 worker
                                                    // (engine.loadQueuedImages) and moves to 2. In 2 the
                                                    // 40-pixel bar grows by 4 per tick, full after 10
                                                    // ticks; 3 snaps it full; 4 returns to sub-state 0
                                                    // and drops held keys.
                                                    case 1:
                                                        // The in-game load bar restarts at 0 while a phase 2
                                                        // worker loads the queued images.
                                                        engine.setLoadState(2);
                                                        progress = 0;
                                                        phase = 2;
                                                        startThread();
                                                        break;
                                                    case 2:
                                                        if (progress < 40) {
                                                            progress += 4;
                                                        }
                                                        break;
                                                    case 3:
                                                        progress = 40;
                                                        engine.setLoadState(4);
                                                        break;
                                                    case 4:
                                                        engine.setLoadState(0);
                                                        clearKeyStates();
                                                        break;
                                                }

                                                // A frame takes at least 50 ms plus the paint time.
                                                // The thread yields until paint has finished.
                                                frameDone = false;
                                                repaint();

                                                Thread.sleep(50L);

                                                while (!frameDone) {
                                                    Thread.yield();
                                                }
                                                continue;
                                            case 2:
                                                // Stage 2 saves. A cursor of 2 makes paint show the
                                                // saving note with a 100-pixel bar.
                                                message = null;
                                                message = getText(1, 17); // 正在保存.....
                                                introSkipped = false;
                                                menuCursor = 2;
                                                progress = 0;
                                                phase = 5;
                                                // The phase 5 worker runs engine.saveGame() and then
                                                // sets introSkipped. The bar below fills to 100 in
                                                // steps of 5 (20 frames) whether or not it has
                                                // finished.
                                                startThread();

                                                Thread.sleep(100L);
                                                int step = 0;
                                                // Fills the bar in 20 frames of at least 40 ms each,
                                                // whatever the worker's progress.
                                                while (progress < 100) {
                                                    progress += 5;
                                                    frameDone = false;
                                                    repaint();
                                                    while (!frameDone) {
                                                        Thread.sleep(20L);
                                                    }

                                                    Thread.sleep(20L);
                                                }

                                                // Polls every 30 ms for the worker. Once it is done,
                                                // one pass changes the message, then five frames
                                                // show it, and the last pass clears keys, sets the
                                                // engine back to stage 0 and returns painting to the
                                                // engine.
                                                while (true) {
                                                    if (introSkipped) {
                                                        if (step == 0) {
                                                            message = null;
                                                            message = getText(1, 18); // 保存完毕
                                                            step++;
                                                        } else if ((step > 0) && (step < 6)) {
                                                            step++;

                                                            frameDone = false;
                                                            repaint();
                                                            while (!frameDone) {
                                                                Thread.sleep(20L);
                                                            }

                                                            Thread.sleep(30L);
                                                        } else {
                                                            clearKeyStates();
                                                            engine.setStage(0);
                                                            menuCursor = 0;
                                                            break;
                                                        }
                                                    } else {
                                                        Thread.sleep(30L);
                                                    }
                                                }
                                                // Leaves only the stage switch, so the play loop
                                                // goes on.
                                                break;
                                        }
                                    }
                                }
                            }
                            return;
                    }

            }
        } catch (Exception ex) {
            // Any exception ends this thread after being printed. A loop it was running is not
            // restarted.
            System.out.println("runerror: " + ex.toString());
            ex.printStackTrace();
        }
    }

    private final void drawTextBox(int x, int y, int width, int footerOffset) {
        graphics.setFont(smallFont);

        int lineY = y;
        int px = x;
        int ln = 0;
        int n = 0;
        int m = 0;

        int startIdx = pageStarts[pageIndex];
        boolean nextStart = false;

        int maxLines = footerOffset;
        String t = text;

        graphics.setColor(255, 255, 255);

        int idx;
        for (idx = startIdx; idx < t.length(); idx++) {
            boolean wrapped = false;

            // The width of one wide glyph is used to test the fit, so a line wraps as soon as such
            // a glyph might cross the right edge. The first wrap records where the next page
            // starts.
            if (px + smallFont.stringWidth("好") > x + width) {
                if (!nextStart) {
                    pageStarts[++pageIndex] = idx;
                    nextStart = true;
                }
                px = x;
                ln++;
                wrapped = true;
            }

            // Handles every control pair found right at idx, so several pairs in a row are all
            // taken before a character is drawn.
            int newlinePos = t.indexOf("\n", idx);
            boolean colorChanged = false;

            // "\n" followed by a digit: 0 breaks the line, 1-5 switch the text colour
            while (newlinePos >= 0) {
                if (newlinePos == idx) {
                    idx++;
                    // Each backslash-n must be followed by one digit. 0 breaks the line, 1 to 5
                    // set black, white, yellow, purple or dark blue, and any other digit is
                    // skipped.
                    switch (Integer.parseInt(t.substring(idx, idx + 1))) {
                        case 0:
                            if (!wrapped) {
                                px = x;
                                ln++;
                                wrapped = true;
                            }
                            if (!nextStart) {
                                // After a break code the next page starts at idx + 1, the first
                                // character after the digit.
                                pageStarts[++pageIndex] = idx + 1;
                                nextStart = true;
                            }
                            break;
                        case 1:
                            graphics.setColor(0, 0, 0);
                            break;
                        case 2:
                            graphics.setColor(255, 255, 255);
                            break;
                        case 3:
                            graphics.setColor(255, 255, 0);
                            break;
                        case 4:
                            graphics.setColor(128, 0, 255);
                            break;
                        case 5:
                            graphics.setColor(0, 64, 128);
                            break;

                        default:
                            break;
                    }
                    // Moves past the digit, so the pair takes two characters.
                    idx++;
                    newlinePos = t.indexOf("\n", idx);
                } else {
                    newlinePos = -1;
                }
            }

            // A text that ends with a code has nothing left to draw.
            if (idx >= t.length()) {
                break;
            }
            if (ln > maxLines) {
                break;
            }

            if (lineY + (ln + 1) * (smallFont.getHeight() + 2) > screenHeight - (smallFont.getHeight())) {
                break;
            }
            graphics.drawString(t.substring(idx, idx + 1), px, lineY + ln * (smallFont.getHeight() + 2), 0);
            px += smallFont.stringWidth(t.substring(idx, idx + 1));
        }
        t = null;
        // Equals t.length() when the whole remainder fitted, which is how onDownKey knows there is
        // nothing left to scroll.
        textPos = idx;
    }

    @Override
    protected void paint(Graphics graphics) {
        // The garbage collector is asked to run when less than 250000 bytes are free, before the
        // frame is drawn.
        if (Runtime.getRuntime().freeMemory() < 250000L) {
            System.gc();
        }
        try {
            // Helpers drawing during this call read the Graphics from this field.
            this.graphics = graphics;

            switch (state) {

                case STATE_INTRO:
                    graphics.setColor(255, 255, 255);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    // The splash image is centred on a white background.
                    graphics.drawImage(background, (screenWidth - background.getWidth()) >> 1, (screenHeight - background.getHeight()) >> 1, Graphics.TOP | Graphics.LEFT);
                    break;

                case STATE_MENU:
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setFont(menuFont);

                    for (int i = 0; i <= 5; i++) {
                        boolean flag = menuCursor == i;
                        // Row i is drawn at the first row's y plus i pitches, with the same column
                        // x for every row.
                        drawMenuItem(i, flag, ((screenWidth - menuFont.stringWidth(menuItems[0])) >> 1), (((screenHeight - 6 * (menuFont.getHeight() + 5)) >> 1)) + i * (menuFont.getHeight() + 5));
                    }

                    // The engine's pointer icon sits 38 pixels left of the column, 5 pixels below
                    // the top of the selected row.
                    engine.drawIcon(graphics, ((screenWidth - menuFont.stringWidth(menuItems[0])) >> 1) - 10 - 28, (((screenHeight - 6 * (menuFont.getHeight() + 5)) >> 1)) + menuCursor * (menuFont.getHeight() + 5) + 5);
                    break;

                case STATE_GAME:
                    graphics.setFont(smallFont);

                    // With a cursor of 0 and no in-game load the engine draws the whole frame.
                    // During a load only the small 40-pixel bar is drawn at (100, screenHeight -
                    // 8), without clearing the screen.
                    if (menuCursor == 0) {
                        if (engine.getLoadState() == 0) {
                            engine.paint(graphics);
                            break;
                        }
                        graphics.setColor(255, 255, 255);
                        graphics.drawRect(20 + 80, screenHeight - 8, 40, 4);
                        graphics.fillRect(20 + 80, screenHeight - 8, progress, 4);
                    } else {
                        graphics.setColor(0, 0, 0);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        graphics.setColor(255, 255, 255);
                        // Loading or saving screen: the message and below it a 100 by 6 outline
                        // filled to progress pixels. A progress of 50 fills half.
                        graphics.drawString(message, 70, ((screenHeight - smallFont.getHeight() - 10) >> 1), 0);
                        graphics.drawRect(70, ((screenHeight - smallFont.getHeight() - 10) >> 1) + smallFont.getHeight() + 4, 100, 6);
                        graphics.fillRect(70, ((screenHeight - smallFont.getHeight() - 10) >> 1) + smallFont.getHeight() + 4, progress, 6);
                    }
                    break;

                case STATE_SETTINGS:
                case STATE_DIALOG:
                    graphics.setFont(smallFont);
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 0);
                    graphics.drawString(message, (screenWidth - smallFont.stringWidth(message)) >> 1, 10, 0);
                    // The text box starts at (5, 35), spans 230 pixels and allows line numbers up
                    // to 20.
                    drawTextBox(5, 35, screenWidth - 10, 20);
                    break;

                case STATE_SPLASH:
                    graphics.setFont(menuFont);
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 0);
                    graphics.drawString(message, (screenWidth - menuFont.stringWidth(message)) >> 1, 5, 0);
                    graphics.setColor(255, 255, 255);
                    // Row 0 shows the off or on label chosen by soundOption. The rows start at y
                    // 80 and are one font height plus 5 apart.
                    graphics.drawString(menuItems[soundOption], ((screenWidth - menuFont.stringWidth(menuItems[0])) >> 1), 80, 0);
                    graphics.drawString(menuItems[1], ((screenWidth - menuFont.stringWidth(menuItems[0])) >> 1), 80 + ((menuFont.getHeight() + 5)), 0);
                    graphics.drawString(menuItems[2], ((screenWidth - menuFont.stringWidth(menuItems[0])) >> 1), 80 + 2 * ((menuFont.getHeight() + 5)), 0);

                    engine.drawIcon(graphics, ((screenWidth - menuFont.stringWidth(menuItems[0])) >> 1) - 10 - 28, 80 + menuCursor * (menuFont.getHeight() + 5) + ((menuFont.getHeight() - 10) >> 1));
                    // The volume bar shows the left volume pixels of the sound icon inside a 50 by
                    // 10 outline, so a volume of 25 shows half the icon.
                    drawImagePart(soundIcon, 0, 0, volume, 12, 0, ((screenWidth - menuFont.stringWidth(menuItems[0])) >> 1) + menuFont.stringWidth(menuItems[1]), 80 + (menuFont.getHeight() + 5) + (((menuFont.getHeight() - 10) >> 1)));
                    graphics.setColor(255, 255, 255);
                    graphics.drawRect(((screenWidth - menuFont.stringWidth(menuItems[0])) >> 1) + menuFont.stringWidth(menuItems[1]), 80 + (menuFont.getHeight() + 5) + (((menuFont.getHeight() - 10) >> 1)), 50, 10);
                    break;

                case STATE_TITLE:
                    graphics.setFont(menuFont);
                    graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);

                    // The prompt shows only while the blink counter is 2 or more.
                    if (progress >= 2) {
                        graphics.setFont(menuFont);

                        graphics.setColor(255, 255, 255);
                        graphics.drawString(message, (screenWidth - menuFont.stringWidth(message)) >> 1, (screenHeight - 0) - 40, 0);
                    }
                    break;

                case STATE_SPLASH_FADE:
                    graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                case STATE_SPLASH_HOLD:
                    graphics.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
                    break;
                case STATE_LOADING:
                    graphics.setFont(smallFont);
                    graphics.setColor(0, 0, 0);
                    graphics.fillRect(0, 0, screenWidth, screenHeight);
                    graphics.setColor(255, 255, 255);
                    // The 80-pixel bar is centred at x (240 - 80) / 2 = 80, 30 pixels above the
                    // bottom, and the message sits above it.
                    graphics.drawString(message, (screenWidth - 80) >> 1, (screenHeight - menuFont.getHeight() - 30), 0);
                    graphics.drawRect((screenWidth - 80) >> 1, screenHeight - 30, 80, 6);
                    graphics.fillRect((screenWidth - 80) >> 1, screenHeight - 30, progress, 6);
                    break;
            }
            // Set only when drawing ends without an exception, and this is what releases the
            // threads waiting on frameDone.
            frameDone = true;
        } catch (Exception ex) {
            System.out.println("painterror: " + ex.toString());
            ex.printStackTrace();
        }
    }

    /**
     * Draws the label four times, shifted one pixel each way in white, to make an outline. It then
     * draws the label itself in black, or in blue when flag marks the selected row.
     */
    private final void drawMenuItem(int idx, boolean flag, int x, int y) {
        graphics.setColor(255, 255, 255);
        graphics.drawString(menuItems[idx], x - 1, y, 0);
        graphics.drawString(menuItems[idx], x + 1, y, 0);
        graphics.drawString(menuItems[idx], x, y - 1, 0);
        graphics.drawString(menuItems[idx], x, y + 1, 0);

        if (!flag) {
            graphics.setColor(0, 0, 0);
        } else {
            graphics.setColor(0, 128, 255);
        }
        graphics.drawString(menuItems[idx], x, y, 0);
    }

    /**
     * type 0 reads item names, 1 dialog texts and 2 UI texts. Any other type returns null, and an
     * index outside the table throws.
     */
    public final String getText(int type, int idx) {
        String result = null;
        switch (type) {
            case 0:
                result = itemNames[idx];
                break;
            case 1:
                result = dialogTexts[idx];
                break;
            case 2:
                result = uiTexts[idx];
                break;
        }
        return result;
    }

    /**
     * Loads /img/file followed by the index and .png. On any failure it returns null, so callers
     * must allow for a missing image.
     */
    public final Image loadImage(int idx) {
        try {
            return Image.createImage("/img/file" + String.valueOf(idx) + ".png");
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Shows the w by h area of img that starts at (src_x, src_y), placed at (x, y), by clipping. A
     * non-zero anchor mirrors it with DirectGraphics, and the draw x of x + src_x + w - width puts
     * the mirrored area in the same place. The clip is then reset to the whole screen, so any
     * earlier clip is lost.
     */
    public final void drawImagePart(Image img, int src_x, int src_y, int w, int h, int anchor, int x, int y) {
        if (anchor == 0) {
            graphics.setClip(x, y, w, h);
            graphics.drawImage(img, x - src_x, y - src_y, Graphics.TOP | Graphics.LEFT);
            graphics.setClip(0, 0, screenWidth, screenHeight);
        } else {
            graphics.setClip(x, y, w, h);

            DirectUtils.getDirectGraphics(graphics).drawImage(img, x + src_x + w - img.getWidth(), y - src_y, 0, DirectGraphics.FLIP_HORIZONTAL);

            graphics.setClip(0, 0, screenWidth, screenHeight);
        }
    }
}
