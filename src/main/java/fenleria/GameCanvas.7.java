package fenleria;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas for the shop screens: the buy list, the sell list and the sale of one item. The list
 * screens share one layout. There is a header row, a 4-row scrolling window, a description area
 * and a footer showing gold and the held count.
 */
public final class GameCanvas extends Canvas implements Runnable {
   int lineHeight;
   int charWidth;
   private Image[] iconImages;
   private Image[] tileImages;
   private String[] weaponNames;
   private String[] armorNames;
   private String[] itemNames;
   private String[] descriptions;
   private String[] armorDescriptions;
   private String[] categoryDescriptions;
   private ItemSlot[] actorsA;
   private ItemSlot[] actorsB;
   private ItemSlot[] actorsC;
   private ItemSlot[] toolSlots;
   private ItemSlot[] actorsE;
   private ItemSlot[] actorsF;
   private boolean hasItems;
   private int equipCursor;
   private int[] shopItems;
   private int cursor;
   private int selected;
   private String[] itemPrices;
   /**
    * Buy prices by shop row position, not by item id, so their order must follow shopItems. The
    * shown price is this value divided by economy.skillFlag.
    */
   private int[] basePrices = {560, 620, 1250, 1320, 1580, 200, 150, 1888};
   private int listLength;
   private boolean notEnoughGold;
   int messageTimer;
   private int selectedId;
   static int[] bounds = {77, 180, 50, 212, 50, 151};
   static int bandCount;
   static int bossTriggered;
   int gold;
   static int screenWidth;
   static int screenHeight;
   boolean active;
   private int eventIndex = -1;
   private ShopScreen economy;

