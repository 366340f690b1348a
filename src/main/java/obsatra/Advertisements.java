/*
 * Single shared ad controller for a MIDP canvas: it loads and scales built-in banner and button
 * images, requests ads through an AdManager or background tasks, and stores what arrives in
 * onAdsReceived. The canvas calls paintAds or paintFullScreenAd from paint and forwards keys and
 * pointer presses to handleKey and handlePointerPressed, whose hit boxes mirror where the last
 * paint drew each image. Skipping or clicking a full-screen ad is reported through the listener's
 * onAdError with SKIP_CODE or CLICK_CODE and is followed by a new full-screen request through
 * scheduleReload. Task classes in this package reach the private state through the static
 * accessors at the end.
 */
package obsatra;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.AdManager;
import unnamed.AdsCallback;

public final class Advertisements implements AdsCallback
{
  /**
   * The small skip image is drawn top right in the touch layout; the four images after it are the
   * paired bottom buttons in normal and selected form.
   */
  private Image skipImage;
  private Image skipImageAlt;
  private Image skipImageSelected;
  private Image viewAddImage;
  private Image viewAddImageSelected;
  /**
   * Static, so it is shared across showings; it is set on every pointer press and is never reset
   * to false here, after which full-screen ads show only the top-right skip image.
   */
  private static boolean skipClicked = false;
  /**
   * Which bottom button has focus: 0 is left, 1 is right; handleKey moves it only while
   * skipAvailable is true.
   */
  private int selectedIndex = 0;

  /**
   * Set by the canvas; it decides whether handlePointerPressed and the activate key act on the
   * full-screen ad or on the banners.
   */
  private boolean showFullScreen = false;
  private AdListener listener;

  /**
   * Codes passed to AdListener.onAdError when the full-screen ad is skipped (100) or clicked
   * (101).
   */
  public static int SKIP_CODE = 100;
  private static int CLICK_CODE = 101;

  /**
   * Inset in pixels of the touch-layout skip image from the top and right edges; it also bounds
   * that image's hit box.
   */
  private int borderMargin = 10;

  private Image topAdImage;
  private Image bottomAdImage;
  private Image fullScreenImage;

  private String topUrl = "";
  private String bottomUrl = "";
  private String fullScreenUrl = "";

  /**
   * A 0xRRGGBB fill behind the banners, when setBackgroundVisibility enables it, and behind the
   * full-screen ad.
   */
  private int backgroundColor = 0x8000;

  private boolean showTopBackground;
  private boolean showBottomBackground;

  private MIDlet midlet;
  private Canvas canvas;

  private int screenHeight;
  private int screenWidth;

  /**
   * Screens shorter than this get only the top banner slot; taller screens also get the bottom
   * slot.
   */
  private int smallScreenHeight = 320;
  /**
   * Starts at 1 so that the first banner goes to the top slot; every onAdsReceived call increments
   * it, full-screen ones included.
   */
  private int adCounter = 1;

  /**
   * The tallest space a banner takes: 20% of the screen height on small screens and 15% otherwise,
   * so a 240-pixel screen and a 320-pixel screen both give 48.
   */
  private int bannerMaxHeight = 0;

  private int topAdHeight;
  private int bottomAdHeight;

  /**
   * iofValue is compared with this, ignoring case, to choose between AdManager requests and local
   * image tasks.
   */
  private String serverYes = "Yes";
  private String iofValue = "";

  private int appId;
  private String statsValue = "";
  private String iofProperty = "";

  /**
   * True when the view-ad button sits bottom left and the skip button bottom right; false swaps
   * them.
   */
  private boolean leftSideActive = true;

  /**
   * Side of the view button in the previous full-screen showing; -1 means none yet, so the first
   * pick is not forced.
   */
  private static int lastSide = -1;

  private AdManager adLoader = null;

  private static Advertisements advertisements = null;
  /**
   * margin is 4% of the screen width; topAdY and bottomAdY are recorded while painting and read by
   * the pointer hit tests.
   */
  private int margin,bottomOffset,bottomAdY,topAdY;
  private boolean bottomAdVisible=true;
  private boolean topAdEnabled = true;
  /**
   * The skip button is shown and selectable only while this is true; it is cleared when a
   * full-screen showing starts and set again through enableSkip.
   */
  private boolean skipAvailable = false;
  /**
   * True while a full-screen showing is in progress, so that sides and focus are chosen once per
   * showing; only the activate key in handleKey clears it.
   */
  private boolean started = false;

