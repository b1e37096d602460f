/*
 * Handles the feedback step of a supervision record. A new remark form is filled from the parent
 * record named by the fdMainId request parameter. On save, the submitted finish level and remark
 * are written back onto that record through the supervision main service. List queries are
 * narrowed to one record with remark status "1" when fdSuperviseId is given. The main service is
 * looked up lazily from the bean container and cached in one field shared by
 * getKmSuperviseMainService and getServiceImp, so whichever runs first fills it.
 */
package com.selnotix.kmss.km.supervise.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseMainForm;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseMainRemarkForm;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 督办任务回复反馈Action编辑页面
 */
public class KmSuperviseMainRemarkAction extends ExtendAction {
    /**
     * Null until the first lookup; after that both accessors return this same cached instance.
     */
    private IKmSuperviseMainService kmSuperviseMainService;

    public IKmSuperviseMainService getKmSuperviseMainService() {
        if (kmSuperviseMainService == null) {
            kmSuperviseMainService = (IKmSuperviseMainService) getBean(
                    "kmSuperviseMainService");
        }
        return kmSuperviseMainService;
    }

    /**
     * The supervision main service is this action's base service, so the inherited generic
     * operations work on supervision main records directly.
     */
    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        if (kmSuperviseMainService == null) {
            kmSuperviseMainService = (IKmSuperviseMainService) getBean(
                    "kmSuperviseMainService");
        }
        return kmSuperviseMainService;
    }

    /**
     * The two conditions are added only together. With fdSuperviseId set, the query matches that
     * single record and only while its fdRemarkStatus is the string "1". Without the parameter,
     * the existing where block is written back unchanged.
     */
    @Override
    protected void changeFindPageHQLInfo(HttpServletRequest request,
            HQLInfo hqlInfo) throws Exception {
        String whereBlock = hqlInfo.getWhereBlock();
        String fdSuperviseId = request.getParameter("fdSuperviseId");
        if (StringUtil.isNotNull(fdSuperviseId)) {
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "kmSuperviseMain.fdId=:fdSuperviseId");
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "kmSuperviseMain.fdRemarkStatus=:fdRemarkStatus");
            hqlInfo.setParameter("fdSuperviseId", fdSuperviseId);
            hqlInfo.setParameter("fdRemarkStatus", "1");
        }
        hqlInfo.setWhereBlock(whereBlock);
    }

    /**
     * Starts from the base form. When fdMainId names a stored record, that record is converted to
     * a main form and its subject, leader, sponsor and unit fields are copied across. If fdMainId
     * is missing or finds nothing, the blank base form is returned as is.
     */
    @Override
    protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        KmSuperviseMainRemarkForm kmSuperviseMainRemarkForm = (KmSuperviseMainRemarkForm) super.createNewForm(
                mapping, form, request, response);

        String fdMainId = request.getParameter("fdMainId");
        if (StringUtil.isNotNull(fdMainId)) {
            KmSuperviseMain main = (KmSuperviseMain) getKmSuperviseMainService()
                    .findByPrimaryKey(fdMainId);
            // The empty main form is only the target that convertModelToForm fills; it is read
            // only when the record was found.
            KmSuperviseMainForm mainForm = new KmSuperviseMainForm();
            if (main != null) {
                mainForm = (KmSuperviseMainForm) getKmSuperviseMainService()
                        .convertModelToForm(
                                mainForm, main,
                                new RequestContext());
                kmSuperviseMainRemarkForm.setDocSubject(mainForm.getDocSubject());
                kmSuperviseMainRemarkForm.setFdLeadIds(mainForm.getFdLeadIds());
                kmSuperviseMainRemarkForm
                        .setFdLeadNames(mainForm.getFdLeadNames());
                kmSuperviseMainRemarkForm
                        .setFdSponsorId(mainForm.getFdSponsorId());
                kmSuperviseMainRemarkForm
                        .setFdSponsorName(mainForm.getFdSponsorName());
                // The stored record's flag decides which unit set is copied: system unit plus
                // other units when true, plain unit plus other-unit fields when false. The flag
                // itself is copied afterwards so the page can tell which set is filled.
                if (main.getFdSysUnitEnable()) {
                    kmSuperviseMainRemarkForm
                            .setFdSysUnitId(mainForm.getFdSysUnitId());
                    kmSuperviseMainRemarkForm
                            .setFdSysUnitName(mainForm.getFdSysUnitName());
                    kmSuperviseMainRemarkForm
                            .setFdOtherUnitIds(mainForm.getFdOtherUnitIds());
                    kmSuperviseMainRemarkForm.setFdOtherUnitNames(
                            mainForm.getFdOtherUnitNames());
                } else {
                    kmSuperviseMainRemarkForm.setFdUnitId(mainForm.getFdUnitId());
                    kmSuperviseMainRemarkForm.setFdUnitName(mainForm.getFdUnitName());
                    kmSuperviseMainRemarkForm
                            .setFdOUnitIds(mainForm.getFdOUnitIds());
                    kmSuperviseMainRemarkForm.setFdOUnitNames(
                            mainForm.getFdOUnitNames());
                }
                kmSuperviseMainRemarkForm
                        .setFdSysUnitEnable(mainForm.getFdSysUnitEnable());
            }

        }
        return kmSuperviseMainRemarkForm;
    }

    /**
     * Any exception, including the rejection of a non-POST request, is collected into messages
     * instead of propagating. With errors the edit page is shown again with them; otherwise the
     * success page is shown with one button.
     */
    @SuppressWarnings("unchecked")
	public ActionForward save(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                   HttpServletResponse response) throws Exception {
        // The matching end timing call after the try block runs on both outcomes, because
        // exceptions are caught inside it.
        TimeCounter.logCurrentTime("Action-save", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            if (!request.getMethod().equals("POST")) {
                throw new UnexpectedRequestException();
            }

            KmSuperviseMainRemarkForm kmSuperviseMainRemarkForm=(KmSuperviseMainRemarkForm)form;

            // Only the finish level and remark come from the submitted form; every other field of
            // the stored record stays as loaded.
            String fdFinishLevel = kmSuperviseMainRemarkForm.getFdFinishLevel();
            String fdRemark = kmSuperviseMainRemarkForm.getFdRemark();
            String fdMainId = request.getParameter("fdMainId");
            // Without fdMainId nothing is updated and no error is recorded, so the success page is
            // still shown.
            if (StringUtil.isNotNull(fdMainId)) {
                KmSuperviseMain main = (KmSuperviseMain) getKmSuperviseMainService()
                        .findByPrimaryKey(fdMainId);
                main.setFdFinishLevel(fdFinishLevel);
                main.setFdRemark(fdRemark);
                getKmSuperviseMainService().update(main);
            }

        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-save", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).save(request);
            return getActionForward("edit", mapping, form, request, response);
        } else {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("success", mapping, form, request, response);
        }
    }
}
