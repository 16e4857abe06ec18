/*
 * Builds a Swing editor for a record's categories field. It shows one tab per master category
 * directly under the catalog's root category, plus a tab titled from the bundle's "all" key, and
 * each tab lists assigned categories in name order. getEditorComponent must run before
 * updateEditorComponent, because it creates the tabbed pane, the actions and the shared selection
 * listener that the update relies on. Each update rebuilds every tab from the record's category
 * IDs, filing each ID under its nearest ancestor that has a tab. Adding through a tree dialog,
 * drag-and-drop and removal all edit those lists, and saveEditorComponent writes the union of
 * their IDs back.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.generic.OSTools;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.dnd.CategoriesDnD;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.renderers.FieldValueRenderer;
import com.norridex.common.utils.ui.swing.widgets.EnhancedLabel;
import com.norridex.common.utils.ui.swing.widgets.categorytree.CategoryTreePanel;
import com.norridex.cumulus.AllCategoriesItemCollection;
import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.CategoryItem;
import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.ItemIdentifier;
import com.norridex.cumulus.MultiCategoryItemCollection;
import com.norridex.cumulus.RecordItem;
import com.norridex.cumulus.constants.CategoryType;
import com.norridex.cumulus.fieldvalue.CategoriesFieldValue;
import com.norridex.cumulus.prefs.RecordField;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListCellRenderer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.TableCellRenderer;

public class CategoriesEditorProvider implements EditorProvider
{
  //--------------------------------------------------------------------------------------------------------------------
  // Static Members
  //--------------------------------------------------------------------------------------------------------------------
  private static final BundleHelper bundleHelper = BundleHelper.getInstance(CategoriesEditorProvider.class.getClassLoader(), "javautils");
  /**
   * Used as the key for the root category in the tab-name map, so the "all" tab is sorted among
   * the master category names like any other title.
   */
  private static final String TAB_TITLE_DOLLAR_ALL = bundleHelper.getStringFromBundle("com.norridex.metadataeditor.categories.tabs.all");

  //--------------------------------------------------------------------------------------------------------------------
  // Members
  //--------------------------------------------------------------------------------------------------------------------
  private ListSelectionListener listSelectionListener;

  //--------------------------------------------------------------------------------------------------------------------
  // Public Methods
  //--------------------------------------------------------------------------------------------------------------------

  @Override
  public Editor createEditor()
  {
    // The anonymous editor holds all per-dialog state, so each call to createEditor yields an
    // independent editor sharing only the provider's listener field.
    return new BaseEditor()
    {
      //Members
      private JTabbedPane tabbedPane;

      // category id to list
      private Map<Integer, JList> masterCategoryTabs;
      // tab index to master category name
      private java.util.Map<Integer, String> tabIndexToMasterCategory = new HashMap<Integer, String>();
      // tab index to master category id
      private java.util.Map<Integer, Integer> tabIndexToCategoryID = new HashMap<Integer, Integer>();

      // Built lazily the first time no tab exists and reused on later updates.
      private JPanel emptyPlaceHolderPanel = null;

      // Set by the add and remove paths, cleared at the end of each update, and checked by
      // saveEditorComponent, so an editor whose lists were only loaded writes nothing back.
      private boolean changedValue = false;

      // Starts as true until the first update supplies the real flag; it drives the enabling of
      // both actions and whether drag-and-drop is installed.
      private boolean readOnlyValue = true;

      // Actions
      private AbstractAction addAction;
      private AbstractAction removeAction;


      // Notified only from addIdentifiers; removals set changedValue without notifying it.
      private ChangeListener changeListener;
      // Created on the first notification with the provider as source, then reused for every later
      // one.
      private ChangeEvent changeEvent = null;

      // Set on each update; the add action does nothing while it is null, but the remove action
      // reads it without a null check.
      private Item item = null;

      @Override
      public JComponent getEditorComponent(final FieldDefinition fieldDefinition, final String viewSet, final RecordField fieldLayout,
                                           final JDialog dialog, ChangeListener changeListener)
      {
        this.changeListener = changeListener;
        tabbedPane = new JTabbedPane();
        JPanel panel = new JPanel(new GridBagLayout());
        // add tab panel
        panel.add(tabbedPane, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.WEST,
            GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));


        // Opens the tree dialog for the selected tab and adds the confirmed categories through the
        // same path as a drop.
        addAction = new AbstractAction(bundleHelper.getStringFromBundle("com.norridex.categorieseditorprovider.actions.add"))
        {
          @Override
          public void actionPerformed(ActionEvent e)
          {
            if (item != null)
            {
              // Passes the tab's raw master category name, including any leading dollar sign,
              // rather than its translated title; for the "all" tab there is no entry in that map,
              // so null is passed.
              AddCategories addCategories = new AddCategories(dialog, item,
                  tabIndexToMasterCategory.get(tabbedPane.getSelectedIndex()));
              addCategories.showDialogAndKeepMinimumSize();
              if (addCategories.isDoneWithOk())
              {
                List<ItemIdentifier> itemIdentifiers = addCategories.getSelectedCategories();
                // Wrapping the list in a set collapses categories that were picked more than once
                // before they are added.
                addIdentifiers(new HashSet<ItemIdentifier>(itemIdentifiers),
                    item.getItemCollection().getCatalog().getAllCategoriesItemCollection());
              }
            }
          }
        };
        // Removes the selected entries of the current tab, then also removes each one from the
        // list of its tab owner and from the list stored under key 0, so it no longer appears in
        // any tab.
        removeAction = new AbstractAction(bundleHelper.getStringFromBundle("com.norridex.categorieseditorprovider.actions.remove"))
        {
          @Override
          public void actionPerformed(ActionEvent e)
          {
            Integer categoryID = tabIndexToCategoryID.get(tabbedPane.getSelectedIndex());
            if (categoryID != null && masterCategoryTabs != null)
            {
              JList list = masterCategoryTabs.get(categoryID);
              if (list != null)
              {
                AllCategoriesItemCollection allCategoriesItemCollection = item.getItemCollection().getCatalog().getAllCategoriesItemCollection();

                int[] ints = list.getSelectedIndices();
                CategoriesListModel categoriesListModel = (CategoriesListModel) list.getModel();

                if (ints != null)
                {
                  // Indices are processed from highest to lowest so that removing one entry does
                  // not shift the positions of the selected entries still waiting to be removed.
                  for (int i = ints.length - 1; i >= 0; i--)
                  {
                    int index = ints[i];
                    CategoriesListModel.Entry entry = categoriesListModel.removeAt(index);
                    if (entry != null)
                    {
                      // remove entry from master category tab, where it belongs. (it might have been added
                      // via dnd into a tab which differs from the original category item)
                      //-- find it
                      CategoryItem categoryItem = allCategoriesItemCollection.getCategoryItemByID(entry.getId());
                      // The removed entry may also be listed in another tab, since its master tab
                      // and the all-categories tab both hold it. So it is removed again from the
                      // tab of its root master category and from the all-categories tab.
                      int rootParentID = getRootParentID(masterCategoryTabs.keySet(), categoryItem);
                      // May be the list the entry was just removed from, in which case removeID
                      // finds nothing to remove.
                      JList masterTabList = masterCategoryTabs.get(rootParentID);
                      if (masterTabList != null)
                      {
                        CategoriesListModel categoriesListModelDnD = (CategoriesListModel) masterTabList.getModel();
                        categoriesListModelDnD.removeID(entry.getId());
                        changedValue = true;
                      }
                      // The code treats the list stored under key 0 as the all-categories tab.
                      JList allTabList = masterCategoryTabs.get(0);
                      if (allTabList != null)
                      {
                        ((CategoriesListModel) allTabList.getModel()).removeID(entry.getId());
                        changedValue = true;
                      }
                    }
                  }
                }
              }
            }
          }
        };

        ////-----
        // Listeners for changes
        listSelectionListener = new ListSelectionListener()
        {
          // Recomputes the enabled state of both actions for the current tab: add follows only the
          // read-only flag, and remove also needs a selected row in that tab's list.
          public void valueChanged(ListSelectionEvent e)
          {
            Integer categoryID = tabIndexToCategoryID.get(tabbedPane.getSelectedIndex());
            if (categoryID != null && masterCategoryTabs != null)
            {
              JList list = masterCategoryTabs.get(categoryID);
              addAction.setEnabled(!readOnlyValue);
              removeAction.setEnabled(!readOnlyValue && list.getSelectedIndex() > -1);
            }

          }
        };
        // Switching tabs reuses the selection logic with a null event, because the remove action
        // must reflect the selection of the newly shown list.
        tabbedPane.addChangeListener(new ChangeListener()
        {
          @Override
          public void stateChanged(ChangeEvent e)
          {
            listSelectionListener.valueChanged(null);
          }
        });

        JPanel buttonPanel = ComponentHelper.createButtonGroup(new JButton[]{new JButton(addAction),
            new JButton(removeAction)}, false);
        ComponentHelper.setButtonMargin(buttonPanel, new Insets(1, 5, 1, 5));
        // Buttons are forced to a common minimum size only on platforms other than Mac.
        if (!OSTools.isMac())
        {
          ComponentHelper.setMinimumCommonButtonSizes(buttonPanel);
        }
        panel.add(buttonPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
            GridBagConstraints.HORIZONTAL, new Insets(5, 0, 5, 0), 0, 0));

        return panel;
      }

      @Override
      public void updateEditorComponent(final FieldDefinition fieldDefinition, final RecordField fieldLayout,
                                        final Item item, boolean readOnly)
      {
        // Stored so the actions and the drop handler later work against the same record that was
        // loaded here.
        this.item = item;

        readOnlyValue = readOnly;
        addAction.setEnabled(!readOnlyValue);
        // Remove stays disabled until a row is selected, because the new lists start with no
        // selection.
        removeAction.setEnabled(false);

        // Every update discards all existing tabs and builds them again, so tab indices and list
        // instances from a previous update are not valid afterwards.
        tabbedPane.removeAll();

        ComponentHelper.applyFontOptions(fieldLayout, tabbedPane);

        GUID guid = fieldDefinition.getFieldUID();
        final AllCategoriesItemCollection allCategoriesItemCollection =
            item.getItemCollection().getCatalog().getAllCategoriesItemCollection();
        // Only the direct children of this root are considered; the root itself supplies the "all"
        // tab.
        CategoryItem catalogRootCategory = allCategoriesItemCollection.getCategoryTreeCatalogRootCategory();
        // get all categories
        List<Integer> catalogRootCategorySubCategoryIDs = catalogRootCategory.getSubCategoryIDs();

        // clean up
        if (masterCategoryTabs != null)
        {
          for (JList list : masterCategoryTabs.values())
          {
            list.removeListSelectionListener(listSelectionListener);
          }
        }
        // The two index maps are filled in step with addTab below, so clearing them here keeps
        // each key matched to the tab at that index.
        tabIndexToCategoryID.clear();
        tabIndexToMasterCategory.clear();
        // at the end contains all master categories in the correct order. At the same time initialize the tabs
        masterCategoryTabs = new TreeMap<Integer, JList>();

        // A TreeMap orders tabs by plain String order of their display titles; a later master
        // category whose title equals an earlier one replaces it, so only one tab is made for that
        // title.
        TreeMap<String, Integer> sortedCategoryNames = new TreeMap<String, Integer>();
        // add all category ---- for the master category list
        sortedCategoryNames.put(TAB_TITLE_DOLLAR_ALL, catalogRootCategory.getID());

        Map<Integer, String> categoryIDTOMasterCategoryName = new HashMap<Integer, String>();
        for (Integer catalogRootCategorySubCategoryID : catalogRootCategorySubCategoryIDs)
        {
          try
          {
            CategoryItem categoryItem = allCategoriesItemCollection.getCategoryItemByID(catalogRootCategorySubCategoryID);
            // Sub-categories of the root that are not of the MASTER type get no tab.
            if (categoryItem.getType() == CategoryType.MASTER)
            {
              String categoryName = "";
              if (categoryItem.hasValue(GUID.UID_CAT_NAME))
              {
                categoryName = categoryItem.getStringValue(GUID.UID_CAT_NAME);
              }
              // Keeps the raw name, before translation, because the add dialog is given this form.
              categoryIDTOMasterCategoryName.put(categoryItem.getID(), categoryName);

              //try to look up name
              // if name starts with $, try to
              if (categoryName.startsWith("$") && categoryName.length() > 1)
              {
                categoryName = categoryName.substring(1);
                // perform lookup in resource file
                try
                {
                  categoryName = bundleHelper.getStringFromBundle("com.norridex.metadataeditor.categories.tabs." +
                      categoryName.toLowerCase());
                }
                catch (Exception e)
                {
                  // ignore
                }
              }
              sortedCategoryNames.put(categoryName, categoryItem.getID());
            }
          }
          catch (CumulusException e1)
          {
            // A sub-category that fails to load is printed and skipped, so it gets no tab.
            e1.printStackTrace();
          }
        }


        // Based on master category name, create JList with rendering
        // also calculate modal row count
        int wantedHeight = -1;
        // One renderer instance is shared by every list in this update.
        final EntryRenderer renderer = new EntryRenderer(fieldLayout);
        FontMetrics fm = tabbedPane.getFontMetrics(ComponentHelper.getFontFromFontDetail(fieldLayout.getFont()));
        // The configured line count fixes the visible height of every list.
        int lines = fieldLayout.getTextNumberOfLines();
        int lineHeight = fm.getHeight();



        for (Map.Entry<String, Integer> entry : sortedCategoryNames.entrySet())
        {
          String masterCategoryName = entry.getKey();
          Integer masterCategoryID = entry.getValue();

          final JList entryList = new JList(new CategoriesListModel());
          entryList.setCellRenderer(renderer);
          entryList.addListSelectionListener(listSelectionListener);
          // enable dnd
          if (!readOnlyValue)
          {
            new CategoriesDnD(entryList, new CategoriesDnD.DropHandler()
            {
              @Override
              public void drop(Set<ItemIdentifier> droppedIDs)
              {
                if (item instanceof RecordItem)
                {
                  addIdentifiers(droppedIDs, allCategoriesItemCollection);
                }
              }
            }
            );
          }
          ComponentHelper.applyFontOptions(fieldLayout, renderer);
          JScrollPane scrollPane = new JScrollPane(entryList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
              JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
          // The height is computed from the first list and reused for all others. For example, a
          // font height of 15 plus the renderer's 1+1 border gives 17 per row; with three lines,
          // no list insets and a scroll pane inset of 1 on each side, the result is 17*3+2 = 53
          // pixels.
          if (wantedHeight == -1)
          {
            Insets scrollPaneInsets = scrollPane.getInsets();
            Insets listInsets = entryList.getInsets();
            Insets rendererInsets = renderer.getInsets();


            // This adjusted row height is also what the placeholder label uses further down.
            lineHeight += rendererInsets.top + rendererInsets.bottom;

            wantedHeight = listInsets.top + listInsets.bottom + lineHeight * lines + scrollPaneInsets.top +
                scrollPaneInsets.bottom;
          }
          // Preferred and maximum sizes are set on both the viewport and the scroll pane so the
          // layout cannot stretch a list beyond the computed height; the very large width lets it
          // fill horizontally.
          scrollPane.getViewport().setPreferredSize(new Dimension(Integer.MAX_VALUE, wantedHeight));
          scrollPane.getViewport().setMaximumSize(new Dimension(Integer.MAX_VALUE, wantedHeight));
          scrollPane.setPreferredSize(new Dimension(Integer.MAX_VALUE, wantedHeight));
          scrollPane.setMaximumSize(new Dimension(Integer.MAX_VALUE, wantedHeight));

          // getTabCount before addTab equals the index the new tab will get, which keeps both maps
          // aligned with the tab order.
          tabIndexToMasterCategory.put(tabbedPane.getTabCount(), categoryIDTOMasterCategoryName.get(masterCategoryID));
          tabIndexToCategoryID.put(tabbedPane.getTabCount(), masterCategoryID);
          masterCategoryTabs.put(masterCategoryID, entryList);
          // add tab
          tabbedPane.addTab(masterCategoryName, scrollPane);
        }
        //
        if (item.hasValue(guid) && item instanceof RecordItem)
        {
          RecordItem recordItem = (RecordItem) item;

          try
          {
            CategoriesFieldValue categoriesValue = recordItem.getCategoriesValue();
            if (categoriesValue.hasValue())
            {
              Set<Integer> ids = categoriesValue.getIDs();
              //Use master category path
              for (int id : ids)
              {
                CategoryItem categoryItem = allCategoriesItemCollection.getCategoryItemByID(id);

                // Files the category under its nearest ancestor, itself included, that has a tab;
                // since the root is also a key, a category outside every master category resolves
                // to the root's ID.
                int rootParentID = getRootParentID(masterCategoryTabs.keySet(), categoryItem);

                JList masterTabList = masterCategoryTabs.get(rootParentID);
                String categoryName = categoryItem.hasValue(GUID.UID_CAT_NAME) ? categoryItem.getStringValue(GUID.UID_CAT_NAME) : "";

                // add to master tab, if not the category is the master category
                if (masterTabList != null && rootParentID != id)
                {
                  ((CategoriesListModel) masterTabList.getModel()).add(id, categoryName);
                }
                // add to all categories tab
                masterTabList = masterCategoryTabs.get(0);
                if (masterTabList != null)
                {
                  ((CategoriesListModel) masterTabList.getModel()).add(id, categoryName);
                }
              }
            }

          }
          catch (Exception e)
          {
            // Any failure while loading the IDs is printed with the field name, and the tabs keep
            // whatever was filled before the failure.
            System.out.println(fieldDefinition.getName() + ": ");
            e.printStackTrace();

          }
        }

        // no tabs for editing present
        // but need at least one tab, so add one, with label empty
        if (tabbedPane.getTabCount() == 0)
        {
          if (emptyPlaceHolderPanel == null)
          {
            emptyPlaceHolderPanel = new JPanel(new GridBagLayout());
            JLabel emptyLabel = new EnhancedLabel("");
            applySizing(fieldLayout, lineHeight, lines, emptyLabel);

            emptyPlaceHolderPanel.add(emptyLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST,
                GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0));

          }
          // Adds a tab with an empty title holding the placeholder, so the pane never ends up with
          // no tab.
          tabbedPane.addTab("", emptyPlaceHolderPanel); // empty label
        }

        // Cleared last so that filling the lists above does not count as an edit.
        changedValue = false;
      }

      // Shared by the add dialog and drag-and-drop. Identifiers from another catalog and those
      // with item ID 0 are skipped, and the others are filed the same way as on load. changedValue
      // is set and the listener notified once per identifier, skipped ones included, while an
      // empty set changes nothing.
      private void addIdentifiers(final Set<ItemIdentifier> droppedIDs,
                                  final AllCategoriesItemCollection allCategoriesItemCollection)
      {
        for (ItemIdentifier droppedID : droppedIDs)
        {
          // only adjust, if drop from the same catalog.
          if (droppedID.getCatalogID() == item.getCatalogID())
          {
            int categoryID = droppedID.getItemID();
            if (categoryID != 0)
            {
              try
              {
                CategoryItem categoryItem = allCategoriesItemCollection.getCategoryItemByID(categoryID);

                int rootParentID = getRootParentID(masterCategoryTabs.keySet(), categoryItem);
                // get the corresponding list
                JList masterTabList = masterCategoryTabs.get(rootParentID);
                String categoryName = categoryItem.hasValue(GUID.UID_CAT_NAME) ? categoryItem.getStringValue(GUID.UID_CAT_NAME) : "";
                // add to master category tab, if not the root parent (root parent is the category, which is fixed set in the field)
                if (masterTabList != null && categoryID != rootParentID)
                {
                  ((CategoriesListModel) masterTabList.getModel()).add(categoryID, categoryName);
                }
                // add to all categories tab
                masterTabList = masterCategoryTabs.get(0);
                if (masterTabList != null)
                {
                  ((CategoriesListModel) masterTabList.getModel()).add(categoryID, categoryName);
                }
              }
              catch (CumulusException e)
              {
                // ignore
                e.printStackTrace();
              }
            }
          }

          changedValue = true;
          if (changeListener != null)
          {
            changeListener.stateChanged(changeEvent == null ? (changeEvent = new ChangeEvent(CategoriesEditorProvider.this)) :
                changeEvent);
          }
        }
      }

      // Walks up parent links until it reaches an ID in the given set. For example, category 57
      // under master 12 under the root returns 12, and a master category returns its own ID. The
      // walk ends only if some ancestor's ID is in the set.
      private int getRootParentID(final Set<Integer> availableParentIDs, final CategoryItem categoryItem) {
        // find the root parent (uppermost from set)
        CategoryItem parent = categoryItem;
        while (!availableParentIDs.contains(parent.getID()))
        {
          parent = parent.getParentCategoryItem();
        }
        return parent.getID();
      }

      // Table cells show the field through a FieldValueRenderer built from the layout, not through
      // these lists.
      public TableCellRenderer getTableCellRenderer(final FieldDefinition fieldDefinition, final String viewSet, final RecordField fieldLayout)
      {
        return new FieldValueRenderer(fieldLayout);
      }

      @Override
      public void saveEditorComponent(final FieldDefinition fieldDefinition, final Item item)
      {
        // Nothing is written unless an edit happened since the last update, and only to an
        // editable field of a RecordItem.
        if (changedValue)
        {
          if (fieldDefinition.isEditable() && item instanceof RecordItem)
          {
            RecordItem recordItem = (RecordItem) item;

            CategoriesFieldValue categoriesValue = recordItem.getCategoriesValue();

            // Collecting into a set merges the same ID listed in both a master tab and the
            // all-categories tab into one entry.
            Set<Integer> newIDList = new HashSet<Integer>();
            for (JList list : masterCategoryTabs.values())
            {
              for (CategoriesListModel.Entry entry : ((CategoriesListModel) list.getModel()).getEntries())
              {
                newIDList.add(entry.getId());
              }
            }
            // The record's previous IDs are replaced with the union gathered from all lists, so
            // IDs that were removed from every tab are dropped.
            categoriesValue.setIDs(newIDList);

            recordItem.setCategoriesValue(categoriesValue);
          }
        }
      }

      @Override
      public void requestFocusInWindow()
      {

      }

    };
  }

  /**
   * Sets the label's height to its insets plus lineHeight times lines, keeping its preferred width
   * and allowing any maximum width. For example, 17 per row, three lines and zero insets give 51
   * pixels.
   */
  private void applySizing(final RecordField fieldLayout, final int lineHeight, final int lines,
                           final JLabel assetRefLabel)
  {
    ComponentHelper.applyFontOptions(fieldLayout, assetRefLabel);
    Insets labelInsets = assetRefLabel.getInsets();
    int wantedHeight = labelInsets.top + labelInsets.bottom + lineHeight * lines;
    Dimension preferredSize = assetRefLabel.getPreferredSize();
    assetRefLabel.setPreferredSize(new Dimension(preferredSize.width, wantedHeight));
    assetRefLabel.setMaximumSize(new Dimension(Integer.MAX_VALUE, wantedHeight));
  }

  //--------------------------------------------------------------------------------------------------------------------

  //--------------------------------------------------------------------------------------------------------------------
  // Helper
  //--------------------------------------------------------------------------------------------------------------------

  private static class EntryRenderer extends EnhancedLabel implements ListCellRenderer
  {
    /**
     * Taken from the field layout's font color and used for text of rows that are not selected.
     */
    private Color defaultColor;

    private EntryRenderer(final RecordField fieldLayout)
    {
      defaultColor = new Color(fieldLayout.getFont().getColor());
      // This 1-pixel top and bottom border is what the row-height calculation adds to the font
      // height.
      setBorder(BorderFactory.createEmptyBorder(1, 2, 1, 2));
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
                                                  boolean cellHasFocus)
    {
      // The value is the entry's name, as returned by the model's getElementAt.
      setText(value != null ? value.toString() : "");
      if (isSelected)
      {
        setBackground(list.getSelectionBackground());
        setForeground(list.getSelectionForeground());
      }
      else
      {
        setBackground(list.getBackground());
        setForeground(defaultColor);
      }

      setEnabled(list.isEnabled());
      // Needed so the selection or list background set above is actually painted behind the text.
      setOpaque(true);
      return this;
    }
  }

  //--------------------------------------------------------------------------------------------------------------------
  // Helper
  //--------------------------------------------------------------------------------------------------------------------

  private static class CategoriesListModel extends AbstractListModel
  {
    /**
     * Entries with the same id compare as equal, so adding an id that is already present leaves
     * the set unchanged. This keeps a category from appearing twice when it reaches the
     * all-categories tab by both paths. Other entries are ordered by the locale collator on their
     * names, and entries with equal names by id.
     */
    SortedSet<Entry> items = new TreeSet<Entry>(new Comparator<Entry>()
    {
      // Uses the collator of the default locale, so names sort by locale rules rather than by raw
      // character codes.
      Collator coll = Collator.getInstance();

      public int compare(Entry o1, Entry o2)
      {
        if (o1.equals(o2))
        {
          return 0;
        }
        int result = coll.compare(o1.getName(), o2.getName());
        if (result != 0)
        {
          return result;
        }
        // Names that tie are ordered by ID, so two categories with the same name are both kept.
        return o1.getId() < o2.getId() ? -1 : 1;
      }
    }
    );
    /**
     * A snapshot of the set in sorted order, rebuilt after every change so that index lookups by
     * the list do not have to walk the set.
     */
    List<Entry> sortedItems = new ArrayList<Entry>();

    public void add(int id, String name)
    {
      items.add(new Entry(name, id));
      sortedItems = new ArrayList<Entry>(items);
      // Fires a change over the whole range even when the ID was already present and the set did
      // not change.
      fireContentsChanged(this, 0, items.size() - 1);
    }

    /**
     * Removes the first entry with the given ID and reports its position; the position is counted
     * along the set's sorted order, which matches the indices shown in the list.
     */
    public void removeID(final int id)
    {
      int i = 0;
      for (Iterator<Entry> it = items.iterator(); it.hasNext(); )
      {
        Entry item = it.next();
        if (item.getId() == id)
        {
          it.remove();
          break;
        }
        i++;
      }
      sortedItems = new ArrayList<Entry>(items);

      fireIntervalRemoved(this, i, i);
    }

    /**
     * Walks the set in sorted order to the given position, which matches sortedItems, and returns
     * the entry removed there, or null when the index is past the end.
     */
    public Entry removeAt(int index)
    {
      Entry result = null;
      int i = 0;
      for (Iterator<Entry> it = items.iterator(); it.hasNext(); )
      {
        Entry item = it.next();
        if (index == i)
        {
          result = item;
          it.remove();
          break;
        }
        i++;
      }
      sortedItems = new ArrayList<Entry>(items);

      fireIntervalRemoved(this, i, i);
      return result;
    }

    @Override
    public int getSize()
    {
      return items.size();
    }

    /**
     * Index into the snapshot, so this is valid only for indices below the current size.
     */
    public Entry getEntryAt(int index)
    {
      return sortedItems.get(index);
    }

    @Override
    public Object getElementAt(int index)
    {
      return sortedItems.get(index).getName();
    }

    /**
     * A read-only view of the live set, in sorted order; save iterates it to collect IDs.
     */
    public Set<Entry> getEntries()
    {
      return Collections.unmodifiableSortedSet(items);
    }

    /**
     * Equality and hash code use the ID only, so two entries with different names but the same ID
     * are equal.
     */
    private static class Entry
    {
      String name;
      int id;

      private Entry(final String name,
                    final int id)
      {
        this.name = name;
        this.id = id;
      }

      public String getName()
      {
        return name;
      }

      public int getId()
      {
        return id;
      }

      @Override
      public boolean equals(final Object o)
      {
        if (this == o)
        {
          return true;
        }

        if (o == null || getClass() != o.getClass())
        {
          return false;
        }

        final Entry entry = (Entry) o;

        return id == entry.id;
      }

      @Override
      public int hashCode()
      {
        return id;
      }
    }
  }

  //--------------------------------------------------------------------------------------------------------------------
  // Helper
  //--------------------------------------------------------------------------------------------------------------------

  private static class AddCategories extends AbstractDialog
  {

    private CategoryTreePanel categoryTreePanel;

    //--------------------------------------------------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------------------------------------------------

    public AddCategories(final Dialog parent, final Item item, final String masterCategory)
    {
      // Created as a modal dialog, so showing it blocks the add action until the user confirms or
      // cancels.
      super(parent, true);
      initComponents(item, masterCategory);
    }

    public List<ItemIdentifier> getSelectedCategories()
    {
      // Returns the identifiers checked in the tree; the add action reads this only after the
      // dialog closed with OK.
      return categoryTreePanel.getSelectedCategories();
    }

    //--------------------------------------------------------------------------------------------------------------------
    // Private Methods
    //--------------------------------------------------------------------------------------------------------------------

    private void initComponents(final Item item, final String masterCategory)
    {
      Container container = getContentPane();
      container.setLayout(new GridBagLayout());

      Catalog catalog = item.getItemCollection().getCatalog();
      AllCategoriesItemCollection allCategoriesItemCollection = catalog.getAllCategoriesItemCollection();
      MultiCategoryItemCollection multiCategoryItemCollection = null;
      // The category collection comes from the server for a remote catalog and from the session
      // otherwise; either way it is filled with a clone of the catalog's all-categories
      // collection.
      if (catalog.getIsRemoteCatalog())
      {
        multiCategoryItemCollection = catalog.getServer().newMultiCategoryItemCollection();
      }
      else
      {
        multiCategoryItemCollection = catalog.getCumulusSession().newMultiCategoryItemCollection();
      }
      multiCategoryItemCollection.addItemCollection(allCategoriesItemCollection.clone());
      // show only path for the selected master category
      // also show normal categories, if no master categories are defined
      categoryTreePanel = new CategoryTreePanel(false, multiCategoryItemCollection, masterCategory, new HashMap<Integer, Integer>());
      Map<Integer, Set<Integer>> categoryIDMap = new HashMap<Integer, Set<Integer>>();
      // Maps this catalog's ID to an empty set of category IDs before asking the root node to show
      // categories.
      categoryIDMap.put(catalog.getID(), new HashSet<Integer>());
      categoryTreePanel.getRootNode().showCategories(categoryIDMap);
      container.add(categoryTreePanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.EAST,
          GridBagConstraints.BOTH, new Insets(5, 5, 5, 5), 0, 0));

      JPanel buttonPanel = ComponentHelper.createButtonGroup(new JButton[]{createOkButton(), createCancelButton()});
      container.add(buttonPanel, new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
          GridBagConstraints.HORIZONTAL, new Insets(5, 5, 5, 5), 0, 0));

    }

    protected JButton createOkButton()
    {
      // Bound to the dialog's enter action and made the default button, so pressing Enter confirms
      // the dialog.
      JButton okButton = new JButton(EXECUTE_ENTER_ACTION);
      okButton.setText(bundleHelper.getStringFromBundle("com.norridex.ui.generic.ok"));
      getRootPane().setDefaultButton(okButton);
      return okButton;
    }

    protected JButton createCancelButton()
    {
      // Bound to the dialog's escape action, so Escape closes the dialog without confirming.
      JButton cancelButton = new JButton(EXECUTE_ESCAPE_ACTION);
      cancelButton.setText(bundleHelper.getStringFromBundle("com.norridex.ui.generic.cancel"));
      return cancelButton;
    }


  }

}
