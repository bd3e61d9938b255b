/*
 * Stand-in for JAI (Java Advanced Imaging, javax.media.jai), which no package registry serves.
 * It holds only the call SEWOOImage makes, JAI.create("fileload", path).getAsBufferedImage(), and
 * javax.imageio decodes the file. Compiled with the project for its build and tests, left out of
 * the packaged jar.
 */
package javax.media.jai;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

public final class JAI {

    private JAI() {
    }

    /** Runs the named operation; only "fileload", which reads the image file at path, is here. */
    public static LoadedImage create(String operation, Object path) {
        if (!"fileload".equals(operation)) {
            throw new IllegalArgumentException("Operation not available in this stand-in: " + operation);
        }
        try {
            BufferedImage image = ImageIO.read(new File(path.toString()));
            if (image == null) {
                throw new IllegalArgumentException("Not a readable image: " + path);
            }
            return new LoadedImage(image);
        } catch (IOException e) {
            throw new IllegalArgumentException("Cannot read " + path, e);
        }
    }

    /** The result of create: the decoded image. */
    public static final class LoadedImage {
        private final BufferedImage image;

        LoadedImage(BufferedImage image) {
            this.image = image;
        }

        public BufferedImage getAsBufferedImage() {
            return image;
        }
    }
}
