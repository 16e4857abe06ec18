/*
 * Edits a list of FieldValue objects as one line of text. The values are shown as display strings
 * joined by "; ", and the line is read back by splitting on ";". A Factory turns each trimmed
 * piece into a value, or into null, and nulls are dropped as invalid. validateTextInput runs on
 * focus loss and from getValues; it compares the parsed list with the held one using the values'
 * equals, then either replaces the list and notifies change listeners, or only rewrites the text.
 * Nested singleton factories and three number-backed FieldValue classes supply conversions for
 * common value types.
 */
package com.norridex.common.utils.ui.swing.widgets;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.exceptions.InvalidArgumentException;
import com.norridex.cumulus.fieldvalue.DataSizeFieldValue;
import com.norridex.cumulus.fieldvalue.DateOnlyFieldValue;
import com.norridex.cumulus.fieldvalue.FieldValue;
import com.norridex.cumulus.fieldvalue.LengthInInchFieldValue;
import com.norridex.cumulus.fieldvalue.ResolutionFieldValue;
import com.norridex.cumulus.fieldvalue.TimeOnlyFieldValue;

import java.awt.BorderLayout;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.NumberFormatter;

public class FormattedFieldValuesEditor<T extends FieldValue> extends JPanel {

    /**
     * Returns the value for one trimmed piece of text, or null when it cannot be parsed; the
     * editor counts null as an invalid entry and drops it.
     */
    public interface Factory<T extends FieldValue> {
        T convertFromDisplayString(String displayString);
    }

	private class MyFocusAdapter extends FocusAdapter {
		public static final int COMMIT_OR_REVERT = 1 ;
		public static final int PERSIST = 3 ;

		public MyFocusAdapter() {
		}

		public void focusGained(FocusEvent e) {
			FormattedFieldValuesEditor.this.textField.selectAll();
		}

		public void focusLost(FocusEvent e) {
			validateTextInput();
		}

	}

	//	======================================================================================

	protected transient ChangeEvent changeEvent;

	// UI Components
    private JTextField textField;
    /**
     * Replaced, not mutated, by setValues and by a changed commit; it starts empty, so the editor
     * first shows no text.
     */
    private List<T> fieldValues = new ArrayList<T>();
    private Factory<T> factory;
	/**
	 * Passed to String.split as a regular expression, where ";" has no special meaning. The joined
	 * text adds a space after it, which the trim of each piece removes again.
	 */
	private String separator = ";";

    public FormattedFieldValuesEditor(Factory<T> factory) {
        super(new BorderLayout());
        this.factory = factory;
        initComponents();
    }

    /** The shared factories parse without a session, so the session is not needed here. */
    public FormattedFieldValuesEditor(CumulusSession cumulusSession, Factory<T> factory) {
        this(factory);
    }

    /**
     * Copies the set into the list in the set's iteration order, then shows the values.
     */
    public FormattedFieldValuesEditor(Factory<T> factory,
                                      Set<T> fieldValues) {
        this(factory);
        this.fieldValues.addAll(fieldValues);
		updateTextComponent();
    }

	private void initComponents() {
		textField = new EnhancedTextField();
		textField.addFocusListener(new MyFocusAdapter());

		add(textField, BorderLayout.CENTER);
	}

	private void updateTextComponent() {
        if (fieldValues.isEmpty()) {
			textField.setText("");
		} else {
            textField.setText(convertValuesToString(fieldValues));
		}
	}

    /**
     * Example: values displaying as 1 and 2 join to "1; 2"; the separator goes only between
     * values, so a single value yields just its display string.
     */
    private String convertValuesToString(List<T> values) {
        StringBuilder stringBuilder = new StringBuilder();
        for (T value : values) {

            if (stringBuilder.length() > 0) {
				stringBuilder.append(separator);
				stringBuilder.append(' ');
            }
            String displayString = value.getDisplayString();
            stringBuilder.append(displayString);
        }
        return stringBuilder.toString();
    }

    /**
     * Keeps the given list itself rather than a copy, and notifies listeners on every call.
     */
    public void setValues(List<T> fieldValues) {
        this.fieldValues = fieldValues;
        updateTextComponent();
        fireStateChanged();
    }
	
    /**
     * Commits pending text first; the returned view rejects changes but follows the held list.
     */
    public List<T> getValues() {
		validateTextInput();
        return Collections.unmodifiableList(fieldValues);
    }
	
