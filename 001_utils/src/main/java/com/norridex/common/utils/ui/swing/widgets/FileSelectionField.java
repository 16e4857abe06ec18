package com.norridex.common.utils.ui.swing.widgets;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.widgets.filechooser.AbstractFileChooser;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Locale;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

/**
 * A combination of a file chooser and a file text field.
 * It is i18n'able via the internal Java bundle properties and its own like this :
 * <pre>
 * com.norridex.ui.filedialog.createButtonText=&Erstelle Dateiordner</pre>
 * in the client bundle overrides
 * <code>FileChooser.createButtonText=&Create Folder</code>
 * of the Java internal bundle.
 *
 * <p> A virtual property named <code>value</code> used to access the underlying File object.
 */
public class FileSelectionField
    extends AbstractFileChooser {

    /**
     * Fallback bundle, loaded with this class's loader. It is used when no client bundle is given
     * or the client bundle lacks a key.
     */
    static BundleHelper bundleHelperFallback = BundleHelper.getInstance( FileSelectionField.class.getClassLoader(), "javautils");

    /** Prefix for all properties in the locale specific bundle */
    private static final String BUNDLE_PREFIX = "com.norridex.ui.filedialog.";

    /** Prefix for all Java internal properties */
    private static final String INTERNAL_PREFIX = "FileChooser.";

    /** Generic bundle keys */
    private static final String[] GENERIC_BUNDLE_LABELS = {
      "acceptAllFileFilterText",
      "allFilesLabelText",
      "approveOption",
      "byDateText",
      "byNameText",
      "cancelButtonText",
      "cancelButtonToolTipText",
      "chooseButtonText",
      "createButtonText",
      "deleteFileButtonText",
      "detailsViewButtonAccessibleName",
      "detailsViewButtonToolTipText",
      "directoryDescriptionText",
      "fileAttrHeaderText",
      "fileDateHeaderText",
      "fileNameHeaderText",
      "fileNameLabelText",
      "fileSizeHeaderText",
      "filesLabelText",
      "filesOfTypeLabelText",
      "fileTypeHeaderText",
      "foldersLabelText",
      "homeFolderAccessibleName",
      "homeFolderToolTipText",
      "listViewButtonAccessibleName",
      "listViewButtonToolTipText",
      "lookInLabelText",
      "newFolderAccessibleName",
      "newFolderButtonText",
      "newFolderErrorText",
      "newFolderExistsErrorText",
      "newFolderPromptText",
      "newFolderTitleText",
      "newFolderToolTipText",
      "pathLabelText",
      "renameFileButtonText",
      "saveInLabelText",
      "untitledFolderName",
      "untitledFileName",
      "upFolderAccessibleName",
      "upFolderToolTipText",
    };

    /** Internal bundle key Strings */
    private static String[] INTERNAL_BUNDLE_LABELS = null;
    /** User bundle key Strings */
    private static String[] BUNDLE_LABELS = null;

    static {
        // Internal bundle key names
        INTERNAL_BUNDLE_LABELS = new String[ GENERIC_BUNDLE_LABELS.length];
        // Index i here and in BUNDLE_LABELS both derive from GENERIC_BUNDLE_LABELS[i]. The browse
        // action relies on the two arrays staying parallel, for example
        // "FileChooser.cancelButtonText".
        for ( int i = 0; i < GENERIC_BUNDLE_LABELS.length; i++) {
            String label = GENERIC_BUNDLE_LABELS[i];
            INTERNAL_BUNDLE_LABELS[i] = INTERNAL_PREFIX + label;
        }
        // User bundle key names
        BUNDLE_LABELS = new String[ GENERIC_BUNDLE_LABELS.length];
        for ( int i = 0; i < BUNDLE_LABELS.length; i++) {
            String label = GENERIC_BUNDLE_LABELS[i];
            // For example "com.norridex.ui.filedialog.cancelButtonText".
            BUNDLE_LABELS[i] = BUNDLE_PREFIX + label;
        }
    }

    /** User bundle key strings */
    public static final String BUNDLE_DIALOG_TITLE = BUNDLE_PREFIX + "dialogTitle";
    /**
     * "approveOption" is also in the generic list. The same key feeds the UIManager override and
     * the approve button text set explicitly below.
     */
    public static final String BUNDLE_APPROVE_OPTION_TEXT = BUNDLE_PREFIX + "approveOption";

    /** Dialog types */
    public static final int DIALOG_TYPE_OPEN = 1;
    /**
     * Any other value is treated as an open dialog by the browse action.
     */
    public static final int DIALOG_TYPE_SAVE = 2;

    //=====================================================================================================
    // Member Variables
    //=====================================================================================================
    /** Whether to display a file chooser for directories only */
    private boolean directoriesOnly;

    /** The client specific bundle helper */
    private BundleHelper bundleHelper;

    /** The kind of file dialog (open or save) that we will show */
    private int dialogType = DIALOG_TYPE_OPEN;

    /** Optional file filter */
    private FileFilter fileFilter;

    /**
     * Create a field to select a file with the option to disallow file selection.
     * Warning: This is a component which has an editable text field in that you can
     * manually enter a value not complying with the file chooser rules (file does not
     * exists for instance).
     * @param parent parent frame
     * @param file file object
     * @param directoriesOnly if true, directories only.
     * @param bundleHelper specific client bundle for i18n purposes
     */
    public FileSelectionField( JFrame parent, File file, boolean directoriesOnly,
                               BundleHelper bundleHelper) {
        // The cast selects the Component overload.
        this(( Component) parent, file, directoriesOnly, -1, bundleHelper);
    }

    /**
     * Create a field to select a file with the option to disallow file selection.
     * Warning: This is a component which has an editable text field in that you can
     * manually enter a value not complying with the file chooser rules (file does not
     * exists for instance).
     * @param parent parent component
     * @param file file object
     * @param directoriesOnly if true, directories only.
     * @param bundleHelper specific client bundle for i18n purposes
     */
    public FileSelectionField( Component parent, File file, boolean directoriesOnly,
                               BundleHelper bundleHelper) {
        this( parent, file, directoriesOnly, -1, bundleHelper);
    }


    /**
     * Same as {@code FileSelectionField( parent, file, directoriesOnly, bundleHelper)} but with
     * specifying the number of columns.
     * @param parent parent frame
     * @param file file object
     * @param directoriesOnly if true, directories only
     * @param columns number of columns
     * @param bundleHelper specific client bundle for i18n purposes
     */
    public FileSelectionField( JFrame parent, File file, boolean directoriesOnly, int columns,
                               BundleHelper bundleHelper) {
        this(( Component) parent, file, directoriesOnly, columns, bundleHelper, (FileFilter) null);
    }


    /**
     * Same as {@code FileSelectionField( parent, file, directoriesOnly, bundleHelper)} but with
     * specifying the number of columns.
     * @param parent parent component
     * @param file file object
     * @param directoriesOnly if true, directories only
     * @param columns number of columns
     * @param bundleHelper specific client bundle for i18n purposes
     */
    public FileSelectionField( Component parent, File file, boolean directoriesOnly, int columns,
                               BundleHelper bundleHelper) {
        this( parent, file, directoriesOnly, columns, bundleHelper, null);
    }


    /**
     * Same as {@code FileSelectionField( parent, file, directoriesOnly, bundleHelper)} but with
     * specifying the number of columns and a file filter.
     * @param parent parent frame
     * @param file file object
     * @param directoriesOnly if true, directories only
     * @param columns number of columns
     * @param bundleHelper specific client bundle for i18n purposes
     * @param fileFilter the file filter to use
     */
    public FileSelectionField( JFrame parent, File file, boolean directoriesOnly, int columns,
                               BundleHelper bundleHelper, FileFilter fileFilter) {
        // Without the cast this call would resolve to this same constructor, which Java rejects as
        // recursive constructor invocation.
        this(( Component) parent, file, directoriesOnly, columns, bundleHelper, fileFilter);
    }


    /**
     * Same as {@code FileSelectionField( parent, file, directoriesOnly, bundleHelper)} but with
     * specifying the number of columns and a file filter.
     * @param parent parent component
     * @param file file object
     * @param directoriesOnly if true, directories only
     * @param columns number of columns
     * @param bundleHelper specific client bundle for i18n purposes
     * @param fileFilter the file filter to use
     */
    public FileSelectionField( Component parent, File file, boolean directoriesOnly, int columns,
                               BundleHelper bundleHelper, FileFilter fileFilter) {
        // Call super constructor : this creates the edit field
        super( parent, file, (file == null ? "" : file.getAbsolutePath()), columns);
        this.directoriesOnly = directoriesOnly;
        this.bundleHelper = bundleHelper;
        this.fileFilter = fileFilter;
    }


    /**
     * Set the kind of file dialog (open or save) that we will show
     * @param dialogType dialog type, either DIALOG_TYPE_OPEN or DIALOG_TYPE_SAVE
     */
    public void setDialogType( int dialogType) {
        // The value is not checked. Anything other than DIALOG_TYPE_SAVE shows an open dialog.
        this.dialogType = dialogType;
    }


    public File getFile() {
        return ( File) getValue();
    }


    public void setFile( File file) {
        // A null file clears the field to empty text.
        setValue( file, file == null ? "" : file.getAbsolutePath());
    }

    /**
     * Returns the action invoked when the browse button is hit. It localizes the file chooser
     * texts, shows an open or save dialog and takes over the selected file on approval.
     *
     *  @return the action invoked when the browse button is hit
     */
    protected Action getBrowseAction() {
        // The strings are localized on every click and before the JFileChooser is created, because
        // a file chooser reads its texts from UIManager when its UI is installed.
        Action action = new AbstractAction() {
            public void actionPerformed( ActionEvent event) {
                // The default locale is read at click time, so a locale change made after
                // construction is honoured.
                Locale locale = Locale.getDefault();

                String iLabel;
                String bLabel;
                Method getStringMethod;
                String stringFromBundle;

                // Default text taken from UIManager of LAF
                for ( int i = 0; i < INTERNAL_BUNDLE_LABELS.length; i++) {
                    iLabel = INTERNAL_BUNDLE_LABELS[i];
                    bLabel = BUNDLE_LABELS[i];

                    // The client bundle is tried first, with missing keys ignored.
                    stringFromBundle = getResource( bLabel, true);

                    if ( stringFromBundle == null) {
                        // Try UIManager setting for this locale, looked up via reflection
                        try {
                            // The lookup for the given locale is done by reflection. If the call
                            // fails in any way, the catch falls back to the default-locale string.
                            getStringMethod = UIManager.class.getMethod( "getString", new Class[] {String.class, Locale.class} );
                            stringFromBundle = ( String) getStringMethod.invoke( null, new Object[] {iLabel, locale});
                        }
                        catch ( Exception e) {
                            // Working with default locale
                            stringFromBundle = UIManager.getString( iLabel);
                        }
                    }

                    // UIManager.put is global. The text stays in the UIManager defaults and also
                    // applies to file choosers created later elsewhere. When nothing is found, the
                    // existing default is left untouched.
                    if ( stringFromBundle != null) {
                        // Translate !
                        UIManager.put( iLabel, stringFromBundle);
                    }
                }

                // Create a dialog with both : customized text for actual locale and alternate text value when
                // label keys were not found in client bundle
                // so that not empty text can occur even in case of empty label keys
                JFileChooser fc = new JFileChooser( ( File) FileSelectionField.this.getValue());

                // Without a filter the chooser keeps its own default filter.
                if (fileFilter != null) {
                    fc.setFileFilter( fileFilter);
                }

                // Unlike the label lookups, a missing title key is not ignored by the fallback
                // bundle.
                fc.setDialogTitle( getResource( BUNDLE_DIALOG_TITLE, false));

                // Display directories only (e.g. for save into destination field)
                if (directoriesOnly){
                    fc.setFileSelectionMode( JFileChooser.DIRECTORIES_ONLY);
                }

                fc.setApproveButtonText( getResource( BUNDLE_APPROVE_OPTION_TEXT, false));

                int retval;

                switch ( dialogType) {

                    case DIALOG_TYPE_SAVE:
                        retval = fc.showSaveDialog( parent);
                        break;

                    case DIALOG_TYPE_OPEN:
                    default:
                        retval = fc.showOpenDialog( parent);
                        break;

                }

                // Cancel or an error leaves the current file unchanged.
                if ( retval == JFileChooser.APPROVE_OPTION) {
                    setFile( fc.getSelectedFile());
                }
            }
        };
        return action;
    }

    /**
     * The client bundle is always queried with errors ignored. Only the fallback bundle sees the
     * caller's ignoreError, so only it can report a missing key.
     */
    protected String getResource( String key, boolean ignoreError) {
        String result = null;
        // bundleHelper may be null, in which case only the fallback bundle is used.
        if ( bundleHelper != null)
            result = bundleHelper.getStringFromBundle( key, true);
        if ( result == null) {
            result = bundleHelperFallback.getStringFromBundle( key, ignoreError);
        }
        return result;
    }
}
