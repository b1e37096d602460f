/*
 * Implements the process service behind the workflow panel: it turns submitted panel JSON into
 * engine operations and feeds the panel, mobile and integration callers with JSON views of a
 * running process. The write path enters through updateByPanel. It parses the form's parameter
 * JSON into OperationParameters, records relations for embedded or dynamic sub-flows, writes the
 * notify level, the operation log, the press logs and the reminder cooldown, and then hands off to
 * ProcessExecuteService.execute. The read paths load a ProcessInstanceInfo through the same
 * execute service and render its current nodes, workitems, permitted operations, audit notes, flow
 * log and approvers. Draft audit notes and @-handler lists are stored per workitem and user
 * through AccessManager, and are skipped while ExecutionLocker holds the workitem. Helper lookups
 * share a lazily built extension map, a lazily fetched authorize bean and a static cache.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.framework.plugin.core.config.IExtension;
import com.selnotix.kmss.framework.plugin.core.config.IExtensionPoint;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.model.IAttachment;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttachmentService;
import com.selnotix.kmss.sys.cache.KmssCache;
import com.selnotix.kmss.sys.lbpm.engine.builder.AbstractHandlerNode;
import com.selnotix.kmss.sys.lbpm.engine.builder.ExtAttribute;
import com.selnotix.kmss.sys.lbpm.engine.builder.LineTransition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.WorkitemInstance;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.integrate.authorize.AuthorizeResult;
import com.selnotix.kmss.sys.lbpm.engine.integrate.authorize.ILbpmAuthorizeService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ILbpmExpecterLogService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.mainmodel.ExternalModel;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.ILbpmOrgParseService;
import com.selnotix.kmss.sys.lbpm.engine.manager.ExecutionParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.IOperationParamAccessor;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationInfo;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParamContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationType;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskType;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskTypeManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNoticeHandlers;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitemData;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecuteParameters;
import com.selnotix.kmss.sys.lbpm.engine.service.NodeInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.WorkitemInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.support.pvm.ExecutionLocker;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainFormAdapter;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.sys.lbpmservice.node.support.AbstractManualNode;
import com.selnotix.kmss.sys.lbpmservice.operation.AbstractPassOperationAccessor;
import com.selnotix.kmss.sys.lbpmservice.support.actions.LbpmHistoryWorkitemAction;
import com.selnotix.kmss.sys.lbpmservice.support.dao.ILbpmProcessDao;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmProcessOverTimeOperationLog;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSettingDefault;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmAuditNoteService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmDynamicSubFlowService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmEmbeddedSubFlowService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessOperationService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessOverTimeOperationLogService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessOverTimeOperatorLogService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.lbpmservice.util.SysLbpmUtil;
import com.selnotix.kmss.sys.log.thread.SysLogOperThreadLocal;
import com.selnotix.kmss.sys.log.util.UserOperConvertHelper;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.IUserOper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.log.xml.model.LogConvertContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * Serves as both the process service and the operation service, on top of BaseServiceImp's DAO.
 * Collaborators are injected through setters, except the authorize service and several sub-flow
 * and log services, which are fetched by bean name when first used. The only instance state beyond
 * the injected services is the lazily built extension map. The reminder cache is static and shared
 * by every instance.
 */
