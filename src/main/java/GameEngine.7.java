import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class GameEngine 
{
	private GameCanvas canvas;
	private static int screenWidth;
	private static int screenHeight;
	private Image tileImage;
	private Image frameImage;
	private Image barImage;
	private Image bannerImage4;
	private int attack;
	private int playerLevel;
	private int baseValue;
	private int[][] activeTable;
	private static boolean fadeOut;
	private static int screenState2;
	private static int frameCount;
	private int currentIndex;
	private int[][] buttonRects;
	private int score;
	private int pointerX;
	private int pointerY;
	private int buttonFocus;
	private int command;
	private int menuLeft;
	private int activeIndex;
	private int buttonY;
	private int scrollTop; //first visible row of the list
	private int gridSize; //selected row of the list
	private int fadeHeight;
	private String hintText2;
	private int infoType;
	private String message;
	private boolean confirmed;
	private int[][] stats;
	private int[] battleState;
	private String codeText;
	private String bodyText;
	private int charPos;
	private int charIndex;
	private int charIndex2;
	private String[] descriptions10;
	private int[][] itemTable;
	private int[][] eventTable;
	private int[][] enemyTable;
	private int lineHeight;
	private int charWidth;
	private Font font;
	private int equipSlot;
	private int gold2;
	private int[] counters;
	private int barState;
	private int frameTick;
	private int bonusValue;
	private int charIndex3;
	private String amountLabel;
	private int amount;
	private int currentItemId;
	private int[] listIndices;
	private boolean exitFlag;
	private int cursorRow;
	private int[][] cellStates;
	private boolean actionPending;
	private boolean busy;
	
	
	
		private void handleSelect(boolean menu)
	{
		switch(command)
		{
			case 0://left
				switch(bonusValue)
				{		
					case 1:
						// Focus 0 is the amount row and 1 to 3 the buttons; in mode 1 left and
						// right cycle 1, 2, 3 with wrap, other modes only swap 1 and 3.
						if(buttonFocus==0)
						{
						}else if(buttonFocus==1)
						{
							buttonFocus=3;
						}else
						{
							buttonFocus=buttonFocus-1;
						}
						break;
					case 2://from store
						if(buttonFocus==0)
						{
							// Store purchases are capped at 50; other modes cap at the stack count
							// in stats[21].
							if(amount<50)
							amount=amount+1;
						}else if(buttonFocus==1)
						{
							buttonFocus=3;
						}else{
							if(buttonFocus==3)
							buttonFocus=1;
						}
						break;
					default:
						if(buttonFocus==0)
						{
							if(amount<(stats[21][listIndices[gridSize]*2+1]))
							amount=amount+1;
						}else if(buttonFocus==1)
						{
							buttonFocus=3;
						}else{
							if(buttonFocus==3)
							buttonFocus=1;
						}
						break;
				}
				break;
			case 1://right
				switch(bonusValue)
				{	
					case 1:
						if(buttonFocus==0)
						{
						}else if(buttonFocus==3)
						{
							buttonFocus=1;
						}else{
							buttonFocus=buttonFocus+1;
						}
						break;
						
					default:
						if(buttonFocus==0)
						{
							if(amount>1)
							amount=amount-1;
						}else if(buttonFocus==3)
						{
							buttonFocus=1;
						}else{
							if(buttonFocus==1)
							buttonFocus=3;
						}
						break;
				}
				break;
			case 2://up
			case 3://down
				// Up and down toggle between the amount row and button 3, only in modes 2 and 3.
				if(bonusValue==2||bonusValue==3)
				{
					if(buttonFocus==0)
					{
						buttonFocus=3;
					}else{
						buttonFocus=0;
					}
				}
				break;
			case 4://middle
				applyAction();
			break;
			case 5://return
				actionPending=false;
				break;
			default:
				if(menu==true) //pointer pressed on the dialog
				{
					// Dialog top is ((screenHeight-2)-3*lineHeight)>>1, since the shift binds
					// after the subtraction; the buttons sit in its third row. With height 320 and
					// lineHeight 20 the top is 129 and the button row spans 169..189.
					if(pointerY>=((screenHeight-2)-(3*(lineHeight))>>1)+2*lineHeight&&pointerY<=((screenHeight-2)-(3*(lineHeight))>>1)+3*lineHeight)
					{
						//a second press on the focused button applies it
						if(pointerX>=(((screenWidth)+(8*charWidth))>>1)-2*charWidth-2&&pointerX<=(((screenWidth)+(8*charWidth))>>1))
						{
							// A second press on the focused button applies it.
							if(buttonFocus==1)
							{
								applyAction();
							}else{
								buttonFocus=1;
							}
						}else if(pointerX>=(((screenWidth)-(2*charWidth))>>1)&&pointerX<=(((screenWidth)-(2*charWidth))>>1)+2*charWidth)
						{
							if(bonusValue==1)
							{
								if(buttonFocus==2)
								{
									applyAction();
								}else{
									buttonFocus=2;
								}
							}
						}else if(pointerX>=(((screenWidth)-(8*charWidth))>>1)+2&&pointerX<=(((screenWidth)-(8*charWidth))>>1)+2+(2*charWidth))
						{
							if(buttonFocus==3)
							{
								applyAction();
							}else{
								buttonFocus=3;
							}
						}
					}
					else if((bonusValue==2||bonusValue==3)&&pointerY>=((screenHeight-2)-(3*(lineHeight))>>1)+lineHeight&&pointerY<=((screenHeight-2)-(3*(lineHeight))>>1)+2*lineHeight)
					{
						// The - and + hot zones follow the rendered widths of amountLabel and the
						// amount, so they move as the number grows.
						if(pointerX>=(((screenWidth)-(8*charWidth))>>1)+4+(font.stringWidth(amountLabel))-2&&pointerX<=(((screenWidth)-(8*charWidth))>>1)+4+(font.stringWidth(amountLabel))+5)//press button -
						{
							if(amount>1)
							amount=amount-1;
						}
							
						if(pointerX>=(((screenWidth)-(8*charWidth))>>1)+12+(font.stringWidth(amountLabel))+(font.stringWidth(String.valueOf(amount)))-2&&pointerX<=(((screenWidth)-(8*charWidth))>>1)+12+(font.stringWidth(amountLabel))+(font.stringWidth(String.valueOf(amount)))+5)//press button +
						{
							if(bonusValue==2)//from store
							{
								if(amount<50)
								amount=amount+1;
							}else if(bonusValue==3)
							{
								if(amount<stats[21][(listIndices[gridSize])*2+1])
								amount=amount+1;
							}
						}
					}
				}
			break;
		}
	}
	
	
	private final void applyAction()
	{
		// Button 1 closes without change, button 2 discards amount items from the stack, button 3
		// performs the mode's action.
		switch(buttonFocus)
		{
			case 1:
				actionPending=false;
				break;
			case 2:
				stats[21][(listIndices[gridSize])*2+1]-=amount;
				actionPending=false;
				break;
			case 3:
				actionPending=false;
				switch(bonusValue)
				{
					case 0:
						stats[21][(listIndices[gridSize])*2+1]-=amount;
						break;
					case 1:
						// Item types other than 6, 7 and 8 only close the dialog; the stack count
						// stays.
						switch(itemTable[stats[21][(listIndices[gridSize])*2]][0])
						{
							case 6:
							case 8:
							{
								int attr=itemTable[stats[21][(listIndices[gridSize])*2]][3];
								int gain=itemTable[stats[21][(listIndices[gridSize])*2]][4];
								// stats[attr] holds current value in [0] and maximum in [1]; the
								// gain is clamped to the maximum, so current 80, max 100, gain 15,
								// amount 2 ends at 100, not 110.
								if(stats[attr][0]+amount*gain<=stats[attr][1])
								{
									stats[attr][0]+=amount*gain;
								}else
								{
									stats[attr][0]=stats[attr][1];
								}
								stats[21][(listIndices[gridSize])*2+1]-=amount;
								break;
							}
							case 7:
							{
								int attr=itemTable[stats[21][(listIndices[gridSize])*2]][3];
								int gain=itemTable[stats[21][(listIndices[gridSize])*2]][4];
								// This item type raises the maximum itself, with no clamp.
								stats[attr][1]+=amount*gain;
								stats[21][(listIndices[gridSize])*2+1]-=amount;
								break;
							}
						}
						break;
					case 2://buy
						// Buying indexes itemTable with listIndices directly, while the other
						// modes read the item id from the stats[21] pair; the total is checked
						// against stats[8][0], and gold is only taken if addEffect accepts the
						// items.
						if(itemTable[listIndices[gridSize]][2]*amount<=stats[8][0])
						{
							actionPending=false;
							if(addEffect(listIndices[gridSize],amount))
							{
								stats[8][0]-=itemTable[listIndices[gridSize]][2]*amount;
								showMessageById(17);
								message=new StringBuffer().append(canvas.getText(2,15)).append(String.valueOf(stats[8][0])).toString();
							}
						}else
						{
							showMessageById(19);
						}
						break;
					case 3://sell
						stats[21][2*(listIndices[gridSize])+1]-=amount;
						// Selling pays half the unit price, rounded down by the shift: a price of
						// 25 sold 3 times adds 12*3 = 36 to stats[8][0].
						stats[8][0]+=(itemTable[stats[21][2*(listIndices[gridSize])]][2]>>1)*amount;
						message=new StringBuffer().append(canvas.getText(2,15)).append(String.valueOf(stats[8][0])).toString();
						showMessageById(16);
						break;
					case 4:
					{
						int attr=itemTable[stats[21][(listIndices[gridSize])*2]][3];
						int gain=itemTable[stats[21][(listIndices[gridSize])*2]][4];
						String names=canvas.getText(1,3);
						if(stats[attr][0]+amount*gain<=stats[attr][1])
						{
							stats[attr][0]+=amount*gain;
						}else
						{
							stats[attr][0]=stats[attr][1];
						}
						// Each attribute name is two characters in that text, so attr selects
						// characters attr*2 to attr*2+1.
						showMessage(new StringBuffer().append(names.substring(attr*2,2*(attr+1))).append("增加").toString());
						queueLoad(4,gold2);
						stats[21][(listIndices[gridSize])*2+1]-=amount;
						break;
					}
				}
				break;
		}
	}
	
	
	private final void handleNavigate(boolean isStart)
	{
		switch(command)
		{
			case 2://up
				if(listIndices!=null)
				{
					switch(gold2)
					{
						// In equipment mode -1 is the extra row above the list, so up and down
						// cycle through length+1 positions.
						case 1:
							if(gridSize>-1)
							{
								gridSize=gridSize-1;
							}else
							{
								gridSize=listIndices.length-1;
							}
							break;
						default://list inventory
							if(gridSize==scrollTop)
							{
								if(gridSize>0) //only show 6 records
								{
									gridSize=gridSize-1;
									scrollTop=scrollTop-1;
								}
							}else
							{
								gridSize=gridSize-1;
							}
							break;
					}	
				}
				break;
			case 3://down
				if(listIndices!=null)
				{
					switch(gold2)
					{
						case 1:
							if(gridSize<listIndices.length-1)
							{
								gridSize=gridSize+1;
							}else
							{
								gridSize=-1;
							}
							break;
						default://list inventory
							if(gridSize-scrollTop==5) //only show 6 records
							{
								if(gridSize<listIndices.length-1)
								{
									gridSize=gridSize+1;
									scrollTop=scrollTop+1;
								}
							}else
							{
								if(gridSize<listIndices.length-1)
								{
									gridSize=gridSize+1;
								}
							}
							break;
					}
				}
				break;
			case 4://middle
				confirmSelection();
			break;
			case 5://return
				busy=false;
				break;
			default:
				if(isStart==true) //pointer pressed on the list
				{
					if(pointerX>=50&&pointerX<=screenWidth-50)
					{
						// The list panel top is (screenHeight-8*lineHeight+2)>>1 and row i starts
						// 2*lineHeight+2+i*lineHeight below it; a press outside the panel closes
						// the list.
						if(pointerY>=(((screenHeight-8*lineHeight+2)>>1))&&pointerY<=(((screenHeight-8*lineHeight+2)>>1)+8*lineHeight+7))
						{
							switch(gold2)
							{
								case 1://change equipment
									if(pointerY>=(((screenHeight-8*lineHeight+2)>>1))+lineHeight+2&&pointerY<=(((screenHeight-8*lineHeight+2)>>1)+2*lineHeight+2))
									{
										if(gridSize==-1)
										{
											confirmSelection();
										}else
										{
											gridSize=-1;
										}
										
									}else if(listIndices!=null)
									{
										for(int i=0;i<listIndices.length;i++)
										{
											if(pointerY>=((((screenHeight-8*lineHeight+2)>>1))+2*lineHeight+2+i*lineHeight)&&pointerY<=((((screenHeight-8*lineHeight+2)>>1))+3*lineHeight+2+i*lineHeight))
											{
												if(i==gridSize)
												{
													confirmSelection();
												}else
												{
													gridSize=i;
												}
												break;
											}
										}
									}
									break;
								default://show inventory
									if(listIndices!=null)
									{
										if(pointerX>=(screenWidth-50)-8&&pointerX<=screenWidth-50)//scroll bar
										{
											if(pointerY>=(((screenHeight-8*lineHeight+2)>>1)-6+2*lineHeight)&&pointerY<=(((screenHeight-8*lineHeight+2)>>1)+2+2*lineHeight))//arrow up
											{											
												if(scrollTop>0)
												{
													scrollTop=scrollTop-1;
													// Scrolling up can push the selection past the sixth
													// visible row, so it is pulled back inside.
													if(gridSize-scrollTop==6) //only show 6 records
													{
														gridSize=gridSize-1;
														
													}
												}
												break;
											}else if(pointerY>=(((screenHeight-8*lineHeight+2)>>1)+2+8*lineHeight)&&pointerY<=(((screenHeight-8*lineHeight+2)>>1)+2+8*lineHeight+8))//arrow down
											{												
												// Only scrolls while rows remain below the six
												// shown.
												if(scrollTop+6<listIndices.length)
												{
													scrollTop=scrollTop+1;
													if(gridSize<scrollTop)
													{
														gridSize=gridSize+1;
													}
												}
												break;
											}else if(pointerY<(((screenHeight-8*lineHeight+2)>>1)+2+8*lineHeight)&&pointerY>(((screenHeight-8*lineHeight+2)>>1)+2+2*lineHeight)) //slider
											{
												if(listIndices.length>6)
												{
													// Maps the press offset below the up arrow onto the
													// whole list: with 12 entries, lineHeight 20 and an
													// offset of 60, element is 12*60/120 = 6; that row
													// becomes both the selection and the first visible
													// row.
													int element=((listIndices.length*(pointerY-((screenHeight-8*lineHeight+2)>>1)-2*lineHeight-2))/(6*lineHeight));
														if(element>=0&&element<listIndices.length)
														{
															gridSize=element;
															scrollTop=element;
														}
												}
												break;
											}
											
										}else
										{
											for(int i=scrollTop;i<listIndices.length&&i-scrollTop<6;i++) //only show 6 records
											{
												if(pointerY>=(((screenHeight-8*lineHeight+2)>>1)+2*lineHeight+2+(i-scrollTop)*lineHeight)&&pointerY<=(((screenHeight-8*lineHeight+2)>>1)+3*lineHeight+2+(i-scrollTop)*lineHeight))
												{
													if(i==gridSize)
													{
														confirmSelection();
													}else{
														gridSize=i;
													}
													break;
												}
											}
										}
									}
									break;
							}
						}else{
							busy=false;
						}
					}else{
						busy=false;
					}
				}
			break;
		}
		
	}
	
	
	private final void confirmSelection()
	{
		switch(gold2)
		{
			case 1://change equipment
				if(gridSize==-1)
				{
					// The slot is cleared only when addEffect takes the item back, so a refused
					// unequip keeps it equipped.
					if(stats[20][equipSlot]>0)
					{
						if(addEffect(stats[20][equipSlot],1))
						{
							stats[20][equipSlot]=-1; //empty slot
							gridSize=-1;
							queueLoad(4,gold2);
						}	
							
					}else
					{
						showMessageById(13);
						busy=false;
					}
				}else{
					if(stats[21][(listIndices[gridSize])*2+1]>1) //more than one stacked in the backpack
					{
						if(stats[20][equipSlot]>=0)
						{
							addEffect(stats[20][equipSlot],1);
						}
						stats[20][equipSlot]=stats[21][(listIndices[gridSize])*2];
						stats[21][(listIndices[gridSize])*2+1]=stats[21][(listIndices[gridSize])*2+1]-1;//backpack minus 1
					}else
					{
						int equip=stats[20][equipSlot];
						stats[20][equipSlot]=stats[21][(listIndices[gridSize])*2];
						stats[21][(listIndices[gridSize])*2+1]=stats[21][(listIndices[gridSize])*2+1]-1;
						if(equip>=0)
						{
							addEffect(equip,1);	
						}
					}
					gridSize=-1;	
					queueLoad(4,gold2);
				}
				break;
			case 2:
				if(gridSize>=0)
				{
					showDialog(2,18);
				}
				break;
			case 3:
				if(gridSize>=0&&listIndices!=null)
				{
					if(stats[21][(listIndices[gridSize])*2+1]>0)
					{
						showDialog(3,14);
					}else
						showMessageById(3);
				}
				break;
			case 4:
				busy=false;
				screenState2=6;
				currentItemId=listIndices[gridSize];
				handleEvent(3);
				runScriptCommand();
				break;
			case 5:
				busy=false;
				screenState2=6;
				currentItemId=listIndices[gridSize];
				handleEvent(13);
				runScriptCommand();
				break;
			case 6:
				currentItemId=listIndices[gridSize];
				busy=false;
				// The cost drops by 5 for each unit in stats[16][id*2]: a base of 40 with 3 gives
				// 25. battleState[12] gets id+6 on success and 0 when stats[1][0] is too low.
				int price=itemTable[currentItemId+21][4];
				if(stats[1][0]<price-5*stats[16][(currentItemId)*2])
				{
					battleState[12]=0;
					showMessageById(8);
				}else{
					battleState[12]=currentItemId+6;
					stats[1][0]=stats[1][0]-(price-5*stats[16][(currentItemId)*2]);
				}
				break;
			case 7:
				if(gridSize>=0&&listIndices!=null)
				{
					showDialog(4,0);
				}
				break;
		}
	}
	
	
	private final void changeState(int code)
	{
		// State 6 is the default; several cases overwrite it.
		screenState2=6;
		switch(code)
		{			
			case 0:
			case 4:
			case 5:
			case 8:
			case 14:
				handleEvent(code);
				runScriptCommand();
				break;
			case 1://main menu
				screenState2=7;
				openMenu();
				break;
			case 3:
				cursorRow=0;
				screenState2=5;
				break;
			case 2:
				frameCount=2;
				break;
			case 6:
				if(playerLevel<9)
				{
					if(stats[17][11]<2)
					{
						showMessageById(9);
					}else if(baseValue<stats[19][0])
					{
						showMessageById(12);
					}else
					{
						// Below level 9 the step from stats[19][0] must be a multiple of 3: with
						// stats[19][0] at 10, baseValue 16 passes and 17 shows message 12. Level 9
						// and above skips every check.
						if(((baseValue-stats[19][0])%3==0))
						{
							if(playerLevel>=4&&playerLevel<=5)
							{
								activeIndex=7;
								moveCursor(0,0);
								formatTime();
								selectDay();	
								if(canTrigger(-1))
								{
									runScriptCommand();
								}else
								{
									currentIndex=findTriggerIndex();
								}
								fadeOut=true;
								fadeHeight=32;
								
							}else if(playerLevel<4)
							{
								showMessageById(10);
								
							}else
							{
								showMessageById(11);
							}
					
						}else{
							showMessageById(12);
						}
					}
				}else
				{
					activeIndex=7;
					moveCursor(0,0);
					formatTime();
					selectDay();	
					
					if(canTrigger(-1))
					{
						runScriptCommand();
					}else
					{
						currentIndex=findTriggerIndex();
					}
					fadeOut=true;
					fadeHeight=32;
				}
				break;
			case 7:
				handleEvent(code);
				runScriptCommand();
				break;
			case 9:
				gridSize=0;
				busy=true;
				message=null;
				message=new StringBuffer().append(canvas.getText(2,15)).append(String.valueOf(stats[8][0])).toString();
				queueLoad(4,2);
				screenState2=6;
				
				break;
			case 10:
				gridSize=0;
				busy=true;
				message=null;
				message=new StringBuffer().append(canvas.getText(2,15)).append(String.valueOf(stats[8][0])).toString();
				queueLoad(4,3);
				screenState2=6;
				
				break;
			case 16:
				if(canTrigger(code))
				{
					runScriptCommand();
				}else
				{
					handleEvent(code);
					runScriptCommand();
				}
				
				break;
			case 11:
				// canTrigger(11) is only called when baseValue is 92; if it then holds,
				// handleEvent is skipped, but the script always runs.
				if(baseValue==92&&canTrigger(11))
				{
				}else
				{
					handleEvent(code);
				}
				runScriptCommand();
				
				break;
			case 12:
				if(canTrigger(code))
				{
					
				}else
				{
					handleEvent(code);
				}
				
				runScriptCommand();
				
				break;			
			case 15:
				screenState2=6;
				gridSize=0;
				busy=true;
				message=null;
				message=canvas.getText(2,6);
				queueLoad(4,4);
				
				break;
			case 13:
				if(hasAnyStock())
				{
					equipSlot=1;
					gridSize=0;
					busy=true;
					message=null;
					message=canvas.getText(2,6);
					queueLoad(4,5);
					
				}else{
					showMessageById(7);
				}
				
				break;			
		}
		
		
		
	}
	
	
	private boolean hasAnyStock()
	{
		// Checks the even entries 0, 2, 4 and 6 of stats[16].
		for(int i=0;i<=3;i++)
		{
			if(stats[16][(i)*2]>0)
			{
				return true;
			}
		}
		return false;
	}
	
	
	
	
	private void openMenu()
	{
		barImage=null;
		// The previous attack value moves into activeIndex and attack is marked empty with -1.
		activeIndex=attack;
		attack=-1;
		cursorRow=1;
		infoType=1;
		queueLoad(5,7);
		queueLoad(6,12);
		confirmed=true;
		buildText();
		exitFlag=false;
		
	}
	
	
	private final void buildText()
	{
		hintText2=null;
		hintText2=new StringBuffer().append(codeText.substring(0,2)).append("(").append(String.valueOf(stats[15][0])).append("级)").toString();
		String data3=canvas.getText(1,3);
		StringBuffer sb=new StringBuffer("");
		charIndex2=-1;
		switch(infoType)
		{
			case 1:
				for(int i=2;i<9;i++)
				{						
					// Rows 2 to 8 are listed; row 8 shows only its current value, without a
					// maximum.
					sb.append("\n1").append(data3.substring(2*i,2*(i+1))).append(":\n4").append(stats[i][0]);
					if(i<8)
					{
						sb.append("/").append(stats[i][1]).append("\n0");
					}
				}
				bodyText=null;
				bodyText=new String(sb);
				confirmed=true;
				break;
			case 2:
				for(int i=0;i<=1;i++)
				{						
					sb.append("\n1").append(data3.substring(2*i,2*(i+1))).append(":\n4").append(stats[i][0]).append("/").append(stats[i][1]).append("\n0");
				}
				// The cursor is forced into rows 10..14, the range this page lists.
				if(cursorRow<10||cursorRow>14)
				{
					cursorRow=10;
				}
				
				for(int i=10;i<=14;i++)
				{
					sb.append("\n1").append(data3.substring(2*i,2*(i+1))).append(":");
					if(i<14)
					{
						sb.append("\n4").append(stats[i][0]).append("\n0");
					}else
					{
						sb.append("\n5").append(stats[i][0]);
					}
					
				}
				bodyText=null;
				bodyText=new String(sb);
				break;
			case 3:
				descriptions10=null;
				queueLoad(4,0);
				break;
			case 4:
				bodyText=null;
				buttonRects=(int[][])null;
				buttonRects=loadTable(0);
				cursorRow=0;
				break;
			case 5:
				descriptions10=null;
				queueLoad(4,5);
				break;
		}
		sb=null;
			
	}
	private final void refreshHotspots()
	{
		for(int i=0;i<activeTable.length;i++)
		{
			// Only states 1 and 3 are re-evaluated, and both end up as 1 or 0.
			if(activeTable[i][0]==3||activeTable[i][0]==1)
			{
				if(matchesEvent(activeTable[i][1]))
				{
					activeTable[i][0]=1;
				}else{
					activeTable[i][0]=0;
				}
			}
		}
	}
	
	private final void updateSprites()
	{
		for(int i=0;i<cellStates.length;i++)
		{
			// Values above 6 count down once per call and 6 resets to 0, so 9 becomes 8, 7, 6, 0
			// over four calls; 1 to 5 stay as they are.
			if(cellStates[i][0]>6)
			{
				cellStates[i][0]--;
			}else if(cellStates[i][0]==6)
			{
				cellStates[i][0]=0;
			}
		}
	}
	
	
	
	
	public final void handlePointer() 
	{
		for(int j=0;j<activeTable.length;j++)
		{
			if(activeTable[j][0]==1)
			{
				// Hit boxes are widened by 5 pixels on every side; the first matching entry in
				// activeTable wins and the method returns.
				if(pointerX+5>=cellStates[(activeTable[j][1])][2]&&pointerX-5<=cellStates[(activeTable[j][1])][2]+activeTable[j][2]&&pointerY+5>=cellStates[(activeTable[j][1])][3]&&pointerY-5<=cellStates[(activeTable[j][1])][3]+activeTable[j][3])
				{
					currentIndex=activeTable[j][1];
					// The cell's [4] value picks the next state: 1 stays active, 2 becomes 3,
					// anything else disables the hotspot.
					if(cellStates[(activeTable[j][1])][4]==1)
					{
						activeTable[j][0]=1;
					}else if(cellStates[(activeTable[j][1])][4]==2)
					{
						activeTable[j][0]=3;
					}else{
						activeTable[j][0]=0;
					}
					applyStage();
					runScriptCommand();
					return;
				}
			}
		}
		// Fixed screen coordinates, not scaled from screenWidth or screenHeight.
		if(pointerX>=187&&pointerX<=218&&pointerY>=262&&pointerY<=299) //fixed button area
		{
			cursorRow=0;
			updateParticles();
			screenState2=4;
			return;
		}
		showMessageById(21);
	}
	
	
	private final void drawBackground(Graphics g)
	{
		int bottomHeight=(2*lineHeight+15);
		int columnWidth=130;
		// Horizontal 10x5 tiles span from x=45 across screenWidth-50; 13 vertical 5x10 tiles
		// follow at x=45.
		int columns=(screenWidth-50)/10;
		for(int i=0;i<columns;i++)
		{
			drawClipped(tileImage,0,10,10,5,45+i*10,(screenHeight-bottomHeight-76));
		}
		int rows=columnWidth/10;
		for(int j=0;j<rows;j++)
		{
			drawClipped(tileImage,10,0,5,10,45,65+j*10+52);
		}
		
		
    }
	
	
	private final void drawClipped(Image image,int x,int y,int width, int height, int destX,int destY) {
        // The source offset is subtracted so that region (x, y) lands at the destination; the clip
        // is then reset to the full screen, not to any earlier clip.
        canvas.graphics.setClip(destX, destY, width, height);
        canvas.graphics.drawImage(image, destX - x, destY - y, 0);
        canvas.graphics.setClip(0, 0, screenWidth, screenHeight);
        
    }
    
	
	public final void drawIcon(Graphics g,int x,int y)
	{
		canvas.drawImagePart(tileImage,0,20,30,9,0,x,y);	
	}

	
}
