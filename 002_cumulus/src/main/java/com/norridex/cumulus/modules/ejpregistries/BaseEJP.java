package com.norridex.cumulus.modules.ejpregistries;

/**
 * All EJPs should implement this interface.
 * 
 *
 */
public interface BaseEJP {

  /** @return the id of the EJP. Typically, the fully qualified name of the EJP. */
  public String getID();

}
