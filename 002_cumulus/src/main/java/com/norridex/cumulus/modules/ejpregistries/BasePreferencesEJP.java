package com.norridex.cumulus.modules.ejpregistries;

/**
 * All Preference EJPs should implement this interface.
 *
 */
public interface BasePreferencesEJP extends BaseEJP {

  /**
   * Returns the default panel, a screen associated with the EJP, to be used
   * to configure the preferences of the given EJP. If the EJP does not
   * provides this view, then this method should return null. 
   * 
   * @return the default panel for the given EJP, or null if
   *         one does not exists.
   */
  public EJPPreferencePanel getPreferencePanel();

}
