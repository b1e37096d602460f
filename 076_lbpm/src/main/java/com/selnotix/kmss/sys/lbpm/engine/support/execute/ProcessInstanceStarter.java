/*
 * Creates and launches a workflow process instance for a main document, using the document id as
 * the instance id. start and restart both go to one private method, which builds and saves the
 * instance record, attaches the definition, notifies the definition service, wraps the inputs into
 * execution parameters and hands them to the virtual machine. restart differs only in that an
 * existing instance with the same id is deleted first instead of raising an error. The returned
 * object is the same instance that was saved and passed on to execution.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.execute;

import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.exception.ProcessHadStartedException;
import com.selnotix.kmss.sys.lbpm.engine.manager.ExecutionParameters;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.TempDataAccess;
import com.selnotix.kmss.sys.lbpm.engine.service.StartParameters;
import com.selnotix.kmss.sys.lbpm.engine.support.def.InternalProcessDefinitionService;
import com.selnotix.kmss.sys.lbpm.pvm.service.VirtualMachineService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.Assert;

/**
 * 流程实例启动服务
 */
public class ProcessInstanceStarter {

	private static final Logger logger = LoggerFactory.getLogger(ProcessInstanceStarter.class);
	
    private final VirtualMachineService virtualMachineService;

    private final AccessManager accessManager;

    private final InternalProcessDefinitionService processDefinitionService;
    
    private final InternalProcessExecuteService processExecuteService;

    public ProcessInstanceStarter(InternalProcessExecuteService processExecuteService, 
    		VirtualMachineService virtualMachineService, 
            AccessManager accessManager, 
            InternalProcessDefinitionService processDefinitionService) {
    	this.processExecuteService = processExecuteService;
        this.virtualMachineService = virtualMachineService;
        this.accessManager = accessManager;
        this.processDefinitionService = processDefinitionService;
    }

	/**
	 * Throws ProcessHadStartedException when an instance already exists for the document id.
	 */
	public LbpmProcess start(ProcessDefinition definition, StartParameters params) {
		return start(definition, params, false);
	}
	
	/**
	 * Any existing instance for the document id is deleted first, then a fresh one is started with
	 * the same id.
	 */
	public LbpmProcess restart(ProcessDefinition definition, StartParameters params) {
		return start(definition, params, true);
	}

    /**
     * The steps run in this order so that the saved instance already carries its definition when
     * the definition service and the virtual machine receive it.
     */
    private LbpmProcess start(ProcessDefinition definition, StartParameters params, boolean reload) {
    	// 1、检查参数
    	String id = params.getModelId();
    	// A null model id stops here with IllegalArgumentException from Spring's Assert, before
    	// any lookup or save.
    	Assert.notNull(id, "主文档ID不能为空");
    	 // 2、构建流程实例
        LbpmProcess process = buildInstance(definition, params, reload);
        // 3、挂接流程定义
        TempDataAccess.setDefinition(process, definition);
        // 5、通知流程定义服务流程开始
        processDefinitionService.onProcessStarted(process);
        // 6、构建执行参数
        ExecutionParameters exeParams = new ExecutionParameters(params, process, accessManager);
        // The same temp parameter map that supplied the parent links in buildInstance is handed to
        // execution; it may be null.
        exeParams.setTempParameters(params.getTempParameters());
        // 7、启动虚拟机执行流程
        virtualMachineService.start(definition, exeParams);
        
        return process;
    }

	/**
	 * 构建流程实例
	 */
	private LbpmProcess buildInstance(ProcessDefinition definition, StartParameters params, boolean reload) {
		// 检查是否已经启动
		LbpmProcess process = accessManager.get(LbpmProcess.class, params.getModelId(), true);
		// Because the lookup uses the model id as the instance id, a document has at most one
		// instance here; with reload false, an existing one aborts the start.
		if (process != null) {
			if(!reload) {
				throw new ProcessHadStartedException("ID为" + params.getModelId() + "的流程已经启动，不能重复启动");
			}
			if(logger.isDebugEnabled())
				logger.debug("ID为" + params.getModelId()  + "的流程已经启动，删除重新启动");
			// The old instance is removed by its fdId before a new object with that same id is
			// saved further down.
			processExecuteService.delete(process.getFdId());
		}
		process = new LbpmProcess();
		// 设置默认数据
		process.setFdId(params.getModelId());
		process.setFdModelName(params.getModelName());
		process.setFdModelId(params.getModelId());
		// Status, creation time, creator, load type and template come from fixed values or the
		// definition; identity starts as the creator and may be replaced by a parent identity
		// below.
		process.setFdStatus("10");
		process.setFdCreateTime(new Date());
		process.setFdCreator(UserUtil.getUser());
		process.setFdIdentity(process.getFdCreator());
		process.setFdTemplateId(definition.getId());
		process.setFdLoadType(2);
		process.setFdKey(params.getFdKey());
		process.setFdTemplateModelId(definition.getFdTemplateModelId());
		Map<String, Object> tempParameters = params.getTempParameters();
		// For a child process, the temp parameters carry the parent process and parent node ids;
		// missing keys leave those fields null, and values of the wrong type raise
		// ClassCastException.
		if (tempParameters != null) {
			process.setFdParent((LbpmProcess)tempParameters.get("fdParent"));
			process.setFdParentNodeFdId((String)tempParameters.get("fdParentNodeFdId"));
			process.setFdParentNodeId((String)tempParameters.get("fdParentNodeId"));
			Object identityObject = tempParameters.get("fdParentIdentity");
			if(identityObject!=null){
				process.setFdIdentity((SysOrgElement) identityObject);
			}
		}
		accessManager.save(process);
		// After saving, the child is added to the parent's children collection so that both sides
		// of the link agree.
		if (process.getFdParent() != null) {
			process.getFdParent().getFdChildren().add(process);
		}
		return process;
	}

}
