/*
 * Runs an in-game SMS shop as a small state machine held in the static screenState. State 3 shows
 * the item list and 5 the offer for the selected entry. State 1 marks a confirmed choice, which
 * startSending turns into 6 while a CountdownThread runs, and states 2 and 4 show a result text
 * with one button. handleKey reads the key flags on GameCanvas and moves between these states,
 * paint draws whichever one is current, and applyPurchase grants the goods for selectedIndex to
 * the shared GameCanvas. Message counts, the rate multiplier and the one-time flags live in fields
 * that loadState and saveState mirror to and from record 0 of an SmsSaveStore.
 */
package fenleria;

import javax.microedition.lcdui.Graphics;
import billing.SmsBilling;

/**
 * SMS shop screen: lists the paid items, shows their offer text and applies
 * a purchase once the message has been sent.
 */
public final class ShopScreen
{

    /**
     * Count that handleKey copies, in state 5, from the field matching selectedIndex;
     * storeSelected writes it back into that same field.
     */
    int selectedValue;
    private String shortCodeA;
    private String shortCodeB;
    public String unitCountA;
    public String unitCountB;
    private String pricePerSms;
    /**
     * Static, so every ShopScreen instance and any class in the package share one current state;
     * the values handled here are 1 to 6.
     */
    public static int screenState;
    private String[] itemNames;
    /**
     * Zero means no popup. The value 1 starts the owned-item popup and 101 starts the party-size
     * popup; paint advances it each frame until it is reset to 0.
     */
    private int messageTimer;
    private int screenWidth;
    private int screenHeight;
    private int lineHeight;
    private int charWidth;
    int selectedIndex;
    /**
     * Starts at 1 and doubles on each index 0 purchase (1, 2, 4, 8). It appears in the index 0
     * offer text and is saved as store.mode.
     */
    int rateMultiplier;
    /**
     * Stays 1 until the index 2 purchase sets it to 2; from then on handleKey refuses index 2.
     */
    int skillFlag;
    /**
     * 0 by default and 1 after the index 3 purchase, which then blocks index 3 in handleKey.
     */
    int mountFlag;
    int giftCount;
    int mountCount;
    /**
     * Entry 0 serves index 0, entry 1 serves index 2, and entries 2 to 8 serve indexes 4 to 10
     * (index minus 2); indexes 1 and 3 use giftCount and mountCount instead.
     */
    int[] itemCounts;
    SmsSaveStore store;
    /**
     * Pixels the offer text has scrolled up. It is reset to 0 on entering state 5 and again when
     * the last line passes the top of the clip.
     */
    private int scrollStep;
    /**
     * Layout cursor shared by needsScroll and drawScrollText/drawWrappedText, each of which resets
     * it first. After drawScrollText it holds the height of the wrapped text, which paint reads.
     */
    private int textOffsetY = 0;
    private int textOffsetX = 0;
    private GameCanvas game;
    
    static String serverUrl = "http://wap.example";

    /**
     * Fills the in-memory counts from unitCountA and unitCountB, then opens the store. These
     * defaults stay in place until loadState copies saved values over them.
     */
    ShopScreen(GameCanvas canvas)
    {
        shortCodeA = "1060000000";
        shortCodeB = "10200000000";
        unitCountA = "1";
        unitCountB = "1";
        pricePerSms = "2";
        itemNames = new String[] {
            "\u7ECF\u9A8C\u7FFB\u500D", "\u91D1\u5E01\u793C\u5305", "\u6253\u6298\u5361\u7247", "\u5750\u9A91\u5927\u9E4F", "\u98DE\u96E8\u5957\u88C5", "\u6D41\u5149\u5957\u88C5", "\u6625\u96F7\u5957\u88C5", "\u51B0\u6E05\u5957\u88C5", "\u767E\u65AD\u5957\u88C5", "\u9006\u6C34\u5957\u88C5"
        };
        // Nine counts for eleven shop indexes, because two indexes keep their counts in separate
        // fields.
        itemCounts = new int[9];
        game = canvas;
        screenWidth = GameCanvas.screenWidth;
        screenHeight = GameCanvas.screenHeight;
        lineHeight = canvas.lineHeight;
        charWidth = canvas.charWidth;
        rateMultiplier = 1;
        skillFlag = 1;
        // Both unit strings are "1", so giftCount, mountCount and every itemCounts entry start at
        // 1. This parsing sits outside the try, so a non-numeric string would throw out of the
        // constructor.
        giftCount = Integer.parseInt(unitCountB);
        mountCount = Integer.parseInt(unitCountB);
        for(int i = 0; i < itemCounts.length; i++)
            itemCounts[i] = Integer.parseInt(unitCountA);

        store = new SmsSaveStore();
        store.openStore();
        try
        {
            // first start: write the default record
            if(store.store.getNumRecords() == 0)
            {
                // Through loadState these map to rateMultiplier 1, skillFlag 1, mountFlag 0,
                // giftCount 2 and mountCount 2. After a first start and a load, the gift and mount
                // counts therefore read 2, while itemCounts takes whatever store.values holds.
                store.mode = 1;
                store.speed = 1;
                store.volume = 0;
                store.index = 2;
                store.flag = 2;
                store.appendRecord();
            }
        }
        catch(Exception exception)
        {
            // A failure here is only logged; construction finishes and the fields keep their
            // parsed defaults.
            System.out.println("rms error");
        }
    }

