package com.norridex.cumulus.modules.ejpregistries.serverconsole;

import com.norridex.cumulus.modules.ejpregistries.BaseRegistry;

/**
 * Implementation for the ServerConsoleEJPRegistry API. See
 * ServerConsoleEJPRegistry for the API details.
 * 
 *
 */
public final class ServerConsoleEJPRegistryImpl extends BaseRegistry implements ServerConsoleEJPRegistry {

  /** The singleton instance for the class. */
  static private ServerConsoleEJPRegistryImpl instance = new ServerConsoleEJPRegistryImpl();

  /** Constructor. */
  private ServerConsoleEJPRegistryImpl() {
    // Private, so the eagerly created static field is the only instance.
    super();
  }

  /**
   * Method for the public access to the singleton instance for the class.
   * 
   * @return the singleton instance for the class.
   */
  static public ServerConsoleEJPRegistryImpl getInstance() {
    // Returns the concrete type rather than the interface. Callers of this method also get
    // getRegisteredEJPs from BaseRegistry, which the interface lacks.
    return instance;
  }

  // ---------------------------------------------------------------------------
  // ServerConsoleEJPRegistry Interface.
  // ---------------------------------------------------------------------------

  /*
   * (non-Javadoc)
   * 
   * @see com.norridex.cumulus.modules.ejpregistries.serverconsole.ServerConsoleEJPRegistry#register(com.norridex.cumulus.modules.ejpregistries.serverconsole.ServerConsoleEJP)
   */
  public void register(ServerConsoleEJP serverConsoleEJP) {
    // The typed overload is the only public way in, so the shared set holds only ServerConsoleEJP
    // instances.
    super.register(serverConsoleEJP);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.norridex.cumulus.modules.ejpregistries.serverconsole.ServerConsoleEJPRegistry#unregister(com.norridex.cumulus.modules.ejpregistries.serverconsole.ServerConsoleEJP)
   */
  public void unregister(ServerConsoleEJP serverConsoleEJP) {
    super.unregister(serverConsoleEJP);
  }

}
