package com.norridex.common.utils.pools.thread;

import com.norridex.common.utils.pools.ObjectPool;

import java.util.Map;

/**
 * A threadpool implementation.<br>
 * Threads may be activated by supplying an AppExecutioner object with <b>runIt(AppExecutioner toRun)</b><br>
 * When available, a thread is retrieved from the pool and activated by calling <b>toRun.prepareRun()</b><br>
 * After that, AppExecutioner.<b>runIt</b> is called.<br>
 * When runIt returns, <b>toRun.cleanUpRun()</b> is called and AppExecutioner is recycled.<br>
 * <br><br>
 * Because a Thread may die due to stack overflows
 * or due to application exceptions, this pool will keep creating
 * new threads until the JVM is exhausted
 */
public class ThreadPool extends ObjectPool{
	
	private ExceptionProcessor engine;
	
	/**
	* Creates a named thread pool.
	*/
	public ThreadPool (String name, ExceptionProcessor engine)
	{
		super(name);
		this.engine = engine;
	}
	
	protected void shutdownProvider()
	{
	}

	/**
	 * Each pooled object is a thread that is already started and sits idle until runIt hands it a
	 * job.
	 */
	protected Object create ()
	{
		ThreadController threadController = new ThreadController( engine, this);
		threadController.start();
		return threadController;
	}
	protected boolean validate (Object object)
	{
		// A thread that was told to terminate, or whose job threw, is never handed out again.
		return !((ThreadController)object).shouldTerminate;
	}

	protected void expire (Object object)
	{		
		ThreadController threadController = (ThreadController)object;
		threadController.terminate();    	
	}
	
	protected void configureProvider (Map configuration)
	{
	}
	
	/**
	 * A thread whose job threw reaches this twice, from the catch and from the finally in run, so
	 * removal and terminate must tolerate repeats.
	 */
	synchronized void clearConnection(ThreadController threadController){
		// After shutdown locked is null, and the thread only has to be terminated.
		if (locked != null)
			locked.remove(threadController);
		expire(threadController);
	}
}
