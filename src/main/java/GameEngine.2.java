import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

class GameEngine {
  private static int screenHeight;
  private static int screenWidth;
  private Image panelImage = null;
  private Image iconImage = null;
  private Image overlayImage = null;
  private Image backgroundImage = null;
  private Image bufferImage;
  private int currentIndex;
  private int resultCode;
  private static int displayMode;
  private static int menuOffset;
  private int[][] eventTable;
  private int[][] slotGrid;
  private int[][] memberStates;
  private int[][] resultValues;
  private String[] messages;
  private int listIndex;
  private int[][] markers;
  private static int menuCursor;
  private int viewOffset;
  private int cursorY;
  private int lineHeight;
  private int charWidth;
  private int textTop;
  private int visibleLines;
  private static boolean menuOpen;
  private int delayTicks;
  private int menuX;
  private int menuY;
  private int menuWidth;
  private int columnWidth;
  private String hintText;
  private int[][] particles;
  private int[][] stats;
  private int[] eventParams;
  private int areaLevel;
  private int[] rangeBounds;
  private int[][] scriptTable;
  private boolean needsRedraw;
  private Image spriteImage = null;
  private Image cursorImage = null;
  private int[] keyStates;
  private int[] eventOffsets = new int[15];
  private int chapter;
  private int playerLevel;
  private int mapId;
  private int stageIndex;
  private int formation;
  private boolean autoMode;
  private int step;
  private int[][] stars;
  private boolean soundOn;
  private boolean hasOverlay;
  private int[] overlayOffsets;
  private int[][] mapTable;
  private int[][] tileTable;
  private int selection;
  private int keyCode;
  private String titleText;
  private String menuText;
  private Font font;
  private String infoText;
  private int[][] menuTable;
  private int centerX;
  private int centerY;
  private int selectedItem;
  private int selectedOption;
  private int[][] menuOptions;
  private String[] itemNames;
  private int[][] shopTable;
  private ResourceLoader resources;
  private int eventCount;
  private int counter;

