package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

import com.dortavex.BrainTestPro.AppConfig;
import com.dortavex.BrainTestPro.Emulator;

import obsatra.SMMidlet;

public class AdClientTest {

    @BeforeClass
    public static void startTheDemo() throws Exception {
        Emulator.startAdServer("No");
        Emulator.start("device/device.xml", "obsatra.SMMidlet");
        Emulator.waitFor(() -> SMMidlet.midlet != null, 20000);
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
        Vector ad = AdDownloader.fetchAd(SMMidlet.midlet);
        assertTrue(ad.elementAt(0) instanceof Image);
        assertTrue(((String) ad.elementAt(1)).startsWith("http://www.adserver.example/click?n="));
        String id = storedClientId();
        assertNotNull(AdDownloader.fetchAd(SMMidlet.midlet));
        assertEquals(id, storedClientId());
        String log = Emulator.serverLog();
        assertEquals(2, log.split("cid=-1&").length);
        assertTrue(log.contains("cid=" + id + "&"));
        // the image URL's &amp; were turned back into &
        assertTrue(log.contains("GET /img?w=240&h=40&n="));
    }

    @Test
    public void theStatsServerGivesImageClickUrlAndType() throws Exception {
        Answer banner = new Answer();
        new AdManager(SMMidlet.midlet, 1234, 240, 400, "http://adserver.example/stats", banner).requestAd(false);
        Answer full = new Answer();
        new AdManager(SMMidlet.midlet, 1234, 240, 400, "http://adserver.example/stats", full).requestAd(true);
        Emulator.waitFor(() -> banner.ad != null && full.ad != null, 10000);
        assertEquals("Banner", banner.ad.elementAt(3));
        assertEquals(40, ((Image) banner.ad.elementAt(0)).getHeight());
        assertEquals("FullScreenAdd", full.ad.elementAt(3));
        assertEquals(400, ((Image) full.ad.elementAt(0)).getHeight());
        assertTrue(((String) full.ad.elementAt(1)).startsWith("http://www.adserver.example/click?n="));
        assertTrue(((String) full.ad.elementAt(2)).startsWith("http://cdn1.adserver.example/img?"));
    }

    @Test
    public void theAdsControllerAnswersInItsHeader() throws Exception {
        assertEquals("No", AppConfig.getInstance().fetchAdsEnabled());
    }
}
