/*
 * Drives the main menu of BrainTestPro through key presses and touches inside an emulator, then
 * checks its state, its selection, the help texts, the about screen and the banner clicks. Class
 * setup starts the ad server with "No", launches the suite, waits for the splash to draw more than
 * five frames and then touches it to reach the menu. Every test shares that menu through the
 * static field. Before each test a -7 press must bring the menu back to state 0, so each test
 * starts from the main list.
 */
package com.dortavex.BrainTestPro;

import static org.junit.Assert.*;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import obsatra.Advertisements;
import unnamed.GameCanvas;

public class MenuTest {

    private static MainMenuCanvas menu;

    @BeforeClass
    public static void startAtTheMenu() throws Exception {
        Emulator.startAdServer("No");
        Emulator.start("device/device.xml", "com.dortavex.BrainTestPro.BrainTestPro");
        Emulator.waitFor(() -> BrainTestPro.display.getCurrent() instanceof SplashCanvas, 20000);
        SplashCanvas splash = (SplashCanvas) BrainTestPro.display.getCurrent();
        // The splash holds input back until this frame count (StartTest shows an early key being
        // ignored), so a touch sent sooner would leave the splash on screen.
        Emulator.waitFor(() -> (Integer) Emulator.get(splash, "frameCount") > 5, 10000);
        splash.pointerPressed(120, 200);
        Emulator.waitFor(() -> BrainTestPro.display.getCurrent() instanceof MainMenuCanvas, 5000);
        menu = (MainMenuCanvas) BrainTestPro.display.getCurrent();
    }

    @Before
    public void backAtTheMainMenu() throws Exception {
        // Whatever screen an earlier test left open, this press returns to the list, and the
        // assert stops a test from starting on a leftover screen.
        menu.keyPressed(-7);
        assertEquals(0, state());
    }

    private static int state() throws Exception {
        return (Integer) Emulator.get(menu, "state");
    }

    private static int selected() throws Exception {
        return (Integer) Emulator.get(menu, "selectedIndex");
    }

    /** Opens main menu item index; its full-screen ad is skipped. */
    private static void open(int index, int expectedState) throws Exception {
        // Each -4 press moves the selection one item forward from wherever it currently is.
        for (int i = 0; i < index; i++) {
            menu.keyPressed(-4);
        }
        menu.keyPressed(-5);
        skipAd();
        assertEquals(expectedState, state());
    }

    /** Skips the full-screen ad once the menu, not the game, has painted it. */
    private static void skipAd() throws Exception {
        Emulator.waitFor(() -> BrainTestPro.midlet.fulladSkipAction == 1, 5000);
        // Reporting SKIP_CODE through the menu's own ad callback acts as the user's skip, and the
        // menu then moves on to the screen the item opens, which the caller checks as
        // expectedState.
        menu.onAdError(Advertisements.SKIP_CODE);
    }

    @Test
    public void leftAndRightCycleTheFiveItemsAndTouchesBesideTheItemDoToo() throws Exception {
        // Five -4 presses wrap the selection through 1, 2, 3, 4 and back to 0, so the -3 press
        // that follows wraps backwards from 0 to 4.
        for (int i = 1; i <= 5; i++) {
            menu.keyPressed(-4);
            assertEquals(i % 5, selected());
        }
        menu.keyPressed(-3);
        assertEquals(4, selected());
        int menuY = (Integer) Emulator.get(menu, "menuY");
        // A touch at the left edge of the menu row moves one item back (4 to 3), a touch at x 238
        // moves one forward (3 to 4), and a touch 100 pixels above the row leaves the menu in
        // state 0.
        menu.pointerPressed(2, menuY);
        assertEquals(3, selected());
        menu.pointerPressed(238, menuY);
        assertEquals(4, selected());
        menu.pointerPressed(120, menuY - 100);
        assertEquals(0, state());
    }

