package unnamed;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * The start and exit ads' request: AdManager's request, with no ad reported as a timeout.
 */
public final class AdView implements AdsCallback {

    private AdManager request;
    private AdListener listener;

    public AdView(MIDlet midlet, int appId, int width, int height, String serverUrl,
            AdListener listener) {
        this.listener = listener;
        request = new AdManager(midlet, appId, width, height, serverUrl, this);
    }

    public final void requestAd(boolean fullScreen) {
        request.requestAd(fullScreen);
    }

    public final void onAdsReceived(Vector adsVector) {
        listener.onAdsReceived(adsVector);
    }

    public final void onAdsError(int ec) {
        listener.onTimeout(ec);
    }
}
