package obsatra;

/**
 * Makes the second banner request at start; in server mode each request fills one slot, top then
 * bottom.
 */
final class StartupTask implements Runnable {

    private final Advertisements state;

    StartupTask(Advertisements state) {
        this.state = state;
    }

    public final void run() {
        Advertisements.requestAdsOf(state);
    }
}
