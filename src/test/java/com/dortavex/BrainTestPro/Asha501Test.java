/*
 * Runs the MIDlet on the Asha 501 profile with no ad server listening. It checks that the
 * four-item menu wraps around and that BACK leads from the options to the main menu and then
 * exits.
 */
package com.dortavex.BrainTestPro;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Command;

import org.junit.Test;

public class Asha501Test {

    @Test
    public void fourMenuItemsAndBackOnTheMenuExits() throws Exception {
        Emulator.waitForNoAdServer();
        Emulator.start("device/asha501.xml", "com.dortavex.BrainTestPro.BrainTestPro");
        Emulator.waitFor(() -> BrainTestPro.midlet != null && BrainTestPro.midlet.mainCanvas != null, 20000);
        assertTrue(BrainTestPro.isNokiaAsha501());
        MainMenuCanvas menu = BrainTestPro.midlet.mainCanvas;
        assertNotNull(Emulator.get(BrainTestPro.midlet.gameCanvas, "cmdExit"));
        BrainTestPro.midlet.callMainCanvas();
        // The menu is only driven once fulladSkipAction has reached 1.
        Emulator.waitFor(() -> BrainTestPro.midlet.fulladSkipAction == 1, 5000);
        // Key -3 on the first item wraps to the last, index 3, and key -4 wraps back to 0.
        menu.keyPressed(-3);
        assertEquals(3, Emulator.get(menu, "selectedIndex"));
        menu.keyPressed(-4);
        assertEquals(0, Emulator.get(menu, "selectedIndex"));

        // BACK on options returns to the main menu, and BACK there exits
        menu.keyPressed(-5);
        Command back = (Command) Emulator.get(menu, "backCommand");
        menu.commandAction(back, menu);
        assertEquals(0, Emulator.get(menu, "state"));
        assertFalse(Emulator.destroyed(BrainTestPro.midlet));
        // The second BACK, on the main menu, destroys the MIDlet.
        menu.commandAction(back, menu);
        assertTrue(Emulator.destroyed(BrainTestPro.midlet));
    }
}
