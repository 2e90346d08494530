/*
 * Each test drives one job of play end to end through the Game harness: it enters play, presses
 * keys or touches through Game, waits for the canvas loop to settle, then reads engine and canvas
 * fields by name and checks them. The helpers at the top share engine state with the tests:
 * deleteSave clears the "SuXiaoXiao" record store that continue and save use, bag and count
 * rewrite and read stats row 21 as id/count pairs, and banner reads bannerText. Where a state is
 * slow to reach by play, the test writes it into the engine before acting, so it must be set
 * before the key or act that reads it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

/**
 * The jobs of play, each from the main menu through the canvas' keys (or a touch), with the
 * canvas loop stepping the engine. Where a job needs a state that takes long to reach by play
 * (money, a story flag, a later chapter), the test sets that state on the engine first and says so.
 */
public class PlayJobsTest {
    /**
     * Indices handed to Game.act to pick a command; BUY and SELL are used after walking to place
     * 3, and TRAIN and MOUNTAIN after walking to place 5.
     */
    static final int REST = 0, STATUS = 1, SAVE = 2, WALK = 3, QUIT = 4, TRAIN = 13, MOUNTAIN = 14, BUY = 9, SELL = 10;

    /**
     * Removes the save record so a test starts with none; a missing store is the normal case on a
     * first run and is swallowed.
     */
    private static void deleteSave() throws Exception {
        try {
            RecordStore.deleteRecordStore("SuXiaoXiao");
        } catch (RecordStoreNotFoundException none) {
            // nothing saved yet
        }
    }

    private static String banner(GameEngine e) throws Exception {
        return (String) Game.get(e, "bannerText");
    }

    /**
     * Rewrites the bag in place: the row is zeroed first so every slot past the given pairs is
     * empty, then the pairs are copied from index 0. With no pairs it empties the bag, and more
     * ints than the row holds would throw. For example, bag(e, 25, 2, 9, 1) leaves item 25 with 2
     * and item 9 with 1.
     */
    private static void bag(GameEngine e, int... idCountPairs) throws Exception {
        int[] bag = Game.stats(e)[21];
        java.util.Arrays.fill(bag, 0);
        System.arraycopy(idCountPairs, 0, bag, 0, idCountPairs.length);
    }

    /**
     * Sums the counts of every slot holding id across the 20 pairs, so an item spread over two
     * slots is totalled, and an absent id gives 0.
     */
    private static int count(GameEngine e, int id) throws Exception {
        int n = 0;
        int[] bag = Game.stats(e)[21];
        // Steps by two: bag[i] is read as an id and bag[i + 1] as its count.
        for (int i = 0; i < 40; i += 2) {
            n += bag[i] == id ? bag[i + 1] : 0;
        }
        return n;
    }

    @Test
    public void job3_newGameStartsAtInitsStart() throws Exception {
        GameEngine e = Game.enterPlay(0);
        // Game.when gives the five values in the order the message names; the new game starts on
        // day 1, hour 6, quarter 1, at place 0 in chapter 0.
        assertArrayEquals("day, hour, quarter, place, chapter", new int[] {1, 6, 1, 0, 0}, Game.when(e));
        assertEquals("七月一日", Game.get(e, "dateText"));
        assertEquals("午时一刻", Game.get(e, "timeText"));
        // Row 8, value 0 is the purse; job15 also counts from this 500.
        assertEquals("a fresh purse", 500, Game.stats(e)[8][0]);
        Player music = (Player) Game.get(Game.get(Game.canvas, "soundManager"), "player");
        assertEquals("the music plays", Player.STARTED, music.getState());
        assertEquals("chapter 0's event runs at the start place", 0, Game.getInt(e, "currentIndex"));
        // The assertion expects isLocked to be true straight after entering, while chapter 0's
        // event is running.
        assertTrue((Boolean) Game.get(e, "isLocked"));
    }

