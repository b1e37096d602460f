/*
 * Core outer-service contract for read logs, adding a query by model names, an inclusive read-time
 * window and a latest-version flag.
 */
package com.selnotix.kmss.sys.readlog.interfaces;

import com.selnotix.kmss.common.service.ICoreOuterService;

import java.util.Date;
import java.util.List;

/**
 * 阅读日志组件
 */
public interface ISysReadLogCoreService extends ICoreOuterService {

	public List getReadLogList(List modelNameList, Date startDate, Date endDate, boolean isNewVersion) throws Exception;

}
