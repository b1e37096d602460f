/*
 * Suspends a running process at a robot node and schedules when it is woken. execute computes a
 * wake time either as now plus a configured countdown or from a date formula. It skips suspension
 * when that time is missing or no more than five seconds ahead; otherwise it tells the engine to
 * wait for a signal and registers a one-shot Quartz job. The job targets the bean
 * "robotNodeSuspendAndWakeService" with the method wake and carries the document and node ids.
 * wake then issues a system_wake operation if that node is still current.
 */
package com.selnotix.kmss.sys.lbpmservice.node.robotnode.support;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpm.engine.api.NodeInstanceHolder;
import com.selnotix.kmss.sys.lbpm.engine.api.ProcessHolder;
import com.selnotix.kmss.sys.lbpm.engine.formula.LbpmFunction;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.IRuleProvider;
import com.selnotix.kmss.sys.lbpm.engine.integrate.rules.RuleFact;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.service.ExecuteParameters;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpmservice.api.LbpmService;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzModelContext;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzModelContext;
import com.selnotix.kmss.sys.quartz.model.SysQuartzJob;
import com.selnotix.kmss.sys.quartz.service.ISysQuartzJobService;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.Calendar;
import java.util.Date;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 流程暂停和激活
 *
 */
public class RobotNodeSuspendAndWakeServiceImp extends AbstractRobotNodeServiceImp {
	private static final Logger logger = LoggerFactory
			.getLogger(RobotNodeSuspendAndWakeServiceImp.class);
	/**
	 * Injected through the setter and used only by addScheduler to store the job.
	 */
	private ISysQuartzJobService sysQuartzJobService;
	public void setSysQuartzJobService(ISysQuartzJobService sysQuartzJobService) {
		this.sysQuartzJobService = sysQuartzJobService;
	}
	@Override
	public void execute(TaskExecutionContext context) throws Exception {
		String cfgContent = getConfigContent(context);
		if(cfgContent == null)
			return;
		Calendar calendar = Calendar.getInstance();
		JSONObject json = JSONObject.fromObject(cfgContent);
		if(logger.isDebugEnabled()){
			logger.debug(new StringBuilder("RobotNodeSuspendAndWakeServiceImp cfg: ").append(json).toString());
		}
		String wakeType = (String)json.get("wakeType");
		if("countdown".equals(wakeType)){
			// Countdown values are stored as strings and parsed; a missing or non-numeric entry
			// makes parseInt throw, which ends execute before any suspension.
			int countdownDay = Integer.parseInt((String)json.get("countdownDay"));
			int countdownHour = Integer.parseInt((String)json.get("countdownHour"));
			int countdownMinute = Integer.parseInt((String)json.get("countdownMinute"));
			if(countdownDay == 0 && countdownHour == 0 && countdownMinute == 0){ //相隔时间为0
				return;
			}
			// Offsets are added to the current time one field at a time, e.g. 1 day, 2 hours and
			// 30 minutes from now, with Calendar carrying any overflow into the larger fields.
			calendar.add(Calendar.DATE, countdownDay);
			calendar.add(Calendar.HOUR_OF_DAY, countdownHour);
			calendar.add(Calendar.MINUTE, countdownMinute);
		}else if("certain".equals(wakeType)){
			String certainTimeIds = (String)json.get("certainTimeIds");
			if (certainTimeIds != null) {
				// Restores line breaks and double quotes that were stored as "&br;" and "&quot;"
				// before the text is evaluated as a formula.
				certainTimeIds = certainTimeIds.replaceAll("&br;", "\n").replaceAll("&quot;", "\"");
			}
			IRuleProvider ruleProvider = context.getServiceManager().getRuleService()
					.getRuleProvider(context.getExecuteParameters());
			ruleProvider.addRuleParser(LbpmFunction.class.getName());
			RuleFact fact = new RuleFact(context.getMainModel());
			fact.setScript(certainTimeIds);
			fact.setReturnType("Date");
			Date date = null;
			// A formula error or a null result skips suspension and lets the node continue instead
			// of failing the task.
			try {
				date = (Date)ruleProvider.executeRules(fact);
			} catch (Exception e) {
				logger.error("公式解析唤醒时间出错，自动跳过流程暂挂", e);
				return;
			}
			if(date == null){
				return;
			}
			calendar.setTime(date);	
		}else{
			// Any other wake type leaves the process running.
			return;
		}
		
		// 如果唤醒时间不晚于当前时间5秒后，将不会暂挂流程
		if(calendar.getTime().getTime()<=Calendar.getInstance().getTime().getTime() + 1000 * 5){
			if(logger.isDebugEnabled()){
				logger.debug("相隔时间太短，自动跳过暂挂");
			}
			return;
		}
		
		// Suspension is requested before the job is registered; both happen in this call, so an
		// exception from scheduling propagates out of execute.
		context.waitForSignal();//通知引擎暂停
		schedulerJob(context, calendar);//注册serverJob，唤醒任务
	}
	
