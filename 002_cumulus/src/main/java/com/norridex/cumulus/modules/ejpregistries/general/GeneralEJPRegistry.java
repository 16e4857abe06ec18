package com.norridex.cumulus.modules.ejpregistries.general;

import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.Pack;
import com.norridex.cumulus.utils.JPack;

/**
 * Registry for general EJPs, which also gives access to their preferences.
 * 
 * 
 */
public interface GeneralEJPRegistry {

  /**
   * Registers the given EJP.
   * 
   * @param generalEJP
   *        the EJP to register.
   */
  public void register(GeneralEJP generalEJP);

  /**
   * Unregisters the given EJP.
   * 
   * @param generalEJP
   *        the EJP to unregister.
   */
  public void unregister(GeneralEJP generalEJP);

  /**
   * Returns the preferences for the given EJP.
   * 
   * @param session
   *        the session from which to get the preferences.
   * @param ejpID
   *        the id of the EJP for which to get the preferences.
   */
  @Deprecated
  public Pack getPreferences(CumulusSession session, String ejpID);

  /**
   * Returns the same thing as in getPreferences(...) but in a JPack.
   * 
   * @see #getPreferences(CumulusSession, String)
   * 
   * @param session
   *        See first parameter of the mentioned method.
   * @param ejpID
   *        See second parameter of the mentioned method.
   * 
   * @return a JPack.
   */
  @Deprecated
  public JPack getPreferencesAsJPack(CumulusSession session, String ejpID);

  /**
   * Sets the preferences for the given EJP.
   * 
   * @param session
   *        the session in which to set the preferences.
   * @param ejpID
   *        the id of the EJP for which to set the preferences.
   * @param newPreferences
   *        the new preferences Pack.
   */
  @Deprecated
  public void setPreferences(CumulusSession session, String ejpID, Pack newPreferences);

  /**
   * Sets the same thing as in setPreferences(...) but in a JPack.
   * 
   * @see #setPreferences(CumulusSession, String, Pack)
   * 
   * @param session
   *        See first parameter of the mentioned method.
   * @param ejpID
   *        See second parameter of the mentioned method.
   * @param newPreferences
   *        The JPack with the new preferences.
   */
  @Deprecated
  public void setPreferences(CumulusSession session, String ejpID, JPack newPreferences);

  /**
   * Returns the shared preferences for the given EJP.
   * 
   * @param session
   *        the session from which to get the shared preferences.
   * @param ejpID
   *        the id of the EJP for which to get the shared preferences.
   * @return returns a JPack
   */
  @Deprecated
  public JPack getSharedPreferences(CumulusSession session, String ejpID);

  /**
   * Sets the shared preferences for the given EJP.
   * 
   * @param session
   *        the session in which to set the shared preferences.
   * @param ejpID
   *        the id of the EJP for which to set the shared preferences.
   * @param newPreferences
   *        the new preferences JPack
   */
  @Deprecated
  public void setSharedPreferences(CumulusSession session, String ejpID, JPack newPreferences);

}
