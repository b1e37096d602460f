/*
 * Handles web requests for embedded subflow records filed under a simple category tree. It
 * prefills new forms with a category, updates a record by POST only and then adds a back link to
 * the current version for its ref id, and clones a record into a fresh edit form. It also returns
 * the current version's content as JSON, lists the process definitions that reference a subflow,
 * redirects to a template or business document, and updates parameters. The listing runs
 * buildPageHQLInfo, then buildEmbeddedRefInfo, then findPage, then setTempalteInfo, which fills
 * the request attributes the view reads. Services are looked up by bean name on first use and
 * cached in fields.
 */
package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.actions.SimpleCategoryNodeAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.UnexpectedRequestException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.test.TimeCounter;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.lbpm.engine.builder.ExtAttribute;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.service.NodeDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmEmbeddedSubFlowForm;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmEmbeddedSubFlow;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmEmbeddedSubFlowCategory;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmEmbeddedSubflowRelDef;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmEmbeddedSubFlowCategoryService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmEmbeddedSubFlowService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmTemplateUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.simplecategory.service.ISysSimpleCategoryService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings({ "serial", "unchecked" })
public class LbpmEmbeddedSubFlowAction extends SimpleCategoryNodeAction {

    // Used only in setTempalteInfo, to record at debug level the rows whose template or module
    // could not be loaded.
    private static final Logger logger = LoggerFactory.getLogger(LbpmEmbeddedSubFlowAction.class);

    // Accepts a comma-separated list of identifiers (letter or underscore first, then word
    // characters or dots), each optionally followed by asc or desc in any case. For example
    // "fdName asc, doc.fdId" matches, while "fdId;x" or "fdId) or" does not, so buildPageHQLInfo
    // drops such an orderby.
    private static final Pattern ORDER_BY_PATTERN = Pattern.compile(
            "[A-Za-z_][\\w.]*(\\s+(?i:asc|desc))?(\\s*,\\s*[A-Za-z_][\\w.]*(\\s+(?i:asc|desc))?)*");

    // Null until the getter below first runs, so read it through
    // getLbpmEmbeddedSubFlowCategoryService rather than directly.
    protected ILbpmEmbeddedSubFlowCategoryService lbpmEmbeddedSubFlowCategoryService;
    // Filled lazily by getServiceImp; the field may still be null before that call.
    protected ILbpmEmbeddedSubFlowService lbpmEmbeddedSubFlowService;
    private ILbpmTemplateService lbpmTemplateService;

    @Override
    public ISysSimpleCategoryService getSysSimpleCategoryService() {
        // The category service serves as the simple-category service for the inherited tree
        // handling; the cast throws ClassCastException if the bean does not implement both
        // interfaces.
        return (ISysSimpleCategoryService) getLbpmEmbeddedSubFlowCategoryService();
    }

    private ILbpmEmbeddedSubFlowCategoryService getLbpmEmbeddedSubFlowCategoryService() {
        if (lbpmEmbeddedSubFlowCategoryService == null) {
            // Bean lookup happens once; later calls return the cached instance.
            lbpmEmbeddedSubFlowCategoryService = (ILbpmEmbeddedSubFlowCategoryService) getBean(
                    "lbpmEmbeddedSubFlowCategoryService");
        }
        return lbpmEmbeddedSubFlowCategoryService;
    }

    @Override
    protected String getParentProperty() {
        // Property the inherited category-node handling uses to link a subflow to its category.
        return "docCategory";
    }

    @Override
    protected ILbpmEmbeddedSubFlowService getServiceImp(
            HttpServletRequest request) {
        if (lbpmEmbeddedSubFlowService == null) {
            lbpmEmbeddedSubFlowService = (ILbpmEmbeddedSubFlowService) getBean(
                    "lbpmEmbeddedSubFlowService");
        }
        return lbpmEmbeddedSubFlowService;
    }

    // Lazy lookup like the other service getters; used by setTempalteInfo and viewTemp.
    protected ILbpmTemplateService getLbpmTemplateService() {
        if (lbpmTemplateService == null) {
            lbpmTemplateService = (ILbpmTemplateService) getBean(
                    "lbpmTemplateService");
        }
        return lbpmTemplateService;
    }

