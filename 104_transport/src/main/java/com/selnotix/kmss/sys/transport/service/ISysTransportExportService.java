package com.selnotix.kmss.sys.transport.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.util.excel.WorkBook;

import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 数据导出
 */
public interface ISysTransportExportService extends IBaseService {

	/**
	 * 按导出设置导出模型的全部数据
	 */
	public WorkBook buildWorkBook(String fdId, Locale locale) throws Exception;

	/**
	 * 按导出设置导出指定的数据
	 */
	public WorkBook buildWorkBook(String fdId, Locale locale, List modelList) throws Exception;

	/**
	 * 下载明细表导入模板
	 */
	public void deTableDownloadTemplate(HttpServletRequest request, HttpServletResponse response,
			Locale locale) throws Exception;

	/**
	 * 导出明细表数据
	 */
	public void detailsTableExportData(HttpServletRequest request, HttpServletResponse response,
			Locale locale) throws Exception;

	/**
	 * 导出编辑页面中明细表的数据
	 */
	public void detailsTableExportDataInEdit(HttpServletRequest request,
			HttpServletResponse response) throws Exception;
}
