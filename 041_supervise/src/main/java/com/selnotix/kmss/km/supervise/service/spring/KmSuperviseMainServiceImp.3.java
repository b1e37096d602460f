package com.selnotix.kmss.km.supervise.service.spring;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTask;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.xform.service.DictLoadService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.BeanUtils;
import org.springframework.context.ApplicationListener;

public class KmSuperviseMainServiceImp extends ExtendDataServiceImp implements IKmSuperviseMainService,ApplicationListener {
	private ISysOrgCoreService sysOrgCoreService;
	
	private ISysAttMainCoreInnerService sysAttMainService;

	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	
	/**
	 * Merges a change document into the document named by fdOriginId and saves that one. If the id
	 * is empty or no such document is found, nothing happens. The origin's old notifications and
	 * warnings are deleted first, so the notices sent at the end reflect only the merged state.
	 */
	private void updateOrigin(KmSuperviseMain kmSuperviseMain) throws Exception {
		String fdOriginId = kmSuperviseMain.getFdOriginId();
		if (StringUtil.isNotNull(fdOriginId)) {
			KmSuperviseMain originDoc = (KmSuperviseMain) this
					.findByPrimaryKey(fdOriginId,
							KmSuperviseMain.class, true);
			if (originDoc != null) {
				deleteNotify(originDoc);
				deleteWarn(originDoc);
				String extendFilePath = kmSuperviseMain.getExtendFilePath();
				Map<String, Object> newDataMap = kmSuperviseMain.getExtendDataModelInfo().getModelData();
				DictLoadService sysFormDictLoadService = (DictLoadService) SpringBeanUtil.getBean("sysFormDictLoadService");
				SysDictExtendModel dictExtendModel = sysFormDictLoadService.loadDictByFileName(extendFilePath);
				Map<String,SysDictCommonProperty> propertyMap = dictExtendModel.getPropertyMap();
				// Rows of sub-table fields get a new fdId before the merge, so the origin does not
				// take over the change document's row ids. Only keys that the dictionary declares
				// as sub-table properties are touched.
				for(String key: newDataMap.keySet()){
					if( propertyMap.containsKey(key) && propertyMap.get(key) instanceof SysDictExtendSubTableProperty){
						List<?> list = (List<?>) newDataMap.get(key);
						for( int i =0; i< list.size();i++){
							if(list.get(i) instanceof Map){
								((Map<String, Object>) list.get(i)).put("fdId", IDGenerator.generateID());
							}
						}
					}
				}
				// putAll overwrites keys present in the change and keeps origin keys that the
				// change lacks.
				originDoc.getExtendDataModelInfo().getModelData().putAll(newDataMap);
				originDoc.setDocSubject(kmSuperviseMain.getDocSubject());
				originDoc.setFdContent(kmSuperviseMain.getFdContent());
				// 设置开始时间和结束时间
				Date finishTime = kmSuperviseMain.getFdFinishTime();
				Date startTime = kmSuperviseMain.getFdStartTime();
				// A null finish time keeps the origin's value and copies it back into the change
				// document, so both hold the same time afterwards.
				if (finishTime != null) {
					originDoc.setFdFinishTime(finishTime);
				} else {
					kmSuperviseMain.setFdFinishTime(originDoc.getFdFinishTime());
				}
				if (finishTime != null) {
					originDoc.setFdStartTime(startTime);
				} else {
					kmSuperviseMain.setFdStartTime(originDoc.getFdStartTime());
				}
				// For unit, sponsor, approval time, urgency and level, a null in the change keeps
				// the origin's value.
				if (kmSuperviseMain.getFdSysUnit() != null) {
					originDoc.setFdSysUnit(kmSuperviseMain.getFdSysUnit());
				}
				if (kmSuperviseMain.getFdUnit() != null) {
					originDoc.setFdUnit(kmSuperviseMain.getFdUnit());
				}
				// Person lists are replaced outright, including with null when the change's list
				// is null.
				originDoc.setFdLeads(cloneSysOrgElement(kmSuperviseMain.getFdLeads()));
				originDoc.setFdLiaisons(cloneSysOrgElement(kmSuperviseMain.getFdLiaisons()));
				originDoc.setFdOUnits(cloneSysOrgElement(kmSuperviseMain.getFdOUnits()));
				originDoc.setFdOtherLeads(cloneSysOrgElement(kmSuperviseMain.getFdOtherLeads()));
				originDoc.setFdOtherLiaisons(cloneSysOrgElement(kmSuperviseMain.getFdOtherLiaisons()));
				originDoc.setFdOtherSponsors(cloneSysOrgElement(kmSuperviseMain.getFdOtherSponsors()));
				if(kmSuperviseMain.getFdSponsor()!=null){
					originDoc.setFdSponsor(kmSuperviseMain.getFdSponsor());
				}
				if(kmSuperviseMain.getFdApprovalTime()!=null){
					originDoc.setFdApprovalTime(kmSuperviseMain.getFdApprovalTime());
				}
				if(kmSuperviseMain.getFdUrgency()!=null){
					originDoc.setFdUrgency(kmSuperviseMain.getFdUrgency());
				}
				if(kmSuperviseMain.getFdLevel()!=null){
					originDoc.setFdLevel(kmSuperviseMain.getFdLevel());
				}
				
				// A change task without fdOriginId becomes a new task. A change task whose
				// fdOriginId matches an origin task updates that task in place. Origin tasks that
				// no change task refers to are dropped, since the list is rebuilt from newTasks.
				List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask();
				List<KmSuperviseTask> oldTasks = originDoc.getFdSuperviseTask();
				List<KmSuperviseTask> newTasks = new ArrayList<KmSuperviseTask>();
				for (KmSuperviseTask task : tasks) {
					String fdOriginTaskId = task.getFdOriginId();
					if (StringUtil.isNull(fdOriginTaskId)) {
						addNewTask(newTasks, task, originDoc);
						continue;
					}
					for (KmSuperviseTask oldTask : oldTasks) {
						if (oldTask.getFdId().equals(fdOriginTaskId)) {
							newToOld(newTasks, task, oldTask);
						}
					}
				}
				// The task collection held by the origin is cleared and refilled in place rather
				// than replaced.
				originDoc.getFdSuperviseTask().clear();
				originDoc.getFdSuperviseTask().addAll(newTasks);
				originDoc.setBeforeChangeContent(kmSuperviseMain.getBeforeChangeContent());
				originDoc.setFdBackType(kmSuperviseMain.getFdBackType());
				originDoc.setFdStageType(kmSuperviseMain.getFdStageType());
				// Status comes from the merged finish time, which may be the origin's own.
				String fdStatus = getStatus(originDoc.getFdFinishTime());
				originDoc.setFdStatus(fdStatus);
				originDoc.setDocStatus("30");
				originDoc.setFdOperator(kmSuperviseMain.getFdChangePerson());
				cloneAtt(kmSuperviseMain, originDoc);
				updateOtherUnits(originDoc);
				// Change notifications go out only after the merged document has been updated.
				update(originDoc);
				sendChangeNotify(originDoc);
			}
		}
	}





