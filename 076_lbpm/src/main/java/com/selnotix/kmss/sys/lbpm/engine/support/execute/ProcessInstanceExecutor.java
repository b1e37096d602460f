/*
 * Runs workflow operations against a process instance that is looked up by the model id in the
 * execute parameters. `execute` has the virtual machine prepare the operation and then queues an
 * event record, unless the operation says it cannot start. `systemExecute` copies the supplied
 * instance parameters onto the process and queues the event with no preparation step. `doExecute`
 * runs the operation on the virtual machine at once, then refreshes the process's subject, status
 * and last-handle time from its main document and saves it. Each queued event carries process and
 * root process ids, task, activity type, resolved parameters, current user and creation time.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.execute;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.lbpm.engine.integrate.mainmodel.ExternalModel;
import com.selnotix.kmss.sys.lbpm.engine.manager.ExecutionParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmQueue;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecuteParameters;
import com.selnotix.kmss.sys.lbpm.engine.support.execute.queue.IProcessQueueService;
import com.selnotix.kmss.sys.lbpm.pvm.service.VirtualMachineService;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;

public class ProcessInstanceExecutor {

	private final VirtualMachineService virtualMachineService;

	private final AccessManager accessManager;

	private final IProcessQueueService processQueueService;

	public ProcessInstanceExecutor(
			VirtualMachineService virtualMachineService,
            AccessManager accessManager,
            IProcessQueueService processQueueService) {
		this.virtualMachineService = virtualMachineService;
		this.accessManager = accessManager;
		this.processQueueService = processQueueService;
    }

    /**
     * Two-phase path: preparation happens now and the real work is only recorded as a queue event.
     * An external model, when given, reaches the preparation through the temp parameters under the
     * key "externalModel".
     */
    public void execute(OperationParameters operParameters,
            ExecuteParameters exeParameters, ExternalModel external) {
        LbpmProcess process = this.accessManager.get(LbpmProcess.class,
                exeParameters.getModelId());
        ExecutionParameters exeParams = new ExecutionParameters(exeParameters,
                process, this.accessManager);
        if (external != null) {
            exeParams.putTempParameters("externalModel", external);
        }
        executePrepare(operParameters, exeParams);
        // Only the exact string "false" stops queueing; null or any other value lets the event be
        // saved.
        if ("false".equals(operParameters.getCanStartProcess())) {
            return;
        }
        saveToEventQueue(operParameters, external, exeParameters, process);
    }

    /**
     * Skips the preparation step and passes no external model to the queue record. A null
     * parameter map simply sets no instance parameters.
     */
    public void systemExecute(OperationParameters operParameters,
            ExecuteParameters exeParameters) {
        LbpmProcess process = this.accessManager.get(LbpmProcess.class,
                exeParameters.getModelId());
        ProcessParameters processParameters = new ProcessParameters(
                this.accessManager, process);

        Map<String, String> pParams = exeParameters.getProcessParameters();
        if (pParams != null) {
            for (Iterator<Map.Entry<String, String>> iters = pParams.entrySet()
                    .iterator(); iters.hasNext();) {
                Map.Entry<String, String> entry = iters.next();
                processParameters.setInstanceParamValue(process, entry.getKey(),
                        entry.getValue());
            }
		}
		saveToEventQueue(operParameters, null, exeParameters, process);
	}

	private void executePrepare(OperationParameters operParameters,
			ExecutionParameters exeParameters) {
		virtualMachineService.prepareStatement(operParameters, exeParameters);
	}

	private void saveToEventQueue(OperationParameters operParameters,
            ExternalModel external, ExecuteParameters exeParameters,
            LbpmProcess process) {
        Date now = new Date();
        LbpmQueue lbpmEvent = new LbpmQueue();
        lbpmEvent.setFdProcessId(process.getFdId());

        // The root id is the text between the first character and the next "x" at or after index
        // 1. For example, "x123x456x" gives index 4 and substring(1, 4) = "123". Without a
        // hierarchy id, the process is treated as its own root.
        String fdHierarchyId = process.getFdHierarchyId();
        if (StringUtil.isNotNull(fdHierarchyId)) {
            int index = fdHierarchyId.indexOf("x", 1);
            String rootId = fdHierarchyId.substring(1, index);
            lbpmEvent.setFdRootProcessId(rootId);
        } else {
            lbpmEvent.setFdRootProcessId(process.getFdId());
        }
        lbpmEvent.setFdTaskId(operParameters.getFdTaskId());
        lbpmEvent.setFdActivityType(operParameters.getFdActivityType());
        // The queue service's resolver turns the operation parameters and the external model into
        // the stored parameter value.
        lbpmEvent.setFdParameter(processQueueService.getParamResolver()
                .getParameter(operParameters, external));
        lbpmEvent.setFdUserId(UserUtil.getKMSSUser().getUserId());
        // Stored as epoch milliseconds, not as a Date.
        lbpmEvent.setFdCreateTime(now.getTime());
        processQueueService.add(lbpmEvent);
    }

    public void doExecute(OperationParameters operParameters,
            ExecuteParameters exeParameters, ExternalModel external) {
        LbpmProcess process = this.accessManager.get(LbpmProcess.class,
                exeParameters.getModelId());
        ExecutionParameters exeParams = new ExecutionParameters(exeParameters,
                process, this.accessManager);
        if (external != null) {
            exeParams.putTempParameters("externalModel", external);
        }
        // The operation carries the instance id into the virtual machine call.
        operParameters.setFdProcessInstanceId(process.getFdId());
        this.virtualMachineService.execute(operParameters, exeParams);
        lastHandle(process);
    }

    /**
     * Any failure while loading the main document or reading its properties is printed and
     * ignored. The last-handle time is still stamped and the process is still saved in that case.
     */
    private void lastHandle(LbpmProcess process) {
        IBaseDao dao = (IBaseDao) SpringBeanUtil.getBean("KmssBaseDao");
        try {
            IBaseModel baseModel = dao.findByPrimaryKey(
                    process.getFdModelId(), process.getFdModelName(), true);
            String docSubject = getDocSubject(baseModel);
            if (docSubject != null) {
                process.setDocSubject(docSubject);
            }
            // The status is read only when the bean exposes a readable docStatus property, and a
            // null value leaves the stored status unchanged.
            if (PropertyUtils.isReadable(baseModel, "docStatus")) {
                String docStatus = (String) PropertyUtils
                        .getSimpleProperty(baseModel, "docStatus");
                if (docStatus != null) {
                    process.setDocStatus(docStatus);
                }
            }
        } catch (Exception e) {
            // 忽略此异常
            e.printStackTrace();
        }
        process.setFdLastHandleTime(new Date());
        this.accessManager.save(process);
    }

    /**
     * Fallback order: the IDocSubjectModel subject, then the data-dictionary display property,
     * then docSubject, then fdName, then null. A failed display-property read falls through to the
     * next step. Only an exception on docSubject moves on to fdName, so a present but null
     * docSubject returns null.
     */
    private String getDocSubject(IBaseModel mainModel) {
        if (mainModel instanceof IDocSubjectModel) {
            return ((IDocSubjectModel) mainModel).getDocSubject();
        }
        String className = ModelUtil.getModelClassName(mainModel);
        SysDictModel sysDictModel = SysDataDict.getInstance().getModel(
                className);
        if (sysDictModel != null) {
            String displayProperty = sysDictModel.getDisplayProperty();
            if (StringUtil.isNotNull(displayProperty)) {
                try {
                    return (String) PropertyUtils
                            .getSimpleProperty(mainModel, displayProperty);
                } catch (Exception e) {
                    // 忽略
                }
            }
        }
        try {
            return (String) PropertyUtils.getSimpleProperty(mainModel,
                    "docSubject");
        } catch (Exception e) {
            // 忽略
            try {
                return (String) PropertyUtils.getSimpleProperty(mainModel,
                        "fdName");
            } catch (Exception e1) {
                // 忽略
                return null;
            }
        }
    }

}
