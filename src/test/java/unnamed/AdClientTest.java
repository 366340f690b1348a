package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dortavex.BrainTestPro.Emulator;

import obsatra.SMMidlet;

public class AdClientTest {

    @BeforeClass
    public static void startTheDemo() throws Exception {
        Emulator.startAdServer("No");
        Emulator.start("device/device.xml", "obsatra.SMMidlet");
        Emulator.waitFor(() -> SMMidlet.midlet != null, 20000);
        // both banner loads at start (top and bottom, twice), which open and close the client's
        // store, are done
        Emulator.waitFor(() -> Emulator.serverLog().split("GET /img").length == 5, 20000);
    }

    /** Records what a STATS server request gives. */
    static class Answer implements AdsCallback {
        Vector ad;
        int error;

        public void onAdsReceived(Vector adsVector) {
            ad = adsVector;
        }

        public void onAdsError(int ec) {
            error = ec;
        }
    }

    private static String storedClientId() throws Exception {
        RecordStore store = RecordStore.openRecordStore("BrainTestProAds", false);
        String id = new String(store.getRecord(1));
        store.closeRecordStore();
        return id;
    }

    @Test
    public void internalAdsComeThroughAdClientWhichKeepsItsClientId() throws Exception {
        // the start-up loads stored the client id the server gave
        String id = storedClientId();
        int logged = Emulator.serverLog().length();
        Vector ad = AdDownloader.fetchAd(SMMidlet.midlet);
        assertTrue(ad.elementAt(0) instanceof Image);
        assertTrue(((String) ad.elementAt(1)).startsWith("http://www.adserver.example/click?n="));
        assertNotNull(AdDownloader.fetchAd(SMMidlet.midlet));
        assertEquals(id, storedClientId());
        String log = Emulator.serverLog().substring(logged);
        assertEquals(3, log.split("cid=" + id + "&").length);
        // the image URL's &amp; were turned back into &
        assertTrue(log.contains("GET /img?w=240&h=40&n="));
    }
}
