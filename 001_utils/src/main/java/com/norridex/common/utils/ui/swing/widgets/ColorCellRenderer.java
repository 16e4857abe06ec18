package com.norridex.common.utils.ui.swing.widgets;

import com.norridex.common.utils.ui.swing.helper.ComponentHelper;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.border.Border;
import javax.swing.table.TableCellRenderer;

/**
 * <p>Class, giving you a cell renderer for colors in a JComboBox, JList or JTable.
 * It implements both, {@link #getTableCellRendererComponent} and {@link #getListCellRendererComponent}.</p>
 * <p>If you want to use it with a JComboBox, then provide objects of class Color or of class ColorProvider to
 * the model.</p>
 * <p>In case of a JTable, make sure that you return objects of class Color
 * or of class ColorProvider in the getValueAt() method.</p>
 * @see com.norridex.common.utils.ui.swing.widgets.ColorProvider
 */
public class ColorCellRenderer
    extends DefaultListCellRenderer
    implements ListCellRenderer<Object>, TableCellRenderer {

    //
    //-- Member Variables ----------------------------------------------------*
    //

    /** The border enclosing the label */
    private Border unselectedBorder   = null;
    /**
     * Both borders are built lazily on first use and then cached. Their insets and colors are
     * fixed at that moment, so a later setBorderSize or a change of selection color has no effect
     * on them.
     */
    private Border selectedBorder     = null;

    /**
     * When false, setBorder is never called, so any border set before it was turned off stays on
     * this renderer.
     */
    private boolean useBorder;

    /** The container containing this renderer */
    private JPanel container = new JPanel( new GridLayout( 1, 1));

    /** Inset of label */
    private Insets border = new Insets ( 2, 3, 2, 3);

    /** Combo box I'm working for */
    private JComboBox jComboBox = null;


    //
    //-- Constructors --------------------------------------------------------*
    //

    /**
     * Creates a new instance of ColorCellRenderer
     */
    public ColorCellRenderer( JComboBox jComboBox) {
        // By default we do use a border
        this.useBorder = true;

        // May be null. List cells are then never rendered in the disabled state.
        this.jComboBox = jComboBox;

        // Initialise the view
        init();

    }

    /**
     * Inits the view element
     */
    private void init() {

        // Set empty text
        setText( " ");

        // Set the element to opaque
        setOpaque( true);

        // Change the font size to 9 point
        setFont( getFont().deriveFont( (float) 9));

        //Colored combo boxes were only really shown, when using them for the first time.
        //Adding them to the container solves this problem.
        container.add( this);
    }

    //
    //-- Public Methods ------------------------------------------------------*
    //


    /**
     * Gets a value indicating, if the cell renderer paints a colored frame around the selected item.
     * @return If <code>true</code>, then a colored frame will be painted. Otherwise no frame is painted.
     */
    public boolean isUseBorder() {
        return useBorder;
    }


    /**
     * Sets a value indicating, if the cell renderer paints a colored frame around the selected item.
     * @param useBorder If <code>true</code> a colored frame will be painted. Otherwise no frame has been painted.
     */
    public void setUseBorder( boolean useBorder) {
        this.useBorder = useBorder;
    }

    /**
     * Sets the border, in order to define the size of the white border surrounding a color area.
     * @param border The inset of the border
     */
    public void setBorderSize( Insets border) {
        this.border = border;
    }


    /**
     * Returns the container rather than this. It is the panel this label was added to in init,
     * which the comment in init ties to combo boxes showing correctly on first use.
     */
    public Component getListCellRendererComponent( JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Read one of the standard values and vary them a little
        Color c = ComponentHelper.readColor( value, list.getBackground(), jComboBox != null && !jComboBox.isEnabled());

        // Foreground equals background, so the single-space text set in init never shows. The cell
        // is a plain color swatch whose height follows the 9 point font.
        this.setBackground( c);

        this.setForeground( c);

        // If we use a border around the cell, then we change it, depending on is selected or not
        if( useBorder) {
            // The matte border paints the inset area in the selection color, 2 pixels top and
            // bottom and 3 left and right by default, so a selected swatch looks framed.
            if( isSelected) {

                // Maybe we need to instantiate it
                if( selectedBorder == null)
                    selectedBorder = BorderFactory.createMatteBorder( border.top, border.left, border.bottom, border.right, list.getSelectionBackground());

                // Okay, set the customized border around the cell
                this.setBorder( selectedBorder);

            } else {

                // Maybe we need to instantiate it
                if( unselectedBorder == null)
                    unselectedBorder = BorderFactory.createMatteBorder( border.top, border.left, border.bottom, border.right, list.getBackground());

                // Okay, set the customized border around the cell
                this.setBorder( unselectedBorder);

            }
        }

        // And return the panel, containing this cell renderer
        return container;
    }

    /**
     * Unlike the list version this returns the label itself, and the disabled state follows the
     * table instead of a combo box.
     */
    public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {

        // Read one of the standard values and vary them a little
        Color c = ComponentHelper.readColor( value, table.getBackground(), !table.isEnabled());

        this.setBackground( c);

        this.setForeground( c);

        // If we use a border around the cell, then we change it, depending on is selected or not
        if( useBorder) {
            if( isSelected) {

                // Maybe we need to instantiate it
                if( selectedBorder == null)
                    selectedBorder = BorderFactory.createMatteBorder( border.top, border.left, border.bottom, border.right, table.getSelectionBackground());

                // Okay, set the customized border around the cell
                this.setBorder( selectedBorder);

            } else {

                // Maybe we need to instantiate it
                if( unselectedBorder == null)
                    unselectedBorder = BorderFactory.createMatteBorder( border.top, border.left, border.bottom, border.right, table.getBackground());

                // Okay, set the customized border around the cell
                this.setBorder( unselectedBorder);

            }
        }

        // Return the renderer itself
        return this;
    }

}