    @Test
    public void job4_continueRestoresTheSavedGameAndWithoutOneStartsFresh() throws Exception {
        // Goes back to the main menu before deleting, so enterPlay(1) below starts from the menu
        // with no record and must fall back to the new-game start.
        Game.menu();
        deleteSave();
        GameEngine e = Game.enterPlay(1);
        assertArrayEquals("no record: the start", new int[] {1, 6, 1, 0, 0}, Game.when(e));

        // A game saved on day 10, 申时三刻, at place 4 in chapter 3 (set here, saved as the canvas' save step does).
        Game.set(e, "day", 10);
        Game.set(e, "hour", 8);
        Game.set(e, "quarter", 3);
        Game.set(e, "place", 4);
        Game.set(e, "chapter", 3);
        // The second enterPlay(1) reads this record back; the expected texts show day 10 as 七月十日
        // and hour 8, quarter 3 as 申时三刻.
        e.saveGame();
        e = Game.enterPlay(1);
        assertArrayEquals("restored", new int[] {10, 8, 3, 4, 3}, Game.when(e));
        assertEquals("七月十日", Game.get(e, "dateText"));
        assertEquals("申时三刻", Game.get(e, "timeText"));
    }

    @Test
    public void job10_walkingToAnotherPlaceTakesAQuarterAndStamina() throws Exception {
        GameEngine e = Game.play();
        Game.walkTo(0);
        Game.waitFree(e);
        // Chapter already reads 1 here, so Game.play has taken the game past chapter 0's opening
        // event; walking to place 0, where the hero already is, changes neither clock nor place.
        assertArrayEquals("staying put costs nothing", new int[] {1, 6, 1, 0, 1}, Game.when(e));
        Game.walkTo(2);
        Game.waitFree(e);
        // One move costs one quarter (1 → 2) and sets place 2; stamina in row 3 drops from its
        // maximum of 100 to 99.
        assertArrayEquals(new int[] {1, 6, 2, 2, 1}, Game.when(e));
        assertEquals("午时二刻", Game.get(e, "timeText"));
        assertEquals(99, Game.stats(e)[3][0]);
    }

    @Test
    public void job11_restStartsTheNextMorningAndRestoresStamina() throws Exception {
        GameEngine e = Game.play();
        // Lowered so the return to the maximum of 100 is visible after resting.
        Game.stats(e)[3][0] = 30; // tired
        Game.act(REST);
        List<String> shown = Game.finishScript(e); // takes the first choice, rising at the normal hour
        assertTrue(shown.toString(), shown.contains("窗外的鸟在叫了,新的一天开始了"));
        assertEquals("七月二日", Game.get(e, "dateText"));
        assertEquals("辰时一刻", Game.get(e, "timeText"));
        assertEquals("stamina back to its maximum", 100, Game.stats(e)[3][0]);
    }

    @Test
    public void job12_statusScreenShowsStatsAndSpendsAPoint() throws Exception {
        GameEngine e = Game.play();
        Game.act(STATUS);
        // Screen state 7 with load state 0 is the status screen fully loaded; reading bodyText
        // earlier could catch it half built.
        Game.waitUntil("the status screen", 3000, () -> e.getScreenState() == 7 && e.getLoadState() == 0);
        // bodyText keeps the "\n" digit codes, so "\n4" is a colour code and the life value shown
        // is 100/100.
        assertTrue((String) Game.get(e, "bodyText"), ((String) Game.get(e, "bodyText")).contains("生命:\n4100/100"));
        Game.key(Game.DOWN); // next tab: attributes
        assertEquals(2, Game.getInt(e, "infoType"));
        Game.key(Game.LEFT); // focus from the tabs into the page
        Game.key(Game.DOWN); // 力量 to 智力
        // One free point moves from row 14 (5 → 4, five being the start that job16 adds five to)
        // onto 智力 in row 11; the maximum in row 1 reading 110 shows the derived value is
        // recomputed at once.
        Game.key(Game.FIRE);
        int[][] s = Game.stats(e);
        assertEquals("a point spent", 4, s[14][0]);
        assertEquals("on 智力", 6, s[11][0]);
        assertEquals("智力 raises 内力's maximum", 110, s[1][1]);
        // Again the "\n4" colour code, followed by the new 智力 value 6.
        assertTrue((String) Game.get(e, "bodyText"), ((String) Game.get(e, "bodyText")).contains("智力:\n46"));
        Game.key(Game.CANCEL);
        Game.waitFree(e);
        assertEquals("back at the place", 0, Game.getInt(e, "place"));
    }

