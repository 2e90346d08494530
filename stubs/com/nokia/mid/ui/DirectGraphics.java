// Stands in for the Nokia UI API (com.nokia.mid.ui), which no package registry serves.
// Only the members the game uses are here.
package com.nokia.mid.ui;

import javax.microedition.lcdui.Image;

public interface DirectGraphics {

    int FLIP_HORIZONTAL = 0x2000;

    /**
     * Draws img at (x, y) by anchor (0 means TOP | LEFT). With FLIP_HORIZONTAL the image is
     * mirrored first, so source column c lands at x + (width - 1 - c).
     */
    void drawImage(Image img, int x, int y, int anchor, int manipulation);
}
