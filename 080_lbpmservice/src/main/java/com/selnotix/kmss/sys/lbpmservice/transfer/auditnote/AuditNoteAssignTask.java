/*
 * Finds audit notes whose action key is one of three assign keys and whose action info has no "##"
 * yet, and rewrites each one by inserting a localized assign label after its "%%" marker. run
 * hands one worker per note to LbpmFollowThreadPoolManager, and each worker calls doRun. doRun
 * opens its own new transaction per note, so a failure on one note is rolled back and logged
 * without stopping the others. check shares the same query: once no matching note is left, it
 * reports the task as run. Because every successful rewrite adds "##", rewritten notes drop out of
 * that query.
 */
package com.selnotix.kmss.sys.lbpmservice.transfer.auditnote;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferChecker;
import com.selnotix.kmss.sys.admin.transfer.service.ISysAdminTransferTask;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferCheckResult;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferContext;
import com.selnotix.kmss.sys.admin.transfer.service.spring.SysAdminTransferResult;
import com.selnotix.kmss.sys.lbpmservice.event.follow.LbpmFollowThreadPoolManager;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

public class AuditNoteAssignTask implements ISysAdminTransferTask,
		ISysAdminTransferChecker {

	protected final Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Returns the fdId of every note still waiting for the rewrite. The "not like %##%" filter
	 * excludes notes that already carry the "##" marker, so a rerun skips notes done before. Any
	 * query error is logged and rethrown unchecked, which makes both run and check fail.
	 */
	private List<String> getNotes() {
		IBaseDao baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
		HQLInfo info = new HQLInfo();
		info.setModelName(LbpmAuditNote.class.getName());
		info.setSelectBlock("fdId");
		info.setWhereBlock(
				"fdActionKey in (:fdActionKey) and fdActionInfo not like :fdActionInfo");
		List<String> keys = new ArrayList<>();
		keys.add("handler_assignPass");
		keys.add("handler_assignCancel");
		keys.add("handler_assignRefuse");
		info.setParameter("fdActionKey", keys);
		info.setParameter("fdActionInfo", "%##%");
		try {
			// 通过HQL查询语句查询
			List noteIds = baseDao.findList(info);
			return noteIds;
		} catch (Exception e) {
			logger.error("查询出错", e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public SysAdminTransferResult run(SysAdminTransferContext sysAdminTransferContext) {
		List<String> noteIds = getNotes();
		// Each note gets its own task, so the notes are processed independently of each other.
		for (String noteId : noteIds) {
            LbpmFollowThreadPoolManager threadPool = LbpmFollowThreadPoolManager.getInstance();
            threadPool.start();
			AuditNoteAssignThread thread = new AuditNoteAssignThread(noteId);
			threadPool.submit(thread);
			threadPool.shutdown();
		}
		return SysAdminTransferResult.OK;
	}

	@Override
	public SysAdminTransferCheckResult check(SysAdminTransferCheckContext sysAdminTransferCheckContext) {
		//获取条数
		if (ArrayUtil.isEmpty(getNotes())) {
			return SysAdminTransferCheckResult.TASK_STATUS_RUNED;
		}
		return SysAdminTransferCheckResult.TASK_STATUS_NOT_RUNED;
	}

	/**
	 * Carries one note id into the pool and delegates to doRun, so the work runs on a pool thread
	 * rather than the caller's.
	 */
	private class AuditNoteAssignThread extends Thread {
		private String noteId;

		public AuditNoteAssignThread(String noteId) {
			this.noteId = noteId;
		}

		@Override
		public void run() {
			doRun(noteId);
		}
	}

	private void doRun(String noteId) {
		TransactionStatus status = null;
		try {
			// 新建事务
			status = TransactionUtils.beginNewTransaction();
			IBaseDao baseDao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
			LbpmAuditNote lbpmAuditNote = (LbpmAuditNote) baseDao
					.findByPrimaryKey(noteId, LbpmAuditNote.class, true);
			//处理handler_assign
			String fdActionInfo = lbpmAuditNote.getFdActionInfo();

			// Notes with empty action info are left unchanged, but the transaction is still
			// committed.
			if (StringUtil.isNotNull(fdActionInfo)) {
				// The split expects at least one "%%". Without one, kv[1] throws, and the catch
				// block rolls back and logs that note. Example: "a%%b" gives kv ["a","b"] and
				// reps[0] "b".
				String[] kv = lbpmAuditNote.getFdActionInfo().split("%%");
				String[] reps = kv[1].split("##");
				String assign = ResourceUtil.getString(
						"sys-lbpmservice-operation-assignment:lbpmOperations.fdOperType.processor.assign");
				// If the part after "%%" contains braces, the inserted label has the same JSON
				// form. Otherwise it is plain text. replace acts on every "%%", so "a%%b" becomes
				// "a%%" + label + "##b".
				if (reps[0].indexOf("{") != -1 && reps[0].indexOf("}") != -1) {
					fdActionInfo = fdActionInfo.replace("%%",
							"%%"+"{\"type\":\"opr\",\"value\":\"handler_assign\",\"def\":\"" + assign + "\"}"
									+ "##");
				} else {
					fdActionInfo = fdActionInfo.replace("%%", "%%" + assign + "##");
				}
				lbpmAuditNote.setFdActionInfo(fdActionInfo);
				baseDao.update(lbpmAuditNote);
			}
			TransactionUtils.getTransactionManager().commit(status);
			// Clearing status after the commit means the catch block only rolls back a transaction
			// that has not been committed.
			status = null;
		} catch (Exception e) {
			if (status != null) {
				TransactionUtils.rollback(status);
			}
			// 出错仅记录日志，不影响其他意见的处理
			logger.error("处理流程审批意见加签历史数据出错，意见ID:" + noteId, e);
		} finally {
			status = null;
		}
	}

}
