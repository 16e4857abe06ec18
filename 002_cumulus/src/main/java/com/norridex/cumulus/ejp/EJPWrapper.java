/*
 * Holds one loaded EJP and acts as the context passed to its initialize. load builds a class
 * loader for the EJP over the given global loader and instantiates its manifest main class.
 * getEJP, getLocation and getDataFolder rely on that instance, so load must succeed first. Lookups
 * of other EJPs go through the manager singleton.
 */
package com.norridex.cumulus.ejp;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.URL;

/**
 * Wrapper that encapsulates an EJP and its classloader instance.
 *
 */
public class EJPWrapper implements EJPContext
{
    private EJP m_ejp;
    private File m_dataFolder = null;

    public void load(URL ejpURL, ClassLoader ejpGlobalClassLoader)
    throws NoSuchMethodException, ClassNotFoundException,
           IOException, InvocationTargetException, IllegalAccessException, InstantiationException
    {
        EJPClassLoader ejpClassLoader = new EJPClassLoader(ejpURL, ejpGlobalClassLoader);
        Class ejpMainClass = ejpClassLoader.createMainClass();
        // Requires an accessible no-argument constructor; if the manifest names no main class, the
        // null class makes this line throw.
        m_ejp = (EJP) ejpMainClass.newInstance();
    }

    public EJP getEJP()
    {
        return m_ejp;
    }

    public EJP getEJPByID(String ID)
    {
        EJPWrapper wrapper = EJPManager.getInstance().getEJPWrapperByID(ID);
        return wrapper != null ? wrapper.getEJP() : null;
    }

    public URL getLocation()
    {
        EJPClassLoader ejpClassLoader = (EJPClassLoader) m_ejp.getClass().getClassLoader();
        return ejpClassLoader.getEJPURL();
    }

    /**
     * Synchronized so that concurrent first calls create and cache a single File; later calls
     * return the cached one.
     */
    public synchronized File getDataFolder()
    {
        if (m_dataFolder == null)
        {
            File ejpDataHome = new File(System.getProperty(EJPManager.APPDATA_HOME_PATH), "ejp");
            if (!ejpDataHome.exists())
                ejpDataHome.mkdirs();

            String path = getLocation().getPath();
            // Named after the last URL path segment, e.g. ".../Foo.ejp" or the exploded folder
            // ".../Foo.ejp/" gives "ejp/Foo.ejp". EJPs with equal file names share a folder.
            m_dataFolder = new File(ejpDataHome, path.substring(path.lastIndexOf('/', path.length() - 2) + 1));
            if (!m_dataFolder.exists())
                m_dataFolder.mkdirs();
        }

        return m_dataFolder;
    }
}
