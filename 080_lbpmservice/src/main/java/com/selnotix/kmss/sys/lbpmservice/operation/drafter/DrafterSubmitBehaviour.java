/*
 * Runs the drafter's submit step of a workflow. Both prepareExecute and execute call
 * getExecuteResult, which reads the main document's status. A status starting with "2", or equal
 * to "11", completes the task and takes the default transition; any other status gives an empty
 * result and the task stays in edit mode. On prepare, a completed result posts the audit note and
 * grants read rights to admins, while an empty result stores the note as workitem data. On
 * execute, values from the parameter JSON are saved to instance and node parameters. On completion
 * they are also copied into temp parameters, a reminder job is scheduled and DrafterSubmitEvent is
 * fired.
 */
package com.selnotix.kmss.sys.lbpmservice.operation.drafter;

import com.selnotix.kmss.common.model.IDocStatusModel;
import com.selnotix.kmss.sys.lbpm.engine.exception.OperationCheckFailureExcepiton;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.ILbpmQuartzService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.quartz.LbpmQuartzContext;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.ExecuteResult;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationCheckerParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.operation.OperationParameters;
import com.selnotix.kmss.sys.lbpm.engine.manager.task.TaskExecutionContext;
import com.selnotix.kmss.sys.lbpm.engine.operation.AbstractManualOperationBehaviour;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitemData;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.springframework.util.Assert;

/*
 * 草稿人提交 DrafterSubmitBehaviour
 */
public class DrafterSubmitBehaviour extends AbstractManualOperationBehaviour {
	/**
	 * These keys are shared by the submitted JSON, the instance parameter table and
	 * DrafterSubmitData.transform, and hold the day, hour and minute parts of the reminder delay.
	 */
	private final String DAY_OF_NOTIFY_DRAFTER = "dayOfNotifyDrafter";//通知起草人的天数
	private final String HOUR_OF_NOTIFY_DRAFTER = "hourOfNotifyDrafter";
	private final String MINUTE_OF_NOTIFY_DRAFTER = "minuteOfNotifyDrafter";

	@Override
	protected ExecuteResult getExecuteResult(TaskExecutionContext context,
			OperationParameters parameters) {
		// Assert.notNull throws IllegalArgumentException with this message when the main model is
		// null, before its status is read.
		IDocStatusModel mainModel = (IDocStatusModel) context.getMainModel();
		Assert.notNull(mainModel, "主文档不能为空，可能主文档还没保存");
		// For example, status "20" or "11" completes the task and moves along the default
		// transition, while "10" or any other value returns EMPTYRESULT with no transition.
		if (mainModel.getDocStatus().startsWith("2")
				|| "11".equals(mainModel.getDocStatus())) {
			context.takeDefaultTransition();
			return ExecuteResult.COMPLETEDESULT;
		} else {
			return ExecuteResult.EMPTYRESULT;
		}
	}

	@Override
	public ExecuteResult prepareExecute(TaskExecutionContext context,
			OperationParameters parameters) throws Exception {
		ExecuteResult result = this.getExecuteResult(context, parameters);
		if (ExecuteResult.COMPLETEDESULT.equals(result)) { // 草稿人完成
			this.saveAuditNote(context, parameters);
			// 添加管理员查看权限
			this.addAdminReadRight(context);
		} else { // 需要编辑模式
			// When the task is not completed, the entered note is kept as LbpmWorkitemData for
			// this task and user instead of being posted.
			this.saveLbpmWorkitemData(context, parameters);
		}
		return result;
	}

	/**
	 * 起草人提交不做额外的数据检查
	 */
	@Override
	public void checkData(OperationCheckerParameters checkParam,
			OperationParameters operParam)
			throws OperationCheckFailureExcepiton {
	}

	@Override
	public ExecuteResult execute(TaskExecutionContext context,
								 OperationParameters parameters) throws Exception {
		ExecuteResult result = this.getExecuteResult(context, parameters);
		//保存草稿节点传过来的参数至流程实例参数表，以供后续条件选择和 宏读取
		JSONObject paramJson = parameters.getParameterJson();
		//1 保存顺序tab中选择的走向
		this.saveInstanceParameter(context, paramJson,
				"draftDecidedFactIds");
		//2.保存后续节点
		this.saveNodeParameter(context, paramJson,
				"futureNodeId");
		// This runs before the completion check, so the chosen identity is stored even when the
		// result is empty.
		this.saveDrafterIdentity(context, paramJson);
 		// Parameters and identity are saved on every submit; everything below runs only when the
 		// task completed.
 		if (!ExecuteResult.COMPLETEDESULT.equals(result)) {
			return result;
		}
		// A futureNodeId in the request wins; otherwise the value saved on the node instance by an
		// earlier submit is reused, and nothing is put when both are empty.
		if (paramJson.containsKey("futureNodeId")) {
			this.putStringParamIntoTemp(context, paramJson,
					"futureNodeId");
		} else {
			String futureNodeId = this.getNodeParameter(context,
					"futureNodeId");
			if (StringUtil.isNotNull(futureNodeId)) {
				context.getExecuteParameters().putTempParameters(
						"futureNodeId", futureNodeId);
			}
		}
		this.putStringParamIntoTemp(context, paramJson,
				"_futureNodeId");
		this.putNotifyOnFinishIntoTemp(context, paramJson);

		this.notifyDrafterQuartz(context, paramJson);
		this.putNotifyTypeIntoTemp(context, paramJson);
		// The event is fired only after all temp parameters above are in place.
		context.fire(new DrafterSubmitEvent(parameters));
		return result;
	}

