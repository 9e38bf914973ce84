package com.sun.spot.sdk.tool.ftp;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/** ftpserver-core on this machine with user test/test; main(port, home) serves the README's runs. */
public class LocalFtpServer {
    public static FtpServer start(int port, File home, Ftplet... ftplets) throws FtpException {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        for (Ftplet ftplet : ftplets) {
            factory.getFtplets().put(ftplet.toString(), ftplet);
        }
        BaseUser user = new BaseUser();
        user.setName("test");
        user.setPassword("test");
        user.setHomeDirectory(home.getPath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        System.setProperty("ftp.port", Integer.toString(factory.getListener("default").getPort()));
        return server;
    }

    public static void main(String[] args) throws FtpException {
        start(Integer.parseInt(args[0]), new File(args[1]));
    }
}
