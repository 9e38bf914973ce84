/*
 * Drives DeployTask straight from main: it sets the remote host, user id, password, local file and
 * remote path, then calls execute.
 */
package com.sun.spot.sdk.tool.ftp.test;

import com.sun.spot.sdk.tool.ftp.DeployTask;

import java.io.File;

import org.apache.tools.ant.Project;

public class TestDeployTask {

    public static void main(String... args) {
        DeployTask sdt = new DeployTask();
        sdt.setProject(new Project());
        sdt.setRemoteaddress(System.getProperty("deploy.host", "deploy-host.example"));
        sdt.setUserid("test");
        sdt.setPassword("PASSWORD_PLACEHOLDER");
        sdt.setLocalfile(new File("test.xml"));
        sdt.setRemotefilepath("test.xml");
        sdt.execute();
    }
}
