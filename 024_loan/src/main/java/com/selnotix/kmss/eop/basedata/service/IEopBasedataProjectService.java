package com.selnotix.kmss.eop.basedata.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.eop.basedata.model.EopBasedataProject;

/**
 * 基础数据：项目
 */
public interface IEopBasedataProjectService extends IBaseService {

	/**
	 * 公司下按编码查找启用的项目，没有时为null
	 */
	EopBasedataProject getEopBasedataProjectByCode(String fdCompanyId, String fdCode) throws Exception;
}
