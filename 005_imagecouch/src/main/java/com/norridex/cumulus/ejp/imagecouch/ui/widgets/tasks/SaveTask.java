/*
 * Builds a Swing panel where the user picks an output format, color space, compression and JPEG
 * quality, then writes the canvas's source image to a file they choose. Selecting a format
 * rebuilds the color space and compression lists from that format's tables and shows or hides the
 * compression and quality rows. The last format, color space and compression are kept as IDs in
 * user preferences and restored the next time a panel is built. The Save button proposes a file
 * name with the format's suffix in a file chooser shared by all instances, asks before
 * overwriting, and reports the outcome through setToolCompleted. Static wrappers pair each
 * ImagingPixmap value with a bundle label, and maps keyed by ID turn stored integers back into
 * those wrappers.
 */
package com.norridex.cumulus.ejp.imagecouch.ui.widgets.tasks;

import com.norridex.common.utils.generic.Preferences;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.ejp.imagecouch.ui.ImageCouch;
import com.norridex.cumulus.utils.ImagingPixmap;
import com.norridex.cumulus.utils.Str;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

/**
 * Each getPanel call builds fresh combos and listeners, while the file chooser, wrappers and
 * lookup maps are static and shared by every panel.
 */
public class SaveTask implements Task {
    // ** Statics
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(SaveTask.class.getClassLoader(), "imagecouch");

    /**
     * Keys into the preferences node; each stored value is the getID() of an ImagingPixmap format,
     * compression or color space, looked up again through FORMATS, COMPRESSIONS or COLORSPACE.
     */
    private static final String PREFS_KEY_FORMAT = "Format";
    private static final String PREFS_KEY_COMPRESSION = "Compression";
    private static final String PREFS_KEY_COLOR_SPACE = "ColorSpace";

    // ** Members
    private Preferences prefs = null;

    // ** Used to keep last active file to propose as default
    private static JFileChooser fileChooser = null;

    // ** Constructor
    public SaveTask () {
        // The node is chosen by SaveTask's package, so every instance reads and writes the same
        // stored choices.
        prefs = Preferences.userNodeForPackage(SaveTask.class);
    }

