package com.sun.spot.sdk.tool.ftp;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * The FTP client of the deploy tasks. The server port comes from the ftp.port system property
 * (21 when unset).
 */
public class JakartaFtpWrapper extends FTPClient {

    public void connectAndLogin(String host, String userName, String password) throws IOException {
        setDefaultPort(Integer.getInteger("ftp.port", 21));
        connect(host);
        if (!FTPReply.isPositiveCompletion(getReplyCode()) || !login(userName, password)) {
            disconnect();
            throw new IOException("FTP login to " + host + " as " + userName + " refused");
        }
        enterLocalPassiveMode();
    }

    public boolean binary() throws IOException {
        return setFileType(BINARY_FILE_TYPE);
    }
}
