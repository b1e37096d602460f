package com.selnotix.kmss.km.supervise.service.spring;

import com.selnotix.kmss.km.supervise.forms.KmSuperviseUrgeForm;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseParamConfig;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTask;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.km.supervise.util.CycleDateUtil;
import com.selnotix.kmss.km.supervise.util.KmSuperviseUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplace;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.apache.commons.collections.CollectionUtils;
import org.springframework.context.ApplicationListener;

public class KmSuperviseMainServiceImp extends ExtendDataServiceImp implements IKmSuperviseMainService, ApplicationListener {

	private ISysOrgCoreService sysOrgCoreService;

	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	// 向阶段责任人发送待办
	@Override
	public void sendNotifyToPlanSponsor(KmSuperviseMain kmSuperviseMain,
			KmSuperviseTask task) throws Exception{
		NotifyContext notifyContext = sysNotifyMainCoreService
				.getContext("km-supervise:kmSuperviseMain.send.notify.plan.sponsor");
		List<SysOrgElement> tempListNotify = new ArrayList();
		//通知督办责任人
		SysOrgPerson fdSponsor = task.getFdSponsor();
		if (fdSponsor != null) {
			tempListNotify.add(fdSponsor);
		}
		//通知统办决办单位办理人
		boolean fdSysUnitEnable = kmSuperviseMain
					.getFdSysUnitEnable();
		KmSuperviseParamConfig paramConfig = new KmSuperviseParamConfig();
		String feedbackEnable = paramConfig.getFeedbackEnable();
				
		String fdFeedbackEnable = kmSuperviseMain.getFdFeedbackEnable();
		// An empty per-item setting falls back to the global parameter config.
		if(StringUtil.isNull(fdFeedbackEnable)){
			fdFeedbackEnable=feedbackEnable;
		}
		if ("true".equals(fdFeedbackEnable)) {
			if (fdSysUnitEnable) {
				List<KmImissiveUnit> fdOtherUnits = task.getFdOtherUnits();
				for (KmImissiveUnit unit : fdOtherUnits) {
					List<SysOrgElement> fdSuperViseLiaison = unit
							.getFdSuperViseLiaison();
					if (fdSuperViseLiaison != null
							&& fdSuperViseLiaison.size() > 0) {
						ArrayUtil.concatTwoList(
								fdSuperViseLiaison, tempListNotify);
					}
				}
			} else {
				List<SysOrgElement> fdOUnits = task.getFdOUnits();
				if (fdOUnits != null && !fdOUnits.isEmpty()) {
					ArrayUtil
							.concatTwoList(fdOUnits, tempListNotify);
				}
			}
		}
		notifyContext.setNotifyTarget(tempListNotify);
		notifyContext.setKey("task_"+task.getFdId());
		notifyContext.setFlag(1);
		notifyContext.setNotifyType("todo");
		SysOrgPerson fdOperator = null;
		// The operator, or else the creator, is both the sender and the name placed in the
		// message. It must resolve to a person, because getFdName is called on it below.
		if (kmSuperviseMain.getFdOperator() != null) {
			fdOperator = (SysOrgPerson) sysOrgCoreService
					.format(kmSuperviseMain.getFdOperator() );
		} else {
			fdOperator = kmSuperviseMain.getDocCreator();
		}
		notifyContext.setDocCreator(fdOperator);
		HashMap replaceMap = new HashMap();
		replaceMap.put("km-supervise:kmSuperviseMain.docSubject",
				kmSuperviseMain.getDocSubject());
		replaceMap.put("km-supervise:kmSuperviseMain.docCreator",
				fdOperator.getFdName());
		sysNotifyMainCoreService.send(kmSuperviseMain, notifyContext, replaceMap);
	}