    final void loadState()
    {
        // When load(0) returns false nothing is copied, so the fields keep their current values.
        if(store.load(0))
        {
            rateMultiplier = store.mode;
            skillFlag = store.speed;
            mountFlag = store.volume;
            giftCount = store.index;
            mountCount = store.flag;
            for(int i = 0; i < itemCounts.length; i++)
                itemCounts[i] = store.values[i];

        }
    }

    /**
     * Writes the fields in the same pairing that loadState reads them and updates record 0. If
     * either method changes the pairing alone, values land in the wrong field on the next load.
     */
    final void saveState()
    {
        store.mode = rateMultiplier;
        store.speed = skillFlag;
        store.volume = mountFlag;
        store.index = giftCount;
        store.flag = mountCount;
        for(int i = 0; i < itemCounts.length; i++)
            store.values[i] = itemCounts[i];

        store.update(0);
    }

    // Whether the purchase message just sent was charged (billing/SmsBilling).
    public final boolean isReady()
    {
        // Sends to shortCodeA whatever item is selected and passes the boolean from
        // SmsBilling.send straight back.
        return SmsBilling.send(shortCodeA);
    }

    public final void startSending()
    {
        // Only state 1, which handleKey sets after the player confirms an offer, starts a send.
        // Once the state is 6, further calls do nothing, so a second CountdownThread is not
        // started.
        switch(screenState)
        {
        case 1:
            screenState = 6;
            (new CountdownThread(this)).start();
            break;

        default:
            return;
        }
    }

    /**
     * Inverse of the read in handleKey state 5: it writes selectedValue into the count for
     * selectedIndex using the same mapping. An index outside 0 to 10 changes nothing.
     */
    final void storeSelected()
    {
        switch(selectedIndex)
        {
        case 0:
            itemCounts[0] = selectedValue;
            break;

        case 1:
            giftCount = selectedValue;
            break;

        case 2:
            itemCounts[1] = selectedValue;
            break;

        case 3:
            mountCount = selectedValue;
            break;

        case 4:
            itemCounts[2] = selectedValue;
            break;

        case 5:
            itemCounts[3] = selectedValue;
            break;

        case 6:
            itemCounts[4] = selectedValue;
            break;

        case 7:
            itemCounts[5] = selectedValue;
            break;

        case 8:
            itemCounts[6] = selectedValue;
            break;

        case 9:
            itemCounts[7] = selectedValue;
            break;

        case 10:
            itemCounts[8] = selectedValue;
            break;
        }
    }