	/**
	 * 向ServerJob注册任务，时间到了之后，将会调用wake方法
	 * @param context
	 * @param calendar
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	private void schedulerJob(TaskExecutionContext context, Calendar calendar) throws Exception {
		SysQuartzModelContext quartzContext = new SysQuartzModelContext();
		JSONObject parameter = new JSONObject();
		// modelId and nodeId are the only job data, and wake reads them back to find the process
		// and the node.
		parameter.put("modelId", context.getMainModel().getFdId());
		parameter.put("nodeId", context.getNodeInstance().getFdId());
		quartzContext.setQuartzSubject(ResourceUtil.getString("lbpmRobotNode.type.lbpm.suspendAndWake.quartzSubject", "sys-lbpmservice-node-robotnode"));// 调度主题
		quartzContext.setQuartzParameter(parameter.toString());// 调度数据
		// The scheduler invokes the job by these names, so they must name this class's wake method
		// and the bean that exposes it.
		quartzContext.setQuartzJobMethod("wake");// 调度任务方法
		quartzContext.setQuartzJobService("robotNodeSuspendAndWakeService");// 调度任务Service
		quartzContext.setQuartzKey("robotNodeWakeQuartz");// 唯一标识
		// The wake time is copied into a new Calendar before it is turned into a cron expression.
		Calendar calendarToWake = Calendar.getInstance();
		calendarToWake.setTime(calendar.getTime());
		quartzContext.setQuartzCronExpression(getCronExpression(calendarToWake));//唤醒时间
		addScheduler(quartzContext, context.getMainModel());
	}
	
	/**
	 * 唤醒方法，由serverJob调用
	 * @param context
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public void wake(SysQuartzJobContext context) throws Exception {
		// Reads the ids stored by schedulerJob; getString throws if either key is absent.
		JSONObject contentJson = JSONObject.fromObject(context.getParameter());
		String modelId = contentJson.getString("modelId");
		String nodeId = contentJson.getString("nodeId");
		LbpmService lbpmService = (LbpmService) SpringBeanUtil.getBean("lbpmService");
		ProcessHolder processHolder =lbpmService.load(modelId);
		NodeInstanceHolder nodeInstanceHolder = null;
		// The node must still be among the process's current nodes; if it is no longer current,
		// wake does nothing.
		for(NodeInstanceHolder node : processHolder.getCurrentNodeInfos()) {
			if(node.getNodeInstance().getFdId().equals(nodeId)) {
				nodeInstanceHolder = node;
			}
		}
		if(nodeInstanceHolder == null) {
			return;
		}
		JSONObject params = new JSONObject();
		params.put("actionKey", "system_wake");
		// The operation uses "system_wake" both as its operation type and as the actionKey in its
		// JSON parameters, and is addressed to this node instance by its activity type and id.
		OperationParameters operParameters = new OperationParameters(modelId, "system_wake", nodeInstanceHolder.getNodeInstance().getFdActivityType(),nodeInstanceHolder.getNodeInstance().getFdId(), params.toString());
		ExecuteParameters exeParameters = new ExecuteParameters(processHolder.getProcessInstance().getFdModelName(), modelId);
		ProcessExecuteService processExecuteService =(ProcessExecuteService) SpringBeanUtil.getBean("lbpmProcessExecuteService");
		processExecuteService.systemExecute(operParameters, exeParameters);
	}
	
	/**
	 * Builds a Quartz cron expression that fires at a single second: seconds, minutes, hours, day
	 * of month, month, "?" for day of week, then year. Calendar months are zero-based, hence the
	 * +1; e.g. 14:05:30 on day 9 with Calendar.MONTH 2 gives "30 5 14 9 3 ? " followed by the
	 * year. Milliseconds are dropped.
	 */
	private String getCronExpression(Calendar calendar) {
		StringBuffer sb = new StringBuffer();
		sb.append(calendar.get(Calendar.SECOND) + " ");
		sb.append(calendar.get(Calendar.MINUTE) + " ");
		sb.append(calendar.get(Calendar.HOUR_OF_DAY) + " ");
		sb.append(calendar.get(Calendar.DATE) + " ");
		sb.append(calendar.get(Calendar.MONTH) + 1 + " ");
		sb.append("? ");
		sb.append(calendar.get(Calendar.YEAR));
		return sb.toString();
	}
	
