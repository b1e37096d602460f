/*
 * Helpers for the process engine that list the distinct people who handled, or are now handling, a
 * process instance. They also add handler-based limits to an HQL query built from request
 * criteria. Every service is a static Spring bean resolved on first use and shared by all callers,
 * and each of the three public ones is returned as it stands once assigned. History handlers come
 * from a named engine query and current handlers from active expecter logs. Both lists are
 * deduplicated and keep the order in which each handler is first seen.
 */
package com.selnotix.kmss.fssc.common.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmUtil;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public class FsscCommonProcessUtil {
	public static ILbpmProcessService lbpmProcessService;

	public static ILbpmExpecterLogService lbpmExpecterLogService;

	public static AccessManager accessManager;
	
	private static ISysOrgElementService sysOrgElementService;

	/**
	 * Each of these getters looks its bean up by name the first time it finds the field null and
	 * returns the stored bean after that.
	 */
	private static ILbpmProcessService getLbpmProcessService() {
		if (lbpmProcessService == null) {
			lbpmProcessService = (ILbpmProcessService) SpringBeanUtil
					.getBean("lbpmProcessService");
		}
		return lbpmProcessService;
	}

	public static ILbpmExpecterLogService getLbpmExpecterLogService() {
		if (lbpmExpecterLogService == null) {
			lbpmExpecterLogService = (ILbpmExpecterLogService) SpringBeanUtil
					.getBean("lbpmExpecterLogService");
		}
		return lbpmExpecterLogService;
	}

	public static AccessManager getAccessManager() {
		if (accessManager == null) {
			accessManager = (AccessManager) SpringBeanUtil
					.getBean("accessManager");
		}
		return accessManager;
	}
	
	protected static ISysOrgElementService getSysOrgElementService() {
		if (sysOrgElementService == null) {
			sysOrgElementService = (ISysOrgElementService) SpringBeanUtil.getBean("sysOrgElementService");
		}
		return sysOrgElementService;
	}

	
	/**
	 * 获取流程历史处理人
	 * @param fdId
	 * @return
	 * @throws Exception
	 */
	public static List<SysOrgElement> getProcessHistoryHandlers(String fdId)
			throws Exception {
		List<SysOrgElement> list = new ArrayList<SysOrgElement>();
		// A null or empty id skips the lookup and returns an empty list.
		if (StringUtil.isNotNull(fdId)) {
			LbpmProcess process = (LbpmProcess) getLbpmProcessService()
					.findByPrimaryKey(fdId);
			list = getAllHistoryHandlers(process);
			// The first distinct handler is dropped, so [A, B, C] becomes [B, C].
			if (!list.isEmpty()) {
				list.remove(0);
			}
			// For process status "30" the last handler is dropped as well, so [B, C] becomes [B].
			// The isEmpty checks keep an empty list from throwing.
			if("30".equals(process.getFdStatus()) && !list.isEmpty()){// 状态为30时去掉最后一个处理人
				list.remove(list.size()-1);
			} 
		}
		return list;
	}
	
	/**
	 * 获取流程当前处理人
	 * @param fdId
	 * @return
	 * @throws Exception
	 */
	public static List<SysOrgElement> getProcessCurrentHandlers(String fdId)
			throws Exception {
		List<SysOrgElement> list = new ArrayList<SysOrgElement>();
		if (StringUtil.isNotNull(fdId)) {
			LbpmProcess process = (LbpmProcess) getLbpmProcessService()
					.findByPrimaryKey(fdId);
			list = getCurrentHandlers(process);
		}
		return list;
	}

	/**
	 * 获取当前所有处理人
	 * 
	 * @param process
	 * @return
	 */
	private static List<SysOrgElement> getCurrentHandlers(ProcessInstance process) {
		List<SysOrgElement> handlers = new ArrayList<SysOrgElement>();
		// Each active expecter log adds its handler once. contains uses SysOrgElement equality, so
		// a person with several active entries appears only once.
		Iterator expecterLogIter = getLbpmExpecterLogService()
				.findActiveByProcessId(process.getFdId(), true).iterator();
		while (expecterLogIter.hasNext()) {
			LbpmExpecterLog lbpmExpecterLog = (LbpmExpecterLog) expecterLogIter
					.next();
			if (!handlers.contains(lbpmExpecterLog.getFdHandler())) {
				handlers.add(lbpmExpecterLog.getFdHandler());
			}
		}
		return handlers;
	}

	/**
	 * 获取所有历史处理人
	 * 
	 * @param process
	 * @return
	 */
	private static List<SysOrgElement> getAllHistoryHandlers(
			ProcessInstance process) {
		List<SysOrgElement> historyHanlders = new ArrayList<SysOrgElement>();
		Map<String, String> params = new HashMap<String, String>();
		params.put("processId", process.getFdId());
		List results = getAccessManager().findValue(
				"LbpmHistoryWorkitem.findAllHistoryHandlersByProcessId", params);
		// A null result from the engine query is treated as no history.
		if (results == null) {
			return historyHanlders;
		}
		Iterator historyIter = results.iterator();
		while (historyIter.hasNext()) {
			SysOrgElement element = (SysOrgElement) historyIter.next();
			if (!historyHanlders.contains(element)) {
				historyHanlders.add(element);
			}
		}
		return historyHanlders;
	}
	
	/**
	 * 流程待审/已办处理人
	 * @param hqlInfo
	 * @param request
	 * @throws Exception
	 */
	public static void buildLbpmHanderHql(HQLInfo hqlInfo,
			HttpServletRequest request, String tableName) throws Exception {
		CriteriaValue cv = new CriteriaValue(request);
		// 查询当前处理人（待审）
		String[] fdCurrentHandler = cv.polls("fdCurrentHandler");
		if (fdCurrentHandler != null) {
			List<String> orgIdList = new ArrayList<String>();
			for (String orgId : fdCurrentHandler) {
				orgIdList.add(orgId);
			}
			
			List<String> postList = new ArrayList<String>();
			for (String orgId : fdCurrentHandler) {
				SysOrgElement org = (SysOrgElement) getSysOrgElementService()
						.findByPrimaryKey(orgId);
				// Each id must resolve to an org element, since getFdPosts is called directly on
				// the lookup result.
				List<SysOrgElement> posts = org.getFdPosts();
				for (SysOrgElement post : posts) {
					if (!postList.contains(post.getFdId())) {
						postList.add(post.getFdId());
					}
				}
			}
			for (String post : postList) {
				orgIdList.add(post);
			}
			
			// Adds the approval limit for the collected org and post ids to hqlInfo, then clears
			// its auth check type. The already-handled filter below is applied on its own and can
			// be combined with this one.
			LbpmUtil.buildLimitBlockForMyApproval(tableName,hqlInfo, orgIdList);
			hqlInfo.setAuthCheckType(null);
		}
		// 查询已经处理人（已办）
		String fdAlreadyHandler = cv.poll("fdAlreadyHandler");
		// fdAlreadyHandler is a single id, and a null or empty value adds no limit.
		if (StringUtil.isNotNull(fdAlreadyHandler)) {
			LbpmUtil.buildLimitBlockForMyApproved(tableName,hqlInfo, fdAlreadyHandler);
			hqlInfo.setAuthCheckType(null);
		}
	}
}
