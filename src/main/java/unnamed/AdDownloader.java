package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * Gets one ad at a time through AdClient. At placement 1 the client puts the image and click URL
 * into images; at placement 2 the ad stays on the client and this canvas shows it.
 */
public final class AdDownloader extends Canvas {

    private static AdDownloader instance;
    public static boolean loaded;
    public static boolean ready;
    public MIDlet midlet;
    public Vector images = new Vector();
    private AdClient client;

    public static AdDownloader getInstance() {
        if (instance == null) {
            instance = new AdDownloader();
        }
        return instance;
    }

    /**
     * Requests one ad at placement 1 and waits for the request to end. Returns [Image, click URL],
     * or null when the request gave no image.
     */
    public static synchronized Vector fetchAd(MIDlet midlet) {
        AdDownloader downloader = getInstance();
        downloader.midlet = midlet;
        downloader.images.removeAllElements();
        loaded = false;
        downloader.client = new AdClient(midlet, downloader.getWidth(), downloader.getHeight());
        AdClient.setPlacement(downloader.client, 1);
        downloader.client.load(false);
        while (!loaded) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        if (downloader.images.size() < 2 || downloader.images.elementAt(0) == null) {
            return null;
        }
        Vector ad = new Vector();
        ad.addElement(downloader.images.elementAt(0));
        ad.addElement(downloader.images.elementAt(1));
        return ad;
    }

    public final void finish() {
        loaded = true;
    }

    protected final void paint(Graphics g) {
        if (client != null && client.getAdImage() != null) {
            g.drawImage(client.getAdImage(), getWidth() / 2, getHeight() / 2,
                    Graphics.HCENTER | Graphics.VCENTER);
        }
    }
}
