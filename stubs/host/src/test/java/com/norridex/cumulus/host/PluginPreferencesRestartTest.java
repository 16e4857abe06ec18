package com.norridex.cumulus.host;

import static org.junit.Assert.assertEquals;

import com.norridex.cumulus.Cumulus;
import com.norridex.cumulus.CumulusSession;
import com.norridex.cumulus.modules.RegistryManager;
import com.norridex.cumulus.modules.ejpregistries.general.GeneralEJPRegistry;
import com.norridex.cumulus.utils.JPack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A plug-in's preferences, set through the general EJP registry, are read back after the host
 * restarts: each step runs in its own JVM on a copy of the sample server data.
 */
public class PluginPreferencesRestartTest {

    private static final String EJP_ID = "ejptest.plugin";
    private static final int KEY = JPack.buildKey("Test");

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void preferencesSetThroughTheRegistryAreReadAfterARestart() throws Exception {
        HostSetup setup = new HostSetup(tmp.newFolder("target"), tmp.newFolder("run"));
        File data = setup.prepareData(new File("../data"));

        assertEquals("set", host(data, "set"));
        assertEquals("user=mine shared=ours pack=mine", host(data, "get"));
    }

    /** Runs {@link #main} as a host process on the data folder; returns what it printed. */
    private static String host(File data, String step) throws Exception {
        String java = new File(System.getProperty("java.home"), "bin/java").getPath();
        Process process = new ProcessBuilder(Arrays.asList(java, "-cp", System.getProperty("java.class.path"),
                "-D" + HostSetup.SERVER_DATA + "=" + data.getAbsolutePath(),
                PluginPreferencesRestartTest.class.getName(), step)).redirectErrorStream(true).start();
        InputStream in = process.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            out.write(buffer, 0, n);
        }
        assertEquals(out.toString(), 0, process.waitFor());
        String[] lines = out.toString().trim().split("\n");
        return lines[lines.length - 1].trim();
    }

    /** One host run: "set" stores the plug-in's user and shared preferences, "get" prints them. */
    public static void main(String[] args) throws Exception {
        Cumulus.CumulusStart();
        CumulusSession session = HostSetup.openServer().getCumulusSession();
        GeneralEJPRegistry registry = RegistryManager.getInstance().getGeneralEJPRegistry();
        if ("set".equals(args[0])) {
            registry.setPreferences(session, EJP_ID, pack("mine"));
            registry.setSharedPreferences(session, EJP_ID, pack("ours"));
            System.out.println("set");
        } else {
            System.out.println("user=" + registry.getPreferencesAsJPack(session, EJP_ID).getString(KEY)
                    + " shared=" + registry.getSharedPreferences(session, EJP_ID).getString(KEY)
                    + " pack=" + new JPack(registry.getPreferences(session, EJP_ID).getData()).getString(KEY));
        }
        Cumulus.CumulusStop();
        System.exit(0);
    }

    private static JPack pack(String value) {
        JPack pack = JPack.newRecordPack();
        pack.putString(KEY, value);
        return pack;
    }
}
