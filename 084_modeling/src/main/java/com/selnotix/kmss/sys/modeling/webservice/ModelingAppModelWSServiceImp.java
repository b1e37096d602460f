/*
 * Exposes REST endpoints that create and update records of low-code application models for an
 * outside caller, running each write as a chosen organization user. Each endpoint first writes an
 * interface-log entry, then checks the parameters against the app model and its flows, then
 * switches identity through the background auth service and does the real work inside a Runner.
 * Inside the Runner, the form JSON becomes a RequestContext, the main-record service adds or
 * updates the record, and the attachments are validated and saved. On each exit it handles, the
 * same log object is updated: status 1 with no message on success, or status 2 with the error
 * text.
 */
package com.selnotix.kmss.sys.modeling.webservice;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.WorkitemInstance;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysDictLoader;
import com.selnotix.kmss.sys.metadata.interfaces.ISysMetadataParser;
import com.selnotix.kmss.sys.metadata.service.ISysMetadataService;
import com.selnotix.kmss.sys.modeling.auth.service.ISysModelingAuthRoleService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.monitor.model.SysModelingInterfaceLog;
import com.selnotix.kmss.sys.modeling.base.monitor.service.ISysModelingInterfaceLogService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingLbpmUtil;
import com.selnotix.kmss.sys.modeling.main.forms.ModelingAppModelMainForm;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.webservice2.forms.AttachmentForm;
import com.selnotix.kmss.sys.webservice2.interfaces.ISysWsAttService;
import com.selnotix.kmss.sys.webservice2.interfaces.ISysWsOrgService;
import com.selnotix.kmss.sys.webservice2.util.SysWsUtil;
import com.selnotix.kmss.sys.workflow.interfaces.ISysWfMainForm;
import com.selnotix.kmss.sys.workflow.webservice.DefaultStartParameter;
import com.selnotix.kmss.sys.workflow.webservice.WorkFlowParameterInitializer;
import com.selnotix.kmss.sys.xform.interfaces.XFormUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.ExceptionUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.Runner;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.web.annotation.RestApi;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * Every handler here accepts POST only under this path and answers with a plain string body. That
 * body is the record id on success or an error text otherwise, so callers must inspect the text
 * rather than an HTTP status.
 */
@Controller
@RequestMapping(value = "/api/sys-modeling/appModelRestService", method = RequestMethod.POST)
@RestApi(docUrl = "/sys/modeling/service/rest/modelingAppModelRestServiceHelp.jsp", name = "modelingAppModelRestService", resourceKey = "sys-modeling-base:appModelRestService.title")
public class ModelingAppModelWSServiceImp implements IModelingAppModelWSService {

    private static final Logger logger = LoggerFactory.getLogger(ModelingAppModelWSServiceImp.class);

    /**
     * Loads the data dictionary for a model instance whose extend file path points at an app
     * model's form; used only by getSysDictModel.
     */
    private ISysDictLoader sysDictLoader;

    public void setSysDictLoader(ISysDictLoader sysDictLoader) {
        this.sysDictLoader = sysDictLoader;
    }

    /**
     * Looks up app model definitions, both to check the model and flow ids and to fill the model
     * and application fields of the log.
     */
    private IModelingAppModelService modelingAppModelService;

    public void setModelingAppModelService(IModelingAppModelService modelingAppModelService) {
        this.modelingAppModelService = modelingAppModelService;
    }

    /**
     * Handles form initialisation, add, update and model-to-form conversion for the main records
     * written by these endpoints.
     */
    private IModelingAppModelMainService modelingAppModelMainService;

    public void setModelingAppModelMainService(IModelingAppModelMainService modelingAppModelMainService) {
        this.modelingAppModelMainService = modelingAppModelMainService;
    }

    /**
     * Resolves the docCreator parameter into an organization element; a null result is answered
     * with a "not exist" error.
     */
    private ISysWsOrgService sysWsOrgService;

    public void setSysWsOrgService(ISysWsOrgService sysWsOrgService) {
        this.sysWsOrgService = sysWsOrgService;
    }

    /**
     * Runs a Runner under the identity of the given org id and returns the Runner's result, which
     * both endpoints cast to String.
     */
    private IBackgroundAuthService backgroundAuthService;

