/*
 * An audit-note data source that keeps only distribution notes and leaves notes from both parent
 * and sub-processes in place. It removes duplicate notes with the same handler or department
 * within sibling nodes, then returns the result as an ArrayList.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib.auditnote;

import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuditNoteDataShowByDistribution extends AbstractAuditNoteData {

	private static Logger logger = LoggerFactory
			.getLogger(AuditNoteDataShowByDistribution.class);

	@Override
	protected List<LbpmAuditNote> postProcessAfterFilterAuditNoteData(
			List<LbpmAuditNote> auditNotes) {
		try {
			// A null or empty input gives a new empty list.
			if (ArrayUtil.isEmpty(auditNotes)) {
				return new ArrayList<LbpmAuditNote>();
			}
			// Removal goes through the iterator, so the caller's list is modified in place.
			Iterator<LbpmAuditNote> it = auditNotes.iterator();
			while (it.hasNext()) {
				LbpmAuditNote auditNote = it.next();
				if (!auditNote.isDistributeNote()) {
					it.remove();
				}
			}
			// 同级节点内、公共审批人和部门审批去重
			auditNotes = filterByCommonHandlerAndDept(auditNotes);
			auditNotes = convertToArrayList(auditNotes);
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("审批意见展示标签执行AuditNoteDataShowByDistribution.getAuditNoteData时出现异常",
						e);
			}
		}
		return auditNotes;
	}

	@Override
	protected List<LbpmAuditNote> filterParentAndSubProcessAuditNote(
			List<LbpmAuditNote> list) {
		// 不过滤，父子流程的审批意见全部保留
		return list;
	}

}
