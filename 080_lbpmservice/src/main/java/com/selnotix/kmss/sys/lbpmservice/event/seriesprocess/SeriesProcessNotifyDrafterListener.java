/*
 * Notifies the draft workitem's expected handler once per process instance that has a source id.
 * The event must come from a VirtualActivity and the document status must not be "11". The message
 * depends on seriesProcessIsSkipDraftNode: with "true" it is a submitted-by-system notice,
 * otherwise a request to submit. It builds a fresh instance of the process's model class carrying
 * only the model id, plus the subject from the main form for subject models. It then stores the
 * notify level, sends, and sets an instance flag named after this class.
 */
package com.selnotix.kmss.sys.lbpmservice.event.seriesprocess;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IDocStatusModel;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.IEventListener;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.pvm.builder.VirtualActivity;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessCoreService;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmTemplateUtil;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ClassUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 串行流程起草人节点通知提交消息
 */

public class SeriesProcessNotifyDrafterListener implements IEventListener {

	/**
	 * Used only to log a failure while reading or setting the document subject.
	 */
	private Logger logger = LoggerFactory.getLogger(SeriesProcessNotifyDrafterListener.class);
	
	/**
	 * Checks run in order: virtual activity, draft workitem type, document status, source id, then
	 * the once-only flag. A null main model passes the status check.
	 */
	private boolean isNeedSendNotify(EventExecutionContext execution, String parameter) {
		if (!(execution.getObservableElement() instanceof VirtualActivity)) {

			return false;

		}

		if (!"draftWorkitem".equals(execution.getWorkitem().getFdActivityType())) {
			return false;
		}

		IDocStatusModel docStatusModel = (IDocStatusModel) execution.getMainModel();
		if (docStatusModel != null && "11".equals(docStatusModel.getDocStatus())) {
			return false;
		}
		if (StringUtil.isNull(execution.getProcessInstance().getFdSourceId())) {
			return false;
		}
		
		if("true".equals(execution.getProcessParameters().getInstanceParamValue(execution.getProcessInstance(),"SeriesProcessNotifyDrafterListener"))) {//只添加一次
			return false;
		}

		return true;
	} 
	
	
	@Override
	public void handleEvent(EventExecutionContext execution, String parameter)
			throws Exception {

		if(!isNeedSendNotify( execution,  parameter)) {
			return;
		}
		
		List<SysOrgElement> notifyTargets = new ArrayList<SysOrgElement>();
        LbpmWorkitem workitem = execution.getWorkitem();
		// The only target is the workitem's expected handler.
		notifyTargets.add(workitem.getFdExpecter());
		NotifyContext notifyContext = null;
		
        // Instantiates the class named by the process's model name, which needs an accessible
        // no-arg constructor. If the result is not an ISysNotifyModel the handler returns without
        // setting the flag, so later events are checked again.
        Object model = ClassUtils.forName(execution.getProcessInstance().getFdModelName()).newInstance();
        if(!(model instanceof ISysNotifyModel)) {
			return;
		}
		ISysNotifyModel sysNotifyModel = (ISysNotifyModel) model;
		sysNotifyModel.setFdId(execution.getProcessInstance().getFdModelId());  
		
        try {
			if(sysNotifyModel instanceof IDocSubjectModel) {
			    // If the main form is missing from the temp parameters, this return leaves
			    // handleEvent entirely, with no notification and no flag.
			    IExtendForm mainForm = (IExtendForm)execution.getExecuteParameters().getTempParameters().get(ILbpmProcessCoreService.MAIN_FORM_KEY);
			    if(mainForm==null) {
					return;
				}
			    Object docSubject = LbpmTemplateUtil.getDocSubject(mainForm);
	        	PropertyUtils.setSimpleProperty(sysNotifyModel, "docSubject", docSubject);
			}
		} catch (Exception e) {
			// A failure to read or set the subject is only logged, and the notification still goes
			// out without a subject.
			logger.error("读取文档标题出错",e);
		} 
        
		String isSkipDraftNode = execution.getProcessParameters().getInstanceParamValue(execution.getProcessInstance(), "seriesProcessIsSkipDraftNode");
		
		if("true".equals(isSkipDraftNode)) {
			// Only the skip-draft message clears the task on the context.
			notifyContext = new NotifyContext(sysNotifyModel , notifyTargets , "sys-lbpmservice-event-seriesprocess:lbpmProcess.drafter.submitbysys.notify.seriesprocess",  execution.getNotifyType(), 2,workitem,execution.getNotifyLevel());
            notifyContext.setTask(null); 
		}else {
			notifyContext = new NotifyContext(sysNotifyModel , notifyTargets , "sys-lbpmservice-event-seriesprocess:lbpmProcess.drafter.needsubmit.notify.seriesprocess",  execution.getNotifyType(), 1,workitem,execution.getNotifyLevel());
		}
		
		//保存提醒级别到流程实例参数
		execution.getProcessParameters().setInstanceParamValue(execution.getProcessInstance(), "notifyLevel", execution.getNotifyLevel());
		// The notify level is saved before sending; if send throws, the flag below is never set.
		execution.getServiceManager().getNotifyService().send(notifyContext);
		
		// Setting the flag after a successful send makes isNeedSendNotify reject any later event
		// in this instance.
		execution.getProcessParameters().addInstanceParamValue(execution.getProcessInstance(),
				"SeriesProcessNotifyDrafterListener", "true");
		
	}

}
