/*
 * Runs the ad demo with the IA-X-connection attribute set to 1 and checks ad downloads over raw
 * socket connections: several ads in a row, an answer other than 200, and a server restart. Setup
 * keeps the server process so a test can kill it and start a new one. It also waits for five image
 * requests in the log before any test runs.
 */
package unnamed;

import static org.junit.Assert.*;

import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dortavex.BrainTestPro.Emulator;

import obsatra.SMMidlet;

public class AdClientSocketTest {

    private static Process server;

    @BeforeClass
    public static void startTheDemoOnSockets() throws Exception {
        server = Emulator.startAdServer("No");
        Emulator.start("device/device.xml", "obsatra.SMMidlet", "IA-X-connection: 1");
        Emulator.waitFor(() -> SMMidlet.midlet != null, 20000);
        // the demo's ad loads (two banners twice at start, a full-screen ad 20 s in) are done, so
        // nothing else uses the sockets
        Emulator.waitFor(() -> Emulator.serverLog().split("/img\\?").length == 6, 40000);
    }

    @Test
    public void rawSocketConnectionCarriesSeveralAds() throws Exception {
        for (int i = 0; i < 3; i++) {
            assertTrue(AdDownloader.fetchAd(SMMidlet.midlet).elementAt(0) instanceof Image);
        }
        // Over sockets the request line names the full ad-server URL rather than only a path.
        assertTrue(Emulator.serverLog().contains("GET http://m2m2.adserver.example/simpleM2M/clientRequestAd?"));
    }

    @Test(timeout = 20000)
    public void anAnswerOtherThan200LeavesTheConnectionReadyForTheNextAd() throws Exception {
        // fetchViaSocket is not public, so it is reached by reflection. A path the server lacks
        // gives null, and the fetch after it must still return an ad within the 20-second timeout.
        Method fetch = AdClient.class.getDeclaredMethod("fetchViaSocket", String.class, boolean.class);
        fetch.setAccessible(true);
        assertNull(fetch.invoke(new AdClient(SMMidlet.midlet, 240, 400), "/missing", false));
        assertNotNull(AdDownloader.fetchAd(SMMidlet.midlet));
    }

    @Test
    public void connectionsTheServerClosedAreOpenedAgain() throws Exception {
        assertNotNull(AdDownloader.fetchAd(SMMidlet.midlet));
        server.destroy();
        server.waitFor();
        server = Emulator.startAdServer("No");
        // the first requests find the old connections closed
        Vector ad = null;
        // Up to three attempts give the client room to reopen its connections after the stale ones
        // fail.
        for (int i = 0; i < 3 && ad == null; i++) {
            ad = AdDownloader.fetchAd(SMMidlet.midlet);
        }
        assertNotNull(ad);
    }
}