	private void validateTextInput() {
        
        boolean invalidEntryFound = false;
        
        // Copy of the current values, used for comparison with the parsed values
        List<T> oldValues = new ArrayList<T>(fieldValues);
        List<T> foundValues = new ArrayList<T>();

		String currentText = textField.getText();
        // Pieces are trimmed before parsing, so "1;2" and "1; 2" produce the same pieces.
        String[] singleValueTexts = currentText.split(separator);
        for (String singleValueText : singleValueTexts) {
            T t = factory.convertFromDisplayString(singleValueText.trim());
            if (t != null) {
                foundValues.add(t);
            } else {
                invalidEntryFound = true;
            }
        }

        // Equal sizes are not enough. The two removeAll passes below use equals to check that each
        // old value occurs among the new ones and each new one among the old. Order is ignored, so
        // for stored 1 and 2 the text "2; 1" counts as unchanged.
        boolean changed = oldValues.size() != foundValues.size();

        if (!changed) {
            // Check if any of the old Values are different from the new values
            oldValues.removeAll(foundValues);
            changed = !oldValues.isEmpty();

            // If nothing has changed, check that there is no value in the set of new values
            // which is different to the old values
            if (!changed) {
                // Works on a copy so foundValues keeps every parsed value in case it becomes the
                // new list. Example: old [1, 1] and new [1, 2] pass the first pass, but removing
                // the old values from [1, 2] leaves [2], so the entry counts as changed.
                List<T> foundValuesTemp = new ArrayList<T>(foundValues);
                foundValuesTemp.removeAll(fieldValues);

                changed = !foundValuesTemp.isEmpty();
            }
        }

		
		if (changed) {
            // The parsed list replaces the held one and the text is rebuilt from it, which also
            // drops pieces that failed to parse.
            this.fieldValues = foundValues;

            updateTextComponent();
		fireStateChanged();

        } else {
            // With no change but a rejected piece, the text is restored from the held values. For
            // example, with an empty list and a piece the factory rejects, both lists are empty,
            // so the typed text is erased.
            if (invalidEntryFound) {
            updateTextComponent();
        } else {
                // The text is rewritten only when it differs from the joined form of the parsed
                // values: for values displaying as 1 and 2, "1;2" becomes "1; 2", while "2; 1"
                // already matches its own joined form and stays as typed although the held order
                // is kept.
                String newValue = convertValuesToString(foundValues);

                if (!newValue.equals(currentText)) {
                    updateTextComponent();
                }
            }

        }
		
	}

	//==========================================================================
	// Event listener support

	public void addChangeListener(ChangeListener listener) {
		listenerList.add(ChangeListener.class, listener);
	}

	public void removeChangeListener(ChangeListener listener) {
		listenerList.remove(ChangeListener.class, listener);
	}

	/**
	 * The listener list stores class and listener in alternating slots, so the loop steps back two
	 * at a time from the last pair; one ChangeEvent is created on first need and reused for every
	 * later notification.
	 */
	protected void fireStateChanged() {
		Object[] listeners = listenerList.getListenerList();
		for (int i = listeners.length - 2; i >= 0; i -= 2) {
			if (listeners[i] == ChangeListener.class) {
				if (changeEvent == null) changeEvent = new ChangeEvent(this);
				((ChangeListener) listeners[i + 1]).stateChanged(changeEvent);
			}
		}
	}

	public JTextField getEditor() {
		return textField;
	}

	/**
	 * Covers both the panel and the inner field.
	 */
	public void setEnabled(final boolean enabled) {
		super.setEnabled(enabled);
		textField.setEnabled(enabled);
	}

    public void setEditable(boolean enabled) {
        textField.setEditable(enabled);
    }


	/**
	 * Shared instance through getInstance, with a private constructor. An IllegalArgumentException
	 * from parsing becomes a null result, which the editor treats as an invalid entry.
	 */
	public static class IntegerFactory implements Factory<IntegerFieldValue> {

		private static final IntegerFactory instance = new IntegerFactory();

		private IntegerFactory() { }

		public static IntegerFactory getInstance() { return instance; }

		public IntegerFieldValue convertFromDisplayString(String displayString) {
			try {
				IntegerFieldValue result = new IntegerFieldValue();
				result.setFromDisplayString(displayString);
				return result;
			} catch (IllegalArgumentException e) {
				return null;
			}
		}

	}

	/**
	 * Same pattern as IntegerFactory for LongFieldValue, whose parser reports failures as
	 * IllegalArgumentException.
	 */
	public static class LongFactory implements Factory<LongFieldValue> {

		private static final LongFactory instance = new LongFactory();

		private LongFactory() { }

		public static LongFactory getInstance() { return instance; }

		public LongFieldValue convertFromDisplayString(String displayString) {
			try {
				LongFieldValue result = new LongFieldValue();
				result.setFromDisplayString(displayString);
				return result;
			} catch (IllegalArgumentException e) {
				return null;
			}
		}

	}