  public static Advertisements getInstance(MIDlet iMidlet,int iScreenWidth, int iScreenHeight,Canvas canvas, AdListener listener,String iofproperty){
    // Only the first call builds the instance; later calls keep the first MIDlet, screen size,
    // canvas and IOF value and only replace the listener.
    if(advertisements==null){
      advertisements = new Advertisements(iMidlet,iScreenWidth,iScreenHeight,canvas,listener,iofproperty);
    }
    else{
      advertisements.listener=listener;
    }
    return advertisements;
  }

  private Advertisements(MIDlet iMidlet,int iScreenWidth, int iScreenHeight,Canvas canvas, AdListener listener,String iofproperty)
  {
    // The outer catch logs any Exception raised during setup, so construction does not propagate
    // one.
    try{
    midlet = iMidlet;
    try
    {
      // SMID must parse as an integer to give appId; if any of these reads or the parse fails, the
      // failure is logged and appId stays 0.
      String strAppId = iMidlet.getAppProperty("SMID");
      statsValue = iMidlet.getAppProperty("STATS");
      iofProperty=iMidlet.getAppProperty("IOF");
	System.out.println(new StringBuffer().append("readConfig IOFString ").append(iofProperty).toString());
      appId = Integer.parseInt(strAppId);
    }
    catch (Exception e)
    {
      System.out.println("Excp in lib readconfg: " + e.getMessage());
    }
    // The iofproperty argument replaces the value read from the descriptor, and iofValue decides
    // the request path in requestAds and AdLoadTask.
    iofProperty = iofproperty;
    iofValue= iofProperty;
    this.canvas = canvas;

    this.screenHeight = iScreenHeight;
    this.screenWidth = iScreenWidth;
    // For example, a 240-pixel-wide screen gives a 9-pixel margin for the bottom buttons.
    margin = 4 * this.screenWidth / 100;
    this.listener = listener;

    // On small screens bottomAdHeight stays 0, because no bottom slot is painted there.
    if (this.screenHeight < this.smallScreenHeight)
    {
      this.bannerMaxHeight = 20 * this.screenHeight / 100;
      this.topAdHeight = this.bannerMaxHeight;
    }
    else
    {
      this.bannerMaxHeight = 15 * this.screenHeight / 100;
      this.topAdHeight = this.bottomAdHeight = this.bannerMaxHeight;
    }

    // This class does not read bottomOffset (13% of the height) itself; it is exposed through
    // getBottomOffset.
    bottomOffset = 13 * this.screenHeight / 100;

    // The AdManager has to exist before requestAds, which may call it, and before any task reads
    // it through getAdLoader.
    adLoader = new AdManager(iMidlet, appId, screenWidth, screenHeight, statsValue, this);
    requestAds();

    // The banner request, StartupTask and a full-screen request delayed by 20 s through AdLoadTask
    // all start here, before the images below are loaded.
    Thread t = new Thread(new StartupTask(this));
    t.start();
    scheduleReload(true, 20000);

    try
    {

      int width;
      int height;

      // Each built-in image is scaled to a fraction of the screen; on a 240x320 screen the skip
      // image is 48x48 and each button is 108x32.
      skipImage = Image.createImage("/addimg/skip.png");
      width = 20 * this.screenWidth / 100;
      height = 15 * this.screenHeight / 100;
      skipImage = scaleImage(skipImage, width, height);

      skipImageAlt = Image.createImage("/addimg/skip0.png");
      width = 45 * this.screenWidth / 100;
      height = 10 * this.screenHeight / 100;
      skipImageAlt = scaleImage(skipImageAlt, width, height);

      skipImageSelected = Image.createImage("/addimg/skip1.png");
      width = 45 * this.screenWidth / 100;
      height = 10 * this.screenHeight / 100;
      skipImageSelected = scaleImage(skipImageSelected, width, height);

      viewAddImage = Image.createImage("/addimg/viewadde0.png");
      width = 45 * this.screenWidth / 100;
      height = 10 * this.screenHeight / 100;
      viewAddImage = scaleImage(viewAddImage, width, height);

      viewAddImageSelected = Image.createImage("/addimg/viewadde1.png");
      width = 45 * this.screenWidth / 100;
      height = 10 * this.screenHeight / 100;
      viewAddImageSelected = scaleImage(viewAddImageSelected, width, height);

      // Banners are 80% of the width and 10% of the height, capped at 45 pixels: 192x32 on a
      // 240x320 screen, and a 500-pixel-high screen gets 45 rather than 50.
      height = 10 * this.screenHeight / 100;
      height = height > 45 ? 45 : height;
      width = 80 * this.screenWidth / 100;

      // Both slots start with the same placeholder image until onAdsReceived replaces them.
      topAdImage = Image.createImage("/addimg/topadd.png");
      topAdImage = scaleImage(topAdImage, width, height);

      bottomAdImage = Image.createImage("/addimg/topadd.png");
      bottomAdImage = scaleImage(bottomAdImage, width, height);
    }
    catch(IOException e){
      e.printStackTrace();
    }
    }catch(Exception e){
      System.out.println("Exception in Advertisements");
    }
  }

