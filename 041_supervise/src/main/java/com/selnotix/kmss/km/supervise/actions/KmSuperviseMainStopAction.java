/*
 * Handles termination requests for supervision records. A new termination form gets the current
 * user as operator and the current time. When fdMainId names a record, it also gets a subject
 * built from that record's subject and workflow settings taken from the record template's
 * termination setting. The parent record is also put in the request as a form for display. A new
 * termination is refused while another one for the same record has a status other than '30' or
 * '00'. Listing adds filters for parent record, template, operator, subject and personal scope.
 * publishDraft submits a draft as status '20' and recovers from lock-version conflicts.
 */
package com.selnotix.kmss.km.supervise.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.service.ICoreOuterService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.component.locker.interfaces.ComponentLockerVersionException;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseMainForm;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseMainStopForm;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMainStop;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainStopService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.workflow.interfaces.SysFlowUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 督办任务终止Action编辑页面
 */
public class KmSuperviseMainStopAction extends ExtendAction {
    /**
     * All three services are fetched from the bean container on first use and cached. The
     * termination service backs the inherited generic operations.
     */
    private IKmSuperviseMainStopService kmSuperviseMainStopService;
    private IKmSuperviseMainService kmSuperviseMainService;
    private ICoreOuterService dispatchCoreService;

    @Override
    public IBaseService getServiceImp(HttpServletRequest request) {
        if (kmSuperviseMainStopService == null) {
            kmSuperviseMainStopService = (IKmSuperviseMainStopService) getBean(
                    "kmSuperviseMainStopService");
        }
        return kmSuperviseMainStopService;
    }

    public IKmSuperviseMainService getKmSuperviseMainService() {
        if (kmSuperviseMainService == null) {
            kmSuperviseMainService = (IKmSuperviseMainService) getBean(
                    "kmSuperviseMainService");
        }
        return kmSuperviseMainService;
    }

    /**
     * Used only to set up workflow settings on newly created termination forms.
     */
    protected ICoreOuterService getDispatchCoreService() {
        if (dispatchCoreService == null) {
            dispatchCoreService = (ICoreOuterService) getBean(
                    "dispatchCoreService");
        }
        return dispatchCoreService;
    }

    /**
     * Operator and stop time are set on every new form. Parent-derived fields and workflow
     * settings are added only when fdMainId finds a stored record.
     */
    @Override
    protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        KmSuperviseMainStopForm kmSuperviseMainStopForm = (KmSuperviseMainStopForm) super.createNewForm(
                mapping, form, request, response);
        SysOrgPerson user = UserUtil.getUser();
        kmSuperviseMainStopForm.setFdOperatorId(user.getFdId());
        kmSuperviseMainStopForm.setFdOperatorName(user.getFdName());
        // The stop time is a datetime string formatted with the request locale at the moment the
        // form is created, not when it is saved.
        kmSuperviseMainStopForm
                .setFdStopTime(DateUtil.convertDateToString(new Date(), "datetime",
                        request.getLocale()));
        String fdMainId = request.getParameter("fdMainId");

