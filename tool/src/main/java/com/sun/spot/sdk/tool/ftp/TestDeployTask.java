/*
 * Sets every DeployTask attribute directly in code, pointing at a local test.xml and the same
 * remote name, and calls execute once.
 */
package com.sun.spot.sdk.tool.ftp;

import java.io.File;

import org.apache.tools.ant.Project;

/**
 * Test driver for DeployTask that runs without Ant
 */
public class TestDeployTask {

    /** Creates a new instance of TestDeployTask */
    public TestDeployTask() {
    }

    public static void main(String... args) {
        DeployTask task = new DeployTask();
        task.setProject(new Project());
        task.setRemoteaddress(System.getProperty("deploy.host", "ftp.example"));
        task.setUserid("test");
        task.setPassword("test");
        task.setLocalfile(new File("test.xml"));
        task.setRemotefilepath("test.xml");
        task.execute();
    }

}