   // Shop buy list: stock items with their prices, the selected item's description and the held count.
   private void drawItemList(Graphics graphics) {
      this.drawBackground(graphics);
      graphics.setColor(255, 255, 255);
      graphics.drawString("\u540d\u79f0", 32, 16, 20);
      graphics.drawString("\u4ef7\u683c", screenWidth - 16, 16, 24);
      int heldCount = 0;

      // Draws a row of 16-pixel separator tiles, with a 16-pixel margin left free on each side.
      // For example, screenWidth 176 gives 176/16 - 2 = 9 tiles, covering x 16 to 160.
      for(int column = 0; column < screenWidth / 16 - 2; ++column) {
         graphics.drawImage(this.tileImages[4], 16 + (column << 4), 16 + this.lineHeight, 20);
      }

      int iconFrame = 0;
      int unusedCount = 0;
      int rowHeight;
      // A row is at least 18 pixels tall because each item icon is clipped to a 16x18 cell.
      if (this.lineHeight > 18) {
         rowHeight = this.lineHeight;
      } else {
         rowHeight = 18;
      }

      int unusedIndex = 0;
      int scrollOffset;
      // The window shows 4 rows. Once the cursor passes row 3 the list scrolls so the cursor stays
      // on the bottom visible row. For example, cursor 5 gives offset 2, so rows 2 to 5 are
      // visible.
      if (this.cursor > 3) {
         scrollOffset = this.cursor - 3;
      } else {
         scrollOffset = 0;
      }

      graphics.setColor(44, 44, 44);
      // The highlight uses the same row-minus-offset position as the text. With cursor 5 and
      // offset 2 it sits in the fourth visible slot.
      graphics.fillRect(16, 16 + this.lineHeight + 8 + this.cursor * rowHeight - scrollOffset * rowHeight, screenWidth - 32, rowHeight);
      graphics.setColor(255, 255, 255);

      for(int row = 0; row < this.shopItems.length; ++row) {
         // Ids up to 16 use icon frame 5 and higher ids use frame 6.
         if (this.shopItems[row] <= 16) {
            iconFrame = 5;
         } else if (this.shopItems[row] > 16) {
            iconFrame = 6;
         }

         // Only rows inside the 4-row window get an icon. The text is not tested here, because the
         // clip set below cuts it off instead.
         if (row * rowHeight - scrollOffset * rowHeight >= 0 && row * rowHeight - scrollOffset * rowHeight < rowHeight * 4) {
            graphics.setClip(16, 16 + this.lineHeight + 8 + row * rowHeight - scrollOffset * rowHeight, 16, 18);
            // The icon sheet is a strip of 16-pixel frames. With the clip set to the 16-pixel cell
            // at x=16, drawing the sheet at 16 - frame*16 shows only that frame. For frame 5 the
            // sheet goes to x=-64, so sheet pixels 80 to 95 land on 16 to 31.
            graphics.drawImage(this.iconImages[4], 16 - (iconFrame << 4), 16 + this.lineHeight + 8 + row * rowHeight - scrollOffset * rowHeight, 20);
         }

         // The icon clip above narrowed the clip to one cell. It is widened back to the whole
         // 4-row list area before each row's text.
         graphics.setClip(16, 16 + this.lineHeight + 8, screenWidth - 32, rowHeight * 4);
         graphics.drawString(this.itemNames[this.shopItems[row]], 48, 16 + this.lineHeight + 8 + row * rowHeight - scrollOffset * rowHeight, 20);
         // basePrices is read by row, so a shop with more rows than basePrices has entries would
         // index past its end.
         graphics.drawString((new StringBuffer()).append(this.basePrices[row] / this.economy.skillFlag).toString(), screenWidth - 16, 16 + this.lineHeight + 8 + row * rowHeight - scrollOffset * rowHeight, 24);
      }

      // The full-screen clip is restored before drawing the arrows and footer, which lie outside
      // the list area.
      graphics.setClip(0, 0, screenWidth, screenHeight);
      // The up arrow appears only when rows are scrolled off the top.
      if (this.cursor > 3) {
         graphics.drawImage(this.iconImages[6], screenWidth - 16, 16 + this.lineHeight + 3, 24);
      }

      // The down arrow appears while the cursor is not on the last row.
      if (this.cursor < this.shopItems.length - 1) {
         graphics.drawImage(this.iconImages[5], screenWidth - 16, 16 + this.lineHeight + 8 + rowHeight * 4, 24);
      }

      this.drawText(graphics, this.categoryDescriptions[this.shopItems[this.cursor]], 16, 16 + this.lineHeight + 8 + rowHeight * 4 + 5 + 16);

      // The held count stays 0 when no slot of actorsF holds the highlighted item.
      for(int slot = 0; slot < this.actorsF.length; ++slot) {
         if (this.actorsF[slot].itemId == this.shopItems[this.cursor]) {
            heldCount = this.actorsF[slot].count;
            break;
         }
      }

      for(int column = 0; column < screenWidth / 16 - 2; ++column) {
         graphics.drawImage(this.tileImages[4], 16 + (column << 4), 16 + this.lineHeight + 8 + rowHeight * 4 + 5, 20);
      }

      graphics.setClip(16, screenHeight - 26, 16, 18);
      // This shows frame 7 of the icon strip, since 16 - 7*16 = -96.
      graphics.drawImage(this.iconImages[4], -96, screenHeight - 26, 20);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      // Anchor 36 is BOTTOM|LEFT and anchor 40 is BOTTOM|RIGHT. Both sit the text on the line 8
      // pixels above the screen bottom.
      graphics.drawString((new StringBuffer(String.valueOf(this.gold))).append("\u94b1").toString(), 32, screenHeight - 8, 36);
      graphics.drawString((new StringBuffer("\u6301\u6709\u6570")).append(heldCount).toString(), screenWidth - 16, screenHeight - 8, 40);
      if (this.notEnoughGold) {
         graphics.setColor(0, 255, 0);
         this.drawScrollBar(graphics);
         // The message is centred on a 22-pixel band starting at screenHeight/2 + 3. For example,
         // lineHeight 16 shifts it down (22-16)/2 = 3 pixels.
         graphics.drawString("\u91d1\u94b1\u4e0d\u8db3", screenWidth / 2 + 2 * this.charWidth - 7 - 4 * this.charWidth, screenHeight / 2 + 3 + (22 - this.lineHeight) / 2, 20);
         // The counter advances once per repaint. The message therefore stays up for 21 repaints
         // and then clears itself.
         ++this.messageTimer;
         if (this.messageTimer > 20) {
            this.messageTimer = 0;
            this.notEnoughGold = false;
         }
      }

      this.drawCornerIcons(graphics, 0);
   }

