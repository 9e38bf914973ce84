/*
 * Stand-in for the SPOT client library's commands to a base station (a radio device, not rebuilt
 * here): no base station is attached to this machine.
 */
package com.sun.spot.client;

public class SPOTWorldCommands {
    public static boolean baseStationAvailable() {
        return false;
    }
}
