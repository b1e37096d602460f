/*
 * Cached navigation content per authorization area: fdPreContent holds the content as text,
 * docAlterTime a change time, and authArea the area the row belongs to under the ISysAuthAreaModel
 * contract.
 */
package com.selnotix.kmss.km.institution.model;

import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaModel;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;

import java.util.Date;

/**
 * 制度左侧导航缓存（每个场所一条）
 */
@SuppressWarnings("serial")
public class KmInstitutionKnowledgePre extends BaseModel implements
		ISysAuthAreaModel {

	/**
	 * 导航内容（JSON）
	 */
	protected String fdPreContent;

	/**
	 * Not set by this class; whoever writes fdPreContent must update it as well.
	 */
	protected Date docAlterTime;

	protected SysAuthArea authArea;

	public String getFdPreContent() {
		return fdPreContent;
	}

	public void setFdPreContent(String fdPreContent) {
		this.fdPreContent = fdPreContent;
	}

	public Date getDocAlterTime() {
		return docAlterTime;
	}

	public void setDocAlterTime(Date docAlterTime) {
		this.docAlterTime = docAlterTime;
	}

	@Override
	public SysAuthArea getAuthArea() {
		return authArea;
	}

	@Override
	public void setAuthArea(SysAuthArea authArea) {
		this.authArea = authArea;
	}

	/**
	 * Null, since the cache row has no form.
	 */
	@Override
	public Class getFormClass() {
		return null;
	}
}
