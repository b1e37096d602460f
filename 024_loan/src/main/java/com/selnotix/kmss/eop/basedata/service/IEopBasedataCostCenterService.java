package com.selnotix.kmss.eop.basedata.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.eop.basedata.model.EopBasedataCostCenter;

/**
 * 基础数据：成本中心
 */
public interface IEopBasedataCostCenterService extends IBaseService {

	/**
	 * 公司下按编码查找启用的成本中心，没有时为null
	 */
	EopBasedataCostCenter getEopBasedataCostCenterByCode(String fdCompanyId, String fdCode) throws Exception;
}
