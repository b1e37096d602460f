/*
 * Declares an ExtendAction subclass with no service of its own: its service hook returns null, and
 * it adds no handlers beyond those it inherits.
 */
package com.selnotix.kmss.sys.tag.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.service.IBaseService;

import javax.servlet.http.HttpServletRequest;

/**
 * 高频标签数据生成
 * 
 */
public class SysTagCalculateTopLogAction extends ExtendAction {
	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		return null;
	}

}
