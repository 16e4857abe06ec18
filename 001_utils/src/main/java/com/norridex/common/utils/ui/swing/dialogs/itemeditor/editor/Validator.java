/*
 * Checks an item, skipping the given field UIDs, and returns a map from field UID to message text.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor;

import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;

import java.util.Map;
import java.util.Set;

public interface Validator {
	Map<GUID, String> isValid(Item item, Set<GUID> ignoredFieldUidSet) ;
}
