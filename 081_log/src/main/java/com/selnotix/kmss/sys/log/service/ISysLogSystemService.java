package com.selnotix.kmss.sys.log.service;

import com.selnotix.kmss.sys.log.common.model.BaseSystemLog;
import com.selnotix.kmss.sys.log.forms.SysLogSystemForm;
import com.selnotix.kmss.sys.log.forms.SysLogSystemQueryForm;
import com.selnotix.kmss.sys.log.model.SysLogSystem;
import com.sunbor.web.tag.Page;

/**
 * System log service. add, update and findById work on forms and entities, and search has a
 * query-form overload beside the inherited SearchSourceBuilders one.
 */
public interface ISysLogSystemService extends ISysLogEsSearchService{
	/**
	 * 根据数据对象添加日志
	 * 
	 * @param sysLogForm
	 * @return
	 */
	Boolean add(SysLogSystemForm sysLogForm);

	/**
	 * 根据数据对象更新日志
	 * 
	 * @param sysLogForm
	 * @return
	 */
	Boolean update(SysLogSystemForm sysLogForm);

	/**
	 * 根据id获取日志实体
	 * 
	 * @param fdId
	 * @return
	 */
	SysLogSystem findById(String fdId);

	/**
	 * 查询方法
	 * 
	 * @param queryForm
	 * @return
	 */
	Page search(SysLogSystemQueryForm queryForm);

	/**
	 * 将基本日志对象实体转换为系统日志实体
	 * 
	 * @param baseSystemLog
	 * @return
	 */
	SysLogSystemForm convertModel(BaseSystemLog baseSystemLog);
}
