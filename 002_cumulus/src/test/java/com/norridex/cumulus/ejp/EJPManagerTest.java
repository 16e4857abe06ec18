package com.norridex.cumulus.ejp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The plug-in manager as the host runs it (EJPManagerApplet init, start and stop, EJPManager.callEJP)
 * over an EJP folder holding an .ejp jar, two exploded .ejp folders (one using the folder's lib/ jar
 * and classes/), an EJP whose initialize throws, and a sub-folder with another EJP.
 */
public class EJPManagerTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static File work;
    private static File ejpFolder;
    private EJPManagerApplet applet;

    @BeforeClass
    public static void buildEJPFolder() throws Exception {
        work = tmp.newFolder("work");
        ejpFolder = tmp.newFolder("ejp");
        // the folder's shared class path: lib/shared.jar and classes/
        TestEJPs.jar(new File(ejpFolder, "lib/shared.jar"), TestEJPs.compile(new File(work, "helper"), new String[][] {
                {"ejptest.shared.Helper", "package ejptest.shared; public class Helper { public static String greet() { return \"helped\"; } }"}}), null);
        TestEJPs.copy(TestEJPs.compile(new File(work, "note"), new String[][] {
                {"ejptest.shared.Note", "package ejptest.shared; public class Note { public static String text() { return \"noted\"; } }"}}),
                new File(ejpFolder, "classes"));

        TestEJPs.jar(new File(ejpFolder, "alpha.ejp"), compileEJP("Alpha", "alpha", false, "\"alpha\""), "ejptest.Alpha");
        TestEJPs.jar(new File(ejpFolder, "broken.ejp"), compileEJP("Broken", "broken", true, "\"broken\""), "ejptest.Broken");
        TestEJPs.exploded(new File(ejpFolder, "beta.ejp"), compileEJP("Beta", "beta", false,
                "ejptest.shared.Helper.greet() + \"+\" + ejptest.shared.Note.text()",
                new File(ejpFolder, "lib/shared.jar"), new File(ejpFolder, "classes")), "ejptest.Beta");
        TestEJPs.exploded(new File(ejpFolder, "delta.ejp"), compileEJP("Delta", "delta", false, "\"delta\""), "ejptest.Delta");
        // in a sub-folder; its ID is Beta's name
        TestEJPs.jar(new File(ejpFolder, "more/gamma.ejp"), compileEJP("Gamma", "Beta", false, "\"gamma\""), "ejptest.Gamma");
    }

    /** Compiles one EJP main class (named by its class name) into its own folder. */
    private static File compileEJP(String name, String id, boolean failInit, String answer, File... classPath)
            throws Exception {
        return TestEJPs.compile(new File(work, name), new String[][] {{"ejptest." + name,
                TestEJPs.ejpSource(name, id, name, failInit, answer)}}, classPath);
    }

    @Before
    public void startAsTheHostDoes() throws Exception {
        System.setProperty(EJPManager.EJP_DIRECTORY_PATH, ejpFolder.getPath());
        System.setProperty(EJPManager.APPDATA_HOME_PATH, new File(tmp.getRoot(), "appdata").getPath());
        System.setProperty(TestEJPs.EVENTS, "");
        applet = new EJPManagerApplet();
        applet.init();
        applet.start();
    }

    @After
    public void stop() {
        applet.stop();
    }

    private static List<String> events(String kind) {
        List<String> names = new ArrayList<String>();
        for (String event : System.getProperty(TestEJPs.EVENTS).split(";")) {
            if (event.startsWith(kind + " ")) {
                names.add(event.substring(kind.length() + 1));
            }
        }
        return names;
    }

    @Test
    public void loadsJarsAndExplodedFoldersAndDropsOneWhoseInitializeThrows() throws Throwable {
        List<String> inits = events("init");
        Collections.sort(inits);
        assertEquals(Arrays.asList("Alpha", "Beta", "Broken", "Delta", "Gamma"), inits);

        String alpha = EJPManager.callEJP("alpha", "x");
        assertTrue(alpha, alpha.startsWith("alpha:x@file:") && alpha.endsWith("/alpha.ejp"));
        // the exploded EJP's classes come from its classes/ folder, its helpers from the shared lib/ and classes/
        String beta = EJPManager.callEJP("beta", "y");
        assertTrue(beta, beta.startsWith("helped+noted:y@file:") && beta.endsWith("/beta.ejp/"));
        assertTrue(EJPManager.callEJP("Gamma", "z").endsWith("/more/gamma.ejp"));
        // each exploded EJP has a data folder of its own, named after its folder
        for (String name : new String[] {"beta", "delta"}) {
            assertEquals(new File(tmp.getRoot(), "appdata/ejp/" + name + ".ejp"),
                    EJPManager.getInstance().getEJPWrapperByID(name).getDataFolder());
        }

        // initialize threw: dropped, neither found nor closed
        assertNull(EJPManager.callEJP("broken", "x"));
        assertNull(EJPManager.callEJP("Broken", "x"));
    }

    @Test
    public void callFindsByIDBeforeNameAndNullForUnknown() throws Throwable {
        // "Beta" is Gamma's ID and Beta's name
        assertTrue(EJPManager.callEJP("Beta", "q").startsWith("gamma:q@"));
        assertTrue(EJPManager.callEJP("beta", "q").startsWith("helped+noted:q@"));
        assertNull(EJPManager.callEJP("nobody", "q"));
        assertNull(EJPManager.callEJP(null, "q"));
    }

    @Test
    public void stopClosesInReverseOrder() {
        List<String> inits = events("init");
        inits.remove("Broken");
        applet.stop();
        List<String> expected = new ArrayList<String>(inits);
        Collections.reverse(expected);
        assertEquals(4, expected.size());
        assertEquals(expected, events("close"));
    }
}
