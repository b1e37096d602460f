/*
 * Pages through process restart logs; the options map carries extra query settings alongside the
 * HQL info.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.sunbor.web.tag.Page;

import java.util.Map;

public interface ILbpmProcessRestartLogService extends IBaseService{

	public Page findPage(HQLInfo hqlInfo,Map<String, Object> options) throws Exception;
}
