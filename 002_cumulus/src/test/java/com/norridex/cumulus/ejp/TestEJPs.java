package com.norridex.cumulus.ejp;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import javax.tools.JavaCompiler;
import javax.tools.ToolProvider;

/**
 * Builds tiny EJPs for the manager tests at test time: compiles sources with javax.tools into a temp
 * folder and packs them as an .ejp jar, an exploded x.ejp/ folder or a lib/ jar. The test classes
 * must not be on the class path of the EJPs, or EJPWrapper.getLocation fails.
 * The EJPs record what happens to them in the system property {@link #EVENTS}.
 */
final class TestEJPs {

    static final String EVENTS = "ejptest.events";

    private TestEJPs() {
    }

    /** The source of an EJP main class: records init/close, answers "name:command", or throws in initialize. */
    static String ejpSource(String className, String id, String name, boolean failInit, String commandPrefix) {
        return "package ejptest;\n"
                + "public class " + className + " extends com.norridex.cumulus.ejp.AbstractEJP {\n"
                + "  static void record(String e) { System.setProperty(\"" + EVENTS + "\", System.getProperty(\""
                + EVENTS + "\", \"\") + e + \";\"); }\n"
                + "  public void initialize(com.norridex.cumulus.ejp.EJPContext c) { super.initialize(c); record(\"init " + name + "\");"
                + (failInit ? " throw new IllegalStateException(\"broken\");" : "") + " }\n"
                + "  public void close() { record(\"close " + name + "\"); }\n"
                + "  public String getID() { return \"" + id + "\"; }\n"
                + "  public String getName() { return \"" + name + "\"; }\n"
                + "  public String executeScriptingCommand(String cmd) { return " + commandPrefix
                + " + \":\" + cmd + \"@\" + context.getLocation(); }\n"
                + "}\n";
    }

    /** Compiles the sources (class name to source) against the manager's classes and the extra class path. */
    static File compile(File dir, String[][] sources, File... classPath) throws IOException {
        File src = new File(dir, "src");
        File out = new File(dir, "out");
        out.mkdirs();
        List<String> args = new ArrayList<String>();
        StringBuilder cp = new StringBuilder(managerClasses().getPath());
        for (File f : classPath) {
            cp.append(File.pathSeparator).append(f.getPath());
        }
        args.addAll(Arrays.asList("-d", out.getPath(), "-cp", cp.toString(), "-nowarn"));
        for (String[] source : sources) {
            File f = new File(src, source[0].replace('.', '/') + ".java");
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), source[1].getBytes(StandardCharsets.UTF_8));
            args.add(f.getPath());
        }
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        if (javac.run(null, null, null, args.toArray(new String[0])) != 0) {
            throw new IOException("test EJP sources do not compile");
        }
        return out;
    }

    /** A jar of the compiled classes, with a Main-Class when mainClass is not null. */
    static File jar(File jar, File classes, String mainClass) throws IOException {
        jar.getParentFile().mkdirs();
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest(mainClass));
        try {
            add(out, classes, "");
        } finally {
            out.close();
        }
        return jar;
    }

    /** An exploded EJP folder: META-INF/MANIFEST.MF and classes/. */
    static File exploded(File folder, File classes, String mainClass) throws IOException {
        File manifest = new File(folder, "META-INF/MANIFEST.MF");
        manifest.getParentFile().mkdirs();
        OutputStream out = new FileOutputStream(manifest);
        try {
            manifest(mainClass).write(out);
        } finally {
            out.close();
        }
        copy(classes, new File(folder, "classes"));
        return folder;
    }

    private static Manifest manifest(String mainClass) {
        Manifest manifest = new Manifest();
        manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        if (mainClass != null) {
            manifest.getMainAttributes().put(Attributes.Name.MAIN_CLASS, mainClass);
        }
        return manifest;
    }

    private static void add(JarOutputStream out, File dir, String prefix) throws IOException {
        for (File f : dir.listFiles()) {
            if (f.isDirectory()) {
                add(out, f, prefix + f.getName() + "/");
            } else {
                out.putNextEntry(new JarEntry(prefix + f.getName()));
                Files.copy(f.toPath(), out);
                out.closeEntry();
            }
        }
    }

    static void copy(File from, File to) throws IOException {
        to.mkdirs();
        for (File f : from.listFiles()) {
            if (f.isDirectory()) {
                copy(f, new File(to, f.getName()));
            } else {
                Files.copy(f.toPath(), new File(to, f.getName()).toPath());
            }
        }
    }

    private static File managerClasses() {
        try {
            return new File(EJP.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }
}
