// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.utils;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Iterator;
import java.util.Random;
import java.util.zip.DeflaterOutputStream;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * An editable image of 8 bits per channel, held as int ARGB pixels. The operations change it in
 * place; the forms with a BufferedImage leave it as it is and draw the result into that image of
 * the same size (a preview). Grayscale images keep red = green = blue.
 */
public class ImagingPixmap {

    private BufferedImage image;
    private ColorSpace colorSpace;

    private ImagingPixmap(BufferedImage image, ColorSpace colorSpace) {
        this.image = image;
        this.colorSpace = colorSpace;
    }

    /** The image of the record's asset file, read with javax.imageio. */
    public static ImagingPixmap getPixmap(Item item) {
        File file = new File(item.getAssetReferenceValue(GUID.UID_REC_ASSET_REFERENCE).getPart(0).getDisplayString());
        BufferedImage read;
        try {
            read = ImageIO.read(file);
        } catch (IOException e) {
            throw new CumulusException("Cannot read the asset " + file + ": " + e.getMessage(), e);
        }
        if (read == null) {
            throw new CumulusException("No image reader for the asset " + file);
        }
        boolean alpha = read.getColorModel().hasAlpha();
        boolean gray = read.getColorModel().getColorSpace().getType() == java.awt.color.ColorSpace.TYPE_GRAY;
        int w = read.getWidth(), h = read.getHeight();
        BufferedImage image = new BufferedImage(w, h, alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        if (gray) {
            // the gray samples as they are (the JDK's gray colour space would lighten them)
            Raster raster = read.getRaster();
            int max = (1 << read.getColorModel().getComponentSize(0)) - 1;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int v = raster.getSample(x, y, 0) * 255 / max;
                    int a = alpha ? raster.getSample(x, y, 1) * 255 / max : 255;
                    image.setRGB(x, y, a << 24 | v << 16 | v << 8 | v);
                }
            }
        } else {
            image.setRGB(0, 0, w, h, read.getRGB(0, 0, w, h, null, 0, w), 0, w);
        }
        return new ImagingPixmap(image, gray ? (alpha ? ColorSpace.GRAYA : ColorSpace.GRAYSCALE) : (alpha ? ColorSpace.RGBA : ColorSpace.RGB));
    }

    /** A copy of the image, RGB or ARGB; changing it leaves the pixmap as it is. */
    public BufferedImage getBufferedImage() {
        return copy(image.getType(), image.getWidth(), image.getHeight(), pixels());
    }

    public int getWidth() {
        return image.getWidth();
    }

    public int getHeight() {
        return image.getHeight();
    }

    public ImagingPixmap.ColorSpace getColorSpace() {
        return colorSpace;
    }

    /** Bits per channel. */
    public int getColorDepth() {
        return 8;
    }

    public static String getColorSpaceName(ImagingPixmap.ColorSpace colorSpace) {
        return colorSpace == null ? "" : colorSpace.label;
    }

    // ---- tone and colour: one lookup table per channel (red, green, blue) ----

    /** Both in -1..1: out = (in - 128) * (1 + contrast) + 128 + 255 * brightness. */
    public void adjustBrightnessContrast(double brightness, double contrast, boolean preserveColors) {
        adjustBrightnessContrast(brightness, contrast, preserveColors, null);
    }

    public void adjustBrightnessContrast(double brightness, double contrast, boolean preserveColors, BufferedImage preview) {
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            table[i] = clamp((i - 128) * (1 + contrast) + 128 + 255 * brightness);
        }
        lookup(new int[][] {table, table, table}, preserveColors, preview);
    }

    /** gamma in 0..5 (1 = unchanged): out = 255 * (in / 255) ^ (1 / gamma). */
    public void adjustGamma(double gamma, boolean preserveColors) {
        adjustGamma(gamma, preserveColors, null);
    }

    public void adjustGamma(double gamma, boolean preserveColors, BufferedImage preview) {
        double g = Math.max(gamma, 0.01);
        int[] table = new int[256];
        for (int i = 0; i < 256; i++) {
            table[i] = clamp(255 * Math.pow(i / 255.0, 1 / g));
        }
        lookup(new int[][] {table, table, table}, preserveColors, preview);
    }

    /**
     * One factor in -1..1 per channel of the colour space (one for gray, red/green/blue for RGB):
     * above 0 the channel goes that far towards full, below 0 towards none.
     */
    public void adjustColors(double[] factors) {
        adjustColors(factors, null);
    }

    public void adjustColors(double[] factors, BufferedImage preview) {
        int[][] tables = new int[3][256];
        for (int c = 0; c < 3; c++) {
            double f = factors[Math.min(c, factors.length - 1)];
            for (int i = 0; i < 256; i++) {
                tables[c][i] = clamp(i + f * (f > 0 ? 255 - i : i));
            }
        }
        lookup(tables, false, preview);
    }

    /** preserve: the table changes the luminance only, each channel moves by the same amount. */
    private void lookup(int[][] tables, boolean preserve, BufferedImage target) {
        int[] px = pixels();
        for (int i = 0; i < px.length; i++) {
            int p = px[i], r = p >> 16 & 255, g = p >> 8 & 255, b = p & 255;
            if (preserve) {
                int y = (299 * r + 587 * g + 114 * b) / 1000, delta = tables[0][y] - y;
                px[i] = argb(p, r + delta, g + delta, b + delta);
            } else {
                px[i] = argb(p, tables[0][r], tables[1][g], tables[2][b]);
            }
        }
        store(px, target);
    }

    // ---- filters ----

    /**
     * radius in pixels (0.5..100), strength 0..1. AVERAGE: box blur; MEDIAN: median of the square
     * window; GAUSS: gaussian blur with sigma = radius; SHARP and UNSHARP: add 2 * strength times
     * the difference to the box or the gaussian blur; ADD_NOISE: adds uniform noise of up to
     * strength * 128.
     */
    public void filter(ImagingPixmap.Filter filter, double radius, double strength) {
        filter(filter, radius, strength, null);
    }

    public void filter(ImagingPixmap.Filter filter, double radius, double strength, BufferedImage preview) {
        int w = getWidth(), h = getHeight(), r = Math.max(1, (int) Math.round(radius));
        int[] px = pixels(), out = new int[px.length];
        switch (filter) {
            case AVERAGE:
                out = blur(px, w, h, box(r));
                break;
            case GAUSS:
                out = blur(px, w, h, gaussKernel(radius));
                break;
            case SHARP:
                out = sharpen(px, blur(px, w, h, box(r)), 2 * strength);
                break;
            case UNSHARP:
                out = sharpen(px, blur(px, w, h, gaussKernel(radius)), 2 * strength);
                break;
            case MEDIAN:
                int[][] window = new int[3][(2 * r + 1) * (2 * r + 1)];
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int n = 0;
                        for (int v = y - r; v <= y + r; v++) {
                            for (int u = x - r; u <= x + r; u++) {
                                int q = px[clampTo(v, h) * w + clampTo(u, w)];
                                window[0][n] = q >> 16 & 255;
                                window[1][n] = q >> 8 & 255;
                                window[2][n++] = q & 255;
                            }
                        }
                        for (int[] c : window) {
                            Arrays.sort(c);
                        }
                        out[y * w + x] = argb(px[y * w + x], window[0][n / 2], window[1][n / 2], window[2][n / 2]);
                    }
                }
                break;
            case ADD_NOISE:
                Random random = new Random();
                boolean gray = colorSpace == ColorSpace.GRAYSCALE || colorSpace == ColorSpace.GRAYA;
                for (int i = 0; i < px.length; i++) {
                    int p = px[i], n0 = noise(random, strength), n1 = gray ? n0 : noise(random, strength), n2 = gray ? n0 : noise(random, strength);
                    out[i] = argb(p, (p >> 16 & 255) + n0, (p >> 8 & 255) + n1, (p & 255) + n2);
                }
                break;
            default:
                throw new CumulusException("The stand-in has no filter " + filter);
        }
        store(out, preview);
    }

    private static int noise(Random random, double strength) {
        return (int) Math.round((random.nextDouble() * 2 - 1) * strength * 128);
    }

    private static float[] box(int r) {
        float[] kernel = new float[2 * r + 1];
        Arrays.fill(kernel, 1f / kernel.length);
        return kernel;
    }

    private static float[] gaussKernel(double sigma) {
        sigma = Math.max(sigma, 0.3);
        int r = (int) Math.ceil(3 * sigma);
        float[] kernel = new float[2 * r + 1];
        float sum = 0;
        for (int i = -r; i <= r; i++) {
            kernel[i + r] = (float) Math.exp(-i * i / (2 * sigma * sigma));
            sum += kernel[i + r];
        }
        for (int i = 0; i < kernel.length; i++) {
            kernel[i] /= sum;
        }
        return kernel;
    }

    /** The kernel applied across, then down; pixels past the edges repeat the edge. */
    private static int[] blur(int[] px, int w, int h, float[] kernel) {
        return convolve(convolve(px, w, h, kernel, 1, w), h, w, kernel, w, 1);
    }

    /** Along lines of n pixels (step apart), `lines` lines (lineStep apart). */
    private static int[] convolve(int[] px, int n, int lines, float[] kernel, int step, int lineStep) {
        int[] out = new int[px.length];
        int r = kernel.length / 2;
        for (int l = 0; l < lines; l++) {
            for (int i = 0; i < n; i++) {
                float red = 0, green = 0, blue = 0;
                for (int k = -r; k <= r; k++) {
                    int q = px[l * lineStep + clampTo(i + k, n) * step];
                    red += kernel[k + r] * (q >> 16 & 255);
                    green += kernel[k + r] * (q >> 8 & 255);
                    blue += kernel[k + r] * (q & 255);
                }
                int at = l * lineStep + i * step;
                out[at] = argb(px[at], Math.round(red), Math.round(green), Math.round(blue));
            }
        }
        return out;
    }

    /** px + amount * (px - smooth), channel by channel. */
    private static int[] sharpen(int[] px, int[] smooth, double amount) {
        int[] out = new int[px.length];
        for (int i = 0; i < px.length; i++) {
            int[] c = new int[3];
            for (int s = 16, k = 0; s >= 0; s -= 8, k++) {
                int v = px[i] >> s & 255;
                c[k] = clamp(v + amount * (v - (smooth[i] >> s & 255)));
            }
            out[i] = argb(px[i], c[0], c[1], c[2]);
        }
        return out;
    }

    // ---- geometry ----

    public void rotate(ImagingPixmap.RotateAngle angle) {
        int w = getWidth(), h = getHeight(), turns = angle == RotateAngle.CW_90 ? 1 : angle == RotateAngle.CW_180 ? 2 : 3;
        int[] px = pixels(), out = new int[px.length];
        int nw = turns == 2 ? w : h, nh = turns == 2 ? h : w;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int at = turns == 1 ? x * nw + (h - 1 - y) : turns == 2 ? (h - 1 - y) * nw + (w - 1 - x) : (w - 1 - x) * nw + y;
                out[at] = px[y * w + x];
            }
        }
        image = copy(image.getType(), nw, nh, out);
    }

    public void flip(ImagingPixmap.FlipDirection direction) {
        int w = getWidth(), h = getHeight();
        int[] px = pixels(), out = new int[px.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                out[y * w + x] = direction == FlipDirection.HORIZONTAL ? px[y * w + (w - 1 - x)] : px[(h - 1 - y) * w + x];
            }
        }
        image = copy(image.getType(), w, h, out);
    }

    /** Resamples to width x height pixels (bicubic). */
    public void scale(int width, int height) {
        if (width < 1 || height < 1) {
            throw new CumulusException("Invalid image size " + width + "x" + height);
        }
        BufferedImage scaled = new BufferedImage(width, height, image.getType());
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        image = scaled;
    }

    /** Keeps the width x height pixels at (x, y), cut to the image. */
    public void crop(int x, int y, int width, int height) {
        java.awt.Rectangle area = new java.awt.Rectangle(x, y, width, height).intersection(new java.awt.Rectangle(getWidth(), getHeight()));
        if (area.isEmpty()) {
            throw new CumulusException("The crop area " + x + "," + y + " " + width + "x" + height + " is outside the image");
        }
        image = copy(image.getType(), area.width, area.height, image.getRGB(area.x, area.y, area.width, area.height, null, 0, area.width));
    }

    // ---- saving ----

    /**
     * Writes the image in the format and colour space; jpegQuality 1..10 (else 8) for JPEG.
     * Compression: TIFF only (NONE, FLATE, JPEG, RLE = PackBits). PNG, JPEG, TIFF, BMP and GIF go
     * through javax.imageio; PCX and PDF (one page, the image at 72 dpi) are written here; the
     * stand-in writes no Scitex CT. The last two arguments (passed false and -1) are not used.
     */
    public void save(File file, ImagingPixmap.Format format, ImagingPixmap.ColorSpace colorSpace, ImagingPixmap.Compression compression, int jpegQuality, boolean flag, int value) {
        BufferedImage out = convert(colorSpace);
        try {
            if (format == Format.PCX || format == Format.PDF) {
                OutputStream stream = new FileOutputStream(file);
                try {
                    if (format == Format.PCX) {
                        writePcx(out, stream);
                    } else {
                        writePdf(out, stream);
                    }
                } finally {
                    stream.close();
                }
                return;
            }
            if (format == Format.SCT) {
                throw new CumulusException("The stand-in cannot write Scitex CT files");
            }
            Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(format.imageIOName);
            ImageWriter writer = writers.hasNext() ? writers.next() : null;
            if (writer == null || !writer.getOriginatingProvider().canEncodeImage(out)) {
                throw new CumulusException("Cannot write " + format + " in " + colorSpace);
            }
            ImageWriteParam param = writer.getDefaultWriteParam();
            if (format == Format.JPEG) {
                param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                param.setCompressionQuality(jpegQuality >= 1 && jpegQuality <= 10 ? jpegQuality / 10f : 0.8f);
            } else if (format == Format.TIFF) {
                if (compression == null || compression == Compression.NONE) {
                    param.setCompressionMode(ImageWriteParam.MODE_DISABLED);
                } else {
                    param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
                    param.setCompressionType(compression == Compression.FLATE ? "Deflate" : compression == Compression.JPEG ? "JPEG" : "PackBits");
                }
            }
            file.delete();
            ImageOutputStream stream = ImageIO.createImageOutputStream(file);
            try {
                writer.setOutput(stream);
                writer.write(null, new IIOImage(out, null, null), param);
            } finally {
                writer.dispose();
                stream.close();
            }
        } catch (IOException e) {
            throw new CumulusException("Cannot write " + file + ": " + e.getMessage(), e);
        }
    }

    /** The image in 8-bit gray, RGB, ARGB or CMYK (a plain conversion, without a profile). */
    private BufferedImage convert(ColorSpace target) {
        int w = getWidth(), h = getHeight();
        int[] px = pixels();
        if (target == ColorSpace.RGB || target == ColorSpace.RGBA) {
            return copy(target == ColorSpace.RGB ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB, w, h, px);
        }
        BufferedImage out;
        if (target == ColorSpace.GRAYSCALE) {
            out = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_GRAY);
        } else if (target == ColorSpace.CMYK) {
            ComponentColorModel model = new ComponentColorModel(new Cmyk(), false, false, Transparency.OPAQUE, DataBuffer.TYPE_BYTE);
            out = new BufferedImage(model, model.createCompatibleWritableRaster(w, h), false, null);
        } else {
            throw new CumulusException("The stand-in cannot write the colour space " + target);
        }
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int p = px[y * w + x], r = p >> 16 & 255, g = p >> 8 & 255, b = p & 255;
                if (target == ColorSpace.GRAYSCALE) {
                    out.getRaster().setSample(x, y, 0, (299 * r + 587 * g + 114 * b) / 1000);
                } else {
                    int max = Math.max(r, Math.max(g, b));
                    int[] cmyk = max == 0 ? new int[] {0, 0, 0, 255}
                            : new int[] {255 * (max - r) / max, 255 * (max - g) / max, 255 * (max - b) / max, 255 - max};
                    out.getRaster().setPixel(x, y, cmyk);
                }
            }
        }
        return out;
    }

    /** PCX version 5, run-length encoded: 1 plane and a gray palette, or 3 planes (RGB). */
    private static void writePcx(BufferedImage out, OutputStream stream) throws IOException {
        int w = out.getWidth(), h = out.getHeight(), planes = out.getRaster().getNumBands(), line = w + (w & 1);
        ByteBuffer header = ByteBuffer.allocate(128).order(ByteOrder.LITTLE_ENDIAN);
        header.put(new byte[] {10, 5, 1, 8}).putShort((short) 0).putShort((short) 0).putShort((short) (w - 1)).putShort((short) (h - 1))
                .putShort((short) 72).putShort((short) 72);
        header.position(65);
        header.put((byte) planes).putShort((short) line).putShort((short) (planes == 1 ? 2 : 1));
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(header.array());
        int[] samples = new int[line];
        for (int y = 0; y < h; y++) {
            for (int band = 0; band < planes; band++) {
                out.getRaster().getSamples(0, y, w, 1, band, samples);
                for (int x = 0; x < line;) {
                    int run = 1;
                    while (x + run < line && run < 63 && samples[x + run] == samples[x]) {
                        run++;
                    }
                    if (run > 1 || samples[x] >= 0xC0) {
                        data.write(0xC0 | run);
                    }
                    data.write(samples[x]);
                    x += run;
                }
            }
        }
        if (planes == 1) {
            data.write(12);
            for (int v = 0; v < 256; v++) {
                data.write(new byte[] {(byte) v, (byte) v, (byte) v});
            }
        }
        data.writeTo(stream);
    }

    /** A one-page PDF showing the image at 72 dpi, its samples deflated. */
    private static void writePdf(BufferedImage out, OutputStream stream) throws IOException {
        int w = out.getWidth(), h = out.getHeight(), bands = out.getRaster().getNumBands();
        ByteArrayOutputStream samples = new ByteArrayOutputStream();
        DeflaterOutputStream deflater = new DeflaterOutputStream(samples);
        for (int s : out.getRaster().getPixels(0, 0, w, h, (int[]) null)) {
            deflater.write(s);
        }
        deflater.close();
        String content = "q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q";
        String[] objects = {
            "<</Type/Catalog/Pages 2 0 R>>",
            "<</Type/Pages/Kids[3 0 R]/Count 1>>",
            "<</Type/Page/Parent 2 0 R/MediaBox[0 0 " + w + " " + h + "]/Resources<</XObject<</Im0 4 0 R>>>>/Contents 5 0 R>>",
            "<</Type/XObject/Subtype/Image/Width " + w + "/Height " + h + "/ColorSpace/" + (bands == 1 ? "DeviceGray" : bands == 4 ? "DeviceCMYK" : "DeviceRGB")
                + "/BitsPerComponent 8/Filter/FlateDecode/Length " + samples.size() + ">>stream\n",
            "<</Length " + content.length() + ">>stream\n" + content + "\nendstream"};
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        pdf.write("%PDF-1.4\n".getBytes(StandardCharsets.US_ASCII));
        int[] offsets = new int[objects.length];
        for (int k = 0; k < objects.length; k++) {
            offsets[k] = pdf.size();
            pdf.write(((k + 1) + " 0 obj\n" + objects[k]).getBytes(StandardCharsets.US_ASCII));
            if (k == 3) {
                samples.writeTo(pdf);
                pdf.write("\nendstream".getBytes(StandardCharsets.US_ASCII));
            }
            pdf.write("\nendobj\n".getBytes(StandardCharsets.US_ASCII));
        }
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            xref.append(String.format("%010d 00000 n \n", offset));
        }
        int start = pdf.size();
        xref.append("trailer\n<</Size ").append(objects.length + 1).append("/Root 1 0 R>>\nstartxref\n").append(start).append("\n%%EOF\n");
        pdf.write(xref.toString().getBytes(StandardCharsets.US_ASCII));
        pdf.writeTo(stream);
    }

    /** CMYK without a profile: c = 1 - r etc. with the black taken out. */
    private static class Cmyk extends java.awt.color.ColorSpace {
        private static final long serialVersionUID = 1L;
        private static final java.awt.color.ColorSpace SRGB = getInstance(CS_sRGB);

        Cmyk() {
            super(TYPE_CMYK, 4);
        }

        public float[] toRGB(float[] v) {
            return new float[] {(1 - v[0]) * (1 - v[3]), (1 - v[1]) * (1 - v[3]), (1 - v[2]) * (1 - v[3])};
        }

        public float[] fromRGB(float[] v) {
            float max = Math.max(v[0], Math.max(v[1], v[2]));
            return max == 0 ? new float[] {0, 0, 0, 1} : new float[] {(max - v[0]) / max, (max - v[1]) / max, (max - v[2]) / max, 1 - max};
        }

        public float[] toCIEXYZ(float[] v) {
            return SRGB.toCIEXYZ(toRGB(v));
        }

        public float[] fromCIEXYZ(float[] v) {
            return fromRGB(SRGB.fromCIEXYZ(v));
        }
    }

    // ---- pixels ----

    private int[] pixels() {
        return image.getRGB(0, 0, getWidth(), getHeight(), null, 0, getWidth());
    }

    /** Into the target (a preview), else into the pixmap. */
    private void store(int[] px, BufferedImage target) {
        (target != null ? target : image).setRGB(0, 0, getWidth(), getHeight(), px, 0, getWidth());
    }

    private static BufferedImage copy(int type, int w, int h, int[] px) {
        BufferedImage copy = new BufferedImage(w, h, type);
        copy.setRGB(0, 0, w, h, px, 0, w);
        return copy;
    }

    /** The pixel p with new red, green and blue (each cut to 0..255), its alpha kept. */
    private static int argb(int p, int r, int g, int b) {
        return p & 0xFF000000 | clamp(r) << 16 | clamp(g) << 8 | clamp(b);
    }

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }

    private static int clampTo(int index, int size) {
        return Math.max(0, Math.min(size - 1, index));
    }

    public enum ColorSpace {
        LINEART(0, "Line Art"), Lab(1, "Lab"), CMYK(2, "CMYK"), RGBA(3, "RGBA"), RGB(4, "RGB"), GRAYA(5, "Grayscale+Alpha"), GRAYSCALE(6, "Grayscale");

        private final int id;
        private final String label;

        ColorSpace(int id, String label) {
            this.id = id;
            this.label = label;
        }

        public int getID() {
            return id;
        }
    }

    public enum Compression {
        FLATE(0), JPEG(1), NONE(2), RLE(3);

        private final int id;

        Compression(int id) {
            this.id = id;
        }

        public int getID() {
            return id;
        }
    }

    public enum Filter { AVERAGE, MEDIAN, GAUSS, SHARP, UNSHARP, ADD_NOISE }

    public enum FlipDirection { HORIZONTAL, VERTICAL }

    /** With the javax.imageio format name of the formats written through it. */
    public enum Format {
        PNG(0, "png"), JPEG(1, "jpeg"), TIFF(2, "tiff"), PDF(3, null), SCT(4, null), BMP(5, "bmp"), PCX(6, null), GIF(7, "gif");

        private final int id;
        private final String imageIOName;

        Format(int id, String imageIOName) {
            this.id = id;
            this.imageIOName = imageIOName;
        }

        public int getID() {
            return id;
        }
    }

    public enum RotateAngle { CW_180, CW_270, CW_90 }
}
