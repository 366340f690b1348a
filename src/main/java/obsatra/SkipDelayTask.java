package obsatra;

/**
 * Keeps the full-screen ad's skip button hidden for three seconds, then shows it.
 */
final class SkipDelayTask implements Runnable {

    private final Advertisements state;

    SkipDelayTask(Advertisements state) {
        this.state = state;
    }

    public final void run() {
        try {
            Thread.sleep(3000);
        } catch (InterruptedException e) {
        }
        Advertisements.enableSkip(state);
        Advertisements.getCanvas(state).repaint();
    }
}
