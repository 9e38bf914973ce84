/*
 * Stand-in for a sensor board's FTP server (a device, not rebuilt here): Apache ftpserver-core on
 * this machine, serving one folder to user test. Start: java board.LocalFtpServer port home [password]
 * (the password defaults to test).
 */
package board;

import java.io.File;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

public class LocalFtpServer {
    public static FtpServer start(int port, File home, String password, Ftplet... ftplets) throws FtpException {
        FtpServerFactory factory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setPort(port);
        factory.addListener("default", listener.createListener());
        for (Ftplet ftplet : ftplets) {
            factory.getFtplets().put(ftplet.toString(), ftplet);
        }
        BaseUser user = new BaseUser();
        user.setName("test");
        user.setPassword(password);
        user.setHomeDirectory(home.getPath());
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        factory.getUserManager().save(user);
        FtpServer server = factory.createServer();
        server.start();
        System.setProperty("ftp.port", Integer.toString(factory.getListener("default").getPort()));
        return server;
    }

    public static void main(String[] args) throws FtpException {
        start(Integer.parseInt(args[0]), new File(args[1]), args.length > 2 ? args[2] : "test");
    }
}
