/*
 * Looks up audit-note history records through the base service's list query. It matches the given
 * id against each record's fdAuditNoteId field rather than against the record's own id.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmHistoryAuditNoteService;

import java.util.List;

public class LbpmHistoryAuditNoteServiceImp extends BaseServiceImp implements ILbpmHistoryAuditNoteService{

    @Override
    public List findLbpmHistoryAuditNoteByFdId(String fdId) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setWhereBlock("lbpmHistoryAuditNote.fdAuditNoteId = :fdAuditNoteId ");
        hqlInfo.setParameter("fdAuditNoteId", fdId);
        return findList(hqlInfo);
    }
}