	public void addScheduler(ISysQuartzModelContext quartzContext,
			IBaseModel mainModel) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("安排相关的定时任务");
		}
		// No job is stored when the context reports itself as disabled.
		if (!quartzContext.getQuartzEnabled()) {
			if (logger.isDebugEnabled()) {
				logger.debug("定时任务Enabled为false，不安排定时任务");
			}
			return;
		}
		String cronExpression = quartzContext.getQuartzCronExpression();
		SysQuartzJob jobModel = new SysQuartzJob();
		jobModel.setFdCronExpression(cronExpression);
		jobModel.setFdEnabled(quartzContext.getQuartzEnabled());
		jobModel.setFdJobMethod(quartzContext.getQuartzJobMethod());
		jobModel.setFdJobService(quartzContext.getQuartzJobService());
		jobModel.setFdKey(quartzContext.getQuartzKey());
		jobModel.setFdModelId(mainModel.getFdId());
		jobModel.setFdModelName(ModelUtil.getModelClassName(mainModel));
		jobModel.setFdParameter(quartzContext.getQuartzParameter());
		jobModel.setFdRequired(quartzContext.getQuartzRequired());
		jobModel.setFdRunType(quartzContext.getQuartzRunType());
		jobModel.setFdSubject(quartzContext.getQuartzSubject());
		jobModel.setFdSyncKey(quartzContext.getQuartzSyncKey());
		String link = quartzContext.getQuartzLink();
		// Without an explicit link, the job links to the main document's URL.
		if (link == null) {
			link = ModelUtil.getModelUrl(mainModel);
		}
		jobModel.setFdLink(link);
		// The run server is read only through the concrete SysQuartzModelContext type, not through
		// the interface.
		if (quartzContext instanceof SysQuartzModelContext) {
			jobModel.setFdRunServer(
					((SysQuartzModelContext) quartzContext).getQuartzRunServer());
		}
		String fdSubject = jobModel.getFdSubject();
		// The subject is looked up as a resource key; when that yields nothing, the subject text
		// itself becomes the title.
		String fdTitle = ResourceUtil.getString(fdSubject);
		if(StringUtil.isNull(fdTitle)){
			fdTitle = fdSubject;
		}
		jobModel.setFdTitle(fdTitle);
		sysQuartzJobService.add(jobModel);
	}
}
