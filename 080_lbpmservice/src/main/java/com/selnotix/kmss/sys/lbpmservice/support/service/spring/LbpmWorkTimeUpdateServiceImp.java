/*
 * Recomputes working time for finished process work items and audit notes within a date range.
 * update first recalculates the time of each history work item finished in the range, then moves
 * on to the audit notes. All notes created in the range are marked waiting, read back in pages of
 * 100 joined to their work item, and each is written with its man hours, working days and a normal
 * status. Each phase runs in its own new transaction and turns any failure into a RuntimeException
 * after rollback, so true is the only value a caller sees on return.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.lbpm.engine.integrate.calendar.ILbpmTimeCountService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryWorkitem;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmWorkTimeUpdateService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.TransactionUtils;
import com.sunbor.web.tag.Page;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

/**
 * 工时更新接口实现
 */
public class LbpmWorkTimeUpdateServiceImp implements ILbpmWorkTimeUpdateService {
	protected final Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Values stored in the audit note's fdExecStatus: WAIT marks a note still to be recalculated,
	 * NORMAL one already done.
	 */
	public static final int WAIT = 1;
	public static final int NORMAL = 0;
	private AccessManager accessManager;

	/**
	 * Computes man hours and working days for a handler between two timestamps in milliseconds.
	 */
	private ILbpmTimeCountService lbpmTimeCountService;
	private ILbpmProcessService lbpmProcessService;

	public void setLbpmProcessService(ILbpmProcessService lbpmProcessService) {
		this.lbpmProcessService = lbpmProcessService;
	}

	public void setAccessManager(AccessManager accessManager) {
		this.accessManager = accessManager;
	}

	public ILbpmTimeCountService getLbpmTimeCountService() {
		return lbpmTimeCountService;
	}

	public void setLbpmTimeCountService(ILbpmTimeCountService lbpmTimeCountService) {
		this.lbpmTimeCountService = lbpmTimeCountService;
	}

	@Override
	public boolean updateHistoryWorkItem(Date beginData, Date endDate) {
		boolean result = false;
		// The lookup runs before the new transaction starts and only the updates are inside it, so
		// a failure on any item rolls back every update of this call.
		List<LbpmHistoryWorkitem> lbpmHistoryWorkitems = accessManager
				.find(" FROM LbpmHistoryWorkitem lbpmHistoryWorkitem "
						+ "WHERE lbpmHistoryWorkitem.fdFinishDate BETWEEN ? AND ? ", new Object[] { beginData, endDate });
		TransactionStatus status = TransactionUtils.beginNewTransaction();
		try {
			for (LbpmHistoryWorkitem lbpmHistoryWorkitem : lbpmHistoryWorkitems) {
				// Work time spans the item's start to finish date for its handler. A null start or
				// finish date throws and rolls back the whole batch.
				Long workTime = lbpmTimeCountService.getManHour(lbpmHistoryWorkitem.getFdHandler(),
						lbpmHistoryWorkitem.getFdStartDate().getTime(),
						lbpmHistoryWorkitem.getFdFinishDate().getTime());
				lbpmHistoryWorkitem.setFdWorkTime(workTime);
				accessManager.update(lbpmHistoryWorkitem);
			}
			TransactionUtils.getTransactionManager().commit(status);
			result = true;
		} catch (Exception ex) {
			// On any failure the whole batch is rolled back and a RuntimeException is thrown to
			// the caller.
			TransactionUtils.getTransactionManager().rollback(status);
			logger.error("更新工时出错");
			result = false;
			throw new RuntimeException("更新历史工作项工时出错");
		}
		return result;
	}

	/**
	 * Sets one audit note to NORMAL with the man hours and working days its handler spent between
	 * the work item start and the note's creation time. Returns the affected row count from
	 * execute.
	 */
	private int execUpdateAuditNote(String id, Date startDate, Date endDate, SysOrgElement sysOrgElement) {
		int result = 0;
		StringBuilder sb = new StringBuilder();
		sb.append("update LbpmAuditNote");
		sb.append(" set fdExecStatus=?,fdWorkTime=?,fdWorkDay=?");
		sb.append(" where fdId=?");
		Long workTime = lbpmTimeCountService.getManHour(sysOrgElement, startDate.getTime(), endDate.getTime());
		Integer workDay = lbpmTimeCountService.getWorkingDays(sysOrgElement, startDate.getTime(), endDate.getTime());
		result = this.accessManager.execute(sb.toString(), new Object[] { NORMAL, workTime, workDay, id });
		return result;
	}

