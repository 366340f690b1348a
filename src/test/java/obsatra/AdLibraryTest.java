/*
 * Exercises the obsatra ad library inside its own demo midlet: the full-screen ad's view and skip
 * buttons, touches on that ad, banners alternating between the top and bottom slots, and opening
 * banner links by key and by touch. Setup starts the demo, takes its GameCanvas and the
 * Advertisements object it holds, and makes a 240x400 offscreen Graphics to paint on. It then
 * waits until the server log shows four image requests and runs the full-screen task directly.
 * Before each test a fresh Recorder is passed to getInstance, so the test can check the last error
 * code the library reports.
 */
package obsatra;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.dortavex.BrainTestPro.Emulator;

public class AdLibraryTest {

    private static GameCanvas canvas;
    private static Advertisements ads;
    private static Graphics screen;

    /**
     * Keeps only the latest code given to onAdError: SKIP_CODE after a skip, or 101 after a press
     * of the view button.
     */
    private static class Recorder implements AdListener {
        int code;

        public void onAdReady() {
        }

        public void onAdError(int code) {
            this.code = code;
        }
    }

    private Recorder recorder = new Recorder();

    @BeforeClass
    public static void startTheDemo() throws Exception {
        Emulator.startAdServer("No");
        Emulator.start("device/device.xml", "obsatra.SMMidlet");
        Emulator.waitFor(() -> SMMidlet.midlet != null
                && Display.getDisplay(SMMidlet.midlet).getCurrent() instanceof GameCanvas, 20000);
        canvas = (GameCanvas) Display.getDisplay(SMMidlet.midlet).getCurrent();
        ads = (Advertisements) Emulator.get(canvas, "ads");
        screen = Image.createImage(240, 400).getGraphics();
        // both banner loads at start (top and bottom, twice) are done
        Emulator.waitFor(() -> Emulator.serverLog().split("GET /img").length == 5, 20000);
        // the full-screen ad the library asks for 20 s in
        new InternalFullScreenTask(ads).run();
    }

    @Before
    public void listen() {
        // A new Recorder for each test means a code recorded in an earlier test cannot be mistaken
        // for this test's result.
        Advertisements.getInstance(SMMidlet.midlet, 240, 400, canvas, recorder, "");
    }

    private static boolean leftSide() throws Exception {
        return (Boolean) Emulator.get(ads, "leftSideActive");
    }

    /**
     * Builds an ad delivery in the shape these tests feed to onAdsReceived: an image, the URL, an
     * empty string and the ad type.
     */
    private static Vector ad(String url, String type) {
        Vector ad = new Vector();
        ad.addElement(Image.createImage(10, 10));
        ad.addElement(url);
        ad.addElement("");
        ad.addElement(type);
        return ad;
    }

    @Test
    public void demoShowsTheFullScreenAdWithViewAndSkipOnAlternatingSides() throws Exception {
        assertNotNull(Emulator.get(ads, "fullScreenImage"));
        // With started cleared, the next paint shows the ad afresh. The side of the view button
        // then sets the starting selection: 0 when it is on the left, 1 otherwise.
        Emulator.set(ads, "started", false);
        canvas.paint(screen);
        boolean left = leftSide();
        assertEquals(left ? 0 : 1, Emulator.get(ads, "selectedIndex"));

        // skip stays hidden for three seconds: no moving off the view button
        canvas.keyPressed(left ? -4 : -3);
        assertEquals(left ? 0 : 1, Emulator.get(ads, "selectedIndex"));
        assertFalse((Boolean) Emulator.get(ads, "skipAvailable"));
        Emulator.waitFor(() -> (Boolean) Emulator.get(ads, "skipAvailable"), 4000);
        // Once skip is available, the same key moves onto it and -5 reports SKIP_CODE.
        canvas.keyPressed(left ? -4 : -3);
        canvas.keyPressed(-5);
        assertEquals(Advertisements.SKIP_CODE, recorder.code);

        // The next showing puts the view button on the other side, and -5 on the selected view
        // button reports 101 and opens fullScreenUrl.
        canvas.paint(screen);
        assertEquals(!left, leftSide());
        Emulator.waitFor(() -> (Boolean) Emulator.get(ads, "skipAvailable"), 4000);
        String url = (String) Emulator.get(ads, "fullScreenUrl");
        canvas.keyPressed(-5);
        assertEquals(101, recorder.code);
        Emulator.waitFor(() -> Emulator.opened(url), 5000);
    }

