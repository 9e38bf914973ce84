/*
 * Declares a command-line entry point whose main method does nothing.
 */
package com.sun.spot.sdk.tool.ftp;

public class Main {

    public static void main(String args[]) {
    }


}