  public final void paintAds(Graphics g, int screenX, int screenY)
  {
    // Small screens paint only the top banner; taller screens also paint the bottom banner while
    // bottomAdVisible is true.
    if (this.screenHeight < this.smallScreenHeight)
    {
      paintTopAd(g, 0);
    }
    else {
      paintTopAd(g, 0);
      if(bottomAdVisible){
        if (bottomAdImage != null)
        {
          // A banner shorter than bannerMaxHeight sits flush with the bottom edge, and its top
          // edge is kept in bottomAdY for handlePointerPressed.
          bottomAdY = screenHeight-bottomAdImage.getHeight();
          if (bottomAdImage.getHeight() < bannerMaxHeight)
          {
            if (showBottomBackground)
            {
              g.setColor(backgroundColor);
              // The strip starts 5 pixels above the banner and is 6 pixels taller than it, so it
              // ends 1 pixel below the screen edge.
              g.fillRect(0, bottomAdY-5, screenWidth, bottomAdImage.getHeight() + 6);
            }

            // x is the banner's horizontal centre.
            g.drawImage(bottomAdImage, screenWidth / 2, bottomAdY, Graphics.HCENTER | Graphics.TOP);
          }
          else
          {
            // A banner at least bannerMaxHeight tall is drawn from screenHeight - bannerMaxHeight,
            // so any part below that height runs off the screen.
            if (showBottomBackground)
            {
              g.setColor(backgroundColor);
              g.fillRect(0, screenHeight - (bannerMaxHeight + 5), screenWidth, bottomAdImage.getHeight() + 6);
            }

            g.drawImage(bottomAdImage, screenWidth / 2, screenHeight - bannerMaxHeight, Graphics.HCENTER | Graphics.TOP);
          }
          // The reported height is capped at bannerMaxHeight: a 60-pixel banner with a cap of 48
          // reports 48, and an empty slot reports 5.
          this.bottomAdHeight = bottomAdImage.getHeight() < bannerMaxHeight ? bottomAdImage.getHeight() : bannerMaxHeight;
        }
        else {
          this.bottomAdHeight = 5;
        }
      }
    }
  }