	/**
	 * Returns a new list without duplicates, by equals, keeping first-seen order. A null input
	 * gives null and an empty input gives an empty list.
	 */
	private List<SysOrgElement> cloneSysOrgElement(List<SysOrgElement> source)
			throws Exception {
		if (source == null) {
			return null;
		}
		List<SysOrgElement> list = new ArrayList<SysOrgElement>();
		for (SysOrgElement elem : source) {
			if (!list.contains(elem))
				list.add(elem);
		}
		return list;
	}

	/**
	 * Clones the change task into a new task under main, with a fresh id and no plan. With
	 * fdSysUnitEnable, the sys unit and other units are copied and fdOUnits starts empty.
	 * Otherwise the unit and fdOUnits are copied and other units start empty.
	 */
	private void addNewTask(List<KmSuperviseTask> newTasks,
			KmSuperviseTask task, KmSuperviseMain main) throws Exception {
		boolean fdSysUnitEnable = main.getFdSysUnitEnable();
		KmSuperviseTask newTask = (KmSuperviseTask) BeanUtils
				.cloneBean(task);
		newTask.setFdPlan(null);
		newTask.setFdId(IDGenerator.generateID());
		if (fdSysUnitEnable) {
			newTask.setFdSysUnit(task.getFdSysUnit());
			List<KmImissiveUnit> oUnits = task.getFdOtherUnits();
			List<KmImissiveUnit> newOunits= new ArrayList<KmImissiveUnit>();
			for(KmImissiveUnit kmImissiveUnit:oUnits){
				newOunits.add(kmImissiveUnit);
			}
			newTask.setFdOtherUnits(newOunits);
			List<SysOrgElement> newFdOunits= new ArrayList<SysOrgElement>();
			newTask.setFdOUnits(newFdOunits);
		} else {
			newTask.setFdUnit(task.getFdUnit());
			List<SysOrgElement> fdOUnits = task.getFdOUnits();
			List<SysOrgElement> newFdOunits= new ArrayList<SysOrgElement>();
			for(SysOrgElement sysOrgElement:fdOUnits){
				newFdOunits.add(sysOrgElement);
			}
			newTask.setFdOUnits(newFdOunits);
			List<KmImissiveUnit> newOunits= new ArrayList<KmImissiveUnit>();
			newTask.setFdOtherUnits(newOunits);
		}
		newTask.setFdLeads(cloneSysOrgElement(task.getFdLeads()));
		newTask.setFdLiaisons(cloneSysOrgElement(task.getFdLiaisons()));
		newTask.setFdOUnits(cloneSysOrgElement(task.getFdOUnits()));
		newTask.setFdOtherLeads(cloneSysOrgElement(task.getFdOtherLeads()));
		newTask.setFdOtherLiaisons(cloneSysOrgElement(task
				.getFdOtherLiaisons()));
		newTask.setFdOtherSponsors(cloneSysOrgElement(task
				.getFdOtherSponsors()));
		// The clone is attached to the origin document, not to the change document.
		newTask.setFdSupervise(main);
		newTasks.add(newTask);
	}

