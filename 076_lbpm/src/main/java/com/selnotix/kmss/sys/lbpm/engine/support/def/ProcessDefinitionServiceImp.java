/*
 * Resolves process definition info for instances, templates and stored definitions, deploys
 * template and per-instance definition changes, and keeps runtime node and handler rows in step
 * with the process lifecycle. Every lookup ends in a ProcessDefinitionLoader wrapped in
 * ProcessDefinitionInfoImp. For an instance, a definition held in TempDataAccess is tried first,
 * and ProcessDefinitionLoaderFactory is the fallback. Deployments go through DeploymentFactory,
 * and afterwards Spring events are published through the injected publisher. Personnel and handler
 * replacement is handed to worker classes. Both the AccessManager and the publisher arrive by
 * setter and must be set before any method that uses them runs.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def;

import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmRtNodeDefine;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmRtNodeHandlersDefine;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.TempDataAccess;
import com.selnotix.kmss.sys.lbpm.engine.service.Event_BeforeProcessDelete;
import com.selnotix.kmss.sys.lbpm.engine.service.Event_DeployNewDefinition;
import com.selnotix.kmss.sys.lbpm.engine.service.Event_ModifyProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.service.PersonnelReplaceParamenter;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionModifyParameter;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessDefinitionService;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.context.ApplicationEventPublisherAware;
import org.springframework.context.ApplicationListener;

public class ProcessDefinitionServiceImp implements ProcessDefinitionService, InternalProcessDefinitionService,ApplicationListener, ApplicationEventPublisherAware {
    /**
     * Injected by Spring because the class is ApplicationEventPublisherAware; it publishes
     * Event_ModifyProcessDefinition and Event_DeployNewDefinition.
     */
    private ApplicationEventPublisher applicationEventPublisher;

    /**
     * AccessManager实例
     */
    private AccessManager accessManager;

    public void setAccessManager(AccessManager accessManager) {
        this.accessManager = accessManager;
    }

    public void setApplicationEventPublisher(
            ApplicationEventPublisher applicationEventPublisher) {
        this.applicationEventPublisher = applicationEventPublisher;
    }

    /**
     * 根据流程实例id获取流程实例
     */
    private ProcessInstance getProcessInstance(String processId) {
        return getAccessManager().get(LbpmProcess.class, processId);
    }

    /**
     * Package-private; every persistence call here goes through it except
     * exportProcessInstanceData, which reads the field directly.
     */
    AccessManager getAccessManager() {
        return accessManager;
    }

    @Override
    public ProcessDefinitionInfo getDefinitionByInstance(
            ProcessInstance process) {
        LbpmProcess p = (LbpmProcess) process;
        // A definition cached in temp data is reused only if it carries its own loader; otherwise
        // a fresh loader is built from the persisted instance.
        ProcessDefinitionLoader loader = getLoaderFromProcessInstance(p);
        if (loader == null){
            loader = ProcessDefinitionLoaderFactory.newInstance(this, p);
        }

        return new ProcessDefinitionInfoImp(loader);
    }

    @Override
    public ProcessDefinitionInfo getDefinitionByInstanceId(String processId) {
        return getDefinitionByInstance(getProcessInstance(processId));
    }
    @Override
    public ProcessDefinitionInfo getLastDefinitionByModelTemplate(
            String fdTemplateId) {
        // 获取流程模板
        LbpmProcessDefinition processDefinition = (LbpmProcessDefinition) getAccessManager().findFirst("LbpmProcessDefinition.findLastDefinitionByTemplateId", fdTemplateId, Boolean.TRUE);
        // The first row of the named query, run with the template id and Boolean.TRUE, becomes the
        // template the loader is built on.
        ProcessDefinitionLoader loader = ProcessDefinitionLoaderFactory
                .newTemplate(this, processDefinition);
        return new ProcessDefinitionInfoImp(loader);
    }

    @Override
    public ProcessDefinitionInfo getLastDefinitionByDefinition(
            LbpmProcessDefinition processDefinition) {
        // Same loader path as the template-id lookup, but the caller supplies the definition
        // entity, so no query runs.
        ProcessDefinitionLoader loader = ProcessDefinitionLoaderFactory
                .newTemplate(this, processDefinition);
        return new ProcessDefinitionInfoImp(loader);
    }

    @Override
    public void replaceProcessDefinitionPersonnel(
            PersonnelReplaceParamenter parameter) {
        new TemplatePersonnelReplaceWorker(getAccessManager(), parameter)
                .run();
    }

    @Override
    public void updateDefinitionByInstance(ProcessInstance process,
            ProcessDefinitionModifyParameter parameter) {
        // 部署流程定义变更
        Deployment<Void> deployment = DeploymentFactory.newInstanceDeployment(
                this, (LbpmProcess) process, parameter);
        // The change is deployed before any cleanup, so a failing deploy leaves the temp data and
        // caches in place.
        deployment.deploy();

        // 清除临时数据
        if (!ProcessDefinitionModifyParameter.ProcessDefinitionModifyType.NULL
                .equals(parameter.getModifyType())){
                TempDataAccess.removeTempData((LbpmProcess) process);
                // Drops the per-request cached load under the key prefix plus process id, so later
                // reads in the same request do not see the pre-change definition.
                HttpServletRequest request = Plugin.currentRequest();
                if (request != null) {
                    request.removeAttribute("ProcessExecuteServiceImp.load."+process.getFdId());
                }
                // The event goes out only after both cached copies are gone.
                applicationEventPublisher.publishEvent(new Event_ModifyProcessDefinition(process,parameter));
            }
    }

    @Override
    public void updateDefinitionByInstanceId(String processId,
            ProcessDefinitionModifyParameter parameter) {
        updateDefinitionByInstance(getProcessInstance(processId), parameter);
    }

    @Override
    public void replaceProcessInstanceNodeHandlers(
            ProcessInstance processInstance, String nodeFactId,
            List<SysOrgElement> personnels) {
        new ProcessInstanceNodeHandlersReplaceWorker(getAccessManager(),
                (LbpmProcess) processInstance, nodeFactId, personnels).run();
    }

    /**
     * Swaps one handler for another with a single bulk statement, limited to this instance, this
     * node and the handlerIds attribute; the other handlers keep their rows.
     */
    public void relpaceProcessInstanceNodeHandler(
            ProcessInstance processInstance, String nodeFactId,
            SysOrgElement sourcePersonnel, SysOrgElement targetPersonnel) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("processInstanceId", processInstance.getFdId());
        params.put("nodeFactId", nodeFactId);
        params.put("attributeName", "handlerIds");
        params.put("sourceId", sourcePersonnel.getFdId());
        params.put("targetId", targetPersonnel.getFdId());

        getAccessManager().execute(
                "LbpmRtNodeHandlersDefine.relpaceProcessInstanceNodeHandler",
                params);
    }

    @Override
    public String deployNewDefinition(String templateId,
            String templateModelName, String fdKey, String definitionXml) {
        Deployment<String> deployment = DeploymentFactory
                .newTemplateDeployment(this, templateId, templateModelName,
                        fdKey, definitionXml);
        // The event is published only if deploy returns normally, and the new definition id is
        // returned after it.
        String definitionId = deployment.deploy();
        applicationEventPublisher.publishEvent(
				new Event_DeployNewDefinition(templateId, templateModelName,
						fdKey, definitionXml, this));
        return definitionId;
    }

    @Override
    public ProcessDefinitionInfo getDefinitionByDefinitionId(String fdId) {
        LbpmProcessDefinition processDefinition = findDefintionEntity(fdId);
        ProcessDefinitionLoader loader = ProcessDefinitionLoaderFactory
                .newTemplate(this, processDefinition);
        return new ProcessDefinitionInfoImp(loader);
    }

    @Override
    public LbpmProcessDefinition findDefintionEntity(String fdId) {
        return getAccessManager().get(LbpmProcessDefinition.class, fdId,
                true);
    }

    @Override
    public InternalProcessDefinitionInfo getDefinitionByDefinitionTemplateId(
            String defTemplateId) {
        // No lookup happens here; the info object is just built around the template id.
        return new InternalProcessDefinitionInfo(this, defTemplateId);
    }

    @Override
    public ProcessDefinitionInfo getProcessDefinitionInfo(
            ProcessDefinition processDefinition) {
        ProcessDefinitionLoader loader = getLoaderFromProcessDefinition(processDefinition);
        // Only definitions that implement ProcessDefinitionLoaderAware can be wrapped; anything
        // else, including null, ends in this exception.
        if (loader == null)
            throw new WorkflowRuntimeException("没有modelName无法加载构建定义!!!");
        return new ProcessDefinitionInfoImp(loader);
    }

    @Override
    public void onProcessStarted(ProcessInstance processInstance) {
        new CopyOrgElementsToInstanceWorker(getAccessManager(),
                (LbpmProcess) processInstance).run();
    }

    @Override
    public void onProcessEnded(ProcessInstance processInstance) {
        LbpmProcess process = (LbpmProcess)processInstance;
		// The detail XML is computed before any runtime rows are deleted, so it reflects the state
		// the process ended with.
		ProcessDefinitionInfo processDefinitionInfo = getDefinitionByInstance(processInstance);
        process.setFdDetail(processDefinitionInfo.getDetailDefinitionXml());
        // Load type 3 deletes handler rows and then node rows, and load type 1 deletes only
        // handler rows. Other types delete nothing, but every type is reset to 0 and persisted.
        if(process.getFdLoadType()==3){
            //删除节点定义详细数据
            getAccessManager().execute("LbpmRtNodeHandlersDefine.deleteAllByProcessId",process.getFdId());
            getAccessManager().execute("LbpmRtNodeDefine.deleteAllByProcessId",process.getFdId());
        }else if(process.getFdLoadType()==1){
            //删除处理人详细数据
            getAccessManager().execute("LbpmRtNodeHandlersDefine.deleteAllByProcessId",process.getFdId());
        }
        process.setFdLoadType(0);
        getAccessManager().update(process);
    }

    @Override
    public void deleteDefinitionByTemplateId(String templateId) {
        // Rows are deleted only when the count query finds 0 definitions for the template. Handler
        // rows go first, then node rows, then the definition rows.
        if (getAccessManager().findCount("LbpmProcessDefinition.countDefinitionByTemplateId",
                templateId) == 0) {
            getAccessManager().execute("LbpmNodeDefinitionHandler.deleteByDefinitionTemplateId",
                    templateId);
            getAccessManager().execute("LbpmNodeDefinition.deleteByDefinitionTemplateId",
                    templateId);
            getAccessManager().execute("LbpmProcessDefinition.deleteDefinitionByTemplateId",
                    templateId);
        }
    }

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
        // Null events and events whose source is not an LbpmProcess are ignored. Of the rest, only
        // Event_BeforeProcessDelete acts, removing handler rows and then node rows before the
        // process itself is deleted.
        if(event==null){
            return;
        }
        Object obj = event.getSource();
        if(!(obj instanceof LbpmProcess)){
            return;
        }

        if (event instanceof Event_BeforeProcessDelete){
            LbpmProcess process = (LbpmProcess)obj;
            getAccessManager().execute("LbpmRtNodeHandlersDefine.deleteAllByProcessId",process.getFdId());
            getAccessManager().execute("LbpmRtNodeDefine.deleteAllByProcessId",process.getFdId());
        }
	}

    @Override
    public List<Object> exportProcessInstanceData(String fdId) {
        List<Object> datas = new ArrayList<Object>();
        LbpmProcess process = accessManager.get(LbpmProcess.class, fdId);
        // Load type 0 adds nothing, so the list stays empty. Types 1 and 2 add handler rows only,
        // and type 3 adds handler rows followed by node rows; any other type also returns an empty
        // list.
        if(process.getFdLoadType()==0){
            process.getFdDetail();
            //在详细中有备份信息
        }else if(process.getFdLoadType()==1|| process.getFdLoadType()==2){
            List<LbpmRtNodeHandlersDefine> handers = accessManager.find("LbpmRtNodeHandlersDefine.findAllByProcessId",fdId);
            datas.addAll(handers);
        }else if(process.getFdLoadType()==3){
            List<LbpmRtNodeHandlersDefine> handers = accessManager.find("LbpmRtNodeHandlersDefine.findAllByProcessId",fdId);
            datas.addAll(handers);
            List<LbpmRtNodeDefine>  nodes= accessManager.find("LbpmRtNodeDefine.findDefinitionsByProcessId",fdId);
            datas.addAll(nodes);
        }
        return datas;
    }

    /**
     * Returns null when temp data has no definition or the definition has no loader, and
     * getDefinitionByInstance then builds one itself.
     */
    ProcessDefinitionLoader getLoaderFromProcessInstance(LbpmProcess process){
        ProcessDefinition pd = getDefinitionFromTempData(process);
        if (pd != null) {
            return getLoaderFromProcessDefinition(pd);
        }
        return null;
    }

    ProcessDefinition getDefinitionFromTempData(LbpmProcess process) {
        ProcessDefinition processDefintion = TempDataAccess
                .getDefinition(process);

        return processDefintion;
    }
    ProcessDefinitionLoader getLoaderFromProcessDefinition(ProcessDefinition processDefintion){
        // instanceof is false for null, so a missing definition also yields null.
        if (processDefintion instanceof ProcessDefinitionLoaderAware) {
            return ((ProcessDefinitionLoaderAware) processDefintion).getProcessDefinitionLoader();
        }
        return null;
    }
}
