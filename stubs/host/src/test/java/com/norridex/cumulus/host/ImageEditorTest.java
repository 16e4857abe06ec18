package com.norridex.cumulus.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.norridex.common.utils.ui.swing.widgets.LabeledSlider;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.utils.ImagingPixmap;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JOptionPane;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Image Editor (imagecouch.ejp) as the host runs it: the plug-in manager loads the plug-ins
 * from the EJP folder, the user selects a record with an image and picks menu item 2031. Runs on a
 * copy of the sample data, whose records with an asset have 96x64 images.
 */
public class ImageEditorTest {

    /** Records of the sample catalog with a 96x64 image. */
    private static final int SUNSET = 1, FOREST = 2, HARBOUR = 3;

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static HostFixture host;
    private static ResourceBundle texts;

    @BeforeClass
    public static void startHost() throws Exception {
        System.setProperty("java.util.prefs.userRoot", tmp.newFolder("prefs").getPath());
        host = new HostFixture(tmp.newFolder("run"));
    }

    @AfterClass
    public static void stopHost() {
        host.stop();
    }

    @Test
    public void menu2031OpensTheSelectedImageAndSavesAnEditedCopy() throws Exception {
        Window editor = openEditor(SUNSET);
        assertEquals(96, source(editor).getWidth());

        click(toolButton(editor, "CropAction"));
        List<JSpinner> size = findAll(options(editor), JSpinner.class);
        onEDT(() -> size.get(0).setValue(40));
        onEDT(() -> size.get(1).setValue(30));
        click(button(editor, "imagecouch.generic.apply"));

        BufferedImage saved = ImageIO.read(saveCopy(editor, "copy.png", "PNG"));
        assertEquals(40, saved.getWidth());
        assertEquals(30, saved.getHeight());
        close(editor);
    }

    @Test
    public void menu2031IsEnabledForOneSelectedRecordWithAnAsset() throws Exception {
        MenuItem item = host.application.getMenuBar().findMenuItem(2031);
        host.select(SUNSET);
        assertTrue(item.isActionable());
        host.select(4);
        assertFalse("the record has no asset", item.isActionable());
        host.select(SUNSET, FOREST);
        assertFalse("two records", item.isActionable());
    }

    @Test
    public void eachToolChangesTheImageAsItSays() throws Exception {
        Window editor = openEditor(FOREST);
        ImagingPixmap image = source(editor);
        int topLeft = image.getBufferedImage().getRGB(0, 0);
        click(toolButton(editor, "RotateAction"));
        click(find(editor, JButton.class, "Rotate90CWAction"));
        assertEquals(64, image.getWidth());
        assertEquals("the top left corner turns to the top right", topLeft, image.getBufferedImage().getRGB(63, 0));

        click(toolButton(editor, "ResizeAction"));
        List<JFormattedTextField> size = findAll(options(editor), JFormattedTextField.class);
        onEDT(() -> size.get(0).setValue(32));
        assertEquals("the height keeps the proportions", 48, ((Number) size.get(1).getValue()).intValue());
        click(button(editor, "imagecouch.generic.apply"));
        assertEquals(32, image.getWidth());
        assertEquals(48, image.getHeight());

        double mean = mean(image.getBufferedImage());
        click(toolButton(editor, "BrightnessAction"));
        JSlider brightness = findAll(options(editor), LabeledSlider.class).get(0).getSlider();
        onEDT(() -> brightness.setValue(130));
        click(button(editor, "imagecouch.actions.brightness.livepreview"));
        Object canvas = call(call(editor, "getCanvasContainer"), "getImageCanvas");
        assertTrue("the preview shows it", waitUntil(() -> mean((BufferedImage) call(canvas, "getDisplayImage")) > mean + 30));
        assertEquals("the image changes on Apply only", mean, mean(image.getBufferedImage()), 0.001);
        click(button(editor, "imagecouch.generic.apply"));
        assertTrue("brightness raises the mean", mean(image.getBufferedImage()) > mean + 30);

        double roughness = roughness(image.getBufferedImage());
        click(toolButton(editor, "FilterAction"));
        JSlider radius = findAll(options(editor), LabeledSlider.class).get(0).getSlider();
        onEDT(() -> radius.setValue(40));
        click(button(editor, "imagecouch.generic.apply"));
        assertTrue("the average filter smooths", roughness(image.getBufferedImage()) < roughness * 0.7);
        closeDiscardingChanges(editor);
    }

