/*
 * Checks GameEngine rules one at a time on the engine the running canvas owns. Each test gets that
 * engine from fresh, writes private fields and calls private methods through Game's reflection
 * helpers, then reads back the fields those methods set. All tests share one engine and its stats
 * rows. Save and load go through the emulator's own record store. One test swaps that store for
 * one that refuses, then puts the real one back.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;
import org.microemu.RecordStoreManager;

/**
 * Rules of GameEngine the play jobs rest on, checked on the engine the canvas built (set up by
 * init as a new game does, while the canvas sits at the main menu), through its private methods.
 */
public class EngineRulesTest {

    /**
     * Game.menu has to come first: it starts the game or leaves play, so init runs while the
     * canvas sits idle at the menu.
     */
    private static GameEngine fresh() throws Exception {
        Game.menu();
        GameEngine e = Game.engine();
        e.init(false);
        return e;
    }

    /**
     * formatDate takes no argument, so the day is written into its field first and the result is
     * read from dateText.
     */
    private static String date(GameEngine e, int day) throws Exception {
        Game.set(e, "day", day);
        Game.call(e, "formatDate");
        return (String) Game.get(e, "dateText");
    }

    private static String time(GameEngine e, int hour, int quarter) throws Exception {
        Game.set(e, "hour", hour);
        Game.set(e, "quarter", quarter);
        Game.call(e, "formatTime");
        return (String) Game.get(e, "timeText");
    }

