/*
 * Edits a TimeOnlyFieldValue in a JSpinner whose editor is a JFormattedTextField with its own
 * formatter and spinner model. Text the user commits is parsed by TimeOnlyFormatter and pushed
 * into the spinner by the field's "value" listener. Model changes are written back into the field
 * by a change listener that keeps caret and selection. Arrow steps go through
 * TimeOnlySpinnerModel.getValue(int), which commits pending text, picks the hour, minute, second
 * or millisecond part from the caret and selects it. Model and formatter cap the hour at the same
 * limit given at construction.
 */
package com.norridex.common.utils.ui.swing.widgets;

import com.norridex.common.utils.obj.Str;
import com.norridex.cumulus.fieldvalue.TimeOnlyFieldValue;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;

import javax.swing.AbstractSpinnerModel;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultFormatterFactory;

public class FormattedTimeOnlyEditor extends JPanel
{
	private JSpinner spinner;
	/**
	 * Upper limit for the hour part of the edited value.
	 */
	private int maximumHourValue = Integer.MAX_VALUE;

	public FormattedTimeOnlyEditor(TimeOnlyFieldValue value)
	{
		// Integer.MAX_VALUE leaves the hour part without a practical limit.
		this(value, Integer.MAX_VALUE);
	}

	public FormattedTimeOnlyEditor(TimeOnlyFieldValue value, int maximumHourValue)
	{
		super(new BorderLayout());

		this.maximumHourValue = maximumHourValue;
		initComponents(value);
	}

	private void initComponents(TimeOnlyFieldValue timeOnlyFieldValue)
	{
		spinner = new JSpinner();
		// The model starts empty; the initial value is set only after both listeners are
		// registered, so the field receives it through the change listener.
		final TimeOnlySpinnerModel timeOnlySpinnerModel = new TimeOnlySpinnerModel(spinner, null, maximumHourValue);
		spinner.setModel(timeOnlySpinnerModel);

		final JFormattedTextField textField = new JFormattedTextField();
		// The editor must be a JFormattedTextField, because the model casts spinner.getEditor() to
		// that type.
		spinner.setEditor(textField);
		textField.setColumns(10);
		textField.addFocusListener(new MyFocusAdapter(textField));

		JFormattedTextField.AbstractFormatter tof = new TimeOnlyFormatter(maximumHourValue);
		textField.setFormatterFactory(new DefaultFormatterFactory(tof,
				tof));
		textField.setEditable(true);
		// On focus loss, text the formatter can parse is committed; otherwise the field goes back
		// to its last value.
		textField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);

