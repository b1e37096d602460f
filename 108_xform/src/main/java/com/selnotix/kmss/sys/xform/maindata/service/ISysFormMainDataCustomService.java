/*
 * Custom main-data configuration service contract, extending the common main-data service. It adds
 * Excel template download, Excel parsing into JSON and Excel export. It also adds a primary-key
 * lookup taking task, select-all and custom flags, and saving edited data from a request.
 */
package com.selnotix.kmss.sys.xform.maindata.service;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

/**
 * 主数据自定义配置业务接口
 */
public interface ISysFormMainDataCustomService extends ISysFormMainDataCommonService {

	/**
	 * 下载模板
	 */
	public void downloadTemplate(HttpServletRequest request,
			HttpServletResponse response) throws Exception;

	/**
	 * 解析Excel
	 */
	public JSONObject loadExcel(HttpServletRequest request, FormFile formFile)
			throws Exception;

	/**
	 * 导出Excel
	 */
	public void excelExport(HttpServletRequest request,
			HttpServletResponse response) throws Exception;
	
	public IBaseModel findByPrimaryKey(String id, Object task,
			boolean selectALL, boolean isCustom)throws Exception ;
	
	public void saveEditData(HttpServletRequest request ) throws Exception;
}
