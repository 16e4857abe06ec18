package com.norridex.common.utils.ui.swing.widgets.tablepermissionstree;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.cumulus.UserContext;
import com.norridex.cumulus.constants.Feature;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultTreeModel;

public class TablePermissionsIconNode
    extends BasePermissionsIconNode
{
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(TablePermissionsIconNode.class.getClassLoader(), "javautils");

    private PermissionsTreePanel permissionsTreePanel;
    private String tableName;
    private String tableDisplayName;

    /**
     * Full ordered child list: direct permission nodes first, then (for non-wildcard tables)
     * inherited permission nodes, the wildcard child and the sorted sub tables; updateChildren
     * shows only the permission nodes that hold permissions.
     */
    private List<BasePermissionsIconNode> childrenIconNodes = new ArrayList<>();
    /**
     * One node per PermissionType for permissions stored under this exact table name; these are
     * the only permissions written back to the wrapper.
     */
    private Map<PermissionType, PermissionsIconNode> permissionIconNodes;
    private Map<PermissionType, PermissionsIconNode> inheritedPermissionIconNodes;

    @SuppressWarnings("unchecked")
    public TablePermissionsIconNode(PermissionsTreePanel permissionsTreePanel, String tableName, Map<String, Set<String>> permissionPerTable,
        Map<String, String> tableNames)
    {
        this.permissionsTreePanel = permissionsTreePanel;
        this.tableName = tableName;
        if (this.tableName.endsWith("/*"))
        {
            this.tableDisplayName = tableNames.get(tableName.substring(0, tableName.length() -1));
        }
        else
        {
            this.tableDisplayName = tableNames.get(tableName);
        }
        if (this.tableDisplayName == null)
        {
            this.tableDisplayName =  tableName;
        }
        if (this.tableName.endsWith("/*"))
        {
            this.tableDisplayName = bundleHelper.getStringFromBundle("rolepermissions.view.application.permissions.tree.tablename.allsubtablesof.label", new Object[] { tableDisplayName });
        }
        // EnumMap iterates in PermissionType declaration order, which fixes the order of the
        // permission children and of the popup sections.
        this.permissionIconNodes = new EnumMap<>(PermissionType.class);
        this.inheritedPermissionIconNodes = new EnumMap<>(PermissionType.class);
        for (PermissionType permissionType : PermissionType.values())
        {
            this.permissionIconNodes.put(permissionType, new PermissionsIconNode(permissionType, false));
            this.inheritedPermissionIconNodes.put(permissionType, new PermissionsIconNode(permissionType, true));
        }
        Set<String> permissions = permissionPerTable.get(tableName);
        if (permissions != null)
        {
            for (String permission : permissions)
            {
                // Each stored permission is routed to the node of its type; permissionPerTable
                // maps a table name to its set of permission names.
                PermissionType permissionType = PermissionType.findType(permission);
                PermissionsIconNode permissionIconNode = this.permissionIconNodes.get(permissionType);
                permissionIconNode.addPermission(permission);
            }
        }
        // Add the permission first, they come before all sub tables
        for (PermissionsIconNode permissionsIconNode : this.permissionIconNodes.values())
        {
            this.childrenIconNodes.add(permissionsIconNode);
        }
        // Wildcard tables (ending in '*') are leaves with no inherited nodes and no sub tables;
        // this also ends the recursion, since the child created below ends with '*'.
        if (!this.tableName.endsWith("*"))
        {
            // Sorted by display name; keys with equal display names are ordered by key, so the
            // set keeps them all.
            Set<String> subTableNamesSorted = new TreeSet<>(new TableNameComparator(tableNames));
            // Create the derived sub tables
            for (Entry<String, Set<String>> subTableNameEntry : permissionPerTable.entrySet())
            {
                String tableNameEntry = subTableNameEntry.getKey();
                subTableNamesSorted.addAll(createChildNodes(this.tableName, tableNameEntry, subTableNameEntry.getValue()));
            }
            // Create the potential sub tables
            for (String tableNameFound : tableNames.keySet())
            {
                subTableNamesSorted.addAll(createChildNodes(this.tableName, tableNameFound, null));
            }
            // Add the permission first, they come before all sub tables
            for (PermissionsIconNode permissionsIconNode : this.inheritedPermissionIconNodes.values())
            {
                this.childrenIconNodes.add(permissionsIconNode);
            }
            // Add the Enity + * only if the permission and sub tables structure is derived into.
            if (!subTableNamesSorted.isEmpty() || permissionPerTable.get(this.tableName + '*') != null)
            {
                this.childrenIconNodes.add(new TablePermissionsIconNode(permissionsTreePanel, this.tableName + '*', permissionPerTable, tableNames));
            }
            // Each sub table node builds its own subtree recursively from the same two maps.
            for (String subTableName : subTableNamesSorted)
            {
                this.childrenIconNodes.add(new TablePermissionsIconNode(permissionsTreePanel, subTableName, permissionPerTable, tableNames));
            }
        }
        permissionsTreePanel.addPermissionChangeListener(new PermissionsTreePanel.PermissionChangeListener()
        {
            public void permissionChanged(JTree tree, String tableName, String permission, boolean permissionActive)
            {
                if (!TablePermissionsIconNode.this.tableName.endsWith("/*") && tableName.endsWith("/*"))
                {
                    String myTableName = TablePermissionsIconNode.this.tableName;
                    int tableNameFoundLength = tableName.length();
                    int myTableNameLength = myTableName.length();
                    tableName = tableName.substring(0, tableNameFoundLength -1);
                    if (myTableName.startsWith(tableName) && tableNameFoundLength < myTableNameLength)
                    {
                        PermissionType permissionType = PermissionType.findType(permission);
                        PermissionsIconNode inheritedPermissionIconNode = inheritedPermissionIconNodes.get(permissionType);
                        changePermission(inheritedPermissionIconNode, permission, permissionActive, tree, false);
                    }
                }
            }
        });
        // Runs after all permission nodes are filled, so empty ones start hidden.
        updateChildren();
    }

    private Set<String> createChildNodes(String tableName, String tableNameFound, Set<String> permissionsInheritedFound)
    {

        Set<String> resultingsubTables = new TreeSet<>();
        int tableNameLength = tableName.length();
        int tableNameFoundLength = tableNameFound.length();
        if (tableNameFound.startsWith(tableName) && tableNameFoundLength > tableNameLength)
        {
            String hierarchyTableName = tableNameFound.substring(tableNameLength);
            if (!hierarchyTableName.equals("*"))
            {
                String subTableName = hierarchyTableName.substring(0, hierarchyTableName.indexOf('/'));
                resultingsubTables.add(tableName + subTableName + '/');
            }
        }
        else
        {
            if (tableNameFound.endsWith("/*") && permissionsInheritedFound != null)
            {
                tableNameFound = tableNameFound.substring(0, tableNameFoundLength -1);
                if (tableName.startsWith(tableNameFound) && tableNameFoundLength < tableNameLength)
                {
                    for (String inheritedPermissionFound : permissionsInheritedFound)
                    {
                        PermissionType permissionType = PermissionType.findType(inheritedPermissionFound);
                        PermissionsIconNode inheritedPermissionIconNode = this.inheritedPermissionIconNodes.get(permissionType);
                        inheritedPermissionIconNode.addPermission(inheritedPermissionFound);
                    }
                }
            }
        }
        return resultingsubTables;
    }

    /**
     * Rebuilds the node's children from childrenIconNodes, hiding permission nodes without
     * permissions and always keeping table nodes; callers must notify the tree model themselves.
     */
    private void updateChildren()
    {
        removeAllChildren();
        for (BasePermissionsIconNode childrenIconNode : this.childrenIconNodes)
        {
            if (childrenIconNode instanceof PermissionsIconNode)
            {
                PermissionsIconNode permissionsIconNode = (PermissionsIconNode) childrenIconNode;
                if (permissionsIconNode.hasPermission())
                {
                    add(childrenIconNode);
                }
            }
            else
            {
                add(childrenIconNode);
            }
        }
    }

    // Given a/b/ returns
    // a/b/
    // a/*
    private Set<String> getTableAndDerivingParents(String tableName)
    {
        Set<String> result = new HashSet<>();
        result.add(tableName);
        String parentTableName;
        if (tableName.endsWith("/"))
        {
            tableName = tableName.substring(0, tableName.length() -1);
        }
        while (tableName.lastIndexOf('/') != -1)
        {
            parentTableName = tableName.substring(0, tableName.lastIndexOf('/'));
            result.add(parentTableName + "/*");
            tableName = parentTableName;
        }
        return result;
    }

    /**
     * Shows checkboxes, one section per permission type, listing only the known permissions the
     * user may set on this table or any deriving parent; each toggle is applied at once through
     * changePermission with a full tree UI refresh.
     */
    @SuppressWarnings("serial")
    public void showPopup(final JTree tree, final Point point)
    {
        final JPopupMenu popupMenu = new JPopupMenu();
        JPanel content = new JPanel(new GridBagLayout());
        int row = 0;
        for (final Entry<PermissionType, PermissionsIconNode> permissionIconNodeEntry : this.permissionIconNodes.entrySet())
        {
            final PermissionType permissionType = permissionIconNodeEntry.getKey();
            final PermissionsIconNode permissionsIconNode = permissionIconNodeEntry.getValue();
            Set<String> permissions = permissionsIconNode.getPermissions();

            List<String> knownPermissions = new ArrayList<>(permissionType.getKnownPermissionInOrder());
            if (!this.permissionsTreePanel.getCumulusSession().getHasFeature(Feature.RECORD_CATEGORY_PERMISSIONS))
            {
                // Without the record-category feature, "$ViewItem" is never offered.
                knownPermissions.remove("$ViewItem");
            }
            TableTreePermissionWrapper basePermissionWrapper = this.permissionsTreePanel.getBasePermissionWrapper();
            UserContext userContext = permissionsTreePanel.getCumulusSession().getUserContext();
            Set<String> tableAndDerivingParents = this.getTableAndDerivingParents(tableName);
            // Remove permission not applicable
            for (Iterator<String> iterator = knownPermissions.iterator(); iterator.hasNext();)
            {
                String knownPermission = iterator.next();
                boolean foundPermission = false;
                for (Iterator<String> iterator2 = tableAndDerivingParents.iterator(); iterator2.hasNext() && !foundPermission;)
                {
                    String tableAndDerivingParent = iterator2.next();
                    // Permission keys are the table path, a fixed separator string and the
                    // permission name; one match among the table and its parents is enough to keep
                    // the permission.
                    if (basePermissionWrapper.canSetPermission(userContext, tableAndDerivingParent + "{4d6f5f20-8ffd-48a0-89f1-cf03e67a5e3a}" + knownPermission))
                    {
                        foundPermission = true;
                    }
                }
                if (!foundPermission)
                {
                    iterator.remove();;
                }
            }
            // Types with no settable permission get no section at all.
            if (!knownPermissions.isEmpty())
            {
                JLabel label = new JLabel(permissionType.getDisplayPopup());
                // row++ is evaluated before the Insets argument, so row is 1 there only for the
                // first section, which gets a 5 pixel top gap.
                content.add(ComponentHelper.createSeparator(label), new GridBagConstraints(0, row++, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(row == 1 ? 5 : 0, 5, 0, 5), 0, 0));
                // Add the checkboxes
                for (final String knownPermission : knownPermissions)
                {
                    // The initial check state comes from the node's current permissions.
                    final JCheckBox checkBox = new JCheckBox(PermissionsIconNode.PERMISSION_LABELS_FOR_POPUP.get(knownPermission), permissions.contains(knownPermission));
                    checkBox.addItemListener(new ItemListener()
                    {
                        public void itemStateChanged(ItemEvent e)
                        {
                            changePermission(permissionsIconNode, knownPermission, checkBox.isSelected(), tree, true);
                        }
                    });
                    content.add(checkBox, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 10, 0, 5), 0, 0));
                }
            }
        }
        // Close button
        Action closeAction = new AbstractAction(bundleHelper.getStringFromBundle("label.close"))
        {
            public void actionPerformed(ActionEvent e)
            {
                popupMenu.setVisible(false);
            }
        };
        JButton closeButton = new JButton(closeAction);
        closeButton.setMargin(new Insets(0, 1, 0, 1));
        // The close button is added even when no section was, so the popup can always be
        // dismissed.
        content.add(closeButton, new GridBagConstraints(0, row++, 1, 1, 0.0, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(10, 5, 5, 5), 0, 0));

        popupMenu.add(content);
        popupMenu.show(tree, point.x, point.y);
    }

    /**
     * Toggles one direct permission on this table, setting it if absent and clearing it if
     * present, with a tree UI refresh.
     */
    public void changePermission(String permission, JTree tree)
    {
        PermissionType type = PermissionType.findType(permission);
        PermissionsIconNode permissionsIconNode = this.permissionIconNodes.get(type);
        this.changePermission(permissionsIconNode, permission, !permissionsIconNode.hasPermission(permission), tree, true);
    }

    /**
     * Applies a change only if the user may set the permission on this table or a deriving parent;
     * otherwise it silently does nothing. Direct nodes write the key under this table's own name;
     * inherited nodes change only in the view.
     */
    private void changePermission(PermissionsIconNode permissionsIconNode, String knownPermission, boolean permissionActive, JTree tree, boolean updateTreeUI)
    {
        TableTreePermissionWrapper basePermissionWrapper = this.permissionsTreePanel.getBasePermissionWrapper();
        UserContext userContext = permissionsTreePanel.getCumulusSession().getUserContext();
        Set<String> tableAndDerivingParents = this.getTableAndDerivingParents(tableName);
        boolean foundPermission = false;
        for (Iterator<String> iterator2 = tableAndDerivingParents.iterator(); iterator2.hasNext() && !foundPermission;)
        {
            String tableAndDerivingParent = iterator2.next();
            if (basePermissionWrapper.canSetPermission(userContext, tableAndDerivingParent + "{4d6f5f20-8ffd-48a0-89f1-cf03e67a5e3a}" + knownPermission))
            {
                foundPermission = true;
            }
        }
        if (foundPermission)
        {
            // The index is taken before updateChildren, because a node that loses its last
            // permission is removed there and getIndex would then give -1.
            boolean wasVisible = permissionsIconNode.hasPermission();
            int oldPosition = -1;
            if (wasVisible)
            {
                oldPosition = getIndex(permissionsIconNode);
            }
            if (!permissionsIconNode.isInherited())
            {
                basePermissionWrapper.changePermission(this.tableName + "{4d6f5f20-8ffd-48a0-89f1-cf03e67a5e3a}" + knownPermission, permissionActive);
            }
            permissionsIconNode.changePermission(knownPermission, permissionActive);
            // Ensure that the change in model is reflected in the JTree
            boolean isVisible = permissionsIconNode.hasPermission();
            updateChildren();
            // Fired after the local update so listeners in descendant nodes refresh their
            // inherited copies; those listeners ignore changes on non-wildcard tables.
            this.permissionsTreePanel.firePermissionChanged(tree, this.tableName, knownPermission, permissionActive);
            // Only a change in visibility needs structural events; the cast requires the tree to
            // use a DefaultTreeModel.
            if (wasVisible != isVisible)
            {
                if (wasVisible)
                {
                    // Node became invisible
                    ((DefaultTreeModel) tree.getModel()).nodesWereRemoved(this, new int[] { oldPosition }, new Object[] { permissionsIconNode });
                }
                else
                {
                    // Node became visible
                    ((DefaultTreeModel) tree.getModel()).nodesWereInserted(this, new int[] { getIndex(permissionsIconNode) });
                }
            }
            // Listener-driven updates in descendants pass false and skip this refresh.
            if (updateTreeUI)
            {
                SwingUtilities.updateComponentTreeUI(tree);
            }
        }
    }

    /**
     * Display name from the constructor, including the all-subtables label for wildcard tables.
     */
    public String toString()
    {
        return this.tableDisplayName;
    }

    /**
     * Sets every known permission (minus "$ViewItem" without the feature) on this table, then
     * recurses into every child table node. Permissions the user may not set are skipped by
     * changePermission, and each applied change refreshes the tree UI.
     */
    public void checkAllPermissions()
    {
        for (final Entry<PermissionType, PermissionsIconNode> permissionIconNodeEntry : this.permissionIconNodes.entrySet())
        {
            final PermissionType permissionType = permissionIconNodeEntry.getKey();
            final PermissionsIconNode permissionsIconNode = permissionIconNodeEntry.getValue();
            List<String> knownPermissions = new ArrayList<>(permissionType.getKnownPermissionInOrder());
            if (!permissionsTreePanel.getCumulusSession().getHasFeature(Feature.RECORD_CATEGORY_PERMISSIONS))
            {
                knownPermissions.remove("$ViewItem");
            }
            for (final String knownPermission : knownPermissions)
            {
                this.changePermission(permissionsIconNode, knownPermission, true, permissionsTreePanel.getTree(), true);
            }
        }
        for (BasePermissionsIconNode childrenIconNode : this.childrenIconNodes)
        {
            if (childrenIconNode instanceof TablePermissionsIconNode)
            {
                TablePermissionsIconNode tablePermissionsIconNode = (TablePermissionsIconNode)childrenIconNode;
                tablePermissionsIconNode.checkAllPermissions();
            }
        }
    }

    /**
     * Mirror of checkAllPermissions, clearing every permission with the same filtering and
     * recursion.
     */
    public void uncheckAllPermissions()
    {
        for (final Entry<PermissionType, PermissionsIconNode> permissionIconNodeEntry : this.permissionIconNodes.entrySet())
        {
            final PermissionType permissionType = permissionIconNodeEntry.getKey();
            final PermissionsIconNode permissionsIconNode = permissionIconNodeEntry.getValue();
            List<String> knownPermissions = new ArrayList<>(permissionType.getKnownPermissionInOrder());
            if (!permissionsTreePanel.getCumulusSession().getHasFeature(Feature.RECORD_CATEGORY_PERMISSIONS))
            {
                knownPermissions.remove("$ViewItem");
            }
            for (final String knownPermission : knownPermissions)
            {
                this.changePermission(permissionsIconNode, knownPermission, false, permissionsTreePanel.getTree(), true);
            }
        }
        for (BasePermissionsIconNode childrenIconNode : this.childrenIconNodes)
        {
            if (childrenIconNode instanceof TablePermissionsIconNode)
            {
                TablePermissionsIconNode tablePermissionsIconNode = (TablePermissionsIconNode)childrenIconNode;
                tablePermissionsIconNode.uncheckAllPermissions();
            }
        }
    }

    /**
     * Orders table paths by display name, using the path when unmapped, e.g. "a/x/" named "Zeta"
     * sorts after "a/y/" named "Alpha".
     */
    private static class TableNameComparator
        implements Comparator<String>
    {
        private final Map<String, String> tableNames;

        /**
         * Construct
         * @param tableNames to use when comparing table name
         */
        public TableNameComparator(Map<String, String> tableNames)
        {
            this.tableNames = tableNames;
        }

        @Override
        public int compare(String o1, String o2)
        {
            String s1 = this.tableNames.get(o1);
            String s2 = this.tableNames.get(o2);
            if (s1 == null)
            {
                s1 = o1;
            }
            if (s2 == null)
            {
                s2 = o2;
            }
            int result = s1.compareTo(s2);
            return result != 0 ? result : o1.compareTo(o2);
        }
    }
}
