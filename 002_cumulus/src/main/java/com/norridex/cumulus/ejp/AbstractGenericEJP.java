/*
 * Base for general EJPs that, when initialized, keep their context and add themselves to the
 * shared general EJP registry.
 */
package com.norridex.cumulus.ejp;

import com.norridex.cumulus.modules.RegistryManager;
import com.norridex.cumulus.modules.ejpregistries.general.GeneralEJP;
import com.norridex.cumulus.modules.ejpregistries.general.GeneralEJPRegistry;

/**
 * Base abstract class for generic EJPs
 */
public abstract class AbstractGenericEJP extends AbstractEJP implements GeneralEJP
{
	@Override
	public void initialize(EJPContext context)
	{
		// Runs first so the context is already stored when the registry receives this instance.
		super.initialize(context);

        GeneralEJPRegistry ejpRegistry = RegistryManager.getInstance().getGeneralEJPRegistry();
        ejpRegistry.register(this);
	}
}