	// 向阶段主责单位监管员发送通知
	@Override
	public void sendNotifyReadToPlanLiaison(KmSuperviseMain kmSuperviseMain,
			KmSuperviseTask task) throws Exception{
		//处室责任人和统办决办单位监管员
		NotifyContext notifyContext = sysNotifyMainCoreService
				.getContext("km-supervise:kmSuperviseMain.send.notify.plan.liaison");
		List<SysOrgElement> tempListNotify = new ArrayList();
		// 处室监管员通知/统办决办单位通知/阶段负责人通知
		KmImissiveUnit fdUnit = task.getFdSysUnit();// 主责单位
		// Main unit liaisons are added whether or not feedback is enabled.
		if (fdUnit != null) {
			List<SysOrgElement> superviseLiaison = fdUnit
					.getFdSuperViseLiaison();
			if (superviseLiaison != null && superviseLiaison.size() > 0) {
				ArrayUtil.concatTwoList(
						superviseLiaison, tempListNotify);
			}
		}
		// 处室监管员通知/其他主责单位监管员
		/** 获取配置的参数信息**/
		boolean fdSysUnitEnable = kmSuperviseMain
				.getFdSysUnitEnable();
		KmSuperviseParamConfig paramConfig = new KmSuperviseParamConfig();
		String feedbackEnable = paramConfig.getFeedbackEnable();
		
		String fdFeedbackEnable = kmSuperviseMain.getFdFeedbackEnable();
		if(StringUtil.isNull(fdFeedbackEnable)){
			fdFeedbackEnable=feedbackEnable;
		}
		// This is the inverse of the check in sendNotifyToPlanSponsor. Main unit liaisons above
		// are notified whatever the setting.
		if (!"true".equals(fdFeedbackEnable)) {
			if (fdSysUnitEnable) {
				List<KmImissiveUnit> fdOtherUnits = task.getFdOtherUnits();
				for (KmImissiveUnit unit : fdOtherUnits) {
					List<SysOrgElement> fdSuperViseLiaison = unit
							.getFdSuperViseLiaison();
					if (fdSuperViseLiaison != null
							&& fdSuperViseLiaison.size() > 0) {
						ArrayUtil.concatTwoList(
								fdSuperViseLiaison, tempListNotify);
					}
				}
			} else {
				List<SysOrgElement> fdOUnits = task.getFdOUnits();// 主责单位
				if (fdOUnits != null && !fdOUnits.isEmpty()) {
					ArrayUtil.concatTwoList(
							fdOUnits, tempListNotify);
				}
			}
		}
		notifyContext.setNotifyTarget(tempListNotify);
		notifyContext.setFlag(2);
		notifyContext.setNotifyType("todo");
		SysOrgPerson fdOperator = null;
		if (kmSuperviseMain.getFdOperator() != null) {
			fdOperator = (SysOrgPerson) sysOrgCoreService
					.format(kmSuperviseMain.getFdOperator() );
		} else {
			fdOperator = kmSuperviseMain.getDocCreator();
		}
		notifyContext.setDocCreator(fdOperator);

		HashMap replaceMap = new HashMap();
		replaceMap.put("km-supervise:kmSuperviseMain.docCreator",
				fdOperator.getFdName());
		replaceMap.put("km-supervise:kmSuperviseMain.docSubject",
				kmSuperviseMain.getDocSubject());
		sysNotifyMainCoreService.send(kmSuperviseMain, notifyContext,
				replaceMap);
	}

