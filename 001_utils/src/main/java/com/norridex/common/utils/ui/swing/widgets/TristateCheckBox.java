package com.norridex.common.utils.ui.swing.widgets;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.ItemEvent;

import javax.swing.Icon;
import javax.swing.JCheckBox;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * A check box with a third, undecided state. Tristate is painted as the unchecked box with a dash
 * across it. Every state change, Tristate included, fires one ItemEvent (SELECTED only for
 * Selected, DESELECTED otherwise), whether it comes from setState or from a click.
 * <p>
 * A click advances the state: Tristate becomes Selected, Selected becomes Unselected and
 * Unselected becomes Tristate, so a checked box is always unchecked by a click, as usual. With
 * <code>skipTristateOnClick</code> Unselected becomes Selected instead, so Tristate is reached by
 * setState alone.
 */
public class TristateCheckBox extends JCheckBox {

    public enum State {
        Selected, Unselected, Tristate
    }

    private State state;
    private final boolean skipTristateOnClick;

    /**
     * @param text the label text
     * @param initial the initial state
     * @param skipTristateOnClick if true, a click never leads to Tristate
     */
    public TristateCheckBox(String text, State initial, boolean skipTristateOnClick) {
        super(text);
        this.skipTristateOnClick = skipTristateOnClick;
        setModel(new TristateButtonModel());
        setIcon(new TristateIcon());
        // Set without events: nobody can listen yet.
        this.state = initial == null ? State.Unselected : initial;
        ((TristateButtonModel) getModel()).applySelectedBit(this.state == State.Selected);
    }

    public State getState() {
        return state;
    }

    /**
     * Sets the state. Fires an ItemEvent and a ChangeEvent when the state differs from the current
     * one.
     */
    public void setState(State state) {
        if (state == null) {
            state = State.Unselected;
        }
        if (state == this.state) {
            return;
        }
        this.state = state;
        ((TristateButtonModel) getModel()).stateApplied(state == State.Selected);
    }

    /**
     * true means Selected and false means Unselected, as for a plain check box.
     */
    @Override
    public void setSelected(boolean b) {
        // Called by JToggleButton before this class has a model of its own; that call only
        // reaches the default model.
        if (getModel() instanceof TristateButtonModel) {
            setState(b ? State.Selected : State.Unselected);
        } else {
            super.setSelected(b);
        }
    }

    /**
     * The state a click leads to.
     */
    protected State nextState() {
        switch (state) {
            case Selected:
                return State.Unselected;
            case Unselected:
                return skipTristateOnClick ? State.Selected : State.Tristate;
            default:
                return State.Selected;
        }
    }

    /**
     * The toggle model calls setSelected(!isSelected()) when a click is released; that call is
     * turned into one step of the state cycle. The SELECTED bit mirrors state == Selected.
     */
    private class TristateButtonModel extends JToggleButton.ToggleButtonModel {

        @Override
        public void setSelected(boolean b) {
            setState(nextState());
        }

        void applySelectedBit(boolean selected) {
            if (selected) {
                stateMask |= SELECTED;
            } else {
                stateMask &= ~SELECTED;
            }
        }

        void stateApplied(boolean selected) {
            applySelectedBit(selected);
            fireStateChanged();
            fireItemStateChanged(new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, this,
                                               selected ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
        }
    }

    /**
     * Paints the look and feel's check box icon and adds a dash for Tristate. The delegate is read
     * on every call so a change of look and feel is followed.
     */
    private class TristateIcon implements Icon {

        private Icon delegate() {
            return UIManager.getIcon("CheckBox.icon");
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            Icon delegate = delegate();
            if (delegate != null) {
                delegate.paintIcon(c, g, x, y);
            }
            if (state == State.Tristate) {
                int w = getIconWidth();
                int h = getIconHeight();
                g.setColor(isEnabled() ? UIManager.getColor("CheckBox.foreground") : UIManager.getColor("CheckBox.disabledText"));
                if (g.getColor() == null) {
                    g.setColor(getForeground());
                }
                // A bar across the middle, a quarter of the box in from each side.
                g.fillRect(x + w / 4, y + h / 2 - 1, w - 2 * (w / 4), 2);
            }
        }

        public int getIconWidth() {
            Icon delegate = delegate();
            return delegate != null ? delegate.getIconWidth() : 13;
        }

        public int getIconHeight() {
            Icon delegate = delegate();
            return delegate != null ? delegate.getIconHeight() : 13;
        }
    }

    /**
     * Tree renderer painting each node as a TristateCheckBox. Subclasses set text and state in
     * updateTristate; the colours follow the tree's selection, as in a default tree renderer. One
     * check box paints every row, so updateTristate must set all it uses.
     */
    public static abstract class TristateTreeCellRenderer extends DefaultTreeCellRenderer {

        private final TristateCheckBox checkBox;

        public TristateTreeCellRenderer() {
            checkBox = new TristateCheckBox("", State.Unselected, true);
            checkBox.setFont(UIManager.getFont("Table.font"));
        }

        /**
         * Sets the text and state of the check box for the given node.
         */
        protected abstract void updateTristate(TristateCheckBox tristateCheckBox, Object value);

        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded,
                                                      boolean leaf, int row, boolean hasFocus) {
            updateTristate(checkBox, value);

            // Opaque only for a selected row of an enabled tree, otherwise the tree shows through.
            boolean overrideTreeBackgroundColor = sel && tree.isEnabled();
            checkBox.setOpaque(overrideTreeBackgroundColor);
            if (overrideTreeBackgroundColor) {
                checkBox.setBackground(getBackgroundSelectionColor());
            }
            checkBox.setForeground(sel ? getTextSelectionColor() : getTextNonSelectionColor());
            checkBox.setEnabled(tree.isEnabled());

            return checkBox;
        }
    }
}