  private void paintTopAd(Graphics g, int screenY)
  {
    // Draws the top banner centred at screenY and records topAdY for the hit test; topAdHeight
    // follows the same cap, or is 5 when the banner is disabled or missing.
    topAdY = screenY;
    if ((topAdImage != null) && (topAdEnabled))
    {
      if (showTopBackground)
      {
        g.setColor(backgroundColor);
        // The strip is 4 pixels taller than the banner.
        g.fillRect(0, screenY, screenWidth, topAdImage.getHeight() + 4);
      }

      g.drawImage(topAdImage, screenWidth / 2, screenY, Graphics.HCENTER | Graphics.TOP);
      this.topAdHeight = topAdImage.getHeight() < bannerMaxHeight ? topAdImage.getHeight() : bannerMaxHeight;
    }
    else {
      this.topAdHeight = 5;
    }
  }
  public final boolean paintFullScreenAd(Graphics g)
  {
    // Returns true only when a full-screen image was drawn; the first call of each showing picks
    // the button sides and starts a SkipDelayTask thread.
    if(!started){
      started = true;
      int randomSide=0;
      skipAvailable = false;
      while ((randomSide = Math.abs(new Random().nextInt()) % 2) == 2)
        randomSide--;

      // never show the "view" button on the same side twice in a row
      if (lastSide == randomSide)
        if (randomSide == 0)
          randomSide++;
        else
          randomSide--;

      // Example: with lastSide 0 and a random 0 the side becomes 1, so after the first showing the
      // view button alternates sides.
      lastSide = randomSide;

      // Focus starts on the view button, on whichever side it sits.
      if (randomSide == 0) {
        leftSideActive = true;
        selectedIndex = 0;
      } else {
        leftSideActive = false;
        selectedIndex = 1;
      }
      System.out.println("hide skip for three sec");
      // skipAvailable was cleared above, and only enableSkip sets it again; that reveals the skip
      // button and lets handleKey move focus.
      new Thread(new SkipDelayTask(this)).start();
    }
    if(fullScreenImage!=null){
      g.setColor(backgroundColor);
      // Fills the screen except a 10-pixel border, then draws the ad image centred on top.
      g.fillRect(10, 10, screenWidth - 20, screenHeight - 20);
      g.drawImage(fullScreenImage, screenWidth / 2, screenHeight / 2, Graphics.HCENTER | Graphics.VCENTER);
      // After any pointer press only the top-right skip image is drawn, matching the skip hit box
      // in handlePointerPressed.
      if (skipClicked)
      {
        if (skipImage != null)
        {
          g.drawImage(skipImage, screenWidth - borderMargin, borderMargin, Graphics.RIGHT | Graphics.TOP);
        }

      }
      else if (leftSideActive)
      {
        // The view button is always drawn; the skip button appears on the other side only once
        // skipAvailable is true.
        paintLeftIcon(g, viewAddImageSelected, viewAddImage);
        if(skipAvailable)
          paintRightIcon(g, skipImageSelected, skipImageAlt);
      }
      else {
        paintRightIcon(g, viewAddImageSelected, viewAddImage);
        if(skipAvailable)
          paintLeftIcon(g, skipImageSelected, skipImageAlt);
      }
      return true;
    }
    return false;
  }

  private void paintLeftIcon(Graphics g, Image selectedImage, Image normalImage)
  {
    // Uses the selected form when focus is on the left (selectedIndex 0), anchored by its
    // bottom-left corner at (margin+1, screenHeight-margin+1), e.g. (10, 312) on a 240x320 screen.
    if (selectedIndex == 0)
    {
      if (selectedImage != null)
      {
        g.drawImage(selectedImage, margin + 1, screenHeight - margin + 1, Graphics.LEFT | Graphics.BOTTOM);
      }

    }
    else
    {
      if (normalImage != null)
      {
        g.drawImage(normalImage, margin + 1, screenHeight - margin + 1, Graphics.LEFT | Graphics.BOTTOM);
      }

    }
  }

  private void paintRightIcon(Graphics g, Image selectedImage, Image normalImage)
  {
    // Mirror of paintLeftIcon for selectedIndex 1, anchored by its bottom-right corner at
    // (screenWidth-margin+1, screenHeight-margin+1).
    if (selectedIndex == 1)
    {
      if (selectedImage != null)
      {
        g.drawImage(selectedImage, screenWidth - margin + 1, screenHeight - margin + 1, Graphics.RIGHT | Graphics.BOTTOM);
      }

    }
    else
    {
      if (normalImage != null)
      {
        g.drawImage(normalImage, screenWidth - margin + 1, screenHeight - margin + 1, Graphics.RIGHT | Graphics.BOTTOM);
      }

    }
  }

  public final void setBackgroundVisibility(boolean showTop, boolean showBottom)
  {
    // These flags also decide which banner the activate key opens outside full-screen mode: the
    // top one when its strip is shown, otherwise the bottom one.
    this.showTopBackground = showTop;
    this.showBottomBackground = showBottom;
  }

  private void openFullScreenUrl()
  {
    // Opens the current full-screen URL, then requests the next full-screen ad with no delay.
    openUrl(this.fullScreenUrl);
    scheduleReload(false, 0);
  }

