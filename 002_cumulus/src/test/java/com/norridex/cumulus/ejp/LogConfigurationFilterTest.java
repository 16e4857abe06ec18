/*
 * Writes a log4j XML configuration with three file appenders whose paths use the three home-folder
 * placeholders, and sets the three home properties to fresh folders. It points the configuration
 * property at that file, logs one line, and expects the line in a file inside each folder. The
 * configuration property's previous value is kept and restored after the test.
 */
package com.norridex.cumulus.ejp;

import static org.junit.Assert.assertTrue;

import com.norridex.common.utils.log.Logging;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The manager's log configuration filter, as the host uses it: Logging reads the file named by
 * com.norridex.log4j.configuration, and ${APPLICATION_HOME}, ${APPDATA_HOME} and ${LOGS_HOME}
 * become the manager's home folders.
 */
public class LogConfigurationFilterTest {

    private static final String CONFIGURATION = "com.norridex.log4j.configuration";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * The field is initialised when JUnit creates the test instance, before the test changes the
     * property.
     */
    private final String oldConfiguration = System.getProperty(CONFIGURATION);

    @After
    public void restore() {
        // The property is cleared rather than set back, because System.setProperty rejects a null
        // value.
        if (oldConfiguration == null) {
            System.clearProperty(CONFIGURATION);
        } else {
            System.setProperty(CONFIGURATION, oldConfiguration);
        }
    }

    @Test
    public void placeholdersBecomeTheHomeFolders() throws Exception {
        File app = tmp.newFolder("app");
        File appdata = tmp.newFolder("appdata");
        File logs = tmp.newFolder("logs");
        System.setProperty(EJPManager.APP_HOME_PATH, app.getPath());
        System.setProperty(EJPManager.APPDATA_HOME_PATH, appdata.getPath());
        System.setProperty(EJPManager.LOGS_HOME_PATH, logs.getPath());

        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE log4j:configuration SYSTEM \"log4j.dtd\">\n"
                + "<log4j:configuration xmlns:log4j=\"http://jakarta.apache.org/log4j/\">\n");
        // Appender fi gets file i; the logger's references f0, f1 and f2 rely on these names.
        String[] files = {"${APPLICATION_HOME}/a.log", "${APPDATA_HOME}/b.log", "${LOGS_HOME}/c.log"};
        for (int i = 0; i < files.length; i++) {
            xml.append("<appender name=\"f").append(i).append("\" class=\"org.apache.log4j.FileAppender\">")
                    .append("<param name=\"File\" value=\"").append(files[i]).append("\"/>")
                    .append("<layout class=\"org.apache.log4j.PatternLayout\"><param name=\"ConversionPattern\" value=\"%m%n\"/></layout>")
                    .append("</appender>\n");
        }
        // With additivity false, the line goes only to these three appenders and not to the root
        // logger's.
        xml.append("<logger name=\"ejptest.placeholders\" additivity=\"false\"><level value=\"INFO\"/>"
                + "<appender-ref ref=\"f0\"/><appender-ref ref=\"f1\"/><appender-ref ref=\"f2\"/></logger>\n"
                + "</log4j:configuration>\n");
        File config = tmp.newFile("log4j.xml");
        // The bytes are UTF-8, matching the encoding declared in the XML header.
        Files.write(config.toPath(), xml.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty(CONFIGURATION, config.getPath());

        EJPManager.getInstance(); // installs the filter
        // The configuration is read only after the manager is created, so the placeholders are
        // replaced when the file is read.
        Logging.configureLog4j();
        // INFO passes the logger's INFO level.
        Logging.getLogger("ejptest.placeholders").info("hello placeholders");

        // Each file can only exist inside its folder if its placeholder was replaced by that
        // folder's path.
        for (File f : new File[] {new File(app, "a.log"), new File(appdata, "b.log"), new File(logs, "c.log")}) {
            assertTrue(f + " exists", f.isFile());
            assertTrue(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8).contains("hello placeholders"));
        }
    }
}
