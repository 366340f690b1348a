package obsatra;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The ad library's demo: shows GameCanvas with the library's full-screen ad.
 */
public final class SMMidlet extends MIDlet {

    public static SMMidlet midlet;

    public SMMidlet() {
        midlet = this;
    }

    protected final void startApp() {
        Display.getDisplay(this).setCurrent(new GameCanvas());
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
    }
}
