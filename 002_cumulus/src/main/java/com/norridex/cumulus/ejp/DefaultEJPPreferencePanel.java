package com.norridex.cumulus.ejp;

import com.norridex.cumulus.modules.ejpregistries.EJPPreferencePanel;

import javax.swing.Icon;

/**
 *
 * Default EJP preference panel for plugger
 *
 * @see com.norridex.cumulus.modules.ejpregistries.EJPPreferencePanel
 * 
 *
 */

public abstract class DefaultEJPPreferencePanel implements EJPPreferencePanel
{
	protected EJP ejp;

	/**
	 * Constructs a default preference panel
	 *
	 * @param ejp EJP instance
	 */
	public DefaultEJPPreferencePanel(EJP ejp)
	{
		this.ejp = ejp;
	}

	/**
	 * Returns the EJP icon, if any
	 *
	 * @return Icon the ejp icon
	 */
	public Icon getIcon()
	{
		// Null means the panel shows no icon. Subclasses override this to supply one.
		return null;
	}

	/**
	 * Returns the EJP display name
	 *
	 * @return EJP display name
	 */
	public String getName()
	{
		// Delegates on every call, so a null ejp given to the constructor fails here rather than
		// at construction.
		return ejp.getName();
	}
}
