package fenleria;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MainCanvas extends Canvas implements Runnable {
    private MapMidlet midlet;
    int mode;
    private Image arrowImage;
    private Image buttonImage;
    private Image frameImage;
    private Image overlayImage;
    private Image bukuaiSheet;
    private Image[] buildingImages;
    private Image[] characterSprites;
    private Image[] attackFrames9;
    static int gameState = 1;
    private int enemyCount; //敌人的数量
    int alertLevel;
    private boolean cartoonFound;
    private boolean allMeReady;
    private Graphics canvasGraphics;
    boolean active2;
    private Graphics bufferGraphics;
    private Image backgroundImage2; //背景
    private Image[] dialogImages;
    private int[] rgbStart = new int[3];
    private int[] commandFlags = new int[3];
    Enemy[] enemies;
    private CartoonSprite[] enemySprites;
    CartoonSprite[] cartoonSprites;
    static int[] bounds = {77,180,50,212,50,151}; //位置x,y
    static int[] gradientEnd = {162,181,195,218,193,149};
    private int frameCounter2;
    private int[][] tileGrid;
    private int baseOffset;
    private int mapId2;
    private boolean actionPending2;
    private int actionType;
    int counter;
    static int screenWidth;
    static int screenHeight;
    private GameScreen effectManager;
    private int enemyLevel;
    private static int activeRow;
    private int bannerX;
    private int bannerY;
    private int bannerTimer;
    private int viewHeight;
    private int viewWidth;
    private int bannerWidth;
    private int bannerHeight;
    private int bannerIndex;
    private Image bannerImage;
    static int[][] heroStats; //角色的属性
    private boolean advanced;
    static int bandCount;
    Skills[] effectSlots;
    
    private void loadFight(){
        releaseImages3();
        // The effect manager is reset only when counter is 0.
        if(counter == 0){
            effectManager.reset();
            effectManager.setMode(1);
        }
        bannerImage = Image.createImage(screenWidth, screenHeight);
        bufferGraphics = bannerImage.getGraphics();
        bannerY = bannerImage.getHeight();
        bannerTimer = bannerImage.getWidth();
        // One quarter of the buffer width, e.g. 240 gives 60.
        bannerWidth = bannerTimer/2/2;
        viewHeight = screenHeight;
        viewWidth = screenWidth;
        bannerIndex = 0;
        bannerHeight = 0;
        bannerX = 0;
        for(int i = 0;i < 3;i ++){
            rgbStart[i] = 0;
        }
        active2 = true;
        dialogImages = new Image[14];
        for(int i = 0;i < dialogImages.length;i ++){
            dialogImages[i] = ResourceLoader.instance.loadImage("/png/zhandou" + i+".png");
        }
        int backgroundIndex = 0;
        
        // Maps not listed keep background 0.
        switch(mapId2){
            case 4:
            case 5:
            case 6:
                backgroundIndex=3;
                break;
            case 2:
            case 3:
                backgroundIndex=1;
                break;
            case 8:
            case 9:
            case 10:
            case 11:
                backgroundIndex=0;
                break;
            case 13:
            case 14:
            case 15:
                backgroundIndex=2;
                break;
        }
        backgroundImage2 = ResourceLoader.instance.loadImage("/png/beijing"+ backgroundIndex +".png");
        // loadEnemies must run before the sprite arrays below, since it sets enemyCount and the
        // enemies array.
        loadEnemies();
        enemySprites = new CartoonSprite[enemyCount];                        
        cartoonSprites = new CartoonSprite[alertLevel];
        
        int mIndex = 0;
        // Enemy i is placed at bounds[2i], bounds[2i+1]; the table has three positions, so
        // enemyCount must not exceed 3. The same holds for heroes and gradientEnd.
        for(int i = 0;i < enemyCount;i ++){
            enemySprites[i] = new CartoonSprite(bounds[mIndex],bounds[mIndex + 1]);
            mIndex+=2;
        }
        int nIndex = 0;
        for(int j = 0;j < alertLevel;j ++){          
          cartoonSprites[j] = new CartoonSprite(gradientEnd[nIndex],gradientEnd[nIndex + 1]);
          nIndex +=2;
        }
        try{
            for(int i = 0;i < enemyCount;i ++){
                enemySprites[i].loadCartoon(enemies[i].type,0,lookupIndex(enemies[i].type,1));
            }
            // Player cartoon sprites
            for(int j = 0;j < alertLevel;j ++){
                // A hero at 0 hp loads a separate cartoon with action 10 instead of 1; the second
                // argument differs per hero slot.
                if(heroStats[j][0] == 0){                 
                 switch(j) {
                  case 0:
                   cartoonSprites[j].loadCartoon(j+11,1,lookupIndex(j+11,10));
                        break;
                 case 1:
                    cartoonSprites[j].loadCartoon(j+11,2,lookupIndex(j+11,10));
                        break;
                 case 2:
                     cartoonSprites[j].loadCartoon(j+11,0,lookupIndex(j+11,10));
                 }
                }else{
                cartoonSprites[j].loadCartoon(j + 11,0,lookupIndex(j+11,1));
                }
            }
        }catch(Exception e){
            System.out.println("load cartoon in loadfight");
        }
        // The turn order must be built and frameCounter2 reset before advanceTurnIndex reads
        // tileGrid at that index.
        sortTurnOrder();     
        frameCounter2 = 0;        
        advanceTurnIndex();
        triggerAllMeDamage();      
    }
    private void unloadFight(){
        loadLevelAssets();
        if(counter == 0){
            effectManager.reset();
            effectManager.setMode(0);
        }
        // Commands and the per-fight speed bonus are cleared so they do not carry into the next
        // fight.
        for(int i = 0;i < 3;i ++){
            commandFlags[i] = 0;
        }        
        for(int i = 0;i < this.alertLevel;i ++){
            heroStats[i][17] = 0;
        }
        active2 = false;
        dialogImages = null;
        backgroundImage2 = null;
        enemySprites = null;
        cartoonSprites = null;
        tileGrid = null;
        // gameState 5 is set last, after all fight resources are released.
        gameState = 5;                                
    }
    private void processPendingAction(){
        if(!actionPending2) return;
        // The flag is cleared before dispatch so the action runs once per request.
        actionPending2 = false;
        switch(actionType){
            case 1:                
                mapId2 = 15;
                loadLevelAssets();
                startChapter();
                advanced = true;
                return;
                case 2:
                    advanced = true;
                    return;
                // Action 3 returns without setting advanced.
                case 3:
                    return;
                // Action 4 changes the map and starts the chapter without calling loadLevelAssets.
                case 4:
                    mapId2 = 6;
                    startChapter();
                    advanced = true;
                    break;
            }
    }
    private void advanceTurnIndex(){
        // cartoonFound and allMeReady are not cleared here; the recursive calls below rely on the
        // branch that fires having cleared its own flag first.
        for(int i = 0;i < this.alertLevel;i ++){
            if(this.tileGrid[this.frameCounter2][0] ==i +11){
                activeRow = i;
                cartoonFound = true;
            }            
        }
        if(!cartoonFound){ 
            for(int i = 0;i < this.enemyCount;i ++){
                if(this.tileGrid[this.frameCounter2][0] ==this.enemies[i].type){                    
                    bandCount = i;
                    allMeReady = true;
                }
                
            }
        }
        
        // A slot whose hero has 0 hp is skipped by moving to the next slot, wrapping from the last
        // index (alertLevel + enemyCount - 1) back to 0.
        if(cartoonFound){          
           if(heroStats[activeRow][0] == 0){ //if the cartoon just hp 0                
                cartoonFound = false;
                frameCounter2 ++;
                if(frameCounter2 > this.alertLevel + this.enemyCount - 1){
                    frameCounter2=0;
                }                
                advanceTurnIndex();
           }           
        }else if(allMeReady&&this.enemies[bandCount].hp == 0){
            allMeReady = false;            
            this.frameCounter2 ++;
            if(this.frameCounter2 > this.alertLevel + this.enemyCount - 1){
                this.frameCounter2 = 0;
            }            
            advanceTurnIndex();
        }
      //根据此角色轮到角色还是敌人    
    }
    private void sortTurnOrder(){ //分配出手顺序
      // Each row holds {id, speed}: heroes use ids 11 to 13 and enemies use their type, so an
      // enemy type equal to 11, 12 or 13 would be read as a hero in advanceTurnIndex.
      tileGrid = new int[this.alertLevel + this.enemyCount][2];
      for(int i = 0;i < this.alertLevel;i ++){
        tileGrid[i][0] = i + 11;           
        // Hero speed is stat 3 plus baseOffset plus the per-fight bonus in stat 17, e.g. 20 + 5 +
        // 3 = 28; unloadFight zeroes stat 17 when the fight ends.
        tileGrid[i][1] = heroStats[i][3] + baseOffset + heroStats[i][17];
      }
      for(int i = 0;i < this.enemyCount;i ++){
        tileGrid[this.alertLevel + i][0] = this.enemies[i].type;
        tileGrid[this.alertLevel + i][1] = this.enemies[i].speed;
      }
    for(int i = 0;i < tileGrid.length;i ++){
        // Bubble sort by speed, fastest first; it swaps only on strictly greater speed, so on a
        // tie heroes stay ahead of enemies and keep their slot order.
        for(int j = tileGrid.length - 1;j > i;j --){
            if(tileGrid[j][1] > tileGrid[j - 1][1]){
                int tmp = tileGrid[j - 1][1];
                tileGrid[j - 1][1] = tileGrid[j][1];
                tileGrid[j][1] = tmp;
                int tmpId = tileGrid[j - 1][0];
                tileGrid[j - 1][0] = tileGrid[j][0];
                tileGrid[j][0] = tmpId;
            }
        }
    }
    }
    private int randomEnemyIndex(String[] values){
        int result = 0;
        int index = 0;
        // The roll is 1 to 100 when nextRandom is non-negative. The ten values are cumulative
        // percent limits, e.g. "40","70","100" with roll 55 gives 2.
        int roll = nextRandom() % 100 + 1;
        try{
        if(roll <= Integer.parseInt(values[0])){
            result = 1;
        }else if(roll <= Integer.parseInt(values[1])){
            result = 2;
        }else if(roll <= Integer.parseInt(values[2])){
            result = 3;
        }else if(roll <= Integer.parseInt(values[3])){
            result = 4;
        }else if(roll <= Integer.parseInt(values[4])){
            result = 5;
        }else if(roll <= Integer.parseInt(values[5])){
            result = 6;
        }else if(roll <= Integer.parseInt(values[6])){
            result = 7;
        }else if(roll <= Integer.parseInt(values[7])){
            result = 8;
        }else if(roll <= Integer.parseInt(values[8])){
            result = 9;
        }else if(roll <= Integer.parseInt(values[9])){
            result = 10;
        }
        }catch(Exception e){
            System.out.println("randenemy="+e);
        }
        return result;
    }
    private void loadEnemies(){
        String[] lines = null;
        String enemyDataText;
        enemyLevel = 0;
        int[] enemyIds = new int[3];
        int i1 = 0;
        // actionPending2 is still true here because processPendingAction clears it only after the
        // fight; the hp boost below depends on that.
        if(actionPending2){
            switch(actionType){
                case 1:
                    enemyLevel = 30;
                    enemyCount = 1;
                    enemyIds[0] = 9;          
                    break;
                case 2:
                    enemyLevel = 50;
                    enemyCount = 1;
                    enemyIds[0] = 4;
                    break;
                case 3:
                    enemyLevel = 65;
                    enemyCount = 1;
                    enemyIds[0] = 2;
                    break;
                case 4:
                    enemyLevel = 66;
                    enemyCount = 1;
                    enemyIds[0] = 15;
                    break;
            }
        }else{
            int roll = nextRandom() % 100 + 1;
            switch(mapId2){
                case 2:
                    enemyDataText = ResourceLoader.instance.loadText("/man/enemy_midao1.txt");
                    lines = wrapText(this.canvasGraphics, enemyDataText, 0,0,50);
                    // Level is 7 to 12 here; each map uses its own base and spread the same way.
                    enemyLevel = nextRandom() % 6 + 7;
                    // Roll 1 to 60 gives one enemy, 61 to 89 two, 90 to 100 three.
                    if(roll <= 60){
                        enemyCount = 1;
                        break;
                    }
                    if(roll < 90){
                        enemyCount = 2;
                        break;
                    }                    
                    enemyCount = 3;
                    break;
                case 3:
                    enemyDataText = ResourceLoader.instance.loadText("/man/enemy_midao2.txt");
                    lines = wrapText(this.canvasGraphics, enemyDataText, 0, 0, 50);
                    enemyLevel = nextRandom() % 6 + 12;
                    if(roll <= 55){
                        enemyCount = 1;
                        break;
                    }
                    if(roll < 85){
                        enemyCount = 2;
                        break;
                    }
                    enemyCount = 3;
                    break;
                case 4:
                    enemyDataText = ResourceLoader.instance.loadText("/man/enemy_shanlu.txt");
                    lines = wrapText(this.canvasGraphics, enemyDataText, 0, 0, 50);
                    enemyLevel = nextRandom() % 8 + 28;
                    if(roll <= 30){
                        enemyCount = 1;
                        break;
                    }
                    if(roll < 65){
                        enemyCount = 2;
                        break;
                    }
                    enemyCount = 3;
                    break;
                case 5:
                    enemyDataText = ResourceLoader.instance.loadText("/man/enemy_baiyanglin.txt");
                    lines = wrapText(this.canvasGraphics, enemyDataText, 0, 0, 50);
                    enemyLevel = nextRandom() % 5 + 32;
                    if(roll <= 25){
                        enemyCount = 1;
                        break;
                    }
                    if(roll < 60){
                        enemyCount = 2;
                        break;
                    }
                    enemyCount = 3;
                    break;
                case 6:
                    enemyDataText = ResourceLoader.instance.loadText("/man/enemy_dutou.txt");
                    lines = wrapText(this.canvasGraphics, enemyDataText, 0, 0, 50);
                    enemyLevel = nextRandom() % 5 + 35;
                    if(roll <= 25) {
                        enemyCount = 1;
                        break;
                    }
                    if(roll < 50){
                        enemyCount = 2;
                        break;
                    }
                    enemyCount = 3;
                    break;
                case 8:
                case 10:
                    enemyDataText = ResourceLoader.instance.loadText("/man/enemy_luoxiafeng.txt");
                    lines = wrapText(this.canvasGraphics, enemyDataText, 0, 0, 50);
                    enemyLevel = nextRandom() % 2 + 2;
                    if(roll <= 75){
                        enemyCount = 1;
                     break;   
                    }
                    enemyCount = 2;
                    break;
                case 9:
                    enemyDataText = ResourceLoader.instance.loadText("/man/enemy_jinghu.txt");
                    lines = wrapText(this.canvasGraphics, enemyDataText, 0, 0, 50);
                    enemyLevel = nextRandom() % 2 + 6;
                    if(roll <= 65){
                       enemyCount = 1;
                       break;                         
                    }
                    enemyCount = 2;
                    break;
                case 11:
                    enemyDataText = ResourceLoader.instance.loadText("/man/enemy_dieyungu.txt");
                    lines = wrapText(this.canvasGraphics, enemyDataText, 0, 0,50);
                    enemyLevel = nextRandom() % 3 + 3;
                    if(roll <= 70){
                       enemyCount = 1;
                       break;                     
                    }
                    enemyCount = 2;
                    break;
                case 13:
                    enemyDataText = ResourceLoader.instance.loadText("/man/enemy_taohualin.txt");
                    lines = wrapText(this.canvasGraphics, enemyDataText, 0, 0,50);
                    enemyLevel = nextRandom() % 8 + 23;
                    if(roll <= 40){
                        enemyCount = 1;
                        break;
                    }
                    if(roll < 75){
                        enemyCount = 2;
                        break;        
                    }                
                    enemyCount = 3;
                    break;
                case 14:
                    enemyDataText = ResourceLoader.instance.loadText("/man/enemy_yehoulin.txt");
                    lines = wrapText(this.canvasGraphics, enemyDataText, 0, 0, 50);
                    enemyLevel = nextRandom() % 5 + 21;
                    if(roll <= 45){
                        enemyCount = 1;
                        break;
                    }
                    if(roll < 80){
                        enemyCount = 2;
                        break;
                    }  
                    enemyCount = 3;
                    break;
                case 15:
                    enemyDataText = ResourceLoader.instance.loadText("/man/enemy_yueshan.txt");
                    lines = wrapText(this.canvasGraphics, enemyDataText, 0, 0, 50);
                    enemyLevel = nextRandom() % 9 + 14;
                    if(roll <= 50){
                        enemyCount = 1;
                       break;                                
                    }
                    if(roll < 80){
                       enemyCount = 2;
                       break;    
                    }               
                    enemyCount = 3;
                    break;
        }
        // 同一场战斗中的敌人种类互不相同
        for(i1 = 0;i1 < enemyCount;i1 ++){
            enemyIds[i1] = randomEnemyIndex(lines);
                    switch(i1){
                    case 1:
                        while(enemyIds[i1] == enemyIds[i1 - 1]){
                            enemyIds[i1] = randomEnemyIndex(lines);
                        }
                        break;
                    
                    case 2:
                        while((enemyIds[i1] == enemyIds[i1 - 1])||enemyIds[i1] == enemyIds[i1 - 2]){
                            enemyIds[i1] = randomEnemyIndex(lines);
                        }
                        break;
                    }
            }
        }
        enemies = new Enemy[enemyCount];
        for(i1 = 0;i1 < enemyCount;i1 ++){
            enemies[i1] = new Enemy();
            enemies[i1].type = enemyIds[i1];//怪物种类
            // Enemy data files are numbered from 0, so type 1 reads enemy0.txt.
            enemyDataText = ResourceLoader.instance.loadText("/man/enemy"+(enemies[i1].type - 1)+".txt");
            lines = wrapText(this.canvasGraphics, enemyDataText, 0, 0, 50);
            //乘以等级
            enemies[i1].hp = Integer.parseInt(lines[0]) + enemyLevel * Integer.parseInt(lines[8]);
            enemies[i1].mp = Integer.parseInt(lines[1]) + enemyLevel * Integer.parseInt(lines[9]);
            enemies[i1].attack = Integer.parseInt(lines[2]) + enemyLevel * Integer.parseInt(lines[10]);
            enemies[i1].speed = Integer.parseInt(lines[3]) + enemyLevel * Integer.parseInt(lines[11]);
            enemies[i1].defense = Integer.parseInt(lines[4]) + enemyLevel * Integer.parseInt(lines[12]);
            enemies[i1].magicAttack = Integer.parseInt(lines[5]) + enemyLevel * Integer.parseInt(lines[13]);
            enemies[i1].magicDefense = Integer.parseInt(lines[6]) + enemyLevel * Integer.parseInt(lines[14]);
            enemies[i1].luck = Integer.parseInt(lines[7]) + enemyLevel * Integer.parseInt(lines[15]);
        }
        if(actionPending2){
            // Scripted fights multiply hp by 4.5 in integer steps: 220 * 3 * 15 / 10 = 990.
            // Multiplying before dividing keeps the half that dividing first would drop.
            enemies[0].hp = (enemies[0].hp * 3) * 15 / 10;
        }
    }
}
