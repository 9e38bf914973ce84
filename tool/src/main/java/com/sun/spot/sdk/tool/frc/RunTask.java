/*
 * Drives a remote device from a build: it sends a one-word run or debug command to an OTA command
 * port, waits until the console port stops accepting connections, then copies everything the
 * console sends to standard output until the stream ends. execute runs these three phases in that
 * fixed order. Each phase loops until its own condition holds, so the task blocks for as long as
 * the device never answers, never drops its console, or never reopens it. All phases read the same
 * address and port fields set from the build file.
 */
package com.sun.spot.sdk.tool.frc;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class RunTask extends Task {
    protected String remoteaddress;

    /**
     * Defaults are port 8000 for the console and 8001 for OTA commands; pollevery is in
     * milliseconds, 60 * 1000 = 60000.
     */
    protected int consoleport = 8000, otaport = 8001, pollevery = 60 * 1000;

    /**
     * When true the command written is "!DEBUG!" instead of "!RUN!".
     */
    protected boolean debug = false;

    @Override
    public void execute() throws BuildException {
        // A blank or whitespace-only address is treated as unset, so it fails the check below
        // instead of being passed to the network calls.
        if ((remoteaddress != null) && (remoteaddress.trim().length() == 0)) {
            remoteaddress = null;
        }
        if (remoteaddress == null) {
            throw (new BuildException("Must specify remoteaddress"));
        }
        sendRunOtaCommand();

        waitRemoteGone();

        tailConsole();
    }

    /**
     * Polls the console port with 250 ms connect attempts and returns on the first attempt that
     * fails. Each successful connection is closed at once and retried with no pause, so this spins
     * until the port refuses or times out.
     */
    public void waitRemoteGone() {
        getProject().log(this, "Waiting disconnect from " + remoteaddress, Project.MSG_INFO);
        for (;;) {
            try {
                Socket socket = new Socket();
                socket.connect(new InetSocketAddress(remoteaddress, consoleport), 250);
                try {
                    socket.close();
                } catch (IOException ex) {
                    // ignore
                }
            } catch (IOException ex) {
                // Spot not responding so yeah we should be good to go
                return;
            }
        }
    }

    /**
     * Retries the OTA port with a 1000 ms connect timeout plus a 1000 ms sleep after each failure,
     * so attempts are about one to two seconds apart. On the first successful connection it writes
     * the command with writeUTF, which puts a two-byte length before the text, flushes, and waits
     * for one reply in the same format. Any IOException in that exchange is swallowed, and the
     * method returns after that single connection whether or not a reply arrived.
     */
    public void sendRunOtaCommand() {
        getProject().log(this, "Waiting to connect to OTA command server of " + remoteaddress + ':'
                + otaport, Project.MSG_INFO);
        for (;;) {
            Socket socket = new Socket();
            boolean connected;
            try {
                socket.connect(new InetSocketAddress(remoteaddress, otaport), 1000);
                connected = true;
            } catch (IOException ex) {
                connected = false;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException ex1) {
                }
                // ignore, will reconnect after sleep
            }
            if (connected) {
                getProject().log(this, "Sending run command", Project.MSG_INFO);
                try {
                    DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
                    DataInputStream dis = new DataInputStream(socket.getInputStream());
                    if (debug) {
                        dos.writeUTF("!DEBUG!");
                    } else {
                        dos.writeUTF("!RUN!");
                    }
                    dos.flush();
                    getProject().log(this, "Waiting for confirmation", Project.MSG_INFO);
                    String reply = dis.readUTF();
                    getProject().log(this, "Got confirmation:" + reply, Project.MSG_INFO);
                } catch (IOException ex) {
                } finally {
                    try {
                        socket.close();
                    } catch (IOException ex) {
                    }
                }
                getProject().log(this, "Sent run command", Project.MSG_INFO);
                return;
            }
        }
    }

    /**
     * Repeats 5000 ms connect attempts, with a 5000 ms sleep after each failure, until the console
     * port accepts. It then prints the stream byte by byte until end of stream or an I/O error,
     * and returns after that one session.
     */
    public void tailConsole() {
        InetSocketAddress consoleAddress = new InetSocketAddress(remoteaddress, consoleport);

        getProject().log(this, "Waiting to connect to console of " + remoteaddress + ':'
                + consoleport, Project.MSG_INFO);
        for (;;) {
            Socket socket = new Socket();
            boolean connected;
            try {
                // Options are set before connecting; if setting them fails the socket keeps its
                // defaults. The 60 s read timeout makes a silent console raise
                // SocketTimeoutException, which the inner catch turns into another read, so quiet
                // periods never end the session.
                socket.setSoTimeout(60 * 1000);
                socket.setKeepAlive(true);
            } catch (SocketException ex) {
                // ignore
            }
            try {
                socket.connect(consoleAddress, 5000);
                connected = true;
            } catch (IOException ex) {
                connected = false;
                try {
                    Thread.sleep(5000);
                } catch (InterruptedException ex1) {
                }

                // ignore, will reconnect after sleep
            }
            if (connected) {
                getProject().log(this, "Reading console from " + remoteaddress, Project.MSG_INFO);
                try {
                    InputStream is = socket.getInputStream();
                    int read;
                    // The label lets the end-of-stream check inside the inner loop leave both
                    // loops at once; the outer loop exists only to resume reading after a read
                    // timeout.
                    reading:
                    for (;;) {
                        try {
                            for (;;) {
                                read = is.read();
                                if (read < 0) {
                                    break reading;
                                }
                                // Each byte is cast straight to a char, so a character encoded in
                                // several bytes is printed as several separate chars rather than
                                // decoded.
                                System.out.print((char) read);
                            }
                        } catch (SocketTimeoutException ex) {
                            // no output yet, keep waiting
                        }
                    }
                } catch (IOException ex) {
                } finally {
                    if (socket != null) {
                        try {
                            socket.close();
                        } catch (IOException ex) {
                        }
                    }
                }
                getProject().log(this, "Done reading input from " + remoteaddress, Project.MSG_INFO);
                return;
            }
        }
    }

    public void setConsoleport(int consoleport) {
        this.consoleport = consoleport;
    }

    public void setOtaport(int otaport) {
        this.otaport = otaport;
    }

    public void setPollevery(int pollevery) {
        this.pollevery = pollevery;
    }

    public void setRemoteaddress(String remoteaddress) {
        this.remoteaddress = remoteaddress;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

}
