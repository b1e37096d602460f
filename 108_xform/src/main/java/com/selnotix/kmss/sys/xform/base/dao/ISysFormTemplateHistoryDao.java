/*
 * DAO for form template history records, with lookup by file name.
 */
package com.selnotix.kmss.sys.xform.base.dao;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplateHistory;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory;

import java.util.List;

public interface ISysFormTemplateHistoryDao extends IBaseDao {
	
	public SysFormTemplateHistory findByFileName(String fileName) throws Exception;
	
	/**
	 * Returns the subform history records linked to the given base template history.
	 */
	public List<SysFormTemplateHistory> findSubforms(
			BaseFormTemplateHistory baseFormTemplate) throws Exception;
	
}