    @Test
    public void cropSizesAreKeptForTheNextEditor() throws Exception {
        Window editor = openEditor(HARBOUR);
        click(toolButton(editor, "CropAction"));
        later(button(editor, "imagecouch.actions.crop.sizeseditor"));
        Window sizesEditor = host.waitForDialog(texts.getString("imagecouch.actions.crop.sizeseditor.title"));
        for (String size : new String[] {"40x30", "20x10"}) {
            onEDT(() -> findAll(sizesEditor, JTextField.class).get(0).setText(size));
            click(button(sizesEditor, "imagecouch.actions.crop.sizeseditor.action.add"));
        }
        click(button(sizesEditor, "imagecouch.generic.ok"));
        assertTrue(waitUntil(() -> !sizesEditor.isShowing()));
        close(editor);

        editor = openEditor(HARBOUR);
        click(toolButton(editor, "CropAction"));
        JComboBox<?> sizes = findAll(options(editor), JComboBox.class).get(0);
        assertEquals(3, sizes.getItemCount());
        assertEquals("20x10", sizes.getItemAt(1));
        onEDT(() -> sizes.setSelectedItem("40x30"));
        click(button(editor, "imagecouch.generic.apply"));
        assertEquals(40, source(editor).getWidth());
        assertEquals(30, source(editor).getHeight());
        closeDiscardingChanges(editor);
    }

    @Test
    public void aFormatWithoutCompressionSavesAfterTiffWithCompression() throws Exception {
        Window editor = openEditor(SUNSET);
        BufferedImage saved = ImageIO.read(saveCopy(editor, "copy.bmp", "TIFF", "ZIP", "BMP"));
        assertEquals(96, saved.getWidth());
        assertEquals(64, saved.getHeight());
        close(editor);
    }

    private static Window openEditor(int record) throws Exception {
        host.select(record);
        host.pick(2031);
        Window editor = host.waitForWindow(JDialog.class);
        assertTrue("the image is loaded", waitUntil(() -> source(editor) != null));
        return editor;
    }

    // ---- the editor's side ----

    private static ImagingPixmap source(Window editor) throws Exception {
        return (ImagingPixmap) call(call(call(editor, "getCanvasContainer"), "getImageCanvas"), "getSourceImage");
    }

    /** In the save tool, picks the entries with the labels in order, saves a copy in the file through the file chooser. */
    private static File saveCopy(Window editor, String name, String... labels) throws Exception {
        click(toolButton(editor, "SaveAction"));
        Container options = options(editor);
        for (String label : labels) {
            onEDT(() -> choose(options, label));
        }
        File file = new File(tmp.getRoot(), name);
        later(button(editor, "imagecouch.actions.save.save"));
        Window chooserDialog = waitForWindowWith(JFileChooser.class);
        onEDT(() -> {
            JFileChooser chooser = findAll(chooserDialog, JFileChooser.class).get(0);
            chooser.setSelectedFile(file);
            chooser.approveSelection();
        });
        assertTrue("saved", waitUntil(() -> file.isFile() && !chooserDialog.isShowing()));
        onEDT(() -> { });
        return file;
    }

    /** Selects the entry with the label in the showing combo box that has it. */
    private static void choose(Container options, String label) {
        for (JComboBox<?> box : findAll(options, JComboBox.class)) {
            for (int i = 0; i < box.getItemCount(); i++) {
                if (label.equals(String.valueOf(box.getItemAt(i)))) {
                    box.setSelectedIndex(i);
                    return;
                }
            }
        }
        throw new AssertionError("no " + label);
    }

    /** The panel of the current tool: the one holding its Cancel button. */
    private static Container options(Window editor) {
        return button(editor, "imagecouch.generic.cancel").getParent().getParent();
    }

