package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The numbers 0 to 20 drawn on transparent squares of four cells, one set per bubble; x and y are
 * where the set was last drawn.
 */
public final class ImageSet {

    public Image[] digitImages = new Image[21];
    public int x;
    public int y;

    public ImageSet(int size) {
        int side = size << 2;
        Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);
        int[] pixels = new int[side * side];
        for (int i = 0; i < digitImages.length; i++) {
            Image image = Image.createImage(side, side);
            Graphics g = image.getGraphics();
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, side, side);
            g.setColor(0x000000);
            g.setFont(font);
            g.drawString(String.valueOf(i), side / 2, (side - font.getHeight()) / 2,
                    Graphics.HCENTER | Graphics.TOP);
            image.getRGB(pixels, 0, side, 0, 0, side, side);
            // the white ground becomes transparent, so the bubble shows around the digits
            for (int p = 0; p < pixels.length; p++) {
                if ((pixels[p] & 0xFFFFFF) == 0xFFFFFF) {
                    pixels[p] = 0;
                }
            }
            digitImages[i] = Image.createRGBImage(pixels, side, side, true);
        }
    }
}
