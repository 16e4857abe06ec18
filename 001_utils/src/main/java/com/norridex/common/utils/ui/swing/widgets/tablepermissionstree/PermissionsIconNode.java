package com.norridex.common.utils.ui.swing.widgets.tablepermissionstree;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Leaf listing the permissions of one {@link PermissionType} that a table has, either set on the
 * table itself or inherited from a wildcard ("/*") entry of a parent table. It shows as the group
 * name followed by the permission labels, e.g. "ITEM: ViewItem, ModifyItem".
 */
public class PermissionsIconNode extends BasePermissionsIconNode {

    /**
     * Label of each known permission, as the tree and the popup check boxes show it. A permission
     * without bundle text shows its name without the leading '$'.
     */
    public static final Map<String, String> PERMISSION_LABELS_FOR_POPUP;

    static {
        Map<String, String> labels = new LinkedHashMap<String, String>();
        for (PermissionType type : PermissionType.values()) {
            for (String permission : type.getKnownPermissionInOrder()) {
                labels.put(permission, PermissionType.getResource("rolepermissions.view.application.permissions.tree.permission."
                                                                  + stripDollar(permission).toLowerCase() + ".label",
                                                                  stripDollar(permission)));
            }
        }
        PERMISSION_LABELS_FOR_POPUP = Collections.unmodifiableMap(labels);
    }

    private final PermissionType permissionType;
    private final boolean inherited;
    private final Set<String> permissions = new TreeSet<String>();

    public PermissionsIconNode(PermissionType permissionType, boolean inherited) {
        this.permissionType = permissionType;
        this.inherited = inherited;
    }

    public void addPermission(String permission) {
        permissions.add(permission);
    }

    /**
     * Adds the permission when active is true, removes it otherwise.
     */
    public void changePermission(String permission, boolean active) {
        if (active) {
            permissions.add(permission);
        } else {
            permissions.remove(permission);
        }
    }

    /**
     * The permissions held, read-only.
     */
    public Set<String> getPermissions() {
        return Collections.unmodifiableSet(permissions);
    }

    /**
     * Whether the node holds any permission; nodes without are not shown.
     */
    public boolean hasPermission() {
        return !permissions.isEmpty();
    }

    public boolean hasPermission(String permission) {
        return permissions.contains(permission);
    }

    public boolean isInherited() {
        return inherited;
    }

    /**
     * The group name and the labels of the held permissions, known ones in the group's order and
     * others after them by name.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(permissionType.getDisplayName()).append(": ");
        Set<String> rest = new TreeSet<String>(permissions);
        boolean first = true;
        for (String permission : permissionType.getKnownPermissionInOrder()) {
            if (rest.remove(permission)) {
                first = append(builder, PERMISSION_LABELS_FOR_POPUP.get(permission), first);
            }
        }
        for (String permission : rest) {
            first = append(builder, stripDollar(permission), first);
        }
        return builder.toString();
    }

    private static boolean append(StringBuilder builder, String label, boolean first) {
        if (!first) {
            builder.append(", ");
        }
        builder.append(label);
        return false;
    }

    private static String stripDollar(String permission) {
        return permission.startsWith("$") ? permission.substring(1) : permission;
    }
}
