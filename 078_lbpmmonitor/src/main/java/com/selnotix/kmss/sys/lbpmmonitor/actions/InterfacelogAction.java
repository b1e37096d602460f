/*
 * Serves the web actions of the process-monitoring module that list and show interface execution
 * log records tied to workflow process instances. List requests build an HQL query from request
 * parameters in buildPageHQLInfo and add template or category filters. Unless the user is a system
 * or LBPM admin, buildPriviQueryHql then narrows the rows to the user's authorised org ids, and
 * getDetailInfo resolves each row's document subject and node name into request-scoped maps for
 * the list page. The view action copies one log into the form, loads its document and process,
 * checks access again and fills request attributes for the detail page. Service beans are fetched
 * lazily and cached in instance fields shared by all requests.
 */
package com.selnotix.kmss.sys.lbpmmonitor.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IDocStatusModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.authentication.user.KMSSUser;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.config.model.SysConfigParameters;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpmmonitor.forms.InterfacelogForm;
import com.selnotix.kmss.sys.lbpmmonitor.model.Interfacelog;
import com.selnotix.kmss.sys.lbpmmonitor.service.IInterfacelogService;
import com.selnotix.kmss.sys.lbpmmonitor.service.ISysLbpmMonitorFlowService;
import com.selnotix.kmss.sys.lbpmmonitor.service.spring.LbpmMonitorUtil;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainFormAdapter;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmTemplateUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.simplecategory.model.ISysSimpleCategoryModel;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.CriteriaUtil;
import com.selnotix.kmss.util.CriteriaValue;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;
import com.sunbor.web.tag.Page;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.collections.CollectionUtils;

/**
 * Each public action method reports failures as KmssMessages and forwards to "failure" with one
 * return button. Otherwise it forwards to a named list or view page, or writes JSON directly and
 * returns null.
 */
public class InterfacelogAction extends BaseAction {

    /**
     * Cached service beans stay null until their getter first runs. Code that needs one should
     * call the getter rather than read the field.
     */
    protected IInterfacelogService interfacelogService;
    private ProcessDefinitionService processDefinitionService;
    private ISysLbpmMonitorFlowService sysLbpmMonitorFlowService;
    private ILbpmProcessService lbpmProcessService;

    @Override
    protected IBaseService getServiceImp(
            HttpServletRequest request) {
        // Fetched from the bean container on first call and reused afterwards. Every Interfacelog
        // query in this action, and the generic queries for LbpmNode and LbpmWorkitem, go through
        // this service.
        if (interfacelogService == null) {
            interfacelogService = (IInterfacelogService) getBean(
                    "interfacelogService");
        }
        return interfacelogService;
    }

    protected ILbpmProcessService getProcessServiceImp(
            HttpServletRequest request) {
        // Lazily fetched on first use. view uses it to load the process part of the form.
        if (lbpmProcessService == null) {
            lbpmProcessService = (ILbpmProcessService) getBean(
                    "lbpmProcessService");
        }
        return lbpmProcessService;
    }

