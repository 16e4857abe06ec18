package com.norridex.cumulus.modules.ejpregistries.serverconsole;

import com.norridex.cumulus.Server;
import com.norridex.cumulus.modules.ejpregistries.BaseEJP;

import javax.swing.JFrame;

/**
 * Implemented by EJPS that would like to add the Server Console interface to
 * the FMServerConsole application. For registration details, see
 * ServerConsoleEJPRegistry.
 * 
 * 
 */
public interface ServerConsoleEJP extends BaseEJP {

  /**
   * Must return the name for the module. The string can be localized.
   * 
   * @return the name of the module.
   */
  public String getName();

  /**
   * Provides a way for modules to present their own ConnectionPanel for use 
   * with the Server Console.
   * 
   * @param frame
   *        the reference to the parent frame of the window in which the new 
   *        connection is being created.
   * @param server
   *        The server object to connect to.
   * @param userName
   *        If null, then this is an anonymous connection.
   * @param password
   *        If empty string, then there is no password.
   * @param dataSource
   *        The data source to log in to or null if not logging in to any data
   *        sources.
   * 
   * @return the panel created by the ServerConsoleEJP for the specified
   *         connection.
   */
  public ConnectionPanel initializeConnection(JFrame frame, Server server, String userName,
      String password, String dataSource);

}
