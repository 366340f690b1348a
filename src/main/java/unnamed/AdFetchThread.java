/*
 * Performs one AdClient request on its own thread and marks the client loaded when the request
 * returns. finish sits outside the try, so AdDownloader.fetchAd's polling loop ends even when the
 * request throws.
 */
package unnamed;

/**
 * Runs one AdClient request; whatever its outcome, the AdDownloader's wait ends.
 */
final class AdFetchThread extends Thread {

    private AdClient client;
    private boolean fullscreen;

    AdFetchThread(AdClient client, boolean fullscreen) {
        this.client = client;
        this.fullscreen = fullscreen;
    }

    public final void run() {
        try {
            AdClient.performRequest(client, fullscreen);
            AdClient.setStatusLoaded(client);
        } catch (Exception e) {
            System.out.println("AdFetchThread " + e);
        }
        AdDownloader.getInstance().finish();
    }
}
