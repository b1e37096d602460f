/*
 * Narrows the ISysLogEsSearchService search contract to SysLogNotify entries, adding form-based
 * add, id lookup and query-form search.
 */
package com.selnotix.kmss.sys.log.service;

import com.selnotix.kmss.sys.log.forms.SysLogNotifyForm;
import com.selnotix.kmss.sys.log.forms.SysLogNotifyQueryForm;
import com.selnotix.kmss.sys.log.model.SysLogNotify;
import com.selnotix.kmss.sys.log.util.elastic.SearchSourceBuilders;
import com.sunbor.web.tag.Page;

import java.util.Date;

public interface ISysLogNotifyService extends ISysLogEsSearchService {

	/**
	 * 根据数据对象添加日志
	 *
	 * @param sysLogNotifyForm
	 * @return
	 */
	Boolean add(SysLogNotifyForm sysLogNotifyForm);

	/**
	 * 根据id获取日志实体
	 * 
	 * @param fdId
	 * @return
	 */
	SysLogNotify findById(String fdId);

	/**
	 * 查询方法
	 * 
	 * @param queryForm
	 * @return
	 */
	Page search(SysLogNotifyQueryForm queryForm);

	/**
	 * Overloads search(SysLogNotifyQueryForm), so a bare null argument is ambiguous and needs a
	 * cast.
	 */
	@Override
	Page search(SearchSourceBuilders searchSourceBuilders);

	/**
	 * Redeclared unchanged; the inherited two-date getSearchIndex default still builds on this
	 * single-date method.
	 */
	@Override
	String getSearchIndex(Date date);
}
