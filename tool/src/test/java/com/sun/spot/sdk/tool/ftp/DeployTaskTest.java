/*
 * Starts a local Apache FtpServer for each test, serving a fresh temporary folder to user test
 * with password test. It then drives DeployTask, UpgradeTask and FindSpotTask against it. The
 * server binds port 0, and LocalFtpServer.start stores the real port in the ftp.port system
 * property. JakartaFtpWrapper reads that property when it connects, which is how the tasks reach
 * the server.
 */
package com.sun.spot.sdk.tool.ftp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import board.LocalFtpServer;

public class DeployTaskTest {
    private FtpServer server;
    private File home;

    @Before
    public void startServer() throws Exception {
        home = Files.createTempDirectory("ftp").toFile();
        // Each test gets a new server and folder; stopServer stops whichever server is current,
        // including a replacement started inside a test.
        server = LocalFtpServer.start(0, home, "test");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Builds the task without running it, so each test decides the password and checks how execute
     * ends.
     */
    private DeployTask deploy(String password) throws Exception {
        File local = File.createTempFile("suite", ".jar");
        Files.write(local.toPath(), "suite bytes".getBytes());
        DeployTask task = new DeployTask();
        task.setProject(new Project());
        task.setRemoteaddress("localhost");
        task.setUserid("test");
        task.setPassword(password);
        task.setLocalfile(local);
        task.setRemotefilepath("suite.jar");
        return task;
    }

    @Test
    public void deployUploadsAndVerifies() throws Exception {
        deploy("test").execute();
        // The upload lands in home because that folder is the FTP user's home directory.
        assertArrayEquals("suite bytes".getBytes(), Files.readAllBytes(new File(home, "suite.jar").toPath()));
    }

    @Test
    public void corruptedReadBackFailsTheVerify() throws Exception {
        server.stop();
        // This Ftplet overwrites the requested file with "corrupt" when a download starts, so the
        // upload itself succeeds but the bytes the task reads back differ. The task must then fail
        // with a message mentioning verification.
        server = LocalFtpServer.start(0, home, "test", new DefaultFtplet() {
            @Override
            public FtpletResult onDownloadStart(FtpSession session, FtpRequest request) throws IOException {
                Files.write(new File(home, request.getArgument()).toPath(), "corrupt".getBytes());
                return null;
            }
        });
        try {
            deploy("test").execute();
            fail();
        } catch (BuildException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("verif"));
        }
    }

    @Test
    public void upgradeSendsVmAndSuiteThatDiffer() throws Exception {
        // The server holds an old VM image, and the same "new vm" file is used as both VM and
        // suite. Both remote files must end up with its bytes, including suite.bin, which did not
        // exist before.
        Files.write(new File(home, "vm.bin").toPath(), "old vm".getBytes());
        File vm = File.createTempFile("image", ".bin");
        Files.write(vm.toPath(), "new vm".getBytes());
        UpgradeTask task = new UpgradeTask();
        task.setProject(new Project());
        task.setRemoteaddress("localhost");
        task.setUserid("test");
        task.setPassword("test");
        task.setLocalvmfile(vm);
        task.setRemotevmfilepath("vm.bin");
        task.setLocalsuitefile(vm);
        task.setRemotesuitefilepath("suite.bin");
        task.execute();
        assertArrayEquals("new vm".getBytes(), Files.readAllBytes(new File(home, "vm.bin").toPath()));
        assertArrayEquals("new vm".getBytes(), Files.readAllBytes(new File(home, "suite.bin").toPath()));
    }

    @Test
    public void findSpotDerivesTheBoardAddressFromTheInterface() {
        System.setProperty("findspot.prefix", "127.");
        FindSpotTask find = new FindSpotTask();
        find.setProject(new Project());
        find.setRemoteaddressproperty("spot");
        find.setPort(10);
        find.execute();
        assertEquals("127.0.0.2", find.getProject().getProperty("spot"));
    }

    @Test
    public void loginFailureIsABuildException() throws Exception {
        try {
            // JakartaFtpWrapper throws an IOException containing "refused" when login fails. The
            // test requires DeployTask to surface it as a BuildException that keeps that text.
            deploy("wrong").execute();
            fail();
        } catch (BuildException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("refused"));
        }
    }
}