    private static void close(Window editor) throws Exception {
        onEDT(() -> editor.dispatchEvent(new WindowEvent(editor, WindowEvent.WINDOW_CLOSING)));
        assertTrue("the editor closed", waitUntil(() -> !editor.isShowing()));
    }

    /** Closes the editor, answering No when it asks to save the changed image. */
    private static void closeDiscardingChanges(Window editor) throws Exception {
        SwingUtilities.invokeLater(() -> editor.dispatchEvent(new WindowEvent(editor, WindowEvent.WINDOW_CLOSING)));
        Window question = waitForWindowWith(JOptionPane.class);
        onEDT(() -> findAll(question, JOptionPane.class).get(0).setValue(JOptionPane.NO_OPTION));
        assertTrue("the editor closed", waitUntil(() -> !editor.isShowing()));
    }

    /** A button of the editor's tool bar, by the class name of its action. */
    private static AbstractButton toolButton(Window editor, String action) {
        return find(editor, JToggleButton.class, action);
    }

    private static <T extends AbstractButton> T find(Window editor, Class<T> type, String action) {
        for (T button : findAll(editor, type)) {
            if (button.getAction() != null && button.getAction().getClass().getSimpleName().equals(action)) {
                return button;
            }
        }
        throw new AssertionError("no button of " + action);
    }

    /** A button or check box by the plug-in's text of the key (from its bundle in imagecouch.ejp). */
    private static AbstractButton button(Window window, String key) {
        if (texts == null) {
            texts = ResourceBundle.getBundle("imagecouch", Locale.ROOT, window.getClass().getClassLoader());
        }
        for (AbstractButton button : findAll(window, AbstractButton.class)) {
            if (texts.getString(key).equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + texts.getString(key));
    }

    // ---- Swing helpers ----

    /** The showing components of the type under root. */
    private static <T> List<T> findAll(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : root.getComponents()) {
            if (type.isInstance(child) && child.isShowing()) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(findAll((Container) child, type));
            }
        }
        return found;
    }

    /** The showing window that shows a component of the type. */
    private static Window waitForWindowWith(Class<?> type) throws Exception {
        Window[] found = new Window[1];
        assertTrue("a window with a " + type.getSimpleName(), waitUntil(() -> {
            for (Window w : Window.getWindows()) {
                if (w.isShowing() && !findAll(w, type).isEmpty()) {
                    found[0] = w;
                }
            }
            return found[0] != null;
        }));
        onEDT(() -> { });
        return found[0];
    }

    private interface Check {
        boolean holds() throws Exception;
    }

    /** Whether the check holds within 10 s. */
    private static boolean waitUntil(Check check) throws Exception {
        for (int i = 0; i < 200; i++) {
            if (check.holds()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Clicks on the event thread and waits for what the click queued. */
    private static void click(AbstractButton button) throws Exception {
        onEDT(() -> button.doClick());
        onEDT(() -> { });
    }

    /** Clicks without waiting: the click opens a modal dialog. */
    private static void later(AbstractButton button) {
        SwingUtilities.invokeLater(() -> button.doClick());
    }

    private static Object call(Object target, String method) throws Exception {
        return target.getClass().getMethod(method).invoke(target);
    }

    private static <T> T onEDT(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<T>(callable);
        SwingUtilities.invokeLater(task);
        return task.get(20, TimeUnit.SECONDS);
    }

    private static void onEDT(Runnable runnable) throws Exception {
        onEDT(() -> {
            runnable.run();
            return null;
        });
    }

    private static double mean(BufferedImage image) {
        double sum = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                int p = image.getRGB(x, y);
                sum += (p >> 16 & 255) + (p >> 8 & 255) + (p & 255);
            }
        }
        return sum / (3.0 * image.getWidth() * image.getHeight());
    }

    /** The mean difference of the green channel between horizontal neighbours. */
    private static double roughness(BufferedImage image) {
        double sum = 0;
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 1; x < image.getWidth(); x++) {
                sum += Math.abs((image.getRGB(x, y) >> 8 & 255) - (image.getRGB(x - 1, y) >> 8 & 255));
            }
        }
        return sum / (image.getHeight() * (image.getWidth() - 1));
    }
}