	/**
	 * Replaces the "attTask" attachments of oldMain with clones of those on newMain. Old ones are
	 * deleted first, so afterwards oldMain holds only newMain's set. If newMain has none, oldMain
	 * ends with none.
	 */
	public void cloneAtt(KmSuperviseMain newMain,
			KmSuperviseMain oldMain) throws Exception {
		List<SysAttMain> oldAtts = sysAttMainService
				.findByModelKey(
						ModelUtil.getModelClassName(oldMain),
						oldMain.getFdId(), "attTask");
		for (SysAttMain sysAttMain : oldAtts) {
			sysAttMainService.delete(sysAttMain);
		}

		List<SysAttMain> atts = new ArrayList<SysAttMain>();
		SysAttMain cloneAtt = null;
		atts = sysAttMainService
				.findByModelKey(
						ModelUtil.getModelClassName(newMain),
						newMain.getFdId(), "attTask");
		for (SysAttMain sysAttMain : atts) {
			cloneAtt = sysAttMainService.clone(sysAttMain);
			cloneAtt.setFdModelId(oldMain.getFdId());
			cloneAtt.setFdKey("attTask");
			cloneAtt.setFdModelName("com.selnotix.kmss.km.supervise.model.KmSuperviseMain");
			sysAttMainService.update(cloneAtt);
		}
	}

	/**
	 * Updates an existing origin task from the change task, keeping its id and plan. The unit mode
	 * is read from the old task's own document.
	 */
	private void newToOld(List<KmSuperviseTask> newTasks,
			KmSuperviseTask task, KmSuperviseTask oldTask) throws Exception {
		boolean fdSysUnitEnable = oldTask.getFdSupervise().getFdSysUnitEnable();
		oldTask.setDocSubject(task.getDocSubject());
		oldTask.setDocContent(task.getDocContent());
		oldTask.setFdPlanStartTime(task.getFdPlanStartTime());
		oldTask.setFdPlanEndTime(task.getFdPlanEndTime());
		oldTask.setFdSponsor(task.getFdSponsor());
		if (fdSysUnitEnable) {
			oldTask.setFdSysUnit(task.getFdSysUnit());
			List<KmImissiveUnit> oUnits = task.getFdOtherUnits();
			List<KmImissiveUnit> newOunits= new ArrayList<KmImissiveUnit>();
			for(KmImissiveUnit kmImissiveUnit:oUnits){
				newOunits.add(kmImissiveUnit);
			}
			oldTask.setFdOtherUnits(newOunits);
		} else {
			oldTask.setFdUnit(task.getFdUnit());
			List<SysOrgElement> fdOUnits = task.getFdOUnits();
			List<SysOrgElement> newFdOunits= new ArrayList<SysOrgElement>();
			for(SysOrgElement sysOrgElement:fdOUnits){
				newFdOunits.add(sysOrgElement);
			}
			oldTask.setFdOUnits(newFdOunits);
		}

		oldTask.setFdLeads(cloneSysOrgElement(task.getFdLeads()));
		oldTask.setFdLiaisons(cloneSysOrgElement(task.getFdLiaisons()));
		oldTask.setFdOUnits(cloneSysOrgElement(task.getFdOUnits()));
		oldTask.setFdOtherLeads(cloneSysOrgElement(task.getFdOtherLeads()));
		oldTask.setFdOtherLiaisons(cloneSysOrgElement(task
				.getFdOtherLiaisons()));
		oldTask.setFdOtherSponsors(cloneSysOrgElement(task
				.getFdOtherSponsors()));
		newTasks.add(oldTask);
	}


