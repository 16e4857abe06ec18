// Stand-in of the host program (the host cannot be had): its folders, system properties, log
// configuration and server connection.
package com.norridex.cumulus.host;

import com.norridex.cumulus.Catalog;
import com.norridex.cumulus.Server;
import com.norridex.cumulus.ejp.EJPManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

/**
 * What the host does before its window opens: it finds its folders, copies the server data to a
 * working folder, sets the system properties the plug-in manager reads, writes the log
 * configuration and logs in to the server.
 */
public final class HostSetup {

    /** The system property naming the server's data folder (read by the API stand-in). */
    public static final String SERVER_DATA = "com.norridex.cumulus.server.data";
    /** The system property naming the log configuration file (read by 001's Logging). */
    public static final String LOG_CONFIGURATION = "com.norridex.log4j.configuration";

    private final File targetDir;
    private final File runDir;

    /** @param runDir the working folder (data copy, homes, log configuration) */
    public HostSetup(File targetDir, File runDir) {
        this.targetDir = targetDir;
        this.runDir = runDir;
    }

    /** The setup of the host built in stubs/host/target: run folder target/run, EJP folder target/ejp. */
    public static HostSetup fromClassPath() {
        File target = locateTargetDir();
        return new HostSetup(target, new File(target, "run"));
    }

