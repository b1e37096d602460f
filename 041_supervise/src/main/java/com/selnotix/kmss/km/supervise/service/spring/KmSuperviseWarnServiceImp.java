/*
 * Runs the scheduled reminder jobs for supervision documents and their tasks. Each job method
 * parses its Quartz job parameter as JSON, loads the main document by "fdId" (and often a task),
 * turns ";"-separated notifier codes into a list of recipients, and sends a notification through
 * the notify core service, filling subject placeholders from the parameter. Some jobs also change
 * state: the early supervision job sets status "20", the end job and syncOverStatus set "30", and
 * two one-shot jobs delete their own Quartz entry after sending. The task-feedback early reminder
 * can schedule the next reminder through the main service, so that job repeats itself. The form
 * and model hooks at the top come from the ExtendDataServiceImp base class.
 */
package com.selnotix.kmss.km.supervise.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseParamConfig;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTask;
import com.selnotix.kmss.km.supervise.model.KmSuperviseWarn;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseBackService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseTaskService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseWarnService;
import com.selnotix.kmss.km.supervise.util.KmSuperviseUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplace;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzCoreService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.time.interfaces.ISysTimeCountService;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.hibernate.Query;

/**
 * Collaborators are injected through the setters below and must all be set before any job fires,
 * because the job methods dereference them without null checks.
 */
public class KmSuperviseWarnServiceImp extends ExtendDataServiceImp implements IKmSuperviseWarnService {
	private ISysNotifyMainCoreService sysNotifyMainCoreService;
	private IKmSuperviseMainService kmSuperviseMainService;
	private IKmSuperviseTaskService kmSuperviseTaskService;
	private IKmSuperviseBackService kmSuperviseBackService;
	private ISysQuartzCoreService sysQuartzCoreService;
	private ISysOrgElementService sysOrgElementService;
	private ISysTimeCountService sysTimeCountService;
	
	public void setSysNotifyMainCoreService(ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}
	public void setKmSuperviseMainService(IKmSuperviseMainService kmSuperviseMainService) {
		this.kmSuperviseMainService = kmSuperviseMainService;
	}
	

	
	