        if (StringUtil.isNotNull(fdMainId)) {
            KmSuperviseMain main = (KmSuperviseMain) getKmSuperviseMainService()
                    .findByPrimaryKey(fdMainId);
            KmSuperviseMainForm mainForm = new KmSuperviseMainForm();
            if (main != null) {
                mainForm = (KmSuperviseMainForm) getKmSuperviseMainService()
                        .convertModelToForm(mainForm, main,
                                new RequestContext());
                kmSuperviseMainStopForm.setFdMainId(main.getFdId());
                // The subject wraps the parent record's subject in a fixed Chinese phrase.
                kmSuperviseMainStopForm
                        .setDocSubject("关于" + main.getDocSubject() + "督办事项的终止");
                // The parent record's template is read directly, and its termination setting is
                // the source for this form's workflow configuration under the key
                // kmSuperviseTermination.
                getDispatchCoreService().initFormSetting(kmSuperviseMainStopForm,
                        "kmSuperviseTermination",
                        main.getDocTemplate().getFdTermination(),
                        "kmSuperviseTermination",
                        new RequestContext(request));
                // The parent's form is published under its own form name so the edit page can show
                // the supervision record next to the termination form.
                request.setAttribute(getFormName(mainForm, request), mainForm);
            }
        }
        return kmSuperviseMainStopForm;
    }

    /**
     * Builds the pre-filled form first, then checks for an open termination of the same record.
     * Any error goes to the failure page with one button; otherwise the edit page opens.
     */
    @Override
    public ActionForward add(ActionMapping mapping, ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-add", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            ActionForm actionForm = createNewForm(mapping, form, request,
                    response);
            // When createNewForm returns a different object than the incoming form, that object is
            // published under its form name so the page renders the pre-filled one.
            if (actionForm != form) {
                request.setAttribute(getFormName(actionForm, request),
                        actionForm);
            }
            String fdMainId = request.getParameter("fdMainId");
            // First picks the terminations of this record whose status is not '30'; among those,
            // any status other than '00' blocks a new one. For example, an existing termination at
            // '20' raises the repeat message, while one at '00' or '30' does not.
            HQLInfo stopHql = new HQLInfo();
            stopHql.setWhereBlock("kmSuperviseMainStop.kmSuperviseMain.fdId=:fdMainId"
                    + " and kmSuperviseMainStop.docStatus != '30'");
            stopHql.setParameter("fdMainId", fdMainId);
            List<?> list = getServiceImp(request).findList(stopHql);
            if (list != null && list.size() > 0) {
                for (int i = 0; i < list.size(); i++) {
                    KmSuperviseMainStop stop = (KmSuperviseMainStop) list.get(i);
                    if (!"00".equals(stop.getDocStatus())) {
                        throw new KmssException(new KmssMessage(
                                "km-supervise:kmSuperviseMainStop.repeat"));
                    }
                }
            }
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-add", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request, response);
        } else {
            return getActionForward("edit", mapping, form, request, response);
        }
    }

    /**
     * After the base loading fills the form, the parent record named by the form's fdMainId is
     * reloaded and published as a main form for display. If no record is found, nothing is added.
     */
    @Override
    protected void loadActionForm(ActionMapping mapping, ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        super.loadActionForm(mapping, form, request, response);
        KmSuperviseMainStopForm kmSuperviseMainStopForm = (KmSuperviseMainStopForm) form;
        String fdMainId = kmSuperviseMainStopForm.getFdMainId();
        KmSuperviseMain main = (KmSuperviseMain) getKmSuperviseMainService()
                .findByPrimaryKey(fdMainId);
        KmSuperviseMainForm mainForm = new KmSuperviseMainForm();
        if (main != null) {
            mainForm = (KmSuperviseMainForm) getKmSuperviseMainService()
                    .convertModelToForm(mainForm, main,
                            new RequestContext());
            request.setAttribute(getFormName(mainForm, request), mainForm);

        }

    }

    @Override
    public void changeFindPageHQLInfo(HttpServletRequest request,
            HQLInfo hqlInfo) throws Exception {
        String whereBlock = hqlInfo.getWhereBlock();
        String fdMainId = request.getParameter("fdMainId");
        if (StringUtil.isNotNull(fdMainId)) {
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "kmSuperviseMainStop.kmSuperviseMain.fdId=:fdMainId");
            hqlInfo.setParameter("fdMainId", fdMainId);
        }

        // Criteria handled here are read with poll before CriteriaUtil.buildHql processes the
        // criteria value at the end.
        CriteriaValue cv = new CriteriaValue(request);

        String fdTemplate = cv.poll("fdTemplate");
        if (StringUtil.isNotNull(fdTemplate)) {
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "kmSuperviseMainStop.kmSuperviseMain.docTemplate.fdId=:fdTemplate");
            hqlInfo.setParameter("fdTemplate", fdTemplate);
        }

        String fdOperator = cv.poll("fdOperator");
        if (StringUtil.isNotNull(fdOperator)) {
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "kmSuperviseMainStop.fdOperator.fdId=:fdOperator");
            hqlInfo.setParameter("fdOperator", fdOperator);
        }

        String docSubject = cv.poll("docSubject");
        if (StringUtil.isNotNull(docSubject)) {
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "kmSuperviseMainStop.kmSuperviseMain.docSubject like :docSubject");
            // The subject matches anywhere in the text because the value is wrapped in % on both
            // sides.
            hqlInfo.setParameter("docSubject", "%" + docSubject + "%");
        }
        // The where block is stored before the scope handling, because the approval branches add
        // their limits to hqlInfo directly, not to the local string.
        hqlInfo.setWhereBlock(whereBlock);
        String type = cv.poll("mydoc");//是否为个人范畴
        // Restricts the list to terminations whose operator is the current user, by writing the
        // extended block back to hqlInfo again.
        if ("create".equals(type)) {//我起草的
            whereBlock = StringUtil.linkString(whereBlock, " and ",
                    "kmSuperviseMainStop.fdOperator.fdId=:fdOperator");
            hqlInfo.setParameter("fdOperator", UserUtil.getUser().getFdId());
            hqlInfo.setWhereBlock(whereBlock);
        } else if ("approval".equals(type)) {//我审核的
            SysFlowUtil.buildLimitBlockForMyApproval("kmSuperviseMainStop",
                    hqlInfo);
            hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,// 不需要做域控权限验证
                    SysAuthConstant.AllCheck.NO);
        } else if ("approved".equals(type)) {//我审核过的
            SysFlowUtil.buildLimitBlockForMyApproved("kmSuperviseMainStop",
                    hqlInfo);
            hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,// 不需要做域控权限验证
                    SysAuthConstant.AllCheck.NO);
        }
        CriteriaUtil.buildHql(cv, hqlInfo, KmSuperviseMainStop.class);
    }

    /**
     * Sets the form status to '20', then runs the base update. It then reads the return page that
     * the update left in the request under KMSS_RETURNPAGE and looks at only the first message.
     */
    public ActionForward publishDraft(ActionMapping mapping, ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response)
            throws Exception {
        KmSuperviseMainStopForm mainForm = (KmSuperviseMainStopForm) form;
        mainForm.setDocStatus("20");
        ActionForward af = super.update(mapping, form, request, response);

        // 如果更新失败和冲突的一些处理
        KmssReturnPage returnPage = (KmssReturnPage) request
                .getAttribute("KMSS_RETURNPAGE");
        KmssMessages kmssMessages = returnPage.getMessages();
        if (kmssMessages != null && kmssMessages.hasError()) {
            List<KmssMessage> msgs = kmssMessages.getMessages();
            if (msgs != null && msgs.size() > 0) {
                KmssMessage msg = msgs.get(0);
                Throwable t = msg.getThrowable();
                // On a lock-version conflict, the stored record is reloaded, the submitted form is
                // applied to it and converted back, so the form shows the submitted values over
                // the current stored state. No update call is made here. The view page is returned
                // instead of the update's forward, and only when fdId is present is the form
                // refreshed.
                if (t != null && t instanceof ComponentLockerVersionException) {
                    // 锁文档时版本不符合导致的错误
                    String id = request.getParameter("fdId");
                    if (!StringUtil.isNull(id)) {
                        IBaseModel model = getServiceImp(request)
                                .findByPrimaryKey(
                                        id, null, true);
                        if (model != null) {
                            getServiceImp(request).convertFormToModel(
                                    (IExtendForm) form,
                                    model, new RequestContext(request));
                            getServiceImp(request).convertModelToForm(
                                    (IExtendForm) form,
                                    model, new RequestContext(request));
                        }
                    }

                    af = getActionForward("view", mapping, form, request,
                            response);
                }
            }
        }
        return af;
    }

}
