package com.norridex.cumulus.ejp;

/**
 * Simple and self-sufficient jar-based plugin interface
 *
 * @see com.norridex.cumulus.ejp.AbstractEJP
 * @see com.norridex.cumulus.ejp.EJPContext
 * @see com.norridex.cumulus.ejp.EJPManager
 *
 */
public interface EJP
{
    /**
     * Called when plugger is instantiated
     *
     * @param context the ejp context
     */
    public void initialize(EJPContext context);

    /**
     * Called when plugger is terminated
     */
    public void close();

    /**
     * Returns a unique ID identifying this EJP instance. If a plugin is loaded
     * more than once, it should be up to the EJP author to ensure that IDs are
     * different and meaningful
     *
     * @return the id string
     */
    public String getID();

    /**
     * Returns current EJP display name
     *
     * @return ejp display name
     */
    public String getName();

    /**
     * Executes scripting command, if any
     *
     * @param command command to execute
     * @return command result, if any
     */
    public String executeScriptingCommand(String command);
}
