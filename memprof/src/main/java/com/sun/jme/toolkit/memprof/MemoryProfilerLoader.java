/*
 * Launches a memory profiler packaged in a separate jar. The static fields for the latch, jar and
 * argument list must be set, through the setters or by main, before start runs. start parses -host
 * and -port, checks that the jar exists, and loads view.Client from the jar in a new class loader.
 * It then calls that class's main with the host and port rewritten as arguments. Every argument or
 * loading error prints a message and ends the JVM with status 1.
 */
package com.sun.jme.toolkit.memprof;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

public class MemoryProfilerLoader {
    /**
     * Binary name of the class looked up inside the jar; it must declare a public static
     * main(String[]).
     */
    private static final String profilerMainClass = "view.Client";

    /**
     * start dereferences this and the next two fields without checks, so each must be set first.
     */
    private static CountDownLatch shutdownFinishedLatch;
    private static File jar;
    private static List<String> args;

    public static void setShutdownFinishedLatch(final CountDownLatch shutdownFinishedLatch) {
        MemoryProfilerLoader.shutdownFinishedLatch = shutdownFinishedLatch;
    }

    public static void setJar(final File jar) {
        MemoryProfilerLoader.jar = jar;
    }

    public static void setArguments(final List<String> args) {
        MemoryProfilerLoader.args = args;
    }

    /**
     * Starts the profiler from the jar named by the memprof.jar system property.
     */
    public static void main(final String[] args) throws Exception {
        setShutdownFinishedLatch(new CountDownLatch(1));
        // With no memprof.jar property, this path is resolved against the working directory.
        setJar(new File(System.getProperty("memprof.jar", "memprof.jar")));
        setArguments(Arrays.asList(args));
        start();
    }

    public static void start() throws Exception {
        final String host;
        final int port;

        // The count drops before any argument is checked, so a thread awaiting the latch resumes
        // even if start then exits on bad input.
        shutdownFinishedLatch.countDown();

        String uiHost = "localhost";
        int uiPort = -1;

        // An explicit iterator lets the option branches consume their value with next(); for
        // example, [-port, 8000] gives host localhost and port 8000.
        for (final Iterator<String> iterator = args.iterator(); iterator.hasNext(); ) {
            final String arg = iterator.next();
            if (arg.equals("-host")) {
                // argError ends the JVM, so the next() below is not reached when the value is
                // missing.
                if (!iterator.hasNext()) {
                    argError("Host argument is missing.");
                }
                uiHost = iterator.next();
            } else if (arg.equals("-port")) {
                if (!iterator.hasNext()) {
                    argError("Port argument is missing.");
                }
                final String portStr = iterator.next();
                try {
                    uiPort = Integer.parseInt(portStr);
                    // Only 1 through 65535 pass, so 0 and 70000 are both rejected.
                    if (uiPort <= 0 || uiPort > 65535) {
                        argError("Invalid port number.");
                    }
                } catch (final NumberFormatException e) {
                    argError("Port number cannot be parsed: '" + portStr + "'.");
                }
            } else if (arg.equals("-h") || arg.equals("--help")) {
                usage(System.out, null);
                System.exit(0);
            } else {
                argError("Unknown argument '" + arg + "'.");
            }
        }
        // The value -1 stays only when no -port was given, because any parsed value outside 1 to
        // 65535 has already exited.
        if (uiPort == -1) {
            argError("Missing -port argument.");
        }
        host = uiHost;
        port = uiPort;

        if (!jar.exists()) {
            error("Cannot open file: " + jar.getPath());
        }

        final URI uri = jar.toURI();
        try {
            final URL url = uri.toURL();

            // Only the jar's URL is on this loader, and other classes are found through its
            // default parent.
            final URLClassLoader profilerClassLoader = new URLClassLoader(new URL[] { url });
            final Class<?> mainClass = profilerClassLoader.loadClass(profilerMainClass);
            final Method mainMethod = mainClass.getMethod("main", new Class<?>[] { String[].class });
            // The receiver is null because main is static, and the outer Object[] passes the
            // String[] as a single argument instead of spreading it.
            mainMethod.invoke(null, new Object[] {new String[] {"-host", host, "-port", Integer.toString(port)}});

            // This prints only after the profiler's main has returned.
            System.out.println("Memory profiler is running, will communicate to runtime on " + host + ", port " + port);
        } catch (final MalformedURLException ex) {
            error("Cannot load memory profiler jar (wrong URI): " + uri);
        } catch (final ClassNotFoundException ex) {
            error("Cannot find " + profilerMainClass + " class in profiler jar: " + jar.getPath());
        } catch (final NoSuchMethodException ex) {
            error("Memory profiler's class " + profilerMainClass + " has no main method.");
        } catch (final IllegalAccessException ex) {
            error("Memory profiler's main method cannot be accessed.");
        } catch (final InvocationTargetException ex) {
            // This exception wraps whatever the profiler's main threw, and only this fixed text is
            // shown.
            error("Memory profiler's main method cannot be invoked.");
        }
    }

    private static void argError(final String message) {
        usage(System.err, message);
        System.exit(1);
    }

    private static void error(final String message) {
        System.err.println(message);
        System.exit(1);
    }

    /**
     * A null error prints just the syntax, as the help option does on standard output.
     */
    private static void usage(final PrintStream out, final String error) {
        if (error != null) {
            out.println(error);
        }
        out.println("memory-profiler [-host <host>] -port <port>");
        out.println("  -host <host>: host of the profiled runtime, defaults to localhost");
        out.println("  -port <port>: JDWP debugging port of the profiled runtime");
    }

}
