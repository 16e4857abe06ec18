package com.norridex.common.utils.concurrency;

import com.norridex.common.utils.log.Logging;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Runs construct() on a background thread and then finished() on the event dispatch thread.
 * <p>
 * Subclasses override construct() (the work, off the event thread) and usually finished() (the
 * Swing updates). start() begins the work; get() waits for it and returns what construct()
 * returned. A worker is meant to be started once.
 * <p>
 * If construct() throws, the error is logged, the value stays null and finished() still runs, so
 * a caller that hides a progress window in finished() always gets to do so.
 */
public abstract class SwingWorker {

	private static final Logger log = Logging.getLogger(SwingWorker.class);

	private Object value;

	/**
	 * The worker thread; null before start() and again once construct() has returned.
	 */
	private Thread thread;

	private boolean started = false;

	/**
	 * Computes the value; runs on the worker thread.
	 */
	public abstract Object construct();

	/**
	 * Runs on the event dispatch thread after construct() has returned. Does nothing by default.
	 */
	public void finished() {
	}

	/**
	 * Starts the worker thread. A second call does nothing.
	 */
	public synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		thread = new Thread(new Runnable() {
			public void run() {
				Object result = null;
				try {
					result = construct();
				} catch (Throwable t) {
					log.error("SwingWorker: construct() failed", t);
				} finally {
					setValue(result);
					clearThread();
				}
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						finished();
					}
				});
			}
		}, "SwingWorker");
		thread.start();
	}

	/**
	 * Waits until construct() has returned and gives its value. Returns null when the worker was
	 * never started, or when the waiting thread is interrupted (its interrupt flag is set again).
	 */
	public Object get() {
		Thread t = getThread();
		if (t != null) {
			try {
				t.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}
		return getValue();
	}

	/**
	 * The value construct() returned, or null while it still runs.
	 */
	protected synchronized Object getValue() {
		return value;
	}

	private synchronized void setValue(Object value) {
		this.value = value;
	}

	private synchronized Thread getThread() {
		return thread;
	}

	private synchronized void clearThread() {
		thread = null;
	}
}
