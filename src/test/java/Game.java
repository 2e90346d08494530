import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

/**
 * Runs the game once per test JVM in MicroEmulator's headless mode, as SuXiaoXiao, GameCanvas,
 * MidiPlayer and GameEngine join up there, and drives it through the canvas: keys and touches
 * go to GameCanvas.keyPressed/keyReleased/pointerPressed, and the canvas' own threads run the
 * loops. Private fields are read by reflection for the assertions.
 */
final class Game {
    static final int FIRE = 53, UP = 50, DOWN = 56, LEFT = 52, RIGHT = 54, CANCEL = 49, SKIP = 35;
    static final int MENU = 1, PLAY = 3, HELP = 4, ABOUT = 5, SOUND = 6, TITLE = 9;

    static MIDlet midlet;
    static GameCanvas canvas;
    /** The canvas states seen, in order, during the first start in this JVM. */
    static final List<Integer> startStates = new ArrayList<>();
    /** Whether the title screen stayed up, waiting for a key, during the first start. */
    static boolean titleWaited;

    interface Check {
        boolean ok() throws Exception;
    }

    private Game() {
    }

    /** Starts the game if it is not running and brings it to the main menu, ready for keys. */
    static synchronized GameCanvas menu() throws Exception {
        if (canvas == null || MIDletBridge.getCurrentMIDlet() != midlet) {
            start();
        }
        if (state() == PLAY) {
            // The loop's stage 1 is the way the game itself leaves play for the menu.
            set(GameCanvas.class, "paused", false);
            engine().setStage(1);
        } else if (state() == HELP || state() == ABOUT || state() == SOUND) {
            press(CANCEL);
        }
        try {
            waitUntil("main menu", 6000, () -> state() == MENU && !(Boolean) get(canvas, "inputLocked"));
        } catch (AssertionError stuck) {
            // A test left the game stuck (its loop died, say): stop the old loops and start anew.
            set(GameCanvas.class, "exiting", true);
            Thread.sleep(500);
            start();
        }
        Thread.sleep(300); // lets a loop that just set the menu finish its last sleep and return
        MidiPlayer.paused = false;
        MidiPlayer.volume = 50;
        set(MidiPlayer.class, "muted", false);
        return canvas;
    }

    /** From the main menu, the entry picked by up and down presses, then fire. */
    static void pickMenu(int entry) throws Exception {
        while (getInt(GameCanvas.class, "menuCursor") != entry) {
            press(DOWN);
            Thread.sleep(150); // each move repaints through a thread of its own; let it finish
        }
        press(FIRE);
    }

    /** Menu entry 0 or 1 (new game, continue) until the engine runs the game after the loading bar. */
    static GameEngine enterPlay(int entry) throws Exception {
        menu();
        pickMenu(entry);
        waitUntil("play after loading", 15000, () -> state() == PLAY && getInt(GameCanvas.class, "menuCursor") == 0
                && !(Boolean) get(canvas, "inputLocked") && engine().getLoadState() == 0);
        return engine();
    }

    /** A new game, its opening chapter skipped with '#', waiting for free play at the start place. */
    static GameEngine play() throws Exception {
        GameEngine e = enterPlay(0);
        press(SKIP);
        waitFree(e);
        return e;
    }

    /** Free play: no script, menu, list, dialog, fade or image load in the way of the pointer. */
    static boolean free(GameEngine e) throws Exception {
        return e.getScreenState() == 6 && getInt(e, "currentIndex") == -1 && !(Boolean) get(e, "isLocked")
                && !(Boolean) get(GameEngine.class, "fadeOut") && e.getLoadState() == 0 && !(Boolean) get(e, "busy")
                && !(Boolean) get(e, "actionPending") && e.getStage() == 0;
    }

    static void waitFree(GameEngine e) throws Exception {
        waitUntil("free play", 8000, () -> free(e));
    }

    /** A key in play: pressed, released, and taken by one frame of the engine. */
    static void key(int k) throws Exception {
        GameEngine e = engine();
        // A key while a message banner shows only dismisses it, so the banner is let run out first.
        waitUntil("the engine ready for a key", 5000, () -> !(Boolean) get(GameEngine.class, "fadeOut")
                && e.getLoadState() == 0 && getInt(e, "bannerTimer") == 0);
        press(k);
        waitUntil("the engine taking the key", 5000, () -> getInt(e, "currentPage") == -1);
        Thread.sleep(120); // the frame that took it finishes, and text lines get past their first frames
    }

    /** A touch in play, taken by one frame of the engine. */
    static void touch(int x, int y) throws Exception {
        GameEngine e = engine();
        waitUntil("the engine ready for a touch", 5000, () -> !(Boolean) get(GameEngine.class, "fadeOut")
                && e.getLoadState() == 0 && getInt(e, "bannerTimer") == 0);
        canvas.pointerPressed(x, y);
        waitUntil("the engine taking the touch", 5000, () -> !(Boolean) get(GameEngine.class, "isMuted"));
        Thread.sleep(120);
    }

