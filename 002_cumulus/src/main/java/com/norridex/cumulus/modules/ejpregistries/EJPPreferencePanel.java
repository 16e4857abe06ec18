package com.norridex.cumulus.modules.ejpregistries;

import com.norridex.cumulus.Pack;

import javax.swing.Icon;
import javax.swing.JPanel;

/**
 * Similar to PackSettingsDialog, but that does not require a dialog; a panel is
 * enough.
 * 
 * 
 */
public interface EJPPreferencePanel {

  /** @return a panel. */
  public JPanel getPanel(Pack userPreferencesPack);

  /** @return the name of the panel. The name does not need to reflect the name of the module. */
  public String getName();

  /** @return the icon of the panel. May be null. */
  public Icon getIcon();

  /** An indication to save the preference panel data. */
  public void savePreferences();

}