	public void setKmSuperviseTaskService(
			IKmSuperviseTaskService kmSuperviseTaskService) {
		this.kmSuperviseTaskService = kmSuperviseTaskService;
	}
	public void setKmSuperviseBackService(
			IKmSuperviseBackService kmSuperviseBackService) {
		this.kmSuperviseBackService = kmSuperviseBackService;
	}
	public void setSysQuartzCoreService(ISysQuartzCoreService sysQuartzCoreService) {
		this.sysQuartzCoreService = sysQuartzCoreService;
	}
	public void setSysOrgElementService(ISysOrgElementService sysOrgElementService) {
		this.sysOrgElementService = sysOrgElementService;
	}
	

	
	public void setSysTimeCountService(ISysTimeCountService sysTimeCountService) {
		this.sysTimeCountService = sysTimeCountService;
	}
	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form,
			IBaseModel model, ConvertorContext convertorContext)
			throws Exception {
		// The base class does the actual form-to-model conversion, and its result is returned
		// unchanged.
		model = super.convertBizFormToModel(form, model, convertorContext);
		KmSuperviseWarn warn;
		if (model instanceof KmSuperviseWarn) {
			warn = (KmSuperviseWarn) model;
		}
		return model;
	}
	/**
	 * 初始化从前台传过来的数据
	 * */
	public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		// Builds a fresh model for each request and fills it from the request parameters through
		// the utility class, so no state carries over between requests.
		KmSuperviseWarn kmSuperviseWarn = new KmSuperviseWarn();
		//初始化模型
		KmSuperviseUtil.initModelFromRequest(kmSuperviseWarn, requestContext);       
		return kmSuperviseWarn;
	}

	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		// The cast throws ClassCastException if a model of any other type is passed in.
		KmSuperviseWarn kmSuperviseWarn = (KmSuperviseWarn)model; 
		
	}

	@Override
	public void sendSuperviseWarn() {
		
	}
	
	/**
	 * 督办执行时间
	 */
	public void sendSuperviseExecuteJob(SysQuartzJobContext jobContext) throws Exception {
		// The context key selects the notification template, and the recipients, flag and type are
		// filled in below before sending.
		NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-supervise:kmSuperviseMain.send.supervise");//获取通知内容对象
		// The job parameter must be a JSON object string, and getString throws if a key such as
		// "fdId" is absent.
		JSONObject parameter = JSONObject.fromObject(jobContext.getParameter());//获取参数
		List listNotify = new ArrayList();//获取通知人
		//获取KmSuperviseMain的主文档对象
		KmSuperviseMain kmSuperviseMain = (KmSuperviseMain)kmSuperviseMainService.findByPrimaryKey(parameter.getString("fdId"));
		
	
 		// Each ";"-separated code picks a recipient and any other code is ignored; for example
 		// "10;30" adds the document's lead and then its sponsor. The document loaded above must
 		// exist, because it is dereferenced here without a check.
 		String[] notifier = parameter.get("notifier").toString().split(";");
		for(int i=0;i<notifier.length;i++){
			if(notifier[i].equals("10")){
				listNotify.add(kmSuperviseMain.getFdLead());//领导
			}else if(notifier[i].equals("30")){
				listNotify.add(kmSuperviseMain.getFdSponsor());//发起人
			}
		}
		notifyContext.setNotifyTarget(listNotify);
		// The same flag value 2 is set in every send path of this class.
		notifyContext.setFlag(2);
		NotifyReplace replaceMap = new NotifyReplace();
		replaceMap.addReplaceText("km-supervise:kmSuperviseMain.docSubject", parameter.get("subject").toString());
		notifyContext.setNotifyType(parameter.get("notifyType").toString());//待办类型
		sysNotifyMainCoreService.sendNotify(kmSuperviseMain, notifyContext,replaceMap);
		// Removes this one-shot job, keyed by the document and the job name, once the notification
		// has gone out.
		sysQuartzCoreService.delete(kmSuperviseMain, "sendSuperviseExecuteJob");
	}
	
	
	/**
	 * 被督办任务整改期限到期前提醒
	 */
	public void sendTaskBackEarlyExecuteJob(SysQuartzJobContext jobContext) throws Exception {
		// Here "notifier" is a single org element id rather than a list of codes, and it is both
		// the recipient and the person checked for feedback.
		NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-supervise:kmSuperviseMain.send.supervise.task.back.early");//获取通知内容对象
		JSONObject parameter = JSONObject.fromObject(jobContext.getParameter());//获取参数
		List listNotify = new ArrayList();//获取通知人
		//获取KmSuperviseMain的主文档对象
		KmSuperviseMain kmSuperviseMain = (KmSuperviseMain)kmSuperviseMainService.findByPrimaryKey(parameter.getString("fdId"));
		String fdTaskId = parameter.getString("fdTaskId");
		String fdPeriodId = parameter.getString("fdPeriodId");
		// The task is loaded only so it can be passed on when the next reminder is scheduled
		// below.
		KmSuperviseTask task = (KmSuperviseTask)kmSuperviseTaskService.findByPrimaryKey(parameter.getString("fdTaskId"));
 		String notifierId = parameter.get("notifier").toString();
 		// Both feedback times are passed through unchanged to the next scheduled reminder, which
 		// keeps the whole chain on the same window.
 		String earlyFeedbackTime = parameter.get("earlyFeedbackTime").toString();
 		String endFeedbackTime = parameter.get("endFeedbackTime").toString();
		
 		
 		SysOrgElement element = (SysOrgElement)sysOrgElementService.findByPrimaryKey(notifierId);

 		//判断该用户在本期是否已反馈
		boolean isBack = kmSuperviseBackService.isBack(notifierId,fdTaskId,fdPeriodId);
		
		if(!isBack){
			listNotify.add(element);
			notifyContext.setNotifyTarget(listNotify);
			notifyContext.setFlag(2);
			notifyContext.setNotifyType("todo");//待办类型
			NotifyReplace replaceMap = new NotifyReplace();
			// This template needs no placeholder replacement, so an empty replacement map is
			// passed.
			sysNotifyMainCoreService.sendNotify(kmSuperviseMain, notifyContext,replaceMap);
		}
		//按需创建下一个整改提醒quartz
		String fdBackType = kmSuperviseMain.getFdBackType();
		//判断退回方式是否为不退回
		if(!"0".equals(fdBackType)){
			String isCreateNext = parameter.get("isCreateNext").toString();
			// Only the exact string "true" continues the chain; for example "false" or "TRUE" ends
			// it.
			if("true".equals(isCreateNext)){
				String date = parameter.getString("date");
				// The "date" value must match DateUtil.PATTERN_DATE, because it becomes the start
				// time for the next reminder.
				Date  startTime = DateUtil.convertStringToDate(date, DateUtil.PATTERN_DATE);
				kmSuperviseMainService.createTaskBackEarlyQuartz(kmSuperviseMain, task, startTime, element, earlyFeedbackTime, endFeedbackTime);
				
			}
		}
	}
	
	/**
	 * 被督办任务整改期限到期后提醒
	 */
	public void sendTaskBackDelayExecuteJob(SysQuartzJobContext jobContext) throws Exception {
		NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-supervise:kmSuperviseMain.send.supervise.task.back.delay");//获取通知内容对象
		JSONObject parameter = JSONObject.fromObject(jobContext.getParameter());//获取参数
		List listNotify = new ArrayList();//获取通知人
		//获取KmSuperviseMain的主文档对象
		KmSuperviseMain kmSuperviseMain = (KmSuperviseMain)kmSuperviseMainService.findByPrimaryKey(parameter.getString("fdId"));

		String fdPeriodId = parameter.getString("fdPeriodId");
		String fdTaskId = parameter.getString("fdTaskId");

		// If the task no longer exists, no recipients are collected and the guard at the send step
		// skips the notification.
		KmSuperviseTask task = (KmSuperviseTask) kmSuperviseTaskService.findByPrimaryKey(fdTaskId);
		
		if(task!=null){
			// The task's own main document supplies only the multi-unit switch, while the feedback
			// setting and the code-"20" unit come from the document loaded by "fdId".
			KmSuperviseMain main = task.getFdSupervise();

			//开启多单位协同反馈
			boolean fdSysUnitEnable = main.getFdSysUnitEnable();
			// The document's own feedback setting wins, and the parameter config supplies the
			// default only when that setting is null or empty; for example a null document value
			// with a config value of "true" enables code "30".
			KmSuperviseParamConfig paramConfig = new KmSuperviseParamConfig();
			String feedbackEnable = paramConfig.getFeedbackEnable();
			String fdFeedbackEnable = kmSuperviseMain.getFdFeedbackEnable();
			if(StringUtil.isNull(fdFeedbackEnable)){
				fdFeedbackEnable = feedbackEnable;
			}

			String[] notifier = parameter.get("notifier").toString().split(";");
			for(int i=0;i<notifier.length;i++){
				//督办责任人、任务部门
				if(notifier[i].equals("10")){
					SysOrgPerson fdSponsor = task.getFdSponsor();
					if(fdSponsor!=null){
						boolean isBack = kmSuperviseBackService.isBack(fdSponsor.getFdId(),fdTaskId,fdPeriodId);
						if(!isBack){
							listNotify.add(fdSponsor);
						}
					}
					
					KmImissiveUnit fdUnit = task.getFdSysUnit();
					if(fdUnit!=null){
						List<SysOrgElement> superViseLiaison = fdUnit.getFdSuperViseLiaison();
						// The liaison list is iterated without a null check, so a unit must return
						// a list, even an empty one.
						for (SysOrgElement sysOrgElement : superViseLiaison) {
							boolean isBack = kmSuperviseBackService.isBack(sysOrgElement.getFdId(),fdTaskId,fdPeriodId);
							if(!isBack){
								listNotify.add(sysOrgElement);
							}
						}
					}
					//主办单位联络人
				}else if(notifier[i].equals("20")){
					// Code "20" adds the main unit's liaisons without any feedback check.
					KmImissiveUnit sysUnit = kmSuperviseMain.getFdSysUnit();
					if(sysUnit!=null){
						List<SysOrgElement> superViseLiaison = sysUnit.getFdSuperViseLiaison();
						for (SysOrgElement sysOrgElement : superViseLiaison) {
							listNotify.add(sysOrgElement);
						}
					}
					
				}else if(notifier[i].equals("30")&&"true".equals(fdFeedbackEnable)){
					// With multi-unit feedback on, the liaisons of each other unit are checked;
					// with it off, the task's co-organizing units are checked themselves.
					if(fdSysUnitEnable){
						List<KmImissiveUnit> otherUnits = task.getFdOtherUnits();
						if(otherUnits!=null){
							for (KmImissiveUnit otherUnit : otherUnits) {
								List<SysOrgElement> superViseLiaison = otherUnit.getFdSuperViseLiaison();
								for (SysOrgElement sysOrgElement : superViseLiaison) {
									boolean isBack = kmSuperviseBackService.isBack(sysOrgElement.getFdId(),fdTaskId,fdPeriodId);
									if(!isBack){
										listNotify.add(sysOrgElement);
									}
								}
							}
						}
						
					}else{

						List<SysOrgElement> fdOUnits = task.getFdOUnits();//协办单位
						if(fdOUnits!=null&&!fdOUnits.isEmpty()){
							for (SysOrgElement sysOrgElement : fdOUnits) {
								
								boolean isBack = kmSuperviseBackService.isBack(sysOrgElement.getFdId(),fdTaskId,fdPeriodId);
								if(!isBack){
									listNotify.add(sysOrgElement);
								}
							}
						}
					}
				}
			}
		}

	
		// Nothing is sent when every candidate has already fed back or no code matched, so no
		// empty notification is created. The list is not deduplicated, so a person reached through
		// two codes appears twice.
		if(listNotify.size()>0){
			notifyContext.setNotifyTarget(listNotify);
			notifyContext.setFlag(2);
			notifyContext.setNotifyType("todo");//待办类型
			NotifyReplace replaceMap = new NotifyReplace();
			sysNotifyMainCoreService.sendNotify(kmSuperviseMain, notifyContext,replaceMap);
		}
		

		
	}
	/**
	 * Sends no notification itself: it hands the loaded document and task to the main service,
	 * first to notify the plan's responsible person and then to send the read notice to the plan
	 * liaisons.
	 */
	public void sendStageStartExecuteJob(SysQuartzJobContext jobContext) throws Exception {
		
			
			//获取参数
			JSONObject parameter = JSONObject.fromObject(jobContext.getParameter());//获取参数
			//获取KmSuperviseMain的主文档对象
			KmSuperviseMain kmSuperviseMain = (KmSuperviseMain)kmSuperviseMainService.findByPrimaryKey(parameter.getString("fdId"));
			String fdTaskId = parameter.getString("fdTaskId");
			KmSuperviseTask task = (KmSuperviseTask) kmSuperviseTaskService.findByPrimaryKey(fdTaskId);
			
			// A missing document or task turns the job into a no-op instead of an exception.
			if(kmSuperviseMain!=null && task!=null){
				
				//【督办计划开始】通知计划责任人
				kmSuperviseMainService.sendNotifyToPlanSponsor(kmSuperviseMain,task);
				
				
				//【督办计划开始】给计划联络人发送待阅
				kmSuperviseMainService.sendNotifyReadToPlanLiaison(kmSuperviseMain,task);	
			}
	}

	/**
	 * Recipient codes: "10" the document's leads, "20" its sponsor, "30" its unit's liaisons, "40"
	 * the task sponsor, "50" the task unit's liaisons. The notification is sent even when the list
	 * ends up empty.
	 */
	public void sendStageEarlyExecuteJob(SysQuartzJobContext jobContext) throws Exception {
		NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-supervise:kmSuperviseMain.send.supervise.stage.early");//获取通知内容对象
		JSONObject parameter = JSONObject.fromObject(jobContext.getParameter());//获取参数
		List listNotify = new ArrayList();//获取通知人
		//获取KmSuperviseMain的主文档对象
		KmSuperviseMain kmSuperviseMain = (KmSuperviseMain)kmSuperviseMainService.findByPrimaryKey(parameter.getString("fdId"));
		String fdTaskId = parameter.getString("fdTaskId");
		// The task is dereferenced only for codes "40" and "50", so a parameter using only "10" to
		// "30" runs even if the task is missing.
		KmSuperviseTask task = (KmSuperviseTask) kmSuperviseTaskService.findByPrimaryKey(fdTaskId);
		
		String[] notifier = parameter.get("notifier").toString().split(";");
		for(int i=0;i<notifier.length;i++){
			if(notifier[i].equals("10")){
				List<SysOrgElement> fdLeads = kmSuperviseMain.getFdLeads();//领导
				if(fdLeads!=null&&fdLeads.size()>0){
					listNotify.addAll(fdLeads);
				}
			}else if(notifier[i].equals("20")){
				SysOrgPerson fdSponsor = kmSuperviseMain.getFdSponsor();//发起人
				if(fdSponsor!=null){
					listNotify.add(fdSponsor);
				}
			}else if(notifier[i].equals("30")){
				KmImissiveUnit sysUnit = kmSuperviseMain.getFdSysUnit();
				if(sysUnit!=null){
					List<SysOrgElement> superViseLiaison = sysUnit.getFdSuperViseLiaison();
					if(superViseLiaison!=null&&superViseLiaison.size()>0){
						listNotify.addAll(superViseLiaison);
					}
				}
			}else if(notifier[i].equals("40")){
				SysOrgPerson fdSponsor = task.getFdSponsor();//阶段责任人
				if(fdSponsor!=null){
					listNotify.add(fdSponsor);
				}
			}else if(notifier[i].equals("50")){
				KmImissiveUnit fdUnit = task.getFdSysUnit();
				if(fdUnit!=null){
					List<SysOrgElement> superViseLiaison = fdUnit.getFdSuperViseLiaison();
					if(superViseLiaison!=null&&superViseLiaison.size()>0){
						listNotify.addAll(superViseLiaison);
					}
				}
			}
		}

		notifyContext.setNotifyTarget(listNotify);
		notifyContext.setFlag(2);
		notifyContext.setNotifyType("todo");//待办类型
		NotifyReplace replaceMap = new NotifyReplace();
		// Both "subject" and "taskSubject" must be present in the parameter, or toString() on a
		// missing value throws before anything is sent.
		replaceMap.addReplaceText("km-supervise:kmSuperviseMain.docSubject", parameter.get("subject").toString());
		replaceMap.addReplaceText("km-supervise:kmSuperviseTask.docSubject", parameter.get("taskSubject").toString());
		sysNotifyMainCoreService.sendNotify(kmSuperviseMain, notifyContext,replaceMap);
	}
