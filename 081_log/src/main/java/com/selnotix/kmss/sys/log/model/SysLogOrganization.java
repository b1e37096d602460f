package com.selnotix.kmss.sys.log.model;

import java.io.Serializable;

/**
 * 组织架构操作日志: a request log with the client and a description of the change.
 */
public class SysLogOrganization extends BaseSysLogApp implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * 浏览器
	 */
	private String fdBrowser;

	/**
	 * 设备
	 */
	private String fdEquipment;

	/**
	 * 日志详细
	 */
	private String fdDetails;

	public String getFdBrowser() {
		return fdBrowser;
	}

	public void setFdBrowser(String fdBrowser) {
		this.fdBrowser = fdBrowser;
	}

	public String getFdEquipment() {
		return fdEquipment;
	}

	public void setFdEquipment(String fdEquipment) {
		this.fdEquipment = fdEquipment;
	}

	public String getFdDetails() {
		return fdDetails;
	}

	public void setFdDetails(String fdDetails) {
		this.fdDetails = fdDetails;
	}
}
