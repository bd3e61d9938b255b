/*
 * Tests BMP.bitmapHandling on a generated image and on a file that is not an image.
 */
package com.elvomex.jpos;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class BMPTest {

    @Test
    void readsBandsOfColumnBytes(@TempDir Path dir) throws Exception {
        Path file = StandIn.pngFile(dir, 10, 12, 5); // left half black
        int[] size = new int[2];
        int[] bands = new BMP().bitmapHandling(file.toString(), size, false);
        assertArrayEquals(new int[] {10, 12}, size);
        // Width 10 rounds up to 16 columns and height 12 to two bands, so there are 2 × 16 = 32
        // entries; black columns 0 to 4 give 0xff in band one.
        int[] expected = new int[32]; // two bands of 16 columns
        Arrays.fill(expected, 0, 5, 0xff);
        Arrays.fill(expected, 16, 21, 0xf0); // rows 8 to 11, then white padding
        assertArrayEquals(expected, bands);
    }

    @Test
    void unreadableFileThrows(@TempDir Path dir) throws Exception {
        Path file = Files.writeString(dir.resolve("not-an-image.bmp"), "text");
        // ImageIO.read returns null for text, and bitmapHandling turns that into an IOException.
        assertThrows(IOException.class, () -> new BMP().bitmapHandling(file.toString(), new int[2], false));
    }
}
