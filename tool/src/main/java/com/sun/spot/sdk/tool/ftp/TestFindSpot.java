/*
 * Runs FindSpotTask once against this machine's interfaces, using property a and port 10.
 */
package com.sun.spot.sdk.tool.ftp;

import org.apache.tools.ant.Project;

public class TestFindSpot {

    /** Creates a new instance of TestFindSpot */
    public TestFindSpot() {
    }

    public static void main(String ... args) {
        System.out.println("done");

        FindSpotTask f = new FindSpotTask();
        // A fresh Project is attached because the task logs and sets properties through
        // getProject().
        f.setProject(new Project());
        f.setRemoteaddressproperty("a");
        f.setPort(10);
        f.execute();
    }

}
