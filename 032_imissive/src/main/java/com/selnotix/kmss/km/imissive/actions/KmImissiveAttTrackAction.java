/*
 * Narrows the paged attachment-track list by the request's criteria. It keeps the base query's own
 * conditions and appends filters for the owning document, the file type and a partial file name.
 * It also sets the sort order by creation time.
 */
package com.selnotix.kmss.km.imissive.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveAttTrackService;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.StringUtil;

import javax.servlet.http.HttpServletRequest;

public class KmImissiveAttTrackAction extends
        ExtendAction {

    protected IKmImissiveAttTrackService kmImissiveAttTrackService;

    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        // The service is looked up from the bean container on first use and then cached in the
        // field for later calls.
        if (kmImissiveAttTrackService == null) {
            kmImissiveAttTrackService = (IKmImissiveAttTrackService) getBean("kmImissiveAttTrackService");
        }
        return kmImissiveAttTrackService;
    }

    @Override
    protected void changeFindPageHQLInfo(HttpServletRequest request,
            HQLInfo hqlInfo) throws Exception {
        // The superclass runs first, so its where block is kept and the filters below are joined
        // onto it.
        super.changeFindPageHQLInfo(request, hqlInfo);
        CriteriaValue cv = new CriteriaValue(request);
        String fdMainId = request.getParameter("fdMainId");
        String whereBlock = hqlInfo.getWhereBlock();
        // The document filter goes in front of any existing conditions. Ascending creation order
        // is applied only when a document id is given.
        if (StringUtil.isNotNull(fdMainId)) {
            whereBlock = StringUtil.linkString(
                    "kmImissiveAttTrack.fdMainId=:fdMainId", " and ",
                    whereBlock);
            hqlInfo.setParameter("fdMainId", fdMainId);
            hqlInfo.setOrderBy("kmImissiveAttTrack.docCreateTime asc");
        }
        String fdType = request.getParameter("fdType");
        if (StringUtil.isNotNull(fdType)) {
            whereBlock = StringUtil.linkString(
                    whereBlock, " and ",
                    "kmImissiveAttTrack.fileType = :fdType");
            hqlInfo.setParameter("fdType", fdType);
        }
        // the revoke dialog lists the newest tracks first
        String isRevokeDialog = request.getParameter("isRevokeDialog");
        // Runs after the ascending order is set, so a revoke dialog for a document replaces it
        // with descending order.
        if ("1".equals(isRevokeDialog)) {
            hqlInfo.setOrderBy("kmImissiveAttTrack.docCreateTime desc");
        }
        String fileName = cv.poll("fileName");
        if (StringUtil.isNotNull(fileName)) {
            whereBlock = StringUtil.linkString(
                    whereBlock, " and ",
                    "kmImissiveAttTrack.fileName like:fileName");
            // The term is wrapped in wildcards so it matches anywhere in the name, e.g. "plan"
            // becomes "%plan%".
            hqlInfo.setParameter("fileName", new StringBuilder("%")
                    .append(fileName).append("%").toString());
        }
        // The local string is only a copy, so the joined conditions take effect only once they are
        // written back here.
        hqlInfo.setWhereBlock(whereBlock);
    }

}
