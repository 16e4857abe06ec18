package com.norridex.cumulus.modules.ejpregistries.serverconsole;

import com.norridex.common.utils.exceptions.InvalidParameterException;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * A DefaultMutableTreeNode with an Icon.
 * 
 */
public class ServerConsoleIconNode extends DefaultMutableTreeNode {

  /** The icon. */
  protected Icon icon = null;

  /** The icon name  */
  protected String iconName = null;

  /** Constructor. */
  public ServerConsoleIconNode() {
    // With null, Java picks the most specific overload, the public ServerConsoleNodeContent one.
    // The result has no content, allows children and has no icon.
    this(null);
  }

  /** Constructor. */
  public ServerConsoleIconNode(ServerConsoleNodeContent nodeContent) {
    this(nodeContent, true, null);
  }

  /** Constructor. */
  public ServerConsoleIconNode(ServerConsoleNodeContent nodeContent, boolean allowsChildren,
      Icon icon) {
    super(nodeContent, allowsChildren);
    this.icon = icon;
  }

  /** Hides the superclass constructor taking an arbitrary user object. */
  private ServerConsoleIconNode(Object userObject) {}

  /** Hides the superclass constructor taking an arbitrary user object. */
  private ServerConsoleIconNode(Object userObject, boolean allowsChildren) {}

  /**
   * Sets the icon that should be used.
   * 
   * @param icon
   *        the icon.
   */
  public void setIcon(Icon icon) {
    this.icon = icon;
  }

  /** @return the icon. */
  public Icon getIcon() {
    return icon;
  }

  /** @return the node content for this node. */
  public ServerConsoleNodeContent getNodeContent() {
    // The cast cannot fail: the constructors and setUserObject store only ServerConsoleNodeContent
    // or nothing.
    return getUserObject() != null ? (ServerConsoleNodeContent) getUserObject() : null;
  }

  /** Sets the node content for this node. */
  public void setNodeContent(ServerConsoleNodeContent nodeContent) {
    setUserObject(nodeContent);
  }

  /**
   * If userObject is of type ServerConsoleNodeContent, then it is set as the
   * user object of the node. If the userObject is of type String, then the
   * ServerConsoleNodeContent contained within this node has its setName called
   * on it. Other objects are ignored.
   */
  public void setUserObject(Object userObject) {
    // JTree editing passes the edited text as a String. That renames the existing content instead
    // of replacing it, and with no content the edit is dropped. Null and other types are ignored,
    // so content can never be cleared.
    if (userObject instanceof String) {
      ServerConsoleNodeContent iNodeContent = (ServerConsoleNodeContent) this.getUserObject();
      if (iNodeContent != null) {
        iNodeContent.setName((String) userObject);
      }
    } else if (userObject instanceof ServerConsoleNodeContent) {
      super.setUserObject(userObject);
    }
  }

  /**
   * See super's documentation. Only objects of type ServerConsoleIconNode can
   * be inserted.
   * 
   * @exception InvalidParameterException
   *            if newChild is not of type ServerConsoleIconNode.
   */
  public void insert(MutableTreeNode newChild, int childIndex) {
    // Keeps every node in the tree a ServerConsoleIconNode, so getIcon and getNodeContent work on
    // any child.
    if (newChild instanceof ServerConsoleIconNode) {
      super.insert(newChild, childIndex);
    } else {
      throw new InvalidParameterException("Parameter newChild must be of type ServerConsoleIconNode");
    }
  }

  /**
   * See super's documentation. Only objects of type ServerConsoleIconNode can
   * be set as parent.
   * 
   * @exception InvalidParameterException
   *            if newParent is not of type ServerConsoleIconNode OR null.
   */
  public void setParent(MutableTreeNode newParent) {
    // Null must pass, because removing a child resets its parent to null.
    if (newParent == null || newParent instanceof ServerConsoleIconNode) {
      super.setParent(newParent);
    } else {
      throw new InvalidParameterException("Parameter newParent must be of type ServerConsoleIconNode");
    }
  }

  /**
   * See super's documentation. Only objects of type ServerConsoleIconNode can
   * be added.
   * 
   * @exception InvalidParameterException
   *            if newChild is not of type ServerConsoleIconNode.
   */
  public void add(MutableTreeNode newChild) {
    // Checked here as well, so the error names the right parameter before the superclass does its
    // own work.
    if (newChild instanceof ServerConsoleIconNode) {
      super.add(newChild);
    } else {
      throw new InvalidParameterException("Parameter newChild must be of type ServerConsoleIconNode");
    }
  }

}
