/*
 * Stand-in for the memory profiler's user interface (an outside program). It only connects to the
 * profiled runtime's JDWP port given by -host and -port, does the JDWP handshake and reports it.
 */
package view;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

public class Client {
    private static final byte[] HANDSHAKE = "JDWP-Handshake".getBytes();

    public static void main(String[] args) throws IOException {
        List<String> arguments = Arrays.asList(args);
        String host = args[arguments.indexOf("-host") + 1];
        int port = Integer.parseInt(args[arguments.indexOf("-port") + 1]);
        System.out.println("Memory profiler connecting to " + host + ":" + port);
        try (Socket socket = new Socket(host, port)) {
            socket.getOutputStream().write(HANDSHAKE);
            byte[] reply = new byte[HANDSHAKE.length];
            new DataInputStream(socket.getInputStream()).readFully(reply);
            if (!Arrays.equals(reply, HANDSHAKE)) {
                throw new IOException("No JDWP runtime at " + host + ":" + port);
            }
        }
        System.out.println("Memory profiler attached to " + host + ":" + port);
    }
}
