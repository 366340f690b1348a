/*
 * Drives one ad request by asking the manager's ad view for an ad. Then, every 100 ms, it advances
 * the tick count, times out once past the limit, and repaints until loading ends.
 */
package obsatra;

final class AdRepaintTimer implements Runnable {

    private final AdManager canvas;

    AdRepaintTimer(AdManager canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        canvas.adView.requestAd(true);
        while (AdManager.isLoading(canvas)) {
            try {
                Thread.sleep(100L);
                AdManager.incrementTick(canvas);
                if (AdManager.getTick(canvas) > AdManager.getMaxTicks(canvas)) {
                    canvas.onTimeout(0);
                }
                canvas.repaint();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
