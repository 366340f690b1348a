package unnamed;

import java.util.TimerTask;

/**
 * Timer task that repaints the game canvas on each run.
 */
final class RefreshTask extends TimerTask {
	private GameCanvas canvas;
	public RefreshTask(GameCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		canvas.repaint();
	}
}
