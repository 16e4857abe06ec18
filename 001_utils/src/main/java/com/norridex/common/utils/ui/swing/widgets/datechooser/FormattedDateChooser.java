/*
 * A date entry widget, with an optional time part: a spinner whose text field uses the locale's
 * default date pattern, or date plus time pattern, next to an arrow button that opens a month
 * calendar in a popup menu. The text field's formatter turns empty text into no date and back
 * again. When the time is shown, it also accepts and displays date-only text. The spinner model
 * keeps an empty flag apart from its last real date, so the value can be null while listeners
 * still get change events. Before the popup opens, pending typed text is committed; the popup then
 * writes a picked day, today or null back into the spinner and hides itself.
 */
package com.norridex.common.utils.ui.swing.widgets.datechooser;

import com.norridex.common.utils.obj.Str;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.SpinnerModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.text.DateFormatter;
import javax.swing.text.DefaultFormatterFactory;
import javax.swing.text.InternationalFormatter;

/**
 * The spinner sits in the center and the arrow button on the east side; the public value, enable
 * and listener methods all go through the spinner.
 */
public class FormattedDateChooser extends JPanel {

  /**
   * Looked up through this class's loader under the "javautils" name; it supplies the popup's
   * Today and Clear captions.
   */
  private static final BundleHelper bundleHelper = BundleHelper.getInstance(FormattedDateChooser.class.getClassLoader(), "javautils");

  /**
   * Holds the value; its model is always a NullValueSpinnerDateModel, so it may hold no date.
   */
  private JSpinner spinner;
  private JButton selector;

  public FormattedDateChooser(boolean showTime) {
    super(new BorderLayout());
    init(null, showTime);
  }

  public FormattedDateChooser(Date initialDate, boolean showTime) {
    super(new BorderLayout());
    init(initialDate, showTime);
  }

  private void init(Date initialDate, final boolean showTime) {
    // Both are cast to SimpleDateFormat so their patterns can be read with toPattern and joined
    // into one editor pattern.
    final SimpleDateFormat dateInstance = ((SimpleDateFormat) DateFormat.getDateInstance());
    final SimpleDateFormat timeInstance = ((SimpleDateFormat) DateFormat.getTimeInstance());
    spinner = new JSpinner(new NullValueSpinnerDateModel()) {

      // Widest preferred width seen so far; it only grows.
      private int preferredWidth = 0;

      @Override
      protected JComponent createEditor(SpinnerModel model) {
        // The editor pattern is the date pattern, or the date pattern, a space and the time
        // pattern when showTime is set.
        return new JSpinner.DateEditor(this, showTime
                ? dateInstance.toPattern() + ' ' + timeInstance.toPattern() : dateInstance.toPattern());
      }

      @Override
      public Dimension getMinimumSize() {
        Dimension minimumSize = super.getMinimumSize();
        // The minimum width equals the widest preferred width seen, so a layout cannot squeeze the
        // spinner below the width it has already shown.
        minimumSize.width = preferredWidth;
        return minimumSize;
      }

      @Override
      public Dimension getPreferredSize() {
        Dimension preferredSize = super.getPreferredSize();
        // Keeps the field from narrowing as the text gets shorter: preferred widths of 90 and then
        // 70 both report 90.
        preferredWidth = Math.max(preferredWidth, preferredSize.width);
        preferredSize.width = preferredWidth;
        return preferredSize;
      }
    };

    JFormattedTextField formattedTextField = ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
    final DateFormatter dateWithoutTimeFormatter = new DateFormatter(dateInstance);
    // The editor's own formatter, built on the full joined pattern; the replacement formatters
    // below delegate to it first.
    final InternationalFormatter oldFormatter = (InternationalFormatter) formattedTextField.getFormatter();
    // Empty text means no date; dates without a time part (or at midnight) are shown and parsed date-only
    formattedTextField.setFormatterFactory(
            new DefaultFormatterFactory() {
              @Override
              public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField tf) {
                // Each getFormatter call builds a new formatter over the editor's format, so every
                // instance has its own calendar.
                return new DateFormatter((DateFormat) oldFormatter.getFormat()) {

                  // Used only to read the hour, minute and second of the value being shown, in the
                  // default time zone.
                  private Calendar calendar = GregorianCalendar.getInstance();

                  @Override
                  public Object stringToValue(String text) throws ParseException {
                    // Empty text maps to null, and the spinner model stores that as no date
                    // instead of rejecting it.
                    if (Str.isEmpty(text)) {
                      return null;
                    } else {
                      try {
                        // With showTime, text that fails the full pattern gets a second try with
                        // the date-only pattern, which yields midnight. valueToString then shows
                        // that value date-only again, so text round-trips unchanged. Without
                        // showTime the first failure is rethrown.
                        return oldFormatter.stringToValue(text);
                      } catch (ParseException e) {
                        if (!showTime) {
                          throw e;
                        } else {
                          return dateWithoutTimeFormatter.stringToValue(text);
                        }
                      }
                    }
                  }

                  @Override
                  public String valueToString(Object value) throws ParseException {
                    if (value == null) {
                      // Matches stringToValue, which turns empty text back into null.
                      return "";
                    } else {
                      try {
                        calendar.setTime((Date) value);
                        // The time part is dropped when it is hidden or is exactly 00:00:00;
                        // milliseconds are not checked. For example, 14:30:00 shows date and time,
                        // while 00:00:00 shows the date alone.
                        if (!showTime
                                || (calendar.get(Calendar.HOUR_OF_DAY) == 0
                                && calendar.get(Calendar.MINUTE) == 0
                                && calendar.get(Calendar.SECOND) == 0)) {
                          return dateWithoutTimeFormatter.valueToString(value);
                        } else {
                          return oldFormatter.valueToString(value);
                        }
                      } catch (ParseException e) {
                        // If the full format fails, the date-only text is still shown.
                        return dateWithoutTimeFormatter.valueToString(value);
                      }
                    }
                  }
                };
              }
            }
    );
    // A null initial date leaves the model empty, so the field starts blank.
    spinner.setValue(initialDate);