    @Test
    public void job13_itemUsedEquippedAndUnequipped() throws Exception {
        GameEngine e = Game.play();
        bag(e); // nothing held
        int[] remedy = ((int[][]) Game.get(e, "itemTable"))[25]; // {kind, level, price, stat row, gain}
        int[] healed = Game.stats(e)[remedy[3]];
        // Set low so the gain shows; the expected value is min(10 + gain, healed[1]), because the
        // current value is capped at the maximum held in [1].
        healed[0] = 10;
        Game.act(STATUS);
        Game.key(Game.DOWN);
        Game.key(Game.DOWN); // items tab, with nothing to list
        // With the bag empty the items tab has no rows; the tap and the UP after it must be
        // handled without stopping the canvas loop, since every later key depends on it.
        Game.touch(100, 130); // a tap on the list area
        Game.key(Game.UP); // the game still takes keys
        bag(e, 25, 2, 9, 1); // 活血散 x2 (a remedy), 丝绸头巾 (headwear)
        // The UP left the items tab, so DOWN re-enters it and the list is rebuilt from the bag
        // just refilled.
        Game.key(Game.DOWN); // items tab
        Game.key(Game.LEFT);
        Game.key(Game.FIRE); // 活血散: its dialog, confirm focused
        // The second FIRE confirms the use; item 25's count drops from 2 to 1.
        Game.key(Game.FIRE);
        assertEquals("used: its stat gains", Math.min(10 + remedy[4], healed[1]), healed[0]);
        assertEquals(1, count(e, 25));

        Game.key(Game.RIGHT); // back to the tabs
        Game.key(Game.DOWN); // equipment tab
        Game.key(Game.LEFT);
        Game.key(Game.FIRE); // the headwear slot's list
        // Moves past the list's top row, which takes the worn item off, onto the headwear.
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        // Row 20, value 0 holds the worn headwear's id; -1 means the slot is empty, and the item
        // returns to the bag.
        assertEquals("equipped", 9, Game.stats(e)[20][0]);
        assertEquals(0, count(e, 9));
        Game.key(Game.FIRE); // the list's top row takes it off
        assertEquals("unequipped", -1, Game.stats(e)[20][0]);
        assertEquals(1, count(e, 9));
    }

    @Test
    public void job14_skillLearnedFromItsBookAndLevelledByTraining() throws Exception {
        GameEngine e = Game.play();
        bag(e, 21, 1); // the 多重剑 book
        Game.act(STATUS);
        Game.key(Game.DOWN);
        Game.key(Game.DOWN);
        Game.key(Game.LEFT);
        Game.key(Game.FIRE);
        // Row 16 holds the skill's level in [0] and the cost of its next level in [1].
        assertEquals("learnt at level 1", 1, Game.stats(e)[16][0]);
        assertEquals("您领悟了'多重剑'", banner(e));
        assertEquals("the book is used up", 0, count(e, 21));
        Game.key(Game.CANCEL);
        Game.waitFree(e);

        // Worked through: training adds 5, so 48 + 5 = 53 reaches the cost of 50; the level goes 1
        // → 2, 53 − 50 = 3 points remain, and the next cost becomes 50 + 25 = 75.
        Game.stats(e)[23][0] = 48; // practice points just short of the level's cost, 50
        Game.walkTo(5);
        Game.waitFree(e);
        Game.act(TRAIN);
        Game.key(Game.FIRE); // the one skill learnt
        Game.finishScript(e);
        int[][] s = Game.stats(e);
        assertEquals("training gave 5 points and the skill went up a level", 2, s[16][0]);
        assertEquals("the next level costs half as much again", 75, s[16][1]);
        assertEquals("the cost was paid from the points", 3, s[23][0]);
    }

