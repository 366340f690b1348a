/*
 * Runs on a background thread to fill an ad holder's top and bottom slots. It asks the downloader
 * twice, each time for a vector whose element 0 is an image and element 1 a click URL. It stores
 * each result through static accessors on the holder and tells the holder's listener after each
 * slot is set. An exception stops any further loading, and the holder's canvas is repainted at the
 * end either way.
 */
package obsatra;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import unnamed.AdDownloader;

final class AdImageLoader implements Runnable {

    private final Advertisements ads;

    AdImageLoader(Advertisements ads) {
        this.ads = ads;
    }

    public final void run() {
        try {
            Vector topAd;
            if ((topAd = AdDownloader.fetchAd(Advertisements.getMidlet(ads))) != null) {
                Advertisements.setTopAdImage(ads, (Image) topAd.elementAt(0));
                // A top image taller than the bottom offset is scaled to that height at its own
                // width, so an image 120 pixels high with an offset of 50 becomes 50 pixels high.
                if (Advertisements.getTopAdImage(ads).getHeight() > Advertisements.getBottomOffset(ads)) {
                    Image img = Advertisements.getTopAdImage(ads);
                    Advertisements.setTopAdImage(ads, Advertisements.resizeImage(img, img.getWidth(), Advertisements.getBottomOffset(ads)));
                }
                Advertisements.setTopUrl(ads, (String) topAd.elementAt(1));
                Advertisements.getListener(ads).onAdReady();
            }
            Vector bottomAd;
            if ((bottomAd = AdDownloader.fetchAd(Advertisements.getMidlet(ads))) != null) {
                // On screens shorter than the small-screen height, the top slot is set again from
                // the first response's unscaled image and URL, when there was one.
                if (topAd != null && Advertisements.getScreenHeight(ads) < Advertisements.getSmallScreenHeight(ads)) {
                    Advertisements.setTopAdImage(ads, (Image) topAd.elementAt(0));
                    Advertisements.setTopUrl(ads, (String) topAd.elementAt(1));
                }
                Advertisements.setBottomAdImage(ads, (Image) bottomAd.elementAt(0));
                Advertisements.setBottomUrl(ads, (String) bottomAd.elementAt(1));
                Advertisements.getListener(ads).onAdReady();
            }
        } catch (Exception e) {
            // loading failures are ignored; the canvas is repainted regardless
        }
        Advertisements.getCanvas(ads).repaint();
    }
}
