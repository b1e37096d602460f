package com.selnotix.kmss.sys.transport.service;

import com.selnotix.kmss.common.service.IBaseService;

/**
 * 列表数据导出服务
 */
public interface ISysListExportService extends IBaseService {
}
