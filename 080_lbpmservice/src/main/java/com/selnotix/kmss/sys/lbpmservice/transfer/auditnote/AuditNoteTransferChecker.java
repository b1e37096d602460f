/*
 * Tells the transfer framework whether the audit note migration still has work to do. The first
 * check stores a baseline time in the context, and later checks reuse it, so the cutoff stays
 * fixed. AuditNoteTransferTask reads the same stored time through getFirstCheckTime, so both
 * classes work on the same rows. The task counts as done once no note created before the baseline
 * is still missing a private group.
 */
package com.selnotix.kmss.sys.lbpmservice.transfer.auditnote;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.Date;
import java.util.List;

import org.hibernate.Session;

public class AuditNoteTransferChecker implements ISysAdminTransferChecker {
	
	/**
	 * The time is kept as a string of epoch milliseconds under "_firstCheckTime". Only the first
	 * call writes it. Every later call parses it back, and a non-numeric value makes Long.valueOf
	 * throw.
	 */
	public static Date getFirstCheckTime(SysAdminTransferContext context) {
		String currentTimeStr = "_firstCheckTime";
		String time = context.getParameter(currentTimeStr);
		if (time == null) {
			Date currentTime = new Date();
			context.setParameter(currentTimeStr, String.valueOf(currentTime.getTime()));
			return currentTime;
		}
		return new Date(Long.valueOf(time));
	}

	@Override
	public SysAdminTransferCheckResult check(SysAdminTransferCheckContext sysAdminTransferCheckContext) {
		Date date = getFirstCheckTime(sysAdminTransferCheckContext);
		// 以第一次执行check时间为基准，防止check时间动态变化导致状态一直为TASK_STATUS_NOT_RUNED
		Session session = ((IBaseDao) SpringBeanUtil.getBean("KmssBaseDao")).getHibernateSession();
		List<?> results = session.createNativeQuery("select count(*) from lbpm_process")
					.list();
		int count = getCount(results);
		// If lbpm_process has no rows at all, the check returns TASK_STATUS_DELETED before any
		// note is counted.
		if (count == 0) {
			// 流程表无数据直接完成
			return SysAdminTransferCheckResult.TASK_STATUS_DELETED;
		}
		results = session
				.createNativeQuery(
						"select count(note.fd_id) from lbpm_audit_note note where note.fd_create_time < :createTime and note.fd_private_group is null")
				.setTimestamp("createTime", date).list();
		// The note count only includes rows older than the fixed baseline. Notes created after the
		// first check can never keep the status at not-run.
		count = getCount(results);
		if (count == 0) {
			return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
		}
		return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
	}

	/**
	 * Reads the single row of a count(*) query as a Number, since the JDBC driver may return any
	 * numeric type. A null or empty result counts as 0.
	 */
	public int getCount(List<?> rs) {
		if (rs != null && !rs.isEmpty()) {
			return ((Number) rs.get(0)).intValue();
		}
		return 0;
	}
}
