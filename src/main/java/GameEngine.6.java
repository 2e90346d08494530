import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

class GameEngine {

    private static int screenHeight;
    private static int screenWidth;

    private Font font;

    private int cursorRow;

    private int pointerX;
    private int pointerY;

    private int command;

    private int bonusValue;

    private boolean actionPending = false;

    private int buttonFocus;
    private int amount;
    private String amountLabel;

    private String hintText3;

    private Image cursorImage = null;
    private Image bannerImage4 = null;

    private Image backgroundImage = null;

    private int[] listIndices;

    private int[][] buttonRects;

    private int infoType;
    private int scrollTop;
    private int gridSize;
    private int gold2;
    private int equipSlot;

    private boolean busy;

    private boolean confirmed;
    private int[][] stats;
    private int currentIndex;

    private static int screenState2;

    private GameCanvas canvas;

    private int score;

    private int[][] eventTable;
    private int[][] itemTable;

    private int lineHeight;

    private int visibleRows;

    private int caseValue;

    private String[] labels;
    private String[] descriptions;

    private int[] animBuffer;

    private String[] itemNames;

    private String bodyText;
    private String message;

    private int[][] cellStates;
    private int[][] branchTable;

    private boolean exitFlag;

    // Commands 0-5 come from keys; any other command handles a pointer tap when pointerEvent is set.
    private final void handleInput(boolean pointerEvent) {
        switch (command)
        {
            case 0:
            case 1:
                // On tabs 1 and 6 the toggle is ignored, so focus stays on the tab column.
                if (infoType != 1 && infoType != 6)
                {
                    confirmed = !confirmed;
                }
                break;
            case 2:
                // When confirmed is true, keys 2 and 3 move between tabs 1 to 5 with wraparound.
                // Otherwise they move inside the current tab.
                if (confirmed)
                {
                    if (infoType > 1)
                    {
                        infoType--;
                    }
                    else
                    {
                        infoType = 5;
                    }
                    cursorRow = 0;
                    buildText();
                }
                else
                {
                    switch (infoType)
                    {
                        case 2:
                            // Attribute rows run 10 to 13 and wrap at both ends.
                            if (cursorRow > 10)
                            {
                                cursorRow--;
                            }
                            else
                            {
                                cursorRow = 13;
                            }
                            break;
                        case 3:
                            if (listIndices != null)
                            {
                                if (gridSize > 0)
                                {
                                    // Moving up from the first visible row scrolls the window with
                                    // the selection. At entry 0 nothing moves, so this list does
                                    // not wrap, unlike tab 5.
                                    if (gridSize == this.scrollTop)
                                    {
                                        this.scrollTop--;
                                        gridSize--;
                                    }
                                    else
                                    {
                                        gridSize--;
                                    }
                                }
                                bodyText = itemNames[stats[21][2 * listIndices[gridSize]] * 2 + 1];
                            }
                            break;
                        case 4:
                            if (cursorRow > 0)
                            {
                                cursorRow--;
                            }
                            break;
                        case 5:
                            if (listIndices != null)
                            {
                                if (gridSize > 0)
                                {
                                    gridSize--;
                                }
                                else
                                {
                                    gridSize = listIndices.length - 1;
                                }
                                // In tab 5 the list holds indices 0 to 3 of the stats[16] pairs,
                                // and the item id is index + 21. The text shows the description,
                                // then experience from stats[23] over the value at
                                // stats[16][2*i+1].
                                bodyText = itemNames[(21 + listIndices[gridSize]) * 2 + 1] + "," + "经验:" + String.valueOf(stats[23][listIndices[gridSize]]) + "/" + String.valueOf(stats[16][listIndices[gridSize] * 2 + 1]);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 3:
                if (confirmed)
                {
                    if (infoType < 5)
                    {
                        infoType++;
                    }
                    else
                    {
                        infoType = 1;
                    }
                    cursorRow = 0;
                    buildText();
                }
                else
                {
                    switch (infoType)
                    {
                        case 2:
                            if (cursorRow < 13)
                            {
                                cursorRow++;
                            }
                            else
                            {
                                cursorRow = 10;
                            }
                            break;
                        case 3:
                            if (listIndices != null)
                            {
                                // When more entries lie below the window and the selection sits on
                                // its last row, the window scrolls one row with it. Otherwise the
                                // selection steps down without passing the last entry.
                                if (this.scrollTop + visibleRows < listIndices.length)
                                {
                                    if (gridSize - this.scrollTop == visibleRows - 1)
                                    {
                                        this.scrollTop++;
                                        gridSize++;
                                    }
                                    else
                                    {
                                        if (gridSize < listIndices.length - 1)
                                        {
                                            gridSize++;
                                        }
                                    }
                                }
                                else
                                {
                                    if (gridSize < listIndices.length - 1)
                                    {
                                        gridSize++;
                                    }
                                }
                                bodyText = itemNames[stats[21][2 * listIndices[gridSize]] * 2 + 1];
                            }
                            break;
                        case 4:
                            // Tab 4 has five buttons, rows 0 to 4, with no wrap.
                            if (cursorRow < 4)
                            {
                                cursorRow++;
                            }
                            break;
                        case 5:
                            if (listIndices != null)
                            {
                                if (gridSize < listIndices.length - 1)
                                {
                                    gridSize++;
                                }
                                else
                                {
                                    gridSize = 0;
                                }
                                bodyText = itemNames[(21 + listIndices[gridSize]) * 2 + 1] + "," + "经验:" + String.valueOf(stats[23][listIndices[gridSize]]) + "/" + String.valueOf(stats[16][listIndices[gridSize] * 2 + 1]);
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 4:
                if (!confirmed)
                {
                    switch (infoType)
                    {
                        case 2:
                            // stats[14][0] is a pool of unspent points. Each spend moves one point
                            // into stats[cursorRow][0] for rows 10 to 13.
                            if (stats[14][0] > 0)
                            {
                                stats[14][0] = stats[14][0] - 1;
                                stats[cursorRow][0] = stats[cursorRow][0] + 1;
                                // Rows 11 and 12 also raise derived values. Row 11 adds 10 to
                                // stats[1][1]; row 12 adds 10 to stats[2][1] and 1 to stats[3][1].
                                // The same bonuses are applied on the touch path.
                                switch (cursorRow)
                                {
                                    case 11:
                                        stats[1][1] = stats[1][1] + 10;
                                        break;
                                    case 12:
                                        stats[2][1] = stats[2][1] + 10;
                                        stats[3][1] = stats[3][1] + 1;
                                        break;
                                    default:
                                        break;
                                }
                                buildText();
                            }
                            break;
                        case 3:
                            if (gridSize >= 0)
                            {
                                // stats[21] holds 20 inventory slots as pairs: [2*i] is the item
                                // id and [2*i+1] the count. Items with a count of zero cannot be
                                // used.
                                if (stats[21][2 * listIndices[gridSize] + 1] > 0)
                                {
                                    // Ids 25 to 43 open dialog 1, and ids 21 to 24 are learned
                                    // directly. Ids 0 to 8 and 62 are refused with message 4;
                                    // anything else opens dialog 0 with text 6.
                                    if (stats[21][2 * listIndices[gridSize]] >= 25 && stats[21][2 * listIndices[gridSize]] < 44)
                                    {
                                        showDialog(1, 0);
                                    }
                                    else
                                    {
                                        if (stats[21][2 * listIndices[gridSize]] >= 21 && stats[21][2 * listIndices[gridSize]] < 25)
                                        {
                                            // Ids 21 to 24 map to the four stats[16] pairs. The
                                            // flag at (id - 21) * 2 is set to 1 and one unit is
                                            // consumed, but only if it was still zero; otherwise
                                            // message 1 is shown and nothing is consumed.
                                            if (stats[16][(stats[21][2 * listIndices[gridSize]] - 21) * 2] > 0)
                                            {
                                                showMessageById(1);
                                            }
                                            else
                                            {
                                                showMessage(canvas.getText(2, 2) + itemNames[stats[21][2 * listIndices[gridSize]] * 2] + "'");
                                                stats[16][(stats[21][2 * listIndices[gridSize]] - 21) * 2] = 1;
                                                stats[21][2 * listIndices[gridSize] + 1] = stats[21][2 * listIndices[gridSize] + 1] - 1;
                                            }
                                        }
                                        else
                                        {
                                            if (stats[21][2 * listIndices[gridSize]] >= 0 && stats[21][2 * listIndices[gridSize]] <= 8 || stats[21][2 * listIndices[gridSize]] == 62)
                                            {
                                                showMessageById(4);
                                            }
                                            else
                                            {
                                                showDialog(0, 6);
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    showMessageById(3);
                                }
                            }
                            break;
                        case 4:
                            // The chosen button becomes equipSlot, which buildList mode 1 uses to
                            // pick the eventTable row bounding the item ids listed. gridSize -1
                            // clears the selection while busy is set.
                            equipSlot = cursorRow;
                            gridSize = -1;
                            busy = true;
                            message = null;
                            message = canvas.getText(2, 5);
                            queueLoad(4, 1);
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 5:
                // References are dropped before selectDay leaves this screen. The exit tab tap
                // below repeats this same sequence.
                screenState2 = 6;
                backgroundImage = null;
                bodyText = null;
                cursorImage = null;
                branchTable = (int[][]) null;
                labels = null;
                buttonRects = (int[][]) null;
                exitFlag = true;
                descriptions = null;
                selectDay();
                break;
            default:
            {
                if (pointerEvent == true)
                {
                    // Tab column on the left edge
                    if (pointerX < 51)
                    {
                        for (int i = 0; i < 6; i++)
                        {
                            // Tabs are stacked from y 122, one lineHeight each. The sixth tab
                            // exits instead of opening a page.
                            if (pointerY >= 70 + i * lineHeight + 52 && pointerY < 70 + (i + 1) * lineHeight + 52)
                            {
                                // A tab tap always gives focus to the tab column.
                                if (!confirmed)
                                {
                                    confirmed = true;
                                }
                                if (i + 1 == 6)
                                {
                                    screenState2 = 6;
                                    backgroundImage = null;
                                    bodyText = null;
                                    cursorImage = null;
                                    branchTable = (int[][]) null;
                                    labels = null;
                                    buttonRects = (int[][]) null;
                                    exitFlag = true;
                                    descriptions = null;
                                    selectDay();
                                }
                                else if (i + 1 != infoType)
                                {
                                    infoType = i + 1;
                                    cursorRow = 0;
                                    buildText();
                                }
                                break;
                            }
                        }
                    }
                    else
                    {
                        switch (infoType)
                        {
                            case 2:
                                if (confirmed)
                                {
                                    confirmed = false;
                                    cursorRow = 10;
                                    // A tap here while the tab column has focus moves focus into
                                    // the content and selects row 10, unless the tap lands on
                                    // another row.
                                    for (int j = 10; j < 14; j++)
                                    {
                                        // Attribute rows start two lines below 112. With
                                        // lineHeight 20, row 10 covers y 151 to 170 and row 13
                                        // covers 211 to 230.
                                        if (pointerY >= 112 + (j - 8) * lineHeight - 1 && pointerY < 112 + (j - 8 + 1) * lineHeight - 1)
                                        {
                                            cursorRow = j;
                                            break;
                                        }
                                    }
                                }
                                else
                                {
                                    for (int j = 10; j < 14; j++)
                                    {
                                        if (pointerY >= 112 + (j - 8) * lineHeight - 1 && pointerY < 112 + (j - 8 + 1) * lineHeight - 1)
                                        {
                                            if (cursorRow != j)
                                            {
                                                cursorRow = j;
                                                break;
                                            }
                                            else
                                            {
                                                // A second tap on the selected row spends a point
                                                // only inside a narrow strip. The strip starts at x
                                                // 52 plus the width of "力量:100" and ends at 52 plus
                                                // the width of "力力量:100", one extra glyph wide.
                                                if (stats[14][0] > 0 && pointerX >= 52 + font.stringWidth("力量:100") && pointerX <= 52 + font.stringWidth("力力量:100"))
                                                {
                                                    stats[14][0] = stats[14][0] - 1;
                                                    stats[cursorRow][0] = stats[cursorRow][0] + 1;
                                                    switch (cursorRow)
                                                    {
                                                        case 11:
                                                            stats[1][1] = stats[1][1] + 10;
                                                            break;
                                                        case 12:
                                                            stats[2][1] = stats[2][1] + 10;
                                                            stats[3][1] = stats[3][1] + 1;
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    buildText();
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                                break;
                            case 3:
                                if (pointerX >= screenWidth - 14 && pointerX < screenWidth - 14 + 9)
                                {
                                    if (pointerY >= 112 && pointerY <= 122)
                                    {
                                        // Scrolling up keeps the selection on screen. If it was
                                        // the top row it moves with the window; if the window's
                                        // shift would push it past the last visible row, it moves
                                        // up one.
                                        if (this.scrollTop > 0)
                                        {
                                            if (gridSize == this.scrollTop)
                                            {
                                                this.scrollTop--;
                                                gridSize--;
                                            }
                                            else
                                            {
                                                this.scrollTop--;
                                                if (gridSize - this.scrollTop > visibleRows - 1)
                                                {
                                                    gridSize--;
                                                }
                                            }
                                            bodyText = itemNames[stats[21][2 * listIndices[gridSize]] * 2 + 1];
                                            if (confirmed && listIndices.length > 0)
                                            {
                                                confirmed = false;
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // This is the down arrow at the bottom of the scrollbar.
                                        // With a 70-pixel track it spans y 185 to 194, so the
                                        // track proper is 122 < y < 185.
                                        if (pointerY >= 122 + (screenHeight - 2 * lineHeight - 210) - 5 - 2 && pointerY <= 122 + (screenHeight - 2 * lineHeight - 210) - 5 + 7)
                                        {
                                            if (this.scrollTop + visibleRows < listIndices.length)
                                            {
                                                if (gridSize == this.scrollTop)
                                                {
                                                    this.scrollTop++;
                                                    gridSize++;
                                                }
                                                else
                                                {
                                                    this.scrollTop++;
                                                    if (gridSize - this.scrollTop > visibleRows - 1)
                                                    {
                                                        gridSize++;
                                                    }
                                                }
                                                bodyText = itemNames[stats[21][2 * listIndices[gridSize]] * 2 + 1];
                                                if (confirmed && listIndices.length > 0)
                                                {
                                                    confirmed = false;
                                                }
                                            }
                                        }
                                        else
                                        {
                                            if (pointerY > 122 && pointerY < 122 + (screenHeight - 2 * lineHeight - 210) - 5 - 2)
                                            {
                                                if (visibleRows < listIndices.length)
                                                {
                                                    // Scrollbar track: map the tap position to a list index
                                                    int k = (pointerY - 70 - 52) * listIndices.length / (screenHeight - 2 * lineHeight - 210);
                                                    // The track height is screenHeight - 2 * lineHeight
                                                    // - 210. With screenHeight 320, lineHeight 20 and 10
                                                    // entries, that is 70, so a tap at y 157 gives (157
                                                    // - 122) * 10 / 70 = 5. The range check keeps k
                                                    // inside the list.
                                                    if (k >= 0 && k < listIndices.length)
                                                    {
                                                        // The tapped entry becomes both the selection and
                                                        // the first visible row.
                                                        gridSize = k;
                                                        this.scrollTop = k;
                                                        bodyText = itemNames[stats[21][2 * listIndices[gridSize]] * 2 + 1];
                                                        if (confirmed && listIndices.length > 0)
                                                        {
                                                            confirmed = false;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                else
                                {
                                    for (int i1 = this.scrollTop; i1 < listIndices.length && i1 - this.scrollTop < visibleRows; i1++)
                                    {
                                        if (pointerY >= 122 + (i1 - this.scrollTop) * lineHeight && pointerY < 122 + (i1 - this.scrollTop + 1) * lineHeight)
                                        {
                                            if (gridSize == i1)
                                            {
                                                if (gridSize >= 0)
                                                {
                                                    // A tap on the already selected row uses the item,
                                                    // exactly as action key 4 does on this tab. A tap on
                                                    // another row only selects it.
                                                    if (stats[21][2 * listIndices[gridSize] + 1] > 0)
                                                    {
                                                        if (stats[21][2 * listIndices[gridSize]] >= 25 && stats[21][2 * listIndices[gridSize]] < 44)
                                                        {
                                                            showDialog(1, 0);
                                                        }
                                                        else
                                                        {
                                                            if (stats[21][2 * listIndices[gridSize]] >= 21 && stats[21][2 * listIndices[gridSize]] < 25)
                                                            {
                                                                if (stats[16][(stats[21][2 * listIndices[gridSize]] - 21) * 2] > 0)
                                                                {
                                                                    showMessageById(1);
                                                                }
                                                                else
                                                                {
                                                                    showMessage(canvas.getText(2, 2) + itemNames[stats[21][2 * listIndices[gridSize]] * 2] + "'");
                                                                    stats[16][(stats[21][2 * listIndices[gridSize]] - 21) * 2] = 1;
                                                                    stats[21][2 * listIndices[gridSize] + 1] = stats[21][2 * listIndices[gridSize] + 1] - 1;
                                                                }
                                                            }
                                                            else
                                                            {
                                                                if (stats[21][2 * listIndices[gridSize]] >= 0 && stats[21][2 * listIndices[gridSize]] <= 8 || stats[21][2 * listIndices[gridSize]] == 62)
                                                                {
                                                                    showMessageById(4);
                                                                }
                                                                else
                                                                {
                                                                    showDialog(0, 6);
                                                                }
                                                            }
                                                        }
                                                    }
                                                    else
                                                    {
                                                        showMessageById(3);
                                                    }
                                                }
                                            }
                                            else
                                            {
                                                gridSize = i1;
                                                bodyText = itemNames[stats[21][2 * listIndices[gridSize]] * 2 + 1];
                                            }
                                        }
                                    }
                                    // Any tap in the list area hands focus from the tab column to
                                    // the content, even one that misses every row.
                                    if (confirmed && listIndices.length > 0)
                                    {
                                        confirmed = false;
                                    }
                                }
                                break;
                            case 4:
                                for (int l = 0; l < 5; l++)
                                {
                                    // Each button's hit box is 30 pixels from its offset at 91
                                    // plus buttonRects, inclusive on both edges, so 31 pixels
                                    // across.
                                    if (pointerX >= 91 + buttonRects[l][0] && pointerX <= 91 + buttonRects[l][0] + 30 && pointerY >= 91 + buttonRects[l][1] && pointerY <= 91 + buttonRects[l][1] + 30)
                                    {
                                        if (cursorRow == l)
                                        {
                                            // A second tap on the selected button while the tab
                                            // column has focus only moves focus into the content.
                                            // The next tap opens it.
                                            if (confirmed)
                                            {
                                                confirmed = false;
                                            }
                                            else
                                            {
                                                equipSlot = cursorRow;
                                                gridSize = -1;
                                                busy = true;
                                                message = null;
                                                message = canvas.getText(2, 5);
                                                queueLoad(4, 1);
                                            }
                                        }
                                        else
                                        {
                                            cursorRow = l;
                                        }
                                        break;
                                    }
                                }
                                break;
                            case 5:
                                if (listIndices != null)
                                {
                                    for (int i1 = 0; i1 < listIndices.length; i1++)
                                    {
                                        // Tab 5 rows are not scrolled; entry i sits at 122 + i *
                                        // lineHeight.
                                        if (pointerY >= 70 + i1 * lineHeight + 52 && pointerY < 70 + (i1 + 1) * lineHeight + 52)
                                        {
                                            if (gridSize != i1)
                                            {
                                                gridSize = i1;
                                                bodyText = itemNames[(listIndices[gridSize] + 21) * 2 + 1] + "," + "经验:" + String.valueOf(stats[23][listIndices[gridSize]]) + "/" + String.valueOf(stats[16][listIndices[gridSize] * 2 + 1]);
                                            }
                                        }
                                    }
                                    if (confirmed && listIndices.length > 0)
                                    {
                                        confirmed = false;
                                    }
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
                break;
            }
        }
    }

    private final void buildList(int mode) {
        int j = 0;
        // gold2 records which filter built the current list; the mode 6 extra step below depends
        // on it.
        gold2 = mode;
        scrollTop = 0;
        gridSize = 0;
        int k = 0;
        // listIndices stays null when no entry matches; the tab 3 and tab 5 key paths test for
        // null before indexing.
        listIndices = null;
        switch (gold2)
        {
            case 0:
                for (int i = 0; i < 20; i++)
                {
                    if (stats[21][i * 2 + 1] > 0)
                    {
                        j++;
                    }
                }
                break;
            case 1:
                for (int i = 0; i < 20; i++)
                {
                    if (stats[21][i * 2 + 1] > 0 && stats[21][2 * i] >= eventTable[equipSlot][0] && stats[21][2 * i] <= eventTable[equipSlot][1])
                    {
                        j++;
                    }
                }
                break;
            case 2:
                // Mode 2 walks every eventTable row whose column 2 is 1. It collects item ids in
                // that row's inclusive range whose itemTable column 1 is at most stats[15][0].
                // Unlike the other modes, listIndices then holds item ids, not inventory slots.
                for (int i = 0; i < eventTable.length; i++)
                {
                    if (eventTable[i][2] == 1)
                    {
                        for (int l = eventTable[i][0]; l <= eventTable[i][1]; l++)
                        {
                            if (itemTable[l][1] <= stats[15][0])
                            {
                                j++;
                            }
                        }
                    }
                }
                break;
            case 3:
                for (int i = 0; i < 20; i++)
                {
                    // Mode 3 keeps held items outside the eventTable[9] range, and also id 62 even
                    // though it may lie inside that range.
                    if (stats[21][i * 2 + 1] > 0 && (stats[21][2 * i] < eventTable[9][0] || stats[21][2 * i] > eventTable[9][1] || stats[21][2 * i] == 62))
                    {
                        j++;
                    }
                }
                break;
            case 4:
                for (int i = 0; i < 20; i++)
                {
                    if (stats[21][i * 2 + 1] > 0 && stats[21][2 * i] >= eventTable[11][0] && stats[21][2 * i] <= eventTable[11][1])
                    {
                        j++;
                    }
                }
                // When mode 4 finds nothing, it clears busy, shows message 27 and returns early.
                // listIndices stays null and gridSize stays 0, not -1, because the return skips
                // the empty-list branch below.
                if (j <= 0)
                {
                    busy = false;
                    showMessageById(27);
                    return;
                }
                break;
            case 5:
            case 6:
                for (int i = 0; i < 4; i++)
                {
                    if (stats[16][2 * i] > 0)
                    {
                        j++;
                    }
                }
                break;
            case 7:
                for (int i = 0; i < 20; i++)
                {
                    if (stats[21][i * 2 + 1] > 0 && stats[21][2 * i] >= eventTable[6][0] && stats[21][2 * i] <= eventTable[6][1])
                    {
                        j++;
                    }
                }
                break;
            default:
                break;
        }
        // The list is built in two passes. The first counts matches so listIndices is allocated to
        // the exact size, and the second fills it. Each mode's filter must stay identical in both
        // passes, or the fill overruns the array or leaves trailing zeros.
        if (j > 0)
        {
            listIndices = new int[j];
            k = 0;
            switch (gold2)
            {
                case 0:
                    for (int i = 0; i < 20; i++)
                    {
                        if (stats[21][i * 2 + 1] > 0)
                        {
                            listIndices[k] = i;
                            k++;
                        }
                    }
                    gridSize = 0;
                    bodyText = itemNames[stats[21][2 * listIndices[gridSize]] * 2 + 1];
                    break;
                case 1:
                    for (int i = 0; i < 20; i++)
                    {
                        if (stats[21][i * 2 + 1] > 0 && stats[21][2 * i] >= eventTable[equipSlot][0] && stats[21][2 * i] <= eventTable[equipSlot][1])
                        {
                            listIndices[k] = i;
                            k++;
                        }
                    }
                    // Mode 1 starts with nothing selected.
                    gridSize = -1;
                    break;
                case 2:
                    for (int i = 0; i < eventTable.length; i++)
                    {
                        if (eventTable[i][2] == 1)
                        {
                            for (int l = eventTable[i][0]; l <= eventTable[i][1]; l++)
                            {
                                if (itemTable[l][1] <= stats[15][0])
                                {
                                    listIndices[k] = l;
                                    k++;
                                }
                            }
                        }
                    }
                    break;
                case 3:
                    for (int i = 0; i < 20; i++)
                    {
                        if (stats[21][i * 2 + 1] > 0 && (stats[21][2 * i] < eventTable[9][0] || stats[21][2 * i] > eventTable[9][1] || stats[21][2 * i] == 62))
                        {
                            listIndices[k] = i;
                            k++;
                        }
                    }
                    gridSize = 0;
                    bodyText = itemNames[stats[21][2 * listIndices[gridSize]] * 2] + "," + itemNames[stats[21][2 * listIndices[gridSize]] * 2 + 1];
                    break;
                case 4:
                    for (int i = 0; i < 20; i++)
                    {
                        if (stats[21][i * 2 + 1] > 0 && stats[21][2 * i] >= eventTable[11][0] && stats[21][2 * i] <= eventTable[11][1])
                        {
                            listIndices[k] = i;
                            k++;
                        }
                    }
                    break;
                case 5:
                case 6:
                    for (int i = 0; i < 4; i++)
                    {
                        if (stats[16][2 * i] > 0)
                        {
                            listIndices[k] = i;
                            k++;
                        }
                    }
                    gridSize = 0;
                    if (gold2 == 6)
                    {
                        animBuffer = null;
                        animBuffer = new int[k];
                        for (int i = 0; i < k; i++)
                        {
                            // Each entry is the item's itemTable column 4 minus 5 per point of the
                            // stats[16] level flag. For example, 30 with a level of 2 gives 30 -
                            // 10 = 20. The item id is the list index plus 21, as elsewhere in
                            // modes 5 and 6.
                            animBuffer[i] = itemTable[listIndices[i] + 21][4] - 5 * stats[16][listIndices[i] * 2];
                        }
                    }
                    bodyText = itemNames[(listIndices[gridSize] + 21) * 2 + 1] + "," + "经验:" + String.valueOf(stats[23][listIndices[gridSize]]) + "/" + String.valueOf(stats[16][listIndices[gridSize] * 2 + 1]);
                    break;
                case 7:
                    for (int i = 0; i < 20; i++)
                    {
                        if (stats[21][i * 2 + 1] > 0 && stats[21][2 * i] >= eventTable[6][0] && stats[21][2 * i] <= eventTable[6][1])
                        {
                            listIndices[k] = i;
                            k++;
                        }
                    }
                    break;
                default:
                    break;
            }
        }
        else
        {
            // An empty list leaves gridSize at -1, which the use action in handleInput refuses
            // through its gridSize >= 0 check.
            gridSize = -1;
        }
    }

    private final void showDialog(int bonusValue, int textId) {
        amountLabel = null;
        amountLabel = canvas.getText(2, textId);
        actionPending = true;
        // The parameter shadows the field, so the field must be written through this.
        this.bonusValue = bonusValue;
        amount = 1;
        buttonFocus = 3;
        if (bonusValue == 2)
        {
            // A bonusValue of 2 means listIndices holds item ids, as buildList mode 2 leaves it,
            // so the id indexes itemNames directly. Any other value means listIndices holds
            // inventory slots, so the item id is first read from stats[21]. Either way gridSize
            // must be a valid index into listIndices, and the odd entry (the description) is the
            // one taken.
            hintText3 = itemNames[2 * listIndices[gridSize] + 1];
        }
        else
        {
            hintText3 = itemNames[stats[21][listIndices[gridSize] * 2] * 2 + 1];
        }
    }
}
