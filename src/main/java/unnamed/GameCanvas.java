/*
 * Runs a number-order memory game on a MIDP canvas. Each round places several bubbles showing
 * distinct numbers, hides the numbers after a short preview, and the player must pick the bubbles
 * from the smallest number upward, by key or by touch. The single static currentState decides
 * what paint draws and what keyPressed and pointerPressed accept, moving between the intro text,
 * the countdown and play, level-up, game-over, game-complete and full-screen ad screens. create
 * builds a round from the level, buttoninputnumbers advances the preview, drawing and round
 * outcome once per paint, and resetRound clears per-round state before calling create again. Ad
 * skips and failures come back through onAdError, which uses adNext to choose the screen to
 * resume.
 */
package unnamed;

import com.dortavex.BrainTestPro.BrainTestPro;
import com.dortavex.BrainTestPro.GameStrings;
import com.dortavex.BrainTestPro.MainMenuCanvas;
import com.dortavex.BrainTestPro.ScoreStore;
import com.dortavex.BrainTestPro.ScrollText;
import com.dortavex.BrainTestPro.SettingsStore;
import obsatra.Advertisements;
import obsatra.AdListener;

import java.io.IOException;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

public final class GameCanvas extends Canvas implements CommandListener, AdListener {
   
   /**
    * State codes stored in currentState, which paint and the input handlers compare against
    * these; stateSplash is the intro text screen.
    */
   private int stateSplash=0;
   private int stateGame=1;
   private int stateGameOver=2;
   private int stateAd=3;
   private int stateLevelUp=4;
   private int stateGameComplete=5;
   private int stateEnd=6;
   private int stateMenu=7;
   private ScrollText menuPanel;


   private Font scoreFont;
   /**
    * These initializers read the size before full-screen mode is set, so the constructor reads
    * both values again afterwards.
    */
   private int screenWidth = getWidth();
   private int screenHeight = getHeight();
   private Advertisements view;
   private BrainTestPro midlet;
   /**
    * Heights of the top and bottom ad strips, read once in the constructor and used to size the
    * play grid and the intro text box.
    */
   private static int adTopHeight;
   private static int adBottomHeight;

   /**
    * Set to the most recently constructed canvas.
    */
   public static GameCanvas instance;
   private Timer gameTimer;
   private Image splash;
   private Image menu;
   private Image gameOverBanner;
   private Image levelUpBanner;
   private Image gameCompBanner;
   private Image pauseImage;
   /**
    * Static, so the current screen is shared by every instance and kept while the canvas is not
    * shown; 0 is the intro text screen.
    */
   private static int currentState = 0;
   /**
    * Set when a full-screen ad is queued: 1 returns to the main canvas, 3 saves the high score and
    * resumes play, 4 resumes play. onAdError resets it to -1 after acting.
    */
   private int adNext;

   /**
    * startLevel tracks the highest level reached so far, and maxLevel is the last level; passing
    * it ends the game.
    */
   private int startLevel=1;
   private int maxLevel=15;
   private int level;
   private Image next;
   private Image tryAgain;
   private Backdrop cover;
   private SoundPlayer sfxPlayer;
   private SoundPlayer gameOverNotifier;
   private SoundPlayer cupNotifier;
   private Command cmdExit;
   private boolean ready;
   private boolean countdownDone;
   /**
    * Starting score. resetRound restores 40 after a game over, and the game-over percentage treats
    * exactly 40 as 100%.
    */
   private int score = 40;
   /**
    * Points added per correct pick, set by create to 10 plus 5 per bubble.
    */
   private int points;
   private int triesLeft;
   private Image circle;
   private Image tileSelect;
   private Image wrongTile;
   private Image[] countdownImages;
   private Image btn;
   /**
    * One sprite per bubble in the round. create fills slots 0 to numbersToshow-1 in order, so
    * bubble t is buttons[t].
    */
   private BubbleSprite[] buttons;
   private int rows;
   private int columns;
   private int tileSize;
   private int rowSize;
   private ImageSet[] numbers;
   /**
    * stringPoints segments joining the bubbles picked so far, drawn by drawLines and emptied by
    * resetRound.
    */
   private Vector lines;
   /**
    * Grid cell of each bubble: startXPos holds a row index and startYPos a column index, as the
    * placement loop in create uses them.
    */
   private int[] startXPos;
   private int[] startYPos;
   private int numbersToshow;
   /**
    * Per-bubble number, left unsorted, used as the index into the digit images when a bubble's
    * number is shown.
    */
   private int[] numberOrder;
   private boolean rescaleDigits;
   private int selectedIndex;
   private int[] value;
   private boolean topScoreUnbeaten;
   private int recordScore;
   private int delayCounter;
   private int animTiming;
   private int countdownIndex;
   private int animFrame;
   /**
    * Percentage shown on the game-over screen, computed each time a try is lost.
    */
   private float topPercent;
   private boolean scoringEnabled;
   private TextField name;
   private int finalScore;
   /**
    * After create sorts, pickOrder[n] is the index of the bubble holding the n-th smallest
    * number. It must be the identity 0, 1, 2, ... before create runs, which the initializer here
    * and resetRound provide.
    */
   private int[] pickOrder;
   /**
    * Count of correct picks this round and the position in pickOrder of the bubble expected
    * next; the round is won when it reaches numbersToshow.
    */
   private int compareNum;
   /**
    * Top-left corners of the previous (x2, y2) and latest (x3, y3) correct bubbles, passed to
    * addLine to draw the connecting segment.
    */
   private int x2Pos;
   private int y2Pos;
   private int x3Pos;
   private int y3Pos;
   private boolean wrongTap;
   private String scoreStr;
   
   
   
   
   public GameCanvas(BrainTestPro midlet) {
       level = 1;
       triesLeft = 3;
       columns = 20;
       numbersToshow = 6;
       numberOrder = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 20, 21 };
       value = new int[17];
       topScoreUnbeaten = true;
       countdownIndex = 2;
       scoringEnabled = true;
       finalScore = 0;
       pickOrder = new int[] { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16 };
      
