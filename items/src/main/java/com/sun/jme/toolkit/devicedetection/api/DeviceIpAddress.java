/*
 * Wraps an address text; equality and hash come from that text, so the manager's contains and
 * remove treat equal strings as the same address.
 */
package com.sun.jme.toolkit.devicedetection.api;

/**
 * A device address given as an IP address text.
 */
public class DeviceIpAddress implements DeviceAddress {

	private final String address;

	public DeviceIpAddress(String address) {
		this.address = address;
	}

	public boolean equals(Object o) {
		return o instanceof DeviceIpAddress && address.equals(((DeviceIpAddress) o).address);
	}

	public int hashCode() {
		return address.hashCode();
	}

	public String toString() {
		return address;
	}
}
