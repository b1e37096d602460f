/*
 * Declares the model-side accessors that link a persistent record to its authorization area
 * entity.
 */
package com.selnotix.kmss.sys.authorization.interfaces;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;

/**
 * 权限区域Model接口
 * 
 */
public interface ISysAuthAreaModel extends IBaseModel {
	public SysAuthArea getAuthArea();

	public void setAuthArea(SysAuthArea authArea);
}