    @Override
    protected ActionForm createNewForm(ActionMapping mapping, ActionForm form,
                                       HttpServletRequest request, HttpServletResponse response) throws Exception {
        LbpmEmbeddedSubFlowForm lbpmEmbeddedSubFlowForm = (LbpmEmbeddedSubFlowForm) form;
        // The category id is read before reset so a value already on the form survives the reset.
        // A form value wins over the categoryId request parameter.
        String tempCategoryId = lbpmEmbeddedSubFlowForm.getFdCategoryId();
        lbpmEmbeddedSubFlowForm.reset(mapping, request);
        String categoryId = StringUtil.isNotNull(tempCategoryId)
                ? tempCategoryId
                : request.getParameter("categoryId");
        // With no category from either source the form stays as reset. With categoryId=abc, the
        // form gets abc and the name of category abc.
        if (StringUtil.isNotNull(categoryId)) {
            LbpmEmbeddedSubFlowCategory category = (LbpmEmbeddedSubFlowCategory) getLbpmEmbeddedSubFlowCategoryService()
                    .findByPrimaryKey(categoryId);
            lbpmEmbeddedSubFlowForm.setFdCategoryId(categoryId);
            lbpmEmbeddedSubFlowForm.setFdCategoryName(category.getFdName());
        }
        return lbpmEmbeddedSubFlowForm;
    }