    @Test
    public void job15_buyingSellingAndTheNoMoneyAndBagFullRefusals() throws Exception {
        GameEngine e = Game.play();
        Game.walkTo(3);
        Game.waitFree(e);
        Game.act(BUY);
        // listIndices holds the shop's rows into itemTable; waiting for it and for load state 0
        // avoids reading a list still loading.
        Game.waitUntil("the wares", 3000, () -> Game.get(e, "listIndices") != null && e.getLoadState() == 0);
        int ware = ((int[]) Game.get(e, "listIndices"))[0];
        int price = ((int[][]) Game.get(e, "itemTable"))[ware][2];
        Game.key(Game.FIRE); // the first ware
        Game.key(Game.FIRE); // buy one
        assertEquals("购买成功", banner(e));
        // The purse starts at 500, as job3 checks.
        int left = 500 - price;
        assertEquals(left, Game.stats(e)[8][0]);
        assertEquals(1, count(e, ware));

        Game.key(Game.FIRE);
        Game.key(Game.UP); // the amount
        // Starting from an amount of 1, left / price presses ask for one unit more than the purse
        // covers: with price 40, left is 460, 11 presses give 12 units costing 480.
        for (int i = 0; i < left / price; i++) {
            Game.key(Game.RIGHT); // one more than the purse pays for
        }
        Game.key(Game.DOWN);
        Game.key(Game.FIRE);
        // The refusal leaves the purse untouched.
        assertEquals("金钱不足", banner(e));
        assertEquals(left, Game.stats(e)[8][0]);
        Game.key(Game.CANCEL);

        Game.act(SELL);
        Game.key(Game.FIRE); // the ware just bought, the one thing to sell
        Game.key(Game.FIRE);
        assertEquals("出售成功", banner(e));
        // The sale pays price >> 1, half rounded down: a price of 45 returns 22.
        left += price >> 1;
        assertEquals("sold at half price", left, Game.stats(e)[8][0]);
        assertEquals(0, count(e, ware));
        Game.key(Game.CANCEL);

        // Fills all 20 slots with distinct ids 40..59, one each, so no slot is free for the ware
        // and the purchase is refused with no money taken.
        int[] full = new int[40];
        for (int i = 0; i < 20; i++) {
            full[2 * i] = 40 + i;
            full[2 * i + 1] = 1;
        }
        bag(e, full);
        Game.act(BUY);
        Game.key(Game.FIRE);
        Game.key(Game.FIRE);
        assertEquals("物品栏已满", banner(e));
        assertEquals("no money taken", left, Game.stats(e)[8][0]);
    }

    /** Fire on the battle's attack command whenever it is the player's turn, until the battle is over. */
    private static void fight(GameEngine e) throws Exception {
        // Waits up to 8 s for screen state 3, the battle, before polling it.
        Game.waitUntil("the battle", 8000, () -> e.getScreenState() == 3);
        // The 20 s deadline keeps a battle that never ends from hanging the test; the assertion
        // below then reports it.
        long end = System.currentTimeMillis() + 20000;
        while (e.getScreenState() == 3 && System.currentTimeMillis() < end) {
            int[] b = (int[]) Game.get(e, "battleState");
            // FIRE is pressed only when battleState exists and its entries 0, 12, 21 and 13 are
            // all zero; a null state counts as not ready, and the loop sleeps 50 ms instead.
            if (b != null && b[0] == 0 && b[12] == 0 && b[21] == 0 && b[13] == 0) {
                Game.key(Game.FIRE);
            } else {
                Thread.sleep(50);
            }
        }
        assertTrue("the battle ends within 20 s (if not, look for 'runerror' in the output: the canvas loop died)",
                e.getScreenState() != 3);
    }

