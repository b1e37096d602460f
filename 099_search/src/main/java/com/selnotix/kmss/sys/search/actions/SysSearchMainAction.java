/*
 * Backs the web pages that create and edit saved search configurations, and lists the ones a user
 * may pick. A new configuration goes through a template step (add, editTemplate, rtnEditTemplate),
 * then a parameter step (editParam, rtnEditParam), then the main edit page (editMain, update).
 * Between steps, the values the user posted are held on a SysSearchMainForm. buildParameters packs
 * the per-condition request fields into XML in fdParameters and lists their names in fdParemNames.
 * setParametersToSearchConditionInfo decodes that XML again so the parameter page can show the
 * values. listConfig and getTempNameByMain answer list and lookup requests with JSON.
 */
package com.selnotix.kmss.sys.search.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.category.model.SysCategoryMain;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.search.forms.SysSearchMainForm;
import com.selnotix.kmss.sys.search.model.SysSearchCate;
import com.selnotix.kmss.sys.search.model.SysSearchMain;
import com.selnotix.kmss.sys.search.service.ISysSearchCateService;
import com.selnotix.kmss.sys.search.service.ISysSearchMainService;
import com.selnotix.kmss.sys.search.util.SysSearchDictUtil;
import com.selnotix.kmss.sys.search.util.SysSearchPlugin;
import com.selnotix.kmss.sys.search.util.SysSearchPluginUtil;
import com.selnotix.kmss.sys.search.web.SearchConditionEntry;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ObjectXML;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;

/**
 * 智能检索配置主表
 */
public class SysSearchMainAction extends ExtendAction {
    /**
     * Filled lazily by getServiceImp; other code should call that method rather than read this
     * field, which may still be null.
     */
    protected ISysSearchMainService sysSearchMainService;

    /**
     * Looks up the service bean on first use and caches it, so later calls reuse the same
     * instance.
     */
    @Override
    protected ISysSearchMainService getServiceImp(HttpServletRequest request) {
        if (sysSearchMainService == null) {
            sysSearchMainService = (ISysSearchMainService) getBean("sysSearchMainService");
        }
        return sysSearchMainService;
    }

    /**
     * Resolved through SpringBeanUtil when the action is constructed; setCategory uses it to turn
     * a category ID into its name.
     */
    private ISysSearchCateService sysSearchCateService = (ISysSearchCateService) SpringBeanUtil
            .getBean("sysSearchCateService");

