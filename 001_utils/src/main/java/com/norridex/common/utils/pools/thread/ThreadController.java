/*
 * Runs one pooled worker thread that sleeps on its own monitor until runIt hands it a job or
 * terminate asks it to stop. For each job it calls prepareRun, runIt and then cleanupRun, and
 * after a normal run it returns itself to the pool. If a job throws, it reports the error to the
 * exception processor and leaves the pool through clearConnection. clearConnection is also called
 * on every exit from the loop.
 */
package com.norridex.common.utils.pools.thread;

import com.norridex.common.utils.log.Logging;

import org.apache.log4j.Logger;

/**
 * Controller for threads to be pooled.
 * <p>
 * See ThreadPool for details.
 */

public class ThreadController extends Thread{
	
	private static final Logger log  = Logging.getLogger(ThreadController.class);
	
	ExceptionProcessor exceptionProcessor = null;
	ThreadPool pool;
	AppExecutioner toRun;
	
	/**
	 * Both flags are set by other threads through runIt or terminate and read by this loop; the
	 * pool's validate also reads shouldTerminate.
	 */
	volatile boolean shouldTerminate;
	volatile boolean shouldRun;
	
	ThreadController(ExceptionProcessor exceptionProcessor, ThreadPool pool){
		this.exceptionProcessor = exceptionProcessor;
		toRun = null;
		shouldTerminate = false;
		shouldRun = false;
		
		this.pool = pool;
	}
	
	public void run ()
	{
		try
		{
			while (true)
			{
				synchronized(this){
					try{
						// Waits only while neither flag is set, so a flag set before this thread
						// reaches the check is not missed.
						if (!shouldRun && !shouldTerminate){
							wait();
						}
					} catch(InterruptedException ie){
						log.error("ThreadController: Unexpected exception", ie);
						continue;
					}
				}
				
				if (toRun == null)
					log.warn("ThreadController: nothing to run found");
	
				if (shouldTerminate)
				{
					if(log.isDebugEnabled())
						log.debug("ThreadController: terminating");
					break;
				}
				
				try
				{
					if (shouldRun)
					{
						try
						{
							log.debug("ThreadController: Preparing "+toRun.toString());
							toRun.prepareRun();
							
							log.debug("ThreadController: Running "+toRun.toString());
							toRun.runIt();
							
						} finally {
							log.debug("ThreadController: CleanUp "+toRun.toString());
							toRun.cleanupRun();
						}

					}
				} catch (Throwable t){
					log.error("ThreadController: Caught exception executing "+toRun.toString()+", terminating thread", t);
					
					
					// Clearing shouldRun here keeps the finally block below from handing a dead
					// controller back to the pool.
					shouldTerminate = true;
					shouldRun = false;
					
					//logit
					exceptionProcessor.processApplicationException(toRun, t);
					
					//we are dead
					pool.clearConnection(this);
					
				} finally {
					// shouldRun is reset before returnObject so that the next runIt call starts a
					// fresh run.
					if (shouldRun){
						shouldRun = false;
						pool.returnObject(this);
					}
				}
				
				if (shouldTerminate)
					break;
		}//while
		} finally {
			pool.clearConnection(this);
		}
	}
	
	public synchronized void runIt(AppExecutioner toRun){
		this.toRun = toRun;
		
		shouldRun = true;
		notify();
	}
	public synchronized void terminate(){
		shouldTerminate = true;
		
		notify();
	}
}
