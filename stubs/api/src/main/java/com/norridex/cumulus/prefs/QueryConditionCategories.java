// Stand-in of the host's Java API (the host cannot be had): only the members this project calls.
package com.norridex.cumulus.prefs;

import com.norridex.cumulus.AllCategoriesItemCollection;
import com.norridex.cumulus.CategoryItem;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiItemCollection;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The condition on the record categories field: has value, has no value, contains (the default)
 * or doesn't contain any of the chosen categories, each an ItemIdentifier (catalog ID, category
 * ID), kept as the strings "catalogID:categoryID".
 */
public class QueryConditionCategories {

    private static final String MATCH_MODE = "MtMd";
    private static final String CATEGORIES = "Cats";

    private final ConditionPart part;

    QueryConditionCategories(ConditionPart part) {
        this.part = part;
    }

    /** Raises InvalidStateException if no field or, when comparing, no category is chosen. */
    public void checkConfiguration(Object unused) {
        ConditionTexts.checkField(part);
        MatchMode matchMode = getMatchMode();
        if ((matchMode == MatchMode.CONTAINS || matchMode == MatchMode.DOESNT_CONTAIN) && getCategoryListValues().isEmpty()) {
            ConditionTexts.fail("Choose at least one category.");
        }
    }

    public QueryConditionCategories.MatchMode getMatchMode() {
        return part.getEnum(MATCH_MODE, MatchMode.class, MatchMode.CONTAINS);
    }

    public void setMatchMode(QueryConditionCategories.MatchMode matchMode) {
        part.putEnum(MATCH_MODE, matchMode);
    }

    /** The chosen categories; a new, changeable list. */
    public List<ItemIdentifier> getCategoryListValues() {
        List<ItemIdentifier> result = new ArrayList<ItemIdentifier>();
        for (String s : part.getStrings(CATEGORIES)) {
            int colon = s.indexOf(':');
            try {
                result.add(new ItemIdentifier(Integer.parseInt(s.substring(0, colon)), Integer.parseInt(s.substring(colon + 1))));
            } catch (RuntimeException e) {
                // damaged entry: skipped
            }
        }
        return result;
    }

    public void setCategoryListValues(List<ItemIdentifier> categoryIDs) {
        List<String> values = new ArrayList<String>();
        if (categoryIDs != null) {
            for (ItemIdentifier id : categoryIDs) {
                if (id != null) {
                    values.add(id.getCatalogID() + ":" + id.getItemID());
                }
            }
        }
        part.putStrings(CATEGORIES, values);
    }

    /**
     * E.g. 'Categories contains "Places:Beach"', 'Categories contains any of "A", "B:C"'; the
     * category paths are looked up in the catalogs of the collection.
     */
    public String toDisplayString(Locale locale, FieldDefinition fieldDefinition, MultiItemCollection multiItemCollection) {
        String field = ConditionTexts.fieldName(fieldDefinition);
        MatchMode matchMode = getMatchMode();
        String existence = ConditionTexts.valueExistence(field, matchMode.name());
        if (existence != null) {
            return existence;
        }
        boolean negate = matchMode == MatchMode.DOESNT_CONTAIN;
        List<String> paths = new ArrayList<String>();
        for (ItemIdentifier id : getCategoryListValues()) {
            paths.add(categoryPath(multiItemCollection, id));
        }
        if (paths.size() > 1) {
            return field + (negate ? " contains none of " : " contains any of ") + ConditionTexts.join(paths, true);
        }
        return field + (negate ? " doesn't contain " : " contains ") + ConditionTexts.join(paths, true);
    }

    /** "Parent:Child" below the catalog's root category; "category <ID>" if it cannot be found. */
    private static String categoryPath(MultiItemCollection collection, ItemIdentifier id) {
        try {
            AllCategoriesItemCollection categories =
                    collection.getItemCollection(id.getCatalogID()).getCatalog().getAllCategoriesItemCollection();
            CategoryItem root = null;
            try {
                root = categories.getCategoryTreeCatalogRootCategory();
            } catch (RuntimeException e) {
                // no root category
            }
            CategoryItem category = categories.getCategoryItemByID(id.getItemID());
            StringBuilder path = new StringBuilder();
            while (category != null && (root == null || category.getID() != root.getID())) {
                String name = category.getStringValue(GUID.UID_CAT_NAME);
                path.insert(0, path.length() > 0 ? name + ":" : name);
                category = category.getParentCategoryItem();
            }
            if (path.length() > 0) {
                return path.toString();
            }
        } catch (RuntimeException e) {
            // not found
        }
        return "category " + id.getItemID();
    }

    public enum MatchMode {

        HAS_VALUE,
        HAS_NO_VALUE,
        CONTAINS,
        DOESNT_CONTAIN;
    }
}
