/*
 * Callbacks for print start, per-page progress and finish, plus a cancellation query.
 */
package com.norridex.cumulus.common.printprocessor;

public interface PrintProgress
{
    public void printStarted();
    
    public void printFinished();
    
    public boolean isCanceled();
    
    public void printing(int pageNumber, int numberOfPages);
    
}
