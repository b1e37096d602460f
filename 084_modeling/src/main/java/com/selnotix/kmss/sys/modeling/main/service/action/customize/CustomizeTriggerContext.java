/*
 * Package-private holder for one pending organization update: an update type, a source element id,
 * the organization element to change and its matching target record. The fields have package
 * visibility, so code in the same package can set them directly as well as through the setters. No
 * value is checked, and any field may be null.
 */
package com.selnotix.kmss.sys.modeling.main.service.action.customize;

import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.webservice.eco.org.SysEcoOrg;

/**
 * 用来保存更新时数据
 */
class CustomizeTriggerContext {

	String type; //更新类型

	String sourceElementId;
	
	SysOrgElement element; //需要更新的部门或者人员

	SysEcoOrg sysEcoOrgTarget; //目标表记录

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSourceElementId() {
		return sourceElementId;
	}

	public void setSourceElementId(String sourceElementId) {
		this.sourceElementId = sourceElementId;
	}


	public SysOrgElement getElement() {
		return element;
	}

	public void setElement(SysOrgElement element) {
		this.element = element;
	}

	public SysEcoOrg getSysEcoOrgTarget() {
		return sysEcoOrgTarget;
	}

	public void setSysEcoOrgTarget(SysEcoOrg sysEcoOrgTarget) {
		this.sysEcoOrgTarget = sysEcoOrgTarget;
	}
}
