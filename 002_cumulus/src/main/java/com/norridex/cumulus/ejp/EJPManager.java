package com.norridex.cumulus.ejp;

import com.norridex.common.utils.log.LogConfigFilter;
import com.norridex.common.utils.log.Logging;
import com.norridex.common.utils.ui.swing.theme.CantoTheme;
import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.utils.Str;

import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.Reader;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Logger;

public class EJPManager
{
    private static final Logger g_logger;
    public static final String EJP_DIRECTORY_PATH = "com.norridex.cumulus.ejp.directory.path";
    public static final String APP_HOME_PATH = "com.norridex.cumulus.application.home";
    public static final String APPDATA_HOME_PATH = "com.norridex.cumulus.appdata.home";
    public static final String LOGS_HOME_PATH = "com.norridex.cumulus.logs.home";

    // Array listing loaded plugins instances
    private ArrayList g_ejpList;

    private static EJPManager g_ejpManager; // only EJP manager instance per applet instance

    /**
     * The config filter must be installed before the first getLogger call, so that the
     * placeholders in the log configuration are already replaced.
     */
    static
    {
        Logging.setConfigFilter(new ConfigurationFilter());
        g_logger = Logging.getLogger(EJPManager.class);

        // The single instance is created eagerly, after the logger exists.
        g_ejpManager = new EJPManager();
    }
    private EJPManager()
    {
    }

    /**
     * Creates a class loader suitable for loading EJP classes and dependent libraries
     * 
     * @param dir
     * @param parent
     */
    private ClassLoader getGlobalClassLoader(File dir, ClassLoader parent)
    {
        File ejpLibDir = new File(dir, "lib");

        // Creates an empty URL array to recycle if an exception occurs
        ArrayList urls = new ArrayList(0);
        try
        {
            // First adds /classes/ directory to use unzipped class resources
            URL ejpClassesURL = new URL(dir.toURL(), "classes/");
            File ejpClassesDir = new File(ejpClassesURL.getPath());
            // The classes directory is added only if it exists, and before the jars.
            // URLClassLoader searches in that order, so loose classes take precedence over jar
            // contents.
            if (ejpClassesDir.exists() && ejpClassesDir.isDirectory())
                urls.add(ejpClassesURL);
            
            // Then adds all jar files found under lib this directory
            File[] jarFiles = ejpLibDir.listFiles(new FilenameFilter()
            {
                public boolean accept(File dir, String name)
                {
                    return name.toLowerCase().endsWith(".jar");
                }
            });
            // listFiles returns null when lib is missing or not a directory. In that case only the
            // classes directory is used.
            if (jarFiles != null)
            {
                for (int i = 0; i < jarFiles.length; i++)
                {
                    try {
                        if (g_logger.isDebugEnabled()) {
                            g_logger.debug("add " + jarFiles[i] + " to global class loader ");
                        }
                        URL url = jarFiles[i].toURL();
                        // escape spaces in url
                        String urlString = url.toString();
                        if (urlString.indexOf(' ') != -1) {
                            url = new URL(Str.replace(urlString, " ", "%20"));
                        }
    					urls.add(url);
                    }
                    catch (MalformedURLException e) {
                        // A jar whose URL cannot be built is skipped, and the remaining jars are
                        // still added.
                        g_logger.error("Error using file " + jarFiles[i], e);
                    }
				}
            }
        }
        catch (MalformedURLException e)
        {
            // On failure, the loader gets whatever URLs were collected so far, possibly none.
            g_logger.error("Error initializing global class loader", e);
        }
        // The parent is the enclosing directory's loader, so nested directories also see the
        // libraries of every outer directory.
        return new URLClassLoader((URL[]) urls.toArray(new URL[0]), parent);
    }

    /**
     * Wraps a plugin file or directory into URL-based class loader
     *
     * @param ejp the ejp file or directory pointing to a ejp file or directory
     */
    private void loadEJP(File ejp, ClassLoader ejpGlobalClassLoader)
    {
        try {
            if (g_logger.isDebugEnabled()) {
                g_logger.debug("trying to load EJP " + ejp);
            }

            EJPWrapper ejpWrapper = new EJPWrapper();
            ejpWrapper.load(ejp.toURL(), ejpGlobalClassLoader);
            // Added only after load succeeded. A failing EJP is logged and never appears in the
            // list.
            g_ejpList.add(ejpWrapper);
        }
        // Logs errors & continues instead of breaking and aborting execution of EJP's Cumulus is trying to load
        catch (Throwable t)
        {
            g_logger.error("Error loading " + ejp, t);
        }
    }

