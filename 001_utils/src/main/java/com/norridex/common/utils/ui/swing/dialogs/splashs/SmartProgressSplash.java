package com.norridex.common.utils.ui.swing.dialogs.splashs;

import com.norridex.common.utils.concurrency.SwingWorker;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * SmartProgressSplash.<br>
 * <br>
 * Wrapper around {@link ProgressSplash}. {@link ProgressSplash} automatically
 * shows its window when <code>setVisible(true)</code> is called but
 * <code>SmartProgessSplash</code> leaves the decision to the user and based on
 * the time of a worker thread to finish, the window will be visible or not.<br>
 * For instance a video editor need displays a progress splash whereas a zoom in
 * of a small image isn't necessary.<br>
 */
public class SmartProgressSplash {

    /**
     * Default worker, so start() without setWorker ends at once and only the finished processor
     * runs.
     */
    private static class EmptyRunnable implements Runnable {
        public void run() {

        }
    }

    /**
     * Runs the worker on its own thread. The splash is shown only if the worker is still running
     * after millisToPopup.
     */
    protected class Watcher extends Thread {

        public void run() {
            // runnable is read here, when the watcher runs, so setWorker must be called before
            // start().
            final Thread thread = new Thread(runnable);
            worker = thread;
            thread.start();
            try {
                // An interrupt ends the wait early, and the check below happens at once. join(0)
                // would wait for the worker to end, so a delay of 0 shows the splash at once.
                if (millisToPopup > 0)
                    thread.join(millisToPopup);
            } catch (InterruptedException e) {
            }

            // If the worker is still running after the delay, the splash is shown and closed when
            // the worker ends. Otherwise no dialog is shown at all.
            if (thread.isAlive()) {
                final SwingWorker swingWorker = new SwingWorker() {

                    public Object construct() {
                        try {
                            thread.join();
                        } catch (InterruptedException e) {
                        }
                        return null;
                    }

                    public void finished() {
                        // setDone comes first so that no later setVisible(true) can show the
                        // dialog again.
                        progressSplash.setDone(true);
                        progressSplash.setVisible(false);
                        progressSplash.dispose();

                        // The finished processor runs on a new thread in both branches, after the
                        // splash was closed here.
                        if (finishedProcessor != null) {
                            new Thread(finishedProcessor).start();
                        }
                    }

                };

                // The waiting starts only once the window has opened, so the hide in finished()
                // cannot run before the show and be lost.
                progressSplash.addWindowListener(new WindowAdapter() {
                    public void windowOpened(WindowEvent e) {
                        swingWorker.start();
                    }
                });
                // For a modal dialog this call blocks the watcher until the splash is closed.
                progressSplash.setVisible(true);

            } else {
                if (finishedProcessor != null) {
                    new Thread(finishedProcessor).start();
                }
            }
        }

    }

    /**
     * Associated {@link ProgressSplash} instance.
     */
    protected ProgressSplash progressSplash;

    /**
     * Time to wait for the worker thread to terminate before popup the progress splash.
     */
    protected long millisToPopup = 1000;

    /**
     * A user defined runnable. When the runnable finished the progress splash will vanished.
     */
    protected Runnable runnable = new EmptyRunnable();

    /**
     * A user defined processor. The processor will be started immediately after the progress splash vanished.
     */
    protected Runnable finishedProcessor = null;

    /**
     * A Thread can only be started once. start() may therefore be called once per instance, and a
     * second call throws IllegalThreadStateException.
     */
    protected Thread workerThread = new Watcher();

    /**
     * Lets joinWorkerThread tell a join before start() apart.
     */
    protected boolean workerThreadStarted = false;

    /**
     * The thread running the worker, set by the watcher.
     */
    private Thread worker;