	/**
	 * Order: read notice to leaders, then other-unit liaisons when fdSysUnitEnable is set. After
	 * that, either stage persons and plan liaisons when isPlan is set, or the host unit. Warnings
	 * are computed last.
	 */
	@Override
	public void sendSaveNotify(KmSuperviseMain kmSuperviseMain) throws Exception{
		boolean isPlan = kmSuperviseMain.getFdIsPlan();
		boolean fdSysUnitEnable = kmSuperviseMain.getFdSysUnitEnable();
		// 1、发送通知给领导查阅人
		sendNotifyReadToLeader(kmSuperviseMain);
		// 1.2、如果启用流程分解
		if(fdSysUnitEnable){
			//发送通知给其他牵头承办单位指定的联系人
			sendNotifyReadToOtherUnit(kmSuperviseMain);
		}
		if(isPlan){
			// 2、阶段承办人发送待办和督办联系人查阅
			sendNotifyToStagePerson(kmSuperviseMain);
			//3、发送通知阶段的督办联系人
			sendNotifyReadToPlanLiaison(kmSuperviseMain);
		}else{
			// 3、牵头拟办人发送待办和督办联系人查阅
			sendNotifyToHostUnit(kmSuperviseMain);
		}
		// 4、计算督察预警
		superviseWarn(kmSuperviseMain);
	}
	
	/**
	 * In plan mode, units already used by a task as sys unit or other unit are removed from
	 * otherUnits before liaisons are gathered.
	 */
	private void sendNotifyReadToOtherUnit(KmSuperviseMain kmSuperviseMain) throws Exception{
		NotifyContext notifyContext = sysNotifyMainCoreService
				.getContext("km-supervise:kmSuperviseMain.send.notify.plan.liaison");
		List<SysOrgElement> tempListNotify = new ArrayList<SysOrgElement>();
		List<KmImissiveUnit> otherUnits = kmSuperviseMain.getFdOtherUnits();
		boolean isPlan = kmSuperviseMain.getFdIsPlan();
		if(otherUnits!=null && otherUnits.size()>0){
			if(isPlan){
				List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask();
				for(KmSuperviseTask task:tasks){
					KmImissiveUnit fdUnit = task.getFdSysUnit();
					//从其他牵头单位中去掉已加入子流程的牵头单位
					if(fdUnit!=null && otherUnits.contains(fdUnit)){
						otherUnits.remove(fdUnit);
					}
					//从其他牵头单位中去掉已加入子流程的指定承办单位
					List<KmImissiveUnit> fdOtherUnits = task.getFdOtherUnits();
					if(fdOtherUnits!=null && fdOtherUnits.size()>0){
						for(KmImissiveUnit unit:fdOtherUnits){
							if(otherUnits.contains(unit)){
								otherUnits.remove(unit);
							}
						}
					}
				}
			}
			for(KmImissiveUnit otherUnit:otherUnits){
				List<SysOrgElement> fdSuperViseLiaison = otherUnit
						.getFdSuperViseLiaison();
				if (fdSuperViseLiaison!=null && fdSuperViseLiaison.size()>0) {
					ArrayUtil.concatTwoList(fdSuperViseLiaison,
							tempListNotify);
				}
			}
		}
		
		// The notice is sent even when no liaison was gathered.
		notifyContext.setNotifyTarget(tempListNotify);
		notifyContext.setFlag(2);
		notifyContext.setNotifyType("todo");
		// The sender is fdOperator formatted as a person when set, otherwise the creator. The
		// sender's name fills the docCreator placeholder.
		SysOrgPerson fdOperator = null;
		if(kmSuperviseMain.getFdOperator()!=null){
			fdOperator = (SysOrgPerson)sysOrgCoreService.format(kmSuperviseMain.getFdOperator());
		}else{
			fdOperator = kmSuperviseMain.getDocCreator();
		}
		notifyContext.setDocCreator(fdOperator);
		HashMap replaceMap = new HashMap();
		replaceMap.put("km-supervise:kmSuperviseMain.docCreator", fdOperator.getFdName());
		replaceMap.put("km-supervise:kmSuperviseMain.docSubject", kmSuperviseMain.getDocSubject());
		sysNotifyMainCoreService.send(kmSuperviseMain, notifyContext, replaceMap);
	}

