// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import javax.imageio.ImageIO;

/** A picture value: encoded image bytes (any format javax.imageio reads). */
public class Pixmap {

    /** Encoded image bytes. */
    private final byte[] data;

    public Pixmap(byte[] data) {
        this.data = data;
    }

    private BufferedImage image() {
        try {
            BufferedImage image = data != null ? ImageIO.read(new ByteArrayInputStream(data)) : null;
            if (image == null) {
                throw new CumulusException("The picture is no image the stand-in can read");
            }
            return image;
        } catch (IOException e) {
            throw new CumulusException("Cannot read the picture: " + e.getMessage(), e);
        }
    }

    /** The picture as JPEG bytes. */
    public byte[] getAsJPEG() {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(Asset.scaled(image(), 1, true), "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new CumulusException("Cannot make a JPEG of the picture: " + e.getMessage(), e);
        }
    }

    /**
     * The picture as a temporary JPEG file no larger than maxSize x maxSize pixels (never enlarged); returns the
     * file's path. The other two numbers are not used.
     */
    public String getAsJPEG(CumulusSession cumulusSession, int maxSize, int unused1, int unused2) {
        BufferedImage image = image();
        double factor = maxSize > 0 ? Math.min(1, (double) maxSize / Math.max(image.getWidth(), image.getHeight())) : 1;
        try {
            File file = File.createTempFile("pixmap", ".jpg");
            file.deleteOnExit();
            ImageIO.write(Asset.scaled(image, factor, true), "jpg", file);
            return file.getAbsolutePath();
        } catch (IOException e) {
            throw new CumulusException("Cannot write the picture: " + e.getMessage(), e);
        }
    }
}
