package unnamed;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.dortavex.BrainTestPro.Emulator;

import obsatra.SMMidlet;

public class AdClientSocketTest {

    @Test
    public void rawSocketConnectionCarriesSeveralAds() throws Exception {
        Emulator.startAdServer("No");
        Emulator.start("device/device.xml", "obsatra.SMMidlet", "IA-X-connection: 1");
        Emulator.waitFor(() -> SMMidlet.midlet != null, 20000);
        for (int i = 0; i < 3; i++) {
            assertTrue(AdDownloader.fetchAd(SMMidlet.midlet).elementAt(0) instanceof Image);
        }
        assertTrue(Emulator.serverLog().contains("GET http://m2m2.adserver.example/simpleM2M/clientRequestAd?"));
    }
}
