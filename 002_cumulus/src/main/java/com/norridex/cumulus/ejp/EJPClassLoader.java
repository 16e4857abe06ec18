package com.norridex.cumulus.ejp;

import com.norridex.common.utils.log.Logging;
import com.norridex.cumulus.utils.Str;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.jar.Attributes;
import java.util.jar.Manifest;

import org.apache.log4j.Logger;

/**
 *
 * EJPClassLoader is responsible for EJP class access.
 * 
 *
 */

public class EJPClassLoader extends URLClassLoader
{
    private static Logger g_logger = Logging.getLogger(EJPManager.class);

    private URL m_ejpURL = null;
    private String m_mainClassName = null;

    public EJPClassLoader(URL ejpURL, ClassLoader parent) throws MalformedURLException
    {
        // Starts with an empty class path. The classes location is added only after the manifest
        // has been read.
        super(new URL[0], parent);

        m_ejpURL = ejpURL;
        try {
            // determine main class name from manifest and classes location
            URL classesURL;
            Manifest manifest;
            // A trailing slash marks an exploded EJP directory. File.toURL adds it for existing
            // directories. Such a directory keeps its manifest under META-INF and its classes
            // under classes/.
            if (ejpURL.toString().endsWith("/")) {
                // exploded EJP
                URL manifestURL = new URL(ejpURL, "META-INF/MANIFEST.MF");
                InputStream manifestStream = manifestURL.openStream();
                try {
                    manifest = new Manifest(manifestStream);
                } finally {
                    manifestStream.close();
                }
                classesURL = new URL(ejpURL, "classes/");
            } else {
                // EJP jar
                URL jarURL = new URL("jar", "", ejpURL + "!/");
                JarURLConnection uc = (JarURLConnection) jarURL.openConnection();
                manifest = uc.getManifest();
                classesURL = ejpURL;
            }
            Attributes attr = manifest != null ? manifest.getMainAttributes() : null;
            // The classes URL is added only here. Without main attributes, the loader has an empty
            // class path of its own.
            if (attr != null) {
                m_mainClassName = attr.getValue(Attributes.Name.MAIN_CLASS);
                
                if (g_logger.isDebugEnabled()) {
                    g_logger.debug("create class loader for " + ejpURL + " including " + classesURL);
                }

                // escape spaces in url
                String urlString = classesURL.toString();
                // Spaces are escaped so that the class path URL resolves when classes are looked
                // up.
                if (urlString.indexOf(' ') != -1) {
                    classesURL = new URL(Str.replace(urlString, " ", "%20"));
                }

                addURL(classesURL); // add EJP classes to the class loader
            }
        } catch (MalformedURLException e) {
            // A malformed URL or unreadable manifest is only printed. The loader is still built
            // with no main class, so createMainClass returns null.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public URL getEJPURL()
    {
        return m_ejpURL;
    }

    /**
     * Returns a class instance of EJP's main class, as defined in EJP's
     * MANIFEST.MF file
     *
     * @return a class instance, or null if the manifest declares no main class
     */
    public Class createMainClass() throws IOException, ClassNotFoundException,
                                          NoSuchMethodException, InvocationTargetException
    {
        // loadClass asks the parent first, so a same-named class in the global class loader wins
        // over the EJP's own.
        return m_mainClassName != null ? loadClass(m_mainClassName) : null;
    }
}
