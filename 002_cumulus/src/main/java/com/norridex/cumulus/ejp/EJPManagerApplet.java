/*
 * Ties applet start and stop to EJP manager startup and shutdown, silently discarding any startup
 * failure.
 */
package com.norridex.cumulus.ejp;

import javax.swing.JApplet;

public class EJPManagerApplet extends JApplet
{
    @Override
    public void init() {}

    @Override
    public void start()
    {
        try
        {
            EJPManager.startup();
        }
        catch (Throwable t) {}
    }

    @Override
    public void stop()
    {
        EJPManager.shutdown();
    }
}
