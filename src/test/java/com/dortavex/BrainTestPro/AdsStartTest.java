package com.dortavex.BrainTestPro;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.junit.Test;

import obsatra.AdManager;
import obsatra.Advertisements;

public class AdsStartTest {

    /**
     * The ad screen can be current before its image arrives, so the poll also waits for adImage.
     */
    private static AdManager adShown() throws Exception {
        Emulator.waitFor(() -> BrainTestPro.display.getCurrent() instanceof AdManager
                && Emulator.get(BrainTestPro.display.getCurrent(), "adImage") != null, 20000);
        return (AdManager) BrainTestPro.display.getCurrent();
    }

    @Test
    public void serverAnsweringYesShowsStartAdServerBannersAndExitAd() throws Exception {
        Emulator.startAdServer("Yes");
        Emulator.start("device/device.xml", "com.dortavex.BrainTestPro.BrainTestPro");
        AdManager startAd = adShown();
        assertEquals("Yes", SettingsStore.readValue("CheckADD"));
        assertEquals("Yes", BrainTestPro.isRFWP);

        startAd.commandAction((Command) Emulator.get(startAd, "skipCommand"), startAd);
        Emulator.waitFor(() -> BrainTestPro.display.getCurrent() instanceof SplashCanvas, 5000);
        assertTrue(((SplashCanvas) BrainTestPro.display.getCurrent()).pressToContinue);

        // server mode: the top and the bottom banner come from the STATS server, one request each
        Advertisements ads = (Advertisements) Emulator.get(BrainTestPro.midlet.mainCanvas, "adHelper");
        Emulator.waitFor(() -> ((String) Emulator.get(ads, "topUrl")).length() > 0
                && ((String) Emulator.get(ads, "bottomUrl")).length() > 0, 20000);
        // Each slot got its own ad, so the two URLs must differ.
        assertFalse(Emulator.get(ads, "topUrl").equals(Emulator.get(ads, "bottomUrl")));
        // The banner request carries the app id, the emulated 240 by 400 screen and fs=false.
        assertTrue(Emulator.serverLog().contains("GET /stats?appId=1234&w=240&h=400&fs=false"));

        BrainTestPro.midlet.midpStop();
        AdManager exitAd = adShown();
        assertNotSame(startAd, exitAd);
        Command click = (Command) Emulator.get(exitAd, "clickCommand");
        exitAd.commandAction(click, exitAd);
        // The emulator logs the platform request as a message, and the MIDlet stays alive until
        // the exit command.
        Emulator.waitFor(() -> Emulator.opened((String) Emulator.get(exitAd, "adUrl")), 5000);
        assertFalse(Emulator.destroyed(BrainTestPro.midlet));
        exitAd.commandAction((Command) Emulator.get(exitAd, "exitCommand"), (Displayable) exitAd);
        assertTrue(Emulator.destroyed(BrainTestPro.midlet));
    }
}
