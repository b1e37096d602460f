/*
 * Records budget approval log entries. The log service bean is looked up on first use and cached
 * in a static field shared by every call. createApprovalLog fills a message template, sets the
 * given fields on a new log and saves it through that service.
 */
package com.selnotix.kmss.fssc.budgeting.util;

import com.selnotix.kmss.fssc.budgeting.model.FsscBudgetingApprovalLog;
import com.selnotix.kmss.fssc.budgeting.service.IFsscBudgetingApprovalLogService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class LoggerUtil {
	
	protected static IFsscBudgetingApprovalLogService loggerService = null;
	
	public static IFsscBudgetingApprovalLogService getLoggerService(){
		// The bean is fetched only while the field is null, and later calls reuse the cached
		// instance.
		if(loggerService == null)
			loggerService = (IFsscBudgetingApprovalLogService) SpringBeanUtil.getBean("fsscBudgetingApprovalLogService");
		return loggerService;
	}
	
	/**
	 * 创建预算审批日志
	 */
	public static void createApprovalLog(String fdMainId, String fdDetailId, String fdApprovalType, Date fdApprovalTime, String operate, SysOrgPerson fdOperator) throws Exception {
		FsscBudgetingApprovalLog log = new FsscBudgetingApprovalLog();
		String docSubject = ResourceUtil.getString("fsscBudgetingApprovalLog.docSubject.message", "fssc-budgeting");		
		// {operator} takes the current user's name, not fdOperator, and {fdDate} takes the current
		// time, not fdApprovalTime.
		docSubject = docSubject.replace("{operator}", UserUtil.getUser().getFdName())
				.replace("{fdDate}", DateUtil.convertDateToString(new Date(), DateUtil.PATTERN_DATETIME));
		// operate must not be null, because String.replace rejects a null replacement.
		docSubject = docSubject.replace("{operate}", operate);
		
		log.setFdMainId(fdMainId);
		log.setFdDetailId(fdDetailId);
		log.setFdApprovalType(fdApprovalType);
		log.setFdApprovalTime(fdApprovalTime);
		log.setDocSubject(docSubject);
		log.setFdOperator(fdOperator);
		getLoggerService().add(log);
	}
	
}