    selector = createArrowButton();
    selector.setMargin(new Insets(0, 0, 0, 0));
    selector.setFocusable(false);
    selector.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          // Commits typed but uncommitted text so the popup opens on that date. A parse failure is
          // ignored, and the popup then uses the last committed value, or today when that is null.
          spinner.commitEdit();
        } catch (ParseException e1) {
        }
        JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.add(new DateChooserPopupPanel(popupMenu, spinner, (Date) spinner.getValue()));
        // The y value adds the spinner's height so the menu opens under its bottom edge.
        popupMenu.show(spinner, spinner.getX(), spinner.getY() + spinner.getHeight());
      }
    });

    add(spinner, BorderLayout.CENTER);
    add(selector, BorderLayout.EAST);
  }

  /**
   * Protected so a subclass can supply another button. This one draws a 6 by 6 downward triangle
   * with zero margins and takes no focus.
   */
  protected JButton createArrowButton() {
    JButton b = new JButton(new Icon() {
      protected int width = 6;
      protected int height = 6;

      public int getIconWidth() {
        return width;
      }

      public int getIconHeight() {
        return height;
      }

      public void paintIcon(Component component, Graphics g, int x, int y) {
        Color bg = component.getBackground();
        Color light = bg.brighter();
        // Colors come from the look and feel's combo box keys, so the arrow follows the enabled
        // state the way a combo box arrow does.
        Color shade = component.isEnabled()
                ? UIManager.getColor("ComboBox.buttonDarkShadow").brighter()
                : UIManager.getColor("ComboBox.buttonShadow");

        int w = width;
        int h = height;
        // The apex x sits at half the width: with w = 6 and h = 6 the triangle points are (x,y),
        // (x+6,y) and (x+3,y+6).
        int m = w / 2;

        g.setColor(shade);
        g.drawLine(x, y, x + w, y);
        g.drawLine(x, y, x + m, y + h);
        g.setColor(light);
        g.drawLine(x + w, y, x + m, y + h);

        g.setColor(shade);
        g.fillPolygon(
                new int[]{x, x + w, x + m},
                new int[]{y, y, y + h},
                3
        );
      }
    });
    b.setMargin(new Insets(0, 0, 0, 0));
    b.setFocusable(false);
    return b;
  }

  /**
   * Passes the flag to both the spinner and the arrow button, so typing and opening the popup are
   * switched together.
   */
  @Override
  public void setEnabled(boolean enabled) {
    spinner.setEnabled(enabled);
    selector.setEnabled(enabled);
  }

  public void setValue(Date value) {
    spinner.setValue(value);
  }

  /**
   * Returns null while the model is empty, otherwise the Date held by the spinner.
   */
  public Object getValue() {
    return spinner.getValue();
  }

  /**
   * Listeners hear model changes, including switches to and from the empty state.
   */
  public void addChangeListener(ChangeListener changeListener) {
    spinner.addChangeListener(changeListener);
  }

  public void removeChangeListener(ChangeListener changeListener) {
    spinner.removeChangeListener(changeListener);
  }

  /**
   * This is the same field the null-aware formatter factory was installed on during init.
   */
  public JFormattedTextField getTextField() {
    return ((JSpinner.DefaultEditor) spinner.getEditor()).getTextField();
  }

  /**
   * Content of the calendar popup. It moves one calendar by month and year, keeps a fixed copy of
   * the starting date to highlight, and writes chosen dates into the shared spinner before hiding
   * the menu.
   */
  private static class DateChooserPopupPanel extends JPanel {

    /**
     * Created once for all popups with the default locale at class load; used to label the month,
     * year and day number.
     */
    private static SimpleDateFormat formatMonth = new SimpleDateFormat("MMMM");
    private static SimpleDateFormat formatYear = new SimpleDateFormat("yyyy");
    private static SimpleDateFormat formatDay = new SimpleDateFormat("d");

    private JPopupMenu popupMenu;
    private JSpinner spinner;
    /**
     * Fixed copy of the date the popup opened on; it is compared against each cell to pick the
     * highlighted day.
     */
    private Calendar initialCalendar;
    /**
     * Moved by the header arrows and the mouse wheel; the day grid and header labels are rebuilt
     * from it.
     */
    private Calendar calendar;
    private JPanel dayMatrixContainerPanel;
    private JLabel monthLabel;
    private JLabel yearLabel;

    private DateChooserPopupPanel(JPopupMenu popupMenu, JSpinner spinner, Date originalDate) {
      this.popupMenu = popupMenu;
      this.spinner = spinner;

      calendar = GregorianCalendar.getInstance();
      // With no current value the popup opens on the present date and time.
      calendar.setTime(originalDate != null ? originalDate : new Date());
      // Cloned so that navigating does not move the highlight.
      initialCalendar = (Calendar) calendar.clone();

      initComponents();
    }

    private void initComponents() {
      setLayout(new GridBagLayout());

      JPanel headerPanel = createHeaderPanel();
      add(headerPanel, new GridBagConstraints(0, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

      add(createDayPanel(), new GridBagConstraints(0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

      // A positive rotation, wheel down, moves to the next month; any other rotation moves to the
      // previous month.
      addMouseWheelListener(new MouseWheelListener() {
        public void mouseWheelMoved(MouseWheelEvent e) {
          if (e.getWheelRotation() > 0) {
            changeDate(Calendar.MONTH, 1);
          } else {
            changeDate(Calendar.MONTH, -1);
          }
        }
      });
    }

    private JPanel createHeaderPanel() {
      JPanel headerPanel = new JPanel(new GridBagLayout());
      int headerCol = 0;
      headerPanel.add(createHeaderButton(SwingConstants.WEST, new PreviousMonthAction()), new GridBagConstraints(headerCol++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      Date originalDate = calendar.getTime();
      monthLabel = new JLabel(formatMonth.format(originalDate));
      Dimension preferredSize = monthLabel.getPreferredSize();
      // The label gets the width of the longest month name, so the arrows beside it do not shift
      // when the month changes.
      preferredSize.width = getMaximumMonthNameLength();
      monthLabel.setPreferredSize(preferredSize);
      monthLabel.setHorizontalAlignment(SwingConstants.CENTER);
      headerPanel.add(monthLabel, new GridBagConstraints(headerCol++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      headerPanel.add(createHeaderButton(SwingConstants.EAST, new NextMonthAction()), new GridBagConstraints(headerCol++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      headerPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(headerCol++, 0, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      headerPanel.add(createHeaderButton(SwingConstants.WEST, new PreviousYearAction()), new GridBagConstraints(headerCol++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      yearLabel = new JLabel(formatYear.format(originalDate));
      headerPanel.add(yearLabel, new GridBagConstraints(headerCol++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      headerPanel.add(createHeaderButton(SwingConstants.EAST, new NextYearAction()), new GridBagConstraints(headerCol++, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
      return headerPanel;
    }

    /**
     * Measures each month name from DateFormatSymbols in a plain JLabel and returns the largest
     * preferred width in pixels.
     */
    private int getMaximumMonthNameLength() {
      DateFormatSymbols dateFormatSymbols = new DateFormatSymbols();
      String[] months = dateFormatSymbols.getMonths();
      int maxSize = 0;
      JLabel renderer = new JLabel();
      for (String month : months) {
        renderer.setText(month);
        maxSize = Math.max(maxSize, renderer.getPreferredSize().width);
      }
      return maxSize;
    }

    private void changeDate(int updateRange, int amount) {
      // Calendar.add clamps the day of month: January 31 plus one month gives the last day of
      // February.
      calendar.add(updateRange, amount);
      dayMatrixContainerPanel.removeAll();
      // The grid is replaced rather than updated, so revalidate and repaint below are needed for
      // the new cells to be laid out and shown.
      dayMatrixContainerPanel.add(createDayMatrixPanel(calendar), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      Date newTime = calendar.getTime();
      monthLabel.setText(formatMonth.format(newTime));
      yearLabel.setText(formatYear.format(newTime));
      revalidate();
      repaint();
    }

    private JPanel createDayPanel() {
      JPanel dayPanel = new JPanel(new GridBagLayout());

      int dayCol = 0;
      int dayRow = 0;
      // The first weekday follows the calendar's locale; the day grid uses the same value, so
      // headers and cells line up.
      int firstDayOfWeek = calendar.getFirstDayOfWeek();

      DateFormatSymbols dateFormatSymbols = new DateFormatSymbols();
      GridLayout gridLayout = new GridLayout(1, 7);
      gridLayout.setHgap(0);
      JPanel dayNamesPanel = new JPanel(gridLayout);
      dayNamesPanel.setBackground(Color.darkGray);
      dayNamesPanel.setOpaque(true);

      String[] dayNames = dateFormatSymbols.getShortWeekdays();

      for (int i = 0; i < 7; i++) {
        // getShortWeekdays is indexed 1 to 7 from Sunday. With Monday first (2): i = 0 gives
        // (2+0-1)%7+1 = 2, Monday, and i = 6 gives 7%7+1 = 1, Sunday.
        JLabel dayLabel = new JLabel(dayNames[(firstDayOfWeek + i - 1) % 7 + 1]);
        dayLabel.setForeground(Color.white);
        dayLabel.setBackground(Color.darkGray);
        dayLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // Every column gets 4 px on the left and only the last gets 4 px on the right, so the dark
        // strip has even padding at both ends.
        dayLabel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, i == 6 ? 4 : 0));
        dayNamesPanel.add(dayLabel);
      }
      dayPanel.add(dayNamesPanel, new GridBagConstraints(dayCol, dayRow++, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

      dayMatrixContainerPanel = new JPanel(new GridBagLayout());
      dayMatrixContainerPanel.add(createDayMatrixPanel(calendar), new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));
      // The grid lives in its own container so changeDate can swap it without touching the header
      // or the buttons.
      dayPanel.add(dayMatrixContainerPanel, new GridBagConstraints(dayCol, dayRow++, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 2, 0), 0, 0));

      JPanel todayAndClearButtonsPanel = new JPanel(new GridBagLayout());
      // Only the top edge of the border is drawn
      todayAndClearButtonsPanel.setBorder(new LineBorder(Color.darkGray, 1) {

        @Override
        public void paintBorder(Component component, Graphics graphics, int x, int y, int width, int height) {
          // The graphics color is restored afterwards so later painting is not left in the border
          // color.
          Color oldColor = graphics.getColor();
          graphics.setColor(lineColor);
          graphics.drawLine(x, y, x + width, y);
          graphics.setColor(oldColor);
        }
      });
      todayAndClearButtonsPanel.add(createTodayButton(), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 4, 0, 0), 0, 0));
      todayAndClearButtonsPanel.add(Box.createHorizontalGlue(), new GridBagConstraints(1, 0, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));
      todayAndClearButtonsPanel.add(createClearButton(), new GridBagConstraints(2, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 4), 0, 0));
      dayPanel.add(todayAndClearButtonsPanel, new GridBagConstraints(dayCol, dayRow++, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 0, 0), 0, 0));

      return dayPanel;
    }

    /**
     * Builds a 6 by 7 grid starting on the first weekday on or before the 1st of the shown month.
     * Example: if the 1st is Sunday (1) and the week starts Monday (2), 1 - 2 = -1, plus 7 gives 6
     * leading days from the previous month.
     */
    private JPanel createDayMatrixPanel(Calendar originalCalendar) {
      // Works on a clone so the popup's navigated calendar is not moved.
      final Calendar calendar = (Calendar) originalCalendar.clone();
      int firstDayOfWeek = calendar.getFirstDayOfWeek();
      int originalMonth = originalCalendar.get(Calendar.MONTH);
      calendar.set(Calendar.DAY_OF_MONTH, 1);
      int daysToRenderOfPreviousMonth = calendar.get(Calendar.DAY_OF_WEEK) - firstDayOfWeek;
      if (daysToRenderOfPreviousMonth < 0) {
        daysToRenderOfPreviousMonth += 7;
      }
      calendar.add(Calendar.DAY_OF_MONTH, -daysToRenderOfPreviousMonth);

      final ArrayList<JLabel> daysToArrange = new ArrayList<JLabel>();
      // 42 cells always suffice: at most 6 leading days plus 31 days is 37.
      for (int i = 0; i < 6 * 7; i++) {
        boolean thisMonth = calendar.get(Calendar.MONTH) == originalMonth;
        // Comparing month alone is enough because 42 days can't reach the same month of another
        // year. compareTo matches the exact instant, and both calendars keep the same time of day,
        // so only the starting day is highlighted.
        daysToArrange.add(createDayLabelButton(calendar.getTime(), i, thisMonth, calendar.compareTo(initialCalendar) == 0));
        calendar.add(Calendar.DAY_OF_MONTH, 1);
      }

      // 42 / 7 gives 6 rows.
      GridLayout gridLayoutDays = new GridLayout(daysToArrange.size() / 7, 7);
      gridLayoutDays.setHgap(0);
      gridLayoutDays.setVgap(0);
      JPanel dayMatrixPanel = new JPanel(gridLayoutDays);
      for (JLabel button : daysToArrange) {
        dayMatrixPanel.add(button);
      }
      return dayMatrixPanel;
    }

    private JLabel createTodayButton() {
      JLabel labelButton = createLabelButton(bundleHelper.getStringFromBundle("com.norridex.ui.datechooserpopup.action.today"), new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          Calendar todayCal = new GregorianCalendar();
          // Only year, month and day are replaced, so the time of day of the popup's calendar is
          // kept in the value written to the spinner.
          calendar.set(todayCal.get(Calendar.YEAR), todayCal.get(Calendar.MONTH), todayCal.get(Calendar.DAY_OF_MONTH));
          spinner.setValue(calendar.getTime());
          spinner.repaint();
          popupMenu.setVisible(false);
        }
      });
      labelButton.setBorder(BorderFactory.createEmptyBorder());
      labelButton.setFocusable(false);
      return labelButton;
    }

    private JLabel createClearButton() {
      JLabel labelButton = createLabelButton(bundleHelper.getStringFromBundle("com.norridex.ui.datechooserpopup.action.clear"), new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // Null puts the model into its empty state, and the formatter then shows empty text.
          spinner.setValue(null);
          spinner.repaint();
          popupMenu.setVisible(false);
        }
      });
      labelButton.setBorder(BorderFactory.createEmptyBorder());
      labelButton.setFocusable(false);
      return labelButton;
    }

    private JButton createHeaderButton(int direction, Action action) {
      // Uses the borderless arrow; the action has no name, so only the arrow is drawn.
      JButton button = new BorderlessBasicArrowButton(direction);
      button.setAction(action);
      button.setFocusable(false);
      button.setMargin(new Insets(0, 0, 0, 0));
      return button;
    }

    private JLabel createDayLabelButton(final Date date, int i, boolean enabled, boolean selected) {
      // The captured date carries the navigated calendar's time of day, so picking a day keeps the
      // earlier time.
      JLabel labelButton = createLabelButton(formatDay.format(date), new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          spinner.setValue(date);
          spinner.repaint();
          popupMenu.setVisible(false);
        }
      });

      // Only the first row, i below 7, gets 3 px of top padding to separate it from the weekday
      // strip.
      labelButton.setBorder(BorderFactory.createEmptyBorder(i < 7 ? 3 : 0, 0, 0, 0));

      // Days outside the shown month are only greyed and still select their date when clicked; the
      // highlight applies only to in-month cells.
      if (!enabled) {
        labelButton.setForeground(UIManager.getColor("Label.disabledForeground"));
      } else if (selected) {
        labelButton.setBackground(UIManager.getColor("Label.foreground"));
        labelButton.setForeground(UIManager.getColor("Label.background"));
        labelButton.setOpaque(true);
      }
      return labelButton;
    }

    /**
     * Turns a JLabel into a lightweight button. The two one-element arrays hold the pressed and
     * pointer-inside flags, which the anonymous classes can change. The text is drawn 1 px down
     * and right while the label is both pressed and under the pointer. The action fires on release
     * only if the pointer is still inside, so dragging off the label cancels the click.
     */
    private JLabel createLabelButton(String text, final ActionListener actionListener) {
      final boolean[] pressed = {false};
      final boolean[] focused = {false};
      final JLabel button = new JLabel(text) {

        @Override
        protected void paintComponent(Graphics g) {

          boolean armed = pressed[0] && focused[0];

          if (armed) {
            g.translate(1, 1);
          }
          super.paintComponent(g);
          if (armed) {
            g.translate(-1, -1);
          }
        }
      };
      button.setHorizontalAlignment(SwingConstants.CENTER);
      button.addMouseListener(new MouseAdapter() {

        @Override
        public void mousePressed(MouseEvent e) {
          pressed[0] = true;
          button.repaint();
        }

        @Override
        public void mouseReleased(MouseEvent e) {
          pressed[0] = false;
          button.repaint();
          if (focused[0]) {
            // The event carries id -1 and a null command; the listeners in this class use neither.
            actionListener.actionPerformed(new ActionEvent(button, -1, null));
          }
        }

        @Override
        public void mouseEntered(MouseEvent e) {
          focused[0] = true;
          button.repaint();
        }

        @Override
        public void mouseExited(MouseEvent e) {
          focused[0] = false;
          button.repaint();
        }
      });
      return button;
    }

    /**
     * Each header arrow action shifts the navigated calendar by one month or one year through
     * changeDate.
     */
    private class PreviousMonthAction extends AbstractAction {

      public void actionPerformed(ActionEvent e) {
        changeDate(Calendar.MONTH, -1);
      }
    }

    private class NextMonthAction extends AbstractAction {

      public void actionPerformed(ActionEvent e) {
        changeDate(Calendar.MONTH, 1);
      }
    }

    private class PreviousYearAction extends AbstractAction {

      public void actionPerformed(ActionEvent e) {
        changeDate(Calendar.YEAR, -1);
      }
    }

    private class NextYearAction extends AbstractAction {

      public void actionPerformed(ActionEvent e) {
        changeDate(Calendar.YEAR, 1);
      }
    }
  }

  /**
   * Arrow button that paints only its background and a centered triangle, with no border or button
   * frame.
   */
  private static class BorderlessBasicArrowButton extends BasicArrowButton {

    public BorderlessBasicArrowButton(int direction) {
      super(direction);
    }

    @Override
    public void paint(Graphics graphics) {
      Dimension mySize = getSize();
      Color origColor = graphics.getColor();
      int w = mySize.width;
      int h = mySize.height;
      boolean isPressed = getModel().isPressed();
      boolean isEnabled = isEnabled();

      graphics.setColor(getBackground());
      graphics.fillRect(0, 0, w, h);


      // Below 5 px in either dimension only the background is drawn.
      if ((h < 5) || (w < 5)) {
        graphics.setColor(origColor);
        return;
      }

      if (isPressed) {
        graphics.translate(1, 1);
      }
      // The triangle is a third of the smaller side less 4 px, at least 2. Example: a 16 by 16
      // button gives 12 / 3 = 4.
      int size = Math.min((h - 4) / 3, (w - 4) / 3);
      size = Math.max(size, 2);
      paintTriangle(graphics, (w - size) / 2, (h - size) / 2,
              size, direction, isEnabled);
      if (isPressed)
        graphics.translate(-1, -1);

      graphics.setColor(origColor);
    }
  }

  /**
   * Demo frame showing one chooser with time and one without, both starting now; a failure to set
   * the system look and feel is ignored.
   */
  public static void main(String args[]) {
    try {
      UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
    } catch (Exception ignored) {
    }
    JFrame frame = new JFrame();
    Container contentPane = frame.getContentPane();
    contentPane.setLayout(new GridBagLayout());
    contentPane.add(new FormattedDateChooser(new Date(), true), new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 0, 0, 0), 0, 0));
    contentPane.add(new FormattedDateChooser(new Date(), false), new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 0, 0, 0), 0, 0));
    frame.setLocation(400, 400);
    frame.setSize(400, 300);
    frame.setVisible(true);
  }

  // Date model that can hold no value; invalid values also clear it
  private static class NullValueSpinnerDateModel extends SpinnerDateModel {

    /**
     * When true, getValue and getDate report null while the superclass keeps its last date hidden.
     */
    private boolean isNull = false;

    public boolean isNull() {
      return isNull;
    }

    /**
     * Changes the flag without firing any change event.
     */
    public void setNull(boolean aNull) {
      isNull = aNull;
    }

    @Override
    public void setValue(Object value) {
      // Null only sets the flag, with an event on the first switch to empty; the hidden date is
      // left untouched.
      if (value == null) {
        if (!isNull) {
          isNull = true;
          fireStateChanged();
        }
        return;
      }
      try {
        // The superclass fires only when the date differs. Setting the date that was hidden while
        // empty would therefore change the visible value from null without an event, so one is
        // fired here.
        boolean sameAsHidden = isNull && value.equals(super.getValue());
        isNull = false;
        super.setValue(value);
        if (sameAsHidden) {
          fireStateChanged();
        }
      } catch (Exception e) {
        // The flag was cleared just before, so a value the superclass rejects leaves the model
        // empty and always notifies listeners.
        if (!isNull) {
          isNull = true;
          fireStateChanged();
        }
      }
    }

    @Override
    public Object getValue() {
      return isNull ? null : super.getValue();
    }

    @Override
    public Object getNextValue() {
      // Stepping from an empty model gives the present date and time in either direction.
      return isNull ? new Date() : super.getNextValue();
    }

    @Override
    public Object getPreviousValue() {
      return isNull ? new Date() : super.getPreviousValue();
    }

    @Override
    public Date getDate() {
      return isNull ? null : super.getDate();
    }
  }
}
