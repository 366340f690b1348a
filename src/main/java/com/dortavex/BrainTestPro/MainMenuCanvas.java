/*
 * Draws and drives a full-screen main menu and its sub-screens (options, sound choice, two
 * scrolling help texts and an about page) as one state machine kept in state. Touch input becomes
 * the key codes keyPressed already handles: pointerPressed hit-tests the images that paint draws,
 * and pointerDragged emits -1 or -2 depending on drag direction. Screens opened from the main menu
 * or from options first go through STATE_WAIT, where paint shows a full-screen ad. onAdError then
 * switches to the screen recorded in pendingState. Each paint branch also draws the ad helper's
 * banners, and most key handling passes a pair of flags to adHelper.setBackgroundVisibility.
 */
package com.dortavex.BrainTestPro;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import obsatra.AdListener;
import obsatra.Advertisements;
import unnamed.GameCanvas;
import unnamed.Utils;

public final class MainMenuCanvas extends Canvas implements CommandListener,
AdListener {

	/**
	 * Ad helper obtained once in the constructor; every paint branch draws through it, and every
	 * key and touch is also forwarded to it.
	 */
	private Advertisements adHelper;

	private BrainTestPro owner;

	private int menuY;
	private int menuX;

	/**
	 * Current screen, one of the STATE_ values; paint and keyPressed both branch on it, and it
	 * starts at 0, which is STATE_MAIN.
	 */
	private int state;

	/**
	 * Scrolling text shared by both help screens; keyPressed loads the chosen text into it and
	 * centres it before entering STATE_WAIT.
	 */
	private ScrollText helpText;

	private int STATE_MAIN = 0;

	private int STATE_HELP_1 = 1;

	private int STATE_HELP_2 = 2;

	private int STATE_ABOUT = 3;

	private int STATE_WAIT = 4;

	private int STATE_OPTIONS = 5;
	
	private int STATE_EXTRA= 6;
	
	private int STATE_SOUND = 7;

	private Font font;

	private Image splashImage;

	/**
	 * One image per main menu item, loaded from 1.png onward; paint draws only the one picked by
	 * selectedIndex.
	 */
	private Image[] menuImages;

	/**
	 * Full-canvas translucent layer, drawn over the splash on every paint when it is not null.
	 */
	public static Image overlayImage;
	private Image backImage;
	private Image privacyPolicySelectedImage;
	private Image privacyPolicyImage;

	private int canvasWidth;
	private int canvasHeight;
	private Image selectImage;
	/**
	 * While true, the options screen draws no selection highlight.
	 */
	public static boolean paused = false;
	/**
	 * Number of main menu items; it sizes menuImages and bounds the -3/-4 wrap in keyPressed.
	 */
	private int menuCount = 5;

	/**
	 * Vertical gap between stacked items, 2% of canvas height with integer division, e.g. 6 px at
	 * a height of 320.
	 */
	private int itemGap;
	/**
	 * Cursor whose range depends on state: 0 to menuCount-1 on the main menu, -1 to 2 on options,
	 * 1 to 3 on the about page.
	 */
	private int selectedIndex = 0;

	private String[] helpLines;

	private int adTopHeight;
	private int adBottomHeight;

	public static MainMenuCanvas instance;

	/**
	 * Code of the screen to open once the full-screen ad ends; onAdError reads it and resets it to
	 * -1. Codes 1 and 2 open the help screens, 3 the about page, 4 STATE_EXTRA and 5 the sound
	 * screen (not STATE_OPTIONS, although that constant is also 5).
	 */
	private int pendingState;

	private Image unselectImage;

	private Image[] optionImages;

	private Image onImage;

	private Image offImage;

	private Image soundSelectImage;

	/**
	 * Set to true by confirming sound row 1 and to false by confirming row 2.
	 */
	public static boolean soundOn;

	/**
	 * Top-five score table, filled in rank order by ScoreStore.loadScores; the two string tables
	 * start as "***" and the values as 0.
	 */
	public String[] scoreNames = new String[5];

	public String[] scoreLabels = new String[5];

	public long[] scoreValues = new long[5];

	private Command backCommand;
	public static String onLabel = "on";
	/**
	 * Sound screen cursor cycling from 0 to 3; only 1 and 2 mark a row and can be confirmed.
	 */
	private int soundChoice;

	// drag events
	private int dragStartY = 0;
	/**
	 * Counts drag events since the last press; pointerPressed resets both this and dragStartY.
	 */
	private int dragCount = 0;

	/**
	 * Loads every image and scales it to percentages of the canvas size, so full-screen mode is
	 * set before getWidth and getHeight are read. An IOException stops loading, so the images
	 * after the failing one stay null.
	 */
	public MainMenuCanvas(BrainTestPro owner) {
		setFullScreenMode(true);
		instance = this;
		canvasWidth = getWidth();
		canvasHeight = getHeight();
		this.owner = owner;
		// When this is true, one fewer menu image is loaded, so the last menu item is not offered.
		if (BrainTestPro.isNokiaAsha501()) {
			menuCount--;
		} else {
			menuCount = 5;
		}
		adHelper = Advertisements.getInstance(this.owner, canvasWidth,
				canvasHeight, this, this, BrainTestPro.isRFWP);
		helpText = new ScrollText();
		font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
				Font.SIZE_SMALL);
		try {

			splashImage = Image.createImage("/res/splash/Splash.jpg");
			splashImage = Utils.scaleImage(splashImage, canvasWidth,
					canvasHeight);
			overlayImage = createBlankScreenImage();
			createBlankSplashImage(50, 85);

			backImage = Image.createImage("/res/menu/back.png");
			backImage = Utils.scaleImage(backImage, 20 * canvasWidth / 100,
					12 * canvasHeight / 100);
			
			privacyPolicySelectedImage = Image.createImage("/res/menu/privacyPolicy1.png");
			privacyPolicyImage =Image.createImage("/res/menu/privacyPolicy.png");
			
			onImage = Image.createImage("/res/menu/on.png");
			onImage = Utils.scaleImage(onImage, 60 * canvasWidth / 100, 13
					* canvasHeight / 100);
			
			offImage = Image.createImage("/res/menu/off.png");
			offImage = Utils.scaleImage(offImage, 60 * canvasWidth / 100, 13
					* canvasHeight / 100);
			soundSelectImage = Image.createImage("/res/menu/sund-slect.png");
			soundSelectImage = Utils.scaleImage(soundSelectImage,
					(canvasHeight * 13) / 100, (canvasHeight * 13) / 100);
			
			// Landscape screens get a privacy image of 40% width by 13% height; portrait screens
			// get 65% by 8%.
			if (canvasWidth > canvasHeight) {
				privacyPolicySelectedImage = Utils.scaleImage(privacyPolicySelectedImage, 40 * canvasWidth / 100, 13
						* canvasHeight / 100);
				privacyPolicyImage = Utils.scaleImage(privacyPolicyImage, 40*canvasWidth/100,13*canvasHeight/100);
			} else {
				privacyPolicySelectedImage = Utils.scaleImage(privacyPolicySelectedImage, 65*canvasWidth/100,8*canvasHeight/100);
				privacyPolicyImage= Utils.scaleImage(privacyPolicyImage, 65*canvasWidth/100,8*canvasHeight/100);
			}
			// Only slots 0 and 1 are filled, from 11.png and 12.png; the options screen uses
			// exactly those two.
			optionImages = new Image[3];
			for (int i = 0; i < 2; i++) {
				optionImages[i] = Image.createImage("/res/menu/"
						+ (11 + i) + ".png");
				optionImages[i] = Utils.scaleImage(optionImages[i],
						60 * canvasWidth / 100, 13 * canvasHeight / 100);
			}

			// The BACK command arrives in commandAction as key -7, which on the main menu stops
			// the app in place of the missing quit item.
			if (BrainTestPro.isNokiaAsha501()) {
				backCommand = new Command("BACK", Command.BACK, 1);
				addCommand(backCommand);
				setCommandListener(this);
			}

			menuImages = new Image[menuCount];
			for (int i = 0; i < menuCount; i++) {
				menuImages[i] = Image.createImage("/res/menu/"
						+ (i + 1) + ".png");
				menuImages[i] = Utils.scaleImage(menuImages[i],
						60 * canvasWidth / 100, (13 * canvasHeight / 100));
			}
			selectImage = Image.createImage("/res/menu/slct.png");
			selectImage = Utils.scaleImage(selectImage,
					80 * canvasWidth / 100, 13 * canvasHeight / 100);

			unselectImage = Image.createImage("/res/menu/unslect.png");
			unselectImage = Utils.scaleImage(unselectImage,
					60 * canvasWidth / 100, 13 * canvasHeight / 100);

			adTopHeight = adHelper.getTopAdHeight();
			adBottomHeight = adHelper.getBottomAdHeight();
			// The help text gets the height left between the top and bottom ads, less 10 px.
			int helpHeight = canvasHeight - (adTopHeight + adBottomHeight);

			helpText.setSize(Utils.percentOf(canvasWidth, 96), helpHeight - 10);
			helpText.setPosition(Utils.percentOf(canvasWidth, 2),
					canvasHeight / 2);

		} catch (IOException e) {
			e.printStackTrace();
		}

		helpLines = Utils.wrapText(GameStrings.disclaimerText, font,
				canvasWidth - 20);

		helpLines = Utils.wrapText(GameStrings.instructionText, font,
				canvasWidth - 20);

		itemGap = (2 * canvasHeight) / 100;

		if (canvasWidth <= canvasHeight) {
			menuY = canvasHeight - adHelper.getTopAdHeight()
					+ menuImages[0].getHeight();

		}
		menuX = canvasWidth / 2;
		// The main menu item is centred just above the bottom ad: at height 320 with a 50 px
		// bottom ad and 41 px images, its centre is at 229.
		menuY = canvasHeight - adHelper.getBottomAdHeight()
				- menuImages[0].getHeight();

		scoreNames[0] = "***";
		scoreNames[1] = "***";
		scoreNames[2] = "***";
		scoreNames[3] = "***";
		scoreNames[4] = "***";
		scoreLabels[0] = "***";
		scoreLabels[1] = "***";
		scoreLabels[2] = "***";
		scoreLabels[3] = "***";
		scoreLabels[4] = "***";
	}

	/**
	 * Draws the splash and overlay first on every screen, then the branch for the current state;
	 * menuY is recomputed from the current bottom ad height. Setting fulladSkipAction to 1 here is
	 * what lets commandAction act on BACK and keeps onAdError from forwarding to GameCanvas.
	 */
	protected final void paint(Graphics graphics) {
		this.adHelper.setBottomAdVisible(true);
		BrainTestPro.midlet.fulladSkipAction = 1;
		graphics.drawImage(splashImage, canvasWidth / 2, canvasHeight / 2,
				Graphics.HCENTER | Graphics.VCENTER);
		if (overlayImage != null) {
			graphics.drawImage(overlayImage, canvasWidth / 2, canvasHeight / 2,
					Graphics.HCENTER | Graphics.VCENTER);
		}
		menuY = canvasHeight - adHelper.getBottomAdHeight()
				- menuImages[0].getHeight();
		// Clamps the index to the range 0 to 4 before menuImages is read.
		int index = selectedIndex;
		if (selectedIndex < 0) {
			index = 0;
		} else {
			if (selectedIndex > 4) {
				index = 4;
			}
		}
		if (state == STATE_MAIN) {

			graphics.drawImage(splashImage, canvasWidth / 2, canvasHeight / 2,
					Graphics.HCENTER | Graphics.VCENTER);
			// The highlight is drawn first and the item image on top of it, both centred on
			// (menuX, menuY).
			graphics.drawImage(selectImage, menuX, menuY, Graphics.HCENTER
					| Graphics.VCENTER);
			graphics.drawImage(menuImages[index], menuX, menuY,
					Graphics.HCENTER | Graphics.VCENTER);

			adHelper.setShowFullScreen(false);
			adHelper.paintAds(graphics, 0, 0);

		} else if (state == STATE_OPTIONS) {

			// The first row is centred one row height plus one gap above the middle; at height 320
			// with 41 px rows and a 6 px gap, the centres are 113 and 160. pointerPressed repeats
			// this layout.
			int y = canvasHeight / 2 - optionImages[0].getHeight() - itemGap;
			graphics.setColor(0x3C0F01);
			graphics.fillRect(0, 0, canvasWidth, canvasHeight);

			for (int i = 0; i < 2; ++i) {
				if (!paused && selectedIndex == i) {
					graphics.drawImage(unselectImage, menuX, y,
							Graphics.HCENTER | Graphics.VCENTER);
				}
				graphics.drawImage(optionImages[i], menuX, y, Graphics.HCENTER
						| Graphics.VCENTER);
				y += optionImages[i].getHeight() + itemGap;
			}
			adHelper.setShowFullScreen(false);
			adHelper.paintAds(graphics, 0, 0);
			if (!BrainTestPro.isNokiaAsha501()) {
				graphics.drawImage(backImage, canvasWidth, canvasHeight,
						Graphics.BOTTOM | Graphics.RIGHT);
			}
		} else if (state == STATE_SOUND) {
			// Rows are centred at y and at y + gap + row height, so they straddle the middle. The
			// marker is drawn before the rows, with its right edge a third of the row width left
			// of centre, level with row soundChoice.
			int y =  canvasHeight / 2 - itemGap-onImage.getHeight() / 2;
			graphics.setColor(0x3C0F01);
			graphics.fillRect(0, 0, canvasWidth, canvasHeight);
			
			if (soundChoice == 1) {
				graphics.drawImage(soundSelectImage, canvasWidth / 2- onImage.getWidth() / 3, y, Graphics.RIGHT|Graphics.VCENTER);
			} else if (soundChoice == 2) {
				graphics.drawImage(soundSelectImage, canvasWidth / 2- onImage.getWidth() / 3, y + itemGap + onImage.getHeight(), Graphics.RIGHT|Graphics.VCENTER);
			}			
			graphics.drawImage(onImage, canvasWidth / 2, y, Graphics.HCENTER
					| Graphics.VCENTER);	
			graphics.drawImage(offImage, canvasWidth / 2,y + itemGap + onImage.getHeight(), Graphics.HCENTER
					| Graphics.VCENTER);
			
			adHelper.setShowFullScreen(false);
			adHelper.paintAds(graphics, 0, 0);
			if (!BrainTestPro.isNokiaAsha501()) {
				graphics.drawImage(backImage, canvasWidth, canvasHeight,
						Graphics.BOTTOM | Graphics.RIGHT);
			}
		
	} else if (state == STATE_HELP_1) {
			graphics.setColor(0x3C0F01);
			graphics.fillRect(0, 0, canvasWidth, canvasHeight);
			graphics.setColor(0xffffff);

			// Resets the clip to the whole canvas after helpText.paint, so the ads and the back
			// image are drawn with the full clip.
			helpText.paint(graphics);
			graphics.setClip(0, 0, canvasWidth, canvasHeight);

			adHelper.setShowFullScreen(false);
			adHelper.paintAds(graphics, 0, 0);
			if (!BrainTestPro.isNokiaAsha501()) {
				graphics.drawImage(backImage, canvasWidth, canvasHeight,
						Graphics.BOTTOM | Graphics.RIGHT);
			}

		} else if (state == STATE_HELP_2) {
			graphics.setColor(0x3C0F01);
			graphics.fillRect(0, 0, canvasWidth, canvasHeight);
			graphics.setColor(0xffffff);

			helpText.paint(graphics);
			graphics.setClip(0, 0, canvasWidth, canvasHeight);

			adHelper.setShowFullScreen(false);
			adHelper.paintAds(graphics, 0, 0);
			if (!BrainTestPro.isNokiaAsha501()) {
				graphics.drawImage(backImage, canvasWidth, canvasHeight,
						Graphics.BOTTOM | Graphics.RIGHT);
			}

		} else if (state == STATE_ABOUT) {
			graphics.setColor(0x3C0F01);
			graphics.fillRect(0, 0, canvasWidth, canvasHeight);
			graphics.setColor(0xffffff);
			// Four text lines start two font heights above the middle and step by font height plus
			// 5, with the privacy image as a fifth row. With a 12 px font at height 320, the first
			// line is at 136 and the image top is at 204. pointerPressed hit-tests this same
			// position.
			int y = canvasHeight / 2 - (font.getHeight() << 1);

			graphics.drawString(AppInfo.appName, canvasWidth / 2, y,
					Graphics.HCENTER | Graphics.TOP);
			graphics.drawString(AppInfo.versionText, canvasWidth / 2, y
					+ font.getHeight() + 5, Graphics.HCENTER | Graphics.TOP);
			graphics.drawString("Developed By", canvasWidth / 2, y + 2
					* (font.getHeight() + 5), Graphics.HCENTER | Graphics.TOP);
			graphics.drawString(AppInfo.vendorName, canvasWidth / 2, y + 3
					* (font.getHeight() + 5), Graphics.HCENTER | Graphics.TOP);
			
			// On the about page, cursor value 2 is the privacy row.
			if(selectedIndex == 2){
				graphics.drawImage(privacyPolicySelectedImage, canvasWidth/2, y + 4
						* (font.getHeight() + 5)+privacyPolicySelectedImage.getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);
			}
			else{
				graphics.drawImage(privacyPolicyImage, canvasWidth/2, y + 4
						* (font.getHeight() + 5)+privacyPolicySelectedImage.getHeight()/2, Graphics.HCENTER | Graphics.VCENTER);
			}
			if (!BrainTestPro.isNokiaAsha501()) {
				graphics.drawString("Back", canvasWidth, canvasHeight,
						Graphics.BOTTOM | Graphics.RIGHT);
			}
			adHelper.setShowFullScreen(false);
			adHelper.paintAds(graphics, 0, 0);
			if (!BrainTestPro.isNokiaAsha501()) {
				graphics.drawImage(backImage, canvasWidth, canvasHeight,
						Graphics.BOTTOM | Graphics.RIGHT);
			}

		} else if (state == STATE_WAIT) {
			// If no ad was painted, onAdError moves straight to the pending screen, the same path
			// an ad error takes.
			adHelper.setShowFullScreen(true);
			boolean painted = adHelper.paintFullScreenAd(graphics);

			if (!painted) {
				onAdError(Advertisements.SKIP_CODE);
			}
		}
	}

	/**
	 * Turns taps into the key codes keyPressed handles, hit-testing against the geometry that
	 * paint uses; all bounds are strict, so a tap exactly on an edge misses. Unless
	 * isNokiaAsha501() is true, a tap on the bottom-right back image in any state sends -7 and
	 * returns early, because keyPressed already repaints and forwards the key.
	 */
	protected final void pointerPressed(int x, int y) {
		dragStartY = y;
		dragCount = 0;
		if (state == STATE_ABOUT) {
			// The same privacy image centre that paint computes for STATE_ABOUT.
			int y1 = canvasHeight / 2 - (font.getHeight() << 1)+(4*(font.getHeight()+5)+privacyPolicySelectedImage.getHeight()/2);
			if (x>(canvasWidth / 2 -privacyPolicySelectedImage.getWidth() / 2) && x<(canvasWidth/2+privacyPolicySelectedImage.getWidth() / 2)
					&& y>(y1-privacyPolicySelectedImage.getHeight()/2) && y<(y1+privacyPolicySelectedImage.getHeight()/2)) {
				BrainTestPro.midlet.iOpenUrl(GameStrings.privacyPolicyUrl);
			}
		}
		if (state == STATE_MAIN) {
			int y1 = menuY;
			// A tap inside the item image confirms the item with -5.
			if (x > (menuX - menuImages[0].getWidth() / 2)
					&& x < (menuX + menuImages[0].getWidth() / 2)
					&& y > (y1 - menuImages[0].getHeight() / 2)
					&& y < (y1 + menuImages[0].getHeight() / 2)) {

				adHelper.setBackgroundVisibility(false, false);

				keyPressed(-5);
			}
			// Taps in the menu row but left or right of the item image step the selection with -3
			// or -4.
			if (y > (y1 - menuImages[0].getHeight() / 2)
					&& y < (y1 + menuImages[0].getHeight() / 2)) {
				if (x > 0 && (x < (menuX - menuImages[0].getWidth() / 2))) {

					keyPressed(-3);
				} else if ((x < canvasWidth)
						&& (x > (menuX + menuImages[0].getWidth() / 2))) {
					keyPressed(-4);
				}
			}
		} else if (state == STATE_OPTIONS) {
			// Walks the two option rows as paint lays them out, setting selectedIndex to the
			// tapped row before confirming it with -5.
			int y1 = canvasHeight / 2 - optionImages[0].getHeight() - itemGap;

			for (int i = 0; i < 2; ++i) {
				if (x > (menuX - optionImages[0].getWidth() / 2)
						&& x < (menuX + optionImages[0].getWidth() / 2)
						&& y > (y1 - optionImages[0].getHeight() / 2)
						&& y < (y1 + optionImages[0].getHeight() / 2)) {
					selectedIndex = i;
					keyPressed(-5);
				}
				y1 += optionImages[0].getHeight() + itemGap;
			}
		} else if (state == STATE_SOUND) {
			// Tap bands lie one gap above and one gap below the middle, each one row tall; a tap
			// between them does nothing.
			if (x > (canvasWidth / 2 - onImage.getWidth() / 2)
					&& x < (canvasWidth / 2 + onImage.getWidth() / 2)) {
				if (y > (canvasHeight / 2 - itemGap - onImage.getHeight())
						&& y < (canvasHeight / 2 - itemGap)) {
					soundChoice = 1;
					keyPressed(-5);
				} else if (y > (canvasHeight / 2 + itemGap)
						&& y < (canvasHeight / 2 + itemGap + onImage.getHeight())) {
					soundChoice = 2;
					keyPressed(-5);
				}
			}
		}

		if (!BrainTestPro.isNokiaAsha501()
				&& (y > canvasHeight - backImage.getHeight() && y < canvasHeight)
				&& (x > canvasWidth - backImage.getWidth() && x < canvasWidth)) {
			keyPressed(-7);
			adHelper.setBackgroundVisibility(false, false);
			return;
		}
		repaint();
		adHelper.handlePointerPressed(x, y);
	}

	/**
	 * Only every fourth drag event acts: it sends -1 while the pointer is at a smaller y than the
	 * press point, else -2. For example, a press at 200 dragged to 150 sends -1 on events 4, 8, 12
	 * and so on.
	 */
	protected final void pointerDragged(int x, int y) {
		dragCount++;
		if (dragCount % 4 == 0) {
			if (dragStartY > y) {
				keyPressed(-1);
			} else {
				keyPressed(-2);
			}
		}
	}

	/**
	 * Handles a key code for the current screen, then a shared -7 branch, then repaints and
	 * forwards the code to adHelper. pointerPressed and pointerDragged also call it with the codes
	 * they derive from touches.
	 */
	protected final void keyPressed(int keyCode) {
		if(state == STATE_EXTRA){
			if (keyCode == -1) {
				adHelper.setBackgroundVisibility(true, false);
			} else if (keyCode == -2) {
				adHelper.setBackgroundVisibility(false, true);
			}
		}else if(state == STATE_SOUND){
			// The cursor wraps over 0 to 3: -1 at 0 gives 3, and -2 at 3 gives 0.
			if (keyCode == -1) {
				if(soundChoice<=0)
				{
					soundChoice =3; 
				}
				else
					{
					soundChoice--;
					} 
					
				
			} else if (keyCode == -2) {
				if(soundChoice>2)
				{
					soundChoice =0;
				}else
				{
					soundChoice++;
				}
			}else if (keyCode == -5) {
				// Only rows 1 and 2 can be confirmed; each sets soundOn and returns to options
				// without touching selectedIndex.
				if (soundChoice == 1) {
					soundOn = true;
					state=STATE_OPTIONS;
				}else if (soundChoice == 2)
				{
					soundOn=false;
					state=STATE_OPTIONS;
				}
			}
			// Cursor values 0 and 3 set the first or the second setBackgroundVisibility flag; 1
			// and 2 clear both.
			if(soundChoice==0)
			{
				adHelper.setBackgroundVisibility(true, false);
			}else if(soundChoice==3)
			{
				adHelper.setBackgroundVisibility(false, true);
			}
			else
			{
				adHelper.setBackgroundVisibility(false, false);
			}
			
		}
		else if (state == STATE_OPTIONS) {
			// Cycles through -1, 0, 1, 2: -1 at -1 gives 2, and -2 at 2 gives -1; only 0 and 1 are
			// option rows.
			if (keyCode == -1) {
				if (selectedIndex < 0) {
					selectedIndex = 2;
				} else {
					selectedIndex--;
				}
			} else if (keyCode == -2) {
				if (selectedIndex > 1) {
					selectedIndex = -1;
				} else {
					selectedIndex++;
				}
			}
			if (selectedIndex == -1) {
				adHelper.setBackgroundVisibility(true, false);
			} else if (selectedIndex == 2) {
				adHelper.setBackgroundVisibility(false, true);
			} else {
				adHelper.setBackgroundVisibility(false, false);
			}
			// Row 0 leaves this canvas through owner.callGameCanvas(); row 1 reaches the sound
			// screen only after the full-screen ad, via pendingState 5.
			if (keyCode == -5) {
				if (selectedIndex == 0) {
					owner.callGameCanvas();
				} else if (selectedIndex == 1) {
					// show the sound screen after the full-screen ad
					pendingState = 5;
					state = STATE_WAIT;
				}
			}
		} else if (state == STATE_MAIN) {
			// Wraps over menuCount items: with 5 items, -4 at 4 gives 0 and -3 at 0 gives 4.
			if (keyCode == -3) {
				if (selectedIndex <= 0) {
					selectedIndex = menuCount-1;
				} else {
					selectedIndex--;
				}
			} else if (keyCode == -4) {
				if (selectedIndex >= menuCount-1) {
					selectedIndex = 0;
				} else {
					selectedIndex++;
				}
			}

			if (keyCode == -1) {
				adHelper.setBackgroundVisibility(true, false);
			} else if (keyCode == -2) {
				adHelper.setBackgroundVisibility(false, true);
			} else if (keyCode == -5) {
				if (selectedIndex == 0) // options
				{
					state = STATE_OPTIONS;
					selectedIndex = 0;
				} else if (selectedIndex == 1) {
					// Help screens load their text and centre it vertically before the ad; 200 px
					// of content at height 320 starts at y 60.
					pendingState = 1;
					state = STATE_WAIT;
					helpText.setText(GameStrings.disclaimerText);
					helpText.setPosition(Utils.percentOf(canvasWidth, 2),
							canvasHeight / 2 - helpText.getContentHeight() / 2);
				} else if (selectedIndex == 2)
				{
					pendingState = 2;
					state = STATE_WAIT;
					helpText.setText(GameStrings.instructionText);
					helpText.setPosition(Utils.percentOf(canvasWidth, 2),
							canvasHeight / 2 - helpText.getContentHeight() / 2);
				} else if (selectedIndex == 3) // about
				{
					pendingState = 3;
					state = STATE_WAIT;
				}
				else if (selectedIndex == 4) // QUIT
				{
					owner.midpStop();
				}
			} else {
				adHelper.setBackgroundVisibility(false, false);
			}
			// When isNokiaAsha501() is true, -7 on the main menu stops the app; the code still
			// falls through to the shared -7 branch below.
			if (keyCode == -7) {
				if (BrainTestPro.isNokiaAsha501()) {
					owner.midpStop();
				}
			}
		} else if (state == STATE_HELP_1 || state == STATE_HELP_2) {
			// -1 and -2 scroll the text and set selectedIndex only to choose the
			// setBackgroundVisibility flags.
			if (keyCode == -1) {
				helpText.scrollDown();
				selectedIndex = 1;
				if (selectedIndex == 1) {
					adHelper.setBackgroundVisibility(true, false);
				} else {
					adHelper.setBackgroundVisibility(false, false);
				}
			} else if (keyCode == -2) {
				helpText.scrollUp();
				selectedIndex = 2;
				if (selectedIndex == 2) {
					adHelper.setBackgroundVisibility(false, true);
				} else {
					adHelper.setBackgroundVisibility(false, false);
				}
			} else if (keyCode == -5) {
				if (selectedIndex == 1) {
				} else {
					if (selectedIndex == 2) {
					}
				}
			}
		} else if (state == STATE_ABOUT) {
			// The cursor cycles from 1 to 3, with 2 the privacy row that -5 opens; 1 and 3 set the
			// first or the second setBackgroundVisibility flag.
			if (keyCode == -1) {
				if (selectedIndex <= 1) {
					selectedIndex = 3;
				} else {
					selectedIndex--;
				}
				if (selectedIndex == 1) {
					adHelper.setBackgroundVisibility(true, false);
				} else if (selectedIndex == 3) {
					adHelper.setBackgroundVisibility(false, true);
				} else {
					adHelper.setBackgroundVisibility(false, false);
				}
			} else if (keyCode == -2) {
				if (selectedIndex >= 3) {
					selectedIndex = 1;
				} else {
					selectedIndex++;
				}
				if (selectedIndex == 1) {
					adHelper.setBackgroundVisibility(true, false);
				} else if (selectedIndex == 3) {
					adHelper.setBackgroundVisibility(false, true);
				} else {
					adHelper.setBackgroundVisibility(false, false);
				}
			} else if (keyCode == -5) {
				if (selectedIndex == 1) {
				} else {
					if (selectedIndex == 2) {
						BrainTestPro.midlet.iOpenUrl(GameStrings.privacyPolicyUrl);
					}
				}
			}

		}

		// -7 from the sound screen or STATE_EXTRA returns to options, and from any other screen to
		// the main menu, with the cursor reset to 0. Unless isNokiaAsha501() is true,
		// owner.callMainCanvas() is also called.
		if (keyCode == -7) {
			if (state == STATE_EXTRA || state==STATE_SOUND) {
				state = STATE_OPTIONS;
			} else {
				state = STATE_MAIN;
			}
			selectedIndex = 0;
			if (!BrainTestPro.isNokiaAsha501()) {
				owner.callMainCanvas();
			}
		}
		repaint();
		adHelper.handleKey(keyCode);
	}

	/**
	 * A fresh ScoreStore is needed for each load, because loadScores closes the store that the
	 * instance opened.
	 */
	public final void loadScoreTable() {
		ScoreStore scoreStore = new ScoreStore(this);
		scoreStore.loadScores();
	}

	/**
	 * When fulladSkipAction is 2, the event belongs to GameCanvas and is passed on. Otherwise the
	 * pending screen opens and pendingState is cleared to -1, so a later call with no pending code
	 * only repaints.
	 */
	public final void onAdError(int errorCode) {
		if (BrainTestPro.midlet.fulladSkipAction == 2) {
			GameCanvas.instance.onAdError(errorCode);
		} else {
			if (pendingState == 1) {
				state = STATE_HELP_1;
			} else if (pendingState == 2) {
				state = STATE_HELP_2;
			} else if (pendingState == 3) {
				state = STATE_ABOUT;
			} else if (pendingState == 4) {
				state = STATE_EXTRA;
			}else if(pendingState==5){
				state=STATE_SOUND;
			}

			pendingState = -1;

			repaint();
		}
	}

	/**
	 * Builds a canvas-sized image filled with one translucent ARGB colour; createRGBImage is told
	 * to keep the alpha.
	 */
	private Image createBlankScreenImage() {
		int[] pixels = new int[canvasWidth * canvasHeight];
		int n = pixels.length;
		while (n-- != 0) {
			pixels[n] = 0x550000FF;
		}
		return Image.createRGBImage(pixels, canvasWidth, canvasHeight, true);
	}
	
	/**
	 * Uses the same fill as createBlankScreenImage, at a fixed 50 by 85 pixels.
	 */
	private static Image createBlankSplashImage(int canvasWidth1, int canvasHeight1) {
		int[] pixels = new int[85* 50];
		int n = pixels.length;
		while (n-- != 0) {
			pixels[n] = 0x550000FF;
		}
		return Image.createRGBImage(pixels, 50, 85, true);
	}

	/**
	 * Ad listener callback; the repaint lets paint draw the ad that is now ready.
	 */
	public final void onAdReady() {
		repaint();
	}

	/**
	 * BACK is acted on only while fulladSkipAction is 1, the value paint sets, and is then handled
	 * as key -7.
	 */
	public final void commandAction(Command command, Displayable d) {
		if (command == backCommand) {
			if (BrainTestPro.midlet.fulladSkipAction == 1) {
				keyPressed(-7);
			}
		}

	}

}