    /**
     * Grants the goods for selectedIndex to game, then resets that item's message count to its
     * unit string; an index outside 0 to 10 does nothing. Example for index 0 with rateMultiplier
     * 2: the multiplier becomes 4, gold grows by 2000 and itemCounts[0] returns to 1.
     */
    final void applyPurchase()
    {
        switch(selectedIndex)
        {
        case 0:
            rateMultiplier <<= 1;
            game.gold += 2000;
            itemCounts[0] = Integer.parseInt(unitCountA);
            break;

        case 1:
            game.gold += 8888;
            giftCount = Integer.parseInt(unitCountB);
            break;

        case 2:
            // This is the flag handleKey checks before it allows another index 2 purchase.
            skillFlag = 2;
            itemCounts[1] = Integer.parseInt(unitCountA);
            break;

        case 3:
            mountFlag = 1;
            game.gold += 2000;
            mountCount = Integer.parseInt(unitCountB);
            break;

        case 4:
            // Indexes 4 to 9 each add one item id (8 to 13 in order) and one special item (4 or
            // 5), plus 2000 gold.
            game.addItem(8);
            game.addSpecialItem(4);
            game.gold += 2000;
            itemCounts[2] = Integer.parseInt(unitCountA);
            break;

        case 5:
            game.addItem(9);
            game.addSpecialItem(4);
            game.gold += 2000;
            itemCounts[3] = Integer.parseInt(unitCountA);
            break;

        case 6:
            game.addItem(10);
            game.addSpecialItem(5);
            game.gold += 2000;
            itemCounts[4] = Integer.parseInt(unitCountA);
            break;

        case 7:
            game.addItem(11);
            game.addSpecialItem(5);
            game.gold += 2000;
            itemCounts[5] = Integer.parseInt(unitCountA);
            break;

        case 8:
            game.addItem(12);
            game.addSpecialItem(4);
            game.gold += 2000;
            itemCounts[6] = Integer.parseInt(unitCountA);
            break;

        case 9:
            game.addItem(13);
            game.addSpecialItem(4);
            game.gold += 2000;
            itemCounts[7] = Integer.parseInt(unitCountA);
            break;

        case 10:
            // revive the whole party and raise every member one level
            itemCounts[8] = Integer.parseInt(unitCountA);
            // Covers the first game.partySize members. handleKey uses the same field as the
            // member count for its set checks.
            for(int i = 0; i < game.partySize; i++)
            {
                // Each member in the first partySize slots gets its sprite reconfigured with the
                // lookup for i + 11. Stats 10 and 11 are copied into 0 and 1, and stat 12 is
                // raised by addThirtyPercent.
                game.heroSprites[i].configure(0, GameCanvas.lookupIndex(i + 11, 1));
                GameCanvas.heroStats[i][0] = GameCanvas.heroStats[i][10];
                GameCanvas.heroStats[i][1] = GameCanvas.heroStats[i][11];
                GameCanvas.heroStats[i][6] = GameCanvas.heroStats[i][12];
                GameCanvas.heroStats[i][6] = 0;
                GameCanvas.heroStats[i][12] = GameCanvas.addThirtyPercent(GameCanvas.heroStats[i][12]);
                // Stat 7 is incremented before initLevelStats and recordLevel run, so both see the
                // raised value; for example 5 becomes 6 and recordLevel(i, 6) is called.
                GameCanvas.heroStats[i][7]++;
                GameCanvas.initLevelStats(i);
                game.recordLevel(i, GameCanvas.heroStats[i][7]);
            }

            // put the pending entries back into the first free slot of their list
            for(int j = 0; j < 3; j++)
                if(game.learnedSkills[j] > 0)
                    if(game.learnedSkills[j] < 7)
                    {
                        // Values 1 to 6 go to skillSlotsHero0, 7 to 12 to skillSlotsHero1, and 13 and
                        // above to skillSlotsHero2. Zero and negative values are skipped. A skill id
                        // of -1 marks a free slot. If no slot is free, the entry is dropped.
                        for(int i = 0; i < game.skillSlotsHero0.length; i++)
                            if(game.skillSlotsHero0[i].skillId == -1)
                            {
                                game.skillSlotsHero0[i].skillId = game.learnedSkills[j];
                                break;
                            }

                    } else
                    if(game.learnedSkills[j] < 13)
                    {
                        for(int i = 0; i < game.skillSlotsHero1.length; i++)
                            if(game.skillSlotsHero1[i].skillId == -1)
                            {
                                game.skillSlotsHero1[i].skillId = game.learnedSkills[j];
                                break;
                            }

                    } else
                    {
                        for(int i = 0; i < game.skillSlotsHero2.length; i++)
                            if(game.skillSlotsHero2[i].skillId == -1)
                            {
                                game.skillSlotsHero2[i].skillId = game.learnedSkills[j];
                                break;
                            }

                    }

            // Clears all three entries after the redistribution, including any dropped for lack of
            // a free slot, so a later run does not place them again.
            for(int j = 0; j < 3; j++)
                game.learnedSkills[j] = 0;

            break;
        }
    }