    /**
     * Loads EJPs found at root of specified directory. Sub-directories are
     * browsed recursively
     *
     * @param ejpDir the directory to browse to
     */
    private void loadEJPs(File ejpDir, ClassLoader ejpGlobalClassLoader)
    {
        File[] files = ejpDir.listFiles();
        if (files != null)
        {
            for (int i = 0; i < files.length; i++)
            {
                String sLowerName = files[i].getName().toLowerCase();
                // The .ejp name is tested before the directory test. An exploded directory named
                // like "x.ejp" is therefore loaded as one EJP rather than scanned.
                if (sLowerName.endsWith(".ejp"))
                {
                    // EJP found
                    loadEJP(files[i], ejpGlobalClassLoader);
                }
                else if (files[i].isDirectory() && !sLowerName.equals("lib"))
                {
                    // Non-lib directory found, provides its own class and library resources for EJP
                    loadEJPs(files[i], getGlobalClassLoader(files[i], ejpGlobalClassLoader));
                }
            }
        }
    }

    /**
     * Initializes loaded EJPs by calling EJP initialize() method
     * once all EJPs have been loaded and located
     */
    private void initEJPs()
    {
        // Iterator allows removing EJPs that fail to initialize while looping
        Iterator iterator = g_ejpList.iterator();
        while (iterator.hasNext())
        {
            EJPWrapper ejpWrapper = (EJPWrapper) iterator.next();
            try
            {
                // The wrapper itself is the EJP's context.
                ejpWrapper.getEJP().initialize(ejpWrapper);
            }
            // Logs errors & continues instead of breaking and aborting execution of other EJP
            catch (Throwable t)
            {
                g_logger.error("Error initializing EJP " + ejpWrapper.getLocation(), t);
                // An EJP that fails to initialize is dropped, so it is never closed or found by ID
                // or name.
                iterator.remove();
            }
        }
    }

    /**
     * Closes all loaded EJP instances, looping backwards
     */
    private void closeEJPs()
    {
        // Closes in reverse list order, so EJPs loaded later close before those they may depend
        // on.
        for (int i = g_ejpList.size() - 1; i >= 0; i--)
        {
            EJPWrapper ejpWrapper = (EJPWrapper) g_ejpList.get(i);
            try
            {
                ejpWrapper.getEJP().close();
            }
            // Logs errors & continues instead of breaking and aborting execution of other EJP
            catch (Throwable t)
            {
                g_logger.error("Error closing EJP " + ejpWrapper.getLocation(), t);
            }
        }
    }

    public void start(File baseDir)
    {
        // Must run before call or any lookup, since those iterate this list. Each start discards
        // the previous list.
        g_ejpList = new ArrayList();
        loadEJPs(baseDir, getGlobalClassLoader(baseDir, getClass().getClassLoader()));
        // All EJPs are loaded before any is initialized, so initialize can look up others through
        // getEJPByID.
        initEJPs();
    }

    public void stop()
    {
        closeEJPs();
        g_ejpList.clear();

        // Runs after every EJP is closed, mirroring CumulusStart running before they are loaded.
        Cumulus.CumulusStop();
    }

    public String call(String ejpIDorName, String message) throws Throwable
    {
        // ID is matched before name. Null is returned when neither matches.
        EJPWrapper wrapper = getEJPWrapperByID(ejpIDorName);
        if (wrapper == null)
            wrapper = getEJPWrapperByName(ejpIDorName);
        if (wrapper == null)
            return null;

        try
        {
            return wrapper.getEJP().executeScriptingCommand(message);
        } catch (Throwable t) {
            if (g_logger != null) {
                g_logger.error("Error calling EJP " + wrapper.getLocation(), t);
            }

            // Logged, then rethrown unchanged to the caller.
            throw t;
        }
    }

    /**
     * Returns ejp manager instance
     *
     * @return the ejp manager
     */
    public static EJPManager getInstance()
    {
        return g_ejpManager;
    }

