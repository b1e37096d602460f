package com.selnotix.kmss.sys.lbpmservice.node.subprocess.event;

import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.exception.ExecuteRuntimeException;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.ExceptionNotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.ILbpmExceptionNotify;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.service.Event_ProcessException;
import com.selnotix.kmss.sys.lbpmservice.node.subprocess.StartSubProcessNode;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * Spring listener that adds parent-side recipients to a subprocess exception notice. All other
 * event types are ignored.
 */
public class SubProcessExceptionListener implements ApplicationListener {
	
	private final static Logger logger = LoggerFactory.getLogger(SubProcessExceptionListener.class);
	
	private ProcessServiceManager processServiceManager;
	
	public void setProcessServiceManager(
			ProcessServiceManager processServiceManager) {
		this.processServiceManager = processServiceManager;
	}
	
	@Override
	@SuppressWarnings("unchecked")
	public void onApplicationEvent( ApplicationEvent event ) {
		if( !(event instanceof Event_ProcessException))
			return;
		Event_ProcessException e = (Event_ProcessException) event;
		ExceptionNotifyContext exceptionNotifyContext = null;
		// The notice context comes from the event source, which must be an ILbpmExceptionNotify or
		// an ExecuteRuntimeException. Any other source, or a null context, ends handling.
		if(e.getSource() instanceof ILbpmExceptionNotify){
			exceptionNotifyContext = ((ILbpmExceptionNotify)e.getSource()).getExceptionNotifyContext();
		}else if(e.getSource() instanceof ExecuteRuntimeException){
			exceptionNotifyContext = ((ExecuteRuntimeException)e.getSource()).getExceptionNotifyContext();
		}
		if(exceptionNotifyContext == null){
			return;
		}
		LbpmBaseInfo lbpmBaseInfo = null;
		// If LbpmBaseInfo cannot be built, the error is logged and no recipients are added.
		try{
			lbpmBaseInfo = new LbpmBaseInfo();
		}catch(Exception ex){
			logger.error("获取 LbpmBaseInfo 信息时发生错误，无法执行获取相关通知人：", ex);
			return;
		}
		// The context's own target list is modified in place. Nothing is returned.
		setNotifyTargets((LbpmProcess)exceptionNotifyContext.getProcessInstance(),lbpmBaseInfo,exceptionNotifyContext.getNotifyTargets());
	}
	
	/**
	 * Both rules apply only to subprocesses, that is, when a parent exists. Each one needs a
	 * "true" setting in LbpmBaseInfo plus the matching flag on the starting node. A person already
	 * in the list is never added twice.
	 */
	private void setNotifyTargets(LbpmProcess process,LbpmBaseInfo lbpmBaseInfo,List<SysOrgElement> notifyTargets){
		StartSubProcessNode startSubProcessNode = null;
		//设置NOTIFY_TARGET_PRIVILEGER配置项的通知人
		if(("true".equals(lbpmBaseInfo.getNotifyTargetAuthor())) && process.getFdParent()!=null){
			LbpmProcess parent = process.getFdParent();
			ProcessDefinition parentDefinition = processServiceManager.getProcessInfoLoader().loadProcessDefinition(parent);
			//通过父流程定义获取启动子流程节点信息
 			startSubProcessNode = getStartSubProcessNode(parentDefinition,process);
			if(startSubProcessNode!=null && startSubProcessNode.isNotifyPrivilegerOnError()){
				for(SysOrgElement person : parentDefinition.getAdmins()){
					if(!notifyTargets.contains(person)){
						notifyTargets.add(person);
					}
				}
			}
		}
		
		//设置NOTIFY_TARGET_SUBMIT配置项的通知人
		if(("true".equals(lbpmBaseInfo.getNotifyTargetSubmit())) && process.getFdParent()!=null){
			LbpmProcess parent = process.getFdParent();
			// Reuses the node found by the first rule. The parent definition is loaded again only
			// if that rule did not run or found no node.
			if(startSubProcessNode == null){
				ProcessDefinition parentDefinition = processServiceManager.getProcessInfoLoader()
						.loadProcessDefinition(parent);
				startSubProcessNode = getStartSubProcessNode(parentDefinition,process);
			}
			if(startSubProcessNode!=null && startSubProcessNode.isNotifyDrafterOnError()){
				// The parent process's creator is notified, not the subprocess's creator.
				if(!notifyTargets.contains(parent.getFdCreator())){
					notifyTargets.add(parent.getFdCreator());
				}
			}
		}
	}

	/**
	 * 通过父流程节点id获取到启动子流程节点
	 * @param processDefinition
	 * @param process
	 * @return
	 */
	private StartSubProcessNode getStartSubProcessNode(
			ProcessDefinition processDefinition, LbpmProcess process) {
		// Returns null when the parent node id matches no activity or matches a node of another
		// type.
		NodeDefinition nodeDefinition = processDefinition.findActivity(process
				.getFdParentNodeId());
		if(nodeDefinition!=null && nodeDefinition instanceof StartSubProcessNode){
			return (StartSubProcessNode) nodeDefinition;
		}else{
			return null;
		}
	}

}