    /**
     * Draws the background, then the view for screenState. State 1 and any unlisted value draw the
     * background only.
     */
    final void paint(Graphics g)
    {
        game.drawBackground(g);
        String text = null;
        g.setColor(0x07f8b1);
        switch(screenState)
        {
        case 2:
            // Index 10 gets its own message; every lower index shares the other one.
            if(selectedIndex < 10)
                text = "\u5F88\u9057\u61BE\uFF0C\u8D2D\u4E70\u5931\u8D25\u3002";
            else
                text = "\u5F88\u9057\u61BE\uFF0C\u590D\u6D3B\u5931\u8D25\u3002";
            drawCenteredText(text, g);
            drawButtons(g, 1);
            break;

        case 3:
            game.drawCornerIcons(g, 0);
            // Anchor 17 is HCENTER|TOP, so each name is centred horizontally. The list starts five
            // lines above the middle, so the ten names sit evenly around the centre.
            for(int i = 0; i < itemNames.length; i++)
                g.drawString(itemNames[i], screenWidth / 2, (screenHeight / 2 - 5 * lineHeight) + i * lineHeight, 17);

            // selection arrow
            g.setColor(255, 0, 0);
            // Draws (lineHeight + 1) / 2 vertical lines on the selected row, three character
            // widths left of centre. Each line is one pixel further right and two pixels shorter,
            // forming a right-pointing triangle; with lineHeight 12 there are 6 lines, from 12
            // pixels tall down to 2.
            for(int i = 0; i < (lineHeight + 1) / 2; i++)
                g.drawLine((screenWidth / 2 - charWidth * 3) + i, (screenHeight / 2 - 5 * lineHeight) + i + selectedIndex * lineHeight, (screenWidth / 2 - charWidth * 3) + i, ((screenHeight / 2 - 4 * lineHeight) - i) + selectedIndex * lineHeight);

            if(messageTimer > 0)
            {
                // Advanced once per paint, so each popup lasts about 20 frames. A timer started at
                // 1 resets after reaching 21, and one started at 101 resets after reaching 121;
                // values below 100 pick the first popup and the rest pick the second.
                messageTimer++;
                if(messageTimer < 100)
                {
                    g.setColor(0, 255, 0);
                    g.fillRect(screenWidth / 2 - 2 * charWidth, screenHeight / 2, 4 * charWidth, lineHeight);
                    g.setColor(0, 0, 255);
                    g.drawString("\u5DF2\u7ECF\u5F00\u901A", screenWidth / 2, screenHeight / 2, 17);
                    if(messageTimer > 20)
                        messageTimer = 0;
                } else
                {
                    g.setColor(0, 255, 0);
                    g.fillRect(screenWidth / 2 - 3 * charWidth, screenHeight / 2, 6 * charWidth, lineHeight);
                    g.setColor(0, 0, 255);
                    g.drawString("\u8BE5\u4EBA\u7269\u672A\u5F00\u542F", screenWidth / 2, screenHeight / 2, 17);
                    if(messageTimer > 120)
                        messageTimer = 0;
                }
            }
            break;

        case 4:
            switch(selectedIndex)
            {
            case 0:
            case 1:
            case 2:
            case 3:
                text = "\u606D\u559C\u4F60\uFF0C\u6B64\u529F\u80FD\u5DF2\u5F00\u901A\u3002\u795D\u60A8\u6E38\u620F\u6109\u5FEB\u3002";
                break;

            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                text = "\u606D\u559C\u60A8\u5957\u88C5\u5DF2\u7ECF\u8D2D\u4E70\u6210\u529F\uFF0C\u795D\u60A8\u6E38\u620F\u6109\u5FEB\u3002";
                break;

            case 10:
                text = "\u606D\u559C\u60A8\u5168\u4F53\u590D\u6D3B\u6210\u529F\uFF0C\u795D\u60A8\u6E38\u620F\u6109\u5FEB\u3002";
                break;
            }
            drawCenteredText(text, g);
            drawButtons(g, 1);
            break;

        case 5:
            // Builds the offer text for selectedIndex from its current count and pricePerSms; each
            // count read here is the one handleKey later copies into selectedValue.
            switch(selectedIndex)
            {
            case 0:
                text = (new StringBuffer("\u60A8\u662F\u5426\u60F3\u5F00\u901A\u201C\u7ECF\u9A8C\u7FFB\u500D\u201D\uFF0C\u6BCF\u6B21\u5F00\u542F\u53EF\u63D0\u9AD8\u7ECF\u9A8C\u83B7\u5F972\u500D\uFF0C\u6BCF\u6B21\u5F00\u542F\u8D60\u90012000\u91D1\u5E01\u3002\u5F53\u524D\u500D\u7387")).append(rateMultiplier).append("\u3002\u786E\u8BA4\u5F00\u542F\u8BF7\u63095\u952E\uFF0C\u53EA\u9700\u53D1\u9001\u77ED\u4FE1\u79D8\u7C4D").append(itemCounts[0]).append("\u6761\uFF0C(").append(pricePerSms).append("\u5143/\u6761,\u4E0D\u542B\u901A\u4FE1\u8D39)\u3002\u5BA2\u670D\u7535\u8BDD\uFF1A021-00000000").toString();
                break;

            case 1:
                text = (new StringBuffer("\u60A8\u662F\u5426\u60F3\u83B7\u5F97\u201C\u91D1\u94B1\u793C\u5305\u201D\uFF0C\u53EA\u9700\u53D1\u9001\u77ED\u4FE1\u79D8\u7C4D")).append(giftCount).append("\u6761\uFF08").append(pricePerSms).append("\u5143/\u6761\uFF0C\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\uFF0C\u5373\u53EF\u83B7\u5F97\u91D1\u5E018888\u3002\u5BA2\u670D\u7535\u8BDD\uFF1A021-00000000").toString();
                break;

            case 2:
                text = (new StringBuffer("\u60A8\u662F\u5426\u60F3\u5F00\u542F\u201C\u7269\u54C1\u6253\u6298\u201D\uFF0C\u5F00\u542F\u540E\u6E38\u620F\u4E2D\u7269\u54C1\u4E00\u5F8B5\u6298\u3002\u786E\u8BA4\u5F00\u542F\u8BF7\u63095\u952E\u3002\u9700\u53D1\u9001\u77ED\u79D8\u7C4D")).append(itemCounts[1]).append("\u6761\uFF08").append(pricePerSms).append("\u5143/\u6761\uFF0C\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u3002\u5BA2\u670D\u7535\u8BDD\uFF1A021-00000000").toString();
                break;

            case 3:
                text = (new StringBuffer("\u60A8\u662F\u5426\u60F3\u62E5\u6709\u5927\u9E4F\u5750\u9A91\uFF1F\u5B83\u53EF\u4EE5\u8BA9\u60A8\u5728\u6E38\u620F\u4E2D\u63D0\u9AD8\u79FB\u52A8\u901F\u5EA6\uFF0C\u4E14\u5750\u9A91\u6A21\u5F0F\u4E0B\u4E0D\u9047\u654C\u3002\uFF08\u6C38\u4E45\u6709\u6548\uFF09[\u5E76\u8D60\u90012000\u91D1\u5E01]\u3002\u62E5\u6709\u5750\u9A91\u540E\uFF0C\u6309#\u952E\u5373\u53EF\u5F00\u5173\u5927\u9E4F\u5750\u9A91\u6A21\u5F0F\u3002\u63095\u952E\u786E\u8BA4\u3002\u53EA\u9700\u53D1\u9001\u77ED\u4FE1\u79D8\u7C4D")).append(mountCount).append("\u6761\uFF08").append(pricePerSms).append("\u5143/\u6761\uFF0C\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u3002\u5BA2\u670D\u7535\u8BDD\uFF1A021-00000000").toString();
                break;

            case 4:
                text = (new StringBuffer("\u60A8\u662F\u5426\u60F3\u62E5\u6709\u98DE\u96E8\u5957\u88C5\uFF1F\u5305\u542B\uFF08\u4ED9\u5668\u98DE\u96E8\u53CA\u91D1\u4E1D\u7532\uFF09[\u5E76\u8D60\u90012000\u91D1\u5E01]\u3002\u53EA\u9700\u53D1\u9001\u77ED\u4FE1\u79D8\u7C4D")).append(itemCounts[2]).append("\u6761\uFF08").append(pricePerSms).append("\u5143/\u6761\uFF0C\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u3002\u5BA2\u670D\u7535\u8BDD\uFF1A021-00000000").toString();
                break;

            case 5:
                text = (new StringBuffer("\u60A8\u662F\u5426\u60F3\u62E5\u6709\u6D41\u5149\u5957\u88C5\uFF1F\u5305\u542B\uFF08\u4ED9\u5668\u6D41\u5149\u53CA\u91D1\u4E1D\u7532\uFF09[\u5E76\u8D60\u90012000\u91D1\u5E01]\u3002\u53EA\u9700\u53D1\u9001\u77ED\u4FE1\u79D8\u7C4D")).append(itemCounts[3]).append("\u6761\uFF08").append(pricePerSms).append("\u5143/\u6761\uFF0C\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u3002\u5BA2\u670D\u7535\u8BDD\uFF1A021-00000000").toString();
                break;

            case 6:
                text = (new StringBuffer("\u60A8\u662F\u5426\u60F3\u62E5\u6709\u6625\u96F7\u5957\u88C5\uFF1F\u5305\u542B\uFF08\u4ED9\u5668\u6625\u96F7\u53CA\u5929\u8695\u7532\uFF09[\u5E76\u8D60\u90012000\u91D1\u5E01]\u3002\u53EA\u9700\u53D1\u9001\u77ED\u4FE1\u79D8\u7C4D")).append(itemCounts[4]).append("\u6761\uFF08").append(pricePerSms).append("\u5143/\u6761\uFF0C\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u3002\u5BA2\u670D\u7535\u8BDD\uFF1A021-00000000\u3002").toString();
                break;

            case 7:
                text = (new StringBuffer("\u60A8\u662F\u5426\u60F3\u62E5\u6709\u51B0\u6E05\u5957\u88C5\uFF1F\u5305\u542B\uFF08\u4ED9\u5668\u51B0\u6E05\u53CA\u5929\u8695\u7532\uFF09[\u5E76\u8D60\u90012000\u91D1\u5E01]\u3002\u53EA\u9700\u53D1\u9001\u77ED\u4FE1\u79D8\u7C4D")).append(itemCounts[5]).append("\u6761\uFF08").append(pricePerSms).append("\u5143/\u6761\uFF0C\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u3002\u5BA2\u670D\u7535\u8BDD\uFF1A021-00000000").toString();
                break;

            case 8:
                text = (new StringBuffer("\u60A8\u662F\u5426\u60F3\u62E5\u6709\u767E\u65AD\u5957\u88C5\uFF1F\u5305\u542B\uFF08\u4ED9\u5668\u767E\u65AD\u53CA\u91D1\u4E1D\u7532\uFF09[\u5E76\u8D60\u90012000\u91D1\u5E01]\u3002\u53EA\u9700\u53D1\u9001\u77ED\u4FE1\u79D8\u7C4D")).append(itemCounts[6]).append("\u6761\uFF08").append(pricePerSms).append("\u5143/\u6761\uFF0C\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u3002\u5BA2\u670D\u7535\u8BDD\uFF1A021-00000000").toString();
                break;

            case 9:
                text = (new StringBuffer("\u9006\u6C34\u5957\u88C5---\u60A8\u662F\u5426\u60F3\u62E5\u6709\u9006\u6C34\u5957\u88C5\uFF1F\u5305\u542B\uFF08\u4ED9\u5668\u9006\u6C34\u53CA\u91D1\u4E1D\u7532\uFF09[\u5E76\u8D60\u90012000\u91D1\u5E01]\u3002\u53EA\u9700\u53D1\u9001\u77ED\u4FE1\u79D8\u7C4D")).append(itemCounts[7]).append("\u6761\uFF08").append(pricePerSms).append("\u5143/\u6761\uFF0C\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u3002\u5BA2\u670D\u7535\u8BDD\uFF1A021-00000000").toString();
                break;

            case 10:
                text = (new StringBuffer("\u662F\u5426\u60F3\u5168\u4F53\u590D\u6D3B\u84DD\u8840\u5168\u6062\u590D\u3002\u5168\u4F53\u4EBA\u5458\u514D\u8D39\u63D0\u5347\u4E00\u4E2A\u7B49\u7EA7,\u53EA\u9700\u53D1\u9001\u77ED\u4FE1\u79D8\u7C4D")).append(itemCounts[8]).append("\u6761\uFF08").append(pricePerSms).append("\u5143/\u6761\uFF0C\u4E0D\u542B\u901A\u4FE1\u8D39\uFF09\u3002\u5BA2\u670D\u7535\u8BDD\uFF1A021-00000000").toString();
                break;
            }
            // Clips to the text area: a 3-pixel side margin, top at y 10, bottom above the button
            // row. Scrolling text therefore never covers the buttons.
            g.setClip(3, 10, screenWidth - 6, screenHeight - 22 - lineHeight);
            // Text that fits the area is drawn once from the top; longer text scrolls up one pixel
            // per paint.
            if(needsScroll(text))
            {
                drawScrollText(text, g, scrollStep);
                // drawScrollText leaves the text height in textOffsetY. This test restarts the
                // scroll once the bottom of the last line, whose top is screenHeight - 22 -
                // lineHeight + textOffsetY - scrollStep, has moved above the clip top at 10.
                if(screenHeight - 22 + textOffsetY - scrollStep < 10)
                    scrollStep = 0;
                scrollStep++;
            } else
            {
                drawWrappedText(text, g);
            }
            // The full clip is restored before the buttons, which lie outside the text area.
            g.setClip(0, 0, screenWidth, screenHeight);
            drawButtons(g, 0);
            break;

        case 6:
            drawCenteredText("\u53D1\u9001\u4E2D\u3002\u3002\u3002\u3002", g);
            break;
        }
    }

