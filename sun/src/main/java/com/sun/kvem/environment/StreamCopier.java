package com.sun.kvem.environment;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;

/**
 * Copies stdout and stderr from a process to the local screen.
 * In addition, will replace the usage output with a system property
 * defined string (usage.match and usage.replace).
 */
public class StreamCopier implements Runnable {
    private static final Logger LOGGER =
            Logger.getLogger(StreamCopier.class);
    protected final InputStream in;
    protected final OutputStream out;
    private boolean replaceOutput;

    public StreamCopier(InputStream in, OutputStream outputStream,
                        boolean replaceOutput) {
        this.in = in;
        // Output is buffered, so run flushes at each line end and after writing replacement text.
        out = new BufferedOutputStream(outputStream);
        this.replaceOutput = replaceOutput;
    }

    public StreamCopier(InputStream in, OutputStream outputStream) {
        this(in, outputStream, false);
    }

    /**
     * Synchronized, so only one run executes per instance at a time.
     */
    public synchronized void run() {
        byte[] line = new byte[80];
        int index = 0;
        boolean matching = true;
        String outputString = null;
        boolean outputFound = false;
        Syntax syntax = Syntax.getInstance();
        byte[] matchBytes =
                System.getProperty("usage.match", "").getBytes();
        try {
            LOGGER.debug("Thread running");
            while (true) {
                //Get character
                int c = in.read();
                // Once the usage text has been replaced, input is still read but no longer copied,
                // until it ends.
                if (!outputFound) {
                    switch (c) {
                        // The end of the stream writes and flushes the pending line, so a last
                        // line with no terminator is still shown and logged.
                        case -1:
                            out.write(line, 0, index);
                            out.flush();
                            flushln();
                            return;
                        // Writes the pending line and then the terminator, and flushes. It also
                        // re-arms prefix matching for the next line and calls the flushln hook.
                        case '\r':
                        case '\n':

                            LOGGER.trace("Flushing line");
                            out.write(line, 0, index);
                            index = 0;
                            out.write(c);
                            out.flush();
                            matching = true;
                            flushln();
                            break;
                        default:

                            line[index] = (byte) c;
                            // Each byte is handed over as one char, so multibyte characters arrive
                            // split.
                            put((char) c);
                            if (replaceOutput) {
                                // Once Syntax has reported a match, the next non-line-end byte
                                // triggers the replacement. That byte and the pending line are not
                                // written, and copying ends.
                                if (outputString != null) {
                                    out.write(outputString.getBytes());
                                    out.flush();
                                    return;
                                }
                                outputString = syntax.checkMatch((byte) c);
                            }

                            // Matching holds only while each byte equals usage.match at the same
                            // position from the line start. One mismatch disables it until the
                            // next line end.
                            if (index >= matchBytes.length || c != matchBytes[index]) {
                                matching = false;
                            }

                            index = index + 1;
                            // A complete prefix match writes usage.replace in place of the matched
                            // bytes.
                            if (matching && (index == matchBytes.length)) {

                                out.write(System.getProperty("usage.replace", "").getBytes());
                                out.flush();
                                index = 0;
                                outputFound = true;
                            }

                            // Lines longer than 80 bytes are written out in 80-byte chunks.
                            if (index == line.length) {
                                out.write(line, 0, index);
                                index = 0;
                            }
                            break;
                    }  //end switch
                } else if (c == -1) {
                    return;
                }
            }  //end while
        }  //end try
        catch (IOException io) {
        }
    }

    /**
     * Hook for subclasses, called after every CR or LF and at the end of the stream.
     */
    protected void flushln() {

    }

    /**
     * Hook for subclasses, called with every byte that is not CR or LF.
     */
    protected void put(char c) {

    }
}
