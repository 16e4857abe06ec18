package com.norridex.cumulus.modules.ejpregistries.serverconsole;

/**
 * initializeConnection creates one of these per Server Console connection. saveChanges is expected
 * only after hasUnsavedChanges returned true, and close is the chance to release connections.
 */
public interface ConnectionPanel {

  /** @return the tree that was created by the ConnectionPanel. */
  public ServerConsoleIconNode getTree();

  /**
   * Tells if there are any unsaved changes. 
   * 
   * @return true if there are unsaved changes, false otherwise.
   */
  public boolean hasUnsavedChanges();

  /**
   * Is called by the system when it is time to save the changes.
   * 
   * Typically, if hasUnsavedChanges() has not returned true, then this method 
   * will never get called.
   */
  public void saveChanges();

  /**
   * Is called by the system when the panel is closed. 
   * 
   * The method gives the chance to clean up any resources, for instance
   * to close connections.
   */
  public void close();

}