    /**
     * Get EJPWrapper instance given an id
     *
     * @param id the ejp id to lookup for
     */
    public EJPWrapper getEJPWrapperByID(String id)
    {
        EJPWrapper result = null;
        if (id != null)
        {
            Iterator iterator = g_ejpList.iterator();
            // The first match wins, so later EJPs with a duplicate ID are never returned.
            while(iterator.hasNext() && (result == null))
            {
                EJPWrapper wrapper = (EJPWrapper) iterator.next();
                try {
                    // An exception from getID counts as no match.
                    if (id.equals(wrapper.getEJP().getID())) {
                        result = wrapper;
                    }
                }
                catch (Throwable t)
                {
                    // Swallow the exception & continue looking
                }
            }
        }
        // A null id also logs this warning.
        if ((g_logger != null) && (result == null)) {
            g_logger.warn("EJP id " + id + " not found");
        }
        return result;
    }
    /**
     * Get EJPWrapper instance given a name
     *
     * @param name the name to lookup for
     */
    public EJPWrapper getEJPWrapperByName(String name)
    {
        EJPWrapper result = null;
        if (name != null)
        {
            Iterator iterator = g_ejpList.iterator();
            while (iterator.hasNext() && result == null)
            {
                EJPWrapper wrapper = (EJPWrapper) iterator.next();
                try
                {
                    if (name.equals(wrapper.getEJP().getName()))
                        result = wrapper;
                }
                catch (Throwable t)
                {
                    // Swallow the exception & continue looking
                }
            }
        }
        if (g_logger != null && result == null)
            g_logger.warn("EJP \"" + name + "\" not found");
        return result;
    }

    public static void startup() throws Throwable
    {
        CantoTheme.installUISpecials();

        try
        {
            Cumulus.CumulusStart();

            // The property must be set, since new File(null) throws NullPointerException.
            String sEJPDirectoryPath = System.getProperty(EJPManager.EJP_DIRECTORY_PATH);
            g_ejpManager.start(new File(sEJPDirectoryPath)); // wraps; then inits EJPs
        } finally {
            // Runs even if startup throws, before the exception propagates.
            setInited1();
        }
    }

    public static void shutdown()
    {
        getInstance().stop();
    }

    /**
     * Calls an EJP given its id or name, passing it a scripting message
     *
     * @param ejpIDorName the ejp id or name
     * @param message
     * @return the return message (if any)
     *
     * @see com.norridex.cumulus.ejp.EJP
     */
    public static String callEJP(String ejpIDorName, String message) throws Throwable
    {
        return getInstance().call(ejpIDorName, message);
    }

    private static native void setInited1();

    private static class ConfigurationFilter implements LogConfigFilter
    {
        public Reader filterConfiguration(Reader in)
        {
            // An unset property is appended as the text "null".
            String[][] placeholder = new String[][] {
                {"${APPLICATION_HOME}", System.getProperty(APP_HOME_PATH)},
                {"${APPDATA_HOME}", System.getProperty(APPDATA_HOME_PATH)},
                {"${LOGS_HOME}", System.getProperty(LOGS_HOME_PATH)}
            };

            try
            {
                BufferedReader r = new BufferedReader(in);
                String s;
                StringBuffer b = new StringBuffer();
 
                while((s = r.readLine()) != null)
                {
                    int startPos = 0;
                    int bestPos;
                    // Each pass replaces the earliest placeholder at or after startPos. For
                    // example, "${LOGS_HOME}/a.log" with LOGS_HOME "/logs" becomes "/logs/a.log".
                    do
                    {
                        bestPos = -1;
                        int bestIndex = 0;
 
                        for (int i = 0; i < placeholder.length; i++)
                        {
                            int pos = s.indexOf(placeholder[i][0], startPos);
                            if ((pos != -1) && ((pos < bestPos) || (bestPos == -1)))
                            {
                                bestPos = pos;
                                bestIndex = i;
                            }
                        }
                        if (bestPos != -1)
                        {
                            b.append(s.substring(startPos, bestPos));
                            b.append(placeholder[bestIndex][1]);
                            // Skips past the placeholder, so inserted values are never rescanned
                            // for further placeholders.
                            startPos = bestPos + placeholder[bestIndex][0].length();
                        }
                    }
                    while (bestPos != -1);
                    // Every line ends with "\n" whatever its original terminator.
                    b.append(s.substring(startPos)).append("\n");
                }

                return new StringReader(b.toString());

            } catch (Exception e )
            {
                e.printStackTrace();
                System.err.println("Error reading log configuration" + e.getMessage());
            }

            // On error the configuration is returned unfiltered.
            return in;
        }
    }
}
