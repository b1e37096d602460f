package com.selnotix.kmss.kms.lservice.service;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Both export methods take the response and return void, so output goes through the response. Year
 * and month are Strings, so parsing is left to the implementation.
 */
public interface IKmsLserviceHomeworkExportService {
	/**
	 * 导出作业人员答题结果信息
	 * @param allExamIds
	 * @param allDocIds
	 * @param sheetName
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void exportHomeworkScoreExcel(List<String> allExamIds, List<String> allDocIds, String sheetName,
			HttpServletRequest request, HttpServletResponse response) throws Exception;

	/**
	 * 导出作业人员答题结果Word文档
	 * @param allExamIds
	 * @param param
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void exportHomeworkAnswerWord(List<String> allExamIds, String param, HttpServletRequest request,
			HttpServletResponse response) throws Exception;
	
	/**
	 * 获取知识仓库页面的信息
	 * 
	 * @param year
	 * @param month
	 * @return
	 * @throws Exception
	 */
	public Map getHomeworkDataByWhere(String year, String month) throws Exception;
}
