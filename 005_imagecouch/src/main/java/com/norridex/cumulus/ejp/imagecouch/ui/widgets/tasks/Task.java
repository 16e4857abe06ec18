/*
 * Contract for a tool panel: getPanel builds the panel for an ImageCouch, and unload releases it.
 */
package com.norridex.cumulus.ejp.imagecouch.ui.widgets.tasks;

import com.norridex.cumulus.CumulusException;
import com.norridex.cumulus.ejp.imagecouch.ui.ImageCouch;

import javax.swing.JPanel;

public interface Task {
    public JPanel getPanel (ImageCouch imageCouch) throws CumulusException;
    public void unload (ImageCouch imageCouch);
}