    /**
     * Saves an edited configuration, and accepts only POST requests.
     */
    public ActionForward update(ActionMapping mapping, ActionForm form,
                                HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        TimeCounter.logCurrentTime("Action-update", true, getClass());
        KmssMessages messages = new KmssMessages();
        SysSearchMainForm sysSearchMainForm = (SysSearchMainForm) form;
        try {
            // Any other method throws inside the try, so the error is recorded in messages and the
            // user is sent back to the edit page instead of the save running.
            if (!"POST".equals(request.getMethod())) {
                throw new UnexpectedRequestException();
            }
            //提交表单
            getServiceImp(request).update((IExtendForm) form, new RequestContext(request));
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-update", false, getClass());
        // On failure the messages are saved to the return page and the same form is shown again on
        // the edit forward.
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).save(request);
            return getActionForward("edit", mapping, form, request, response);
        }
        KmssReturnPage returnPage = KmssReturnPage.getInstance(request).addMessages(messages);
        // The back button rebuilds the edit URL from the request's fdId and the form's model
        // names, so the user returns to the record just saved.
        returnPage.addButton("button.back", "sysSearchMain.do?method=edit&fdId=" + request.getParameter("fdId") + "&fdModelName=" + sysSearchMainForm.getFdModelName() + "&fdTemplateModelName=" + sysSearchMainForm.getFdTemplateModelName(), false);
        returnPage.addButton(0).save(request);
        return getActionForward("success", mapping, form, request, response);
    }

    /**
     * Narrows the list query to one model and, optionally, one category before the generic
     * criteria are applied.
     */
    @Override
    protected void changeFindPageHQLInfo(HttpServletRequest request, HQLInfo hqlInfo) throws Exception {
        super.changeFindPageHQLInfo(request, hqlInfo);
        String whereBlock = hqlInfo.getWhereBlock();
        // Starting from "1=1 " lets each condition below be appended with a leading "and" whether
        // or not the base class already set a where clause.
        if (StringUtil.isNull(whereBlock)) {
            whereBlock = "1=1 ";
        }
        String modelName = request.getParameter("fdModelName");
        if (!StringUtil.isNull(modelName)) {
            whereBlock += " " + "and sysSearchMain.fdModelName= :fdModelName";
            hqlInfo.setParameter("fdModelName", modelName);
        }
        String category = request.getParameter("category");//当前要添加到的分类ID
        if (StringUtil.isNotNull(category)) {//分类ID非空
            whereBlock += " " + "and sysSearchMain.hbmCategory.fdId= :category";
            hqlInfo.setParameter("category", category);
        }
        hqlInfo.setWhereBlock(whereBlock);
        // Runs last, so any request criteria are added on top of the model and category filters
        // built above.
        CriteriaUtil.buildHql(new CriteriaValue(request), hqlInfo, SysSearchMain.class);
    }

    /**
     * Prepares a blank form for a new configuration from request parameters.
     */
    @Override
    protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
                                       HttpServletRequest request, HttpServletResponse response) throws Exception {
        form.reset(mapping, request);
        //传递模型名
        String fdModelName = request.getParameter("fdModelName");
        //传递模板的模型名
        String fdTemplateModelName = request.getParameter("fdTemplateModelName");
        String fdKey = request.getParameter("fdKey");
        //传递模板的fdId
        String fdTemplateId = request.getParameter("fdTemplateId");
        //传递模板的name
        String fdTemplateName = request.getParameter("fdTemplateName");
        SysSearchMainForm mainForm = (SysSearchMainForm) form;
        mainForm.setFdModelName(fdModelName);
        mainForm.setFdTemplateModelName(fdTemplateModelName);
        mainForm.setFdKey(fdKey);
        // The template ID and name are copied only as a pair; if either one is missing, neither is
        // set.
        if (StringUtil.isNotNull(fdTemplateId) && StringUtil.isNotNull(fdTemplateName)) {
            mainForm.setFdTemplateId(fdTemplateId);
            mainForm.setFdTemplateName(fdTemplateName);
        }
        // "fdId" acts as the starting condition and display field; editMain clears this exact
        // value back to null.
        mainForm.setFdCondition("fdId");
        mainForm.setFdDisplay("fdId");
        setCategory(request, mainForm);
        return form;
    }

    /**
     * 设置分类
     *
     * @param request
     * @param mainForm
     * @throws Exception
     */
    private void setCategory(HttpServletRequest request, SysSearchMainForm mainForm) throws Exception {
        // fdCategoryId takes precedence; the older "category" parameter is read only when it is
        // empty.
        String category = request.getParameter("fdCategoryId");//待添加到的分类ID
        if (StringUtil.isNull(category)) {
            category = request.getParameter("category");
        }
        if (StringUtil.isNotNull(category)) {
            // The stored category is loaded only to copy its name onto the form; the ID is taken
            // from the request as given.
            SysSearchCate sysSearchCate = (SysSearchCate) sysSearchCateService.findByPrimaryKey(category);
            mainForm.setFdCategoryId(category);
            mainForm.setFdCategoryName(sysSearchCate.getFdName());
        }
    }

    /**
     * Loads the stored record named by fdId into the form and puts the form on the request. Unlike
     * loadActionForm, it raises no error: a missing ID, a missing record or any exception simply
     * leaves the form as it was.
     */
    private void loadModelToForm(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) {
        try {
            IExtendForm extendForm = null;
            String id = request.getParameter("fdId");
            if (StringUtil.isNotNull(id)) {
                IBaseModel model = getServiceImp(request).findByPrimaryKey(id, null, true);
                if (model != null) {
                    SysSearchMain mainModel = (SysSearchMain) model;
                    // A record saved without a template model name takes the one passed in the
                    // request, so getFullName can still find the template.
                    if (StringUtil.isNull(mainModel.getFdTemplateModelName())) {
                        mainModel.setFdTemplateModelName(request.getParameter("fdTemplateModelName"));
                    }
                    // 记录操作日志
                    UserOperHelper.logFind(mainModel);
                    //需要给表单设置一个属性(模板全名称)
                    mainModel.setFdTemplateFullName(getFullName(mainModel));
                    extendForm = (IExtendForm) form;
                    // The stored values are written into the same form object the caller passed
                    // in; editParam and editMain depend on this and restore the posted values
                    // afterwards.
                    extendForm = getServiceImp(request).convertModelToForm(extendForm, mainModel, new RequestContext(request));
                    request.setAttribute(getFormName(extendForm, request),
                            extendForm);
                }
            }
        } catch (Exception e) {
            //忽略异常，不加载数据
        }
    }

    /**
     * Loads the record named by fdId for viewing or editing, with the same template-name fallback
     * and full-name step as loadModelToForm.
     */
    protected void loadActionForm(ActionMapping mapping, ActionForm form,
                                  HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        form.reset(mapping, request);
        IExtendForm rtnForm = null;
        String id = request.getParameter("fdId");
        if (!StringUtil.isNull(id)) {
            IBaseModel model = getServiceImp(request).findByPrimaryKey(id, null, true);
            if (model != null) {
                SysSearchMain mainModel = (SysSearchMain) model;
                if (StringUtil.isNull(mainModel.getFdTemplateModelName())) {
                    mainModel.setFdTemplateModelName(request.getParameter("fdTemplateModelName"));
                }
                // 记录操作日志
                UserOperHelper.logFind(mainModel);
                //需要给表单设置一个属性(模板全名称)
                mainModel.setFdTemplateFullName(getFullName(mainModel));
                rtnForm = getServiceImp(request).convertModelToForm((IExtendForm) form, mainModel, new RequestContext(request));
            }
        }
        // A missing fdId and an ID with no stored record both end here as NoRecordException.
        if (rtnForm == null) {
            throw new NoRecordException();
        }
        request.setAttribute(getFormName(rtnForm, request), rtnForm);
    }

    /**
     * 获取模板全名称(获取文档的fdTemplateFullName的属性)
     *
     * @param mainModel
     */
    private String getFullName(SysSearchMain mainModel) throws Exception {
        StringBuilder sb = new StringBuilder();
        String templateId = mainModel.getFdTemplateId();
        if (StringUtil.isNotNull(templateId) && StringUtil.isNotNull(mainModel.getFdTemplateModelName())) {
            SysDictModel templateDictModel = SysDataDict.getInstance().getModel(mainModel.getFdTemplateModelName());
            // The template's service is found through the data dictionary entry for the template
            // model name, so this works for any template type registered there.
            IBaseService tempService = (IBaseService) SpringBeanUtil.getBean(templateDictModel.getServiceBean());
            IBaseModel tempModel = tempService.findByPrimaryKey(templateId, mainModel.getFdTemplateModelName(), true);
            if (tempModel != null) {
                // The template name is appended first; getParentCategory then places each category
                // in front of it.
                sb.append(mainModel.getFdTemplateName());
                // Only templates that expose a readable docCategory property get a category
                // prefix; otherwise the result is just the template name.
                if (PropertyUtils.isReadable(tempModel, "docCategory")) {
                    Object object = PropertyUtils.getProperty(tempModel, "docCategory");
                    if (object != null) {
                        SysCategoryMain category = (SysCategoryMain) object;
                        getParentCategory(category, sb);//获取所有父分类
                    }
                }
            }
        }
        return sb.toString();
    }

    /**
     * 获取所有父分类
     */
    private void getParentCategory(SysCategoryMain category, StringBuilder sb) {
        if (category != null) {
            sb.insert(0, category.getFdName() + "/");
            SysCategoryMain parent = (SysCategoryMain) category.getFdParent();
            // Recursion stops at the first category with no parent, so the root category ends up
            // first in the string.
            if (parent != null) {
                getParentCategory(parent, sb);
            }
        }
    }

    /**
     * Starts a new configuration by building a blank form and forwarding to the template step
     * rather than the main edit page.
     */
    public ActionForward add(ActionMapping mapping, ActionForm form,
                             HttpServletRequest request, HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-add", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            ActionForm newForm = createNewForm(mapping, form, request, response);
            // The form is stored under its attribute name only if createNewForm returned a
            // different object; this createNewForm returns the same form.
            if (newForm != form) {
                request.setAttribute(getFormName(newForm, request), newForm);
            }
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-add", false, this.getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        } else {
            return getActionForward("editTemplate", mapping, form, request,
                    response);
        }
    }

    /**
     * 编辑模板
     */
    public ActionForward editTemplate(ActionMapping mapping, ActionForm form,
                                      HttpServletRequest request, HttpServletResponse response) throws Exception {
        return getActionForward("editTemplate", mapping, form, request,
                response);
    }

    /**
     * 返回编辑模板
     */
    public ActionForward rtnEditTemplate(ActionMapping mapping, ActionForm form,
                                         HttpServletRequest request, HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-rtnEditTemplate", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            SysSearchMainForm mainForm = (SysSearchMainForm) form;
            buildParameters(mainForm, request);
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-rtnEditTemplate", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form,
                    request, response);
        }
        return getActionForward("editTemplate", mapping, form, request,
                response);
    }

    /**
     * 编辑参数
     */
    public ActionForward editParam(ActionMapping mapping, ActionForm form,
                                   HttpServletRequest request, HttpServletResponse response) throws Exception {
        SysSearchMainForm searchForm = (SysSearchMainForm) form;
        String fdName = searchForm.getFdName();
        // The dynamic map is copied into a new HashMap so the values saved here stay as posted
        // when the stored record is loaded into the form.
        Map<String, String> dynamicMap = new HashMap<>(
                searchForm.getDynamicMap());
        String fdCategoryId = searchForm.getFdCategoryId();
        String fdCategoryName = searchForm.getFdCategoryName();
        String fdOrder = searchForm.getFdOrder();
        String fdTemplateId = searchForm.getFdTemplateId();
        String fdTemplateName = searchForm.getFdTemplateName();
        String fdTemplateFullName = searchForm.getFdTemplateFullName();
        String fdParemNames = searchForm.getFdParemNames();
        // This replaces the form's fields with the stored record's values. That is why every
        // posted field above is captured first and written back right after.
        loadModelToForm(mapping, form, request, response);
        TimeCounter.logCurrentTime("Action-editParam", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            SysSearchMainForm mainForm = (SysSearchMainForm) form;
            mainForm.setFdName(fdName);
            mainForm.setDynamicMap(dynamicMap);
            mainForm.setFdCategoryId(fdCategoryId);
            mainForm.setFdCategoryName(fdCategoryName);
            mainForm.setFdOrder(fdOrder);
            mainForm.setFdTemplateId(fdTemplateId);
            mainForm.setFdTemplateName(fdTemplateName);
            mainForm.setFdTemplateFullName(fdTemplateFullName);
            mainForm.setFdParemNames(fdParemNames);
            // With no parameter names there is nothing to edit, so the flow goes straight to the
            // main edit page.
            if (StringUtil.isNull(mainForm.getFdParemNames())) {
                return getActionForward("edit", mapping, mainForm, request,
                        response);
            }
            Map<String, Object> searchConditionInfo = new HashMap<>();
            List<SearchConditionEntry> entries = SysSearchDictUtil
                    .getParamConditionEntry(mainForm);
            /**** 增加KmSuperviseMain 的 fdStatus 枚举值变更 *****/
            if ("com.selnotix.kmss.km.supervise.model.KmSuperviseMain"
                    .equals(mainForm.getFdModelName())
                    && "kmSuperviseMain".equals(mainForm.getFdKey())) {
                if (entries != null && entries.size() > 0) {
                    for (SearchConditionEntry searchConditionEntry : entries) {
                        if (searchConditionEntry == null) {
                            continue;
                        }
                        SysDictCommonProperty property = searchConditionEntry
                                .getProperty();
                        if (property != null
                                && !StringUtil.isNull(property.getColumn())) {
                            if ("fd_status".equals(property.getColumn())
                                    && "km_supervise_fd_status"
                                    .equals(property.getEnumType())) {
                                property
                                        .setEnumType("km_supervise_fd_status_add");
                                // Only the first matching fd_status entry is changed.
                                break;
                            }
                        }
                    }
                }
            }
            /**** 增加KmSuperviseMain 的 fdStatus 枚举值变更 *****/
            searchConditionInfo.put("entries", entries);

            // The map is stored on the request before parameters are added.
            // setParametersToSearchConditionInfo adds to this same map object, so the page still
            // sees them.
            request.setAttribute("searchConditionInfo", searchConditionInfo);
            setParametersToSearchConditionInfo(mainForm, searchConditionInfo);
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-editParam", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form,
                    request, response);
        }
        return getActionForward("editParam", mapping, form, request,
                response);
    }

    /**
     * 返回编辑参数
     */
    public ActionForward rtnEditParam(ActionMapping mapping, ActionForm form,
                                      HttpServletRequest request, HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-rtnEditParam", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            SysSearchMainForm mainForm = (SysSearchMainForm) form;
            setCategory(request, mainForm);
            if (StringUtil.isNull(mainForm.getFdParemNames())) {
                // With no parameter names the user is sent back to the template step instead. That
                // step also rebuilds the parameters from the request.
                return rtnEditTemplate(mapping, form, request, response);
            }
            Map<String, Object> searchConditionInfo = new HashMap<>();
            List<SearchConditionEntry> entries = SysSearchDictUtil
                    .getParamConditionEntry(mainForm);
            searchConditionInfo.put("entries", entries);
            request.setAttribute("searchConditionInfo", searchConditionInfo);
            setParametersToSearchConditionInfo(mainForm, searchConditionInfo);
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-rtnEditParam", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form,
                    request, response);
        }
        return getActionForward("editParam", mapping, form, request,
                response);
    }

    /**
     * 编辑主表
     */
    public ActionForward editMain(ActionMapping mapping, ActionForm form,
                                  HttpServletRequest request, HttpServletResponse response) throws Exception {
        SysSearchMainForm searchForm = (SysSearchMainForm) form;
        String fdName = searchForm.getFdName();
        Map<String, String> dynamicMap = new HashMap<>(
                searchForm.getDynamicMap());
        String fdCategoryId = searchForm.getFdCategoryId();
        String fdCategoryName = searchForm.getFdCategoryName();
        String fdOrder = searchForm.getFdOrder();
        String fdTemplateId = searchForm.getFdTemplateId();
        String fdTemplateName = searchForm.getFdTemplateName();
        String fdTemplateFullName = searchForm.getFdTemplateFullName();
        String fdParemNames = searchForm.getFdParemNames();
        loadModelToForm(mapping, form, request, response);
        TimeCounter.logCurrentTime("Action-editParam", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            SysSearchMainForm mainForm = (SysSearchMainForm) form;
            mainForm.setFdName(fdName);
            mainForm.setDynamicMap(dynamicMap);
            mainForm.setFdCategoryId(fdCategoryId);
            mainForm.setFdCategoryName(fdCategoryName);
            mainForm.setFdOrder(fdOrder);
            mainForm.setFdTemplateId(fdTemplateId);
            mainForm.setFdTemplateName(fdTemplateName);
            mainForm.setFdTemplateFullName(fdTemplateFullName);
            mainForm.setFdParemNames(fdParemNames);
            buildParameters(mainForm, request);
            // Clears the "fdId" placeholder that createNewForm sets, so the edit page shows these
            // fields as unset.
            if ("fdId".equals(mainForm.getFdCondition())) {
                mainForm.setFdCondition(null);
            }
            if ("fdId".equals(mainForm.getFdDisplay())) {
                mainForm.setFdDisplay(null);
            }
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-editParam", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form,
                    request, response);
        }
        return getActionForward("edit", mapping, form, request,
                response);
    }

    /**
     * Reads each condition entry's fields from the request by index and keeps only entries with
     * usable values. Kept entries go into an XML-encoded map on fdParameters, and their names go
     * into fdParemNames.
     */
    protected void buildParameters(SysSearchMainForm mainForm,
                                   HttpServletRequest request) throws Exception {
        List<SearchConditionEntry> entries = SysSearchDictUtil
                .getParamConditionEntry(mainForm);
        Map<String, Map<String, String>> parameters = new HashMap<>(
                entries.size());
        StringBuilder paramNames = new StringBuilder();
        for (int i = 0; i < entries.size(); i++) {
            SearchConditionEntry entry = entries.get(i);
            // A multi-select sends several values under one name, and they are joined with ';'.
            // For example, "a" and "b" under v0_2 become "a;b".
            String[] v0s = request.getParameterValues("v0_" + i);
            String para0 = v0s == null ? null
                    : v0s.length > 0 ? StringUtils.join(v0s, ';') : v0s[0];
            String text1 = request.getParameter("t0_" + i);
            String text2 = request.getParameter("t1_" + i);
            String para1 = request.getParameter("v1_" + i);
            String para2 = request.getParameter("v2_" + i);
            String parav = request.getParameter("vv_" + i);
            // Because && binds tighter than ||, an entry is skipped either when all five fields
            // are empty, or when it is a foreign entry with v2 "on" and no v1 value.
            if (StringUtil.isNull(para0) && StringUtil.isNull(text1)
                    && StringUtil.isNull(para1) && StringUtil.isNull(para2)
                    && StringUtil.isNull(parav) || // 下拉和文本框无选择直接跳过
                    "foreign".equals(entry.getType()) && "on".equals(para2) &&
                            StringUtil.isNull(para1))
                continue;
            // A non-empty vv_ value (a dynamic tag) keeps the entry without the type checks below.
            if (StringUtil.isNull(parav)) {// 不是动态标签才需要判断以下条件
                // Date entries need a v1 value.
                if ("date".equals(entry.getType())) {
                    if (StringUtil.isNull(para1))
                        continue; // 日期为空值的跳过
                } else if ("number".equals(entry.getType())
                        && StringUtil.isNull(para1)) {
                    SysDictCommonProperty property = entry.getProperty();
                    if (StringUtil.isNull(property.getEnumValues()))
                        continue;// 数字为空且没有可选时跳过
                }
                // Skips entries with none of v0, v1 or v2, and keyword entries with no v1 value.
                if (StringUtil.isNull(para0) && StringUtil.isNull(para1)
                        && StringUtil.isNull(para2) || "docKeyword".equals(entry
                        .getProperty().getName()) && StringUtil.isNull(para1)) {// 关键字无参数
                    continue;
                }
            }
            // Each kept entry stores its property name and all six raw request values under the
            // request's own field prefixes, so the page can refill its inputs.
            Map<String, String> param = new HashMap<>(6);
            param.put("name", entry.getProperty().getName());
            param.put("v0_", para0);
            param.put("t0_", text1);
            param.put("t1_", text2);
            param.put("v1_", para1);
            param.put("v2_", para2);
            param.put("vv_", parav);
            // The property name is the map key, so two entries for the same property leave only
            // the later one, although the name is appended to the list each time.
            parameters.put(entry.getProperty().getName(), param);
            paramNames.append(";").append(entry.getProperty().getName());
        }
        // Drops the leading ';'. Names "docSubject" and "fdStatus" give ";docSubject;fdStatus",
        // which becomes "docSubject;fdStatus"; no kept entries gives "".
        mainForm.setFdParemNames(paramNames.length() == 0 ? "" : paramNames.substring(1));
        mainForm.setFdParameters(ObjectXML.objectXmlEncoder(parameters));
    }

    /**
     * Decodes the XML in fdParameters back into the name-to-fields map and adds it to the page's
     * condition info under "parameters".
     */
    protected void setParametersToSearchConditionInfo(
            SysSearchMainForm mainForm, Map<String, Object> searchConditionInfo)
            throws Exception {
        // An empty fdParameters adds nothing, so the page shows its inputs without stored values.
        if (StringUtil.isNotNull(mainForm.getFdParameters())) {
            // The decoder returns a list of decoded objects; the parameter map is its first
            // element.
            Map<String, Map<String, String>> parameters = (Map<String, Map<String, String>>) ObjectXML
                    .<List<?>> objectXMLDecoderByString(mainForm.getFdParameters())
                    .get(0);
            searchConditionInfo.put("parameters", parameters);
        }
    }

    // 用于页面的搜索引擎列表设置面板
    public ActionForward listConfig(ActionMapping mapping, ActionForm form,
                                    HttpServletRequest request, HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-listConfig", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            String modelName = request.getParameter("modelName");
            String category = request.getParameter("category");
            HQLInfo hqlInfo = new HQLInfo();
            String whereBlock = "sysSearchMain.fdModelName=:fdModelName";
            // A missing category or "noCate" selects configurations with no category; any other
            // value selects that category only.
            if (StringUtil.isNotNull(category) && !"noCate".equals(category)) {
                whereBlock += " and sysSearchMain.hbmCategory.fdId = :category";
                hqlInfo.setParameter("category", category);
            } else {
                whereBlock += " and sysSearchMain.hbmCategory is null";
            }
            String keyword = request.getParameter("keyword");
            if (StringUtil.isNotNull(keyword)) {
                whereBlock += " and sysSearchMain.fdName like :keyword";
                // The keyword matches anywhere in the name, because it is wrapped in % on both
                // sides.
                hqlInfo.setParameter("keyword", "%" + keyword + "%");
            }
            hqlInfo.setWhereBlock(whereBlock);
            hqlInfo.setParameter("fdModelName", modelName);
            // Sorted by fdOrder first, with newer IDs first among equal orders.
            hqlInfo.setOrderBy("fdOrder,sysSearchMain.fdId desc");
            List<?> list = getServiceImp(request).findList(hqlInfo);
            JSONArray array = new JSONArray();
            for (Iterator<?> iterator = list.iterator(); iterator.hasNext(); ) {
                SysSearchMain sysSearchMain = (SysSearchMain) iterator.next();
                // 判断当前用户是否有权限使用该视图
                if (sysSearchMain.getAuthSearchReaders().isEmpty()
                        || UserUtil.getKMSSUser().isAdmin()
                        || UserUtil.checkUserModels(sysSearchMain
                        .getAuthSearchReaders())) {
                    JSONObject row = new JSONObject();
                    row.put("value", sysSearchMain.getFdId());
                    row.put("text", sysSearchMain.getFdName());
                    array.add(row);
                }
            }
            // The JSON array is handed to the "lui-source" forward, which renders it.
            request.setAttribute("lui-source", array);
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-listConfig", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        }
        return getActionForward("lui-source", mapping, form, request, response);
    }

    //根据主配置文件名获取实现类需要检索的字典名称
    public ActionForward getTempNameByMain(ActionMapping mapping, ActionForm form,
                                           HttpServletRequest request, HttpServletResponse response) throws Exception {
        TimeCounter.logCurrentTime("Action-getTempNameByMain", true, getClass());
        KmssMessages messages = new KmssMessages();
        //主配置文件所在的字典名称
        String modelName = request.getParameter("modelName");
        String key = request.getParameter("key");
        SysSearchPlugin plugin = null;
        try {
            plugin = SysSearchPluginUtil.getDictPlugin(modelName, key);
        } catch (Exception e) {
            e.printStackTrace();
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-getTempNameByMain", false, getClass());
        // On a lookup error the normal failure page is returned instead of JSON.
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages).addButton(0).save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        }
        //返回结果
        if (plugin != null) {
            JSONObject json = new JSONObject();
            json.put("tempName", plugin.getTemplateName());
            // The encoding is set before the writer is obtained, so the JSON is sent as UTF-8.
            response.setCharacterEncoding("UTF-8");
            response.getWriter().append(json.toString());
            response.getWriter().flush();
            response.getWriter().close();
        }
        // Returns null because the response has already been written, so no forward follows.
        return null;
    }
}