    // 重写更新
    @Override
    public ActionForward update(ActionMapping mapping, ActionForm form,
                                HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // A non-POST request is turned into an error inside the try, so it sends the user back to
        // the edit view like any failed update rather than escaping the method.
        TimeCounter.logCurrentTime("Action-update", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            if (!"POST".equals(request.getMethod())) {
                throw new UnexpectedRequestException();
            }
            getServiceImp(request).update((IExtendForm) form,
                    new RequestContext(request));
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-update", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .save(request);
            // On error the edit view is shown again and no back link is added.
            return getActionForward("edit", mapping, form, request, response);
        } else {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
        }
        IExtendForm mainForm = (IExtendForm) form;
        String fdModelId = mainForm.getFdId();
        // The saved record is reloaded to read its ref id. The back link then targets the id the
        // service reports as current for that ref id, which can differ from the id just saved.
        LbpmEmbeddedSubFlow subflow = (LbpmEmbeddedSubFlow) this
                .getServiceImp(request).findByPrimaryKey(fdModelId);
        fdModelId = this.getServiceImp(request)
                .getEmbeddedCurrentIdByRefId(subflow.getFdRefId());
        String fdModelName = mainForm.getModelClass().getName();
        SysDictModel model = SysDataDict.getInstance().getModel(fdModelName);
        // The back button is only added when the data dictionary gives the model a URL;
        // formatModelUrl fills that URL's placeholders with the current-version id.
        if ((model != null) && !StringUtil.isNull(model.getUrl())) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton("button.back", formatModelUrl(fdModelId,
                            model.getUrl()), false)
                    .save(request);
        }
        return getActionForward("success", mapping, form, request, response);
    }

    /**
     * 克隆子流程
     */
    public ActionForward clone(ActionMapping mapping, ActionForm form,
                               HttpServletRequest request, HttpServletResponse response) {
        // Builds a fresh form through createNewForm, so the category is prefilled, then has the
        // service copy the record named by cloneModelId into it. The edit view is reused with
        // isCloneAction set to "true".
        TimeCounter.logCurrentTime("Action-clone", true, getClass());
        KmssMessages messages = new KmssMessages();
        try {
            String cloneModelId = request.getParameter("cloneModelId");
            LbpmEmbeddedSubFlowForm newSubFlowForm = (LbpmEmbeddedSubFlowForm) createNewForm(
                    mapping, form, request, response);
            IBaseModel cloneModel = getServiceImp(request)
                    .findByPrimaryKey(cloneModelId);
            UserOperHelper.logFind(cloneModel);
            RequestContext requestContext = new RequestContext(request);
            newSubFlowForm = (LbpmEmbeddedSubFlowForm) getServiceImp(request)
                    .cloneModelToForm(newSubFlowForm, cloneModel,
                            requestContext);
            request.setAttribute("isCloneAction", "true");
            // The service may return a different form object; storing it under the form's name
            // makes the view show the cloned data instead of the empty form.
            if (newSubFlowForm != form) {
                request.setAttribute(getFormName(newSubFlowForm, request),
                        newSubFlowForm);
            }
        } catch (Exception e) {
            messages.addError(e);
        }
        TimeCounter.logCurrentTime("Action-clone", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .save(request);
            // Any failure, including an unknown cloneModelId, goes to the failure view with the
            // error messages saved.
            return getActionForward("failure", mapping, form, request,
                    response);
        } else {
            return getActionForward("edit", mapping, form, request, response);
        }
    }

    // Replaces every ${...} placeholder with the same value, whatever its name. For example
    // "/a.do?fdId=${fdId}" with "x1" gives "/a.do?fdId=x1". A null or empty URL gives null.
    private String formatModelUrl(String value, String url) {
        if (StringUtil.isNull(url)) {
            return null;
        }
        Pattern p = Pattern.compile("\\$\\{([^}]+)\\}");
        Matcher m = p.matcher(url);
        // The matcher scans the original string while url is rewritten. A placeholder whose
        // replacement throws is left in place and the loop moves on.
        while (m.find()) {
            String property = m.group(1);
            try {
                url = StringUtil.replace(url, "${" + property + "}", value);
            } catch (Exception e) {
                continue;
            }
        }
        return url;
    }

    /**
     * 根据refid获取子流程当前版本的内容
     *
     * @return JSON数据
     */
    public ActionForward getContentByRefId(ActionMapping mapping,
                                           ActionForm form, HttpServletRequest request,
                                           HttpServletResponse response) throws Exception {
        // Always writes a JSON object and returns null, so no forward follows.
        response.setCharacterEncoding("UTF-8");
        response.setContentType("text/html; charset=UTF-8");
        KmssMessages messages = new KmssMessages();
        JSONObject result = new JSONObject();
        try {
            if (!"POST".equals(request.getMethod())) {
                throw new UnexpectedRequestException();
            }
            // Selects fdContent from the row that has this ref id and is marked as the current
            // version. Only the first value is used if several match.
            String fdRefId = request.getParameter("fdRefId");
            HQLInfo info = new HQLInfo();
            info.setSelectBlock("fdContent");
            info.setWhereBlock(
                    "fdIsCurrentVersion = :fdIsCurrentVersion and fdRefId = :fdRefId");
            info.setParameter("fdIsCurrentVersion", Boolean.TRUE);
            info.setParameter("fdRefId", fdRefId);
            List findValue = getServiceImp(request).findValue(info);
            if (!ArrayUtil.isEmpty(findValue)) {
                result.put("fdContent", findValue.get(0));
            }
        } catch (Exception e) {
            messages.addError(e);
        }
        // Collected errors are not written, so the caller gets {} both when nothing matches and
        // when the request fails, including for a non-POST request.
        response.getWriter().write(result.toString());
        return null;
    }

    public ActionForward listRef(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) throws Exception {
        KmssMessages messages = new KmssMessages();
        try {
            // When URL-parameter operation logging is allowed, the log entry gets a readable
            // module name and description built from resource strings.
            if (UserOperHelper.allowLogOper("Base_UrlParam", null)) {
                UserOperHelper.setModelNameAndModelDesc(null,
                        ResourceUtil.getString("sys-admin:home.nav.sysAdmin")
                                + "("
                                + ResourceUtil.getString(
                                "sys-lbpmservice-support:lbpmTools.updateNodeName")
                                + ")");
            }
            // Paging and a checked order-by come first. buildEmbeddedRefInfo then narrows the
            // query to reference rows and, if none was given, sets their default order.
            HQLInfo hqlInfo = buildPageHQLInfo(request);
            buildEmbeddedRefInfo(request, hqlInfo);
            Page page = getServiceImp(request).findPage(hqlInfo);
            setTempalteInfo(page, request);
        } catch (Exception e) {
            messages.addError(e);
        }
        // Errors from any step, including a non-numeric pageno or rowsize, lead to the failure
        // view with a back button.
        TimeCounter.logCurrentTime("Action-list", false, getClass());
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return getActionForward("failure", mapping, form, request,
                    response);
        }
        return getActionForward("ref", mapping, form, request, response);
    }

    private void buildEmbeddedRefInfo(HttpServletRequest request,
                                      HQLInfo hqlInfo) throws Exception {
        // Without fdEmbeddedId the query is left as buildPageHQLInfo made it, with no model name
        // or where clause set here.
        String fdEmbeddedId = request.getParameter("fdEmbeddedId");
        if (StringUtil.isNotNull(fdEmbeddedId)) {
            CriteriaValue cv = new CriteriaValue(request);
            // 判断是否查询当前版本的流程
            String fdType = cv.poll("fdType");
            // The leading comma adds these entities to the from clause as extra joined entities.
            // The where conditions below link them: template to process definition, process
            // definition to reference row, and the reference row's ref id to the subflow with the
            // given id.
            String joinBlock = ",LbpmProcessDefinition process,LbpmTemplate lbpmTemplate,LbpmEmbeddedSubFlow subFlow";
            String where = "lbpmTemplate.fdId=process.fdTemplateId "
                    + "and process.fdId=lbpmEmbeddedSubflowRelDef.fdProcessDefinitionId "
                    + "and lbpmEmbeddedSubflowRelDef.fdRefId=subFlow.fdRefId "
                    + "and subFlow.fdId=:fdSubFlowId";
            // fdType "current" keeps only references from current process versions; any other
            // value lists references from all versions.
            if ("current".equals(fdType)) {
                where += " and process.fdIsCurrentVersion = :fdIsCurrentVersion";
                hqlInfo.setParameter("fdIsCurrentVersion", Boolean.TRUE);
            }
            hqlInfo.setJoinBlock(joinBlock);
            hqlInfo.setModelName(LbpmEmbeddedSubflowRelDef.class.getName());
            hqlInfo.setParameter("fdSubFlowId", fdEmbeddedId);
            hqlInfo.setWhereBlock(where);

            // The default newest-first order only applies when no valid orderby was supplied.
            if (StringUtil.isNull(hqlInfo.getOrderBy())) {
                hqlInfo.setOrderBy("lbpmEmbeddedSubflowRelDef.fdId desc");
            }
        }
    }

    private void setTempalteInfo(Page page, HttpServletRequest request)
            throws Exception {
        // Each per-row map is keyed by the reference row's fdId, so the view looks up a row's
        // details with that id.
        List<LbpmEmbeddedSubflowRelDef> lbpmEmbeddedSubflowRelDefs = page
                .getList();
        Map<String, String> subjectMap = new HashMap<String, String>();
        Map<String, String> modelIdMap = new HashMap<String, String>();
        Map<String, String> modelNameMap = new HashMap<String, String>();
        Map<String, String> creatorNameMap = new HashMap<String, String>();
        Map<String, Object> createTimeMap = new HashMap<String, Object>();
        Map<String, String> paramsMap = new HashMap<String, String>();
        Map<String, Object> versionMap = new HashMap<String, Object>();
        for (LbpmEmbeddedSubflowRelDef lbpmEmbeddedSubflowRelDef : lbpmEmbeddedSubflowRelDefs) {
            IBaseModel model = null;
            LbpmTemplate lbpmTemplate = null;
            // Any exception in this block is logged at debug and the row is still shown. Model id
            // and name that were already put stay in the maps, and a template that was found stays
            // non-null.
            try {
                if (lbpmEmbeddedSubflowRelDef != null) {
                    lbpmTemplate = (LbpmTemplate) getLbpmTemplateService()
                            .findByPrimaryKey(lbpmEmbeddedSubflowRelDef
                                    .getFdProcessTemplateId());
                    modelIdMap.put(lbpmEmbeddedSubflowRelDef.getFdId(),
                            lbpmTemplate.getFdModelId());
                    modelNameMap.put(lbpmEmbeddedSubflowRelDef.getFdId(),
                            lbpmTemplate.getFdModelName());
                    // The paramsConfig value comes from the definition getLastDefinitionByTemplate
                    // returns for the template, not from the row's own fdProcessDefinitionId. It
                    // is HTML-escaped before the view shows it.
                    ProcessDefinitionInfo definitionInfo = getLbpmTemplateService()
                            .getLastDefinitionByTemplate(lbpmTemplate);
                    NodeDefinitionInfo nodeInfo = definitionInfo
                            .getNodeInfo(
                                    lbpmEmbeddedSubflowRelDef.getFdNodeId());
                    NodeDefinition nodeDefinition = nodeInfo == null ? null
                            : nodeInfo.getDefinition();
                    if (nodeDefinition != null) {
                        ExtAttribute extAttribute = nodeDefinition
                                .getExtAttributes().stream().filter(
                                        ext -> "paramsConfig".equals(ext.getName()))
                                .findFirst().orElse(null);
                        if (extAttribute != null) {
                            String value = extAttribute.getValue();
                            if (StringUtil.isNotNull(value)) {
                                paramsMap.put(
                                        lbpmEmbeddedSubflowRelDef.getFdId(),
                                        StringEscapeUtils
                                                .escapeHtml(value));
                            }
                        }
                    }
                    // Loads the business document the template belongs to, using the template's
                    // model id and model name.
                    model = getServiceImp(request).getBaseDao()
                            .findByPrimaryKey(lbpmTemplate.getFdModelId(),
                                    lbpmTemplate.getFdModelName(), true);
                }
            } catch (Exception e) {
                logger.debug(
                        lbpmEmbeddedSubflowRelDef.getFdProcessTemplateId() + "所在模块:"
                                + (lbpmTemplate != null ? lbpmTemplate.getFdModelName() : null)
                                + "已经被移除,忽略......",
                        e);
            }
            // The subject falls back in order: no template gives "does not exist"; a common
            // template gives the template name; a loaded document gives its XML-escaped subject.
            // Otherwise the module's flow config decides between a "module removed" message and a
            // plain "does not exist".
            if (lbpmTemplate == null) {
                subjectMap.put(lbpmEmbeddedSubflowRelDef.getFdId(),
                        ResourceUtil.getString(
                                "sysLbpmMonitor.flow.docSubject.docIsNotExist",
                                "sys-lbpmmonitor"));
            } else if (lbpmTemplate.getFdIsCommon()) {
                subjectMap.put(lbpmEmbeddedSubflowRelDef.getFdId(),
                        lbpmTemplate.getFdName());
            } else if (model != null) {
                String docSubject = LbpmTemplateUtil
                        .getDocSubject(model);
                subjectMap.put(lbpmEmbeddedSubflowRelDef.getFdId(),
                        StringUtil.XMLEscape(docSubject));
            } else {
                // Reached when the template loaded but the document did not, for example when the
                // document lookup threw after the template was found.
                SysCfgFlowDef sysCfgFlowDef = SysConfigs.getInstance()
                        .getFlowDefByMain(lbpmTemplate.getFdModelName());
                if (sysCfgFlowDef == null) {
                    // 如果业务模块和文档一起被移除了
                    subjectMap.put(lbpmEmbeddedSubflowRelDef.getFdId(),
                            ResourceUtil.getString(
                                    "sysLbpmMonitor.flow.docSubject.docIsNotExist",
                                    "sys-lbpmmonitor")
                                    + "["
                                    + lbpmTemplate.getFdModelName() + "]"
                                    + ResourceUtil.getString(
                                    "sysLbpmMonitor.flow.docSubject.moduleIsRemoved",
                                    "sys-lbpmmonitor"));
                    // The row still gets its creator, create time and version entries below.
                } else {
                    subjectMap.put(lbpmEmbeddedSubflowRelDef.getFdId(),
                            ResourceUtil.getString(
                                    "sysLbpmMonitor.flow.docSubject.docIsNotExist",
                                    "sys-lbpmmonitor"));
                }
            }
            // This part is outside the try, so a failure here ends the whole listing, which
            // listRef reports as an error.
            AccessManager accessManager = (AccessManager) SpringBeanUtil
                    .getBean("accessManager");
            LbpmProcessDefinition lbpmProcessDefinition = accessManager
                    .get(LbpmProcessDefinition.class,
                            lbpmEmbeddedSubflowRelDef
                                    .getFdProcessDefinitionId());
            creatorNameMap.put(lbpmEmbeddedSubflowRelDef.getFdId(),
                    lbpmProcessDefinition.getFdCreator().getFdName());
            createTimeMap.put(lbpmEmbeddedSubflowRelDef.getFdId(),
                    lbpmProcessDefinition.getFdCreateTime());
            versionMap.put(lbpmEmbeddedSubflowRelDef.getFdId(),
                    lbpmProcessDefinition.getFdVersion());
        }
        // The view reads these attribute names, so renaming one means changing the page too.
        request.setAttribute("subjectMap", subjectMap);
        request.setAttribute("modelIdMap", modelIdMap);
        request.setAttribute("modelNameMap", modelNameMap);
        request.setAttribute("creatorNameMap", creatorNameMap);
        request.setAttribute("createTimeMap", createTimeMap);
        request.setAttribute("paramsMap", paramsMap);
        request.setAttribute("versionMap", versionMap);
        request.setAttribute("queryPage", page);
        // fdType is read again from the request criteria so the view knows whether only current
        // versions were listed.
        CriteriaValue cv = new CriteriaValue(request);
        // 判断是否查询当前版本的流程
        String fdType = cv.poll("fdType");
        request.setAttribute("fdType", fdType);
    }

    public ActionForward viewTemp(ActionMapping mapping, ActionForm form,
                                  HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Without fdProcessTemplateId nothing is written and null is returned.
        String fdProcessTemplateId = request
                .getParameter("fdProcessTemplateId");
        String fdType = request.getParameter("fdType");
        String fdProcessDefinitionId = request
                .getParameter("fdProcessDefinitionId");
        if (StringUtil.isNotNull(fdProcessTemplateId)) {
            LbpmTemplate lbpmTemplate = (LbpmTemplate) getLbpmTemplateService()
                    .findByPrimaryKey(fdProcessTemplateId);
            // "all" opens the template's history view for the given definition id. A common
            // template opens the template's own dictionary URL. Otherwise the redirect goes to the
            // business document's dictionary URL with the template's model id.
            if ("all".equals(fdType)) {
                String modelUrl = "/sys/lbpmservice/support/lbpm_template/lbpmTemplate.do?method=viewHistory";
                modelUrl = StringUtil.setQueryParameter(modelUrl, "fdId",
                        lbpmTemplate.getFdId());
                modelUrl = StringUtil.setQueryParameter(modelUrl, "defId",
                        fdProcessDefinitionId);
                response.sendRedirect(request.getContextPath() + modelUrl);
            } else if (lbpmTemplate.getFdIsCommon()) {
                SysDictModel modelDict = SysDataDict.getInstance()
                        .getModel(LbpmTemplate.class.getName());
                String modelUrl = modelDict.getUrl();
                modelUrl = StringUtil.setQueryParameter(modelUrl, "fdId",
                        lbpmTemplate.getFdId());
                modelUrl = StringUtil.setQueryParameter(modelUrl, "fdModelName",
                        lbpmTemplate.getFdModelName());
                response.sendRedirect(request.getContextPath() + modelUrl);
            } else {
                SysDictModel modelDict = SysDataDict.getInstance()
                        .getModel(lbpmTemplate.getFdModelName());
                String modelUrl = modelDict.getUrl();
                modelUrl = StringUtil.setQueryParameter(modelUrl, "fdId",
                        lbpmTemplate.getFdModelId());
                response.sendRedirect(request.getContextPath() + modelUrl);
            }
        }
        return null;
    }

    @SuppressWarnings("deprecation")
    public ActionForward updateParam(ActionMapping mapping, ActionForm form,
                                     HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // The whole request is handed to the service. On success the text "true" is written; any
        // exception propagates, because nothing here catches it.
        getServiceImp(request).updateParam(request);
        response.getOutputStream().print(true);
        return null;
    }

    private HQLInfo buildPageHQLInfo(HttpServletRequest request) {
        String s_pageno = request.getParameter("pageno");
        String s_rowsize = request.getParameter("rowsize");
        String orderby = request.getParameter("orderby");
        if (orderby != null
                && !ORDER_BY_PATTERN.matcher(orderby.trim()).matches()) {
            orderby = null;
        }
        String ordertype = request.getParameter("ordertype");
        boolean isReserve = false;
        if (ordertype != null && "down".equalsIgnoreCase(ordertype)) {
            isReserve = true;
        }
        // Page number defaults to 0 and row size to the configured size. A non-numeric value
        // throws NumberFormatException, which listRef turns into an error.
        int pageno = 0;
        int rowsize = SysConfigParameters.getRowSize();
        if (s_pageno != null && s_pageno.length() > 0) {
            pageno = Integer.parseInt(s_pageno);
        }
        if (s_rowsize != null && s_rowsize.length() > 0) {
            rowsize = Integer.parseInt(s_rowsize);
        }
        // For ordertype "down", any explicit direction is removed and each item is made
        // descending. For example "fdName asc, fdId" becomes "fdName, fdId", then "fdName desc,
        // fdId desc".
        if (isReserve && orderby != null) {
            orderby = orderby.trim()
                    .replaceAll("(?i)\\s+(asc|desc)(?=\\s*(,|$))", "")
                    .replaceAll("\\s*,\\s*", " desc, ") + " desc";
        }

        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setOrderBy(orderby);
        hqlInfo.setPageNo(pageno);
        hqlInfo.setRowSize(rowsize);

        return hqlInfo;
    }

}
