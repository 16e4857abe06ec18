/*
 * Gives a ServerConsoleNodeContent whose only state is a display name; every other method answers
 * as a node with no panel, no popup menu, no actions and no drag and drop. Subclasses should
 * override the paired methods together, such as supportsJPanel with getJPanel, because here the
 * supports flags report false while the matching getters return null. ServerConsoleIconNode
 * changes the name through setName when its user object is set to a String.
 */
package com.norridex.cumulus.modules.ejpregistries.serverconsole;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DragSourceDropEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Default ServerConsoleNodeContent, returning null for various method calls.
 * 
 * Is generally supposed to be inherited from. 
 * 
 */
public class DefaultServerConsoleNodeContent implements ServerConsoleNodeContent {

  /** The displayed name for the node. */
  protected String name = null;

  /** Constructor. */
  public DefaultServerConsoleNodeContent(String nodeName) {
    super();
    // The name may be null; toString then returns null as well.
    name = nodeName;
  }

  // ------------------------------------------------
  // ServerConsoleNodeContent interface.
  // ------------------------------------------------

  /**
   * {@inheritDoc}
   */
  public String getName() {
    return name;
  }

  /**
   * {@inheritDoc}
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * {@inheritDoc}
   */
  public String getPanelTitle() {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public String getPanelDescription() {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public Icon getPanelIcon() {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public Action[] getActions() {
    // An empty array rather than null, so callers can loop over the actions without a null check.
    return new Action[0];
  }

  /**
   * {@inheritDoc}
   */
  public boolean supportsJPanel() {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public JPanel getJPanel() {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public boolean supportsJPopupMenu() {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public JPopupMenu getJPopupMenu() {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public boolean supportsDragAndDrop() {
    return false;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public String toString() {
    // Calls getName rather than reading the field, so a subclass that overrides getName also
    // changes the text shown for the node.
    return getName();
  }

  /**
   * {@inheritDoc}
   */
  public Object getDnDObject() {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public DataFlavor[] getDnDFlavors() {
    return null;
  }

  /**
   * {@inheritDoc}
   */
  public void dragDropEnd(DragSourceDropEvent dsde) {}

  /**
   * {@inheritDoc}
   */
  public boolean supportsDnDropFor(DataFlavor[] currentFlavors, int action) {
    // Returning false means handleDrop is not called for this node, as the interface describes.
    return false;
  }

  /**
   * {@inheritDoc}
   */
  public void handleDrop(Transferable transferable) throws Exception {}

}
