package unnamed;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the GIF frame decoder that GifAnimationDrawable uses (its library is not served on Maven
 * Central): reads a GIF's frames (LZW, global/local colour tables, transparency, disposal to background or
 * previous) into full-size bitmaps, with each frame's delay and the loop count.
 */
public class GifDecoder {

    private static class Frame {
        int x, y, w, h, delay, transparent = -1, dispose;
        boolean interlace;
        int[] table;
        byte[] pixels;
    }

    private byte[] data;
    private int pos;
    private int width, height, loopCount = 1;
    private int[] globalTable;
    private final List<Frame> frames = new ArrayList<>();
    private int current = -1;
    private int[] canvas, previous;

    public int read(byte[] bytes) {
        data = bytes;
        pos = 0;
        frames.clear();
        try {
            if (bytes.length < 13 || bytes[0] != 'G' || bytes[1] != 'I' || bytes[2] != 'F') return 1;
            pos = 6;
            width = u16();
            height = u16();
            int flags = u8();
            pos += 2;
            if ((flags & 0x80) != 0) globalTable = table(2 << (flags & 7));
            Frame control = new Frame();
            while (pos < data.length) {
                int block = u8();
                if (block == 0x3B) break;
                if (block == 0x21) {
                    int label = u8();
                    if (label == 0xF9) {
                        u8();
                        int f = u8();
                        control.dispose = (f >> 2) & 7;
                        control.delay = u16() * 10;
                        int t = u8();
                        if ((f & 1) != 0) control.transparent = t;
                        u8();
                    } else if (label == 0xFF) {
                        int n = u8();
                        String id = new String(data, pos, n, "US-ASCII");
                        pos += n;
                        if (id.startsWith("NETSCAPE") && u8() == 3) {
                            u8();
                            loopCount = u16();
                        }
                        skipBlocks();
                    } else {
                        skipBlocks();
                    }
                } else if (block == 0x2C) {
                    Frame frame = control;
                    control = new Frame();
                    frame.x = u16();
                    frame.y = u16();
                    frame.w = u16();
                    frame.h = u16();
                    int f = u8();
                    frame.interlace = (f & 0x40) != 0;
                    frame.table = (f & 0x80) != 0 ? table(2 << (f & 7)) : globalTable;
                    frame.pixels = lzw(frame.w * frame.h);
                    frames.add(frame);
                } else {
                    break;
                }
            }
        } catch (RuntimeException | java.io.UnsupportedEncodingException e) {
            return frames.isEmpty() ? 1 : 0;
        }
        canvas = new int[width * height];
        current = -1;
        return 0;
    }

    public int getFrameCount() {
        return frames.size();
    }

    public int getLoopCount() {
        return loopCount;
    }

    public int getDelay(int n) {
        return n >= 0 && n < frames.size() ? frames.get(n).delay : -1;
    }

    public boolean advance() {
        if (frames.isEmpty()) return false;
        if (current >= 0) {
            Frame last = frames.get(current);
            if (last.dispose == 2) {
                for (int y = last.y; y < Math.min(height, last.y + last.h); y++)
                    for (int x = last.x; x < Math.min(width, last.x + last.w); x++) canvas[y * width + x] = 0;
            } else if (last.dispose == 3 && previous != null) {
                canvas = previous;
            }
        }
        current = (current + 1) % frames.size();
        Frame frame = frames.get(current);
        previous = frame.dispose == 3 ? canvas.clone() : null;
        int[] rows = new int[frame.h];
        if (frame.interlace) {
            int r = 0;
            int[][] passes = {{0, 8}, {4, 8}, {2, 4}, {1, 2}};
            for (int[] p : passes) for (int y = p[0]; y < frame.h; y += p[1]) rows[r++] = y;
        } else {
            for (int y = 0; y < frame.h; y++) rows[y] = y;
        }
        for (int i = 0; i < frame.h; i++) {
            int y = frame.y + rows[i];
            if (y >= height) continue;
            for (int x = 0; x < frame.w && frame.x + x < width; x++) {
                int index = frame.pixels[i * frame.w + x] & 0xFF;
                if (index != frame.transparent && frame.table != null && index < frame.table.length) {
                    canvas[y * width + frame.x + x] = frame.table[index];
                }
            }
        }
        return true;
    }

    public Bitmap getNextFrame() {
        if (current < 0) return null;
        return Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888);
    }

    private int u8() {
        return data[pos++] & 0xFF;
    }

    private int u16() {
        return u8() | (u8() << 8);
    }

    private int[] table(int n) {
        int[] colors = new int[n];
        for (int i = 0; i < n; i++) colors[i] = 0xFF000000 | (u8() << 16) | (u8() << 8) | u8();
        return colors;
    }

    private void skipBlocks() {
        int n;
        while ((n = u8()) > 0) pos += n;
    }

    private byte[] lzw(int count) {
        int minSize = u8();
        java.io.ByteArrayOutputStream packed = new java.io.ByteArrayOutputStream();
        int n;
        while ((n = u8()) > 0) {
            packed.write(data, pos, n);
            pos += n;
        }
        byte[] in = packed.toByteArray();
        byte[] out = new byte[count];
        int clear = 1 << minSize, end = clear + 1;
        int[] prefix = new int[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        int size = minSize + 1, next = end + 1, old = -1, first = 0, bits = 0, datum = 0, o = 0, i = 0;
        for (int c = 0; c < clear; c++) suffix[c] = (byte) c;
        while (o < count) {
            while (bits < size && i < in.length) {
                datum |= (in[i++] & 0xFF) << bits;
                bits += 8;
            }
            if (bits < size) break;
            int code = datum & ((1 << size) - 1);
            datum >>= size;
            bits -= size;
            if (code == clear) {
                size = minSize + 1;
                next = end + 1;
                old = -1;
                continue;
            }
            if (code == end) break;
            if (old == -1) {
                out[o++] = suffix[code];
                old = first = code;
                continue;
            }
            int in0 = code, top = 0;
            if (code >= next) {
                stack[top++] = (byte) first;
                code = old;
            }
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xFF;
            stack[top++] = (byte) first;
            if (next < 4096) {
                prefix[next] = old;
                suffix[next] = (byte) first;
                next++;
                if (next == (1 << size) && size < 12) size++;
            }
            old = in0;
            while (top > 0 && o < count) out[o++] = stack[--top];
        }
        return out;
    }
}
