/*
 * Looks up a common template history record by its stored form file name, using an HQL query run
 * through BaseDaoImp.findList.
 */
package com.selnotix.kmss.sys.xform.base.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.xform.base.dao.ISysFormCommonTempHistoryDao;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTempHistory;
import com.selnotix.kmss.util.ArrayUtil;

import java.util.List;

public class SysFormCommonTempHistoryDaoImp extends BaseDaoImp implements ISysFormCommonTempHistoryDao{

    @Override
	public SysFormCommonTempHistory findByFileName(String fileName)
            throws Exception {
        HQLInfo info = new HQLInfo();
        // The where block refers to the entity alias sysFormCommonTempHistory and binds the file
        // name as a named parameter instead of joining it into the string.
        info.setWhereBlock("sysFormCommonTempHistory.fdFormFileName = :fileName");
        info.setParameter("fileName", fileName);
        List<?> list = findList(info);
        // When nothing matches, the method returns null. When several rows match, it returns the
        // first one, and this query sets no ordering to decide which row that is.
        if (ArrayUtil.isEmpty(list)) {
            return null;
        }
        return (SysFormCommonTempHistory) list.get(0);

    }

}