    @Test
    public void job16_battleWonWithRewardsAndALevelThenOneLost() throws Exception {
        GameEngine e = Game.play();
        Game.walkTo(5);
        Game.waitFree(e);
        int[][] s = Game.stats(e);
        // A story flag is set so the mountain command offers grounds at place 5.
        s[17][12] = 1; // the story has sent the hero to the mountains
        s[10][0] = 999; // strong enough to win with one blow
        // Row 0 holds experience in [0] and the next-level mark in [1]; the win's reward crosses
        // it, so level in row 15 goes 0 → 1 and free points in row 14 go 5 → 10.
        s[0][0] = s[0][1] - 1; // one point short of the next level
        Game.act(MOUNTAIN); // "请选择修行地点", then the first ground
        // Presses FIRE until the screen leaves state 6, the ground choice, which takes the first
        // ground.
        Game.fireUntil("the battle", () -> e.getScreenState() != 6);
        fight(e);
        List<String> shown = Game.finishScript(e);
        assertTrue(shown.toString(), shown.get(0).startsWith("修行结束，获得了"));
        assertTrue(shown.toString(), shown.contains("等级提升,您获得五个自由属性点"));
        assertEquals("level 1", 1, s[15][0]);
        assertEquals("five free points added", 10, s[14][0]);
        assertTrue("gold won", s[8][0] > 500);

        s[10][0] = 5;
        // Weak attack and 1 in row 2 make the first enemy blow end the fight in defeat.
        s[2][0] = 1; // one blow from defeat
        Game.act(MOUNTAIN);
        Game.fireUntil("the battle", () -> e.getScreenState() != 6);
        fight(e);
        Game.waitUntil("the defeat text", 5000, () -> "战斗中您不幸牺牲,请重新来过吧".equals(Game.get(e, "bodyText")));
        Game.key(Game.FIRE);
        // The long wait covers the summary shown before the main menu.
        Game.waitUntil("game over: the summary, then the main menu", 15000, () -> Game.state() == Game.MENU);
    }

    @Test
    public void job17_storyEventTriggeredChoiceTakenChapterMovesOn() throws Exception {
        GameEngine e = Game.enterPlay(0);
        assertEquals("chapter 0's event runs at once", 0, Game.getInt(e, "currentIndex"));
        // Presses FIRE through the event until the current command's column 4 in branchTable is
        // other than 1, which this test takes as reaching the choice.
        Game.fireUntil("the choice", () -> ((int[][]) Game.get(e, "branchTable"))[Game.getInt(e, "commandIndex")][4] != 1);
        Game.key(Game.DOWN);
        String text = (String) Game.get(e, "bodyText");
        String second = ((String[]) Game.get(e, "labels"))[Game.getInt(e, "commandIndex")];
        // The marked choice is drawn after "\n0\n6": a line break to the left edge, then a colour
        // code.
        assertTrue("the second choice, " + second + ", is marked: " + text, text.contains("\n0\n6" + second));
        Game.key(Game.FIRE);
        Game.finishScript(e);
        assertEquals("the chapter moved on", 1, Game.getInt(e, "chapter"));
    }

    @Test
    public void job18_saveInPlayWritesTheRecordAndPlayResumes() throws Exception {
        GameEngine e = Game.play();
        // Deleted after play starts, so the single record checked below can only be the one this
        // save writes.
        deleteSave();
        Game.act(SAVE);
        GameCanvas c = Game.canvas;
        Game.waitUntil("the saving screen", 3000, () -> "正在保存.....".equals(c.message));
        Game.waitUntil("saved", 5000, () -> "保存完毕".equals(c.message));
        // Play is back when stage returns to 0 and the canvas' static menuCursor is 0.
        Game.waitUntil("play again", 5000, () -> e.getStage() == 0 && Game.getInt(GameCanvas.class, "menuCursor") == 0);

        RecordStore rs = RecordStore.openRecordStore("SuXiaoXiao", false);
        byte[] data;
        try {
            assertEquals(1, rs.getNumRecords());
            data = rs.getRecord(rs.enumerateRecords(null, null, false).nextRecordId());
        } finally {
            rs.closeRecordStore();
        }
        int[][] s = Game.stats(e);
        // The record holds three bytes per stat value in row order, so row 18 starts at the count
        // of values in rows 0..17; value k of row 18 begins at byte 3 * (row18 + k), whose first
        // byte, masked to 0..255, must equal the matching Game.when value.
        int values = 0, row18 = 0;
        for (int i = 0; i < s.length; i++) {
            // Takes the running total as i reaches 18, before row 18's own values are added.
            row18 = i == 18 ? values : row18;
            values += s[i].length;
        }
        assertEquals("three bytes a value", 3 * values, data.length);
        for (int k = 0; k < 5; k++) {
            assertEquals("row 18, value " + k, Game.when(e)[k], data[3 * (row18 + k)] & 0xff);
        }
        Game.key(Game.CANCEL);
        // Screen state 4 is play accepting keys again after the CANCEL.
        assertEquals("keys act again", 4, e.getScreenState());
    }

