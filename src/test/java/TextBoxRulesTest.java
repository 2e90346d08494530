/*
 * Checks GameCanvas.drawTextBox by handing the canvas Pen, a Graphics that records each drawString
 * with its position and the colour set at the time, then comparing the characters drawn, their
 * colours and line numbers, and the scroll fields pageIndex, pageStarts and textPos. Each test
 * first sets the static pageIndex to 0, because every paint moves it on. One test runs the
 * engine's drawWrappedText on the same codes.
 */
import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import org.junit.Test;

/**
 * GameCanvas.drawTextBox, which the help and about screens rest on: the "\n" codes and the steps
 * it records for scrolling. Drawn into a Graphics that notes each character, on the canvas the
 * game built, while it sits at the main menu.
 */
public class TextBoxRulesTest {

    /** Notes each drawString with the colour set at the time. */
    static final class Pen extends Graphics {
        final List<Object[]> drawn = new ArrayList<>(); // {text, x, y, colour}
        private int colour;

        @Override
        public void setColor(int rgb) {
            // Keeps only the low 24 bits so recorded colours compare against plain RGB values.
            colour = rgb & 0xffffff;
        }

        /**
         * Fonts are ignored; positions come from the canvas's own use of font metrics.
         */
        @Override
        public void setFont(Font font) {
        }

        @Override
        public void drawString(String s, int x, int y, int anchor) {
            drawn.add(new Object[] {s, x, y, colour});
        }

        /**
         * Joins the drawn strings in order; the "\n" codes never reach drawString, so they are
         * absent here.
         */
        String text() {
            StringBuilder b = new StringBuilder();
            for (Object[] d : drawn) {
                b.append(d[0]);
            }
            return b.toString();
        }
    }

    /**
     * The line pitch is the small font's height plus 2; line() divides a y offset from the box top
     * at 35 by it.
     */
    private static final int ROW = Font.getFont(0, 0, 8).getHeight() + 2;

    /** One paint of the box as the help screen draws it, from the current page step. */
    private static Pen draw(GameCanvas c, String text) throws Exception {
        Pen pen = new Pen();
        c.graphics = pen;
        c.text = text;
        Game.call(c, "drawTextBox", 5, 35, 230, 20);
        return pen;
    }

    private static int line(Object[] drawn) {
        return ((Integer) drawn[2] - 35) / ROW;
    }

    @Test
    public void newlineDigitCodesBreakLinesAndSetColoursWithoutBeingDrawn() throws Exception {
        GameCanvas c = Game.menu();
        Game.set(GameCanvas.class, "pageIndex", 0);
        String text = "AB\n3CD\n0EF\n1G\n4H\n5I\n2J";
        Pen pen = draw(c, text);
        assertEquals("ABCDEFGHIJ", pen.text());
        int[] colours = {0xffffff, 0xffffff, 0xffff00, 0xffff00, 0xffff00, 0xffff00, 0x000000, 0x8000ff, 0x004080, 0xffffff};
        int[] lines = {0, 0, 0, 0, 1, 1, 1, 1, 1, 1};
        for (int i = 0; i < colours.length; i++) {
            assertEquals("colour of " + pen.drawn.get(i)[0], colours[i], pen.drawn.get(i)[3]);
            assertEquals("line of " + pen.drawn.get(i)[0], lines[i], line(pen.drawn.get(i)));
        }
        assertEquals("a \"\\n0\" line starts at the left edge", 5, pen.drawn.get(4)[1]);
        assertEquals("the break records where the next line starts", text.indexOf('E'), ((int[]) Game.get(c, "pageStarts"))[1]);
        assertEquals(1, Game.getInt(GameCanvas.class, "pageIndex"));
        assertEquals("all drawn", text.length(), Game.getInt(c, "textPos"));
    }

    @Test
    public void aTextEndingWithACodeIsDrawnWhole() throws Exception {
        GameCanvas c = Game.menu();
        Game.set(GameCanvas.class, "pageIndex", 0);
        assertEquals("AB", draw(c, "AB\n0").text());
        // "AB\n0" is four characters; the trailing code is consumed, so textPos reaches 4 although
        // only AB is drawn.
        assertEquals(4, Game.getInt(c, "textPos"));

        // The engine's dialogue box reads the same codes.
        GameEngine e = Game.engine();
        e.init(false);
        Game.set(e, "bodyText", "AB\n4");
        Game.set(e, "pageStart", -1);
        Pen pen = new Pen();
        Game.call(e, "drawWrappedText", pen, 7, 200, 228, 2);
        assertEquals("AB", pen.text());
        // charPos ends at 4 for the same reason: the trailing "\n4" is read as a code and not
        // drawn.
        assertEquals(4, Game.getInt(e, "charPos"));
    }

    @Test
    public void eachPaintStepsOnOneLineAndStopsAtTheBottomMargin() throws Exception {
        GameCanvas c = Game.menu();
        Game.set(GameCanvas.class, "pageIndex", 0);
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 600; i++) {
            b.append((char) ('一' + i)); // distinct characters, all as wide as "好"
        }
        String text = b.toString();
        // One character needs one width w and each further one another w within 230, so this
        // equals floor(230 / w): with w = 12, (230 − 12) / 12 + 1 = 19.
        int perLine = (230 - Font.getFont(0, 0, 8).stringWidth("好")) / Font.getFont(0, 0, 8).stringWidth("好") + 1;
        int lines = 0;
        // Counts the lines whose bottom stays within 320 minus (ROW − 2), stopping at 21 at most;
        // with ROW = 14 the limit is 308, and the count stops at 19 because 35 + 20 × 14 = 315.
        while (lines <= 20 && 35 + (lines + 1) * ROW <= 320 - (ROW - 2)) {
            lines++;
        }

        Pen first = draw(c, text);
        assertEquals("characters on the first line", perLine, first.drawn.stream().filter(d -> line(d) == 0).count());
        assertEquals("lines that fit above the bottom margin", lines, line(first.drawn.get(first.drawn.size() - 1)) + 1);
        assertEquals("drawing stops where the box is full", lines * perLine, Game.getInt(c, "textPos"));

        Pen second = draw(c, text);
        assertEquals(2, Game.getInt(GameCanvas.class, "pageIndex"));
        assertEquals("the next paint starts with the line that was second",
                first.drawn.get(perLine)[0], second.drawn.get(0)[0]);
    }
}
