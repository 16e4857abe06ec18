/*
 * Shows the rows of a DefaultTableModel in a scrollable Table, sorted and filtered through a
 * TableSorter. Selection changes drive the enabled state of the ActionDescriptor actions, which
 * appear as buttons or combo boxes below the table and in a right-click menu. The tableMode bit
 * flags decide which extras are built: sorting, move buttons on the right, a Ctrl+F search bar and
 * a column-visibility button. Header clicks sort, or filter by a column value with Ctrl held, and
 * double clicks on column borders fit widths. The constructor must build the table before
 * renderers, editors and the context menu are attached, since those look up its columns and
 * actions. Callers convert between view rows and data rows through the sorter, never by index
 * alone.
 */
package com.norridex.common.utils.ui.swing.widgets.actiontable;

import com.norridex.common.utils.concurrency.SwingWorker;
import com.norridex.common.utils.generic.OSTools;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.obj.Str;
import com.norridex.common.utils.ui.swing.dialogs.splashs.ProgressSplash;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.tables.DefaultHeaderRenderer;
import com.norridex.common.utils.ui.swing.tables.DefaultTableModel;
import com.norridex.common.utils.ui.swing.tables.SortHeaderRenderer;
import com.norridex.common.utils.ui.swing.tables.Table;
import com.norridex.common.utils.ui.swing.tables.TableRendererEditor;
import com.norridex.common.utils.ui.swing.tables.TableSorter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.InputMap;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class ActionTable<T> extends JPanel {
    /**
     * Used by getResource and getResourceImageIcon whenever the bundle given to the constructor
     * yields null for a key.
     */
    static BundleHelper bundleHelperFallback = BundleHelper.getInstance(ActionTable.class.getClassLoader(), "javautils");

    private final static Logger log = Logging.getLogger(ActionTable.class);

    /**
     * Shared instance; the table subclass and TableColumnResizer compare cursors by identity
     * against it, so only this exact object marks "resize mode".
     */
    private final static Cursor resizeCursor = Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR);

    /**
     * Mode constants are bit flags combined with OR, e.g. MODE_SORTABLE | MODE_SEARCH_BAR gives 5;
     * isSortable, isMoveable, hasSearchBar and isColumnControlVisible each test one bit.
     */
    public static final int MODE_NORMAL = 0;

    public static final int MODE_SORTABLE = 1;

    public static final int MODE_MOVEABLE = 1 << 1;

    public static final int MODE_SEARCH_BAR = 1 << 2;

    public static final int MODE_COLUMN_CONTROL = 1 << 3;

    /**
     * Run on a double click over a row; when null, double clicks do nothing.
     */
    private Action dblClickAction;

    private int selectionMode;

    private BundleHelper bundleHelper;

    /**
     * The sorter that is set on the table: view row numbers from the table index into it, and
     * viewRowToDataRow/dataRowToViewRow translate them to positions in coreTableModel.
     */
    private TableSorter tableModel;

    /**
     * Unsorted, unfiltered data; the column filter, the search and the entry lookups scan it by
     * data row.
     */
    private DefaultTableModel<T> coreTableModel;

    private List<ActionDescriptor> actions;

    private Table table;

    private int tableMode;

    /**
     * Filled by createMoveButtons in the order top, up, down, bottom; stays empty when the table
     * is not moveable.
     */
    private List<JButton> internalButtons = new ArrayList<JButton>(4);

    /**
     * Performs the actual row moves for the move buttons; replaceable through setMover.
     */
    private Mover<T> mover = null;

    private KeyListener tableKeyListener = null;

    private boolean showProgress = true;

    /**
     * Set once the user drags a column border in the header; from then the automatic
     * optimizeTableSize on ancestorAdded and viewport resize is skipped. Nothing in this class
     * resets it.
     */
    private boolean userResized = false;

    private JScrollPane scrollPane;

    private JButton upToTop;

    private JButton downToEnd;

    private JButton down;

    private JButton up;

    /**
     * Upper limit for the move buttons set by setMoveButtonsEnabled; when false,
     * setInternalButtons never turns them on.
     */
    private boolean internalButtonsEnabled = true;

    /**
     * Shown on right-click over a selected row; null disables the menu.
     */
    private JPopupMenu selectionPopupMenu = null;

    /**
     * When true, setEnabled re-enables both scroll bars so a disabled table can still be scrolled.
     */
    private boolean scrollDisabledTable = true;

    /**
     * Created and replaced only inside the synchronized start/stop methods.
     */
    private Timer repaintTimer = null;

    public ActionTable(DefaultTableModel<T> tableModel, int tableMode, List<ActionDescriptor> actions, int selectionMode, BundleHelper bundleHelper) {
        // No double-click action.
        this(tableModel, tableMode, actions, null, selectionMode, bundleHelper);
    }

    public ActionTable(DefaultTableModel<T> tableModel, int tableMode, List<ActionDescriptor> actions, Action dblClickAction, int selectionMode, BundleHelper bundleHelper) {
        this.dblClickAction = dblClickAction;
        this.selectionMode = selectionMode;
        this.bundleHelper = bundleHelper;
        this.coreTableModel = tableModel;
        this.tableMode = tableMode;
        this.actions = actions;

        // Default mover; setMover may replace it later, since the buttons read this field only
        // when clicked.
        mover = new DefaultMover<T>();

        // Order matters: initRendererEditors looks up columns of the table that initComponents
        // creates, and initContextMenu reads the actions stored above.
        initComponents(tableModel, actions);
        initRendererEditors(tableModel);
        initContextMenu();

    }

    /**
     * Adds the same Action objects the buttons use, so enabling an action on selection also
     * enables its menu entry.
     */
    private void initContextMenu() {
        selectionPopupMenu = new JPopupMenu();

        for (ActionDescriptor actionDescriptor : actions) {
            if (actionDescriptor.supportsContextMenu()) {
                selectionPopupMenu.add(actionDescriptor.getAction());
            }
        }
    }

    /**
     * Applies each descriptor's renderer and editor to the column it names; descriptors without a
     * column name are skipped, and a null renderer or editor leaves the column's current one in
     * place. Runs again after a column is shown or hidden, so newly created columns get theirs.
     */
    private void initRendererEditors(DefaultTableModel<T> tableModel) {
        Set<TableRendererEditor> rendererEditors = tableModel.getTableRendererEditors();

        if (rendererEditors != null) {
            for (TableRendererEditor rendererEditor : rendererEditors) {
                String colName = rendererEditor.getColumnName();

                if (!Str.isEmpty(colName)) {
                    TableColumn tableColumn = table.getColumn(colName);

                    TableCellRenderer cellRenderer = rendererEditor.getRenderer();
                    TableCellEditor cellEditor = rendererEditor.getEditor();

                    if (cellRenderer != null) {
                        tableColumn.setCellRenderer(cellRenderer);
                    }

                    if (cellEditor != null) {
                        tableColumn.setCellEditor(cellEditor);
                    }
                }
            }
        }
    }

    /**
     * Only affects the splash shown while sorting more than 100 rows.
     */
    public void setProgressSplashEnabled(boolean enabled) {
        showProgress = enabled;
    }

    protected void initComponents(DefaultTableModel<T> tableModel, List<ActionDescriptor> actions) {
        setLayout(new BorderLayout());

        // Table subclass: while the cursor is the resize cursor, presses start a column resize in
        // TableColumnResizer, so changeSelection is skipped and the row under the mouse is not
        // selected.
        table = new Table() {
            @Override
            public void changeSelection(int row, int column, boolean toggle, boolean extend) {
                if (getCursor() == resizeCursor) {
                    return;
                }

                super.changeSelection(row, column, toggle, extend);
            }

            @Override
            public boolean getScrollableTracksViewportHeight() {
                // Stretches the table to the viewport height when its rows are shorter, so the
                // table rather than the bare viewport fills the visible area.
                return getPreferredSize().height < getParent().getHeight();
            }
        };

        table.setSelectionMode(selectionMode);
        // JTable client property that stops a running cell edit when the table loses focus, so
        // typed values are committed instead of left in the editor.
        table.putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);

        table.doLayout();

        // The resizer registers itself on the table in its constructor, so no reference needs to
        // be kept.
        new TableColumnResizer();

        // Starts sorted by the model's default column when sortable; -1 when not.
        this.tableModel = new TableSorter<T>(tableModel, isSortable() ? tableModel.getDefaultSortingColumn() : -1);

        final JTableHeader header = table.getTableHeader();

        if (isSortable()) {
            header.setDefaultRenderer(new SortHeaderRenderer());
        } else {
            header.setDefaultRenderer(new DefaultHeaderRenderer());
        }

        table.getTableHeader().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                // Only left clicks; the x position is turned into a visible column index and then
                // into a model index, which is -1 when the click is beyond the last column.
                if (SwingUtilities.isLeftMouseButton(e)) {
                    final TableColumnModel tableColumnModel = table.getColumnModel();
                    int visibleColumnIndex = tableColumnModel.getColumnIndexAtX(e.getX());
                    final int modelColumnIndex = table.convertColumnIndexToModel(visibleColumnIndex);

                    if (modelColumnIndex != -1) {
                        final TableColumn tableColumn = tableColumnModel.getColumn(modelColumnIndex);

                        Rectangle rect = header.getHeaderRect(visibleColumnIndex);
                        Point point = e.getPoint();

                        if (e.getClickCount() == 1) {
                            // Shrinks the header cell by 3 pixels on each side so clicks near a
                            // border are not treated as sort or filter clicks. Example: a cell at
                            // x=100 with width 80 becomes x=103, width 74, so only x from 103 to
                            // 176 count.
                            rect.grow(-3, 0);

                            if (rect.contains(point)) {
                                // Ctrl-click offers a value filter for this column, a plain click sorts
                                if ((e.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) == InputEvent.CTRL_DOWN_MASK) {
                                    // Collects the distinct string values of the column over all
                                    // data rows, each mapped to the data rows holding it; the
                                    // Collator-ordered TreeMap gives the menu a locale-aware
                                    // order. Null cells are skipped, so they never appear as a
                                    // choice and are hidden by any value filter.
                                    int rowCount = coreTableModel.getRowCount();
                                    final Map<String, Set<Integer>> foundValues = new TreeMap<String, Set<Integer>>(Collator.getInstance());

                                    for (int i = 0; i < rowCount; i++) {
                                        Object core = coreTableModel.getValueAt(i, modelColumnIndex);

                                        if (core != null) {
                                            String foundString = core.toString();
                                            Set<Integer> set = foundValues.get(foundString);

                                            if (set == null) {
                                                set = new HashSet<Integer>();
                                                foundValues.put(foundString, set);
                                            }

                                            set.add(i);
                                        }
                                    }

                                    // Row count captured for the menu item listeners, which filter
                                    // rows 0 to rows-1.
                                    final int rows = rowCount;

                                    JPopupMenu popupMenu = new JPopupMenu();
                                    popupMenu.add(new JMenuItem(new AbstractAction("All") {
                                        public void actionPerformed(ActionEvent e) {
                                            // Removes every row filter so all data rows show
                                            // again.
                                            ActionTable.this.tableModel.resetFilter();
                                        }
                                    }));
                                    popupMenu.addSeparator();

                                    fillFilterPopupMenu(popupMenu, foundValues, rows);
                                    popupMenu.show(ActionTable.this, e.getX(), e.getY());
                                } else if (isSortable()) {
                                    // The splash gets the frame as parent only when the window
                                    // ancestor is a Frame; otherwise it is built with a null
                                    // parent.
                                    Window window = SwingUtilities.getWindowAncestor(ActionTable.this);
                                    Frame parent = null;

                                    if (window instanceof Frame) {
                                        parent = (Frame) window;
                                    }

                                    final ProgressSplash ps = new ProgressSplash(parent, true, getResource("com.norridex.ui.actiontable.action.progress.sorting"), getResource("com.norridex.ui.actiontable.action.progress.sorting.title"));
                                    ps.setIndeterminate(true);

                                    final SwingWorker worker = new SwingWorker() {
                                        @SuppressWarnings("unchecked")
                                        @Override
                                        public Object construct() {
                                            // Sorting runs in the worker's construct step; the
                                            // second argument is true for a plain click and false
                                            // when Shift is held.
                                            ActionTable.this.tableModel.swappedSort(modelColumnIndex, (e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != InputEvent.SHIFT_DOWN_MASK);

                                            return null;
                                        }

                                        @Override
                                        public void finished() {
                                            ps.setDone(true);
                                            ps.setVisible(false);

                                            // After sorting, the view is told all rows changed and
                                            // the header is repainted so the sort indicator of
                                            // SortHeaderRenderer updates.
                                            ActionTable.this.tableModel.fireTableDataChanged();
                                            header.repaint();

                                            if (window != null) {
                                                window.toFront();
                                            }
                                        }
                                    };

                                    // The worker is started before the splash is shown; the splash
                                    // appears only for more than 100 visible rows and when
                                    // setProgressSplashEnabled has not turned it off.
                                    worker.start();

                                    if (showProgress && table.getRowCount() > 100) {
                                        ps.setVisible(true);
                                    }

                                }
                            }
                        } else {
                                // Double clicks: with Shift the whole table is fitted; otherwise a
                                // click within 3 pixels of the left border fits the column to the
                                // left, and a click near the right border fits this column.
                                // Example: cell x=100, width 80; x=102 fits the previous column
                                // (none for the first one), x=178 lies outside the shrunk cell
                                // 103..176 and right of 103, so it fits this column.
                                if (e.getClickCount() == 2) {
                                    if ((e.getModifiersEx() & InputEvent.SHIFT_DOWN_MASK) != 0) {
                                        optimizeTableSize();
                                    } else if ((point.x - rect.x) <= 3) {
                                        if (modelColumnIndex > 0) {
                                            ComponentHelper.evenlySingleColumnWidth(table, tableColumnModel.getColumn(modelColumnIndex - 1));
                                        }
                                    } else {
                                        rect.grow(-3, 0);

                                        if (!rect.contains(point) && (point.x > rect.x)) {
                                            ComponentHelper.evenlySingleColumnWidth(table, tableColumn);
                                        }
                                    }
                                }
                        }

                    }
                }
            }
        });

        if (isMoveable()) {
            createMoveButtons();
        }

        // The model is set before evenlySpaceColumns because the table has no columns until then.
        table.setModel(this.tableModel);
        ComponentHelper.evenlySpaceColumns(table, tableModel);

        // The tiny 50x50 minimum and preferred size leaves the size to the enclosing layout
        // instead of to the row count.
        scrollPane = new JScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_ALWAYS);

        Dimension prefDimensionOfScrollPane = new Dimension(50, 50);

        scrollPane.setMinimumSize(prefDimensionOfScrollPane);
        scrollPane.setPreferredSize(prefDimensionOfScrollPane);
        scrollPane.setSize(prefDimensionOfScrollPane);

        addAncestorListener(new AncestorListener() {
            public void ancestorAdded(AncestorEvent event) {
                // Fits the columns when the panel is added to a shown hierarchy, unless the user
                // has already resized a column.
                if (!userResized) {
                    optimizeTableSize();
                }
            }

            public void ancestorRemoved(AncestorEvent event) {
                // Nothing to do
            }

            public void ancestorMoved(AncestorEvent event) {
                // Nothing to do
            }
        });

        // Refits on every viewport resize until the user resizes a column by hand.
        scrollPane.getViewport().addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e) {
                if (!userResized) {
                    optimizeTableSize();
                }
            }
        });

        table.getTableHeader().addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                // Only drags on the header reach this listener; widths changed by
                // TableColumnResizer inside the table body do not set userResized.
                if (table.getTableHeader().getResizingColumn() != null) {
                    userResized = true;
                }
            }
        });

        table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                // The menu is shown only when the row under the mouse is selected; the selected
                // rows are sorted first because binarySearch requires it, and a click below the
                // last row gives -1, which is never found.
                if ((ComponentHelper.isRightMouseButton(e)) && (selectionPopupMenu != null)) {
                    int row = table.rowAtPoint(e.getPoint());
                    int[] selectedRows = table.getSelectedRows();

                    Arrays.sort(selectedRows);

                    if (Arrays.binarySearch(selectedRows, row) > -1) {
                        selectionPopupMenu.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            }

            @Override
            public void mouseClicked(MouseEvent e) {
                if (dblClickAction != null) {
                    if (e.getClickCount() == 2) {
                        int row = table.rowAtPoint(e.getPoint());

                        if ((row > -1) && dblClickAction.isEnabled()) {
                            // Runs only for a double click on an existing row while the action is
                            // enabled; the event source is this listener and the command comes
                            // from the action's ACTION_COMMAND_KEY value.
                            dblClickAction.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, (String) dblClickAction.getValue(Action.ACTION_COMMAND_KEY)));
                        }
                    }
                }
            }
        });

        JPanel fieldListActionPanel = new JPanel();

        fieldListActionPanel.setLayout(new BoxLayout(fieldListActionPanel, BoxLayout.X_AXIS));
        fieldListActionPanel.add(Box.createHorizontalGlue());

        // Each descriptor gets a 5 pixel gap and then a button or a label with combo box; it
        // starts enabled only if isActive accepts an empty selection.
        for (ActionDescriptor actionDescriptor : actions) {
            fieldListActionPanel.add(Box.createHorizontalStrut(5));

            Action action = actionDescriptor.getAction();
            action.setEnabled(actionDescriptor.isActive(new int[] {}));

            if (actionDescriptor.isChoiceAction()) {
                addChoice(fieldListActionPanel, actionDescriptor);
                continue;
            }

            JButton actionButton = new JButton(action);
            fieldListActionPanel.add(actionButton);
        }

        ComponentHelper.setButtonMargin(fieldListActionPanel, new Insets(1, 5, 1, 5));

        // Common button sizes are skipped on Mac.
        if (!OSTools.isMac()) {
            ComponentHelper.setMinimumCommonButtonSizes(fieldListActionPanel);
        }

        fieldListActionPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 0, 0));

        // Three grid rows: the scroll pane takes all extra space, the search bar container stays
        // empty until Ctrl+F, and the action row sits at the bottom.
        JPanel tableAndActionsContainer = new JPanel(new GridBagLayout());
        tableAndActionsContainer.add(scrollPane, new GridBagConstraints(0, 0, 1, 1, 1, 1, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        JPanel searchbarContainer = new JPanel();

        tableAndActionsContainer.add(searchbarContainer, new GridBagConstraints(0, 1, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
        tableAndActionsContainer.add(fieldListActionPanel, new GridBagConstraints(0, 2, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

        if (hasSearchBar()) {
            // A fresh Object as key cannot collide with other entries of the table's action map;
            // the binding is in the table's focused input map, so Ctrl+F works only while the
            // table has focus.
            Object searchKey = new Object();
            table.getInputMap().put(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK), searchKey);
            table.getActionMap().put(searchKey, new SearchTableAction(tableAndActionsContainer, searchbarContainer));
        }

        // Must run after the scroll pane exists, since the control button goes into its corner.
        configureColumnControl();

        add(tableAndActionsContainer, BorderLayout.CENTER);
        // On every selection event, including ones still adjusting, each action is re-enabled from
        // the selected view rows, and the move buttons follow whether any row is selected.
        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                int[] selectedRows = table.getSelectedRows();

                for (ActionDescriptor actionDescriptor : actions) {
                    actionDescriptor.getAction().setEnabled(isEnabled() && actionDescriptor.isActive(selectedRows));
                }

                setInternalButtons(isEnabled() && (selectedRows.length > 0));
            }
        });
    }

    /**
     * A choice action shows as its label and a combo box. The initial entry is chosen after the
     * action is attached, so the action runs once while the table is still being built.
     */
    private void addChoice(JPanel panel, ActionDescriptor actionDescriptor) {
        panel.add(new JLabel(actionDescriptor.getChoiceLabel()));
        panel.add(Box.createHorizontalStrut(5));

        Object[] choices = actionDescriptor.getChoiceData();
        // Null choice data gives an empty combo box, which gets no selection, so the action is not
        // run.
        JComboBox choiceBox = new JComboBox((choices != null) ? choices : new Object[0]);
        choiceBox.setAction(actionDescriptor.getAction());

        if (choiceBox.getItemCount() > 0) {
            // Clamps the initial index into range; with 5 items an index of 9 selects 4 and -2
            // selects 0.
            choiceBox.setSelectedIndex(Math.max(0, Math.min(actionDescriptor.getInitialChoiceIndex(), choiceBox.getItemCount() - 1)));
        }

        // BoxLayout would stretch the combo box over the free width.
        choiceBox.setMaximumSize(choiceBox.getPreferredSize());
        panel.add(choiceBox);
    }

    /**
     * Enables each action again according to the current selection, as a selection change does.
     * For actions whose state depends on more than the selection.
     */
    public void revalidateActions() {
        // Unlike a selection change, this leaves the move buttons as they are.
        int[] selectedRows = table.getSelectedRows();

        for (ActionDescriptor actionDescriptor : actions) {
            actionDescriptor.getAction().setEnabled(isEnabled() && actionDescriptor.isActive(selectedRows));
        }
    }

    /**
     * Synchronized on the panel so start and stop from different threads cannot leave a second
     * timer running.
     */
    public synchronized void stopRepaintTimer() {
        if (repaintTimer != null) {
            repaintTimer.stop();
            repaintTimer = null;
        }
    }

    public synchronized void startRepaintTimer(int initialDelay, int delayBetweenRepaints) {
        // Stops any running timer first, so only one repaint timer exists.
        stopRepaintTimer();

        repaintTimer = new Timer(delayBetweenRepaints, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                ActionTable.this.repaint();
            }
        });

        repaintTimer.setInitialDelay(initialDelay);
        // Coalescing merges queued ticks when repainting falls behind.
        repaintTimer.setCoalesce(true);
        repaintTimer.setRepeats(true);
        repaintTimer.start();
    }

    /**
     * Up to 20 values become plain items; more are grouped into submenus of 20. Each item resets
     * the filter, then hides every data row not holding that value. Submenu labels are value
     * prefixes just long enough to tell neighbouring groups apart: starts use 3 characters at
     * first, then the length found at the previous group boundary.
     */
    private JPopupMenu fillFilterPopupMenu(JPopupMenu popupMenu, final Map<String, Set<Integer>> foundValues, final int rows) {
        Set<String> foundStringValues = foundValues.keySet();

        String[] data = foundStringValues.toArray(new String[foundStringValues.size()]);
        int size = data.length;
        int idx = 0;

        if (size > 20) {
            int lastDiff = 2;

            // Group the values into sub menus of 20 entries, labelled by their first and last value
            while (size > idx) {
                // Example boundary: if data[19] is "Berlin" and data[20] is "Bern", findDiff gives
                // 3, so this group ends with "Berl" and the next one starts with "Bern".
                String start = extractContent(data, idx, lastDiff + 1);
                String end;

                // The last group is labelled with its final value, cut to the prefix length of the
                // previous boundary.
                if (idx + 20 >= size) {
                    end = extractContent(data, size - 1, lastDiff + 1);
                } else {
                    lastDiff = findDiff(data, idx + 19, idx + 20);
                    end = extractContent(data, idx + 19, lastDiff + 1);
                }

                String text = start + "..." + end;
                JMenu jMenu = new JMenu(text);

                for (int i = idx; (i < (idx + 20)) && (i < size); i++) {
                    final String s = data[i];
                    JMenuItem menuItem = new JMenuItem(s);
                    menuItem.addActionListener(new ActionListener() {

                        public void actionPerformed(ActionEvent e) {
                            tableModel.resetFilter();

                            Set<Integer> integerSet = foundValues.get(s);

                            // Loops over data rows captured when the popup was built; a value's
                            // row set holds only rows that had that value then.
                            for (int i = 0; i < rows; i++) {
                                if (!integerSet.contains(i)) {
                                    tableModel.filterDataRow(i);
                                }
                            }
                        }
                    });
                    jMenu.add(menuItem);
                }

                popupMenu.add(jMenu);
                idx += 20;
            }
        } else {
            for (final String s : data) {
                JMenuItem menuItem = new JMenuItem(s);
                menuItem.addActionListener(new ActionListener() {

                    public void actionPerformed(ActionEvent e) {
                        tableModel.resetFilter();

                        Set<Integer> integerSet = foundValues.get(s);

                        for (int i = 0; i < rows; i++) {
                            if (!integerSet.contains(i)) {
                                tableModel.filterDataRow(i);
                            }
                        }
                    }
                });
                popupMenu.add(menuItem);
            }
        }

        return popupMenu;
    }

    /**
     * Returns the first endIdx characters, or the whole string when it is not longer.
     */
    private String extractContent(String[] data, int idx, int endIdx) {
        if (data[idx].length() > endIdx) {
            return data[idx].substring(0, endIdx);
        } else {
            return data[idx];
        }
    }

    /**
     * Returns the first index where the two strings differ, but stops at the second-to-last
     * character of the shorter one. Examples: "abc" and "abd" give 2, "ab" and "abc" give 1, an
     * empty string gives 0 without reading any character.
     */
    private int findDiff(String[] data, int idx0, int idx1) {
        int result = -1;

        char[] dat1 = data[idx0].toCharArray();
        char[] dat2 = data[idx1].toCharArray();

        do {
            result++;
        } while (((dat1.length > (result + 1)) && (dat2.length > (result + 1))) && (dat1[result] == dat2[result]));

        return result;
    }

    public void optimizeTableSize() {
        // Delegates to ComponentHelper with the sorter, so only visible rows are measured.
        ComponentHelper.optimizeTableSize(table, scrollPane, tableModel);
    }

    protected String getResource(String key) {
        String result = bundleHelper.getStringFromBundle(key, true);

        // Falls back to the shared bundle when the configured one has no text for the key.
        if (result == null) {
            result = bundleHelperFallback.getStringFromBundle(key);
        }

        return result;
    }

    protected ImageIcon getResourceImageIcon(String key) {
        ImageIcon result = null;

        // Errors from the configured bundle are swallowed so the fallback bundle is tried.
        try {
            result = bundleHelper.getImageIconFromBundle(key);
        } catch (Exception e) {
            // Ignore. just use default.
        }

        if (result == null) {
            result = bundleHelperFallback.getImageIconFromBundle(key);
        }

        return result;
    }

    public boolean isScrollDisabledTable() {
        return scrollDisabledTable;
    }

    public void setScrollDisabledTable(boolean scrollDisabledTable) {
        this.scrollDisabledTable = scrollDisabledTable;
    }

    /**
     * Puts a button in the scroll pane's upper trailing corner that opens a menu of checkboxes for
     * every column that is not always visible. The menu is rebuilt on each click from the current
     * model state; toggling shows or hides the column, reapplies renderers and editors, and refits
     * the widths. The vertical scroll bar is forced on so the corner has room.
     */
    protected void configureColumnControl() {
        if (isColumnControlVisible()) {
            final JButton controlButton = new JButton();

            controlButton.setMargin(new Insets(1, 2, 2, 1));

            scrollPane.setCorner(JScrollPane.UPPER_TRAILING_CORNER, controlButton);
            scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

            controlButton.setFocusPainted(false);
            controlButton.setFocusable(false);

            controlButton.setAction(new AbstractAction("", new ColumnControllerIcon()) {
                public void actionPerformed(ActionEvent e) {
                    JPopupMenu popupMenu = new JPopupMenu();
                    Set<String> alwaysVisibleNames = coreTableModel.getAlwaysVisibleColumnNames();
                    final Set<String> currentlyVisibleNames = coreTableModel.getVisibleColumnNames();

                    for (final String colName : coreTableModel.getAvailableColumnNames()) {
                        if (!alwaysVisibleNames.contains(colName)) {
                            JCheckBoxMenuItem item = new JCheckBoxMenuItem();

                            item.setSelected(currentlyVisibleNames.contains(colName));
                            item.setAction(new AbstractAction(colName) {
                                public void actionPerformed(ActionEvent e) {
                                    // Uses the visible names captured when the menu opened, so
                                    // each item flips its column relative to that state.
                                    coreTableModel.setColumnVisible(colName, !currentlyVisibleNames.contains(colName));

                                    initRendererEditors(coreTableModel);
                                    optimizeTableSize();
                                }
                            });

                            popupMenu.add(item);
                        }
                    }

                    popupMenu.show(controlButton, 0, controlButton.getSize().height);
                }
            });
        }
    }

    protected boolean isColumnControlVisible() {
        return (tableMode & MODE_COLUMN_CONTROL) == MODE_COLUMN_CONTROL;
    }

    /**
     * Builds the top, up, down and bottom buttons in a vertical panel on the east side. Each click
     * lets the mover change the data model, scrolls the selected row into view and recomputes
     * which buttons apply. All four start disabled until a row is selected.
     */
    private void createMoveButtons() {
        JPanel fieldSortingActionPanel = new JPanel();
        fieldSortingActionPanel.setLayout(new BoxLayout(fieldSortingActionPanel, BoxLayout.Y_AXIS));

        upToTop = new JButton(getResourceImageIcon("com.norridex.ui.actiontable.movetop.image"));

        upToTop.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mover.moveUpToBeginning(ActionTable.this, coreTableModel);
                table.scrollRectToVisible(table.getCellRect(table.getSelectedRow(), 0, true));
                setInternalButtons(isEnabled());
            }
        });

        fieldSortingActionPanel.add(upToTop);
        fieldSortingActionPanel.add(Box.createVerticalStrut(5));

        up = new JButton(getResourceImageIcon("com.norridex.ui.actiontable.moveup.image"));

        up.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mover.moveUp(ActionTable.this, coreTableModel);
                table.scrollRectToVisible(table.getCellRect(table.getSelectedRow(), 0, true));
                setInternalButtons(isEnabled());
            }
        });

        fieldSortingActionPanel.add(up);
        fieldSortingActionPanel.add(Box.createVerticalStrut(5));

        down = new JButton(getResourceImageIcon("com.norridex.ui.actiontable.movedown.image"));
        down.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mover.moveDown(ActionTable.this, coreTableModel);
                table.scrollRectToVisible(table.getCellRect(table.getSelectedRow(), 0, true));
                setInternalButtons(isEnabled());
            }
        });

        fieldSortingActionPanel.add(down);
        fieldSortingActionPanel.add(Box.createVerticalStrut(5));

        downToEnd = new JButton(getResourceImageIcon("com.norridex.ui.actiontable.movebottom.image"));
        fieldSortingActionPanel.add(downToEnd);

        downToEnd.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                mover.moveDownToEnd(ActionTable.this, coreTableModel);
                table.scrollRectToVisible(table.getCellRect(table.getSelectedRow(), 0, true));
                setInternalButtons(isEnabled());
            }
        });

        fieldSortingActionPanel.add(Box.createVerticalGlue());
        ComponentHelper.setButtonMargin(fieldSortingActionPanel, new Insets(1, 1, 1, 1));
        ComponentHelper.setMinimumCommonButtonSizes(fieldSortingActionPanel);

        fieldSortingActionPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 5));

        add(fieldSortingActionPanel, BorderLayout.EAST);

        internalButtons.add(upToTop);
        internalButtons.add(up);
        internalButtons.add(down);
        internalButtons.add(downToEnd);

        setInternalButtons(false);
    }

    public JTable getTable() {
        return table;
    }

    public TableSorter getTableModel() {
        return tableModel;
    }

    public DefaultTableModel<T> getCoreTableModel() {
        return coreTableModel;
    }

    /**
     * Does nothing unless the table is moveable; false turns all four buttons off. When sortable,
     * rows are not checked and all four follow internalButtonsEnabled. Otherwise the first and
     * last selected view rows decide: with 10 rows, selecting 0 and 3 disables up and top,
     * selecting 4 and 9 disables down and bottom.
     */
    private void setInternalButtons(boolean enabled) {
        if (isMoveable()) {
            if (!enabled) {
                for (JButton internalButton : internalButtons) {
                    internalButton.setEnabled(enabled);
                }
            } else {
                if (isSortable()) {
                    up.setEnabled(internalButtonsEnabled);
                    upToTop.setEnabled(internalButtonsEnabled);
                    down.setEnabled(internalButtonsEnabled);
                    downToEnd.setEnabled(internalButtonsEnabled);
                } else {
                    int[] rows = table.getSelectedRows();

                    if (rows.length > 0) {
                        boolean isNotFirstRow = rows[0] != 0;

                        up.setEnabled(isNotFirstRow && internalButtonsEnabled);
                        upToTop.setEnabled(isNotFirstRow && internalButtonsEnabled);

                        boolean isNotLastRow = rows[rows.length - 1] < tableModel.getRowCount() - 1;

                        down.setEnabled(isNotLastRow && internalButtonsEnabled);
                        downToEnd.setEnabled(isNotLastRow && internalButtonsEnabled);
                    } else {
                        up.setEnabled(false);
                        upToTop.setEnabled(false);
                        down.setEnabled(false);
                        downToEnd.setEnabled(false);
                    }
                }
            }
        }
    }

    public void setMoveButtonsEnabled(boolean enabled) {
        // Stored before applying, so later selection changes keep respecting the limit.
        internalButtonsEnabled = enabled;
        setInternalButtons(enabled);
    }

    protected boolean isSortable() {
        return (tableMode & MODE_SORTABLE) == MODE_SORTABLE;
    }

    protected boolean isMoveable() {
        return (tableMode & MODE_MOVEABLE) == MODE_MOVEABLE;
    }

    protected boolean hasSearchBar() {
        return (tableMode & MODE_SEARCH_BAR) == MODE_SEARCH_BAR;
    }

    /**
     * Converts the selected view rows to data rows in place; when not sortable the view rows are
     * returned unchanged.
     */
    public int[] getSelectedRowsInDefaultTableModel() {
        int[] rows = table.getSelectedRows();

        if (rows.length == 0) {
            return rows;
        }

        if (isSortable()) {
            for (int i = 0; i < rows.length; i++) {
                rows[i] = tableModel.viewRowToDataRow(rows[i]);
            }
        }

        return rows;
    }

    public int getSelectedRowInDefaultTableModel() {
        int row = table.getSelectedRow();

        if (row == -1) {
            return row;
        }

        return tableModel.viewRowToDataRow(row);
    }

    /**
     * Null when nothing is selected; otherwise the element behind the lead selected view row.
     */
    public T getSelectedEntry() {
        int pos = table.getSelectedRow();

        if (pos == -1) {
            return null;
        }

        pos = tableModel.viewRowToDataRow(pos);

        return coreTableModel.getElement(pos);
    }

    /**
     * Elements come in ascending view row order.
     */
    public List<T> getSelectedEntries() {
        int[] pos = table.getSelectedRows();
        List<T> result = new ArrayList<T>(pos.length);

        for (int po : pos) {
            result.add(coreTableModel.getElement(tableModel.viewRowToDataRow(po)));
        }

        return result;
    }

    /**
     * pos is a view row; it is translated to a data row before the lookup.
     */
    public T getEntry(int pos) {
        return coreTableModel.getElement(tableModel.viewRowToDataRow(pos));
    }

    public void setSelectedEntry(T entry) {
        setSelectedEntry(entry, false);
    }

    public void setSelectedEntry(T entry, boolean autoscroll) {
        ArrayList<T> entries = new ArrayList<T>();
        entries.add(entry);

        setSelectedEntries(entries, autoscroll);
    }

    /**
     * Finds each entry's data position, skips entries the model does not hold (-1), converts found
     * ones to view rows when sortable and selects them after clearing the old selection. An empty
     * collection only clears the selection. With autoscroll, the topmost found row is scrolled
     * into view: positions {-1, 7, 2} sort to {-1, 2, 7}, so row 2 is shown.
     */
    public void setSelectedEntries(Collection<T> entries, boolean autoscroll) {
        int numEntries = entries.size();
        int[] pos = new int[numEntries];
        int i = 0;

        for (T t : entries) {
            pos[i] = coreTableModel.findPosition(t);
            i++;
        }

        boolean sortable = isSortable();
        ListSelectionModel selectionModel = table.getSelectionModel();
        selectionModel.clearSelection();

        for (i = 0; i < pos.length; i++) {
            int po = pos[i];

            if (po != -1) {
                if (sortable) {
                    po = tableModel.dataRowToViewRow(po);
                    pos[i] = po;
                }

                selectionModel.addSelectionInterval(po, po);
            }
        }

        if (autoscroll) {
            Arrays.sort(pos);

            // skip entries that were not found
            for (i = 0; (i < pos.length) && (pos[i] == -1); i++) {
                ;
            }

            if (i < pos.length) {
                table.scrollRectToVisible(table.getCellRect(pos[i], 0, true));
            }
        }
    }

    public void setSelectedEntryAndMakeVisible(T entry) {
        ArrayList<T> entries = new ArrayList<T>();
        entries.add(entry);

        setSelectedEntries(entries, true);
    }

    public void setSelectedEntryAndMakeVisible(Collection<T> entries) {
        setSelectedEntries(entries, true);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The panel's own state is set first, so isEnabled() in the selection listener agrees with
        // it afterwards.
        super.setEnabled(enabled);

        table.setEnabled(enabled);

        int[] selectedRows = table.getSelectedRows();

        setInternalButtons(enabled);

        for (ActionDescriptor actionDescriptor : actions) {
            boolean onWithSel = actionDescriptor.isActive(selectedRows);
            actionDescriptor.getAction().setEnabled((enabled) && (onWithSel));
        }

        // Background colors come from the look and feel: the disabled combo box color when
        // disabled, the table color when enabled; the viewport gets the same color so the area
        // below the rows matches.
        if (!enabled) {
            Color disabledBGColor = UIManager.getColor("ComboBox.disabledBackground");
            table.setBackground(disabledBGColor);
            scrollPane.getViewport().setBackground(disabledBGColor);
        } else {
            Color enabledBGColor = UIManager.getColor("Table.background");
            table.setBackground(enabledBGColor);
            scrollPane.getViewport().setBackground(enabledBGColor);
        }

        if (scrollDisabledTable) {
            scrollPane.getHorizontalScrollBar().setEnabled(true);
            scrollPane.getVerticalScrollBar().setEnabled(true);
        }
    }

    public void setMover(Mover<T> moveListener) {
        this.mover = moveListener;
    }

    public void setKeyListener(KeyListener keyListener) {
        // Only one extra key listener at a time; the previous one is removed before the new one is
        // added.
        if (tableKeyListener != null) {
            table.removeKeyListener(tableKeyListener);
        }

        tableKeyListener = keyListener;
        table.addKeyListener(keyListener);
    }

    public void setSelectionContextMenu(JPopupMenu selectionContextMenu) {
        // Replaces the menu built from the descriptors; null turns the right-click menu off.
        this.selectionPopupMenu = selectionContextMenu;
    }

    /**
     * Ctrl+F action that builds a find bar into the given container on first use and searches all
     * cell texts as the query changes. matches holds the found rows as ascending view rows, and
     * currentMatch indexes into it, with -1 meaning no current match. Later Ctrl+F presses do
     * nothing more once the bar exists.
     */
    private class SearchTableAction extends AbstractAction {

        private JComponent parent;
        private JPanel container;
        private int[] matches = {};
        private int currentMatch = -1;
        private JTextField queryField;
        private JCheckBox highlightAllBox;
        private JCheckBox matchcaseBox;
        private JCheckBox filterBox;
        private Action previousAction;
        private Action nextAction;

        public SearchTableAction(JComponent parent, JPanel container) {
            this.parent = parent;
            this.container = container;

            container.setLayout(new GridBagLayout());
        }

        public void actionPerformed(ActionEvent e) {
            // the search bar is built only once, on first use
            if (container.getComponentCount() <= 0) {
                int col = 0;
                Insets defaultInsets = new Insets(0, 5, 0, 0);

                container.add(new JLabel(getResource("com.norridex.ui.actiontable.findbar.find.label")), new GridBagConstraints(col++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, defaultInsets, 0, 0));

                queryField = new JTextField(5);
                queryField.setBorder(BorderFactory.createLineBorder(Color.black, 1));
                container.add(queryField, new GridBagConstraints(col++, 0, 1, 1, 1, 0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, defaultInsets, 0, 0));

                nextAction = new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        // Moves to the next match only while one exists; with highlight-all on,
                        // the selection stays as it is and the table only scrolls.
                        if ((currentMatch > -1) && (currentMatch + 1 < matches.length)) {
                            currentMatch++;

                            if (!highlightAllBox.isSelected()) {
                                table.clearSelection();
                                table.addRowSelectionInterval(matches[currentMatch], matches[currentMatch]);
                            }

                            table.scrollRectToVisible(table.getCellRect(matches[currentMatch], 0, true));
                        }
                    }
                };

                JButton nextButton = new JButton(nextAction);
                nextButton.setText(getResource("com.norridex.ui.actiontable.findbar.next.label"));
                container.add(nextButton, new GridBagConstraints(col++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, defaultInsets, 0, 0));

                previousAction = new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        // Stops at the first match.
                        if ((currentMatch - 1) > -1) {
                            currentMatch--;

                            if (!highlightAllBox.isSelected()) {
                                table.clearSelection();
                                table.addRowSelectionInterval(matches[currentMatch], matches[currentMatch]);
                            }

                            table.scrollRectToVisible(table.getCellRect(matches[currentMatch], 0, true));
                        }
                    }
                };

                JButton previousButton = new JButton(previousAction);
                previousButton.setText(getResource("com.norridex.ui.actiontable.findbar.previous.label"));
                container.add(previousButton, new GridBagConstraints(col++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, defaultInsets, 0, 0));

                highlightAllBox = new JCheckBox(getResource("com.norridex.ui.actiontable.findbar.highlight.all.label"));
                highlightAllBox.setOpaque(false);
                container.add(highlightAllBox, new GridBagConstraints(col++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, defaultInsets, 0, 0));

                matchcaseBox = new JCheckBox(getResource("com.norridex.ui.actiontable.findbar.match.case.label"));
                matchcaseBox.setOpaque(false);
                container.add(matchcaseBox, new GridBagConstraints(col++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, defaultInsets, 0, 0));

                filterBox = new JCheckBox(getResource("com.norridex.ui.actiontable.findbar.filter.label"));
                filterBox.setOpaque(false);
                container.add(filterBox, new GridBagConstraints(col++, 0, 1, 1, 0, 0, GridBagConstraints.WEST, GridBagConstraints.NONE, defaultInsets, 0, 0));

                // F3 and Shift+F3 go to the query field's focused input map; the same maps are set
                // on the two checkboxes and buttons so the keys work wherever focus is in the bar,
                // except on the filter checkbox. The Action objects serve as their own keys.
                InputMap inputMap = queryField.getInputMap();
                inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0), nextAction);
                inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_F3, InputEvent.SHIFT_DOWN_MASK), previousAction);

                ActionMap actionMap = queryField.getActionMap();
                actionMap.put(nextAction, nextAction);
                actionMap.put(previousAction, previousAction);

                highlightAllBox.setInputMap(JComponent.WHEN_FOCUSED, inputMap);
                matchcaseBox.setInputMap(JComponent.WHEN_FOCUSED, inputMap);
                nextButton.setInputMap(JComponent.WHEN_FOCUSED, inputMap);
                previousButton.setInputMap(JComponent.WHEN_FOCUSED, inputMap);

                highlightAllBox.setActionMap(actionMap);
                matchcaseBox.setActionMap(actionMap);
                nextButton.setActionMap(actionMap);
                previousButton.setActionMap(actionMap);

                // Changing match case or filter reruns the whole search.
                matchcaseBox.addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        check();
                    }
                });

                filterBox.addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        check();
                    }
                });

                highlightAllBox.addItemListener(new ItemListener() {
                    public void itemStateChanged(ItemEvent e) {
                        // Turning highlight-all on adds every match to the selection; turning it
                        // off keeps only the current match selected.
                        if (highlightAllBox.isSelected()) {
                            for (int match : matches) {
                                table.addRowSelectionInterval(match, match);
                            }
                        } else {
                            table.clearSelection();

                            if (currentMatch > -1) {
                                table.addRowSelectionInterval(matches[currentMatch], matches[currentMatch]);
                            }
                        }
                    }
                });

                // Enter in the query field jumps to the next match when there is one.
                queryField.setAction(new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        if (nextAction.isEnabled()) {
                            nextAction.actionPerformed(new ActionEvent(this, 0, null));
                        }
                    }
                });

                // Every insertion or removal reruns the search; attribute changes do not.
                queryField.getDocument().addDocumentListener(new DocumentListener() {
                    public void changedUpdate(DocumentEvent e) {
                        // no-op
                    }

                    public void insertUpdate(DocumentEvent e) {
                        check();
                    }

                    public void removeUpdate(DocumentEvent e) {
                        check();
                    }
                });

                // Navigation stays off until a query finds something.
                nextAction.setEnabled(false);
                previousAction.setEnabled(false);

                ComponentHelper.setButtonMargin(container, new Insets(1, 1, 1, 1));
                ComponentHelper.setMinimumCommonButtonSizes(container);

                container.setBackground(Color.white);
                container.setBorder(BorderFactory.createEmptyBorder(2, 2, 4, 2));
                parent.revalidate();
                parent.repaint();

                queryField.requestFocus();
            }

        }

        /**
         * Scans every cell of every data row, case-sensitive or lower-cased, after resetting the
         * filter. In filter mode the non-matching rows are hidden and navigation is turned off.
         * Otherwise the matching data rows are mapped to view rows, sorted, selected (all or the
         * first one) and the first is scrolled into view. An empty query only turns navigation off
         * and leaves any filter in place.
         */
        public void check() {
            table.clearSelection();

            String query = queryField.getText();
            boolean isQuery = query.length() > 0;

            if (isQuery) {
                boolean matchCase = matchcaseBox.isSelected();
                boolean filter = filterBox.isSelected();

                tableModel.resetFilter();

                int rowCount = coreTableModel.getRowCount();
                int columnCount = coreTableModel.getColumnCount();
                Set<Integer> foundIndizes = new TreeSet<Integer>();

                for (int i = 0; i < rowCount; i++) {
                    for (int j = 0; j < columnCount; j++) {
                        Object core = coreTableModel.getValueAt(i, j);

                        if (core != null) {
                            String foundString = core.toString();

                            if ((matchCase && foundString.contains(query))
                                            || ((!matchCase) && foundString.toLowerCase().contains(query.toLowerCase()))) {
                                foundIndizes.add(i);
                            }
                        }
                    }
                }

                if (filter) {
                    for (int i = 0; i < rowCount; i++) {
                        if (!foundIndizes.contains(i)) {
                            tableModel.filterDataRow(i);
                        }
                    }

                    nextAction.setEnabled(false);
                    previousAction.setEnabled(false);
                    highlightAllBox.setEnabled(false);
                } else {
                    matches = new int[foundIndizes.size()];

                    int i = 0;

                    for (Iterator iterator = foundIndizes.iterator(); iterator.hasNext();) {
                        Integer integer = (Integer) iterator.next();
                        matches[i] = tableModel.dataRowToViewRow(integer);
                        i++;
                    }

                    Arrays.sort(matches);

                    boolean foundMatch = matches.length > 0;

                    if (highlightAllBox.isSelected()) {
                        for (i = 0; i < matches.length; i++) {
                            int match = matches[i];
                            table.addRowSelectionInterval(match, match);
                        }
                    } else {
                        if (foundMatch) {
                            table.addRowSelectionInterval(matches[0], matches[0]);
                        }
                    }

                    if (foundMatch) {
                        table.scrollRectToVisible(table.getCellRect(matches[0], 0, true));
                        currentMatch = 0;
                    } else {
                        currentMatch = -1;
                    }

                    highlightAllBox.setEnabled(true);
                    nextAction.setEnabled(foundMatch);
                    previousAction.setEnabled(foundMatch);
                }
            } else {
                nextAction.setEnabled(false);
                previousAction.setEnabled(false);
            }
        }
    }

    /**
     * 10x10 icon drawn in the component's foreground color: a small grid outline with a downward
     * arrow below it.
     */
    private static class ColumnControllerIcon implements Icon {
        public int getIconWidth() {
            return 10;
        }

        public int getIconHeight() {
            return 10;
        }

        public void paintIcon(Component component, Graphics g, int x, int y) {
            // Box
            g.setColor(component.getForeground());
            g.drawLine(x, y, x + 8, y);
            g.drawLine(x, y + 2, x + 8, y + 2);
            g.drawLine(x, y + 8, x + 2, y + 8);
            g.drawLine(x, y + 1, x, y + 7); // left
            g.drawLine(x + 4, y + 1, x + 4, y + 4); // center
            g.drawLine(x + 8, y + 1, x + 8, y + 4); // right

            // Arrow
            g.drawLine(x + 3, y + 6, x + 9, y + 6);
            g.drawLine(x + 4, y + 7, x + 8, y + 7);
            g.drawLine(x + 5, y + 8, x + 7, y + 8);
            g.drawLine(x + 6, y + 9, x + 6, y + 9);
        }
    }

    /**
     * Lets columns be resized by dragging the cell borders inside the table body.
     */
    public class TableColumnResizer extends MouseInputAdapter {
        /**
         * Difference between the press x and the column width, so during a drag the new width is x
         * minus this offset. Example: width 80, press at x=180 gives 100; dragging to x=200 gives
         * width 100.
         */
        private int mouseXOffset;
        /**
         * Holds the cursor to switch to next; swapCursor exchanges it with the table's current
         * one.
         */
        private Cursor otherCursor = resizeCursor;

        public TableColumnResizer() {
            table.addMouseListener(this);
            table.addMouseMotionListener(this);
        }

        private boolean canResize(TableColumn column) {
            return (column != null) && table.getTableHeader().getResizingAllowed() && column.getResizable();
        }

        private TableColumn getResizingColumn(Point p) {
            return getResizingColumn(p, table.columnAtPoint(p));
        }

        /**
         * Returns null inside a cell's interior (3 pixels in from each border) and below the last
         * row. Near a border the left half of the cell selects the previous column and the right
         * half this one (reversed right to left). Example: cell x=100, width 80, midpoint of the
         * shrunk cell 140; x=101 picks the previous column, x=178 this column, and the first
         * column's left border gives null.
         */
        private TableColumn getResizingColumn(Point p, int column) {
            if (column == -1) {
                return null;
            }

            int row = table.rowAtPoint(p);

            if (row == -1) {
                return null;
            }

            Rectangle r = table.getCellRect(row, column, true);
            r.grow(-3, 0);

            if (r.contains(p)) {
                return null;
            }

            int midPoint = r.x + (r.width / 2);
            int columnIndex;

            if (table.getTableHeader().getComponentOrientation().isLeftToRight()) {
                columnIndex = (p.x < midPoint) ? column - 1 : column;
            } else {
                columnIndex = (p.x < midPoint) ? column : column - 1;
            }

            if (columnIndex == -1) {
                return null;
            }

            return table.getTableHeader().getColumnModel().getColumn(columnIndex);
        }

        @Override
        public void mousePressed(MouseEvent e) {
            // Clears any drag state left in the header before deciding whether this press starts a
            // resize.
            table.getTableHeader().setDraggedColumn((TableColumn) null);
            table.getTableHeader().setResizingColumn((TableColumn) null);
            table.getTableHeader().setDraggedDistance(0);

            Point p = e.getPoint();
            int index = table.columnAtPoint(p);

            if (index == -1) {
                return;
            }

            TableColumn resizingColumn = getResizingColumn(p, index);

            if (!canResize(resizingColumn)) {
                return;
            }

            // Registering the column with the header lets mouseDragged and the header's own drag
            // listener see the resize.
            table.getTableHeader().setResizingColumn(resizingColumn);

            if (table.getTableHeader().getComponentOrientation().isLeftToRight()) {
                mouseXOffset = p.x - resizingColumn.getWidth();
            } else {
                mouseXOffset = p.x + resizingColumn.getWidth();
            }
        }

        private void swapCursor() {
            Cursor tmp = table.getCursor();
            table.setCursor(otherCursor);
            otherCursor = tmp;
        }

        @Override
        public void mouseMoved(MouseEvent e) {
            // Swaps only when "can resize here" and "cursor is the resize cursor" disagree,
            // keeping the two in step as the mouse moves.
            if (canResize(getResizingColumn(e.getPoint())) != (table.getCursor() == resizeCursor)) {
                swapCursor();
            }
        }

        @Override
        public void mouseDragged(MouseEvent e) {
            int mouseX = e.getX();

            boolean headerLeftToRight = table.getTableHeader().getComponentOrientation().isLeftToRight();
            TableColumn resizingColumn = table.getTableHeader().getResizingColumn();

            if (resizingColumn != null) {
                int oldWidth = resizingColumn.getWidth();
                int newWidth;

                if (headerLeftToRight) {
                    // Width follows the mouse minus the offset from mousePressed; right to left
                    // the direction is reversed.
                    newWidth = mouseX - mouseXOffset;
                } else {
                    newWidth = mouseXOffset - mouseX;
                }
                resizingColumn.setWidth(newWidth);

                Container container;

                if ((table.getTableHeader().getParent() == null) || ((container = table.getTableHeader().getParent().getParent()) == null) || !(container instanceof JScrollPane)) {
                    return;
                }

                // Only when both the scroll pane and the header are right to left: the table grows
                // by the width change and the view position shifts by the same amount, clamped to
                // the scrollable range, and the offset moves with it so the dragged border stays
                // under the mouse.
                if (!container.getComponentOrientation().isLeftToRight() && !headerLeftToRight && (table != null)) {
                    JViewport viewport = ((JScrollPane) container).getViewport();
                    int viewportWidth = viewport.getWidth();
                    int diff = newWidth - oldWidth;
                    int newHeaderWidth = table.getWidth() + diff;
                    Dimension tableSize = table.getSize();

                    tableSize.width += diff;
                    table.setSize(tableSize);

                    if ((newHeaderWidth >= viewportWidth) && (table.getAutoResizeMode() == JTable.AUTO_RESIZE_OFF)) {
                        Point p = viewport.getViewPosition();
                        p.x = Math.max(0, Math.min(newHeaderWidth - viewportWidth, p.x + diff));
                        viewport.setViewPosition(p);
                        mouseXOffset += diff;
                    }
                }
            }
        }

        @Override
        public void mouseReleased(MouseEvent e) {
            // Ends the resize so the next press starts with no resizing column.
            table.getTableHeader().setResizingColumn(null);
            table.getTableHeader().setDraggedColumn(null);
        }
    }

}