  public final int getTopAdHeight()
  {
    // Both heights are set by painting, so they reflect the last paint: 5 for an empty slot,
    // otherwise the capped image height.
    return this.topAdHeight;
  }

  public final int getBottomAdHeight() {
    return this.bottomAdHeight;
  }

  public final boolean handlePointerPressed(int x, int y)
  {
    // Every press, on a banner or on the full-screen ad, switches later full-screen ads to the
    // touch layout; the method always returns false.
    skipClicked = true;
    System.out.println("pointerPressed x " + x + " y " + y);
    System.out.println("pointerPressed showFullScreenAdd " + showFullScreen);

    // In full-screen mode a press inside the top-right skip box skips the ad, and any other press
    // counts as a click.
    if (showFullScreen)
    {
      System.out.println("screenWidth " + screenWidth + " borderRange " + borderMargin);

      // The bounds are strict: for a 48x48 skip image on a 240-wide screen, x from 183 to 229 and
      // y from 11 to 57 count as a hit.
      if ((x > screenWidth - (skipImage.getWidth() + borderMargin)) && (x < screenWidth - borderMargin) &&
        (y > borderMargin) && (y < skipImage.getHeight() + borderMargin))
      {
        System.out.println("call advertisementsCallBack skip add advertisementsListner " + this.listener);

        // onAdError carries both outcomes, and the code distinguishes a skip from a click.
        this.listener.onAdError(SKIP_CODE);

        scheduleReload(false, 0);
      }
      else
      {
        System.out.println("click add");

        this.listener.onAdError(CLICK_CODE);

        openFullScreenUrl();
      }
    }
    else {
      // The bottom hit box matches paintAds: flush with the bottom edge when the banner is shorter
      // than bannerMaxHeight, otherwise from screenHeight - bannerMaxHeight down to the edge.
      if ((bottomAdImage != null) && (screenHeight >= smallScreenHeight)) {
        if(bottomAdVisible){
          if (bottomAdImage.getHeight() < bannerMaxHeight)
          {
            if ((x > screenWidth / 2 - bottomAdImage.getWidth() / 2) && (x < screenWidth / 2 + bottomAdImage.getWidth() / 2) &&
              (y > bottomAdY) && (y < bottomAdY + bottomAdImage.getHeight())){
              openUrl(bottomUrl);
            }
          }
          else if ((x > screenWidth / 2 - bottomAdImage.getWidth() / 2) && (x < screenWidth / 2 + bottomAdImage.getWidth() / 2) &&
            (y > screenHeight - bannerMaxHeight) && (y < screenHeight)) {
            openUrl(bottomUrl);
          }
        }
      }
      if ((topAdImage != null) && (topAdEnabled)) {
        // The top banner's hit box is its own image, centred as paintTopAd draws it.
        if ((x > screenWidth / 2 - topAdImage.getWidth() / 2) && (x < screenWidth / 2 + topAdImage.getWidth() / 2) &&
          (y > topAdY) && (y < topAdY + topAdImage.getHeight())) {
          openUrl(topUrl);
        }
      }
    }
    return false;
  }

  /**
   * An IOF value equal to "Yes" (ignoring case) routes requests to the AdManager; any other value
   * uses AdImageLoader on a new thread.
   */
  private void requestAds(){
    if(iofValue.equalsIgnoreCase(serverYes)){
      System.out.println("Request Server");
      this.adLoader.requestAd(false);
    }
    else{
      System.out.println("Request In");
      Thread tr = new Thread(new AdImageLoader(this));
      tr.start();
    }
  }

