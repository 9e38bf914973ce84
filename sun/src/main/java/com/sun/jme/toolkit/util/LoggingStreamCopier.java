package com.sun.jme.toolkit.util;

import com.sun.kvem.environment.StreamCopier;

import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class LoggingStreamCopier extends StreamCopier {
    private Logger logger;
    private StringBuilder sb = new StringBuilder();
    private Level level;

    public LoggingStreamCopier(InputStream in, OutputStream out,
                               boolean replaceOutput, Logger logger, Level level) {
        super(in, out, replaceOutput);
        this.logger = logger;
        this.level = level;
    }

    /**
     * Called by StreamCopier at each CR or LF and at the end of the stream. Logs the collected
     * line at the given level and clears it. Nothing is logged if the logger is null or the line
     * is empty.
     */
    protected void flushln() {
        if (logger == null) {
            return;
        }
        if (sb.length() > 0) {
            logger.log(level, sb.toString());
            sb.delete(0, sb.length());
        }
    }

    protected void put(char c) {
        // Line ends are never buffered, so a CRLF pair gives one log entry, not an extra empty
        // one.
        if (c == '\r' || c == '\n') {
            return;
        }
        sb.append(c);
    }
}
