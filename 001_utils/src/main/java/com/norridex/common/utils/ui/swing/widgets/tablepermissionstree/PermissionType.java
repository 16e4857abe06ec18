package com.norridex.common.utils.ui.swing.widgets.tablepermissionstree;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The groups the permissions of a table fall into; each table node shows one child node per group
 * that holds permissions. OTHER takes every permission no group knows, so findType never returns
 * null.
 */
public enum PermissionType {

    /** Permissions on the table's items themselves. */
    ITEM("item", "$ViewItem", "$CreateItem", "$ModifyItem", "$ModifyItemAssetReference", "$DeleteItem",
         "$ModifyItemPermissions", "$ModifyItemTriggers"),
    /** Permissions on the assets the items refer to. */
    ASSET("asset", "$CheckoutAssets", "$TransferAssets", "$CollectAssets", "$EmailAssets", "$DownloadAssets",
          "$ShowOriginal", "$DeleteAssets"),
    /** Permissions outside the known groups; none of them is offered in the popup. */
    OTHER("other");

    private static final BundleHelper bundleHelper = BundleHelper.getInstance(PermissionType.class.getClassLoader(), "javautils");

    private final String key;
    private final List<String> knownPermissionsInOrder;

    PermissionType(String key, String... knownPermissionsInOrder) {
        this.key = key;
        this.knownPermissionsInOrder = Collections.unmodifiableList(Arrays.asList(knownPermissionsInOrder));
    }

    /**
     * The group of the permission, OTHER when no group knows it.
     */
    public static PermissionType findType(String permission) {
        for (PermissionType type : values()) {
            if (type.knownPermissionsInOrder.contains(permission)) {
                return type;
            }
        }
        return OTHER;
    }

    /**
     * The permissions of the group in the order the popup offers them. Read-only.
     */
    public List<String> getKnownPermissionInOrder() {
        return knownPermissionsInOrder;
    }

    /**
     * Title of the group's section in the popup.
     */
    public String getDisplayPopup() {
        return getResource("rolepermissions.view.application.permissions.tree.type." + key + ".popup.label", name());
    }

    /**
     * Name of the group as the tree shows it in front of the group's permissions.
     */
    String getDisplayName() {
        return getResource("rolepermissions.view.application.permissions.tree.type." + key + ".label", name());
    }

    /**
     * The bundle text of the key, or the fallback where the bundle lacks the key.
     */
    static String getResource(String key, String fallback) {
        String result = bundleHelper.getStringFromBundle(key, true);
        return result != null ? result : fallback;
    }
}
