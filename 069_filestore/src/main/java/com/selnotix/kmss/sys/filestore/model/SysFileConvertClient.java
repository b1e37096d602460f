/*
 * A plain record of one converter client: its address, the converter it serves, whether it is
 * available and when its last heartbeat came. A new instance starts available and with no
 * heartbeat.
 */
package com.selnotix.kmss.sys.filestore.model;

import com.selnotix.kmss.common.model.BaseModel;
import java.util.Date;

/**
 * A converter client that has announced itself to the file store (sys_file_convert_client):
 * the converter key it serves, its address and whether it is available.
 */
public class SysFileConvertClient extends BaseModel {

	private static final long serialVersionUID = 1L;

	private String clientIP;

	/**
	 * Boxed, so a client saved without a port holds null.
	 */
	private Integer clientPort;

	private String converterFullKey;

	/**
	 * TRUE from construction until something sets it false, so even a client that never sent a
	 * heartbeat counts as available.
	 */
	private Boolean avail = Boolean.TRUE;

	private Date lastHeartbeat;

	@Override
	public Class getFormClass() {
		return null;
	}

	public String getClientIP() {
		return clientIP;
	}

	public void setClientIP(String clientIP) {
		this.clientIP = clientIP;
	}

	public Integer getClientPort() {
		return clientPort;
	}

	public void setClientPort(Integer clientPort) {
		this.clientPort = clientPort;
	}

	public String getConverterFullKey() {
		return converterFullKey;
	}

	public void setConverterFullKey(String converterFullKey) {
		this.converterFullKey = converterFullKey;
	}

	public Boolean getAvail() {
		return avail;
	}

	public void setAvail(Boolean avail) {
		this.avail = avail;
	}

	public Date getLastHeartbeat() {
		return lastHeartbeat;
	}

	public void setLastHeartbeat(Date lastHeartbeat) {
		this.lastHeartbeat = lastHeartbeat;
	}
}
