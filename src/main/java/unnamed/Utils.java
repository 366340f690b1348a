package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

import obsatra.Advertisements;

/**
 * Small helpers shared by the game and menu canvases.
 */
public final class Utils {

    private static Random random = new Random();

    private Utils() {
    }

    /**
     * Scales with the ad library's box filter.
     */
    public static Image scaleImage(Image source, int width, int height) {
        return Advertisements.resizeImage(source, width, height);
    }

    /**
     * percentOf(240, 96) is 230.
     */
    public static int percentOf(int value, int percent) {
        return value * percent / 100;
    }

    /**
     * Breaks the text at spaces into lines no wider than maxWidth; a single longer word keeps a
     * line of its own.
     */
    public static String[] wrapText(String text, Font font, int maxWidth) {
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        int start = 0;
        while (start < text.length()) {
            int end = text.indexOf(' ', start);
            if (end == -1) {
                end = text.length();
            }
            String word = text.substring(start, end);
            if (line.length() > 0 && font.stringWidth(line.toString() + " " + word) > maxWidth) {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0) {
                line.append(' ');
            }
            line.append(word);
            start = end + 1;
        }
        if (line.length() > 0) {
            lines.addElement(line.toString());
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /**
     * A number from min up to max, max excluded.
     */
    public static int randomInt(int min, int max) {
        return min + random.nextInt(max - min);
    }
}
