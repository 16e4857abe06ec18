// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.utils;

import com.norridex.cumulus.Item;
import java.awt.image.BufferedImage;
import java.io.File;

public class ImagingPixmap {

    public void adjustBrightnessContrast(double d, double d2, boolean b) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void adjustBrightnessContrast(double d, double d2, boolean b, BufferedImage bufferedImage) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void adjustColors(double[] doubleArray) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void adjustColors(double[] doubleArray, BufferedImage bufferedImage) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void adjustGamma(double d, boolean b) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void adjustGamma(double d, boolean b, BufferedImage bufferedImage) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void filter(ImagingPixmap.Filter filter, double d, double d2) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void filter(ImagingPixmap.Filter filter, double d, double d2, BufferedImage bufferedImage) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void flip(ImagingPixmap.FlipDirection flipDirection) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public BufferedImage getBufferedImage() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public int getColorDepth() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public ImagingPixmap.ColorSpace getColorSpace() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public static String getColorSpaceName(ImagingPixmap.ColorSpace colorSpace) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public int getHeight() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public static ImagingPixmap getPixmap(Item item) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public int getWidth() {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void rotate(ImagingPixmap.RotateAngle rotateAngle) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void save(File file, ImagingPixmap.Format format, ImagingPixmap.ColorSpace colorSpace, ImagingPixmap.Compression compression, int i, boolean b, int i2) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void scale(int i, int i2) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public void crop(int i, int i2, int i3, int i4) {
        throw new UnsupportedOperationException("stand-in: TODO");
    }

    public enum ColorSpace {

        LINEART(0),
        Lab(1),
        CMYK(2),
        RGBA(3),
        RGB(4),
        GRAYA(5),
        GRAYSCALE(6);

        private final int id;

        ColorSpace(int id) {
            this.id = id;
        }

        public int getID() {
            return id;
        }
    }

    public enum Compression {

        FLATE(0),
        JPEG(1),
        NONE(2),
        RLE(3);

        private final int id;

        Compression(int id) {
            this.id = id;
        }

        public int getID() {
            return id;
        }
    }

    public enum Filter {

        AVERAGE,
        MEDIAN,
        GAUSS,
        SHARP,
        UNSHARP,
        ADD_NOISE;
    }

    public enum FlipDirection {

        HORIZONTAL,
        VERTICAL;
    }

    public enum Format {

        PNG(0),
        JPEG(1),
        TIFF(2),
        PDF(3),
        SCT(4),
        BMP(5),
        PCX(6),
        GIF(7);

        private final int id;

        Format(int id) {
            this.id = id;
        }

        public int getID() {
            return id;
        }
    }

    public enum RotateAngle {

        CW_180,
        CW_270,
        CW_90;
    }
}
