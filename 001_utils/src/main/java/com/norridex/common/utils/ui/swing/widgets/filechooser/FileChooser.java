package com.norridex.common.utils.ui.swing.widgets.filechooser;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A file field with a browse button that opens a file dialog for opening (the default) or saving.
 * The folder of the last chosen file is remembered per prefsKey in the user preferences, and a
 * dialog opened while the field is empty starts there.
 * <p>
 * The dialog title and approve button text are read from the given bundle, then from the
 * library's bundle, under <code>com.norridex.ui.filedialog.dialogTitle</code> and
 * <code>com.norridex.ui.filedialog.approveOption</code>; where neither has them the file dialog
 * keeps its own.
 */
public class FileChooser extends AbstractFileChooser {

    public enum Mode {
        OPEN, SAVE
    }

    private static final String BUNDLE_DIALOG_TITLE = "com.norridex.ui.filedialog.dialogTitle";
    private static final String BUNDLE_APPROVE_OPTION_TEXT = "com.norridex.ui.filedialog.approveOption";

    private static final BundleHelper bundleHelperFallback = BundleHelper.getInstance(FileChooser.class.getClassLoader(), "javautils");

    private final boolean directoriesOnly;
    private final BundleHelper bundleHelper;
    private final String prefsKey;
    private Mode mode = Mode.OPEN;
    private transient ChangeEvent changeEvent;

    /**
     * @param parent the component the file dialog is shown over
     * @param file the initial file, may be null
     * @param directoriesOnly if true, only directories can be chosen
     * @param bundleHelper the caller's bundle for the dialog texts, may be null
     * @param prefsKey the key under which the last folder is remembered, may be null for none
     */
    public FileChooser(Component parent, File file, boolean directoriesOnly, BundleHelper bundleHelper, String prefsKey) {
        super(parent, file, file == null ? "" : file.getAbsolutePath(), -1);
        this.directoriesOnly = directoriesOnly;
        this.bundleHelper = bundleHelper;
        // Preference keys are limited to 80 characters; the end of a class name is its
        // distinctive part.
        this.prefsKey = prefsKey == null ? null : prefsKey.substring(Math.max(0, prefsKey.length() - Preferences.MAX_KEY_LENGTH));

        addPropertyChangeListener("value", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                fireStateChanged();
            }
        });
    }

    public File getFile() {
        return (File) getValue();
    }

    public void setFile(File file) {
        setValue(file, file == null ? "" : file.getAbsolutePath());
    }

    public void setMode(Mode mode) {
        this.mode = mode == null ? Mode.OPEN : mode;
    }

    /**
     * The listener is told whenever the file changes, whether chosen, typed or set.
     */
    public void addChangeListener(ChangeListener listener) {
        listenerList.add(ChangeListener.class, listener);
    }

    protected void fireStateChanged() {
        Object[] listeners = listenerList.getListenerList();
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }
                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }

    @Override
    protected Action getBrowseAction() {
        return new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                File current = getFile();
                JFileChooser fc = new JFileChooser(current != null ? current : getLastDirectory());
                if (current != null) {
                    fc.setSelectedFile(current);
                }
                if (directoriesOnly) {
                    fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                }
                String title = getResource(BUNDLE_DIALOG_TITLE);
                if (title != null) {
                    fc.setDialogTitle(title);
                }
                String approveText = getResource(BUNDLE_APPROVE_OPTION_TEXT);
                if (approveText != null) {
                    fc.setApproveButtonText(approveText);
                }

                int result = mode == Mode.SAVE ? fc.showSaveDialog(parent) : fc.showOpenDialog(parent);
                if (result == JFileChooser.APPROVE_OPTION && fc.getSelectedFile() != null) {
                    File chosen = fc.getSelectedFile();
                    setFile(chosen);
                    storeLastDirectory(chosen.isDirectory() ? chosen : chosen.getParentFile());
                }
            }
        };
    }

    /**
     * The caller's bundle first, then the library's; null where neither has the key.
     */
    private String getResource(String key) {
        String result = null;
        if (bundleHelper != null) {
            result = bundleHelper.getStringFromBundle(key, true);
        }
        if (result == null) {
            result = bundleHelperFallback.getStringFromBundle(key, true);
        }
        return result;
    }

    private File getLastDirectory() {
        if (prefsKey == null) {
            return null;
        }
        String path = Preferences.userNodeForPackage(FileChooser.class).get(prefsKey, null);
        return path != null && new File(path).isDirectory() ? new File(path) : null;
    }

    private void storeLastDirectory(File directory) {
        if (prefsKey != null && directory != null) {
            Preferences.userNodeForPackage(FileChooser.class).put(prefsKey, directory.getAbsolutePath());
        }
    }
}
