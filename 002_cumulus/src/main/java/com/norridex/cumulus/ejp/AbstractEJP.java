package com.norridex.cumulus.ejp;

/**
 *
 * Abstract base class that implements some methods of EJP interface to have
 * fewer to implement by plugger implementer
 *
 * @see com.norridex.cumulus.ejp.EJPManager
 *
 */
public abstract class AbstractEJP implements EJP {
	/**
	 * EJPContext is an interface pluggers can use to access manager information
	 *
	 */
	protected EJPContext context = null;

	/**
	 * Called when plugger is initialized by EJP manager
	 *
	 * @param context the ejp context
	 */
	public void initialize(EJPContext context) {
		// Until the manager calls this, context is null. Subclasses that override it must call
		// super to keep it set.
		this.context = context;
	}

	/**
	 * Called when plugger is closed by EJP manager
	 */
	public void close() {
		// no-op default impl; subclasses may override
	}

	/**
	 * Returns a unique ID identifying this EJP instance.  If a
	 * plugin is loaded more than once, it should be up to the EJP author to
	 * ensure that IDs are different and meaningful
	 *
	 * @return the id string
	 */
	public String getID() {
		// super here is Object, so the ID stays the class name and identity hash code even if a
		// subclass overrides toString. Distinct instances usually differ, but the value changes
		// between runs.
		return super.toString();
	}

	/**
	 * Returns current EJP display name
	 *
	 * @return ejp display name
	 */
	public abstract String getName();

	/**
	 * Executes scripting command, if any
	 *
	 * @param command command to execute
	 * @return command result, if any
	 */
	public String executeScriptingCommand(String command) {
		// no-op default impl; subclasses may override
		return null;
	}

}
