/*
 * Blocks in AdDownloader.fetchAd until one placement-1 request ends. It then stores the image and
 * click URL on the shared Advertisements state, tells its listener the ad is ready and repaints
 * its canvas.
 */
package obsatra;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import unnamed.AdDownloader;

/**
 * Fetches one full-screen ad through AdDownloader and hands it to Advertisements.
 */
final class InternalFullScreenTask implements Runnable {

    private final Advertisements state;

    InternalFullScreenTask(Advertisements state) {
        this.state = state;
    }

    public final void run() {
        Vector ad = AdDownloader.fetchAd(Advertisements.getMidlet(state));
        // A null result means the request gave no image, so nothing is stored and no one is
        // notified.
        if (ad != null) {
            Advertisements.setFullScreenImage(state, (Image) ad.elementAt(0));
            Advertisements.setFullScreenUrl(state, (String) ad.elementAt(1));
            Advertisements.getListener(state).onAdReady();
            Advertisements.getCanvas(state).repaint();
        }
    }
}
