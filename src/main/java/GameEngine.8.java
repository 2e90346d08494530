import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameEngine {
    private static int screenHeight;
    private static int screenWidth;
    private Image tileImage = null;
    private Image portraitImage = null;
    private Image bannerImage3 = null;
    private Image barImage = null;
    private Image bannerImage = null;
    private Image backgroundImage = null;
    private Image cursorImage = null;
    private Image backgroundImage2;
    private Image footerImage;
    private Image frameSheet;
    private int auxCounter;
    private int[][] heroFrames;
    private int iconFrame;
    private int lineHeight;
    private int charWidth;
    private int visibleRows;
    private int menuLeft;
    private int buttonY;
    private int panelWidth;
    private int attackPower;
    private String dateText;
    private String nameLine2;
    private int scrollOffset;
    private String skillCodes;
    private int selectedIndex;
    private int[][] cursorHits;
    private String hintText2;
    private int currentTab;
    private boolean confirmed;
    private int[][] skillTable;
    private int[] battleState;
    private String heroLabel;
    private int[] auxValues;
    private int[][] frameRects;
    private int listSelection;
    private int[] listItems;
    private Image backdrop = null;
    private Image bannerImage4 = null;
    private Image buttonImage = null;
    private int[][] effectList;
    private int[][] effectTemplates;
    private int[] cooldowns;
    private int[][] enemyRows;
    private int direction;
    private String[] descriptions;
    private int[][] enemyTable;
    private String codeText;
    private String dialogText;
    private Font font;
    private int[][] skillOptions;
    private String[] skillNames = {"\u591a\u91cd\u5251", "\u957f\u8679\u8d2f\u65e5", "\u523a\u9f99", "\u6c14\u7597\u672f"};
    private String[] itemNames;
    private GameCanvas canvas;
    private int auxState;

    public final void drawPointer(Graphics graphics, int x, int y) {
        // Draws the 7x4 region at (11, 10) of tileImage at (x, y). The graphics argument is not
        // used here.
        canvas.drawRegion(tileImage, 11, 10, 7, 4, 0, x, y);
    }

    private final void drawTabButtons(Graphics graphics) {
        // The panel is tall enough for two label lines plus two 30 px icon rows: 70 + lineHeight *
        // 2.
        drawFilledBorder(graphics, menuLeft, buttonY, panelWidth, 70 + (lineHeight << 1), 0);
        for (int i = 0; i < 6; ++i) {
            graphics.setColor(255, 255, 255);
            if (i == selectedIndex) {
                graphics.setColor(255, 255, 0);
            }
            if (i <= 2) {
                // (attackPower - 30) >> 1 centres the 30 px icon in a cell attackPower wide. For
                // example, attackPower 40 gives a 5 px inset. Cells step by attackPower + 3.
                canvas.drawRegion(bannerImage, i * 30, 0, 30, 30, 0, menuLeft + 3 + i * (attackPower + 3) + (attackPower - 30 >> 1), buttonY + 2 + lineHeight);
                // dialogText holds six 3-char labels back to back, so it needs at least 18 chars.
                graphics.drawString(dialogText.substring(i * 3, 3 * (i + 1)), menuLeft + 3 + i * (attackPower + 3) + (attackPower - font.stringWidth(dialogText.substring(i * 3, 3 * (i + 1))) >> 1), buttonY + 2, 0);
                if (i == selectedIndex) {
                    graphics.drawRect(menuLeft + 2 + i * (attackPower + 3) + (attackPower - 30 >> 1), buttonY + 1 + lineHeight, 32, 32);
                    for (int j = 0; j < cursorHits.length; ++j) {
                        // Each cursorHits entry is [x, y, frame]. The -4 pulls the 5x5 marker
                        // outward around the icon, and frame picks a 5 px column starting at x 15
                        // in tileImage.
                        canvas.drawRegion(tileImage, 15 + cursorHits[j][2] * 5, 14, 5, 5, 0, menuLeft + 3 + i * (attackPower + 3) + (attackPower - 30 >> 1) + cursorHits[j][0] - 4, buttonY + 2 + lineHeight + cursorHits[j][1] - 4);
                    }
                }
            } else {
                // Tabs 3 to 5 form the second row. The y offset is buttonY + 30 + (2 + lineHeight)
                // * 2, since the shift applies to the whole sum.
                canvas.drawRegion(bannerImage, i * 30, 0, 30, 30, 0, menuLeft + 3 + (i - 3) * (attackPower + 3) + (attackPower - 30 >> 1), buttonY + 30 + (2 + lineHeight << 1));
                graphics.drawString(dialogText.substring(i * 3, 3 * (i + 1)), menuLeft + 3 + (i - 3) * (attackPower + 3) + (attackPower - font.stringWidth(dialogText.substring(i * 3, 3 * (i + 1))) >> 1), buttonY + 34 + lineHeight, 0);
                if (i == selectedIndex) {
                    graphics.drawRect(menuLeft + 2 + (i - 3) * (attackPower + 3) + (attackPower - 30 >> 1), buttonY + 29 + (2 + lineHeight << 1), 32, 32);
                    for (int j = 0; j < cursorHits.length; ++j) {
                        canvas.drawRegion(tileImage, 15 + cursorHits[j][2] * 5, 14, 5, 5, 0, menuLeft + 3 + (i - 3) * (attackPower + 3) + (attackPower - 30 >> 1) + cursorHits[j][0] - 4, buttonY + 30 + (2 + lineHeight << 1) + cursorHits[j][1] - 4);
                    }
                }
            }
        }
    }

    private void drawBattleHud(Graphics g) {
        g.setFont(font);
        g.setColor(0, 0, 0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // Additive binds tighter than >>, so this is (screenHeight - barHeight) / 2, centring the
        // bar vertically. The HUD rows below use the same offset.
        g.drawImage(barImage, 0, screenHeight - barImage.getHeight() >> 1, 0);
        g.setColor(102, 204, 255);
        // The highlight column is battleState[13] * 14, so values 0 to 3 land on the four outlined
        // cells.
        g.fillRect(0 + (battleState[13] * 14) , 203, 14, 15);
        g.setColor(0, 0, 0);
        for (int i = 0; i < 4; ++i) {
            g.drawRect(1 + i * 13, 203, 14, 15);
        }
        // heroFrames[pose] gives [0] frame width and [1] strip start x. battleState[4] selects the
        // frame. The 52 px tall sprite is drawn with its bottom edge at battleState[2].
        canvas.drawRegion(backdrop, heroFrames[battleState[3]][1] + battleState[4] * heroFrames[battleState[3]][0], 0, heroFrames[battleState[3]][0], 52, 0, battleState[1], battleState[2] - 52);
        // frameRects here is [0] width, [1] height, [2] source x, [3] source y, indexed by
        // battleState[9] + battleState[10]. Subtracting width and height puts the sprite's
        // bottom-right corner at (battleState[7], battleState[8]).
        canvas.drawRegion(bannerImage4, frameRects[battleState[9] + battleState[10]][2], frameRects[battleState[9] + battleState[10]][3], frameRects[battleState[9] + battleState[10]][0], frameRects[battleState[9] + battleState[10]][1], 0, battleState[7] - frameRects[battleState[9] + battleState[10]][0], battleState[8] - frameRects[battleState[9] + battleState[10]][1]);
        canvas.drawRegion(buttonImage, 92, 22, 47, 13, 0, 3, 203);
        g.fillRect(2, (screenHeight - barImage.getHeight()>> 1) + 2, 52, 6);
        g.fillRect(2, (screenHeight - barImage.getHeight()>> 1) + 10, 52, 6);
        g.setColor(255, 0, 0);
        // Bars scale value/max to 50 px with integer division, e.g. 37 * 50 / 120 = 15. A max of
        // zero throws ArithmeticException.
        g.fillRect(3, (screenHeight - barImage.getHeight()>> 1) + 3, skillTable[2][0] * 50 / skillTable[2][1], 4);
        g.setColor(0, 0, 255);
        g.fillRect(3, (screenHeight - barImage.getHeight()>> 1) + 11, skillTable[1][0] * 50 / skillTable[1][1], 4);
        g.setColor(147, 97, 37);
        g.drawString(heroLabel, screenWidth - font.stringWidth(heroLabel), 215 - font.getHeight(), 0);
        g.setColor(0, 0, 0);
        g.fillRect(screenWidth - 54, (screenHeight - barImage.getHeight()>> 1) + 2, 52, 6);
        g.setColor(255, 0, 0);
        g.fillRect(screenWidth - 53, (screenHeight - barImage.getHeight()>> 1) + 3, battleState[11] * 50 / battleState[22], 4);
        if (battleState[0] == 0 && (battleState[12] == 1 || battleState[12] == 6) && battleState[3] == 3) {
            canvas.drawRegion(buttonImage, 32, 0, 24, 26, 0, battleState[1] - 22, battleState[2] - 55);
        }
        for (int i = 0; i < effectList.length; ++i) {
            if (effectList[i][0] == 1) {
                if (battleState[0] == 0) {
                    // Template layout is [0] width, [1] height, [2] source x, [3] source y, [5]
                    // mode. Mode 1 steps frame effectList[i][7] horizontally by the width, and
                    // mode 2 steps it vertically by the height. Mode 3 adds a three-colour bar 90
                    // px wide before the sprite.
                    switch (effectTemplates[effectList[i][2]][5]) {
                        case 1:
                            canvas.drawRegion(buttonImage, effectTemplates[effectList[i][2]][2] + (effectList[i][7] * effectTemplates[effectList[i][2]][0]), effectTemplates[effectList[i][2]][3], effectTemplates[effectList[i][2]][0], effectTemplates[effectList[i][2]][1], 0, effectList[i][3], effectList[i][4]);
                            break;
                        case 2:
                            canvas.drawRegion(buttonImage, effectTemplates[effectList[i][2]][2], effectTemplates[effectList[i][2]][3] + (effectList[i][7] * effectTemplates[effectList[i][2]][1]), effectTemplates[effectList[i][2]][0], effectTemplates[effectList[i][2]][1], 0, effectList[i][3], effectList[i][4]);
                            break;
                        case 3:
                            g.setColor(1, 92, 219);
                            g.fillRect(effectList[i][3] + 25, effectList[i][4] + 4, 90, 12);
                            g.setColor(155, 197, 255);
                            g.fillRect(effectList[i][3] + 25, effectList[i][4] + 7, 90, 7);
                            g.setColor(255, 255, 255);
                            g.fillRect(effectList[i][3] + 25, effectList[i][4] + 9, 90, 3);
                            canvas.drawRegion(buttonImage, effectTemplates[effectList[i][2]][2], effectTemplates[effectList[i][2]][3], effectTemplates[effectList[i][2]][0], effectTemplates[effectList[i][2]][1], 0, effectList[i][3], effectList[i][4]);
                            break;
                        default:
                            canvas.drawRegion(buttonImage, effectTemplates[effectList[i][2]][2], effectTemplates[effectList[i][2]][3], effectTemplates[effectList[i][2]][0], effectTemplates[effectList[i][2]][1], 0, effectList[i][3], effectList[i][4]);
                    }
                } else {
                    // Layouts when battleState[0] is nonzero, read from bannerImage4. This switch
                    // has no case 3, so mode 3 draws only the single frame.
                    switch (effectTemplates[effectList[i][2]][5]) {
                        case 1:
                            canvas.drawRegion(bannerImage4, effectTemplates[effectList[i][2]][2] + (effectList[i][7] * effectTemplates[effectList[i][2]][0]), effectTemplates[effectList[i][2]][3], effectTemplates[effectList[i][2]][0], effectTemplates[effectList[i][2]][1], 0, effectList[i][3], effectList[i][4]);
                            break;
                        case 2:
                            canvas.drawRegion(bannerImage4, effectTemplates[effectList[i][2]][2], effectTemplates[effectList[i][2]][3] + (effectList[i][7] * effectTemplates[effectList[i][2]][1]), effectTemplates[effectList[i][2]][0], effectTemplates[effectList[i][2]][1], 0, effectList[i][3], effectList[i][4]);
                            break;
                        default:
                            canvas.drawRegion(bannerImage4, effectTemplates[effectList[i][2]][2], effectTemplates[effectList[i][2]][3], effectTemplates[effectList[i][2]][0], effectTemplates[effectList[i][2]][1], 0, effectList[i][3], effectList[i][4]);
                    }
                }
            }
        }
        if (cooldowns[0] == 1) {
            for (int i = 0; i < 8; ++i) {
                // Assumes enemyRows has at least 8 rows; [2] and [3] are the marker position.
                canvas.drawRegion(buttonImage, 37, 28, 5, 5, 0, enemyRows[i][2], enemyRows[i][3]);
            }
        }
        for (int i = 0; i < enemyTable.length; ++i) {
            if (enemyTable[i][0] == 1) {
                // Only types 0 and 1 set a colour. Any other type keeps whichever colour was last
                // set by the effect loop above.
                switch (enemyTable[i][3]) {
                    case 0:
                        g.setColor(255, 0, 0);
                        break;
                    case 1:
                        g.setColor(204, 51, 255);
                        break;
                }
                // descriptions is indexed in step with enemyTable. The text rises by twice
                // enemyTable[i][4].
                g.drawString(descriptions[i], enemyTable[i][1], enemyTable[i][2] - (enemyTable[i][4] << 1), 0);
            }
        }
        if (battleState[21] == 2) {
            g.setColor(255, 255, 255);
            // Visible on two of every four ticks of battleState[14]. A negative counter gives a
            // negative remainder, so the hint stays hidden.
            if (battleState[14] % 4 >= 2) {
                g.drawString(hintText2, screenWidth - font.stringWidth(hintText2) >> 1, screenHeight - font.getHeight() >> 1, 0);
            }
        }
    }

    private final void drawSubMenu(Graphics graphics) {
        graphics.drawImage(backgroundImage2, 0, 0, 0);
        graphics.drawImage(footerImage, 0, screenHeight - footerImage.getHeight(), 0);
        canvas.drawRegion(frameSheet, 16 * iconFrame, 0, 16, 50, 0, 30, screenHeight - footerImage.getHeight() + 13);
        graphics.setColor(255, 255, 255);
        graphics.drawString(dateText, screenWidth - font.stringWidth(dateText) >> 1, screenHeight - footerImage.getHeight() + 20, 0);
        graphics.drawString(nameLine2, screenWidth - font.stringWidth(nameLine2) >> 1, screenHeight - footerImage.getHeight() + 20 + lineHeight, 0);
        canvas.drawRegion(frameSheet, 128, 0, 16, 50, 0, 192, screenHeight - footerImage.getHeight() + 13);
        drawFilledBorder(graphics, 5, 57, screenWidth - 10, 190, 1);
        canvas.drawRegion(portraitImage, 0, 0, 41, 60, 0, 8, 60);
        graphics.setColor(255, 255, 255);
        // The white and black rectangles, offset by one pixel, frame the portrait.
        graphics.drawRect(7, 59, 41, 60);
        graphics.setColor(0, 0, 0);
        graphics.drawRect(6, 58, 41, 60);
        graphics.drawString(hintText2, 51, 62, 0);
        for (int i = 1; i <= 5; ++i) {
            if (confirmed && i == currentTab) {
                graphics.setColor(98, 176, 255);
                graphics.fillRect(6, 70 + (i - 1) * lineHeight - 1 + 52, (charWidth << 1) + 4, font.getHeight() + 2);
            }
            graphics.setColor(0, 0, 0);
            // i + 1 << 1 parses as (i + 1) * 2, so label i is codeText characters 2i to 2i+2. The
            // tabs read characters 2 to 12, and cases 3 and 5 read up to index 22, so codeText
            // needs at least 22 chars.
            graphics.drawString(codeText.substring(i << 1, i + 1 << 1), 7, 70 + (i - 1) * lineHeight + 52, 0);
        }
        switch (currentTab) {
            case 1:
                drawWrappedText(graphics, 51, 87, screenWidth - 41 - 15, 10);
                break;
            case 2:
                if (!confirmed) {
                    graphics.setColor(98, 176, 255);
                    // Row index is selectedIndex - 8, so a selectedIndex of 8 highlights the first
                    // stat row at y 35 + 52.
                    graphics.fillRect(51, 35 + (selectedIndex - 8) * lineHeight - 1 + 52, charWidth * 6, lineHeight);
                    if (skillTable[14][0] > 0) {
                        graphics.setColor(255, 255, 0);
                        // The "+" is placed just past the width of a sample label. It is shown
                        // only while skillTable[14][0] is positive.
                        graphics.drawString("+", 52 + font.stringWidth("\u529b\u91cf:100"), 35 + (selectedIndex - 8) * lineHeight - 1 + 52, 0);
                    }
                }
                drawWrappedText(graphics, 51, 87, screenWidth - 41 - 15, 10);
                break;
            case 3:
                graphics.setColor(72, 130, 29);
                graphics.drawString(codeText.substring(12, 14), 50, 70 - lineHeight - 2 + 52, 0);
                graphics.drawString(codeText.substring(14, 16), 54 + (charWidth << 2), 70 - lineHeight - 2 + 52, 0);
                if (listSelection >= 0) {
                    // Draws at most visibleRows rows starting at scrollOffset. A negative
                    // listSelection skips both the list and the scroll bar.
                    for (int row = scrollOffset; row < listItems.length && row - scrollOffset < visibleRows; ++row) {
                        graphics.setColor(0, 0, 0);
                        if (row == listSelection && !confirmed) {
                            graphics.setColor(98, 176, 255);
                            graphics.fillRect(50, 70 + (row - scrollOffset) * lineHeight - 1 + 52, 90, lineHeight);
                            graphics.setColor(0, 0, 0);
                            drawWrappedText(graphics, 51, screenHeight - (lineHeight << 1) - 7 - 76, screenWidth - 56, 2);
                        }
                        // skillTable[21] holds two ints per listed entry: an id at the even index
                        // and a count at the odd one. itemNames is read at twice the id, so it is
                        // indexed by every other entry.
                        graphics.drawString(itemNames[2 * skillTable[21][listItems[row] * 2]], 50, 70 + (row - scrollOffset) * lineHeight + 52, 0);
                        graphics.drawString(String.valueOf(skillTable[21][listItems[row] * 2 + 1]), 54 + (charWidth << 2), 70 + (row - scrollOffset) * lineHeight + 52, 0);
                    }
                    // scroll bar when the list is longer than the visible rows
                    if (listItems.length > visibleRows) {
                        // The up arrow is shown only when rows are hidden above, and the down
                        // arrow below only when rows are hidden past the window.
                        if (scrollOffset > 0) {
                            canvas.drawRegion(tileImage, 20, 0, 7, 5, 0, screenWidth - 12, 117);
                        }
                        graphics.setColor(233, 199, 122);
                        graphics.fillRect(screenWidth - 12, 122, 7, screenHeight - (lineHeight << 1) - 210);
                        graphics.setColor(221, 170, 74);
                        // Thumb top is 122 + listSelection * H / listItems.length, where H =
                        // screenHeight - 2*lineHeight - 210 is the track height. For example,
                        // screenHeight 320 and lineHeight 15 give H = 80; with 10 items and
                        // selection 3 the thumb starts at 122 + 24 = 146. The fill height is 70 /
                        // listItems.length, independent of H.
                        graphics.fillRect(screenWidth - 11, 122 + listSelection * (screenHeight - (lineHeight << 1) - 210) / listItems.length, 5, 70 / listItems.length);
                        graphics.setColor(255, 255, 255);
                        graphics.drawLine(screenWidth - 12, 122 + listSelection * (screenHeight - (lineHeight << 1) - 210) / listItems.length, screenWidth - 6, 122 + listSelection * (screenHeight - (lineHeight << 1) - 210) / listItems.length);
                        graphics.drawLine(screenWidth - 12, 122 + listSelection * (screenHeight - (lineHeight << 1) - 210) / listItems.length, screenWidth - 12, 122 + (listSelection + 1) * (screenHeight - (lineHeight << 1) - 210) / listItems.length);
                        graphics.setColor(0, 0, 0);
                        graphics.drawLine(screenWidth - 11, 122 + (listSelection + 1) * (screenHeight - (lineHeight << 1) - 210) / listItems.length, screenWidth - 6, 122 + (listSelection + 1) * (screenHeight - (lineHeight << 1) - 210) / listItems.length);
                        graphics.drawLine(screenWidth - 6, 122 + listSelection * (screenHeight - (lineHeight << 1) - 210) / listItems.length, screenWidth - 6, 122 + (listSelection + 1) * (screenHeight - (lineHeight << 1) - 210) / listItems.length);
                        if (scrollOffset + visibleRows < listItems.length) {
                            canvas.drawRegion(tileImage, 20, 5, 7, 5, 0, screenWidth - 12, 122 + (screenHeight - (lineHeight << 1) - 210) - 5);
                        }
                    }
                }
                drawBackground(graphics);
                break;
            case 4:
                graphics.drawImage(cursorImage, 90, 90, 0);
                if (!confirmed) {
                    graphics.setColor(255, 255, 0);
                    // In this tab frameRects[slot] is read as [0] x, [1] y, [2] width, [3] height,
                    // relative to the image at (90, 90). The two rectangles give a doubled yellow
                    // outline.
                    graphics.drawRect(90 + frameRects[selectedIndex][0], 90 + frameRects[selectedIndex][1], frameRects[selectedIndex][2], frameRects[selectedIndex][3]);
                    graphics.drawRect(89 + frameRects[selectedIndex][0], 89 + frameRects[selectedIndex][1], frameRects[selectedIndex][2] + 2, frameRects[selectedIndex][3] + 2);
                }
                for (int i = 0; i < 5; ++i) {
                    if (skillTable[20][i] >= 0) {
                        switch (i) {
                            case 0:
                                // Each slot subtracts its own base id before multiplying by the
                                // cell width, so ids in that slot map to columns starting at zero.
                                // For example, slot 3 with id 45 reads source x (45 - 44) * 32 =
                                // 32. A negative slot value skips the slot.
                                canvas.drawRegion(backgroundImage, 62 + (skillTable[20][i] - 9) * 15, 32, 15, 15, 0, 91 + frameRects[i][0], 91 + frameRects[i][1]);
                                break;
                            case 1:
                                canvas.drawRegion(backgroundImage, (skillTable[20][i] - 15) * 20, 32, 20, 20, 0, 91 + frameRects[i][0], 91 + frameRects[i][1]);
                                break;
                            case 2:
                                canvas.drawRegion(backgroundImage, 96 + (skillTable[20][i] - 12) * 23, 0, 23, 24, 0, 91 + frameRects[i][0], 91 + frameRects[i][1]);
                                break;
                            case 3:
                                canvas.drawRegion(backgroundImage, (skillTable[20][i] - 44) * 32, 0, 32, 32, 0, 91 + frameRects[i][0], 91 + frameRects[i][1]);
                                break;
                            case 4:
                                canvas.drawRegion(backgroundImage, 110 + (skillTable[20][i] - 18) * 16, 24, 16, 24, 0, 91 + frameRects[i][0], 91 + frameRects[i][1]);
                        }
                    }
                }
                break;
            case 5:
                graphics.setColor(72, 130, 29);
                graphics.drawString(codeText.substring(18, 20), 50, 60 - lineHeight - 2 + 52, 0);
                graphics.drawString(codeText.substring(20, 22), 54 + 5 * charWidth, 60 - lineHeight - 2 + 52, 0);
                if (listSelection >= 0) {
                    // This list does not scroll: every listItems entry is drawn. skillNames has
                    // four entries, so values must stay in 0 to 3.
                    for (int i = 0; i < listItems.length; ++i) {
                        graphics.setColor(0, 0, 0);
                        if (i == listSelection && !confirmed) {
                            graphics.setColor(98, 176, 255);
                            graphics.fillRect(50, 60 + i * lineHeight - 1 + 52, screenWidth - 60, lineHeight);
                            graphics.setColor(0, 0, 0);
                            drawWrappedText(graphics, 51, screenHeight - (lineHeight << 1) - 7 - 76, screenWidth - 56, 2);
                        }
                        graphics.drawString(skillNames[listItems[i]], 50, 60 + i * lineHeight + 52, 0);
                        graphics.setColor(255, 128, 64);
                        // skillTable[16] is read at twice the skill index, so one value per skill
                        // sits on even indices.
                        graphics.drawString(String.valueOf(skillTable[16][listItems[i] * 2]), 55 + 5 * charWidth, 60 + i * lineHeight + 52, 0);
                    }
                }
                drawBackground(graphics);
                break;
        }
    }

    private final void drawItemSelector(Graphics graphics) {
        graphics.setColor(0, 0, 0);
        // Cells are 35 px square and the row is centred. For example, 3 options on a 240 px screen
        // give width 105 and left edge 67.
        graphics.fillRect(screenWidth - 35 * skillOptions[direction].length >> 1, screenHeight - 35 >> 1, (skillOptions[direction].length * 35), 35);
        graphics.setColor(255, 255, 255);
        for (int i = 0; i < skillOptions[direction].length; ++i) {
            if (i == selectedIndex) {
                // skillCodes holds one 4-char name per option id, so it needs 4 * (largest id + 1)
                // chars.
                String itemName = skillCodes.substring(skillOptions[direction][i] * 4, (skillOptions[direction][i] + 1) * 4);
                graphics.setColor(204, 204, 204);
                graphics.fillRect((screenWidth - 35 * skillOptions[direction].length >> 1) + i * 35, screenHeight - 35 >> 1, 35, 35);
                graphics.fillRect((screenWidth - font.stringWidth(itemName) >> 1) - 4, (screenHeight - 35 >> 1) - font.getHeight() - 8, font.stringWidth(itemName) + 9, font.getHeight() + 5);
                graphics.setColor(0, 0, 0);
                // The black and white outlines are offset by one pixel to give the label box a
                // bevelled edge.
                graphics.drawRect((screenWidth - font.stringWidth(itemName) >> 1) - 5, (screenHeight - 35 >> 1) - font.getHeight() - 9, font.stringWidth(itemName) + 10, font.getHeight() + 6);
                graphics.drawString(itemName, screenWidth - font.stringWidth(itemName) >> 1, (screenHeight - 35 >> 1) - font.getHeight() - 4, 0);
                graphics.setColor(255, 255, 255);
                graphics.drawRect((screenWidth - font.stringWidth(itemName) >> 1) - 4, (screenHeight - 35 >> 1) - font.getHeight() - 8, font.stringWidth(itemName) + 10, font.getHeight() + 6);
            }
            canvas.drawRegion(bannerImage3, skillOptions[direction][i] * 35, 0, 35, 35, 0, (screenWidth - 35 * skillOptions[direction].length >> 1) + i * 35, screenHeight - 35 >> 1);
            if (i == selectedIndex) {
                for (int j = 0; j < cursorHits.length; ++j) {
                    canvas.drawRegion(tileImage, 15 + cursorHits[j][2] * 5, 14, 5, 5, 0, (screenWidth - 35 * skillOptions[direction].length >> 1) + i * 35 + cursorHits[j][0] - 4, (screenHeight - 35 >> 1) + cursorHits[j][1] - 4);
                }
            }
        }
    }
}
