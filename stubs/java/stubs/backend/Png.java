/*
 * Part of the backend stand-in (see BackendServer): writes the PNG images it serves, a solid
 * placeholder per image name and the captcha's digits (drawn as seven-segment figures).
 */
package stubs.backend;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Builds PNG images in memory: solid fills a pixel array with one colour, and digits draws each
 * character as lit seven-segment rectangles on a light ground. Both pass the array to encode,
 * which deflates filter-0 RGB rows into one IDAT chunk between IHDR and IEND, each chunk closed by
 * a CRC32 over its type and data.
 */
final class Png {
    /** Segments a..g (bit 0..6) lit for each digit. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    private Png() {
    }

    static byte[] solid(int width, int height, int rgb) throws IOException {
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, rgb);
        return encode(width, height, pixels);
    }

    /** Dark digits on a light ground, 24 x 40 pixels each. */
    static byte[] digits(String text) throws IOException {
        int width = 24 * text.length() + 8;
        int height = 48;
        int[] pixels = new int[width * height];
        java.util.Arrays.fill(pixels, 0xF2F2F2);
        for (int i = 0; i < text.length(); i++) {
            int lit = SEGMENTS[text.charAt(i) - '0'];
            int x = 8 + 24 * i;
            // a, b, c, d, e, f, g as rectangles: x, y, w, h inside a 16 x 32 figure
            int[][] boxes = {{2, 0, 12, 3}, {13, 2, 3, 13}, {13, 17, 3, 13}, {2, 29, 12, 3},
                    {0, 17, 3, 13}, {0, 2, 3, 13}, {2, 15, 12, 3}};
            for (int s = 0; s < 7; s++) {
                if ((lit & (1 << s)) != 0) {
                    fill(pixels, width, x + boxes[s][0], 8 + boxes[s][1], boxes[s][2], boxes[s][3], 0x203A60);
                }
            }
        }
        return encode(width, height, pixels);
    }

    private static void fill(int[] pixels, int width, int x, int y, int w, int h, int rgb) {
        for (int row = y; row < y + h; row++) {
            for (int col = x; col < x + w; col++) {
                pixels[row * width + col] = rgb;
            }
        }
    }

    private static byte[] encode(int width, int height, int[] pixels) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + width * 3];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    int rgb = pixels[y * width + x];
                    row[1 + 3 * x] = (byte) (rgb >> 16);
                    row[2 + 3 * x] = (byte) (rgb >> 8);
                    row[3 + 3 * x] = (byte) rgb;
                }
                deflater.write(row);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(png);
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream headerOut = new DataOutputStream(header);
        headerOut.writeInt(width);
        headerOut.writeInt(height);
        headerOut.write(new byte[]{8, 2, 0, 0, 0});
        chunk(out, "IHDR", header.toByteArray());
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes("US-ASCII");
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }
}
