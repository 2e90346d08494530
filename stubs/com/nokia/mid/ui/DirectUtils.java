// Stands in for the Nokia UI API (com.nokia.mid.ui), which no package registry serves.
// Only the members the game uses are here, done with plain MIDP 2.0 calls.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class DirectUtils {

    public static DirectGraphics getDirectGraphics(Graphics g) {
        return new Mirroring(g);
    }

    private static class Mirroring implements DirectGraphics {
        private final Graphics g;

        Mirroring(Graphics g) {
            this.g = g;
        }

        public void drawImage(Image img, int x, int y, int anchor, int manipulation) {
            if (anchor == 0) {
                anchor = Graphics.TOP | Graphics.LEFT;
            }
            if (manipulation == FLIP_HORIZONTAL) {
                g.drawRegion(img, 0, 0, img.getWidth(), img.getHeight(), Sprite.TRANS_MIRROR, x, y, anchor);
            } else {
                g.drawImage(img, x, y, anchor);
            }
        }
    }
}
