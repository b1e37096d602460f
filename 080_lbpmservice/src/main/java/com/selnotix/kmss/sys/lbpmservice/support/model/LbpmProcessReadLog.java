package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * 流程阅读日志的表。该表记录了某个流程实例被某个人阅读的日志信息。
 */
public class LbpmProcessReadLog extends BaseModel {
	/**
	 * 每个阅读人的阅读时间。
	 */
	private java.util.Date fdReadTime = new Date();

	/**
	 * 阅读人。
	 */
	private SysOrgElement fdReader = null;

	/**
	 * 阅读时所在部门。
	 */
	private String fdDeptName = null;

	/**
	 * 阅读人进行该阅读动作的所在的客户端IP地址。
	 */
	private String fdReaderClientIP = null;

	/**
	 * 该处理人的阅读任务所属流程实例的ID。
	 */
	private String fdProcessId = null;

	/**
	 * 获得每个阅读人的阅读时间。
	 * 
	 * @return 每个阅读人的阅读时间。
	 */
	public java.util.Date getFdReadTime() {
		// Unless set, this is the time the object was constructed, not the time it was saved.
		return fdReadTime;
	}

	/**
	 * 设置每个阅读人的阅读时间。
	 * 
	 * @param readTime
	 *            每个阅读人的阅读时间。
	 */
	public void setFdReadTime(java.util.Date readTime) {
		// Any value is accepted, including null, which replaces the construction-time default.
		this.fdReadTime = readTime;
	}

	/**
	 * 获取阅读人。
	 * 
	 * @return 阅读人。
	 */
	public SysOrgElement getFdReader() {
		return fdReader;
	}

	/**
	 * 获得阅读时所在部门。
	 * 
	 * @return 阅读时所在部门。
	 */
	public String getFdDeptName() {
		return fdDeptName;
	}

	/**
	 * 设置阅读时所在部门。
	 * 
	 * @param deptName
	 *            阅读时所在部门。
	 */
	public void setFdDeptName(String deptName) {
		this.fdDeptName = deptName;
	}

	/**
	 * 设置阅读人。
	 * 
	 * @param reader
	 *            阅读人。
	 */
	public void setFdReader(SysOrgElement reader) {
		this.fdReader = reader;
	}

	/**
	 * 获得阅读人进行该阅读动作的所在的客户端IP地址。
	 * 
	 * @return 阅读人进行该阅读动作的所在的客户端IP地址。
	 */
	public String getFdReaderClientIP() {
		return fdReaderClientIP;
	}

	/**
	 * 设置阅读人进行该阅读动作的所在的客户端IP地址。
	 * 
	 * @param readerClientIP
	 *            阅读人进行该阅读动作的所在的客户端IP地址。
	 */
	public void setFdReaderClientIP(String readerClientIP) {
		this.fdReaderClientIP = readerClientIP;
	}

	/**
	 * 获取该处理人的阅读任务所属流程实例的ID。
	 * 
	 * @return 该处理人的阅读任务所属流程实例的ID。
	 */
	public String getFdProcessId() {
		// Unlike the other logs, this holds the process ID as a plain string rather than an
		// LbpmProcess reference.
		return fdProcessId;
	}

	/**
	 * 设置该处理人的阅读任务所属流程实例的ID。
	 * 
	 * @param processId
	 *            该处理人的阅读任务所属流程实例的ID。
	 */
	public void setFdProcessId(String processId) {
		this.fdProcessId = processId;
	}

	@Override
	public Class<?> getFormClass() {
		// No form class is bound to this model.
		return null;
	}
}