	@Override
	public void saveUrgeSupervise(KmSuperviseUrgeForm kmSuperviseUrgeForm)
			throws Exception {
		String fdMainIds = kmSuperviseUrgeForm.getFdMainIds();
		String ids[] = fdMainIds.split(",");
		List<KmSuperviseMain> mains = (List<KmSuperviseMain>) findByPrimaryKeys(ids);
		// Each item gets its own context and send, so one urge form produces one notification per
		// selected item.
		for (KmSuperviseMain kmSuperviseMain : mains) {
			//已终止和已完成状态不列入催办
			if (kmSuperviseMain.getFdStatus().equals("50")
					|| kmSuperviseMain.getFdStatus().equals("40")) {
				// 已终止和已完成不需要催办
			} else {
				/** 处理是否统办时逻辑分开 **/
				boolean fdSysUnitEnable = kmSuperviseMain.getFdSysUnitEnable();
				/** 处理是否统办时逻辑分开 **/
				
				NotifyContext notifyContext = sysNotifyMainCoreService.getContext("km-supervise:kmSuperviseMain.send.urge");
				String fdNotifyPersons = kmSuperviseUrgeForm.getFdNotifyPersons();
				// Recipients are not de-duplicated. A person matched by several selected codes is
				// added once per code.
				List listNotify = new ArrayList();
				// 催办通知对象和方式
				String notifyPersons[] = fdNotifyPersons.split(";");
				for (String notifyPerson : notifyPersons) {
					if (notifyPerson.equals("10")) {
						/** 处理综合管理部相关人员 **/
						List<SysOrgElement> fdLeads = kmSuperviseMain.getFdLeads();
						if (fdLeads != null && fdLeads.size() > 0) {
							listNotify.addAll(fdLeads);
						}
					} else if (notifyPerson.equals("20")) {
						/** 督办责任人 **/
						SysOrgPerson fdSponsor = kmSuperviseMain.getFdSponsor();
						if (fdSponsor != null) {
							listNotify.add(fdSponsor);
						}
					} else if (notifyPerson.equals("30")) {
						/** 获取当前时间的阶段负责人 **/
						List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask();
						Date current = new Date();
						boolean fdIsPlan = kmSuperviseMain.getFdIsPlan();// 是否限期催办
						// Code "30" adds nobody when the item is not a planned one.
						if(fdIsPlan){
							/** 为当前时间所在的阶段的负责人催办 **/
							for (KmSuperviseTask task : tasks) {
								Date startTime = task.getFdPlanStartTime();
								Date endTime = task.getFdPlanEndTime();
								// The bounds are strict, so a stage starting or ending at this
								// exact instant is skipped. Overlapping stages all get urged.
								if (startTime.getTime() < current.getTime()
										&& current.getTime() < endTime.getTime()) {
									/** 处理是否统办时逻辑分开 **/
									if (fdSysUnitEnable) {
										KmImissiveUnit fdUnit = task.getFdSysUnit();
										if (fdUnit != null) {
											List<SysOrgElement> superviseLiasion = fdUnit
													.getFdSuperViseLiaison();
											if (superviseLiasion != null
													&& superviseLiasion.size() > 0) {
												listNotify.addAll(superviseLiasion);
											}
										}
									}
									/** 处理是否统办时逻辑分开 **/
									/** 督办阶段负责人 **/
									SysOrgPerson fdSponsor = task.getFdSponsor();
									if (fdSponsor != null) {
										listNotify.add(fdSponsor);
									}
								}
							}
						}
					} else if (notifyPerson.equals("40")) {
						/** 处理是否统办时逻辑分开 **/
						if (fdSysUnitEnable) {
							/** 主办单位监管员 **/
							KmImissiveUnit fdSysUnit = kmSuperviseMain.getFdSysUnit();
							if (fdSysUnit != null) {
								List<SysOrgElement> superviseLiasion = fdSysUnit
										.getFdSuperViseLiaison();
								if (superviseLiasion != null
										&& superviseLiasion.size() > 0) {
									listNotify.addAll(superviseLiasion);
								}
							}
						}
						/** 处理是否统办时逻辑分开 **/
					}
				}

				notifyContext.setNotifyTarget(listNotify);
				// The key is per item, so repeated urges for the same item share it.
				notifyContext.setKey("urgeNotify_"+kmSuperviseMain.getFdId());
				notifyContext.setFlag(1);
				notifyContext.setNotifyType(kmSuperviseUrgeForm.getFdNotifyType());
				notifyContext.setDocCreator(UserUtil.getUser());

				NotifyReplace replaceMap = new NotifyReplace();
				replaceMap.addReplaceText(
						"km-supervise:kmSuperviseMain.docSubject",
						kmSuperviseMain.getDocSubject());

				replaceMap.addReplaceText(
						"km-supervise:kmSuperviseUrge.notifyMessage",
						kmSuperviseUrgeForm.getFdNotifyMessage());

				sysNotifyMainCoreService.sendNotify(kmSuperviseMain, notifyContext,
						replaceMap);
			}
		}
	}
	
	/**
	 * @Description 获取综合管理中心数据
	 */

