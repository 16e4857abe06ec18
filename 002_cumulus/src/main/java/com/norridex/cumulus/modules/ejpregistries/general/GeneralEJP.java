package com.norridex.cumulus.modules.ejpregistries.general;

import com.norridex.cumulus.modules.ejpregistries.BasePreferencesEJP;

/**
 * All general EJPs should implement this interface to register with the
 * FMApplication.
 * 
 *
 */
public interface GeneralEJP extends BasePreferencesEJP {

}