    /**
     * Creates new instance of {@link SmartProgressSplash} that doesn't close by default.
     * 
     * @see {@link ProgressSplash}
     * @param parent
     * @param modal
     * @param minValue
     * @param maxValue
     * @param label
     * @param title
     * @param enableCancel
     * @param cancelLabel
     */
    public SmartProgressSplash(final Frame parent, final boolean modal, final int minValue, final int maxValue, final String label, final String title, final boolean enableCancel, final String cancelLabel) {
        progressSplash = new ProgressSplash(parent, modal, minValue, maxValue, label, title, enableCancel, cancelLabel);
    }

    /**
     * Creates new instance of {@link SmartProgressSplash}.
     * 
     * @see {@link ProgressSplash}
     * @param parent
     * @param modal
     * @param minValue
     * @param maxValue
     * @param label
     * @param title
     */
    public SmartProgressSplash(final Frame parent, final boolean modal, final int minValue, final int maxValue, final String label, final String title) {
        this(parent, modal, minValue, maxValue, label, title, false, null);
    }

    /**
     * Creates new instance of {@link SmartProgressSplash} that can be closed.
     * 
     * @see {@link ProgressSplash}
     * 
     * @param parent
     * @param modal
     * @param label
     * @param title
     * @param enableCancel
     * @param cancelLabel
     */
    public SmartProgressSplash(final Frame parent, final boolean modal, final String label, final String title, final boolean enableCancel, final String cancelLabel) {
        progressSplash = new ProgressSplash(parent, modal, label, title, enableCancel, cancelLabel);
    }

    /**
     * Creates new instance of {@link SmartProgressSplash} that can be closed.
     * 
     * @see {@link ProgressSplash}
     * @param parent
     * @param modal
     * @param label
     * @param title
     */
    public SmartProgressSplash(final Frame parent, final boolean modal, final String label, final String title) {
        this(parent, modal, label, title, false, null);
    }

    /**
     * Creates new instance of {@link SmartProgressSplash} that can be closed.
     * 
     * @see {@link ProgressSplash}
     * @param parent
     * @param modal
     * @param label
     * @param title
     * @param indeterminate
     * @param enableCancel
     * @param cancelLabel
     */
    public SmartProgressSplash(final Frame parent, final boolean modal, final String label, final String title, final boolean indeterminate, final boolean enableCancel, final String cancelLabel) {
        progressSplash = new ProgressSplash(parent, modal, label, title, enableCancel, cancelLabel);
        // Passing false turns off the animation the indeterminate constructor switched on. The bar
        // still has no range until setValues.
        progressSplash.setIndeterminate(indeterminate);
    }

    /**
     * Creates new instance of {@link SmartProgressSplash} that can be closed.
     * 
     * @see {@link ProgressSplash}
     * @param parent
     * @param modal
     * @param label
     * @param title
     * @param indeterminate
     */
    public SmartProgressSplash(final Frame parent, final boolean modal, final String label, final String title, final boolean indeterminate) {
        this(parent, modal, label, title, indeterminate, false, null);
    }

    /**
     * If set to <code>true</code> then the dialog will be hidden when clicking the cancel button.
     * 
     * @see {@link ProgressSplash#setAutoHideOnCanceled(boolean)}
     * @param autoHideOnCanceled
     */
    public void setAutoHideOnCanceled(final boolean autoHideOnCanceled) {
        progressSplash.setAutoHideOnCanceled(autoHideOnCanceled);
    }

    /**
     * Time to wait for the worker thread to terminate before popup the
     * progress splash.
     * 
     * @param millis wait time.
     */
    public void setMillisToPopup(long millis) {
        this.millisToPopup = millis;
    }

    /**
     * Sets worker.
     * 
     * @param runnable worker.
     */
    public void setWorker(Runnable runnable) {
        this.runnable = runnable;
    }

    /**
     * Sets finished processor.
     * 
     * @param finishedProcessor the processor.
     */
    public void setFinishedProcessor(Runnable finishedProcessor) {
        this.finishedProcessor = finishedProcessor;
    }

