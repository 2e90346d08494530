import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

class GameEngine
  {
private static int frameCount;
private static int screenWidth;
private static int screenHeight;

private int updateInterval;
private int currentPage;
private int selectedIndex;
private  int globalTimer;
private int playerLevel;
private  int stats[][];  
private int baseValue;
private int attack;
private int retryCount;
private boolean hidden;
private  int branchTable[][];  
private  int dataSetTable[][];
private  int elementItem[][];
private boolean active;
private int enemyGroupTable[][];
private Image bannerImage4 = null;
private Image bannerImage3 = null;
private int bonusCount;
private String dateText;
private String nameLine2;
private Font font;
private Image imgLoad = null;
private static boolean bLoading;
private Image cellImages[] = new Image[2];
private int[][] cellStates;
private int[][] pairTable;
private int[][] battleStats;
private String labels[];
private int[][] auxTable;
private int[] requirementTable;  
private Image tileImage = null;
private String bodyText;
private String hintText;
private String itemNames[];
private int charIndex2;
private int activeIndex;
private RecordStore recordStore;
private int charPos; 
private  String barTexts[];
private int barState; 
private int score;   
private int lineHeight;
private int charWidth; 
private MainCanvas canvas;

public final int getStage()
{
return frameCount;
}
public final void setStage(int stage)
{
frameCount = stage;
}
private void formatTime()
{
String timeTable = canvas.getText(1, 4);  
this.nameLine2 = null;
// The time table holds two characters per playerLevel, so it must be at least (playerLevel + 1) *
// 2 long; with the cap of 11 in moveCursor that is 24 characters. Example: playerLevel 3 takes
// characters 6 and 7.
this.nameLine2 = new StringBuffer().append(timeTable.substring(playerLevel * 2, (playerLevel + 1) * 2)).append(numeralAt(retryCount)).append("刻").toString();
}

/**
 * Maps baseValue to a date: 1-31 fall in the seventh month, 32-62 in the eighth, 63-92 in the
 * ninth. Anything else, including 0 or negative values, gives the fallback text.
 */
private void formatDate()
{
this.dateText = null;
if (baseValue >= 1 && baseValue <= 10)
  this.dateText = new StringBuffer().append("七月").append(numeralAt(baseValue)).append("日").toString();
else
  if (baseValue >= 11 && baseValue <= 19)
    this.dateText = new StringBuffer().append("七月十").append(numeralAt(baseValue - 10)).append("日").toString();
else
  if (baseValue >= 21 && baseValue <= 29)
    this.dateText = new StringBuffer().append("七月二十").append(numeralAt(baseValue - 20)).append("日").toString();
else
  if (baseValue == 20)
    this.dateText = "七月二十日";
else
  if (baseValue == 30)
    this.dateText = "七月三十日";
else
  if (baseValue == 31)
    this.dateText = "七月三十一日";
else
  if (baseValue == 51)
    this.dateText = "八月二十日";
else
  if (baseValue >= 32 && baseValue <= 41)
    this.dateText = new StringBuffer().append("八月").append(numeralAt(baseValue - 31)).append("日").toString();
else
  if (baseValue >= 42 && baseValue <= 50)
    this.dateText = new StringBuffer().append("八月十").append(numeralAt(baseValue - 41)).append("日").toString();
else
  if (baseValue >= 52 && baseValue <= 60)
    this.dateText = new StringBuffer().append("八月二十").append(numeralAt(baseValue - 51)).append("日").toString();
else
  if (baseValue == 61)
    this.dateText = "八月三十日";
else
  if (baseValue == 62)
    this.dateText = "八月三十一日";
else
  if (baseValue >= 63 && baseValue <= 72)
    this.dateText = new StringBuffer().append("九月").append(numeralAt(baseValue - 62)).append("日").toString();
else
  if (baseValue >= 73 && baseValue <= 81)
    this.dateText = new StringBuffer().append("九月十").append(numeralAt(baseValue - 72)).append("日").toString();
else
  if (baseValue == 82)
    this.dateText = "九月二十日";
else
  if (baseValue >= 83 && baseValue <= 91)
    this.dateText = new StringBuffer().append("九月二十").append(numeralAt(baseValue - 82)).append("日").toString();
else
  if (baseValue == 92)
    this.dateText = "九月三十日";
else
  this.dateText = "数月后";
}
private void selectDay()
{
if (activeIndex != -1 && attack != activeIndex) {
  if (cellImages[0] != null)
    cellImages[0] = null;
  if (cellImages[1] != null)
    cellImages[1] = null;
  this.attack = activeIndex;
  this.queueLoad(1, this.attack + 22);
  this.refreshEvents();
  }
}
/**
 * Returns the index-th character of hintText, counting from 1. An index of 0 or below throws, so
 * callers must never pass it.
 */
private final String numeralAt(int index)
{
  return this.hintText.substring(index - 1, index);
  }
private void moveCursor(int x, int y)
{
switch (x)
    {
  case -4:
    // Capped at 92, the last day formatDate still spells out. The -2 and -1 cases below step by
    // one with no cap.
    if (this.baseValue + 2 <= 92)
             {
      this.baseValue += 2;
      this.playerLevel = 4;
      this.retryCount = 1;
      }
    else
             {
      this.baseValue = 92;
      this.playerLevel = 4;
      this.retryCount = 1;
        }
    this.updateSprites();
    break;
  case -3:
    this.playerLevel = 9;
    break;
  case -2:
    this.baseValue++;
    this.playerLevel = 3;
    this.retryCount = 1;
    this.updateSprites();
    break;
  case -1:
    this.baseValue++;
    this.playerLevel = 4;
    this.retryCount = 1;
    this.updateSprites();
    break;
  case 0:
    // retryCount runs 1 to 8, then playerLevel advances. At playerLevel 11 both stop at their
    // maximum of 11 and 8.
    if (this.retryCount < 8)
             {
      this.retryCount++;
      }
    else
             {
      if (this.playerLevel < 11)
                 {
          this.playerLevel++;
          this.retryCount = 1;
          }
      else
                 {
          this.retryCount = 8;
            }
        }
    break;
  case 1:
    if (this.playerLevel + y <= 11)
             {
      this.playerLevel += y;
      }
    else
             {
      this.playerLevel = 11;
      this.retryCount = 8;
        }
    break;
}
}

public final void setCurrentPage(int page)
{
this.currentPage = page;
}
private void drawFilledBorder(Graphics graphics, int x, int y, int w, int h, int color)
{
graphics.setClip(0, 0, screenWidth, screenHeight);
switch (color)
  {
  case 0:
    graphics.setColor(0, 0, 0);
    break;
  case 1:
    graphics.setColor(204, 204, 204);
    break;
  case 2:
    graphics.setColor(239, 216, 171);
    break;
  }
graphics.fillRect(x, y, w, h);

// Side edges are drawn in 10-pixel steps with a short last piece. Example: h = 23 gives pieces at
// 0 and 10, then one 3 pixels high at 20; for h = 20 the last piece has no height and is skipped.
int limit = h / 10;
for (int i = limit; i >= 0; i--)
{
if (i == limit) 
{
if (h - i * 10 > 0) 
{
graphics.setClip(x - 5, y + i * 10, 5, h - i * 10);
// Drawing the tile 10 pixels further left means the 5-pixel clip shows its columns 10 to 15. The
// top and bottom edges take rows 10 to 15 the same way.
graphics.drawImage(tileImage, x - 5 - 10, y + i * 10, 0);
graphics.setClip(x + w, y + i * 10, 5, h - i * 10);
graphics.drawImage(tileImage, x + w - 10, y + i * 10, 0);
}
}
else {
graphics.setClip(x - 5, y + i * 10, 5, 10);
graphics.drawImage(tileImage, x - 5 - 10, y + i * 10, 0);
graphics.setClip(x + w, y + i * 10, 5, 10);
graphics.drawImage(tileImage, x + w - 10, y + i * 10, 0);
}
}
limit = w / 10;
for (int i = limit; i >= 0; i--)
{
if (i == limit) 
{
if (w - i * 10 > 0) 
{
graphics.setClip(x + i * 10, y - 5, w - i * 10, 5);
graphics.drawImage(tileImage, x + i * 10, y - 5 - 10, 0);
graphics.setClip(x + i * 10, y + h, w - i * 10, 5);
graphics.drawImage(tileImage, x + i * 10, y + h - 10, 0);
}
}
else {
graphics.setClip(x + i * 10, y - 5, 10, 5);
graphics.drawImage(tileImage, x + i * 10, y - 5 - 10, 0);
graphics.setClip(x + i * 10, y + h, 10, 5);
graphics.drawImage(tileImage, x + i * 10, y + h - 10, 0);
  }
}
// Corners come from the tile's 5-pixel cells at offsets 0 and 5.
graphics.setClip(x - 5, y - 5, 5, 5);
graphics.drawImage(tileImage, x - 5, y - 5, 0);
graphics.setClip(x - 5, y + h, 5, 5);
graphics.drawImage(tileImage, x - 5, y + h - 5, 0);
graphics.setClip(x + w, y - 5, 5, 5);
graphics.drawImage(tileImage, x + w - 5, y - 5, 0);
graphics.setClip(x + w, y + h, 5, 5);
graphics.drawImage(tileImage, x + w - 5, y + h - 5, 0);
// Restores the full-screen clip so later drawing is not cut to the last corner.
graphics.setClip(0, 0, screenWidth, screenHeight);
}
private void drawWrappedText(Graphics res, int startX, int startY, int textWidth, int maxRow)
{
int wordLength = 0;

int maxWidth = startX;
int curRow = 0, curCol = startX;
// A charIndex2 of -1 means start from the first character.
int wordStart = this.charIndex2, maxRowsToDraw;
maxRowsToDraw = maxRow;
String courtText = this.bodyText;

if (wordStart == -1)
  wordStart = 0;

res.setColor(0, 0, 0);

int i;
for (i = wordStart; i < courtText.length(); i++)
   {
   wordLength = 0;  
   // Wraps by the fixed charWidth, but the column then advances by each glyph's real width.
   if (curCol + this.charWidth > maxWidth + textWidth)
           { 
      curRow++;
      curCol = maxWidth;
      // Marks that this row was just opened, so a "\n0" right after an automatic wrap does not add
      // an empty row.
      wordLength = 1;  
      }

   // "\n" followed by a digit: 0 = line break, 1-6 = text colour
   int nl = courtText.indexOf("\n", i);
   while (nl >= 0)
    {
     if (nl == i)
      {
       i++;
       // The character after each "\n" must be a digit, or parseInt throws.
       switch (Integer.parseInt(courtText.substring(i, i + 1)))
                    {
          case 0:
            if (wordLength == 0)
                            { 
              curRow++;
              curCol = maxWidth;
              wordLength = 1;
  }
            break;
          case 1:
            res.setColor(0, 0, 0);
            break;
          case 2:
            res.setColor(255, 255, 255);
            break;
          case 3:
            res.setColor(255, 255, 0);
            break;
          case 4 :
            res.setColor(128,0,255);
            break;
          case 5 :
            res.setColor(0,64,128);
            break;
          case 6:
            res.setColor(0,0,255);
            break;
          }
       i++;
       nl = courtText.indexOf("\n", i);
      }
    else
            { 
       nl = -1;
       }
            }

   // Stops at maxRow or when a row would pass the screen bottom. Either way i is the first
   // character not drawn.
   if (curRow <= maxRowsToDraw)
      if (startY + (curRow + 1) * this.lineHeight <= screenHeight)
           {
       res.drawString(courtText.substring(i, i + 1), curCol, startY + curRow * this.lineHeight, 0);
       curCol += font.stringWidth(courtText.substring(i, i + 1));
       }
      else
           {
       break;
            }
    else
        break; 
   }
courtText = null;
// Where the next page resumes. It equals the text length when everything fit.
this.charPos= i;
return;
}


private void updateParticles()
{
for (int i = 0; i < auxTable.length; i++)
 {
     // Each entry counts 0, 1, 2 in column 2 and gets a new position on every third call.
     if (auxTable[i][2] < 2)
      {  
  auxTable[i][2]++;
      } 
     else 
      {  
  auxTable[i][2] = 0;
  auxTable[i][0] = randomRange(35);
  auxTable[i][1] = randomRange(35);
   }
 }

}
public final boolean saveGame() {
int save;
try {
 stats[18][0] = this.baseValue;
 stats[18][1] = this.playerLevel;
 stats[18][2] = this.retryCount;
 stats[18][3] = this.attack;
 stats[18][4] = this.bonusCount;
 
// stats[24] and stats[25] must have at least as many entries as cellStates and pairTable have
// rows.
for (int i = 0; i < cellStates.length; i++)
 {
     stats[24][i] = cellStates[i][0];
 }
for (int i = 0; i < pairTable.length; i++)
 {
     stats[25][i] = pairTable[i][0];
 }
 save = 0;
// Values are saved as three unsigned bytes, so -1 would not come back as -1. It is written as 255
// here and turned back after the write and in loadGame.
for (int i = 0; i < 5; i++)
 {
     if (stats[20][i] == -1)
         stats[20][i] = 255;// -1 is stored as 255
 }
 for (int j = 0; j < stats.length; j++)
  {  
   // Three bytes per value. Example: 10 rows of 5 values give a 150-byte record.
   save = save + stats[j].length * 3;
 }
 
        recordStore = RecordStore.openRecordStore("SuXiaoXiao", true);
        RecordEnumeration  re = recordStore.enumerateRecords(null, null, true);
        // The store keeps a single record. The old one is removed before the new one is added.
        if (re.hasNextElement())
        {
     int oldId = re.nextRecordId();
        recordStore.deleteRecord(oldId);
 }
           byte[] data = new byte[save];
           int n = 0;
          for (int j = 0; j < stats.length; j++)
             for (int k = 0; k < stats[j].length; k++)
                {
            // Low byte first. Each value must lie in 0 to 16777215 to load back unchanged.
            data[n] = (byte)(stats[j][k] & 0x000000FF);
            data[n + 1] = (byte)((stats[j][k] >> 8) & 0x000000FF);
            data[n + 2] = (byte)((stats[j][k] >> 16) & 0x000000FF);
            n = n + 3;
             }

        int recordId = recordStore.addRecord(data, 0, data.length);
        recordStore.setRecord(recordId, data, 0, data.length);

for (int i = 0; i < 5; i++)
  {
     if (stats[20][i] == 255)
         stats[20][i] = -1;
 }
 
 }
catch (RecordStoreException e) {          
 return true;}
           finally
          {
            if (recordStore != null)
            {
              try
              {
                recordStore.closeRecordStore();
                recordStore = null;
              }
              catch (RecordStoreException e) {}
            }
          }
 return true;
}

private int[][] loadTable(int id) {
try {
InputStream res = getClass().getResourceAsStream(new StringBuffer().append("/data/").append(String.valueOf(id)).append(".GSR").toString());
System.gc();
// Layout: one byte each for width and height, then width * height 16-bit little-endian values. A
// width of 0 yields null.
int w = res.read() & 0xff, h = res.read() & 0xff;
int table[][];
if (w > 0) 
{
table = new int[w][h];
for (int i = 0; i < w; i++)
for (int j = 0; j < h; j++) 
 {
table[i][j] = res.read() & 0xff;//通过AND操作屏蔽掉高位
table[i][j] += (res.read() & 0xff) << 8;
// Values over 60000 are read as negative. Example: 65535 becomes -1.
if (table[i][j] > 60000) {
table[i][j] = table[i][j] - 65536;
            }
        }
}
else {
table = null;
}
res.close();
res = null;
System.gc();
return table;
} catch (Exception e) {
e.printStackTrace();
}
return null;
}

private void loadPageTexts() {
try
{
InputStream res = getClass().getResourceAsStream("/0.GSP");
System.gc();
// A 16-bit little-endian count, then one 16-bit length per text, then the texts themselves.
int textCount = (res.read() & 0xff) + ((res.read() & 0xff) << 8);
itemNames = new String[textCount];
int[] textLength = new int[textCount];
for (int i = 0; i < textCount; i++)
 {
  textLength[i] = res.read() & 0xff;
  textLength[i] += (res.read() & 0xff) << 8;
 }
for (int i = 0; i < textCount; i++)
 {
byte[] text = new byte[textLength[i]];
res.read(text, 0, textLength[i]);
// Each blob is parsed with readUTF, so it must begin with its own big-endian length prefix.
readPageText(i, text);
 }
 res.close();
 res = null;
} 
catch (Exception e) {
e.printStackTrace();
}
System.gc();
}

private void loadDialog(int id) {
// Cleared first so a failed load never leaves the previous dialog's tables in place.
this.branchTable = null;
this.labels = null;
this.battleStats = null;
try {
InputStream res = getClass().getResourceAsStream(new StringBuffer().append("/dialog/").append(String.valueOf(id)).append(".GSD").toString());
System.gc();
// The dialog count is a single byte, so a dialog holds at most 255 texts.
int textCount = res.read() & 0xff;
this.labels = new String[textCount];
int[] textLength = new int[textCount];
for (int i = 0; i < textCount; i++)
   {
  textLength[i] = res.read() & 0xff;
  textLength[i] += (res.read() & 0xff) << 8;
 }
for (int i = 0; i < textCount; i++) 
 {
byte[] text = new byte[textLength[i]];
res.read(text, 0, textLength[i]);
readDialogText(i, text);
}
// Seven signed 16-bit values follow for each text.
this.branchTable = new int[textCount][7];
for (int i = 0; i < textCount; i++)
 {
for (int j = 0; j < 7; j++) 
  {
this.branchTable[i][j] = res.read() & 0xff;
this.branchTable[i][j] += (res.read() & 0xff) << 8;
if (this.branchTable[i][j] > 60000) 
             {
this.branchTable[i][j] = this.branchTable[i][j] - 65536;
         }
        }
}
// battleStats stays null when the row count is 0.
int row = res.read() & 0xff, col = res.read() & 0xff;
if (row > 0) {
this.battleStats = new int[row][col];
for (int i = 0; i < row; i++)
    {
for (int j = 0; j < col; j++)
  {
this.battleStats[i][j] = res.read() & 0xff;
this.battleStats[i][j] += (res.read() & 0xff) << 8;
 if (this.battleStats[i][j] > 60000) {
this.battleStats[i][j] = this.battleStats[i][j] - 65536;
                    }
                }
            }
        }
    res.close();
    res = null;
} catch (Exception e) {
    e.printStackTrace();
}
System.gc();
}

private void readDialogText(int i,byte[] r) throws IOException {
    ByteArrayInputStream bis = new ByteArrayInputStream(r);
    DataInputStream dis = new DataInputStream(bis);
 labels[i] = dis.readUTF();
    bis.close();
    bis = null;
    dis.close();
 dis = null;
 System.gc();
}
private void readPageText(int i,byte[] r) throws IOException {
    ByteArrayInputStream bis = new ByteArrayInputStream(r);
    DataInputStream dis = new DataInputStream(bis);
 itemNames[i] = dis.readUTF();
    bis.close();
    bis = null;
    dis.close();
 dis = null;
 System.gc();
}

private final void showBar(int t,int v)
{
// An out-of-range t is ignored. A bar already showing restarts at state 18, otherwise it starts at
// 20. Any v above 20 overrides both.
if (t < barTexts.length)
 {
         score = t;
         if (barState > 0)
             barState = 18;
         else
             barState = 20;
    if (v > 20)
           barState = v;
  }
}
private final void drawBar(Graphics g)
{
g.setFont(font);
g.setColor(0, 0, 0);
// Here 20 draws a quarter-height bar, 19 half height and 18 full height. States 1-17 draw the full
// bar with the text centred. States 0 and above 20 draw nothing.
switch (barState)
 {
   case 18:
     g.fillRect(0, 52, canvas.screenWidth, font.getHeight() + 12);
 break;
   case 19:
       g.fillRect(0, 52, canvas.screenWidth, (font.getHeight() + 12) >> 1);
 break;
   case 20:
     g.fillRect(0, 52, canvas.screenWidth, (font.getHeight() + 12) >> 2);
 break;
   default:
       if (barState > 0 && barState < 20)
            {
           g.fillRect(0, 52, canvas.screenWidth, font.getHeight() + 12);
           g.setColor(255, 255, 255);
        g.drawString(barTexts[score],(canvas.screenWidth - font.stringWidth(barTexts[score])) >> 1, 58, 0);          
               }
 break;
 }

}

private boolean loadGame()
{
    try
  {  
           recordStore = RecordStore.openRecordStore("SuXiaoXiao", false );
        
           RecordEnumeration  re = recordStore.enumerateRecords(null, null, true);
       if (re.hasNextElement())
       {
     int i = re.nextRecordId();
     byte[] data = recordStore.getRecord(i);
     int n = 0; 
        for (int m = 0; m < stats.length; m++)        
                      for (int q = 0; q < stats[m].length; q++)
                                {       
                        stats[m][q] = (data[n] & 0x000000FF) + ((data[n + 1] & 0x000000FF) << 8)  + ((data[n + 2] & 0x000000FF) << 16);
                          n = n + 3;
                             }
   this.baseValue = stats[18][0];
           this.playerLevel = stats[18][1];
           this.retryCount = stats[18][2];
           // Restored into activeIndex, not attack. selectDay copies it into attack whenever the
           // two differ.
           this.activeIndex = stats[18][3];
         this.bonusCount = stats[18][4];
    
         for (int i1 = 0; i1 < cellStates.length; i1++)
             
                  cellStates[i1][0] = stats[24][i1];
        
         for (int i2 = 0; i2 < pairTable.length; i2++)
         
                 pairTable[i2][0] = stats[25][i2];
     

         for (int i3 = 0; i3 < 5; i3++)
             if (stats[20][i3] == 255)
                 stats[20][i3] = -1;
         data = null;
         queueLoad(9, 0);
         return true;          
       }

   }
catch (RecordStoreException e) {           
                   return false;
                }
        finally
      {
        if (recordStore != null)
        {
          try
          {
            recordStore.closeRecordStore();
            recordStore = null;
          }
          catch (RecordStoreException e) {}
        }
      }  
       return false;
  }

}
