/*
 * Wraps an already started Process and passes every Process method straight to it. Building one
 * does three things: it records the process in a static list shared by all instances, it starts a
 * thread that removes the process from that list once it exits, and it starts two threads that
 * copy the process's stdout and stderr to this JVM's console while also logging each line to the
 * "VM" logger. The first instance built also registers a JVM shutdown hook, which destroys every
 * process still in the list.
 */
package com.sun.kvem.environment;

import com.sun.jme.toolkit.util.LoggingStreamCopier;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Uses LoggingStreamCopiers to print all output to the log file while
 * maintaining a reference to a process.  Destroys processes when
 * the JVM dies.
 */

public class ChildProcess extends Process {
    private final Process process;
    private static ArrayList processList;

    public ChildProcess(Process process) {
        this.process = process;
        // The list and the hook are created under the class lock, so concurrent constructors end
        // up with one list and one hook. Later access to the list is guarded by the list itself.
        synchronized (ChildProcess.class) {
            if (processList == null) {
                processList = new ArrayList();
                Thread hook = new Thread(new ShutdownHook());
                Runtime.getRuntime().addShutdownHook(hook);
            }
        }
        synchronized (processList) {
            processList.add(this.process);
        }

        new Thread(new Runnable() {
            public void run() {
                // If the thread is interrupted, waitFor is called again. The entry is removed only
                // once waitFor actually returns.
                while (true) {
                    try {
                        ChildProcess.this.process.waitFor();
                        synchronized (processList) {
                            processList.remove(ChildProcess.this.process);
                        }
                        return;
                    } catch (InterruptedException ie) {
                    }
                }
            }
        }, "Child process shutdown hook").start();
        // Stdout is copied with output replacement off.
        LoggingStreamCopier stdoutCopier = new LoggingStreamCopier(this.process.getInputStream(), System.out,
                false, Logger.getLogger("VM"),
                Level.INFO);
        // Stderr is copied with replacement on, so StreamCopier can swap error text matched
        // through Syntax for that rule's replacement string. Its lines are logged at ERROR, while
        // stdout lines are logged at INFO.
        LoggingStreamCopier stderrCopier = new LoggingStreamCopier(this.process.getErrorStream(), System.err,
                true, Logger.getLogger("VM"),
                Level.ERROR);
        new Thread(stdoutCopier, "Child process stdout copier").start();
        new Thread(stderrCopier, "Child process stderr copier").start();
    }

    public InputStream getErrorStream() {
        return process.getErrorStream();
    }

    public InputStream getInputStream() {
        return process.getInputStream();
    }

    public OutputStream getOutputStream() {
        return process.getOutputStream();
    }

    public void destroy() {
        process.destroy();
    }

    public int exitValue() {
        return process.exitValue();
    }

    public int waitFor() throws InterruptedException {
        return process.waitFor();
    }

    private static class ShutdownHook implements Runnable {
        public void run() {
            synchronized (processList) {
                // An exception from destroying one process is ignored, so the remaining processes
                // are still destroyed.
                for (Iterator i = processList.iterator(); i.hasNext();) {
                    Process process = (Process) i.next();
                    try {
                        process.destroy();
                    } catch (RuntimeException re) {
                    }
                }
            }
        }

    }
}
