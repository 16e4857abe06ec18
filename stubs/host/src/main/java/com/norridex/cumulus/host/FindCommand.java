// Stand-in of the host program (the host cannot be had): the plainest find window, which has the
// Query Editor plug-in edit a condition and shows the condition's display text.
package com.norridex.cumulus.host;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.MultiItemCollection;
import com.norridex.cumulus.ejp.EJPManager;
import com.norridex.cumulus.prefs.QueryCondition;
import com.norridex.cumulus.prefs.Saver;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.utils.Hex;
import com.norridex.cumulus.utils.JPack;
import com.norridex.cumulus.utils.LanguageManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * The host's find: asks for a field, has the Query Editor edit a condition on it (its scripting
 * command with action 0, called off the event thread as the host does), then asks it for the
 * edited condition's display text (action 1) and shows that.
 */
final class FindCommand {

    private static final Logger log = Logger.getLogger(FindCommand.class);

    /** The Query Editor's EJP ID (its main class name). */
    static final String QUERY_EDITOR_ID = "com.norridex.cumulus.ejp.queryeditor.QueryEditorEJP";

    static final int KEY_ACTION = JPack.buildKey("Acti");
    static final int KEY_COLLECTION_WINDOW_ID = JPack.buildKey("ColW");
    static final int KEY_LANGUAGE_ID = JPack.buildKey("Lang");
    static final int KEY_CONDITION = JPack.buildKey("Cond");
    static final int ACTION_EDIT = 0;
    static final int ACTION_DISPLAY_STRING = 1;

    private FindCommand() {
    }

    /** The user picked Find: runs on the event thread, asks for the field, goes on in a thread. */
    static void run() {
        final CollectionWindow window = Application.getInstance().getCurrentCollectionWindow();
        if (window == null) {
            return;
        }
        Map<String, FieldDefinition> fields = fields(window.getMainRecordPane().getMultiItemCollection());
        JComboBox fieldChooser = new JComboBox(new ArrayList<String>(fields.keySet()).toArray());
        int answer = JOptionPane.showConfirmDialog(null, new Object[] {"Find records whose field", fieldChooser},
                "Find", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (answer != JOptionPane.OK_OPTION || fieldChooser.getSelectedItem() == null) {
            return;
        }
        final FieldDefinition field = fields.get(fieldChooser.getSelectedItem());
        Thread thread = new Thread(new Runnable() {
            public void run() {
                final String message = find(window.getID(), field);
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        JOptionPane.showMessageDialog(null, message, "Find", JOptionPane.INFORMATION_MESSAGE);
                    }
                });
            }
        }, "host find");
        thread.start();
    }

    /** The record fields of the first catalog, by name. */
    private static Map<String, FieldDefinition> fields(MultiItemCollection records) {
        Map<String, FieldDefinition> fields = new LinkedHashMap<String, FieldDefinition>();
        List<Integer> catalogIDs = records.getCatalogIDs();
        if (!catalogIDs.isEmpty()) {
            ItemCollection collection = records.getItemCollection(catalogIDs.get(0));
            for (FieldDefinition definition : collection.getLayout()) {
                fields.put(definition.getName(), definition);
            }
        }
        return fields;
    }

    /** Off the event thread: edit a condition on the field, then get its display text. */
    static String find(int collectionWindowID, FieldDefinition field) {
        try {
            QueryCondition condition = new QueryCondition(JPack.newRecordPack(), new Saver() {
                public void save(String path, JPack pack) {
                }
            }, "/", null, null);
            condition.setFieldUID(field.getFieldUID());

            String edited = EJPManager.callEJP(QUERY_EDITOR_ID,
                    Hex.encode(message(ACTION_EDIT, collectionWindowID, condition.getPack()).getData()));
            if (edited == null) {
                return "The Query Editor plug-in is not loaded.";
            }
            if (edited.length() == 0) {
                return "Find cancelled.";
            }
            String text = EJPManager.callEJP(QUERY_EDITOR_ID,
                    Hex.encode(message(ACTION_DISPLAY_STRING, collectionWindowID, decode(edited)).getData()));
            return "Find records where " + text;
        } catch (Throwable t) {
            log.error("find failed", t);
            return "Find failed: " + t;
        }
    }

    static JPack message(int action, int collectionWindowID, JPack condition) {
        JPack message = JPack.newRecordPack();
        message.putInt(KEY_ACTION, action);
        message.putInt(KEY_COLLECTION_WINDOW_ID, collectionWindowID);
        message.putInt(KEY_LANGUAGE_ID, LanguageManager.getInstance().getCumulusLanguageID());
        message.putPackage(KEY_CONDITION, condition);
        return message;
    }

    static JPack decode(String hex) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Hex.decode(hex, bytes);
        return new JPack(bytes.toByteArray());
    }
}
