/*
 * Starts the memory profiler two ways. In-process, it is loaded from the built stubs jar and
 * pointed at a local socket that echoes the JDWP handshake. The test then requires the shutdown
 * latch to be released by the time start returns, and the attach and running lines to appear on
 * System.out. In a separate JVM, the memprof.jar property names a file that does not exist, and
 * the process must exit with 1 and print exactly one error line on stderr.
 */
package com.sun.jme.toolkit.memprof;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;

public class MemoryProfilerLoaderTest {
    /**
     * The relative path is resolved against the working directory the tests run in, so the stubs
     * module must be built first.
     */
    private static final File STUBS_JAR = new File("../stubs/target/stubs-1.0.jar");

    @Test
    public void profilerFromJarAttachesToTheGivenPort() throws Exception {
        // Port 0 binds any free port; getLocalPort then supplies the real number for the -port
        // argument and the expected output.
        try (final ServerSocket runtime = new ServerSocket(0)) {
            // Answers the profiler's JDWP handshake like a debuggable runtime.
            new Thread() {
                public void run() {
                    try (Socket s = runtime.accept()) {
                        // The JDWP handshake is the 14 ASCII bytes of "JDWP-Handshake", and a
                        // runtime accepts it by sending the same bytes back.
                        byte[] handshake = new byte[14];
                        new DataInputStream(s.getInputStream()).readFully(handshake);
                        s.getOutputStream().write(handshake);
                    } catch (Exception e) {
                    }
                }
            }.start();
            CountDownLatch latch = new CountDownLatch(1);
            // The latch must be set before start, because the test requires start to have counted
            // it down by the time it returns.
            MemoryProfilerLoader.setShutdownFinishedLatch(latch);
            MemoryProfilerLoader.setJar(STUBS_JAR);
            MemoryProfilerLoader.setArguments(Arrays.asList("-host", "127.0.0.1",
                    "-port", Integer.toString(runtime.getLocalPort())));
            PrintStream stdout = System.out;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // System.out is swapped for an auto-flushing buffer and restored in finally, so a
            // failing start cannot leave later tests writing into the buffer.
            System.setOut(new PrintStream(out, true));
            try {
                MemoryProfilerLoader.start();
            } finally {
                System.setOut(stdout);
            }
            assertEquals(0, latch.getCount());
            // The two lines must be adjacent and separated by a bare "\n".
            assertTrue(out.toString(), out.toString().contains("Memory profiler attached to 127.0.0.1:"
                    + runtime.getLocalPort() + "\nMemory profiler is running"));
        }
    }

    @Test
    public void missingJarEndsWithAnError() throws Exception {
        // The child JVM reuses this test's class path, so it can run MemoryProfilerLoader's main
        // directly.
        Process p = new ProcessBuilder("java", "-Dmemprof.jar=missing.jar",
                "-cp", System.getProperty("java.class.path"),
                MemoryProfilerLoader.class.getName(), "-port", "8000").start();
        assertEquals(1, p.waitFor());
        // The whole of stderr is compared, so any extra output such as a stack trace would fail
        // this.
        assertEquals("Cannot open file: missing.jar\n", new String(p.getErrorStream().readAllBytes()));
    }
}
