package com.norridex.common.utils.ui.swing.dialogs.splashs;

import com.norridex.common.utils.concurrency.Semaphore;
import com.norridex.common.utils.exceptions.InvalidParameterException;
import com.norridex.common.utils.generic.OSTools;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.dialogs.AbstractDialog;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.MessageFormat;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.WindowConstants;

import org.apache.log4j.Logger;

/**
 * ProgressSplash.
 * 
 * A dialog that shows a progress bar with a label and optionally can have a cancel button. 
 */
public class ProgressSplash extends AbstractDialog {

    private static final Logger log = Logging.getLogger(ProgressSplash.class);
    private static final BundleHelper bundleHelper = BundleHelper.getInstance(ProgressSplash.class.getClassLoader(), "javautils");
    /**
     * Demonstration: a background thread advances 35 steps every 250 ms and adds a message each
     * step, until the user cancels. It then relabels the cancel button to close and, after 2.5 s,
     * calls setDone(true). From then on that button hides and disposes the dialog instead of only
     * setting the canceled flag.
     */
    public static void main(String[] args) {
        final ProgressSplash ps = new ProgressSplash(null, false, 0, 35, "label", "title", true, "cancel");
        ps.setResizable(true);
        new Thread(new Runnable() {
            public void run() {
                for (int i = 0; i < 35 && !(ps.isCanceled()); i++) {
                    String message = "Elkh fowehoi heoiphf o hof rrorrr " + i;
                    ps.setLabel(message);
                    try {
                        Thread.sleep(250);
                    } catch (InterruptedException e) {
                        log.error(e.getMessage(), e);
                    }
                    ps.addMessage(message + " eofihe wofhiowe fohwoef owhe oif owei fhoew");
                    ps.next();
                }
                ps.setCancelLabel("close");
                ps.setLabel("finished");
                try {
                    Thread.sleep(2500);
                } catch (InterruptedException e) {
                    log.error(e.getMessage(), e);
                }
                ps.setDone(true);
            }
        }).start();
        ps.showDialogAndKeepMinimumSize();
    }

	/**
	 * JProgressBar.
	 */
	private JProgressBar progressBar = null;

	/**
	 * Initial value.
	 */
	private int initialValue = 0;

	/**
	 * Max Value of the progress bar.
	 */
	private int maxValue = 100;

	/**
	 * Current value.
	 */
	private int value = 0;

	/**
	 * Label the might be displayed above of the progress bar.
	 */
	private JLabel label;

	/**
	 * Label text.
	 */
	private String labelText = "";

	/**
	 * Title of the dialog.
	 */
	private String titleText = "";

	/**
	 * User may cancel the action.
	 */
	private boolean enableCancel;

	/**
	 * Text for the cancel button. It is only used when enableCancel is true.
	 */
	private String cancelLabel;

	/**
	 * Message format to be displayed in the progress bar.
	 */
	private String progressText = bundleHelper.getStringFromBundle("progresssplash.remainingtime");

	/**
	 * Start time of the remaining time calculation.
	 */
	private long startTime = System.currentTimeMillis();

	/**
	 * Display remaining time in the progress bar.
	 */
	private boolean displayRemainingTime = false;

	/**
	 * If <code>true</code> then no progress will be shown after a call to <code>show()</code>.
	 */
	private boolean done = false;

	/**
	 * if <code>true</code> then the user has clicked the cancel button of the progress dialog.
	 */
	private boolean canceled = false;

	/**
	 * When true, the cancel button hides and disposes the dialog even before setDone(true).
	 * Otherwise it only sets canceled, and the worker has to poll isCanceled().
	 */
	private boolean autoHideOnCanceled = false;

	/**
	 * Refreshes the remaining time every 400 ms. It is created lazily by setDisplayRemainingTime
	 * and set back to null by setDone and setVisible(false), so a later call builds a new one.
	 */
	private javax.swing.Timer updateTimer;

	/**
	 * Created on the first addMessage call and null until then.
	 */
	private JList listOfMessages;

	private JPanel corePanel;

	/**
	 * Next free GridBag row in corePanel. Every added component takes the current value and
	 * increments it, so messages added later land below the cancel button.
	 */
	private int corePanelRow;

	private JButton cancelButton;

