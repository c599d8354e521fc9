package fenleria;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas  implements Runnable {
	
	int lineHeight;
	private Image cursorImage;
	private Image cursorImage2;
	private Image arrowImage;
	private Image laolaoSheet;
	private Image buttonImage;
	private Image panelImage;
	private Image frameImage;
	private Image iconImage;
	private Image backgroundImage;
	private Image dialogImage;
	private boolean autoAdvance;
	private boolean inMap;
	private boolean isPortalActive;
	private boolean arcVisible;
	private int arcPhase;
	static int gameState = 1;
	Entity[] heroes;
	Entity[] enemies;
	Entity[] allies;
	private boolean fadeIn;
	private int fadeTimer;
	int menuIndex;
	private boolean showingRest;
	private int pageIndex;
	private boolean pageDone;
	private int branchChoice;
	Sprite[] sprites;
	static int[] layoutCoords = {77, 180, 50, 212, 50, 151};
	int[] partySlots = new int[3];
	int stepCount;
	private int command;
	private int animFrame;
	private boolean advanced;
	private static int chapterIndex;
	private String[] commands;
	private int phase;
	private boolean actionPending;
	private static int mapId;
	private int actionType;
	private boolean actionPending2;
	private int arcX;
	private int arcY;
	private int mapId2;
	private int cameraX;
	private int cameraY;
	private boolean levelDone;
	private int cameraLocked;
	static int screenWidth;
	static int screenHeight;
	/**
	 * Pixel size of one map tile. Script positions are multiplied by it.
	 */
	private static byte tileSize = 16;
	boolean confirmKeyHeld;
	private boolean canAct = true;
	private String[] dialogLines;
	private int dialogIndex;
	private CombatStats[] actors;
	private static int actorCount;
	private boolean actionQueued;
	private int repeatCount;
	private int lastLineCount;
	/**
	 * A frame counter shared by the wait, fade and shake opcodes. Each resets it to 0 when it
	 * finishes.
	 */
	private int frameCount;
	private int eventIndex = -1;
	
	/**
	 * Runs one frame of the story script. commands is a token stream and animFrame is its read
	 * cursor. When advanced is set, the next opcode is read; until then the current opcode is
	 * repeated every frame.
	 */
	private void runCommand(Graphics g) {
		if (advanced) {
			try {
				// animFrame is incremented before the parse or array access can throw. A bad or
				// missing token is therefore still skipped, and command keeps its previous value.
				command = Integer.parseInt(commands[animFrame++]);
			} catch (final Exception e) {
				System.out.println("command=" + e);
			}
			System.out.println("command=" + command);
			advanced = false;
		}
		switch (command) {
		case 1:
			actionPending = true;
			paintMessage(g);
			if (confirmKeyHeld) {
				confirmKeyHeld = false;
				if (actionPending) {
					actionPending = false;
					boolean advance = false;
					// Only the last two-line group of a message can trigger nextTurn. The right
					// side equals (lastLineCount - 1) / 2 for positive counts: 5 or 6 lines give
					// 2, and 4 lines give 1. Earlier groups always go to advanceRepeat.
					if (repeatCount == (lastLineCount % 2 == 0 ? lastLineCount - 1 : lastLineCount) / 2) {
						// Lists the dialogIndex values per chapter where confirm calls nextTurn. A
						// chapter not listed here never does.
						switch (chapterIndex) {
						case 1:
							if (dialogIndex == 1 || dialogIndex == 5 || dialogIndex == 7 || dialogIndex == 15) {
								advance = true;
							}
							break;
						case 2:
							if (dialogIndex == 0 || dialogIndex == 12) {
								advance = true;
							}
							break;
						case 3:
							if (dialogIndex == 0 || dialogIndex == 2 || dialogIndex == 6 || dialogIndex == 9) {
								advance = true;
							}
							break;
						case 4:
							if (dialogIndex == 1 || dialogIndex == 4) {
								advance = true;
							}
							break;
						case 5:
							if (dialogIndex == 0 || dialogIndex == 1 || dialogIndex == 5 || dialogIndex == 7
									|| dialogIndex == 8 || dialogIndex == 10 || dialogIndex == 12) {
								advance = true;
							}
							break;
						case 6:
							if (dialogIndex == 0 || dialogIndex == 3 || dialogIndex == 4 || dialogIndex == 8
									|| dialogIndex == 11 || dialogIndex == 13) {
								advance = true;
							}
							break;
						case 7:
							if (dialogIndex == 0 || dialogIndex == 8 || dialogIndex == 9 || dialogIndex == 14
									|| dialogIndex == 15 || dialogIndex == 16 || dialogIndex == 17) {
								advance = true;
							}
							break;
						case 8:
							if (dialogIndex == 0 || dialogIndex == 3 || dialogIndex == 5 || dialogIndex == 6
									|| dialogIndex == 7) {
								advance = true;
							}
							break;
						case 9:
							if (dialogIndex == 0 || dialogIndex == 2 || dialogIndex == 3 || dialogIndex == 5) {
								advance = true;
							}
							break;
						case 10:
							if (dialogIndex == 1 || dialogIndex == 2 || dialogIndex == 5 || dialogIndex == 12
									|| dialogIndex == 14) {
								advance = true;
							}
							break;
						case 11:
							if (dialogIndex == 2 || dialogIndex == 3) {
								advance = true;
							}
							break;
						case 12:
							if (dialogIndex == 5 || dialogIndex == 4) {
								advance = true;
							}
							break;
						case 13:
							if (dialogIndex == 1 || dialogIndex == 2) {
								advance = true;
							}
							break;
						case 14:
							if (dialogIndex == 5 || dialogIndex == 8 || dialogIndex == 9 || dialogIndex == 12
									|| dialogIndex == 16 || dialogIndex == 18
									|| dialogIndex == 21 || dialogIndex == 22
									|| dialogIndex == 25 || dialogIndex == 28
									|| dialogIndex == 32 || dialogIndex == 33
									|| dialogIndex == 34 || dialogIndex == 35
									|| dialogIndex == 40 || dialogIndex == 41
									|| dialogIndex == 42 || dialogIndex == 43
									|| dialogIndex == 44) {
								advance = true;
							}
							break;
						case 15:
							if (dialogIndex == 11 || dialogIndex == 12
									|| dialogIndex == 13) {
								advance = true;
							}
							break;
						case 16:
							if (dialogIndex == 0 || dialogIndex == 3
									|| dialogIndex == 4 || dialogIndex == 6
									|| dialogIndex == 7 || dialogIndex == 8
									|| dialogIndex == 12 || dialogIndex == 13
									|| dialogIndex == 15 || dialogIndex == 20
									|| dialogIndex == 27 || dialogIndex == 33) {
								advance = true;
							}
							break;
						case 17:
							if (dialogIndex == 0 || dialogIndex == 1
									|| dialogIndex == 2 || dialogIndex == 3
									|| dialogIndex == 6 || dialogIndex == 7
									|| dialogIndex == 11 || dialogIndex == 16
									|| dialogIndex == 18 ||

									dialogIndex == 23 || dialogIndex == 26
									|| dialogIndex == 27 || dialogIndex == 28
									|| dialogIndex == 29 || dialogIndex == 30
									|| dialogIndex == 32 || dialogIndex == 34
									|| dialogIndex == 36 || dialogIndex == 37
									|| dialogIndex == 38 || dialogIndex == 40
									|| dialogIndex == 41 || dialogIndex == 42

									|| dialogIndex == 43 || dialogIndex == 44
									|| dialogIndex == 48 || dialogIndex == 49
									|| dialogIndex == 53 || dialogIndex == 56
									|| dialogIndex == 58 || dialogIndex == 60
									|| dialogIndex == 67 || dialogIndex == 70) {
								advance = true;
							}
							break;
						case 18:
							if (dialogIndex == 0) {
								advance = true;
							}
							break;
						case 19:
							if (dialogIndex == 0 || dialogIndex == 2
									|| dialogIndex == 5 || dialogIndex == 6
									|| dialogIndex == 8 || dialogIndex == 10
									|| dialogIndex == 11 || dialogIndex == 13
									|| dialogIndex == 17) {
								advance = true;
							}
							break;
						case 20:
							if (dialogIndex == 1) {
								advance = true;
							}
							break;
						case 21:
							if (dialogIndex == 0) {
								advance = true;
							}
							break;
						case 22:
							if (dialogIndex == 4 || dialogIndex == 6) {
								advance = true;
							}
							break;
						case 23:
							if (dialogIndex == 6) {
								advance = true;
							}
							break;
						case 24:
							if (dialogIndex == 0 || dialogIndex == 1
									|| dialogIndex == 2 || dialogIndex == 3
									|| dialogIndex == 6 || dialogIndex == 7
									|| dialogIndex == 12 || dialogIndex == 15
									|| dialogIndex == 21 || dialogIndex == 22
									|| dialogIndex == 25 || dialogIndex == 27
									|| dialogIndex == 28 || dialogIndex == 29
									|| dialogIndex == 30) {
								advance = true;
							}
							break;
						case 25:
							if (dialogIndex == 4 || dialogIndex == 6) {
								advance = true;
							}
							break;
						case 26:
							if (dialogIndex == 2 || dialogIndex == 4
									|| dialogIndex == 6 || dialogIndex == 8
									|| dialogIndex == 9) {
								advance = true;
							}
							break;
						case 27:
							if (dialogIndex == 1) {
								advance = true;
							}
							break;
						case 28:
							if (dialogIndex == 0 || dialogIndex == 1
									|| dialogIndex == 5 || dialogIndex == 8
									|| dialogIndex == 10) {
								advance = true;
							}
							break;
						case 29:
							if (dialogIndex == 5 || dialogIndex == 7
									|| dialogIndex == 9) {
								advance = true;
							}
							break;
						case 30:
							if (dialogIndex == 0 || dialogIndex == 3
									|| dialogIndex == 4 || dialogIndex == 7
									|| dialogIndex == 16 || dialogIndex == 19
									|| dialogIndex == 20 || dialogIndex == 22
									|| dialogIndex == 26 || dialogIndex == 28
									|| dialogIndex == 30 || dialogIndex == 31
									|| dialogIndex == 35 || dialogIndex == 39
									|| dialogIndex == 42 || dialogIndex == 44
									|| dialogIndex == 46 || dialogIndex == 47) {
								advance = true;
							}
							break;
						case 31:
							if (dialogIndex == 9 || dialogIndex == 10
									|| dialogIndex == 12) {
								advance = true;
							}
							break;
						case 32:
							if (dialogIndex == 0 || dialogIndex == 3) {
								advance = true;
							}
							break;
						case 33:
							if (dialogIndex == 1 || dialogIndex == 3
									|| dialogIndex == 6 || dialogIndex == 7
									|| dialogIndex == 18 || dialogIndex == 19
									|| dialogIndex == 22 || dialogIndex == 24
									|| dialogIndex == 25 || dialogIndex == 27
									|| dialogIndex == 30 || dialogIndex == 31
									|| dialogIndex == 32) {
								advance = true;
							}
							break;
						case 34:
							if (dialogIndex == 3 || dialogIndex == 7
									|| dialogIndex == 8 || dialogIndex == 9
									|| dialogIndex == 10 || dialogIndex == 11
									|| dialogIndex == 12 || dialogIndex == 14) {
								advance = true;
							}
							break;
						case 35:
							if (dialogIndex == 7 || dialogIndex == 8
									|| dialogIndex == 12) {
								advance = true;
							}
							break;
						}
					}
					if (advance) {
						nextTurn();
					} else {
						advanceRepeat();
					}
				}
			}
			break;
		case 2:
			try {
				actorCount = Integer.parseInt(commands[animFrame++]);
			} catch (final Exception e) {
				System.out.println("NPC" + e);
			}
			// If the count token fails to parse, the previous actorCount is reused. An exception
			// inside the loop leaves the remaining actors null and their tokens unread.
			actors = new CombatStats[actorCount];
			int idx = 0;
			try {
				for (; idx < actorCount; ++idx) {
					actors[idx] = new CombatStats();
					actors[idx].y = Integer.parseInt(commands[animFrame++]);

					// Called after y is read and before the other four fields.
					loadActorImages(idx);

					// Each actor takes five tokens in order: y, a tile value stored in level, a
					// tile value stored in experience, x, and direction. For example, tile 3 gives
					// level 3*16+8 = 56 and experience 48. Only level gets the +8.
					actors[idx].level = Integer
							.parseInt(commands[animFrame++]) * tileSize + 8;
					actors[idx].experience = Integer
							.parseInt(commands[animFrame++]) * tileSize;
					actors[idx].x = Integer.parseInt(commands[animFrame++]);
					actors[idx].direction = Integer
							.parseInt(commands[animFrame++]);
				}
			} catch (final Exception e) {
				System.out.println("NPC1=" + e);
			}
			inMap = true;
			if (chapterIndex == 1) {
				autoAdvance = true;
			}
			if (chapterIndex == 12) {
				isPortalActive = false;
			}
			levelDone = true;
			advanced = true;
			break;
		case 3:
			advanceActor(1, Integer.parseInt(commands[animFrame]), Integer
					.parseInt(commands[animFrame + 1]), 2);
			break;
		case 4:
			try {
				dialogImage = ResourceLoader.instance.loadImage("/png/face.png");
			} catch (final Exception e) {
				System.out.println("face");
			}
			advanced = true;
			break;
		case 5:
			// Camera targets in script tokens are in tiles; the camera itself is in pixels.
			cameraX = Integer.parseInt(commands[animFrame++]) * tileSize;
			cameraY = Integer.parseInt(commands[animFrame++]) * tileSize;
			advanced = true;
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			break;
		case 6:
			drawEffect(g, -1);
			break;
		case 7:
			Integer.parseInt(commands[animFrame]);
			// Takes three tokens: actor index, x, direction.
			actors[Integer.parseInt(commands[animFrame])].x = Integer
					.parseInt(commands[animFrame + 1]);
			actors[Integer.parseInt(commands[animFrame])].direction = Integer
					.parseInt(commands[animFrame + 2]);
			animFrame += 3;
			advanced = true;
			break;
		case 8:
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			frameCount += 1;
			// Holds a black screen for 11 calls before switching maps. Actors and images are
			// released before mapId2 is set and startChapter and loadLevelAssets run.
			if (frameCount > 10) {
				frameCount = 0;
				actors = null;
				releaseImages2();
				releaseImages();
				inMap = false;
				mapId2 = Integer.parseInt(commands[animFrame]);
				startChapter();
				loadLevelAssets();
				advanced = true;
			} else {
				// Returning here also skips the arc drawing at the end of this method. Case 16
				// breaks instead.
				return;
			}
			break;
		case 9:
			resetStory();
			break;
		case 10:
			mapId = Integer.parseInt(commands[animFrame++]);
			advanced = true;
			break;
		case 12:
			actionQueued = true;
			paintMessage(g);
			if (confirmKeyHeld) {
				confirmKeyHeld = false;
				if (actionQueued) {
					actionQueued = false;
					boolean advance = false;
					// Same last-group rule as opcode 1. Here the lines that call nextTurn are
					// picked by mapId, then mapId2, then eventIndex. Any combination not listed
					// always goes to advanceRepeat.
					if (repeatCount == (lastLineCount % 2 == 0 ? lastLineCount - 1 : lastLineCount) / 2) {
						switch (mapId) {
						case 1:
							switch (mapId2) {
							case 1:
								if (dialogIndex == 5 || dialogIndex == 7) {
									advance = true;
								}
								break;
							case 8:
								switch (eventIndex) {
								case 101:
									if (dialogIndex == 0) {
										advance = true;
									}
									break;
								case 102:
									if (dialogIndex == 0) {
										advance = true;
									}
									break;
								}
								break;
							case 10:
								switch (eventIndex) {
								case 9:
									if (dialogIndex == 1 || dialogIndex == 3
											|| dialogIndex == 5 || dialogIndex == 9) {
										advance = true;
									}
									break;
								case 10:
									if (dialogIndex == 0) {
										advance = true;
									}
									break;
								case 11:
									if (dialogIndex == 9 || dialogIndex == 13
											|| dialogIndex == 14 || dialogIndex == 15) {
										advance = true;
									}
									break;
								case 12:
									if (dialogIndex == 2 || dialogIndex == 3) {
										advance = true;
									}
									break;
								case 13:
									if (dialogIndex == 0 || dialogIndex == 2
											|| dialogIndex == 8 || dialogIndex == 9
											|| dialogIndex == 13 || dialogIndex == 21
											|| dialogIndex == 23) {
										advance = true;
									}
									break;
								case 14:
									if (dialogIndex == 2 || dialogIndex == 4
											|| dialogIndex == 6) {
										advance = true;
									}
									break;
								case 15:
									if (dialogIndex == 0 || dialogIndex == 2
											|| dialogIndex == 3) {
										advance = true;
									}
									break;
								}
								break;
							}
							break;
						case 2:
							switch (mapId2) {
							case 10:
								switch (eventIndex) {
								case 10:
									if (dialogIndex == 19
											|| dialogIndex == 20
											|| dialogIndex == 25
											|| dialogIndex == 26) {
										advance = true;
									}
									break;
								case 15:
									if (dialogIndex == 12 || dialogIndex == 16
											|| dialogIndex == 23
											|| dialogIndex == 24) {
										advance = true;
									}
									break;
								case 19:
									if (dialogIndex == 0 || dialogIndex == 4
											|| dialogIndex == 6) {
										advance = true;
									}
									break;
								case 17:
									if (dialogIndex == 0 || dialogIndex == 1
											|| dialogIndex == 2) {
										advance = true;
									}
									break;
								case 16:
									if (dialogIndex == 0 || dialogIndex == 1
											|| dialogIndex == 2) {
										advance = true;
									}
									break;
								case 14:
									if (dialogIndex == 3) {
										advance = true;
									}
									break;
								case 18:
									// falls through to the event-15 lines when not line 6
									if (dialogIndex == 6 || dialogIndex == 12
											|| dialogIndex == 16
											|| dialogIndex == 23
											|| dialogIndex == 24) {
										advance = true;
									}
									break;
								case 11:
									if (dialogIndex == 0) {
										advance = true;
									}
									break;
								}
								break;
							}
							break;
						case 3:
							switch (mapId2) {
							case 2:
								switch (eventIndex) {
								case 0:
									if (dialogIndex == 0 || dialogIndex == 1) {
										advance = true;
									}
									break;
								}
								break;
							case 10:
								switch (eventIndex) {
								case 14:
									if (dialogIndex == 1) {
										advance = true;
									}
									break;
								case 9:
									if (dialogIndex == 0 || dialogIndex == 2
											|| dialogIndex == 4) {
										advance = true;
									}
									break;
								case 10:
									if (dialogIndex == 0) {
										advance = true;
									}
									break;
								case 11:
									if (dialogIndex == 0) {
										advance = true;
									}
									break;
								case 15:
									if (dialogIndex == 3 || dialogIndex == 5) {
										advance = true;
									}
									break;
								}
								break;
							case 13:
								switch (eventIndex) {
								case 105:
									if (dialogIndex == 0) {
										advance = true;
									}
									break;
								}
								break;
							case 15:
								switch (eventIndex) {
								case 103:
									if (dialogIndex == 0) {
										advance = true;
									}
									break;
								case 10:
									if (dialogIndex == 0) {
										advance = true;
									}
									break;
								case 11:
									if (dialogIndex == 0) {
										advance = true;
									}
									break;
								case 104:
									if (dialogIndex == 0) {
										advance = true;
									}
									break;
								}
								break;
							case 14:
								switch (eventIndex) {
								case 106:
									if (dialogIndex == 0) {
										advance = true;
									}
									break;
								}
								break;
							}
							break;
						case 4:
							switch (mapId2) {
							case 5:
								switch (eventIndex) {
								case 1:
								case 2:
									if (dialogIndex == 1 || dialogIndex == 5
											|| dialogIndex == 8 || dialogIndex == 9
											|| dialogIndex == 11 || dialogIndex == 12
											|| dialogIndex == 14 || dialogIndex == 20) {
										advance = true;
									}
									break;
								}
								break;
							case 16:
								switch (eventIndex) {
								case 10:
									if (dialogIndex == 2 || dialogIndex == 3) {
										advance = true;
									}
									break;
								case 21:
									if (dialogIndex == 3 || dialogIndex == 13
											|| dialogIndex == 14
											|| dialogIndex == 30
											|| dialogIndex == 32) {
										advance = true;
									}
									break;
								case 22:
									if (dialogIndex == 0
											|| dialogIndex == 13
											|| dialogIndex == 14
											|| dialogIndex == 15) {
										advance = true;
									}
									break;
								case 24:
									if (dialogIndex == 9 || dialogIndex == 14
											|| dialogIndex == 15
											|| dialogIndex == 12
											|| dialogIndex == 11
											|| dialogIndex == 10) {
										advance = true;
									}
									break;
								case 23:
									if (dialogIndex == 11 || dialogIndex == 12
											|| dialogIndex == 24
											|| dialogIndex == 26) {
										advance = true;
									}
									break;
								case 25:
									if (dialogIndex == 4 || dialogIndex == 5
											|| dialogIndex == 10
											|| dialogIndex == 11
											|| dialogIndex == 15
											|| dialogIndex == 17
											|| dialogIndex == 18) {
										advance = true;
									}
									break;
								case 26:
									if (dialogIndex == 12 || dialogIndex == 15
											|| dialogIndex == 28
											|| dialogIndex == 29) {
										advance = true;
									}
									break;
								case 20:
									if (dialogIndex == 0) {
										advance = true;
									}
									break;
								case 11:
									if (dialogIndex == 4 || dialogIndex == 5) {
										advance = true;
									}
									break;
								case 2:
								case 1:
									if (dialogIndex == 7 || dialogIndex == 9
											|| dialogIndex == 13
											|| dialogIndex == 17
											|| dialogIndex == 18) {
										advance = true;
									}
									break;
								}
								break;
							}
							break;
						}
					}
					if (advance) {
						nextTurn();
					} else {
						advanceRepeat();
					}
				}
			}
			break;
		case 13:
			handleKeyInput();
			// -1 matches no event entry in the opcode 12 tables.
			eventIndex = -1;
			actionQueued = false;
			canAct = true;
			phase = 0;
			break;
		case 14:
			drawEffect(g, 0);
			break;
		case 15:
			advanced = true;
			break;
		case 16:
			frameCount += 1;
			// A plain wait of 11 frames that uses the shared frameCount.
			if (frameCount > 10) {
				frameCount = 0;
			} else {
				break;
			}
			advanced = true;
			break;
		case 17:
			// The token selects the pan direction: 0 increases x, 1 decreases x, 2 increases y, 3
			// decreases y. The camera moves 2 px per frame toward a tile target, and the two
			// tokens are consumed only on arrival. Any other direction matches no case, so the
			// command repeats forever.
			switch (Integer.parseInt(commands[animFrame])) {
			case 0:
				if (cameraX < Integer.parseInt(commands[animFrame + 1]) * tileSize) {
					cameraX += 2;
				} else {
					advanced = true;
					animFrame += 2;
				}
				break;
			case 1:
				if (cameraX > Integer.parseInt(commands[animFrame + 1]) * tileSize) {
					cameraX -= 2;
				} else {
					advanced = true;
					animFrame += 2;
				}
				break;
			case 2:
				if (cameraY < Integer.parseInt(commands[animFrame + 1]) * tileSize) {
					cameraY += 2;
				} else {
					advanced = true;
					animFrame += 2;
				}
				break;
			case 3:
				if (cameraY > Integer.parseInt(commands[animFrame + 1]) * tileSize) {
					cameraY -= 2;
				} else {
					advanced = true;
					animFrame += 2;
				}
				break;
			}
			break;
		case 18:
			cameraLocked = Integer.parseInt(commands[animFrame++]);
			advanced = true;
			break;
		case 19:
			actors[Integer.parseInt(commands[animFrame])].level = Integer
					.parseInt(commands[animFrame + 1]) * tileSize + 8;
			actors[Integer.parseInt(commands[animFrame])].experience = Integer
					.parseInt(commands[animFrame + 2]) * tileSize;
			animFrame += 3;
			advanced = true;
			break;
		case 20:
			arcX = Integer.parseInt(commands[animFrame++]) * tileSize;
			arcY = Integer.parseInt(commands[animFrame++]) * tileSize;
			arcVisible = true;
			arcPhase = Integer.parseInt(commands[animFrame++]);
			advanced = true;
			break;
		case 21:
			// arcPhase carries over between commands, so each 21 command plays the next leg of the
			// path. Each leg sets advanced when it ends.
			switch (arcPhase) {
			case 0:
				// Moves right 2 px per frame up to 37 tiles (592 px). Because x steps by 2, arcX
				// is a multiple of 6 on every third step, so it rises 2 px then.
				if (arcX < 37 * tileSize) {
					arcX += 2;
					if (arcX % 6 == 0) {
						arcY -= 2;
					}
				} else {
					advanced = true;
					arcPhase = 1;
				}
				break;
			case 1:
				// Rises 1 px per frame until 3 tiles (48 px). It shifts left 2 px on every even y,
				// which is every other frame.
				if (arcY > 3 * tileSize) {
					arcY -= 1;
					if (arcY % 2 == 0) {
						arcX -= 2;
					}
				} else {
					advanced = true;
					arcPhase = 2;
				}
				break;
			case 2:
				// Moves diagonally, up 1 and right 3 per frame, until y reaches 0. Then it hides.
				if (arcY > 0 * tileSize) {
					arcY -= 1;
					arcX += 3;
				} else {
					advanced = true;
					arcPhase = 3;
					arcVisible = false;
				}
				break;
			case 3:
				// Drops 1 px per frame and finishes once y passes 9 tiles (144 px).
				arcY += 1;
				if (arcY > 9 * tileSize) {
					advanced = true;
					arcVisible = false;
				}
				break;
			}
			break;
		case 22:
			switch (Integer.parseInt(commands[animFrame + 1])) {
			case 0:
				// Each frame alternates the actor by 16 px. With a count of 4 the steps are +16,
				// -16, +16, -16, ending where it started. An odd count leaves the actor 16 px off.
				frameCount += 1;
				if (frameCount % 2 == 1) {
					actors[Integer.parseInt(commands[animFrame])].experience += 16;
				} else {
					actors[Integer.parseInt(commands[animFrame])].experience -= 16;
				}
				// The count token must be positive. With zero or a negative value frameCount never
				// matches, so the command never finishes. frameCount is shared with the 8 and 16
				// waits, which reset it to 0 when done.
				if (frameCount == Integer.parseInt(commands[animFrame + 2])) {
					animFrame += 3;
					advanced = true;
					frameCount = 0;
				}
				break;
			case 1:
				frameCount += 1;
				if (frameCount % 2 == 1) {
					actors[Integer.parseInt(commands[animFrame])].level -= 16;
				} else {
					actors[Integer.parseInt(commands[animFrame])].level += 16;
				}
				if (frameCount == Integer.parseInt(commands[animFrame + 2])) {
					animFrame += 3;
					advanced = true;
					frameCount = 0;
				}
				break;
			case 2:
				frameCount += 1;
				if (frameCount % 2 == 1) {
					actors[Integer.parseInt(commands[animFrame])].level += 16;
				} else {
					actors[Integer.parseInt(commands[animFrame])].level -= 16;
				}
				if (frameCount == Integer.parseInt(commands[animFrame + 2])) {
					animFrame += 3;
					advanced = true;
					frameCount = 0;
				}
				break;
			}
			break;
		case 23:
			// Only 0 turns autoAdvance on; any other value turns it off.
			if (Integer.parseInt(commands[animFrame++]) == 0) {
				autoAdvance = true;
			} else {
				autoAdvance = false;
			}
			advanced = true;
			break;
		case 24:
			levelDone = false;
			inMap = false;
			advanced = true;
			break;
		case 25:
			// The token layout is: count, then count values passed one per call, then one value
			// shared by all calls. For example, with count 2 the tokens are 2, a, b, v. animFrame
			// is not moved here.
			int count = Integer.parseInt(commands[animFrame]);
			for (int i = 0; i < count; ++i) {
				advanceActor(
						Integer.parseInt(commands[animFrame]),
						Integer.parseInt(commands[animFrame + 1 + i]),
						Integer.parseInt(commands[animFrame
								+ Integer.parseInt(commands[animFrame]) + 1]),
						Integer.parseInt(commands[animFrame]) + 2);
			}
			break;
		case 26:
			gameState = 13;
			resetStory();
			break;
		case 27:
			resetStory();
			gameState = 14;
			// Lines are wrapped to the screen width minus 20 px.
			dialogLines = wrapText(g, ResourceLoader.instance.loadText("/juqing/jieshu.txt"),
					screenWidth - 20, 0, 100);
			break;
		case 28:
			handleKeyInput();
			actionQueued = false;
			canAct = false;
			fadeIn = true;
			loadSystemImage();
			fadeTimer = 0;
			phase = 0;
			break;
		case 29:
			handleKeyInput();
			actionQueued = false;
			canAct = false;
			loadSystemImage();
			phase = 0;
			showingRest = true;
			pageIndex = 0;
			break;
		case 30:
			handleKeyInput();
			actionQueued = false;
			canAct = false;
			loadSystemImage();
			phase = 0;
			pageDone = true;
			branchChoice = 0;
			break;
		case 31:
			actionPending2 = true;
			actionType++;
			// actionType counts how many times this command has run. Runs 1 and 4 release actors
			// and both image sets and leave the map. Run 3 releases only releaseImages. Other runs
			// release nothing before loadFight.
			if (actionType == 1 || actionType == 4) {
				actors = null;
				releaseImages2();
				releaseImages();
				resetStory();
				inMap = false;
			} else if (actionType == 3) {
				releaseImages();
				resetStory();
			}
			loadFight();
			gameState = 25;
			break;
		}
		// The arc is drawn only on maps 9, 10 and 12. It is drawn as a 10 px white circle, shifted
		// by the camera offset into screen space.
		if (arcVisible
				&& (mapId2 == 9 || mapId2 == 12 || mapId2 == 10)) {
			g.setColor(16777215);
			g.fillArc(arcX - cameraX, arcY
					- cameraY, 10, 10, 0, 360);
		}
	}
}
