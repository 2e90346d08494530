/*
 * Drives the screens before play with key presses on the running canvas. After each step it checks
 * the canvas' fields, and in one case the painted pixels. Every test begins with Game.menu, which
 * brings the shared game back to the main menu and resets MidiPlayer's pause, volume and mute. The
 * exit test ends the MIDlet, and Game.menu then starts the game afresh for any test after it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The jobs of the screens before play: start-up, the main menu and its help, sound, about and exit entries. */
public class MenuJobsTest {

    /**
     * menuCursor and pageIndex are static fields of GameCanvas, so they are read through the
     * class.
     */
    private static int cursor() throws Exception {
        return Game.getInt(GameCanvas.class, "menuCursor");
    }

    private static int pageIndex() throws Exception {
        return Game.getInt(GameCanvas.class, "pageIndex");
    }

    @Test
    public void job1_introThenTitleWaitingForAKeyThenLoadingThenMenu() throws Exception {
        Game.menu();
        // TITLE is 9 and MENU is 1, so start-up passes through the title and ends at the menu.
        assertEquals("canvas states while starting", Arrays.asList(0, 9, 2, 1), Game.startStates);
        assertTrue("the title stays until a key is pressed", Game.titleWaited);
        assertNotNull("loading built the engine the menu draws with", Game.engine());
        assertEquals("新 的 旅 程", ((String[]) Game.get(Game.canvas, "menuItems"))[0]);
    }

    @Test
    public void job2_menuCursorMovesAndWrapsAndThePointerFollows() throws Exception {
        Game.menu();
        assertEquals(0, cursor());
        // The menu has six entries, 0 to 5, and the cursor wraps at both ends.
        Game.press(Game.UP);
        assertEquals("up from the first entry wraps to the last", 5, cursor());
        Game.press(Game.DOWN);
        assertEquals("down from the last entry wraps to the first", 0, cursor());
        Game.press(Game.DOWN);
        Game.press(Game.DOWN);
        Game.press(Game.UP);
        assertEquals(1, cursor());

        // The pointer icon (a strip of img/file0.png) is drawn left of the selected row.
        Thread.sleep(300); // the repaint thread each move starts has drawn
        // Rows are the font's height plus 5 apart, and the six of them are centred in 320 pixels.
        // The icon's left edge is 38 pixels left of the centred first entry.
        Font f = Font.getFont(0, 0, 8);
        int rowH = f.getHeight() + 5;
        int iconX = ((240 - f.stringWidth("新 的 旅 程")) >> 1) - 38;
        // The scan runs down the column two pixels into the icon and stops at the first pixel of
        // the icon's colour. If none matches, top stays -1 and the assertion fails.
        int iconColour = Game.rgb(Image.createImage("/img/file0.png"), 0, 20);
        Image shot = Game.paint();
        int top = -1;
        for (int y = 0; y < 320 && top < 0; y++) {
            top = Game.rgb(shot, iconX + 2, y) == iconColour ? y : -1;
        }
        // Entry 1 is the second row. With a 15-pixel font, rowH is 20 and the top is 100 + 20 + 5
        // = 125.
        assertEquals("pointer row", ((320 - 6 * rowH) >> 1) + rowH + 5, top);
    }

    @Test
    public void job5_helpShowsFromItsFirstLineStopsAtItsEndAndReturns() throws Exception {
        GameCanvas c = Game.menu();
        Game.pickMenu(2);
        assertEquals(Game.HELP, Game.state());
        assertEquals("帮 助 信 息", c.message);
        assertTrue(c.text.startsWith("[游戏名称]"));
        // Each paint records where the next line starts and steps pageIndex on by one.
        Game.waitUntil("help painted", 2000, () -> pageIndex() == 1);
        Thread.sleep(300); // that paint finishes
        int[] starts = (int[]) Game.get(c, "pageStarts");
        assertEquals("the top line is the first", 0, starts[0]);
        // Each line ends at a two-character \n0 marker, so the second line starts two past it.
        assertEquals("the second line starts after the first \"\\n0\"", c.text.indexOf("\n0") + 2, starts[1]);
        // At 240x320 the whole help fits, so down does not scroll past its end and up stays at the top.
        assertEquals(c.text.length(), Game.getInt(c, "textPos"));
        Game.press(Game.DOWN);
        Thread.sleep(200);
        assertEquals(1, pageIndex());
        Game.press(Game.UP);
        Game.waitUntil("repainted from the top", 2000, () -> pageIndex() == 1);
        assertEquals(0, ((int[]) Game.get(c, "pageStarts"))[0]);
        Game.press(Game.FIRE);
        assertEquals("fire returns to the menu", Game.MENU, Game.state());
        Game.pickMenu(2);
        Game.press(Game.CANCEL);
        assertEquals("back returns to the menu", Game.MENU, Game.state());
    }

