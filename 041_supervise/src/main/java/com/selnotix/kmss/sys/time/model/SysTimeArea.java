/*
 * Persists a work time area with only inherited fields and no form class.
 */
package com.selnotix.kmss.sys.time.model;

import com.selnotix.kmss.common.model.BaseModel;

/**
 * 工作时间区域：组织（人员、部门）所属的工作日历
 */
public class SysTimeArea extends BaseModel {

	private static final long serialVersionUID = 1L;

	@Override
	public Class getFormClass() {
		return null;
	}
}
