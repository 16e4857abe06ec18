package com.norridex.common.utils.helper;

import com.norridex.common.utils.log.Logging;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.ui.Application;
import com.norridex.cumulus.ui.CollectionWindow;
import com.norridex.cumulus.ui.MenuItem;
import com.norridex.cumulus.ui.MultiItemPane;
import com.norridex.cumulus.ui.events.SelectionChangedEventObject;
import com.norridex.cumulus.ui.events.SelectionListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Keeps the host menu items that plug-ins register enabled or disabled by the records selected in
 * the current collection window. Each item carries a rule: how many records must be selected
 * ({@link SelectionMode} and a count), which fields every selected record must have a value in,
 * and which permissions the user needs. The rules are checked when an item is registered and
 * again on every selection change the host reports.
 */
public class PermissionHelper
{
    /** How the number of selected records decides whether an item is enabled. */
    public enum SelectionMode
    {
        /** Enabled whatever is selected, even with no collection window open. */
        DoesntMatter,
        /** Enabled while at least the count (by default one) of records is selected. */
        SomeSelection,
        /** Enabled while exactly the count (by default one) of records is selected. */
        ExactMatch
    }

    private static final Logger log = Logging.getLogger(PermissionHelper.class);

    private static PermissionHelper instance = null;

    /** The registered items and their rules; a second registration of an item replaces its rule. */
    private final Map<MenuItem, Rule> rules = new ConcurrentHashMap<MenuItem, Rule>();

    private boolean listening = false;

    protected PermissionHelper()
    {
    }

    public static synchronized PermissionHelper getInstance()
    {
        if (instance == null)
            instance = new PermissionHelper();
        return instance;
    }

    /** The item needs the given selection, no permission. */
    public void registerMenuItem(MenuItem menuItem, SelectionMode selectionMode)
    {
        registerMenuItem(menuItem, null, selectionMode, 1, null, null, false);
    }

    /** The item needs the permission, whatever is selected. */
    public void registerMenuItem(MenuItem menuItem, String permission)
    {
        registerMenuItem(menuItem, permission, SelectionMode.DoesntMatter, 1, null, null, false);
    }

    /** The item needs the permission and the given selection. */
    public void registerMenuItem(MenuItem menuItem, String permission, SelectionMode selectionMode)
    {
        registerMenuItem(menuItem, permission, selectionMode, 1, null, null, false);
    }

    /**
     * The item needs the permission and the given selection.
     *
     * @param checkEachItem true when the permission is needed on every selected record rather
     *        than on the catalog; as every permission is held (see hasPermission), it changes
     *        nothing
     */
    public void registerMenuItem(MenuItem menuItem, String permission, SelectionMode selectionMode, boolean checkEachItem)
    {
        registerMenuItem(menuItem, permission, selectionMode, 1, null, null, checkEachItem);
    }

    /**
     * Registers a menu item with its full rule and enables or disables it at once.
     *
     * @param menuItem the host menu item
     * @param permission the permission the user needs (e.g. "$ModifyItem"), or null for none
     * @param selectionMode how the selected record count counts
     * @param count the count for SomeSelection (at least) and ExactMatch (exactly)
     * @param morePermissions further permissions the user needs, or null
     * @param requiredFields fields every selected record must have a value in, or null
     * @param checkEachItem true when the permissions are needed on every selected record; as
     *        every permission is held (see hasPermission), it changes nothing
     */
    public void registerMenuItem(MenuItem menuItem, String permission, SelectionMode selectionMode, int count,
                                 String[] morePermissions, GUID[] requiredFields, boolean checkEachItem)
    {
        if (menuItem == null)
            throw new IllegalArgumentException("menuItem is null");
        Rule rule = new Rule();
        rule.permission = permission;
        rule.selectionMode = selectionMode != null ? selectionMode : SelectionMode.DoesntMatter;
        rule.count = count;
        rule.morePermissions = morePermissions != null ? morePermissions.clone() : new String[0];
        rule.requiredFields = requiredFields != null ? requiredFields.clone() : new GUID[0];
        rules.put(menuItem, rule);
        listenToSelection();
        update(menuItem, rule);
    }

    /** Enables or disables every registered item by the current selection. */
    public void updateMenuItems()
    {
        for (Map.Entry<MenuItem, Rule> entry : rules.entrySet())
            update(entry.getKey(), entry.getValue());
    }

    private synchronized void listenToSelection()
    {
        if (listening)
            return;
        listening = true;
        Application.getInstance().addSelectionListener(new SelectionListener<Application>()
        {
            @Override
            public void selectionChanged(SelectionChangedEventObject<Application> event)
            {
                updateMenuItems();
            }
        });
    }

    private void update(MenuItem menuItem, Rule rule)
    {
        boolean enabled;
        try
        {
            enabled = isAllowed(rule);
        }
        catch (RuntimeException e)
        {
            // A selection that cannot be read allows nothing.
            log.warn("Cannot check the selection for " + menuItem, e);
            enabled = false;
        }
        menuItem.setEnabled(enabled);
    }

    private boolean isAllowed(Rule rule)
    {
        MultiItemPane pane = getCurrentRecordPane();
        int selected = pane != null ? pane.getSelectedItemCount() : 0;
        switch (rule.selectionMode)
        {
            case SomeSelection:
                if (selected < Math.max(1, rule.count))
                    return false;
                break;
            case ExactMatch:
                if (selected != rule.count)
                    return false;
                break;
            default:
                break;
        }
        if (!hasPermission(rule.permission))
            return false;
        for (String permission : rule.morePermissions)
        {
            if (!hasPermission(permission))
                return false;
        }
        if (rule.requiredFields.length > 0 && selected > 0)
        {
            for (Item item : pane)
            {
                ItemCollection collection = item.getItemCollection();
                for (GUID field : rule.requiredFields)
                {
                    if (!collection.getLayout().hasFieldDefinition(field) || !item.hasValue(field))
                        return false;
                }
            }
        }
        return true;
    }

    /**
     * The host API the plug-ins see offers no permission query, so the logged-in user is taken to
     * hold every named permission. This is the one place to ask the host once it can tell.
     */
    private boolean hasPermission(String permission)
    {
        return true;
    }

    private MultiItemPane getCurrentRecordPane()
    {
        CollectionWindow window = Application.getInstance().getCurrentCollectionWindow();
        if (window == null)
            return null;
        Object pane = window.getPane(window.getLastFocusedRecordItemPaneID());
        return pane instanceof MultiItemPane ? (MultiItemPane) pane : null;
    }

    private static class Rule
    {
        String permission;
        SelectionMode selectionMode;
        int count;
        String[] morePermissions;
        GUID[] requiredFields;
    }
}
