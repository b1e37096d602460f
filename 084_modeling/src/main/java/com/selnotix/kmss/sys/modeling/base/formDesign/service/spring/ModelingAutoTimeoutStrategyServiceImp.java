package com.selnotix.kmss.sys.modeling.base.formDesign.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.org.ILbpmOrgParseService;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmNode;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessService;
import com.selnotix.kmss.sys.modeling.base.formDesign.form.ModelingAutoTimeoutStrategyForm;
import com.selnotix.kmss.sys.modeling.base.formDesign.handle.AutoTimeoutStrategyServiceHandle;
import com.selnotix.kmss.sys.modeling.base.formDesign.json.AutoTimeoutActionJson;
import com.selnotix.kmss.sys.modeling.base.formDesign.json.AutoTimeoutStrategyJson;
import com.selnotix.kmss.sys.modeling.base.formDesign.model.ModelingAutoTimeoutStrategy;
import com.selnotix.kmss.sys.modeling.base.formDesign.model.ModelingAutomaticFill;
import com.selnotix.kmss.sys.modeling.base.formDesign.model.ModelingAutomaticFillMapping;
import com.selnotix.kmss.sys.modeling.base.formDesign.service.IModelingAutoTimeoutStrategyService;
import com.selnotix.kmss.sys.modeling.base.formDesign.service.IModelingAutomaticFillMappingService;
import com.selnotix.kmss.sys.modeling.base.formDesign.service.IModelingAutomaticFillService;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.service.spring.ModelingOperLogExtendDataService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingLbpmUtil;
import com.selnotix.kmss.sys.modeling.base.util.SysModelingUtil;
import com.selnotix.kmss.sys.modeling.main.forms.ModelingAppModelMainForm;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplace;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzCoreService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzModelContext;
import com.selnotix.kmss.sys.quartz.scheduler.CronExpression;
import com.selnotix.kmss.sys.workflow.interfaces.SysWfBusinessForm;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.Runner;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 自动流程超时策略
 */
