package com.dortavex.BrainTestPro;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void noAdsPathShowsSplashThenMenuOnAKey() throws Exception {
        Emulator.startAdServer("No");
        Emulator.start("device/device.xml", "com.dortavex.BrainTestPro.BrainTestPro");
        Emulator.waitFor(() -> BrainTestPro.display.getCurrent() instanceof SplashCanvas, 20000);
        SplashCanvas splash = (SplashCanvas) BrainTestPro.display.getCurrent();
        assertTrue(splash.pressToContinue);
        splash.keyPressed(-5);
        assertTrue(BrainTestPro.display.getCurrent() instanceof SplashCanvas);
        Emulator.waitFor(() -> (Integer) Emulator.get(splash, "frameCount") > 5, 10000);
        splash.keyPressed(-5);
        Emulator.waitFor(() -> BrainTestPro.display.getCurrent() instanceof MainMenuCanvas, 5000);
    }
}
