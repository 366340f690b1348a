package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One bubble: x and y are its top-left corner; state 0 shows the number (preview or picked), 1
 * marks it wrong, 2 hides the number.
 */
public final class BubbleSprite {

    public int x;
    public int y;
    public Image image;
    public int state;

    public BubbleSprite(int x, int y, Image image, int state) {
        this.x = x;
        this.y = y;
        this.image = image;
        this.state = state;
    }

    public final void draw(Graphics g) {
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
