import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameEngine {
    private static int screenHeight;
    private static int screenWidth;
    private Image tileImage = null;
    private Image portraitImage = null;
    private Image spriteImage = null;
    private Image panelTile = null;
    private Image[] cellImages = new Image[2];
    private Image barImage = null;
    private Image backgroundImage2;
    private Image footerImage;      // Menu underlay
    private Image frameSheet;
    private Image skyImage;
    private int step;
    private static int screenState2;
    private static int frameCount3;
    private int[][] activeTable;
    private int[][] branchTable;
    private String[] ArrayText;
    private int currentIndex;
    private int portraitFrame;
    private static int screenState;
    private int dialogLine;
    private int lineHeight;
    private int charWidth;
    private int damage;
    private int count;
    private static boolean blanked;
    private int fadeHeight;
    private String dateText;
    private String nameLine2;
    private int scrollTop;
    private String hintText3;
    private int[][] stats;
    private int gold2;
    private int gridSize;
    private int[] listIndices;
    private String message;
    private int amount;
    private int buttonFocus;
    private int bonusValue;
    private String interestString;
    private boolean exitFlag;
    private Image buttonImage = null;
    private String interestString2;
    private int bannerTimer;
    private int playerLevel;
    private int 攻Value;
    private boolean actionPending;
    private boolean busy;
    private boolean dialogVisible;
    private int[][] buttonPos;
    private boolean flashing;
    private boolean tiledPanel;
    private int[][] cellStates;
    private int[][] actionRows;
    private String codeText;
    private Font font;
    private int pointerX;
    private int pointerY;
    private int[] animBuffer;
    private String[] skillNames = {"多重剑", "长虹贯日", "刺龙", "气疗术"};
    private String[] itemNames;
    private int[][] itemTable;
    private MainCanvas canvas;
    private int barState;
    private int mode;

    /**
     * Draws one frame in fixed layers: the scene, the overlay chosen by screenState2, the dialog,
     * the list panel, the confirmation box, the banner, the flash markers, the blanking bands and
     * the bar. Each layer paints over the ones before it, so reordering these blocks changes what
     * stays visible.
     */
    public final void paint(Graphics renderTarget) {
        int k1 = 0;

        // When frameCount3 is 2 or screenState is non-zero, nothing is drawn, so the previous
        // frame is left on screen unchanged.
        if (frameCount3 == 2) {
            return;
        }
        if (screenState != 0) {
            return;
        }

        renderTarget.setFont(font);

        // A negative currentIndex means there is no scene, and the screen is cleared to black.
        // With a non-negative currentIndex, the scene is drawn only while exitFlag is set.
        if (currentIndex >= 0) {
            if (exitFlag) {
                // An 攻Value of 8 or more shows only barImage, centred on black. Lower values pick
                // a 16-pixel-wide column of frameSheet at x = 16 * 攻Value, so 0 to 7 gives x 0 to
                // 112.
                if (攻Value >= 8) {
                    renderTarget.setColor(0, 0, 0);
                    renderTarget.fillRect(0, 0, screenWidth, screenHeight);
                    // Subtraction binds tighter than >>, so this centres the image vertically. For
                    // example, screenHeight 320 and an image 100 tall give y = 110.
                    renderTarget.drawImage(barImage, 0, screenHeight - barImage.getHeight() >> 1, 0);
                } else {
                    // While flashing, the whole sky is replaced by grey, whatever the level.
                    if (!flashing) {
                        // Levels 3 to 7 get a plain light blue fill with no skyImage strip. Level
                        // 8 and all other levels also draw a strip from skyImage, taken from y 60
                        // and y 0 respectively.
                        if ((playerLevel >= 3 && playerLevel <= 7)) {
                            renderTarget.setColor(0x84, 0x9E, 0xDD);            //light blue sky
                            renderTarget.fillRect(0, 0, screenWidth, screenHeight);
                        } else if (playerLevel == 8) {
                            renderTarget.setColor(0xF8, 0x8C, 0x18);

                            renderTarget.fillRect(0, 0, screenWidth, screenHeight);
                            drawBackground(skyImage, 0, 60, 240, 60, 0, 51);
                        } else {
                            renderTarget.setColor(0x33, 0x33, 0xCC);    //dark blue sky

                            renderTarget.fillRect(0, 0, screenWidth, screenHeight);
                            drawBackground(skyImage, 0, 0, 240, 60, 0, 51);
                        }
                    } else {
                        renderTarget.setColor(0x80, 0x80, 0x80);
                        renderTarget.fillRect(0, 0, screenWidth, screenHeight);
                    }

                    // backgroundImage2 is drawn after barImage, so it covers any part of the bar
                    // it overlaps. The footer is anchored to the bottom edge.
                    renderTarget.drawImage(barImage, 0, 51, 0);
                    renderTarget.drawImage(backgroundImage2, 0, 0, 0);
                    renderTarget.drawImage(footerImage, 0, screenHeight - footerImage.getHeight(), 0);
                    canvas.drawRegion(frameSheet, 16 * 攻Value, 0, 16, 50, 0, 30, screenHeight - footerImage.getHeight() + 13);
                    renderTarget.setColor(255, 255, 255);

                    // This centres the text horizontally. For example, screenWidth 240 and a text
                    // 60 wide give x = 90. The two lines sit 20 and 20 + lineHeight below the top
                    // of the footer.
                    renderTarget.drawString(dateText, screenWidth - font.stringWidth(dateText) >> 1, screenHeight - footerImage.getHeight() + 20, 0);
                    renderTarget.drawString(nameLine2, screenWidth - font.stringWidth(nameLine2) >> 1, screenHeight - footerImage.getHeight() + 20 + lineHeight, 0);

                    // The right-hand piece always uses the column at x 128, the one after the last
                    // column that 攻Value can select.
                    canvas.drawRegion(frameSheet, 128, 0, 16, 50, 0, 192, screenHeight - footerImage.getHeight() + 13);

                }

                k1 = 0;
                // Only rows whose column 0 is 1 are drawn. Column 1 indexes cellStates, and column
                // 4 picks one of the two cellImages, so it must be 0 or 1.
                while (k1 < activeTable.length) {
                    if (activeTable[k1][0] == 1) {

                        // Column 5 of the cellStates row chooses how the cell is drawn: 0 draws a
                        // whole image, 1 draws a region of spriteImage, 2 draws a region of
                        // buttonImage, and any other value draws nothing. Columns 2 and 3 give the
                        // screen position.
                        switch (cellStates[activeTable[k1][1]][5]) {
                            case 0: {
                                renderTarget.drawImage(cellImages[activeTable[k1][4]],
                                        cellStates[activeTable[k1][1]][2],
                                        cellStates[activeTable[k1][1]][3], 0);
                                break;
                            }
                            case 1: {
                                // Column 6 of the cellStates row selects an actionRows entry. That
                                // entry's columns 3 and 4 give the source x and y, and columns 1
                                // and 2 give the width and height.
                                canvas.drawRegion(spriteImage,
                                        actionRows[cellStates[activeTable[k1][1]][6]][3],
                                        actionRows[cellStates[activeTable[k1][1]][6]][4],
                                        actionRows[cellStates[activeTable[k1][1]][6]][1],
                                        actionRows[cellStates[activeTable[k1][1]][6]][2],
                                        0,
                                        cellStates[activeTable[k1][1]][2],
                                        cellStates[activeTable[k1][1]][3]);
                                break;
                            }

                            case 2: {
                                canvas.drawRegion(
                                        buttonImage,
                                        actionRows[cellStates[activeTable[k1][1]][6]][3],
                                        actionRows[cellStates[activeTable[k1][1]][6]][4],
                                        actionRows[cellStates[activeTable[k1][1]][6]][1],
                                        actionRows[cellStates[activeTable[k1][1]][6]][2],
                                        0,
                                        cellStates[activeTable[k1][1]][2],
                                        cellStates[activeTable[k1][1]][3]);
                                break;
                            }

                            default:
                                break;
                        }
                    }
                    k1++;
                }
            }

        } else {
            renderTarget.setColor(0, 0, 0);
            renderTarget.fillRect(0, 0, screenWidth, screenHeight);
        }

        switch (screenState2) {
            case 0: {
                paintScene(renderTarget);
            }

            break;

            case 3: {
                drawBattleHud(renderTarget);
            }

            break;

            case 4: {
                drawItemSelector(renderTarget);
            }

            break;
            case 5: {
                drawTabButtons(renderTarget);
            }

            break;
            case 6: {
                // Draws the 9 x 12 pointer glyph from tileImage at pointerX, pointerY.
                canvas.drawRegion(tileImage, 27, 0, 9, 12, 0, pointerX, pointerY);
            }

            break;
            case 7: {
                drawSubMenu(renderTarget);
            }

            break;
            case 8: {
                // Completion summary panel, six lines centred on screen
                k1 = screenHeight - 6 * lineHeight >> 1;
                // The width of this label sets the label column. Values are drawn at k4 + k2, to
                // the right of it.
                int k2 = font.stringWidth("完成度:100%");
                int k4 = screenWidth - k2 >> 1;
                int k3 = k1 - 10;

                if (tiledPanel) {
                    while (k3 + 16 < 6 * lineHeight + 20) {
                        renderTarget.drawImage(panelTile, 0, k3, 0);
                        k3 += 16;
                    }
                } else {
                    renderTarget.setColor(0, 0, 0);
                    renderTarget.fillRect(0, k3, screenWidth, 6 * lineHeight + 20);
                }

                renderTarget.setColor(255, 255, 255);
                renderTarget.drawLine(0, k1 - 10, screenWidth, k1 - 10);
                renderTarget.drawLine(0, k1 + 6 * lineHeight + 10, screenWidth, k1 + 6 * lineHeight + 10);

                renderTarget.setColor(255, 255, 0);
                // ArrayText[0] is the yellow title. The following entries are white labels, one
                // per line.
                renderTarget.drawString(ArrayText[0], k4, k1, 0);

                renderTarget.setColor(255, 255, 255);
                int k5 = 1;
                while (k5 < ArrayText.length) {
                    renderTarget.drawString(ArrayText[k5], k4, k1 + k5 * lineHeight, 0);
                    k5++;
                }

                renderTarget.setColor(243, 14, 117);
                k5 = 0;
                while (k5 < 4) {
                    renderTarget.drawString("" + branchTable[k5][0], k4 + k2, k1 + (k5 + 1) * lineHeight, 0);
                    k5++;
                }
                renderTarget.drawString("" + branchTable[4][0] + "%", k4 + k2, k1 + 5 * lineHeight, 0);
            }
            break;

            default:
                break;
        }


        if (dialogVisible && !blanked && dialogLine >= 0) {

            // A portraitFrame of -1 hides the portrait, and 0 draws frame 0 at the left edge. Any
            // other frame is drawn at the right edge with source x = portraitFrame * 41. damage is
            // the dialog's top y, and the 60-pixel portrait sits just above it with a 2-pixel gap.
            switch (portraitFrame) {
                case 0: {
                    canvas.drawRegion(portraitImage, 0, 0, 41, 60, 0, 0, damage - 2 - 60);
                    break;
                }

                case -1: {
                    break;
                }

                default: {
                    canvas.drawRegion(portraitImage, portraitFrame * 41, 0, 41, 60, 0, screenWidth - 41, damage - 2 - 60);
                    break;
                }
            }

            drawPanel(renderTarget, 5, damage - 2, screenWidth - 10, (lineHeight * 3) + 2, 2);

            drawSeparator(renderTarget, 7, damage, screenWidth - 12, 2);
        }


        // The list panel is eight lines tall and centred vertically. Row 0 and row 1 hold the
        // header, and rows 2 to 7 hold up to six entries. For example, screenHeight 320 and
        // lineHeight 16 put the top at (320 - 128 + 2) >> 1 = 97.
        if (busy && !blanked) {
            drawPanel(renderTarget, 50, ((screenHeight - (8 * lineHeight) + 2) >> 1), screenWidth - 100, (lineHeight * 8) + 7, 0);
            // gold2 selects the header layout. Each header takes two-character slices of codeText
            // at fixed offsets, so codeText must be at least 30 characters long.
            switch (gold2) {
                case 1: {
                    renderTarget.setColor(0, 113, 225);
                    renderTarget.fillRect(51, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (lineHeight * (gridSize + 2)) + 1, screenWidth - 110, lineHeight);

                    renderTarget.setColor(255, 128, 128);
                    renderTarget.drawString(message, 52, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2 + lineHeight, 0);

                    renderTarget.setColor(0xFF, 0xFF, 0x00);
                    renderTarget.drawString(codeText.substring(12, 14), 52, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2, 0);
                    renderTarget.drawString(codeText.substring(14, 16), 60 + 5 * charWidth, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2, 0);
                }
                break;
                case 2: {
                    renderTarget.setColor(255, 0, 128);
                    renderTarget.drawString(message, 52, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2, 0);

                    renderTarget.setColor(255, 255, 255);
                    renderTarget.drawString(codeText.substring(12, 14), 52, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2 + lineHeight, 0);
                    renderTarget.drawString(codeText.substring(16, 18), 60 + 5 * charWidth, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2 + lineHeight, 0);
                }
                break;
                case 3: {
                    renderTarget.setColor(255, 0, 128);
                    renderTarget.drawString(message, 52, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2, 0);

                    renderTarget.setColor(255, 255, 255);
                    renderTarget.drawString(codeText.substring(12, 14), 52, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2 + lineHeight, 0);
                    renderTarget.drawString(codeText.substring(16, 18), 60 + 5 * charWidth, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2 + lineHeight, 0);
                }
                break;
                case 4:
                case 7: {
                    renderTarget.setColor(255, 0, 128);
                    renderTarget.drawString(message, 52, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2, 0);

                    renderTarget.setColor(255, 255, 255);
                    renderTarget.drawString(codeText.substring(12, 14), 52, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2 + lineHeight, 0);
                    renderTarget.drawString(codeText.substring(14, 16), 60 + 5 * charWidth, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2 + lineHeight, 0);
                }
                break;

                case 5: {
                    renderTarget.setColor(255, 0, 128);
                    renderTarget.drawString(message, 52, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2, 0);
                    renderTarget.setColor(255, 255, 255);
                    renderTarget.drawString(codeText.substring(18, 20), 52, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2 + lineHeight, 0);
                    renderTarget.drawString("经验", 60 + 5 * charWidth, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2 + lineHeight, 0);
                }
                break;
                case 6: {
                    renderTarget.setColor(255, 0, 128);
                    renderTarget.drawString(message, 52, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2, 0);
                    renderTarget.setColor(255, 255, 255);
                    renderTarget.drawString(codeText.substring(18, 20), 52, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2 + lineHeight, 0);
                    renderTarget.drawString(codeText.substring(28, 30), 60 + 5 * charWidth, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2 + lineHeight, 0);
                }
                break;

                default:
                    break;
            }
            // Entries are listed from scrollTop, with at most six shown, except in mode 6, which
            // lists every entry.
            if (listIndices != null) {
                switch (gold2) {
                    case 1: {
                        renderTarget.setColor(255, 255, 255);

                        k1 = scrollTop;
                        while (k1 < listIndices.length && (k1 - scrollTop) < 6) {
                            // stats[21] stores pairs, with the item id at 2i and the count at 2i +
                            // 1. itemNames holds two strings per item, and the name is at index 2
                            // * id.
                            renderTarget.drawString(itemNames[2 * stats[21][2 * listIndices[k1]]], 52, 2 + ((screenHeight - (8 * lineHeight) + 2) >> 1) + ((k1 - scrollTop) + 2) * lineHeight, 0);
                            renderTarget.drawString("" + stats[21][listIndices[k1] * 2 + 1], 60 + 5 * charWidth, 2 + ((screenHeight - (8 * lineHeight) + 2) >> 1) + ((k1 - scrollTop) + 2) * lineHeight, 0);
                            k1++;
                        }
                        break;
                    }
                    case 2: {
                        renderTarget.setColor(0, 113, 225);
                        renderTarget.fillRect(51, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (lineHeight * (gridSize - scrollTop + 2)) + 1, screenWidth - 110, lineHeight);

                        k1 = scrollTop;
                        while (k1 < listIndices.length && (k1 - scrollTop) < 6) {
                            renderTarget.setColor(255, 255, 255);
                            // In mode 2, listIndices hold item ids directly, not positions in
                            // stats[21].
                            renderTarget.drawString(itemNames[listIndices[k1] * 2], 52, 2 + ((screenHeight - (8 * lineHeight) + 2) >> 1) + ((k1 - scrollTop) + 2) * lineHeight, 0);
                            renderTarget.setColor(255, 255, 113);
                            renderTarget.drawString("" + itemTable[listIndices[k1]][2], 55 + 5 * charWidth, 2 + ((screenHeight - (8 * lineHeight) + 2) >> 1) + ((k1 - scrollTop) + 2) * lineHeight, 0);
                            k1++;
                        }
                        break;
                    }
                    case 3: {
                        renderTarget.setColor(0, 113, 225);
                        renderTarget.fillRect(51, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (lineHeight * (gridSize - scrollTop + 2)) + 1, screenWidth - 110, lineHeight);

                        k1 = scrollTop;
                        while (k1 < listIndices.length && (k1 - scrollTop) < 6) {
                            renderTarget.setColor(255, 255, 255);
                            renderTarget.drawString(itemNames[2 * stats[21][2 * listIndices[k1]]] + ("" + stats[21][listIndices[k1] * 2 + 1]), 52, 2 + ((screenHeight - (8 * lineHeight) + 2) >> 1) + ((k1 - scrollTop) + 2) * lineHeight, 0);
                            renderTarget.setColor(255, 255, 113);
                            // This shows half of itemTable column 2 for the item. The shift rounds
                            // down, so 7 shows as 3.
                            renderTarget.drawString("" + (itemTable[stats[21][2 * listIndices[k1]]][2] >> 1), 55 + 5 * charWidth, 2 + ((screenHeight - (8 * lineHeight) + 2) >> 1) + ((k1 - scrollTop) + 2) * lineHeight, 0);
                            k1++;
                        }
                        break;
                    }
                    case 4:
                    case 7: {
                        renderTarget.setColor(0, 113, 225);
                        renderTarget.fillRect(51, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (lineHeight * (gridSize - scrollTop + 2)) + 1, screenWidth - 110, lineHeight);
                        renderTarget.setColor(255, 255, 255);

                        k1 = scrollTop;
                        while (k1 < listIndices.length && (k1 - scrollTop) < 6) {
                            renderTarget.drawString(itemNames[2 * stats[21][2 * listIndices[k1]]], 52, 2 + ((screenHeight - (8 * lineHeight) + 2) >> 1) + ((k1 - scrollTop) + 2) * lineHeight, 0);
                            renderTarget.drawString("" + stats[21][listIndices[k1] * 2 + 1], 60 + 5 * charWidth, 2 + ((screenHeight - (8 * lineHeight) + 2) >> 1) + ((k1 - scrollTop) + 2) * lineHeight, 0);
                            k1++;
                        }
                        break;
                    }
                    case 5: {
                        renderTarget.setColor(0, 113, 225);
                        renderTarget.fillRect(51, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (lineHeight * (gridSize - scrollTop + 2)) + 1, screenWidth - 110, lineHeight);
                        renderTarget.setColor(255, 255, 255);

                        k1 = scrollTop;
                        while (k1 < listIndices.length && (k1 - scrollTop) < 6) {
                            // skillNames has four entries, so listIndices in modes 5 and 6 must be
                            // 0 to 3. stats[16] holds two values per skill, and stats[23] holds
                            // one per skill.
                            renderTarget.drawString(skillNames[listIndices[k1]] + ("" + stats[16][listIndices[k1] * 2]), 52, 2 + ((screenHeight - (8 * lineHeight) + 2) >> 1) + ((k1 + 2) * lineHeight), 0);
                            renderTarget.drawString("" + stats[23][listIndices[k1]] + "/" + stats[16][listIndices[k1] * 2 + 1], 50 + 5 * charWidth, 2 + ((screenHeight - (8 * lineHeight) + 2) >> 1) + ((k1 + 2) * lineHeight), 0);
                            k1++;
                        }
                        break;
                    }
                    case 6: {
                        renderTarget.setColor(0, 113, 225);
                        renderTarget.fillRect(51, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (lineHeight * (gridSize - scrollTop + 2)) + 1, screenWidth - 110, lineHeight);
                        renderTarget.setColor(255, 255, 255);
                        k1 = 0;
                        while (k1 < listIndices.length) {
                            renderTarget.drawString(skillNames[listIndices[k1]], 52, 2 + ((screenHeight - (8 * lineHeight) + 2) >> 1) + ((k1 + 2) * lineHeight), 0);
                            // animBuffer runs parallel to listIndices, one value per listed skill.
                            renderTarget.drawString("" + animBuffer[k1], 60 + 5 * charWidth, 2 + ((screenHeight - (8 * lineHeight) + 2) >> 1) + ((k1 + 2) * lineHeight), 0);
                            k1++;
                        }
                        break;
                    }
                    default:
                        break;
                }

                // The scroll bar appears only when there are more than six entries, which also
                // guarantees the divisions by listIndices.length below are by 7 or more. The up
                // arrow shows when scrollTop > 0, and the down arrow when entries remain below the
                // visible six.
                if (listIndices.length > 6) {
                    if (scrollTop > 0) {
                        // Upper arrow
                        canvas.drawRegion(tileImage, 20, 0, 7, 5, 0, screenWidth - 50 - 7, ((screenHeight - (8 * lineHeight) + 2) >> 1) - 3 + (2 * lineHeight));
                    }

                    // Scroll bar track and thumb
                    renderTarget.setColor(212, 208, 200);
                    renderTarget.fillRect(screenWidth - 50 - 7, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (2 * lineHeight), 7, 6 * lineHeight + 2);

                    renderTarget.setColor(221, 170, 74);
                    // The thumb offset is gridSize * 6 * lineHeight / length, and its height is 5
                    // * lineHeight / length, both using integer division. For example, length 12,
                    // lineHeight 16 and gridSize 3 give an offset of 24 and a height of 6.
                    renderTarget.fillRect(screenWidth - 50 - 6, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (2 * lineHeight) + 2 + (gridSize * 6 * lineHeight / listIndices.length), 5, (5 * lineHeight) / listIndices.length);

                    renderTarget.setColor(255, 255, 255);
                    // White lines on the top and left and black lines on the bottom and right give
                    // the thumb a raised edge.
                    renderTarget.drawLine(screenWidth - 50 - 7, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (2 * lineHeight) + 2 + (gridSize * 6 * lineHeight / listIndices.length) - 1, screenWidth - 50 - 7 + 6, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (2 * lineHeight) + 2 + (gridSize * 6 * lineHeight / listIndices.length) - 1);
                    renderTarget.drawLine(screenWidth - 50 - 7, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (2 * lineHeight) + 2 + (gridSize * 6 * lineHeight / listIndices.length) - 1, screenWidth - 50 - 7, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (2 * lineHeight) + 2 + (gridSize * 6 * lineHeight / listIndices.length) + (6 * lineHeight) / listIndices.length);

                    renderTarget.setColor(0, 0, 0);
                    renderTarget.drawLine(screenWidth - 50 - 7, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (2 * lineHeight) + 2 + (gridSize * 6 * lineHeight / listIndices.length) + (6 * lineHeight) / listIndices.length, screenWidth - 50 - 7 + 6, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (2 * lineHeight) + 2 + (gridSize * 6 * lineHeight / listIndices.length) + (6 * lineHeight) / listIndices.length);
                    renderTarget.drawLine(screenWidth - 50 - 7 + 6, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (2 * lineHeight) + 2 + (gridSize * 6 * lineHeight / listIndices.length), screenWidth - 50 - 7 + 6, ((screenHeight - (8 * lineHeight) + 2) >> 1) + (2 * lineHeight) + 2 + (gridSize * 6 * lineHeight / listIndices.length) + (6 * lineHeight) / listIndices.length);

                    if ((scrollTop + 6) < listIndices.length) {
                        // downward arrow
                        canvas.drawRegion(tileImage, 20, 5, 7, 5, 0, screenWidth - 50 - 7, ((screenHeight - (8 * lineHeight) + 2) >> 1) + 2 + (8 * lineHeight));
                    }
                }
            }
        }


        // The confirmation box is eight characters wide and three lines tall, centred on screen.
        // It shows a yellow hint, then a label with the amount, then a row of choices.
        if (actionPending && !blanked) {
            // Confirmation box
            drawPanel(renderTarget,
                    ((screenWidth - 8 * charWidth) >> 1),
                    ((screenHeight - 2 - (lineHeight * 3)) >> 1),
                    8 * charWidth,
                    2 + (lineHeight * 3),
                    0);
            renderTarget.setColor(0xff, 0xff, 0);
            renderTarget.drawString(hintText3, ((screenWidth - 8 * charWidth) >> 1) + 2,
                    ((screenHeight - 2 - (lineHeight * 3)) >> 1) + 2,
                    0);

            renderTarget.setColor(0xff, 0xff, 0xff);
            renderTarget.drawString(interestString, ((screenWidth - 8 * charWidth) >> 1) + 2,
                    ((screenHeight - 2 - (lineHeight * 3)) >> 1) + 2 + lineHeight,
                    0);

            renderTarget.setColor(0xff, 0xff, 0xff);
            renderTarget.drawString("" + amount,
                    ((screenWidth - 8 * charWidth) >> 1) + font.stringWidth(interestString) + 10,
                    ((screenHeight - 2 - (lineHeight * 3)) >> 1) + 2 + lineHeight,
                    0);

            // When bonusValue is 2 or 3, the amount can be adjusted. A 4 x 7 arrow from tileImage
            // is drawn on each side of it, with transform 2 used for the right-hand one. A
            // buttonFocus of 0 highlights the amount itself.
            if (bonusValue != 2 && bonusValue != 3) {
                renderTarget.setColor(0xFF, 0xFF, 0xFF);
                renderTarget.drawString("" + amount,
                        ((screenWidth - 8 * charWidth) >> 1) + font.stringWidth(interestString) + 10,
                        ((screenHeight - 2 - (lineHeight * 3)) >> 1) + 2 + lineHeight,
                        0);
            } else {
                if (buttonFocus == 0) {
                    renderTarget.setColor(28, 147, 255);
                    renderTarget.fillRect(((screenWidth - 8 * charWidth) >> 1) + 9 + font.stringWidth(interestString),
                            ((screenHeight - 2 - (lineHeight * 3)) >> 1) + 2 + lineHeight,
                            font.stringWidth("" + amount) + 2,
                            font.getHeight());
                }
                renderTarget.setColor(0xFF, 0xFF, 0xFF);
                canvas.drawRegion(tileImage, 11, 0x0D, 4, 7, 0,
                        ((screenWidth - 8 * charWidth) >> 1) + 4 + font.stringWidth(interestString),
                        ((screenHeight - 2 - (lineHeight * 3)) >> 1) + 2 + ((font.getHeight() - 7) / 2) + lineHeight);

                renderTarget.drawString("" + amount,
                        ((screenWidth - 8 * charWidth) >> 1) + font.stringWidth(interestString) + 10,
                        ((screenHeight - 2 - (lineHeight * 3)) >> 1) + 2 + lineHeight,
                        0);

                // Right side
                canvas.drawRegion(tileImage, 11, 0x0D, 4, 7, 2,
                        ((screenWidth - 8 * charWidth) >> 1) + 12 + font.stringWidth(interestString) + font.stringWidth("" + amount),
                        ((screenHeight - 2 - (lineHeight * 3)) >> 1) + 2 + ((font.getHeight() - 7) / 2) + lineHeight);
            }

            // A bonusValue of 1 gives three choices, placed right, centre and left, highlighted in
            // yellow when buttonFocus is 1, 2 and 3. Every other value gives two choices. A
            // bonusValue of 0 moves the left label's slice of codeText from 22..24 to 24..26.
            switch (bonusValue) {
                case 1: {
                    renderTarget.setColor(255, 255, 255);
                    if (buttonFocus == 1) {
                        renderTarget.setColor(255, 255, 0);
                    }
                    renderTarget.drawString(codeText.substring(26, 28),
                            (screenWidth + 8 * charWidth >> 1) - (charWidth << 1) - 2,
                            ((screenHeight - 2 - (lineHeight * 3)) >> 1) + 2 + (lineHeight << 1), 0);

                    renderTarget.setColor(255, 255, 255);
                    if (buttonFocus == 2) {
                        renderTarget.setColor(255, 255, 0);
                    }
                    renderTarget.drawString(codeText.substring(24, 26),
                            (screenWidth - (charWidth << 1)) >> 1,
                            ((screenHeight - 2 - (lineHeight * 3)) >> 1) + 2 + (lineHeight << 1), 0);

                    renderTarget.setColor(255, 255, 255);
                    if (buttonFocus == 3) {
                        renderTarget.setColor(255, 255, 0);
                    }
                    renderTarget.drawString(codeText.substring(22, 24),
                            ((screenWidth - 8 * charWidth) >> 1) + 2,
                            ((screenHeight - 2 - (lineHeight * 3)) >> 1) + 2 + (lineHeight << 1), 0);
                    break;
                }
                default: {
                    renderTarget.setColor(255, 255, 255);
                    if (buttonFocus == 1) {
                        renderTarget.setColor(255, 255, 0);
                    }
                    renderTarget.drawString(codeText.substring(26, 28),
                            (screenWidth + 8 * charWidth >> 1) - (charWidth << 1) - 2,
                            ((screenHeight - 2 - (lineHeight * 3)) >> 1) + 2 + (lineHeight << 1), 0);

                    renderTarget.setColor(255, 255, 255);
                    if (buttonFocus == 3) {
                        renderTarget.setColor(255, 255, 0);
                    }
                    renderTarget.drawString(codeText.substring(22 + (bonusValue == 0 ? 2 : 0), 24 + (bonusValue == 0 ? 2 : 0)),
                            ((screenWidth - 8 * charWidth) >> 1) + 2,
                            ((screenHeight - 2 - (lineHeight * 3)) >> 1) + 2 + (lineHeight << 1), 0);
                    break;
                }
            }
        }


        // The banner is horizontally centred at a fixed y of 120 and is padded 5 pixels on each
        // side.
        if (bannerTimer > 0) {
            drawPanel(renderTarget,
                    (screenWidth - font.stringWidth(interestString2) - 10) >> 1,
                    120,
                    font.stringWidth(interestString2) + 10,
                    lineHeight + 8,
                    0);

            renderTarget.setColor(255, 255, 255);
            renderTarget.drawString(interestString2, (screenWidth - font.stringWidth(interestString2)) >> 1, 120 + 5, 0);
        }


        // buttonPos must have at least 13 rows, one per marker.
        if (flashing) {
            k1 = 0;
            while (k1 < 13) {
                canvas.drawRegion(buttonImage, 33, 29, 3, 6, 0, buttonPos[k1][0], buttonPos[k1][1]);
                k1++;
            }
        }


        // Ten black bands are drawn 32 pixels apart, each fadeHeight tall and ending at y = 32 *
        // (k1 + 1). For example, fadeHeight 8 gives a first band from 24 to 32, and fadeHeight 32
        // fills 0 to 320. The bar is skipped while the screen is blanked.
        if (blanked) {
            k1 = 0;
            while (k1 < 10) {
                renderTarget.setColor(0, 0, 0);
                renderTarget.fillRect(0, 32 - fadeHeight + 32 * k1, screenWidth, fadeHeight);
                k1++;
            }
            return;
        }
        // The bar is drawn last, so it sits above every other layer.
        if (barState > 0) {
            drawBar(renderTarget);
        }
    }
}
