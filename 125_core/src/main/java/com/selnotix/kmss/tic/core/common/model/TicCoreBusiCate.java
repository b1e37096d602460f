/*
 * Model of a business category: the inherited simple category with permissions, plus application
 * type and environment id kept as text. getFormClass pairs it with TicCoreBusiCateForm.
 */
package com.selnotix.kmss.tic.core.common.model;

import com.selnotix.kmss.sys.simplecategory.model.SysSimpleCategoryAuthTmpModel;
import com.selnotix.kmss.tic.core.common.forms.TicCoreBusiCateForm;

/**
 * 业务分类（按应用类型和运行环境区分的树形分类）
 */
public class TicCoreBusiCate extends SysSimpleCategoryAuthTmpModel {

	// 应用类型
	private String fdAppType;

	// 运行环境ID
	private String fdEnviromentId;

	/**
	 * This must match TicCoreBusiCateForm.getModelClass, which names this class.
	 */
	@Override
	public Class getFormClass() {
		return TicCoreBusiCateForm.class;
	}

	public String getFdAppType() {
		return fdAppType;
	}

	public void setFdAppType(String fdAppType) {
		this.fdAppType = fdAppType;
	}

	public String getFdEnviromentId() {
		return fdEnviromentId;
	}

	public void setFdEnviromentId(String fdEnviromentId) {
		this.fdEnviromentId = fdEnviromentId;
	}
}
