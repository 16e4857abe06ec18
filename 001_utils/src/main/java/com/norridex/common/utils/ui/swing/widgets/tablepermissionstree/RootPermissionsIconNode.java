package com.norridex.common.utils.ui.swing.widgets.tablepermissionstree;

import com.norridex.common.utils.ui.swing.tree.IconNode;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class RootPermissionsIconNode extends IconNode {

    public RootPermissionsIconNode(PermissionsTreePanel permissionsTreePanel, Map<String, Set<String>> permissionPerTable, Map<String, String> tableNames) {
        // A '/' is appended to each key so that the slash-ended table names used below can find
        // their entries; for example, "Categories" becomes "Categories/".
        Map<String, String> permissionTableNames = new HashMap<String, String>(tableNames.size());
        for (Map.Entry<String, String> entry : tableNames.entrySet()) {
            permissionTableNames.put(entry.getKey() + '/', entry.getValue());
        }

        for (String tableName : permissionPerTable.keySet()) {
            if (tableName.equals("/*")) {
                add(new TablePermissionsIconNode(permissionsTreePanel, tableName, permissionPerTable, permissionTableNames));
                break;
            }
        }

        // These two nodes are added whether or not permissionPerTable has entries for them.
        add(new TablePermissionsIconNode(permissionsTreePanel, "AssetRecords/", permissionPerTable, permissionTableNames));
        add(new TablePermissionsIconNode(permissionsTreePanel, "Categories/", permissionPerTable, permissionTableNames));
    }

    public void checkAllPermissions() {
        // Only TablePermissionsIconNode children are acted on; any other child is skipped.
        for(Object child : children) {
            if (child instanceof TablePermissionsIconNode) {
                TablePermissionsIconNode tablePermissionsIconNode = (TablePermissionsIconNode)child;
                tablePermissionsIconNode.checkAllPermissions();
            }
        }
    }

    public void uncheckAllPermissions() {
        for(Object child : children) {
            if (child instanceof TablePermissionsIconNode) {
                TablePermissionsIconNode tablePermissionsIconNode = (TablePermissionsIconNode)child;
                tablePermissionsIconNode.uncheckAllPermissions();
            }
        }
    }

}
