package com.norridex.cumulus.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Layout;
import com.norridex.cumulus.db.statistics.FieldData;
import com.norridex.cumulus.db.statistics.FieldDefinitionData;
import com.norridex.cumulus.db.statistics.StringFieldData;
import com.norridex.cumulus.ejp.EJPManager;
import com.norridex.cumulus.prefs.QueryCondition;
import com.norridex.cumulus.prefs.QueryConditionDate.CustomRangeDirection;
import com.norridex.cumulus.prefs.QueryConditionDate.CustomRangeUnit;
import com.norridex.cumulus.prefs.QueryConditionLabel;
import com.norridex.cumulus.prefs.QueryConditionString;
import com.norridex.cumulus.prefs.QueryConditionStringEnum;
import com.norridex.cumulus.utils.Hex;
import com.norridex.cumulus.utils.JPack;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTree;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The Query Editor's scripting command as the host's find calls it: EJPManager.callEJP with a
 * hex-encoded pack (action 0 edit in the dialog, 1 display text).
 */
public class QueryEditorTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static HostFixture host;

    @BeforeClass
    public static void start() throws Exception {
        host = new HostFixture(tmp.newFolder());
    }

    @AfterClass
    public static void stop() {
        host.stop();
    }

    /** A failed test leaves no editor open for the next one. */
    @After
    public void closeEditors() throws Exception {
        HostFixture.onEDT(new Callable<Object>() {
            public Object call() {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && w instanceof JDialog && "Edit Find Condition".equals(((JDialog) w).getTitle())) {
                        HostFixture.find(w, AbstractButton.class, "Cancel").doClick();
                    }
                }
                return null;
            }
        });
    }

    @Test
    public void displayTextOfAStringCondition() throws Throwable {
        QueryCondition condition = condition("Record Name");
        condition.getQueryConditionString().setComparisonMode(QueryConditionString.ComparisonMode.IS_IDENTICAL);
        condition.getQueryConditionString().setOperandString("Sunset at the Lake");

        assertEquals("Record Name is \"Sunset at the Lake\"", displayText(condition.getPack()));
    }

    @Test
    public void editPicksAFieldTakesAValueAndReturnsTheConditionPack() throws Throwable {
        FutureTask<String> edit = edit(new QueryCondition(JPack.newRecordPack(), null, "/", null, null));
        final JDialog dialog = waitForEditor();
        HostFixture.onEDT(new Callable<Object>() {
            public Object call() {
                fieldChooser(dialog).setSelectedItem(field("Notes").getFieldUID());
                HostFixture.find(dialog, JTextField.class, null).setText("Evening");
                return null;
            }
        });
        host.press(dialog, "OK");

        JPack pack = FindCommand.decode(edit.get(10, TimeUnit.SECONDS));
        assertEquals(field("Notes").getFieldUID(), new QueryCondition(pack, null, "/", null, null).getFieldUID());
        assertEquals("Notes starts with \"Evening\"", displayText(pack));
    }

    @Test
    public void okOnAnIncompleteConditionShowsTheErrorAndKeepsTheDialog() throws Throwable {
        FutureTask<String> edit = edit(condition("Record Name"));
        final JDialog dialog = waitForEditor();
        host.press(dialog, "OK");

        JDialog error = host.waitForDialog("Error");
        assertEquals("Enter the text to compare with.", HostFixture.find(error, JOptionPane.class, null).getMessage());
        host.press(error, "OK");
        assertTrue(dialog.isShowing());
        assertTrue(!edit.isDone());

        host.press(dialog, "Cancel");
        assertEquals("", edit.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void theChooserOffersTheIndexedFindFieldsEachWithThePanelOfItsType() throws Throwable {
        Map<String, String> panels = new LinkedHashMap<String, String>();
        panels.put("Asset URL Enabled", "BooleanPanel");
        panels.put("Aspect Ratio", "DoublePanel");
        panels.put("Capture Date", "DatePanel");
        panels.put("Categories", "CategoriesPanel");
        panels.put("Copyright", "StringPanel");
        panels.put("Download Count", "LongPanel");
        panels.put("File Data Size", "DataSizePanel");
        panels.put("Horizontal Resolution", "ResolutionPanel");
        panels.put("Keywords", "StringEnumPanel");
        panels.put("Label", "LabelPanel");
        panels.put("Notes", "StringPanel");
        panels.put("Preview URL Enabled", "BooleanPanel");
        panels.put("Print Width", "LengthInInchPanel");
        panels.put("Rank", "IntegerPanel");
        panels.put("Rating", "RatingPanel");
        panels.put("Record Modification Date", "DatePanel");
        panels.put("Record Name", "StringPanel");
        panels.put("Shot Date", "DateOnlyPanel");
        panels.put("Shot Time", "TimeOnlyPanel");
        panels.put("Status", "StringEnumPanel");
        panels.put("Thumbnail URL Enabled", "BooleanPanel");
        panels.put("Title", "StringPanel");

        FutureTask<String> edit = edit(condition("Record Name"));
        final JDialog dialog = waitForEditor();
        Map<String, String> built = HostFixture.onEDT(new Callable<Map<String, String>>() {
            public Map<String, String> call() {
                Map<String, String> built = new LinkedHashMap<String, String>();
                JComboBox chooser = fieldChooser(dialog);
                for (int i = 0; i < chooser.getItemCount(); i++) {
                    GUID uid = (GUID) chooser.getItemAt(i);
                    chooser.setSelectedItem(uid);
                    built.put(layout().getFieldDefinition(uid).getName(), panelOf(dialog).getClass().getSimpleName());
                }
                return built;
            }
        });
        host.press(dialog, "Cancel");
        edit.get(10, TimeUnit.SECONDS);

        assertEquals(panels, built);
    }

    @Test
    public void aCustomDateRangeCoversWholeUnits() throws Throwable {
        FutureTask<String> edit = edit(condition("Capture Date"));
        final JDialog dialog = waitForEditor();
        final Calendar now = Calendar.getInstance();
        final List<String> samples = HostFixture.onEDT(new Callable<List<String>>() {
            public List<String> call() {
                List<String> samples = new ArrayList<String>();
                HostFixture.find(dialog, JRadioButton.class, "In the").setSelected(true);
                ((JFormattedTextField) first(dialog, c -> c instanceof JFormattedTextField
                        && ((JFormattedTextField) c).getValue() instanceof Long)).setValue(Long.valueOf(2));
                JComboBox direction = combo(dialog, CustomRangeDirection.class);
                JComboBox unit = combo(dialog, CustomRangeUnit.class);
                for (CustomRangeDirection d : CustomRangeDirection.values()) {
                    direction.setSelectedItem(d);
                    for (CustomRangeUnit u : new CustomRangeUnit[] {CustomRangeUnit.YEARS, CustomRangeUnit.YEARS_PLUS_CURRENT,
                            CustomRangeUnit.MONTHS, CustomRangeUnit.MONTHS_PLUS_CURRENT}) {
                        unit.setSelectedItem(u);
                        samples.add(d + " " + u + ": " + sampleText(dialog));
                    }
                }
                return samples;
            }
        });
        host.press(dialog, "Cancel");
        edit.get(10, TimeUnit.SECONDS);

        int year = now.get(Calendar.YEAR);
        int month = now.get(Calendar.MONTH);
        List<String> expected = new ArrayList<String>();
        // the last 2 years: the 2 years before this one; with this year: from the year before last to this one
        expected.add("BACKWARDS YEARS: " + period(year - 2, 0, year - 1, 11));
        expected.add("BACKWARDS YEARS_PLUS_CURRENT: " + period(year - 2, 0, year, 11));
        expected.add("BACKWARDS MONTHS: " + period(year, month - 2, year, month - 1));
        expected.add("BACKWARDS MONTHS_PLUS_CURRENT: " + period(year, month - 2, year, month));
        // the next 2 years: the 2 years after this one; with this year: from this one
        expected.add("FORWARDS YEARS: " + period(year + 1, 0, year + 2, 11));
        expected.add("FORWARDS YEARS_PLUS_CURRENT: " + period(year, 0, year + 2, 11));
        expected.add("FORWARDS MONTHS: " + period(year, month + 1, year, month + 2));
        expected.add("FORWARDS MONTHS_PLUS_CURRENT: " + period(year, month, year, month + 2));
        assertEquals(expected, samples);
    }

    @Test
    public void valuesWithUnitsAreTakenFromTheValueList() throws Throwable {
        Map<String, String> typed = new LinkedHashMap<String, String>();
        typed.put("File Data Size", "1 KB; 2 KB");
        typed.put("Horizontal Resolution", "300; 600");
        typed.put("Print Width", "2; 4");
        typed.put("Shot Date", "9/1/2020; 9/2/2020");
        typed.put("Shot Time", "03:00; 05:00");
        List<String> texts = new ArrayList<String>();
        for (final Map.Entry<String, String> entry : typed.entrySet()) {
            FutureTask<String> edit = edit(condition(entry.getKey()));
            final JDialog dialog = waitForEditor();
            HostFixture.onEDT(new Callable<Object>() {
                public Object call() {
                    ((AbstractButton) first(dialog, c -> c instanceof JRadioButton
                            && ((JRadioButton) c).getText().startsWith("Any of these"))).doClick();
                    type((JTextField) first(dialog, c -> c instanceof JTextField && c.isEnabled()), entry.getValue());
                    return null;
                }
            });
            host.press(dialog, "OK");
            texts.add(displayText(FindCommand.decode(edit.get(10, TimeUnit.SECONDS))));
        }

        assertEquals(Arrays.asList("File Data Size is one of 1 KB, 2 KB", "Horizontal Resolution is one of 300 dpi, 600 dpi",
                "Print Width is one of 2 in, 4 in", "Shot Date is one of 9/1/2020, 9/2/2020",
                "Shot Time is one of 03:00:00, 05:00:00"), texts);
    }

    @Test
    public void aDateOnlyBoundLeftEmptyStaysOpen() throws Throwable {
        FutureTask<String> edit = edit(condition("Shot Date"));
        final JDialog dialog = waitForEditor();
        HostFixture.onEDT(new Callable<Object>() {
            public Object call() {
                HostFixture.find(dialog, AbstractButton.class, "Date range").doClick();
                List<Component> bounds = all(dialog, c -> c instanceof JTextField && c.isEnabled());
                type((JTextField) bounds.get(0), "");
                type((JTextField) bounds.get(1), "9/30/2020");
                return null;
            }
        });
        host.press(dialog, "OK");

        assertEquals("Shot Date is at most 9/30/2020", displayText(FindCommand.decode(edit.get(10, TimeUnit.SECONDS))));
    }

    @Test
    public void existingValuesChosenBeforeStayWhenAnotherIsChosen() throws Throwable {
        QueryCondition condition = condition("Record Name");
        QueryConditionString string = condition.getQueryConditionString();
        string.setMasterComparisonMode(QueryConditionString.MasterComparisonMode.EXISTING_VALUES);
        List<StringFieldData> chosen = new ArrayList<StringFieldData>();
        for (Object value : host.window.getMainRecordPane().getMultiItemCollection().getItemFieldStatistics(
                new FieldDefinitionData(field("Record Name")))) {
            if (((FieldData) value).getDisplayString().startsWith("Forest Walk")) {
                chosen.add((StringFieldData) value);
            }
        }
        string.setComparisonExistingValues(chosen);

        FutureTask<String> edit = edit(condition);
        final JDialog dialog = waitForEditor();
        for (int i = 0; i < 100 && HostFixture.onEDT(() -> tree(dialog).getRowCount()) < 2; i++) {
            Thread.sleep(100);
        }
        HostFixture.onEDT(new Callable<Object>() {
            public Object call() {
                JTree tree = tree(dialog);
                int index = 0;
                while (!String.valueOf(tree.getPathForRow(index).getLastPathComponent()).equals("Sunset at the Lake")) {
                    index++;
                }
                tree.setSelectionRow(index);
                Rectangle row = tree.getRowBounds(index);
                tree.dispatchEvent(new MouseEvent(tree, MouseEvent.MOUSE_CLICKED, 0L, 0, row.x + 6, row.y + row.height / 2, 1, false,
                        MouseEvent.BUTTON1));
                return null;
            }
        });
        host.press(dialog, "OK");

        assertEquals("Record Name is one of \"Forest Walk\", \"Sunset at the Lake\"",
                displayText(FindCommand.decode(edit.get(10, TimeUnit.SECONDS))));
    }

    @Test
    public void aFieldNoCatalogHasOrOfATypeWithoutConditionIsUnknown() throws Throwable {
        QueryCondition unknown = new QueryCondition(JPack.newRecordPack(), null, "/", null, null);
        unknown.setFieldUID(new GUID("{00000000-1111-2222-3333-444444444444}"));
        for (QueryCondition condition : Arrays.asList(unknown, condition("Thumbnail"))) {
            try {
                displayText(condition.getPack());
                fail("display text of " + condition.getFieldUID());
            } catch (IllegalArgumentException e) {
                assertEquals("Unknown command", e.getMessage());
            }
        }

        // the editor opens on the first field by name instead
        FutureTask<String> edit = edit(unknown);
        final JDialog dialog = waitForEditor();
        GUID shown = HostFixture.onEDT(new Callable<GUID>() {
            public GUID call() {
                return (GUID) fieldChooser(dialog).getSelectedItem();
            }
        });
        host.press(dialog, "Cancel");
        edit.get(10, TimeUnit.SECONDS);
        assertEquals(field("Aspect Ratio").getFieldUID(), shown);
    }

    @Test
    public void aStringListConditionKeepsItsStoredValuesWhenMoreAreCheckedInTheRestrictedList() throws Throwable {
        QueryCondition condition = condition("Status");
        QueryConditionStringEnum status = condition.getQueryConditionStringEnum();
        status.setEnumIDListValues(Arrays.asList(1)); // Draft
        status.setMatchMode(QueryConditionStringEnum.MatchMode.HAS_VALUE);

        String shown = checkInRestrictedList(condition, "the value list is enabled while \"Has a value\" is chosen",
                (dialog, list) -> {
                    clickRow(list, 1); // Approved
                    restrictBox(dialog).doClick();
                    clickRow(list, 2); // Published
                });

        assertEquals("Status is one of \"Draft\", \"Approved\", \"Published\"", shown);
    }

    @Test
    public void aLabelConditionKeepsAStoredLabelTheCollectionLacksWhenOneIsCheckedInTheRestrictedList() throws Throwable {
        QueryCondition condition = condition("Label");
        QueryConditionLabel label = condition.getQueryConditionLabel();
        label.setEnumIDListValues(Arrays.asList(4)); // yellow, which no record has
        label.setMatchMode(QueryConditionLabel.MatchMode.HAS_NO_VALUE);

        String shown = checkInRestrictedList(condition, "the value list is enabled while \"Has no value\" is chosen",
                (dialog, list) -> clickRow(list, 0)); // red

        assertEquals("Label is one of \"16711680\", \"16776960\"", shown);
    }

    // ---- the host's side ----

    private static FieldDefinition field(String name) {
        for (FieldDefinition definition : layout()) {
            if (definition.getName().equals(name)) {
                return definition;
            }
        }
        throw new AssertionError("no field " + name);
    }

    private static Layout layout() {
        return host.window.getMainRecordPane().getMultiItemCollection().getItemCollection(host.catalogs.get(0).getID()).getLayout();
    }

    private static QueryCondition condition(String fieldName) {
        QueryCondition condition = new QueryCondition(JPack.newRecordPack(), null, "/", null, null);
        condition.setFieldUID(field(fieldName).getFieldUID());
        return condition;
    }

    private static String displayText(JPack condition) throws Throwable {
        return EJPManager.callEJP(FindCommand.QUERY_EDITOR_ID, Hex.encode(
                FindCommand.message(FindCommand.ACTION_DISPLAY_STRING, host.window.getID(), condition).getData()));
    }

    /** Calls the edit command off the event thread, as the host's find does. */
    private static FutureTask<String> edit(final QueryCondition condition) {
        FutureTask<String> task = new FutureTask<String>(new Callable<String>() {
            public String call() throws Exception {
                try {
                    return EJPManager.callEJP(FindCommand.QUERY_EDITOR_ID, Hex.encode(
                            FindCommand.message(FindCommand.ACTION_EDIT, host.window.getID(), condition.getPack()).getData()));
                } catch (Exception e) {
                    throw e;
                } catch (Throwable t) {
                    throw new Exception(t);
                }
            }
        });
        new Thread(task, "host find").start();
        return task;
    }

    private static JDialog waitForEditor() throws Exception {
        return host.waitForDialog("Edit Find Condition");
    }

    /** The field chooser is the dialog's first combo box. */
    private static JComboBox fieldChooser(JDialog dialog) {
        return HostFixture.find(dialog.getContentPane(), JComboBox.class, null);
    }

    /** The panel the dialog shows for the chosen field: the one child of its content area. */
    private static Component panelOf(JDialog dialog) {
        Container content = (Container) dialog.getContentPane().getComponent(2);
        return content.getComponentCount() == 1 ? content.getComponent(0) : null;
    }

    /** The components in the tree that pass the test, in order. */
    private static List<Component> all(Container container, Predicate<Component> test) {
        List<Component> found = new ArrayList<Component>();
        for (Component c : container.getComponents()) {
            if (test.test(c)) {
                found.add(c);
            }
            if (c instanceof Container) {
                found.addAll(all((Container) c, test));
            }
        }
        return found;
    }

    private static Component first(Container container, Predicate<Component> test) {
        List<Component> found = all(container, test);
        return found.isEmpty() ? null : found.get(0);
    }

    private static JTree tree(JDialog dialog) {
        return (JTree) first(dialog, c -> c instanceof JTree);
    }

    /**
     * Opens the condition in the editor, checks that its value list starts disabled, chooses
     * "contains", restricts the list to the collection's values, plays the steps and presses OK.
     * Returns the display text of the condition that comes back.
     */
    private static String checkInRestrictedList(QueryCondition condition, String startsEnabledMessage,
            final BiConsumer<JDialog, JList> steps) throws Throwable {
        FutureTask<String> edit = edit(condition);
        final JDialog dialog = waitForEditor();
        boolean enabledAtStart = HostFixture.onEDT(new Callable<Boolean>() {
            public Boolean call() {
                JList list = valueList(dialog);
                boolean enabled = list.isEnabled();
                matchRadio(dialog).doClick();
                restrictBox(dialog).doClick();
                steps.accept(dialog, list);
                return enabled;
            }
        });
        host.press(dialog, "OK");

        assertFalse(startsEnabledMessage, enabledAtStart);
        return displayText(FindCommand.decode(edit.get(10, TimeUnit.SECONDS)));
    }

    /** The check list of a string list, label or rating panel. */
    private static JList valueList(JDialog dialog) {
        return (JList) first((Container) panelOf(dialog), c -> c instanceof JList);
    }

    /** The caption-less radio before the "contains" combo box of a string list panel. */
    private static AbstractButton matchRadio(JDialog dialog) {
        return (AbstractButton) first((Container) panelOf(dialog), c -> c instanceof JRadioButton && ((JRadioButton) c).getText().isEmpty());
    }

    private static JCheckBox restrictBox(JDialog dialog) {
        return HostFixture.find((Container) panelOf(dialog), JCheckBox.class, "Only list the values that occur in the collection");
    }

    /** Presses the mouse on the row, which checks or unchecks it. */
    private static void clickRow(JList list, int index) {
        Rectangle row = list.getCellBounds(index, index);
        list.dispatchEvent(new MouseEvent(list, MouseEvent.MOUSE_PRESSED, 0L, MouseEvent.BUTTON1_DOWN_MASK, row.x + row.width / 2,
                row.y + row.height / 2, 1, false, MouseEvent.BUTTON1));
    }

    /** Types the text into the field and leaves it, as the user does. */
    private static void type(JTextField field, String text) {
        field.setText(text);
        for (FocusListener listener : field.getFocusListeners()) {
            listener.focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
        }
    }

    private static JComboBox combo(Container container, final Class<?> itemType) {
        return (JComboBox) first(container, c -> c instanceof JComboBox && ((JComboBox) c).getItemCount() > 0
                && itemType.isInstance(((JComboBox) c).getItemAt(0)));
    }

    private static String sampleText(Container container) {
        return ((JLabel) first(container, c -> c instanceof JLabel && String.valueOf(((JLabel) c).getText()).startsWith("Period: "))).getText();
    }

    /** "Period: <first day of the first month 00:00:00> to <last day of the last month 23:59:59>". */
    private static String period(int fromYear, int fromMonth, int toYear, int toMonth) {
        Calendar from = Calendar.getInstance();
        from.clear();
        from.set(fromYear, 0, 1);
        from.add(Calendar.MONTH, fromMonth);
        Calendar to = Calendar.getInstance();
        to.clear();
        to.set(toYear, 0, 1);
        to.add(Calendar.MONTH, toMonth + 1);
        to.add(Calendar.SECOND, -1);
        SimpleDateFormat format = new SimpleDateFormat(((SimpleDateFormat) DateFormat.getDateInstance()).toPattern()
                + ' ' + ((SimpleDateFormat) DateFormat.getTimeInstance()).toPattern());
        return "Period: " + format.format(from.getTime()) + " to " + format.format(to.getTime());
    }
}