    @Test
    public void optionsPlayOpensTheGameAndSoundSetsSoundOnAndOff() throws Exception {
        open(0, 5);
        // Choosing Play on the options screen (state 5) switches the display to the game canvas,
        // and callMainCanvas brings the menu back for the sound checks.
        menu.keyPressed(-5);
        Emulator.waitFor(() -> BrainTestPro.display.getCurrent() instanceof GameCanvas, 5000);
        BrainTestPro.midlet.callMainCanvas();

        menu.keyPressed(-2);
        menu.keyPressed(-5);
        // Choosing Sound waits in state 4 until its ad is skipped and then shows state 7; choosing
        // an entry there sets soundOn and returns to options.
        assertEquals(4, state());
        skipAd();
        assertEquals(7, state());
        menu.keyPressed(-2);
        menu.keyPressed(-5);
        assertTrue(MainMenuCanvas.soundOn);
        assertEquals(5, state());

        // On the second visit one more -2 press moves from the on entry to the off entry, so the
        // same key sequence now clears soundOn.
        menu.keyPressed(-5);
        skipAd();
        menu.keyPressed(-2);
        menu.keyPressed(-5);
        assertFalse(MainMenuCanvas.soundOn);
        assertEquals(5, state());

        menu.keyPressed(-5);
        skipAd();
        // In the sound screen -7 goes back to options (state 5), not to the main list.
        menu.keyPressed(-7);
        assertEquals(5, state());
    }

    @Test
    public void helpScreensShowTheirTexts() throws Exception {
        open(1, 1);
        // Help text is stored as wrapped lines, and joining them with single spaces must rebuild
        // the trimmed source text, so wrapping may only break between words.
        assertEquals(GameStrings.disclaimerText.trim(), text());
        menu.keyPressed(-7);
        open(2, 2);
        assertEquals(GameStrings.instructionText.trim(), text());
    }

    private static String text() throws Exception {
        // Reads the lines array of the menu's helpText object; RulesTest reads the same field on a
        // ScrollText it builds itself.
        String[] lines = (String[]) Emulator.get(Emulator.get(menu, "helpText"), "lines");
        return String.join(" ", lines);
    }

    @Test
    public void aboutShowsTheSuiteAndItsPrivacyButtonOpensThePolicy() throws Exception {
        open(3, 3);
        assertEquals("BrainTestPro", AppInfo.appName);
        assertEquals("Version 1.0.0", AppInfo.versionText);
        assertEquals("Example Studio", AppInfo.vendorName);
        // Two -2 presses move from the about text down to the privacy button, and selecting that
        // button opens privacyPolicyUrl.
        menu.keyPressed(-2);
        menu.keyPressed(-2);
        menu.keyPressed(-5);
        Emulator.waitFor(() -> Emulator.opened(GameStrings.privacyPolicyUrl), 5000);
    }

    @Test
    public void aMarkedBannerOpensOnReturnAndATouchedOneOnTouch() throws Exception {
        Advertisements ads = (Advertisements) Emulator.get(menu, "adHelper");
        // Both banner URLs start empty and fill only once their ads arrive, so the test waits for
        // both before it clicks either one.
        Emulator.waitFor(() -> ((String) Emulator.get(ads, "topUrl")).length() > 0
                && ((String) Emulator.get(ads, "bottomUrl")).length() > 0, 20000);
        open(0, 5);
        // From options, -1 moves the mark off the items and onto the top banner, which shows as
        // selectedIndex -1, and -5 then opens topUrl.
        menu.keyPressed(-1);
        assertEquals(-1, selected());
        menu.keyPressed(-5);
        Emulator.waitFor(() -> Emulator.opened((String) Emulator.get(ads, "topUrl")), 5000);

        menu.keyPressed(-7);
        // y 395 lies in the bottom banner's area, so this touch opens bottomUrl without any key
        // marking it.
        menu.pointerPressed(120, 395);
        Emulator.waitFor(() -> Emulator.opened((String) Emulator.get(ads, "bottomUrl")), 5000);
    }
}
