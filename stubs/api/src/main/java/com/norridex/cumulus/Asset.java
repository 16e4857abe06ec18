// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;

/** An asset on disk: a file, or a folder as the target of a conversion (Item.convertAsset). */
public class Asset {

    /** Paths handed out by getAsPathOrXMLAssetReference, so that an asset action can find its asset again. */
    private static final Map<String, File> REFERENCES = new LinkedHashMap<>();

    private final CumulusSession cumulusSession;
    private final File file;

    public Asset(CumulusSession cumulusSession, File file) {
        this.cumulusSession = cumulusSession;
        this.file = file;
    }

    /** Deletes the asset's file. */
    public void deleteAsset() {
        if (file != null && file.isFile() && !file.delete()) {
            throw new CumulusException("Cannot delete the asset " + file);
        }
    }

    public File getAsFile() {
        return file;
    }

    /** The asset's absolute path. */
    public String getAsPathOrXMLAssetReference() {
        String path = file.getAbsolutePath();
        synchronized (REFERENCES) {
            REFERENCES.put(path, file.getAbsoluteFile());
        }
        return path;
    }

    /** The file of a reference handed out before that occurs in the text (the longest match), null if none. */
    static File referencedIn(String text) {
        if (text == null) {
            return null;
        }
        File found = null;
        synchronized (REFERENCES) {
            for (Map.Entry<String, File> entry : REFERENCES.entrySet()) {
                if (text.contains(entry.getKey()) && entry.getValue().isFile()
                        && (found == null || entry.getKey().length() > found.getAbsolutePath().length())) {
                    found = entry.getValue();
                }
            }
        }
        return found;
    }

    static File copyInto(File source, File folder) {
        try {
            String name = source.getName();
            int dot = name.lastIndexOf('.');
            File target = File.createTempFile("asset", dot >= 0 ? name.substring(dot) : ".dat", folder);
            Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return target;
        } catch (IOException e) {
            throw new CumulusException("Cannot copy the asset " + source + ": " + e.getMessage(), e);
        }
    }

    /**
     * The source image converted by "KEY=VALUE" parameters: FORMAT (JPEG or PNG; default JPEG),
     * Scale (largest side in pixels), EnlargeImage (1 allows enlarging). A new file in the folder.
     */
    static File convertImage(File source, File folder, String parameters) {
        Map<String, String> options = new LinkedHashMap<>();
        if (parameters != null) {
            for (String token : parameters.trim().split("\\s+")) {
                int equals = token.indexOf('=');
                if (equals > 0) {
                    options.put(token.substring(0, equals).toUpperCase(Locale.ROOT), token.substring(equals + 1));
                }
            }
        }
        BufferedImage image;
        try {
            image = ImageIO.read(source);
        } catch (IOException e) {
            throw new CumulusException("Cannot read the asset " + source + ": " + e.getMessage(), e);
        }
        if (image == null) {
            throw new CumulusException("The asset " + source + " is no image the stand-in can read");
        }
        boolean png = "PNG".equalsIgnoreCase(options.get("FORMAT"));
        double factor = 1;
        if (options.containsKey("SCALE")) {
            try {
                factor = Double.parseDouble(options.get("SCALE")) / Math.max(image.getWidth(), image.getHeight());
            } catch (NumberFormatException e) {
                throw new CumulusException("Bad Scale in \"" + parameters + "\"");
            }
            if (!"1".equals(options.get("ENLARGEIMAGE"))) {
                factor = Math.min(factor, 1);
            }
        }
        BufferedImage result = scaled(image, factor, !png);
        try {
            File target = File.createTempFile("asset", png ? ".png" : ".jpg", folder);
            ImageIO.write(result, png ? "png" : "jpg", target);
            return target;
        } catch (IOException e) {
            throw new CumulusException("Cannot write the converted asset: " + e.getMessage(), e);
        }
    }

    /** The image scaled by factor, as RGB (rgb) or ARGB. */
    static BufferedImage scaled(BufferedImage image, double factor, boolean rgb) {
        int width = Math.max(1, (int) Math.round(image.getWidth() * factor));
        int height = Math.max(1, (int) Math.round(image.getHeight() * factor));
        BufferedImage result = new BufferedImage(width, height, rgb ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = result.createGraphics();
        try {
            graphics.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
            if (rgb) {
                graphics.setColor(java.awt.Color.WHITE);
                graphics.fillRect(0, 0, width, height);
            }
            graphics.drawImage(image, 0, 0, width, height, null);
        } finally {
            graphics.dispose();
        }
        return result;
    }

    @Override
    public String toString() {
        return String.valueOf(file);
    }
}
