package com.norridex.common.utils.log;

import com.norridex.common.utils.exceptions.ConfigurationException;
import com.norridex.common.utils.io.FileWatcher;
import com.norridex.common.utils.obj.Str;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.net.URL;
import java.util.Enumeration;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.helpers.NullEnumeration;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * Entry point for log4j loggers; the first getLogger call configures log4j unless some appender is
 * already attached.
 */
public class Logging {

    /**
     * Set on the first getLogger call, after any configuration step has run; non-null is what
     * isConfigured reports.
     */
    static Logger logger = null;

    // optional filter applied to the config file before it is parsed
    private static LogConfigFilter configFilter = null;

    /**
     * Treats log4j as configured if the root logger or any existing logger has an appender; log4j
     * returns a NullEnumeration when there are none.
     */
    private static boolean isLog4jConfigured() {
        // we will assume that it is configured if it has any appender
        Enumeration en = Logger.getRoot().getAllAppenders();
        if ((en != null) && !(en instanceof NullEnumeration)) {
            return true;
        }

        // A configuration may attach appenders only to named loggers, so an empty root logger
        // alone does not mean unconfigured.
        Enumeration loggers = LogManager.getCurrentLoggers();
        while (loggers.hasMoreElements()) {
            Logger c = (Logger) loggers.nextElement();
            if (!(c.getAllAppenders() instanceof NullEnumeration)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the log4j logger for the given category, configuring log4j on first use
     * if it has no appenders yet.
     */
    public static synchronized Logger getLogger(String categoryName) {

        // This check runs only once. Later calls skip configuration even if appenders are removed
        // afterwards.
        if (logger == null) {
            if (!isLog4jConfigured()) {
                configureLog4j();
            }
            // Assigned only after configuring, so configuration errors during this first call go
            // to stderr rather than to this logger.
            logger = Logger.getLogger(Logging.class.getName());
        }

        return Logger.getLogger(categoryName);
    }

    public static boolean isConfigured() {
        return (logger != null);
    }

    public static Logger getLogger(Class clazz) {
        return getLogger(clazz.getName());
    }

    /**
     * This method configures the log4j logging system using an XML configuration
     * file. The name of the file is determined using the "com.norridex.log4j.configuration"
     * system property. If this property is not supplied, the method will look for a
     * log4j.xml file in the class path, then in the current directory.
     * If it cannot be found there either, it will look for one in the parent directory
     * of the class path root.
     * If the file is nowhere to be found, a message and an exception stack trace are
     * printed but the application isn't exited.
     */
    public static void configureLog4j() {

        String log4jConfig = System.getProperty("com.norridex.log4j.configuration");

        // If the property names a path that is not an existing file, nothing is configured and the
        // other locations are not tried.
        if (!Str.isEmpty(log4jConfig)) {
            File f = new File(log4jConfig);
            if (f.exists() && f.isFile()) {
                configureLog4j(f);
            }
        } else {
            URL urlConfig = Logging.class.getResource("/log4j.xml");
            if (urlConfig != null) {
                // A class path resource is read by URL, so no file watcher is started and the
                // config filter is not applied.
                DOMConfigurator.configure(urlConfig);
            } else {
                File f = new File("log4j.xml");
                if (f.exists()) {
                    configureLog4j(f);
                } else {
                    File workDir;
                    URL url = Logging.class.getResource("/");
                    if (url == null) {
                        workDir = new File(".");
                    } else {
                        // The parent of the class path root, e.g. "/app/classes" gives "/app".
                        File classes;
                        try {
                            classes = new File(url.toURI());
                        } catch (Exception e) {
                            classes = new File(url.getFile());
                        }
                        workDir = classes.getParentFile();
                    }
                    File conffile = new File(workDir, "log4j.xml");
                    String filename = conffile.getAbsolutePath();
                    if (!conffile.exists()) {
                        System.out.println("FATAL: log4j config file not found @ " + filename);
                        new ConfigurationException().printStackTrace();
                    } else {
                        configureLog4j(conffile);
                    }
                }
            }
        }
    }

    /**
     * Each call starts another watcher on the file after the first load.
     */
    private static void configureLog4j(File f) {
        reconfigureLog4j(f);
        ConfigFileWatcher watcher = new ConfigFileWatcher(f);
        watcher.start();
    }

    private static void reconfigureLog4j(File f) {
        Reader raw = null;
        Reader in = null;
        try {
            raw = new FileReader(f);
            in = raw;
            // The filter wraps the raw reader, so it sees the XML text before log4j parses it. It
            // may return a new reader, so the raw reader is closed on its own below.
            if (configFilter != null) {
                in = configFilter.filterConfiguration(in);
            }
            DOMConfigurator conf = new DOMConfigurator();
            conf.doConfigure(in, LogManager.getLoggerRepository());
        } catch (FileNotFoundException e) {
            if (logger != null) {
                logger.fatal("Unable to read file " + f.getAbsolutePath(), e);
            } else {
                e.printStackTrace();
            }
        } finally {
            for (Reader reader : new Reader[] { in, raw }) {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        // nothing more to do if closing fails
                    }
                }
            }
        }
    }

    private static class ConfigFileWatcher extends FileWatcher {

        public ConfigFileWatcher(File f) {
            super(f);
        }

        @Override
        protected void onFileChange() {
            // Re-reads with the current filter, so a filter set after startup applies from the
            // next file change.
            Logging.reconfigureLog4j(file);
        }
    }

    public static void setConfigFilter(LogConfigFilter filter) {
        configFilter = filter;
    }
}
