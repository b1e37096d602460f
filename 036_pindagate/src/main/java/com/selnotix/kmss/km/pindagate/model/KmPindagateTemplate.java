package com.selnotix.kmss.km.pindagate.model;

import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.right.interfaces.ExtendAuthTmpModel;

/**
 * 调查模板
 */
public class KmPindagateTemplate extends ExtendAuthTmpModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class getFormClass() {
		return null;
	}

	/**
	 * 名称
	 */
	private String fdName;

	@Override
	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 是否可用
	 */
	private Boolean fdIsAvailable;

	public Boolean getFdIsAvailable() {
		return fdIsAvailable;
	}

	public void setFdIsAvailable(Boolean fdIsAvailable) {
		this.fdIsAvailable = fdIsAvailable;
	}

	/**
	 * 所属类别
	 */
	private SysCategoryMain docCategory;

	public SysCategoryMain getDocCategory() {
		return docCategory;
	}

	public void setDocCategory(SysCategoryMain docCategory) {
		this.docCategory = docCategory;
	}
}
