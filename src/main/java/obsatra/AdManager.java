/*
 * Shows one full-screen interstitial ad, either before the main app starts or before it exits.
 * showAtStart or restart puts the canvas on screen and starts a timer thread, which requests an ad
 * and repaints an animated "Loading" line until onAdsReceived or onTimeout clears the loading
 * flag. When an ad arrives, its image is drawn centred and commands are added: Skip and Click at
 * start, Click and Exit later. With no ad or a timeout, the callback either starts or exits the
 * main app, chosen by showingAtStart.
 */
package obsatra;

import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.AdListener;
import unnamed.AdView;

public final class AdManager extends Canvas implements AdListener, CommandListener {

	/**
	 * Static, so the most recently built AdManager sets the MIDlet that every instance's Click
	 * command uses.
	 */
	private static MIDlet midlet;
	private String appName;
	private Font font;
	private Display display;
	private boolean loading = true;
	private int tick = 0;
	/**
	 * The timer advances the tick every 100 ms, so 300 ticks wait about 30 seconds before
	 * onTimeout is called.
	 */
	private int maxTicks = 300;
	private Image adImage = null;
	/**
	 * Made up front, so that removeCommand never gets null: the emulator's removeCommand throws on
	 * null. showAtStart and restart make their own.
	 */
	private Command skipCommand = new Command("Skip", Command.BACK, 2);
	private Command clickCommand = new Command("Click", Command.OK, 1);
	private Command exitCommand = new Command("Exit", Command.EXIT, 2);
	/**
	 * Number of dots drawn after "Loading", which cycles from 1 to 4 as paints happen.
	 */
	private int dotPhase = 1;
	public AdView adView = null;
	private int width;
	private int height;
	private boolean showingAtStart = true;
	private String adUrl = "";
	private AdCallback listener;

	public AdManager(MIDlet midletApp, int appId, String serverUrl, AdCallback callback) {
		try {
			midlet = midletApp;
			listener = callback;
			appName = midletApp.getAppProperty("MIDlet-Name");
			font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			width = getWidth();
			height = getHeight();
			display = Display.getDisplay(midletApp);
			adView = new AdView(midletApp, appId, getWidth(), getHeight(), serverUrl, this);
			setTitle(appName);
		} catch (Exception ex) {
			System.out.println("Exception in GetFullScreenAdd " + ex);
		}
	}

	public final void showAtStart() {
		try {
			showingAtStart = true;
			clickCommand = new Command("Click", Command.OK, 1);
			skipCommand = new Command("Skip", Command.BACK, 2);
			// Shown before the request starts, so a fast "no ad" can't be covered by this canvas.
			display.setCurrent(this);
			startLoadingThread();
		} catch (Exception e) {
			System.out.println("Exception in showAtStart " + e);
		}
	}

	public final void restart() {
		showingAtStart = false;
		// The start ad's commands go before the new ones are made, so none of them stays.
		removeCommand(clickCommand);
		removeCommand(skipCommand);
		clickCommand = new Command("Click", Command.OK, 1);
		exitCommand = new Command("Exit", Command.EXIT, 2);
		tick = 0;
		loading = true;
		adImage = null;
		startLoadingThread();
		display.setCurrent(this);
	}

	private void startLoadingThread() {
		new Thread(new AdRepaintTimer(this)).start();
	}

	protected final void paint(Graphics g) {
		g.setColor(0x000000);
		g.fillRect(0, 0, width, height);
		g.setColor(0xFFFFFF);

		if (adImage != null) {
			g.drawImage(adImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
		} else {
			g.drawString("Loading", width / 2, height / 2, Graphics.HCENTER | Graphics.TOP);
			// Half the width of "Loading" plus two spaces puts the first
			// dot just past the centred word.
			int dotX = width / 2 + font.stringWidth("Loading  ") / 2;

			for (int i = 1; i <= dotPhase; ++i) {
				g.drawString(".", dotX, height / 2, Graphics.HCENTER | Graphics.TOP);
				dotX += font.stringWidth(".");
			}

			// After a paint that draws 4 dots the phase wraps to 1, so successive repaints show 1,
			// 2, 3, 4, 1 dots.
			++dotPhase;
			if (dotPhase == 5) {
				dotPhase = 1;
			}
		}
	}

	public final void onAdsReceived(Vector adsData) {
		try {
			System.out.println("vector size " + adsData);
			loading = false;
			// A vector needs at least three elements to count as an ad, and only element 0, the
			// image, and element 1, the click URL, are read.
			if (adsData != null && adsData.size() > 2) {
				adImage = (Image) adsData.elementAt(0);
				adUrl = (String) adsData.elementAt(1);
				System.out.println("URL" + adUrl);
				repaint();
				// All three commands are removed before the pair for the current mode is added, so
				// commands from an earlier showing don't remain.
				removeCommand(clickCommand);
				removeCommand(skipCommand);
				removeCommand(exitCommand);
				if (showingAtStart) {
					addCommand(skipCommand);
					addCommand(clickCommand);
				} else {
					addCommand(clickCommand);
					addCommand(exitCommand);
				}

				setCommandListener(this);
			} else if (showingAtStart) {
				listener.startMainApp();
			} else {
				listener.exitMainApp();
			}
		} catch (Exception e) {
			System.out.println("Exception in adsReceived " + e);
		}
	}

	public final void onTimeout(int responseCode) {
		loading = false;
		if (showingAtStart) {
			listener.startMainApp();
		} else {
			listener.exitMainApp();
		}
	}

	public final void commandAction(Command cmd, Displayable d) {
		if (cmd == exitCommand) {
			listener.exitMainApp();
		} else if (cmd == clickCommand) {
			try {
				// The stored URL is handed to the device to open, and a
				// ConnectionNotFoundException is only printed.
				midlet.platformRequest(adUrl);
			} catch (ConnectionNotFoundException ex) {
				ex.printStackTrace();
			}
		} else if (cmd == skipCommand) {
			listener.startMainApp();
		}
	}

	/**
	 * These static accessors let the timer thread read the loading flag and read or advance this
	 * canvas's tick count.
	 */
	static boolean isLoading(AdManager adManager) {
		return adManager.loading;
	}

	static int incrementTick(AdManager adManager) {
		return adManager.tick++;
	}

	static int getTick(AdManager adManager) {
		return adManager.tick;
	}

	static int getMaxTicks(AdManager adManager) {
		return adManager.maxTicks;
	}
}
