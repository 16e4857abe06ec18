package com.norridex.cumulus.modules;

import com.norridex.cumulus.modules.ejpregistries.general.GeneralEJPRegistry;
import com.norridex.cumulus.modules.ejpregistries.general.GeneralEJPRegistryImpl;
import com.norridex.cumulus.modules.ejpregistries.serverconsole.ServerConsoleEJPRegistry;
import com.norridex.cumulus.modules.ejpregistries.serverconsole.ServerConsoleEJPRegistryImpl;

/**
 * Facade over the three registry singletons. It holds no state, so each getter returns the
 * instance its registry class already keeps.
 */
public class RegistryManager {

  /** The singleton instance for the class. */
  static private RegistryManager instance = new RegistryManager();

  /**
   * The one and only constructor.  The method is private because this is a
   * singleton pattern.
   */
  private RegistryManager() {
    super();
  }

  /**
   * Method for the public access to the singleton instance for the class.
   * @return the singleton instance for the class.
   */
  static public RegistryManager getInstance() {
    return instance;
  }

  /** For access to the registry for native modules. */
  public ModuleRegistry getNativeModuleRegistry() {
    // Delegates to the shared instance. No new registry is created per call.
    return ModuleRegistry.getInstance();
  }

  /** For access to the registry for general EJPs. */
  public GeneralEJPRegistry getGeneralEJPRegistry() {
    return GeneralEJPRegistryImpl.getInstance();
  }

  /** For access to the registry for Server Console EJPs. */
  public ServerConsoleEJPRegistry getServerConsoleEJPRegistry() {
    return ServerConsoleEJPRegistryImpl.getInstance();
  }

}