	@Override
	public JSONArray getUndertakeAndSupDatas(String fdType, String fdStatus,
			String isDelay, String rowsize, Locale locale) throws Exception {
		// An unrecognised fdType returns an empty array.
		JSONArray rtnArray = new JSONArray();
		if ("myUndertake".equals(fdType)) {
			rtnArray = getUndertakeDatas(fdStatus, isDelay, rowsize,locale);
		} else if ("mySup".equals(fdType)) {
			rtnArray = getSupDatas(fdStatus, isDelay, rowsize,locale);
		}
		return rtnArray;
	}

	/**
	 * @Description 获取督办事项
	 * @param fdStatus
	 *            notBack:当周未反馈, delayNotBack:超期未反馈, 其他:当前反馈
	 * @param isDelay
	 * @return
	 * @throws Exception
	 */
	private JSONArray getSupDatas(String fdStatus, String isDelay,
			String rowsize, Locale locale) throws Exception {
		JSONArray rtnArray = new JSONArray();
		JSONArray currentArray = new JSONArray();// 当前反馈
		JSONArray notBackArray = new JSONArray();// 当周未反馈
		JSONArray delayNotBackArray = new JSONArray();// 超期未反馈

		/** 获取配置参数 **/
		KmSuperviseParamConfig paramConfig = new KmSuperviseParamConfig();
		String feedbackEnable = paramConfig.getFeedbackEnable();
		SysOrgPerson user = UserUtil.getUser();

		List<KmSuperviseMain> lists = findMySup();
		/** 当前反馈日期 **/
		long current = DateUtil.getDateNumber(new Date());
		// -1 means no limit, and a non-numeric rowsize throws NumberFormatException. With rowsize
		// "2", only the first two "current" entries are kept.
		int count=-1;
		if(StringUtil.isNotNull(rowsize)){
			count=Integer.parseInt(rowsize);
		}
		/** 遍历每个督办事项 **/
		for (KmSuperviseMain main : lists) {

			// With isDelay "true", only items whose docStatus is "30" are listed.
			if ("true".equals(isDelay)) {
				/** 获取督办事项是否延期 **/
				String docStatus = main.getDocStatus();
				if (!"30".equals(docStatus)) {
					continue;
				}

			}

			// 3、获取已发布督办事项的是否反馈
			String fdFeedbackEnable = main.getFdFeedbackEnable();
			if(StringUtil.isNull(fdFeedbackEnable)){
				fdFeedbackEnable=feedbackEnable;
			}
			/** 反馈周期 **/
			String backType = main.getFdBackType();

			// 1、获取督办事项下的所有阶段信息
			List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
			for (KmSuperviseTask task : tasks) {
				// 哪些人需要去反馈的和开始结束日期
				/** 主办部门 **/
				List<SysOrgElement> elements = new ArrayList<SysOrgElement>();// 主办单位、配合单位监管员和责任人
				List<KmImissiveUnit> fdOtherUnits = task.getFdOtherUnits();
				if (fdOtherUnits != null && fdOtherUnits.size() > 0) {
					for (KmImissiveUnit kmImissiveUnit : fdOtherUnits) {
						List<SysOrgElement> liasion = kmImissiveUnit
								.getFdSuperViseLiaison();// 配合单位
						if(liasion!=null && liasion.size()>0){
						    ArrayUtil.concatTwoList(liasion, elements);
						}
					}
				}
				List<SysOrgElement> fdOUnits = task.getFdOUnits();// 主责单位
				if (!CollectionUtils.isEmpty(fdOUnits)) {
					ArrayUtil.concatTwoList(fdOUnits, elements);
				}
                task.getFdSponsor();// 责任人
                // Membership is checked against this list as built. The user must appear directly
                // among the liaisons or fdOUnits entries, and no organisation hierarchy is
                // expanded here.
                if(elements.contains(user)){
                	// The row limit is reached, but this break leaves only the task loop. Later
                	// items are still visited and each one stops at its first matching task, so
                	// notBack and delayNotBack keep growing without a cap.
                	if(count==0){
                		break;
                	}
                	//封装数据
                	Map<String, JSONObject> maps = getBackDataMaps(main,task,locale, fdStatus, isDelay, fdFeedbackEnable);
                	if(maps.containsKey("current")){
                		currentArray.add(maps.get("current"));
                		if(count!=-1){
                		   count--;
                		}
                	}
                	// Items without feedback contribute only to "current" and never to notBack or
                	// delayNotBack.
                	if ("true".equals(fdFeedbackEnable)) {
                		if(maps.containsKey("notBack")){
                		    notBackArray.add(maps.get("notBack"));
                		}
                		if(maps.containsKey("delayNotBack")){
                		    delayNotBackArray.add(maps.get("delayNotBack"));
                		}
                    }
                	
                }
			}
		}
		// Any other fdStatus, including empty, returns the current-feedback rows.
		if ("notBack".equals(fdStatus)) {
			rtnArray = notBackArray;
		} else if ("delayNotBack".equals(fdStatus)) {
			rtnArray = delayNotBackArray;
		} else {
			rtnArray = currentArray;
		}
		return rtnArray;

	}

