/*
 * Walks through the no-ads start of BrainTestPro. With the ad server answering "No", the splash
 * shows a press-to-continue prompt and no CheckADD setting has been stored. A -5 press is ignored
 * until the splash has drawn more than five frames, and a later one opens the main menu. In the
 * menu, -3 followed by -5 destroys the midlet at once.
 */
package com.dortavex.BrainTestPro;

import static org.junit.Assert.*;

import org.junit.Test;

public class StartTest {

    @Test
    public void noAdsPathShowsSplashThenMenuAndQuitExitsAtOnce() throws Exception {
        Emulator.startAdServer("No");
        Emulator.start("device/device.xml", "com.dortavex.BrainTestPro.BrainTestPro");
        Emulator.waitFor(() -> BrainTestPro.display.getCurrent() instanceof SplashCanvas, 20000);
        SplashCanvas splash = (SplashCanvas) BrainTestPro.display.getCurrent();
        assertTrue(splash.pressToContinue);
        assertEquals("", SettingsStore.readValue("CheckADD"));

        // keys are held back until the prompt shows, about five seconds in
        splash.keyPressed(-5);
        assertSame(splash, BrainTestPro.display.getCurrent());
        Emulator.waitFor(() -> (Integer) Emulator.get(splash, "frameCount") > 5, 10000);
        splash.keyPressed(-5);
        Emulator.waitFor(() -> BrainTestPro.display.getCurrent() instanceof MainMenuCanvas, 5000);

        MainMenuCanvas menu = (MainMenuCanvas) BrainTestPro.display.getCurrent();
        // From the first item, -3 wraps round to the last item, and selecting it destroys the
        // midlet.
        menu.keyPressed(-3);
        menu.keyPressed(-5);
        assertTrue(Emulator.destroyed(BrainTestPro.midlet));
    }
}