    /** stubs/host/target, found from where this class was loaded (target/classes). */
    static File locateTargetDir() {
        try {
            File classes = new File(HostSetup.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            return classes.getAbsoluteFile().getParentFile();
        } catch (URISyntaxException e) {
            throw new IllegalStateException("cannot locate the host's class folder", e);
        }
    }

    public File getDataDir() {
        return new File(runDir, "data");
    }

    /**
     * Copies the server data folder to the working folder on the first start, so the tracked
     * sample stays clean; later starts reuse the copy (delete the run folder to start afresh).
     */
    public File prepareData(File sourceData) throws IOException {
        File data = getDataDir();
        if (!data.isDirectory()) {
            if (sourceData == null || !sourceData.isDirectory()) {
                throw new IOException("no server data folder: " + sourceData);
            }
            copyTree(sourceData.toPath(), data.toPath());
        }
        return data;
    }

    /**
     * Sets the properties of the server data folder and of the plug-in manager (EJP folder,
     * application, appdata and logs homes) unless they are set already, creates the folders and
     * writes the log configuration. Must run before anything asks 001's Logging for a logger.
     */
    public void setSystemProperties() throws IOException {
        setIfAbsent(SERVER_DATA, getDataDir());
        setIfAbsent(EJPManager.EJP_DIRECTORY_PATH, new File(targetDir, "ejp"));
        setIfAbsent(EJPManager.APP_HOME_PATH, runDir);
        setIfAbsent(EJPManager.APPDATA_HOME_PATH, new File(runDir, "appdata"));
        setIfAbsent(EJPManager.LOGS_HOME_PATH, new File(runDir, "logs"));
        for (String key : new String[] {EJPManager.APP_HOME_PATH, EJPManager.APPDATA_HOME_PATH, EJPManager.LOGS_HOME_PATH}) {
            new File(System.getProperty(key)).mkdirs();
        }
        if (System.getProperty(LOG_CONFIGURATION) == null) {
            File config = new File(runDir, "log4j.xml");
            writeLogConfiguration(config);
            System.setProperty(LOG_CONFIGURATION, config.getAbsolutePath());
        }
    }

    private static void setIfAbsent(String key, File value) {
        if (System.getProperty(key) == null) {
            System.setProperty(key, value.getAbsolutePath());
        }
    }

    /**
     * Writes a log4j configuration with the placeholders the plug-in manager's filter replaces:
     * the console and ${LOGS_HOME}/host.log; the manager's loading steps at DEBUG.
     */
    public static void writeLogConfiguration(File file) throws IOException {
        file.getParentFile().mkdirs();
        String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE log4j:configuration SYSTEM \"log4j.dtd\">\n"
                + "<!-- written by the host stand-in; ${...} are replaced when the configuration is read -->\n"
                + "<!-- application home: ${APPLICATION_HOME}; appdata home: ${APPDATA_HOME} -->\n"
                + "<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">\n"
                + "  <appender name=\"console\" class=\"org.apache.log4j.ConsoleAppender\">\n"
                + "    <layout class=\"org.apache.log4j.PatternLayout\">\n"
                + "      <param name=\"ConversionPattern\" value=\"%d{HH:mm:ss} %-5p %c{1} - %m%n\"/>\n"
                + "    </layout>\n"
                + "  </appender>\n"
                + "  <appender name=\"file\" class=\"org.apache.log4j.FileAppender\">\n"
                + "    <param name=\"File\" value=\"${LOGS_HOME}/host.log\"/>\n"
                + "    <layout class=\"org.apache.log4j.PatternLayout\">\n"
                + "      <param name=\"ConversionPattern\" value=\"%d %-5p [%t] %c - %m%n\"/>\n"
                + "    </layout>\n"
                + "  </appender>\n"
                + "  <logger name=\"com.norridex.cumulus.ejp.EJPManager\"><level value=\"DEBUG\"/></logger>\n"
                + "  <logger name=\"com.norridex.cumulus.host\"><level value=\"INFO\"/></logger>\n"
                + "  <root>\n"
                + "    <level value=\"INFO\"/>\n"
                + "    <appender-ref ref=\"console\"/>\n"
                + "    <appender-ref ref=\"file\"/>\n"
                + "  </root>\n"
                + "</log4j:configuration>\n";
        Writer out = new OutputStreamWriter(Files.newOutputStream(file.toPath()), StandardCharsets.UTF_8);
        try {
            out.write(xml);
        } finally {
            out.close();
        }
    }

    /**
     * Logs in to the server of the data folder named by {@link #SERVER_DATA}, as the first user
     * (by login name) its server.properties lists.
     */
    public static Server openServer() throws IOException {
        File data = new File(System.getProperty(SERVER_DATA));
        Properties props = new Properties();
        InputStream in = new FileInputStream(new File(data, "server.properties"));
        try {
            props.load(in);
        } finally {
            in.close();
        }
        TreeSet<String> logins = new TreeSet<String>();
        for (String key : props.stringPropertyNames()) {
            if (key.startsWith("user.")) {
                logins.add(key.substring("user.".length()));
            }
        }
        if (logins.isEmpty()) {
            throw new IOException("server.properties lists no user");
        }
        String login = logins.first();
        return Server.openConnection(false, props.getProperty("name", "localhost"), login,
                props.getProperty("user." + login));
    }

    /** The name of the record view set the host's window shows its records with. */
    public static String getRecordViewSet() throws IOException {
        Properties props = new Properties();
        InputStream in = new FileInputStream(new File(System.getProperty(SERVER_DATA), "server.properties"));
        try {
            props.load(in);
        } finally {
            in.close();
        }
        return props.getProperty("recordViewSet", "Standard");
    }

    /** Opens every catalog of the server, by ascending ID. */
    public static List<Catalog> openCatalogs(Server server) {
        List<Catalog> catalogs = new ArrayList<Catalog>();
        for (Integer id : new TreeSet<Integer>(server.getCatalogIDs(false, false))) {
            catalogs.add(server.openCatalog(id));
        }
        return catalogs;
    }

    private static void copyTree(final Path from, final Path to) throws IOException {
        Files.walkFileTree(from, new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) throws IOException {
                Files.createDirectories(to.resolve(from.relativize(dir).toString()));
                return FileVisitResult.CONTINUE;
            }

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.copy(file, to.resolve(from.relativize(file).toString()), StandardCopyOption.REPLACE_EXISTING);
                return FileVisitResult.CONTINUE;
            }
        });
    }
}