	private JSONArray getUndertakeDatas(String fdStatus, String isDelay,
			String rowsize, Locale locale) throws Exception {

		JSONArray rtnArray = new JSONArray();
		JSONArray currentArray = new JSONArray();// 当前反馈
		JSONArray notBackArray = new JSONArray();// 当周未反馈
		JSONArray delayNotBackArray = new JSONArray();// 超期未反馈

		SysOrgPerson user = UserUtil.getUser();

		List<KmSuperviseMain> lists = findMyUndertake();
		int count=-1;
		if(StringUtil.isNotNull(rowsize)){
			count=Integer.parseInt(rowsize);
		}
		/** 遍历每个督办事项 **/
		for (KmSuperviseMain main : lists) {

			if ("true".equals(isDelay)) {
				/** 获取督办事项是否延期 **/
				String docStatus = main.getDocStatus();
				if (!"30".equals(docStatus)) {
					continue;
				}
			}

			// 1、获取督办事项下的所有阶段信息
			List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
			for (KmSuperviseTask task : tasks) {
				// This list is also passed on to decide whether anyone on the stage has fed back.
				List<SysOrgElement> elements = new ArrayList<SysOrgElement>();// 阶段负责人、责任人
				KmImissiveUnit unit = task.getFdSysUnit(); // 决办单位
				if(unit!=null){
					List<SysOrgElement> liasion = unit
							.getFdSuperViseLiaison();
					if (liasion != null && liasion.size() > 0) {
						ArrayUtil.concatTwoList(liasion, elements);
					}
				}
				
				SysOrgPerson fdSponsor = task.getFdSponsor();
				if (fdSponsor != null) {
					elements.add(fdSponsor);
				}

				if (elements.contains(user)) {
					if(count==0){
                		break;
                	}
					Map<String, JSONObject> maps = getUndertakeBackDataMaps(main,task,locale, fdStatus, isDelay, elements);
					if(maps.containsKey("current")){
                		currentArray.add(maps.get("current"));
                		if(count!=-1){
                		   count--;
                		}
                	}
                	if(maps.containsKey("notBack")){
                		notBackArray.add(maps.get("notBack"));
                	}
                	if(maps.containsKey("delayNotBack")){
                		delayNotBackArray.add(maps.get("delayNotBack"));
                	}
				}
			}

		}
		if ("notBack".equals(fdStatus)) {
			rtnArray = notBackArray;
		} else if ("delayNotBack".equals(fdStatus)) {
			rtnArray = delayNotBackArray;
		} else {
			rtnArray = currentArray;
		}

		return rtnArray;

	}
	
