package com.selnotix.kmss.km.supervise.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.supervise.model.KmSuperviseDynamic;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseParamConfig;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTask;
import com.selnotix.kmss.km.supervise.model.KmSuperviseWarnConfig;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseBackService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseConcernService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseDynamicService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseInstructionService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainFinishService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainStopService;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainModel;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzCoreService;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowDiscard;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class KmSuperviseMainServiceImp extends ExtendDataServiceImp implements IKmSuperviseMainService, ApplicationListener{

	private ISysQuartzCoreService sysQuartzCoreService;

	private IKmSuperviseDynamicService kmSuperviseDynamicService;

	@Override
	public void updateallAddFeedback(String[] $ids,
			RequestContext requestContext, IExtendForm $form) throws Exception {
		for (String $id : $ids) {
			updateAddFeedback($id, requestContext, $form);
		}
	}

	@Override
	public void updateAddRemark(String $id, RequestContext requestContext,
								   IExtendForm $form) throws Exception {
			KmSuperviseMain kmSuperviseMain = (KmSuperviseMain) this
					.findByPrimaryKey($id);
			// The item is marked as remarked only if a record with exactly this id was found.
			// Unknown ids are skipped silently.
			if (kmSuperviseMain != null && kmSuperviseMain.getFdId() != null && kmSuperviseMain.getFdId().equals($id)) {
				kmSuperviseMain.setFdRemarkStatus("1");
				super.update(kmSuperviseMain);
			}
	}

	@Override
	public void updateallAddRemark(String[] $ids,
								   RequestContext requestContext, IExtendForm $form) throws Exception {
		for (String $id : $ids) {
			updateAddRemark($id, requestContext, $form);
		}
	}
	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		((IKmSuperviseConcernService) SpringBeanUtil.getBean("kmSuperviseConcernService")).deleteAllConcern(modelObj.getFdId());
		this.kmSuperviseDynamicService.deleteAllDynamic(modelObj.getFdId());
		((IKmSuperviseBackService) SpringBeanUtil.getBean("kmSuperviseBackService")).deleteAllBack(modelObj.getFdId());
		this.getKmSuperviseMainPlanServiceImp().deleteAllPlan(modelObj.getFdId());
		((IKmSuperviseMainFinishService) SpringBeanUtil.getBean("kmSuperviseMainFinishService")).deleteAllFinish(modelObj.getFdId());
		((IKmSuperviseMainStopService) SpringBeanUtil.getBean("kmSuperviseMainStopService")).deleteAllStop(modelObj.getFdId());
		((IKmSuperviseInstructionService) SpringBeanUtil.getBean("kmSuperviseInstructionService")).deleteAllInstrustion(modelObj.getFdId());
		//删除变更记录
		this.deleteChange(modelObj.getFdId());
		this.sysNotifyMainCoreService.getTodoProvider().remove((KmSuperviseMain) modelObj,null,null,null);
		super.delete(modelObj);
		
	}
	
	/**
	 * Deletes the change documents whose fdOriginId points at this item. Nothing is deleted when
	 * none exist.
	 */
	private void deleteChange(String fdOriginId) throws Exception{
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("kmSuperviseMain.fdId");
		hqlInfo.setWhereBlock("kmSuperviseMain.fdOriginId=:fdOriginId ");
		hqlInfo.setParameter("fdOriginId", fdOriginId);   
		List<String> list = this.findList(hqlInfo);
		if(list!=null && list.size()>0){
			this.delete(list.toArray(new String[0]));
		}
	}
	

	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}
	
	/**
	 * Picks the finish template when docStatus is "40", otherwise the repeal template.
	 */
	private void send(KmSuperviseMain kmSuperviseMain) throws Exception {
		SysOrgElement fdOperator = kmSuperviseMain.getFdOperator();
		NotifyContext notifyContext = null;
		if ("40".equals(kmSuperviseMain.getDocStatus())) {
			notifyContext = this.sysNotifyMainCoreService
					.getContext("km-supervise:kmSuperviseMain.finish.notify");
		} else {
			notifyContext = this.sysNotifyMainCoreService
					.getContext("km-supervise:kmSuperviseMain.repeal.notify");
		}
		List<SysOrgElement> listNotify = new ArrayList<SysOrgElement>();
		boolean isAdmin = UserUtil.getKMSSUser().isAdmin();
		listNotify.add(kmSuperviseMain.getFdLead());
		// The sponsor is notified only when the current user is an admin or the operator is the
		// responsible person. The lead is always included.
		if (isAdmin || fdOperator.equals(kmSuperviseMain.getFdResponsible())) {
			listNotify.add(kmSuperviseMain.getFdSponsor());
		}
		notifyContext.setNotifyTarget(listNotify);
		notifyContext.setFlag(2);
		notifyContext.setNotifyType("todo");
		this.sysNotifyMainCoreService.send(kmSuperviseMain, notifyContext,
				getReplaceMap(kmSuperviseMain));
	}

	/**
	 * Keys are the placeholders filled into the notify template. The operator's name stands in for
	 * the fdOperator placeholder.
	 */
	private HashMap getReplaceMap(KmSuperviseMain KmSuperviseMain1) {
		HashMap replaceMap = new HashMap();
		replaceMap.put("km-supervise:kmSuperviseMain.fdOperator",  KmSuperviseMain1.getFdOperator()
				.getFdName());
		replaceMap.put("km-supervise:kmSuperviseMain.docSubject", KmSuperviseMain1.getDocSubject());
		return replaceMap;
	}

	@SuppressWarnings("unchecked")
	private void deleteWarn(KmSuperviseMain kmSuperviseMain)
			throws Exception {
		sysQuartzCoreService.delete(kmSuperviseMain,null);
	}

	/**
	 * Sends notices before the model is saved. A non-empty finish level counts as a remark.
	 * Otherwise docStatus "40" or "50" triggers the finish or stop handling.
	 */
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		KmSuperviseMain kmSuperviseMain = (KmSuperviseMain)modelObj;
		//判断：如果对督办点评过即代表已经阅知
		String docStatus = kmSuperviseMain.getDocStatus();
		if (StringUtil.isNotNull(kmSuperviseMain.getFdFinishLevel())) {
			kmSuperviseMain.setFdRemarkStatus("1");
			kmSuperviseMain.setFdRemarker(UserUtil.getUser());
			kmSuperviseMain.setFdRemarkTime(new Date());
			if(kmSuperviseMain.getFdIsNew()){
				sendRemarkNotify(kmSuperviseMain);
				addDynamic(kmSuperviseMain);
			}
		} else if (docStatus.equals("40") || docStatus.equals("50")) {
			// Items without fdIsNew get the older finish/repeal notice. New items get the
			// finish/stop notice, and their scheduled jobs are removed.
			if(kmSuperviseMain.getFdIsNew()==false){
				send(kmSuperviseMain);
			}else{
				sendFinishAndStopNotify(kmSuperviseMain);
				//如果在督办时间内完成督办或停止督办，那么到时间后，系统将不推送督办预警信息
				deleteWarn(kmSuperviseMain);
			}
			deleteNotify(kmSuperviseMain);
		}
		super.update(modelObj);
	}

	/**
	 * Builds recipients from the leads, the sponsor, the liaisons of the main unit, and then, for
	 * each task, its sponsor, its unit's liaisons and the liaisons of its other units.
	 */
	private void sendRemarkNotify(KmSuperviseMain kmSuperviseMain) throws Exception {
		NotifyContext context = this.sysNotifyMainCoreService
				.getContext("km-supervise:kmSuperviseMain.remark.notify");
		List<SysOrgElement> listNotify = new ArrayList<SysOrgElement>();
		List<SysOrgElement> fdLeads = kmSuperviseMain.getFdLeads();
		if (fdLeads != null && fdLeads.size() > 0) {
			ArrayUtil.concatTwoList(fdLeads, listNotify);
		}
		SysOrgPerson fdSponsor = kmSuperviseMain.getFdSponsor();
		if (fdSponsor != null) {
			listNotify.add(fdSponsor);
		}
		
		KmImissiveUnit sysUnit =  kmSuperviseMain.getFdSysUnit();
		if (sysUnit != null) {
			List<SysOrgElement> superviseLiaison =  sysUnit.getFdSuperViseLiaison();
			if (superviseLiaison != null && superviseLiaison.size() > 0) {
				ArrayUtil.concatTwoList(superviseLiaison, listNotify);
			}
		}
		
		List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask();
		for (KmSuperviseTask task : tasks) {
			SysOrgPerson sponsor = task.getFdSponsor();
			// A task sponsor is added only if not already present, so a sponsor shared with the
			// main item is listed once.
			if (sponsor != null && !listNotify.contains(sponsor)) {
				listNotify.add(sponsor);
			}
			KmImissiveUnit fdUnit = task.getFdSysUnit();
			if (fdUnit != null) {
				List<SysOrgElement> superviseLiaison = fdUnit.getFdSuperViseLiaison();
				if (superviseLiaison != null && superviseLiaison.size() > 0) {
					ArrayUtil.concatTwoList(superviseLiaison, listNotify);
				}
			}
			
			//判断是否有跨部门
			List<KmImissiveUnit> fdOtherUnits = task.getFdOtherUnits();
			if (fdOtherUnits != null && fdOtherUnits.size() > 0) {
				for (KmImissiveUnit otherUnit : fdOtherUnits) {
					List<SysOrgElement> superviseLiaison = otherUnit
							.getFdSuperViseLiaison();
					if (superviseLiaison != null && superviseLiaison.size() > 0) {
						ArrayUtil.concatTwoList(superviseLiaison, listNotify);
					}
				}
			}
		}
		context.setNotifyTarget(listNotify);
		HashMap replaceMap = new HashMap();
		// The remarker set in update() is named as the operator, not fdOperator.
		replaceMap.put("km-supervise:kmSuperviseMain.fdOperator",  kmSuperviseMain.getFdRemarker().getFdName());
		replaceMap.put("km-supervise:kmSuperviseMain.docSubject",  kmSuperviseMain.getDocSubject());
		context.setFlag(2);
		context.setNotifyType("todo");
		this.sysNotifyMainCoreService.send(kmSuperviseMain, context, replaceMap);
	}
	
	/**
	 * When fdSysUnitEnable is set, each task's unit and other units are collected into
	 * fdOtherUnits. Otherwise each task's fdOUnits are collected into fdOUnits.
	 */
	private void updateOtherUnits(KmSuperviseMain main) {
		boolean fdSysUnitEnable = main.getFdSysUnitEnable();
		List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
		if (fdSysUnitEnable) {
			List<KmImissiveUnit> newOtherUnits = main.getFdOtherUnits();
			for (KmSuperviseTask task : tasks) {
				KmImissiveUnit unit = task.getFdSysUnit();
				// A task's own unit is added only if not already listed.
				if (!newOtherUnits.contains(unit)) {
					newOtherUnits.add(unit);
				}
				List<KmImissiveUnit> oUnits = task.getFdOtherUnits();
				if (oUnits != null && oUnits.size() > 0) {
					ArrayUtil.concatTwoList(oUnits, newOtherUnits);
				}
			}
			main.setFdOtherUnits(newOtherUnits);
		} else {
			List<SysOrgElement> newOUnits = main.getFdOUnits();
			for (KmSuperviseTask task : tasks) {
				List<SysOrgElement> oUnits = task.getFdOUnits();
				if (oUnits != null && oUnits.size() > 0) {
					ArrayUtil.concatTwoList(oUnits, newOUnits);
				}
			}
			main.setFdOUnits(newOUnits);
		}
	}

	/**
	 * Finish template for docStatus "40", stop template otherwise. Recipients are the leads, the
	 * sponsor and the main unit's liaisons.
	 */
	private void sendFinishAndStopNotify(KmSuperviseMain kmSuperviseMain) throws Exception {
		NotifyContext notifyContext = null;
		if ("40".equals(kmSuperviseMain.getDocStatus())) {
			notifyContext = this.sysNotifyMainCoreService
					.getContext("km-supervise:kmSuperviseMain.finish.notify");
		} else {
			notifyContext = this.sysNotifyMainCoreService
					.getContext("km-supervise:kmSuperviseMain.stop.notify");
		}
		List<SysOrgElement> listNotify = new ArrayList<SysOrgElement>();
		List<SysOrgElement> fdLeads = kmSuperviseMain.getFdLeads();
		if (fdLeads != null && fdLeads.size() > 0) {
			listNotify.addAll(fdLeads);
		}
		SysOrgPerson fdSponsor = kmSuperviseMain.getFdSponsor();
		if (fdSponsor != null) {
			listNotify.add(fdSponsor);
		}
		KmImissiveUnit sysUnit =  kmSuperviseMain.getFdSysUnit();
		if (sysUnit != null) {
			List<SysOrgElement> superviseLiaison =  sysUnit.getFdSuperViseLiaison();
			if (superviseLiaison != null && superviseLiaison.size() > 0) {
				listNotify.addAll(superviseLiaison);
			}
		}
		notifyContext.setNotifyTarget(listNotify);
		HashMap replaceMap = new HashMap();
		replaceMap.put("km-supervise:kmSuperviseMain.fdOperator",  kmSuperviseMain.getFdOperator()
				.getFdName());
		replaceMap.put("km-supervise:kmSuperviseMain.docSubject",  kmSuperviseMain.getDocSubject());
		notifyContext.setFlag(2);
		notifyContext.setNotifyType("todo");
		this.sysNotifyMainCoreService.send(kmSuperviseMain, notifyContext, replaceMap);
		
	}

	private void deleteNotify(KmSuperviseMain kmSuperviseMain) throws Exception {
		String fdId = kmSuperviseMain.getFdId();
		String[] todos = { "superviseNotify_" + fdId, "urgeNotify_" + fdId};
		for (String todo : todos) {
			this.sysNotifyMainCoreService.getTodoProvider()
					.clearTodoPersons(kmSuperviseMain,
							todo,null,null);
		}
		List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask();
		if (tasks != null && tasks.size() > 0) {
			for (KmSuperviseTask task : tasks) {
				this.sysNotifyMainCoreService
						.getTodoProvider()
						.clearTodoPersons(kmSuperviseMain,
								"task_" + task.getFdId(),null,null);
			}
		}
		//子任务提醒
		Map<String, String> map = getStagePersonMap(kmSuperviseMain);
		Set<String> keys = map.keySet();
		for(String key:keys){
			this.sysNotifyMainCoreService
					.getTodoProvider()
					.clearTodoPersons(kmSuperviseMain,
							"task_" + key,null,null);
		}
	}

	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if (event == null) {
			return;
		}
		Object obj = event.getSource();
		if (!(obj instanceof KmSuperviseMain)) {
			return;
		}
		
		// On flow finish, only items with fdIsNew set get their status and feedback setting
		// recalculated and saved. Other items only get the two notification sends.
		if (event instanceof Event_SysFlowFinish ) {
			KmSuperviseMain kmSuperviseMain = (KmSuperviseMain) obj;
			if (kmSuperviseMain instanceof ISysLbpmMainModel) {
				try {
					boolean isNew = kmSuperviseMain.getFdIsNew();
					if(isNew){
						// A change document is applied to the item it was copied from, so it does
						// not send the save notice that an ordinary new item sends.
						if(kmSuperviseMain.getFdChangeFlag()){
							this.updateOrigin(kmSuperviseMain);
						}else{
							this.sendSaveNotify(kmSuperviseMain);
						}
						KmSuperviseParamConfig paramConfig = new KmSuperviseParamConfig();
						kmSuperviseMain.setFdFeedbackEnable(paramConfig.getFeedbackEnable());
						String fdStatus = this.getStatus(kmSuperviseMain.getFdFinishTime());//二次计算状态
						kmSuperviseMain.setFdStatus(fdStatus);
						// This update runs the same remark and finish/stop branches as a direct
						// save, so those notices can be sent from here too.
						this.update(kmSuperviseMain);
						//输出动态	
						this.updateDynamic(kmSuperviseMain);
					}else{
						sendNotifyBySuperviseId(kmSuperviseMain, isNew);
						sendNotifyReadBySuperviseId(kmSuperviseMain, isNew);
					}
				} catch (Exception e) {
					// Wrapping the exception lets a failure reach the flow event's caller instead
					// of being swallowed.
					throw new KmssRuntimeException(e);
				}

			}
		}
		
		// A discarded change document returns its origin to docStatus "30" and recomputes the
		// origin's status. Errors here are only printed and do not stop the listener.
		if (event instanceof Event_SysFlowDiscard) {
			KmSuperviseMain kmSuperviseMain = (KmSuperviseMain) obj;
			String fdOriginId =kmSuperviseMain.getFdOriginId();
			if(StringUtil.isNotNull(fdOriginId)){
				try {
					KmSuperviseMain originDoc = (KmSuperviseMain)this.findByPrimaryKey(fdOriginId);
					if(originDoc!=null){
						originDoc.setDocStatus("30");
						String fdStatus = this.getStatus(originDoc.getFdFinishTime());//二次计算状态
						originDoc.setFdStatus(fdStatus);
						this.update(originDoc);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}

	/**
	 * Derives the status from the deadline and the configured early-warning lead, read as
	 * "days:hours:minutes". With a lead of "2:3:30" and a finish time of the 10th at 18:00, the
	 * warning point is the 8th at 14:30. Returns "30" once the finish time has passed, "20"
	 * between the warning point and the finish time, and "10" before the warning point.
	 */
	private String getStatus(Date finishTime) throws Exception{
		//系统级
		KmSuperviseWarnConfig warnConfig = new KmSuperviseWarnConfig();
		String earlyTime = warnConfig.getEarlySuperviseTime();
		String[] array = earlyTime.split(":");
		int earlyDay = Integer.valueOf(array[0]);
		int earlyHour = Integer.valueOf(array[1]);
		int earlyMin = Integer.valueOf(array[2]);
		
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(finishTime);
		calendar.add(Calendar.DATE, -earlyDay);
		calendar.add(Calendar.HOUR_OF_DAY, -earlyHour);
		calendar.add(Calendar.MINUTE, -earlyMin);
		Date current = new Date();
		// The overdue check comes first, so an item past its deadline reports "30" even though it
		// is also past the warning point.
		if(finishTime.getTime()<current.getTime()){
			return "30";
		}else if(calendar.getTimeInMillis()<current.getTime()){
			return "20";
		}else{
			return "10";
		}
		
	}
	
	/**
	 * 将督办事项的可阅读者合并到对应的动态记录中
	 */
	private void updateDynamic(KmSuperviseMain kmSuperviseMain) throws Exception{
		String fdModelId = kmSuperviseMain.getFdId();
		String fdModelName = this.getModelName();
		// Expects a dynamic record to exist for this item id and model name.
		KmSuperviseDynamic dynamic = this.kmSuperviseDynamicService.findByModelIdAndModelName(fdModelId, fdModelName);
		List authAllReaders = kmSuperviseMain.getAuthAllReaders();
		List allReaders =  dynamic.getAuthAllReaders();
		ArrayUtil.concatTwoList(authAllReaders, allReaders);
		dynamic.setAuthAllReaders(allReaders);
		this.kmSuperviseDynamicService.update(dynamic);
	}

}
