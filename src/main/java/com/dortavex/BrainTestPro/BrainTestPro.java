/*
 * Acts as the MIDlet entry point and does all of its setup in the constructor. It copies
 * application properties into AppInfo, then loads the "CheckADD" flag through SettingsStore into
 * isRFWP. When that flag is not already "Yes", it shows a SplashCanvas and asks AppConfig for a
 * status. It then builds the menu and game canvases and either starts an AdManager or lets the
 * splash wait for input. Other screens switch views through the static display and midlet
 * references, and isRFWP later decides whether midpStop exits.
 */
package com.dortavex.BrainTestPro;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import obsatra.AdCallback;
import obsatra.AdManager;
import unnamed.GameCanvas;

public class BrainTestPro extends MIDlet implements AdCallback{

    public static Display              display;
    public MainMenuCanvas              mainCanvas;

    public static BrainTestPro         midlet;
    private String          storeUrl        = "http://store.ovi.com/publisher/Sample%20Developer";
    /**
     * The value that every flag and status is compared with, ignoring case; it is also the value
     * written to the store.
     */
    public static String              pasString       = "Yes";
    private String          checkAddKey     = "CheckADD";
    /**
     * Empty until the constructor loads the stored flag, so it matches pasString only after a
     * "Yes" was read or written.
     */
    public static String              isRFWP          = "";
    /**
     * Set only when the fetched status matched during this run; read by startMainApp.
     */
    private boolean         unlocked        = false;
    private AdManager       adManager;
    public GameCanvas                gameCanvas;
    public int                      fulladSkipAction;

    public BrainTestPro() {

        BrainTestPro.display = Display.getDisplay(this);
        // Any failure, such as a missing or non-numeric SMID making parseInt throw, is swallowed;
        // fields assigned before the failure keep their values.
        try {
            AppInfo.versionText = ("Version " + getAppProperty("MIDlet-Version"));
            AppInfo.vendorName = getAppProperty("MIDlet-Vendor");
            AppInfo.appName = getAppProperty("MIDlet-Name");
            AppInfo.smidText = getAppProperty("SMID");
            AppInfo.statsProperty = getAppProperty("STATS");
            AppInfo.iofProperty = getAppProperty("IOF");
            getAppProperty("ZID");
            getAppProperty("IA-X-appID");
            getAppProperty("WWWD");
            AppInfo.smidNumber = Integer.parseInt(AppInfo.smidText);
        } catch (Exception ex1) {
        }
        BrainTestPro.midlet = this;
        String status = "";
        try {

            // An IOF of "No", in any case, forces the flag to "Yes" in memory and in the store
            // before it is read back.
            if (AppInfo.iofProperty.equalsIgnoreCase("No")) {
                BrainTestPro.isRFWP = BrainTestPro.pasString;
                SettingsStore.writeValue(this.checkAddKey, BrainTestPro.pasString);
            }
            // The stored value replaces the assignment above; readValue gives "" when no record
            // holds the key, which leads to the splash branch.
            BrainTestPro.isRFWP = SettingsStore.readValue(this.checkAddKey);

            if (BrainTestPro.isRFWP.equalsIgnoreCase(BrainTestPro.pasString)) {
                this.mainCanvas = new MainMenuCanvas(this);
                createGameCanvas();
                startAdManager();
             
            } else {
                // Created with pressToContinue false, so input does nothing until the else branch
                // below enables it.
                SplashCanvas splash = new SplashCanvas(this, false);
                BrainTestPro.display.setCurrent(splash);

                try {
                    // A failed fetch leaves status as "", and a null result is turned into ""
                    // next, so both cases take the last branch.
                    status = AppConfig.getInstance()
                            .fetchAdsEnabled();
                } catch (Exception e) {
                }
                if (status == null) {
                    status = "";
                }
                if (status.equalsIgnoreCase(BrainTestPro.pasString)) {
                    unlocked = true;
                    BrainTestPro.isRFWP = BrainTestPro.pasString;
                    // Persisting "Yes" makes the next launch skip the fetch and take the first
                    // branch.
                    SettingsStore.writeValue(this.checkAddKey, BrainTestPro.pasString);
                    this.mainCanvas = new MainMenuCanvas(this);
                    createGameCanvas();
                    startAdManager();
                } else {
                    this.mainCanvas = new MainMenuCanvas(this);
                    createGameCanvas();          
                    // Makes the splash draw its prompt and accept a key or touch that opens the
                    // main menu.
                    splash.pressToContinue = true;
                }
            }
        } catch (Exception e) {
        }
    }



    @Override
    public void startApp() {
    }

    @Override
    protected void destroyApp(boolean unconditional) {
        notifyDestroyed();
    }

    @Override
    protected void pauseApp() {
    }

    public static boolean isNokiaAsha501() {
        String platform = System.getProperty("microedition.platform");
        boolean nokia501 = false;

        if (null != platform) {
            if (platform.indexOf("501") != -1) {
                nokia501 = true;
            }
        }
        return nokia501;
    }


    private void createGameCanvas() {
        this.gameCanvas = new GameCanvas(this);
    }

    public void iOpenUrl(String url) {
        System.out.println("iOpenUrl " + url);
        // An empty URL, or one not starting with "http" ("https" passes), is replaced by storeUrl;
        // errors from platformRequest are ignored.
        if (url.length() == 0) {
            url = storeUrl;
        } else {
            if (!url.startsWith("http")) {
                url = storeUrl;
            }
        }
        try {
            System.out.println("iOpenUrl " + url);
            platformRequest(url);
        } catch (Exception ee) {
        }
    }

    public void callMainCanvas() {
        BrainTestPro.display.setCurrent(this.mainCanvas);
    }


    public void callGameCanvas() {
        BrainTestPro.display.setCurrent(this.gameCanvas);
    }
    /**
     * Exits at once unless isRFWP matches pasString; otherwise it builds a fresh AdManager and
     * calls restart.
     */
    public void midpStop() {
        if (!BrainTestPro.isRFWP.equalsIgnoreCase(BrainTestPro.pasString)) {
            this.destroyApp(true);
            return;
        } else {
            adManager = new AdManager(this, AppInfo.smidNumber, AppInfo.statsProperty,
            this);
            adManager.restart();
        }
    }

    private void startAdManager() {
        adManager = new AdManager(this, AppInfo.smidNumber, AppInfo.statsProperty, this);
        adManager.showAtStart();
    }

    /**
     * Both branches build the same splash with pressToContinue true, so the result depends on
     * neither the flag nor unlocked.
     */
    public void startMainApp() {
        if ((BrainTestPro.isRFWP.equalsIgnoreCase(BrainTestPro.pasString)) &&
                (unlocked == false)) {

                SplashCanvas splash = new SplashCanvas(this, true);
                BrainTestPro.display.setCurrent(splash);
            
        } else {
            SplashCanvas splash = new SplashCanvas(this, true);
            BrainTestPro.display.setCurrent(splash);
        }
    }
    public void exitMainApp() {
        this.destroyApp(true);
    }
}
