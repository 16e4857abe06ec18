package com.norridex.common.utils.concurrency;

/**
 * A counting semaphore: acquire takes a permit and waits while none is left, release gives one
 * back. With one permit it serves as a mutex that another thread may release.
 */
public class Semaphore {

	private int permits;

	public Semaphore(int permits) {
		this.permits = permits;
	}

	/**
	 * Waits until a permit is free and takes it.
	 *
	 * @throws InterruptedException if the thread is interrupted while waiting; no permit is taken
	 */
	public synchronized void acquire() throws InterruptedException {
		while (permits <= 0) {
			wait();
		}
		permits--;
	}

	/**
	 * Gives a permit back and wakes one waiting thread. Releasing more often than acquiring raises
	 * the count above its starting value.
	 */
	public synchronized void release() {
		permits++;
		notify();
	}
}