    @Test
    public void aTouchOnTheSkipCornerSkipsAndAnywhereElseClicks() throws Exception {
        // With full-screen mode on, a touch at (225, 15) in the top-right corner reports
        // SKIP_CODE, and a touch in the middle reports 101.
        ads.setShowFullScreen(true);
        canvas.pointerPressed(225, 15);
        assertEquals(Advertisements.SKIP_CODE, recorder.code);
        canvas.pointerPressed(120, 200);
        assertEquals(101, recorder.code);
    }

    /** Off screen, the demo canvas doesn't paint and so doesn't turn full-screen mode back on. */
    private static void bannersOnly() throws Exception {
        Display.getDisplay(SMMidlet.midlet).setCurrent(new Form(""));
        // The half-second pause lets any paint already under way finish before full-screen mode is
        // switched off.
        Thread.sleep(500);
        ads.setShowFullScreen(false);
    }

    @Test
    public void bannersAlternateTopAndBottomAndTheMarkedOneOpens() throws Exception {
        bannersOnly();
        // The parity of adCounter tells which slot the next banner fills; an odd count puts banner
        // 1 at the top.
        boolean topFirst = (Integer) Emulator.get(ads, "adCounter") % 2 == 1;
        ads.onAdsReceived(ad("http://banner.example/1", "Banner"));
        ads.onAdsReceived(ad("http://banner.example/2", "Banner"));
        assertEquals(topFirst ? "http://banner.example/1" : "http://banner.example/2", Emulator.get(ads, "topUrl"));
        assertEquals(topFirst ? "http://banner.example/2" : "http://banner.example/1", Emulator.get(ads, "bottomUrl"));
        // a full-screen delivery takes the full-screen slot and still counts in the alternation
        ads.onAdsReceived(ad("http://full.example/1", "FullScreenAdd"));
        assertEquals("http://full.example/1", Emulator.get(ads, "fullScreenUrl"));
        ads.onAdsReceived(ad("http://banner.example/3", "Banner"));
        // Because the full-screen delivery used up one turn, banner 3 lands in the same slot as
        // banner 2.
        assertEquals("http://banner.example/3", Emulator.get(ads, topFirst ? "bottomUrl" : "topUrl"));

        // setBackgroundVisibility(false, true) marks the bottom banner, so -5 opens bottomUrl;
        // (true, false) marks the top banner, so -5 opens topUrl.
        ads.setBackgroundVisibility(false, true);
        ads.handleKey(-5);
        Emulator.waitFor(() -> Emulator.opened((String) Emulator.get(ads, "bottomUrl")), 5000);
        ads.setBackgroundVisibility(true, false);
        ads.handleKey(-5);
        Emulator.waitFor(() -> Emulator.opened((String) Emulator.get(ads, "topUrl")), 5000);
    }

    @Test
    public void aTouchOpensTheTopBannerWithinItsOwnSize() throws Exception {
        bannersOnly();
        // a top banner lower than the bottom one (240x40 from the stand-in)
        Emulator.set(ads, "topAdImage", Image.createImage(100, 20));
        Emulator.set(ads, "topUrl", "http://banner.example/below");
        // With the top image only 20 pixels high, y 30 falls outside the top banner and opens
        // nothing, while y 10 falls inside it and opens topUrl.
        ads.handlePointerPressed(120, 30);
        Emulator.set(ads, "topUrl", "http://banner.example/top");
        ads.handlePointerPressed(120, 10);
        Emulator.waitFor(() -> Emulator.opened("http://banner.example/top"), 5000);
        assertFalse(Emulator.opened("http://banner.example/below"));
    }
}
