package fenleria;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
    private Font font;
    int lineHeight;
    private Image image;
    private Image portraitImage;
    int highlightMode;
    private InventorySlot[] specialItems;
    private InventorySlot[] items;
    /**
     * Ten quest slots, where -1 marks a free slot. The array is created holding zeros, not -1.
     */
    private int[] activeQuests = new int[10];
    private int questVariant;
    private int[] questList;
    private int[] shopStock;
    boolean enabled;
    static int[] coords = {77, 180, 50, 212, 50, 151};
    static int mode;
    static int subMode;
    int money;
    private static int chapter;
    private boolean pendingStoryEvent;
    private boolean pendingQuestEvent;
    /**
     * Starts at -1, so the first 'm' or 'n' marker makes it 0.
     */
    private int storyStep = -1;
    private int townId;
    static int screenWidth;
    static int screenHeight;
    boolean upPressed;
    boolean downPressed;
    boolean leftPressed;
    private boolean rightPressed;
    boolean firePressed;
    boolean softLeftPressed;
    private boolean softRightPressed;
    private boolean extraKeyPressed;
    private int scrollPage;
    private int lineCount;
    private int bottomBarHeight;
    /**
     * -1 matches no case in prepareLists or in the dialog markers.
     */
    private int placeId = -1;
    private int firstTaskProgress;
    private int firstTaskTarget;
    private int secondTaskProgress;
    private int secondTaskTarget;
    private int thirdTaskProgress;
    private int thirdTaskTarget;
    private int fourthTaskProgress;
    private int fourthTaskTarget;
    private int fifthTaskProgress;
    private int fifthTaskTarget;

    /**
     * Releasing any key clears every key flag, so holding two keys and releasing one also drops
     * the other.
     */
    protected final void keyReleased(int keyCode) {
        this.extraKeyPressed = false;
        this.softRightPressed = false;
        this.softLeftPressed = false;
        this.firePressed = false;
        this.downPressed = false;
        this.upPressed = false;
        this.rightPressed = false;
        this.leftPressed = false;
    }

    /**
     * Only place 10 (shop stock) and place 11 (quest list) in towns 10, 15 and 16 are filled. Any
     * other town or place leaves shopStock and questList as they were. questVariant 0 selects the
     * first quest list, and any other value the second.
     */
    private void prepareLists() {
        switch (this.townId) {
            case 10:
                switch (this.placeId) {
                    case 10:
                        this.shopStock = new int[7];
                        this.shopStock[0] = 0;
                        this.shopStock[1] = 3;
                        this.shopStock[2] = 10;
                        this.shopStock[3] = 17;
                        this.shopStock[4] = 23;
                        this.shopStock[5] = 27;
                        this.shopStock[6] = 31;
                        return;
                    case 11:
                        if (this.questVariant == 0) {
                            this.questList = new int[1];
                            this.questList[0] = 0;
                            return;
                        } else {
                            this.questList = new int[2];
                            this.questList[0] = 0;
                            this.questList[1] = 1;
                            return;
                        }
                }
                return;
            case 15:
                switch (this.placeId) {
                    case 10:
                        this.shopStock = new int[14];
                        this.shopStock[0] = 0;
                        this.shopStock[1] = 1;
                        this.shopStock[2] = 3;
                        this.shopStock[3] = 8;
                        this.shopStock[4] = 16;
                        this.shopStock[5] = 17;
                        this.shopStock[6] = 18;
                        this.shopStock[7] = 23;
                        this.shopStock[8] = 24;
                        this.shopStock[9] = 25;
                        this.shopStock[10] = 27;
                        this.shopStock[11] = 29;
                        this.shopStock[12] = 30;
                        this.shopStock[13] = 31;
                        return;
                    case 11:
                        if (this.questVariant == 0) {
                            this.questList = new int[2];
                            this.questList[0] = 1;
                            this.questList[1] = 3;
                            return;
                        } else {
                            this.questList = new int[1];
                            this.questList[0] = 2;
                            return;
                        }
                }
                return;
            case 16:
                switch (this.placeId) {
                    case 10:
                        this.shopStock = new int[19];
                        this.shopStock[0] = 0;
                        this.shopStock[1] = 1;
                        this.shopStock[2] = 3;
                        this.shopStock[3] = 8;
                        this.shopStock[4] = 17;
                        this.shopStock[5] = 18;
                        this.shopStock[6] = 19;
                        this.shopStock[7] = 20;
                        this.shopStock[8] = 21;
                        this.shopStock[9] = 22;
                        this.shopStock[10] = 23;
                        this.shopStock[11] = 24;
                        this.shopStock[12] = 25;
                        this.shopStock[13] = 26;
                        this.shopStock[14] = 27;
                        this.shopStock[15] = 28;
                        this.shopStock[16] = 29;
                        this.shopStock[17] = 30;
                        this.shopStock[18] = 31;
                        return;
                    case 11:
                        if (this.questVariant == 0) {
                            this.questList = new int[3];
                            this.questList[0] = 4;
                            this.questList[1] = 5;
                            this.questList[2] = 6;
                            return;
                        } else {
                            this.questList = new int[1];
                            this.questList[0] = 3;
                            return;
                        }
                    default:
                        return;
                }
        }
    }

    /**
     * Repaints about every 50 ms, roughly 20 frames per second, and never stops. An interrupt is
     * printed and the loop carries on.
     */
    public final void run() {
        while (true) {
            try {
                Thread.sleep(50L);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            repaint();
        }
    }

    // Returns the index after which the line should be broken, or 0 if the whole text fits.
    private static int lineBreakIndex(String text, Font font, int maxWidth, int breakMode) {
        int width = 0;
        try {
            for (int index = 0; index < text.length(); index++) {
                char c;
                // The newline or '#' is included before the returned index, so the caller can
                // strip it. Width is not counted for it.
                if ((c = text.charAt(index)) == '\n' || c == '#') return index + 1;
                width += font.charWidth(c);
                switch (breakMode) {
                    case 0:
                        // Returns the index of the first character that does not fit, so that
                        // character starts the next line. Width breaks happen only in breakMode 0
                        // with maxWidth above 0; otherwise only '\n' and '#' break. A first
                        // character wider than maxWidth returns 0, the same as the whole text
                        // fitting.
                        if (maxWidth > 0 && width > maxWidth) return index;
                        break;
                }
            }
        } catch (Exception exception) {
            System.out.println(new StringBuffer("change line exception = ").append(exception).toString());
            exception.printStackTrace();
        }
        return 0;
    }

    /**
     * Splits text into at most maxLines lines at '\n', '#' or the width limit. For "ab#cd" with
     * room to spare, the result is {"ab", "cd"}. The text after the last break always becomes the
     * final line, even when empty, so a trailing '#' adds an empty line. Returns null when more
     * than maxLines lines are needed or any step throws.
     */
    private static String[] splitLines(Graphics graphics, String text, int maxWidth, int unused, int maxLines) {
        int count = 0;
        String[] lines = new String[maxLines];
        int breakIndex = 0;
        String[] result = null;
        try {
            while ((breakIndex = lineBreakIndex(text, graphics.getFont(), maxWidth, 0)) != 0) {
                // A '#' break drops only the '#'. A '\n' break drops the newline and the character
                // before it.
                if (text.charAt(breakIndex - 1) != '\n' && text.charAt(breakIndex - 1) != '#') lines[count] = text.substring(0, breakIndex);
                else if (text.charAt(breakIndex - 1) == '\n') lines[count] = text.substring(0, breakIndex - 2);
                else lines[count] = text.substring(0, breakIndex - 1);
                text = text.substring(breakIndex, text.length());
                count++;
            }
            lines[count] = text;
            count++;
            result = new String[count];
            for (int index = 0; index < count; index++) result[index] = lines[index];
        } catch (Exception exception) {
            System.out.println(new StringBuffer("get string exception = ").append(exception).toString());
            System.out.println("");
        }
        return result;
    }

    // Draws dialog text; some letters act as markers that change the colour, draw a portrait
    // or trigger story and quest events before the following character is drawn.
    private void drawDialogText(Graphics graphics, String text, int x, int y, int color, int unused) {
        if (text == null) return;
        int line = 0;
        graphics.setColor(color);
        // Only two rows (lineHeight << 1) are visible at once; other rows fall outside the clip.
        graphics.setClip(10, y, screenWidth, this.lineHeight << 1);
        for (int index = 0; index < text.length(); index++) {
            // Wrapping is tested before drawing, so a glyph starting just left of screenWidth - 20
            // may extend past it. Later rows restart at x = 10.
            if (x >= screenWidth - 20) {
                x = 10;
                line++;
            }
            // Each marker letter below is consumed and the character after it is drawn in its
            // place without being checked. So a marker letter is drawn as text only when it
            // directly follows another marker. A marker must never be the last character, because
            // charAt(++index) would then throw StringIndexOutOfBoundsException, which nothing here
            // catches.
            char c = text.charAt(index);
            if (index < text.length()) {
                if (text.charAt(index) == 'H') {
                    // 'H', 'C' and 'D' each show one 64 px tall frame of the portrait strip just
                    // above the bottom bar. The frame is picked by shifting the image left by 51,
                    // 0 or 103 px and clipping to its width.
                    graphics.setClip(0, screenHeight - this.bottomBarHeight - 64, 52, 64);
                    graphics.drawImage(this.portraitImage, -51, screenHeight - this.bottomBarHeight - 64, 20);
                    graphics.setClip(x, y, screenWidth, this.lineHeight << 1);
                    graphics.setColor(0, 255, 0);
                    c = text.charAt(++index);
                    this.pendingStoryEvent = false;
                    this.pendingQuestEvent = false;
                } else if (text.charAt(index) == 'C') {
                    graphics.setClip(0, screenHeight - this.bottomBarHeight - 64, 51, 64);
                    graphics.drawImage(this.portraitImage, 0, screenHeight - this.bottomBarHeight - 64, 20);
                    graphics.setClip(x, y, screenWidth, this.lineHeight << 1);
                    graphics.setColor(0, 255, 0);
                    c = text.charAt(++index);
                    this.pendingStoryEvent = false;
                    this.pendingQuestEvent = false;
                } else if (text.charAt(index) == 'D') {
                    graphics.setClip(0, screenHeight - this.bottomBarHeight - 64, 53, 64);
                    graphics.drawImage(this.portraitImage, -103, screenHeight - this.bottomBarHeight - 64, 20);
                    graphics.setClip(x, y, screenWidth, this.lineHeight << 1);
                    graphics.setColor(0, 255, 0);
                    c = text.charAt(++index);
                    this.pendingStoryEvent = false;
                    this.pendingQuestEvent = false;
                } else if (text.charAt(index) == 'Z') {
                    graphics.setColor(255, 0, 0);
                    c = text.charAt(++index);
                    this.highlightMode = 2;
                } else if (text.charAt(index) == 'h') {
                    graphics.setColor(0, 255, 0);
                    c = text.charAt(++index);
                    this.pendingStoryEvent = false;
                    this.pendingQuestEvent = false;
                } else if (text.charAt(index) == 't') {
                    graphics.setColor(255, 0, 0);
                    c = text.charAt(++index);
                } else if (text.charAt(index) == 'y') {
                    graphics.setColor(color);
                    c = text.charAt(++index);
                    this.pendingStoryEvent = true;
                    this.pendingQuestEvent = true;
                } else if (text.charAt(index) == 'm') {
                    // setColor(int) takes 0xRRGGBB, so 16733782 is 0xFF5656.
                    graphics.setColor(16733782);
                    c = text.charAt(++index);
                    // A story step clears every task counter and sets all quest slots to -1, which
                    // is what updateQuests looks for as a free slot.
                    if (this.pendingStoryEvent) {
                        this.pendingStoryEvent = false;
                        this.storyStep++;
                        this.firstTaskTarget = 0;
                        this.firstTaskProgress = 0;
                        this.fourthTaskTarget = 0;
                        this.fourthTaskProgress = 0;
                        this.fifthTaskTarget = 0;
                        this.fifthTaskProgress = 0;
                        this.secondTaskTarget = 0;
                        this.secondTaskProgress = 0;
                        this.thirdTaskTarget = 0;
                        this.thirdTaskProgress = 0;
                        for (int slot = 0; slot < this.activeQuests.length; slot++) this.activeQuests[slot] = -1;
                    }
                } else if (text.charAt(index) == 'n') {
                    // Advances storyStep without touching tasks or quests, unlike 'm'.
                    graphics.setColor(1033471);
                    c = text.charAt(++index);
                    if (this.pendingStoryEvent) {
                        this.pendingStoryEvent = false;
                        this.storyStep++;
                    }
                } else if (text.charAt(index) == 'f') {
                    graphics.setColor(1033471);
                    c = text.charAt(++index);
                    if (this.pendingQuestEvent) {
                        this.pendingQuestEvent = false;
                        updateQuests(0);
                    }
                } else if (text.charAt(index) == 's') {
                    graphics.setColor(16515327);
                    c = text.charAt(++index);
                    // Completing a quest removes it and takes the handed-in items: at place 23 one
                    // of special item 0, elsewhere the item and amount chosen by chapter, town and
                    // place.
                    if (this.pendingQuestEvent) {
                        this.pendingQuestEvent = false;
                        updateQuests(1);
                        if (this.placeId == 23) {
                            int amount = 0;
                            switch (this.placeId) {
                                case 23:
                                    amount = 1;
                                    break;
                            }
                            // Emptied slots are removed by shifting later slots left and writing
                            // itemId -1, count 0 into the last, so used slots stay contiguous.
                            for (int slot = 0; slot < this.specialItems.length; slot++) {
                                if (this.specialItems[slot].itemId == 0) {
                                    this.specialItems[slot].count -= amount;
                                    if (this.specialItems[slot].count < 1) {
                                        for (int next = slot + 1; next < this.specialItems.length; next++) {
                                            this.specialItems[next - 1].itemId = this.specialItems[next].itemId;
                                            this.specialItems[next - 1].count = this.specialItems[next].count;
                                        }
                                        this.specialItems[this.specialItems.length - 1].itemId = -1;
                                        this.specialItems[this.specialItems.length - 1].count = 0;
                                    }
                                }
                            }
                        } else {
                            // If no case below matches, itemId and amount stay 0, so slots holding
                            // item 0 lose nothing.
                            int itemId = 0;
                            int amount = 0;
                            switch (chapter) {
                                case 1:
                                    switch (this.townId) {
                                        case 10:
                                            switch (this.placeId) {
                                                case 11:
                                                    itemId = 23;
                                                    amount = 1;
                                                    break;
                                                case 13:
                                                    itemId = 10;
                                                    amount = 1;
                                                    break;
                                            }
                                    }
                                    break;
                                case 2:
                                    switch (this.townId) {
                                        case 10:
                                            switch (this.placeId) {
                                                case 10:
                                                    itemId = 17;
                                                    amount = 15;
                                                    break;
                                                case 15:
                                                    itemId = 31;
                                                    amount = 1;
                                                    break;
                                            }
                                    }
                                    break;
                                case 4:
                                    switch (this.townId) {
                                        case 16:
                                            switch (this.placeId) {
                                                case 26:
                                                    itemId = 30;
                                                    amount = 30;
                                                    break;
                                            }
                                    }
                                    break;
                            }
                            for (int slot = 0; slot < this.items.length; slot++) {
                                if (this.items[slot].itemId == itemId) {
                                    this.items[slot].count -= amount;
                                    if (this.items[slot].count < 1) {
                                        for (int next = slot + 1; next < this.items.length; next++) {
                                            this.items[next - 1].itemId = this.items[next].itemId;
                                            this.items[next - 1].count = this.items[next].count;
                                        }
                                        this.items[this.items.length - 1].itemId = -1;
                                        this.items[this.items.length - 1].count = 0;
                                    }
                                }
                            }
                        }
                    }
                } else if (text.charAt(index) == 'a') {
                    graphics.setColor(16515327);
                    c = text.charAt(++index);
                    // Money is paid only in chapter 1, town 10, places 11 and 13; elsewhere this
                    // marker only changes the colour.
                    if (this.pendingStoryEvent) {
                        this.pendingStoryEvent = false;
                        switch (chapter) {
                            case 1:
                                switch (this.townId) {
                                    case 10:
                                        switch (this.placeId) {
                                            case 11:
                                                this.money += 50;
                                                break;
                                            case 13:
                                                this.money += 50;
                                                break;
                                        }
                                }
                        }
                    }
                } else if (text.charAt(index) == 'b') {
                    graphics.setColor(16515327);
                    c = text.charAt(++index);
                    if (this.pendingStoryEvent) {
                        this.pendingStoryEvent = false;
                        switch (chapter) {
                            case 1:
                                switch (this.townId) {
                                    case 10:
                                        switch (this.placeId) {
                                            case 13:
                                                addItem(10);
                                        }
                                }
                                break;
                            case 2:
                                switch (this.townId) {
                                    case 10:
                                        switch (this.placeId) {
                                            case 10:
                                                addSpecialItem(8);
                                                break;
                                            case 15:
                                                addItem(31);
                                        }
                                }
                                break;
                            case 4:
                                switch (this.townId) {
                                    case 16:
                                        switch (this.placeId) {
                                            case 21:
                                                addItem(32);
                                                break;
                                            case 23:
                                                addSpecialItem(4);
                                                break;
                                            case 24:
                                                addItem(8);
                                                break;
                                            case 25:
                                                addItem(5);
                                                break;
                                            case 26:
                                                addSpecialItem(11);
                                        }
                                }
                                break;
                        }
                    }
                }
            }
            // Text scrolls by two rows per page to match the two-row clip. With lineHeight 12,
            // scrollPage 1 and line 3, the glyph lands at y + 36 - 24 = y + 12, the second visible
            // row. Anchor 20 is Graphics.TOP | Graphics.LEFT.
            graphics.drawChar(c, x, y + line * this.lineHeight - this.scrollPage * (this.lineHeight << 1), 20);
            x += this.font.charWidth(c);
        }
        // Records how many rows the last drawn text took, counting the first.
        this.lineCount = line + 1;
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }

    /**
     * True if any slot holds questId; asking for -1 reports whether a free slot exists.
     */
    private boolean hasQuest(int questId) {
        for (int slot = 0; slot < this.activeQuests.length; slot++) if (this.activeQuests[slot] == questId) return true;
        return false;
    }

    // Mode 0 adds the quest of the current place to the active list, mode 1 removes it.
    private void updateQuests(int mode) {
        // If no case matches, questId stays 0, so the call adds or removes quest 0.
        int questId = 0;
        switch (chapter) {
            case 1:
                switch (this.townId) {
                    case 10:
                        switch (this.placeId) {
                            case 11:
                                questId = 0;
                                break;
                            case 13:
                                questId = 1;
                        }
                }
                break;
            case 2:
                switch (this.townId) {
                    case 10:
                        switch (this.placeId) {
                            case 10:
                                questId = 3;
                                break;
                            case 15:
                                questId = 2;
                        }
                        break;
                    case 16:
                        switch (this.placeId) {
                            case 23:
                                questId = 4;
                        }
                }
                break;
            case 4:
                switch (this.townId) {
                    case 16:
                        switch (this.placeId) {
                            case 21:
                                questId = 5;
                                break;
                            case 23:
                                questId = 4;
                                break;
                            case 26:
                                questId = 6;
                        }
                }
                break;
        }
        // Here mode is the parameter, which hides the static field GameCanvas.mode. Values other
        // than 0 and 1 do nothing.
        if (mode == 0) {
            // The scan stops at the first -1, so it relies on occupied slots being contiguous from
            // slot 0; the removal branch keeps that by shifting. A quest already present is not
            // added twice, and nothing is added when all ten slots are full.
            for (int slot = 0; slot < this.activeQuests.length; slot++) {
                if (this.activeQuests[slot] == questId) return;
                if (this.activeQuests[slot] == -1) {
                    this.activeQuests[slot] = questId;
                    return;
                }
            }
        } else if (mode == 1) {
            for (int slot = 0; slot < this.activeQuests.length; slot++) {
                if (this.activeQuests[slot] == questId) {
                    for (int next = slot + 1; next < this.activeQuests.length; next++) this.activeQuests[next - 1] = this.activeQuests[next];
                    this.activeQuests[this.activeQuests.length - 1] = -1;
                    return;
                }
            }
        }
    }

    /**
     * Draws plain text with no marker handling and no clip of its own. It wraps at screenWidth -
     * 16 and restarts rows at x = 16, while the first row begins at the given x.
     */
    private void drawWrappedText(Graphics graphics, String text, int x, int y) {
        if (text == null) return;
        int line = 0;
        for (int index = 0; index < text.length(); index++) {
            if (x >= screenWidth - 16) {
                x = 16;
                line++;
            }
            char c = text.charAt(index);
            graphics.drawChar(c, x, y + line * this.lineHeight, 20);
            x += this.font.charWidth(c);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }
}