    /**
     * Reads the key flags on game and changes screenState or GameCanvas.gameState. Keys are
     * ignored in states 1 and 6.
     */
    final void handleKey()
    {
        switch(screenState)
        {
        case 3:
            // While a popup is showing every key is ignored, until paint counts messageTimer back
            // to 0.
            if(messageTimer > 0)
                return;
            if(game.rightSoftKey)
            {
                GameCanvas.gameState = 5;
                return;
            }
            // Up and down wrap within 0 to 9, the ten list rows; pressing up on row 0 selects row
            // 9.
            if(game.upKey)
            {
                selectedIndex--;
                if(selectedIndex < 0)
                    selectedIndex = 9;
                break;
            }
            if(game.downKey)
            {
                selectedIndex++;
                if(selectedIndex > 9)
                    selectedIndex = 0;
                break;
            }
            if(!game.fireKey && !game.leftSoftKey)
                break;
            // discount and mount can only be bought once
            if((skillFlag == 2 && selectedIndex == 2) || (mountFlag == 1 && selectedIndex == 3))
            {
                // Setting 1 shows the first popup for about 20 frames while staying in state 3.
                messageTimer = 1;
                return;
            }
            // the later sets need enough party members
            if((selectedIndex == 8 || selectedIndex == 9) && game.partySize < 3 || (selectedIndex == 6 || selectedIndex == 7) && game.partySize < 2)
            {
                // Indexes 8 and 9 need at least 3 members, and 6 and 7 need at least 2. Because &&
                // binds tighter than ||, each index pair is checked only against its own limit.
                // The value 101 selects the second popup.
                messageTimer = 101;
                return;
            }
            // Entering the offer view restarts the scroll from the bottom of the text area.
            scrollStep = 0;
            screenState = 5;
            break;

        case 5:
            if(game.leftSoftKey || game.fireKey)
            {
                // Uses the storeSelected mapping in the reading direction: 1 and 3 read giftCount
                // and mountCount, 0 and 2 read itemCounts[0] and [1], and 4 to 10 read
                // itemCounts[index - 2].
                switch(selectedIndex)
                {
                case 0:
                    selectedValue = itemCounts[0];
                    break;

                case 1:
                    selectedValue = giftCount;
                    break;

                case 2:
                    selectedValue = itemCounts[1];
                    break;

                case 3:
                    selectedValue = mountCount;
                    break;

                case 4:
                    selectedValue = itemCounts[2];
                    break;

                case 5:
                    selectedValue = itemCounts[3];
                    break;

                case 6:
                    selectedValue = itemCounts[4];
                    break;

                case 7:
                    selectedValue = itemCounts[5];
                    break;

                case 8:
                    selectedValue = itemCounts[6];
                    break;

                case 9:
                    selectedValue = itemCounts[7];
                    break;

                case 10:
                    selectedValue = itemCounts[8];
                    break;
                }
                System.gc();
                // State 1 only marks the confirmed choice; startSending is what moves it on to 6.
                screenState = 1;
            } else
            if(game.rightSoftKey)
                if(game.inBattle)
                {
                    // With game.inBattle set, backing out leaves the shop entirely instead of
                    // returning to the list.
                    GameCanvas.gameState = 25;
                } else
                {
                    screenState = 3;
                }
            break;

        case 2:
        case 4:
            // Only the left soft key leaves a result screen. The selection and selectedValue are
            // cleared, so the list reopens on the first row.
            if(game.leftSoftKey)
            {
                selectedIndex = 0;
                selectedValue = 0;
                if(game.inBattle)
                {
                    // Only a state 4 result clears partyDefeated and the timers and runs
                    // game.update() before leaving. State 2 switches to gameState 25 with them
                    // unchanged.
                    if(screenState == 4)
                    {
                        game.partyDefeated = false;
                        game.messageTimer = 0;
                        GameCanvas.hitTimer = 0;
                        game.update();
                    }
                    GameCanvas.gameState = 25;
                } else
                {
                    screenState = 3;
                }
            }
            break;
            
        default:
        	break;
        }
    }

