package fenleria;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {

    // Height of one text line
    int halftile;
    int cw;
    private Image[] iconImages;
    private Image[] borderImages;
    private Graphics canvasGraphics;
    /**
     * Set to 15 after any equip swap.
     */
    static int gameState = 1;
    private int currentHero;
    // 0 = weapon row, 1 = armor row on the status page
    private int equipCursor;
    private String[] weaponNames;
    private String[] armorNames;
    private String[] weaponDescriptions;
    private String[] armorDescriptions;
    /**
     * Weapon slot arrays must have at least 5, 4 and 5 entries for heroes 0, 1 and 2. An id of -1
     * marks an empty slot.
     */
    private ItemSlot[] weaponSlotsHero0;
    private ItemSlot[] weaponSlotsHero1;
    private ItemSlot[] weaponSlotsHero2;
    // Armor slots used by heroes 0 and 2
    private ItemSlot[] armorSlotsShared;
    private ItemSlot[] armorSlotsHero1;
    Unit[] effectSlots;
    Unit[] effectEntities;
    Unit[] bulletEntities;
    private int weaponCursor;
    private int weaponLastIndex;
    private int armorCursor;
    private int armorLastIndex;
    private boolean hasItems;
    int step;
    boolean active;
    NPC[] npcs;
    static int[] baseValues = {77, 180, 50, 212, 50, 151};
    static int[][] heroStats;
    int star;
    static int worldMapWidth;
    static int worldMapHeight;

    private void drawStatusPage(Graphics g) {
        drawBackground(g);
        // Border tiles are 16 px wide and skip the first and last tile column. Example: width 176
        // draws at x = 16..144.
        for (int i = 1; i < worldMapWidth / 16 - 1; i++) {
            // Anchor 20 is TOP|LEFT, 24 is TOP|RIGHT and 17 is TOP|HCENTER.
            g.drawImage(borderImages[4], i << 4, 80, 20);
        }
        String s[] = {
            "\u751F\u547D", "\u6280\u529B", "\u4F53\u529B", "\u8EAB\u6CD5", "\u6C14\u529B", "\u6C14\u8109", "\u7ECF\u9A8C", "\u94B1", "\u7B49\u7EA7"
        };
        g.setColor(255, 255, 255);
        g.drawString(s[0], 3, 96, 20);
        // Rows 0, 1 and 6 of the hero stats are drawn as value/limit, paired with entries 10, 11
        // and 12.
        g.drawString((new StringBuffer(String.valueOf(heroStats[currentHero][0]))).append("/").append(heroStats[currentHero][10]).toString(), 11 + 2 * cw, 96, 20);
        g.drawString(s[1], worldMapWidth / 2 + 3, 96, 20);
        g.drawString((new StringBuffer(String.valueOf(heroStats[currentHero][1]))).append("/").append(heroStats[currentHero][11]).toString(), worldMapWidth / 2 + 11 + 2 * cw, 96, 20);
        g.drawString(s[2], 3, 96 + halftile, 20);
        g.drawString((new StringBuffer(String.valueOf(heroStats[currentHero][2]))).toString(), 11 + 2 * cw, 96 + halftile, 20);
        g.drawString(s[3], worldMapWidth / 2 + 3, 96 + halftile, 20);
        g.drawString((new StringBuffer(String.valueOf(heroStats[currentHero][3]))).toString(), worldMapWidth / 2 + 11 + 2 * cw, 96 + halftile, 20);
        g.drawString(s[4], 3, 96 + (halftile << 1), 20);
        g.drawString((new StringBuffer(String.valueOf(heroStats[currentHero][4]))).toString(), 11 + 2 * cw, 96 + (halftile << 1), 20);
        g.drawString(s[5], worldMapWidth / 2 + 3, 96 + (halftile << 1), 20);
        g.drawString((new StringBuffer(String.valueOf(heroStats[currentHero][5]))).toString(), worldMapWidth / 2 + 11 + 2 * cw, 96 + (halftile << 1), 20);
        g.drawString(s[6], 3, 96 + halftile * 3, 20);
        g.drawString((new StringBuffer(String.valueOf(heroStats[currentHero][6]))).append("/").append(heroStats[currentHero][12]).toString(), 11 + 2 * cw, 96 + halftile * 3, 20);
        // The 16x18 clip exposes one frame. An offset of -112 shows frame 7 of the strip.
        g.setClip(worldMapWidth / 2 + 3, 96 + halftile * 3, 16, 18);
        g.drawImage(iconImages[4], worldMapWidth / 2 + 3 - 112, 96 + halftile * 3, 20);
        // The full-screen clip must be restored before the text that follows.
        g.setClip(0, 0, worldMapWidth, worldMapHeight);
        g.drawString((new StringBuffer(String.valueOf(star))).append(s[7]).toString(), worldMapWidth / 2 + 11 + 2 * cw, 96 + halftile * 3, 20);
        g.drawString(s[8], 3, 96 + (halftile << 2), 20);
        g.drawString((new StringBuffer()).append(heroStats[currentHero][7]).toString(), 11 + 2 * cw, 96 + (halftile << 2), 20);
        for (int i = 1; i < worldMapWidth / 16 - 1; i++) {
            g.drawImage(borderImages[4], i << 4, 112 + 5 * halftile, 20);
        }
        g.setColor(44, 44, 44);
        // The status page has two rows 25 px apart, weapon then armor. equipCursor picks which one
        // gets the 22 px bar.
        g.fillRect(3, 128 + 5 * halftile - 2 + 25 * equipCursor, worldMapWidth - 6, 22);
        g.setClip(3, 128 + 5 * halftile, 16, 18);
        // Frame currentHero marks the weapon row. In the next draw, offset -45 at clip x 3 shows
        // frame 3 for the armor row.
        g.drawImage(iconImages[4], 3 - (currentHero << 4), 128 + 5 * halftile, 20);
        g.setClip(3, 128 + 5 * halftile + 25, 16, 18);
        g.drawImage(iconImages[4], -45, 128 + 5 * halftile + 25, 20);
        g.setClip(0, 0, worldMapWidth, worldMapHeight);
        g.setColor(255, 255, 255);
        // Entries 8 and 9 are the worn weapon and armor ids. They index the name arrays directly,
        // so the arrays must be loaded and long enough.
        g.drawString(weaponNames[heroStats[currentHero][8]], 48, 128 + 5 * halftile - (halftile - 18) / 2, 20);
        g.drawString(armorNames[heroStats[currentHero][9]], 48, 128 + 5 * halftile - (halftile - 18) / 2 + 25, 20);
        drawCornerIcons(g, 0);
    }

    private void drawArmorPage(Graphics g) {
        drawBackground(g);
        g.drawString("\u8863\u7532", worldMapWidth / 2, 80, 17);
        for (int i = 1; i < worldMapWidth / 16 - 1; i++) {
            g.drawImage(borderImages[4], i << 4, 112, 20);
        }
        g.setColor(44, 44, 44);
        int rowHeight;
        // Rows are at least 18 px, the height of one icon frame. A taller text line is used as is,
        // and (rowHeight - 18) / 2 centres the icon in it. Example: halftile 24 gives an offset of
        // 3.
        if (halftile > 18) {
            rowHeight = halftile;
        } else {
            rowHeight = 18;
        }
        hasItems = false;
        // Heroes 0 and 2 both read the shared armor slots. Any other hero leaves hasItems false,
        // and only borders and corner icons are drawn.
        if (currentHero == 0 || currentHero == 2) {
            for (int slot = 0; slot < armorSlotsShared.length; slot++) {
                if (armorSlotsShared[slot].id > -1) {
                    hasItems = true;
                    break;
                }
            }
        } else if (currentHero == 1) {
            for (int slot = 0; slot < armorSlotsHero1.length; slot++) {
                if (armorSlotsHero1[slot].id > -1) {
                    hasItems = true;
                    break;
                }
            }
        }
        int row = 0;
        int count = 0;
        int itemId = 0;
        int slotCount = 0;
        int spare = 0;
        if (hasItems) {
            int scroll;
            // Once the cursor passes the third row, the list scrolls so the cursor stays on the
            // last of three visible rows.
            if (armorCursor > 2) {
                scroll = armorCursor - 2;
            } else {
                scroll = 0;
            }
            // The highlight bar moves up by scroll rows along with the text. Example: cursor 4
            // gives scroll 2, so the bar sits on the third visible row.
            g.fillRect(16, 128 + armorCursor * rowHeight - (rowHeight - 18) / 2 - 7 - scroll * rowHeight, worldMapWidth - 32, rowHeight);
            g.setColor(255, 255, 255);
            switch (currentHero) {
                case 0:
                    // Every hero has three armor slots. An unknown hero leaves slotCount at 0, so
                    // nothing is listed.
                    slotCount = 3;
                    break;
                case 1:
                    slotCount = 3;
                    break;
                case 2:
                    slotCount = 3;
                    break;
                default:
                    break;
            }
            for (int slot = 0; slot < slotCount; slot++) {
                switch (currentHero) {
                    case 0:
                        itemId = armorSlotsShared[slot].id;
                        count = armorSlotsShared[slot].count;
                        break;
                    case 1:
                        itemId = armorSlotsHero1[slot].id;
                        count = armorSlotsHero1[slot].count;
                        break;
                    case 2:
                        itemId = armorSlotsShared[slot].id;
                        count = armorSlotsShared[slot].count;
                        break;
                    default:
                        break;
                }
                if (itemId > -1) {
                    // The clip limits names to the three-row window, so scrolled-out rows are cut
                    // off instead of drawing over the header or the description.
                    g.setClip(16, 121, worldMapWidth - 32, rowHeight * 3);
                    g.drawString(armorNames[itemId], 48, 128 + row * rowHeight - 7 - scroll * rowHeight, 20);
                    g.drawString((new StringBuffer("x")).append(count).toString(), worldMapWidth - 16,
                            128 + row * rowHeight - 7 - scroll * rowHeight, 24);
                    row++;
                }
            }
            // This is the index of the last listed row, counting only occupied slots.
            armorLastIndex = row - 1;
            int visibleRows;
            if (row >= 3) {
                visibleRows = 3;
            } else {
                visibleRows = row;
            }
            // Icons are drawn for at most three rows, and always at fixed positions, because they
            // do not scroll with the names.
            for (int r = 0; r < visibleRows; r++) {
                g.setClip(16, 128 + r * rowHeight + (rowHeight - 18) / 2 - 7, 16, 18);
                // iconImages[4] is a strip of 16 px frames. Drawing at clipX - 16 * n inside a
                // 16x18 clip shows frame n. Here 16 - (-32) = 48, so frame 3.
                g.drawImage(iconImages[4], -32, 128 + r * rowHeight + (rowHeight - 18) / 2 - 7, 20);
            }
            // The clip must be reset, or the arrows and the bottom border would be cut to the last
            // icon cell.
            g.setClip(0, 0, worldMapWidth, worldMapHeight);
            // iconImages[6] shows at the top while the list is scrolled. iconImages[5] shows at
            // the bottom only when unscrolled and more than three rows exist.
            if (armorCursor > 2) {
                g.drawImage(iconImages[6], worldMapWidth - 16, 115, 24);
            }
            if (armorCursor <= 2 && row > 3) {
                g.drawImage(iconImages[5], worldMapWidth - 16, 128 + rowHeight * 3 - 7, 24);
            }
        }
        for (int i = 1; i < worldMapWidth / 16 - 1; i++) {
            g.drawImage(borderImages[4], i << 4, 128 + rowHeight * 3 - 2, 20);
        }
        if (hasItems) {
            switch (currentHero) {
                case 0:
                    itemId = armorSlotsShared[armorCursor].id;
                    break;
                case 1:
                    itemId = armorSlotsHero1[armorCursor].id;
                    break;
                case 2:
                    itemId = armorSlotsShared[armorCursor].id;
                    break;
                default:
                    break;
            }
            // A bad or missing description index is caught and printed, so the page still draws
            // its corner icons.
            try {
                drawText(g, armorDescriptions[itemId], 16, 128 + rowHeight * 3);
            } catch (Exception exception) {
                System.out.println((new StringBuffer("drawtxtstring1=")).append(exception).toString());
            }
        }
        drawCornerIcons(g, 0);
    }

    private void drawWeaponPage(Graphics g) {
        drawBackground(g);
        g.drawString("\u6B66\u5668", worldMapWidth / 2, 80, 17);
        for (int i = 1; i < worldMapWidth / 16 - 1; i++) {
            g.drawImage(borderImages[4], i << 4, 112, 20);
        }
        g.setColor(44, 44, 44);
        int rowHeight;
        if (halftile > 18) {
            rowHeight = halftile;
        } else {
            rowHeight = 18;
        }
        int spare = 0;
        int itemId = 0;
        switch (currentHero) {
            case 0:
                for (int slot = 0; slot < weaponSlotsHero0.length; slot++) {
                    if (weaponSlotsHero0[slot].id > -1) {
                        hasItems = true;
                        break;
                    }
                }
                break;
            case 1:
                for (int slot = 0; slot < weaponSlotsHero1.length; slot++) {
                    if (weaponSlotsHero1[slot].id > -1) {
                        hasItems = true;
                        break;
                    }
                }
                break;
            case 2:
                for (int slot = 0; slot < weaponSlotsHero2.length; slot++) {
                    if (weaponSlotsHero2[slot].id > -1) {
                        hasItems = true;
                        break;
                    }
                }
                break;
            default:
                break;
        }
        if (hasItems) {
            int scroll;
            if (weaponCursor > 2) {
                scroll = weaponCursor - 2;
            } else {
                scroll = 0;
            }
            g.fillRect(16, 128 + weaponCursor * rowHeight - (rowHeight - 18) / 2 - 7 - scroll * rowHeight, worldMapWidth - 32, rowHeight);
            g.setColor(255, 255, 255);
            int row = 0;
            int count = 0;
            int slotCount = 0;
            switch (currentHero) {
                case 0:
                    // Weapon slot counts are 5, 4 and 5 for heroes 0, 1 and 2, matching the bounds
                    // used in equipSelectedItem.
                    slotCount = 5;
                    break;
                case 1:
                    slotCount = 4;
                    break;
                case 2:
                    slotCount = 5;
                    break;
                default:
                    break;
            }
            for (int slot = 0; slot < slotCount; slot++) {
                switch (currentHero) {
                    case 0:
                        itemId = weaponSlotsHero0[slot].id;
                        count = weaponSlotsHero0[slot].count;
                        break;
                    case 1:
                        itemId = weaponSlotsHero1[slot].id;
                        count = weaponSlotsHero1[slot].count;
                        break;
                    case 2:
                        itemId = weaponSlotsHero2[slot].id;
                        count = weaponSlotsHero2[slot].count;
                        break;
                    default:
                        break;
                }
                if (itemId > -1) {
                    g.setClip(16, 121, worldMapWidth - 32, rowHeight * 3);
                    g.drawString(weaponNames[itemId], 48, 128 + row * rowHeight - 7 - scroll * rowHeight, 20);
                    g.drawString((new StringBuffer("x")).append(count).toString(), worldMapWidth - 16,
                            128 + row * rowHeight - 7 - scroll * rowHeight, 24);
                    row++;
                }
            }
            weaponLastIndex = row - 1;
            int visibleRows;
            if (row >= 3) {
                visibleRows = 3;
            } else {
                visibleRows = row;
            }
            for (int r = 0; r < visibleRows; r++) {
                g.setClip(16, 128 + r * rowHeight + (rowHeight - 18) / 2 - 7, 16, 18);
                // This picks frame currentHero from the icon strip: clip x 16 minus 16 * hero.
                g.drawImage(iconImages[4], 16 - (currentHero << 4), 128 + r * rowHeight + (rowHeight - 18) / 2 - 7, 20);
            }
            g.setClip(0, 0, worldMapWidth, worldMapHeight);
            if (weaponCursor > 2) {
                g.drawImage(iconImages[6], worldMapWidth - 16, 115, 24);
            }
            if (weaponCursor <= 2 && row > 3) {
                g.drawImage(iconImages[5], worldMapWidth - 16, 128 + rowHeight * 3 - 7, 24);
            }
        }
        for (int i = 1; i < worldMapWidth / 16 - 1; i++) {
            g.drawImage(borderImages[4], i << 4, 128 + rowHeight * 3 - 2, 20);
        }
        if (hasItems) {
            switch (currentHero) {
                case 0:
                    itemId = weaponSlotsHero0[weaponCursor].id;
                    break;
                case 1:
                    itemId = weaponSlotsHero1[weaponCursor].id;
                    break;
                case 2:
                    itemId = weaponSlotsHero2[weaponCursor].id;
                    break;
                default:
                    break;
            }
            try {
                drawText(g, weaponDescriptions[itemId], 16, 128 + rowHeight * 3);
            } catch (Exception exception) {
                System.out.println((new StringBuffer("drawtxtstring=")).append(exception).toString());
            }
        }
        drawCornerIcons(g, 0);
    }

    // Swaps the selected inventory item with the one the current hero wears;
    // the item taken off goes back into the inventory.
    private void equipSelectedItem() {
        int index = 0;
        int matches = 0;
        Object first = null;
        Object second = null;
        switch (equipCursor) {
            case 0:
                switch (currentHero) {
                    case 0:
                        {
                            // Saved before the overwrite below; it is the item that goes back into
                            // the list.
                            int previousId = heroStats[0][8];
                            heroStats[0][8] = weaponSlotsHero0[weaponCursor].id;
                            // Entries 13..15 of the hero row hold the weapon's three loaded
                            // values. They are refreshed on every swap so they always match entry
                            // 8.
                            int[] props = loadWeaponProps(heroStats[0][8]);
                            for (int k = 0; k < 3; k++) {
                                heroStats[0][k + 13] = props[k];
                            }
                            // When the last copy is used, later slots shift down one place so
                            // occupied slots stay packed from index 0. This matches the order in
                            // which the pages list them.
                            weaponSlotsHero0[weaponCursor].count--;
                            if (weaponSlotsHero0[weaponCursor].count == 0) {
                                for (int k = weaponCursor + 1; k < 5; k++) {
                                    weaponSlotsHero0[k - 1].id = weaponSlotsHero0[k].id;
                                    weaponSlotsHero0[k - 1].count = weaponSlotsHero0[k].count;
                                }
                                // The tail slot is cleared because its contents were copied one
                                // place down.
                                weaponSlotsHero0[4].id = -1;
                                weaponSlotsHero0[4].count = 0;
                            }
                            // Every slot already holding the old id gains a copy, and matches
                            // records that one did. Only when none matched does the old item take
                            // the first empty slot.
                            for (int k = 0; k < 5; k++) {
                                if (weaponSlotsHero0[k].id == previousId) {
                                    weaponSlotsHero0[k].count++;
                                    matches++;
                                }
                            }
                            // If no slot has id -1, this loop finds nothing and the old item is
                            // not stored.
                            if (matches == 0) {
                                for (int k = 0; k < 5; k++) {
                                    if (weaponSlotsHero0[k].id == -1) {
                                        weaponSlotsHero0[k].id = previousId;
                                        weaponSlotsHero0[k].count = 1;
                                        break;
                                    }
                                }
                            }
                            // The cursor resets to 0 because the list may have shrunk or been
                            // reordered.
                            weaponCursor = 0;
                            // The description array is dropped here. Until it is loaded again,
                            // drawWeaponPage hits a null inside its try block and only prints the
                            // exception.
                            weaponDescriptions = null;
                            gameState = 15;
                            return;
                        }
                    case 1:
                        {
                            int previousId = heroStats[1][8];
                            heroStats[1][8] = weaponSlotsHero1[weaponCursor].id;
                            int[] props = loadWeaponProps(heroStats[1][8]);
                            for (int k = 0; k < 3; k++) {
                                heroStats[1][k + 13] = props[k];
                            }
                            weaponSlotsHero1[weaponCursor].count--;
                            if (weaponSlotsHero1[weaponCursor].count == 0) {
                                // Hero 1 has four weapon slots, not five, so this loop stops at 4
                                // and slot 3 is the tail.
                                for (int k = weaponCursor + 1; k < 4; k++) {
                                    weaponSlotsHero1[k - 1].id = weaponSlotsHero1[k].id;
                                    weaponSlotsHero1[k - 1].count = weaponSlotsHero1[k].count;
                                }
                                weaponSlotsHero1[3].id = -1;
                                weaponSlotsHero1[3].count = 0;
                            }
                            for (int k = 0; k < 4; k++) {
                                if (weaponSlotsHero1[k].id == previousId) {
                                    weaponSlotsHero1[k].count++;
                                    matches++;
                                }
                            }
                            if (matches == 0) {
                                for (int k = 0; k < 4; k++) {
                                    if (weaponSlotsHero1[k].id == -1) {
                                        weaponSlotsHero1[k].id = previousId;
                                        weaponSlotsHero1[k].count = 1;
                                        break;
                                    }
                                }
                            }
                            weaponCursor = 0;
                            weaponDescriptions = null;
                            gameState = 15;
                            return;
                        }
                    case 2:
                        {
                            int previousId = heroStats[2][8];
                            heroStats[2][8] = weaponSlotsHero2[weaponCursor].id;
                            int[] props = loadWeaponProps(heroStats[2][8]);
                            for (int k = 0; k < 3; k++) {
                                heroStats[2][k + 13] = props[k];
                            }
                            weaponSlotsHero2[weaponCursor].count--;
                            if (weaponSlotsHero2[weaponCursor].count == 0) {
                                for (int k = weaponCursor + 1; k < 5; k++) {
                                    weaponSlotsHero2[k - 1].id = weaponSlotsHero2[k].id;
                                    weaponSlotsHero2[k - 1].count = weaponSlotsHero2[k].count;
                                }
                                weaponSlotsHero2[4].id = -1;
                                weaponSlotsHero2[4].count = 0;
                            }
                            for (int k = 0; k < 5; k++) {
                                if (weaponSlotsHero2[k].id == previousId) {
                                    weaponSlotsHero2[k].count++;
                                    matches++;
                                }
                            }
                            if (matches == 0) {
                                for (int k = 0; k < 5; k++) {
                                    if (weaponSlotsHero2[k].id == -1) {
                                        weaponSlotsHero2[k].id = previousId;
                                        weaponSlotsHero2[k].count = 1;
                                        break;
                                    }
                                }
                            }
                            weaponCursor = 0;
                            weaponDescriptions = null;
                            gameState = 15;
                            break;
                        }
                    default:
                        break;
                }
                return;
            case 1:
                switch (currentHero) {
                    case 0:
                        {
                            int previousId = heroStats[0][9];
                            // Heroes 0 and 2 draw from and return to the same armor slots, so
                            // equipping either one changes the other's list.
                            heroStats[0][9] = armorSlotsShared[armorCursor].id;
                            int[] props = loadArmorProps();
                            // Entry 16 of the hero row holds the armor value looked up by the new
                            // armor id.
                            heroStats[0][16] = props[heroStats[0][9]];
                            armorSlotsShared[armorCursor].count--;
                            if (armorSlotsShared[armorCursor].count == 0) {
                                for (int k = armorCursor + 1; k < 3; k++) {
                                    armorSlotsShared[k - 1].id = armorSlotsShared[k].id;
                                    armorSlotsShared[k - 1].count = armorSlotsShared[k].count;
                                }
                                armorSlotsShared[2].id = -1;
                                armorSlotsShared[2].count = 0;
                            }
                            for (int k = 0; k < 3; k++) {
                                if (armorSlotsShared[k].id == previousId) {
                                    armorSlotsShared[k].count++;
                                    matches++;
                                }
                            }
                            if (matches == 0) {
                                for (int k = 0; k < 3; k++) {
                                    if (armorSlotsShared[k].id == -1) {
                                        armorSlotsShared[k].id = previousId;
                                        armorSlotsShared[k].count = 1;
                                        break;
                                    }
                                }
                            }
                            armorCursor = 0;
                            armorDescriptions = null;
                            gameState = 15;
                            return;
                        }
                    case 1:
                        {
                            int previousId = heroStats[1][9];
                            heroStats[1][9] = armorSlotsHero1[armorCursor].id;
                            int[] props = loadArmorProps();
                            heroStats[1][16] = props[heroStats[1][9]];
                            armorSlotsHero1[armorCursor].count--;
                            if (armorSlotsHero1[armorCursor].count == 0) {
                                for (int k = armorCursor + 1; k < 3; k++) {
                                    armorSlotsHero1[k - 1].id = armorSlotsHero1[k].id;
                                    armorSlotsHero1[k - 1].count = armorSlotsHero1[k].count;
                                }
                                armorSlotsHero1[2].id = -1;
                                armorSlotsHero1[2].count = 0;
                            }
                            for (int k = 0; k < 3; k++) {
                                if (armorSlotsHero1[k].id == previousId) {
                                    armorSlotsHero1[k].count++;
                                    matches++;
                                }
                            }
                            if (matches == 0) {
                                for (int k = 0; k < 3; k++) {
                                    if (armorSlotsHero1[k].id == -1) {
                                        armorSlotsHero1[k].id = previousId;
                                        armorSlotsHero1[k].count = 1;
                                        break;
                                    }
                                }
                            }
                            armorCursor = 0;
                            armorDescriptions = null;
                            gameState = 15;
                            return;
                        }
                    case 2:
                        {
                            int previousId = heroStats[2][9];
                            heroStats[2][9] = armorSlotsShared[armorCursor].id;
                            int[] props = loadArmorProps();
                            heroStats[2][16] = props[heroStats[2][9]];
                            armorSlotsShared[armorCursor].count--;
                            if (armorSlotsShared[armorCursor].count == 0) {
                                for (int k = armorCursor + 1; k < 3; k++) {
                                    armorSlotsShared[k - 1].id = armorSlotsShared[k].id;
                                    armorSlotsShared[k - 1].count = armorSlotsShared[k].count;
                                }
                                armorSlotsShared[2].id = -1;
                                armorSlotsShared[2].count = 0;
                            }
                            for (int k = 0; k < 3; k++) {
                                if (armorSlotsShared[k].id == previousId) {
                                    armorSlotsShared[k].count++;
                                    matches++;
                                }
                            }
                            if (matches == 0) {
                                for (int k = 0; k < 3; k++) {
                                    if (armorSlotsShared[k].id == -1) {
                                        armorSlotsShared[k].id = previousId;
                                        armorSlotsShared[k].count = 1;
                                        break;
                                    }
                                }
                            }
                            armorCursor = 0;
                            armorDescriptions = null;
                            gameState = 15;
                            return;
                        }
                    default:
                        return;
                }
            default:
                break;
        }
    }

    /**
     * Reads "/wupin/weapon_prop<id>.txt", so every weapon id needs its own file. The first three
     * entries must parse as integers, or parseInt throws; fewer than three entries throws an index
     * error.
     */
    private int[] loadWeaponProps(int weaponId) {
        int[] props = new int[3];
        String text = ResourceLoader.instance.readText((new StringBuffer("/wupin/weapon_prop")).append(weaponId).append(".txt").toString());
        String[] parts = splitLines(canvasGraphics, text, 0, 0, 50);
        for (int k = 0; k < 3; k++) {
            props[k] = Integer.parseInt(parts[k]);
        }
        return props;
    }

    /**
     * All six armor values come from one file and are indexed by armor id, so equipped armor ids
     * must stay within 0..5.
     */
    private int[] loadArmorProps() {
        int[] props = new int[6];
        String text = ResourceLoader.instance.readText("/wupin/armor_prop.txt");
        String[] parts = splitLines(canvasGraphics, text, 0, 0, 50);
        for (int k = 0; k < 6; k++) {
            props[k] = Integer.parseInt(parts[k]);
        }
        return props;
    }

    /**
     * Entries are indexed by armor id, so their order must follow the armor ids.
     */
    private void loadArmorDescriptions() {
        String text = ResourceLoader.instance.readText("/wupin/yijia.txt");
        armorDescriptions = splitLines(canvasGraphics, text, 0, 0, 50);
    }

    private void loadWeaponDescriptions() {
        String text = ResourceLoader.instance.readText("/wupin/wuqi.txt");
        weaponDescriptions = splitLines(canvasGraphics, text, 0, 0, 50);
    }

    /**
     * Entries are indexed by weapon id, both for the worn weapon and for listed slots.
     */
    private void loadWeaponNames() {
        String text = ResourceLoader.instance.readText("/wupin/wuqi_name.txt");
        weaponNames = splitLines(canvasGraphics, text, 0, 0, 50);
    }

    private void loadArmorNames() {
        String text = ResourceLoader.instance.readText("/wupin/yijia_name.txt");
        armorNames = splitLines(canvasGraphics, text, 0, 0, 50);
    }

}
