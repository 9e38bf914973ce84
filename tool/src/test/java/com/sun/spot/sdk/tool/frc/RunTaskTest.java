/*
 * Runs RunTask in debug mode against a Board listening on local ports. Board writes "debugging"
 * only when the command it reads is exactly "!DEBUG!", and it writes to the console port only
 * after answering. So the assertion shows that the task sent that command over the OTA port, then
 * read the board's console and copied it to System.out.
 */
package com.sun.spot.sdk.tool.frc;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

import org.apache.tools.ant.Project;
import org.junit.Test;

import board.Board;

public class RunTaskTest {
    @Test(timeout = 30000)
    public void debugCommandRestartsTheBoardAndTailsItsConsole() throws Exception {
        int consolePort;
        // A server socket is opened and closed only to learn a free port number; Board binds it
        // again later for its console.
        try (ServerSocket free = new ServerSocket(0)) {
            consolePort = free.getLocalPort();
        }
        // OTA port 0 lets Board bind any free port, which getPort reports to the task.
        Board board = new Board(0, consolePort);
        new Thread(board).start();
        RunTask task = new RunTask();
        task.setProject(new Project());
        task.setRemoteaddress("localhost");
        task.setOtaport(board.getPort());
        task.setConsoleport(consolePort);
        task.setDebug(true);
        PrintStream out = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console, true));
        try {
            task.execute();
        } finally {
            System.setOut(out);
            // Closing Board's OTA socket makes its accept fail, which ends its run loop.
            board.close();
        }
        assertTrue(console.toString(), console.toString().contains("Board debugging application"));
    }
}
