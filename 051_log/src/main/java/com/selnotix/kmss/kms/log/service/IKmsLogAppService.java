/*
 * Base-service contract for application operation logs whose tables are split by month, keyed by a
 * yyyyMM string. It covers processing logs over a time window, checking for and creating a month's
 * tables, writing a log for a given month, and rebuilding the Hibernate session for a month. It
 * also covers building paged query results from a servlet request and batch insertion.
 */
package com.selnotix.kmss.kms.log.service;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.log.model.KmsLogApp;
import com.sunbor.web.tag.Page;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public interface IKmsLogAppService extends IBaseService {

	/**
	 * isInit is a boxed Boolean, so null is a possible value besides true and false.
	 */
	public void updateApplicationLog(Date beginTime, Date endTime, Boolean isInit) throws Exception;

	/**
	 * 根据时间查询日志记录列表
	 * 
	 * @param begin
	 *            开始时间
	 * @param end
	 *            结束时间
	 * @return
	 * @throws Exception
	 */
	public List<KmsLogApp> findLogs(Date begin, Date end, int pageNo, int pageSize) throws Exception;

	public IKmsLogAppConfigService getKmsLogAppConfigService();

	/**
	 * Called by the cluster publisher on the sending node right after it broadcasts the update
	 * message.
	 */
	public void updateReBuildHbmSession(String yearMonth) throws Exception;
	
	/**
	 * 补建业务数据的表
	 * 
	 * @param date
	 *            yyyyMM
	 * @return
	 */
	public Boolean checkIsNotBuild(String date) throws Exception;

	/**
	 * 创建分表结构
	 * 
	 * @param date
	 *            yyyyMM
	 * @throws Exception
	 */
	public void doCreateTable(String date) throws Exception;
	
	/**
	 * Overloaded below with an extra isFirst flag; both take the log and its yyyyMM month.
	 */
	public void updatePartitionLog(KmsLogApp log, String yearMonth) throws Exception ;
	
	public void updatePartitionLog(KmsLogApp log, String yearMonth, boolean isFirst) throws Exception;
	
	public Page buildResultPage(HttpServletRequest request) throws Exception;

	/**
	 * Assembles the returned log list from target id and name lists, a time window, paging numbers
	 * and a yyyyMM month.
	 */
	public List<KmsLogApp> buildRtnList(List targetIds, List targetNames, Date beginTime, Date endTime, HttpServletRequest request,
			Integer pageNo, Integer pageSize, Integer total, String yearMonth, List mtList, String fdOperator, String fdModelName) throws Exception;

	public List getTargetIds(String fdTargetName, HttpServletRequest request) throws Exception;

	public Page buildEvalResultPage(HttpServletRequest request, Date beginTime, Date endTime, List personids, List targetIds, String fdSortField, String fdSortOrder) throws Exception;

	public List getPersonList(String fdTargetName) throws Exception;
	
	/**
	 * Looks up a log by model name and target id within one month's data.
	 */
	public KmsLogApp findPartitionAddLog(String fdModelName, String fdTargetId, String yearMonth) throws Exception;

	/**
	 * 获取目标查询SQL
	 *
	 * @param fdTargetId
	 * @param request
	 */
	String getTargetSQL(String fdTargetId, HttpServletRequest request)
			throws Exception;

	/**
	 * 用于批量添加日志
	 *
	 * @param logs
	 * @throws Exception
	 */
    void addBatchLog(List<KmsLogApp> logs) throws Exception;

	/**
	 * 用于补录阈值的多页数据查询
	 *
	 * @param queryTime
	 * @param targetTime
	 * @return 满足阈值预计要处理的数据行数
	 */
	int queryTotalLogs(Date queryTime, Date targetTime) throws Exception;

}
