package com.selnotix.kmss.sys.lbpmservice.flowchartimport.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.web.upload.FormFile;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * loadExcel results carry "status" ("00" on success) and "errorlog". getOrgByName returns lists
 * under "fdIds" and "fdNames".
 */
public interface ILbpmFlowchartImportService extends IBaseService {

	/**
	 * 下载模板
	 * @param request
	 * @param response
	 */
	void downloadTemplate(HttpServletRequest request,HttpServletResponse response);
	
	/**
	 * 导入Excel
	 * @param request
	 * @param file
	 * @return
	 * @throws Exception
	 */
	JSONObject loadExcel(HttpServletRequest request, FormFile file) throws Exception;
	
	/**
	 * 根据name获取组织的id和名称
	 * @param name
	 * @return
	 * @throws Exception
	 */
	Map<String, List<String>> getOrgByName(String name) throws Exception;
	
	/**
	 * 文件导出
	 * @param request
	 * @return
	 * @throws Exception
	 */
	HSSFWorkbook getFlowchartExportExcel(RequestContext request) throws Exception;
}