	/**
	 * Creates new instance of ProgressSplash that doesn't close by default.
	 * 
	 * As default there will be no progress-messages showing and remaining time
	 * calculation is disabled.
	 * 
	 * If resizable you have to show the dialog with the method
	 * <code>showDialogAndKeepMinimumSize</code>.
	 * 
	 * @param parent
	 * @param modal
	 * @param minValue
	 * @param maxValue
	 * @param label
	 * @param title
	 * @param enableCancel
	 * @param cancelLabel
	 */
	public ProgressSplash(Frame parent, boolean modal, int minValue, int maxValue, String label, String title, boolean enableCancel,
			String cancelLabel) {
		super(parent, modal);
		this.initialValue = minValue;
		this.maxValue = maxValue;
		this.labelText = label;
		this.titleText = title;
		this.enableCancel = enableCancel;
		this.cancelLabel = cancelLabel;
		// The fields must be assigned before initComponents, which reads maxValue, labelText and
		// enableCancel to build the layout. The pack that follows gives centerWindow the final
		// size.
		initComponents();
		pack();
		ComponentHelper.centerWindow(this);
	}

	/**
	 * Creates new instance of ProgressSplash.
	 * 
	 * As default there will be no progress-messages showing and remaining time
	 * calculation is disabled.
	 * 
	 * @param parent
	 * @param modal
	 * @param minValue
	 * @param maxValue
	 * @param label
	 * @param title
	 */
	public ProgressSplash(Frame parent, boolean modal, int minValue, int maxValue, String label, String title) {
		this(parent, modal, minValue, maxValue, label, title, false, null);
	}

	/**
	 * Creates new instance of ProgressSplash that can be closed.
	 * 
	 * As default there will be no progress-messages showing and remaining time
	 * calculation is disabled.
	 * 
	 * @param parent
	 * @param modal
	 * @param label
	 * @param title
	 * @param enableCancel
	 * @param cancelLabel
	 */
	public ProgressSplash(Frame parent, boolean modal, String label, String title, boolean enableCancel, String cancelLabel) {
		super(parent, modal);
		this.labelText = label;
		this.titleText = title;
		this.enableCancel = enableCancel;
		this.cancelLabel = cancelLabel;
		// A maxValue of -1 tells initComponents to build a progress bar without a range. setValues
		// later replaces both values.
		initialValue = -1;
		maxValue = -1;

		initComponents();
		// This is only possible after initComponents, which creates the bar.
		progressBar.setIndeterminate(true);
		pack();
		ComponentHelper.centerWindow(this);
	}

	/**
	 * Creates new instance of ProgressSplash that can be closed.
	 * 
	 * As default there will be no progress-messages showing and remaining time
	 * calculation is disabled.
	 * 
	 * @param parent
	 * @param modal
	 * @param label
	 * @param title
	 */
	public ProgressSplash(Frame parent, boolean modal, String label, String title) {
		this(parent, modal, label, title, false, null);
	}

	protected void initComponents() 
	{
		Container contents = initDialog();
		corePanel = new JPanel(new GridBagLayout());
		corePanelRow = 0;

		if (maxValue == -1) {
			// allow for indeterminate progress
			progressBar = new JProgressBar();
		} else {
			// The bar's minimum is always 0. initialValue only sets the starting position and is
			// the base of the remaining-time estimate.
			progressBar = new JProgressBar(0, maxValue);
			progressBar.setValue(initialValue);
			value = initialValue;
		}

		label = new JLabel(labelText);
		corePanel.add(label, new GridBagConstraints(0, corePanelRow++, 1, 1, 0.0, 0.0, GridBagConstraints.WEST, GridBagConstraints.HORIZONTAL, new Insets(12, 12, 0, 12), 0, 0));
		corePanel.add(progressBar, new GridBagConstraints(0, corePanelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 12, 12, 12), 0, 0));

