package com.elvomex.jpos;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

/**
 * Reads an image file into the column bytes that ESC * prints, for the Dot profile.
 */
public class BMP {

    /**
     * Puts the image's width and height in dots into size[0] and size[1], and returns one entry
     * per byte: for each band of 8 rows from the top, for each column (the width rounded up to 8),
     * one byte with the band's top dot in bit 0x80. A dot is black (set) when its luminance
     * (30 R + 59 G + 11 B) / 100 is below 128; dots past the image are white.
     */
    public int[] bitmapHandling(String fileName, int[] size, boolean check1) throws IOException {
        BufferedImage image = ImageIO.read(new File(fileName));
        if (image == null) {
            throw new IOException("Not a readable image: " + fileName);
        }
        size[0] = image.getWidth();
        size[1] = image.getHeight();
        int columns = (size[0] + 7) / 8 * 8;
        int[] bands = new int[(size[1] + 7) / 8 * columns];
        for (int y = 0; y < size[1]; y++) {
            for (int x = 0; x < size[0]; x++) {
                int rgb = image.getRGB(x, y);
                int luminance = (30 * ((rgb >> 16) & 0xff) + 59 * ((rgb >> 8) & 0xff) + 11 * (rgb & 0xff)) / 100;
                if (luminance < 128) {
                    bands[y / 8 * columns + x] |= 0x80 >> (y % 8);
                }
            }
        }
        return bands;
    }
}
