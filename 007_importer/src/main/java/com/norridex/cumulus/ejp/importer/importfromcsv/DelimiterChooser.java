/*
 * Provides a panel for choosing a field delimiter: tab, space or free text, with the choice
 * reported as a string. Tab and space are encoded as the tokens "[Tab]" and "[Space]"; any other
 * string stands for itself and fills the text field. Each radio selection and each edit of the
 * text field notifies registered ChangeListeners through fireStateChanged. Every notification
 * reuses one event whose source is this panel.
 */
package com.norridex.cumulus.ejp.importer.importfromcsv;

import com.norridex.common.utils.ui.swing.helper.BundleHelper;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

@SuppressWarnings("serial")
public class DelimiterChooser extends JPanel {

    private static final BundleHelper bundleHelper = BundleHelper.getInstance(DelimiterChooser.class.getClassLoader(), "importer");
    private JRadioButton tabRadio;
    private JRadioButton spaceRadio;
    private JRadioButton otherRadio;
    /**
     * Enabled and editable only while otherRadio is selected.
     */
    private JTextField otherText;

    /** Only one <code>ChangeEvent</code> is needed per instance since the
     * event's only state is the source property.  The source of events
     * generated here is always "this".
     */
    protected transient ChangeEvent changeEvent;

    public DelimiterChooser() {
        super(new GridBagLayout());
        initComponents();
    }

    /**
     * Matching ignores case, and text must not be null. Example: setText("[tab]") selects the tab
     * radio and clears the text field, and getText then returns "[Tab]". One call can notify
     * listeners more than once: once for the radio becoming selected, and again for each document
     * change made by setting the text.
     */
    public void setText(String text) {
        if (text.equalsIgnoreCase("[Tab]")) {
            tabRadio.setSelected(true);
            otherText.setText("");
        } else if (text.equalsIgnoreCase("[Space]")) {
            spaceRadio.setSelected(true);
            otherText.setText("");
        } else {
            otherRadio.setSelected(true);
            otherText.setText(text);
        }
    }

    /**
     * An empty string comes back when the other radio is on and nothing is typed.
     */
    public String getText() {
        if (tabRadio.isSelected()) {
            return "[Tab]";
        } else if (spaceRadio.isSelected()) {
            return "[Space]";
        } else {
            return otherText.getText();
        }
    }

    private void initComponents() {
        // The true argument makes tab the starting choice, so a new chooser returns "[Tab]".
        tabRadio = new JRadioButton(bundleHelper.getStringFromBundle("importer.delimiter.chooser.radio.tab"), true);
        spaceRadio = new JRadioButton(bundleHelper.getStringFromBundle("importer.delimiter.chooser.radio.space"));
        otherRadio = new JRadioButton(bundleHelper.getStringFromBundle("importer.delimiter.chooser.radio.other"));
        otherText = new JTextField(5);

        ButtonGroup bg = new ButtonGroup();
        bg.add(tabRadio);
        bg.add(spaceRadio);
        bg.add(otherRadio);

        int row = 0;
        add(new JLabel(bundleHelper.getStringFromBundle("importer.delimiter.chooser.label.delimiter")),
                new GridBagConstraints(0, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                        new Insets(10, 0, 5, 0), 0, 0));
        add(tabRadio, new GridBagConstraints(1, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(10, 10, 5, 0), 0, 0));
        add(spaceRadio, new GridBagConstraints(2, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(10, 10, 5, 0), 0, 0));
        add(otherRadio, new GridBagConstraints(3, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(10, 10, 5, 0), 0, 0));
        add(otherText, new GridBagConstraints(4, row, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE,
                new Insets(10, 10, 5, 0), 0, 0));
        // The glue column takes all extra width, keeping the controls packed to the left.
        add(Box.createHorizontalGlue(), new GridBagConstraints(5, row, 1, 1, 1.0, 0.0, GridBagConstraints.WEST,
                GridBagConstraints.HORIZONTAL, new Insets(10, 10, 5, 0), 0, 0));

        // notify of state change
        ItemListener itemListener = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                // Switching radios fires DESELECTED on the old one and SELECTED on the new one;
                // acting only on SELECTED gives one notification per switch.
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    fireStateChanged();
                }
            }
        };
        tabRadio.addItemListener(itemListener);
        spaceRadio.addItemListener(itemListener);
        otherRadio.addItemListener(itemListener);
        // Button models also fire change events for rollover and press; recomputing from
        // isSelected each time keeps the text field in step.
        otherRadio.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                otherText.setEnabled(otherRadio.isSelected());
                otherText.setEditable(otherRadio.isSelected());                    
            }
        });
        // Initial sync, since the listener above only fires on later changes; tab starts selected,
        // so the field starts disabled.
        otherText.setEnabled(otherRadio.isSelected());
        otherText.setEditable(otherRadio.isSelected());                    
        // Each insertion or removal notifies listeners, including changes made by setText while
        // another radio is selected.
        otherText.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                fireStateChanged();
            }
            public void removeUpdate(DocumentEvent e) {
                fireStateChanged();
            }
            public void changedUpdate(DocumentEvent e) {
                fireStateChanged();
            }
        });
    }

    /**
     * Adds a <code>ChangeListener</code>.
     *
     * @param l the <code>ChangeListener</code> to add
     * @see #fireStateChanged
     * @see #removeChangeListener
     */
    public void addChangeListener(ChangeListener l) {
        listenerList.add(ChangeListener.class, l);
    }

    /**
     * Removes a ChangeListener.
     *
     * @param l  the <code>ChangeListener</code> to remove
     * @see #fireStateChanged
     * @see #addChangeListener
     */
    public void removeChangeListener(ChangeListener l) {
        listenerList.remove(ChangeListener.class, l);
    }

    /**
     * Notifies all listeners that have registered interest for
     * notification on this event type.  The event instance
     * is lazily created.
     *
     * @see javax.swing.event.EventListenerList
     */
    protected void fireStateChanged() {
        Object[] listeners = listenerList.getListenerList();
        // The list stores class and listener in alternating slots, so the loop steps by two from
        // the end and the most recently added listener is told first.
        for (int i = listeners.length - 2; i >= 0; i -= 2) {
            if (listeners[i] == ChangeListener.class) {
                if (changeEvent == null) {
                    changeEvent = new ChangeEvent(this);
                }
                ((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
            }
        }
    }
}
