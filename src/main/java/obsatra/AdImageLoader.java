package obsatra;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import unnamed.AdDownloader;

/**
 * Fetches the top ad and then the bottom ad on a background thread, notifying the listener after
 * each one.
 */
final class AdImageLoader implements Runnable {

    private final Advertisements state;

    AdImageLoader(Advertisements state) {
        this.state = state;
    }

    public final void run() {
        try {
            Vector topAd;
            if ((topAd = AdDownloader.fetchAd(Advertisements.getMidlet(state))) != null) {
                Advertisements.setTopAdImage(state, (Image) topAd.elementAt(0));
                // A top image taller than the bottom offset is scaled to that height, keeping its
                // width.
                if (Advertisements.getTopAdImage(state).getHeight() > Advertisements.getBottomOffset(state)) {
                    Image img = Advertisements.getTopAdImage(state);
                    Advertisements.setTopAdImage(state, Advertisements.resizeImage(img, img.getWidth(), Advertisements.getBottomOffset(state)));
                }
                Advertisements.setTopUrl(state, (String) topAd.elementAt(1));
                Advertisements.getListener(state).onAdReady();
            }
            Vector bottomAd;
            if ((bottomAd = AdDownloader.fetchAd(Advertisements.getMidlet(state))) != null) {
                // On screens shorter than the small-screen height, the top slot is set again from
                // the first response's unscaled image and URL, when there was one.
                if (topAd != null && Advertisements.getScreenHeight(state) < Advertisements.getSmallScreenHeight(state)) {
                    Advertisements.setTopAdImage(state, (Image) topAd.elementAt(0));
                    Advertisements.setTopUrl(state, (String) topAd.elementAt(1));
                }
                Advertisements.setBottomAdImage(state, (Image) bottomAd.elementAt(0));
                Advertisements.setBottomUrl(state, (String) bottomAd.elementAt(1));
                Advertisements.getListener(state).onAdReady();
            }
        } catch (Exception e) {
            // loading failures are ignored; the canvas is repainted regardless
        }
        // Runs whether or not loading failed.
        Advertisements.getCanvas(state).repaint();
    }
}
