/*
 * Handles create, edit, load and list requests for vote weight records, each of which carries a
 * list of scope rows. On save and update the scope rows arrive as seven parallel ";"-joined
 * strings on the form. They are split into scope forms, checked against the same voter's other
 * records for clashing scopes, and only then passed to the service. On load the stored scope forms
 * are joined back into those strings, so the edit page can post them again unchanged. Services are
 * fetched lazily from the bean container and cached in fields, and list filtering can add a join
 * on the scope rows' model name.
 */
package com.selnotix.kmss.sys.lbpmext.voteweight.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.lbpmext.voteweight.forms.LbpmVoteWeightForm;
import com.selnotix.kmss.sys.lbpmext.voteweight.forms.LbpmVoteWeightScopeForm;
import com.selnotix.kmss.sys.lbpmext.voteweight.model.LbpmVoteWeight;
import com.selnotix.kmss.sys.lbpmext.voteweight.service.ILbpmVoteWeightMainService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LbpmVoteWeightAction extends ExtendAction {

    /**
     * Set on the first getServiceImp call and reused afterwards; every add, update, lookup and
     * conflict query goes through it.
     */
    protected ILbpmVoteWeightMainService lbpmVoteWeightService;

    private ISysOrgCoreService sysOrgCoreService;


    /**
     * Looks up the "sysOrgCoreService" bean on the first call and returns the cached instance
     * after that.
     */
    public ISysOrgCoreService getSysOrgCoreService() {
        if (sysOrgCoreService == null) {
            sysOrgCoreService =
                    (ISysOrgCoreService) getBean("sysOrgCoreService");
        }
        return sysOrgCoreService;
    }

    /**
     * Resolves the "lbpmVoteWeightMainService" bean once, so the base class and this action share
     * one service instance.
     */
    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        if (lbpmVoteWeightService == null) {
            lbpmVoteWeightService = (ILbpmVoteWeightMainService) getBean(
                    "lbpmVoteWeightMainService");
        }
        return lbpmVoteWeightService;
    }

    /**
     * Runs in a fixed order: POST check, build the scope list, validate, then add. Any exception,
     * including the non-POST one, becomes an error message rather than propagating, so the user
     * lands back on the edit page with the submitted form.
     */
    @Override
    public ActionForward save(ActionMapping mapping, ActionForm form,
                      HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-save", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            if (!request.getMethod().equals("POST")) {
                throw new UnexpectedRequestException();
            }
            LbpmVoteWeightForm voteWeightForm = (LbpmVoteWeightForm) form;
            // Must run before validateSubmitForm, which reads the scope list from the form rather
            // than from the raw strings.
            List<LbpmVoteWeightScopeForm> voteWeightScopeFormList =
                    constructScopeFormList(voteWeightForm);
            voteWeightForm.setLbpmVoteWeightScopeFormList(
                    voteWeightScopeFormList);
            validateSubmitForm(voteWeightForm, messages, request);
            // Conflicts are only recorded as messages, not thrown, so this check is what stops the
            // add.
            if (!messages.hasError()) {
                getServiceImp(request).add(voteWeightForm,
                        new RequestContext(request));
            }
        } catch (Exception e) {
            messages.addError(e);
        }

        TimeCounter.logCurrentTime("Action-save", false, getClass());
        // On error, messages are saved to the return page and the "edit" forward redisplays the
        // form; on success a button is added and "success" is used.
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).save(
                    request);
            return getActionForward("edit", mapping, form, request, response);
        } else {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0)
                    .save(request);
            return getActionForward("success", mapping, form, request, response);
        }
    }


    // Builds the scope forms from the ";"-joined form fields; a single " " stands for an empty value.
    private List<LbpmVoteWeightScopeForm> constructScopeFormList(
            LbpmVoteWeightForm voteWeightForm) {
        // Index i names one scope row across all seven arrays, so each other string needs at least
        // as many pieces as the id string; a shorter one makes the array access throw, which save
        // and update report as an error. String.split drops trailing empty pieces, so "a; ;" gives
        // ["a", " "], two rows, and the trailing ";" adds none.
        List<LbpmVoteWeightScopeForm> rtnList = new ArrayList<>();
        String fdScopeFormVoteWeightCateIds =
                voteWeightForm.getFdScopeFormVoteWeightCateIds();
        // A null or empty id string yields an empty list, and validateSubmitForm then returns
        // without querying.
        if (StringUtil.isNotNull(fdScopeFormVoteWeightCateIds)) {
            String[] cateIdArray = fdScopeFormVoteWeightCateIds.split(";");
            String[] cateNameArray =
                    voteWeightForm.getFdScopeFormVoteWeightCateNames().split(
                            ";");
            String[] showtextArray =
                    voteWeightForm.getFdScopeFormVoteWeightCateShowtexts().split(
                            ";");
            String[] modelNameArray =
                    voteWeightForm.getFdScopeFormModelNames().split(";");
            String[] moduleNameArray =
                    voteWeightForm.getFdScopeFormModuleNames().split(";");
            String[] templateIdArray =
                    voteWeightForm.getFdScopeFormTemplateIds().split(";");
            String[] templateNameArray =
                    voteWeightForm.getFdScopeFormTemplateNames().split(";");
            for (int i = 0; i < cateIdArray.length; i++) {
                LbpmVoteWeightScopeForm voteWeightScopeForm =
                        new LbpmVoteWeightScopeForm();
                voteWeightScopeForm.setFdVoteWeightCateId(
                        " ".equals(cateIdArray[i]) ? null : cateIdArray[i]);
                voteWeightScopeForm.setFdVoteWeightCateName(
                        " ".equals(cateNameArray[i]) ? null : cateNameArray[i]);
                voteWeightScopeForm.setFdVoteWeightCateShowtext(
                        " ".equals(showtextArray[i]) ? null : showtextArray[i]);
                voteWeightScopeForm.setFdModelName(
                        " ".equals(modelNameArray[i]) ? null : modelNameArray[i]);
                voteWeightScopeForm.setFdModuleName(
                        " ".equals(moduleNameArray[i]) ? null : moduleNameArray[i]);
                voteWeightScopeForm.setFdTemplateId(
                        " ".equals(templateIdArray[i]) ? null : templateIdArray[i]);
                voteWeightScopeForm.setFdTemplateName(
                        " ".equals(templateNameArray[i]) ? null : templateNameArray[i]);
                // Each row is tied to the parent through the form's fdId, the same id the conflict
                // query excludes.
                voteWeightScopeForm.setFdVoteWeightId(
                        voteWeightForm.getFdId());
                rtnList.add(voteWeightScopeForm);
            }
        } else {
            return rtnList;
        }
        return rtnList;
    }

    /**
     * Same flow as save, except the service's update is called instead of add, so the same scope
     * parsing and conflict check apply to edits.
     */
    public ActionForward update(ActionMapping mapping, ActionForm form,
                        HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-update", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            if (!request.getMethod().equals("POST")) {
                throw new UnexpectedRequestException();
            }
            LbpmVoteWeightForm voteWeightForm = (LbpmVoteWeightForm) form;
            List<LbpmVoteWeightScopeForm> voteWeightScopeFormList =
                    constructScopeFormList(voteWeightForm);
            voteWeightForm.setLbpmVoteWeightScopeFormList(
                    voteWeightScopeFormList);
            validateSubmitForm(voteWeightForm, messages, request);
            if (!messages.hasError()) {
                getServiceImp(request).update(voteWeightForm,
                        new RequestContext(request));
            }
        } catch (Exception e) {
            messages.addError(e);
        }

        TimeCounter.logCurrentTime("Action-update", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).save(
                    request);
            return getActionForward("edit", mapping, form, request, response);
        } else {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0)
                    .save(request);
            return getActionForward("success", mapping, form, request, response);
        }
    }

    /**
     * Only delegates; the model-name filtering for lists is applied in changeFindPageHQLInfo.
     */
    @Override
    public ActionForward list(ActionMapping mapping, ActionForm form,
                      HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        return super.list(mapping, form, request, response);
    }

    private ISysOrgPersonService sysOrgPersonService;
    /**
     * Lazily resolves and caches the "sysOrgPersonService" bean, as the other service getters do.
     */
    public ISysOrgPersonService getSysOrgPersonService() {
        if (sysOrgPersonService == null) {
            sysOrgPersonService = (ISysOrgPersonService) getBean(
                "sysOrgPersonService");
        }
        return sysOrgPersonService;
    }

    /**
     * Loads the record named by the "fdId" parameter into the form for viewing or editing. A
     * missing or empty id, or an id with no stored record, leaves rtnForm null and throws
     * NoRecordException.
     */
    @Override
    protected void loadActionForm(ActionMapping mapping, ActionForm form,
                      HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        form.reset(mapping, request);
        LbpmVoteWeightForm rtnForm = null;
        String id = request.getParameter("fdId");
        if (!StringUtil.isNull(id)) {
            IBaseModel model = getServiceImp(request).findByPrimaryKey(id,
                    null, true);
            if (model != null) {
                rtnForm =
                        (LbpmVoteWeightForm) getServiceImp(request)
                                .convertModelToForm(
                                        (IExtendForm) form, model,
                                        new RequestContext(request));
                // Records the read through UserOperHelper once the model has been found and
                // converted.
                UserOperHelper.logFind(model);
                // Has to follow convertModelToForm, because it reads the scope form list that
                // conversion filled in.
                rtnForm = reloadScopeFormFields(rtnForm);
            }
        }
        if (rtnForm == null) {
            throw new NoRecordException();
        } else {
            // Stored under the form's name so the page can find it in the request.
            request.setAttribute(getFormName(rtnForm, request), rtnForm);
        }

    }

    /**
     * Reverses constructScopeFormList: for each scope row it appends one piece plus ";" to each of
     * the seven strings, writing " " for null so every string keeps the same piece count. Example:
     * rows with template ids "t1" and null give "t1; ;", which splits back into two rows. When the
     * list is null or empty, the form's existing strings are left as they are.
     */
    private LbpmVoteWeightForm reloadScopeFormFields(
            LbpmVoteWeightForm rtnForm) {
        List<LbpmVoteWeightScopeForm> voteWeightScopeFormList =
                rtnForm.getLbpmVoteWeightScopeFormList();
        if (voteWeightScopeFormList != null && !voteWeightScopeFormList.isEmpty()) {
            String fdScopeFormVoteWeightCateIds = "";
            String fdScopeFormVoteWeightCateNames = "";
            String fdScopeFormVoteWeightCateShowtexts = "";
            String fdScopeFormModelNames = "";
            String fdScopeFormModuleNames = "";
            String fdScopeFormTemplateIds = "";
            String fdScopeFormTemplateNames = "";
            for (int i = 0; i < voteWeightScopeFormList.size(); i++) {
                LbpmVoteWeightScopeForm voteWeightScopeForm =
                        voteWeightScopeFormList.get(i);
                fdScopeFormVoteWeightCateIds += (
                        voteWeightScopeForm.getFdVoteWeightCateId() == null ? " " :
                                voteWeightScopeForm.getFdVoteWeightCateId()) + ";";
                fdScopeFormVoteWeightCateNames += (
                        voteWeightScopeForm.getFdVoteWeightCateName() == null ? " " :
                                voteWeightScopeForm.getFdVoteWeightCateName()) + ";";
                fdScopeFormVoteWeightCateShowtexts += (
                        voteWeightScopeForm.getFdVoteWeightCateShowtext() == null ?
                                " " :
                                voteWeightScopeForm.getFdVoteWeightCateShowtext()) + ";";
                fdScopeFormModelNames += (
                        voteWeightScopeForm.getFdModelName() == null ? " " :
                                voteWeightScopeForm.getFdModelName()) + ";";
                fdScopeFormModuleNames += (
                        voteWeightScopeForm.getFdModuleName() == null ? " " :
                                voteWeightScopeForm.getFdModuleName()) + ";";
                fdScopeFormTemplateIds += (
                        voteWeightScopeForm.getFdTemplateId() == null ? " " :
                                voteWeightScopeForm.getFdTemplateId()) + ";";
                fdScopeFormTemplateNames += (
                        voteWeightScopeForm.getFdTemplateName() == null ? " " :
                                voteWeightScopeForm.getFdTemplateName()) + ";";
            }
            rtnForm.setFdScopeFormVoteWeightCateIds(
                fdScopeFormVoteWeightCateIds);
            rtnForm.setFdScopeFormVoteWeightCateNames(
                    fdScopeFormVoteWeightCateNames);
            rtnForm.setFdScopeFormVoteWeightCateShowtexts(
                    fdScopeFormVoteWeightCateShowtexts);
            rtnForm.setFdScopeFormModelNames(fdScopeFormModelNames);
            rtnForm.setFdScopeFormModuleNames(fdScopeFormModuleNames);
            rtnForm.setFdScopeFormTemplateIds(fdScopeFormTemplateIds);
            rtnForm.setFdScopeFormTemplateNames(fdScopeFormTemplateNames);
        } else {
            return rtnForm;
        }
        return rtnForm;
    }

    /**
     * For each scope row, searches the same voter's other vote weight records for a scope row with
     * the same template id, or, when the row has no template, the same category id. Rows with
     * neither are skipped, and each hit adds one error carrying that row's show text.
     */
    private void validateSubmitForm(LbpmVoteWeightForm voteWeightForm,
                                    KmssMessages messages, HttpServletRequest request)
            throws Exception {
        List<LbpmVoteWeightScopeForm> scopeList =
                voteWeightForm.getLbpmVoteWeightScopeFormList();
        if (scopeList == null || scopeList.isEmpty()) {
            return;
        }
        // One HQLInfo is reused for every row; only the where block and the matching parameter
        // change between queries.
        HQLInfo hqlInfo = new HQLInfo();
        String joinBlock =
                " left join lbpmVoteWeight.lbpmVoteWeightScopeList lbpmVoteWeightScope";
        String whereBlock =
                "lbpmVoteWeight.fdVoter.fdId=:voterId and lbpmVoteWeight.fdId !=:fdId";
        hqlInfo.setJoinBlock(joinBlock);
        hqlInfo.setWhereBlock(whereBlock);
        hqlInfo.setParameter("voterId", voteWeightForm.getFdVoterId());
        // Excluding the form's own fdId keeps an update from clashing with the scopes it already
        // has stored.
        hqlInfo.setParameter("fdId", voteWeightForm.getFdId());
        hqlInfo.setDistinctType(1);
        for (LbpmVoteWeightScopeForm scope : scopeList) {
            String templateId = scope.getFdTemplateId();
            String cateId = scope.getFdVoteWeightCateId();
            // Template id is the default match and takes precedence; the category clause is used
            // only when the template id is empty.
            String linkBlock = " and lbpmVoteWeightScope.fdTemplateId =:templateId";
            if (StringUtil.isNotNull(templateId)) {
                hqlInfo.setParameter("templateId", templateId);
            } else if (StringUtil.isNotNull(cateId)) {
                linkBlock = " and lbpmVoteWeightScope.fdVoteWeightCateId =:cateId";
                hqlInfo.setParameter("cateId", cateId);
            } else {
                continue;
            }
            // Rebuilt from the base where block each time, so clauses from earlier rows don't pile
            // up.
            hqlInfo.setWhereBlock(whereBlock + linkBlock);
            List<?> checkList = getServiceImp(request).findList(hqlInfo);
            // Any returned record means another entry for this voter already covers the scope.
            if (checkList != null && !checkList.isEmpty()) {
                messages.addError(new KmssMessage(
                        "sys-lbpmext-voteweight:lbpmVoteWeightForm.lbpmVoteWeightScopeParameterIsConflict",
                        scope.getFdVoteWeightCateShowtext()));
            }
        }
    }

    /**
     * Applies the standard criteria first, then, if an "fdModelName" criterion is present, narrows
     * the list to records that have a scope row with that model name and adjusts the ordering.
     * Without that criterion the base query is left unchanged.
     */
    @Override
    protected void changeFindPageHQLInfo(HttpServletRequest request,
                                         HQLInfo hqlInfo) throws Exception {
        super.changeFindPageHQLInfo(request, hqlInfo);
        CriteriaValue cv = new CriteriaValue(request);
        CriteriaUtil.buildHql(cv, hqlInfo, LbpmVoteWeight.class);
        String fdModelName = cv.poll("fdModelName");
        if (StringUtil.isNotNull(fdModelName)) {
            String whereBlock =
                    StringUtil.linkString(hqlInfo.getWhereBlock(), " and ",
                            "lbpmVoteWeightScope.fdModelName=:fdModelName");
            // An inner join, so records with no scope rows drop out whenever the model-name filter
            // is used.
            String joinBlock = StringUtil.linkString(hqlInfo.getJoinBlock(), " " ," inner join lbpmVoteWeight.lbpmVoteWeightScopeList lbpmVoteWeightScope");
            hqlInfo.setJoinBlock(joinBlock);
            hqlInfo.setWhereBlock(whereBlock);
            hqlInfo.setParameter("fdModelName", fdModelName);
            hqlInfo.setDistinctType(1);
            String curOrderBy = hqlInfo.getOrderBy();
            if (StringUtil.isNull(curOrderBy)) {
                // When no order is given, newest records come first by creation time.
                curOrderBy = "lbpmVoteWeight.fdCreateTime desc";
            } else {
                curOrderBy = super.getFindPageOrderBy(request, curOrderBy);
                // Order fields without an alias get the main alias prefix: "fdName" becomes
                // "lbpmVoteWeight.fdName", so they stay unambiguous once the scope join is added.
                if (!curOrderBy.contains(".")) {
                    curOrderBy = "lbpmVoteWeight." + curOrderBy;
                }
            }
            hqlInfo.setOrderBy(curOrderBy);
        }
    }
}
