/*
 * Keeps the single registry of general EJPs and routes their preference reads and writes to the
 * session's preferences. Registering adds to the hash set inherited from BaseRegistry and
 * unregistering removes from it, so registering the same EJP twice keeps one entry, as decided by
 * its equals and hashCode. Each preference method passes the module id and a shared flag to the
 * session's preferences object: false selects the module's own preferences, true the shared ones.
 * The Pack-based overloads only convert to or from JPack and then reuse the JPack path, and no
 * preference call checks whether the id belongs to a registered EJP.
 */
package com.norridex.cumulus.modules.ejpregistries.general;

import com.norridex.common.utils.generic.PackConverter;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.Pack;
import com.norridex.cumulus.modules.ejpregistries.BaseRegistry;
import com.norridex.cumulus.prefs.PackListener;
import com.norridex.cumulus.utils.JPack;

/**
 * Implementation for the GeneralEJPRegistry API.
 * 
 * 
 */
public final class GeneralEJPRegistryImpl extends BaseRegistry implements GeneralEJPRegistry {

  /** An empty pack listener implementation. */
  private static final PackListener listener = new EmptyPackListener();

  /** The singleton instance for the class. */
  static private GeneralEJPRegistry instance = null;
  static {
    // Built once when the class is initialised; the constructor is private, so this is the only
    // instance getInstance hands out.
    instance = new GeneralEJPRegistryImpl();
  }

  private GeneralEJPRegistryImpl() {
    super();
  }

  /** @return the singleton instance for the class. */
  static public GeneralEJPRegistry getInstance() {
    return instance;
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.norridex.cumulus.modules.ejpregistries.general.GeneralEJPRegistry#getPreferences()
   */
  public Pack getPreferences(CumulusSession session, String moduleID) {
    // Reads through getPreferencesAsJPack and converts that JPack to a Pack, so both getters
    // return the same non-shared data.
    return PackConverter.toPack(getPreferencesAsJPack(session, moduleID));
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.norridex.cumulus.modules.ejpregistries.general.GeneralEJPRegistry#getPreferencesAsJPack()
   */
  public JPack getPreferencesAsJPack(CumulusSession session, String moduleID) {
    // The false flag selects the module's own, non-shared preferences; getSharedPreferences passes
    // true for the same id.
    return session.getPreferences().getModulePreferences(moduleID, false);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.norridex.cumulus.modules.ejpregistries.general.GeneralEJPRegistry#setPreferences(com.norridex.cumulus.CumulusSession,
   *      java.lang.String, com.norridex.cumulus.Pack)
   */
  public void setPreferences(CumulusSession session, String moduleID, Pack newPreferences) {
    // Wraps the Pack's data in a new JPack and reuses the JPack overload, so both setters end in
    // the same non-shared write.
    setPreferences(session, moduleID, new JPack(newPreferences.getData()));
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.norridex.cumulus.modules.ejpregistries.general.GeneralEJPRegistry#getSharedPreferences()
   */
  public JPack getSharedPreferences(CumulusSession session, String moduleID) {
    // Same lookup as getPreferencesAsJPack, but the true flag selects the shared preferences for
    // this module id.
    return session.getPreferences().getModulePreferences(moduleID, true);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.norridex.cumulus.modules.ejpregistries.general.GeneralEJPRegistry#setPreferences(com.norridex.cumulus.CumulusSession,
   *      java.lang.String, com.norridex.cumulus.utils.JPack)
   */
  public void setPreferences(CumulusSession session, String moduleID, JPack newPreferences) {
    // The false flag writes the module's own preferences and leaves its shared preferences
    // untouched.
    session.getPreferences().setModulePreferences(moduleID, false, newPreferences);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.norridex.cumulus.modules.ejpregistries.general.GeneralEJPRegistry#setSharedPreferences(com.norridex.cumulus.CumulusSession,
   *      java.lang.String, com.norridex.cumulus.utils.JPack)
   */
  public void setSharedPreferences(CumulusSession session, String moduleID, JPack newPreferences) {
    // The true flag writes the shared preferences for this module id; setPreferences writes the
    // non-shared ones.
    session.getPreferences().setModulePreferences(moduleID, true, newPreferences);
  }

  /**
   * Both callbacks are empty, so saving a pack with this listener does no work before or after the
   * save.
   */
  private static class EmptyPackListener implements PackListener {
    public void prepareToSavePack() {}

    public void packSaved() {}
  }

  // ---------------------------------------------------------------------------
  // GeneralEJPRegistry Interface.
  // ---------------------------------------------------------------------------

  /*
   * (non-Javadoc)
   * 
   * @see com.norridex.cumulus.modules.ejpregistries.general.GeneralEJPRegistry#register(com.norridex.cumulus.modules.ejpregistries.general.GeneralEJP)
   */
  public void register(GeneralEJP generalEJP) {
    // Goes to the inherited set; getRegisteredEJPs returns a new ArrayList copy of it, so callers
    // cannot change the set through that list.
    super.register(generalEJP);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.norridex.cumulus.modules.ejpregistries.general.GeneralEJPRegistry#unregister(com.norridex.cumulus.modules.ejpregistries.general.GeneralEJP)
   */
  public void unregister(GeneralEJP generalEJP) {
    // Removing an EJP that was never registered leaves the set unchanged.
    super.unregister(generalEJP);
  }

}
