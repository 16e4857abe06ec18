package com.norridex.common.utils.ui.swing.widgets.tablepermissionstree;

import com.norridex.common.utils.ui.swing.tree.IconNode;

/**
 * Common type of the nodes below a table in the permissions tree: the table nodes themselves and
 * the nodes listing the permissions of one {@link PermissionType}.
 */
public abstract class BasePermissionsIconNode extends IconNode {

    public BasePermissionsIconNode() {
        super();
    }
}
