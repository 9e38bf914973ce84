/*
 * Runs FindSpotTask straight from main with a new Ant Project, property name "a" and port 10, then
 * calls execute.
 */
package com.sun.spot.sdk.tool.ftp.test;

import com.sun.spot.sdk.tool.ftp.FindSpotTask;

import org.apache.tools.ant.Project;

public class TestFindSpot {

    public static void main(String... args) {
        FindSpotTask task = new FindSpotTask();
        task.setProject(new Project());
        task.setRemoteaddressproperty("a");
        task.setPort(10);
        task.execute();
    }
}
