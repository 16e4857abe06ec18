/*
 * Shows an asset-reference field read-only, as a tabbed pane with one tab per reference part.
 * getEditorComponent only creates the empty pane. Each updateEditorComponent rebuilds the tabs
 * from the item, and each tab holds a label sized by applySizing to the layout's configured number
 * of text lines. When the item yields no parts, a single untitled placeholder tab is shown
 * instead. Saving and focus requests do nothing.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;
import com.norridex.common.utils.ui.swing.renderers.FieldValueRenderer;
import com.norridex.common.utils.ui.swing.widgets.EnhancedLabel;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.fieldvalue.AssetReference;
import com.norridex.cumulus.fieldvalue.AssetReferencePart;
import com.norridex.cumulus.prefs.RecordField;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

public class AssetReferenceEditorProvider implements EditorProvider {
	public Editor createEditor() {
		return new BaseEditor() {
			// Set by getEditorComponent; updateEditorComponent dereferences it, so that order is
			// required.
			private JTabbedPane tabbedPane ;

			// Built lazily on the first update that finds no parts, then reused on later empty
			// updates.
			private JPanel emptyPlaceHolderPanel = null ;

			public JComponent getEditorComponent(final FieldDefinition fieldDefinition, String viewSet, final RecordField fieldLayout, JDialog parentDialog, final ChangeListener changeListener) {
				tabbedPane = new JTabbedPane() ;
				return tabbedPane ;
			}

			public void updateEditorComponent(FieldDefinition fieldDefinition, RecordField fieldLayout, Item item, boolean globalReadonlyFlag) {
				// Clears the previous item's tabs so that repeated updates do not pile up tabs.
				tabbedPane.removeAll() ;
				ComponentHelper.applyFontOptions(fieldLayout, tabbedPane) ;

				GUID guid = fieldDefinition.getFieldUID() ;

				// Line height is measured with the layout's configured font, so the label sizing
				// follows the field settings.
				FontMetrics fm = tabbedPane.getFontMetrics(ComponentHelper.getFontFromFontDetail(fieldLayout.getFont())) ;
				int lineHeight = fm.getHeight() ;
				int lines = fieldLayout.getTextNumberOfLines() ;

				if (item.hasValue(guid)) {
					try {
						if (item.hasValue(guid)) {
							AssetReference assetReference = item.getAssetReferenceValue(guid) ;

							// A reference with no value adds no tabs, so the placeholder branch
							// below takes over.
							if (assetReference.hasValue()) {
								int partCount = assetReference.countParts() ;

								for (int i = 0 ; i < partCount ; i ++) {
									AssetReferencePart part = assetReference.getPart(i) ;
									String partDisplayString = part.getDisplayString() ;

									JLabel assetRefLabel = new EnhancedLabel(partDisplayString) ;
									assetRefLabel.setToolTipText(partDisplayString) ;

									// Sizes each label to the configured line count before it is
									// placed in its panel.
									applySizing(fieldLayout, lineHeight, lines, assetRefLabel) ;

									JPanel panel = new JPanel(new GridBagLayout()) ;
									panel.add(assetRefLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0)) ;

									// The tab title is the part's name, while the label and its
									// tooltip carry the part's display string.
									tabbedPane.addTab(part.getName(), panel) ;
								}
							}
						}
					} catch (Exception e) {
						// A failure is only printed to standard output; tabs added before it stay,
						// and the placeholder appears only if none were added.
						System.out.println(fieldDefinition.getName() + ": ") ;
						e.printStackTrace() ;
					}
				}

				// Also reached when the item has no value for the field at all.
				if (tabbedPane.getTabCount() == 0) {
					if (emptyPlaceHolderPanel == null) {
						// Add a dummy empty label, to force the display of a tabbed pane.
						emptyPlaceHolderPanel = new JPanel(new GridBagLayout()) ;
						JLabel emptyLabel = new EnhancedLabel("") ;

						applySizing(fieldLayout, lineHeight, lines, emptyLabel) ;

						emptyPlaceHolderPanel.add(emptyLabel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.NORTHWEST, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 2, 2), 0, 0)) ;
					}

					// Removing all tabs earlier detaches the shared placeholder, so re-adding the
					// same panel here is valid.
					tabbedPane.addTab("", emptyPlaceHolderPanel) ;
				}
			}

			public TableCellRenderer getTableCellRenderer(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout) {
				// The renderer depends only on the field layout, not on the definition or view
				// set.
				return new FieldValueRenderer(fieldLayout) ;
			}

			// Nothing is written back, so the item's asset reference is never changed by this
			// editor.
			public void saveEditorComponent(FieldDefinition fieldDefinition, Item item) {
			}

			public void requestFocusInWindow() {
			}
		} ;
	}

	/**
	 * Fixes the label's height to its insets plus the configured lines; for example, insets of 1
	 * and 1 with a 16-pixel line height and 3 lines give 1 + 1 + 48 = 50. The preferred width is
	 * kept and the maximum width is unbounded, so the horizontal grid-bag fill can stretch the
	 * label.
	 */
	private void applySizing(RecordField fieldLayout, int lineHeight, int lines, JLabel assetRefLabel) {
		ComponentHelper.applyFontOptions(fieldLayout, assetRefLabel) ;

		Insets labelInsets = assetRefLabel.getInsets() ;
		int wantedHeight = labelInsets.top + labelInsets.bottom + lineHeight * lines ;
		Dimension preferredSize = assetRefLabel.getPreferredSize() ;
		assetRefLabel.setPreferredSize(new Dimension(preferredSize.width, wantedHeight)) ;
		assetRefLabel.setMaximumSize(new Dimension(Integer.MAX_VALUE, wantedHeight)) ;
	}

}