	@Override
	public boolean updateAuditNote(Date beginData, Date endDate) {
		boolean result = false;
		// Marks every note created in the range as WAIT (1) first, so findData can find them; this
		// runs before any transaction below is opened. If no rows were marked, nothing else
		// happens and the method still returns true.
		int waitNum = updateExecStatus(1, beginData, endDate);
		TransactionStatus status = null;
		try {
			if (waitNum > 0) {
				int total = 0;
				// Each pass opens a new transaction and reads the first page again. Notes written
				// in the previous pass are NORMAL and no longer match, so the next batch of
				// waiting notes moves up. The loop repeats while the page total is above 1 and
				// stops after a pass where it is 0 or 1.
				while (true) {
					status = TransactionUtils.beginNewTransaction();
					Page page = findData(beginData, endDate);
					total = page.getTotal();
					for (int i = 0; i < page.getList().size(); i++) {
						Object[] dataRow = (Object[]) page.getList().get(i);
						execUpdateAuditNote((String) dataRow[0], (Date) dataRow[1], (Date) dataRow[2],
								(SysOrgElement) dataRow[3]);
					}
					TransactionUtils.getTransactionManager().commit(status);
					if (total > 1) {
						continue;
					} else {
						break;
					}
				}
			}
		} catch (Exception ex) {
			// status is null only if the failure happened before the first transaction began. A
			// rollback covers just the current pass, since earlier passes are already committed.
			if (status != null) {
				TransactionUtils.getTransactionManager().rollback(status);
			}
			logger.error("更新审批意见工时出错", ex);
			result = false;
			throw new RuntimeException("更新审批意见工时出错");
		}
		result = true;
		return result;
	}

	/**
	 * Returns page 1, at most 100 rows of [note id, work item start date, note creation time, note
	 * handler]. Each note is joined to the history work item it references, keeping only WAIT
	 * notes created in the range.
	 */
	private Page findData(Date beginData, Date endDate) throws Exception {
		int pageno = 1;
		int rowsize = 100;
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName("com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote");
		hqlInfo.setOrderBy("");
		hqlInfo.setPageNo(pageno);
		hqlInfo.setRowSize(rowsize);
		hqlInfo.setSelectBlock(
				"lbpmAuditNote.fdId,lbpmHistoryWorkitem.fdStartDate,lbpmAuditNote.fdCreateTime,lbpmAuditNote.fdHandler");
		hqlInfo.setJoinBlock(",com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryWorkitem lbpmHistoryWorkitem");
		StringBuilder sbWhere = new StringBuilder();
		sbWhere.append(" lbpmAuditNote.fdWorkitemId=lbpmHistoryWorkitem.fdId");
		sbWhere.append(" and lbpmAuditNote.fdCreateTime BETWEEN :beginData AND :endDate ");
		sbWhere.append(" and lbpmAuditNote.fdExecStatus = :fdExecStatus");
		hqlInfo.setWhereBlock(sbWhere.toString());
		hqlInfo.setParameter("beginData", beginData);
		hqlInfo.setParameter("endDate", endDate);
		hqlInfo.setParameter("fdExecStatus", WAIT);
		return this.lbpmProcessService.findPage(hqlInfo);
	}

	/**
	 * Bulk update with no transaction handling of its own; returns the number of notes changed.
	 */
	private int updateExecStatus(int status, Date beginData, Date endDate) {
		StringBuilder sb = new StringBuilder();
		sb.append(" update LbpmAuditNote lbpmAuditNote");
		sb.append(" set lbpmAuditNote.fdExecStatus=?");
		sb.append(" where lbpmAuditNote.fdCreateTime BETWEEN ? AND ?");
		return this.accessManager.execute(sb.toString(), new Object[] { status, beginData, endDate });
	}

	@Override
	public boolean update(Date beginData, Date endDate) {
		boolean result = false;
		// 更新历史工作项工时
		boolean historyWorkItem = updateHistoryWorkItem(beginData, endDate);
		// 更新审批意见工时
		boolean auditNote = updateAuditNote(beginData, endDate);
		if (historyWorkItem && auditNote) {
			result = true;
		}
		return result;
	}
}