       // Full-screen mode is set first so that the getWidth and getHeight calls below return the
       // full-screen size used for all layout.
       setFullScreenMode(true);

       instance = this;
       screenWidth = getWidth();
       screenHeight = getHeight();
       this.midlet = midlet;
       countdownImages = new Image[3];
       menuPanel = new ScrollText();
       
       view = Advertisements.getInstance(midlet, screenWidth, screenHeight, this, this, BrainTestPro.isRFWP);
       adTopHeight = view.getTopAdHeight();
       adBottomHeight = view.getBottomAdHeight();
       // The grid starts at 20 columns of square cells. For example, a 240x320 screen with
       // 50-pixel top and bottom ad strips gives cells of 240 / 20 = 12 pixels and (320 - 100) /
       // 12 = 18 rows.
       tileSize = rowSize = screenWidth / columns;
       rows = (screenHeight - (adTopHeight + adBottomHeight)) / rowSize;
       int textHeight = screenHeight - (adTopHeight + adBottomHeight);
       // The intro text box spans 96% of the width starting at 2%. It fills the space between the
       // ad strips less 10 pixels and starts 6 pixels below the top strip.
       menuPanel.setSize(Utils.percentOf(screenWidth, 96), textHeight - 10);
       menuPanel.setPosition(Utils.percentOf(screenWidth, 2), adTopHeight + 6);
       menuPanel.setText(GameStrings.descriptionText);
       ready = true;
       cupNotifier = new SoundPlayer(midlet);
       sfxPlayer = new SoundPlayer(midlet);
       gameOverNotifier = new SoundPlayer(midlet);
       // When BrainTestPro.isNokiaAsha501() is true, a BACK command replaces the drawn menu
       // button, and commandAction routes it to the same handling as key -7.
       if (BrainTestPro.isNokiaAsha501()) {
           cmdExit = new Command("BACK", Command.BACK, 1);
           addCommand(cmdExit);
           setCommandListener(this);
       }
      
