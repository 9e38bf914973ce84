/*
 * Copies an input stream to an output stream one byte at a time. When nothing is available it
 * sleeps half a second and checks again, and it flushes after every CR or LF. It stops at end of
 * stream, and any exception, including an interrupt during the sleep, ends the copy silently.
 */
package com.sun.kvem.environment;

import java.io.InputStream;
import java.io.OutputStream;

public class LazyStreamCopier extends StreamCopier {
    public LazyStreamCopier(InputStream in, OutputStream out) {
        super(in, out);
    }

    public synchronized void run() {
        try {
            while (true) {
                int c = 0;
                // -500 marks "nothing available yet"
                switch (in.available() > 0 ? (c = in.read()) : -500) {
                    case -1:
                        return;
                    case -500:
                        Thread.sleep(500);
                        break;
                    case '\r':
                    case '\n':
                        out.write(c);
                        out.flush();
                        break;
                    default:
                        out.write(c);
                }
            }
        } catch (Exception e) {
        }
    }
}