/**
 * Uses the same code table and replacements as sendStageEarlyExecuteJob, and only the notify
 * context key differs, so a change to the codes has to be made in both methods.
 */
public void sendStageDelayExecuteJob(SysQuartzJobContext jobContext) throws Exception {
		
		
		NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-supervise:kmSuperviseMain.send.supervise.stage.delay");//获取通知内容对象
		
		//获取参数
		JSONObject parameter = JSONObject.fromObject(jobContext.getParameter());//获取参数
		List listNotify = new ArrayList();//获取通知人
		//获取KmSuperviseMain的主文档对象
		KmSuperviseMain kmSuperviseMain = (KmSuperviseMain)kmSuperviseMainService.findByPrimaryKey(parameter.getString("fdId"));

		KmSuperviseTask task = (KmSuperviseTask) kmSuperviseTaskService.findByPrimaryKey(parameter.getString("fdTaskId"));
		
		String[] notifier = parameter.get("notifier").toString().split(";");
		for(int i=0;i<notifier.length;i++){
			if(notifier[i].equals("10")){
				List<SysOrgElement> fdLeads = kmSuperviseMain.getFdLeads();//领导
				if(fdLeads!=null&&fdLeads.size()>0){
					listNotify.addAll(fdLeads);
				}
			}else if(notifier[i].equals("20")){
				SysOrgPerson fdSponsor = kmSuperviseMain.getFdSponsor();//发起人
				if(fdSponsor!=null){
					listNotify.add(fdSponsor);
				}
			}else if(notifier[i].equals("30")){
				KmImissiveUnit sysUnit = kmSuperviseMain.getFdSysUnit();
				if(sysUnit!=null){
					List<SysOrgElement> superViseLiaison = sysUnit.getFdSuperViseLiaison();
					if(superViseLiaison!=null&&superViseLiaison.size()>0){
						listNotify.addAll(superViseLiaison);
					}
				}
			}else if(notifier[i].equals("40")){
				SysOrgPerson fdSponsor = task.getFdSponsor();//阶段责任人
				if(fdSponsor!=null){
					listNotify.add(fdSponsor);
				}
			}else if(notifier[i].equals("50")){
				KmImissiveUnit fdUnit = task.getFdSysUnit();
				if(fdUnit!=null){
					List<SysOrgElement> superViseLiaison = fdUnit.getFdSuperViseLiaison();
					if(superViseLiaison!=null&&superViseLiaison.size()>0){
						listNotify.addAll(superViseLiaison);
					}
				}
			}
		}

		notifyContext.setNotifyTarget(listNotify);
		notifyContext.setFlag(2);
		notifyContext.setNotifyType("todo");//待办类型
		NotifyReplace replaceMap = new NotifyReplace();
		replaceMap.addReplaceText("km-supervise:kmSuperviseMain.docSubject", parameter.get("subject").toString());
		replaceMap.addReplaceText("km-supervise:kmSuperviseTask.docSubject", parameter.get("taskSubject").toString());
		sysNotifyMainCoreService.sendNotify(kmSuperviseMain, notifyContext,replaceMap);
	}
	/**
	 * Accepts only codes "10" to "30" because it concerns the document as a whole, with no task.
	 */
	public void sendSuperviseEarlyExecuteJob(SysQuartzJobContext jobContext) throws Exception {
		NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-supervise:kmSuperviseMain.send.supervise.early");//获取通知内容对象
		JSONObject parameter = JSONObject.fromObject(jobContext.getParameter());//获取参数
		List listNotify = new ArrayList();//获取通知人
		//获取KmSuperviseMain的主文档对象
		KmSuperviseMain kmSuperviseMain = (KmSuperviseMain)kmSuperviseMainService.findByPrimaryKey(parameter.getString("fdId"));
		
		String[] notifier = parameter.get("notifier").toString().split(";");
		for(int i=0;i<notifier.length;i++){

			if(notifier[i].equals("10")){
				List<SysOrgElement> fdLeads = kmSuperviseMain.getFdLeads();//领导
				if(fdLeads!=null&&fdLeads.size()>0){
					listNotify.addAll(fdLeads);
				}
			}else if(notifier[i].equals("20")){
				SysOrgPerson fdSponsor = kmSuperviseMain.getFdSponsor();//发起人
				if(fdSponsor!=null){
					listNotify.add(fdSponsor);
				}
			}else if(notifier[i].equals("30")){
				KmImissiveUnit sysUnit = kmSuperviseMain.getFdSysUnit();
				if(sysUnit!=null){
					List<SysOrgElement> superViseLiaison = sysUnit.getFdSuperViseLiaison();
					if(superViseLiaison!=null&&superViseLiaison.size()>0){
						listNotify.addAll(superViseLiaison);
					}
				}
			}
		}
		notifyContext.setNotifyTarget(listNotify);
		notifyContext.setFlag(2);
		notifyContext.setNotifyType("todo");//待办类型
		NotifyReplace replaceMap = new NotifyReplace();
		replaceMap.addReplaceText("km-supervise:kmSuperviseMain.docSubject", parameter.get("subject").toString());
		sysNotifyMainCoreService.sendNotify(kmSuperviseMain, notifyContext,replaceMap);
		
		//执行结束后，将该督办状态变更为进行中
		kmSuperviseMain.setFdStatus("20");
		kmSuperviseMainService.update(kmSuperviseMain);
		
	}
	/**
	 * Same recipients and replacement as the early supervision job, but the document's status is
	 * left as it is.
	 */
	public void sendSuperviseDelayExecuteJob(SysQuartzJobContext jobContext) throws Exception {
		NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-supervise:kmSuperviseMain.send.supervise.delay");//获取通知内容对象
		JSONObject parameter = JSONObject.fromObject(jobContext.getParameter());//获取参数
		List listNotify = new ArrayList();//获取通知人
		//获取KmSuperviseMain的主文档对象
		KmSuperviseMain kmSuperviseMain = (KmSuperviseMain)kmSuperviseMainService.findByPrimaryKey(parameter.getString("fdId"));
		
	
 		String[] notifier = parameter.get("notifier").toString().split(";");
		for(int i=0;i<notifier.length;i++){
			if(notifier[i].equals("10")){
				
				List<SysOrgElement> fdLeads = kmSuperviseMain.getFdLeads();//领导
				if(fdLeads!=null&&fdLeads.size()>0){
					listNotify.addAll(fdLeads);
				}
			}else if(notifier[i].equals("20")){
				SysOrgPerson fdSponsor = kmSuperviseMain.getFdSponsor();//发起人
				if(fdSponsor!=null){
					listNotify.add(fdSponsor);
				}
			}else if(notifier[i].equals("30")){
				KmImissiveUnit sysUnit = kmSuperviseMain.getFdSysUnit();
				if(sysUnit!=null){
					List<SysOrgElement> superViseLiaison = sysUnit.getFdSuperViseLiaison();
					if(superViseLiaison!=null&&superViseLiaison.size()>0){
						listNotify.addAll(superViseLiaison);
					}
				}
			}
		}
		notifyContext.setNotifyTarget(listNotify);
		notifyContext.setFlag(2);
		notifyContext.setNotifyType("todo");//待办类型
		NotifyReplace replaceMap = new NotifyReplace();
		replaceMap.addReplaceText("km-supervise:kmSuperviseMain.docSubject", parameter.get("subject").toString());
		sysNotifyMainCoreService.sendNotify(kmSuperviseMain, notifyContext,replaceMap);
		
	}
	public void superviseEndExecuteJob(SysQuartzJobContext jobContext) throws Exception {
		
			//获取参数
			JSONObject parameter = JSONObject.fromObject(jobContext.getParameter());//获取参数
			//获取KmSuperviseMain的主文档对象
			KmSuperviseMain kmSuperviseMain = (KmSuperviseMain)kmSuperviseMainService.findByPrimaryKey(parameter.getString("fdId"));
			
			//【督办结束】将督办状态变为督办结束
			if(kmSuperviseMain!=null){
				kmSuperviseMain.setFdStatus("30");
				kmSuperviseMainService.update(kmSuperviseMain);
			}
			
			
	
	}
	
	/**
	 * 延期申请时间
	 */
	public void sendTaskExecuteJob(SysQuartzJobContext jobContext) throws Exception {
		NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-supervise:kmSuperviseTask.send.postpone");//获取通知内容对象
		JSONObject parameter = JSONObject.fromObject(jobContext.getParameter());//获取参数
		List listNotify = new ArrayList();//获取通知人
		// This job reads "taskId", not the "fdTaskId" key the other task jobs use.
		String taskId = parameter.get("taskId").toString();
		//获取KmSuperviseMain的主文档对象
		KmSuperviseMain kmSuperviseMain = (KmSuperviseMain)kmSuperviseMainService.findByPrimaryKey(parameter.getString("fdId"));

		String[] notifier = parameter.get("notifier").toString().split(";");
		for(int i=0;i<notifier.length;i++){
			if(notifier[i].equals("20")){
				listNotify.add(kmSuperviseMain.getFdResponsible());//部门负责人
			}else if(notifier[i].equals("40")){
				List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask();
				// Scans the document's tasks and adds the duty person of every task whose id
				// equals "taskId"; if none matches, code "40" adds nobody.
				for (KmSuperviseTask task : tasks) {
					if(task.getFdId().equals(taskId)){
						listNotify.add(task.getFdOrganizerDuty());//执行人
					}
				}
								
			}
		}
		notifyContext.setNotifyTarget(listNotify);
		notifyContext.setFlag(2);
		NotifyReplace replaceMap = new NotifyReplace();
		replaceMap.addReplaceText("km-supervise:kmSuperviseTask.docSubject", parameter.get("subject").toString());
		notifyContext.setNotifyType(parameter.get("notifyType").toString());//待办类型
		sysNotifyMainCoreService.sendNotify(kmSuperviseMain, notifyContext,replaceMap);
		// The Quartz entry is deleted under the task id as its key, which must be the key it was
		// created with.
		sysQuartzCoreService.delete(kmSuperviseMain, taskId);
	}







	
	@Override
	public void sendSuperviseTimingTask() {

	}
	
	
	
	
	/**
	 * 督办延期提醒
	 * @param kmSuperviseMain
	 * @param str 待办类型
	 * @param notifierStr 通知对象
	 * @throws Exception
	 */
	private void sendSupervisePostpone(KmSuperviseMain kmSuperviseMain, String str,String notifierStr) throws Exception {
		
		// Unlike the job methods, this takes the subject from the document itself, and the notify
		// type and codes from its arguments.
		NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-supervise:kmSuperviseMain.send.postpone");//获取通知内容对象
		List listNotify = new ArrayList();//获取通知人
 		String[] notifier = notifierStr.split(";");
		for(int i=0;i<notifier.length;i++){
			if(notifier[i].equals("10")){
				//领导
				listNotify.add(kmSuperviseMain.getFdLead());
			}else if(notifier[i].equals("30")){
				//督办主体发起人
				listNotify.add(kmSuperviseMain.getFdSponsor());
			}
		}
		
		notifyContext.setNotifyTarget(listNotify);
		notifyContext.setFlag(2);
		NotifyReplace replaceMap = new NotifyReplace();
		replaceMap.addReplaceText("km-supervise:kmSuperviseMain.docSubject", kmSuperviseMain.getDocSubject());
		notifyContext.setNotifyType(str);//待办类型
		sysNotifyMainCoreService.sendNotify(kmSuperviseMain, notifyContext,replaceMap);
		
	
}
	

	
	
	/**
	 * 修改超过督办结束日期的督办的状态为督办结束
	 */
	@Override
	public void syncOverStatus(SysQuartzJobContext jobContext) {
		try {
			// Bulk HQL update: every document with status "20" whose finish time is before now
			// becomes "30". For example, three in-progress documents that finished yesterday log a
			// count of 3. It bypasses the service's update method, so entities already loaded in
			// the Hibernate session keep their old status.
			String hql="update KmSuperviseMain kmSuperviseMain set kmSuperviseMain.fdStatus=:fdStatus where kmSuperviseMain.fdStatus = :whereFdStatus and kmSuperviseMain.fdFinishTime < :now ";
			Query query = kmSuperviseMainService.getBaseDao().getHibernateSession().createQuery(hql);
			query.setString("fdStatus", "30");
			query.setString("whereFdStatus", "20");
			query.setTimestamp("now", new Date());
			int result=query.executeUpdate();
			jobContext.logMessage("执行成功，修改条数："+result);
		} catch (Exception e) {
			e.printStackTrace();
			jobContext.logMessage("执行错误");
		}
	}
	
	@Override
	public void sendTaskTiming() {
		
	}
	
	/**
	 * 删除状态为40、50的督办的待办
	 */
	public void removeSuperviseTodo(){
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(" (kmSuperviseMain.fdChangeFlag=:fdChangeFlag or kmSuperviseMain.fdChangeFlag is null) and "+
					" kmSuperviseMain.fdIsNew =:fdIsNew "+
					" and kmSuperviseMain.fdStatus in ('40','50')");
			hqlInfo.setParameter("fdChangeFlag",Boolean.FALSE);
			hqlInfo.setParameter("fdIsNew",Boolean.TRUE);
			List<KmSuperviseMain> list = kmSuperviseMainService.findList(hqlInfo);
			for (KmSuperviseMain kmSuperviseMain : list) {
				sysNotifyMainCoreService.getTodoProvider().removeTodo(kmSuperviseMain, null);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 任务延期提醒
	 * @param kmSuperviseMain
	 * @param superviseTask
	 * @param str 待办类型
	 * @param notifierStr 通知对象
	 * @throws Exception
	 */
	private void sendTaskPostpone(KmSuperviseMain kmSuperviseMain,KmSuperviseTask superviseTask,
			String str,String notifierStr) throws Exception {
		
		// Same pattern as sendSupervisePostpone, but the subject placeholder is the task's subject
		// and code "40" adds that task's duty person.
		NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-supervise:kmSuperviseTask.send.postpone");//获取通知内容对象
		List listNotify = new ArrayList();//获取通知人
 		String[] notifier = notifierStr.split(";");
		for(int i=0;i<notifier.length;i++){
			if(notifier[i].equals("20")){
				//部门负责人
				listNotify.add(kmSuperviseMain.getFdResponsible());
			}else if(notifier[i].equals("40")){
				//执行人
				listNotify.add(superviseTask.getFdOrganizerDuty());
			}
		}
		
		notifyContext.setNotifyTarget(listNotify);
		notifyContext.setFlag(2);
		NotifyReplace replaceMap = new NotifyReplace();
		replaceMap.addReplaceText("km-supervise:kmSuperviseTask.docSubject", superviseTask.getDocSubject());
		notifyContext.setNotifyType(str);//待办类型
		sysNotifyMainCoreService.sendNotify(kmSuperviseMain, notifyContext,replaceMap);
		
	
}
	private boolean checkEndTime(Date endTime,String delaySuperviseDay){
		// Comparing the "yyyyMMdd" strings matches whole days and ignores the time of day; for
		// example 09:00 and 18:30 on the same day compare equal.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		// The day count must be numeric, or Integer.valueOf throws NumberFormatException before
		// any comparison.
		Date delayTime = DateUtil.getDate(Integer.valueOf(delaySuperviseDay));
		if(sdf.format(delayTime).equals(sdf.format(endTime))){
			return true;
		}else{
			return false;
		}
	}
}
