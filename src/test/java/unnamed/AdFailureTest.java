/*
 * Starts the ad demo while no ad server is running and checks both ways a request can fail.
 * AdDownloader.fetchAd returns null, and an AdManager request reports error -2 to its callback
 * without delivering an ad.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import com.dortavex.BrainTestPro.Emulator;

import obsatra.SMMidlet;

public class AdFailureTest {

    @Test
    public void withNoServerRequestsEndWithNoAdAndANetworkError() throws Exception {
        Emulator.waitForNoAdServer();
        Emulator.start("device/device.xml", "obsatra.SMMidlet");
        Emulator.waitFor(() -> SMMidlet.midlet != null, 20000);
        assertNull(AdDownloader.fetchAd(SMMidlet.midlet));
        AdClientTest.Answer answer = new AdClientTest.Answer();
        new AdManager(SMMidlet.midlet, 1234, 240, 400, "http://adserver.example/stats", answer).requestAd(true);
        // requestAd reports through the callback rather than a return value, so the test polls the
        // recorded error for up to ten seconds.
        Emulator.waitFor(() -> answer.error == -2, 10000);
        assertNull(answer.ad);
    }
}