	public static class DoubleFactory implements Factory<DoubleFieldValue> {

		private static final DoubleFactory instance = new DoubleFactory();

		private DoubleFactory() { }

		public static DoubleFactory getInstance() { return instance; }

		public DoubleFieldValue convertFromDisplayString(String displayString) {
			try {
				DoubleFieldValue result = new DoubleFieldValue();
				result.setFromDisplayString(displayString);
				return result;
			} catch (IllegalArgumentException e) {
				return null;
			}
		}

	}

	/**
	 * This factory and the ones after it catch any Exception, so checked and unchecked parse
	 * failures alike become null.
	 */
	public static class DataSizeFactory implements Factory<DataSizeFieldValue> {

		private static final DataSizeFactory instance = new DataSizeFactory();

		private DataSizeFactory() { }

		public static DataSizeFactory getInstance() { return instance; }

		public DataSizeFieldValue convertFromDisplayString(String displayString) {
			try {
				DataSizeFieldValue result = new DataSizeFieldValue();
				result.setFromDisplayString(displayString);
				return result;
			} catch (Exception e) {
				return null;
			}
		}

	}


	public static class ResolutionFactory implements Factory<ResolutionFieldValue> {

		private static final ResolutionFactory instance = new ResolutionFactory();

		private ResolutionFactory() { }

		public static ResolutionFactory getInstance() { return instance; }

		public ResolutionFieldValue convertFromDisplayString(String displayString) {
			try {
				ResolutionFieldValue result = new ResolutionFieldValue();
				result.setFromDisplayString(displayString);
				return result;
			} catch (Exception e) {
				return null;
			}
		}

	}

	public static class LengthInInchFactory implements Factory<LengthInInchFieldValue> {

		private static final LengthInInchFactory instance = new LengthInInchFactory();

		private LengthInInchFactory() { }

		public static LengthInInchFactory getInstance() { return instance; }

		public LengthInInchFieldValue convertFromDisplayString(String displayString) {
			try {
				LengthInInchFieldValue result = new LengthInInchFieldValue();
				result.setFromDisplayString(displayString);
				return result;
			} catch (Exception e) {
				return null;
			}
		}

	}

	public static class DateOnlyFactory implements Factory<DateOnlyFieldValue> {

		private static final DateOnlyFactory instance = new DateOnlyFactory();

		private DateOnlyFactory() { }

		public static DateOnlyFactory getInstance() { return instance; }

		public DateOnlyFieldValue convertFromDisplayString(String displayString) {
			try {
				DateOnlyFieldValue result = new DateOnlyFieldValue();
				result.setFromDisplayString(displayString);
				return result;
			} catch (Exception e) {
				return null;
			}
		}

	}

	public static class TimeOnlyFactory implements Factory<TimeOnlyFieldValue> {

		private static final TimeOnlyFactory instance = new TimeOnlyFactory();

		private TimeOnlyFactory() { }

		public static TimeOnlyFactory getInstance() { return instance; }

		public TimeOnlyFieldValue convertFromDisplayString(String displayString) {
			try {
				TimeOnlyFieldValue result = new TimeOnlyFieldValue();
				result.setFromDisplayString(displayString);
				return result;
			} catch (Exception e) {
				return null;
			}
		}

	}

	/**
	 * Holds an optional Integer and converts it through a NumberFormatter built on the default
	 * locale's integer format; each instance has its own formatter. equals and hashCode look only
	 * at the held value, which is what the editor's change detection relies on.
	 */
	public static class IntegerFieldValue implements FieldValue {

		private NumberFormatter displayFormatter = new NumberFormatter(NumberFormat.getIntegerInstance());
		private Integer value = null;

		public IntegerFieldValue() { }

		public IntegerFieldValue(Integer value) { this.value = value; }

		public boolean hasValue() {
			return this.value != null;
		}

		public void clearValue() {
			this.value = null;
		}

		/**
		 * A missing value displays as "", and a formatting failure also gives "".
		 */
		public String getDisplayString() {
			try {
				return hasValue() ? displayFormatter.valueToString(value) : "";
			} catch (ParseException e) {
				return "";
			}
		}

		public String getDisplayString(Locale locale) {

			// The locale is ignored; the default locale is used.

			return getDisplayString();
		}

