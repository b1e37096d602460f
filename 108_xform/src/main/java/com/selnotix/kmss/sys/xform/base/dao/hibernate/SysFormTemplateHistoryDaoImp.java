/*
 * Queries form template history in two ways. One method finds a record by its stored file name.
 * The other fetches every history row that shares a main history's edition, model id and model
 * name.
 */
package com.selnotix.kmss.sys.xform.base.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.xform.base.dao.ISysFormTemplateHistoryDao;
import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplateHistory;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.List;

public class SysFormTemplateHistoryDaoImp extends BaseDaoImp implements ISysFormTemplateHistoryDao {

    @Override
    public SysFormTemplateHistory findByFileName(String fileName)
            throws Exception {
        HQLInfo info = new HQLInfo();
        info.setWhereBlock("sysFormTemplateHistory.fdFormFileName = :fileName");
        info.setParameter("fileName", fileName);
		// Sorting by fdId in descending order puts the highest id first, so when several rows
		// share a file name, the one with the highest id is returned.
		info.setOrderBy("fdId desc");
        List<?> list = findList(info);
        // When no row matches, the method returns null rather than throwing an exception.
        if (ArrayUtil.isEmpty(list)) {
            return null;
        }
        return (SysFormTemplateHistory) list.get(0);

    }

	@Override
	public List<SysFormTemplateHistory> findSubforms(BaseFormTemplateHistory mainFormTemplateHistory)
			throws Exception {
		HQLInfo info = new HQLInfo();
		// All three values come from the given history, so the main history row also matches and
		// appears in the result. A null value in any of them matches nothing under SQL equality.
		info.setWhereBlock("sysFormTemplateHistory.fdTemplateEdition = :fdTemplateEdition and sysFormTemplateHistory.fdModelId = :fdModelId and sysFormTemplateHistory.fdModelName = :fdModelName");
		info.setParameter("fdTemplateEdition", mainFormTemplateHistory.getFdTemplateEdition());
		info.setParameter("fdModelId", mainFormTemplateHistory.getFdModelId());
		info.setParameter("fdModelName", mainFormTemplateHistory.getFdModelName());
		List<SysFormTemplateHistory> list = findList(info);
		// An empty result becomes null rather than an empty list, so callers must check for null
		// before iterating.
		if (ArrayUtil.isEmpty(list)) {
			return null;
		}
		return list;
	}
}
