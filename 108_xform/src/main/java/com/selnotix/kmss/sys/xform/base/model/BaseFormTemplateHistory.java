/*
 * Base for the history records of a versioned form template, adding alteration time, alteror and
 * fragment set ids to the shared template fields. Its property names match those on
 * BaseFormTemplate, which lets EditionManager copy these values across.
 */
package com.selnotix.kmss.sys.xform.base.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

/**
 * 版本化的模板中所有的历史信息，都需要继承这个实体.
 */
@SuppressWarnings("serial")
public abstract class BaseFormTemplateHistory extends AbstractFormTemplate {

	/**
	 * 修改时间
	 */
	private Date fdAlterTime;

	public Date getFdAlterTime() {
		return fdAlterTime;
	}

	public void setFdAlterTime(Date fdAlterTime) {
		this.fdAlterTime = fdAlterTime;
	}

	/**
	 * 修改者
	 */
	private SysOrgElement fdAlteror;

	public void setFdAlteror(SysOrgElement fdAlteror) {
		this.fdAlteror = fdAlteror;
	}

	public SysOrgElement getFdAlteror() {
		return fdAlteror;
	}

	private ModelToFormPropertyMap toFormPropertyMap;

	/**
	 * 模板片段集
	 */
	private String fdFragmentSetIds = null;

	public String getFdFragmentSetIds() {
		return fdFragmentSetIds;
	}

	public void setFdFragmentSetIds(String fdFragmentSetIds) {
		this.fdFragmentSetIds = fdFragmentSetIds;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built on first call and cached per instance: the parent mapping plus the alteror id and
		// name, mapped to fdAlterorId and fdAlterorName.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdAlteror.fdId", "fdAlterorId");
			toFormPropertyMap.put("fdAlteror.fdName", "fdAlterorName");
		}
		return toFormPropertyMap;
	}
}
