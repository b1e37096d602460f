/*
 * Finds this node's address and a free TCP port for cluster traffic. getLocalAddress caches its
 * first answer for the life of the class. seekPort scans upward from a start port and returns the
 * first one that can be bound on both the wildcard and the local address.
 */
package com.selnotix.kmss.sys.cluster.util;

import com.selnotix.kmss.util.StringUtil;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public abstract class NetUtil implements SysClusterConstants {

	private static String LOCAL_ADDRESS = null;
	
	/**
     * 获取本机地址
     * 
     * @return
     * @throws UnknownHostException
     */
    public static String getLocalAddress() throws UnknownHostException {
    	if (LOCAL_ADDRESS == null) {
    		// 优先从系统变量中获取
    		String address = System.getProperty("jgroups.bind_addr");
    		if (StringUtil.isNotNull(address)) {
    			LOCAL_ADDRESS = address.trim();
    		} else {
    			InetAddress localHost = InetAddress.getLocalHost();
    			LOCAL_ADDRESS = localHost.getHostAddress();
    		}
    	}
        return LOCAL_ADDRESS;
    }

    /**
     * 查找一个可用的端口
     * 
     * @return
     * @throws BindException
     * @throws UnknownHostException
     */
    public static int seekPort() throws BindException, UnknownHostException {
        return seekPort(START_PORT);
    }

    /**
     * 查找一个可用的端口
     * 
     * @param start 开始端口
     * @return
     * @throws BindException
     * @throws UnknownHostException
     */
    public static int seekPort(int start) throws BindException, UnknownHostException {
        String address = getLocalAddress();
        // END_PORT is exclusive, so with the default start of 7800 this tries 7800 through 7819. A
        // start at or past END_PORT throws straight away.
        for (int port = start; port < END_PORT; port++) {
            try {
                // 端口须在通配地址和本机地址上均可绑定
            	bindPort("0.0.0.0", port);
                bindPort(address, port);
                return port;
            } catch (IOException e) {
                // 绑定失败，尝试下一个端口
            }
        }
        throw new BindException();
    }

    /**
     * Binds and closes at once, so the port is only known to have been free at the moment of the
     * check.
     */
    private static void bindPort(String host, int port) throws IOException {
        Socket socket = new Socket();
        try {
            socket.bind(new InetSocketAddress(host, port));
        } finally {
            socket.close();
        }
    }
}