      try
      {
         gameOverBanner=Image.createImage("/res/game/gameover.png");
         // Result banners are scaled to 60% by 20% of the screen, for example 144x64 on 240x320;
         // the menu, next, try-again and pause buttons below use 20% by 12%.
         gameOverBanner=Utils.scaleImage(gameOverBanner,screenWidth*60/100,screenHeight*20/100);
         levelUpBanner=Image.createImage("/res/game/levelUp.png");
         levelUpBanner=Utils.scaleImage(levelUpBanner,screenWidth*60/100,screenHeight*20/100);
         gameCompBanner=Image.createImage("/res/game/gamecomp.png");
         gameCompBanner=Utils.scaleImage(gameCompBanner,screenWidth*60/100,screenHeight*20/100);
         menu=Image.createImage("/res/menu/back.png");
         menu=Utils.scaleImage(menu,screenWidth*20/100,screenHeight*12/100);
         splash=Image.createImage("/res/splash/Splash.jpg");
         splash=Utils.scaleImage(splash,screenWidth,screenHeight);
         tryAgain=Image.createImage("/res/menu/tryagain.png");
         tryAgain=Utils.scaleImage(tryAgain,screenWidth*20/100,screenHeight*12/100);
         next=Image.createImage("/res/menu/next.png");
         next=Utils.scaleImage(next,screenWidth*20/100,screenHeight*12/100);
         pauseImage=Image.createImage("/res/menu/pause.png");
         pauseImage=Utils.scaleImage(pauseImage,screenWidth*20/100,screenHeight*12/100);
         circle=Image.createImage("/res/game/numBg.png");
         // Shifting left by 2 multiplies by four, so each bubble image is four cells square, for
         // example 48 pixels for 12-pixel cells.
         circle=Utils.scaleImage(circle,tileSize<<2,rowSize<<2);
         tileSelect=Image.createImage("/res/game/numBg1.png");
         tileSelect=Utils.scaleImage(tileSelect,tileSize<<2,rowSize<<2);
         wrongTile=Image.createImage("/res/game/numBg2.png");
         wrongTile=Utils.scaleImage(wrongTile,tileSize<<2,rowSize<<2);
         btn =Image.createImage("/res/game/select.png");
         btn =Utils.scaleImage(btn,tileSize<<2,rowSize<<2);
         for(int i=0;i<3;i++)
         {
            // Loads 1.png, 2.png and 3.png into indices 0 to 2, each scaled to six cells square.
            // paint shows index 2 first, so the countdown runs from the third file down.
            countdownImages[i]=Image.createImage(new StringBuffer().append("/res/game/").append(i+1).append(".png").toString());
            countdownImages[i]=Utils.scaleImage(countdownImages[i], (rowSize * 6), (rowSize * 6));
         }
         

         scoreFont=Font.getFont(Font.FACE_MONOSPACE,Font.STYLE_PLAIN,Font.SIZE_SMALL);
         // The timer starts here, and startTimer ignores later calls once it exists.
         startTimer();//start the Main Thread.
         
         cover = new Backdrop(screenHeight, screenWidth);//store the object of class Backdrop.
         cover.resize(screenWidth, screenHeight);
         
         buttons = new BubbleSprite[17];
         numbers = new ImageSet[17];//create the image set.
         startXPos = new int[17];
         startYPos = new int[17];
         lines = new Vector();
         
         // The digit image sets must exist before create, which rescales them for rounds with 7 or
         // 8 bubbles.
         initImages();//fill images using for loop in one to one manner.
         create(level);
      }
      catch(IOException ex){ex.printStackTrace();}
   }
   
   /**
    * Builds a round: picks the bubble count and points from the level, resizes the grid and
    * images, draws distinct numbers, sorts them to find the required pick order, and places
    * bubbles apart from each other. Expects buttons to be all null and pickOrder to be the
    * identity, as resetRound leaves them.
    */
   private void create(int level) {
       this.level = level;

       // Level 1 shows 3 bubbles, worth 10 + 3 * 5 = 25 points per correct pick.
       numbersToshow = level + 2;

       points = 10 + (numbersToshow * 5);

       selectedIndex = Utils.randomInt(0, numbersToshow);

       // Up to 7 bubbles use 20 columns; more bubbles use 25 smaller cells, for example 240 / 25 =
       // 9 pixels, so bubbles shrink to 36 pixels. The four bubble images are rescaled from their
       // current size on every call.
       if (numbersToshow <= 7) {
           columns = 20;
           tileSize = rowSize = screenWidth / columns;
           rows = (screenHeight - (view.getTopAdHeight() + view.getBottomAdHeight())) / rowSize;
           circle = Utils.scaleImage(circle, tileSize << 2, rowSize << 2);
           tileSelect = Utils.scaleImage(tileSelect, tileSize << 2, rowSize << 2);
           wrongTile = Utils.scaleImage(wrongTile, tileSize << 2, rowSize << 2);
           btn = Utils.scaleImage(btn, tileSize << 2, rowSize << 2);
       } else {
           columns = 25;
           tileSize = rowSize = screenWidth / columns;
           rows = (screenHeight - (view.getTopAdHeight() + view.getBottomAdHeight())) / rowSize;
           circle = Utils.scaleImage(circle, tileSize << 2, rowSize << 2);
           tileSelect = Utils.scaleImage(tileSelect, tileSize << 2, rowSize << 2);
           wrongTile = Utils.scaleImage(wrongTile, tileSize << 2, rowSize << 2);
           btn = Utils.scaleImage(btn, tileSize << 2, rowSize << 2);
       }

       // At 7 and at 8 bubbles the digit images are rescaled to four times the new cell size.
       // Other counts keep the size the images last had.
       if (numbersToshow == 8 || numbersToshow == 7) {
           rescaleDigits = true;
       }

       if (rescaleDigits) {
           for (int j = 0; j < 17; j++) {
               ImageSet imageSet = numbers[j];

               for (int i = 0; i < 21; i++) {
                   imageSet.digitImages[i] = Utils.scaleImage(imageSet.digitImages[i], rowSize << 2, rowSize << 2);
               }
           }
           rescaleDigits = false;
       }

       // pick distinct random numbers for the bubbles
       for (int i = 0; i < numbersToshow; i++) {
           // Levels below 7 draw numbers with Utils.randomInt(0, 11), later levels with
           // Utils.randomInt(0, 21). The same number goes into value, which is sorted next, and
           // into numberOrder, which keeps the per-bubble order.
           if (level < 7) {
               value[i] = numberOrder[i] = Utils.randomInt(0, 11);
           } else {
               value[i] = numberOrder[i] = Utils.randomInt(0, 21);
           }

           // A draw that repeats an earlier bubble's number is redrawn, and the comparison
           // restarts.
           if (i > 0) {
               for (int k = 0; k < i; k++) {
                   while (numberOrder[i] == numberOrder[k]) {
                       if (level < 7) {
                           value[i] = numberOrder[i] = Utils.randomInt(0, 11);
                       } else {
                           value[i] = numberOrder[i] = Utils.randomInt(0, 21);
                       }
                       value[i] = numberOrder[i];
                       k = 0;
                   }
               }
           }
       }

       //reorder the image array numbers from smallest to highest
       for (int m = 0; m < numbersToshow; m++) {
           // Bubble sort of value in ascending order that swaps pickOrder in step, so
           // pickOrder ends as the pick order. Example with numbers 7, 2, 5: the pass swaps 7
           // and 2, then 7 and 5, giving value 2, 5, 7 and pickOrder 1, 2, 0. Bubble 1 is
           // picked first and bubble 0 last.
           for (int j1 = 0; j1 < numbersToshow - 1; j1++) {
               if (value[j1] > value[j1 + 1]) {
                   int k1 = pickOrder[j1 + 1];

                   pickOrder[j1 + 1] = pickOrder[j1];

                   pickOrder[j1] = k1;

                   int p = value[j1 + 1];

                   value[j1 + 1] = value[j1];

                   value[j1] = p;
               }
           }
       }

       // The upper bounds stop six cells short of the grid's extent, leaving room for the
       // four-cell bubble image.
       for (int i = 0; i < numbersToshow; i++) {
           //find starting point x and y positions
           startXPos[i] = Utils.randomInt(0, rows - 6);
           startYPos[i] = Utils.randomInt(0, columns - 6);

           if (i > 0) {
               // keep bubbles at least 5 cells apart from each other
               int j = 0;
               while (j < i) {
                   int otherX = startXPos[j];

                   int otherY = startYPos[j];

                   int distX = Math.abs(startXPos[i] - otherX);
                   int distY = Math.abs(startYPos[i] - otherY);

                   // A candidate is rejected only when it lies within 4 cells of an earlier bubble
                   // on both axes. New cells are then drawn and the checks restart from bubble 0.
                   // Bubbles are four cells wide, so a gap of 5 on either axis keeps the images
                   // from overlapping.
                   if (distX < 5 && distY < 5) {
                       startXPos[i] = Utils.randomInt(0, rows - 6);
                       startYPos[i] = Utils.randomInt(0, columns - 6);
                       j = 0;
                       continue;
                   }
                   j++;
               }
           }
       }

       // Walks the grid column by column, tracking each cell's pixel corner, to turn the chosen
       // cell into pixels. For example, row 3, column 2 with 12-pixel cells and a 50-pixel top
       // strip puts the bubble at x = 24 + 6 = 30, y = 50 + 36 + 6 = 92.
       for (int t = 0; t < numbersToshow; t++) {
           int x = startXPos[t];
           int y = startYPos[t];
           int posX = 0;
           int posY = view.getTopAdHeight();
           for (int j = 0; j < columns; j++) {
               for (int i = 0; i < rows; i++) {
                   if (j == y && i == x) {
                       int bubbleX = posX + (tileSize / 2);
                       int bubbleY = posY + (rowSize / 2);
                       for (int l = 0; l < numbersToshow; l++) {
                           // The first empty slot is used. It matches slot t because slots are
                           // filled in order from an all-null array. New bubbles start in state 0,
                           // which shows their number.
                           if (buttons[l] == null) {
                               buttons[l] = new BubbleSprite(bubbleX, bubbleY, tileSelect, 0);
                               break;
                           }
                       }
                   }

                   posY += rowSize;
               }
               posX += tileSize;
               posY = view.getTopAdHeight();
           }
       }
   }
   
   

      /**
       * Creates one ImageSet per possible bubble at the 20-column cell size; create rescales them
       * later when needed.
       */
      private void initImages(){
            //method to create memory for the image objects
           for(int i=0;i<17;i++)//store the object of class ImageSet.
           {
               numbers[i]=new ImageSet(rowSize);
           }
   }
   
   //Gamecanvas methods
   
   public final void onAdReady() {
        // Redraws so a newly loaded ad appears.
        repaint();
    }
  

   /**
    * Called when an ad cannot be shown or is skipped, and by paint when a full-screen ad fails to
    * draw. While fulladSkipAction is 1 the call is passed unchanged to MainMenuCanvas; otherwise
    * adNext picks the screen to resume.
    */
   public final void onAdError(int errorCode) {
        if (BrainTestPro.midlet.fulladSkipAction  == 1) {
            MainMenuCanvas.instance.onAdError(errorCode);
            return;
        }
        // 1 goes back to the main canvas, leaving this canvas on its intro screen. 2 changes no
        // state. 3 stores recordScore as the high score when none is stored or it beats the stored
        // one, then resumes play. 4 resumes play.
        if (adNext == 1) {
            currentState = stateSplash;
            BrainTestPro.midlet.callMainCanvas();
        } else if (adNext == 2) {
        } else if (adNext == 3) {
            String highscore = getHighScore();
            if (highscore.length() > 0) {
                int storedScore = Integer.parseInt(highscore);
                if (storedScore < recordScore) {
                    SettingsStore.writeValue("highScore", "" + recordScore);
                }
            } else {
                SettingsStore.writeValue("highScore", "" + recordScore);
            }
        
            Integer.parseInt(getHighScore());

            currentState = stateGame;
        } else if (adNext == 4) {
            currentState = stateGame;
        }
        adNext = -1;
        repaint();
    }
   
   protected final void paint(Graphics g)//paint the graphics on paint method
   {
       // Marks that this canvas has painted. commandAction acts on BACK only at this value, and
       // onAdError forwards to the main menu only while the value is 1.
       BrainTestPro.midlet.fulladSkipAction = 2;
       
       if (currentState == stateSplash) {
           // Starting the timer here does nothing once it exists.
           startTimer();
           if (ready) {
               
               g.drawImage(MainMenuCanvas.overlayImage, screenWidth/2, screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
               g.setColor(0x3C0F01);
               g.fillRect(0, 0, screenWidth, screenHeight);

               g.setColor(0xffffff);
             
               g.setColor(0xffffff);
               menuPanel.paint(g);
               
               g.setClip(0, 0, screenWidth, screenHeight);
               g.setClip(0, 0, screenWidth, screenHeight);
               // The hint sits centred 5 pixels above the bottom ad strip.
               g.drawString("Press any key / touch", screenWidth/2, screenHeight - view.getBottomAdHeight() - 5, Graphics.HCENTER | Graphics.BOTTOM);
           }
       }
       else if(currentState == stateGame)
      {
            view.setBottomAdVisible(false);
            
            // topScoreUnbeaten starts true and is cleared the first time recordScore exceeds the top
            // stored score. The check runs only while that stored score is positive.
            if(topScoreUnbeaten&&MainMenuCanvas.instance.scoreValues[0]>0L)
            {
               if(recordScore>MainMenuCanvas.instance.scoreValues[0])
               {
                  topScoreUnbeaten=false;
               }
            }


         if(cover!=null)
         {
            g.drawImage(cover.images[0],0, 0,0);
         }
          g.setColor(0xffffff);
          g.drawString("Level:"+level,1,view.getTopAdHeight(),0);
          g.drawString("Score:"+score,1,view.getTopAdHeight()+scoreFont.getHeight()+3,0);
          // The attempts text ends three digits' width in from the right edge.
          g.drawString("Attempt:"+triesLeft, (screenWidth-scoreFont.stringWidth("555")),view.getTopAdHeight(), Graphics.RIGHT | Graphics.TOP);
          // countdown shown before the round starts
          if(!countdownDone)
         {
            // animFrame advances once per paint. Frames 0 to 19 show countdownImages[2], frames 20
            // to 39 index 1, and frames 40 to 59 index 0. Frame 60 resets countdownIndex to 2 for
            // the next countdown and ends this one.
            animFrame++;
            if(animFrame==20)
            {
                countdownIndex = 1;
            }
            else if(animFrame==40)
            {
               countdownIndex=0;
            }
            else if(animFrame==60)
            {
               animFrame=0;
               countdownIndex = 2;
               countdownDone=true;
            }
            g.drawImage(countdownImages[countdownIndex],screenWidth/2,screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
         }
           // Lines are drawn before bubbles so the bubbles cover the segment ends.
           if(countdownDone)
         {
            drawLines(g);
            buttoninputnumbers(g);
            
         }
      }
      else if(currentState == stateMenu)
      {
          g.setColor(0x3C0F01);
          g.fillRect(0, 0, screenWidth, screenHeight);
          g.setColor(0xffffff);
          view.setShowFullScreen(false);
          view.paintAds(g, 0, 0);
          if (!BrainTestPro.isNokiaAsha501()) {
              g.drawImage(menu, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
          }
          g.drawImage(next, 0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
          
          // challengeTasks is indexed by level - 1, so level must be 1 or more here.
          menuPanel.setText(GameStrings.challengeTasks[level - 1]);
          g.setColor(0xF6FF00);
          menuPanel.paint(g);
      }
      else if (currentState == stateAd) {
          view.setShowFullScreen(true);
          // A failed full-screen draw is handled as a skip, sending control through onAdError with
          // the adNext value already queued.
          boolean result = view.paintFullScreenAd(g);
          if (result == false) {
              onAdError(Advertisements.SKIP_CODE);
          }
      }
      else if(currentState == stateGameOver)
      {
         g.setColor(0x3C0F01);
         g.fillRect(0, 0, screenWidth, screenHeight);
         g.drawImage(gameOverBanner,screenWidth/2,screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
         g.drawImage(tryAgain,0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
         g.setColor(0xffffff);

         // The three lines stack upward from the banner's top edge, one font height apart, each
         // anchored HCENTER|BOTTOM.
         g.drawString("You've scored " + score, screenWidth / 2, screenHeight / 2 - gameOverBanner.getHeight() / 2 - scoreFont.getHeight() * 3, Graphics.HCENTER | Graphics.BOTTOM);
         g.drawString("points and are in the top ", screenWidth / 2, screenHeight / 2 - gameOverBanner.getHeight() / 2 - scoreFont.getHeight() * 2, Graphics.HCENTER | Graphics.BOTTOM);
         g.drawString(topPercent + "% of players. ", screenWidth / 2, screenHeight / 2 - gameOverBanner.getHeight() / 2 - scoreFont.getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
      }
      else if(currentState == stateLevelUp)
      {
         g.drawImage(levelUpBanner,screenWidth/2,screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
         g.drawImage(next,0, screenHeight, Graphics.LEFT | Graphics.BOTTOM);
      }
      else if(currentState == stateGameComplete)
      {
         // Layers the splash, the main menu's overlay and the banner, all centred.
         g.drawImage(splash,screenWidth/2,screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
         g.drawImage(MainMenuCanvas.overlayImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
         g.drawImage(gameCompBanner,screenWidth/2,screenHeight/2, Graphics.HCENTER | Graphics.VCENTER);
      }
      else if(currentState == stateEnd)
      {
         g.drawImage(MainMenuCanvas.overlayImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
      }

       // Every screen except the full-screen ad also paints the ad strips. Unless isNokiaAsha501()
       // is true, it also draws the menu button in the bottom-right corner.
       if (currentState != stateAd) {
           view.paintAds(g, 0, 0);
           view.setShowFullScreen(false);
           if (!BrainTestPro.isNokiaAsha501()) {
               g.drawImage(menu, screenWidth, screenHeight, Graphics.RIGHT | Graphics.BOTTOM);
           }
       }
    }
   
 /**
  * With a null command, saves finalScore to the score store under the text in name, or "***" when
  * that is empty, then reloads the main canvas's table and returns to it. cmdExit is turned into
  * key -7, but only while fulladSkipAction is 2, the value paint sets.
  */
 public final void commandAction(Command c, Displayable d){
      String playerName = "";
      if (c == null) {
          playerName = name.getString();
          if (playerName.length() == 0) {
              playerName = "***";
          }
          System.out.println("strName " + playerName);
          ScoreStore store = new ScoreStore(BrainTestPro.midlet.mainCanvas);
          store.addScore(finalScore, playerName, playerName);
          BrainTestPro.midlet.mainCanvas.loadScoreTable();
          BrainTestPro.display.setCurrent(this);
          name = null;
          BrainTestPro.midlet.callMainCanvas();
      } else if (c == null) {
          BrainTestPro.display.setCurrent(this);
          name = null;
          BrainTestPro.midlet.callMainCanvas();
      } else if (c == cmdExit) {
          if (BrainTestPro.midlet.fulladSkipAction == 2) {
              keyPressed(-7);
          }
      }
   }
   
   
   /**
    * Handles keys in three steps: the key sets which ad strip is marked, then the current state
    * acts on it, and finally -7 and -6 drive the back and next actions. The ads then see the key
    * and the screen is redrawn.
    */
   protected final void keyPressed(int key){
       
       // -1 marks the top strip and -2 the bottom one; -5 leaves the marking as it is, and any
       // other key clears it.
       if (key == -1) {
           view.setBackgroundVisibility(true, false);
       } else if (key == -2) {
           view.setBackgroundVisibility(false, true);
       } else if (key == -5) {
       } else {
           view.setBackgroundVisibility(false, false);
       }

       // Any key leaves the intro. The play-state check below runs in the same call, so that key
       // is also handled as a game key.
       if (currentState == stateSplash) {
           if (ready) {
                   ready = false;
                  currentState = stateGame;
               }
           }
      if(currentState==stateGame)
      {
         // -3 and -4 move the selection backward and forward through the bubbles, wrapping at
         // either end.
         if(key==-3)
         {
            if(selectedIndex>0)
            {
               selectedIndex--;
            }
            else
            {
               selectedIndex=numbersToshow-1;
            }
         }
         else if(key==-4)
         {
            if(selectedIndex<numbersToshow-1)
            {
               selectedIndex++;
            }
            else
            {
               selectedIndex=0;
            }
         }
         else if(key==-5)
         {
            // A pick counts only after the preview ends at animTiming 80.
            if(animTiming>80)//checking the timing of the animation sequence
            {
               // A pick is right when the selected bubble is the next one in pickOrder. The
               // same logic is repeated for touch in pointerPressed, so both copies must be kept
               // alike.
               if(selectedIndex==pickOrder[compareNum])
               {
                  if(scoringEnabled)//to score up
                  {
                     score+=points;
                  }
                  // On the first correct pick both ends are set to this bubble, so the first
                  // segment is a single point. Later picks shift the previous bubble into x2, y2
                  // and this one into x3, y3.
                  if(compareNum==0)
                  {
                    x3Pos=x2Pos=buttons[selectedIndex].x;
                    y3Pos=y2Pos=buttons[selectedIndex].y;
                  }
                  buttons[selectedIndex].image=tileSelect;//call image selected image start-middle point 
                  buttons[selectedIndex].state=0;//image select state
                  if(compareNum>0)
                  {
                     x2Pos=x3Pos;
                     y2Pos=y3Pos;
                     x3Pos=buttons[selectedIndex].x;
                     y3Pos=buttons[selectedIndex].y;
                  }
                  compareNum++;
                  addLine(x2Pos,y2Pos,x3Pos,y3Pos);
                  // When sound is on, the other two players are stopped before the pick sound
                  // plays once.
                  if(MainMenuCanvas.soundOn == true)
                  {
                     SoundPlayer.stopPlayer(sfxPlayer.player);
                     SoundPlayer.stopPlayer(gameOverNotifier.player);
                     cupNotifier.loadSound("/res/game/CupUp.amr",4);
                     cupNotifier.playLoop(1,cupNotifier.player);
                  }
               }
               else
               {
                  // A wrong pick marks the bubble; buttoninputnumbers then reveals the rest and,
                  // 30 paints later, charges a try.
                  buttons[selectedIndex].image=wrongTile;//wrong image
                  buttons[selectedIndex].state=1;
                  wrongTap=true;
                  if(MainMenuCanvas.soundOn == true)
                  {
                     SoundPlayer.stopPlayer(sfxPlayer.player);
                     SoundPlayer.stopPlayer(cupNotifier.player);
                     gameOverNotifier.loadSound("/res/game/gameOver.amr",4);
                     gameOverNotifier.playLoop(1,gameOverNotifier.player);
                  }
               }
            }
         }
      }
     // From play, -7 restores three tries, sets recordScore to 40 and queues a full-screen ad with
     // adNext 1. From game over or game complete it first keeps recordScore as finalScore. On the
     // intro it returns to the main canvas directly.
     if (key == -7) {
            view.setBackgroundVisibility(false, false);
        countdownDone = false;
           if (currentState == stateGame) {
                ready = true;
                scoringEnabled = true;
                resetRound();
                triesLeft = 3;
                recordScore = 40;
                currentState = stateSplash;
                currentState = stateAd;
                adNext = 1;
            } else if (currentState == stateGameOver || currentState == stateGameComplete) {
                finalScore = recordScore;
                resetRound();
                currentState = stateAd;
                adNext = 1;
            } else if (currentState == stateSplash) {
                BrainTestPro.midlet.callMainCanvas();
            }
        } else if (key == -6) {
            // -6 acts only off the play screen. From level-up it builds the next round and queues
            // an ad that resumes play; from game over it resets and queues an ad that saves the
            // high score.
            if (currentState != stateGame) {
                if (currentState == stateLevelUp) {
                    resetRound();
                    currentState = stateAd;
                    adNext = 4;
                } else if (currentState == stateGameOver) {
                    // resetRound runs while the state is still stateGameOver, which is what makes
                    // it restore score, tries and level. Moving the state change above it would
                    // keep the old values.
                    resetRound();
                    scoringEnabled = true;
                    currentState = stateAd;
                    adNext = 3;
                }
            }
        }
        // Ads see every key after the game has handled it.
        view.handleKey(key);

      
      repaint();
   }
   /**
    * Maps taps to the same actions as keys. The bottom corners stand for -7 (right, the menu
    * button) and -6 (left), and during play a tap inside a bubble is judged like key -5 on that
    * bubble. The corner hit areas use the menu image's size.
    */
   protected final void pointerPressed(int x, int y){

       if (currentState == stateSplash) {
           if (!BrainTestPro.isNokiaAsha501()) {
               // On the intro, a tap on the menu button goes back; any other tap starts play.
               if (y > screenHeight - menu.getHeight() && y < screenHeight) {
                   if (x > screenWidth - menu.getWidth() && x < screenWidth) {
                       keyPressed(-7);
                       return;
                   }
               }
           }
           if (ready) {
               ready = false;
               currentState = stateGame;
           }
       }

       if (!BrainTestPro.isNokiaAsha501()) {
           // On result screens the bottom-right corner acts as -7 and the bottom-left as -6. Where
           // isNokiaAsha501() is true only the left corner responds, since BACK is a command
           // there.
           if ((currentState == stateGameOver || currentState == stateGameComplete || currentState == stateLevelUp)) {
               if (y > screenHeight - menu.getHeight() && y < screenHeight) {
                   if (x > screenWidth - menu.getWidth() && x < screenWidth) {
                       keyPressed(-7);
                       return;
                   } else if (x > 0 && x < menu.getWidth()) {
                       keyPressed(-6);
                       return;
                   }
               }
           }
       } else {
           if (currentState == stateGameOver || currentState == stateGameComplete || currentState == stateLevelUp) {
               if (y > screenHeight - menu.getHeight() && y < screenHeight && x > 0 && x < menu.getWidth()) {
                   keyPressed(-6);
                   return;
               }
           }
       }

       if (currentState == stateGame) {
           // Taps in the top or bottom ad strip, outside the menu button's column, mark that
           // strip; taps elsewhere clear the marking.
           if (y > 0 && y < view.getTopAdHeight()) {
               if (x > 0 && x < screenWidth - menu.getWidth()) {
                   view.setBackgroundVisibility(true, false);
               }
           } else if (y > screenHeight - view.getBottomAdHeight() && y < screenHeight) {
               if (x > 0 && x < screenWidth - menu.getWidth()) {
                   view.setBackgroundVisibility(false, true);
               }
           } else {
               view.setBackgroundVisibility(false, false);
           }

           if (!BrainTestPro.isNokiaAsha501()) {
               if (y > screenHeight - menu.getHeight() && y < screenHeight) {
                   if (x > screenWidth - menu.getWidth() && x < screenWidth) {
                       keyPressed(-7);
                       return;
                   }
                   // The bottom-left area, as wide as the pause image, is routed to key -6, and
                   // the tap goes no further.
                   if (x > 0 && x < pauseImage.getWidth()) {
                       keyPressed(-6);
                       return;
                   }
              }
           }
           // Same timing gate as key -5: bubbles respond only after the preview.
           if (animTiming > 80) {
                //loop for tiles check
                for (int i = 0; i < numbersToshow; i++) {
                    // The hit test treats the bubble's x, y as its top-left corner and uses the
                    // circle image's size. Every slot from 0 to numbersToshow-1 is read, so all of
                    // them must be filled, as create ensures.
                    if (y > (buttons[i].y)
                            && y < (buttons[i].y + circle.getHeight())
                            && x > (buttons[i].x)
                            && x < (buttons[i].x + circle.getWidth())) {
                        // The tap is right when this bubble is next in the pick order; the
                        // scoring, line and sound steps match the key path.
                        if (i == pickOrder[compareNum]) {
                            if (scoringEnabled) {
                                score += points;
                            }
                            if (compareNum == 0) {
                                x3Pos = x2Pos = buttons[i].x;
                                y3Pos = y2Pos = buttons[i].y;
                            }
                            buttons[i].image = tileSelect;//call image selected image start-middle point 
                            buttons[i].state = 0;

                            if (compareNum > 0) {
                                x2Pos = x3Pos;
                                y2Pos = y3Pos;
                                x3Pos = buttons[i].x;
                                y3Pos = buttons[i].y;
                            }

                            compareNum++;
                            addLine(x2Pos, y2Pos, x3Pos, y3Pos);

                            if (MainMenuCanvas.soundOn == true) {
                                SoundPlayer.stopPlayer(sfxPlayer.player);
                                SoundPlayer.stopPlayer(gameOverNotifier.player);
                                cupNotifier.loadSound("/res/game/CupUp.amr", 4);
                                cupNotifier.playLoop(1, cupNotifier.player);
                            }
                        } else {
                            buttons[i].image = wrongTile;//wrong image
                            buttons[i].state = 1;
                            wrongTap = true;
                            if (MainMenuCanvas.soundOn == true) {
                                SoundPlayer.stopPlayer(sfxPlayer.player);
                                SoundPlayer.stopPlayer(cupNotifier.player);
                                gameOverNotifier.loadSound("/res/game/gameOver.amr", 4);
                                gameOverNotifier.playLoop(1, gameOverNotifier.player);
                            }
                        }
                    }

                }
            }

        }

        view.handlePointerPressed(x, y);
        repaint();
    }
   
   
   /**
    * Schedules a RefreshTask for this canvas every 25 ms, starting at once. The null check keeps a
    * second timer from being created.
    */
   private void startTimer(){
      if(gameTimer==null){//condition check for timer for null.
         gameTimer=new Timer();
         gameTimer.schedule(new RefreshTask(this), 0L, 25L);
         
      }
   }
   /**
    * Clears the per-round state (preview timer, pick count, lines, bubbles and pick order) and
    * builds a new round at the current level. When called on the game-over or game-complete
    * screen it also restores the starting score, tries, level and flags, so no round past the
    * last level is built.
    */
   private void resetRound(){
      animTiming=0;
      compareNum = 0;
      
      lines.removeAllElements();
      if(currentState==stateGameOver||currentState==stateGameComplete){
         score=40;
         triesLeft=3;
         level=1;
         ready=true;
         scoringEnabled=true;
      }
       
      // All 17 slots are cleared because create fills the first empty slots it finds.
      for(int i=0;i<17;i++)
      {
         buttons[i]=null;
      }
      // Only the slots the sort touched last round need resetting; slots past that count were
      // never swapped, so the whole array is the identity again.
      for(int i=0;i<numbersToshow;i++)
      {
        pickOrder[i] = i;
      }
     
      create(level);
   }
   
   
   
   /**
    * Reads the stored high score and also keeps it in scoreStr.
    */
   private String getHighScore() {
        scoreStr = SettingsStore.readValue("highScore");
        return scoreStr;
    }

    // draws the lines joining the bubbles picked so far
    private void drawLines(Graphics graphics) {
        graphics.setColor(0xffffff);
        for (int i = 0; i < lines.size(); i++) {
            stringPoints xy = (stringPoints) lines.elementAt(i);
            graphics.drawLine(xy.sx1, xy.sy1, xy.sx2, xy.sy2);
        }
    }

    /**
     * Stores one segment. rowSize * 2 is half the four-cell image, so the segment joins bubble
     * centres, for example +24 pixels with 12-pixel cells.
     */
    private void addLine(int x1, int y1, int x2, int y2) {
        stringPoints xy = new stringPoints();
        xy.sx1 = x1 + rowSize * 2;
        xy.sx2 = x2 + rowSize * 2;
        xy.sy1 = y1 + rowSize * 2;
        xy.sy2 = y2 + rowSize * 2;
        lines.addElement(xy);
    }

    /**
     * Called on each paint during play: advances the preview timer, draws every bubble and judges
     * the round. animTiming counts up to 90; the numbers show until it reaches 80, after which
     * they are hidden and input opens. delayCounter is shared by the win delay and the wrong-pick
     * delay.
     */
    private void buttoninputnumbers(Graphics graphics) {
        if (animTiming < 90) {
            animTiming++;
        }
        // At exactly 80 each bubble switches to the plain circle in state 2, which hides its
        // number.
        if (animTiming == 80) {//call timing of the animation
            for (int i = 0; i < numbersToshow; i++) {
                if (buttons[i] != null) {
                    buttons[i].image = circle;//call number image
                    buttons[i].state = 2;
                }
            }
        }
        for (int i = 0; i < numbersToshow; i++) {
            if (buttons[i] != null) {
                // After a wrong pick, every bubble still hidden is shown as wrong, revealing all
                // the numbers.
                if (wrongTap && buttons[i].state == 2) {
                    buttons[i].image = wrongTile;
                    buttons[i].state = 1;
                }

                if (animTiming > 80) {
                    graphics.drawImage(btn, buttons[selectedIndex].x, buttons[selectedIndex].y, 0);
                }
                 // State 2 draws only the circle. States 0 (picked or preview) and 1 (wrong) also
                 // draw the number image for numberOrder[i] at the bubble's corner.
                 if (buttons[i].state == 2) {
                    graphics.setColor(0xffffff);
                    buttons[i].draw(graphics);
                 } else {
                    buttons[i].draw(graphics);
                    ImageSet imageSet = numbers[i];
                    imageSet.x = buttons[i].x;
                    imageSet.y = buttons[i].y;
                    graphics.drawImage(imageSet.digitImages[numberOrder[i]], imageSet.x, imageSet.y, 0);
                }
            }
        }

        levelDone:
        {
            // After the last correct pick the win waits 10 paints so the final line and sound are
            // seen.
            if (compareNum == numbersToshow) {//check the compareNum and entered number count
                delayCounter++;
                if (delayCounter == 10) {
                    delayCounter = 0;

                    if (MainMenuCanvas.soundOn == true) {
                        SoundPlayer.stopPlayer(cupNotifier.player);
                        SoundPlayer.stopPlayer(gameOverNotifier.player);
                        sfxPlayer.loadSound("/res/game/levelUp.amr", 4);
                        sfxPlayer.playLoop(1, sfxPlayer.player);
                    }
                    currentState = stateLevelUp;
                    // Winning at the highest level reached raises both startLevel and level;
                    // winning at a lower level after a loss raises level alone. Past maxLevel the
                    // game-complete screen replaces level-up; for example, winning level 15 sets
                    // level to 16 and ends the game.
                    if (startLevel < maxLevel && level == startLevel) {
                        startLevel++;
                        level++;
                    } else {
                        level++;
                        if (level > maxLevel) {
                            currentState = stateGameComplete;
                            break levelDone;
                        }
                    }
                    if (!scoringEnabled) {
                        scoringEnabled = true;
                    }
                    if (MainMenuCanvas.soundOn == true) {
                        SoundPlayer.stopPlayer(cupNotifier.player);
                        SoundPlayer.stopPlayer(gameOverNotifier.player);
                        sfxPlayer.loadSound("/res/game/levelUp.amr", 4);
                        sfxPlayer.playLoop(1, sfxPlayer.player);
                    }
                }
            }
        }
        if (wrongTap == true) {
            delayCounter++;
            // A wrong pick waits 30 paints, then costs a try and drops one level while above level
            // 1. It also stops scoring until a round is won or the game restarts.
            if (delayCounter == 30) {
                delayCounter = 0;
                wrongTap = false;
                triesLeft--;
                if (scoringEnabled) {
                    scoringEnabled = false;
                }
                if (level > 1) {
                    level--;
                }
                // percentage of players shown on the game over screen
                if (score == 40) {
                    // A score of exactly 40, meaning no points gained, shows 100%.
                    topPercent = 100.0f;
                } else {
                    // Otherwise the share is 12240 / (11 * score + 12240) * 100 - 8.2. For
                    // example, score 140 gives 12240 / 13780 * 100 - 8.2 ≈ 80.6.
                    topPercent = score * 10 + score + 12240;
                    topPercent = 12240.0f / topPercent * 100.0f;
                    topPercent = topPercent - 8.2f;
                }

                // resetRound runs before the state becomes stateGameOver, so score and level are
                // kept for display until the game-over screen's own reset.
                resetRound();

                // With no tries left the game-over screen takes over; otherwise the next round
                // starts at the lowered level.
                if (triesLeft <= 0) {
                    if (MainMenuCanvas.soundOn == true) {
                        SoundPlayer.stopPlayer(sfxPlayer.player);
                        SoundPlayer.stopPlayer(cupNotifier.player);
                        gameOverNotifier.loadSound("/res/game/gameOver.amr", 4);
                        gameOverNotifier.playLoop(1, gameOverNotifier.player);
                    }
                    recordScore = score;
                    currentState = stateGameOver;
                }
            }
        }
    }



}
