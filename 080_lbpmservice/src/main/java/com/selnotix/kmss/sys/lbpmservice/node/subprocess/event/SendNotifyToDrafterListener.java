package com.selnotix.kmss.sys.lbpmservice.node.subprocess.event;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IDocStatusModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.pvm.builder.VirtualActivity;
import com.selnotix.kmss.sys.lbpmservice.node.subprocess.StartSubProcessNode;
import com.selnotix.kmss.sys.lbpmservice.node.subprocess.configuration.StartNodeConfiguration;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessCoreService;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmTemplateUtil;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ClassUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 发送子流程草稿创建通知给子流程起草人
 * 
 *
 */
public class SendNotifyToDrafterListener implements IEventListener {

	private Logger logger = LoggerFactory
			.getLogger(SendNotifyToDrafterListener.class);

	/**
	 * 草稿节点并且非保存草稿的事件，并且子流程通知未发送
	 * 
	 * @param execution
	 * @param eventType
	 * @return
	 */
	private boolean isNeedSendNotify(EventExecutionContext execution,
			String eventType) {
		// Only events observed on a VirtualActivity are considered.
		if (!(execution.getObservableElement() instanceof VirtualActivity)) {
			return false;
		}
		// 不是起草节点
		if (!"draftWorkitem".equals(execution.getWorkitem().getFdActivityType())) {
			return false;
		}
        // A null main model skips the status check. A status of "11" suppresses the notice.
        IDocStatusModel model = (IDocStatusModel) execution.getMainModel();  
        if (model != null) { 
            if ("11".equals(model.getDocStatus())) { 
                return false;
            }
        }
		//父流程不存在
		if (execution.getProcessInstance().getFdParent() == null) {
			return false;
		}
		// 标识是否已经发送了通知给起草节点，这里指的是子流程是否已经执行到了起稿节点
		if ("true"
				.equals(execution
						.getProcessParameters()
						.getInstanceParamValue(
								execution.getProcessInstance(),
								"SendNotifyToDrafterListener"))) {
			return false;
		}
		
		return true;
	}

	/**
	 * Builds the draft notice for the subprocess drafter but does not send it. The notice is
	 * stored in the parent's temp data under "subProcessDraftNotify". The instance flag is set
	 * last, so later events for this instance skip it.
	 */
	@Override
	public void handleEvent(EventExecutionContext execution, String eventType)
			throws Exception {
		if (!this.isNeedSendNotify(execution, eventType)) {
			return;
		}
		// The only recipient is the expected handler of the draft workitem.
		List<SysOrgElement> notifyTargets = new ArrayList<SysOrgElement>();
		LbpmWorkitem workitem = execution.getWorkitem();
		notifyTargets.add(workitem.getFdExpecter());
		NotifyContext notifyContext = null;
		// A fresh instance of the document's model class carries only the id and subject for the
		// notice. Models not implementing ISysNotifyModel get no notice.
		Object model = ClassUtils.forName(
				execution.getProcessInstance().getFdModelName()).newInstance();
		if (!(model instanceof ISysNotifyModel)) {
			return;
		}
		ISysNotifyModel sysNotifyModel = (ISysNotifyModel) model;
		sysNotifyModel.setFdId(execution.getProcessInstance().getFdModelId());
		// With no main form in the temp parameters, the method returns and no notice is built. A
		// failure while reading the subject is only logged, and the notice goes out without it.
		try {
			if (sysNotifyModel instanceof IDocSubjectModel) {
				IExtendForm form = (IExtendForm) execution.getExecuteParameters()
						.getTempParameters().get(
								ILbpmProcessCoreService.MAIN_FORM_KEY);
				if (form == null) {
					return;
				}
				
				Object docSubject = LbpmTemplateUtil.getDocSubject(form);
				PropertyUtils.setSimpleProperty(sysNotifyModel,
						"docSubject", docSubject);
			}
		} catch (Exception e) {
			logger.error("读取文档标题出错",e);
		}
		
		LbpmProcess parent = execution.getProcessInstance().getFdParent();
		//获取父流程上的信息
		ProcessDefinition pd = execution.getServiceManager().getProcessInfoLoader().loadProcessDefinition(parent);
		// The subprocess's parent node id names the starting node in the parent definition. That
		// node's config picks the message.
		NodeDefinition nd = pd.findActivity(execution
				.getProcessInstance().getFdParentNodeId());
		StartNodeConfiguration nodeConfiguration = new StartNodeConfiguration(((StartSubProcessNode) nd).getConfigContent());
		// A skipped draft node gets the submitted-by-system message with 2 and no task. Otherwise
		// the needs-submit message is used with 1.
		if (nodeConfiguration.isSkipDraftNode()) {
			notifyContext = new NotifyContext(sysNotifyModel,
					notifyTargets,
					"sys-lbpmservice:lbpmProcess.drafter.submitbysys.notify.subprocess",
					execution.getNotifyType(),
					2, workitem,
					execution.getNotifyLevel());
			
			//跳过起草节点不需要发送待办了
			notifyContext.setTask(null);
		} else {
			notifyContext = new NotifyContext(sysNotifyModel,
					notifyTargets,
					"sys-lbpmservice:lbpmProcess.drafter.needsubmit.notify.subprocess",
					execution.getNotifyType(),
					1, workitem,
					execution.getNotifyLevel());
		}
		//设置notifyLevel
		execution.getProcessParameters().setInstanceParamValue(
				execution.getProcessInstance(),"notifyLevel",
				execution.getNotifyLevel());
		//设置到父流程临时数据中
		parent.getTempData().put("subProcessDraftNotify", notifyContext);
		//标识是否已经发送了通知给起草节点，这里指的是子流程是否已经执行到了起稿节点
		execution.getProcessParameters().addInstanceParamValue(
				execution.getProcessInstance(),
				"SendNotifyToDrafterListener", "true");
	}

}