		/**
		 * Numbers outside the int range are rejected. For example, 3000000000 parses, but its
		 * intValue is -1294967296, which differs from its longValue, so InvalidArgumentException
		 * is thrown and the held value stays unchanged.
		 */
		public void setFromDisplayString(String value) throws InvalidArgumentException {
			try {
				Number number = (Number)displayFormatter.stringToValue(value);
				int intValue = number.intValue();
				if (number.longValue() != intValue) {
					throw new InvalidArgumentException(value);
				}
				this.value = intValue;
			} catch (NumberFormatException e) {
				throw new InvalidArgumentException(value);
			} catch (ParseException e) {
				throw new InvalidArgumentException(e.getMessage());
			}
		}

		public void setFromDisplayString(Locale locale, String value) throws InvalidArgumentException {

			// The locale is ignored; the default locale is used.

			setFromDisplayString(value);
		}

		public Integer getValue() { return this.value; }

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			// The getClass comparison means an instance of a subclass never equals a plain
			// instance, keeping equals symmetric.
			if (o == null || getClass() != o.getClass()) return false;

			IntegerFieldValue that = (IntegerFieldValue) o;

			if (value != null ? !value.equals(that.value) : that.value != null) return false;

			return true;
		}

		@Override
		public int hashCode() {
			return value != null ? value.hashCode() : 0;
		}

	}

	/**
	 * Same structure as IntegerFieldValue, but keeps the full long value with no range check and
	 * reports parse failures as IllegalArgumentException.
	 */
	public static class LongFieldValue implements FieldValue {

		private NumberFormatter displayFormatter = new NumberFormatter(NumberFormat.getIntegerInstance());
		private Long value = null;

		public LongFieldValue() { }

		public LongFieldValue(Long value) { this.value = value; }

		public boolean hasValue() {
			return this.value != null;
		}

		public void clearValue() {
			this.value = null;
		}

		public String getDisplayString() {
			try {
				return hasValue() ? displayFormatter.valueToString(value) : "";
			} catch (ParseException e) {
				return "";
			}
		}

		public String getDisplayString(Locale locale) {

			// The locale is ignored; the default locale is used.

			return getDisplayString();
		}

		public void setFromDisplayString(String value) throws IllegalArgumentException {
			try {
				// Takes longValue of whatever Number the formatter returns.
				this.value = ((Number)displayFormatter.stringToValue(value)).longValue();
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException(value);
			} catch (ParseException e) {
				throw new IllegalArgumentException(e.getMessage());
			}
		}

		public void setFromDisplayString(Locale locale, String value) throws IllegalArgumentException {

			// The locale is ignored; the default locale is used.

			setFromDisplayString(value);
		}

		public Long getValue() { return this.value; }

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			LongFieldValue that = (LongFieldValue) o;

			if (value != null ? !value.equals(that.value) : that.value != null) return false;

			return true;
		}

		@Override
		public int hashCode() {
			return value != null ? value.hashCode() : 0;
		}

	}

	/**
	 * Uses the default locale's general number format, so fractions are accepted. Display uses
	 * that format's default of at most three fraction digits, so 1.23456 shows as 1.235 in a
	 * locale with a point separator while the stored Double keeps all digits.
	 */
	public static class DoubleFieldValue implements FieldValue {

		private NumberFormatter displayFormatter = new NumberFormatter(NumberFormat.getNumberInstance());
		private Double value = null;

		public DoubleFieldValue() { }

		public DoubleFieldValue(Double value) { this.value = value; }

		public boolean hasValue() {
			return this.value != null;
		}

		public void clearValue() {
			this.value = null;
		}

		public String getDisplayString() {
			try {
				return hasValue() ? displayFormatter.valueToString(value) : "";
			} catch (ParseException e) {
				return "";
			}
		}

		public String getDisplayString(Locale locale) {

			// The locale is ignored; the default locale is used.

			return getDisplayString();
		}

		public void setFromDisplayString(String value) throws IllegalArgumentException {
			try {
				this.value = ((Number)displayFormatter.stringToValue(value)).doubleValue();
			} catch (NumberFormatException e) {
				throw new IllegalArgumentException(value);
			} catch (ParseException e) {
				throw new IllegalArgumentException(e.getMessage());
			}
		}

		public void setFromDisplayString(Locale locale, String value) throws IllegalArgumentException {

			// The locale is ignored; the default locale is used.

			setFromDisplayString(value);
		}

		public Double getValue() { return this.value; }

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (o == null || getClass() != o.getClass()) return false;

			DoubleFieldValue that = (DoubleFieldValue) o;

			// Double.equals compares bit patterns, so NaN equals NaN while 0.0 and -0.0 are
			// unequal.
			if (value != null ? !value.equals(that.value) : that.value != null) return false;

			return true;
		}

		@Override
		public int hashCode() {
			return value != null ? value.hashCode() : 0;
		}
	}

}