  /**
   * Each call starts a new thread. delayFirst=true waits delayMillis milliseconds before requesting
   * a full-screen ad.
   */
  private void scheduleReload(boolean delayFirst, int delayMillis)
  {
    Thread tr = new Thread(new AdLoadTask(this,delayFirst,delayMillis));
    tr.start();
  }
  public final synchronized void onAdsReceived(Vector adsVector){
    try {
      System.out.println("adsReceived " + adsVector);
      // Expects the image at index 0, the URL at 1 and the type at 3; a null vector or one with
      // fewer than four elements is only logged. Synchronized, so deliveries from different
      // threads update the slots and adCounter one at a time.
      if ((adsVector == null) || (adsVector.size() < 4)) {
        System.out.println("vector size " + adsVector);
      } else if (((String)adsVector.elementAt(3)).equalsIgnoreCase("FullScreenAdd")) {
        try {
          // Any exception while storing is swallowed; if fullScreenImage is still null afterwards,
          // a new full-screen request follows after 10 s.
          fullScreenImage = (Image)adsVector.elementAt(0);
          fullScreenUrl = ((String)adsVector.elementAt(1));
          this.listener.onAdReady();
        }
        catch (Exception exception)
        {
        }
        if (fullScreenImage ==null) {
          scheduleReload(true, 10000);
        }
      }
      else {
        // banner ads alternate between the top and the bottom slot
        if (adCounter % 2 == 0) {
          // On small screens the even turn also fills the top slot, since no bottom banner is
          // painted there. Example: adCounter 1 goes to the top and 2 to the bottom; a full-screen
          // ad in between shifts that order, because it also increments the counter.
          if (screenHeight < smallScreenHeight) {
            topAdImage = (Image)adsVector.elementAt(0);
            topUrl = ((String)adsVector.elementAt(1));
          }
          bottomAdImage = (Image)adsVector.elementAt(0);
          bottomUrl = ((String)adsVector.elementAt(1));
        } else {
          topAdImage = ((Image)adsVector.elementAt(0));
          topUrl = ((String)adsVector.elementAt(1));
        }
        this.listener.onAdReady();
      }

      // The repaint and the counter increment run for every delivery, including logged short
      // vectors.
      this.canvas.repaint();
      adCounter += 1;
    }
    catch (Exception e){
      System.out.println(" Exception in adsReceived " + e + "\n Vector size " + adsVector.size());
    }
  }

  public final void onAdsError(int ec) {
    System.out.println(" adsReceivedError " + ec);
    // Only code -2 schedules another full-screen request, after 10 s; any other code is only
    // logged.
    if (ec == -2)
      scheduleReload(true, 10000);
  }


  public final void handleKey(int code){
    // -5 activates the focused button or a banner, -4 and -3 move full-screen focus right and
    // left, and other codes are ignored.
    switch (code) {
      case -5:
        if(showFullScreen){
          // Focus 0 is the left button, which is the view button when leftSideActive is true and
          // the skip button otherwise; either action clears started, so the next showing picks
          // sides again.
          if(selectedIndex == 0){
            if (leftSideActive){
              started = false;
              this.listener.onAdError(CLICK_CODE);
              openFullScreenUrl();
            }
            else{
              started = false;
              this.listener.onAdError(SKIP_CODE);
              scheduleReload(false, 0);
            }
          }
          else if(selectedIndex==1 && skipAvailable){
            // Focus 1 acts only once skipAvailable is true, even when it holds the view button; a
            // right-side view button then clicks, and with the view button on the left it skips.
            if(leftSideActive){
              started = false;
              this.listener.onAdError(SKIP_CODE);
              scheduleReload(false, 0);
            }
            else{
              started = false;
              this.listener.onAdError(CLICK_CODE);
              openFullScreenUrl();
            }
          }
        }
        else {
          // Outside full-screen mode the banner follows setBackgroundVisibility: the top banner if
          // its strip is shown and the banner is enabled, otherwise the bottom one if visible.
          if ((showTopBackground)&&(topAdEnabled)) {
            openUrl(topUrl);
          }
          else if ((showBottomBackground)&&(bottomAdVisible)) {
            openUrl(bottomUrl);
          }
        }
        break;
      case -4:
        if (skipAvailable){
          // Clamped at 1, so pressing twice from 0 still leaves 1.
          selectedIndex += 1;
          if (selectedIndex > 1) {
            selectedIndex = 1;
          }

        }
        break;
      case -3:
        if(skipAvailable){
          selectedIndex -= 1;
          if (selectedIndex < 0) {
            selectedIndex = 0;
          }

        }
        break;
      default:
        break;
    }
  }

  private void openUrl(String paramUrl)
  {
    if ((paramUrl.length() != 0) && (!paramUrl.startsWith("http"))) {
    }
    try
    {
      // The string goes to MIDlet.platformRequest as it is; any exception is logged and dropped.
      midlet.platformRequest(paramUrl);
      return;
    }
    catch (Exception e)
    {
      System.out.println(" Exception in iOpenUrl " + e);
    }
  }