    public void setBackgroundAuthService(IBackgroundAuthService
                                                 backgroundAuthService) {
        this.backgroundAuthService = backgroundAuthService;
    }

    private ISysMetadataService sysMetadataService;

    public void setSysMetadataService(ISysMetadataService sysMetadataService) {
        this.sysMetadataService = sysMetadataService;
    }

    /**
     * Covers attachment size validation, saving, querying and deleting for the records written
     * here.
     */
    private ISysWsAttService sysWsAttService;
    public void setSysWsAttService(ISysWsAttService sysWsAttService) {
        this.sysWsAttService = sysWsAttService;
    }

    /**
     * Persists the interface log; it is only called from inside
     * TransactionUtils.doInNewTransaction blocks.
     */
    private ISysModelingInterfaceLogService modelingInterfaceLogService;

    public void setModelingInterfaceLogService(ISysModelingInterfaceLogService modelingInterfaceLogService) {
        this.modelingInterfaceLogService = modelingInterfaceLogService;
    }

    /**
     * Converts the resolved creator element into a person so it can be stored as the log's
     * creator.
     */
    private ISysOrgCoreService sysOrgCoreService;

    public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
        this.sysOrgCoreService = sysOrgCoreService;
    }

    /**
     * Creates one record of the given app model through the given flow, running as docCreator, and
     * returns the new record id or an error text. The checks run in this order: creator exists,
     * parameters are valid, the switched user is not anonymous, and the user holds the create
     * role.
     */
    @Override
    @ResponseBody
    @RequestMapping("addModel")
    public String addModel(@ModelAttribute ModelingAppModelParameterAddForm webParamForm) throws Exception {
        // The creator serves as both the identity the work later runs as and the creator stored on
        // the log.
        SysOrgElement creator = sysWsOrgService.findSysOrgElement(webParamForm.getDocCreator());

        final SysModelingInterfaceLog sysModelingInterfaceLog = addSysModelingInterfaceLog(ResourceUtil.getString("sys-modeling-base:appModelRestService.addModel"));

        if (creator == null) {
            updateInterfaceLog(sysModelingInterfaceLog, "error:user is not exist", 2);
            return "error:user is not exist";
        }

        // If the element is not a person, for example a post or department, the cast throws. That
        // error is only logged, and the request goes on with no creator set on the log.
        try {
            SysOrgPerson person = (SysOrgPerson) sysOrgCoreService.format(creator);
            sysModelingInterfaceLog.setDocCreator(person);
        } catch (Exception e) {
            logger.error("addModel 转换用户失败", e);
        }

        // Runs under the caller's own identity, before the switch, so model and flow existence is
        // checked without the creator's rights.
        String checkStr = checkAddParam(webParamForm);
        if (StringUtil.isNotNull(checkStr)) {
            updateInterfaceLog(sysModelingInterfaceLog, checkStr, 2);
            return checkStr;
        }

        // webParamForm is handed to switchUserById as the Runner's parameter, which is why the
        // Runner reads it back through its parameter argument.
        return (String) backgroundAuthService.switchUserById(creator.getFdId(),
                new Runner() {
                    @Override
                    public Object run(Object parameter) throws Exception {

                        // Guards against the switch leaving the thread with no real user, for
                        // example when the org id maps to no login.
                        if (UserUtil.getKMSSUser().isAnonymous()) {
                            updateInterfaceLog(sysModelingInterfaceLog, "error:do not allow anonymous login", 2);
                            return "error:do not allow anonymous login";
                        }

                        ISysModelingAuthRoleService sysModelingAuthRoleService = (ISysModelingAuthRoleService) SpringBeanUtil.getBean("sysModelingAuthRoleService");
                        List<String> authList = sysModelingAuthRoleService.getRoleAliasesByOrgIds(UserUtil.getKMSSUser().getRawUserAuthInfo().getAuthOrgIds());

                        // A non-admin needs the alias built from the model id. Model id "m1", for
                        // example, requires "ROLE_SYS_MODELING_CREATE_m1" among the aliases of the
                        // user's auth org ids.
                        if (!UserUtil.getKMSSUser().isAdmin() && !authList.contains("ROLE_SYS_MODELING_CREATE_" + webParamForm.getFdModelId())) {
                            updateInterfaceLog(sysModelingInterfaceLog, "error:param is no auth to add", 2);
                            return "error:param is no auth to add";
                        }

                        ModelingAppModelParameterAddForm webForm = (ModelingAppModelParameterAddForm) parameter;
                        String modelName = ModelingAppModelMain.class.getName();

                        // checkAddParam has already found this model, but the null check still
                        // keeps the log fill from failing if the lookup comes back empty.
                        ModelingAppModel modelingAppModel = (ModelingAppModel) modelingAppModelService
                                .findByPrimaryKey(webForm.getFdModelId());

                        if (modelingAppModel != null) {
                            sysModelingInterfaceLog.setFdAppModelId(modelingAppModel.getFdId());
                            sysModelingInterfaceLog.setFdAppModelName(modelingAppModel.getFdName());
                            sysModelingInterfaceLog.setFdAppId(modelingAppModel.getFdApplication().getFdId());
                            sysModelingInterfaceLog.setFdAppName(modelingAppModel.getFdApplication().getFdAppName());
                        }

                        // The dictionary is built from the app model's own form file, so the JSON
                        // values in getAddContext are typed by that form's fields.
                        SysDictModel dict = getSysDictModel(modelingAppModel, modelName);

                        RequestContext requestContext = getAddContext(webForm, dict);

                        if (logger.isDebugEnabled()) {
                            logger.debug("开始文档...");
                        }

                        String modelId = null;
                        try {
                            // Sizes are validated before add, so an oversized attachment aborts
                            // before any record exists. The save comes after add because it needs
                            // the new record id.
                            ModelingAppModelMainForm targetForm = (ModelingAppModelMainForm) modelingAppModelMainService
                                    .initFormSetting(null, requestContext);
                            List<AttachmentForm> attForms = webForm.getAttachmentForms();
                            sysWsAttService.validateAttSize(attForms);
                            modelId = modelingAppModelMainService.add(targetForm, requestContext);
                            sysWsAttService.save(attForms, modelId, modelName);
                            if (logger.isDebugEnabled()) {
                                logger.debug("新建文档结束！");
                            }

                        } catch (Exception e) {
                            // The log update has its own try so that a failure to log cannot hide
                            // the original error. That error is then rethrown unchecked so it
                            // leaves the Runner and the switch.
                            try {
                                updateInterfaceLog(sysModelingInterfaceLog, ExceptionUtil.getExceptionString(e), 2);
                            } catch (Exception ex) {
                                logger.error("更新接口日志失败addModel", ex);
                            }
                            throw new RuntimeException(e);
                        }
                        updateInterfaceLog(sysModelingInterfaceLog, null, 1);
                        return modelId;
                    }
                }, webParamForm);

    }

    /**
     * Updates an existing record and pushes its workflow forward, running as the handler of the
     * first pending workitem rather than as docCreator. docCreator only has to exist and be
     * recorded on the log.
     */
    @Override
    @ResponseBody
    @RequestMapping("updateModel")
    public String updateModel(@ModelAttribute ModelingAppModelParameterForm webParamForm) throws Exception {

        SysOrgElement creator = sysWsOrgService.findSysOrgElement(webParamForm.getDocCreator());

        final SysModelingInterfaceLog sysModelingInterfaceLog = addSysModelingInterfaceLog(ResourceUtil.getString("sys-modeling-base:appModelRestService.updateModel"));

        if (creator == null) {
            updateInterfaceLog(sysModelingInterfaceLog, "error:DocCreator is not exist", 2);
            return "error:DocCreator is not exist";
        }
        try {
            SysOrgPerson person = (SysOrgPerson) sysOrgCoreService.format(creator);
            sysModelingInterfaceLog.setDocCreator(person);
        } catch (Exception e) {
            logger.error("updateModel 转换用户失败", e);
        }

        String checkStr = checkUpdateParam(webParamForm);
        if (StringUtil.isNotNull(checkStr)) {
            updateInterfaceLog(sysModelingInterfaceLog, checkStr, 2);
            return checkStr;
        }
        // A throwaway main model carrying only the id is enough for ModelingLbpmUtil to find the
        // record's process.
        ModelingAppModelMain lbpmModelMain = new ModelingAppModelMain();
        lbpmModelMain.setFdId(webParamForm.getFdId());
        LbpmProcess process = ModelingLbpmUtil.getProcess(lbpmModelMain);
        // Loaded outside the switch because the Runner captures it both for the log fields and for
        // the editor-role check.
        ModelingAppModelMain modelingMainModel = (ModelingAppModelMain) modelingAppModelMainService.findByPrimaryKey(webParamForm.getFdId(), null, true);
        if (modelingMainModel != null) {
            sysModelingInterfaceLog.setFdAppModelId(modelingMainModel.getFdModel().getFdId());
            sysModelingInterfaceLog.setFdAppModelName(modelingMainModel.getFdModel().getFdName());
            sysModelingInterfaceLog.setFdAppId(modelingMainModel.getFdModel().getFdApplication().getFdId());
            sysModelingInterfaceLog.setFdAppName(modelingMainModel.getFdModel().getFdApplication().getFdAppName());
        }
        // A process whose status is "30" is refused with the "flow is end" message before any
        // identity switch.
        if ("30".equals(process.getDocStatus())) {
            updateInterfaceLog(sysModelingInterfaceLog, "sys-lbpm-engine:error flow is end", 2);
            return "sys-lbpm-engine:error flow is end";
        }
        SysOrgElement element = getElement(process);
        // A null abandon flag counts as not abandoned; only an explicit true rejects the handler.
        if (element == null || (element.getFdIsAbandon() != null && element.getFdIsAbandon())) {
            updateInterfaceLog(sysModelingInterfaceLog, "flowUser is not exist", 2);
            return "flowUser is not exist";
        }
        // The update runs as the workitem's expecter, so the role check, the drafter id and the
        // workflow action all belong to that handler.
        return (String) backgroundAuthService.switchUserById(element.getFdId(),
                new Runner() {
                    @Override
                    public Object run(Object parameter) throws Exception {
                        if (UserUtil.getKMSSUser().isAnonymous()) {
                            updateInterfaceLog(sysModelingInterfaceLog, "error:do not allow anonymous login", 2);
                            return "error:do not allow anonymous login";
                        }
                        ISysMetadataParser sysMetadataParser = (ISysMetadataParser) SpringBeanUtil
                                .getBean("sysMetadataParser");
                        ModelingAppModelParameterForm webForm = (ModelingAppModelParameterForm) parameter;

                        ISysModelingAuthRoleService sysModelingAuthRoleService = (ISysModelingAuthRoleService) SpringBeanUtil.getBean("sysModelingAuthRoleService");
                        List<String> authList = sysModelingAuthRoleService.getRoleAliasesByOrgIds(UserUtil.getKMSSUser().getRawUserAuthInfo().getAuthOrgIds());

                        // Non-admins need "ROLE_SYS_MODELING_EDITOR_" plus the record's app model
                        // id; if the record was not found, a non-admin is always refused.
                        if (!UserUtil.getKMSSUser().isAdmin() && (modelingMainModel == null || !authList.contains("ROLE_SYS_MODELING_EDITOR_" + modelingMainModel.getFdModel().getFdId()))) {
                            updateInterfaceLog(sysModelingInterfaceLog, "error:param element user is no auth to update", 2);
                            return "error:param element user is no auth to update";
                        }

                        // The record is reloaded here under the switched user; this copy is the
                        // one converted and updated below.
                        ModelingAppModelMain mainModel = (ModelingAppModelMain) modelingAppModelMainService
                                .findByPrimaryKey(webForm.getFdId());

                        if (mainModel != null) {
                            sysModelingInterfaceLog.setFdAppModelId(mainModel.getFdModel().getFdId());
                            sysModelingInterfaceLog.setFdAppModelName(mainModel.getFdModel().getFdName());
                            sysModelingInterfaceLog.setFdAppId(mainModel.getFdModel().getFdApplication().getFdId());
                            sysModelingInterfaceLog.setFdAppName(mainModel.getFdModel().getFdApplication().getFdAppName());
                        }
                        String modelName = ModelingAppModelMain.class.getName();
                        // The dictionary comes from the stored record itself, not from the
                        // fdModelId the caller sent.
                        SysDictModel dict = sysMetadataParser.getDictModel(mainModel);
                        // getContext normalises webForm's docStatus in place. Because
                        // getStartParameter runs afterwards, the workflow sees the normalised
                        // value.
                        RequestContext requestContext = getContext(webForm, dict);
                        sysMetadataService.readModelSetting(mainModel, requestContext);

                        DefaultStartParameter flowParam = getStartParameter(webForm);

                        if (logger.isDebugEnabled()) {
                            logger.debug("开始更新文档...");
                        }
                        try {
                            // The existing record is converted into a fresh form that carries its
                            // id; this form is the one updated and given the workflow parameters.
                            ModelingAppModelMainForm targetForm = new ModelingAppModelMainForm();
                            targetForm.setFdId(webForm.getFdId());
                            IExtendForm form = modelingAppModelMainService.convertModelToForm(targetForm, mainModel,
                                    requestContext);

                            // A second form is initialised from the incoming values in the
                            // context, only to compare its detail tables with the stored ones.
                            ModelingAppModelMainForm requestForm = (ModelingAppModelMainForm) modelingAppModelMainService.initFormSetting(null, requestContext);
                            Map<String, Object> requestMap = null;
                            Map<String, Object> requestOldMap = null;

                            if (requestForm != null && form != null) {
                                requestMap = requestForm.getExtendDataFormInfo().getFormData();
                                requestOldMap = ((ModelingAppModelMainForm) form).getExtendDataFormInfo().getFormData();
                            }
                            // For each incoming key whose dictionary property has business type
                            // "detailsTable", the stored rows are cut to the incoming count. With
                            // 5 stored rows and 3 incoming, the stored list becomes its first 3
                            // rows. With 2 stored and 3 incoming, or with either list empty,
                            // nothing changes.
                            Map<String, SysDictCommonProperty> propertyMap = dict.getPropertyMap();
                            if (requestMap != null && requestOldMap != null) {
                                for (String key : requestMap.keySet()) {
                                    SysDictCommonProperty sysDictCommonProperty = propertyMap.get(key);
                                    if (sysDictCommonProperty != null) {
                                        if (sysDictCommonProperty.getBusinessType() != null) {
                                            if ("detailsTable".equals(sysDictCommonProperty.getBusinessType())) {
                                                List oldList = (List) requestOldMap.get(key);
                                                List newList = (List) requestMap.get(key);
                                                List tempList = null;
                                                if (CollectionUtils.isNotEmpty(oldList) && CollectionUtils.isNotEmpty(newList) && oldList.size() >= newList.size()) {
                                                    tempList = oldList.subList(0, newList.size());
                                                }
                                                if (CollectionUtils.isNotEmpty(tempList)) {
                                                    requestOldMap.put(key, tempList);
                                                }
                                            }
                                        }
                                    }

                                }
                            }
                            // The flow parameters (status, drafter, audit node, next node,
                            // handlers) are applied to the form before update, so the update call
                            // carries the workflow step too.
                            WorkFlowParameterInitializer.initialize((ISysWfMainForm) form, flowParam);
                            List<AttachmentForm> attForms = webForm.getAttachmentForms();
                            // Attachment sizes are checked before update so that an oversized file
                            // aborts before the record changes.
                            sysWsAttService.validateAttSize(attForms);

                            modelingAppModelMainService.update(form, requestContext);

                            // Collecting keys into a set means two new attachments with the same
                            // fdKey lead to only one lookup and delete pass for that key.
                            Set<String> fdKeySet = new HashSet<>();
                            if (!CollectionUtils.isEmpty(attForms)) {
                                for (int i = 0; i < attForms.size(); i++) {
                                    AttachmentForm attachmentForm = attForms.get(i);
                                    fdKeySet.add(attachmentForm.getFdKey());
                                }
                            }
                            // 删除与新附件同 fdKey 的旧附件
                            if (CollectionUtils.isNotEmpty(fdKeySet)) {
                                // For each key, the record's attachments already stored under it
                                // are found by model id and key, and deleted by id before the new
                                // ones are saved.
                                for (Iterator<String> iterator = fdKeySet.iterator(); iterator.hasNext(); ) {
                                    String fdkey = iterator.next();
                                    HQLInfo hqlInfo = new HQLInfo();
                                    hqlInfo.setModelName(SysAttMain.class.getName());
                                    String whereBlock = "fdModelId=:fdModelId and fdKey=:fdkey";

                                    hqlInfo.setWhereBlock(whereBlock);
                                    hqlInfo.setParameter("fdModelId", webForm.getFdId());
                                    hqlInfo.setParameter("fdkey", fdkey);
                                    List<SysAttMain> sysAttMains = sysWsAttService.findList(hqlInfo);
                                    if (CollectionUtils.isNotEmpty(sysAttMains)) {
                                        String[] ids = new String[sysAttMains.size()];
                                        for (int i = 0; i < sysAttMains.size(); i++) {
                                            ids[i] = sysAttMains.get(i).getFdId();
                                        }
                                        if (ids.length > 0) {
                                            sysWsAttService.deleteByIds(ids);
                                        }
                                    }
                                }
                            }
                            // Saving comes after the deletes, so attachments under the same key
                            // end up as exactly the ones sent in this call.
                            sysWsAttService.save(attForms, webForm.getFdId(), modelName);
                            if (logger.isDebugEnabled()) {
                                logger.debug("更新文档结束！");
                            }
                        } catch (Exception e) {
                            try {
                                updateInterfaceLog(sysModelingInterfaceLog, ExceptionUtil.getExceptionString(e), 2);
                            } catch (Exception ex) {
                                logger.error("更新接口日志失败updateModel", ex);
                            }
                            throw new RuntimeException(e);
                        }
                        updateInterfaceLog(sysModelingInterfaceLog, null, 1);
                        // The caller gets back the id it sent, not a newly generated one.
                        return webForm.getFdId();
                    }
                }, webParamForm);

    }


    /**
     * Builds the context used to initialise a new record's form. It sets the app model and flow
     * ids as parameters, and puts a map of initial field values under the INIT_MODELDATA_KEY
     * attribute.
     */
    private RequestContext getAddContext(ModelingAppModelParameterAddForm webForm, SysDictModel dict) throws Exception {

        RequestContext requestContext = new RequestContext();
        requestContext.setParameter("fdAppModelId", webForm.getFdModelId());
        requestContext.setParameter("fdAppFlowId", webForm.getFdFlowId());
        Map<String, Object> values = new HashMap<>();
        requestContext.setAttribute("INIT_MODELDATA_KEY", values);

        // Any status other than "10" becomes "20", so null, an empty string or "11" all turn into
        // "20". The change is written back into webForm.
        if (!"10".equals(webForm.getDocStatus())) {
            webForm.setDocStatus("20");
        }
        values.put("docStatus", webForm.getDocStatus());
        values.put("docSubject", webForm.getDocSubject());
        // When called inside the Runner, this is the switched-to user, not the account that made
        // the HTTP call.
        values.put("docCreator", UserUtil.getUser());
        String formJson = webForm.getFormValues();
        if (StringUtil.isNotNull(formJson)) {
            // json2map uses the dictionary to type each value, which is how some fields come back
            // as Date objects.
            Map<String, Object> formMap = SysWsUtil.json2map(formJson, dict);
            for (String key : formMap.keySet()) {
                Object value = formMap.get(key);
                // Date values are turned back into text of the form yyyy-MM-dd HH:mm:ss before
                // form initialisation, with a new formatter made for each value.
                if (value instanceof Date) {
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Object dateStr = df.format(value);
                    formMap.put(key, dateStr);
                }
            }
            // The form values are added after the fixed keys, so a docSubject or docStatus key in
            // the JSON overrides the values set just above.
            values.putAll(formMap);
            return requestContext;
        }
        return requestContext;
    }


    /**
     * Same steps as getAddContext, but reading the update form; the resulting context feeds both
     * readModelSetting and form initialisation in updateModel.
     */
    private RequestContext getContext(ModelingAppModelParameterForm webForm, SysDictModel dict)
            throws Exception {

        RequestContext requestContext = new RequestContext();
        requestContext.setParameter("fdAppModelId", webForm.getFdModelId());
        requestContext.setParameter("fdAppFlowId", webForm.getFdFlowId());
        Map<String, Object> values = new HashMap<>();
        requestContext.setAttribute("INIT_MODELDATA_KEY", values);

        // Writes "20" back into webForm for any status other than "10", which getStartParameter
        // later passes to the workflow.
        if (!"10".equals(webForm.getDocStatus())) {
            webForm.setDocStatus("20");
        }
        values.put("docStatus", webForm.getDocStatus());
        values.put("docSubject", webForm.getDocSubject());
        values.put("docCreator", UserUtil.getUser());
        String formJson = webForm.getFormValues();
        if (StringUtil.isNotNull(formJson)) {
            Map<String, Object> formMap = SysWsUtil.json2map(formJson, dict);
            for (String key : formMap.keySet()) {
                Object value = formMap.get(key);
                if (value instanceof Date) {
                    DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Object dateStr = df.format(value);
                    formMap.put(key, dateStr);
                }
            }
            values.putAll(formMap);
            return requestContext;
        }
        return requestContext;
    }

    /**
     * Returns null when the parameters are usable; otherwise it returns the first failing check's
     * error text. If a model has flows f1 and f2 and the request names f3, the result is
     * "error:flow not found".
     */
    private String checkAddParam(ModelingAppModelParameterAddForm webForm) throws Exception {
        if (!webForm.isLegalParameters()) {
            return "error:param is illegal";
        }
        ModelingAppModel modelingAppModel = (ModelingAppModel) modelingAppModelService.findByPrimaryKey(webForm.getFdModelId(), ModelingAppModel.class, true);
        if (modelingAppModel == null) {
            return "error:model is not exist";
        }
        List<ModelingAppFlow> list = modelingAppModel.getFdFlows();
        if (ArrayUtil.isEmpty(list)) {
            return "error:model no process defined";
        }
        for (ModelingAppFlow flow : list) {
            // Only a flow belonging to the requested app model passes; a valid flow id from
            // another model still fails.
            if (flow.getFdId().equals(webForm.getFdFlowId())) {
                return null;
            }
        }
        return "error:flow not found";
    }

    /**
     * Same checks as checkAddParam on the update form. It also rejects a requested docStatus of
     * "30", and does so before getContext would rewrite any other value to "20".
     */
    private String checkUpdateParam(ModelingAppModelParameterForm webForm) throws Exception {
        if (!webForm.isUpdateParameters()) {
            return "error:param is illegal";
        }
        if ("30".equals(webForm.getDocStatus())) {
            return "error:param docStatus is illegal";
        }
        ModelingAppModel modelingAppModel = (ModelingAppModel) modelingAppModelService.findByPrimaryKey(webForm.getFdModelId(), ModelingAppModel.class, true);
        if (modelingAppModel == null) {
            return "error:model is not exist";
        }
        List<ModelingAppFlow> list = modelingAppModel.getFdFlows();
        if (ArrayUtil.isEmpty(list)) {
            return "error:model no process defined";
        }
        for (ModelingAppFlow flow : list) {
            if (flow.getFdId().equals(webForm.getFdFlowId())) {
                return null;
            }
        }
        return "error:flow not found";
    }

    /**
     * Instantiates the main model class by reflection only to carry an extend file path that
     * points at the app model's form file. The dictionary loader then builds the field dictionary
     * from that path.
     */
    public SysDictModel getSysDictModel(ModelingAppModel modelingAppModel, String mainModelName) throws Exception {
        IExtendDataModel tm = (IExtendDataModel) ClassUtils.forName(mainModelName).newInstance();
        tm.setExtendFilePath(XFormUtil.getFileName(modelingAppModel, "modelingApp"));
        return sysDictLoader.loadDict(tm);
    }

    /**
     * The drafter is the current user, which inside updateModel's Runner is the workitem handler.
     * The other flow settings are read only when flowParam is non-empty.
     */
    private DefaultStartParameter getStartParameter(ModelingAppModelParameterForm webForm) {
        DefaultStartParameter param = new DefaultStartParameter();
        param.setDocStatus(webForm.getDocStatus());
        param.setDrafterId(UserUtil.getUser().getFdId());
        if (StringUtil.isNotNull(webForm.getFlowParam())) {
            setFlowParam(param, webForm);
        }
        return param;
    }

    /**
     * json格式
     * {
     * "auditNote":"123123",
     * "auditNode":"node1",
     * "futureNodeId":"node2",//指定下一待审环节
     * "changeNodeHandlers":[...]
     * }
     */
    private void setFlowParam(DefaultStartParameter param, ModelingAppModelParameterForm webForm) {
        // A JSON null object or an empty object leaves the defaults from getStartParameter
        // unchanged.
        JSONObject jsonObj = JSONObject.fromObject(webForm.getFlowParam());
        if (jsonObj.isNullObject() || jsonObj.isEmpty()) {
            return;
        }
        Object auditNode = jsonObj.get("auditNode");
        if (auditNode != null) {
            param.setAuditNode(auditNode.toString());
        } else {
            Object auditNote = jsonObj.get("auditNote");
            if (auditNote != null) {
                param.setAuditNode(auditNote.toString());
            }
        }
        // Given {"futureNodeId":"node2"}, only the next node is set, and the audit node and
        // handlers stay unset.
        Object futureNodeId = jsonObj.get("futureNodeId");
        if (futureNodeId != null) {
            param.setFutureNodeId(futureNodeId.toString());
        }
        // The handlers value is converted with JSONArray.fromObject and stored whole on the start
        // parameter; its entries are not checked here.
        Object handlers = jsonObj.get("changeNodeHandlers");
        if (handlers != null) {
            JSONArray jsonArr = JSONArray.fromObject(handlers);
            param.setChangeNodeHandlers(jsonArr);
        }
    }

    /**
     * Picks the user the update will run as: the expected handler of the process's first workitem.
     */
    private SysOrgElement getElement(LbpmProcess process) {
        WorkitemInstance workitem = (WorkitemInstance) process.getFdWorkitems().get(0);
        SysOrgElement element = workitem.getFdExpecter();
        // 岗位则取其第一个人员
        if (4 == element.getFdOrgType().intValue()) {
            element = (SysOrgElement) element.getFdPersons().get(0);
        }
        return element;
    }

    /**
     * Builds the log entry with only its name set and saves it through doInNewTransaction, keeping
     * the save apart from the request's own work. Save errors are only logged, and the object is
     * returned either way, so callers never receive null.
     */
    private SysModelingInterfaceLog addSysModelingInterfaceLog(String fdName) {
        final SysModelingInterfaceLog sysModelingInterfaceLog = new SysModelingInterfaceLog();
        sysModelingInterfaceLog.setFdName(fdName);
        try {
            TransactionUtils.doInNewTransaction(new TransactionUtils.TransactionAction() {
                @Override
                public void doAction() {
                    try {
                        modelingInterfaceLogService.add(sysModelingInterfaceLog);
                    } catch (Exception e) {
                        logger.error("新增接口日志失败:" + sysModelingInterfaceLog.getFdName(), e);

                    }
                }
            });
        } catch (Exception e) {
            logger.error("新增接口日志失败:" + sysModelingInterfaceLog.getFdName(), e);
        }
        return sysModelingInterfaceLog;
    }

    /**
     * Finishes a log entry with end time, end timespan in epoch milliseconds, message and status,
     * then saves it through doInNewTransaction. Errors are only logged, so a failed log write
     * never changes the endpoint's answer.
     */
    private void updateInterfaceLog(final SysModelingInterfaceLog sysModelingInterfaceLog, final String message, final Integer status) {
        // A null log is ignored, so callers can pass whatever addSysModelingInterfaceLog returned
        // without checking it.
        if (sysModelingInterfaceLog == null) {
            return;
        }
        try {
            TransactionUtils.doInNewTransaction(new TransactionUtils.TransactionAction() {
                @Override
                public void doAction() {
                    sysModelingInterfaceLog.setFdEndTime(new Date());
                    sysModelingInterfaceLog.setFdEndTimespan(System.currentTimeMillis());
                    sysModelingInterfaceLog.setFdMessage(message);
                    sysModelingInterfaceLog.setFdStatus(status);
                    try {
                        modelingInterfaceLogService.update(sysModelingInterfaceLog);
                    } catch (Exception e) {
                        logger.error("更新接口日志失败", e);
                    }
                }
            });
        } catch (Exception e) {
            logger.error("更新接口日志失败", e);
        }
    }
}
