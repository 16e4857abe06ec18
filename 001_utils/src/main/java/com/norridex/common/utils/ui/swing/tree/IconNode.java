package com.norridex.common.utils.ui.swing.tree;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;

/**
 * A tree node with an icon. Insertion and appending is possible only with nodes of type IconNode.
 */
public class IconNode extends DefaultMutableTreeNode {
    protected Icon icon;
    protected String iconName;

    public IconNode() {
        this( null);
    }

    public IconNode(INodeContent userObject) {
        this(userObject, true, null);
    }

    public IconNode(INodeContent userObject, boolean allowsChildren, Icon icon) {
        super(userObject, allowsChildren);
        this.icon = icon;
    }

    /**
     * Hidden so a node cannot be built around a user object that is not an INodeContent. The body
     * stores nothing, so the user object stays null.
     */
    private IconNode(Object userObject) {
    }

    private IconNode(Object userObject, boolean allowsChildren) {
    }

    public void setIcon(Icon icon) {
        this.icon = icon;
    }

    public Icon getIcon() {
        return icon;
    }

    public INodeContent getNodeContent() {
        // The cast holds because the public constructors and setUserObject only ever store
        // INodeContent.
        return getUserObject() != null ? ((INodeContent) getUserObject()) : null;
    }

    public void setNodeContent(INodeContent nodeContent) {
        setUserObject( nodeContent);
    }

    /**
     * Method called, when user made changes to this node. <br> This implementation has a special
     * support for editing a node. It supports objects of type String and INodeContent.
     *
     * @param userObject the new name (String) or the new node content (INodeContent)
     */
    public void setUserObject(Object userObject) {
        // A String, as produced by the tree's text editor, renames the existing content instead of
        // replacing it. Without content the name is dropped. Any other type, including null, is
        // ignored, so the content can never be cleared this way.
        if (userObject instanceof String) {
            INodeContent iNodeContent = (INodeContent) getUserObject();
            if (iNodeContent != null) {
                iNodeContent.setName( (String) userObject);
            }
        }
        else if (userObject instanceof INodeContent) {
            super.setUserObject( userObject);
        }
    }

    /**
     * If you do insertion, it has to be of type IconNode. If you do something else (like null), then
     * it still works, you don't need to check any return value.
     */
    public void insert(MutableTreeNode newChild, int childIndex) {
        // Children that are not IconNode, including null, are silently dropped rather than
        // rejected with an exception.
        if (newChild instanceof IconNode) {
            super.insert( newChild, childIndex);
        }
    }

    /**
     * Sets the parent of this node to newParent. Only parents of type IconNode are accepted,
     * other parents are ignored. <br> Null is allowed.
     */
    public void setParent(MutableTreeNode newParent) {
        // A parent of another type is ignored and the old parent is kept.
        if ((newParent == null) || (newParent instanceof IconNode)) {
            super.setParent( newParent);
        }
    }

    /**
     * If you do appending, it has to be of type IconNode. If you do something else (like null), then
     * it still works, you don't need to check any return value.
     */
    public void add(MutableTreeNode newChild) {
        // Same filter as insert, so a non-IconNode never enters the child list.
        if (newChild instanceof IconNode) {
            super.add( newChild);
        }
    }
}