    // 设置一个自定义Hql串
    private void buildPriviQueryHql(HQLInfo hqlInfo) {
        // Admins and holders of ROLE_SYS_LBPM_ADMIN get the query unchanged. Everyone else only
        // sees logs whose process has a runtime handler row with attribute "privilegerIds" whose
        // handler is one of the user's authorised org ids, and whose process is not flagged as
        // deleted.
        if (!UserUtil.getKMSSUser().isAdmin() &&
                !UserUtil.checkRole("ROLE_SYS_LBPM_ADMIN")) {
            StringBuffer buff = new StringBuffer();
            if (StringUtil.isNotNull(hqlInfo.getJoinBlock())) {
                buff.append(hqlInfo.getJoinBlock());
            }
            // The leading comma turns this into a theta join with whatever is already in the join
            // block. The matching conditions are added to the where block just below.
            buff.append(",com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmRtNodeHandlersDefine handler");
            hqlInfo.setJoinBlock(buff.toString());
            String whereBlock = StringUtil.linkString(hqlInfo.getWhereBlock(),
                    " and ",
                    "handler.fdAttribute=:attribute and interfacelog.lbpmProcess.fdId=handler.fdProcess.fdId and handler.fdHandler.fdId in (:handlerId) and interfacelog.lbpmProcess.docDeleteFlag=0");
            hqlInfo.setWhereBlock(whereBlock);
            hqlInfo.setParameter("attribute", "privilegerIds");
            hqlInfo.setParameter("handlerId",
                    UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
        }
    }

    /**
     * Turns the list request into an HQLInfo. Missing pageno defaults to 0 and missing rowsize to
     * the system row size. A non-numeric value makes Integer.parseInt throw, and the calling
     * action reports that as an error page.
     */
    private HQLInfo buildPageHQLInfo(HttpServletRequest request) throws Exception {
        String pageNoParam = request.getParameter("pageno");
        String rowSizeParam = request.getParameter("rowsize");
        String orderby = request.getParameter("orderby");
        String ordertype = request.getParameter("ordertype");
        boolean isReserve = false;
        // Only "down", in any letter case, gives descending order. Any other value or no value
        // keeps the default order.
        if (ordertype != null && ordertype.equalsIgnoreCase("down")) {
            isReserve = true;
        }
        int pageno = 0;
        int rowsize = SysConfigParameters.getRowSize();
        if (pageNoParam != null && pageNoParam.length() > 0) {
            pageno = Integer.parseInt(pageNoParam);
        }
        if (rowSizeParam != null && rowSizeParam.length() > 0) {
            rowsize = Integer.parseInt(rowSizeParam);
        }

        // orderby is concatenated into HQL, so it must pass isPropertyPath before being prefixed
        // with the alias. For example, orderby=fdCreateTime with ordertype=down becomes
        // "interfacelog.fdCreateTime desc".
        if (orderby != null) {
            if (!isPropertyPath(orderby)) {
                throw new IllegalArgumentException("orderby");
            }
            orderby = "interfacelog." + orderby;
        }
        if (isReserve && orderby != null) {
            orderby = orderby + " desc";
        }
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setModelName(
                "com.selnotix.kmss.sys.lbpmmonitor.model.Interfacelog");
        // The base query pairs each log with an InterfacelogTemp row by interfacelogId. A log with
        // no such row never appears in this list.
        hqlInfo.setFromBlock(" Interfacelog interfacelog ");
        hqlInfo.setJoinBlock(
                " , com.selnotix.kmss.sys.lbpmmonitor.model.InterfacelogTemp interfacelogTemp ");
        hqlInfo.setWhereBlock(
                " interfacelog.fdId=interfacelogTemp.interfacelogId ");
        hqlInfo.setSelectBlock(" interfacelog ");
        // Adds the generic q.* criteria from the request for the Interfacelog model before the
        // custom filters below are appended.
        CriteriaValue cv = new CriteriaValue(request);
        CriteriaUtil.buildHql(cv, hqlInfo,
                Interfacelog.class);

        String fdModelName = cv.poll("fdModelName");
        String fdSubject = request.getParameter("q.docSubject");
        String whereBlock = hqlInfo.getWhereBlock();
        if (StringUtil.isNotNull(fdModelName)) {
            // fdModelName is pasted into the query as an entity name and alias, so it must be a
            // dotted Java identifier path. Otherwise the request fails.
            if (!isPropertyPath(fdModelName)) {
                throw new IllegalArgumentException("fdModelName");
            }
            // A model name alone adds nothing; only together with a subject does it join the
            // document entity. For com.selnotix.kmss.km.review.model.KmReviewMain the alias is
            // kmReviewMain and the join condition is
            // interfacelog.lbpmProcess.fdId=kmReviewMain.fdId. The document therefore shares its
            // id with the process.
            if (StringUtil.isNotNull(fdSubject)) {
                String modelName = fdModelName;
                int i = fdModelName.lastIndexOf('.');
                if (i > -1) {
                    modelName = fdModelName.substring(i + 1);
                }
                // isPropertyPath guarantees every segment is non-empty, so the last segment has at
                // least one character to lower-case.
                String tableName = modelName.substring(0, 1).toLowerCase()
                        + modelName.substring(1);
                String docSubjectFiled = LbpmMonitorUtil
                        .getDocSubjectFiled(fdModelName);
                // If no subject field is known for the model, the join is still added but no
                // subject filter is applied.
                if (StringUtil.isNotNull(docSubjectFiled)) {
                    whereBlock = StringUtil.linkString(whereBlock, " and ",
                            tableName + "." + docSubjectFiled
                                    + " like :fdSubject");
                    // Wrapping the text in % makes this a contains match; "plan" becomes "%plan%".
                    hqlInfo.setParameter("fdSubject", '%' + fdSubject + '%');
                }
                StringBuffer buff = new StringBuffer();
                if (StringUtil.isNotNull(hqlInfo.getJoinBlock())) {
                    buff.append(hqlInfo.getJoinBlock());
                }
                buff.append("," + fdModelName + " " + tableName);
                hqlInfo.setJoinBlock(buff.toString());
                whereBlock = StringUtil.linkString(whereBlock, " and ",
                        "interfacelog.lbpmProcess.fdId=" + tableName + ".fdId");
            }
        } else if (StringUtil.isNull(fdModelName)) {
            // Without a model name, the subject is matched against the process's own docSubject
            // instead of a document field.
            if (StringUtil.isNotNull(fdSubject)) {
                whereBlock = StringUtil.linkString(whereBlock, " and ",
                        "interfacelog.lbpmProcess.docSubject like :fdSubject");
                hqlInfo.setParameter("fdSubject", '%' + fdSubject + '%');
            }
        }
        String lbpmStatus = request.getParameter("q.lbpmStatus");
        if (StringUtil.isNotNull(lbpmStatus)) {
            // The value "21" selects processes whose status equals 21. Any other non-empty value
            // selects processes whose status is not 21, and the supplied value itself is not used.
            if (lbpmStatus.equals("21")) {
                whereBlock = StringUtil.linkString(whereBlock, " and ",
                        "interfacelog.lbpmProcess.fdStatus=:lbpmStatus");
                hqlInfo.setParameter("lbpmStatus", lbpmStatus);
            } else {
                whereBlock = StringUtil.linkString(whereBlock, " and ",
                        "interfacelog.lbpmProcess.fdStatus!=:lbpmStatus");
                hqlInfo.setParameter("lbpmStatus", "21");
            }
        }
        hqlInfo.setWhereBlock(whereBlock);
        hqlInfo.setOrderBy(orderby);
        hqlInfo.setPageNo(pageno);
        hqlInfo.setRowSize(rowsize);
        return hqlInfo;
    }

    private static boolean isPropertyPath(String value) {
        // The limit of -1 keeps empty segments, so inputs like "a..b", ".a" or "a." fail.
        // "lbpmProcess.fdId" passes, while "fdId desc" fails on the space.
        String[] parts = value.split("\\.", -1);
        for (String part : parts) {
            if (part.isEmpty()
                    || !Character.isJavaIdentifierStart(part.charAt(0))) {
                return false;
            }
            for (int i = 1; i < part.length(); i++) {
                if (!Character.isJavaIdentifierPart(part.charAt(i))) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Loads one log by the fdId parameter and copies its properties into the form. When its owning
     * document still exists, view also loads the process form, extra content and access-checked
     * detail attributes. Any exception, including the access refusal thrown by
     * loadParameterForView, ends on the failure page.
     */
    public ActionForward view(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        KmssMessages messages = new KmssMessages();
        try {
            InterfacelogForm interfacelogForm = (InterfacelogForm) form;
            String id = request.getParameter("fdId");
            Interfacelog interfacelog = (Interfacelog) ((IInterfacelogService) getServiceImp(
                    request)).findByPrimaryKey(id);
            BeanUtils.copyProperties(interfacelogForm, interfacelog);
            request.setAttribute("interfacelogForm", interfacelogForm);

            // 查询所属文档
            ISysLbpmMonitorFlowService sysLbpmMonitorFlowService = (ISysLbpmMonitorFlowService) getBean(
                    "sysLbpmMonitorFlowService");
            // The lookup uses the log's process id together with its stored model name. A null
            // result means the document is gone, so the process section is skipped and only the
            // log fields are shown.
            IBaseModel model = sysLbpmMonitorFlowService.findByPrimaryKey(
                    interfacelog.getLbpmProcess().getFdId(),
                    interfacelog.getFdModelName(), true);
            if (model != null) {
                // The return value is discarded. The call only makes sure the cached definition
                // service field is filled.
                getProcessDefinitionService(request);
                // The form id is switched from the log id to the process id before the process
                // service loads the form by it. The form must also implement
                // ISysLbpmMainFormAdapter, or the cast throws and the request fails.
                interfacelogForm.setFdId(interfacelog.getLbpmProcess().getFdId());
                ISysLbpmMainFormAdapter sysWorkflowForm = (ISysLbpmMainFormAdapter) form;
                getProcessServiceImp(request).loadProcessForm(sysWorkflowForm);
                getProcessServiceImp(request).loadOtherContentInfo(sysWorkflowForm);
                loadParameterForView(model, interfacelog, sysWorkflowForm,
                        request);
            }
            // Dates are formatted after BeanUtils.copyProperties so these locale-formatted strings
            // replace whatever the copy produced. A null pattern is passed with the request
            // locale.
            interfacelogForm.setFdCreateTime(
                    DateUtil.convertDateToString(interfacelog.getFdCreateTime(),
                            null, request.getLocale()));
            interfacelogForm.setExcutBeginTime(
                    DateUtil.convertDateToString(interfacelog.getExcutBeginTime(),
                            null, request.getLocale()));
            interfacelogForm.setExcutEntTime(
                    DateUtil.convertDateToString(interfacelog.getExcutEntTime(),
                            null, request.getLocale()));
        } catch (Exception e) {
            messages.addError(e);
            logger.error(e);
        }
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return mapping.findForward("failure");
        } else {
            return mapping.findForward("interfaceLogView");
        }
    }
    /**
     * Fills the request with the process data the view page needs after checking that the user may
     * see this process. Access is granted to system admins, LBPM admins, or users whose authorised
     * org ids include an admin of the process definition. Otherwise it throws a
     * KmssRuntimeException that view turns into the failure page.
     */
    private void loadParameterForView(IBaseModel model,
            Interfacelog interfacelog, ISysLbpmMainFormAdapter sysWorkflowForm,
            HttpServletRequest request) throws Exception {
        LbpmProcess process = null;
        InterfacelogForm interfacelogForm = (InterfacelogForm) sysWorkflowForm;
        boolean access = false;
        try {
            ILbpmProcessService lbpmProcessService = (ILbpmProcessService) getBean(
                    "lbpmProcessService");
            process = (LbpmProcess) lbpmProcessService
                    .findByPrimaryKey(interfacelog.getLbpmProcess().getFdId());
            if (model instanceof IDocStatusModel) {
                String mainDocStatus = ((IDocStatusModel) model)
                        .getDocStatus();
                request.setAttribute("mainDocStatus", mainDocStatus);
            }
            if (model instanceof IExtendDataModel) {
                String extendFilePath = ((IExtendDataModel) model)
                        .getExtendFilePath();
                request.setAttribute("extendFilePath", extendFilePath);
            }
        } catch (Exception e) {
            // A failure before the process is loaded is rethrown. A failure after it, while
            // reading the document's status or extend path, is logged at debug level and the
            // method goes on.
            if (process == null) {
                throw e;
            }
            logger.debug(process.getFdId() + "所在模块:" + process.getFdModelName()
                    + "已经被移除,忽略......", e);
        }
        KMSSUser user = UserUtil.getKMSSUser();
        // 管理员，查询所有
        if (user.isAdmin() || UserUtil
                .checkRole("ROLE_SYS_LBPM_ADMIN")) {
            access = true;
        }
        // 流程管理员，查询自己分类下的流程日志
        if (!access) {
            List<String> currIds = user.getUserAuthInfo().getAuthOrgIds();
            // Reads the admins from the definition that belongs to this process instance. An empty
            // currIds list can never match.
            List<SysOrgElement> admins = getProcessDefinitionService(request)
                    .getDefinitionByInstance(process).getDefinition()
                    .getAdmins();
            if (admins != null) {
                for (int i = 0; i < admins.size(); i++) {
                    SysOrgElement admin = admins.get(i);
                    if (!currIds.isEmpty() && currIds.contains(admin.getFdId())) {
                        access = true;
                        break;
                    }
                }
            }
        }
        if (!access) {
            throw new KmssRuntimeException(new KmssMessage("error.noportal.error3"));
        }
        // The process name is preferred. The document's own subject is used only when the name is
        // empty.
        String docSubject = process.getFdName();
        if (StringUtil.isNull(docSubject) && model != null) {
            docSubject = LbpmTemplateUtil.getDocSubject(model);
        }
        request.setAttribute("docSubject", docSubject);
        String modelViewPageUrl = ModelUtil.getModelUrl(process,
                process.getFdModelName());
        request.setAttribute("modelViewPageUrl", modelViewPageUrl);
        // viewDoc tells the page whether the current user may open the document URL with GET.
        request.setAttribute("viewDoc",
                UserUtil.checkAuthentication(modelViewPageUrl, "GET"));

        interfacelogForm.setDocStatus(process.getFdStatus());
        interfacelogForm.setFdModelId(process.getFdId());
        interfacelogForm.setFdModelName(process.getFdModelName());
        interfacelogForm.setFdKey(process.getFdKey());
        request.setAttribute("interfacelogForm", interfacelogForm);
        request.setAttribute("fdStatus", process.getFdStatus());
        request.setAttribute("fdModelId", process.getFdModelId());

        request.setAttribute("templatePath", getTemplatePath(process, request));
        request.setAttribute("fdCreateTime", DateUtil
                .convertDateToString(process.getFdCreateTime(), "datetime",
                        request.getLocale()));
        request.setAttribute("creator", process.getFdCreator());

        // The flow definition configured for the process's main model supplies the template model
        // name, the property on the document that holds its template, and the flow key.
        SysCfgFlowDef flowDef = SysConfigs.getInstance().getFlowDefByMain(
                process.getFdModelName());
        String templateModelName = flowDef.getTemplateModelName();
        String templatePropertyName = flowDef.getTemplatePropertyName();
        String fdKey = flowDef.getKey();

        Object objTempl = null;
        try {
            if (StringUtil.isNotNull(templatePropertyName)) {
                objTempl = PropertyUtils.getProperty(model,
                        templatePropertyName);
            }
        } catch (NoSuchMethodException e) {
            logger.error(e);
            return;
        }
        if (objTempl == null) {
            request.setAttribute("tempViewPageUrl", "");
        } else {
            String tempViewPageUrl = ModelUtil.getModelUrl(objTempl,
                    templateModelName);
            // A view URL is turned into an edit URL by replacing method=view with method=edit. The
            // template model name and flow key are then appended, giving for example
            // ...method=edit&fdId=<id>&fdModelName=<template model>&fdKey=<key>. An empty URL
            // stays empty.
            tempViewPageUrl = StringUtil.isNull(tempViewPageUrl) ? ""
                    : tempViewPageUrl.contains("method=view")
                            ? tempViewPageUrl.replace("method=view",
                                    "method=edit")
                            : tempViewPageUrl;
            tempViewPageUrl = StringUtil.isNull(tempViewPageUrl) ? ""
                    // 增加外部支持标识
                    : tempViewPageUrl + "&fdModelName=" + templateModelName
                            + "&fdKey=" + fdKey;
            request.setAttribute("tempViewPageUrl", tempViewPageUrl);
        }
    }
    protected ProcessDefinitionService getProcessDefinitionService(
            HttpServletRequest request) {
        // Lazily fetched and cached. Both view and loadParameterForView use it to reach the
        // process definition.
        if (processDefinitionService == null) {
            processDefinitionService = (ProcessDefinitionService) getBean(
                    "lbpmProcessDefinitionService");
        }
        return processDefinitionService;
    }

    private String getTemplatePath(LbpmProcess lbpmProcess,
            HttpServletRequest request) throws Exception {

        // Delegates to the monitor flow service, which derives the template path shown on the
        // detail page from the process.
        return getSysLbpmMonitorFlowService(request)
                .getTempathPath(lbpmProcess);
    }

    protected ISysLbpmMonitorFlowService getSysLbpmMonitorFlowService(
            HttpServletRequest request) {
        // Lazily fetched and cached. view and getDetailInfo fetch their own copy of this bean
        // directly.
        if (sysLbpmMonitorFlowService == null) {
            sysLbpmMonitorFlowService = (ISysLbpmMonitorFlowService) getBean(
                    "sysLbpmMonitorFlowService");
        }
        return sysLbpmMonitorFlowService;
    }

    /**
     * Lists logs for the monitor tree. The selected node may be a template or a category of the
     * review module. The order is paging query, then optional template or category filter, then
     * the privilege restriction, and last getDetailInfo for display data.
     */
    public ActionForward queryInterfaceLogInfo(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        KmssMessages messages = new KmssMessages();
        try {
            HQLInfo hqlInfo = buildPageHQLInfo(request);
            String whereBlock = hqlInfo.getWhereBlock();
            String docCategoryId = request.getParameter("q.docCategory");
            String nodeType = request.getParameter("nodeType");
            // 按审批模块的模板/分类过滤日志
            String fdModelName = "com.selnotix.kmss.km.review.model.KmReviewMain";
            String fdTemplateModelName = SysConfigs.getInstance()
                    .getFlowDefByMain(fdModelName).getTemplateModelName();
            // For a TEMPLATE node, q.docCategory holds a template id compared directly with the
            // process's fdTemplateModelId.
            if (StringUtil.isNotNull(docCategoryId)
                    && "TEMPLATE".equalsIgnoreCase(nodeType)) {
                hqlInfo.setJoinBlock(
                        StringUtil.linkString(hqlInfo.getJoinBlock(), " ",
                                "inner join interfacelog.lbpmProcess lbpmProcess"));
                // buildPageHQLInfo starts the where block with the temp-table condition, so it is
                // normally non-empty and the filter is added.
                if (StringUtil.isNotNull(whereBlock)) {
                    whereBlock = StringUtil.linkString(whereBlock,
                            " and ",
                            "lbpmProcess.fdTemplateModelId=:docCategoryId");
                    hqlInfo.setWhereBlock(whereBlock);
                    hqlInfo.setParameter("docCategoryId", docCategoryId);
                }

            } else if (StringUtil.isNotNull(docCategoryId)
                    && "CATEGORY".equalsIgnoreCase(nodeType)) {
                List<String> templateIds = getTemplateIds(fdTemplateModelName,
                        docCategoryId, request);
                if (templateIds.size() > 0) {
                    hqlInfo.setJoinBlock(
                            StringUtil.linkString(hqlInfo.getJoinBlock(), " ",
                                    "inner join interfacelog.lbpmProcess lbpmProcess"));
                    if (StringUtil.isNotNull(whereBlock)) {
                        whereBlock = StringUtil.linkString(whereBlock,
                                " and ",
                                "lbpmProcess.fdTemplateModelId in (:fdTemplateModelIds) ");
                        hqlInfo.setWhereBlock(whereBlock);
                        hqlInfo.setParameter("fdTemplateModelIds", templateIds);
                    }
                }
            }
            // The privilege restriction is applied last so its comma join is appended after the
            // inner joins added above.
            buildPriviQueryHql(hqlInfo);
            RequestContext requestInfo = new RequestContext(request);
            Page page = ((IInterfacelogService) getServiceImp(request))
                    .findPage(requestInfo, hqlInfo);
            // When operation logging for getInvalidHandler is enabled, this request is recorded
            // under the localized "not valid flow" event type.
            if (UserOperHelper.allowLogOper("getInvalidHandler",
                    "com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess")) {
                String evenType = ResourceUtil.getString(
                        "sys-lbpmmonitor:sysLbpmMonitor.tree.notValidFlow");
                UserOperHelper.setEventType(evenType);
            }
            getDetailInfo(page, request);
        } catch (Exception e) {
            messages.addError(e);
            logger.error(e);
        }
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return mapping.findForward("failure");
        } else {
            return mapping.findForward("listLog");
        }
    }

    /**
     * Returns the ids of all templates of the given model whose category hierarchy id contains
     * categoryId. The list is empty, not null, when none match.
     */
    private List<String> getTemplateIds(String fdTemplateModelName,
            String categoryId, HttpServletRequest request) throws Exception {
        // A throwaway instance is created only to check its type. Simple-category templates link
        // to their category through fdParent, and other templates link through docCategory.
        Object model = Class.forName(fdTemplateModelName).newInstance();
        String categoryProperty = "docCategory";
        if (model instanceof ISysSimpleCategoryModel) {
            categoryProperty = "fdParent";
        }
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setModelName(fdTemplateModelName);
        String tableName = ModelUtil.getModelTableName(fdTemplateModelName);
        String whereBlock = tableName
                + "." + categoryProperty + ".fdHierarchyId like :_treeHierarchyId";
        hqlInfo.setWhereBlock(whereBlock);
        // The id is wrapped in % on both sides, so any hierarchy id containing it matches, not
        // only an exact category.
        hqlInfo.setParameter("_treeHierarchyId", '%' + categoryId + '%');
        List templates = ((IInterfacelogService) getServiceImp(request))
                .findList(hqlInfo);
        List<String> ids = new ArrayList();
        if (!ArrayUtil.isEmpty(templates)) {
            for (int i = 0; i < templates.size(); i++) {
                Object obj = templates.get(i);
                // Rows that are not IBaseModel are skipped, so the list only carries ids that
                // could be read.
                if (obj instanceof IBaseModel) {
                    IBaseModel baseModel = (IBaseModel) obj;
                    ids.add(baseModel.getFdId());
                }
            }
            return ids;
        } else {
            return ids;
        }
    }

    /**
     * Lists every log of the process given by the processId parameter, newest first, using the
     * service's default paging. It then adds the same subject and node-name maps as the main list.
     */
    public ActionForward getInterfaceExecutionRecordByProcessId(
            ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        KmssMessages messages = new KmssMessages();
        try {
            String lbpmProcessId = request.getParameter("processId");
            HQLInfo hqlInfo = new HQLInfo();
            hqlInfo.setWhereBlock("lbpmProcess.fdId=:lbpmProcessId");
            hqlInfo.setOrderBy(" fdCreateTime desc ");
            hqlInfo.setParameter("lbpmProcessId", lbpmProcessId);
            Page interfaceLogPage = ((IInterfacelogService) getServiceImp(request))
                    .findPage(hqlInfo);
            getDetailInfo(interfaceLogPage, request);
            request.setAttribute("queryPage", interfaceLogPage);
        } catch (Exception e) {
            messages.addError(e);
            logger.error(e);
        }
        if (messages.hasError()) {
            KmssReturnPage.getInstance(request).addMessages(messages)
                    .addButton(0).save(request);
            return mapping.findForward("failure");
        } else {
            return mapping.findForward("listLog");
        }
    }
    /**
     * Writes JSON directly and returns null, so no forward is used. The processId parameter is
     * split on ';' and matched against log fdIds. The reply is the distinct process ids of those
     * logs joined by ';'. For ids "a;b;c", where a and b belong to process P1 and c to P2, data is
     * "P1;P2" or "P2;P1", since a HashSet has no fixed order.
     */
    public ActionForward queryProcessIds(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response) {
        try {
            String fdId = request.getParameter("processId");
            String fdIds[] = new String[0];
            if (StringUtil.isNotNull(fdId)) {
                fdIds = fdId.split(";");
            }
            // An empty or missing parameter skips the query and returns {"data":""}.
            StringBuilder sbProcessIds = new StringBuilder("");
            if (fdIds.length > 0) {
                HQLInfo hqlInfo = new HQLInfo();
                hqlInfo.setWhereBlock(" fdId in (:fdIds) ");
                List<String> paramters = new ArrayList();
                if (fdIds != null) {
                    paramters = ArrayUtil.convertArrayToList(fdIds);
                }
                hqlInfo.setParameter("fdIds", paramters);
                List<Interfacelog> interfaceLogs = ((IInterfacelogService) getServiceImp(
                        request)).findList(hqlInfo);
                // A set removes repeated process ids when several logs belong to the same process.
                Set<String> processIds = new HashSet();
                if (interfaceLogs != null) {
                    for (int i = 0; i < interfaceLogs.size(); i++) {
                        processIds.add(interfaceLogs.get(i).getLbpmProcess()
                                .getFdId());
                    }
                }
                int index = 0;
                for (Iterator it = processIds.iterator(); it.hasNext();) {
                    // Only the first id is written without a leading ';'.
                    if (index == 0) {
                        sbProcessIds.append(it.next());
                    } else {
                        sbProcessIds.append(";" + it.next());
                    }
                    index++;
                }
            }
            JSONObject json = new JSONObject();
            json.put("data", sbProcessIds.toString());
            json.put("data", sbProcessIds.toString());
            response.setContentType("application/json;charset=UTF-8");
            response.setCharacterEncoding("UTF-8");
            PrintWriter out = response.getWriter();
            out.write(json.toString());
            out.flush();
            out.close();
        } catch (Exception e) {
            // Any failure still produces a JSON reply with empty data, so the caller always gets
            // parseable output unless writing itself fails.
            e.printStackTrace();
            logger.error(e);
            JSONObject json = new JSONObject();
            json.put("data", "");
            response.setContentType("application/json;charset=UTF-8");
            response.setCharacterEncoding("UTF-8");
            PrintWriter out;
            try {
                out = response.getWriter();
                out.write(json.toString());
                out.flush();
                out.close();
            } catch (IOException e1) {
                logger.error(e1);
            }
        }
        return null;
    }

    /**
     * Builds per-log display data for a page of logs and publishes it with the page as request
     * attributes. subjectMap and nodeNameMap are keyed by the log's fdId. A log whose document
     * cannot be loaded gets a localized "document does not exist" subject instead of a node name.
     */
    private void getDetailInfo(Page page, HttpServletRequest request)
        throws Exception {
    List<Interfacelog> interfacelogs = page.getList();
    Map<String, String> subjectMap = new HashMap();
    Map<String, String> nodeNameMap = new HashMap();
    Map<String, String> handlerMap = new HashMap();
    ISysLbpmMonitorFlowService sysLbpmMonitorFlowService = (ISysLbpmMonitorFlowService) getBean(
            "sysLbpmMonitorFlowService");
    for (Interfacelog interfacelog : interfacelogs) {
        IBaseModel model = null;
        try {
            // A lookup that throws is logged at debug level and treated the same as a missing
            // document.
            model = sysLbpmMonitorFlowService.findByPrimaryKey(
                    interfacelog.getLbpmProcess().getFdId(),
                    interfacelog.getFdModelName(), true);
        } catch (Exception e) {
            logger.debug(interfacelog.getLbpmProcess().getFdId()
                    + "所在模块:" + interfacelog.getFdModelName() + "已经被移除,忽略......", e);
        }
        if (model != null) {
            String docSubject = LbpmTemplateUtil.getDocSubject(model);
            // The subject is XML-escaped before it goes into the map rendered by the list page.
            subjectMap.put(interfacelog.getFdId(),
                    StringUtil.XMLEscape(docSubject));
            // 节点名称
            ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil
                    .getBean("lbpmProcessExecuteService");
            // The node name comes from the definition of the running process instance, looked up
            // by the log's fact node id.
            ProcessInstanceInfo processInstanceInfo = processExecuteService
                    .load(interfacelog.getLbpmProcess().getFdId());
            ProcessDefinitionInfo processDefinitionInfo = processInstanceInfo
                    .getProcessDefinitionInfo();
            NodeDefinition nodeDefinition = processDefinitionInfo
                    .getNodeInfo(interfacelog.getFdFactNodeId())
                    .getDefinition();
            if (nodeDefinition != null && interfacelog != null) {
                nodeNameMap.put(interfacelog.getFdId(), nodeDefinition.getName());
            }

            String modelName = "com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess";
            // If any of the listed monitor operations is being audit-logged, this document is
            // recorded as found in the operation log.
            if (UserOperHelper.allowLogOper("listChildren", modelName)
                    || UserOperHelper.allowLogOper("getRecentHandle",
                            modelName)
                    || UserOperHelper.allowLogOper("getProcessRestart",
                            modelName)
                    || UserOperHelper.allowLogOper("getInvalidHandler",
                            modelName)
                    || UserOperHelper.allowLogOper("getLimitExpired", modelName)
                    || UserOperHelper.allowLogOper("getExpired", modelName)
                    || UserOperHelper.allowLogOper("getStatusError",
                            modelName)) {
                UserOperContentHelper.putFind(
                        interfacelog.getLbpmProcess().getFdId(), docSubject,
                        interfacelog.getFdModelName());
            }
        } else {
            SysCfgFlowDef sysCfgFlowDef = SysConfigs.getInstance()
                    .getFlowDefByMain(interfacelog.getFdModelName());
            // With no flow definition configured for the model, the subject also names the model
            // and says its module has been removed. Otherwise it only says the document does not
            // exist.
            if (sysCfgFlowDef == null) {
                subjectMap.put(interfacelog.getFdId(),
                        ResourceUtil.getString(
                                "sysLbpmMonitor.flow.docSubject.docIsNotExist",
                                "sys-lbpmmonitor") + "["
                                + interfacelog.getFdModelName() + "]"
                                + ResourceUtil.getString(
                                        "sysLbpmMonitor.flow.docSubject.moduleIsRemoved",
                                        "sys-lbpmmonitor"));
            } else {
                subjectMap.put(interfacelog.getFdId(),
                        ResourceUtil.getString(
                                "sysLbpmMonitor.flow.docSubject.docIsNotExist",
                                "sys-lbpmmonitor"));
            }
        }
    }
        // handlerMap is published as built here, with no entries added by this method.
        request.setAttribute("subjectMap", subjectMap);
        request.setAttribute("nodeNameMap", nodeNameMap);
        request.setAttribute("handlerMap", handlerMap);
        request.setAttribute("queryPage", page);
    }

    /**
     * Looks up one LbpmNode by id through the log service's generic findList, using the model name
     * set on the HQLInfo. Returns the first match, or null when none exists.
     */
    private LbpmNode getLbpmNode(String lbpmNodeId, HttpServletRequest request)
            throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setModelName("com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode");
        hqlInfo.setWhereBlock("fdId=:fdId");
        hqlInfo.setParameter("fdId", lbpmNodeId);
        LbpmNode lbpmNode = null;
        List list = ((IInterfacelogService) getServiceImp(request))
                .findList(hqlInfo);
        if (list != null && !list.isEmpty() && list.size() > 0) {
            lbpmNode = (LbpmNode) list.get(0);
        }
        return lbpmNode;
    }
    /**
     * Collects the expected handler names of all workitems of a process, joined by ';'. For two
     * workitems whose expecters are named X and Y it returns "X;Y", and it returns "" when the
     * process has none.
     */
    private String getLbpmWorkitem(String lbpmProcessId,
            HttpServletRequest request) throws Exception {
        HQLInfo hqlInfo = new HQLInfo();
        hqlInfo.setModelName("com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem");
        hqlInfo.setWhereBlock("fdProcess.fdId=:lbpmProcessId");
        hqlInfo.setParameter("lbpmProcessId", lbpmProcessId);
        List list = ((IInterfacelogService) getServiceImp(request))
                .findList(hqlInfo);
        StringBuilder names = new StringBuilder();
        if (CollectionUtils.isNotEmpty(list)) {
            for (int i = 0; i < list.size(); i++) {
                if (i == 0) {
                    LbpmWorkitem lbpmWorkitem = (LbpmWorkitem) list.get(i);
                    names.append(lbpmWorkitem.getFdExpecter().getFdName());
                } else {
                    LbpmWorkitem lbpmWorkitem = (LbpmWorkitem) list.get(i);
                    names.append(";" + lbpmWorkitem.getFdExpecter().getFdName());
                }
            }
        }
        return names.toString();
    }
}