    /**
     * Fire through the script's texts, taking the first choice each time, until play is free.
     * Returns the texts shown on the way.
     */
    static List<String> finishScript(GameEngine e) throws Exception {
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < 60 && !free(e); i++) {
            String text = (String) get(e, "bodyText");
            if (text != null && (shown.isEmpty() || !shown.get(shown.size() - 1).equals(text))) {
                shown.add(text);
            }
            if ((Boolean) get(e, "isLocked") && e.getStage() == 0) {
                key(FIRE);
            } else {
                Thread.sleep(100);
            }
        }
        waitFree(e);
        return shown;
    }

    /** Fire through a script's texts until the check holds. */
    static void fireUntil(String what, Check done) throws Exception {
        GameEngine e = engine();
        for (int i = 0; i < 30 && !done.ok(); i++) {
            if ((Boolean) get(e, "isLocked") && e.getStage() == 0 && e.getScreenState() == 6) {
                key(FIRE);
            } else {
                Thread.sleep(100);
            }
        }
        waitUntil(what, 3000, done);
    }

    static int[][] stats(GameEngine e) throws Exception {
        return (int[][]) get(e, "stats");
    }

    /** Day, hour, quarter, place and chapter, as the save record's row 18 holds them. */
    static int[] when(GameEngine e) throws Exception {
        return new int[] {getInt(e, "day"), getInt(e, "hour"), getInt(e, "quarter"),
            getInt(e, "place"), getInt(e, "chapter")};
    }

    /** Opens the place's action menu with the back key and takes the action with this code. */
    static void act(int code) throws Exception {
        GameEngine e = engine();
        key(CANCEL);
        waitUntil("the action menu", 3000, () -> e.getScreenState() == 4);
        int[] codes = ((int[][]) get(e, "categoryIndices"))[getInt(e, "place")];
        for (int i = 0; i < codes.length && codes[getInt(e, "cursorRow")] != code; i++) {
            key(RIGHT);
        }
        if (codes[getInt(e, "cursorRow")] != code) {
            throw new AssertionError("no action " + code + " at place " + getInt(e, "place"));
        }
        key(FIRE);
    }

    /** The walk action (code 3): the place grid, right presses to the place, fire; then the arrival's script. */
    static void walkTo(int place) throws Exception {
        GameEngine e = engine();
        act(3);
        waitUntil("the place grid", 3000, () -> e.getScreenState() == 5);
        while (getInt(e, "cursorRow") != place) {
            key(RIGHT);
        }
        key(FIRE);
    }

    private static void start() throws Exception {
        boolean first = startStates.isEmpty();
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "SuXiaoXiao"});
        waitUntil("the game's canvas", 10000, () -> {
            MIDlet m = MIDletBridge.getCurrentMIDlet();
            Displayable d = m == null ? null : Display.getDisplay(m).getCurrent();
            return d instanceof GameCanvas && d != canvas;
        });
        midlet = MIDletBridge.getCurrentMIDlet();
        canvas = (GameCanvas) Display.getDisplay(midlet).getCurrent();
        List<Integer> seen = new ArrayList<>();
        Check record = () -> {
            int s = state();
            if (seen.isEmpty() || seen.get(seen.size() - 1) != s) {
                seen.add(s);
            }
            return false;
        };
        long end = System.currentTimeMillis() + 10000;
        while (state() != TITLE && System.currentTimeMillis() < end) {
            record.ok();
            Thread.sleep(5);
        }
        waitUntil("title screen taking keys", 5000, () -> record.ok() || !(Boolean) get(canvas, "inputLocked"));
        Thread.sleep(400);
        boolean waited = state() == TITLE;
        press(FIRE);
        end = System.currentTimeMillis() + 15000;
        while (!(state() == MENU && !(Boolean) get(canvas, "inputLocked")) && System.currentTimeMillis() < end) {
            record.ok();
            Thread.sleep(5);
        }
        record.ok();
        if (first) {
            startStates.addAll(seen);
            titleWaited = waited;
        }
    }

    static int state() throws Exception {
        return ((Short) get(GameCanvas.class, "state")).intValue();
    }

    static GameEngine engine() throws Exception {
        return (GameEngine) get(canvas, "engine");
    }

    /** A key press and its release, as the device sends them. */
    static void press(int key) {
        canvas.keyPressed(key);
        canvas.keyReleased(key);
    }

    static void waitUntil(String what, long ms, Check check) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + ms + " ms waiting for " + what
                        + " (canvas state " + state() + ")");
            }
            Thread.sleep(10);
        }
    }

    /** Paints the current screen into a new 240x320 image through the emulator's display. */
    static Image paint() {
        Image img = Image.createImage(240, 320);
        MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().paint(img.getGraphics());
        return img;
    }

    /** The RGB of one pixel of an image. */
    static int rgb(Image img, int x, int y) {
        int[] px = new int[1];
        img.getRGB(px, 0, 1, x, y, 1, 1);
        return px[0] & 0xffffff;
    }

    /** Reads a field: of the object, or the static one when target is a Class. */
    static Object get(Object target, String name) throws Exception {
        return field(target, name).get(target instanceof Class ? null : target);
    }

    static void set(Object target, String name, Object value) throws Exception {
        field(target, name).set(target instanceof Class ? null : target, value);
    }

    static int getInt(Object target, String name) throws Exception {
        return ((Number) get(target, name)).intValue();
    }

    private static Field field(Object target, String name) throws NoSuchFieldException {
        for (Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Calls a private method by name and argument count. */
    static Object call(Object target, String name, Object... args) throws Exception {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                m.setAccessible(true);
                try {
                    return m.invoke(target, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
                }
            }
        }
        throw new NoSuchMethodException(name);
    }
}
