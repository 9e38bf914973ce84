/*
 * Copies text lines from a local TCP port, where the device's redirected output arrives, to a
 * PrintStream on a background thread. connect opens the socket on the local host and starts the
 * thread that runs run; disconnect closes the socket and reader and then waits for that thread to
 * exit. closeOutput runs under this object's lock and is guarded by outputConnected, so whichever
 * of disconnect or the end of run comes first does the closing, and the other does nothing.
 */
package com.sun.jme.toolkit.ueiproxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;

final class DeviceOutput implements Runnable {
    
    private final int port;
    private final PrintStream outputStream;
    
    private Socket deviceOutputSocket;
    private BufferedReader deviceOutputReader;
    private boolean outputConnected;
    
    private Thread thread;
    
    public DeviceOutput(int port, PrintStream outputStream) {
        this.port = port;
        this.outputStream = outputStream;
    }
    
    public void connect() throws IOException {
        deviceOutputSocket = new Socket(InetAddress.getLocalHost(), port);
        // If building the reader fails, the socket is closed before rethrowing, so a failed
        // connect leaves no open socket.
        try {
            deviceOutputReader = new BufferedReader(new InputStreamReader(
                    deviceOutputSocket.getInputStream()));
            outputConnected = true;
            
            thread = new Thread(this);
            thread.start();
        } catch (IOException ex) {
            deviceOutputSocket.close();
            throw ex;
        }
    }
    
    public void disconnect() {
        synchronized (this) {
            // Closing the socket makes the blocked readLine in run fail. run swallows that failure
            // and exits, which lets the join below return.
            closeOutput();
        }
        
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException ex) {
                // no-op
            }
            thread = null;
        }
        deviceOutputReader = null;
        deviceOutputSocket = null;
    }
    
    public void run() {
        try {
            String line = deviceOutputReader.readLine();
            // The copy ends at end of stream or on any read error; either way the output is then
            // closed.
            while (line != null) {
                outputStream.println(line);
                line = deviceOutputReader.readLine();
            }
        } catch (IOException ex) {
            // no-op
        }
        synchronized (this) {
            closeOutput();
        }
    }
    
    private void closeOutput() {
        if (outputConnected) {
            try {
                deviceOutputSocket.close();
            } catch (IOException ex) {
                // no-op
            }
            try {
                deviceOutputReader.close();
            } catch (IOException ex) {
                // no-op
            }
            outputConnected = false;
        }
    }
}
