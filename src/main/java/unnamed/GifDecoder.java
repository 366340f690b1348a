/*
 * Parses a GIF block by block. read checks the header and global colour table, and readBlocks
 * walks extensions and image descriptors to the trailer. readImage LZW-decodes only the first
 * image into ARGB pixels, which getImage wraps. readByte and readBytes turn an early end of stream
 * into an IOException, so read returns 2 for it, while runtime faults such as a bad table index
 * return 1.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Decodes the first frame of a GIF87a/GIF89a image. The stream is read up to and including the
 * trailer byte and never further, so it may be a kept-alive connection. Later frames are skipped
 * without being decoded.
 */
public class GifDecoder {

    private static final int STATUS_OK = 0;
    private static final int STATUS_FORMAT_ERROR = 1;
    private static final int STATUS_READ_ERROR = 2;

    /**
     * Interlaced rows come in four passes: every 8th row from 0, every 8th from 4, every 4th from
     * 2, then the odd rows.
     */
    private static final int[] PASS_START = { 0, 4, 2, 1 };
    private static final int[] PASS_STEP = { 8, 8, 4, 2 };

    private InputStream in;
    private int status;
    private int[] globalTable;
    private boolean frameSeen;
    private boolean transparency;
    private int transIndex;
    private int[] argb;
    private int frameWidth;
    private int frameHeight;

    // state of the data sub-block reader used by the LZW decoder
    private byte[] block = new byte[256];
    private int blockLen;
    private int blockPos;
    private boolean dataEnded;
    private int bits;
    private int bitCount;

    /**
     * Reads a whole GIF from the stream and decodes its first frame.
     *
     * @return 0 when the GIF was read, 1 on a format error (bad header, unknown block, corrupt
     *         image data), 2 when the stream failed or ended before the trailer
     */
    public int read(InputStream is) {
        in = is;
        // These are reset on each call, so a frame or table left from an earlier GIF can't leak
        // into this one.
        status = STATUS_OK;
        globalTable = null;
        frameSeen = false;
        transparency = false;
        argb = null;
        try {
            byte[] h = new byte[13];
            readBytes(h, 13);
            if (h[0] != 'G' || h[1] != 'I' || h[2] != 'F' || h[3] != '8'
                    || (h[4] != '7' && h[4] != '9') || h[5] != 'a') {
                status = STATUS_FORMAT_ERROR;
            } else {
                // Bit 7 of the screen descriptor's packed byte flags a global table, and its low
                // three bits give the table's size.
                if ((h[10] & 0x80) != 0) {
                    globalTable = readColorTable(h[10]);
                }
                readBlocks();
            }
        } catch (IOException e) {
            status = STATUS_READ_ERROR;
        } catch (RuntimeException e) {
            status = STATUS_FORMAT_ERROR;
        }
        in = null;
        // A failed read never leaves a partial frame for getImage.
        if (status != STATUS_OK) {
            argb = null;
        }
        return status;
    }

    /** Returns the first frame, or null if there is none. */
    public Image getImage() {
        if (argb == null) {
            return null;
        }
        // Transparent pixels carry alpha 0, so the image is created with alpha processing on.
        return Image.createRGBImage(argb, frameWidth, frameHeight, true);
    }

    private void readBlocks() throws IOException {
        while (true) {
            int code = readByte();
            if (code == 0x3B) {
                return;
            } else if (code == 0x21) {
                int label = readByte();
                int n = readByte();
                // Only a graphic control extension with at least four bytes is parsed: bit 0 of
                // its first byte flags transparency, and its fourth byte is the index. n then
                // holds the next sub-block size, which skipBlocks consumes.
                if (label == 0xF9 && n >= 4) {
                    // graphic control extension: applies to the next image only
                    readBytes(block, n);
                    transparency = (block[0] & 1) != 0;
                    transIndex = block[3] & 0xff;
                    n = readByte();
                }
                skipBlocks(n);
            } else if (code == 0x2C) {
                readImage();
                // A transparent index applies to one image only.
                transparency = false;
            } else {
                // cannot find the trailer any more
                status = STATUS_FORMAT_ERROR;
                return;
            }
        }
    }

    private void readImage() throws IOException {
        readBytes(block, 9);
        // Width and height are little-endian 16-bit values. In the packed byte, bit 7 flags a
        // local table and bit 6 flags interlacing.
        int w = (block[4] & 0xff) | (block[5] & 0xff) << 8;
        int h = (block[6] & 0xff) | (block[7] & 0xff) << 8;
        int packed = block[8];
        int[] table = globalTable;
        if ((packed & 0x80) != 0) {
            table = readColorTable(packed);
        }
        int minSize = readByte();
        // Later frames, or any frame after an error, still have their data skipped, so the trailer
        // can be reached.
        if (frameSeen || status != STATUS_OK) {
            skipBlocks(readByte());
            return;
        }
        frameSeen = true;
        byte[] pix = null;
        int[] out = null;
        // Code sizes outside 1 to 8 are rejected before any buffer is allocated.
        if (minSize >= 1 && minSize <= 8) {
            pix = new byte[w * h];
            out = new int[w * h];
        }
        if (pix == null) {
            // still skip the data so the stream stays in step
            status = STATUS_FORMAT_ERROR;
            skipBlocks(readByte());
            return;
        }
        // The bit reader is reset so leftover bits from an earlier read can't shift the codes.
        blockLen = 0;
        blockPos = 0;
        dataEnded = false;
        bits = 0;
        bitCount = 0;
        if (!decodeLzw(pix, minSize)) {
            status = STATUS_FORMAT_ERROR;
        }
        // Decoding may stop at the end code or at a full buffer before the zero-length terminator,
        // so the rest is skipped. If the terminator was already read, reading again would swallow
        // the next block's introducer.
        if (!dataEnded) {
            skipBlocks(readByte());
        }
        if (status != STATUS_OK || w == 0 || h == 0) {
            return;
        }
        // With no colour table, every index maps to opaque black.
        if (table == null) {
            table = new int[256];
        }
        int row = 0;
        int pass = 0;
        int step = (packed & 0x40) != 0 ? 8 : 1;
        for (int i = 0; i < h; i++) {
            // Using while rather than if skips passes that have no rows. For h = 10: pass 0 writes
            // rows 0 and 8, pass 1 writes row 4, pass 2 writes rows 2 and 6, and pass 3 writes
            // rows 1, 3, 5, 7 and 9.
            while (row >= h) {
                pass++;
                row = PASS_START[pass];
                step = PASS_STEP[pass];
            }
            int src = i * w;
            int dst = row * w;
            for (int x = 0; x < w; x++) {
                int c = pix[src + x] & 0xff;
                out[dst + x] = (transparency && c == transIndex) ? 0 : 0xFF000000 | table[c];
            }
            row += step;
        }
        argb = out;
        frameWidth = w;
        frameHeight = h;
    }

