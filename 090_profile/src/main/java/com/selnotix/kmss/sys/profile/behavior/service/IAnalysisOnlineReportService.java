/*
 * Declares the online-user service. saveOnlineReport takes a snapshot of the users who are online
 * now, and getOnlineReport reads one day of snapshots back as per-slot counts. The other methods
 * relay analysis, admin, log-file, upload and password requests to a remote behavior server and
 * return its reply as text or JSON.
 */
package com.selnotix.kmss.sys.profile.behavior.service;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.service.IBaseService;

import java.io.InputStream;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 在线用户接口
 *
 */
public interface IAnalysisOnlineReportService extends IBaseService {

	/**
	 * Returns how many snapshot rows were inserted, 0 when nobody is online.
	 */
	int saveOnlineReport() throws Exception;

	/**
	 * sDate may be null; the list holds one count per time slot, in slot order.
	 */
	List<Integer> getOnlineReport(Date sDate) throws Exception;

	String getClientAnalysis(Map<String, String> params) throws Exception;

	JSONObject getRegionDistribution(Map<String, String> params) throws Exception;

	String getPortalAnalysis(Map<String, String> params) throws Exception;

	String getSearchAnalysis(Map<String, String> params) throws Exception;

	String getModuleAnalysis(Map<String, String> params) throws Exception;

	String getSystemLoadAnalysis(Map<String, String> params) throws Exception;

	String getTimeCostAnalysis(Map<String, String> params) throws Exception;

	String getPathCostAnalysis(Map<String, String> params) throws Exception;

	String getLogCostAnalysis(Map<String, String> params) throws Exception;

	String getDefaultServer() throws Exception;

	JSONObject getDb(Map<String, String> params) throws Exception;

	JSONObject getJob(Map<String, String> params) throws Exception;

	JSONObject getName(Map<String, String> params) throws Exception;

	/**
	 * pageNo is passed through as given.
	 */
	String getListLogFile(String pageNo) throws Exception;

	JSONObject getServer(Map<String, String> params) throws Exception;

	JSONObject uploadDesign(InputStream is) throws Exception;

	JSONObject uploadLogfile(InputStream is) throws Exception;

	JSONObject changePassword(String oldPwd, String newPwd) throws Exception;

}
