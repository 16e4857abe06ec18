package com.norridex.cumulus.ejp;

import java.io.File;
import java.net.URL;

/**
 * Implemented by EJPWrapper, which passes itself to each EJP's initialize.
 */
public interface EJPContext
{
    /**
     * Returns EJP instance given an EJP ID
     *
     * @return EJP
     *
     */
    public abstract EJP getEJPByID(String ID);

    /**
     * Returns an "ejp" directory under DATA folder reserved for this EJP
     *
     * @return File
     */
    public File getDataFolder();

    /**
     * Returns root URL of current EJP
     *
     * @return URL
     */
    public URL getLocation();
}