    /**
     * Start the worker to perform in the background. When the worker is done, the finished processor,
     * if one is set, is started.
     */
    public synchronized void start() {
        // Set before starting, under the same monitor as joinWorkerThread, so a concurrent join
        // sees it.
        workerThreadStarted = true;
        workerThread.start();
    }

    /**
     * If set to <code>true</code> then no progress will be shown after a call
     * to <code>show()</code>.
     * 
     * @param done
     */
    public void setDone(final boolean done) {
        progressSplash.setDone(done);
    }

    /**
     * If <code>true</code> then no progress will be shown after a call show().
     * 
     * @return <code>true</code> if no progress will be shown.
     */
    public boolean isDone() {
        return progressSplash.isDone();
    }

    /**
     * If <code>true</code> then the progress dialog has been canceled by the
     * user.
     * 
     * @return <code>true</code> if progress splash was canceled.
     */
    public boolean isCanceled() {
        return progressSplash.isCanceled();
    }

    /**
     * Moves the progress bars indicator to the next step.<br>
     */
    public void next() {
        progressSplash.next();
    }

    /**
     * Jumps to the next step of the progress bar.
     * 
     * @param distance the distance of the jump in values.
     */
    public void nextJump(final int distance) {
        progressSplash.nextJump(distance);
    }

    /**
     * Sets the label text associated with current progressbar.
     * 
     * @param label label for progressbar
     */
    public void setLabel(final String label) {
        progressSplash.setLabel(label);
    }

    /**
     * Set the progress label for current run of progress splash. Label should
     * contain the message tags {0} for minutes and {1} for seconds.
     * 
     * @param label message format.
     */
    public void setProgressLabel(final String label) {
        progressSplash.setProgressLabel(label);
    }

    /**
     * Defines, if the progress bar should be equipped with an additional label which presents the predicted remaining time. The given label will be
     * used.
     * 
     * @param flag <code>true</code>: additional time information is shown in the bar.<br>
     *            <code>false</code>: time information is not displayed.
     * @param progressLabel Message format to be displayed in the progress bar. It must conatin the message tags {0} for minutes and {1} for seconds.
     */
    public void setDisplayRemainingTime(final boolean flag, final String progressLabel) {
        progressSplash.setDisplayRemainingTime(flag, progressLabel);
    }

    /**
     * Defines, if the progress bar should be equipped with an additional label which presents the predicted remaining time.
     * 
     * @param flag <code>true</code>: additional time information is shown in the bar.<br>
     *            <code>false</code>: time information is not displayed.
     */
    public void setDisplayRemainingTime(final boolean flag) {
        progressSplash.setDisplayRemainingTime(flag);
    }

    /**
     * Reset the progress bar
     * 
     * @param minValue the new minimum (start) value of the progress bar.
     * @param currentValue the new current value of the progress bar.
     * @param maxValue the new maximum (end) value of the progress bar.
     */
    public void setValues(final int minValue, final int currentValue, final int maxValue) {
        progressSplash.setValues(minValue, currentValue, maxValue);
    }

    /**
     * Puts the progressbar in indeterminate mode, which typically means to display animated background.
     * 
     * @param isIndeterminateMode true = on, false = off.
     */
    public void setIndeterminate(final boolean isIndeterminateMode) {
        progressSplash.setIndeterminate(isIndeterminateMode);
    }

    public ProgressSplash getProgressSplash() {
        return progressSplash;
    }

    /**
     * Waits for the termination of the worker thread.
     * 
     * @throws InterruptedException in case of a waiting thread has been interrupted.
     */
    public synchronized void joinWorkerThread() throws InterruptedException {
        if (!workerThreadStarted) {
            throw new IllegalThreadStateException("Worker hasn't been started yet.");
        }
        // Waits for the watcher first, which sets the worker thread, then for the worker itself.
        workerThread.join();
        worker.join();
    }

}
