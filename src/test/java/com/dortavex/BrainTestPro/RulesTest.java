/*
 * Checks three pieces of BrainTestPro logic by calling them directly: key-value settings kept in a
 * record store, the five-entry score table, and ScrollText wrapping and scrolling. Setup waits
 * until no ad server is running, starts the suite and waits for the midlet and its main canvas,
 * which the score test passes to ScoreStore.
 */
package com.dortavex.BrainTestPro;

import static org.junit.Assert.*;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

public class RulesTest {

    @BeforeClass
    public static void startTheSuite() throws Exception {
        Emulator.waitForNoAdServer();
        Emulator.start("device/device.xml", "com.dortavex.BrainTestPro.BrainTestPro");
        Emulator.waitFor(() -> BrainTestPro.midlet != null && BrainTestPro.midlet.mainCanvas != null, 20000);
    }

    @Test
    public void settingsKeepOneValuePerKey() throws Exception {
        // A key that was never written reads as an empty string. Writing an existing key replaces
        // its value instead of adding a record, so three writes to two keys leave exactly two
        // records.
        assertEquals("", SettingsStore.readValue("highScore"));
        SettingsStore.writeValue("highScore", "120");
        SettingsStore.writeValue("other", "7");
        SettingsStore.writeValue("highScore", "305");
        assertEquals("305", SettingsStore.readValue("highScore"));
        assertEquals("7", SettingsStore.readValue("other"));
        // Opening the store with false requires it to exist already, so this also shows that
        // writeValue created the store under this name.
        RecordStore store = RecordStore.openRecordStore("loveSMS_11", false);
        assertEquals(2, store.getNumRecords());
        store.closeRecordStore();
    }

    @Test
    public void scoreTableTakesAnyScoreUnderFiveThenOnlyOneThatBeatsAStoredScore() throws Exception {
        MainMenuCanvas menu = BrainTestPro.midlet.mainCanvas;
        long[] scores = { 10, 50, 30, 20, 40 };
        for (int i = 0; i < scores.length; i++) {
            // A fresh ScoreStore is built for each call, so the scores must persist in storage
            // between the objects.
            new ScoreStore(menu).addScore(scores[i], "p" + scores[i], "n" + scores[i]);
        }
        // With five scores already stored, 5 is lower than all of them and is dropped; before the
        // table held five entries, every score got in.
        new ScoreStore(menu).addScore(5, "low", "low");
        menu.loadScoreTable();
        // loadScoreTable fills the menu's arrays in descending score order, and each name and
        // label stays with its own score.
        assertArrayEquals(new long[] { 50, 40, 30, 20, 10 }, menu.scoreValues);
        assertEquals("p50", menu.scoreNames[0]);
        assertEquals("n10", menu.scoreLabels[4]);

        // 45 beats the lowest stored score, 10, which falls out, leaving 50, 45, 40, 30, 20.
        new ScoreStore(menu).addScore(45, "p45", "n45");
        menu.loadScoreTable();
        assertArrayEquals(new long[] { 50, 45, 40, 30, 20 }, menu.scoreValues);
    }

    @Test
    public void scrollTextWrapsToItsWidthBreaksAtAnExclamationAndScrollsWithinItsText() throws Exception {
        ScrollText text = new ScrollText();
        text.setSize(100, 20);
        text.setText("one two three four five six seven eight nine ten !eleven twelve");
        String[] lines = (String[]) Emulator.get(text, "lines");
        javax.microedition.lcdui.Font font = (javax.microedition.lcdui.Font) Emulator.get(text, "font");
        StringBuilder all = new StringBuilder();
        for (String line : lines) {
            // Every line must fit within 92 of the text's 100 pixels of width.
            assertTrue(line, font.stringWidth(line) <= 92);
            all.append(all.length() > 0 ? " " : "").append(line);
        }
        assertEquals("one two three four five six seven eight nine ten eleven twelve", all.toString());
        // A word that starts with "!" forces a line break before it, and the "!" is dropped from
        // the wrapped text.
        assertTrue(java.util.Arrays.toString(lines), lines[lines.length - 2].endsWith("ten"));
        assertEquals("eleven twelve", lines[lines.length - 1]);

        // The test takes the overflow as the content height minus 16 and requires it to exceed one
        // scroll step of 25. Eleven scroll-ups then stop at the overflow, and twenty scroll-downs
        // stop at 0.
        int overflow = text.getContentHeight() - 16;
        assertTrue(java.util.Arrays.toString(lines) + text.getContentHeight(), overflow > 25);
        text.scrollUp();
        assertEquals(25, Emulator.get(text, "scrollOffset"));
        for (int i = 0; i < 10; i++) {
            text.scrollUp();
        }
        assertEquals(overflow, Emulator.get(text, "scrollOffset"));
        for (int i = 0; i < 20; i++) {
            text.scrollDown();
        }
        assertEquals(0, Emulator.get(text, "scrollOffset"));

        // after a "!" break, short words at the end of the text stay together
        text.setText("aa !b c");
        assertArrayEquals(new String[] { "aa", "b c" }, (String[]) Emulator.get(text, "lines"));
        // Empty text has no overflow, so scrolling up leaves the offset at 0.
        text.setText("");
        text.scrollUp();
        assertEquals(0, Emulator.get(text, "scrollOffset"));
    }
}
