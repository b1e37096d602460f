/*
 * Strategy contract for converting one detail-table cell; implementations read and write through
 * the shared ImportInDetailsCellContext.
 */
package com.selnotix.kmss.sys.transport.service;

import com.selnotix.kmss.sys.transport.service.spring.ImportInDetailsCellContext;

/**
 * 明细表导入时一个单元格的解析：解析成功返回true；失败时记录错误并返回false
 */
public interface ISysTransportImportPropertyParse {

	public boolean parse(ImportInDetailsCellContext context) throws Exception;
}
