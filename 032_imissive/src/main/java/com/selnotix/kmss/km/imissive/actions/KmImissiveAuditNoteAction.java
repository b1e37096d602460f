/*
 * Lists audit notes page by page. It builds the query's conditions from the request parameters
 * against the audit note model, then takes the sort order from the request, with the query's
 * current order as the default.
 */
package com.selnotix.kmss.km.imissive.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imissive.model.KmImissiveAuditNote;
import com.selnotix.kmss.km.imissive.service.IKmImissiveAuditNoteService;
import com.selnotix.kmss.util.HQLHelper;

import javax.servlet.http.HttpServletRequest;

public class KmImissiveAuditNoteAction extends ExtendAction
{
    private IKmImissiveAuditNoteService kmImissiveAuditNoteService;

    @Override
    public IBaseService getServiceImp(HttpServletRequest request) {
        if (kmImissiveAuditNoteService == null) {
            kmImissiveAuditNoteService = (IKmImissiveAuditNoteService) getBean("kmImissiveAuditNoteService");
        }
        return kmImissiveAuditNoteService;
    }

    @Override
    public void changeFindPageHQLInfo(HttpServletRequest request,
            HQLInfo hqlInfo) throws Exception {
        // The helper replaces the default paged query setup with conditions derived from the
        // request for the audit note model.
        HQLHelper.by(request).buildHQLInfo(hqlInfo,
                KmImissiveAuditNote.class);
        // The order from the built query is passed in as the fallback when the request asks for no
        // order of its own.
        hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
    }

}
