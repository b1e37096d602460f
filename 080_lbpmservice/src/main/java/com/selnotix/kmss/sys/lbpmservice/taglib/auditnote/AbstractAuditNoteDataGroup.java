/*
 * Renders audit notes one group at a time. Subclasses supply the notes already grouped by
 * sub-process, and each group is drawn through the inherited per-list show. Each group's output is
 * wrapped by optional before and after hooks. Both hooks return null by default, so by default
 * nothing is added around a group. showHtml returns the joined markup, while show prints the same
 * markup through the tag's writer. Groups appear in the iteration order of the map the subclass
 * returns.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib.auditnote;

import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractAuditNoteDataGroup extends AbstractAuditNoteData {
	private static Logger logger = LoggerFactory
			.getLogger(AbstractAuditNoteDataGroup.class);

	/**
	 * 按子流程分组
	 * 
	 * @return
	 */
	protected abstract Map<String, List<LbpmAuditNote>> getAuditNoteDataGroupBySubProcess();

	/**
	 * Hook for markup placed before a group's notes; a null return adds nothing.
	 */
	protected StringBuffer postProcessBeforeShowGroupItem(String groupID,
			List<LbpmAuditNote> auditNotes) {
		return null;
	}

	/**
	 * Hook for markup placed after a group's notes; a null return adds nothing.
	 */
	protected StringBuffer postProcessAfterShowGroupItem(String groupID,
			List<LbpmAuditNote> auditNotes) {
		return null;
	}

	@Override
	public String showHtml(AuditNoteStyle auditNoteStyle) {
		StringBuffer content = new StringBuffer();
		Map<String, List<LbpmAuditNote>> lbpmAuditNoteGroup = this
				.getAuditNoteDataGroupBySubProcess();
		Set<Map.Entry<String, List<LbpmAuditNote>>> entries = lbpmAuditNoteGroup
				.entrySet();
		Iterator<Map.Entry<String, List<LbpmAuditNote>>> iterator = entries
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, List<LbpmAuditNote>> entry = iterator.next();
			StringBuffer before = postProcessBeforeShowGroupItem(
					entry.getKey(), entry.getValue());
			if (before != null) {
				content.append(before);
			}
			// A null result for a group is skipped, but that group's hooks still run.
			StringBuffer buffer = super.show(auditNoteStyle, entry.getValue());
			if (buffer != null) {
				content.append(buffer);
			}
			StringBuffer after = postProcessAfterShowGroupItem(entry.getKey(),
					entry.getValue());
			if (after != null) {
				content.append(after);
			}
		}
		// When no group produced output, an empty string is returned rather than null.
		if (content.length() > 0) {
			try {
				return content.toString();
			} catch (Exception e) {
				logger.error("审批意见展示标签输出HTML时异常", e);
			}
		}
		return "";
	}

	@Override
	public void show(AuditNoteStyle auditNoteStyle) {
		StringBuffer content = new StringBuffer();
		Map<String, List<LbpmAuditNote>> lbpmAuditNoteGroup = this
				.getAuditNoteDataGroupBySubProcess();
		Set<Map.Entry<String, List<LbpmAuditNote>>> entries = lbpmAuditNoteGroup
				.entrySet();
		Iterator<Map.Entry<String, List<LbpmAuditNote>>> iterator = entries
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, List<LbpmAuditNote>> entry = iterator.next();
			StringBuffer before = postProcessBeforeShowGroupItem(
					entry.getKey(), entry.getValue());
			if (before != null) {
				content.append(before);
			}
			StringBuffer buffer = super.show(auditNoteStyle, entry.getValue());
			if (buffer != null) {
				content.append(buffer);
			}
			StringBuffer after = postProcessAfterShowGroupItem(entry.getKey(),
					entry.getValue());
			if (after != null) {
				content.append(after);
			}
		}
		// Nothing is printed when all groups came out empty. A failure while printing is logged
		// and not rethrown, so the calling page continues.
		if (content.length() > 0) {
			try {
				if (logger.isInfoEnabled()) {
					logger.info("show print:" + content.toString());
				}
				getShowAuditNoteTag().getPrint().print(content.toString());
			} catch (Exception e) {
				logger.error("审批意见展示标签输出HTML时异常", e);
			}
		}
	}

}
