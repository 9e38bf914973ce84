/*
 * Works out a single device address from the local network setup and publishes it as build
 * properties. execute collects every local interface address whose text starts with "10.",
 * replaces its last dotted part with "2", and requires exactly one result. It stores that result
 * in the property named by remoteaddressproperty and, when localaddressproperty is given, stores
 * the local address it came from. No connection to the derived address is made here; port only has
 * to be non-zero to pass validation.
 */
package com.sun.spot.sdk.tool.ftp;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public class FindSpotTask extends Task {

    /**
     * Name of Ant property set to the ip address of the local address used to
     * find if needed
     */
    protected String localaddressproperty;

    /**
     * Port expected to be open on the Spot
     */
    protected int port;

    /**
     * Name of Ant property set to the ip address of the spot found
     */
    protected String remoteaddressproperty;

    /**
     * when true, stop checking when a hit is found
     */
    protected boolean stopatfirst;

    /**
     * time to wait for response
     */
    protected int timeout = 5;

    @Override
    public void execute() throws BuildException {

        Enumeration<NetworkInterface> interfaces = null;
        try {
            // getNetworkInterfaces can return null instead of throwing when there are no
            // interfaces, so that case gets its own check below.
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException ex) {
            throw new BuildException("Unable to get all interfaces to find spots", ex);
        }

        if (interfaces == null) {
            throw new BuildException("There are no network interfaces present");
        }

        List<String> interfaceAddresses = new ArrayList<String>();
        while (interfaces.hasMoreElements()) {
            NetworkInterface nextInterface = interfaces.nextElement();
            Enumeration<InetAddress> addresses = nextInterface.getInetAddresses();
            while (addresses.hasMoreElements()) {
                InetAddress address = addresses.nextElement();
                String hostAddress = address.getHostAddress();
                // Only textual addresses beginning "10." (or the findspot.prefix property) are kept, so IPv6 addresses and other
                // IPv4 ranges never yield a candidate.
                if (hostAddress.startsWith(System.getProperty("findspot.prefix", "10."))) {
                    interfaceAddresses.add(hostAddress);
                }
            }
        }

        if (interfaceAddresses.isEmpty()) {
            throw new BuildException("No valid interface addresses were found");
        }

        // Properties are checked only after the interface scan, so a machine with no "10." address
        // reports that error first even when remoteaddressproperty is missing.
        if ((remoteaddressproperty == null) || (remoteaddressproperty.trim().length() == 0)) {
            throw (new BuildException("Must specify remoteaddressproperty name"));
        }

        if (port == 0) {
            throw (new BuildException("Must specify port"));
        }

        getProject().log(this, "Using remoteaddressproperty=" + remoteaddressproperty + ", port=" + port + ", timeout=" + timeout + "ms",
                Project.MSG_INFO);
        List<String> foundSpots = new ArrayList<String>();

        long timer = System.currentTimeMillis();
        String localAddressFound = null;
        for (String interfaceAddress : interfaceAddresses) {
            // Ends up holding the last interface address in the loop, which is the one paired with
            // the result whenever the single-result check passes.
            localAddressFound = interfaceAddress;
            // Assume that base station is .2
            String addrPrefix = interfaceAddress.substring(0, interfaceAddress.lastIndexOf('.'));
            String remoteAddr = addrPrefix + ".2";

            foundSpots.add(remoteAddr);
            getProject().log(this, "    using " + remoteAddr, Project.MSG_VERBOSE);
        }
        getProject().log(this, "  done in " + (System.currentTimeMillis() - timer) + "ms", Project.MSG_INFO);

        if (foundSpots.isEmpty()) {
            return;
        }

        if (foundSpots.size() > 1) {
            throw new BuildException("Found " + foundSpots.size() + ", was hoping for 1");
        }
        getProject().setProperty(remoteaddressproperty, foundSpots.get(0));
        getProject().log(this, "Set " + remoteaddressproperty + '=' + foundSpots.get(0), Project.MSG_INFO);

        if (localaddressproperty != null) {
            getProject().setProperty(localaddressproperty, localAddressFound);
        }
    }

    public void setLocaladdressproperty(String property) {
        this.localaddressproperty = property;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public void setRemoteaddressproperty(String property) {
        this.remoteaddressproperty = property;
    }

    public void setStopatfirst(boolean stopatfirst) {
        this.stopatfirst = stopatfirst;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }
}