    /** Decodes LZW data into pix; returns false on an invalid code. */
    private boolean decodeLzw(byte[] pix, int minSize) throws IOException {
        // Example: minSize 2 gives clear code 4, end code 5, the first free entry 6 and 3-bit
        // codes.
        int clear = 1 << minSize;
        int end = clear + 1;
        int avail = clear + 2;
        int size = minSize + 1;
        int old = -1;
        int first = 0;
        int p = 0;
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        // stack holds one string reversed, and it needs one byte more than the table for the
        // code-being-defined case.
        byte[] stack = new byte[4097];
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        while (p < pix.length) {
            int code = readCode(size);
            if (code < 0 || code == end) {
                break;
            }
            if (code == clear) {
                avail = clear + 2;
                size = minSize + 1;
                old = -1;
                continue;
            }
            // The first code after a clear must be a literal. It is written directly and seeds old
            // and first.
            if (old == -1) {
                if (code > clear) {
                    return false;
                }
                pix[p++] = suffix[code];
                old = first = code;
                continue;
            }
            // A code above the next free entry can't have been defined yet.
            if (code > avail) {
                return false;
            }
            int cur = code;
            int sp = 0;
            // The code being defined right now decodes as old's string followed by old's first
            // byte.
            if (code == avail) {
                stack[sp++] = (byte) first;
                code = old;
            }
            // Following prefixes back to a root pushes the suffix bytes, so the string pops out in
            // order.
            while (code > end) {
                stack[sp++] = suffix[code];
                code = prefix[code];
            }
            first = code;
            stack[sp++] = (byte) code;
            if (avail < 4096) {
                prefix[avail] = (short) old;
                suffix[avail] = (byte) first;
                avail++;
                // The width grows once the next entry needs another bit, for example 3 to 4 bits
                // when avail reaches 8. It is capped at 12, and a full table stays fixed until a
                // clear code.
                if (avail == (1 << size) && size < 12) {
                    size++;
                }
            }
            old = cur;
            // Output is cut at the pixel count, so excess data can't overrun pix.
            while (sp > 0 && p < pix.length) {
                pix[p++] = stack[--sp];
            }
        }
        // The end code, the terminator and a full buffer all count as success, and any unwritten
        // pixels stay at index 0.
        return true;
    }

    /** Next code from the data sub-blocks, or -1 once the block terminator was read. */
    private int readCode(int size) throws IOException {
        while (bitCount < size) {
            if (blockPos == blockLen) {
                if (dataEnded) {
                    return -1;
                }
                blockLen = readByte();
                blockPos = 0;
                if (blockLen == 0) {
                    dataEnded = true;
                    return -1;
                }
                readBytes(block, blockLen);
            }
            // Each new byte goes above the pending bits, so codes come out least significant bit
            // first, as GIF packs them.
            bits |= (block[blockPos++] & 0xff) << bitCount;
            bitCount += 8;
        }
        int code = bits & ((1 << size) - 1);
        bits >>>= size;
        bitCount -= size;
        return code;
    }

    private int[] readColorTable(int packed) throws IOException {
        // The table holds 2 to the power (low three bits + 1) entries: 7 gives 256, and 0 gives 2.
        int n = 2 << (packed & 7);
        byte[] c = new byte[n * 3];
        readBytes(c, n * 3);
        // The array always has 256 entries, so any 8-bit index resolves, with black for the
        // entries past the file's table.
        int[] table = new int[256];
        for (int i = 0; i < n; i++) {
            table[i] = (c[i * 3] & 0xff) << 16 | (c[i * 3 + 1] & 0xff) << 8 | (c[i * 3 + 2] & 0xff);
        }
        return table;
    }

    /** Skips sub-blocks, n being the size of the first one, up to the 0 terminator. */
    private void skipBlocks(int n) throws IOException {
        while (n != 0) {
            readBytes(block, n);
            n = readByte();
        }
    }

    private int readByte() throws IOException {
        int b = in.read();
        if (b < 0) {
            throw new IOException("GIF truncated");
        }
        return b;
    }

    private void readBytes(byte[] buf, int len) throws IOException {
        int off = 0;
        while (off < len) {
            // read may return fewer bytes than asked, so the loop runs until len bytes have
            // arrived.
            int n = in.read(buf, off, len - off);
            if (n < 0) {
                throw new IOException("GIF truncated");
            }
            off += n;
        }
    }
}
