/*
 * Applies a metadata template's entries to one item. For each entry marked to fill, it resolves
 * the field through the layout of the item's collection, skips fields that the layout lacks, that
 * the restriction set excludes or that are not editable, and then writes the entry's value
 * according to the field type and the entry's fill mode. A failure on one entry is logged and the
 * loop moves on to the next entry. The item is saved once, after all entries, only when asked. An
 * optional callback hears about each field after it is written or cleared.
 */
package com.norridex.common.utils.metadatatemplates;

import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.obj.Str;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemCollection;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.fieldvalue.StringEnumFieldValue;
import com.norridex.cumulus.prefs.MetadataTemplate;
import com.norridex.cumulus.prefs.MetadataTemplateEntry;

import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

public class MetadataTemplateEngine {

    /**
     * Fetching the logger during class initialization runs Logging's one-time log4j setup if no
     * appender exists yet.
     */
    private static final Logger log = Logging.getLogger(MetadataTemplateEngine.class);

    /**
     * Held by reference, so changes made to the template after construction show up in later
     * processItem calls.
     */
    protected MetadataTemplate template;

    public MetadataTemplateEngine(MetadataTemplate template) {
        this.template = template;
    }

    public void processItem(Item item) throws CumulusException {
        // Fills every field the template covers, saves the item and reports to no callback.
        processItem(item, null, true);
    }

    /**
     * Applies this template to the specified item. if saveItem is true, saves the
     * changes to the item.
     *
     * @param item
     * @param restrictedFieldList if not null, only these fields are filled
     * @throws CumulusException
     */
    public void processItem(Item item, Set<GUID> restrictedFieldList, boolean saveItem) throws CumulusException {
        processItem(item, restrictedFieldList, saveItem, null);
    }