		timeOnlySpinnerModel.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e) {
				// setValue replaces the whole text and moves the caret. Saving and restoring caret
				// and selection keeps the part chosen by an arrow step highlighted.
				int caretPosition = textField.getCaretPosition();
				int selectionStart = textField.getSelectionStart();
				int selectionEnd = textField.getSelectionEnd();
				textField.setValue(timeOnlySpinnerModel.getValue());
				textField.setCaretPosition(caretPosition);
				textField.select(selectionStart, selectionEnd);
			}
		});

		textField.addPropertyChangeListener("value", new PropertyChangeListener()
		{
			public void propertyChange(PropertyChangeEvent evt)
			{
				Object source = evt.getSource();
				if (source instanceof JFormattedTextField)
				{
					// Keeps the spinner's value so the field can be reset to it if the spinner
					// rejects the committed value.
					Object lastValue = spinner.getValue();
					try
					{
						// The model fires only when the value differs by equals. Echoing the
						// field's own value back therefore ends the field-to-spinner-to-field
						// round trip.
						spinner.setValue(textField.getValue());
					}
					catch (IllegalArgumentException iae)
					{
						iae.printStackTrace();
						try
						{
							((JFormattedTextField) source).setValue(lastValue);
						}
						catch (IllegalArgumentException iae2)
						{
							iae2.printStackTrace();
						}
					}
				}
			}
		});
		// A null argument is ignored by the model, leaving the field empty and getValue()
		// returning null.
		spinner.setValue(timeOnlyFieldValue);

		add(spinner, BorderLayout.CENTER);
	}

	public void setValue(TimeOnlyFieldValue newValue)
	{
		spinner.setValue(newValue);
	}

	public void addChangeListener(ChangeListener changeListener)
	{
		spinner.addChangeListener(changeListener);
	}

	public void removeChangeListener(ChangeListener changeListener)
	{
		spinner.removeChangeListener(changeListener);
	}

	public JComponent getEditor()
	{
		return spinner.getEditor();
	}

	public TimeOnlyFieldValue getValue()
	{
		// Null until a TimeOnlyFieldValue has been set.
		return (TimeOnlyFieldValue) (spinner.getValue());
	}

	@Override
	public void setEnabled(boolean newValue)
	{
		super.setEnabled(newValue);
		// Disabling the panel does not disable its children, so the spinner is switched
		// explicitly.
		spinner.setEnabled(newValue);
	}

	private static class TimeOnlySpinnerModel extends AbstractSpinnerModel
	{
		/**
		 * the spinner whose editor is read and updated by the model.
		 */
		private final JSpinner spinner;
		/**
		 * Stays null until setValue receives a TimeOnlyFieldValue.
		 */
		private TimeOnlyFieldValue value = null;
		private int maximumHourValue = Integer.MAX_VALUE;

		public TimeOnlySpinnerModel(JSpinner spinner, TimeOnlyFieldValue value, int maximumHourValue)
		{
			this.spinner = spinner;
			this.value = value;
			this.maximumHourValue = maximumHourValue;
		}

		public Object getValue()
		{
			return value;
		}

		public void setValue(Object value)
		{
			// Null and values of other types are dropped without an exception and without a change
			// event.
			if (value instanceof TimeOnlyFieldValue)
			{
				TimeOnlyFieldValue newValue = (TimeOnlyFieldValue) value;
				if (!newValue.equals(this.value))
				{
					this.value = newValue;
					fireStateChanged();
				}
			}
		}

		public Object getNextValue()
		{
			return getValue(1);
		}

		/**
		 * Example: for text "12:34:56.789" with the caret at 4, the loop stops after the first
		 * colon, so the minute is stepped and 3..5 is selected. With the caret at 9, it passes the
		 * dot, giving the default case: milliseconds, with 9..12 selected.
		 */
		public Object getValue(int incrementDecrement)
		{
			JFormattedTextField editor = ((JFormattedTextField) spinner.getEditor());
			try
			{
				// Committing first lets a step start from the typed text. This also updates the
				// model through the field's value listener. On a parse failure the step uses the
				// last committed value.
				editor.commitEdit();
			}
			catch (ParseException e)
			{
			}
			// A new object built from the core value (0 when empty), so the model's current value
			// is not changed before the spinner applies the result.
			TimeOnlyFieldValue newValue = new TimeOnlyFieldValue(value == null ? 0 : value.getCoreValue());

			int pos = editor.getCaretPosition();
			String text = editor.getText();
			int firstColon = text.indexOf(':');
			int colonCount = 0;
			int start = 0;
			int end = firstColon;
			// A caret at or before the first colon stays in the hour part; each pass moves one
			// separator further to the right.
			while (pos > firstColon && firstColon != -1)
			{
				colonCount++; // wir starten mit 1
				start = firstColon + 1;
				// After two colons, the next separator looked for is the dot before the
				// milliseconds.
				firstColon = colonCount < 2 ? text.indexOf(':', firstColon + 1) : text.indexOf('.', firstColon + 1);
				end = firstColon != -1 ? firstColon : text.length();
			}
			switch (colonCount)
			{
				case 0:
					newValue.setHour(newValue.getHour() + incrementDecrement);
					break;
				case 1:
					newValue.setMinute(newValue.getMinute() + incrementDecrement);
					break;
				case 2:
					newValue.setSecond(newValue.getSecond() + incrementDecrement);
					break;
				default:
					newValue.setMillisecond(newValue.getMilliSecond() + incrementDecrement);
			}

			// Stunden auf den Maximalwert beschränken.
			newValue.setHour(Math.min(newValue.getHour(), maximumHourValue));

			// This selection survives the text update because the model's change listener restores
			// it.
			editor.setSelectionStart(start);
			editor.setSelectionEnd(end);

			return newValue;
		}

		public Object getPreviousValue()
		{
			return getValue(-1);
		}
	}

	private static class TimeOnlyFormatter extends JFormattedTextField.AbstractFormatter
	{
		/**
		 * Upper limit for the hour part of a parsed value.
		 */
		private int maximumHourValue = Integer.MAX_VALUE;

		private TimeOnlyFormatter(int maximumHourValue)
		{
			this.maximumHourValue = maximumHourValue;
		}

		/**
		 * Empty text yields a newly constructed TimeOnlyFieldValue. Unparseable text and hours
		 * above the limit throw a ParseException, so COMMIT_OR_REVERT reverts to the last value.
		 */
		public Object stringToValue(String text) throws ParseException
		{
			if (!Str.isEmpty(text))
			{
				try
				{
					TimeOnlyFieldValue newValue = new TimeOnlyFieldValue();
					newValue.setFromDisplayString(text);
					if (newValue.getHour() <= maximumHourValue)
					{
						return newValue;
					}
					else
					{
						// Caught just below and thrown again as the same kind of ParseException.
						throw new ParseException(text, 0);
					}
				}
				catch (Exception e)
				{
					// Any failure from setFromDisplayString is reported as a ParseException.
					throw new ParseException(text, 0);
				}
			}

			return new TimeOnlyFieldValue();
		}

		public String valueToString(Object value) throws ParseException
		{
			if (value instanceof TimeOnlyFieldValue)
			{
				TimeOnlyFieldValue fv = ((TimeOnlyFieldValue) value);
				return fv.getDisplayString();
			}
			else
			{
				// Null and non-TimeOnlyFieldValue values show as empty text.
				return "";
			}
		}
	}

	private static class MyFocusAdapter extends FocusAdapter
	{
		private final JFormattedTextField textField;

		public MyFocusAdapter(JFormattedTextField textField)
		{
			this.textField = textField;
		}

		public void focusGained(FocusEvent e)
		{
			// Selecting everything on focus makes typing replace the whole time.
			textField.selectAll();
		}
	}

	/* -------------------------------------------------- */
	/* -------------------------------------------------- */

	public static void main(String[] args)
	{
		try
		{
			// Without the system look and feel, the demo runs with the default one.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception e)
		{
		}

		JFrame f = new JFrame();
		Container contentPane = f.getContentPane();
		contentPane.setLayout(new GridBagLayout());

		final FormattedTimeOnlyEditor editor = new FormattedTimeOnlyEditor(new TimeOnlyFieldValue());
		editor.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				System.out.println("e = " + e);
				System.out.println("found new value " + editor.getValue());
			}
		});
		contentPane.add(editor, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
		// A second focusable field lets the demo show the commit-or-revert behavior on focus loss.
		contentPane.add(new JTextField(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

		f.setLocation(400, 300);
		f.setSize(400, 300);
		f.setVisible(true);
	}
}
