/*
 * Stores and returns a user's free-flow process content, keyed by the template of a running
 * process instance. Each endpoint resolves fdProcessId through the process execution service to
 * the instance's definition entity, and that entity's template id and version are written onto or
 * compared with the stored record. saveOrUpdateDefaultTemp reuses the first default record of the
 * current user for that template, or adds one if none exists. loadFreeFlowDefaultTemp returns that
 * record's content only when its version equals the definition's. saveOtherTemp adds a separate
 * named, non-default record. Each endpoint prints a JSON object to the response and returns null,
 * so no forward is followed.
 */
package com.selnotix.kmss.sys.lbpmservice.support.actions;

import com.selnotix.kmss.common.actions.ExtendAction;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmFreeflowDefaultTemp;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmFreeflowDefaultTempService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LbpmFreeflowDefaultTempAction extends ExtendAction {

    private static final Logger logger = LoggerFactory
            .getLogger(LbpmFreeflowDefaultTempAction.class);

    protected ILbpmFreeflowDefaultTempService lbpmFreeflowDefaultTempService;

    /**
     * Fetches the service bean by name on the first call and keeps it in the field, so later calls
     * reuse the same instance.
     */
    @Override
    protected IBaseService getServiceImp(HttpServletRequest request) {
        if (lbpmFreeflowDefaultTempService == null) {
            lbpmFreeflowDefaultTempService = (ILbpmFreeflowDefaultTempService) getBean(
                    "lbpmFreeflowDefaultTempService");
        }
        return lbpmFreeflowDefaultTempService;
    }

    private ProcessExecuteService processExecuteService;

    /**
     * Resolved lazily from the Spring context like the service above; all three endpoints use it
     * to turn fdProcessId into a process instance.
     */
    public ProcessExecuteService getProcessExecuteService() {
        if (processExecuteService == null) {
            processExecuteService = (ProcessExecuteService) SpringBeanUtil
                    .getBean("lbpmProcessExecuteService");
        }
        return processExecuteService;
    }

    /**
     * Reads the fdProcessId and fdContent parameters and upserts the caller's default record for
     * the instance's template, answering with a localized msg only.
     */
    public ActionForward saveOrUpdateDefaultTemp(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // The request encoding must be set before the first getParameter call to take effect, so
        // non-ASCII fdContent is decoded as UTF-8; the response encoding covers the JSON printed
        // at the end.
        response.setCharacterEncoding("UTF-8");
        request.setCharacterEncoding("UTF-8");
        JSONObject result = new JSONObject();
        try {
            String fdProcessId = request.getParameter("fdProcessId");
            // A blank fdProcessId, an unknown instance or a missing definition entity saves
            // nothing, and the response then reports saveFailure.
            boolean saved = false;
            if (StringUtil.isNotNull(fdProcessId)) {
                ProcessInstanceInfo load = getProcessExecuteService()
                        .load(fdProcessId);
                if (load != null) {
                    ProcessDefinitionInfo processDefinitionInfo = load
                            .getProcessDefinitionInfo();
                    LbpmProcessDefinition definitionEntity = processDefinitionInfo
                            .getDefinitionEntity();
                    if (definitionEntity != null) {
                        String fdContent = request.getParameter("fdContent");
                        String fdTemplateId = definitionEntity
                                .getFdTemplateId();
                        Long fdVersion = definitionEntity.getFdVersion();
                        // 查找当前用户在该模板下的默认自由流模板
                        HQLInfo info = new HQLInfo();
                        // Limits the match to the current user and template and counts rows whose
                        // fdIsDefault is true or null as defaults, so rows saved by saveOtherTemp
                        // (flag false) are never picked up here.
                        info.setWhereBlock(
                                "fdTemplateId = :fdTemplateId and docCreator.fdId = :docCreatorId"
                                        + " and (fdIsDefault=:fdIsDefault or fdIsDefault is null)");
                        info.setParameter("fdTemplateId", fdTemplateId);
                        info.setParameter("fdIsDefault", true);
                        info.setParameter("docCreatorId",
                                UserUtil.getUser().getFdId());
                        // Only the first matching row is read; when several rows match, the others
                        // are left untouched.
                        LbpmFreeflowDefaultTemp defaultTemp = (LbpmFreeflowDefaultTemp) getServiceImp(
                                request).findFirstOne(info);
                        // A new record gets a creation time but no alter time; the template id and
                        // version come from the definition, not from the request.
                        if (defaultTemp == null) {
                            defaultTemp = new LbpmFreeflowDefaultTemp();
                            defaultTemp.setDocCreator(UserUtil.getUser());
                            defaultTemp.setDocCreateTime(new Date());
                            defaultTemp.setFdContent(fdContent);
                            defaultTemp.setFdTemplateId(fdTemplateId);
                            defaultTemp.setFdVersion(fdVersion);
                            defaultTemp.setFdIsDefault(true);
                            getServiceImp(request).add(defaultTemp);
                        } else {
                            defaultTemp.setFdContent(fdContent);
                            defaultTemp.setFdTemplateId(fdTemplateId);
                            defaultTemp.setFdVersion(fdVersion);
                            defaultTemp.setDocAlterTime(new Date());
                            defaultTemp.setFdIsDefault(true);
                            getServiceImp(request).update(defaultTemp);
                        }
                        // Reached only after add or update returned, so an exception from either
                        // skips this and lands in the catch below.
                        saved = true;
                    }
                }
            }
            // saved chooses the message key: true gives saveOk, and false (blank id, unknown
            // instance or missing definition entity) gives saveFailure.
            result.put("msg", ResourceUtil.getString(saved
                    ? "sys-lbpmservice:lbpmservice.freeflow.saveOk"
                    : "sys-lbpmservice:lbpmservice.freeflow.saveFailure"));
        } catch (Exception e) {
            // The error is logged and reported as saveFailure instead of being thrown, so the
            // client still gets the JSON body printed after the try.
            logger.error("", e);
			result.put("msg", ResourceUtil.getString(
                    "sys-lbpmservice:lbpmservice.freeflow.saveFailure"));
        }
        response.getWriter().print(result);
        return null;
    }

    /**
     * Returns the caller's default content for the instance's template. status is "01" when no
     * record exists, "00" with fdContent when versions match, and "02" when they differ. A blank
     * id, unknown instance or missing definition entity prints an empty JSON object. There is no
     * try/catch here, so exceptions reach the caller.
     */
    public ActionForward loadFreeFlowDefaultTemp(ActionMapping mapping,
            ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        response.setCharacterEncoding("UTF-8");
        request.setCharacterEncoding("UTF-8");
        JSONObject result = new JSONObject();
        String fdProcessId = request.getParameter("fdProcessId");
        if (StringUtil.isNotNull(fdProcessId)) {
            ProcessInstanceInfo load = getProcessExecuteService()
                    .load(fdProcessId);
            if (load != null) {
                ProcessDefinitionInfo processDefinitionInfo = load
                        .getProcessDefinitionInfo();
                LbpmProcessDefinition definitionEntity = processDefinitionInfo
                        .getDefinitionEntity();
                if (definitionEntity != null) {
                    String fdTemplateId = definitionEntity.getFdTemplateId();
                    // 查找当前用户在该模板下的默认自由流模板
                    HQLInfo info = new HQLInfo();
                    info.setWhereBlock(
                            "fdTemplateId = :fdTemplateId and docCreator.fdId = :docCreatorId"
                                    + " and (fdIsDefault=:fdIsDefault or fdIsDefault is null)");
                    info.setParameter("fdTemplateId", fdTemplateId);
                    info.setParameter("fdIsDefault", true);
                    info.setParameter("docCreatorId",
                            UserUtil.getUser().getFdId());
                    LbpmFreeflowDefaultTemp lbpmFreeflowDefaultTemp = (LbpmFreeflowDefaultTemp) getServiceImp(
                            request).findFirstOne(info);
                    if (lbpmFreeflowDefaultTemp == null) {
                        result.put("status", "01");
                        result.put("msg", ResourceUtil.getString(
                                "sys-lbpmservice:lbpmservice.freeflow.saveNoRecord"));
                    } else {
                        // Compares the version saved with the record against the definition's
                        // current one. For example, content stored under version 3 while the
                        // definition is now at version 4 yields status "02" and no fdContent.
                        if (lbpmFreeflowDefaultTemp.getFdVersion()
                                .equals(definitionEntity.getFdVersion())) {
                            result.put("status", "00");
                            result.put("fdContent",
                                    lbpmFreeflowDefaultTemp.getFdContent());
                            result.put("msg", ResourceUtil.getString(
                                    "sys-lbpmservice:lbpmservice.freeflow.loadOk"));
                        } else {
                            result.put("status", "02");
                            result.put("msg", ResourceUtil.getString(
                                    "sys-lbpmservice:lbpmservice.freeflow.versionChangeMsg"));
                        }
                    }
                }
            }
        }
        response.getWriter().print(result);
        return null;
    }

    /**
     * 自定义模板存为草稿/模板
     */
    public ActionForward saveOtherTemp(ActionMapping mapping, ActionForm form,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        // Same encoding rule as above: it must come before the parameters are read.
        response.setCharacterEncoding("UTF-8");
        request.setCharacterEncoding("UTF-8");
        JSONObject result = new JSONObject();
        try {
            String fdProcessId = request.getParameter("fdProcessId");
            boolean saved = false;
            if (StringUtil.isNotNull(fdProcessId)) {
                ProcessInstanceInfo load = getProcessExecuteService()
                        .load(fdProcessId);
                if (load != null) {
                    ProcessDefinitionInfo processDefinitionInfo = load
                            .getProcessDefinitionInfo();
                    LbpmProcessDefinition definitionEntity = processDefinitionInfo
                            .getDefinitionEntity();
                    // Without a definition entity, saved stays false and the response reports
                    // saveFailure.
                    if (definitionEntity != null) {
                        String fdContent = request.getParameter("fdContent");
                        String fdName = request.getParameter("fdName");
                        String fdTemplateId = definitionEntity
                                .getFdTemplateId();
                        Long fdVersion = definitionEntity.getFdVersion();
                        // Always builds a new record and never looks up an existing one, so each
                        // successful call adds another row, even when the fdName repeats.
                        LbpmFreeflowDefaultTemp defaultTemp = new LbpmFreeflowDefaultTemp();
                        defaultTemp.setDocCreator(UserUtil.getUser());
                        defaultTemp.setDocCreateTime(new Date());
                        defaultTemp.setFdContent(fdContent);
                        defaultTemp.setFdTemplateId(fdTemplateId);
                        defaultTemp.setFdVersion(fdVersion);
                        // fdIsDefault is false, so the default lookup in the two endpoints above
                        // never returns these records.
                        defaultTemp.setFdIsDefault(false);
                        defaultTemp.setFdName(fdName);
                        getServiceImp(request).add(defaultTemp);
                        saved = true;
                    }
                }
            }
            result.put("msg", ResourceUtil.getString(saved
                    ? "sys-lbpmservice:lbpmservice.freeflow.saveOk"
                    : "sys-lbpmservice:lbpmservice.freeflow.saveFailure"));
        } catch (Exception e) {
            // Exceptions are logged and turned into the saveFailure message, matching the
            // default-save endpoint.
            logger.error("", e);
			result.put("msg", ResourceUtil.getString(
                    "sys-lbpmservice:lbpmservice.freeflow.saveFailure"));
        }
        response.getWriter().print(result);
        return null;
    }
}
