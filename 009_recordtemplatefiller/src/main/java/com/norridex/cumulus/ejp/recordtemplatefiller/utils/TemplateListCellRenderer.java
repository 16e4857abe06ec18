/*
 * Draws each list entry as a label: a metadata template shows its display name in the current
 * language, in italics when the template manager reports its name as shared, and in the list's
 * selection or normal colours.
 */
package com.norridex.cumulus.ejp.recordtemplatefiller.utils;

import com.norridex.common.utils.metadatatemplates.MetadataTemplateManager;
import com.norridex.cumulus.prefs.MetadataTemplate;
import com.norridex.cumulus.utils.LanguageManager;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Renders metadata templates by display name; shared templates are shown in italics.
 */
public class TemplateListCellRenderer extends JLabel implements ListCellRenderer {
    private Font fontDefault;
    private Font fontBold;
    private Font fontItalic;
    private Font fontBoldItalic;
     
    /**
     * Queried on every cell, by template name, to decide between the italic and the default font.
     */
    private MetadataTemplateManager templateManager = null;
       
    public TemplateListCellRenderer(final MetadataTemplateManager pTemplateManager) {     
        templateManager = pTemplateManager;
        
        fontDefault    = this.getFont();
        // Both fonts are derived once from the label's initial font, so cells only switch between
        // these two.
        fontItalic     = fontDefault.deriveFont(Font.ITALIC); 
    }
 
    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // Values that aren't templates are drawn as an empty cell in the list's default style.
        if (value instanceof MetadataTemplate) {
            MetadataTemplate ct = (MetadataTemplate) value;      
             
            setText(ct.getDisplayName(LanguageManager.getInstance().getCumulusLanguageID(), true));
            boolean shared = templateManager.isSharedTemplate(ct.getName());

            // The font is set on every call because this one label instance paints every cell.
            this.setFont(shared ? fontItalic : fontDefault);
             
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }
             
            setEnabled(list.isEnabled());
            // Opacity is required for the background colours set above to be painted.
            setOpaque(true);
        } else {
            setText("");
            this.setFont(fontDefault);
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }
                         
        return this;
    }
     
}