  /**
   * Resolves one event type into resultCode and resultValues. resultCode and step are cleared
   * before prepareEvent so a case that sets nothing reports 0; types without a case only get that
   * reset.
   */
  private void resolveEvent(int eventType) {
    resultCode = 0;
    step = 0;
    prepareEvent(eventType);
    int i1 = 0;
    switch (eventType) {
      case 0:
        // Row 1 always ends 16 below row 0, and the level term is zero from level 11 up. For
        // example, level 6 and stage 1 give (4+4)*16 + 2*8 = 144 and 128.
        resultValues[0][1] = (4 + (playerLevel < 11 ? 10 - playerLevel : 0)) * 16 + 2 * (9 - stageIndex);
        resultValues[1][1] = (3 + (playerLevel < 11 ? 10 - playerLevel : 0)) * 16 + 2 * (9 - stageIndex);
        break;
      case 1:
        {
          int i2 = 0;
          int i3 = 0;
          // Rewards are given only when eventParams[5] is 0; any other value just reports
          // resultCode 1.
          if (eventParams[5] == 0) {
            StringBuffer buffer = new StringBuffer("");
            // Experience scales with area and both params. For example, area 1 with params 2 and 1
            // gives 25*2*1 = 50.
            int i4 = (10 + areaLevel * 15) * eventParams[15] * eventParams[19];
            resultValues[0][5] = 40 + areaLevel * 50 + randomRange(30) * eventParams[15] * eventParams[19];
            buffer.append(new StringBuffer().append(messages[0]).append(",").append(String.valueOf(i4))
                .append("\u70b9\u7ecf\u9a8c").append(",").append("\u91d1\u5e01")
                .append(String.valueOf(resultValues[0][5])).toString());
            // Each drop writes an item id and count into fixed slot pairs [8]/[9], [11]/[12],
            // [14]/[15] and [17]/[18]. An area above 2 yields gold and experience only.
            switch (areaLevel) {
              case 0:
                if (eventParams[19] == 1) {
                  if (randomRange(2) == 1) {
                    buffer.append(new StringBuffer().append(",").append(String.valueOf(eventParams[15]))
                        .append("\u5305'\u6d3b\u8840\u6563'").toString());
                    resultValues[0][8] = 25;
                    resultValues[0][9] = eventParams[15];
                  }
                  if (randomRange(5) == 1) {
                    buffer.append(",\u4e00\u5757'\u5410\u8543\u5b9d\u77f3'");
                    resultValues[0][11] = 47;
                    resultValues[0][12] = 1;
                  }
                } else {
                  if (randomRange(2) == 1) {
                    buffer.append(new StringBuffer().append(",").append(String.valueOf(eventParams[15]))
                        .append("\u9897'\u5927\u529b\u4e38'").toString());
                    resultValues[0][8] = 28;
                    resultValues[0][9] = eventParams[15];
                  }
                  if (randomRange(5) == 1) {
                    buffer.append(new StringBuffer().append(",\u4e00\u628a'")
                        .append(itemNames[2 * (43 + eventParams[15])]).append("'").toString());
                    resultValues[0][11] = 43 + eventParams[15];
                    resultValues[0][12] = 1;
                  }
                  if (randomRange(5) == 1) {
                    buffer.append(",\u4e00\u5757'\u6d77\u739b\u7459'");
                    resultValues[0][14] = 48;
                    resultValues[0][15] = 1;
                  }
                }
                // A higher stats[6][0] raises this rare drop's odds, since the roll must fall
                // below a quarter of it.
                if (randomRange(200) < stats[6][0] / 4) {
                  buffer.append(",\u4e00\u9897'\u5723\u83e9\u63d0'");
                  resultValues[0][17] = 36;
                  resultValues[0][18] = 1;
                }
                break;
              case 1:
                if (eventParams[19] == 1) {
                  if (randomRange(3) == 1) {
                    buffer.append(new StringBuffer().append(",").append(String.valueOf(eventParams[15]))
                        .append("\u5305'\u8865\u6c14\u5242'").toString());
                    resultValues[0][8] = 29;
                    resultValues[0][9] = eventParams[15];
                  }
                  if (randomRange(5) == 1) {
                    buffer.append(",\u4e00\u53ea'\u718a\u638c'");
                    resultValues[0][11] = 49;
                    resultValues[0][12] = 1;
                  }
                } else {
                  if (randomRange(2) == 1) {
                    buffer.append(new StringBuffer().append(",\u4e00\u9876'")
                        .append(itemNames[2 * (8 + eventParams[15])]).append("'").toString());
                    resultValues[0][8] = 8 + eventParams[15];
                    resultValues[0][9] = 1;
                  }
                  if (randomRange(5) == 1) {
                    buffer.append(new StringBuffer().append(",\u4e00\u4ef6'")
                        .append(itemNames[2 * (11 + eventParams[15])]).append("'").toString());
                    resultValues[0][11] = 11 + eventParams[15];
                    resultValues[0][12] = 1;
                  }
                  if (randomRange(5) == 1) {
                    buffer.append(",\u4e00\u9897'\u718a\u80c6'");
                    resultValues[0][14] = 50;
                    resultValues[0][15] = 1;
                  }
                }
                if (randomRange(200) < stats[6][0] / 4) {
                  buffer.append(",\u4e00\u5757'\u5343\u5e74\u9f9f\u7532'");
                  resultValues[0][17] = 37;
                  resultValues[0][18] = 1;
                }
                break;
              case 2:
                if (eventParams[19] == 1) {
                  if (randomRange(2) == 1) {
                    buffer.append(new StringBuffer().append(",").append(String.valueOf(eventParams[15]))
                        .append("\u9897'\u864e\u738b\u4e39'").toString());
                    resultValues[0][8] = 33;
                    resultValues[0][9] = eventParams[15];
                  }
                  if (randomRange(3) == 1) {
                    buffer.append(",\u4e00\u5757'\u7fe1\u7fe0'");
                    resultValues[0][11] = 51;
                    resultValues[0][12] = 1;
                  }
                } else {
                  if (randomRange(2) == 1) {
                    buffer.append(new StringBuffer().append(",\u4e00\u4e2a'")
                        .append(itemNames[2 * (14 + eventParams[15])]).append("'").toString());
                    resultValues[0][8] = 14 + eventParams[15];
                    resultValues[0][9] = 1;
                  }
                  if (randomRange(5) == 1) {
                    buffer.append(new StringBuffer().append(",\u4e00\u53cc'")
                        .append(itemNames[2 * (17 + eventParams[15])]).append("'").toString());
                    resultValues[0][11] = 17 + eventParams[15];
                    resultValues[0][12] = 1;
                  }
                  if (randomRange(5) == 1) {
                    buffer.append(",\u4e00\u5757'\u7d2b\u91d1\u7802'");
                    resultValues[0][14] = 52;
                    resultValues[0][15] = 1;
                  }
                }
                // This area draws from 300 instead of 200, making its rare drop harder to get at
                // the same stat.
                if (randomRange(300) < stats[6][0] / 4) {
                  buffer.append(",\u4e00\u9897'\u9f99\u864e\u4e39'");
                  resultValues[0][17] = 38;
                  resultValues[0][18] = 1;
                }
                break;
              default:
                break;
            }
            // This replaces messages[0] with the old text plus the rewards appended.
            messages[0] = buffer.toString();
            Object o = null;
            // level up once the gained experience reaches the threshold
            if (i4 + stats[0][0] >= stats[0][1]) {
              // Level is capped at 20. At the cap, memberStates[0][3] becomes 3 and the gained
              // experience is not added.
              if (stats[15][0] < 20) {
                int i5 = stats[0][1];
                // The threshold grows by half with integer division. For example, 50 becomes 75.
                stats[0][1] += stats[0][1] * 5 / 10;
                // The remainder carries over, so 40 plus 20 against 50 leaves 10. Only one level
                // is gained per call, even if the remainder still reaches the new threshold.
                stats[0][0] = i4 + stats[0][0] - i5;
                stats[15][0]++;
                stats[1][1] += 10;
                // Both maxima rise by 10 and the current values are refilled to the new maxima.
                stats[1][0] = stats[1][1];
                stats[2][1] += 10;
                stats[2][0] = stats[2][1];
                memberStates[0][3] = 2;
              } else {
                memberStates[0][3] = 3;
              }
            } else {
              stats[0][0] += i4;
            }
          } else {
            resultCode = 1;
          }
          updateResults();
          break;
        }
      case 3:
        // This flag wins over the item check. stats[21] holds pairs indexed by selection, with the
        // id at the even slot and the count at the odd slot.
        if (stats[17][23] == 1) {
          resultCode = 7;
          stats[21][selection * 2 + 1]--;
          resultValues[1][5] = 2 + randomRange(6);
          break;
        }
        if (stats[21][selection * 2] == 60) {
          stats[21][selection * 2 + 1]--;
          resultValues[1][5] = 2 + randomRange(6);
          resultCode = 3;
        }
        break;
      case 4:
        for (int i2 = 0; i2 <= 2; i2++) {
          memberStates[i2][1] = formation;
        }
        delayTicks = 30;
        break;
      case 5:
        // At 180 or more in stats[4][0] nothing is rolled and resultCode is 12.
        if (stats[4][0] >= 180) {
          resultCode = 12;
          break;
        }
        if (playerLevel == 3) {
          if (randomRange(3) == 1) {
            i1 = 2;
          } else {
            i1 = 1;
          }
        } else if (playerLevel == 4) {
          if (randomRange(3) == 1) {
            i1 = 3;
          } else {
            i1 = 1;
          }
        } else if (playerLevel == 6) {
          if (randomRange(3) == 1) {
            i1 = 4;
          } else {
            i1 = 1;
          }
        } else if (playerLevel >= 9) {
          resultCode = 3;
        } else {
          i1 = 1;
        }
        if (resultCode == 0) {
          switch (i1) {
            case 1:
              resultValues[0][5] = 2;
              resultValues[0][7] = -2;
              memberStates[1][3] = 5;
              // The random bonus grows with stats[6][0] but is capped just below. Outcome 4 gets
              // no bonus.
              resultValues[0][5] += randomRange(stats[6][0] / 10 + 1);
              if (resultValues[0][5] > 7) {
                resultValues[0][5] = 7;
              }
              break;
            case 2:
              resultValues[0][5] = 2;
              resultValues[0][7] = 0;
              resultValues[0][9] = 1;
              memberStates[1][3] = 6;
              resultValues[0][5] += randomRange(stats[6][0] / 10 + 1);
              if (resultValues[0][5] > 8) {
                resultValues[0][5] = 8;
              }
              break;
            case 3:
              resultValues[0][5] = 4;
              resultValues[0][7] = -1;
              memberStates[1][3] = 4;
              resultValues[0][5] += randomRange(stats[6][0] / 10 + 1);
              if (resultValues[0][5] > 8) {
                resultValues[0][5] = 8;
              }
              break;
            case 4:
              resultValues[0][5] = 1;
              resultValues[0][7] = -3;
              resultValues[0][9] = -1;
              memberStates[1][3] = 7;
              break;
            default:
              break;
          }
        }
        break;
      case 7:
        // Level 11 skips everything and reports 5.
        if (playerLevel != 11) {
          int i2 = 0;
          if (stats[5][0] >= 40) {
            if (stats[17][11] == 1 && !hasItem(4, 1)) {
              i2 = 1;
              resultCode = 3;
            } else if (stats[5][0] >= 100 && stats[17][9] <= 0) {
              i2 = 1;
              resultCode = 4;
            }
          }
          if (i2 == 0) {
            if (randomRange(2) == 1) {
              if (playerLevel == 9) {
                resultValues[0][7] = 5;
                resultValues[0][9] = 1;
                resultCode = 2;
                break;
              }
              if (playerLevel == 6) {
                resultValues[0][5] = -5;
                resultValues[0][7] = 1;
                resultCode = 1;
                break;
              }
              // This is the same formula as the no-roll path below, so only levels 9 and 6 change
              // the result of a successful roll. For example, stat 100 with rolls 3 and 2 gives
              // -5+3 = -2 and 3+5 = 8.
              resultValues[0][5] = -5 + stats[6][0] * randomRange(6) / 100;
              resultValues[0][7] = 3 + stats[6][0] * randomRange(5) / 40;
              break;
            }
            resultValues[0][5] = -5 + stats[6][0] * randomRange(6) / 100;
            resultValues[0][7] = 3 + stats[6][0] * randomRange(5) / 40;
          }
          break;
        }
        resultCode = 5;
        break;
      case 8:
        // Levels 5 and 8 use outcome 3. Other levels from 10 up report 5 and get no reward.
        if (playerLevel != 5 && playerLevel != 8) {
          if (playerLevel == 3) {
            if (randomRange(2) == 1) {
              i1 = 2;
            } else {
              i1 = 1;
            }
          } else if (playerLevel == 6) {
            if (randomRange(2) == 1) {
              i1 = 4;
            } else {
              i1 = 1;
            }
          } else if (playerLevel >= 10) {
            resultCode = 5;
          } else {
            i1 = 1;
          }
        } else if (randomRange(2) == 1) {
          i1 = 3;
        } else {
          i1 = 1;
        }
        if (resultCode == 0) {
          switch (i1) {
            case 1:
              // The multiplier span grows by one per 10 points of stats[5][0]. At 100 it is
              // randomRange(11) times 150, which the cap below can trim to 1500.
              resultValues[0][5] = randomRange(stats[5][0] / 10 + 1) * 150;
              break;
            case 2:
              resultValues[0][5] = randomRange(stats[5][0] / 10 + 1) * 50;
              break;
            case 3:
              resultValues[0][5] = randomRange(stats[5][0] / 10 + 1) * 200;
              break;
            case 4:
              resultValues[0][5] = randomRange(stats[5][0] / 10 + 1) * 100;
              break;
            default:
              break;
          }
          memberStates[0][3] = i1;
          if (resultValues[0][5] > 1500) {
            resultValues[0][5] = 1500;
          }
          StringBuffer buffer = new StringBuffer();
          String[] ss = messages;
          // The amount is appended to the message chosen by the outcome index.
          ss[i1] = buffer.append(ss[i1]).append(String.valueOf(resultValues[0][5])).toString();
        }
        break;
      case 11:
        resultValues[0][5] = 2 + randomRange(6);
        resultValues[0][7] = -1 * randomRange(6);
        resultValues[0][9] = -1 * randomRange(6);
        break;
      case 12:
        // Only levels 4 to 7 get a non-zero code. A stats[17][24] value outside 0..3 also leaves
        // it at 0.
        if (playerLevel >= 4 && playerLevel <= 7) {
          if (chapter < 3) {
            resultCode = 1;
            break;
          }
          if (chapter == 3) {
            resultCode = 2;
            break;
          }
          if (chapter == 6) {
            resultCode = 5;
            break;
          }
          if (chapter == 9) {
            resultCode = 8;
            break;
          }
          switch (stats[17][24]) {
            case 0:
            case 3:
              resultCode = 3;
              break;
            case 1:
              resultCode = 6;
              break;
            case 2:
              resultCode = 7;
              break;
            default:
              break;
          }
        }
        break;
      case 13:
        step = 0;
        currentIndex = 13;
        resultCode = selection;
        resultValues[0][6] = selection;
        if (playerLevel == 10) {
          resultValues[0][7] = 2 * (5 + randomRange(20) * (stats[6][0] / 200));
          break;
        }
        if (playerLevel == 11) {
          resultCode = 6;
          break;
        }
        // Integer division makes the random term zero while stats[6][0] is below 200, giving
        // exactly 5. Level 10 doubles the amount.
        resultValues[0][7] = 5 + randomRange(20) * (stats[6][0] / 200);
        break;
      case 14:
        if (playerLevel >= 11) {
          resultCode = 7;
          break;
        }
        if (stats[17][12] == 0) {
          resultCode = 8;
        }
        break;
      default:
        break;
    }
  }