  // Box-filter resampling; source positions are kept in 1/16 pixel steps.
  private static Image scaleImage(Image source, int width, int height) {
    // Reads the whole source as ARGB ints with a scan length equal to its width, so pixel (c, r)
    // sits at c + r * sourceWidth.
    int[] rawInput = new int[source.getHeight() * source.getWidth()];
    source.getRGB(rawInput, 0, source.getWidth(), 0, 0, source.getWidth(), source.getHeight());

    int[] rawOutput = new int[width * height];

    // One source pixel spans 16 units; a position p falls in source pixel p >>> 4, with fractional
    // part p % 16.
    int xPositionWeightDenominator = 16;
    int lastColumn;
    int alphaWeightSum;
    int weightSum;
    int x;
    int y;
    int sourceWidth = source.getWidth();
    int[] xPositions = new int[width + 1];

    // xPositions[x] is the left edge of output column x in source units, and the extra last entry
    // is the final right edge; a source width of 3 scaled to 2 gives 0, 24, 48.
    for (x = 0; x <= width; x++) {
      xPositions[x] = ((x * sourceWidth << 4) / width);
    }
    int[] xStartWeights = new int[width];
    int[] xEndWeights = new int[width];

    for (x = 0; x < width; x++) {
      // Weights of the first and last source columns an output column touches: with edges 0, 24,
      // 48, column 0 takes source 0 at 16 and source 1 at 8, and column 1 takes source 1 at 8,
      // source 2 at 16 and source 3 at 0.
      xStartWeights[x] = (xPositionWeightDenominator - xPositions[x] % xPositionWeightDenominator);
      xEndWeights[x] = (xPositions[(x + 1)] % xPositionWeightDenominator);
    }

    int[] yPositions = new int[height + 1];
    int sourceHeight = source.getHeight();
    // Row edges use the same 1/16 scheme, with one entry per output row edge.
    for (int ii = 0; ii <= height; ii++) {
      yPositions[ii] = ((ii * sourceHeight << 4) / height);
    }

    for (int k = 0; k < height; k++) {
      int yPositionNumerator1 = yPositions[k];
      int yPositionNumerator2 = yPositions[(k + 1)];
      y = yPositionNumerator1 >>> 4;

      int lastRow = yPositionNumerator2 >>> 4;

      int yPositionWeightNumerator1 = xPositionWeightDenominator - yPositionNumerator1 % xPositionWeightDenominator;
      int yPositionWeightNumerator2 = yPositionNumerator2 % xPositionWeightDenominator;
      for (int m = 0; m < width; m++) {
        int xPositionNumerator1 = xPositions[m];
        int xPositionNumerator2 = xPositions[(m + 1)];
        x = xPositionNumerator1 >>> 4;

        lastColumn = xPositionNumerator2 >>> 4;

        weightSum = 0;
        alphaWeightSum = 0;
        int red = 0;
        int green = 0;
        int blue = 0;
        int alpha = 0;

        // Covers source columns x to lastColumn inclusive; when both edges fall in one source
        // column, the weight is the distance between them.
        for (int jj = x; jj <= lastColumn; jj++) {
          int columnWeight = 16;
          if (x == lastColumn)
            columnWeight = xPositionNumerator2 - xPositionNumerator1;
          else if (jj == x)
            columnWeight = xStartWeights[m];
          else if (jj == lastColumn)
            columnWeight = xEndWeights[m];
          // Zero-weight columns are skipped before any read; at the right edge lastColumn equals
          // sourceWidth with weight 0, so this keeps reads inside the row, and the row check below
          // does the same at the bottom edge.
          if (columnWeight == 0) {
          }
          else
          {
            for (int row = y; row <= lastRow; row++) {
              int rowWeight = 16;
              if (y == lastRow)
                rowWeight = yPositionNumerator2 - yPositionNumerator1;
              else if (row == y)
                rowWeight = yPositionWeightNumerator1;
              else if (row == lastRow)
                rowWeight = yPositionWeightNumerator2;
              if (rowWeight == 0) {
              }
              else
              {
                // A fully covered source pixel weighs 16 * 16 = 256.
                int weight = columnWeight * rowWeight;
                weightSum += weight;
                int pixel = rawInput[(jj + row * sourceWidth)];
                int pixelAlpha;
                // Fully transparent pixels add to weightSum but not to the colour sums, so they
                // lower the alpha without darkening the colour.
                if ((pixelAlpha = pixel >>> 24) != 0) {
                  int weightedAlpha = pixelAlpha * weight;
                  alphaWeightSum += weightedAlpha;
                  int pixelRed = pixel >>> 16 & 0xFF;
                  int pixelGreen = pixel >>> 8 & 0xFF;
                  int pixelBlue = 0xFF & pixel;
                  red += weightedAlpha * pixelRed;
                  green += weightedAlpha * pixelGreen;
                  blue += weightedAlpha * pixelBlue;
                }
              }
            }
          }
        }
        // Colour is the alpha-weighted average and alpha the plain weighted average; an area whose
        // pixels are all fully transparent becomes 0, fully transparent black.
        if (alphaWeightSum > 0) {
          alpha = alphaWeightSum / weightSum;
          red /= alphaWeightSum;
          green /= alphaWeightSum;
          blue /= alphaWeightSum;
        }
        rawOutput[(m + k * width)] = ((alpha << 24) | red << 16 | green << 8 | blue);
      }
    }

    // The true flag keeps the computed alpha channel.
    return Image.createRGBImage(rawOutput, width, height, true);
  }

