/*
 * Draws word-wrapped text inside a scrollable box with a thin scroll bar on its right. setSize
 * must come before setText, because wrapping and the thumb height use the inner text area that
 * setSize computes. setText must come before scrolling or getContentHeight, which need
 * contentHeight and lines. paint places everything at the origin given to setPosition, and
 * scrollUp and scrollDown move the view in steps of 25 pixels.
 */
package com.dortavex.BrainTestPro;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollText {

    private int scrollBarWidth = 4;
    private int thumbHeight = 0;
    private int thumbY = 0;
    private int thumbColor = 0X0000FF;
    private int margin = 1;
    private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private int innerPadding = 1;
    private int lineSpacing = 2;
    /** View size */
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int textAreaWidth = 0;
    private int textAreaHeight = 0;
    private int scrollOffset = 0;
    /** Text content size */
    private int contentHeight = 0;
    private String[] lines = null;
    private int originX;
    private int originY;

    public final void setSize(int width, int height) {
        this.viewWidth = width;
        this.viewHeight = height;
        // Example: a width of 100 with margin 1, padding 1 and bar 4 leaves 100 - 2 - 2 - 4 = 92
        // pixels for text.
        textAreaWidth = viewWidth - 2 * margin - 2 * innerPadding
                - scrollBarWidth;
        textAreaHeight = height - 2 * margin - 2 * innerPadding;

    }

    public final void setPosition(int x, int y) {
        this.originX = x;
        this.originY = y;
    }

    public final void paint(Graphics g) {
        g.translate(originX, originY);

        g.setFont(font);

        // Both translations are undone at the end of paint, so the caller's origin is restored.
        g.translate(margin + innerPadding, margin + innerPadding);

        g.setClip(0, 0, textAreaWidth, textAreaHeight);

        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], 0, i * (font.getHeight() + lineSpacing)
                        - scrollOffset,
                        Graphics.LEFT | Graphics.TOP);
            }
        }

        // Widening the clip lets the scroll bar be drawn, since it sits just right of the text
        // area at x = textAreaWidth.
        g.setClip(0, 0, viewWidth, viewHeight);

        // The thumb is hidden when it is nearly as tall as the view, that is, when the text mostly
        // fits.
        if (thumbHeight < viewHeight - 15) {

            g.setColor(thumbColor);
            g.fillRect(textAreaWidth, thumbY, scrollBarWidth, thumbHeight);
        }
        g.translate(-(margin + innerPadding), -(margin + innerPadding));
        g.translate(-originX, -originY);
    }

    /**
     * scrollUp raises the offset, which moves the text up to show later lines; scrollDown lowers
     * it.
     */
    public final void scrollUp() {
        scrollBy(25);
    }

    public final void scrollDown() {
        scrollBy(-25);
    }

    public final int getContentHeight() {

        return lines.length * (font.getHeight() + lineSpacing);
    }

    private void scrollBy(int delta) {

        // Example: content 160 and area 96 allow offsets up to 64, so 50 + 25 is clamped to 64,
        // and thumbY becomes 96 * 64 / 160 = 38.
        scrollOffset += delta;
        if (scrollOffset < 0) {
            scrollOffset = 0;
        } else if (scrollOffset > contentHeight - textAreaHeight) {
            scrollOffset = Math.max(0, contentHeight - textAreaHeight);
        }
        // contentHeight is at least one line, as setText always makes one.
        thumbY = textAreaHeight * scrollOffset / contentHeight;
    }

    public final void setText(String text) {
        String nextChar = "", breakMark = "!";
        Vector lines = new Vector();

        StringBuffer lineBuffer = new StringBuffer();
        int startPosition = 0;
        // Words are split on single spaces, so text without a space is handled as one word.
        int endPosition = text.indexOf(' ');

        if (endPosition == -1) {
            endPosition = text.length();
        }

        int currentLineWidth = 0;
        int spaceWidth = font.stringWidth(" ");

        // endPosition is never -1 here, because a missing space is replaced by the text length, so
        // the loop ends only through the break below.
        while (endPosition != -1) {
            String word = text.substring(startPosition, endPosition);

            // nextChar is the character after the space, or "" when three characters or fewer
            // follow. A "!" there ends the line after this word, and the "!" is then skipped.
            if (endPosition < text.length() - 3) {
                nextChar = text.substring(endPosition + 1, endPosition + 2);
            } else {
                nextChar = "";
            }

            // The trimmed result is thrown away, so nextChar is unchanged.
            nextChar.trim();

            int wordWidth = font.stringWidth(word);
            currentLineWidth += wordWidth;
            if (lineBuffer.length() > 0) {
                currentLineWidth += spaceWidth;
            }
            // An overflowing word starts a new line only when the line already holds text, so an
            // over-wide first word stays on a line of its own.
            if ((lineBuffer.length() > 0 && currentLineWidth > textAreaWidth) || breakMark.equalsIgnoreCase(nextChar)) {

                if (breakMark.equalsIgnoreCase(nextChar)) {
                    if (lineBuffer.length() > 0) {
                        lineBuffer.append(' ');
                    }
                    lineBuffer.append(word);
                }
                lines.addElement(lineBuffer.toString());
                lineBuffer.setLength(0);
                if (!breakMark.equalsIgnoreCase(nextChar)) {
                    lineBuffer.append(word);
                }
                // The new line's width starts from the wrapped word alone, or from nothing when a
                // "!" kept the word on the line just ended.
                currentLineWidth = breakMark.equalsIgnoreCase(nextChar) ? 0 : wordWidth;
            } else {
                if (lineBuffer.length() > 0) {
                    lineBuffer.append(' ');
                }
                lineBuffer.append(word);
            }


            if (endPosition == text.length()) {
                break;
            }
            if (breakMark.equalsIgnoreCase(nextChar)) {
                // Skipping two characters steps over the space and the "!", so "Hi !There" yields
                // the line "Hi" and then the word "There".
                startPosition = endPosition + 2;
            } else {

                startPosition = endPosition + 1;
            }
            endPosition = text.indexOf(' ', startPosition);
            if (endPosition == -1) {
                endPosition = text.length();
            }
        }

        // An empty text still gets one (empty) line, so contentHeight is never 0.
        if (lineBuffer.length() > 0 || lines.size() == 0) {
            lines.addElement(lineBuffer.toString());
        }

        String[] array = new String[lines.size()];
        lines.copyInto(array);
        this.lines = array;
        this.contentHeight = this.lines.length * (this.lineSpacing + this.font.getHeight());
        // The thumb is proportional to the visible fraction. Example: area 80, content 160 gives
        // 40.
        this.thumbHeight = Math.min(this.textAreaHeight, this.textAreaHeight
                * this.textAreaHeight / this.contentHeight);
        // New text always starts scrolled to the top.
        this.thumbY = 0;
        this.scrollOffset = 0;
    }
}
