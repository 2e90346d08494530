/*
 * Checks the MidiPlayer held in the canvas' soundManager field. A looping track restarts, and mute
 * and pause each release the player and block play. Pausing the MIDlet through the emulator stops
 * ticks, clears held keys and silences music until startApp. A null player field means nothing is
 * loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The music player the canvas owns, and pausing the MIDlet during play. */
public class MusicJobsTest {

    private static Player player(MidiPlayer music) throws Exception {
        return (Player) Game.get(music, "player");
    }

    @Test
    public void job21_musicLoopsAndObeysMuteAndPause() throws Exception {
        GameCanvas c = Game.menu();
        MidiPlayer music = (MidiPlayer) Game.get(c, "soundManager");
        try {
            music.play(0, true);
            Player p = player(music);
            assertNotNull("track 0 loads from /audio/0.mid", p);
            assertEquals(Player.STARTED, p.getState());
            // The placeholder track lasts about 2 s: its media time must come round to the start.
            long last = p.getMediaTime();
            long end = System.currentTimeMillis() + 5000;
            boolean cameRound = false;
            while (!cameRound && System.currentTimeMillis() < end) {
                Thread.sleep(50);
                long now = p.getMediaTime();
                cameRound = now < last;
                last = now;
            }
            assertTrue("the track starts again after its end", cameRound);
            assertSame("the same player plays on", p, player(music));
            assertEquals(Player.STARTED, p.getState());

            music.setMuted(true);
            assertNull("muting releases the player", player(music));
            music.play(0, true);
            assertNull("no music while muted", player(music));
            music.setMuted(false);

            music.setPaused(true);
            assertNull("pausing releases the player", player(music));
            music.play(0, true);
            assertNull("no music while paused", player(music));
            music.setPaused(false);

            music.play(0, true);
            assertEquals("plays again, loaded afresh", Player.STARTED, player(music).getState());
        } finally {
            music.setMuted(false);
            music.setPaused(false);
            music.releasePlayer();
        }
    }

    @Test
    public void job9_pauseDropsHeldKeysAndMutesAndResumePlaysAgain() throws Exception {
        GameEngine e = Game.play();
        GameCanvas c = Game.canvas;
        MidiPlayer music = (MidiPlayer) Game.get(c, "soundManager");
        assertEquals("music plays in the game", Player.STARTED, player(music).getState());
        // Pressed without a release, the key counts as held.
        c.keyPressed(Game.RIGHT); // held: the loop resends it every tick and the pointer walks right
        Game.waitUntil("the pointer walking", 2000, () -> Game.getInt(e, "pointerX") > 140);

        // pauseApp and startApp go through the emulator's MIDlet access, the same path a device
        // pause takes.
        MIDletBridge.getMIDletAccess(Game.midlet).pauseApp();
        assertTrue((Boolean) Game.get(GameCanvas.class, "paused"));
        assertEquals("held keys dropped", 0, ((int[]) Game.get(GameCanvas.class, "keyStates"))[0]);
        assertNull("music muted", player(music));
        Thread.sleep(150); // a tick already under way ends
        int x = Game.getInt(e, "pointerX");
        Thread.sleep(300);
        assertEquals("no ticks while paused", x, Game.getInt(e, "pointerX"));

        MIDletBridge.getMIDletAccess(Game.midlet).startApp();
        // The key is released only after resuming, so a pointer that stays still shows the pause
        // dropped the key for good.
        c.keyReleased(Game.RIGHT);
        assertFalse((Boolean) Game.get(GameCanvas.class, "paused"));
        Game.waitUntil("music playing again after the resume", 2000,
                () -> player(music) != null && player(music).getState() == Player.STARTED);
        Thread.sleep(300);
        assertEquals("the dropped key stays dropped after resuming", x, Game.getInt(e, "pointerX"));
    }
}