    /**
     * Mode 0 draws two labels 8 pixels above the bottom edge, one anchored bottom-left (36) and
     * one bottom-right (40). Any other mode draws only the left label.
     */
    private void drawButtons(Graphics g, int mode)
    {
        if(mode == 0)
        {
            g.drawString("\u662F", 3, screenHeight - 8, 36);
            g.drawString("\u5426", screenWidth - 3, screenHeight - 8, 40);
        } else
        {
            g.drawString("\u786E\u5B9A", 3, screenHeight - 8, 36);
        }
    }

    /**
     * Wraps like drawWrappedText, but starts at the bottom of the clipped area and shifts up by
     * scroll pixels, so a larger scroll moves the text upward. When screenWidth / 2 - (length / 2
     * + 1) * charWidth is not negative, the text is instead drawn on one centred line at
     * mid-height, ignoring scroll.
     */
    private void drawScrollText(String text, Graphics g, int scroll)
    {
        textOffsetX = 0;
        textOffsetY = 0;
        for(int i = 0; i < text.length(); i++)
        {
            char ch = text.charAt(i);
            if(screenWidth / 2 - (text.length() / 2 + 1) * charWidth < 0)
            {
                if(textOffsetX + charWidth > screenWidth - 20)
                {
                    textOffsetY += lineHeight;
                    textOffsetX = 0;
                }
                g.drawChar(ch, textOffsetX + 10, screenHeight - 22 - lineHeight + textOffsetY - scroll, 20);
                textOffsetX += charWidth;
            } else
            {
                // Character i goes at screenWidth / 2 - (length / 2 + 1 - i) * charWidth. With
                // width 176, charWidth 12 and a 6-character text, the first lands at 40 and the
                // last at 100.
                g.drawChar(ch, screenWidth / 2 - (text.length() / 2 + 1 - i) * charWidth, screenHeight / 2, 20);
            }
        }

    }

