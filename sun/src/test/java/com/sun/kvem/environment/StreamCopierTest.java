/*
 * Exercises the threads that copy a child process's output. ChildProcess must copy the child's
 * stdout byte for byte to System.out and log each line to the "VM" logger: stdout at INFO and
 * stderr at ERROR. LazyStreamCopier must keep running after its input ends until it is
 * interrupted. The shared Syntax singleton and the usage.match and usage.replace properties must
 * rewrite matching output. The last two tests change process-wide state (System.err, system
 * properties, the Syntax replacer list), so the third test resets it all in finally.
 */
package com.sun.kvem.environment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

public class StreamCopierTest {

    @Test
    public void childProcessOutputIsCopiedAndLogged() throws Exception {
        StringWriter log = new StringWriter();
        // SimpleLayout writes "LEVEL - message", which is the form the later contains checks look
        // for.
        Logger.getLogger("VM").addAppender(new WriterAppender(new SimpleLayout(), log));
        PrintStream stdout = System.out;
        ByteArrayOutputStream copied = new ByteArrayOutputStream();
        System.setOut(new PrintStream(copied, true));
        try {
            ChildProcess child = new ChildProcess(new ProcessBuilder("sh", "-c",
                    "echo hello; printf last; echo oops >&2; exit 3").start());
            assertEquals(3, child.waitFor());
            // The copier threads may still be draining the pipes after the process exits, so the
            // test waits before restoring System.out and checking.
            Thread.sleep(500);
        } finally {
            System.setOut(stdout);
        }
        // Stderr must not reach System.out, and the final unterminated "last" must still be copied
        // and logged as a line.
        assertEquals("hello\nlast", copied.toString());
        assertTrue(log.toString(), log.toString().contains("INFO - hello"));
        assertTrue(log.toString(), log.toString().contains("INFO - last"));
        assertTrue(log.toString(), log.toString().contains("ERROR - oops"));
    }

    @Test
    public void lazyCopierPollsUntilInterrupted() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Thread copier = new Thread(new LazyStreamCopier(
                new ByteArrayInputStream("a\r\nb\n".getBytes()), out));
        copier.start();
        // The pause lets the copier reach the end of its input; it must still be alive and polling
        // until the interrupt, then end within the two-second join.
        Thread.sleep(700);
        copier.interrupt();
        copier.join(2000);
        assertFalse(copier.isAlive());
        assertEquals("a\r\nb\n", out.toString());
    }

    @Test
    public void registeredPatternAndUsageReplaceTheCopiedOutput() throws Exception {
        // The copier threads' loggers get an appender, so log4j prints no warning into System.err.
        Logger.getRootLogger().addAppender(new WriterAppender(new SimpleLayout(), new StringWriter()));
        // Syntax is a singleton, so this replacer stays in effect for every copier until the
        // finally block clears it.
        Syntax.getInstance().setOutputReplacerList(
                new OutputReplacer[] {new OutputReplacer("no such class", "[class missing]")});
        System.setProperty("usage.match", "Usage: kvm");
        System.setProperty("usage.replace", "[usage]");
        PrintStream stderr = System.err;
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        System.setErr(new PrintStream(err, true));
        try {
            new ChildProcess(new ProcessBuilder("sh", "-c",
                    "echo plain >&2; echo 'Error: no such class Foo' >&2").start()).waitFor();
            Thread.sleep(500);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Thread copier = new Thread(new StreamCopier(new ByteArrayInputStream(
                    "Usage: kvm [options]\nmore\n".getBytes()), out, true));
            copier.start();
            copier.join(2000);
            assertFalse(copier.isAlive());
            assertEquals("[usage]", out.toString());
        } finally {
            System.setErr(stderr);
            System.clearProperty("usage.match");
            System.clearProperty("usage.replace");
            Syntax.getInstance().setOutputReplacerList(new OutputReplacer[0]);
        }
        // "plain\n" passes unchanged, while the whole matching line, including its newline,
        // becomes "[class missing]".
        assertTrue(err.toString(), err.toString().endsWith("plain\n[class missing]"));
    }

    @Test
    public void syntaxReplacesOnlyACompletePattern() {
        Syntax syntax = Syntax.getInstance();
        // This replaces any list left by an earlier test on the shared singleton.
        syntax.setOutputReplacerList(new OutputReplacer[] {new OutputReplacer("ab", "usage")});
        // Trace for pattern "ab": 'a' starts a match, 'x' breaks it, 'b' alone is not the pattern,
        // and 'a' starts again. Only the following 'b' completes "ab" and returns "usage".
        assertNull(syntax.checkMatch((byte) 'a'));
        assertNull(syntax.checkMatch((byte) 'x'));
        assertNull(syntax.checkMatch((byte) 'b'));
        assertNull(syntax.checkMatch((byte) 'a'));
        assertEquals("usage", syntax.checkMatch((byte) 'b'));
    }
}
