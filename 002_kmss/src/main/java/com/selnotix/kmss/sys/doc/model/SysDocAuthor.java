/*
 * Holds one author link between a document base-info record and an organization element, plus an
 * integer author flag. It also tells the form conversion which form class to fill and how the
 * nested organization fields map to flat form fields.
 */
package com.selnotix.kmss.sys.doc.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.doc.forms.SysDocAuthorForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthModel;

public class SysDocAuthor extends ExtendAuthModel {
	private static final long serialVersionUID = -174733481129822301L;
	private int fdAuthorFag;
	/**
	 * 知识 
	 */
	private SysDocBaseInfo fdSysDocBaseInfo = null;
	/**
	 * 作者 
	 */
	protected SysOrgElement fdSysOrgElement = null;

	/**
	 * 所属基本信息
	 * @return
	 */
    public SysDocBaseInfo getFdSysDocBaseInfo() {
		return fdSysDocBaseInfo;
	}

	public void setFdSysDocBaseInfo(SysDocBaseInfo fdSysDocBaseInfo) {
		this.fdSysDocBaseInfo = fdSysDocBaseInfo;
	}
	/**
	 * 所属组织
	 * @return
	 */
	public SysOrgElement getFdSysOrgElement() {
		return fdSysOrgElement;
	}

	public void setFdSysOrgElement(SysOrgElement fdSysOrgElement) {
		this.fdSysOrgElement = fdSysOrgElement;
	}

	public int getFdAuthorFag() {
		return fdAuthorFag;
	}

	/**
	 * The argument is stored as the author flag whatever its parameter name suggests.
	 */
	public void setFdAuthorFag(int fdUseFag) {
		this.fdAuthorFag = fdUseFag;
	}
	@Override
	public Class<SysDocAuthorForm> getFormClass() {
		return SysDocAuthorForm.class;
	}

private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built on first call and shared by every instance through the volatile static field. The
		// map is assigned only after both entries are put, so readers see it complete. The two
		// entries flatten fdSysOrgElement.fdId to fdOrgId and fdSysOrgElement.fdName to fdOrgName.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.put("fdSysOrgElement.fdId", "fdOrgId");//组织ID
			map.put("fdSysOrgElement.fdName", "fdOrgName");//组织名字
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}

	public String getDocSubject() {
		return null;
	}



}
