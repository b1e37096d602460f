/*
 * Read-only view of a server: its ID, IP, port and load ID.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.config;

public interface WorkerServer {

	String getFdServerId();

	String getFdIp();

	Integer getFdPort();

	String getFdLoadId();
}
