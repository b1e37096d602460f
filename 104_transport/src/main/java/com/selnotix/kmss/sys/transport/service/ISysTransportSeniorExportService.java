package com.selnotix.kmss.sys.transport.service;

/**
 * 高级明细表的数据导出
 */
public interface ISysTransportSeniorExportService extends ISysTransportExportService {
}