		if (enableCancel) { // cancel button
			cancelButton = new JButton(cancelLabel);
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(final ActionEvent e) {
					// The cancel is always recorded. The dialog only closes when the work is
					// already done or auto hide was requested.
					canceled = true;

					if (isDone() || autoHideOnCanceled) {
						setVisible(false);
						dispose();
					}

				}
			});

			cancelButton.setMargin(new Insets(1, 5, 1, 5));
			corePanel.add(cancelButton, new GridBagConstraints(0, corePanelRow++, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(5, 12, 12, 12), 0, 0));
		}

		contents.add(corePanel, BorderLayout.CENTER);
	}

	public void setAutoHideOnCanceled(final boolean autoHideOnCanceled) {
		this.autoHideOnCanceled = autoHideOnCanceled;
	}

	/**
	 * Adds a new message to the progress splash.
	 * 
	 * @param message
	 */
	public void addMessage(final String message) {

		// initialize the list box if necessary

		if (listOfMessages == null) {
			// The list, a separator and the scroll pane are added only once, on the first message,
			// and each takes the next row.
			listOfMessages = new JList(new StringListModel());

			corePanel.add(new JSeparator(), new GridBagConstraints(0, corePanelRow++, 1, 1, 1.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 0, 0, 0), 0, 0));

			// set up a minimum size so this is at least usable.

			final JScrollPane comp = new JScrollPane(listOfMessages);
			final Dimension size = comp.getPreferredSize();
			// The scroll pane is kept as wide as the dialog currently is, so the pack below does
			// not base the dialog width on the empty list.
			size.width = getSize().width;
			comp.setPreferredSize(size);

			corePanel.add(comp, new GridBagConstraints(0, corePanelRow++, 1, 1, 1.0, 1.0,
					GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 10, 10, 10), 0, 0));

			pack();
		}

		final StringListModel stringListModel = (StringListModel) listOfMessages.getModel();
		stringListModel.add(message);
		// Scroll to the newest message.
		listOfMessages.ensureIndexIsVisible(stringListModel.size() - 1);

	}

	public void setIndeterminate(final boolean isIndeterminateMode) {
		if (null != progressBar) {
			progressBar.setIndeterminate(isIndeterminateMode);
		}
	}

	protected void dialogDone(Object actionCommand) {
	}

	/**
	 * Reset the progress bar
	 * 
	 * @param minValue the new minimum (start) value of the progress bar.
	 * @param value the new current value of the progress bar.
	 * @param maxValue the new maximum (end) value of the progress bar.
	 */
	public void setValues(int minValue, int value, int maxValue) {
		this.initialValue = minValue;
		this.maxValue = maxValue;
		// Only the maximum is changed, and the bar keeps 0 as its minimum. minValue is stored for
		// the remaining-time estimate only. This also leaves indeterminate mode.
		progressBar.setMaximum(maxValue);
		this.value = value;
		progressBar.setValue(value);
		progressBar.setIndeterminate(false);
	}

	/**
	 * Defines, if the progress bar should be equipped with an additional label which presents the predicted remaining time.
	 * 
	 * @param flag <code>true</code>: additional time information is shown in the bar.<br>
	 *            <code>false</code>: time information is not displayed.
	 */
	public void setDisplayRemainingTime(boolean flag) {
		// Nothing at all happens on Mac: no label check and no timer.
		if (!OSTools.isMac()) {
			// Throws InvalidParameterException before any state changes when the current format
			// lacks {0} or {1}.
			checkProgressLabel(progressText);
			displayRemainingTime = flag;
			// The estimate measures from this call, so enabling it again restarts the clock.
			startTime = System.currentTimeMillis();
			progressBar.setString("");
			progressBar.setStringPainted(flag);

			if (updateTimer == null) {
				updateTimer = new javax.swing.Timer(400, new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Skipped until the first step is taken, since with no progress there is
						// nothing to extrapolate from.
						if (value != initialValue) {
							updateRemainingTimeDisplay();
						}
					}
				});
			}

			if (flag) {
				updateTimer.start();
			} else {
				updateTimer.stop();
			}
		}
	}

	/**
	 * Defines, if the progress bar should be equipped with an additional label which presents the predicted remaining time. The given label will be used.
	 * 
	 * @param flag <code>true</code>: additional time information is shown in the bar.<br>
	 *            <code>false</code>: time information is not displayed.
	 * @param progressLabel Message format to be displayed in the progress bar. It must conatin the message tags {0} for minutes and {1} for seconds.
	 */
	public void setDisplayRemainingTime(boolean flag, String progressLabel) {
		// Skipped on Mac.
		if (!OSTools.isMac()) {
			// The label is validated and stored first, so the check inside
			// setDisplayRemainingTime(flag) sees the new format.
			setProgressLabel(progressLabel);
			setDisplayRemainingTime(flag);
		}
	}

	/**
	 * Moves the progress bars indicator to the next step.<br>
	 */
	public void next() {
		// Pre-increment: the first call moves from initialValue to initialValue + 1. The value is
		// not clamped to maxValue here.
		progressBar.setValue(++value);
		if (displayRemainingTime) {
			updateRemainingTimeDisplay();
		}
	}

	/**
	 * Extrapolates linearly from the elapsed time. Example: range 0..100 and value 25 after 10,000
	 * ms give a total of 10,000 * 100 / 25 = 40,000 ms. That leaves 30,000 ms, shown as {0}=0
	 * minutes and {1}=30 seconds.
	 */
	private void updateRemainingTimeDisplay() {
		long timediff = System.currentTimeMillis() - startTime;

		int maxv = maxValue - initialValue;
		int currv = value - initialValue;

		long x1 = (long) (timediff * ((float) maxv / (float) currv));
		long x2 = x1 - timediff;

		long secondsLeft = x2 / 1000;

		progressBar.setString(MessageFormat.format(progressText, new Object[] { String.valueOf(secondsLeft / 60), String.valueOf(secondsLeft % 60) }));
	}

	/**
	 * Jumps to the next step of the progress bar.
	 * 
	 * @param distance the distance of the jump in values.
	 */
	public void nextJump(int distance) {
		// Unlike next(), this does not refresh the remaining-time text. A running timer updates it
		// within 400 ms.
		value += distance;
		progressBar.setValue(value);
	}

	public void setLabel(String label) {
		labelText = label;
		this.label.setText(labelText);
		final Dimension size = getSize();
		final Dimension wanted = getPreferredSize();
		// only update size if our layout manager is likely to honor the update.
		if (wanted.width > size.width || wanted.height > size.height) {
			pack();
		}
	}

	/**
	 * Change the progress label for the current run of progress splash. Label should contain the message tags {0} for minutes and {1} for seconds.
	 * 
	 * @param label message format.
	 */
	public void setProgressLabel(String label) {
		checkProgressLabel(label);
		progressText = label;
	}

	/**
	 * Checks the given label for emptiness and the tags {0} and {1}. If the label is unsuitable for a message format it throws an exception.
	 */
	private void checkProgressLabel(String label) {
		// Only checks that both tags appear. Other MessageFormat syntax errors surface later, when
		// the text is formatted.
		if (label == null || label.indexOf("{0}") == -1 || label.indexOf("{1}") == -1) {
			throw new InvalidParameterException("Label is invalid. Null or missing message format tags {0} or {1}.");
		}
	}

	protected Container initDialog() {
		Container contents = getContentPane();

		contents.setLayout(new BorderLayout());
		setTitle(titleText);
		// The window's close button is ignored, so only the cancel button or a setVisible(false)
		// call closes the dialog.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		return contents;
	}

	/**
	 * If set to <code>true</code> then the progress dialog will no more be shown up on gui.
	 * 
	 * @param done
	 */
	public void setDone(final boolean done) {
		// This does not hide the dialog. It makes later setVisible(true) calls do nothing and lets
		// the cancel button close it.
		this.done = done;

		// Stop timer to avoid unnecessary ui updates.
		if (updateTimer != null) {
			updateTimer.stop();
			updateTimer = null;
		}
	}

	/**
	 * If <code>true</code> then the progress dialog will not be shown up on gui.
	 * 
	 * @return <code>true</code> if progress splash will not be shown up on gui.
	 */
	public boolean isDone() {
		return done;
	}

	/**
	 * If <code>true</code> then the progress dialog has been canceled by the user.
	 * 
	 * @return <code>true</code> if progress splash was canceled.
	 */
	public boolean isCanceled() {
		return canceled;
	}

	/**
	 * True while a setVisible(true) call is inside super.setVisible, which for a modal dialog
	 * blocks until the dialog is hidden.
	 */
	private boolean enter = false;

	private Semaphore semaphore = new Semaphore(1);

	/**
	 * Customize setVisible so that if it is called in rapid succession with
	 * showing and dismissing, the dialog actually does what is requested in a
	 * reasonable amount of time. Not thread-safe
	 * 
	 * @see java.awt.Dialog#setVisible(boolean)
	 */
	public void setVisible(final boolean b) {
		try {
			semaphore.acquire();

			if (b) {
				if (!done) {
					enter = true;
					// Released before showing because a modal show blocks; holding the permit
					// would stop a setVisible(false) from another thread.
					semaphore.release();
					super.setVisible(true);
					enter = false;

				} else {
					semaphore.release();
				}

			} else {
				semaphore.release();

				// A hide requested while a show is still on its way waits, polling every 20 ms,
				// until the window is actually visible. This keeps the show from landing after the
				// hide and leaving the dialog open.
				while (enter && !isVisible()) {
					Thread.yield();
					if (!isVisible()) {
						try {
							Thread.sleep(20);
						} catch (InterruptedException ex) {
						}
					}
				}
				super.setVisible(false);

				// Stop timer to avoid unnecessary ui updates.
				if (updateTimer != null) {
					updateTimer.stop();
					updateTimer = null;
				}
			}

		} catch (InterruptedException e) {
			// If waiting for the permit is interrupted, the call is dropped and the dialog keeps
			// its state.
			log.warn(e.getMessage(), e);
		}
	}

	/**
	 * List model for the message list, where add appends to the end.
	 */
	private static class StringListModel extends DefaultListModel {
		public StringListModel() {
			super();
		}

		public void add(final String message) {
			super.addElement(message);
		}
	}

	/**
	 * Does nothing when the dialog was built without a cancel button.
	 */
	private void setCancelLabel(String s) {
		if (null != cancelButton) {
			this.cancelLabel = s;
			this.cancelButton.setText(s);
		}
	}

}
