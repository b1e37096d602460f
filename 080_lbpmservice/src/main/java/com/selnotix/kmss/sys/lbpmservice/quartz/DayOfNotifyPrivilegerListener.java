/*
 * Schedules a timed job that, once a process has run past a configured span of working time,
 * notifies the process definition's admins. supports accepts only a ProcessDefinition source that
 * has admins and at least one positive day, hour or minute value. scheduleQuartzJob turns those
 * values into a due time and hands it to doScheduleQuartzJob. When the job fires, handleEvent
 * first checks the process and document status through checkStatus, and sends the notice only if
 * that passes.
 */
package com.selnotix.kmss.sys.lbpmservice.quartz;

import com.selnotix.kmss.common.model.IDocStatusModel;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.LbpmQuartzContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.event.EventExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.pvm.builder.ObservableElement;
import com.selnotix.kmss.sys.lbpmservice.node.draftnode.DraftNode;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程超期后，通知流程特权人
 */
public class DayOfNotifyPrivilegerListener extends AbstractQuartzListener
		implements
			HandlerQuartzListener {

	private static final Logger logger = LoggerFactory.getLogger(DayOfNotifyPrivilegerListener.class);
	@Override
	public void scheduleQuartzJob(EventExecutionContext execution) {
		// 获取流程定义中的超期通知时间
	   ProcessDefinition def = execution.getProcessDefinition();
	   // The due time is counted from the moment of scheduling by the working-hours service, keyed
	   // by the process instance's identity. For example, day 1, hour 0 and minute 30 ask for one
	   // working day and thirty minutes after now.
	   Date newdate = execution.getServiceManager()
		   		.getLbpmTimeCountService().getEndTimeForWorkingHours(
		   				execution.getProcessInstance().getFdIdentity(),
		   				 new Date(),
		   				 def.getDayOfNotifyPrivileger(),
		   				 def.getHourOfNotifyPrivileger(),
		   				 def.getMinuteOfNotifyPrivileger());  // 日期时间

		this.doScheduleQuartzJob(execution, newdate);
	}

	@Override
	protected LbpmQuartzContext createContext(EventExecutionContext execution) {
		// The job context carries the localized job title and the process instance; the second
		// argument is left null.
		return new LbpmQuartzContext(ResourceUtil
				.getString("sys-lbpmservice:lbpm.quartz.dayOfNotifyPrivileger"), null,
				execution.getProcessInstance());
	}

	@Override
	public boolean supports(ObservableElement eventSource,
			EventExecutionContext execution) {
		// Example: two admins and day 0, hour 0, minute 15 give true; any admins with all three
		// values at 0 give false, as does an empty admin list.
		if (eventSource instanceof ProcessDefinition) {
			ProcessDefinition fd = (ProcessDefinition) eventSource;
			// 需要是有后审权限人且配置超期通知
			return !fd.getAdmins().isEmpty()
					&& (fd.getDayOfNotifyPrivileger() > 0
							|| fd.getHourOfNotifyPrivileger() > 0
							|| fd.getMinuteOfNotifyPrivileger() > 0);
		}
		return false;
	}

	public void handleEvent(EventExecutionContext execution, String paramString)
			throws Exception {
                //判断流程是否停止，如果已经停止就不需要发送通知
                if(!checkStatus(execution)){
                    return;
                }
		// 发送通知
		String notifyType = new LbpmBaseInfo().getSystemNotifyType();
		// The notice goes to every admin of the definition, with the system notify type read from
		// LbpmBaseInfo. The admin person is set as the document creator.
		NotifyContext context = new NotifyContext(
			execution.getProcessDefinition().getAdmins(),
			"sys-lbpmservice:lbpmProcess.system.stop.notify.privileger",
			notifyType, 2, execution.getProcessInstance(),
			execution.getNotifyLevel());
		context.setMainModel(execution.getMainModel());
		// 设置通知的文档创建人，供待办通知使用
		context.setDocCreator(execution.getServiceManager().getOrgParseService().getAdminPerson());
		execution.getServiceManager().getNotifyService().send(context);
	}
        /**
         * Returns true only for an active process (status "20") whose document status is neither
         * null nor "10". Status "11" also fails if any node of the process maps to a DraftNode. A
         * null main model counts as a null status; a main model that does not implement
         * IDocStatusModel makes the cast throw.
         */
        private boolean checkStatus(EventExecutionContext execution){
            LbpmProcess process = execution.getProcessInstance();
            // 1、验证流程实例超期通知状态是否支持
            if(!"20".equals(process.getFdStatus())){
                logger.info("流程："+process.getFdId()+"没有激活，不进行发送通知");
                return false;
            }
            //2、验证文档状态是否支持
            IDocStatusModel mainModel = (IDocStatusModel) execution.getMainModel() ;
            String status = mainModel==null?null:mainModel.getDocStatus();
            // Example: status "30" returns true at once. Status "11" with no draft node among the
            // process nodes also returns true. Status "10" or null falls through to false.
            if(status!=null&&!"10".equals(status)){
                if("11".equals(status)){
                    ProcessDefinition def = execution.getProcessDefinition();
                    // 若当前流程包含草稿节点，不处理
                    List<LbpmNode> nodes = process.getFdNodes();
                    for (LbpmNode node : nodes) {
                        NodeDefinition nodeDef = def.findActivity(node.getFdActivityId());
                        if(nodeDef instanceof DraftNode){
                            return false;
                        }
                    }
                }
                return true;
            }
            return false;
        }
}