  /**
   * Requires font and menuText to be set, and menuText to hold at least 3 characters, or substring
   * throws.
   */
  private final void layoutMenu() {
    lineHeight = font.getHeight() + 2;
    charWidth = font.stringWidth("\u597d");
    textTop = screenHeight - 5 - 3 * lineHeight;
    // Each of the 3 menu columns is at least 30 pixels wide.
    columnWidth = font.stringWidth(menuText.substring(0, 3)) > 30 ? font.stringWidth(menuText.substring(0, 3)) : 30;
    menuWidth = 12 + 3 * columnWidth;
    // The shift binds after the subtractions, so this is (screenWidth - menuWidth) / 2. For
    // example, width 176 with 30-pixel columns gives (176 - 102) >> 1 = 37.
    menuX = screenWidth - 12 - 3 * (font.stringWidth(menuText.substring(0, 3)) > 30 ? font.stringWidth(menuText.substring(0, 3)) : 30) >> 1;
    menuY = screenHeight - 70 - 2 * lineHeight >> 1;
    centerX = screenWidth >> 1;
    centerY = screenHeight >> 1;
    // This can be zero or negative on short screens. For example, height 320 with 16-pixel lines
    // gives (320 - 32 - 210) / 16 = 4.
    visibleLines = (screenHeight - 2 * lineHeight - 210) / lineHeight;
  }