    @Test
    public void job19_exitToTheMenuFromPlay() throws Exception {
        GameEngine e = Game.play();
        Game.act(QUIT);
        Game.waitUntil("the question", 3000, () -> ((String) Game.get(e, "bodyText")).startsWith("您确定退出吗？"));
        Game.key(Game.DOWN); // 是的
        Game.key(Game.FIRE);
        Game.waitUntil("the main menu", 5000, () -> Game.state() == Game.MENU);
        // Quitting clears the sound manager's player field rather than leaving a stopped player.
        assertNull("the music stops", Game.get(Game.get(Game.canvas, "soundManager"), "player"));
    }

    @Test
    public void job20_endingSummaryTalliesThenReturnsToTheMenu() throws Exception {
        GameEngine e = Game.play();
        Game.set(e, "chapter", 20); // the last chapter
        // Loads chapter 20's event data so conditionData[0] gives the place where that event
        // waits; it must be above 0 so the walk below actually moves.
        Game.call(e, "loadEventOffsets", 20);
        int place = ((int[]) Game.get(e, "conditionData"))[0];
        assertTrue("the last chapter's event waits at another place: " + place, place > 0);
        Game.walkTo(place);
        Game.fireUntil("the summary", () -> e.getStage() == 3);
        Game.waitUntil("keys locked during it", 2000, () -> (Boolean) Game.get(Game.canvas, "inputLocked"));
        int[][] t = (int[][]) Game.get(e, "branchTable");
        // Each of branchTable's first four rows counts [0] up to its target [1]; once stage leaves
        // 3 they must match, and row 4's [0] holds their total.
        Game.waitUntil("the tallies counted up", 10000, () -> e.getStage() != 3);
        int total = 0;
        for (int r = 0; r < 4; r++) {
            assertEquals("tally " + r, t[r][1], t[r][0]);
            total += t[r][1];
        }
        assertEquals("the total row", total, t[4][0]);
        String[] titles = {"小布丁", "秀才", "情痴", "风流才子", "情圣"};
        // The title is picked by total: up to 20, 40, 60, 80, then above 80; a total of 45 gives
        // index 2, 情痴.
        assertEquals("称号:" + titles[total <= 20 ? 0 : total <= 40 ? 1 : total <= 60 ? 2 : total <= 80 ? 3 : 4],
                ((String[]) Game.get(e, "labels"))[0]);
        Game.waitUntil("the main menu", 8000, () -> Game.state() == Game.MENU);
    }

    @Test
    public void job22_touchOnAHotspotActs() throws Exception {
        GameEngine e = Game.play();
        int[][] active = (int[][]) Game.get(e, "activeTable");
        int[][] cells = (int[][]) Game.get(e, "cellStates");
        int x = -1, y = -1;
        for (int[] a : active) {
            if (a[0] == 1 && a[1] == 1) { // the hotspot of cell 1, whose stage (51) gives 丝绸头巾
                // Aims at the hotspot's centre: the cell's position in cellStates[1][2] and [3]
                // plus half of a[2] and a[3].
                x = cells[1][2] + a[2] / 2;
                y = cells[1][3] + a[3] / 2;
            }
        }
        // x stays -1 when no row of activeTable names cell 1.
        assertTrue("cell 1 is a hotspot at the start place", x >= 0);
        Game.touch(x, y);
        List<String> shown = Game.finishScript(e);
        assertTrue(shown.toString(), shown.contains("得到丝绸头巾"));
        assertEquals(1, count(e, 9));
        Game.touch(x, y);
        // The second touch gives no second headwear; the banner reports the spot as bare.
        assertEquals("taken once, the spot is bare", "没有什么特别的", banner(e));
    }
}
