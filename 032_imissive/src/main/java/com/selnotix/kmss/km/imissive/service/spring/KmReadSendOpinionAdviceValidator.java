/*
 * Decides whether the current user may act on a receive document's read-and-send opinion.
 * Administrators pass at once, as do users in the document's other-readers list, and users matched
 * by the organisations on the linked registration detail row when that registration's read-review
 * flag is "1". The receive document is loaded by the fdReceiveId request parameter through the
 * injected service, and the detail-list service is fetched from the Spring context by name on each
 * call. Documents marked as coming from outside never reach the organisation check, so for them
 * only the reader list can grant access.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveReg;
import com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveRegDetailListService;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmReadSendOpinionAdviceValidator implements IAuthenticationValidator {
    /**
     * Set through the setter at the end of the class; validate calls it directly, so it must be
     * injected before the first check.
     */
    private IKmImissiveReceiveMainService kmImissiveReceiveMainService;
    private Logger logger = LoggerFactory.getLogger(KmReadSendOpinionAdviceValidator.class);

    /**
     * Returns true at the first grant path that matches and false otherwise; each path is tried in
     * order: administrator, other readers, registration organisations.
     */
    @Override
    public boolean validate(ValidatorRequestContext validatorContext) throws Exception {
        // A null flag on the receive document counts as not from outside.
        boolean isFromOut = false;
        // Checked before any lookup, so administrators pass even when fdReceiveId is absent.
        if (UserUtil.getKMSSUser().isAdmin()) {
            return true;
        }
        // Starts as an empty list so the membership test below works when no receive document is
        // found.
        List authOtherReaders = new ArrayList();
        String fdReceiveId = validatorContext.getParameter("fdReceiveId");
        KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) kmImissiveReceiveMainService.findByPrimaryKey(fdReceiveId, KmImissiveReceiveMain.class, true);
        KmImissiveSendMain kmImissiveSendMain = null;
        if (kmImissiveReceiveMain != null) {
            if (kmImissiveReceiveMain.getFdIsFromOut() != null) {
                isFromOut = kmImissiveReceiveMain.getFdIsFromOut();
            }
            authOtherReaders = kmImissiveReceiveMain.getAuthOtherReaders();
        }
        // Membership is tested with contains on the current user object, so it relies on that
        // object's equality.
        if (authOtherReaders.isEmpty() == false && authOtherReaders.contains(UserUtil.getUser())) {
            return true;
        }
        String fdDetailId = "";
        if (kmImissiveReceiveMain != null) {
            fdDetailId = kmImissiveReceiveMain.getFdDetailId();
        }
        // Without a detail id there is no registration row to consult, so the user is refused.
        if (StringUtil.isNotNull(fdDetailId)) {
            List<SysOrgElement> orgList = new ArrayList<SysOrgElement>();
            KmImissiveRegDetailList kmImissiveRegDetailList;
            // Only internal documents look up the registration detail list; for documents from
            // outside orgList stays empty and the loop below grants nothing.
            if (!isFromOut) {
                IKmImissiveRegDetailListService kmImissiveRegDetailListService = (IKmImissiveRegDetailListService) SpringBeanUtil.getBean("kmImissiveRegDetailListService");
                kmImissiveRegDetailList = (KmImissiveRegDetailList) kmImissiveRegDetailListService.findByPrimaryKey(fdDetailId, KmImissiveRegDetailList.class, true);
                // A detail id that matches no row refuses access at once.
                if (kmImissiveRegDetailList == null) {
                    return false;
                }
                KmImissiveReg kmImissiveReg = kmImissiveRegDetailList.getFdReg();
                // Organisations count only when the parent registration's read-review opinion
                // equals the string "1"; otherwise orgList stays empty.
                if ("1".equals(kmImissiveReg.getFdReadReviewOpinion())) {
                    orgList = kmImissiveRegDetailList.getFdOrg();
                }
            }
            // Type 4 elements grant access when their person list contains the current user, and
            // type 8 elements when their own id equals the user's id; other types are skipped.
            // Example: [type 4 with persons {A, B}, type 8 with id C] admits A, B and C.
            for (SysOrgElement org : orgList) {
                if (org.getFdOrgType() == 4) {
                    List<SysOrgPerson> personList = org.getFdPersons();
                    if (personList.contains(UserUtil.getUser())) {
                        return true;
                    }
                } else if (org.getFdOrgType() == 8) {
                    if (org.getFdId().equals(UserUtil.getUser().getFdId())) {
                        return true;
                    }
                }
            }
            return false;
        } else {
             return false;
        }
    }
    public void setKmImissiveReceiveMainService(IKmImissiveReceiveMainService kmImissiveReceiveMainService) {
        this.kmImissiveReceiveMainService = kmImissiveReceiveMainService;
    }
}
