/*
 * Persistent record of a worker server that adds a type to the WorkerServer fields.
 * WorkerServerVisitor saves, updates and deletes these records through AccessManager and looks
 * them up by type, server ID or dispatcher key.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.config.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.config.WorkerServer;

public class LbpmWorkerServer extends BaseModel implements WorkerServer {

	private static final long serialVersionUID = 5537020854726650916L;

	private String fdServerId;

	private String fdIp;

	private Integer fdPort;

	private String fdLoadId;

	/**
	 * The type is not part of WorkerServer, so WorkerServerWraper.encode leaves it out.
	 */
	private String fdType;

	@Override
	public String getFdServerId() {
		return fdServerId;
	}

	public void setFdServerId(String fdServerId) {
		this.fdServerId = fdServerId;
	}

	@Override
	public String getFdIp() {
		return fdIp;
	}

	public void setFdIp(String fdIp) {
		this.fdIp = fdIp;
	}

	@Override
	public Integer getFdPort() {
		return fdPort;
	}

	public void setFdPort(Integer fdPort) {
		this.fdPort = fdPort;
	}

	@Override
	public String getFdLoadId() {
		return fdLoadId;
	}

	public void setFdLoadId(String fdLoadId) {
		this.fdLoadId = fdLoadId;
	}

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}

	/**
	 * No form class is tied to this model.
	 */
	@Override
	public Class<?> getFormClass() {
		return null;
	}
}