	/**
	 * Cancellation notices go first to removed persons, then to removed units when fdSysUnitEnable
	 * is set, and only then are current recipients notified again. The stage path is always used
	 * here, whatever isPlan says.
	 */
	private void sendChangeNotify(KmSuperviseMain kmSuperviseMain) throws Exception{
		boolean fdSysUnitEnable = kmSuperviseMain.getFdSysUnitEnable();
		// 1、通过对比获取需要取消督察待办的人员
		List<SysOrgElement> changePersons = getChangePersons(kmSuperviseMain);
		// 2、给上述人员发送督察取消通知
		sendChangeNotifyToRemovePerson(kmSuperviseMain, changePersons);
		// 2.1、启用流程分解的处理
		if(fdSysUnitEnable){
			// 1、通过对比获取需要取消督察待办的牵头单位
			List<KmImissiveUnit> changeUnits = getChangeUnits(kmSuperviseMain);
			// 2、给上述牵头单位的联系人发送督察取消通知
			sendChangeNotifyToRemoveUnit(kmSuperviseMain, changeUnits);
		}
			
		// 1、发送通知给领导查阅人
		sendNotifyReadToLeader(kmSuperviseMain);
		// 2、阶段承办人发送待办
		sendNotifyToStagePerson(kmSuperviseMain);
		//3、发送通知阶段的督办联系人
		sendNotifyReadToPlanLiaison(kmSuperviseMain);
		// 4、计算督察预警
		superviseWarn(kmSuperviseMain);
	}
	
	/**
	 * Does nothing for a null or empty list. Liaisons of all units are collected with addAll, so a
	 * person who is a liaison of two units appears twice.
	 */
	private void sendChangeNotifyToRemoveUnit(KmSuperviseMain kmSuperviseMain,List<KmImissiveUnit> changeUnits) throws Exception{
		if(changeUnits==null || changeUnits.size()==0){
			return;
		}
		NotifyContext notifyContext = sysNotifyMainCoreService
				.getContext("km-supervise:kmSuperviseMain.send.supervise.change.task");
		List<SysOrgElement> tempListNotify = new ArrayList<SysOrgElement>();
		
		for(KmImissiveUnit unit:changeUnits){
			List<SysOrgElement> fdSuperViseLiaison = unit
					.getFdSuperViseLiaison();
			if (fdSuperViseLiaison!=null && fdSuperViseLiaison.size()>0) {
				tempListNotify.addAll(fdSuperViseLiaison) ;
			}
		}
		
		notifyContext.setNotifyTarget(tempListNotify);
		// Same key as the removed-persons notice, so both cancellation notices for one document
		// share it.
		notifyContext
		.setKey("changeSupervise_" + kmSuperviseMain.getFdId());
		notifyContext.setFlag(2);
		notifyContext.setNotifyType("todo");
		if (kmSuperviseMain.getFdOperator() != null) {
			notifyContext
					.setDocCreator((SysOrgPerson) sysOrgCoreService
							.format(kmSuperviseMain.getFdOperator()));
		} else {
			notifyContext.setDocCreator(kmSuperviseMain.getDocCreator());
		}
		HashMap replaceMap = new HashMap();
		replaceMap.put("km-supervise:kmSuperviseMain.docSubject",
				kmSuperviseMain.getDocSubject());

		sysNotifyMainCoreService.send(kmSuperviseMain,
				notifyContext, replaceMap);
	}

	private void sendChangeNotifyToRemovePerson(KmSuperviseMain kmSuperviseMain,List<SysOrgElement> changePersons) throws Exception{
		if (changePersons != null && changePersons.size() > 0) {
			NotifyContext notifyContext = sysNotifyMainCoreService
					.getContext("km-supervise:kmSuperviseMain.send.supervise.change");
			notifyContext.setNotifyTarget(changePersons);
			notifyContext
					.setKey("changeSupervise_" + kmSuperviseMain.getFdId());
			notifyContext.setFlag(2);
			notifyContext.setNotifyType("todo");
			if (kmSuperviseMain.getFdOperator() != null) {
				notifyContext
						.setDocCreator((SysOrgPerson) sysOrgCoreService
								.format(kmSuperviseMain.getFdOperator()));
			} else {
				notifyContext.setDocCreator(kmSuperviseMain.getDocCreator());
			}
			HashMap replaceMap = new HashMap();
			replaceMap.put("km-supervise:kmSuperviseMain.docSubject",
					kmSuperviseMain.getDocSubject());

			sysNotifyMainCoreService.send(kmSuperviseMain,
					notifyContext, replaceMap);
		}
	}
}