    /**
     * Runs the same wrapping as the draw methods without drawing. A line wraps when the next
     * character would pass screenWidth - 20, which leaves 10 pixels on each side; width 176 with
     * charWidth 12 gives 13 characters per line. Returns true when the last line starts below
     * screenHeight - 22 - lineHeight, the last full line of the area.
     */
    private boolean needsScroll(String text)
    {
        textOffsetX = 0;
        textOffsetY = 0;
        for(int i = 0; i < text.length(); i++)
        {
            if(textOffsetX + charWidth > screenWidth - 20)
            {
                textOffsetY += lineHeight;
                textOffsetX = 0;
            }
            textOffsetX += charWidth;
        }

        if(10 + textOffsetY > screenHeight - 22 - lineHeight)
            return true;
        return false;
    }

    private void drawWrappedText(String text, Graphics g)
    {
        textOffsetX = 0;
        textOffsetY = 0;
        for(int i = 0; i < text.length(); i++)
        {
            char ch = text.charAt(i);
            if(textOffsetX + charWidth > screenWidth - 20)
            {
                textOffsetY += lineHeight;
                textOffsetX = 0;
            }
            // Anchor 20 is TOP|LEFT, and lines start at y 10, the top of the clip that paint sets.
            g.drawChar(ch, textOffsetX + 10, 10 + textOffsetY, 20);
            textOffsetX += charWidth;
        }

    }

    /**
     * Uses the same centring test as drawScrollText, but wrapped lines start at mid-height. It
     * uses local cursors, so textOffsetX and textOffsetY are left untouched.
     */
    private void drawCenteredText(String text, Graphics g)
    {
        int startY = 0;
        int x = 0;
        for(int i = 0; i < text.length(); i++)
        {
            char ch = text.charAt(i);
            if(screenWidth / 2 - (text.length() / 2 + 1) * charWidth < 0)
            {
                if(x + charWidth > screenWidth - 20)
                {
                    startY += lineHeight;
                    x = 0;
                }
                g.drawChar(ch, x + 10, screenHeight / 2 + startY, 20);
                x += charWidth;
            } else
            {
                g.drawChar(ch, screenWidth / 2 - (text.length() / 2 + 1 - i) * charWidth, screenHeight / 2, 20);
            }
        }
    }


}
