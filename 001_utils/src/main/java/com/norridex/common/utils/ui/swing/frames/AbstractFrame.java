/*
 * A base JFrame that sets the frame icon from a resource bundle, gives each subclass a preferences
 * node and can enforce a minimum size. showDialogAndKeepMinimumSize packs the frame and may
 * enlarge it to a requested minimum. It then records that size as the floor through
 * keepMinimumSize and finally restores the saved position and shows the frame. After that, a
 * resize listener grows the frame back whenever a resize takes it below the floor or below its
 * preferred size.
 */
package com.norridex.common.utils.ui.swing.frames;

import com.norridex.common.utils.generic.Preferences;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.helper.BundleHelper;
import com.norridex.common.utils.ui.swing.helper.ComponentHelper;

import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;

import org.apache.log4j.Logger;

public abstract class AbstractFrame extends JFrame {

    private static final Logger log = Logging.getLogger(AbstractFrame.class);

    private BundleHelper bundleHelperInternal = BundleHelper.getInstance(AbstractFrame.class.getClassLoader(), "javautils");

    protected Preferences prefs = null;
    protected Dimension minSize = null;
    protected MyComponentAdapter autoResizer;

    public AbstractFrame(String title) {
        super(title);
        // getClass() gives the runtime subclass, so the node belongs to the subclass's package.
        prefs = Preferences.userNodeForPackage(getClass());
        setIconImage(bundleHelperInternal.getImageIconFromBundle("icon.cumulus").getImage());
    }

    public void keepMinimumSize() {
        // The floor is the size at the moment of the call, so call this only after the frame has
        // been packed or sized.
        minSize = getSize();
        autoResizer = new MyComponentAdapter();
        addComponentListener(autoResizer);
    }

    public void checkSize() {
        if (autoResizer != null) {
            // A synthetic event runs the size check without a real resize; before keepMinimumSize
            // it does nothing.
            autoResizer.componentResized(new ComponentEvent(this, 0));
        }
    }

    public void showDialog() {
        ComponentHelper.restoreComponentPosition(this);
        setVisible(true);
    }

    public void showDialogAndKeepMinimumSize() {
        showDialogAndKeepMinimumSize(null);
    }

    public void showDialogAndKeepMinimumSize(Dimension minsize) {
        pack();
        if (minsize != null) {
            Dimension packSize = getSize();
            // A value of -1 leaves that axis as packed; for example, a packed size of 300x200 with
            // a minimum of (400,-1) becomes 400x200.
            if (minsize.width != -1 && packSize.width < minsize.width) {
                packSize.width = minsize.width;
            }
            if (minsize.height != -1 && packSize.height < minsize.height) {
                packSize.height = minsize.height;
            }
            setSize(packSize);
        }
        keepMinimumSize();
        showDialog();
    }

    private class MyComponentAdapter extends ComponentAdapter {

        @Override
        public void componentResized(ComponentEvent e) {
            if (minSize != null) {
                Dimension toSet = null;
                Dimension currentSize = e.getComponent().getSize();
                // For example, a current size of 350x150 with a floor of 400x200 gives 400x200,
                // which is then compared with the preferred size.
                Dimension resultMinSize = buildLargestDimension(currentSize, minSize);
                if (resultMinSize != null) {
                    Dimension dimension = buildLargestDimension(resultMinSize, e.getComponent().getPreferredSize());
                    // A null result means the raised size already covers the preferred size, so it
                    // is used as it is.
                    toSet = (dimension == null) ? resultMinSize : dimension;
                }
                else {
                    // When the current size already covers the floor, only the preferred size can
                    // force the frame to grow.
                    toSet = buildLargestDimension(currentSize, e.getComponent().getPreferredSize());
                }
                if (toSet != null) {
                    if (log.isDebugEnabled()) log.debug("setting frame " + AbstractFrame.this.getClass().getName() + " to new size " + toSet);
                    setSize(toSet);
                }
            }
        }

        /**
         * Returns null when size1 is at least size2 on both axes; otherwise returns size1 with
         * each short axis raised to size2, so (300,500) against (400,200) gives (400,500).
         */
        private Dimension buildLargestDimension(Dimension size1, Dimension size2) {
            Dimension result = null;
            if (size1.width < size2.width) {
                result = new Dimension(size2.width, size1.height);
            }
            if (size1.height < size2.height) {
                if (result == null) {
                    result = new Dimension(size1.width, size2.height);
                }
                else {
                    result.height = size2.height;
                }
            }
            return result;
        }
    };

}
