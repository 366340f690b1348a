/*
 * Shows a full-screen splash and, when pressToContinue is set, waits for a key or touch before
 * switching to the main menu. The constructor loads and scales the images and schedules a
 * RepaintTask every 1000 ms on a Timer. Each paint call increments frameCount: the first two show
 * the logo on black, later ones show the splash image, and from the sixth on a prompt bar is
 * added. Input is accepted from that same point, and leaving the splash cancels the timer before
 * calling callMainCanvas.
 */
package com.dortavex.BrainTestPro;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Utils;

public final class SplashCanvas extends Canvas {

    private int                 screenWidth;
    private int                 screenHeight;
    private Timer                 timer;
    /**
     * The images are static, so all instances share them and each constructor reloads them.
     */
    private static Image             splashImage;
    private static Image             logoImage;
    private static Image             bannerImage;
    private BrainTestPro            midlet;
    private Font            font            = Font.getFont(Font.FACE_SYSTEM,
                                                    Font.STYLE_PLAIN,
                                                    Font.SIZE_SMALL);
    private int             frameCount      = 0;
    public boolean          pressToContinue = false;
    private int             delayFrames     = 5;

    public SplashCanvas(BrainTestPro midlet, boolean pressToContinue) {

        setFullScreenMode(true);
        this.pressToContinue = pressToContinue;
        this.midlet = midlet;
        screenHeight = getHeight();
        screenWidth = getWidth();
        // Any loading or scaling failure is swallowed, and paint checks each image for null.
        try {
            splashImage = Image.createImage("/res/splash/Splash.jpg");
            logoImage = Image.createImage("/res/splash/logo.png");
            System.out.println("scale image");
            splashImage = Utils.scaleImage(splashImage, screenWidth,
                    screenHeight);
            bannerImage = Utils.scaleImage(bannerImage, screenWidth - 20,
                    screenHeight/4);
            
        } catch (Exception ex) {
        }
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new RepaintTask(this), 0, 1000);
        }

    }

    /**
     * Setting the timer to null after cancel makes repeated calls do nothing.
     */
    private void stopTimer() {
        System.out.println("call logo");
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

    }

    public final void paint(Graphics g) {
        g.setFont(font);
        frameCount++;
        g.setColor(0xffffff);
        g.fillRect(0, 0, screenWidth, screenHeight);
        if (splashImage != null && frameCount > 2) {
            g.drawImage(splashImage, screenWidth / 2, 0, Graphics.TOP
                    | Graphics.HCENTER);
        }
            // On the first two frames, when the logo loaded, this black fill and logo cover the
            // white background and the splash image.
            if (frameCount <= 2 && logoImage != null) {
                g.setColor(0x000000);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(logoImage, screenWidth / 2, screenHeight / 2,
                                Graphics.VCENTER | Graphics.HCENTER);
            }

        if (pressToContinue) {
            if (frameCount > delayFrames) {
                // Screens 128 pixels wide or less get a shorter prompt and a thinner bar; with
                // font height 12 the wide bar starts 32 pixels above the bottom and the narrow one
                // 17.
                if (screenWidth > 128) {
                    g.setColor(0x000000);
                    g.fillRect(0, screenHeight - (font.getHeight()+20), screenWidth,
                            font.getHeight()+20);
                    g.setColor(0xffffff);
                    g.drawString("Press Any Key/Touch Screen", screenWidth / 2,
                            screenHeight - (font.getHeight() + 10), Graphics.TOP
                                    | Graphics.HCENTER);
                } else {
                    g.setColor(0x000000);
                    g.fillRect(0, screenHeight - (font.getHeight()+5), screenWidth,
                            font.getHeight()+5);
                    g.setColor(0xffffff);
                    g.drawString("Press Any Key", screenWidth / 2,
                            screenHeight - (font.getHeight()+8), Graphics.TOP
                                    | Graphics.HCENTER);
                }
            }
        }
    }

    protected final void pointerPressed(int x, int y) {
        // Input is ignored until the sixth paint, the same point at which the prompt first
        // appears.
        if (frameCount > delayFrames) {

            // A touch sets this flag even when pressToContinue is false, while keyPressed never
            // sets it.
            MainMenuCanvas.paused = true;
          if (pressToContinue) {
              stopTimer();
              this.midlet.callMainCanvas();
          }
        }
    }

    protected final void keyPressed(int keyCode) {
        if (frameCount > delayFrames) {
            if (pressToContinue) {
                stopTimer();
                this.midlet.callMainCanvas();
            }
        }
    }
}
