/*
 * Holds the play-screen background. The constructor loads it from a resource at the file's own
 * size, and resize swaps in a copy scaled to the given width and height.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * Background of the play screen, drawn from images[0].
 */
public final class Backdrop {

    public Image[] images = new Image[1];

    public Backdrop(int height, int width) throws IOException {
        images[0] = Image.createImage("/res/game/bg.png");
    }

    public final void resize(int width, int height) {
        images[0] = Utils.scaleImage(images[0], width, height);
    }
}