  public final void setShowFullScreen(boolean val){
    // Painting does not read this flag; only handlePointerPressed and handleKey do.
    this.showFullScreen = val;
  }

  public final void setBottomAdVisible(boolean val){
    // Hides the bottom banner from painting, from hit testing and from the activate key.
    this.bottomAdVisible = val;
  }

  static void requestAdsOf(Advertisements ads)
  {
    // These static package-level accessors let the task classes in this package read and replace
    // the private state; each setter returns the value it stored.
    ads.requestAds();
  }

  static boolean enableSkip(Advertisements ads)
  {
    // Makes the skip button visible and selectable; always returns true.
    ads.skipAvailable = true;
    return true;
  }

  static AdListener getListener(Advertisements ads)
  {
    return ads.listener;
  }

  static String getServerYes(Advertisements ads)
  {
    return ads.serverYes;
  }

  static String getIofValue(Advertisements ads)
  {
    return ads.iofValue;
  }

  static AdManager getAdLoader(Advertisements ads)
  {
    return ads.adLoader;
  }

  static void startReloadThread(Advertisements ads)
  {
    // The non-server full-screen path that AdLoadTask takes when iofValue is not serverYes.
    Thread tr = new Thread(new InternalFullScreenTask(ads));
    tr.start();
  }

  static MIDlet getMidlet(Advertisements ads)
  {
    return ads.midlet;
  }

  static Image setFullScreenImage(Advertisements ads, Image image)
  {
    // Unlike onAdsReceived, these setters neither repaint nor notify the listener.
    ads.fullScreenImage = image;
    return ads.fullScreenImage;
  }

  static String setFullScreenUrl(Advertisements ads, String value)
  {
    ads.fullScreenUrl = value;
    return ads.fullScreenUrl;
  }

  static Canvas getCanvas(Advertisements ads)
  {
    return ads.canvas;
  }

  static Image setTopAdImage(Advertisements ads, Image image)
  {
    ads.topAdImage = image;
    return ads.topAdImage;
  }

  static Image getTopAdImage(Advertisements ads)
  {
    return ads.topAdImage;
  }

  static int getBottomOffset(Advertisements ads)
  {
    return ads.bottomOffset;
  }

  public static Image resizeImage(Image image, int width, int height)
  {
    // Public entry to the same resampler that scales the built-in images.
    return scaleImage(image, width, height);
  }

  static String setTopUrl(Advertisements ads, String value)
  {
    ads.topUrl = value;
    return ads.topUrl;
  }

  static int getScreenHeight(Advertisements ads)
  {
    return ads.screenHeight;
  }

  static int getSmallScreenHeight(Advertisements ads)
  {
    return ads.smallScreenHeight;
  }

  static Image setBottomAdImage(Advertisements ads, Image image)
  {
    ads.bottomAdImage = image;
    return ads.bottomAdImage;
  }

  static String setBottomUrl(Advertisements ads, String value)
  {
    ads.bottomUrl = value;
    return ads.bottomUrl;
  }
}