	/**
	 * Admins of the process definition are joined with the branch admins of this instance and
	 * passed in one call; duplicates are not removed here.
	 */
	private void addAdminReadRight(TaskExecutionContext context)
			throws Exception {
		List<SysOrgElement> admins = new ArrayList<SysOrgElement>();
		admins.addAll(context.getProcessDefinition().getAdmins());
		admins.addAll(context.getServiceManager()
				.getProcessInfoLoader()
				.getBranchAdmin(context.getProcessInstance()));
		context.getServiceManager()
				.getMainModelPerstenceService()
				.addMainModelReadRight(context,admins);
	}

	@Override
	protected String getActionNameForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		return "{0}-{1}%%sys-lbpmservice-operation-drafter:lbpmProcess.processor.identity.draft;sys-lbpmservice-operation-drafter:lbpmOperations.fdOperType.draft.submit";
	}

	@Override
	protected String getActionInfoForOpinion(TaskExecutionContext context,
			OperationParameters parameters) {
		return "sys-lbpmservice-operation-drafter:lbpmOperations.fdOperType.draft.submit";
	}

	private void notifyDrafterQuartz(TaskExecutionContext context,
			JSONObject paramJson) {

		IDocStatusModel mainModel = (IDocStatusModel) context.getMainModel();
		if ("10".equals(mainModel.getDocStatus())) {
			return;// 文档状态为10时不设置提醒的定时任务
		}
		String day = getParamStringValue(paramJson, DAY_OF_NOTIFY_DRAFTER);
		String hour = getParamStringValue(paramJson, HOUR_OF_NOTIFY_DRAFTER);
		String minute = getParamStringValue(paramJson, MINUTE_OF_NOTIFY_DRAFTER);

		// Empty parts count as 0, and a non-numeric value makes Integer.parseInt throw
		// NumberFormatException.
		int dayInt = StringUtil.isNotNull(day) ? Integer.parseInt(day) : 0;
		int hourInt = StringUtil.isNotNull(hour) ? Integer.parseInt(hour) : 0;
		int minuteInt = StringUtil.isNotNull(minute) ? Integer.parseInt(minute)
				: 0;

		ILbpmQuartzService quartzService = context.getServiceManager()
				.getLbpmQuartzService();
		LbpmProcess process = context.getProcessInstance();
		String activityType = context.getNodeInstance().getFdActivityType();
		//判断修改设置后的值
		String oldDay = context.getProcessParameters()
				.getInstanceParamValue(process, DAY_OF_NOTIFY_DRAFTER);
		String oldHour = context.getProcessParameters()
				.getInstanceParamValue(process, HOUR_OF_NOTIFY_DRAFTER);
		String oldMinute = context.getProcessParameters()
				.getInstanceParamValue(process, MINUTE_OF_NOTIFY_DRAFTER);
		// Old values exist only once an earlier submit stored all three; if they match the new
		// ones (e.g. stored 1/0/30, submitted 1/0/30), the existing job is left untouched.
		if (StringUtil.isNotNull(oldDay) && StringUtil.isNotNull(oldHour)
				&& StringUtil.isNotNull(oldMinute)) {
			if (Integer.parseInt(oldDay) == dayInt
					&& Integer.parseInt(oldHour) == hourInt
					&& Integer.parseInt(oldMinute) == minuteInt) {
				return;// 重新编辑时没有修改定时任务的配置项：不需要再设置定时任务
			} else {
				// 值已经修改，先删除，在重新设置
				quartzService.deleteJob(process, "lbpmDayOfNotifyDrafterListener",
						activityType);
				this.saveInstanceParameter(context, DAY_OF_NOTIFY_DRAFTER,
						String.valueOf(dayInt));
				this.saveInstanceParameter(context, HOUR_OF_NOTIFY_DRAFTER,
						String.valueOf(hourInt));
				this.saveInstanceParameter(context, MINUTE_OF_NOTIFY_DRAFTER,
						String.valueOf(minuteInt));
			}
		}
		// Together with the branch above, changing the values to 0/0/0 deletes the old job and
		// schedules none.
		if (dayInt <= 0 && hourInt <= 0 && minuteInt <= 0) {
			return;// 没有设置定时任务
		}
		//保存参数配置项
		this.saveInstanceParameter(context, DAY_OF_NOTIFY_DRAFTER,
				String.valueOf(dayInt));
		this.saveInstanceParameter(context, HOUR_OF_NOTIFY_DRAFTER,
				String.valueOf(hourInt));
		this.saveInstanceParameter(context, MINUTE_OF_NOTIFY_DRAFTER,
				String.valueOf(minuteInt));

		LbpmQuartzContext quartzContext = new LbpmQuartzContext(
				ResourceUtil.getString("sys-lbpmservice:lbpm.quartz.dayOfNotifyDrafter"),//天数后通知起草人处理
				null, process);
		quartzContext.setListenerId("lbpmDayOfNotifyDrafterListener");
		quartzContext.setTaskType(activityType);
		// The fire time comes from getEndTimeForWorkingHours, starting now for the process
		// identity, which saveDrafterIdentity has already set in execute, offset by the day, hour
		// and minute parts.
		Date date = context.getServiceManager().getLbpmTimeCountService().getEndTimeForWorkingHours(process.getFdIdentity(),new Date(),dayInt,hourInt,minuteInt);
		quartzContext.setCronExpression(date);

		quartzService.scheduleJob(quartzContext);

	}

	/**
	 * A non-empty identityId replaces the process identity. If none is given and none was set
	 * before, the current user is used. Each change is persisted with AccessManager.update.
	 */
	private void saveDrafterIdentity(TaskExecutionContext context,
			JSONObject json) {

		LbpmProcess process = context.getProcessInstance();

		String fdIdentityId = this.getParamStringValue(json, "identityId");
		if (StringUtil.isNotNull(fdIdentityId)) {
			SysOrgElement fdIdentity = context
					.getServiceManager().getOrgResolverService()
					.getOrg(fdIdentityId);
			process.setFdIdentity(fdIdentity);
			context.getAccessManager().update(process);
		}
		if (process.getFdIdentity() == null) {
			process.setFdIdentity(UserUtil.getUser());
			context.getAccessManager().update(process);
		}
	}

	/**
	 * Only non-empty values are stored, but the raw value, possibly empty, is returned; execute
	 * ignores the return value.
	 */
	private String saveInstanceParameter(TaskExecutionContext context,
			JSONObject json, String key) {
		String value = getParamStringValue(json, key);
		if (StringUtil.isNotNull(value)) {
			this.saveInstanceParameter(context, key, value);
		}
		return value;
	}

	private void saveInstanceParameter(TaskExecutionContext context,
			String key, String value) {
		context.getProcessParameters().setInstanceParamValue(
				context.getProcessInstance(), key, value);
	}

	private String saveNodeParameter(TaskExecutionContext context,
			JSONObject json, String key) {
		String value = this.getParamStringValue(json, key);
		if (StringUtil.isNotNull(value)) {
			saveNodeParameter(context, key, value);
		}
		return value;
	}

	/**
	 * This reads from the node instance rather than the process instance, matching what
	 * saveNodeParameter writes.
	 */
	private String getNodeParameter(TaskExecutionContext context, String key) {
		return context.getProcessParameters().getInstanceParamValue(
				context.getNodeInstance(), key);
	}

	private void saveNodeParameter(TaskExecutionContext context, String key,
			String value) {
		context.getProcessParameters().setInstanceParamValue(
				context.getNodeInstance(), key, value);
	}

	/**
	 * There is one row per task and current user: it is created on first use, and later calls
	 * overwrite its data with the latest audit note, so repeated edits keep a single record.
	 */
	private void saveLbpmWorkitemData(TaskExecutionContext context,
			OperationParameters parameters) {
		AccessManager accessManager = context.getAccessManager();
		Map<String, String> params = new HashMap<String, String>(2);
		// These map keys must match the parameter names of the named query below.
		params.put("workitemId", context.getTask().getFdId());
		params.put("userId", UserUtil.getUser().getFdId());

		LbpmWorkitemData lbpmWorkitemData = (LbpmWorkitemData) accessManager
				.findFirst(
						"LbpmWorkitemData.findByWorkitemIdAndUserId",
						params);
		if (lbpmWorkitemData == null) {
			lbpmWorkitemData = new LbpmWorkitemData();
			lbpmWorkitemData.setFdProcessId(context.getProcessInstance()
					.getFdId());
			lbpmWorkitemData.setFdWorkitem((LbpmWorkitem) context.getTask());
			lbpmWorkitemData.setFdUser(UserUtil.getUser());
			lbpmWorkitemData.setFdData(this.getAuditNote(context,
					parameters.getParameterJson()));
			accessManager.save(lbpmWorkitemData);
		} else {
			lbpmWorkitemData.setFdData(this.getAuditNote(context,
					parameters.getParameterJson()));
			accessManager.update(lbpmWorkitemData);
		}
	}



}
