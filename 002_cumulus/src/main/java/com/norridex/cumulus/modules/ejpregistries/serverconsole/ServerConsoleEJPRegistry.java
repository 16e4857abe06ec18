package com.norridex.cumulus.modules.ejpregistries.serverconsole;

/**
 * The implementation is a singleton that RegistryManager hands out through
 * getServerConsoleEJPRegistry.
 */
public interface ServerConsoleEJPRegistry {

  /**
   * Registers the given (an implementation of) ServerConsoleEJP.
   * 
   * @param serverConsoleEJP
   *        the EJP to register.
   */
  public void register(ServerConsoleEJP serverConsoleEJP);

  /**
   * Unregisters the given (an implementation of) ServerConsoleEJP.
   * 
   * @param serverConsoleEJP
   *        the EJP to unregister.
   */
  public void unregister(ServerConsoleEJP serverConsoleEJP);

}