	/**
	 * Builds the feedback rows for one stage. Status is "1" when fed back, "0" when due but not
	 * yet overdue, and "-1" when overdue or the item is delayed. Keys appear only when a row
	 * qualifies.
	 */
	private Map<String, JSONObject> getUndertakeBackDataMaps(
			KmSuperviseMain main, KmSuperviseTask task, Locale locale,
			String fdStatus, String isDelay, List<SysOrgElement> elements)
			throws Exception {
		
		Map<String, JSONObject> maps = new HashMap<String, JSONObject>();
		// 当前反馈日期
		long current = DateUtil.getDateNumber(new Date());
	
		// 周期信息
		/** 反馈周期 **/
		String backType = main.getFdBackType();
		// 时间信息
		Date startTime = task.getFdPlanStartTime();
		Date endTime = task.getFdPlanEndTime();
		// 获取责任人和责任单位信息
		SysOrgPerson fdSponsor = task.getFdSponsor();// 责任人
		// 获取最早可以反馈的日期
		Calendar earlyBackDay = KmSuperviseUtil.getEarlyBackDay(startTime,
				endTime, backType);
		// 获取该阶段下进度反馈时间段
		List<Calendar> backDays = CycleDateUtil.getBackdays(startTime, endTime,
				backType);
		
		int count = 0;//超期未反馈次数
		for (Calendar backDay : backDays) {
			long backTime = DateUtil.getDateNumber(backDay.getTime());
			long earlyBackTime = DateUtil.getDateNumber(earlyBackDay.getTime());

			// 获取最早可反馈的时间段
			if (backTime <= earlyBackTime) {
	
				JSONObject obj = new JSONObject();
				obj.put("href","/km/supervise/km_supervise_main/kmSuperviseMain.do?method=view&fdId=" + main.getFdId());
				obj.put("docSubject", main.getDocSubject());// 督办事项
				obj.put("docStatus", main.getDocStatus());// 当前状态
				obj.put("backDay", DateUtil.convertDateToString(backDay.getTime(), "date", locale));// 反馈时间信息
				obj.put("fdSponsor", fdSponsor.getFdName());// 责任人信息
				obj.put("fdStage", task.getDocSubject());// 所属阶段
				obj.put("feedbackEnable", "true");// 是否反馈
		
				long back = DateUtil.getDateNumber(backDay.getTime());// 反馈日期
				// 获取该周期的ID
				String fdPeriodId = CycleDateUtil.getPeriodId(backType, backDay);
	
				boolean isBack = false;// 已反馈，未反馈
				// The period counts as fed back if any liaison or the sponsor has fed back for it.
				// The loop checks every element even after a match.
				for (SysOrgElement element : elements) {//阶段负责人和责任人 有一个人就算反馈了
					boolean flag = getKmSuperviseBackService().isBack(
							element.getFdId(), task.getFdId(), fdPeriodId);

					if (flag) {
						isBack = true;
					}
				}
				
				if (isBack) {//反馈
					obj.put("status", "1");
				} else if (back >= current) {	
					if ("30".equals(main.getFdStatus())) {
						obj.put("status", "-1");// 督办事项延期的时候
					} else {
						obj.put("status", "0");// 当周未反馈,但是督办事项在正常状态下
					}

				} else {//超期未反馈
						obj.put("status", "-1");

				}
				
				// dealyCount is the number of overdue dates before the earliest feedback date,
				// because count is only incremented further down. For example, if dates A and B
				// are overdue and C is the earliest date, C gets 2, even when C itself is overdue
				// too. It is only set when fdStatus is empty.
				if(backTime == earlyBackTime){
					if(StringUtil.isNull(fdStatus)){
						obj.put("dealyCount", count);
					}
					
					// With isDelay, a stage that has already fed back gets no "current" entry.
					if ("true".equals(isDelay)) {//督办事项是延期状态下，只展示超期未反馈
						if (!isBack) {
							maps.put("current", obj);
						}
					} else {
						maps.put("current", obj);
					}
				}
				
				
				//轮到当前需要反馈的阶段了，即可以反馈的最早时间。
			    
				String status = (String) obj.get("status");
				
				// Each later "0" date replaces the previous one, so notBack holds the last
				// not-yet-due date.
				if ("0".equals(status)) {// 当前阶段需要反馈结果
					maps.put("notBack", obj);
				} else if ("-1".equals(status)){
					count++;
					// The first overdue object is kept, and later overdue dates are appended to
					// its backDay with "、". For example, A then B then C give "A、B、C", and the map
					// keeps that one object.
					if(!maps.containsKey("delayNotBack")){
						maps.put("delayNotBack", obj);
					}else{
						JSONObject delayObj = maps.get("delayNotBack");
						String delayBackDay = (String) delayObj.get("backDay");// 获取存储过的超期未反馈的时间
						String backDayStr = (String) obj.get("backDay");// 获取当前需要反馈的 时间
						delayObj.put("backDay", delayBackDay + "、" + backDayStr);// 更新过程时间
						
						
						maps.put("delayNotBack", delayObj);
					}
				}
				
			}
		}

			
		return maps;
	}

}
