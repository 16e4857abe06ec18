package com.norridex.cumulus.ejp.queryeditor.dialog.panels;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.prefs.QueryConditionBoolean;
import com.norridex.cumulus.prefs.QueryConditionBoolean.MatchMode;
import com.norridex.cumulus.utils.InvalidStateException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Editor panel for a boolean query condition: has a value, has no value, or is true / is false.
 * Every change is written straight into the given QueryConditionBoolean. A boolean field has no
 * value statistics worth listing, so unlike its siblings this panel needs no collection.
 */
public class BooleanPanel extends BasePanel {

    private static final BundleHelper bundleHelper = BundleHelper.getInstance(BooleanPanel.class.getClassLoader(), "queryeditor");

    private FieldDefinition fieldDefinition;
    private QueryConditionBoolean queryConditionBoolean;

    public BooleanPanel(FieldDefinition fieldDefinition, QueryConditionBoolean queryConditionBoolean) {
        this.fieldDefinition = fieldDefinition;
        this.queryConditionBoolean = queryConditionBoolean;
        initComponents();
    }

    private void initComponents() {
        setLayout(new GridBagLayout());
        int row = 0;

        final MatchMode matchMode = queryConditionBoolean.getMatchMode();

        final JRadioButton radioHasValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasvalue"),
                matchMode == MatchMode.HAS_VALUE);
        add(radioHasValue, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));

        final JRadioButton radioHasNoValue = new JRadioButton(bundleHelper.getStringFromBundle("queryeditor.panel.radiohasnovalue"),
                matchMode == MatchMode.HAS_NO_VALUE);
        add(radioHasNoValue, new GridBagConstraints(0, row++, 2, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));

        // As in the sibling panels, the radio has no text: the combo beside it on the same row is
        // its caption.
        final JRadioButton radioMatchValue = new JRadioButton("", matchMode == MatchMode.IS_TRUE || matchMode == MatchMode.IS_FALSE);
        add(radioMatchValue, new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 0), 0, 0));

        // Index 0 means IS_TRUE and index 1 means IS_FALSE, here and in the listener below.
        final JComboBox matchModeComboBox = new JComboBox(new Object[]{
                bundleHelper.getStringFromBundle("queryeditor.panel.boolean.matchmode.istrue"),
                bundleHelper.getStringFromBundle("queryeditor.panel.boolean.matchmode.isfalse")
        });
        matchModeComboBox.setSelectedIndex(matchMode == MatchMode.IS_FALSE ? 1 : 0);
        add(matchModeComboBox, new GridBagConstraints(1, row++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(0, 0, 0, 5), 0, 0));
        // An empty filler takes the spare space, so the rows stay in the top left corner.
        add(new JPanel(), new GridBagConstraints(0, row++, 2, 1, 1.0, 1.0, GridBagConstraints.WEST, GridBagConstraints.BOTH,
                new Insets(0, 0, 0, 0), 0, 0));

        final ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(radioHasValue);
        buttonGroup.add(radioHasNoValue);
        buttonGroup.add(radioMatchValue);

        final ItemListener listener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Only SELECTED writes, so a radio switch writes the mode once and not again for
                // the DESELECTED event of the previous radio.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    queryConditionBoolean.setMatchMode(radioHasValue.isSelected() ? MatchMode.HAS_VALUE :
                            radioHasNoValue.isSelected() ? MatchMode.HAS_NO_VALUE :
                                    matchModeComboBox.getSelectedIndex() == 1 ? MatchMode.IS_FALSE : MatchMode.IS_TRUE);
                }
            }
        };
        radioHasValue.addItemListener(listener);
        radioHasNoValue.addItemListener(listener);
        radioMatchValue.addItemListener(listener);
        matchModeComboBox.addItemListener(listener);

        // Opening the combo selects its radio, so a pick in the combo always takes effect.
        matchModeComboBox.addPopupMenuListener(new PopupMenuListener() {
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                radioMatchValue.setSelected(true);
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });

        setBorder(BorderFactory.createTitledBorder(bundleHelper.getStringFromBundle("queryeditor.panel.boolean.subtitle")));
    }

    @Override
    public void checkConfiguration() throws InvalidStateException {
        queryConditionBoolean.checkConfiguration(null);
    }
}
