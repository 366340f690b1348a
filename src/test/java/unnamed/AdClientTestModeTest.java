/*
 * Starts the ad demo with the IA-X-test attribute set to 1 and checks that an ad still arrives and
 * that the request went to the test path with verbose=true as its first parameter.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import com.dortavex.BrainTestPro.Emulator;

import obsatra.SMMidlet;

public class AdClientTestModeTest {

    @Test
    public void testModeAsksTheTestServer() throws Exception {
        Emulator.startAdServer("No");
        Emulator.start("device/device.xml", "obsatra.SMMidlet", "IA-X-test: 1");
        Emulator.waitFor(() -> SMMidlet.midlet != null, 20000);
        assertNotNull(AdDownloader.fetchAd(SMMidlet.midlet));
        assertTrue(Emulator.serverLog().contains("GET /simpleM2M/clientRequestAd?verbose=true&aid="));
    }
}