public class ModelingAutoTimeoutStrategyServiceImp
		extends ModelingOperLogExtendDataService
		implements
			IModelingAutoTimeoutStrategyService {

	private static Logger logger = LoggerFactory
			.getLogger(ModelingAutoTimeoutStrategyServiceImp.class);

	/**
	 * Each service field below starts null and is filled on first use by its getter from the
	 * Spring context, so code in this class reads them only through the getters.
	 */
	private IModelingAutomaticFillMappingService modelingAutomaticFillMappingService;

	private IModelingAppModelMainService modelingAppModelMainService;

	private ISysQuartzCoreService sysQuartzCoreService;

	private IModelingAutomaticFillService modelingAutomaticFillService;

	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	private ISysNotifyTodoService sysNotifyTodoService;

	private IBackgroundAuthService backgroundAuthService;

	private ILbpmOrgParseService lbpmOrgParseService;

	/**
	 * Lazy lookup of the bean named "modelingAutomaticFillMappingService"; the other getters
	 * follow the same pattern with their own bean names.
	 */
	public IModelingAutomaticFillMappingService getModelingAutomaticFillMappingService() {
		if (modelingAutomaticFillMappingService == null) {
			modelingAutomaticFillMappingService = (IModelingAutomaticFillMappingService) SpringBeanUtil
					.getBean("modelingAutomaticFillMappingService");
		}
		return modelingAutomaticFillMappingService;
	}

	public IModelingAppModelMainService getModelingAppModelMainService() {
		if (modelingAppModelMainService == null) {
			modelingAppModelMainService = (IModelingAppModelMainService) SpringBeanUtil
					.getBean("modelingAppModelMainService");
		}
		return modelingAppModelMainService;
	}

	public ISysQuartzCoreService getSysQuartzCoreService() {
		if (sysQuartzCoreService == null) {
			sysQuartzCoreService = (ISysQuartzCoreService) SpringBeanUtil
					.getBean("sysQuartzCoreService");
		}
		return sysQuartzCoreService;
	}

	public IModelingAutomaticFillService getModelingAutomaticFillService() {
		if (modelingAutomaticFillService == null) {
			modelingAutomaticFillService = (IModelingAutomaticFillService) SpringBeanUtil
					.getBean("modelingAutomaticFillService");
		}
		return modelingAutomaticFillService;
	}

	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		if (sysNotifyMainCoreService == null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
					.getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}

	public ISysNotifyTodoService getSysNotifyTodoService() {
		if (sysNotifyTodoService == null) {
			sysNotifyTodoService = (ISysNotifyTodoService) SpringBeanUtil
					.getBean("sysNotifyTodoService");
		}
		return sysNotifyTodoService;
	}

	public IBackgroundAuthService getBackgroundAuthService() {
		if (backgroundAuthService == null) {
			backgroundAuthService = (IBackgroundAuthService) SpringBeanUtil
					.getBean("backgroundAuthService");
		}
		return backgroundAuthService;
	}

	public ILbpmOrgParseService getLbpmOrgParseService() {
		if (lbpmOrgParseService == null) {
			lbpmOrgParseService = (ILbpmOrgParseService) SpringBeanUtil
					.getBean("lbpmOrgParseService");
		}
		return lbpmOrgParseService;
	}

	/**
	 * Builds an unsaved strategy whose creation time is now and whose creator is the current user,
	 * then lets SysModelingUtil fill further fields from the request.
	 */
	public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		ModelingAutoTimeoutStrategy modelingAutoTimeoutStrategy = new ModelingAutoTimeoutStrategy();
		modelingAutoTimeoutStrategy.setDocCreateTime(new Date());
		modelingAutoTimeoutStrategy.setDocCreator(UserUtil.getUser());
		SysModelingUtil.initModelFromRequest(modelingAutoTimeoutStrategy,
				requestContext);
		return modelingAutoTimeoutStrategy;
	}

	@Override
	public void deleteByAppModel(ModelingAppModel appModel) throws Exception {
		// Finds every strategy whose modelMain is the given model and removes each one through
		// this class's delete(IBaseModel), so the quartz delete runs for each of them too.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setJoinBlock(
				"left join modelingAutoTimeoutStrategy.modelMain modelMain ");
		hqlInfo.setWhereBlock("modelMain.fdId = :modelId");
		hqlInfo.setParameter("modelId", appModel.getFdId());
		List<IBaseModel> records = this.findList(hqlInfo);
		for (int i = 0; i < records.size(); i++) {
			this.delete(records.get(i));
		}
	}

	/**
	 * Both checkDelete overloads report nothing, so strategies never block a delete.
	 */
	@Override
	public JSONArray checkDelete(String[] ids) throws Exception {
		return new JSONArray();
	}

	@Override
	public JSONObject checkDelete(IBaseModel modelObj) throws Exception {
		return new JSONObject();
	}

	@Override
	public void deleteByApplication(String fdAppId) throws Exception {
		// Same as deleteByAppModel but matches on the application of the joined modelMain,
		// covering every model of that application.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setJoinBlock(
				"left join modelingAutoTimeoutStrategy.modelMain modelMain ");
		hqlInfo.setWhereBlock("modelMain.fdApplication.fdId = :fdAppId");
		hqlInfo.setParameter("fdAppId", fdAppId);
		List<ModelingAutoTimeoutStrategy> modelList = this.findList(hqlInfo);
		for (int i = 0; i < modelList.size(); i++) {
			this.delete(modelList.get(i));
		}
	}

	@Override
	public void save(HttpServletRequest request) throws Exception {
		// The automatic fill id comes from a request attribute, not a parameter, so it must be set
		// on the request before this method runs.
		String fdAutomaticFillId = request.getAttribute("fdAutomaticFillId")
				.toString();
		String modelMainId = request.getParameter("fdModelId");
		String autoTimeoutStrategyList = request
				.getParameter("autoTimeoutStrategyList");
		// A missing or blank list becomes an empty array, which makes the first pass delete every
		// strategy stored for this automatic fill.
		if (StringUtil.isNull(autoTimeoutStrategyList)) {
			autoTimeoutStrategyList = "[]";
		}
		JSONArray jsonArray = JSONArray.fromObject(autoTimeoutStrategyList);
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(
				" modelingAutoTimeoutStrategy.fdAutomaticFillId =:fdAutomaticFillId ");
		hqlInfo.setParameter("fdAutomaticFillId", fdAutomaticFillId);
		// Strategies already stored for this automatic fill, used to detect those the page no
		// longer sends.
		List<ModelingAutoTimeoutStrategy> datalist = this.findList(hqlInfo);
		List idList = new ArrayList();
		AutoTimeoutStrategyJson autoTimeoutStrategyJson = null;
		// 已保存但不在提交列表中的策略需要删除
		for (ModelingAutoTimeoutStrategy modelingAutoTimeoutStrategy : datalist) {
			// Linear scan of the submitted array for this stored id; reaching the end without a
			// match queues the stored id for deletion. Example: stored A and B, submitted only A,
			// so B is queued.
			int i = 0;
			while (true) {
				if (i >= jsonArray.size()) {
					idList.add(modelingAutoTimeoutStrategy.getFdId());
					break;
				}
				autoTimeoutStrategyJson = new AutoTimeoutStrategyJson(
						jsonArray.getString(i));
				if (modelingAutoTimeoutStrategy.getFdId()
						.equals(autoTimeoutStrategyJson.getFdId())) {
					break;
				}
				i++;
			}
		}
		// Queued ids are deleted together, and only when at least one was found.
		if (!idList.isEmpty()) {
			String[] delIds = new String[idList.size()];
			idList.toArray(delIds);
			this.delete(delIds);
		}
		ModelingAutoTimeoutStrategyForm form = null;
		// Second pass over the submitted entries. An entry flagged for delete is removed by id if
		// it has one. Any other entry updates its id when present or adds a new strategy when the
		// id is blank. Example: entries {A}, {no id}, {B, delete} update A, add one, delete B.
		for (int i = 0; i < jsonArray.size(); i++) {
			autoTimeoutStrategyJson = new AutoTimeoutStrategyJson(
					jsonArray.getString(i));
			form = new ModelingAutoTimeoutStrategyForm();
			form.setFdAutomaticFillId(fdAutomaticFillId);
			form.setFdName(autoTimeoutStrategyJson.getTimeoutStrategyName());
			form.setFdTimeoutStamp(autoTimeoutStrategyJson.getTimeoutStamp());
			form.setFdActionType(autoTimeoutStrategyJson.getActionType());
			form.setFdActionJson(autoTimeoutStrategyJson.getActionJson());
			form.setModelMainId(modelMainId);
			if (autoTimeoutStrategyJson.getDelete()) {
				// 删除
				if(StringUtil.isNotNull(autoTimeoutStrategyJson.getFdId())){
					this.delete(autoTimeoutStrategyJson.getFdId());
				}
			} else {
				if (StringUtil.isNotNull(autoTimeoutStrategyJson.getFdId())) {
					form.setFdId(autoTimeoutStrategyJson.getFdId());
					this.update(form, new RequestContext());
				} else {
					this.add(form, new RequestContext());
				}

			}
		}
	}

	/**
	 * Deleting a strategy also calls the quartz service's delete for the same model with a null
	 * key; the timer callbacks call it with their own job id.
	 */
	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		super.delete(modelObj);
		getSysQuartzCoreService().delete(modelObj, null);
	}

	/**
	 * One-shot timeout handler. Every exception, including a missing key in the parameter JSON, is
	 * caught and logged, so the scheduler never sees a failure.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void doTimerJob(SysQuartzJobContext context) throws Exception {
		try {
			// The parameter must carry timerJobId, modelingAutofillMappingId and
			// modelingAutoTimeoutStrategyId; getString throws when a key is absent.
			JSONObject paramJson = JSONObject.fromObject(context.getParameter());
			String timerJobId = paramJson.getString("timerJobId");
			String modelingAutofillMappingId = paramJson
					.getString("modelingAutofillMappingId");
			String modelingAutoTimeoutStrategyId = paramJson
					.getString("modelingAutoTimeoutStrategyId");
			// 已新建数据id
			ModelingAutomaticFillMapping modelingAutomaticFillMapping = (ModelingAutomaticFillMapping) getModelingAutomaticFillMappingService()
					.findByPrimaryKey(modelingAutofillMappingId);
			// The mapping links the automatic fill to the record it created; that record id drives
			// every later check.
			String modelRecordId=modelingAutomaticFillMapping.getFdModelRecordId();
			// 任务超时策略模板
			ModelingAutoTimeoutStrategy modelingAutoTimeoutStrategy = (ModelingAutoTimeoutStrategy) this
					.findByPrimaryKey(modelingAutoTimeoutStrategyId);
			// A strategy deleted since the job was scheduled ends the run without touching the
			// job.
			if (modelingAutoTimeoutStrategy == null) {
				// 如果任务超时策略模板为null，则不执行
				return;
			}
			// The job is removed before the record and status checks, so it is dropped even when
			// those checks stop the run.
			getSysQuartzCoreService().delete(modelingAutoTimeoutStrategy,
					timerJobId);
			// 判断已生成的建模数据不存在，则不执行
			ModelingAppModelMain modelingAppModelMain = (ModelingAppModelMain) getModelingAppModelMainService()
					.findByPrimaryKey(modelRecordId);
			if(modelingAppModelMain==null){
				return;
			}
			// 如果状态不是草稿，则不执行
			if (!"10".equals(modelingAppModelMain.getDocStatus())) {
				return;
			}
			// Action types other than 0 and 1 fall into default and do nothing.
			switch (modelingAutoTimeoutStrategy.getFdActionType()) {
				case 0: 
					// 1.注册重复提醒定时任务
					registeredRepeatRemindTimerJob(modelingAutoTimeoutStrategy,
							modelingAutofillMappingId,
							modelingAutoTimeoutStrategyId);
					// 删除之前待办
					getSysNotifyTodoService()
							.deleteCoreModels(modelingAppModelMain);
					// 发送待办提醒
					AutoTimeoutActionJson autoTimeoutActionJson = new AutoTimeoutActionJson(
							modelingAutoTimeoutStrategy.getFdActionJson());
					// 发待办提醒消息
					sendAutoCreateNotify(modelingAppModelMain,"todo",autoTimeoutActionJson.getReminderNotice());
					break;
				// Abandon action: the form is converted from the record only to obtain its
				// workflow business form, which then carries the operation parameters.
				case 1 :
					ModelingAppModelMainForm mainForm = new ModelingAppModelMainForm();
					getModelingAppModelMainService().convertModelToForm(
							mainForm, modelingAppModelMain,
							new RequestContext());
					SysWfBusinessForm sysWfBusinessForm = mainForm
							.getSysWfBusinessForm();
					LbpmProcess process = ModelingLbpmUtil
							.getProcess(modelingAppModelMain);
					// The operation is aimed at the first node in the process's node list, and its
					// id is passed as the task id.
					LbpmNode node = process.getFdNodes().get(0);
					String taskId = node.getFdId();
					String activeType = node.getFdActivityType();
					JSONObject paramBuilderJson = new JSONObject();
					paramBuilderJson.put("taskId", taskId);
					paramBuilderJson.put("processId", process.getFdId());
					paramBuilderJson.put("activityType", activeType);
					// The operation type is admin_abandon, with finish notification switched off
					// through notifyOnFinish and isAdminAbandonedNotifyOnFinish.
					paramBuilderJson.put("operationType", "admin_abandon");
					JSONObject param = new JSONObject();
					param.put("notifyOnFinish",false);
					param.put("notifyType","todo");
					param.put("operationName","自动流程废弃文档");
					param.put("auditNote","自动流程超时禁止提交");
					param.put("isAdminAbandonedNotifyOnFinish",false);
					paramBuilderJson.put("param",param);
					sysWfBusinessForm.setFdParameterJson(paramBuilderJson.toString());
					Map<String, Object> taskParam = new HashMap<>();
					taskParam.put("sysWfBusinessForm", sysWfBusinessForm);
					taskParam.put("modelingAppModelMain", modelingAppModelMain);
					// The workflow update runs under the admin person returned by the org parse
					// service; the form and record travel to the Runner through the taskParam map.
					getBackgroundAuthService().switchUser(getLbpmOrgParseService().getAdminPerson() , new Runner() {
						@Override
						public Object run(Object taskParam) throws Exception {
							Map<String, Object> taskParamMap = (Map<String, Object>) taskParam;
							ILbpmProcessService lbpmProcessService = (ILbpmProcessService) SpringBeanUtil.getBean("lbpmProcessService");
							lbpmProcessService.updateByPanel((LbpmProcessForm) taskParamMap.get("sysWfBusinessForm"));
							return null;
						}
					} , taskParam);
					// 删除待办
					getSysNotifyTodoService()
							.deleteCoreModels(modelingAppModelMain);
					break;
				default :
					break;
			}
			
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);

		}
	}

	@Override
	public void doRepeatRemindTimerJob(SysQuartzJobContext context)
			throws Exception {
		try {
			JSONObject paramJson = JSONObject.fromObject(context.getParameter());
			String timerJobId = paramJson.getString("timerJobId");
			String modelingAutofillMappingId = paramJson
					.getString("modelingAutofillMappingId");
			String modelingAutoTimeoutStrategyId = paramJson
					.getString("modelingAutoTimeoutStrategyId");
			// 已新建数据id
			ModelingAutomaticFillMapping modelingAutomaticFillMapping = (ModelingAutomaticFillMapping) getModelingAutomaticFillMappingService()
					.findByPrimaryKey(modelingAutofillMappingId);
			String automaticFillId = modelingAutomaticFillMapping
					.getFdAutomaticFillId();
			String modelRecordId = modelingAutomaticFillMapping
					.getFdModelRecordId();
			// 自动流程
			ModelingAutomaticFill modelingAutomaticFill = (ModelingAutomaticFill) getModelingAutomaticFillService()
					.findByPrimaryKey(automaticFillId);
			// 任务超时策略定时任务
			ModelingAutoTimeoutStrategy modelingAutoTimeoutStrategy = (ModelingAutoTimeoutStrategy) this
					.findByPrimaryKey(modelingAutoTimeoutStrategyId);
			if (modelingAutoTimeoutStrategy == null) {
				// 如果任务超时策略模板为null，则不执行
				return;
			}
			// 判断建模主表数据是否已删除
			ModelingAppModelMain modelingAppModelMain = (ModelingAppModelMain) getModelingAppModelMainService()
					.findByPrimaryKey(modelRecordId);
			// When the record no longer exists, the job removes itself so it stops firing.
			if (modelingAppModelMain == null) {
				// 如果建模主表数据已删除，则执行删除
				getSysQuartzCoreService().delete(modelingAutoTimeoutStrategy,
						timerJobId);
				return;
			}
			// A strategy changed to the abandon action no longer needs reminders, so the job
			// removes itself.
			if (1 == modelingAutoTimeoutStrategy.getFdActionType()) {
				// 如果为自动废弃流程文档，则删除
				getSysQuartzCoreService().delete(modelingAutoTimeoutStrategy,
						timerJobId);
				return;
			}
			AutoTimeoutActionJson autoTimeoutActionJson = new AutoTimeoutActionJson(
					modelingAutoTimeoutStrategy.getFdActionJson());
			// 超时开始时间
			Date starTimeDate = new Date(
					modelingAppModelMain.getDocCreateTime().getTime());
			starTimeDate.setTime(starTimeDate.getTime()
					+ modelingAutoTimeoutStrategy.getFdTimeoutStamp() * 1000L);
			Integer repeatCount = autoTimeoutActionJson
					.getTimeoutRepeatCount();
			Date nowDate = new Date();
			Date endTimeDate = new Date(starTimeDate.getTime());
			// The cron is computed with the window start; a null cron ends this run but leaves the
			// job registered.
			String cron = AutoTimeoutStrategyServiceHandle
					.getActionCron(autoTimeoutActionJson, true, endTimeDate);
			if (cron == null) {
				return;
			}
			CronExpression cronExpression = new CronExpression(cron);
			// Advancing the start by repeatCount cron firings gives the window end. Example: an
			// hourly cron on the hour, a start of 10:00 and a count of 3 give 11:00, 12:00, then
			// 13:00. A count of 0 leaves the end at the start.
			for (int i = 0; i < repeatCount; i++) {
				endTimeDate = cronExpression.getNextValidTimeAfter(endTimeDate);
			}
			// Once the window end has passed, the job removes itself without sending.
			if (nowDate.after(endTimeDate)) {
				getSysQuartzCoreService().delete(modelingAutoTimeoutStrategy,
						timerJobId);
				return;
			}
			// 如果状态是不是草稿，则删除
			if (!"10".equals(modelingAppModelMain.getDocStatus())) {
				getSysQuartzCoreService().delete(modelingAutoTimeoutStrategy,
						timerJobId);
				return;
			}
			// 删除待办
			getSysNotifyMainCoreService().getTodoProvider().removeTodo(
					modelingAppModelMain, modelingAppModelMain.getFdId());
			// 创建待办
			// 发待办提醒消息
			sendAutoCreateNotify(modelingAppModelMain,"todo",autoTimeoutActionJson.getReminderNotice());
			return;
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
		}
	}

	@Override
	public boolean checkDelNotify(ModelingAppModelMain modelingAppModelMain)
			throws Exception {
		// 判断当前用户是否为创建者
		if (modelingAppModelMain == null
				|| modelingAppModelMain.getFdId() == null) {
			return false;
		}
		// A null or missing id fails the guard above before the current user is read.
		String loginUserId = UserUtil.getUser().getFdId();
		if (loginUserId
				.equals(modelingAppModelMain.getDocCreator().getFdId())) {
			// 判断是否为提交状态
			if ("20".equals(modelingAppModelMain.getDocStatus())) {
				// 判断配置是否为自动流程
				HQLInfo hqlInfo1 = new HQLInfo();
				hqlInfo1.setWhereBlock(
						"modelingAutomaticFillMapping.fdModelRecordId = :fdModelRecordId");
				hqlInfo1.setParameter("fdModelRecordId",
						modelingAppModelMain.getFdId());
				List<ModelingAutomaticFillMapping> fillMappingList = getModelingAutomaticFillMappingService()
						.findList(hqlInfo1);
				// Only the first mapping found for the record is used; a record with no mapping is
				// not treated as auto-created.
				if (fillMappingList.isEmpty()) {
					return false;
				}
				ModelingAutomaticFillMapping fillMapping = fillMappingList
						.get(0);
				String automaticFillId = fillMapping.getFdAutomaticFillId();
				ModelingAutomaticFill modelingAutomaticFill = (ModelingAutomaticFill) getModelingAutomaticFillService()
						.findByPrimaryKey(automaticFillId);
				if (modelingAutomaticFill == null) {
					return false;
				}
				//删除待办
				getSysNotifyTodoService().deleteCoreModels(modelingAppModelMain);
				return true;
			}
			return false;
		}
		return false;
	}

	/**
	 * Returns true when the current user created the draft record (status "10"), it came from an
	 * existing automatic fill, and any abandon-type strategy of that fill is past its deadline. In
	 * that case the record should no longer be submitted.
	 */
	@Override
	public boolean checkAutoTimeoutStrategy(ModelingAppModelMainForm appModelForm)
			throws Exception {
		// 判断当前用户是否为创建者
		if (appModelForm == null || appModelForm.getFdId() == null) {
			return false;
		}
		String loginUserId = UserUtil.getUser().getFdId();
		if (loginUserId.equals(appModelForm.getDocCreatorId())) {
			// 判断是否为草稿状态
			if ("10".equals(appModelForm.getDocStatus())) {
				// 判断配置是否为自动流程
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setWhereBlock(
						"modelingAutomaticFillMapping.fdModelRecordId = :fdModelRecordId");
				hqlInfo.setParameter("fdModelRecordId", appModelForm.getFdId());
				List<ModelingAutomaticFillMapping> fillMappingList = getModelingAutomaticFillMappingService()
						.findList(hqlInfo);
				if (fillMappingList.isEmpty()) {
					return false;
				}
				ModelingAutomaticFillMapping fillMapping = fillMappingList
						.get(0);
				String automaticFillId = fillMapping.getFdAutomaticFillId();
				ModelingAutomaticFill modelingAutomaticFill = (ModelingAutomaticFill) getModelingAutomaticFillService()
						.findByPrimaryKey(automaticFillId);
				if (modelingAutomaticFill == null) {
					return false;
				}
				HQLInfo hqlInfo2 = new HQLInfo();
				hqlInfo2.setWhereBlock(
						"modelingAutoTimeoutStrategy.fdAutomaticFillId = :fdAutomaticFillId");
				hqlInfo2.setParameter("fdAutomaticFillId",
						modelingAutomaticFill.getFdId());
				List<ModelingAutoTimeoutStrategy> autoTimeoutStrategyList = this
						.findList(hqlInfo2);
				if (autoTimeoutStrategyList.isEmpty()) {
					return false;
				}
				Date nowDate = new Date();
				Date starTimeDate = null;
				Date endTimeDate = null;
				// Only strategies with action type 1 count; reminder strategies never make this
				// return true.
				for (ModelingAutoTimeoutStrategy autoTimeoutStrategy : autoTimeoutStrategyList) {
					if (1 == autoTimeoutStrategy.getFdActionType()) {
						starTimeDate = DateUtil.convertStringToDate(
								appModelForm.getDocCreateTime());
						endTimeDate = new Date();
						// Deadline is the creation time parsed from the form's string plus
						// fdTimeoutStamp seconds. Example: created day 1 at 09:00 with a stamp of
						// 86400 gives a deadline of day 2 at 09:00, and any check after that
						// returns true.
						endTimeDate.setTime(starTimeDate.getTime()
								+ autoTimeoutStrategy.getFdTimeoutStamp()
										* 1000l);
						// 判断当前时间是否大于结束时间
						if (nowDate.after(endTimeDate)) {
							return true;
						}
					}
				}
				return false;
			}
			return false;
		}
		return false;
	}

	/**
	 * Registers the repeating reminder job for a type 0 strategy. It does nothing when
	 * isRepeatReminder is 0 or when no cron can be built.
	 */
	private void registeredRepeatRemindTimerJob(IBaseModel model,
			String modelingAutofillMappingId,
			String modelingAutoTimeoutStrategyId) throws Exception {
		ModelingAutoTimeoutStrategy modelingAutoTimeoutStrategy = (ModelingAutoTimeoutStrategy) model;
		if (modelingAutoTimeoutStrategy.getFdActionType() == 0) {
			// 为重复提醒动作时
			AutoTimeoutActionJson autoTimeoutActionJson = new AutoTimeoutActionJson(
					modelingAutoTimeoutStrategy.getFdActionJson());
			int isRepeatReminder = autoTimeoutActionJson.getIsRepeatReminder();
			if (isRepeatReminder == 0) {
				// 为不重复提醒,不注册重复定时任务
				return;
			}
			// Here the cron is requested with false and no date, unlike the window calculation in
			// doRepeatRemindTimerJob.
			String cron = AutoTimeoutStrategyServiceHandle
					.getActionCron(autoTimeoutActionJson, false, null);
			if (cron == null) {
				return;
			}
			// A new id serves both as the quartz key and as timerJobId in the job parameter, which
			// lets doRepeatRemindTimerJob delete exactly this job later.
			String timerJobId = IDGenerator.generateID(new Date());
			JSONObject paramJson = new JSONObject();
			paramJson.put("modelingAutofillMappingId",
					modelingAutofillMappingId);
			paramJson.put("modelingAutoTimeoutStrategyId",
					modelingAutoTimeoutStrategyId);
			paramJson.put("timerJobId", timerJobId);
			SysQuartzModelContext quartzContext = new SysQuartzModelContext();
			quartzContext.setQuartzCronExpression(cron);
			// The scheduler calls doRepeatRemindTimerJob on the bean named
			// "modelingAutoTimeoutStrategyService", passing the parameter JSON built above.
			quartzContext.setQuartzJobMethod("doRepeatRemindTimerJob");
			quartzContext.setQuartzJobService(
					"modelingAutoTimeoutStrategyService");
			quartzContext.setQuartzKey(timerJobId);
			quartzContext.setQuartzParameter(paramJson.toString());
			// The job subject is a fixed prefix followed by the strategy name.
			quartzContext.setQuartzSubject(new StringBuilder("【低代码平台】")
					.append(modelingAutoTimeoutStrategy.getFdName()).toString());
			getSysQuartzCoreService().addScheduler(quartzContext,
					modelingAutoTimeoutStrategy);
		}
	}
	
	/**
	 * Sends one notification of the given type to the record's creator alone, keyed by the record
	 * id, with a link to the record's view page.
	 */
	private void sendAutoCreateNotify(ModelingAppModelMain modelingAppModelMain,
			String notifyType,String reminderNotice)
			throws Exception {
		NotifyContext notifyContext = getSysNotifyMainCoreService().getContext("sys-modeling-base:modelingAutoTimeoutStrategy");
		NotifyReplace notifyReplace = new NotifyReplace();
		String fdName = modelingAppModelMain.getFdModel().getFdName();
		// The placeholder in the notice is replaced by the model name wrapped in '#'. Example: a
		// model named Leave turns "#填报主题#" into "#Leave#". The result serves as both the replace
		// text and the subject.
		reminderNotice = reminderNotice.replace("#填报主题#", new StringBuilder("#").append(fdName).append("#").toString());
		notifyReplace.addReplaceText("sys-modeling-base:modelingAutoTimeoutStrategy.reminderNotice", reminderNotice) ;
		notifyContext.setSubject(reminderNotice);
		List<SysOrgElement> receiver = new ArrayList<SysOrgElement>();
		receiver.add(modelingAppModelMain.getDocCreator());
		notifyContext.setNotifyTarget(receiver);
		notifyContext.setNotifyType(notifyType);
		notifyContext.setFlag(1);
		notifyContext.setLink(new StringBuilder("/sys/modeling/main/modelingAppView.do?method=modelView&fdId=").append(modelingAppModelMain.getFdId()).append("&modelName=com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain").toString());
		notifyContext.setKey(modelingAppModelMain.getFdId());
		notifyContext.setNotAsynchProviderKey("todo");
		getSysNotifyMainCoreService().sendNotify(modelingAppModelMain, notifyContext, notifyReplace);
	}

}
