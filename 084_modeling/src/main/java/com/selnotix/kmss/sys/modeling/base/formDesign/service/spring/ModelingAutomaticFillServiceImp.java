/*
 * Stores automatic-fill definitions and keeps a quartz job in step with each one, so every enabled
 * definition with a time config runs doTimerJob on its cron. When that job fires, the configured
 * fillers are expanded to distinct persons, and one main-model record is created for each person
 * while running as that person. A mapping row links each new record to the fill definition. Unless
 * the fill is flagged as jump-filler, each record also gets notifications and one timeout job per
 * timeout strategy. Deleting a definition also removes its quartz job and its timeout strategies.
 */
package com.selnotix.kmss.sys.modeling.base.formDesign.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authentication.background.IBackgroundAuthService;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.modeling.base.formDesign.form.ModelingAutomaticFillMappingForm;
import com.selnotix.kmss.sys.modeling.base.formDesign.handle.AutomaticFillServiceHandle;
import com.selnotix.kmss.sys.modeling.base.formDesign.model.ModelingAutoTimeoutStrategy;
import com.selnotix.kmss.sys.modeling.base.formDesign.model.ModelingAutomaticFill;
import com.selnotix.kmss.sys.modeling.base.formDesign.service.IModelingAutoTimeoutStrategyService;
import com.selnotix.kmss.sys.modeling.base.formDesign.service.IModelingAutomaticFillMappingService;
import com.selnotix.kmss.sys.modeling.base.formDesign.service.IModelingAutomaticFillService;
import com.selnotix.kmss.sys.modeling.base.formDesign.util.AutoAddMainModelRunner;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.service.spring.ModelingOperLogExtendDataService;
import com.selnotix.kmss.sys.modeling.base.util.SysModelingUtil;
import com.selnotix.kmss.sys.modeling.main.forms.ModelingAppModelMainForm;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain;
import com.selnotix.kmss.sys.modeling.main.service.IModelingAppModelMainService;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplace;
import com.selnotix.kmss.sys.organization.model.SysOrgDept;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgGroup;
import com.selnotix.kmss.sys.organization.model.SysOrgOrg;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.model.SysOrgPost;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzCoreService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzModelContext;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingAutomaticFillServiceImp extends
		ModelingOperLogExtendDataService implements
		IModelingAutomaticFillService {

	private static Logger logger = LoggerFactory.getLogger(ModelingAutomaticFillServiceImp.class);

	/**
	 * Each collaborator field starts null and is filled on the first call of its getter by a
	 * Spring bean lookup by name. The code here reads them only through those getters, so it never
	 * needs them injected.
	 */
	private ISysQuartzCoreService sysQuartzCoreService;

	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	private IModelingAppModelMainService modelingAppModelMainService;

	private IBackgroundAuthService backgroundAuthService;

	private IModelingAutoTimeoutStrategyService modelingAutoTimeoutStrategyService;

	private IModelingAutomaticFillMappingService modelingAutomaticFillMappingService;

	public ISysQuartzCoreService getSysQuartzCoreService() {
		if(sysQuartzCoreService==null) {
			sysQuartzCoreService = (ISysQuartzCoreService) SpringBeanUtil.getBean("sysQuartzCoreService");
		}
		return sysQuartzCoreService;
	}

	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		if(sysNotifyMainCoreService==null) {
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil.getBean("sysNotifyMainCoreService");
		}
		return sysNotifyMainCoreService;
	}

	public IModelingAppModelMainService getModelingAppModelMainService() {
		if(modelingAppModelMainService==null) {
			modelingAppModelMainService = (IModelingAppModelMainService) SpringBeanUtil.getBean("modelingAppModelMainService");
		}
		return modelingAppModelMainService;
	}

	public IBackgroundAuthService getBackgroundAuthService() {
		if(backgroundAuthService==null) {
			backgroundAuthService = (IBackgroundAuthService) SpringBeanUtil.getBean("backgroundAuthService");
		}
		return backgroundAuthService;
	}

	public IModelingAutoTimeoutStrategyService getModelingAutoTimeoutStrategyService() {
		if(modelingAutoTimeoutStrategyService==null) {
			modelingAutoTimeoutStrategyService = (IModelingAutoTimeoutStrategyService) SpringBeanUtil.getBean("modelingAutoTimeoutStrategyService");
		}
		return modelingAutoTimeoutStrategyService;
	}

	public IModelingAutomaticFillMappingService getModelingAutomaticFillMappingService() {
		if(modelingAutomaticFillMappingService==null) {
			modelingAutomaticFillMappingService = (IModelingAutomaticFillMappingService) SpringBeanUtil.getBean("modelingAutomaticFillMappingService");
		}
		return modelingAutomaticFillMappingService;
	}

	/**
	 * Builds a new, unsaved definition stamped with the current time and user as creator, then
	 * copies the request values onto it through SysModelingUtil.
	 */
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		ModelingAutomaticFill modelingAutomaticFill = new ModelingAutomaticFill();
		modelingAutomaticFill.setDocCreateTime(new Date());
		modelingAutomaticFill.setDocCreator(UserUtil.getUser());
		SysModelingUtil.initModelFromRequest(modelingAutomaticFill, requestContext);
		return modelingAutomaticFill;
	}

	@Override
	public void deleteByAppModel(ModelingAppModel appModel) throws Exception {
		// Finds every definition whose fdModel is the given app model and deletes them one by one
		// through the overridden delete, so each one's quartz job and timeout strategies are
		// removed too.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setJoinBlock("left join modelingAutomaticFill.fdModel fdModel ");
		hqlInfo.setWhereBlock("fdModel.fdId = :modelId");
		hqlInfo.setParameter("modelId", appModel.getFdId());
		List<IBaseModel> records = findList(hqlInfo);
		for (int i = 0; i < records.size(); i++) {
			delete(records.get(i));
		}
	}

	/**
	 * Returns an empty array for any ids, so no delete is ever reported as blocked.
	 */
	@Override
	public JSONArray checkDelete(String[] ids) throws Exception {
		return new JSONArray();
	}
	
	/**
	 * Likewise returns an empty object for any model.
	 */
	@Override
	public JSONObject checkDelete(IBaseModel modelObj) throws Exception {
		return new JSONObject();
	}

	@Override
	public void deleteByApplication(String fdAppId) throws Exception {
		// Same cascade as deleteByAppModel, but matches every definition whose model belongs to
		// the given application id.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setJoinBlock("left join modelingAutomaticFill.fdModel fdModel ");
		hqlInfo.setWhereBlock("fdModel.fdApplication.fdId = :fdAppId");
		hqlInfo.setParameter("fdAppId", fdAppId);
		List<ModelingAutomaticFill> modelList = findList(hqlInfo);
		for (int i = 0; i < modelList.size(); i++) {
			this.delete(modelList.get(i));
		}
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// The record is saved before the job is registered, because the job key and parameter are
		// the record's fdId.
		String result = super.add(modelObj);
		registeredAutoFillTimerJob(modelObj);
		return result;
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		// Saves first, then re-syncs the quartz job with the saved enable flag and time config.
		super.update(modelObj);
		updateTimerJob(modelObj);
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		// Removes the record, then its quartz job (keyed by its fdId), then each timeout strategy
		// whose fdAutomaticFillId equals that id.
		super.delete(modelObj);
		getSysQuartzCoreService().delete(modelObj, modelObj.getFdId());
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("modelingAutoTimeoutStrategy.fdAutomaticFillId = :fdAutomaticFillId");
		hqlInfo.setParameter("fdAutomaticFillId", modelObj.getFdId());
		List<ModelingAutoTimeoutStrategy> modelList = getModelingAutoTimeoutStrategyService().findList(hqlInfo);
		for (ModelingAutoTimeoutStrategy model : modelList) {
			getModelingAutoTimeoutStrategyService().delete(model);
		}
	}


	//注册定时任务
	private void registeredAutoFillTimerJob(IBaseModel model) throws Exception {
		// Registers nothing when fdIsEnable is 0 or fdTimeCfg is empty. Otherwise fdTimeCfg must
		// be JSON holding a "cron" key; net.sf.json getString throws when the key is absent, and
		// the exception reaches add's caller.
		ModelingAutomaticFill modelingAutomaticFill = (ModelingAutomaticFill) model;
		if(modelingAutomaticFill.getFdIsEnable() == 0) {
			return;
		}
		if (StringUtil.isNull(modelingAutomaticFill.getFdTimeCfg())) {
			return;
		}
		JSONObject timeCfgJson = JSONObject.fromObject(modelingAutomaticFill.getFdTimeCfg());
		String cron = timeCfgJson.getString("cron");
		SysQuartzModelContext quartzContext = new SysQuartzModelContext();
		quartzContext.setQuartzCronExpression(cron);
		quartzContext.setQuartzJobMethod("doTimerJob");
		quartzContext.setQuartzJobService("modelingAutomaticFillService");
		// Key and parameter are both the fill id, so doTimerJob can reload the definition from
		// context.getParameter().
		quartzContext.setQuartzKey(model.getFdId());
		quartzContext.setQuartzParameter(model.getFdId());
		quartzContext.setQuartzSubject("【低代码平台】" + modelingAutomaticFill.getFdName());
		quartzContext.setQuartzLink("");
		getSysQuartzCoreService().addScheduler(quartzContext, modelingAutomaticFill);
	}

	private void registeredTimeOutTimerJob(IBaseModel model,String modelingAutofillMappingId,String modelingAutoTimeoutStrategyId) throws Exception {
		// fdTimeoutStamp is split into whole days, hours and minutes; the division by 3600 for
		// hours shows it is counted in seconds. Any leftover seconds are dropped.
		ModelingAutoTimeoutStrategy modelingAutoTimeoutStrategy = (ModelingAutoTimeoutStrategy) model;
		String cron = null;
		if(modelingAutoTimeoutStrategy.getFdTimeoutStamp() != null) {
			long timeoutStamp = modelingAutoTimeoutStrategy.getFdTimeoutStamp();
			long day = timeoutStamp / (24 * 3600L);
			long hour = (timeoutStamp % (24 * 3600L)) / 3600L;
			long minute = (timeoutStamp % 3600L) / 60L;
			// Example: 1800 gives day 0, hour 0, minute 30, which yields "0 0/30 * * * ? ".
			// Another: 90000 gives day 1, hour 1, minute 0, which yields "0 0 0/1 1/1 * ? ". A
			// zero field becomes "*" only when every larger unit is also zero; otherwise it
			// becomes "0".
			String dayStr = (day == 0) ? " *" : (" 1/" + day);
			String hourStr = (hour == 0) ? "" + ((day == 0) ? " *" : " 0") : (" 0/" + hour);
			String minuteStr = (minute == 0) ? "" + ((hour == 0) ? ((day == 0) ? " *" : " 0") : " 0") : (" 0/" + minute);
			// When fdTimeoutStamp is null, cron stays null and is still passed to addScheduler.
			cron = "0" + minuteStr + hourStr + dayStr + " * ? ";
		}
		// A fresh id is generated from the current time on each call, so every mapping and
		// strategy pair gets its own job key. The same id also travels in the parameters as
		// timerJobId.
		String timerJobId = IDGenerator.generateID(new Date());
		JSONObject paramJson = new JSONObject();
		paramJson.put("modelingAutofillMappingId",modelingAutofillMappingId);
		paramJson.put("modelingAutoTimeoutStrategyId",modelingAutoTimeoutStrategyId);
		paramJson.put("timerJobId",timerJobId);
		SysQuartzModelContext quartzContext = new SysQuartzModelContext();
		quartzContext.setQuartzCronExpression(cron);
		quartzContext.setQuartzJobMethod("doTimerJob");
		quartzContext.setQuartzJobService("modelingAutoTimeoutStrategyService");
		quartzContext.setQuartzKey(timerJobId);
		quartzContext.setQuartzParameter(paramJson.toString());
		quartzContext.setQuartzSubject("【低代码平台】" + modelingAutoTimeoutStrategy.getFdName());
		quartzContext.setQuartzLink("");
		getSysQuartzCoreService().addScheduler(quartzContext, modelingAutoTimeoutStrategy);
	}

	private void updateTimerJob(IBaseModel model) throws Exception {
		ModelingAutomaticFill modelingAutomaticFill = (ModelingAutomaticFill) model;
		// Disabling removes the job keyed by the fill id. An empty time config returns without
		// touching any existing job.
		if(modelingAutomaticFill.getFdIsEnable() == 0) {
			getSysQuartzCoreService().delete(modelingAutomaticFill, modelingAutomaticFill.getFdId());
			return;
		}
		if (StringUtil.isNull(modelingAutomaticFill.getFdTimeCfg())) {
			return;
		}
		JSONObject timeCfgJson = JSONObject.fromObject(modelingAutomaticFill.getFdTimeCfg());
		String cron = timeCfgJson.getString("cron");
		SysQuartzModelContext quartzContext = new SysQuartzModelContext();
		quartzContext.setQuartzCronExpression(cron);
		quartzContext.setQuartzJobMethod("doTimerJob");
		quartzContext.setQuartzJobService("modelingAutomaticFillService");
		quartzContext.setQuartzKey(model.getFdId());
		quartzContext.setQuartzParameter(model.getFdId());
		quartzContext.setQuartzSubject("【低代码平台】" + modelingAutomaticFill.getFdName());
		quartzContext.setQuartzLink("");
		// saveScheduler is used here, where registration uses addScheduler, because the job keyed
		// by this fdId may already exist.
		getSysQuartzCoreService().saveScheduler(quartzContext, modelingAutomaticFill);
	}

	@Override
	public void doTimerJob(SysQuartzJobContext context) throws Exception {
		try {
			ModelingAutomaticFill modelingAutomaticFill = (ModelingAutomaticFill)findByPrimaryKey(context.getParameter());
			boolean isContinue = AutomaticFillServiceHandle.doTimerJobLimit(modelingAutomaticFill);
			if(!isContinue){
				return;
			}
			String modelingAutofillMappingId = null;
			IModelingAutoTimeoutStrategyService modelingAutoTimeoutStrategyService = getModelingAutoTimeoutStrategyService();
			List<ModelingAutoTimeoutStrategy> timeoutStrategylist = new ArrayList<>();
			// Timeout strategies are loaded only for non-jump-filler fills. For jump-filler fills
			// the list stays empty and is never used.
			if(modelingAutomaticFill.getFdIsJumpFiller() == 0) {
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setWhereBlock("modelingAutoTimeoutStrategy.fdAutomaticFillId = :fdAutomaticFillId");
				hqlInfo.setParameter("fdAutomaticFillId", modelingAutomaticFill.getFdId());
				timeoutStrategylist = modelingAutoTimeoutStrategyService.findList(hqlInfo);
			}
			IModelingAutomaticFillMappingService modelingAutomaticFillMappingService = getModelingAutomaticFillMappingService();
			//发送消息提醒
			String fdNotifyType = modelingAutomaticFill.getFdNotifyType();
			// Entries are separated by ";", so "a;b" makes each created record send two
			// notifications, one per type.
			String[] fdNotifyTypes = fdNotifyType.split(";");
			//填单人
			List<SysOrgElement> fdFillers = modelingAutomaticFill.getFdFillers();
			IBaseModel modelingAppModelMain = null;
			ModelingAutomaticFillMappingForm fillMappingForm = null;
			//获取实际的填单人
			List<SysOrgElement> realFdFillers = new ArrayList<>();
			// Fillers may be persons, departments, posts, organisations or groups. The expansion
			// returns only persons, each at most once, which makes the SysOrgPerson cast below
			// hold.
			getRealFdFillers(fdFillers, realFdFillers,new HashSet<>());
			for(SysOrgElement sysOrgElement : realFdFillers) {
				// 切换用户执行
				modelingAppModelMain = (IBaseModel) getBackgroundAuthService()
						.switchUser((SysOrgPerson) sysOrgElement, new AutoAddMainModelRunner(modelingAutomaticFill, sysOrgElement), null);
				fillMappingForm = new ModelingAutomaticFillMappingForm();
				fillMappingForm.setFdAutomaticFillId(modelingAutomaticFill.getFdId());
				fillMappingForm.setFdModelRecordId(modelingAppModelMain.getFdId());
				fillMappingForm.setModelMainId(modelingAutomaticFill.getFdModel().getFdId());
				// The returned mapping id is passed to every timeout job registered below for this
				// record, so each record's timeouts are tracked apart.
				modelingAutofillMappingId = modelingAutomaticFillMappingService.add(fillMappingForm,new RequestContext());
				if(modelingAutomaticFill.getFdIsJumpFiller() == 0){
					for(String notifyType : fdNotifyTypes) {
						sendAutoCreateNotify((ModelingAppModelMain) modelingAppModelMain, notifyType);
					}
					for(ModelingAutoTimeoutStrategy timeoutStrategy : timeoutStrategylist){
						registeredTimeOutTimerJob(timeoutStrategy,modelingAutofillMappingId,timeoutStrategy.getFdId());
					}
				}
			}
		} catch (Exception ex) {
			// Any failure is logged and not rethrown. Fillers after the failing one get no record
			// in this run.
			logger.error(ex.getMessage(), ex);
		}
	}

	//获取实际的填单人，排除用户重复
	private void getRealFdFillers(List<SysOrgElement> fdFillers,List<SysOrgElement> realFdFillers,Set fdIdSet){
		// Recursion shares realFdFillers and fdIdSet across every level. Set.add returning false
		// skips persons already seen. For example, a person listed directly and again inside a
		// listed department appears once, at first sight. Element types outside these five are
		// ignored.
		for (int i = 0; i < fdFillers.size(); i++) {
			if(fdFillers.get(i) instanceof SysOrgPerson){
				if(fdIdSet.add(fdFillers.get(i).getFdId())){
					realFdFillers.add(fdFillers.get(i));
				}
			}else if(fdFillers.get(i) instanceof SysOrgDept){
				// Departments and organisations expand through getFdChildren. Groups expand
				// through getFdMembers. Posts contribute their getFdPersons directly, without
				// further recursion.
				getRealFdFillers(fdFillers.get(i).getFdChildren(),realFdFillers,fdIdSet);
			}else if(fdFillers.get(i) instanceof SysOrgPost){
				for(int j = 0; j< fdFillers.get(i).getFdPersons().size(); j++){
					if(fdIdSet.add(((SysOrgPerson) fdFillers.get(i).getFdPersons().get(j)).getFdId())) {
						realFdFillers.add((SysOrgPerson) fdFillers.get(i).getFdPersons().get(j));
					}
				}

			}else if(fdFillers.get(i) instanceof  SysOrgOrg){
				getRealFdFillers(fdFillers.get(i).getFdChildren(),realFdFillers,fdIdSet);
			}else if(fdFillers.get(i) instanceof SysOrgGroup){
				getRealFdFillers(((SysOrgGroup) fdFillers.get(i)).getFdMembers(), realFdFillers, fdIdSet);
			}
		}
	}

	private void sendAutoCreateNotify(ModelingAppModelMain modelingAppModelMain,String notifyType) throws Exception {
		// 消息提醒
		NotifyContext notifyContext = getSysNotifyMainCoreService()
				.getContext("sys-modeling-base:modelingAutomaticFill");
		NotifyReplace notifyReplace = new NotifyReplace();
		List<SysOrgElement> receiver = new ArrayList<>();
		//获取创建人
		receiver.add(modelingAppModelMain.getDocCreator());
		notifyContext.setNotifyTarget(receiver);
		notifyContext.setNotifyType(notifyType);
		notifyContext.setFlag(1);
		// The link opens the created record in the modeling app view, by its fdId and the main
		// model's class name.
		notifyContext.setLink("/sys/modeling/main/modelingAppView.do?method=modelView&fdId=" + modelingAppModelMain.getFdId()
				+ "&modelName=com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain");
		notifyContext.setKey("modelingAutomaticFillTodo");
		notifyContext.setNotAsynchProviderKey("todo");
		// The created record is passed as the notification's source model, with an empty
		// NotifyReplace.
		getSysNotifyMainCoreService().sendNotify(modelingAppModelMain, notifyContext, notifyReplace);
	}

	@Override
	public IBaseModel autoAddMainModel(ModelingAutomaticFill modelingAutomaticFill,SysOrgElement createTer) throws Exception {
		// The request context carries only the app model id and flow id, set when present.
		// initFormSetting builds the form from those values.
		RequestContext requestContext = new RequestContext();
		setModelingParameter(modelingAutomaticFill, requestContext);
		// 获取创建服务和表单对象并给表单对象赋值
		IExtendDataService targetService = getModelingAppModelMainService();
		IExtendForm targetForm = targetService.initFormSetting(null, requestContext);
		ModelingAppModelMainForm modelMainForm = (ModelingAppModelMainForm) targetForm;
		// Non-jump-filler fills create records with status "10", and jump-filler fills with "20".
		if(modelingAutomaticFill.getFdIsJumpFiller() == 0) {
			modelMainForm.setDocStatus("10");
		} else {
			modelMainForm.setDocStatus("20");
		}
		// The creator is the filler passed in, not the background user switchUser ran under.
		modelMainForm.setDocCreatorId(createTer.getFdId());
		// 添加数据并获取主文档
		targetService.add(modelMainForm, requestContext);
		// The record is reloaded by the form's fdId, so the caller gets the saved model rather
		// than the form.
		return targetService.findByPrimaryKey(targetForm.getFdId());
	}

	private void setModelingParameter(ModelingAutomaticFill modelingAutomaticFill,RequestContext requestContext) throws Exception {
		// Each id is set only when non-empty. getFdModel() is called before the check, so the
		// definition must have a model.
		if(StringUtil.isNotNull(modelingAutomaticFill.getFdModel().getFdId())){
			requestContext.setParameter("fdAppModelId", modelingAutomaticFill.getFdModel().getFdId());
		}
		if(StringUtil.isNotNull(modelingAutomaticFill.getFdFlowId())){
			requestContext.setParameter("fdAppFlowId", modelingAutomaticFill.getFdFlowId());
		}
	}

}
