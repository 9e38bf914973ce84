/*
 * Stand-in for a sensor board (a device, not rebuilt here). It listens on this machine's OTA
 * command port, answers each command it reads, then, as a board restarting its application does,
 * opens its console port and writes one line telling what it runs before closing it again.
 * Start: java board.Board otaport consoleport
 */
package board;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class Board implements Runnable {
    private final ServerSocket ota;
    private final int consolePort;

    public Board(int otaPort, int consolePort) throws IOException {
        ota = new ServerSocket(otaPort);
        this.consolePort = consolePort;
    }

    public void run() {
        try {
            for (;;) {
                String command;
                try (Socket socket = ota.accept()) {
                    command = new DataInputStream(socket.getInputStream()).readUTF();
                    new DataOutputStream(socket.getOutputStream()).writeUTF("OK " + command);
                }
                Thread.sleep(1000);
                try (ServerSocket console = new ServerSocket(consolePort); Socket socket = console.accept()) {
                    String mode = "!DEBUG!".equals(command) ? "debugging" : "running";
                    socket.getOutputStream().write(("Board " + mode + " application\n").getBytes());
                }
            }
        } catch (IOException | InterruptedException e) {
            // closed
        }
    }

    public int getPort() {
        return ota.getLocalPort();
    }

    public void close() throws IOException {
        ota.close();
    }

    public static void main(String[] args) throws IOException {
        new Board(Integer.parseInt(args[0]), Integer.parseInt(args[1])).run();
    }
}
