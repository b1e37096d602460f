package com.selnotix.kmss.sys.restservice.client.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Network addresses of this machine.
 */
public class NetUtil {

	/**
	 * The address the cloud can reach this machine at: the first IPv4 address of an interface that
	 * is up and not loopback, else the address of the local host name.
	 */
	public static String getCloundAccessableIp() {
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!ni.isUp() || ni.isLoopback() || ni.isVirtual()) {
					continue;
				}
				for (InetAddress address : Collections.list(ni.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			throw new IllegalStateException("Cannot get the ip address of this machine", e);
		}
	}
}