   // Shop sell list: the player's owned items of the current shop type, grouped by inventory list.
   private void drawSellMenu(Graphics graphics) {
      this.drawBackground(graphics);
      graphics.setColor(255, 255, 255);
      graphics.drawString("\u540d\u79f0", 32, 16, 20);
      graphics.drawString("\u4ef7\u683c", screenWidth - 16, 16, 24);
      int heldCount = 0;

      for(int column = 0; column < screenWidth / 16 - 2; ++column) {
         graphics.drawImage(this.tileImages[4], 16 + (column << 4), 16 + this.lineHeight, 20);
      }

      int drawnRows = 0;
      int unusedCount = 0;
      int rowHeight;
      if (this.lineHeight > 18) {
         rowHeight = this.lineHeight;
      } else {
         rowHeight = 18;
      }

      int unusedIndex = 0;
      int scrollOffset;
      if (this.selected > 3) {
         scrollOffset = this.selected - 3;
      } else {
         scrollOffset = 0;
      }

      // These record how many rows each inventory list contributed. They let the selected row be
      // mapped back to its list and slot below.
      int firstGroupCount = 0;
      int secondGroupCount = 0;
      int thirdGroupCount = 0;
      // hasItems is worked out before drawing, so an empty list gets no highlight bar, no
      // description and no selectedId.
      this.hasItems = false;
      int slot;
      // eventIndex 11 sells from the equipment lists: actorsA, actorsB and actorsC when
      // equipCursor is 0, otherwise toolSlots and actorsE. eventIndex 10 sells from actorsF. Any
      // other value draws only the footer.
      if (this.eventIndex == 11) {
         if (this.equipCursor == 0) {
            for(slot = 0; slot < this.actorsA.length; ++slot) {
               if (this.actorsA[slot].itemId > -1) {
                  this.hasItems = true;
                  break;
               }
            }

            for(slot = 0; slot < this.actorsB.length; ++slot) {
               if (this.actorsB[slot].itemId > -1) {
                  this.hasItems = true;
                  break;
               }
            }

            for(slot = 0; slot < this.actorsC.length; ++slot) {
               if (this.actorsC[slot].itemId > -1) {
                  this.hasItems = true;
                  break;
               }
            }
         } else {
            for(slot = 0; slot < this.toolSlots.length; ++slot) {
               if (this.toolSlots[slot].itemId > -1) {
                  this.hasItems = true;
                  break;
               }
            }

            for(slot = 0; slot < this.actorsE.length; ++slot) {
               if (this.actorsE[slot].itemId > -1) {
                  this.hasItems = true;
                  break;
               }
            }
         }

         if (this.hasItems) {
            graphics.setColor(44, 44, 44);
            graphics.fillRect(16, 16 + this.lineHeight + 8 + this.selected * rowHeight - scrollOffset * rowHeight, screenWidth - 32, rowHeight);
            graphics.setColor(255, 255, 255);
            if (this.equipCursor == 0) {
               for(slot = 0; slot < this.actorsA.length; ++slot) {
                  if (this.actorsA[slot].itemId > -1) {
                     if (drawnRows * rowHeight - scrollOffset * rowHeight >= 0 && drawnRows * rowHeight - scrollOffset * rowHeight < rowHeight * 4) {
                        graphics.setClip(16, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 16, 18);
                        // Icon x offsets 16, 0 and -16 select frames 0, 1 and 2 of the strip, one
                        // frame for each list.
                        graphics.drawImage(this.iconImages[4], 16, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 20);
                     }

                     graphics.setClip(16, 16 + this.lineHeight + 8, screenWidth - 32, rowHeight * 4);
                     graphics.drawString(this.weaponNames[this.actorsA[slot].itemId], 48, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 20);
                     graphics.drawString((new StringBuffer()).append(Integer.parseInt(this.itemPrices[this.actorsA[slot].itemId])).toString(), screenWidth - 16, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 24);
                     ++drawnRows;
                     // This is rewritten on every drawn row of the first list, so it ends as that
                     // list's row count. A list with no entries leaves its count at 0.
                     firstGroupCount = drawnRows;
                  }
               }

               for(slot = 0; slot < this.actorsB.length; ++slot) {
                  if (this.actorsB[slot].itemId > -1) {
                     if (drawnRows * rowHeight - scrollOffset * rowHeight >= 0 && drawnRows * rowHeight - scrollOffset * rowHeight < rowHeight * 4) {
                        graphics.setClip(16, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 16, 18);
                        graphics.drawImage(this.iconImages[4], 0, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 20);
                     }

                     graphics.setClip(16, 16 + this.lineHeight + 8, screenWidth - 32, rowHeight * 4);
                     graphics.drawString(this.weaponNames[this.actorsB[slot].itemId], 48, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 20);
                     graphics.drawString((new StringBuffer()).append(Integer.parseInt(this.itemPrices[this.actorsB[slot].itemId])).toString(), screenWidth - 16, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 24);
                     ++drawnRows;
                     secondGroupCount = drawnRows - firstGroupCount;
                  }
               }

               for(slot = 0; slot < this.actorsC.length; ++slot) {
                  if (this.actorsC[slot].itemId > -1) {
                     if (drawnRows * rowHeight - scrollOffset * rowHeight >= 0 && drawnRows * rowHeight - scrollOffset * rowHeight < rowHeight * 4) {
                        graphics.setClip(16, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 16, 18);
                        graphics.drawImage(this.iconImages[4], -16, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 20);
                     }

                     graphics.setClip(16, 16 + this.lineHeight + 8, screenWidth - 32, rowHeight * 4);
                     graphics.drawString(this.weaponNames[this.actorsC[slot].itemId], 48, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 20);
                     graphics.drawString((new StringBuffer()).append(Integer.parseInt(this.itemPrices[this.actorsC[slot].itemId])).toString(), screenWidth - 16, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 24);
                     ++drawnRows;
                     thirdGroupCount = drawnRows - secondGroupCount - firstGroupCount;
                  }
               }
            } else {
               for(slot = 0; slot < this.toolSlots.length; ++slot) {
                  if (this.toolSlots[slot].itemId > -1) {
                     if (drawnRows * rowHeight - scrollOffset * rowHeight >= 0 && drawnRows * rowHeight - scrollOffset * rowHeight < rowHeight * 4) {
                        graphics.setClip(16, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 16, 18);
                        // Both the toolSlots and actorsE lists use frame 3 (x = -32).
                        graphics.drawImage(this.iconImages[4], -32, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 20);
                     }

                     graphics.setClip(16, 16 + this.lineHeight + 8, screenWidth - 32, rowHeight * 4);
                     graphics.drawString(this.armorNames[this.toolSlots[slot].itemId], 48, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 20);
                     graphics.drawString((new StringBuffer()).append(Integer.parseInt(this.itemPrices[this.toolSlots[slot].itemId])).toString(), screenWidth - 16, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 24);
                     ++drawnRows;
                     firstGroupCount = drawnRows;
                  }
               }

               for(slot = 0; slot < this.actorsE.length; ++slot) {
                  if (this.actorsE[slot].itemId > -1) {
                     if (drawnRows * rowHeight - scrollOffset * rowHeight >= 0 && drawnRows * rowHeight - scrollOffset * rowHeight < rowHeight * 4) {
                        graphics.setClip(16, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 16, 18);
                        graphics.drawImage(this.iconImages[4], -32, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 20);
                     }

                     graphics.setClip(16, 16 + this.lineHeight + 8, screenWidth - 32, rowHeight * 4);
                     graphics.drawString(this.armorNames[this.actorsE[slot].itemId], 48, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 20);
                     graphics.drawString((new StringBuffer()).append(Integer.parseInt(this.itemPrices[this.actorsE[slot].itemId])).toString(), screenWidth - 16, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 24);
                     ++drawnRows;
                     secondGroupCount = drawnRows - firstGroupCount;
                  }
               }
            }

            this.listLength = drawnRows;
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (this.selected > 3) {
               graphics.drawImage(this.iconImages[6], screenWidth - 16, 16 + this.lineHeight + 3, 24);
            }

            if (this.selected < drawnRows - 1) {
               graphics.drawImage(this.iconImages[5], screenWidth - 16, 16 + this.lineHeight + 8 + rowHeight * 4, 24);
            }
         }

         if (this.hasItems) {
            // Map the selected row back to the inventory list it was drawn from.
            if (this.equipCursor == 0) {
               // The row is used directly as a slot index inside each group. This only works
               // because every list keeps its used entries packed at the front, which the shifting
               // on sale maintains.
               if (this.selected < firstGroupCount) {
                  this.selectedId = this.actorsA[this.selected].itemId;
                  heldCount = this.actorsA[this.selected].count;
               } else if (this.selected < firstGroupCount + secondGroupCount) {
                  this.selectedId = this.actorsB[this.selected - firstGroupCount].itemId;
                  heldCount = this.actorsB[this.selected - firstGroupCount].count;
               } else if (this.selected < firstGroupCount + secondGroupCount + thirdGroupCount) {
                  this.selectedId = this.actorsC[this.selected - firstGroupCount - secondGroupCount].itemId;
                  heldCount = this.actorsC[this.selected - firstGroupCount - secondGroupCount].count;
               }

               this.drawText(graphics, this.descriptions[this.selectedId], 16, 16 + this.lineHeight + 8 + rowHeight * 4 + 5 + 16);
            } else {
               if (this.selected < firstGroupCount) {
                  this.selectedId = this.toolSlots[this.selected].itemId;
                  heldCount = this.toolSlots[this.selected].count;
               } else if (this.selected < firstGroupCount + secondGroupCount) {
                  this.selectedId = this.actorsE[this.selected - firstGroupCount].itemId;
                  heldCount = this.actorsE[this.selected - firstGroupCount].count;
               }

               this.drawText(graphics, this.armorDescriptions[this.selectedId], 16, 16 + this.lineHeight + 8 + rowHeight * 4 + 5 + 16);
            }
         }

         for(int column = 0; column < screenWidth / 16 - 2; ++column) {
            graphics.drawImage(this.tileImages[4], 16 + (column << 4), 16 + this.lineHeight + 8 + rowHeight * 4 + 5, 20);
         }

         // This is a second separator above the footer, 48 pixels from the bottom.
         for(int column = 0; column < screenWidth / 16 - 2; ++column) {
            graphics.drawImage(this.tileImages[4], 16 + (column << 4), screenHeight - 48, 20);
         }

         graphics.drawString((new StringBuffer("\u6301\u6709\u6570")).append(heldCount).toString(), screenWidth - 16, screenHeight - 8, 40);
      } else if (this.eventIndex == 10) {
         for(slot = 0; slot < this.actorsF.length; ++slot) {
            if (this.actorsF[slot].itemId > -1) {
               this.hasItems = true;
               break;
            }
         }

         if (this.hasItems) {
            graphics.setColor(44, 44, 44);
            graphics.fillRect(16, 16 + this.lineHeight + 8 + this.selected * rowHeight - scrollOffset * rowHeight, screenWidth - 32, rowHeight);
            graphics.setColor(255, 255, 255);

            for(slot = 0; slot < this.actorsF.length; ++slot) {
               if (this.actorsF[slot].itemId > -1) {
                  int iconFrame;
                  if (this.actorsF[slot].itemId <= 16) {
                     iconFrame = 5;
                  } else {
                     iconFrame = 6;
                  }

                  if (drawnRows * rowHeight - scrollOffset * rowHeight >= 0 && drawnRows * rowHeight - scrollOffset * rowHeight < rowHeight * 4) {
                     graphics.setClip(16, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 16, 18);
                     graphics.drawImage(this.iconImages[4], 16 - (iconFrame << 4), 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 20);
                  }

                  graphics.setClip(16, 16 + this.lineHeight + 8, screenWidth - 32, rowHeight * 4);
                  graphics.drawString(this.itemNames[this.actorsF[slot].itemId], 48, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 20);
                  graphics.drawString((new StringBuffer()).append(Integer.parseInt(this.itemPrices[this.actorsF[slot].itemId])).toString(), screenWidth - 16, 16 + this.lineHeight + 8 + drawnRows * rowHeight - scrollOffset * rowHeight, 24);
                  ++drawnRows;
               }
            }

            this.listLength = drawnRows;
            graphics.setClip(0, 0, screenWidth, screenHeight);
            if (this.selected > 3) {
               graphics.drawImage(this.iconImages[6], screenWidth - 16, 16 + this.lineHeight + 3, 24);
            }

            if (this.selected < drawnRows - 1) {
               graphics.drawImage(this.iconImages[5], screenWidth - 16, 16 + this.lineHeight + 8 + rowHeight * 4, 24);
            }

            // A row number doubles as a slot index here, which again relies on actorsF being
            // packed with no gaps.
            this.selectedId = this.actorsF[this.selected].itemId;
            int selectedCount = this.actorsF[this.selected].count;
            this.drawText(graphics, this.categoryDescriptions[this.selectedId], 16, 16 + this.lineHeight + 8 + rowHeight * 4 + 5 + 16);

            for(int column = 0; column < screenWidth / 16 - 2; ++column) {
               graphics.drawImage(this.tileImages[4], 16 + (column << 4), 16 + this.lineHeight + 8 + rowHeight * 4 + 5, 20);
            }

            for(int column = 0; column < screenWidth / 16 - 2; ++column) {
               graphics.drawImage(this.tileImages[4], 16 + (column << 4), screenHeight - 48, 20);
            }

            graphics.drawString((new StringBuffer("\u6301\u6709\u6570")).append(selectedCount).toString(), screenWidth - 16, screenHeight - 8, 40);
         }
      }

      graphics.setClip(16, screenHeight - 26, 16, 18);
      graphics.drawImage(this.iconImages[4], -96, screenHeight - 26, 20);
      graphics.setClip(0, 0, screenWidth, screenHeight);
      graphics.drawString((new StringBuffer(String.valueOf(this.gold))).append("\u94b1").toString(), 32, screenHeight - 8, 36);
      // -1 marks that no item is selected when the current list is empty.
      if (!this.hasItems) {
         this.selectedId = -1;
      }

      this.drawCornerIcons(graphics, 0);
   }