    @Test
    public void saveRecordHoldsThreeLowFirstBytesPerValueAndEmptySlotsAs255() throws Exception {
        GameEngine e = fresh();
        int[][] s = Game.stats(e);
        s[8][0] = 999999; // 0x0F423F
        // Row 20 gets an empty slot, -1, followed by 12, to show how -1 is written and read back.
        s[20][0] = -1;
        s[20][1] = 12;
        e.saveGame();
        assertEquals("the empty slot is -1 again after the write", -1, s[20][0]);

        RecordStore rs = RecordStore.openRecordStore("SuXiaoXiao", false);
        byte[] data;
        try {
            data = rs.getRecord(rs.enumerateRecords(null, null, false).nextRecordId());
        } finally {
            rs.closeRecordStore();
        }
        // Each value takes three bytes, so its offset is three times the count of values before
        // it. at8 sums the lengths of rows 0 to 7 and at20 those of rows 0 to 19, with rows
        // written in order, each in full.
        int at8 = 0, at20 = 0;
        for (int i = 0; i < 20; i++) {
            at8 += i < 8 ? s[i].length : 0;
            at20 += s[i].length;
        }
        // 999999 is 0x0F423F, so written low byte first it gives 0x3F, 0x42, 0x0F.
        assertEquals(0x3F, data[3 * at8] & 0xff);
        assertEquals(0x42, data[3 * at8 + 1] & 0xff);
        assertEquals(0x0F, data[3 * at8 + 2] & 0xff);
        assertEquals("an empty slot is written as 255", 255, data[3 * at20] & 0xff);
        assertEquals(0, data[3 * at20 + 1]);
        // After -1 goes out as 255, 0, the next value, 12, starts three bytes on.
        assertEquals(12, data[3 * (at20 + 1)]);

        // Both values are cleared first so that loadGame is seen to restore them from the record.
        s[8][0] = 0;
        s[20][1] = -1;
        assertTrue((Boolean) Game.call(e, "loadGame"));
        assertEquals(999999, s[8][0]);
        assertEquals("255 loads back as an empty slot", -1, s[20][0]);
        assertEquals(12, s[20][1]);

        // A full store: every record store the emulator opens refuses.
        MicroEmulator host = MIDletBridge.getMicroEmulator();
        // The manager proxy throws RecordStoreFullException from openRecordStore. The emulator
        // proxy hands out that manager in place of its own. Every other call goes to the real
        // objects.
        RecordStoreManager stores = host.getRecordStoreManager();
        Object full = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {RecordStoreManager.class},
                (proxy, m, args) -> {
                    if (m.getName().equals("openRecordStore")) {
                        throw new RecordStoreFullException();
                    }
                    return m.invoke(stores, args);
                });
        // Swapping MIDletBridge's static emulator makes the open inside saveGame reach the
        // refusing manager. The finally restores the real one so that later saves and loads still
        // work.
        Game.set(MIDletBridge.class, "emulator", Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MicroEmulator.class},
                (proxy, m, args) -> m.getName().equals("getRecordStoreManager") ? full : m.invoke(host, args)));
        try {
            assertFalse("a save that stored nothing says so", e.saveGame());
        } finally {
            Game.set(MIDletBridge.class, "emulator", host);
        }
        assertEquals("the empty slot is -1 again", -1, s[20][0]);
    }

    @Test
    public void datesAndTimesAtTheirEdges() throws Exception {
        GameEngine e = fresh();
        // Days 1 to 31 give the first month's texts and 32 to 62 the second's, where 32 is its
        // first day and 62 its thirty-first. Days 63 to 92 give the third month's, which ends at
        // its thirtieth. Day 93 and day 0 fall outside and both get the same text.
        int[] days = {1, 10, 11, 19, 20, 21, 29, 30, 31, 32, 41, 42, 50, 51, 52, 60, 61, 62, 63, 72, 73, 81, 82, 83, 91, 92, 93, 0};
        String[] texts = {"七月一日", "七月十日", "七月十一日", "七月十九日", "七月二十日", "七月二十一日", "七月二十九日", "七月三十日",
            "七月三十一日", "八月一日", "八月十日", "八月十一日", "八月十九日", "八月二十日", "八月二十一日", "八月二十九日", "八月三十日",
            "八月三十一日", "九月一日", "九月十日", "九月十一日", "九月十九日", "九月二十日", "九月二十一日", "九月二十九日", "九月三十日",
            "数月后", "数月后"};
        for (int i = 0; i < days.length; i++) {
            assertEquals("day " + days[i], texts[i], date(e, days[i]));
        }
        // Hours run 0 to 11 and quarters 1 to 8, so these are the first and last quarters of a
        // day.
        assertEquals("子时一刻", time(e, 0, 1));
        assertEquals("亥时八刻", time(e, 11, 8));
        // advanceTime(0, 0) still moves on one quarter, so hour 6 quarter 8 rolls over to hour 7
        // quarter 1.
        time(e, 6, 8);
        Game.call(e, "advanceTime", 0, 0);
        Game.call(e, "formatTime");
        assertEquals("after the eighth quarter comes the next hour's first", "未时一刻", Game.get(e, "timeText"));
        time(e, 11, 8);
        Game.call(e, "advanceTime", 0, 0);
        Game.call(e, "formatTime");
        assertEquals("the day's last quarter is where time stops", "亥时八刻", Game.get(e, "timeText"));
    }

    private static boolean trigger(GameEngine e, int place, int idx, int hour) throws Exception {
        Game.set(e, "place", place);
        Game.set(e, "hour", hour);
        return (Boolean) Game.call(e, "canTrigger", idx);
    }

    @Test
    public void chapterEventTriggersOnlyInsideItsRanges() throws Exception {
        GameEngine e = fresh();
        int[][] s = Game.stats(e);
        // Place 2, any action, hours 4..6; 学业 (row 4) in 10..20; flag 3 of row 17 in 0..1, flag 5 in 1..1.
        int[] when = {2, -1, 4, 6, 1, 4, 10, 20, 2, 3, 0, 1, 5, 1, 1};
        // The fifteen values overwrite the start of conditionData, which is where chapter 0's
        // condition is read, as the currentIndex check confirms.
        System.arraycopy(when, 0, (int[]) Game.get(e, "conditionData"), 0, 15);
        Game.set(e, "chapter", 0);
        s[4][0] = 10;
        s[17][3] = 1;
        s[17][5] = 1;
        assertTrue("at the lower hour and stat edges", trigger(e, 2, -1, 4));
        assertEquals("the chapter's event is the one loaded", 0, Game.getInt(e, "currentIndex"));
        // Action 5 passes because the condition's action is -1, and the hour range is inclusive at
        // 6.
        assertTrue("at the upper hour edge", trigger(e, 2, 5, 6));
        assertFalse("an hour early", trigger(e, 2, -1, 3));
        assertFalse("an hour late", trigger(e, 2, -1, 7));
        assertFalse("another place", trigger(e, 1, -1, 5));
        // Each case breaks one condition and then puts it back in range, so every refusal has a
        // single cause.
        s[4][0] = 21;
        assertFalse("学业 above its range", trigger(e, 2, -1, 5));
        s[4][0] = 20;
        s[17][3] = 2;
        assertFalse("the flag out of its range", trigger(e, 2, -1, 5));
        s[17][3] = 0;
        s[17][5] = 0;
        assertFalse("the second flag out of its range", trigger(e, 2, -1, 5));
        s[17][5] = 1;
        ((int[]) Game.get(e, "conditionData"))[0] = -1;
        ((int[]) Game.get(e, "conditionData"))[1] = 16;
        assertTrue("-1 is any place; the action must match", trigger(e, 5, 16, 5));
        assertFalse("another action", trigger(e, 5, 15, 5));
        Game.set(e, "chapter", 21);
        assertFalse("no events after the last chapter", trigger(e, 5, 16, 5));
    }

    /**
     * Changes the count of item id by n, which may be negative, in stats row 21, and returns false
     * when the item cannot go in.
     */
    private static boolean add(GameEngine e, int id, int n) throws Exception {
        return (Boolean) Game.call(e, "addEffect", id, n);
    }

    @Test
    public void bagTakesKnownItemsAndFreeSlotsAndRefusesWhenFull() throws Exception {
        GameEngine e = fresh();
        // Row 21 holds twenty (id, count) pairs, so ids 30 to 49 leave no free slot.
        int[] bag = Game.stats(e)[21];
        for (int i = 0; i < 20; i++) {
            bag[2 * i] = 30 + i;
            bag[2 * i + 1] = 1;
        }
        assertFalse("twenty kinds fill the bag", add(e, 60, 1));
        assertEquals("物品栏已满", Game.get(e, "bannerText"));
        // Id 35 is the sixth pair, at bag[10] and bag[11], so its count goes from 1 to 3.
        assertTrue("a kind already held still stacks", add(e, 35, 2));
        assertEquals(3, bag[11]);
        // Taking 10 from 3 clamps at 0. The id stays in bag[10], yet a zero count lets the slot
        // take a new kind.
        assertTrue(add(e, 35, -10));
        assertEquals("taking more than held leaves 0", 0, bag[11]);
        assertTrue("taking an item not held changes nothing", add(e, 61, -1));
        assertEquals(35, bag[10]);
        assertTrue("the emptied slot takes a new kind", add(e, 60, 1));
        assertEquals(60, bag[10]);
        assertEquals(1, bag[11]);
    }

    @Test
    public void skillLevelsUpWhenItsPointsReachTheCostAndStopsAtFive() throws Exception {
        GameEngine e = fresh();
        int[][] s = Game.stats(e);
        Game.set(e, "currentItemId", 1); // 长虹贯日
        // For skill 1 the level is s[16][2] and its cost s[16][3]; s[23][1] holds the points
        // measured against that cost.
        s[16][2] = 2;
        s[16][3] = 50;
        s[23][1] = 49;
        Game.call(e, "upgradeSkills");
        assertEquals("short of the cost: no level", 2, s[16][2]);
        // 60 points meet the cost of 50, so the level goes to 3, the cost to 50 * 3 / 2 = 75 and
        // the points to 60 - 50 = 10.
        s[23][1] = 60;
        Game.call(e, "upgradeSkills");
        assertEquals(3, s[16][2]);
        assertEquals("the cost grows by half", 75, s[16][3]);
        assertEquals("the cost is paid", 10, s[23][1]);
        assertEquals("'长虹贯日'升级", Game.get(e, "bannerText"));
        assertEquals("other skills untouched", 0, s[16][0]);

        // From level 4 with 200 points, one call reaches the cap of 5 and sets the points to the
        // cost, 75, rather than taking 75 away. At level 5 the only further effect is that same
        // pin.
        s[16][2] = 4;
        s[23][1] = 200;
        Game.call(e, "upgradeSkills");
        assertEquals("level 5 is the top", 5, s[16][2]);
        assertEquals("points pinned to the cost", 75, s[23][1]);
        assertEquals("已修炼至顶级", Game.get(e, "bannerText"));
        s[23][1] = 500;
        Game.call(e, "upgradeSkills");
        assertEquals(5, s[16][2]);
        assertEquals(75, s[23][1]);
    }

    /**
     * resolveEvent leaves the chosen outcome's index in commandIndex, and its text is looked up in
     * labels.
     */
    private static String outcome(GameEngine e, int event, int hour) throws Exception {
        Game.set(e, "hour", hour);
        Game.call(e, "resolveEvent", event);
        return ((String[]) Game.get(e, "labels"))[Game.getInt(e, "commandIndex")];
    }

    @Test
    public void dayActionOutcomesFollowTheHour() throws Exception {
        GameEngine e = fresh();
        int[][] s = Game.stats(e);
        // Texts are compared character for character, including which comma is used and the
        // embedded line breaks.
        assertEquals("今天时间太晚了,老师已经不在了,不能再学习了", outcome(e, 5, 9));
        assertEquals("天太晚了,该回去了", outcome(e, 7, 11));
        assertEquals("天色\n4已晚\n1,市区已经很少有人了,您还是回家睡觉吧", outcome(e, 8, 10));
        assertEquals("天太晚了，该回去了", outcome(e, 13, 11));
        assertEquals("天太晚了，该回去了", outcome(e, 14, 11));
        // With flag 12 of row 17 at 0, event 14 refuses even at hour 6, so the hour alone does not
        // decide it.
        s[17][12] = 0;
        assertEquals("not yet sent to the mountains", "听说山里十分危险,经常有野兽出没,还是找人询问一下并弄件武器再进山的好", outcome(e, 14, 6));

        outcome(e, 8, 5); // selling paintings at 巳时: a good day (200 a share) or a fair one (150)
        int[][] b = (int[][]) Game.get(e, "battleStats");
        // branchTable[0][3] records which outcome was drawn, 3 or 1, so the expected value follows
        // the draw.
        int kind = ((int[][]) Game.get(e, "branchTable"))[0][3];
        assertTrue("outcome " + kind, kind == 3 || kind == 1);
        assertEquals("with 才华 0 one share", kind == 3 ? 200 : 150, b[0][5]);

        // Resting from hour 6 quarter 1 gives (4 + 4) * 16 + 2 * 8 = 144 in battleStats[0][1], and
        // the early rising in battleStats[1][1] gives (3 + 4) * 16 + 2 * 8 = 128.
        Game.set(e, "quarter", 1);
        outcome(e, 0, 6); // rest at 午时一刻: stamina by the hours left till morning
        b = (int[][]) Game.get(e, "battleStats");
        assertEquals((4 + 4) * 16 + 2 * 8, b[0][1]);
        assertEquals("rising early gives 16 less", (3 + 4) * 16 + 2 * 8, b[1][1]);
    }
}
