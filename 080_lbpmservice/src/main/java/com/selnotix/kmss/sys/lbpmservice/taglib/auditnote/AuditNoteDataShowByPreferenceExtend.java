/*
 * Preference display with no extra filtering: the base notes, after the handler and department
 * filter, are shown as they are.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib.auditnote;

import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;

import java.util.List;

/**
 * 展示方案五：<br>
 * <b>按照偏好</b>展示意见
 **/
public class AuditNoteDataShowByPreferenceExtend extends
		AuditNoteDataShowByPreference {

	/**
	 * 不进行过滤，原样返回
	 */
	@Override
	public List<LbpmAuditNote> filterByPreference(
			List<LbpmAuditNote> sysWfAuditNotes) {
		return sysWfAuditNotes;
	}
}