   // Sells one of the selected item: removes it from its inventory list and adds its price to the gold.
   private void sellSelected() {
      int index;
      // The id decides which list is searched. With equipCursor 0, ids 0, 1, 2, 8 and 9 come from
      // actorsA, ids 3, 4, 10 and 11 from actorsB, and ids 5, 6, 7, 12 and 13 from actorsC.
      // Otherwise ids 1, 3 and 4 come from toolSlots and ids 0, 2 and 5 from actorsE. Other ids
      // change no list and no gold.
      if (this.eventIndex == 11) {
         if (this.equipCursor == 0) {
            if (this.selectedId != 0 && this.selectedId != 1 && this.selectedId != 2 && this.selectedId != 1 && this.selectedId != 8 && this.selectedId != 9) {
               if (this.selectedId == 3 || this.selectedId == 4 || this.selectedId == 10 || this.selectedId == 11) {
                  for(index = 0; index < this.actorsB.length; ++index) {
                     if (this.actorsB[index].itemId == this.selectedId) {
                        --this.actorsB[index].count;
                        if (this.actorsB[index].count < 1) {
                           // When the count runs out, later entries move up one place and the last
                           // slot is cleared to id -1 and count 0. This keeps used entries
                           // contiguous, which the row-to-slot mapping in drawSellMenu depends on.
                           for(int next = index + 1; next < this.actorsB.length; ++next) {
                              this.actorsB[next - 1].itemId = this.actorsB[next].itemId;
                              this.actorsB[next - 1].count = this.actorsB[next].count;
                           }

                           this.actorsB[this.actorsB.length - 1].itemId = -1;
                           this.actorsB[this.actorsB.length - 1].count = 0;
                        }
                     }
                  }

                  // The sell price is itemPrices looked up by item id alone, whichever list the id
                  // belongs to. Integer.parseInt throws NumberFormatException if the string is not
                  // a decimal integer.
                  this.gold += Integer.parseInt(this.itemPrices[this.selectedId]);
               } else if (this.selectedId == 5 || this.selectedId == 6 || this.selectedId == 7 || this.selectedId == 12 || this.selectedId == 13) {
                  for(index = 0; index < this.actorsC.length; ++index) {
                     if (this.actorsC[index].itemId == this.selectedId) {
                        --this.actorsC[index].count;
                        if (this.actorsC[index].count < 1) {
                           for(int next = index + 1; next < this.actorsC.length; ++next) {
                              this.actorsC[next - 1].itemId = this.actorsC[next].itemId;
                              this.actorsC[next - 1].count = this.actorsC[next].count;
                           }

                           this.actorsC[this.actorsC.length - 1].itemId = -1;
                           this.actorsC[this.actorsC.length - 1].count = 0;
                        }
                     }
                  }

                  this.gold += Integer.parseInt(this.itemPrices[this.selectedId]);
               }
            } else {
               for(index = 0; index < this.actorsA.length; ++index) {
                  if (this.actorsA[index].itemId == this.selectedId) {
                     --this.actorsA[index].count;
                     if (this.actorsA[index].count < 1) {
                        for(int next = index + 1; next < this.actorsA.length; ++next) {
                           this.actorsA[next - 1].itemId = this.actorsA[next].itemId;
                           this.actorsA[next - 1].count = this.actorsA[next].count;
                        }

                        this.actorsA[this.actorsA.length - 1].itemId = -1;
                        this.actorsA[this.actorsA.length - 1].count = 0;
                     }
                  }
               }

               this.gold += Integer.parseInt(this.itemPrices[this.selectedId]);
            }

            // The cursor goes back to the top because a sale can shrink the list below the old
            // cursor position.
            this.selected = 0;
         } else {
            if (this.selectedId == 1 || this.selectedId == 3 || this.selectedId == 4) {
               for(index = 0; index < this.toolSlots.length; ++index) {
                  if (this.toolSlots[index].itemId == this.selectedId) {
                     --this.toolSlots[index].count;
                     if (this.toolSlots[index].count < 1) {
                        for(int next = index + 1; next < this.toolSlots.length; ++next) {
                           this.toolSlots[next - 1].itemId = this.toolSlots[next].itemId;
                           this.toolSlots[next - 1].count = this.toolSlots[next].count;
                        }

                        this.toolSlots[this.toolSlots.length - 1].itemId = -1;
                        this.toolSlots[this.toolSlots.length - 1].count = 0;
                     }
                  }
               }

               this.gold += Integer.parseInt(this.itemPrices[this.selectedId]);
            } else if (this.selectedId == 0 || this.selectedId == 2 || this.selectedId == 5) {
               for(index = 0; index < this.actorsE.length; ++index) {
                  if (this.actorsE[index].itemId == this.selectedId) {
                     --this.actorsE[index].count;
                     if (this.actorsE[index].count < 1) {
                        for(int next = index + 1; next < this.actorsE.length; ++next) {
                           this.actorsE[next - 1].itemId = this.actorsE[next].itemId;
                           this.actorsE[next - 1].count = this.actorsE[next].count;
                        }

                        this.actorsE[this.actorsE.length - 1].itemId = -1;
                        this.actorsE[this.actorsE.length - 1].count = 0;
                     }
                  }
               }

               this.gold += Integer.parseInt(this.itemPrices[this.selectedId]);
            }

            this.selected = 0;
         }
      } else if (this.eventIndex == 10) {
         // actorsF sales go through removeOne, which applies the same decrement-and-shift rule as
         // the lists above.
         this.removeOne(this.selectedId);
         this.gold += Integer.parseInt(this.itemPrices[this.selectedId]);
         this.selected = 0;
      }

   }

   // Takes one of the given item out of the list, shifting later entries up when none is left.
   private void removeOne(int itemId) {
      // Matches are searched by id through the whole array. An id that is not present changes
      // nothing.
      for(int index = 0; index < this.actorsF.length; ++index) {
         if (this.actorsF[index].itemId == itemId) {
            --this.actorsF[index].count;
            if (this.actorsF[index].count < 1) {
               for(int next = index + 1; next < this.actorsF.length; ++next) {
                  this.actorsF[next - 1].itemId = this.actorsF[next].itemId;
                  this.actorsF[next - 1].count = this.actorsF[next].count;
               }

               // The freed last slot gets id -1 and count 0, so every "itemId > -1" test in the
               // draw code treats it as empty.
               this.actorsF[this.actorsF.length - 1].itemId = -1;
               this.actorsF[this.actorsF.length - 1].count = 0;
            }
         }
      }

   }
}
