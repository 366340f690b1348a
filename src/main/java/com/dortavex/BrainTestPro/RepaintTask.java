/*
 * Timer task that repaints the given SplashCanvas each time it runs.
 */
package com.dortavex.BrainTestPro;

import java.util.TimerTask;

final class RepaintTask extends TimerTask {
	private SplashCanvas canvas; 
	public RepaintTask(SplashCanvas canvas) {
		this.canvas = canvas;
	}
	
	public final void run() {
		canvas.repaint();
	}
}
