package com.dortavex.BrainTestPro;

import static org.junit.Assert.*;

import org.junit.Test;

public class AdsFallbackTest {

    @Test
    public void iofNoTakesTheAdsPathAndNoAdFallsBackToSplashAndExit() throws Exception {
        Emulator.startAdServer("No", "none");
        Emulator.start("device/device.xml", "com.dortavex.BrainTestPro.BrainTestPro", "IOF: No");
        assertEquals("Yes", SettingsStore.readValue("CheckADD"));
        // the STATS server has no ad: the start ad gives way to the splash with its prompt
        Emulator.waitFor(() -> BrainTestPro.display.getCurrent() instanceof SplashCanvas, 20000);
        assertTrue(((SplashCanvas) BrainTestPro.display.getCurrent()).pressToContinue);
        assertFalse(Emulator.destroyed(BrainTestPro.midlet));
        // and the exit ad to the exit
        BrainTestPro.midlet.midpStop();
        Emulator.waitFor(() -> Emulator.destroyed(BrainTestPro.midlet), 20000);
    }
}