@SuppressWarnings("deprecation")
public class LbpmProcessServiceImp extends BaseServiceImp
        implements ILbpmProcessService, ILbpmProcessOperationService {

    private static final Logger logger = LoggerFactory
            .getLogger(LbpmProcessServiceImp.class);

    /**
     * The setter-injected collaborators. accessManager persists engine models and runs named
     * queries. processExecuteService loads process instances and executes operations. The other
     * four serve org parsing, audit notes, attachments and expecter logs; each must be set before
     * the methods that use it are called.
     */
    private AccessManager accessManager;
    private ProcessExecuteService processExecuteService;
    private ILbpmAuthorizeService lbpmAuthorizeService;
    protected ILbpmOrgParseService orgParseService;
    protected ILbpmAuditNoteService auditNoteService;
    protected ISysAttachmentService sysAttachmentService;
    protected ILbpmExpecterLogService expecterLogService;

    public void setAccessManager(AccessManager accessManager) {
        this.accessManager = accessManager;
    }

    public void setProcessExecuteService(
            ProcessExecuteService processExecuteService) {
        this.processExecuteService = processExecuteService;
    }

    /**
     * Looks up the authorize service by bean name on first use and keeps it in the field. The
     * check and the assignment are not synchronized, so two threads may both do the lookup; each
     * simply stores the bean it got.
     */
    private ILbpmAuthorizeService getLbpmAuthorizeService() {
        if (lbpmAuthorizeService == null) {
            lbpmAuthorizeService = (ILbpmAuthorizeService) SpringBeanUtil
                    .getBean("lbpmAuthorizeService");
        }
        return lbpmAuthorizeService;
    }

    /**
     * A static cache shared across all instances, keyed by LbpmHistoryWorkitemAction's class.
     * updateByPanel writes one entry per user and task when a press is sent, holding the time
     * until which that user's reminder on that task is cooling down.
     */
    public final static KmssCache kmssCache = new KmssCache(
            LbpmHistoryWorkitemAction.class);

    /**
     * Stores the current user's draft audit note for a workitem. It needs a processId, a current
     * user who is a handler of that process, a non-empty auditNote and taskId, and a task among
     * the current workitems. Any failed check only logs and returns, except that a missing
     * workitem throws. After the note is saved or updated it also stores the @-handler list
     * through addNoticeHandlerData. No note and no handler list is stored when auditNote or taskId
     * is empty.
     */
    @Override
    public void addWorkitemData(ISysLbpmMainFormAdapter lbpmForm,
            HttpServletRequest request) {
        String processId = request.getParameter("processId");
        boolean allowLogOper = UserOperHelper.allowLogOper("saveDraft",
                null);
        // An empty processId ends the call quietly. The user-operation log gets the message only
        // when logging for the saveDraft action is allowed.
        if (StringUtil.isNull(processId)) {
            if (logger.isDebugEnabled()) {
                logger.debug("未指定流程实例标识");
            }
            if (allowLogOper) {
                UserOperHelper.logMessage("未指定流程实例标识");
            }

            return;
        }
        ProcessInstanceInfo processInstanceInfo = processExecuteService
                .load(processId);
        // Only a current handler of the process may keep a draft note; for anyone else the method
        // returns without error.
        if (!processInstanceInfo.isHandler()) {
            if (logger.isDebugEnabled()) {
                logger.debug("非当前处理人不能执行暂存意见操作。processId="
                        + processId);
            }
            if (allowLogOper) {
                UserOperHelper.logMessage("非当前处理人不能执行暂存意见操作。");
            }

            return;
        }
        String auditNote = request.getParameter("auditNote");
        String taskId = request.getParameter("taskId");
        // Both values must be present. If either is empty, nothing is saved and the notice-handler
        // step below is skipped as well.
        if (StringUtil.isNotNull(auditNote) && StringUtil.isNotNull(taskId)) {
            // Guards against a taskId from another process: the id must equal one of the process's
            // current workitem ids, as checked by isCurrentWorkitem.
            if (!isCurrentWorkitem(processInstanceInfo, taskId)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("任务不属于当前流程。processId=" + processId
                            + ";workitemId=" + taskId);
                }
                if (allowLogOper) {
                    UserOperHelper.logMessage("任务不属于当前流程。workitemId="
                            + taskId);
                }

                return;
            }
            // At most one draft row is kept per workitem and user. The named query finds it by
            // those two keys, and the current user's id scopes the lookup so that different
            // handlers on one task keep separate drafts.
            Map<String, String> params = new HashMap<String, String>(2);
            params.put("workitemId", taskId);
            params.put("userId", UserUtil.getUser().getFdId());
            LbpmWorkitemData lbpmWorkitemData = (LbpmWorkitemData) accessManager
                    .findFirst("LbpmWorkitemData.findByWorkitemIdAndUserId",
                            params);
            // With no existing row a new record is built. A caller-supplied auditNoteFdId becomes
            // its primary key, which lets the client fix the id of the draft in advance; otherwise
            // the id is left to the model.
            if (lbpmWorkitemData == null) {
                lbpmWorkitemData = new LbpmWorkitemData();
                String auditNoteFdId = request.getParameter("auditNoteFdId");
                if (StringUtil.isNotNull(auditNoteFdId)) {
                    lbpmWorkitemData.setFdId(auditNoteFdId);
                }
                // The third argument to get is passed as true. A null result means the workitem no
                // longer exists, which is reported as an operation check failure instead of a
                // silent return.
                LbpmWorkitem lbpmWorkitem = accessManager.get(LbpmWorkitem.class,
                        taskId, true);
                if (lbpmWorkitem == null) {
                    throw new OperationCheckFailureExcepiton("任务已经被处理或者已经被取消");
                }
                // While the engine is executing this workitem the draft is not written, so a save
                // cannot race with the running operation. The method returns after a warning.
                if (ExecutionLocker.getInstance().isLocked(lbpmWorkitem)) {
                    if (logger.isWarnEnabled()) {
                        logger.warn("当前任务正在执行。workitemId="
                                + lbpmWorkitem.getFdId());
                    }
                    if (allowLogOper) {
                        UserOperHelper.logMessage("当前任务正在执行。workitemId="
                                + lbpmWorkitem.getFdId());
                    }

                    return;
                }
                lbpmWorkitemData.setFdProcessId(processId);
                lbpmWorkitemData.setFdWorkitem(lbpmWorkitem);
                lbpmWorkitemData.setFdUser(UserUtil.getUser());
                lbpmWorkitemData.setFdData(auditNote);
                // The add is recorded in the user-operation log before save, and only when logging
                // for saveDraft is allowed.
                if (allowLogOper) {
                    UserOperContentHelper.putAdd(lbpmWorkitemData);
                }
                accessManager.save(lbpmWorkitemData);
            } else {
                // An existing draft goes through the same lock check, using the workitem already
                // linked to the stored row rather than the taskId from the request.
                if (ExecutionLocker.getInstance().isLocked(lbpmWorkitemData.getFdWorkitem())) {
                    if (logger.isWarnEnabled()) {
                        logger.warn("当前任务正在执行。workitemId="
                                + lbpmWorkitemData.getFdWorkitem().getFdId());
                    }
                    if (allowLogOper) {
                        UserOperHelper.logMessage("当前任务正在执行。workitemId="
                                + lbpmWorkitemData.getFdWorkitem().getFdId());
                    }

                    return;
                }
                // The old and new note text are logged as a field change before the value is
                // overwritten, because once setFdData runs the old text is gone.
                if (allowLogOper) {
                    UserOperContentHelper.putUpdate(lbpmWorkitemData).putSimple(
                            "fdData", lbpmWorkitemData.getFdData(), auditNote);
                }
                lbpmWorkitemData.setFdData(auditNote);
                accessManager.update(lbpmWorkitemData);
            }
            // Runs the @-handler step with the same request. That step repeats the processId,
            // handler and current-task checks on its own and reloads the process.
            this.addNoticeHandlerData(lbpmForm, request);
        }
    }

    /**
     * Resolves one operation's parameter text. When the JSON has a "field" key, its value names a
     * property of the process form, read with BeanUtils as a string; for example
     * {"field":"fdAuditNote"} yields the form's fdAuditNote. Otherwise the literal "param" value
     * is returned, and a JSON lacking both keys makes getString throw. Reflection failures are
     * rethrown as WorkflowRuntimeException.
     */
    private String getParam(LbpmProcessForm processForm, JSONObject param) {
        if (param.has("field")) {
            try {
                return BeanUtils.getSimpleProperty(processForm,
                        param.getString("field"));
            } catch (Exception ex) {
                throw new WorkflowRuntimeException(ex);
            }
        }
        return param.getString("param");
    }

    /**
     * Collects extra content for the process from plug-in services and writes it to the form's
     * fdOtherContentInfo as a JSON object keyed by service class name. The process's template is
     * resolved once, and each registered service's getInfoFromTemplate(Map) is then invoked by
     * reflection on its Spring bean. If the process, definition or template cannot be found, the
     * method returns and leaves fdOtherContentInfo unchanged. Any exception is only logged, so
     * callers never see a failure here.
     */
    @Override
    public void loadOtherContentInfo(ISysLbpmMainFormAdapter mainForm) {
        try {
            // The main form may not carry a process form yet. One is created and set on the
            // sysWfBusinessForm property so that the result written at the end has somewhere to
            // go.
            LbpmProcessForm processForm = SysLbpmUtil.getSysWfBusinessForm(mainForm);
            if (processForm == null) {
                processForm = new LbpmProcessForm();
                try {
                    PropertyUtils.setSimpleProperty(mainForm, "sysWfBusinessForm",
                            processForm);
                } catch (Exception e) {
                    throw new WorkflowRuntimeException(e);
                }
            }
            String fdId = mainForm.getFdId();
            JSONObject infos = new JSONObject();
            LbpmTemplate lbpmTemplate = null;
            // The map comes from the plug-in extension point and is built once per service
            // instance; its keys are service class names and its values are Spring bean names.
            Map<String, String> serviceNameMap = getOtherContentInfoHandleServiceNameMap();
            Set<String> serviceNams = serviceNameMap.keySet();
            Iterator it = serviceNams.iterator();
            while (it.hasNext()) {
                String serviceName = (String) it.next();
                String springName = serviceNameMap.get(serviceName);
                // Entries without a bean name are skipped. The builder already drops such entries,
                // so this check only repeats that rule.
                if (StringUtil.isNull(springName)) {
                    continue;
                }
                Class clz = ClassUtils.forName(serviceName);
                Object info = null;
                // The template is resolved on the first usable entry and reused after that. The
                // chain runs process id, then LbpmProcess, then its fdTemplateId as a process
                // definition id, then the definition's fdTemplateId as the LbpmTemplate id.
                if (lbpmTemplate == null) {
                    LbpmProcess lbpmProcess = null;
                    if (StringUtil.isNotNull(fdId)) {
                        lbpmProcess = accessManager.get(LbpmProcess.class, fdId);
                    }

                    // A blank form id or an unknown process ends the whole method. No infos have
                    // been gathered at that point, so nothing is lost.
                    if (lbpmProcess == null) {
                        return;
                    }
                    String definitionId = lbpmProcess.getFdTemplateId();
                    if (StringUtil.isNotNull(definitionId)) {
                        // Existence is checked through the base DAO first, so a definition id that
                        // points at no row ends the method before any load is attempted.
                        if (!getBaseDao().isExist(
                                LbpmProcessDefinition.class.getName(),
                                definitionId)) {
                            return;
                        }
                        LbpmProcessDefinition definition = accessManager.get(
                                LbpmProcessDefinition.class,
                                definitionId);
                        if (definition == null) {
                            return;
                        }
                        String templateModeId = definition.getFdTemplateId();
                        if (StringUtil.isNotNull(templateModeId)) {
                            lbpmTemplate = accessManager.get(LbpmTemplate.class,
                                    templateModeId);
                        }
                    }
                }

                // Reached when the definition id or template id was blank or the template row was
                // missing. The method ends without writing fdOtherContentInfo.
                if (lbpmTemplate == null) {
                    return;
                }
                String fdModelId = lbpmTemplate.getFdModelId();

                String fdModelName = lbpmTemplate.getFdModelName();

                // Each plug-in class must declare a public getInfoFromTemplate taking a single
                // Map. The method is looked up on the class named by the key but invoked on the
                // bean named by the value, so that bean must be an instance of the class.
                Method getInfoFromTemplateMethod = clz
                        .getMethod("getInfoFromTemplate", new Class[] { Map.class });

                // The same three values go to every plug-in: the template's model id and model
                // name, plus the process id, which is the main document's id here.
                Map<String, Object> params = new HashMap();
                params.put("templateModelId", fdModelId);
                params.put("templateModelName", fdModelName);

                params.put("fdProcessId", fdId);
                if (getInfoFromTemplateMethod != null) {
                    info = getInfoFromTemplateMethod.invoke(SpringBeanUtil.getBean(springName),
                            new Object[] { params });
                }
                // Only non-null results are stored. A plug-in that returns null leaves no key, so
                // consumers must treat a missing key as no data.
                if (info != null) {
                    infos.put(serviceName, info);
                }
            }

            // Stored as the JSON text; an empty map yields "{}". This line runs only when every
            // loop pass got past the template checks.
            processForm.setFdOtherContentInfo(infos.toString());
        } catch (Exception e) {
            // Any failure, including reflection errors from a plug-in, is logged with the
            // exception's text and swallowed. fdOtherContentInfo then keeps whatever value it had
            // before.
            logger.error("加载流程其他信息出错：" + e);
        }
    }

    /**
     * Cached service-class to bean-name map for the otherContentInfo extension point. Being
     * volatile, it is seen fully built by other threads once assigned.
     */
    private volatile Map<String, String> serviceNameMap = null;

    /**
     * Double-checked lazy initialisation. The map is built in a local variable and published only
     * when complete, under the instance lock, so concurrent first callers build it at most once.
     * Extensions registered after the first call are not picked up by this instance.
     */
    private Map<String, String> getOtherContentInfoHandleServiceNameMap() {
        if (this.serviceNameMap == null) {
            synchronized (this) {
                if (this.serviceNameMap == null) {
                    Map<String, String> map = new HashMap<String, String>();
                    String pointId = "com.selnotix.kmss.sys.lbpmservice.support.otherContentInfo";
                    IExtensionPoint point = Plugin.getExtensionPoint(pointId);
                    if (point != null) {
                        IExtension[] extensions = point.getExtensions();
                        for (IExtension iExtension : extensions) {
                            String serviceName = Plugin.getParamValueString(iExtension,
                                    "serviceName");

                            String serviceSpringName = Plugin.getParamValueString(
                                    iExtension,
                                    "serviceSpringName");

                            // An extension is kept only when both serviceName and
                            // serviceSpringName are non-empty. A later extension with the same
                            // serviceName replaces the earlier one in the map.
                            if ((StringUtil.isNotNull(serviceName)) &&

                                    (StringUtil.isNotNull(serviceSpringName))) {
                                map.put(serviceName,
                                        serviceSpringName);
                            }
                        }
                    }
                    // Published even when the extension point is missing. An empty map then stops
                    // later calls from retrying the lookup.
                    this.serviceNameMap = map;
                }
            }
        }
        return this.serviceNameMap;
    }

    /**
     * Request path of the panel's own action. It lets updateByPanel tell when a blocked
     * process-start request came straight from that action, so that it can write the "do nothing"
     * log entry.
     */
    private static final String lbpmAction = "/sys/lbpmservice/support/lbpm_process/lbpmProcess.do";

    /**
     * Runs the panel update with no external model.
     */
    @Override
    public void updateByPanel(LbpmProcessForm processForm) {
        updateByPanel(processForm, null);
    }

    /**
     * Executes one panel operation from the form's JSON. The steps are: parse fdParameterJson into
     * OperationParameters; add each addition and register embedded or dynamic sub-flow relations;
     * store notifyLevel; write the user-operation log; record press logs and the reminder cooldown
     * for press operations; and finally call processExecuteService.execute with the form's model
     * name and id. A canStartProcess of "false" without additions ends the call before any of the
     * later steps run.
     */
    @Override
    public void updateByPanel(LbpmProcessForm processForm, ExternalModel external) {
        // canStartProcess "false" means the process must not run. Here it is only logged, and the
        // request is marked as a "save draft" event with a "do nothing" message when it came from
        // the panel action; whether to stop is decided further down.
        if ((processForm.getCanStartProcess() != null)

                && ("false".equalsIgnoreCase(processForm.getCanStartProcess()))) {

            if (logger.isDebugEnabled()) {
                logger.debug("流程被禁止执行. (id = " + processForm.getFdProcessId() + ")");
            }
            if (lbpmAction.equals(UserOperHelper.getReqAction())) {
                UserOperHelper.appendEventType("-"
                        + ResourceUtil.getString(
                                "button.savedraft"));
                UserOperHelper.logMessage(ResourceUtil
                        .getString("lbpmProcess.logMessage.doNothing", "sys-lbpmservice"));
                UserOperContentHelper.putFind(processForm.getFdProcessId(), "",
                        LbpmProcess.class.getName());
            }
        }
        if (logger.isDebugEnabled()) {
            logger.debug(
                    "当前提交操作参数为：" + processForm.getFdParameterJson());
        }
        // A malformed parameter JSON is logged together with the raw text and rethrown as
        // WorkflowRuntimeException, so nothing is executed.
        JSONObject params = null;
        try {
            params = JSONObject.fromObject(
                    processForm.getFdParameterJson());
        } catch (Exception ex) {
            logger.error("操作参数解析出错 - parse operation json parameter error: "
                    + processForm.getFdParameterJson() + " -> ", ex);
            throw new WorkflowRuntimeException(ex);
        }
        // The JSON must hold processId, operationType, activityType and taskId, as getString
        // throws on any missing key. The operation's own parameter comes from a form field or from
        // "param", as getParam explains.
        String operationParam = getParam(processForm, params);
        OperationParameters operParameters = new OperationParameters(
                params.getString("processId"),
                params.getString("operationType"),
                params.getString("activityType"),
                params.getString("taskId"),
                operationParam);
        // tempdata is optional and is passed through as text only when the key is present.
        if (params.get("tempdata") != null) {
            operParameters.setTempData(params.getString("tempdata"));
        }
        if (logger.isDebugEnabled()) {
            logger.debug("当前操作具体参数为：" + operationParam);
            logger.debug("当前附加操作参数为：" + processForm.getFdAdditionsParameterJson());
        }
        // Additions are extra operations carried with the main one. They are parsed from
        // fdAdditionsParameterJson, and a parse error is rethrown just as for the main parameters.
        if (StringUtil.isNotNull(processForm.getFdAdditionsParameterJson())) {
            JSONArray additions = null;
            try {
                additions = JSONArray.fromObject(
                        processForm
                                .getFdAdditionsParameterJson());
            } catch (Exception ex) {
                logger.error("附加操作参数解析出错 - parse addition operation json parameter error: "
                        + processForm
                                .getFdAdditionsParameterJson()
                        + " -> ", ex);
                throw new WorkflowRuntimeException(ex);
            }
            // Both sub-flow services are fetched by bean name once, before the loop, even when no
            // addition needs them.
            ILbpmEmbeddedSubFlowService lbpmEmbeddedSubFlowService = (ILbpmEmbeddedSubFlowService) SpringBeanUtil
                    .getBean("lbpmEmbeddedSubFlowService");
            ILbpmDynamicSubFlowService lbpmDynamicSubFlowService = (ILbpmDynamicSubFlowService) SpringBeanUtil
                    .getBean("lbpmDynamicSubFlowService");
            Iterator<?> it = additions.iterator();
            while (it.hasNext()) {
                JSONObject addition = (JSONObject) it.next();
                String type = addition.getString("type");
                String param = getParam(processForm, addition);
                // Each addition is added in array order; its param is resolved with getParam, so a
                // "field" reference reads the form just as the main parameter does.
                operParameters.addAdditionOperation(type, param);

                // 如果是嵌入式、动态子流程，则添加关联实例信息
                if (addition.containsKey("lbpmEmbeddedInfo")) {
                    // The relation is recorded under the form's fdProcessId with the raw JSON
                    // value. This happens before execute runs, so the relation already exists when
                    // the engine handles the addition.
                    lbpmEmbeddedSubFlowService.addEmbeddedRelIns(
                            processForm.getFdProcessId(),
                            addition.get("lbpmEmbeddedInfo"));
                }
                if (addition.containsKey("lbpmDynamicInfo")) {
                    lbpmDynamicSubFlowService.addDynamicRelIns(
                            processForm.getFdProcessId(), addition.get("lbpmDynamicInfo"));
                }
            }
            // With additions present, a blocked start does not abort. Instead it is forwarded on
            // the operation parameters, so execution goes ahead with the start flagged as not
            // allowed.
            if ((processForm.getCanStartProcess() != null)

                    && ("false".equalsIgnoreCase(processForm.getCanStartProcess()))) {

                operParameters.setCanStartProcess("false");
            }
        } else if ((processForm.getCanStartProcess() != null)

                && ("false".equalsIgnoreCase(processForm.getCanStartProcess()))) {

            // A blocked start with no additions has nothing to run. The method returns before
            // notify level, logging, press handling and execution.
            return;
        }
        // Only an object-valued "param" may carry notifyLevel, which is written into the process
        // instance's parameters before the operation runs. A string param is skipped.
        if ((params.containsKey("param"))
                && ((params.get("param") instanceof JSONObject))) {
            JSONObject param = params.getJSONObject("param");
            if (param.containsKey("notifyLevel")) {
                saveNotifyLevelInProcess(processForm.getFdProcessId(),
                        param.getString("notifyLevel"));
            }
        }

        // The user-operation log is filled in before execution, so its node name and node type
        // reflect the state before the operation changes it.
        addUserOperationLog(processForm, operParameters);
        // Drafter and admin presses write an overtime press log for every node of the process,
        // current or not. Any failure there aborts the whole update with a
        // WorkflowRuntimeException before execute.
        if ((params != null) && (("drafter_press".equals(params.getString("operationType")))
                || ("admin_press".equals(params.getString("operationType"))))) {
            LbpmProcess process = accessManager.get(LbpmProcess.class,
                    processForm.getFdProcessId());
            List<LbpmNode> nodes = process.getFdNodes();
            for (LbpmNode node : nodes) {
                try {
                    addProcessOperationLog(process, node);
                } catch (Exception e) {
                    logger.error(
                            "添加催办操作记录错误 - processId:" + process.getFdId()
                                    + ";nodeId" + node.getFdId());
                    throw new WorkflowRuntimeException(e);
                }
            }
        }
        // Drafter and history-handler presses put the user into a cooldown for that task. The key
        // is the user id followed by "reminderCooldown" and the taskId. Admin presses do not set a
        // cooldown.
        if ((params != null) && (("drafter_press".equals(params.getString("operationType")))
                || ("history_handler_press".equals(params.getString("operationType"))))) {
            String taskId = params.optString("taskId");
            if (StringUtil.isNotNull(taskId)) {
                SysOrgPerson sysOrgPerson = UserUtil.getUser();
                try {
                    // The cooldown length is read in hours from the default settings. For example,
                    // "0.5" becomes 30 minutes added to now, and "1.26" becomes 75.6, truncated by
                    // intValue to 75 minutes. A value that is not a number throws, which is caught
                    // and logged, and the press still goes ahead.
                    LbpmSettingDefault defaultInfo = new LbpmSettingDefault();
                    String reminderCooldownTime = defaultInfo
                            .getReminderCooldownTime();
                    Double reminderCooldownHour = Double
                            .parseDouble(reminderCooldownTime);
                    Calendar cal = Calendar.getInstance();
                    cal.setTime(new Date());
                    Double reminderCooldownMinute = (reminderCooldownHour * 60);
                    cal.add(Calendar.MINUTE, reminderCooldownMinute.intValue());
                    kmssCache.put(
                            new StringBuilder().append(sysOrgPerson.getFdId()).append("reminderCooldown")
                                    .append(taskId)
                                    .toString(),
                            cal.getTime());
                } catch (Exception e) {
                    logger.error("为催办添加缓存日志报异常信息", e);
                }
            }
        }
        // Execution context is the form's main model name and id, not the values inside the
        // parameter JSON.
        ExecuteParameters exeParameters = new ExecuteParameters(
                processForm.getFdModelName(),
                processForm.getFdModelId());

        // Hands the assembled operation, its additions and any external model to the engine, which
        // performs the actual state change.
        processExecuteService.execute(operParameters, exeParameters, external);
    }

    /**
     * Writes a press log for one node and then its operator log linked to it. Both services are
     * fetched by bean name each time, and any exception is passed to updateByPanel, which rethrows
     * it.
     */
    private void addProcessOperationLog(LbpmProcess process, LbpmNode node)
            throws Exception {
        ILbpmProcessOverTimeOperationLogService processOverTimeOperationLogService = (ILbpmProcessOverTimeOperationLogService) SpringBeanUtil
                .getBean("lbpmProcessOverTimeOperationLogService");
        LbpmProcessOverTimeOperationLog fdProcessOperatingLog = processOverTimeOperationLogService
                .addNotifyOperationLog(process, node);
        ILbpmProcessOverTimeOperatorLogService processOverTimeOperatorLogService = (ILbpmProcessOverTimeOperatorLogService) SpringBeanUtil
                .getBean("lbpmProcessOverTimeOperatorLogService");
        processOverTimeOperatorLogService.addNotifyOperatorLog(node,
                fdProcessOperatingLog);
    }

    /**
     * Creates the operation-log entry for the process model keyed by the form's model id, as an
     * add or an update depending on the thread's log context. Returns null when the context is
     * neither.
     */
    private static IUserOper createLbpmModelOper(LbpmProcessForm form) {
        LogConvertContext logContext = SysLogOperThreadLocal
                .getConvertContext();
        Object o = null;

        if (logContext.isAdd()) {
            o = UserOperContentHelper.putAdd(form.getFdModelId(), "",
                    LbpmProcess.class.getName());
        } else if (logContext.isUpdate()) {
            o = UserOperContentHelper.putUpdate(form.getFdModelId(), "",
                    LbpmProcess.class.getName());
        }

        return (IUserOper) o;
    }

    /**
     * Fills the mechanism operation log for this panel operation. It stores operationType,
     * operationName, auditNote, the operator's role, and the name and type of the acted-on node,
     * and it sets the event type to "role-operationName". When the request is not in the mechanism
     * marker mode and the form's model name is not one that mechanisms log for, nothing is
     * recorded.
     */
    @SuppressWarnings("unchecked")
    private void addUserOperationLog(LbpmProcessForm processForm,
            OperationParameters operationParameters) {

        String fdModelName = processForm.getFdModelName();

        IUserOper oper4Mechs = null;

        // The request parameter "--#MECH_OPER_TYPE#--" selects how the entry is created. The
        // marker value shown picks a process-model entry; any other value, or no parameter map at
        // all, goes through the model-name check.
        Object object = UserOperHelper.getParam() == null ? null : UserOperHelper.getParam().get("--#MECH_OPER_TYPE#--");
        if ("--#4B#--".equals(object)) {
            oper4Mechs = createLbpmModelOper(processForm);
        } else {
            // Logging is skipped when the form's model type is not among those the mechanism
            // logging serves, so entries are never attached to the wrong document type.
            if (!UserOperHelper
                    .isMechesUsedModelName(fdModelName)) {
                if (logger.isDebugEnabled()) {
                    logger.debug("当前操作对应的主文档类型与机制对应的主文档不一致, 不记录本次机制操作日志");
                }
                return;
            }
            oper4Mechs = UserOperConvertHelper
                    .createOper4Mechs("lbpm", processForm.getFdModelId(),
                            processForm.getFdModelId(), null, null);
        }
        // A null or empty operation type becomes "", so the string lookups and concatenations
        // below never see null.
        String operationType = StringUtil.isNotNull(
                operationParameters.getOperationType())
                        ? operationParameters.getOperationType()
                        : "";
        JSONObject parameterJson = operationParameters
                .getParameterJson();
        UserOperHelper.setModelNameAndModelDesc(fdModelName);

        // operationName defaults to the operation type and auditNote to "". Either value is
        // replaced only when the parameter JSON holds that key; a missing key or non-JSON param
        // only leads to a warning.
        String operationName = operationType;
        try {
            operationName = parameterJson.getString("operationName");
        } catch (Exception e) {
            if (logger.isWarnEnabled()) {
                logger.warn("操作名称无法从页面参数[operationName]获取，默认值为"
                        + operationType);
            }
        }
        String auditNote = "";

        try {
            auditNote = parameterJson.getString("auditNote");
        } catch (Exception e) {
            if (logger.isWarnEnabled()) {
                logger.warn("审批意见无法从页面参数[auditNote]获取，默认值为空.");
            }
        }
        String fdActivityType = operationParameters
                .getFdActivityType();
        String fdTaskId = operationParameters.getFdTaskId();
        UserOperConvertHelper.putSimple(oper4Mechs, "operationType", null,
                operationType);
        UserOperConvertHelper.putSimple(oper4Mechs, "operationName", null,
                operationName);

        UserOperConvertHelper.putSimple(oper4Mechs, "auditNote", null,
                auditNote);

        // The handler type of the operation decides the role label. For example, a "drafter"
        // operation gets the drafter resource string; any handler type not listed leaves the role
        // null.
        OperationTypeManager optManager = OperationTypeManager
                .getInstance();
        OperationType optType = optManager.getType(operationType,
                fdModelName);
        String handlerType = optType.getHandlerType();
        String operatorRole = null;
        if ("handler".equals(handlerType)) {
            operatorRole = ResourceUtil
                    .getString("lbpmProcess.processor.identity.process", "sys-lbpmservice");
        } else if ("drafter".equals(handlerType)) {
            operatorRole = ResourceUtil.getString("mui.extOperation.drafter",
                    "sys-lbpmservice");
        } else if ("admin".equals(handlerType)) {
            operatorRole = ResourceUtil
                    .getString("lbpmProcess.processor.identity.authority", "sys-lbpmservice");
        } else if ("historyhandler".equals(handlerType)) {
            operatorRole = ResourceUtil
                    .getString("mui.extOperation.finishProcessor", "sys-lbpmservice");
        } else if ("system".equals(handlerType)) {
            operatorRole = ResourceUtil
                    .getString("lbpmProcess.processor.identity.system", "sys-lbpmservice");
        }

        UserOperConvertHelper.putSimple(oper4Mechs, "operatorRole", null,
                operatorRole);

        // With no role label, the event type set earlier is kept, so only recognised handler types
        // rename the event.
        if (StringUtil.isNotNull(operatorRole)) {
            String lbpmEventType = new StringBuilder(operatorRole)
                    .append('-').append(operationName).toString();
            UserOperHelper.setEventType(lbpmEventType);
        }
        // Node name and type stay "" when the task id matches nothing among the current nodes or
        // workitems.
        String fdFactNodeName = "";
        String fdNodeType = "";
        InternalLbpmProcessForm internalForm = (InternalLbpmProcessForm) processForm
                .getInternalForm();
        ProcessInstanceInfo processInstanceInfo = internalForm
                .getProcessInstanceInfo();
        // An activity type ending in "Node" means the task id is a node id, matched against the
        // current nodes. Otherwise it is a workitem id, and the node is taken from the matching
        // workitem.
        if (fdActivityType.endsWith("Node")) {
            List<NodeInstance> currentNodes = processInstanceInfo
                    .getCurrentNodes();
            if (currentNodes != null) {
                for (NodeInstance node : currentNodes) {
                    LbpmNode lbpmNode = (LbpmNode) node;
                    if (fdTaskId.equals(lbpmNode.getFdId())) {
                        fdFactNodeName = lbpmNode.getFdFactNodeName();
                        fdNodeType = lbpmNode.getFdNodeType();
                        break;
                    }
                }
            }
        } else {
            List<WorkitemInstance> currentWorkitems = processInstanceInfo
                    .getCurrentWorkitems();
            if (currentWorkitems != null) {
                for (WorkitemInstance wi : currentWorkitems) {
                    if (fdTaskId.equals(wi.getFdId())) {
                        LbpmWorkitem taskInstance = (LbpmWorkitem) wi;
                        LbpmNode lbpmNode = taskInstance.getFdNode();
                        fdFactNodeName = lbpmNode.getFdFactNodeName();
                        fdNodeType = lbpmNode.getFdNodeType();
                        break;
                    }
                }
            }
        }
        UserOperConvertHelper.putSimple(oper4Mechs, "nodeType", null, fdNodeType);
        UserOperConvertHelper.putSimple(oper4Mechs, "nodeName", null,
                fdFactNodeName);
    }

    /**
     * Writes notifyLevel as an instance parameter of the process through ProcessParameters built
     * over the same AccessManager. The process is looked up by the form's process id.
     */
    private void saveNotifyLevelInProcess(String processId,
            String notifyLevel) {
        LbpmProcess process = accessManager.get(LbpmProcess.class,
                processId);
        // ProcessParameters needs both the access manager and the loaded process;
        // setInstanceParamValue stores the value on that process.
        ProcessParameters processParameters = new ProcessParameters(
                accessManager, process);
        processParameters.setInstanceParamValue(process, "notifyLevel",
                notifyLevel);
    }

    /**
     * Prepares the main form's workflow sub-form for display. It attaches or resets the process
     * form, points it at the main form's id as the process id, and copies key, model, drafter and
     * identity from the loaded process. It also flags first use.
     */
    @Override
    public void loadProcessForm(ISysLbpmMainFormAdapter lbpmMainForm) {
        LbpmProcessForm processForm = SysLbpmUtil.getSysWfBusinessForm(lbpmMainForm);
        if (processForm == null) {
            processForm = new LbpmProcessForm();
            try {
                PropertyUtils.setSimpleProperty(lbpmMainForm, "sysWfBusinessForm",
                        processForm);
            } catch (Exception e) {
                throw new WorkflowRuntimeException(e);
            }
        } else {
            // An existing process form is reset rather than replaced, clearing values left from an
            // earlier request.
            processForm.reset();
        }
        String processId = lbpmMainForm.getFdId();
        processForm.setFdProcessId(processId);
        // The internal form loads the process instance from fdProcessId, so setFdProcessId must
        // run before this call.
        InternalLbpmProcessForm internalLbpmProcessForm = (InternalLbpmProcessForm) processForm
                .getInternalForm();
        LbpmProcess process = (LbpmProcess) internalLbpmProcessForm
                .getProcessInstanceInfo().getProcessInstance();
        processForm.setFdKey(process.getFdKey());
        processForm.setFdModelName(process.getFdModelName());
        processForm.setFdModelId(process.getFdModelId());
        processForm.setFdDraftorId(process.getFdCreator().getFdId());
        processForm.setFdDraftorName(process.getFdCreator().getFdName());
        processForm.setFdIdentityId(process.getFdIdentity().getFdId());

        // fdIsInit becomes "true" only when the process has never been handled and its status is
        // "10". Otherwise the field keeps whatever value reset left.
        if ((process.getFdLastHandleTime() == null)

                && (process.getFdStatus().equals("10"))) {
            processForm.setFdIsInit("true");
        }
    }

    /**
     * Lists what the current user may do in each current node, as a JSON array. There is one entry
     * per handler workitem that has operations, tagged taskFrom "workitem", and then one entry per
     * node for drafter, admin, history-handler and branch-admin operations, tagged "node".
     * Workitems or nodes with no operations are left out, and the entries follow node order.
     */
    @Override
    public JSONArray getOperationList(String processId) {
        ProcessInstanceInfo processInfo = processExecuteService
                .load(processId);
        InternalLbpmProcessOperationInfo operationInfo = new InternalLbpmProcessOperationInfo();
        // Sub-form mode is a property of the whole process definition; it is read once and applied
        // to every workitem entry.
        boolean isSubForm = processInfo.getProcessDefinitionInfo()
                .getDefinition().isSubFormMode();
        JSONArray arr = new JSONArray();

        for (NodeInstanceInfo nodeInfo : processInfo
                .getCurrentNodeInfos()) {
            for (WorkitemInstanceInfo workitemInfo : nodeInfo
                    .getHandlerWrokitemInfos()) {
                List<OperationInfo> workitemOperations = operationInfo
                        .getWorkitemOperationInfos(workitemInfo);
                if (workitemOperations.isEmpty()) {
                    continue;
                }

                // Builds the entry with taskId, nodeId, expecter, parent handler, parameter and
                // the operation list.
                JSONObject obj = getWorkitemOperation(nodeInfo, workitemInfo,
                        processInfo, workitemOperations);

                // 如果有子表单，则返回子表单id
                if (isSubForm) {
                    NodeDefinition nodeDefiniton = nodeInfo
                            .getNodeDefinitionInfo().getDefinition();
                    if ((nodeDefiniton instanceof AbstractManualNode)) {
                        AbstractManualNode node = (AbstractManualNode) nodeDefiniton;
                        obj.accumulate("subFormId", node.getSubFormId());
                        obj.accumulate("subFormMobileId", node.getSubFormMobileId());
                    }
                }
                arr.add(obj);
            }

            // The four node-level lists are gathered per node, whether or not that node had any
            // workitem entries.
            List<OperationInfo> drafterOperationInfos = operationInfo
                    .getDrafterOperationInfos(nodeInfo);

            List<OperationInfo> adminOperationInfos = operationInfo
                    .getAdminOperationInfos(nodeInfo);
            List<OperationInfo> historyhandlerOperationInfos = operationInfo
                    .getHistoryhandlerOperationInfos(nodeInfo);
            List<OperationInfo> branchAdminOperationInfos = operationInfo
                    .getBranchAdminOperationInfos(nodeInfo);

            // A node contributes no node entry when all four lists are empty, for example when the
            // user is only a handler there.
            if ((drafterOperationInfos.isEmpty())
                    && (adminOperationInfos.isEmpty())
                    && (historyhandlerOperationInfos.isEmpty())
                    && (branchAdminOperationInfos.isEmpty())) {
                continue;
            }

            // The four lists are merged into one operations array, in the order drafter, admin,
            // history handler, branch admin.
            JSONObject obj = getNodeOperation(nodeInfo, processInfo,
                    drafterOperationInfos, adminOperationInfos,
                    historyhandlerOperationInfos, branchAdminOperationInfos);
            arr.add(obj);
        }

        return arr;
    }

    /**
     * Builds one workitem entry. activityType and taskId come from the workitem, nodeId is the
     * fact node id, and expectedName is the expecter's name. parentHandlerName and parameter
     * appear only when non-empty.
     */
    private JSONObject getWorkitemOperation(NodeInstanceInfo nodeInfo,
            WorkitemInstanceInfo workitemInfo,
            ProcessInstanceInfo processInfo,
            List<OperationInfo> workitemOperations) {
        WorkitemInstance workitemInstance = workitemInfo.getWorkitem();
        JSONObject task = new JSONObject();
        task.accumulate("activityType",
                workitemInstance.getFdActivityType());
        task.accumulate("taskId", workitemInstance.getFdId());

        task.accumulate("nodeId",
                workitemInstance.getFdNode().getFdFactNodeId());
        task.accumulate("expectedName",
                workitemInstance.getFdExpecter().getFdName());
        // Set only for a workitem that has a parent, as getParentHandler returns null otherwise.
        String parentHandler = getParentHandler(workitemInstance);
        if (StringUtil.isNotNull(parentHandler)) {
            task.accumulate("parentHandlerName", parentHandler);
        }
        if (StringUtil.isNotNull(workitemInstance.getFdParameter())) {
            task.accumulate("parameter", workitemInstance.getFdParameter());
        }

        JSONArray opers = new JSONArray();
        // Pass-type operations also carry the parameters computed for this workitem.
        appendOperationInfo(nodeInfo, opers, workitemOperations,
                workitemInstance, processInfo);
        task.accumulate("operations", opers);
        task.accumulate("taskFrom", "workitem");
        return task;
    }

    /**
     * Builds one node entry from the node instance, holding activityType, taskId as the node id,
     * nodeId as the fact node id, the optional parameter, and the merged operation list.
     */
    private JSONObject getNodeOperation(NodeInstanceInfo nodeInfo,
            ProcessInstanceInfo processInfo,
            List<OperationInfo> drafterOperationInfos,
            List<OperationInfo> adminOperationInfos,
            List<OperationInfo> historyhandlerOperationInfos,
            List<OperationInfo> branchAdminOperationInfos) {
        NodeInstance nodeInstance = nodeInfo.getNodeInstance();
        JSONObject task = new JSONObject();
        task.accumulate("activityType",
                nodeInstance.getFdActivityType());
        task.accumulate("taskId", nodeInstance.getFdId());
        task.accumulate("nodeId", nodeInstance.getFdFactNodeId());
        if (StringUtil.isNotNull(nodeInstance.getFdParameter())) {
            task.accumulate("parameter", nodeInstance.getFdParameter());
        }

        JSONArray opers = new JSONArray();
        // Each call appends to the same array, so duplicates across the four lists stay as
        // separate entries.
        appendOperationInfo(nodeInfo, opers, drafterOperationInfos,
                nodeInstance, processInfo);
        appendOperationInfo(nodeInfo, opers, adminOperationInfos,
                nodeInstance, processInfo);
        appendOperationInfo(nodeInfo, opers, historyhandlerOperationInfos,
                nodeInstance, processInfo);
        appendOperationInfo(nodeInfo, opers, branchAdminOperationInfos,
                nodeInstance, processInfo);
        task.accumulate("operations", opers);
        task.accumulate("taskFrom", "node");
        return task;
    }

    /**
     * Appends one JSON entry per operation: its type, its display name in the user's language, and
     * its handler type. Operation types marked as pass types also carry "params" from the type's
     * accessor. The given task is passed to the accessor together with a new empty RequestContext.
     */
    private void appendOperationInfo(NodeInstanceInfo nodeInfo, JSONArray opers,
            List<OperationInfo> operationInfos, TaskInstance task,
            ProcessInstanceInfo processInfo) {
        ProcessInstance process = processInfo.getProcessInstance();
        for (OperationInfo operInfo : operationInfos) {
            JSONObject oper = new JSONObject();
            oper.accumulate("operationType", operInfo.getType());

            // The name is resolved with getLangName, which falls back to the configured name
            // whenever no translation applies.
            oper.accumulate("operationName",
                    getLangName(nodeInfo.getNodeDefinitionInfo()
                            .getDefinition(), operInfo.getType(),
                            operInfo.getName()));
            oper.accumulate("operationHandlerType",
                    operInfo.getHandlerType());
            OperationType operationType = OperationTypeManager
                    .getInstance()
                    .getType(operInfo.getType(), process.getFdModelName());

            // Only pass types get parameters, built for the given task; other types keep the entry
            // small.
            if (operationType.isPassType()) {
                oper.accumulate("params", getOperationParam(processInfo,
                        task, operInfo.getType(), new RequestContext()));
            }
            opers.add(oper);
        }
    }

    /**
     * Returns the display name of an operation in the user's language, falling back to def.
     * Translations come from manual nodes only, held in a "nodeOpr" object keyed "type-name". For
     * example, type "handler_pass" with name "Pass" is looked up under "handler_pass-Pass".
     */
    private String getLangName(NodeDefinition nodeDefinition, String type,
            String def) {
        // With language support off every operation keeps its configured name.
        if (!NodeInstanceUtils.isLangSuportEnabled()) {
            return def;
        }
        // Only manual nodes carry per-operation translations; other node types return def.
        if ((nodeDefinition instanceof AbstractManualNode)) {
            JSONObject json = new JSONObject();

            AbstractManualNode anode = (AbstractManualNode) nodeDefinition;

            // The node's own langs JSON is the starting point; an empty langs string leaves an
            // empty object.
            if (StringUtil.isNotNull(anode.getLangs())) {
                json = JSONObject.fromObject(anode.getLangs());
            }

            // When the node's operations come from a shared definition (refId), that definition's
            // translations replace any "nodeOpr" held in the node's langs.
            if (StringUtil.isNotNull(
                    anode.getOperationsDefinition().getRefId())) {
                IXMLDataBean bean = (IXMLDataBean) SpringBeanUtil
                        .getBean("getOperationsByDefinitionService");
                RequestContext rc = new RequestContext();
                rc.setParameter("fdId",
                        anode.getOperationsDefinition().getRefId());
                try {
                    @SuppressWarnings("unchecked")
                    List<Map<String, String>> list = bean.getDataList(rc);
                    if (!list.isEmpty()) {
                        Map<String, String> operation = list.get(0);
                        JSONObject ojs = new JSONObject();
                        // Only operations with a non-empty "langs" are kept. The key joins type
                        // and name with "-", and the value is the langs text, which
                        // getValueByUserLang later reads for the user's language.
                        if (StringUtil.isNotNull(operation.get("operation"))) {
                            JSONArray allOprs = JSONArray.fromObject(
                                    operation.get("operation"));
                            for (int i = 0; i < allOprs.size(); i++) {
                                JSONObject opr = allOprs.getJSONObject(i);
                                if ((opr.containsKey("langs"))
                                        && (StringUtil
                                                .isNotNull(opr.getString("langs")))) {
                                    ojs.put(new StringBuilder()
                                            .append(opr.getString("type"))
                                            .append("-")
                                            .append(opr.getString("name"))
                                            .toString(),
                                            opr.getString("langs"));
                                }
                            }
                            // Written even when no operation had langs, leaving an empty "nodeOpr"
                            // object.
                            json.put("nodeOpr", ojs);
                        }
                    }
                } catch (Exception ex) {
                    // A failure while loading the shared operations is printed and ignored, and
                    // lookup goes on with the node's own langs.
                    ex.printStackTrace();
                }
            }

            // Looked up under the same "type-def" key. When no entry matches, def is returned, and
            // getValueByUserLang falls back to def too.
            JSONObject joo = json.getJSONObject("nodeOpr");
            if (joo.containsKey(
                    new StringBuilder().append(type).append("-").append(def)
                            .toString())) {
                return NodeInstanceUtils
                        .getValueByUserLang(joo.getString(new StringBuilder()
                                .append(type).append("-").append(def)
                                .toString()), def);
            }
        }

        return def;
    }

    /**
     * Returns the name of the parent workitem's handler, or of its expecter when it has no handler
     * yet. Returns null for a workitem without a parent.
     */
    private String getParentHandler(WorkitemInstance workitemInstance) {
        LbpmWorkitem workitem = (LbpmWorkitem) workitemInstance;
        if (workitem.getFdParent() == null) {
            return null;
        }
        LbpmWorkitem parent = workitem.getFdParent();
        String handlerName = null;
        if (parent.getFdHandler() != null) {
            handlerName = parent.getFdHandler().getFdName();
        } else {
            handlerName = parent.getFdExpecter().getFdName();
        }
        return handlerName;
    }

    /**
     * Computes the parameters of one operation on one task. The process is loaded, the task
     * instance is resolved from its id and activity type, and the operation type's accessor is
     * asked with the given request.
     */
    @Override
    public JSONObject getOperationParam(String processId, String taskId,
            String activityType, String operationType,
            RequestContext request) {
        ProcessInstanceInfo info = processExecuteService.load(processId);
        ProcessInstance process = info.getProcessInstance();
        TaskInstance taskInstance = getTaskInstance(taskId, activityType,
                process);
        return getOperationParam(info, taskInstance, operationType, request);
    }

    /**
     * Finds a task instance through the task provider registered for the activity type and model
     * name. The provider gets execution parameters built from the process and its model.
     * Assert.notNull throws IllegalArgumentException when no task matches the id.
     */
    private TaskInstance getTaskInstance(String taskId, String activityType,
            ProcessInstance process) {
        TaskType taskType = TaskTypeManager.getInstance()
                .getType(activityType, process.getFdModelName());
        ExecutionParameters executionParameters = new ExecutionParameters(
                new ExecuteParameters(process.getFdModelName(),
                        process.getFdModelId()),
                (LbpmProcess) process, accessManager);

        TaskInstance taskInstance = taskType.getTaskProvider().getTask(taskId,
                activityType, executionParameters);
        Assert.notNull(taskInstance);
        return taskInstance;
    }

    /**
     * Returns an empty JSON object when the operation type has no parameter accessor; otherwise
     * the accessor builds the result from the task, the process info and the request.
     */
    private JSONObject getOperationParam(ProcessInstanceInfo info,
            TaskInstance task, String operationType,
            RequestContext request) {
        ProcessInstance process = info.getProcessInstance();
        JSONObject params = new JSONObject();
        OperationType type = OperationTypeManager.getInstance()
                .getType(operationType, process.getFdModelName());
        IOperationParamAccessor accessor = type.getAccessor();
        if (accessor == null) {
            return params;
        }
        return accessor.getParams(
                new OperationParamContext(task, info, request));
    }

    /**
     * Checks an operation and its additions without executing them. Additions are run through
     * additionValidate and then the operation through validate, and both report failure by
     * throwing. Unlike updateByPanel, this method uses each addition's literal "param" and does
     * not resolve "field" references. The processId argument, not the one in the JSON, chooses the
     * process that is loaded.
     */
    @Override
    public void validateProcess(String processId, String parameterJson,
            String additionsParameterJson) {
        Assert.notNull(parameterJson);
        // Assert.notNull above rejects a null parameterJson. A missing key among processId,
        // operationType, activityType, taskId and param makes getString throw.
        JSONObject params = JSONObject.fromObject(parameterJson);
        OperationParameters operParameters = new OperationParameters(
                params.getString("processId"),
                params.getString("operationType"),
                params.getString("activityType"),
                params.getString("taskId"),
                params.getString("param"));

        if (StringUtil.isNotNull(additionsParameterJson)) {
            JSONArray additions = JSONArray.fromObject(additionsParameterJson);
            Iterator<?> it = additions.iterator();
            while (it.hasNext()) {
                JSONObject addition = (JSONObject) it.next();
                String type = addition.getString("type");
                String param = addition.getString("param");
                operParameters.addAdditionOperation(type, param);
            }
        }
        // The whole OperationParameters object is added to itself as an addition under this type,
        // so that validators can recognise a validation-only call and reach the main operation.
        operParameters.addAdditionOperation("additions_validateProcess",
                operParameters);
        ProcessInstanceInfo info = processExecuteService.load(processId);
        ProcessInstance process = info.getProcessInstance();
        TaskInstance taskInstance = getTaskInstance(
                operParameters.getFdTaskId(),
                operParameters.getFdActivityType(), process);
        // Looks for the current node that owns the task. A workitem match sets nodeInfo but only
        // ends the inner loop. The node's own id is then checked, and a match there ends the
        // search.
        NodeInstanceInfo nodeInfo = null;
        for (NodeInstanceInfo nodeInstanceInfo : info
                .getCurrentNodeInfos()) {
            for (WorkitemInstanceInfo workitemInstanceInfo : nodeInstanceInfo
                    .getHandlerWrokitemInfos()) {
                WorkitemInstance workitemInstance = workitemInstanceInfo
                        .getWorkitem();
                if (taskInstance.getFdId().equals(workitemInstance.getFdId())) {
                    nodeInfo = nodeInstanceInfo;
                    break;
                }
            }
            NodeInstance nodeInstance = nodeInstanceInfo.getNodeInstance();
            if (taskInstance.getFdId().equals((nodeInstance).getFdId())) {
                nodeInfo = nodeInstanceInfo;
                break;
            }
        }
        // A task outside every current node makes this assertion throw IllegalArgumentException
        // before any validator runs.
        Assert.notNull(nodeInfo);
        OperationCheckerParameters checkParam = new OperationCheckerParameters(
                taskInstance, nodeInfo);
        // Additions are validated before the main operation, with the same task and node context.
        OperationTypeManager.getInstance().additionValidate(operParameters,
                checkParam);
        OperationTypeManager.getInstance().validate(operParameters,
                checkParam);
    }

    /**
     * Describes each current node as JSON: ids, name, type, start date, group node, handlers,
     * process type, description, outgoing destinations, non-empty extension attributes and
     * workitems with their expecters. Authorization is shown when the expecter has delegated the
     * task. Per-handler and per-workitem errors are logged and the rest of the data is still
     * returned.
     */
    @Override
    public JSONArray getCurrentNodesInfo(String processId) {
        JSONArray nodesInfo = new JSONArray();
        ProcessInstanceInfo info = processExecuteService.load(processId);
        for (NodeInstanceInfo nodeInstanceInfo : info
                .getCurrentNodeInfos()) {
            JSONObject nodeObj = new JSONObject();
            LbpmNode node = (LbpmNode) nodeInstanceInfo.getNodeInstance();
            nodeObj.accumulate("taskId", node.getFdId());
            nodeObj.accumulate("nodeId", node.getFdFactNodeId());
            nodeObj.accumulate("nodeName",
                    StringUtil.getString(node.getFdFactNodeName()));
            nodeObj.accumulate("activityType", node.getFdNodeType());
            nodeObj.accumulate("startDate", DateUtil.convertDateToString(
                    node.getFdStartDate(), null, null));

            NodeDefinition nodeDefinition = nodeInstanceInfo
                    .getNodeDefinitionInfo().getDefinition();

            // For a node inside a group, the group's id is always given. Its name and langs are
            // added only when that id resolves to an activity in the process definition.
            if (StringUtil.isNotNull(nodeDefinition.getGroupNodeId())) {
                nodeObj.accumulate("groupNodeId",
                        nodeDefinition.getGroupNodeId());

                NodeDefinition definition = info.getProcessDefinitionInfo()
                        .getDefinition()
                        .findActivity(
                                nodeDefinition.getGroupNodeId());
                if (definition != null) {
                    nodeObj.accumulate("groupNodeName",
                            definition.getName());
                    nodeObj.accumulate("groupNodeLangs",

                            definition.getLangs());
                }
            }

            // Handler fields appear only for handler nodes with configured ids. For "org"
            // selection each id is expanded against the process identity; other select types give
            // the raw ids.
            if ((nodeDefinition instanceof AbstractHandlerNode)) {
                AbstractHandlerNode abstractHandlerNode = (AbstractHandlerNode) nodeDefinition;

                String handlerIds = abstractHandlerNode.getHandlerIds();

                if (StringUtil.isNotNull(handlerIds)) {
                    if ("org".equals(
                            abstractHandlerNode.getHandlerSelectType())) {
                        String handlers = "";
                        // Ids are split on ";" and the output is joined the same way. For example,
                        // "a;b" becomes "loginA;loginB" when both resolve.
                        for (String handlerId : handlerIds.split(";")) {
                            // The separator is added before the id is resolved, so an id that
                            // fails leaves an empty slot, such as "loginA;".
                            if (StringUtil.isNotNull(handlers)) {
                                handlers = new StringBuilder(
                                        String.valueOf(handlers)).append(";")
                                                .toString();
                            }
                            try {
                                List<SysOrgElement> orgElementList = orgParseService
                                        .parseSysOrgRole(
                                                orgParseService.findByPrimaryKey(
                                                        handlerId),
                                                info.getProcessInstance()
                                                        .getFdIdentity());
                                // A role that resolves to members contributes only its first
                                // member's login name; otherwise the element itself is named.
                                // getOrgLoginName turns org type 8 into a login name and anything
                                // else into its name.
                                if ((orgElementList != null)
                                        && (orgElementList.size() > 0)) {
                                    handlers = new StringBuilder(
                                            String.valueOf(handlers))
                                                    .append(getOrgLoginName(
                                                            orgElementList.get(
                                                                    0)))
                                                    .toString();
                                } else {
                                    handlers = new StringBuilder(
                                            String.valueOf(handlers))
                                                    .append(getOrgLoginName(
                                                            orgParseService.findByPrimaryKey(
                                                                    handlerId)))
                                                    .toString();
                                }
                            } catch (Exception e) {
                                // A handler id that cannot be parsed is logged and skipped; the
                                // node is still returned.
                                logger.error(
                                        "解析通用岗位出现错误,处理人ID为:" + handlerId, e);
                            }
                        }

                        nodeObj.accumulate("handlers",
                                StringUtil.getString(handlers));
                        nodeObj.accumulate("handlerNames",
                                StringUtil.getString(
                                        abstractHandlerNode.getHandlerNames()));
                    } else {
                        // Non-org selection publishes the stored ids unchanged, next to the
                        // configured names.
                        nodeObj.accumulate("handlers",
                                StringUtil.getString(handlerIds));
                        nodeObj.accumulate("handlerNames",
                                StringUtil.getString(
                                        abstractHandlerNode.getHandlerNames()));
                    }
                }

            }

            // Only manual nodes report processType, as text.
            if ((nodeDefinition instanceof AbstractManualNode)) {
                AbstractManualNode abstractManualNode = (AbstractManualNode) nodeDefinition;
                nodeObj.accumulate("processType", String.valueOf(
                        abstractManualNode.getProcessType()));
            }

            nodeObj.accumulate("desc", StringUtil
                    .getString(nodeDefinition.getDescription()));

            // Destinations are omitted when the node has no outgoing list. Each destination is
            // rendered by the pass accessor's node-definition JSON helper.
            List<LineTransition> outgoingTransitions = nodeDefinition
                    .getOutgoingTransitions();
            if (outgoingTransitions != null) {
                JSONArray destinationsArr = new JSONArray();
                for (LineTransition outgoingTransition : outgoingTransitions) {
                    destinationsArr
                            .add(AbstractPassOperationAccessor
                                    .getNodeDefinitionJson(
                                            outgoingTransition.getDestination()));
                }
                nodeObj.accumulate("destinations", destinationsArr);
            }

            // Only attributes whose value is non-empty as a string are kept, and the key is left
            // out when none remain.
            JSONObject extAttsObjs = new JSONObject();
            for (ExtAttribute extAttribute : nodeDefinition
                    .getExtAttributes()) {
                if (StringUtil.isNotNull(StringUtil.getString(extAttribute
                        .getValue()))) {
                    extAttsObjs.accumulate(extAttribute.getName(),
                            extAttribute.getValue());
                }
            }

            if (!extAttsObjs.isEmpty()) {
                nodeObj.accumulate("extAttributes", extAttsObjs);
            }

            // One entry per workitem of the node, with task id, activity type and start date, plus
            // the expecter as name and login name.
            JSONArray workitemsInfo = new JSONArray();
            for (WorkitemInstance workitemInstance : nodeInstanceInfo
                    .getCurrentNodeWorkitems()) {
                LbpmWorkitem workitem = (LbpmWorkitem) workitemInstance;
                JSONObject workitemObj = new JSONObject();
                workitemObj.accumulate("taskId", workitem.getFdId());

                workitemObj.accumulate("activityType",
                        workitem.getFdActivityType());
                workitemObj.accumulate("startDate", DateUtil
                        .convertDateToString(workitem.getFdStartDate(), null,
                                null));
                // The authorize lookup takes a list, here holding only this workitem's expecter,
                // so at most that person's delegation is found.
                List<SysOrgElement> handlers = new ArrayList<>();
                handlers.add(workitem.getFdExpecter());

                try {
                    // When a delegation exists, only the first result and its first authorizer are
                    // shown. An empty authorizer list makes get(0) throw, which the catch below
                    // logs, leaving the entry without expecter fields.
                    List<AuthorizeResult> result = getLbpmAuthorizeService()
                            .getAuthorizeResultsByHandlers(processId, handlers);
                    if (!result.isEmpty()) {
                        // The authorizer type chooses the label: "handler", "reader" and "proxy"
                        // each have their own key, and any other type uses the general authorize
                        // table label.
                        String authorizersType = result.get(0)
                                .getAuthorizers().get(0).getType();
                        String authorizeMessage = null;
                        if ("handler".equals(authorizersType)) {
                            authorizeMessage = ResourceUtil.getString(
                                    "lbpmAuthorize.fdAuthorize.process",
                                    "sys-lbpmext-authorize");

                        } else if ("reader".equals(authorizersType)) {
                            authorizeMessage = ResourceUtil.getString(
                                    "lbpmAuthorize.fdAuthorize.reading",
                                    "sys-lbpmext-authorize");

                        } else if ("proxy".equals(authorizersType)) {
                            authorizeMessage = ResourceUtil
                                    .getString(
                                            "lbpmAuthorize.fdAuthorize.proxy",
                                            "sys-lbpmext-authorize");
                        } else {
                            authorizeMessage = ResourceUtil
                                    .getString("table.lbpmAuthorize",
                                            "sys-lbpmext-authorize");
                        }
                        // The display form is the authorized person's name followed by
                        // "[expecterName label]". For example, a proxy gives "Lee[Chen" plus the
                        // proxy label plus "]".
                        workitemObj.accumulate("expecterName",
                                new StringBuilder(String.valueOf(result.get(0)
                                        .getAuthorizers().get(0)
                                        .getFdAuthorizedPerson().getFdName()))
                                                .append("[").append(result.get(0)
                                                        .getExpecter().getFdName())
                                                .append(authorizeMessage)
                                                .append("]")
                                                .toString());

                        // The same pattern with login names instead of display names, where
                        // getOrgLoginName applies.
                        workitemObj.put(
                                "expecter", new StringBuilder(
                                        String.valueOf(getOrgLoginName(result
                                                .get(0).getAuthorizers().get(0)
                                                .getFdAuthorizedPerson())))
                                                        .append("[")
                                                        .append(getOrgLoginName(
                                                                result.get(0).getExpecter()))
                                                        .append(authorizeMessage)
                                                        .append("]").toString());
                    } else {
                        // Without a delegation the expecter is shown directly.
                        workitemObj.accumulate("expecterName",
                                workitem.getFdExpecter().getFdName());

                        workitemObj.put("expecter", getOrgLoginName(workitem.getFdExpecter()));
                    }
                } catch (Exception e) {
                    // Lookup errors are logged and the workitem is still added with task id,
                    // activity type and start date.
                    logger.error("expecterName error", e);
                }
                workitemsInfo.add(workitemObj);
            }
            nodeObj.accumulate("workitems", workitemsInfo);
            nodesInfo.add(nodeObj);
        }
        return nodesInfo;
    }

    /**
     * Returns one page of audit notes for the process's main document. All notes are loaded,
     * attachment forms are put into a RequestContext, and paging happens in memory.
     */
    @Override
    public JSONObject getAuditOptionList(String processId, int pageNo,
            int pageSize) {
        ProcessInstanceInfo info = processExecuteService.load(processId);
        ProcessInstance process = info.getProcessInstance();
        String fdModelId = process.getFdModelId();
        String fdModelName = process.getFdModelName();
        RequestContext requestContext = new RequestContext();
        // Notes are queried by the main document's model id and name rather than by process id.
        List<LbpmAuditNote> auditNotes = auditNoteService.findByProcessId(
                fdModelId, fdModelName, requestContext);

        // Must run before getAuditNoteInfo, as it stores "attachmentMap" in the request context
        // that getAuditNoteAtts reads for each note.
        loadAttachmentInfo(requestContext, fdModelId, fdModelName);
        return getAuditNoteInfo(auditNotes, pageNo, pageSize, requestContext);
    }

    /**
     * Pages the list in memory and returns {page:{totalSize,pageSize,currentPage},datas:[...]}. A
     * page number of zero or less becomes 1 and a size of zero or less becomes 20.
     */
    private JSONObject getAuditNoteInfo(List<LbpmAuditNote> auditNotes,
            int pageNo, int pageSize, RequestContext requestContext) {
        JSONObject results = new JSONObject();
        if (pageNo <= 0) {
            pageNo = 1;
        }
        if (pageSize <= 0) {
            pageSize = 20;
        }
        // For example, pageNo 3 and pageSize 20 select indexes 40 to 59.
        int fromIndex = (pageNo - 1) * pageSize;
        int toIndex = pageNo * pageSize;
        // A page starting past the end falls back to page 1 rather than an empty page. With 45
        // notes and pageNo 5, size 20, fromIndex 80 becomes 0 and page 1 gives indexes 0 to 19.
        // With no notes, 0 >= 0 also resets to page 1.
        if (fromIndex >= auditNotes.size()) {
            fromIndex = 0;
            pageNo = 1;
            toIndex = pageNo * pageSize;
        }
        // The last page is cut to the list size. For example, page 3 of 45 notes covers 40 to 44.
        // An empty list gives toIndex 0, so the page is empty.
        if (toIndex > auditNotes.size()) {
            toIndex = auditNotes.size();
        }
        JSONObject page = new JSONObject();
        page.accumulate("totalSize", auditNotes.size());
        page.accumulate("pageSize", pageSize);
        page.accumulate("currentPage", pageNo);
        results.accumulate("page", page);
        JSONArray datas = _getAuditNoteInfo(auditNotes, fromIndex, toIndex,
                requestContext);
        results.accumulate("datas", datas);
        return results;
    }

    /**
     * Renders the notes between fromIndex (inclusive) and toIndex (exclusive) as JSON. Each entry
     * has ids, node, action, time, handler and attachments, and the note text as permitted by its
     * hide flag.
     */
    private JSONArray _getAuditNoteInfo(List<LbpmAuditNote> auditNotes,
            int fromIndex, int toIndex, RequestContext requestContext) {
        JSONArray datas = new JSONArray();
        List<LbpmAuditNote> subList = auditNotes.subList(fromIndex, toIndex);
        for (LbpmAuditNote auditNote : subList) {
            JSONObject auditJson = new JSONObject();
            auditJson.put("fdId", auditNote.getFdId());
            auditJson.put("factNodeId", auditNote.getFdFactNodeId());
            auditJson.put("factNodeName", auditNote.getFdFactNodeName());
            auditJson.put("actionName", auditNote.getFdActionName());
            auditJson.put("actionInfo", auditNote.getFdActionInfo());
            // fdIsHide "2" shows the text, with null as "". "1" shows a fixed localized
            // placeholder. Any other value leaves out the "auditNote" key entirely.
            if ("2".equals(auditNote.getFdIsHide())) {
                auditJson.put("auditNote", StringUtil.getString(auditNote.getFdAuditNote()));
            } else if ("1".equals(auditNote.getFdIsHide())) {
                auditJson.put("auditNote",
                        ResourceUtil.getString(
                                "lbpmAuditNote.fdIsHide_1",
                                "sys-lbpmservice-support",
                                requestContext.getLocale()));
            }
            auditJson.put("createTime",
                    DateUtil.convertDateTimeToString(auditNote.getFdCreateTime(),
                            "msel", requestContext.getLocale()));
            auditJson.put("nodeId",
                    StringUtil.getString(auditNote.getFdNodeId()));
            auditJson.put("workItemId",
                    StringUtil.getString(auditNote.getFdWorkitemId()));
            auditJson.put("handler", getOrgLoginName(auditNote.getFdHandler()));
            auditJson.put("handlerName",
                    StringUtil.getString(auditNote.getHandlerName()));
            auditJson.put("attachments",
                    getAuditNoteAtts(auditNote, requestContext));

            datas.add(auditJson);
        }
        return datas;
    }

    /**
     * Loads the main document's attachments into the request context under "attachmentMap". The
     * model class is instantiated by name with its id set, its form class is instantiated, and the
     * attachment service fills the form. Nothing is stored when model id or name is blank, or when
     * the form does not implement IAttachment. Failures are rethrown as WorkflowRuntimeException.
     */
    @SuppressWarnings("unchecked")
    private void loadAttachmentInfo(RequestContext requestContext,
            String fdModelId, String fdModelName) {
        if ((StringUtil.isNotNull(fdModelId))
                && (StringUtil.isNotNull(fdModelName))) {
            try {
                Class<?> clazz = ClassUtils.forName(fdModelName);
                // Both classes need public no-arg constructors; only the ids are set, as the
                // attachment conversion only needs the model id.
                IBaseModel model = (IBaseModel) clazz.newInstance();
                model.setFdId(fdModelId);
                IExtendForm form = (IExtendForm) model.getFormClass().newInstance();
                form.setFdId(fdModelId);
                sysAttachmentService.convertModelToForm(form, model,
                        requestContext);
                if ((form instanceof IAttachment)) {
                    requestContext.setAttribute("attachmentMap",
                            (IAttachment) form);
                }
            } catch (Exception e) {
                throw new WorkflowRuntimeException(e);
            }
        }
    }

    /**
     * Returns the login name for an org element of type 8 when the person record can be found, and
     * otherwise the element's name. Null gives "".
     */
    private String getOrgLoginName(SysOrgElement org) {
        if (org != null) {
            if (org.getFdOrgType().intValue() == 8) {
                SysOrgPerson person = orgParseService.findByPrimaryKey(
                        org.getFdId(), SysOrgPerson.class, true);
                if (person != null) {
                    return person.getFdLoginName();
                }
            }
            return org.getFdName();
        }
        return "";
    }

    /**
     * Lists the attachments stored for one audit note, found in the attachment map under the
     * note's id. Each entry carries id, file name and a download URL. The result is empty when no
     * map was loaded or the note has no attachments.
     */
    @SuppressWarnings("unchecked")
    private JSONArray getAuditNoteAtts(LbpmAuditNote auditNote,
            RequestContext requestContext) {
        JSONArray arrs = new JSONArray();
        IAttachment attachment = (IAttachment) requestContext
                .getAttribute("attachmentMap");
        if (attachment == null) {
            return arrs;
        }

        // Attachment forms are keyed by the audit note's id, which ties each note to its own
        // upload key.
        AttachmentDetailsForm attachmentDetailsForm = ((AttachmentDetailsForm) attachment
                .getAttachmentForms()
                .get(auditNote.getFdId()));
        if (attachmentDetailsForm == null) {
            return arrs;
        }

        List<?> attachmentsList = attachmentDetailsForm.getAttachments();
        for (int i = 0; i < attachmentsList.size(); i++) {
            SysAttMain sysAttMain = (SysAttMain) attachmentsList.get(i);
            JSONObject obj = new JSONObject();
            obj.accumulate("attId", sysAttMain.getFdId());
            obj.accumulate("attName", sysAttMain.getFdFileName());

            // The URL is kmss.urlPrefix followed by the readDownload action and the attachment id,
            // so it is absolute only when that prefix is.
            obj.accumulate(
                    "attUrl",
                    new StringBuilder(String
                            .valueOf(ResourceUtil.getKmssConfigString("kmss.urlPrefix")))
                                    .append("/sys/attachment/sys_att_main/sysAttMain.do?method=readDownload&fdId=")
                                    .append(sysAttMain.getFdId())
                                    .toString());
            arrs.add(obj);
        }

        return arrs;
    }

    /**
     * Returns one page of the process's flow log. Unlike getAuditOptionList, paging is done by the
     * audit note service, which returns a Page. No attachments are loaded.
     */
    @Override
    public JSONObject getFlowLogList(String processId, int pageNo,
            int pageSize) {
        ProcessInstanceInfo info = processExecuteService.load(processId);
        ProcessInstance process = info.getProcessInstance();
        String fdModelId = process.getFdModelId();
        String fdModelName = process.getFdModelName();
        RequestContext requestContext = new RequestContext();
        Page p = auditNoteService.findFlowLogByProcessId(fdModelId, fdModelName,
                pageNo, pageSize, requestContext);
        return getFlowLogInfo(p, requestContext);
    }

    /**
     * Copies the Page's total rows, row size and page number into the "page" object, and renders
     * its list as "datas".
     */
    private JSONObject getFlowLogInfo(Page p, RequestContext requestContext) {
        JSONObject obj = new JSONObject();
        JSONObject page = new JSONObject();
        page.accumulate("totalSize", p.getTotalrows());
        page.accumulate("pageSize", p.getRowsize());
        page.accumulate("currentPage", p.getPageno());
        obj.accumulate("page", page);

        @SuppressWarnings("unchecked")
        List<LbpmAuditNote> mainModels = p.getList();
        JSONArray datas = getFlowLogInfo(mainModels, requestContext);
        obj.accumulate("datas", datas);
        return obj;
    }

    /**
     * Renders flow-log entries; a null list yields an empty array. Each entry records the
     * expecter, the handler and how the handler acted: accr type "2" and "3" give an authorizer
     * and labels of their own, and anything else is reported as type "1" with an empty authorizer.
     */
    private JSONArray getFlowLogInfo(List<LbpmAuditNote> auditNotes,
            RequestContext requestContext) {
        JSONArray results = new JSONArray();
        if (auditNotes != null) {
            for (LbpmAuditNote auditNote : auditNotes) {
                JSONObject auditJson = new JSONObject();
                auditJson.put("factNodeId", auditNote.getFdFactNodeId());
                auditJson.put("factNodeName", auditNote.getFdFactNodeName());
                auditJson.put("actionName", auditNote.getFdActionName());
                auditJson.put("actionInfo", auditNote.getFdActionInfo());
                auditJson.put("createTime",
                        DateUtil.convertDateTimeToString(auditNote.getFdCreateTime(),
                                "msel", requestContext.getLocale()));
                auditJson.put("nodeId",
                        StringUtil.getString(auditNote.getFdNodeId()));
                auditJson.put("workItemId",
                        StringUtil.getString(auditNote.getFdWorkitemId()));
                auditJson.put("expecter",
                        getOrgLoginName(auditNote.getFdExpecter()));
                if ("2".equals(auditNote.getFdAccrType())) {
                    auditJson.put("authorizer",
                            getOrgLoginName(auditNote.getFdAccr()));
                    auditJson.put("authorizeType", "2");
                    auditJson.put("authorizeTypeName",
                            ResourceUtil.getString("lbpmAuditNote.fdByaccr",
                                    "sys-lbpmservice-support",
                                    requestContext.getLocale()));
                } else if ("3".equals(auditNote.getFdAccrType())) {
                    auditJson.put("authorizer",
                            getOrgLoginName(auditNote.getFdAccr()));
                    auditJson.put("authorizeType", "3");
                    auditJson.put("authorizeTypeName",
                            ResourceUtil.getString(
                                    "lbpmWorkingproxy.fdByproxy",
                                    "sys-lbpmservice-support",
                                    requestContext.getLocale()));
                } else {
                    auditJson.put("authorizer", "");
                    auditJson.put("authorizeType", "1");
                    auditJson.put("authorizeTypeName",
                            ResourceUtil.getString(
                                    "lbpmWorkingproxy.fdExpecter",
                                    "sys-lbpmservice-support",
                                    requestContext.getLocale()));
                }
                auditJson.put("handler",
                        getOrgLoginName(auditNote.getFdHandler()));
                auditJson.put("handlerName", auditNote.getHandlerName());
                auditJson.put("notifyType", auditNote.getFdNotifyType());
                results.add(auditJson);
            }
        }
        return results;
    }

    /**
     * Lists the active expecters of the process, passing true as the active filter, as login name,
     * name and id.
     */
    @Override
    public JSONArray getApproverList(String processId) {
        List<LbpmExpecterLog> expecterLogs = expecterLogService
                .findActiveByProcessId(processId, Boolean.valueOf(true));
        return getApproverInfo(expecterLogs);
    }

    /**
     * A null list yields an empty array. Each log must have a handler, as its name and id are read
     * directly.
     */
    private JSONArray getApproverInfo(List<LbpmExpecterLog> expecterLogs) {
        JSONArray results = new JSONArray();
        if (expecterLogs != null) {
            for (LbpmExpecterLog expecterLog : expecterLogs) {
                JSONObject logJson = new JSONObject();
                logJson.put("LoginName", getOrgLoginName(expecterLog.getFdHandler()));
                logJson.put("name", expecterLog.getFdHandler().getFdName());
                logJson.put("id", expecterLog.getFdHandler().getFdId());
                results.add(logJson);
            }
        }
        return results;
    }

    public void setOrgParseService(ILbpmOrgParseService orgParseService) {
        this.orgParseService = orgParseService;
    }

    public void setAuditNoteService(ILbpmAuditNoteService auditNoteService) {
        this.auditNoteService = auditNoteService;
    }

    public void setSysAttachmentService(
            ISysAttachmentService sysAttachmentService) {
        this.sysAttachmentService = sysAttachmentService;
    }

    public void setExpecterLogService(
            ILbpmExpecterLogService expecterLogService) {
        this.expecterLogService = expecterLogService;
    }

    /**
     * Counting is delegated to the process DAO, so the base DAO configured for this service must
     * implement ILbpmProcessDao.
     */
    @Override
    public Integer getCount(HQLInfo hqlInfo) throws Exception {
        return ((ILbpmProcessDao) getBaseDao()).getCount(hqlInfo);
    }

    /**
     * Stores the @-handler list for the current user on a workitem, with the same processId,
     * handler, current-task and lock checks as addWorkitemData. A non-empty list creates or
     * updates the user's row. An empty list deletes the rows of that workitem instead.
     */
    private void addNoticeHandlerData(ISysLbpmMainFormAdapter lbpmForm,
            HttpServletRequest request) {
        String processId = request.getParameter("processId");
        boolean allowLogOper = UserOperHelper.allowLogOper("saveDraft",
                null);
        if (StringUtil.isNull(processId)) {
            if (logger.isDebugEnabled()) {
                logger.debug("未指定流程实例标识");
            }
            if (allowLogOper) {
                UserOperHelper.logMessage("未指定流程实例标识");
            }

            return;
        }
        ProcessInstanceInfo processInstanceInfo = processExecuteService
                .load(processId);
        if (!processInstanceInfo.isHandler()) {
            if (logger.isDebugEnabled()) {
                logger.debug("非当前处理人不能执行暂存@处理人操作。processId="
                        + processId);
            }
            if (allowLogOper) {
                UserOperHelper.logMessage("非当前处理人不能执行暂存@处理人操作。");
            }

            return;
        }
        String noticeHandlers = request.getParameter("noticeHandlers");
        String taskId = request.getParameter("taskId");
        // A missing taskId ends the call silently, before the current-workitem check and without a
        // log message.
        if (StringUtil.isNull(taskId)) {
            return;
        }
        if (!isCurrentWorkitem(processInstanceInfo, taskId)) {
            if (logger.isDebugEnabled()) {
                logger.debug("任务不属于当前流程。processId=" + processId
                        + ";workitemId=" + taskId);
            }
            if (allowLogOper) {
                UserOperHelper.logMessage("任务不属于当前流程。workitemId="
                        + taskId);
            }

            return;
        }
        // Non-empty noticeHandlers follow the draft-note pattern: one row per workitem and user, a
        // new row takes auditNoteFdId as its id when given, and writes are skipped while the
        // workitem is locked.
        if (StringUtil.isNotNull(noticeHandlers)) {
            Map<String, String> params = new HashMap<String, String>(2);
            params.put("workitemId", taskId);
            params.put("userId", UserUtil.getUser().getFdId());
            LbpmNoticeHandlers lbpmNoticeHandlers = (LbpmNoticeHandlers) accessManager
                    .findFirst("LbpmNoticeHandlers.findByWorkitemIdAndUserId",
                            params);
            // A new row uses the same key as the draft note when auditNoteFdId is given, so both
            // records of one draft share that id.
            if (lbpmNoticeHandlers == null) {
                lbpmNoticeHandlers = new LbpmNoticeHandlers();
                String auditNoteFdId = request.getParameter("auditNoteFdId");
                if (StringUtil.isNotNull(auditNoteFdId)) {
                    lbpmNoticeHandlers.setFdId(auditNoteFdId);
                }
                LbpmWorkitem lbpmWorkitem = accessManager
                        .get(LbpmWorkitem.class, taskId, true);
                if (lbpmWorkitem == null) {
                    throw new OperationCheckFailureExcepiton("任务已经被处理或者已经被取消");
                }
                if (ExecutionLocker.getInstance().isLocked(lbpmWorkitem)) {
                    if (logger.isWarnEnabled()) {
                        logger.warn("当前任务正在执行。workitemId="
                                + lbpmWorkitem.getFdId());
                    }
                    if (allowLogOper) {
                        UserOperHelper.logMessage("当前任务正在执行。workitemId="
                                + lbpmWorkitem.getFdId());
                    }

                    return;
                }
                lbpmNoticeHandlers.setFdProcessId(processId);
                lbpmNoticeHandlers.setFdWorkitem(lbpmWorkitem);
                lbpmNoticeHandlers.setFdUser(UserUtil.getUser());
                lbpmNoticeHandlers.setFdData(noticeHandlers);
                if (allowLogOper) {
                    UserOperContentHelper.putAdd(lbpmNoticeHandlers);
                }
                accessManager.save(lbpmNoticeHandlers);
            } else {
                // The lock check uses the workitem linked to the stored row.
                if (ExecutionLocker.getInstance().isLocked(lbpmNoticeHandlers.getFdWorkitem())) {
                    if (logger.isWarnEnabled()) {
                        logger.warn("当前任务正在执行。workitemId="
                                + lbpmNoticeHandlers.getFdWorkitem().getFdId());
                    }
                    if (allowLogOper) {
                        UserOperHelper.logMessage("当前任务正在执行。workitemId="
                                + lbpmNoticeHandlers.getFdWorkitem().getFdId());
                    }

                    return;
                }
                if (allowLogOper) {
                    UserOperContentHelper.putUpdate(lbpmNoticeHandlers).putSimple(
                            "fdData", lbpmNoticeHandlers.getFdData(),
                            noticeHandlers);
                }
                lbpmNoticeHandlers.setFdData(noticeHandlers);
                accessManager.update(lbpmNoticeHandlers);
            }
        } else {
            // An empty list clears the stored handlers. The delete query is given only the
            // workitem id, not the user, and it runs without the lock check.
            Map<String, String> params = new HashMap<String, String>(2);
            params.put("workitemId", taskId);
            accessManager.execute("LbpmNoticeHandlers.deleteByWorkitemId", params);
        }
    }

    /**
     * Reports whether taskId equals the id of one of the process's current workitems; a null list
     * counts as no match.
     */
    private boolean isCurrentWorkitem(ProcessInstanceInfo info, String taskId) {
        List<WorkitemInstance> workitems = info.getCurrentWorkitems();
        if (workitems != null) {
            for (WorkitemInstance wi : workitems) {
                if (taskId.equals(wi.getFdId())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the current user's stored @-handler text for the request's task. It gives null when
     * processId is missing, the user is not a current handler, taskId is empty, or no row exists.
     * Unlike the save path, the task is not checked against the current workitems.
     */
    @Override
    public String getNoticeHandlers(ISysLbpmMainFormAdapter lbpmForm,
            HttpServletRequest request) {
        String processId = request.getParameter("processId");
        boolean allowLogOper = UserOperHelper.allowLogOper("saveDraft",
                null);
        if (StringUtil.isNull(processId)) {
            if (logger.isDebugEnabled()) {
                logger.debug("未指定流程实例标识");
            }
            if (allowLogOper) {
                UserOperHelper.logMessage("未指定流程实例标识");
            }

            return null;
        }
        ProcessInstanceInfo processInstanceInfo = processExecuteService
                .load(processId);
        if (!processInstanceInfo.isHandler()) {
            if (logger.isDebugEnabled()) {
                logger.debug("非当前处理人不能执行获取@处理人操作。processId="
                        + processId);
            }
            if (allowLogOper) {
                UserOperHelper.logMessage("非当前处理人不能执行获取@处理人操作。");
            }

            return null;
        }
        String taskId = request.getParameter("taskId");
        if (StringUtil.isNotNull(taskId)) {
            Map<String, String> params = new HashMap<String, String>(2);
            params.put("workitemId", taskId);
            params.put("userId", UserUtil.getUser().getFdId());
            LbpmNoticeHandlers lbpmNoticeHandlers = (LbpmNoticeHandlers) accessManager
                    .findFirst("LbpmNoticeHandlers.findByWorkitemIdAndUserId",
                            params);
            if (lbpmNoticeHandlers != null) {
                return lbpmNoticeHandlers.getFdData();
            }
        }
        return null;
    }

    /**
     * Builds a display string of the ";"-separated org ids in handlerRoleInfoIds, joined with ";".
     * Elements of org type 4 that have a parent get "(parent)" appended, using the parent's
     * department level names or, when those are empty, the parent's name. For example, ids for a
     * person "Ann" and a type-4 element "Lead" under "Sales" give "Ann;Lead(Sales)". No ids give
     * "".
     */
    @Override
    public String getHandlerRoleInfoNamesByOrgConfig(
            RequestContext requestContext) {
        String handlerRoleInfoIds = requestContext
                .getParameter("handlerRoleInfoIds");
        String handlerRoleInfoNames = "";
        if (StringUtil.isNotNull(handlerRoleInfoIds)) {
            // The names come back in the order findByPrimaryKeys returns them, which may differ
            // from the id order.
            String[] handlerRoleInfoIdArr = handlerRoleInfoIds.split(";");
            List<SysOrgElement> handlerRoleInfos = orgParseService
                    .findByPrimaryKeys(handlerRoleInfoIdArr);
            for (SysOrgElement handlerRoleInfo : handlerRoleInfos) {
                if ((handlerRoleInfo.getFdOrgType().intValue() != 4)
                        || (handlerRoleInfo.getFdParent() == null)) {
                    handlerRoleInfoNames = handlerRoleInfoNames
                            + handlerRoleInfo.getFdName() + ";";
                } else {
                    String deptLevelNames = handlerRoleInfo.getFdParent().getDeptLevelNames();
                    if (StringUtil.isNotNull(deptLevelNames)) {
                        handlerRoleInfoNames = handlerRoleInfoNames
                                + handlerRoleInfo.getFdName() + "("
                                + deptLevelNames + ");";
                    } else {
                        handlerRoleInfoNames = handlerRoleInfoNames
                                + handlerRoleInfo.getFdName() + "("
                                + handlerRoleInfo.getFdParent().getFdName()
                                + ");";
                    }
                }
            }
        }
        // Removes the trailing ";" that each name adds. Every non-empty result ends with ";", so
        // this check only skips the empty string.
        if (handlerRoleInfoNames.length() > 1) {
            handlerRoleInfoNames = handlerRoleInfoNames.substring(0,
                    handlerRoleInfoNames.length() - 1);
        }
        return handlerRoleInfoNames;
    }

    /**
     * Tells whether exactly two ","-separated ids name one org type 8 element and one org type 4
     * element that share a parent. Both having the same parent id counts, and so does both having
     * no parent. Note that the separator here is ",", while getHandlerRoleInfoNamesByOrgConfig
     * splits on ";".
     */
    @Override
    public boolean getHandlerRoleInfoIsSameParent(
            RequestContext requestContext) {
        boolean result = false;
        String handlerRoleInfoIds = requestContext.getParameter("handlerRoleInfoIds");
        if (StringUtil.isNotNull(handlerRoleInfoIds)) {
            String[] handlerRoleInfoIdArr = handlerRoleInfoIds.split(",");
            // Any count other than two returns false. Both found elements are read by index, so
            // the lookup must return two elements.
            if (handlerRoleInfoIdArr.length == 2) {
                List<SysOrgElement> handlerRoleInfos = orgParseService
                        .findByPrimaryKeys(handlerRoleInfoIdArr);
                SysOrgElement handler = handlerRoleInfos.get(0);
                SysOrgElement handler1 = handlerRoleInfos.get(1);
                // The pair must be one type 8 and one type 4, in either order; two elements of the
                // same type give false.
                if (((handler.getFdOrgType().intValue() == 8)
                        && (handler1.getFdOrgType().intValue() == 4))
                        || ((handler1.getFdOrgType().intValue() == 8)
                                && (handler.getFdOrgType().intValue() == 4))) {
                    if ((handler.getFdParent() != null)
                            && (handler1.getFdParent() != null)
                            && (handler.getFdParent().getFdId()
                                    .equals(handler1.getFdParent().getFdId()))) {
                        result = true;
                    } else {
                        // When exactly one of the two has a parent, or the parent ids differ, the
                        // result stays false.
                        if ((handler.getFdParent() == null)
                            && (handler1.getFdParent() == null)) {
                            result = true;
                        }
                    }
                }
            }
        }

        return result;
    }
}
