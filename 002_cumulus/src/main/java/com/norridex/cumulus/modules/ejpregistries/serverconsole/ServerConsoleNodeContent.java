package com.norridex.cumulus.modules.ejpregistries.serverconsole;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSourceDropEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Users of the ServerConsole may implement this interface to add content to a
 * node displayed in the same.
 * 
 * 
 */
public interface ServerConsoleNodeContent {

  // ------------------------------------------------
  // Own interface.
  // ------------------------------------------------

  /** @return the name of the node. */
  public String getName();

  /**
   * Sets the name of the node. Should NOT cause the name to change in the tree
   * the node belongs to.
   */
  public void setName(String name);

  // ------------------------------------------------
  // JPanels related.
  // ------------------------------------------------

  /** Returns the title of the panel. */
  public String getPanelTitle();

  /** Returns a description of the panel content. Can be formatted for html. */
  public String getPanelDescription();

  /** Returns the Icon for the panel; may be null. */
  public Icon getPanelIcon();

  /**
   * Returns Action objects to be made available to the user. The Actions can
   * then be put into a JPanel, JMenu, JPopupMenu... as desired.
   */
  public Action[] getActions();

  /** @return true is supports JPanel, false otherwise. */
  public boolean supportsJPanel();

  /** Returns a Swing JPanel. May be null. */
  public JPanel getJPanel();

  // ------------------------------------------------
  // JPopupMenus related.
  // ------------------------------------------------

  /** @return true is supports JPopupMenu, false otherwise. */
  public boolean supportsJPopupMenu();

  /** @return a Swing JPopupMenu. May be null. */
  public JPopupMenu getJPopupMenu();

  // ------------------------------------------------
  // Drag and Drop related.
  // ------------------------------------------------

  /** @return true is supports Drag and Drop, false otherwise. */
  public boolean supportsDragAndDrop();


  /**
   * Returns the text representation of the node.
   * 
   * @return the text representation of the node.
   */
  public String toString();

  /**
   * Returns the Object to be transfered.
   * 
   * @return Object to be transfered or null if drag is not supported.
   */
  public Object getDnDObject();

  /**
   * Returns DataFlavors that match the returned object from
   * getDnDObject(). May return null if drag is not supported.
   */
  public DataFlavor[] getDnDFlavors();

  /**
   * Called when the drag has ended with a successfull drop.
   * 
   * @param dsde
   *        The passed in drag source event.
   */
  public void dragDropEnd(DragSourceDropEvent dsde);

  /**
   * Called to check if drop is valid/accepted. If this returns false,
   * then handleDrop will not be called.
   * 
   * @return true if drop is supported, false otherwise
   */
  public boolean supportsDnDropFor(DataFlavor[] currentFlavors, int action);

  /**
   * This is called on drop at the drop location.
   * 
   * @throws Exception
   *         if the drop could not be handled.
   */
  public void handleDrop(Transferable transferable) throws Exception;

}