  /**
   * Order matters here. The strings must load before layoutMenu, stats must exist before initStats
   * and loadSave, and the position fields must be final before the event offsets and map load.
   */
  public final void init(boolean restore) {
    titleText = resources.getString(1, 1);
    menuText = resources.getString(1, 0);
    infoText = resources.getString(1, 2);
    hintText = resources.getString(1, 5);
    particles = new int[7][3];
    keyStates = new int[8];
    rangeBounds = new int[]{12, 196};
    layoutMenu();
    for (int i = 0; i < particles.length; i++) {
      particles[i][0] = randomRange(35);
      particles[i][1] = randomRange(35);
      particles[i][2] = randomRange(2) - 1;
    }
    panelImage = resources.getImage(3);
    iconImage = resources.getImage(5);
    cursorImage = resources.getImage(16);
    backgroundImage = null;
    backgroundImage = resources.getImage(22);
    menuTable = null;
    menuTable = loadTable(1);
    selectedItem = -1;
    selectedOption = -1;
    menuOptions = new int[][]{{0, 1, 2, 3, 4}, {5, 6, 7, 3, 4}, {8, 1, 3, 4}, {9, 10, 1, 3, 4}, {12, 1, 3, 4},
        {13, 14, 1, 3, 4}, {11, 15, 16, 3, 4}, {1, 3, 4}};
    itemNames = null;
    loadItemNames();
    shopTable = null;
    shopTable = loadTable(8);
    needsRedraw = true;
    menuCursor = 0;
    markers = null;
    markers = new int[5][2];
    menuOpen = false;
    menuOffset = 0;
    listIndex = -1;
    if (hasOverlay) {
      this.overlayImage = resources.getImage(20);
      overlayOffsets = new int[14];
      for (int i = 0; i < 14; i++) {
        // Overlay frames are 16 pixels apart: 0, 16, up to 208.
        overlayOffsets[i] = i * 16;
      }
    }
    currentIndex = -1;
    slotGrid = null;
    slotGrid = new int[5][6];
    stars = new int[13][2];
    for (int i = 0; i < 13; i++) {
      // Stars are spread over 13 columns 18 pixels wide. Vertically they start at 52 and the span
      // is reduced by another 76 at the bottom.
      stars[i][1] = 52 + randomRange(screenHeight - 52 - 76);
      stars[i][0] = 18 * i + randomRange(18);
    }
    mapTable = loadTable(2);
    tileTable = loadTable(3);
    eventTable = null;
    eventTable = loadTable(9);
    stats = null;
    // Rows 0 to 2 are current/maximum pairs, and the level starts at 0 of 20 in row 15. Row 18 is
    // the start position: map, level, stage, formation, chapter.
    stats = new int[][]{{0, 50}, {100, 100}, {100, 100}, {100, 100}, {0, 200}, {0, 200}, {0, 200}, {0, 200},
        {500, 999999}, {0, 200}, {5, 999}, {5, 999}, {5, 999}, {5, 999}, {5, 999}, {0, 20},
        {0, 50, 0, 50, 0, 50, 0, 50},
        {0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {1, 6, 1, 0, 0},
        {0, 0, 0, 0}, {-1, -1, -1, -1, -1},
        {2, 1, 0, 0, 9, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
        0, 0, 0, 0, 0, 0}, {0, 20, 0}, {0, 0, 0, 0, 0},
        {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0}, {0, 0, 0, 0, 0, 0, 0, 0}};
    int restored = 0;
    listIndex = 0;
    initStats();
    displayMode = 6;
    if (restore && loadSave()) {
      restored = 1;
    }
    // without a saved game, start from the default position row
    if (restored == 0) {
      mapId = stats[18][0];
      playerLevel = stats[18][1];
      stageIndex = stats[18][2];
      formation = stats[18][3];
      chapter = stats[18][4];
    }
    loadEventOffsets(chapter);
    refreshStatus();
    loadMapData();
    loadScripts();
    // When this returns false, a script runs only if a trigger index of 0 or more is found.
    if (canTrigger(-1)) {
      startEvent();
    } else {
      currentIndex = findTriggerIndex();
      if (currentIndex >= 0) {
        runScriptCommand();
      }
    }
  }

  /**
   * Fills eventOffsets from the given record. Any exception is swallowed and leaves the entries
   * read so far.
   */
  private void loadEventOffsets(int record) {
    try {
      InputStream resourceAsStream = getClass().getResourceAsStream("/MEvent.GSD");
      System.gc();
      // each record holds 15 little-endian 16-bit values
      resourceAsStream.skip(record * 30);
      for (int i1 = 0; i1 < 15; i1++) {
        // At end of stream read returns -1, which the mask turns into 255, so a short file yields
        // 65535 and then -1.
        eventOffsets[i1] = resourceAsStream.read() & 0xff;
        eventOffsets[i1] += (resourceAsStream.read() & 0xff) << 8;
        // Values above 60000 wrap to negative. 65535 becomes -1 and 60001 becomes -5535.
        if (eventOffsets[i1] > 60000) {
          eventOffsets[i1] = eventOffsets[i1] - 65536;
        }
      }
      resourceAsStream.close();
      Object o = null;
      System.gc();
    } catch (Exception e) {}
  }
}