    /**
     * As processItem(item, restrictedFieldList, saveItem), and tells the callback, if not null,
     * about each field the template filled or cleared, with the entry's fill mode.
     */
    public void processItem(Item item, Set<GUID> restrictedFieldList, boolean saveItem, ChangeCallback changeCallback) throws CumulusException {

        ItemCollection itemCollection = item.getItemCollection();
        // The layout is read once per call and decides both which field UIDs exist and their type
        // and value interpretation.
        Layout layout = itemCollection.getLayout();

        for (MetadataTemplateEntry metadataTemplateEntry : template) {
            // Entries whose fillField() is false are skipped entirely and produce no callback.
            if (metadataTemplateEntry.fillField()) {
                // Each entry runs in its own try, so a bad UID string or a failing setter is
                // logged and the loop continues; writes already made by earlier entries stay on
                // the item and are still saved.
                try {
                    GUID fieldUID = new GUID(metadataTemplateEntry.getFieldUID());
                    if (!layout.hasFieldDefinition(fieldUID)) {
                        continue;
                    }

                    // A null set means every field is allowed; an empty set lets no field through.
                    if ((restrictedFieldList != null) && !restrictedFieldList.contains(fieldUID)) {
                        continue;
                    }

                    FieldDefinition fieldDefinition = layout.getFieldDefinition(fieldUID);
                    boolean allowUserToEdit = fieldDefinition.isEditable();
                    int fieldType = fieldDefinition.getFieldType();
                    int valueInterpretation = fieldDefinition.getValueInterpretation();
                    // Non-editable fields are skipped with no callback, even for the clear mode.
                    if (allowUserToEdit) {
                        int fillMode = metadataTemplateEntry.getFillMode();
                        // fill mode 5: clear the field
                        if (fillMode == 5) {
                            // Mode 5 is checked before the type switch, so it clears a field of
                            // any type.
                            item.clearValue(fieldUID);
                            fireFieldChanged(changeCallback, fieldDefinition, fillMode);
                            continue;
                        }

                        // Type codes not listed here get no write but still reach the callback at
                        // the end of this block.
                        switch (fieldType) {
                            case 0: // string
                                // Only modes 0 to 2 write a string; any other mode leaves the
                                // value untouched, yet the callback still fires.
                                switch (fillMode) {
                                    case 0: // replace
                                        item.setStringValue(fieldUID, metadataTemplateEntry.getStringValue());
                                        break;

                                    case 1: // append to existing value
                                        // Existing "abc" with entry "def" gives "abcdef"; with no
                                        // existing value, the result is just "def".
                                        item.setStringValue(fieldUID, buildString(
                                                (item.hasValue(fieldUID) ? item.getStringValue(fieldUID) : null),
                                                        metadataTemplateEntry.getStringValue()));
                                        break;

                                    case 2: // prepend to existing value
                                        // Entry "X-" with existing "12" gives "X-12".
                                        item.setStringValue(fieldUID, buildString(metadataTemplateEntry.getStringValue(),
                                                        (item.hasValue(fieldUID) ? item.getStringValue(fieldUID) : null)));
                                        break;
                                }
                                break;
                            case 1: // boolean
                                // Boolean, integer, double and date fields always overwrite,
                                // because the fill mode is not consulted for them.
                                item.setBooleanValue(fieldUID, metadataTemplateEntry.getBooleanValue());
                                break;
                            case 2: // integer
                                item.setIntValue(fieldUID, metadataTemplateEntry.getIntValue());
                                break;
                            case 3: // double
                                item.setDoubleValue(fieldUID, metadataTemplateEntry.getDoubleValue());
                                break;
                            case 4: // date
                                item.setDateValue(fieldUID, metadataTemplateEntry.getDateValue());
                                break;
                            case 7: // string enum
                                int[] value = metadataTemplateEntry.getStringEnumValue();
                                // The current value is changed in place and written back after the
                                // switch.
                                StringEnumFieldValue stringEnumValue = item.getStringEnumValue(fieldUID);
                                switch (valueInterpretation) {
                                    case 7: // multiple IDs
                                    {
                                        // A field with no value starts from an empty set, so add
                                        // and replace behave the same on it.
                                        Set<Integer> ids = (stringEnumValue.hasValue() ? stringEnumValue.getIDs() : new HashSet<Integer>());
                                        switch (fillMode) {
                                            case 0: // replace: clear, then add
                                                // This falls through into add on purpose. For
                                                // existing {1,2} and entry [3], replace gives {3},
                                                // add gives {1,2,3} and remove gives {1,2}.
                                                ids.clear();
                                            case 3: // add
                                                for (int i : value) {
                                                    ids.add(i);
                                                };
                                                break;
                                            case 4: // remove
                                                for (int i : value) {
                                                    // Set has only remove(Object), so the int is boxed
                                                    // and the ID value is removed, not an index.
                                                    ids.remove(i);
                                                };
                                                break;
                                        }
                                        // Other fill modes leave the set unchanged, but it is
                                        // still written back.
                                        stringEnumValue.setIDs(ids);
                                    }
                                    break;
                                    // other interpretations hold a single ID
                                    default:
                                        // A single-ID field takes only the first ID and ignores
                                        // the fill mode; a null or empty array clears it.
                                        if ((value != null) && (value.length > 0)) {
                                            stringEnumValue.setID(value[0]);
                                        } else {
                                            stringEnumValue.clearValue();
                                        }
                                }
                                item.setStringEnumValue(fieldUID, stringEnumValue);
                                break;
                            case 9: // long integer
                                // A long field takes the entry's int value, widened.
                                item.setLongValue(fieldUID, (long)metadataTemplateEntry.getIntValue());
                                break;
                        }
                        fireFieldChanged(changeCallback, fieldDefinition, fillMode);
                    }
                } catch (Exception e) {
                    log.error(e.getMessage(), e);
                }
            }
        }
        // This one save follows all entries, including ones that failed.
        if (saveItem) {
            item.save();
        }
    }

    private void fireFieldChanged(ChangeCallback changeCallback, FieldDefinition fieldDefinition, int fillMode) {
        if (changeCallback != null) {
            changeCallback.fieldChanged(fieldDefinition, fillMode);
        }
    }

    /**
     * Null or empty parts (by Str.isEmpty) are dropped instead of concatenated; when both are
     * empty, parttwo is returned as given.
     */
    private String buildString(String partone, String parttwo) {
        if (Str.isEmpty(partone)) {
            return parttwo;
        }
        if (Str.isEmpty(parttwo)) {
            return partone;
        }
        return new StringBuilder(partone).append(parttwo).toString();
    }

    /**
     * Told by processItem about each field a template entry was applied to.
     */
    public interface ChangeCallback {
        /**
         * @param fieldDefinition the field that was filled or cleared
         * @param fillModeMT the fill mode of the template entry
         */
        void fieldChanged(FieldDefinition fieldDefinition, int fillModeMT);
    }


}
