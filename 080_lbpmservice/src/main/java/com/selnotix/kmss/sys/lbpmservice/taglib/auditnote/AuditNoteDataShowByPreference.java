/*
 * Shows notes by a preference. getAuditNoteData takes the parent's list, applies the handler and
 * department filter, then passes the result to the subclass's filterByPreference.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib.auditnote;

import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 展示方案五：<br>
 * <b>按照偏好</b>展示意见
 **/
public abstract class AuditNoteDataShowByPreference extends AbstractAuditNoteData {

	private static Logger logger = LoggerFactory
			.getLogger(AuditNoteDataShowByPreference.class);

	@Override
	public List<LbpmAuditNote> getAuditNoteData() {
		List<LbpmAuditNote> listAuditNotes = null;
		try {
			listAuditNotes = super.getAuditNoteData();

			// 按通用处理人和部门过滤
			listAuditNotes = filterByCommonHandlerAndDept(listAuditNotes);
						

			// 按照指定的偏好方式展示数据
			listAuditNotes = filterByPreference(listAuditNotes);
			
			// A null from the preference filter becomes an empty list; if an exception is thrown
			// first, the method can still return null.
			if(listAuditNotes == null){
				listAuditNotes = new ArrayList<LbpmAuditNote>();
			}

		} catch (Exception e) {
			logger
					.error(
							"\u5ba1\u6279\u610f\u89c1\u5c55\u793a\u6807\u7b7eAuditNoteDataShowByPreference.getAuditNoteData\u51fa\u73b0\u5f02\u5e38",
							e);
		}
		return listAuditNotes;
	}

	/**
	 * 按照指定的偏好进行过滤
	 * 
	 * @param sysWfAuditNotes
	 * @return
	 */
	public abstract List<LbpmAuditNote> filterByPreference(
			List<LbpmAuditNote> sysWfAuditNotes);
}
