/*
 * Store of permission keys behind the permissions tree; TablePermissionsIconNode builds each key
 * from a table path, a fixed separator and a permission name.
 */
package com.norridex.common.utils.ui.swing.widgets.tablepermissionstree;

import com.norridex.cumulus.UserContext;

import java.util.Set;

public interface TableTreePermissionWrapper
{
    public boolean hasPermission(String tableNamePermission);

    public void setPermission(String tableNamePermission);

    public void removePermission(String tableNamePermission);

    public void changePermission(String tableNamePermission, boolean setPermissiion);

    public Set<String> getAllPermissions();

    public boolean allowPermissionEditing();

    /**
     * Checked before any edit or popup entry.
     */
    public boolean canSetPermission(UserContext userContext, String tableNamePermission);
}