    @Test
    public void job6_soundOnOffAndVolumeBy5Within0To50ConfirmAppliesCancelDrops() throws Exception {
        GameCanvas c = Game.menu();
        Game.pickMenu(3);
        assertEquals(Game.SOUND, Game.state());
        // Volume shows on a 0 to 50 scale, half of MidiPlayer.volume.
        assertEquals("music on shows the 'on' row", 3, Game.getInt(c, "soundOption"));
        assertEquals("volume 50 of 100 shows as 25 of 50", 25, Game.getInt(c, "volume"));
        Game.press(Game.FIRE);
        assertEquals("fire on the first row turns it off", 0, Game.getInt(c, "soundOption"));
        // Down moves to the volume row. From 25, six rights give 30, 35, 40, 45, 50 and 50, and
        // eleven lefts reach 0 and stay there.
        Game.press(Game.DOWN);
        for (int i = 0; i < 6; i++) {
            Game.press(Game.RIGHT);
        }
        assertEquals("right steps by 5 and stops at 50", 50, Game.getInt(c, "volume"));
        for (int i = 0; i < 11; i++) {
            Game.press(Game.LEFT);
        }
        assertEquals("left stops at 0", 0, Game.getInt(c, "volume"));
        // One right leaves 5. Down reaches the confirm row, where fire writes 5 * 2 = 10 and
        // applies off as paused.
        Game.press(Game.RIGHT);
        Game.press(Game.DOWN);
        Game.press(Game.FIRE);
        assertEquals(Game.MENU, Game.state());
        assertEquals("confirm writes the volume back doubled", 10, MidiPlayer.volume);
        assertTrue("confirm applies 'off'", MidiPlayer.paused);

        Game.pickMenu(3);
        assertEquals("reopened, the screen shows 'off'", 0, Game.getInt(c, "soundOption"));
        assertEquals(5, Game.getInt(c, "volume"));
        // Fire switches the music back on and right shows 10, but cancel leaves MidiPlayer as
        // confirm last set it.
        Game.press(Game.FIRE);
        Game.press(Game.DOWN);
        Game.press(Game.RIGHT);
        Game.press(Game.CANCEL);
        assertEquals(Game.MENU, Game.state());
        assertEquals("cancel drops the volume change", 10, MidiPlayer.volume);
        assertTrue("cancel drops the switch back on", MidiPlayer.paused);
    }

    @Test
    public void job7_aboutShowsTheStudioAndReturns() throws Exception {
        GameCanvas c = Game.menu();
        Game.pickMenu(4);
        assertEquals(Game.ABOUT, Game.state());
        assertEquals("关 于 信 息 ", c.message);
        assertTrue(c.text.startsWith("示例游戏工作室制作发行"));
        Game.waitUntil("about painted", 2000, () -> pageIndex() == 1);
        Game.press(Game.FIRE);
        assertEquals(Game.MENU, Game.state());
        Game.pickMenu(4);
        Game.press(Game.CANCEL);
        assertEquals(Game.MENU, Game.state());
    }

    @Test
    public void job8_exitFromTheMenuEndsTheMidlet() throws Exception {
        GameCanvas c = Game.menu();
        Object game = Game.midlet;
        // The music is started first so that exiting has a player to release.
        MidiPlayer music = (MidiPlayer) Game.get(c, "soundManager");
        music.play(0, true);
        Game.pickMenu(5);
        assertTrue("the canvas stops its loops", (Boolean) Game.get(GameCanvas.class, "exiting"));
        assertNull("the music is released", Game.get(music, "player"));
        assertNotSame("the emulator has left the game for its launcher", game, MIDletBridge.getCurrentMIDlet());
    }
}