    public JPanel getPanel (final ImageCouch imageCouch) {
        JPanel savePanel = new JPanel(new GridBagLayout());

        int row = 0;

        // ** Format
        savePanel.add(new JLabel(bundleHelper.getStringFromBundle("imagecouch.actions.save.format")), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, 0, new Insets(5, 0, 0, 0), 0, 0));
        // Items are Format wrappers, shown through their toString label; the order here is the
        // order in the list.
        final JComboBox formatChooser = new JComboBox(new Object[] { FORMAT_BMP, FORMAT_GIF, FORMAT_JPEG, FORMAT_PCX, FORMAT_PDF, FORMAT_PNG, FORMAT_SCITEX_CT,
                FORMAT_TIFF });
        // A combo built from an array starts with its first item selected, so clearing it makes
        // the setSelectedItem at the end of setup a real change that fires the format listener and
        // fills the dependent combos.
        formatChooser.setSelectedIndex(-1);
        savePanel.add(formatChooser, new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5, 10,
                0, 0), 0, 0));

        // ** Colorspace
        savePanel.add(new JLabel(bundleHelper.getStringFromBundle("imagecouch.actions.save.colorspace")), new GridBagConstraints(0, row, 1, 1, 0.0, 0.0,
                GridBagConstraints.WEST, 0, new Insets(5, 0, 0, 0), 0, 0));
        // Starts empty; the format listener replaces its model each time a format is selected.
        final JComboBox colorspaceChooser = new JComboBox();
        savePanel.add(colorspaceChooser, new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,
                10, 0, 0), 0, 0));

        // Only SELECTED events are acted on, so the DESELECTED half of each change is ignored.
        colorspaceChooser.addItemListener(new ItemListener() {
            public void itemStateChanged (final ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    ColorSpace colorSpace = (ColorSpace) colorspaceChooser.getSelectedItem();
                    if (colorSpace != null) {
                        // Remembers the choice for the next panel; this also runs when the format
                        // listener reselects a color space programmatically.
                        prefs.putInt(PREFS_KEY_COLOR_SPACE, colorSpace.getColorSpace().getID());
                    }
                }
            }
        });

        // ** JPeg quality
        final JLabel jpegQualityLabel = new JLabel(bundleHelper.getStringFromBundle("imagecouch.actions.save.jpegquality"));
        savePanel.add(jpegQualityLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 0, new Insets(5, 0, 0, 0), 0, 0));
        final JComboBox jpegQualityChooser = new JComboBox(new Object[] {
                bundleHelper.getStringFromBundle("imagecouch.actions.save.jpegquality.1"), bundleHelper.getStringFromBundle("imagecouch.actions.save.jpegquality.2"),
                bundleHelper.getStringFromBundle("imagecouch.actions.save.jpegquality.3"), bundleHelper.getStringFromBundle("imagecouch.actions.save.jpegquality.4"),
                bundleHelper.getStringFromBundle("imagecouch.actions.save.jpegquality.5"), bundleHelper.getStringFromBundle("imagecouch.actions.save.jpegquality.6"),
                bundleHelper.getStringFromBundle("imagecouch.actions.save.jpegquality.7"), bundleHelper.getStringFromBundle("imagecouch.actions.save.jpegquality.8"),
                bundleHelper.getStringFromBundle("imagecouch.actions.save.jpegquality.9"), bundleHelper.getStringFromBundle("imagecouch.actions.save.jpegquality.10") });
        // Index 7 is the eighth of ten entries; the save passes index + 1, so the default quality
        // is 8 on a 1 to 10 scale.
        jpegQualityChooser.setSelectedIndex(7);
        savePanel.add(jpegQualityChooser, new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(5,
                10, 0, 0), 0, 0));
        // Hidden until a format whose isSupportsJPEGQuality is true is selected.
        jpegQualityChooser.setVisible(false);

        // ** Compression
        final JLabel compressionLabel = new JLabel(bundleHelper.getStringFromBundle("imagecouch.actions.save.compression"));
        savePanel.add(compressionLabel, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, 0, new Insets(5, 0, 0, 0), 0, 0));
        // Starts empty and hidden; it only gets a model when the selected format lists
        // compressions.
        final JComboBox compressionChooser = new JComboBox();
        savePanel.add(compressionChooser, new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL,
                new Insets(5, 10, 0, 0), 0, 0));

        compressionChooser.addItemListener(new ItemListener() {
            public void itemStateChanged (final ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    Compression compression = (Compression) compressionChooser.getSelectedItem();
                    if (compression != null) {
                        // Stores the compression ID so a later panel can fall back to it when no
                        // compression is already selected.
                        prefs.putInt(PREFS_KEY_COMPRESSION, compression.getCompression().getID());
                    }
                }
            }
        });

        compressionChooser.setVisible(false);

        // ** Formats choosed -> update color spaces, compression and JPeg quality
        formatChooser.addItemListener(new ItemListener() {
            // Keeps the color space, compression and quality rows consistent with the chosen
            // format and records the format in preferences.
            public void itemStateChanged (final ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    // The listener acts only on SELECTED, so a format is always selected here and
                    // format is not null.
                    Format format = (Format) formatChooser.getSelectedItem();

                    // ** Colorspace
                    ColorSpace[] spaces = format.getSupportedColorSpaces();
                    // Read before the model is swapped, because setModel replaces the list and
                    // with it the current selection.
                    ColorSpace colorSpace = (ColorSpace) colorspaceChooser.getSelectedItem();
                    colorspaceChooser.setModel(new DefaultComboBoxModel(spaces));
                    // The previous color space wins if the new list contains it; otherwise the
                    // stored preference is used, falling back to the first supported space and to
                    // RGB only when the list is empty. A non-editable combo ignores an item its
                    // list lacks and keeps the new model's first entry, so going from TIFF with
                    // RGBA to JPEG leaves GRAY selected.
                    colorspaceChooser.setSelectedItem(colorSpace != null ? colorSpace : COLORSPACE.get(prefs.getInt(PREFS_KEY_COLOR_SPACE, spaces != null
                            && spaces.length > 0 ? spaces[0].getColorSpace().getID() : COLOR_SPACE_RGB.getColorSpace().getID())));

                    // ** Compression
                    Compression[] supportedCompressions = format.getSupportedCompressions();
                    // Captured before the model changes so the same compression can be reselected
                    // when the new format also lists it.
                    Compression oldCompression = (Compression) compressionChooser.getSelectedItem();
                    // Formats built without compressions carry an empty array rather than null, so
                    // for those this is false and the row is hidden.
                    boolean compressionSupported = supportedCompressions != null && supportedCompressions.length > 0;
                    compressionChooser.setVisible(compressionSupported);
                    compressionLabel.setVisible(compressionSupported);
                    // The visibility set just above is true only when supportedCompressions has at
                    // least one element, so indexing [0] below cannot go out of bounds.
                    if (compressionChooser.isVisible()) {
                        compressionChooser.setModel(new DefaultComboBoxModel(supportedCompressions));
                        if (oldCompression != null) {
                            // ** Keep the current compression
                            compressionChooser.setSelectedItem(oldCompression);
                        } else {
                            // Compression has no equals, so reselection matches by identity; this
                            // works because every format shares the same static Compression
                            // constants.
                            compressionChooser.setSelectedItem(COMPRESSIONS.get(prefs.getInt(PREFS_KEY_COMPRESSION, supportedCompressions[0].getCompression().getID())));
                        }
                    }

                    // ** JPeg quality
                    jpegQualityChooser.setVisible(format.isSupportsJPEGQuality());
                    // Label and combo are toggled together, so the quality row appears only for
                    // formats that accept a quality setting.
                    jpegQualityLabel.setVisible(format.isSupportsJPEGQuality());

                    // Stored only after the dependent combos are updated, so the saved format
                    // always comes from a completed selection.
                    prefs.putInt(PREFS_KEY_FORMAT, format.getFormat().getID());
                }
            }
        });
        // Restores the last format, defaulting to PNG. A stored ID missing from FORMATS yields
        // null, which selects nothing and fires no event, so the dependent combos stay empty.
        formatChooser.setSelectedItem(FORMATS.get(prefs.getInt(PREFS_KEY_FORMAT, ImagingPixmap.Format.PNG.getID())));

        // ** Buttons
        JButton applyButton = new JButton(bundleHelper.getStringFromBundle("imagecouch.actions.save.save"));
        // Proposes a file name, asks for the target file, confirms any overwrite, writes the image
        // and reports the resulting state to imageCouch.
        applyButton.addActionListener(new ActionListener() {
            public void actionPerformed (final ActionEvent e) {

                // ** Did the user save the file ?
                boolean saved = false;

                // ** Create the file chooser if needed (used only to choose the name)
                if (fileChooser == null) {
                    // Created once and kept in a static field, so the last directory and file
                    // carry over between saves and between panels.
                    fileChooser = new JFileChooser();
                }

                // ** Update the old suffix with the new one
                File currentFilename = fileChooser.getSelectedFile();
                final Format format = (Format) formatChooser.getSelectedItem();
                if (!Str.isEmpty(currentFilename)) {
                    // For a previous file /out/a.png and an item named photo.tif with suffix x,
                    // the proposal is /out/photo.x.
                    fileChooser.setSelectedFile(updateFilenameExtension(new File(currentFilename.getParent(), imageCouch.getItem().toString()), format.getFileSuffix()));
                } else {
                    fileChooser.setSelectedFile(updateFilenameExtension(new File(imageCouch.getItem().toString()), format.getFileSuffix()));
                }

                // ** Filter on file type
                fileChooser.setFileFilter(new FileFilter() {
                    @Override
                    public boolean accept (File file) {
                        // Directories stay visible for navigation; files must end in a dot plus
                        // the suffix, and endsWith is case-sensitive.
                        return file.isDirectory() || file.getName().endsWith('.' + format.getFileSuffix());
                    }

                    @Override
                    public String getDescription () {
                        return format.getFormatLabel();
                    }
                });

                // imageCouch is passed as the dialog parent, so the dialog is modal and centred on
                // it.
                if (fileChooser.showSaveDialog(imageCouch) == JFileChooser.APPROVE_OPTION) {
                    File selectedFile = fileChooser.getSelectedFile();
                    // The short-circuit asks only when the file already exists; answering No,
                    // Cancel or closing the dialog skips the write and leaves saved false.
                    if (!selectedFile.exists() || JOptionPane.showConfirmDialog(null, bundleHelper.getStringFromBundle("imagecouch.actions.save.overwrite.file.label", new Object[] {
                            selectedFile.getAbsolutePath() })) == JOptionPane.YES_OPTION) {
                        ImagingPixmap imagingPixmap = imageCouch.getCanvasContainer().getImageCanvas().getSourceImage();
                        Compression compression = (Compression) compressionChooser.getSelectedItem();
                        ImagingPixmap.Format formatToSave = ((Format) formatChooser.getSelectedItem()).getFormat();
                        // Compression falls back to NONE when nothing is selected; the quality
                        // argument is index + 1, giving 1 to 10, or -1 when the format takes no
                        // quality setting.
                        imagingPixmap.save(selectedFile, formatToSave, ((ColorSpace) colorspaceChooser.getSelectedItem()).getColorSpace(),
                                compression != null ? compression.getCompression() : ImagingPixmap.Compression.NONE,
                                ((Format) formatChooser.getSelectedItem()).isSupportsJPEGQuality() ? jpegQualityChooser.getSelectedIndex() + 1 : -1, false, -1);

                        // Reached only after save returns normally.
                        saved = true;
                    }
                }
                // UNCHANGED tells imageCouch the image now matches a file; DONT_KNOW covers a
                // cancelled dialog or a declined overwrite.
                imageCouch.setToolCompleted(saved ? ImageCouch.ImageState.UNCHANGED : ImageCouch.ImageState.DONT_KNOW);
            }
        });
        JButton cancelButton = new JButton(bundleHelper.getStringFromBundle("imagecouch.generic.cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed (final ActionEvent e) {
                // Leaves without writing, reporting the same DONT_KNOW state as a cancelled save
                // dialog.
                imageCouch.setToolCompleted(ImageCouch.ImageState.DONT_KNOW);
            }
        });
        JPanel buttons = ComponentHelper.createButtonGroup(new JButton[]{ applyButton, cancelButton });
        // The button group spans both grid columns and is aligned to the right edge of the panel.
        savePanel.add(buttons, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.EAST, 0,
                new Insets(10, 10, 0, 0), 0, 0));

        return savePanel;
    }

    /**
     * Replaces a short trailing extension with fileSuffix, or appends it. A dot counts only if it
     * comes after the last separator and at most four characters follow it: /out/photo.tif becomes
     * /out/photo.x, /out/archive.backup becomes /out/archive.backup.x, and /a.b/report becomes
     * /a.b/report.x. getAbsolutePath resolves a relative name against the working directory.
     */
    private File updateFilenameExtension (final File file, final String fileSuffix) {

        File result = file;
        if (!Str.isEmpty(file)) {
            String newFilename = file.getAbsolutePath();

            int lastDotIdx = newFilename.lastIndexOf('.');
            if (lastDotIdx > newFilename.lastIndexOf(File.separatorChar) && newFilename.length() - lastDotIdx <= 5) {
                newFilename = newFilename.substring(0, lastDotIdx);
            }

            newFilename = newFilename + '.' + fileSuffix;
            result = new File(newFilename);
        }

        return result;
    }

    /**
     * Holds nothing to release; the panel's listeners and combos go away with the panel.
     */
    public void unload (final ImageCouch imageCouch) {
    }

    // ** Color spaces
    private static final ColorSpace COLOR_SPACE_RGB = new ColorSpace(ImagingPixmap.ColorSpace.RGB, bundleHelper.getStringFromBundle("imagecouch.actions.save.colorspace.rgb"));
    /**
     * These wrappers are declared after bundleHelper, which static initialization runs first in
     * textual order, so their labels resolve.
     */
    private static final ColorSpace COLOR_SPACE_RGBA = new ColorSpace(ImagingPixmap.ColorSpace.RGBA, bundleHelper.getStringFromBundle("imagecouch.actions.save.colorspace.rgba"));
    private static final ColorSpace COLOR_SPACE_GRAY = new ColorSpace(ImagingPixmap.ColorSpace.GRAYSCALE, bundleHelper.getStringFromBundle("imagecouch.actions.save.colorspace.grayscale"));
    private static final ColorSpace COLOR_SPACE_CMYK = new ColorSpace(ImagingPixmap.ColorSpace.CMYK, bundleHelper.getStringFromBundle("imagecouch.actions.save.colorspace.cmyk"));

    /**
     * Maps ImagingPixmap color space IDs to the wrappers shown in the combo; an ID not in the map
     * gives null.
     */
    private static final Map<Integer, ColorSpace> COLORSPACE = new HashMap<Integer, ColorSpace>();
    static {
        COLORSPACE.put(ImagingPixmap.ColorSpace.RGB.getID(), COLOR_SPACE_RGB);
        COLORSPACE.put(ImagingPixmap.ColorSpace.RGBA.getID(), COLOR_SPACE_RGBA);
        COLORSPACE.put(ImagingPixmap.ColorSpace.GRAYSCALE.getID(), COLOR_SPACE_GRAY);
        COLORSPACE.put(ImagingPixmap.ColorSpace.CMYK.getID(), COLOR_SPACE_CMYK);
    }

    // ** Compressions
    private static class Compression {
        /**
         * Pairs an ImagingPixmap compression with its display label; without an equals override,
         * two wrappers are equal only if they are the same object.
         */
        private ImagingPixmap.Compression compression = null;
        private String label = null;

        public Compression (final ImagingPixmap.Compression compression, final String label) {
            this.compression = compression;
            this.label = label;
        }

        public ImagingPixmap.Compression getCompression () {
            return compression;
        }

        public String getLabel () {
            return label;
        }

        /**
         * The combo shows the label through toString.
         */
        @Override
        public String toString () {
            return label;
        }
    }

    /**
     * The FORMAT_* arrays refer to these constants, so they must stay declared before the formats
     * or the arrays would hold null.
     */
    private static final Compression COMPRESSION_NONE = new Compression(ImagingPixmap.Compression.NONE, bundleHelper.getStringFromBundle("imagecouch.actions.save.compression.none"));
    private static final Compression COMPRESSION_FLATE = new Compression(ImagingPixmap.Compression.FLATE, bundleHelper.getStringFromBundle("imagecouch.actions.save.compression.zip"));
    private static final Compression COMPRESSION_JPEG = new Compression(ImagingPixmap.Compression.JPEG, bundleHelper.getStringFromBundle("imagecouch.actions.save.compression.jpeg"));
    private static final Compression COMPRESSION_RLE = new Compression(ImagingPixmap.Compression.RLE, bundleHelper.getStringFromBundle("imagecouch.actions.save.compression.rle"));

    /**
     * Turns a stored compression ID back into its shared wrapper, so the combo can match it by
     * identity.
     */
    private static final Map<Integer, Compression> COMPRESSIONS = new HashMap<Integer, Compression>();
    static {
        COMPRESSIONS.put(ImagingPixmap.Compression.NONE.getID(), COMPRESSION_NONE);
        COMPRESSIONS.put(ImagingPixmap.Compression.FLATE.getID(), COMPRESSION_FLATE);
        COMPRESSIONS.put(ImagingPixmap.Compression.JPEG.getID(), COMPRESSION_JPEG);
        COMPRESSIONS.put(ImagingPixmap.Compression.RLE.getID(), COMPRESSION_RLE);
    }

    // ** Colorspace
    private static class ColorSpace {
        private ImagingPixmap.ColorSpace colorSpace = null;
        private String label = null;

        public ColorSpace (final ImagingPixmap.ColorSpace colorSpace, final String label) {
            this.colorSpace = colorSpace;
            this.label = label;
        }

        public ImagingPixmap.ColorSpace getColorSpace () {
            return colorSpace;
        }

        public String getLabel () {
            return label;
        }

        @Override
        public boolean equals (Object o) {
            if (this == o) {
                return true;
            }
            if ((o == null) || (getClass() != o.getClass())) {
                return false;
            }

            ColorSpace that = (ColorSpace) o;

            return (colorSpace == that.colorSpace);
        }

        @Override
        public int hashCode () {
            return colorSpace.hashCode();
        }

        @Override
        public String toString () {
            return label;
        }
    }

    // ** Formats
    private static class Format {
        private ImagingPixmap.Format format = null;
        private String formatLabel = null;
        private ColorSpace[] supportedColorSpaces = null;
        private Compression[] supportedCompressions = null;
        private boolean supportsJPEGQuality = false;

        private String fileSuffix = null;

        public Format (final ImagingPixmap.Format format, final String formatLabel, final ColorSpace[] supportedColorSpaces, String fileSuffix) {
            // Formats without compressions get an empty array rather than null, and JPEG quality
            // off.
            this(format, formatLabel, supportedColorSpaces, new Compression[] { }, false, fileSuffix);
        }

        public Format (final ImagingPixmap.Format format, final String formatLabel, final ColorSpace[] supportedColorSpaces, final Compression[] supportedCompressions, String fileSuffix) {
            this(format, formatLabel, supportedColorSpaces, supportedCompressions, false, fileSuffix);
        }

        /**
         * Used for formats that accept a quality level but no compression choice, as JPEG and PDF
         * do here.
         */
        public Format (final ImagingPixmap.Format format, final String formatLabel, final ColorSpace[] supportedColorSpaces, boolean supportsJPEGQuality, String fileSuffix) {
            this(format, formatLabel, supportedColorSpaces, new Compression[] { }, supportsJPEGQuality, fileSuffix);
        }

        public Format (final ImagingPixmap.Format format, final String formatLabel, final ColorSpace[] supportedColorSpaces, final Compression[] supportedCompressions, boolean supportsJPEGQuality, String fileSuffix) {
            this.format = format;
            this.formatLabel = formatLabel;
            this.supportedColorSpaces = supportedColorSpaces;
            this.supportedCompressions = supportedCompressions;
            this.supportsJPEGQuality = supportsJPEGQuality;
            this.fileSuffix = fileSuffix;
        }

        public ImagingPixmap.Format getFormat () {
            return format;
        }

        public String getFormatLabel () {
            return formatLabel;
        }

        public String getFileSuffix() {
            return fileSuffix;
        }

        public ColorSpace[] getSupportedColorSpaces () {
            return supportedColorSpaces;
        }

        public Compression[] getSupportedCompressions () {
            return supportedCompressions;
        }

        public boolean isSupportsJPEGQuality () {
            return supportsJPEGQuality;
        }

        @Override
        public String toString () {
            return formatLabel;
        }
    }

    /**
     * Each format lists the color spaces offered for it; those built with a compression array,
     * which here is only TIFF, get a visible compression row.
     */
    private static final Format FORMAT_JPEG = new Format(ImagingPixmap.Format.JPEG, bundleHelper.getStringFromBundle("imagecouch.actions.save.format.jpg.label"), new ColorSpace[] {
            COLOR_SPACE_GRAY, COLOR_SPACE_RGB, COLOR_SPACE_CMYK }, true, bundleHelper.getStringFromBundle("imagecouch.actions.save.format.jpg.suffix"));
    private static final Format FORMAT_PNG = new Format(ImagingPixmap.Format.PNG, bundleHelper.getStringFromBundle("imagecouch.actions.save.format.png.label"), new ColorSpace[] {
            COLOR_SPACE_GRAY, COLOR_SPACE_RGB, COLOR_SPACE_RGBA }, bundleHelper.getStringFromBundle("imagecouch.actions.save.format.png.suffix"));
    private static final Format FORMAT_TIFF = new Format(ImagingPixmap.Format.TIFF, bundleHelper.getStringFromBundle("imagecouch.actions.save.format.tif.label"), new ColorSpace[] {
            COLOR_SPACE_GRAY, COLOR_SPACE_RGB, COLOR_SPACE_RGBA, COLOR_SPACE_CMYK }, new Compression[] { COMPRESSION_NONE, COMPRESSION_FLATE }, bundleHelper.getStringFromBundle("imagecouch.actions.save.format.tif.suffix"));
    private static final Format FORMAT_PDF = new Format(ImagingPixmap.Format.PDF, bundleHelper.getStringFromBundle("imagecouch.actions.save.format.pdf.label"), new ColorSpace[] {
            COLOR_SPACE_GRAY, COLOR_SPACE_RGB, COLOR_SPACE_CMYK }, true, bundleHelper.getStringFromBundle("imagecouch.actions.save.format.pdf.suffix"));
    private static final Format FORMAT_SCITEX_CT = new Format(ImagingPixmap.Format.SCT, bundleHelper.getStringFromBundle("imagecouch.actions.save.format.sct.label"), new ColorSpace[] { COLOR_SPACE_GRAY, COLOR_SPACE_RGB, COLOR_SPACE_CMYK }, bundleHelper.getStringFromBundle("imagecouch.actions.save.format.sct.suffix"));
    private static final Format FORMAT_BMP = new Format(ImagingPixmap.Format.BMP, bundleHelper.getStringFromBundle("imagecouch.actions.save.format.bmp.label"), new ColorSpace[] { COLOR_SPACE_GRAY, COLOR_SPACE_RGB }, bundleHelper.getStringFromBundle("imagecouch.actions.save.format.bmp.suffix"));
    private static final Format FORMAT_PCX = new Format(ImagingPixmap.Format.PCX, bundleHelper.getStringFromBundle("imagecouch.actions.save.format.pcx.label"), new ColorSpace[] { COLOR_SPACE_GRAY, COLOR_SPACE_RGB }, bundleHelper.getStringFromBundle("imagecouch.actions.save.format.pcx.suffix"));
    private static final Format FORMAT_GIF = new Format(ImagingPixmap.Format.GIF, bundleHelper.getStringFromBundle("imagecouch.actions.save.format.gif.label"), new ColorSpace[] { COLOR_SPACE_GRAY, COLOR_SPACE_RGB, COLOR_SPACE_RGBA }, bundleHelper.getStringFromBundle("imagecouch.actions.save.format.gif.suffix"));

    /**
     * Maps ImagingPixmap format IDs to wrappers, so the stored format preference can be turned
     * back into a combo item.
     */
    private static final Map<Integer, Format> FORMATS = new HashMap<Integer, Format>();
    static {
        FORMATS.put(ImagingPixmap.Format.BMP.getID(), FORMAT_BMP);
        FORMATS.put(ImagingPixmap.Format.GIF.getID(), FORMAT_GIF);
        FORMATS.put(ImagingPixmap.Format.JPEG.getID(), FORMAT_JPEG);
        FORMATS.put(ImagingPixmap.Format.PCX.getID(), FORMAT_PCX);
        FORMATS.put(ImagingPixmap.Format.PDF.getID(), FORMAT_PDF);
        FORMATS.put(ImagingPixmap.Format.PNG.getID(), FORMAT_PNG);
        FORMATS.put(ImagingPixmap.Format.SCT.getID(), FORMAT_SCITEX_CT);
        FORMATS.put(ImagingPixmap.Format.TIFF.getID(), FORMAT_TIFF);
    }
}
