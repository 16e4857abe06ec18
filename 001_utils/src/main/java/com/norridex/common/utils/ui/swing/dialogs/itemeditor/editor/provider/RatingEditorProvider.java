/*
 * Edits a rating field with a Rating widget and renders it in tables with a RatingCellRenderer.
 * Each createEditor call returns a new editor that holds its own widget and changed flag.
 * getEditorComponent must run before the other calls. The table renderer's star count comes from
 * the largest numeric string enum name of the field definition. Saving writes a positive rating
 * and clears the field otherwise.
 */
package com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.provider;

import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.Editor;
import com.norridex.common.utils.ui.swing.dialogs.itemeditor.editor.EditorProvider;
import com.norridex.common.utils.ui.swing.widgets.rating.Rating;
import com.norridex.common.utils.ui.swing.widgets.rating.RatingCellRenderer;
import com.norridex.cumulus.FieldDefinition;
import com.norridex.cumulus.GUID;
import com.norridex.cumulus.Item;
import com.norridex.cumulus.fieldvalue.RatingFieldValue;
import com.norridex.cumulus.prefs.RecordField;

import java.awt.Insets;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.TableCellRenderer;

public class RatingEditorProvider
  implements EditorProvider {

  public Editor createEditor() {
    return new BaseEditor() {

      // Created in getEditorComponent; update, save and focus calls depend on it.
      private Rating rating;
      private boolean changedValue;

      public JComponent getEditorComponent(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout,
                                           JDialog dialog, final ChangeListener changeListener) {
        rating = new Rating(5, 0);
        rating.addChangeListener(new ChangeListener() {

          private ChangeEvent changeEvent;

          public void stateChanged(ChangeEvent e) {
            changedValue = true;
            if (changeListener != null) {
              // A single cached ChangeEvent, sourced from the provider, is passed on for every
              // rating change.
              changeListener.stateChanged(changeEvent == null ? (changeEvent = new ChangeEvent(RatingEditorProvider.this)) : changeEvent);
            }
          }
        });

        return rating;
      }

      @Override
      public Insets getAdditionalEditorInsets() {
        // Requests 2 extra units of space above and below the rating widget and none at the sides.
        return new Insets(2, 0, 2, 0);
      }

      public void updateEditorComponent(FieldDefinition fieldDefinition, RecordField fieldLayout, final Item item, boolean readOnly) {
        RatingFieldValue ratingFieldValue = item.getRatingValue(fieldDefinition.getFieldUID());
        // The rating is taken from the item's rating value even when the field is unset.
        rating.setValue(ratingFieldValue.getRating());
        rating.setEnabled(!readOnly && fieldDefinition.isEditable());
        // Cleared after loading so a fresh item counts as unchanged until the user acts.
        changedValue = false;
      }

      public TableCellRenderer getTableCellRenderer(FieldDefinition fieldDefinition, String viewSet, RecordField fieldLayout) {
        int maxStars = 0;
        List<Integer> enumIDs = fieldDefinition.getStringEnumIDs();
        for (Integer enumID : enumIDs) {
          try {
            String stringEnumName = fieldDefinition.getStringEnumName(enumID);
            // Names that are not integers are skipped; for names "1", "3", "5" and "none" the
            // maximum is 5, and with no numeric name the renderer gets 0.
            maxStars = Math.max(maxStars, Integer.parseInt(stringEnumName));
          }
          catch (NumberFormatException e) {
          }
        }
        return new RatingCellRenderer(maxStars);
      }

      public void saveEditorComponent(FieldDefinition fieldDefinition, Item item) {
        if (changedValue && fieldDefinition.isEditable()) {
          GUID fieldUID = fieldDefinition.getFieldUID();
          int value = rating.getValue();
          // Only a rating above 0 is stored, into the item's existing rating value; 0 or less
          // clears the field.
          if (value > 0) {
            RatingFieldValue ratingFieldValue = item.getRatingValue(fieldUID);
            ratingFieldValue.setRating(value);
            item.setRatingValue(fieldUID, ratingFieldValue);
          }
          else {
            item.clearValue(fieldUID);
          }
        }
      }

      public void requestFocusInWindow() {
        rating.requestFocusInWindow();
      }
    };
  }
}
