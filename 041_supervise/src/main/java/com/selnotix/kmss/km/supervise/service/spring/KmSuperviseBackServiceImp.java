package com.selnotix.kmss.km.supervise.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.supervise.model.KmSuperviseBack;
import com.selnotix.kmss.km.supervise.model.KmSuperviseDynamic;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseParamConfig;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTask;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseBackService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseDynamicService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseTaskService;
import com.selnotix.kmss.km.supervise.util.CycleDateUtil;
import com.selnotix.kmss.km.supervise.util.KmSuperviseUtil;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainModel;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzCoreService;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * Persistence comes from ExtendDataServiceImp. As an ApplicationListener without a type parameter
 * it is handed every application event, so onApplicationEvent must filter them itself.
 */
public class KmSuperviseBackServiceImp extends ExtendDataServiceImp implements
		IKmSuperviseBackService, ApplicationListener {

	/**
	 * Injected by setter. add and the flow-finish handler use it to save the supervision item, and
	 * deleteStageStartNotify uses it for the stage-to-person map.
	 */
	private IKmSuperviseMainService kmSuperviseMainService;

	/**
	 * Has no setter. Always read it through getKmSuperviseTaskService, because the field stays
	 * null until that getter first runs.
	 */
	private IKmSuperviseTaskService kmSuperviseTaskService;

	/**
	 * Used only by deleteDelayStageWarn, to drop scheduled jobs whose keys are built from the task
	 * id.
	 */
	private ISysQuartzCoreService sysQuartzCoreService;

	/**
	 * Holds the dynamic entries that mirror each feedback. addDynamic, updateDynamic and delete
	 * reach them through the feedback's fdId.
	 */
	private IKmSuperviseDynamicService kmSuperviseDynamicService;

	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	public void setKmSuperviseMainService(
			IKmSuperviseMainService kmSuperviseMainService) {
		this.kmSuperviseMainService = kmSuperviseMainService;
	}

	/**
	 * The first call looks up the bean named kmSuperviseTaskService from the Spring context and
	 * caches it in the field. Later calls return the cached instance.
	 */
	public IKmSuperviseTaskService getKmSuperviseTaskService() {
		if (kmSuperviseTaskService == null) {
			kmSuperviseTaskService = (IKmSuperviseTaskService) SpringBeanUtil
					.getBean("kmSuperviseTaskService");
		}
		return kmSuperviseTaskService;
	}

	public void setSysQuartzCoreService(
			ISysQuartzCoreService sysQuartzCoreService) {
		this.sysQuartzCoreService = sysQuartzCoreService;
	}

	public void setKmSuperviseDynamicService(
			IKmSuperviseDynamicService kmSuperviseDynamicService) {
		this.kmSuperviseDynamicService = kmSuperviseDynamicService;
	}

	/**
	 * All form-to-model conversion happens in the superclass, and no extra fields are set here.
	 * Callers must use the returned model.
	 */
	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form,
			IBaseModel model, ConvertorContext context) throws Exception {
		model = super.convertBizFormToModel(form, model, context);
		if (model instanceof KmSuperviseBack) {
			KmSuperviseBack modelObj = (KmSuperviseBack) model;
		}
		return model;
	}

	/**
	 * 构建对象
	 */
	public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		// Defaults are set first: creation and feedback time are now, the person is the current
		// user and the unit is that user's parent org element.
		KmSuperviseBack kmSuperviseBack = new KmSuperviseBack();
		kmSuperviseBack.setDocCreateTime(new Date());
		kmSuperviseBack.setFdPerson(UserUtil.getUser());
		kmSuperviseBack.setFdUnit(UserUtil.getUser().getFdParent());
		kmSuperviseBack.setFdFeedbackTime(new Date());
		// Runs after the defaults, so any field it fills from the request replaces the default
		// value.
		KmSuperviseUtil.initModelFromRequest(kmSuperviseBack, requestContext);
		return kmSuperviseBack;
	}

	/**
	 * Leaves the form as the framework built it and adds nothing.
	 */
	public void initCoreServiceFormSetting(IExtendForm form,
			IBaseModel model, RequestContext requestContext) throws Exception {
		KmSuperviseBack kmSuperviseBack = (KmSuperviseBack) model;

	}

	/**
	 * Returns every feedback of the item, of any type, in no set order. fdSupervise must be
	 * non-null because its fdId is read.
	 */
	@Override
	public List<KmSuperviseBack> findByFdSupervise(KmSuperviseMain fdSupervise)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmSuperviseBack.fdSupervise.fdId=:fdId");
		hqlInfo.setParameter("fdId", fdSupervise.getFdId());
		return findList(hqlInfo);
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		String rtnVal = "";
		KmSuperviseBack back = (KmSuperviseBack) modelObj;
		KmSuperviseMain main = back.getFdSupervise();
		if (main.getFdIsNew()) {
			back.copyFrom(main);
			// Only the exact string "100" sets status "2". A progress of "99", null or "100.0"
			// leaves the status as copied.
			if ("100".equals(back.getFdProgress())) {
				back.setFdStatus("2");
			}
			rtnVal = super.add(modelObj);
			// 动态
			addDynamic(back);
		} else {
			// The item's progress is overwritten with the value from this feedback, so the latest
			// feedback always decides it.
			main.setFdSuperviseProgress(back.getFdProgress());
			kmSuperviseMainService.update(main);
			// 通知
			send(back);
			// 删除督办开始的待办
			sysNotifyMainCoreService.getTodoProvider().removeTodo(main,
					"superviseNotify_" + main.getFdId());
			rtnVal = super.add(modelObj);
		}
		return rtnVal;
	}

	/**
	 * Type "0" maps to dynamic type "3", and every other value, including "1" and null, maps to
	 * "2". The readers are copied into a new list, so the dynamic entry does not share the
	 * feedback's list instance. The feedback's readers must be non-null, because addAll on null
	 * throws.
	 */
	private void addDynamic(KmSuperviseBack kmSuperviseBack) throws Exception {
		KmSuperviseMain main = kmSuperviseBack.getFdSupervise();
		String fdType = kmSuperviseBack.getFdType();
		KmSuperviseDynamic dynamic = new KmSuperviseDynamic();
		dynamic.setDocSubject(main.getDocSubject());
		dynamic.setFdContent(kmSuperviseBack.getDocProgress());
		if ("0".equals(fdType)) {
			dynamic.setFdType("3");
		} else {
			dynamic.setFdType("2");
		}
		dynamic.setFdSupervise(main);
		dynamic.setDocCreator(UserUtil.getUser());
		dynamic.setDocCreateTime(new Date());
		dynamic.setFdModelId(kmSuperviseBack.getFdId());
		dynamic.setFdModelName(this.getModelName());
		List allReaders = kmSuperviseBack.getAuthAllReaders();
		List newAllReaders = new ArrayList();
		newAllReaders.addAll(allReaders);
		dynamic.setAuthAllReaders(newAllReaders);
		kmSuperviseDynamicService.add(dynamic);
	}

	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}

	/**
	 * The item's lead is always notified. The sponsor is added only when the current user is an
	 * admin, or when this feedback's person equals the item's responsible person. For example, a
	 * non-admin feedback from someone other than the responsible person goes to the lead alone.
	 * fdPerson must be non-null because equals is called on it.
	 */
	@Override
	public void send(KmSuperviseBack modelObj) throws Exception {
		KmSuperviseMain kmSuperviseMain = modelObj.getFdSupervise();
		SysOrgElement fdPerson = modelObj.getFdPerson();
		NotifyContext notifyContext = sysNotifyMainCoreService
				.getContext("km-supervise:kmSuperviseBack.notify");
		List<SysOrgElement> listNotify = new ArrayList<>();
		boolean isAdmin = UserUtil.getKMSSUser().isAdmin();
		listNotify.add(kmSuperviseMain.getFdLead());
		if (isAdmin || fdPerson
				.equals(kmSuperviseMain.getFdResponsible())) {
			listNotify.add(kmSuperviseMain.getFdSponsor());
		}
		notifyContext.setNotifyTarget(listNotify);
		notifyContext.setFlag(2);
		notifyContext.setNotifyType("todo");
		sysNotifyMainCoreService.send(modelObj, notifyContext,
				getReplaceMap(modelObj));
	}

	/**
	 * Maps a single placeholder key to the subject of the feedback's supervision item.
	 */
	private HashMap getReplaceMap(KmSuperviseBack kmSuperviseBack) {
		HashMap replaceMap = new HashMap();
		replaceMap.put(
				"km-supervise:kmSuperviseMain.docSubject",
				kmSuperviseBack.getFdSupervise().getDocSubject());
		return replaceMap;
	}

	/**
	 * Selects only the ids of the item's feedback and deletes them by id array. If the item has no
	 * feedback, no delete call is made.
	 */
	@Override
	public void deleteAllBack(String superviseId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("kmSuperviseBack.fdId");
		hqlInfo.setWhereBlock(" kmSuperviseBack.fdSupervise.fdId=:fdId ");
		hqlInfo.setParameter("fdId", superviseId);
		List<String> list = findList(hqlInfo);
		if (list != null && list.size() > 0) {
			delete(list.toArray(new String[0]));
		}
	}

	/**
	 * 通过任务id获取所填反馈
	 *
	 * @throws Exception
	 */
	@Override
	public KmSuperviseBack findByTaskId(String taskId) throws Exception {
		// Of the task's type "0" feedback, only the one created last is returned, because of the
		// descending order. Returns null when there is none.
		KmSuperviseBack back = null;
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" kmSuperviseBack.fdTask.fdId=:fdId and kmSuperviseBack.fdType = '0'");
		hqlInfo.setParameter("fdId", taskId);
		hqlInfo.setOrderBy("kmSuperviseBack.docCreateTime desc");
		List<KmSuperviseBack> list = findList(hqlInfo);
		if (list != null && list.size() > 0) {
			back = list.get(0);
		}
		return back;
	}

	/**
	 * Returns the task's type "0" feedback for one period id, newest first. The list may hold
	 * several entries for the same period.
	 */
	@Override
	public List<KmSuperviseBack> findByTaskIdAndPeriodId(String taskId,
			String periodId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" kmSuperviseBack.fdTask.fdId=:fdId and kmSuperviseBack.fdType = '0' and kmSuperviseBack.fdBackPeriod=:periodId");
		hqlInfo.setParameter("fdId", taskId);
		hqlInfo.setParameter("periodId", periodId);
		hqlInfo.setOrderBy("kmSuperviseBack.docCreateTime desc");
		return findList(hqlInfo);
	}

	/**
	 * Type "1" feedback of the task, newest first. The other task queries filter on type "0".
	 */
	@Override
	public List<KmSuperviseBack> getStageBacks(String fdId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" kmSuperviseBack.fdTask.fdId=:fdId and kmSuperviseBack.fdType = '1'");
		hqlInfo.setParameter("fdId", fdId);
		hqlInfo.setOrderBy("kmSuperviseBack.docCreateTime desc");
		return findList(hqlInfo);
	}

	/**
	 * Type "0" feedback of the task, newest first.
	 */
	@Override
	public List<KmSuperviseBack> getTaskBacks(String fdId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" kmSuperviseBack.fdTask.fdId=:fdId and kmSuperviseBack.fdType = '0'");
		hqlInfo.setParameter("fdId", fdId);
		hqlInfo.setOrderBy("kmSuperviseBack.docCreateTime desc");
		return findList(hqlInfo);
	}

	/**
	 * Same filter and order as getTaskBacks. The stage view of getAllBackDatas reads its rows from
	 * here.
	 */
	@Override
	public List<KmSuperviseBack> getAllBacks(String fdTaskId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" kmSuperviseBack.fdTask.fdId=:fdId and kmSuperviseBack.fdType = '0'");
		hqlInfo.setParameter("fdId", fdTaskId);
		hqlInfo.setOrderBy("kmSuperviseBack.docCreateTime desc");
		return findList(hqlInfo);
	}

	/**
	 * Filters on fdSysUnit, the KmImissiveUnit link, and keeps only type "0" feedback, newest
	 * first.
	 */
	public List<KmSuperviseBack> getBacksByTaskAndUnit(String fdTaskId, String fdUnitId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" kmSuperviseBack.fdTask.fdId=:fdTaskId and kmSuperviseBack.fdSysUnit.fdId =:fdUnitId and kmSuperviseBack.fdType = '0'");
		hqlInfo.setParameter("fdTaskId", fdTaskId);
		hqlInfo.setParameter("fdUnitId", fdUnitId);
		hqlInfo.setOrderBy("kmSuperviseBack.docCreateTime desc");
		return findList(hqlInfo);
	}

	/**
	 * Filters on fdUnit, the org element link, and keeps only type "0" feedback, newest first.
	 */
	public List<KmSuperviseBack> getBacksByTaskAndDept(String fdTaskId, String fdDeptId)
			throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" kmSuperviseBack.fdTask.fdId=:fdTaskId and kmSuperviseBack.fdUnit.fdId =:fdDeptId and kmSuperviseBack.fdType = '0'");
		hqlInfo.setParameter("fdTaskId", fdTaskId);
		hqlInfo.setParameter("fdDeptId", fdDeptId);
		hqlInfo.setOrderBy("kmSuperviseBack.docCreateTime desc");
		return findList(hqlInfo);
	}

	/**
	 * stages is a JSON array of objects with fdPlanStartTime, fdPlanEndTime and docSubject. Empty
	 * objects are skipped. Each stage's date strings are parsed with the locale and expanded into
	 * feedback days. The days are merged into one map keyed by the formatted day, so stages that
	 * share a day become one entry. The result is an array of {fdBackDay, fdBackStage}.
	 */
	@Override
	public JSONArray getBackDates(String stages, String fdBackType,
			Locale locale) throws Exception {
		JSONArray rtnArray = new JSONArray();
		Map<String, String> rtnMap = new HashMap<>();
		JSONArray array = JSONArray.fromObject(stages);
		boolean lastPhase = false;
		for (int i = 0; i < array.size(); i++) {
			JSONObject obj = array.getJSONObject(i);
			lastPhase = (i == (array.size() - 1));
			if (!obj.isEmpty()) {
				String fdStartTime = (String) obj.get("fdPlanStartTime");
				String fdFinishTime = (String) obj.get("fdPlanEndTime");
				String docSubject = (String) obj.get("docSubject");
				Date startTime = DateUtil.convertStringToDate(fdStartTime, "date",
						locale);
				Date finishTime = DateUtil.convertStringToDate(fdFinishTime, "date",
						locale);
				getBackDate(rtnMap, docSubject, startTime, finishTime, fdBackType,
						locale, lastPhase);
			}
		}
		Set<String> keySet = rtnMap.keySet();
		List<String> keyList = new ArrayList<>();
		keyList.addAll(keySet);
		// Keys are ordered by String.compareTo, which is the lexical order of the locale-formatted
		// date strings.
		Collections.sort(keyList, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return o1.compareTo(o2);
			}
		});
		for (String key : keyList) {
			JSONObject obj = new JSONObject();
			obj.put("fdBackDay", key);
			obj.put("fdBackStage", rtnMap.get(key));
			rtnArray.add(obj);
		}
		return rtnArray;
	}

	/**
	 * CycleDateUtil.getBackdays returns the feedback days between start and finish for the back
	 * type. Each day is formatted with the locale and used as a map key. When a key already
	 * exists, the new subject is appended with the "、" separator. For example, stages A then B,
	 * both falling on day D, give D mapped to "A、B".
	 */
	private void getBackDate(Map<String, String> rtnMap, String docSubject,
			Date startTime, Date finishTime, String fdBackType, Locale locale, boolean lastPhase)
			throws Exception {
		List<Calendar> backDays = CycleDateUtil.getBackdays(startTime, finishTime,
				fdBackType);
		for (Calendar calendar : backDays) {
			String fdBackDay = DateUtil.convertDateToString(calendar.getTime(), "date",
					locale);
			String fdStage;
			if (rtnMap.containsKey(fdBackDay)) {
				fdStage = rtnMap.get(fdBackDay) + "、" + docSubject;
			} else {
				fdStage = docSubject;
			}
			rtnMap.put(fdBackDay, fdStage);
		}
	}

	/**
	 * 获取一条回顾信息
	 *
	 * @param back
	 * @return
	 * @throws Exception
	 */
	@Override
	public JSONObject getBackData(KmSuperviseBack back, Locale locale)
			throws Exception {
		// Builds one display row for a feedback. getFdType must be non-null because equals is
		// called on it.
		JSONObject obj = new JSONObject();
		KmSuperviseMain main = back.getFdSupervise();
		boolean fdSysUnitEnable = main.getFdSysUnitEnable();
		obj.put("docProgress", back.getDocProgress());
		obj.put("docDifficulty", back.getDocDifficulty());
		obj.put("fdStatus", back.getFdStatus());
		obj.put("fdProgress", back.getFdProgress());
		// When the item uses system units, the unit comes from fdSysUnit, otherwise from fdUnit.
		// The link that is chosen must be non-null.
		if (fdSysUnitEnable) {
			obj.put("fdUnitName", back.getFdSysUnit().getFdName());
			obj.put("fdUnitId", back.getFdSysUnit().getFdId());
		} else {
			obj.put("fdUnitName", back.getFdUnit().getFdName());
			obj.put("fdUnitId", back.getFdUnit().getFdId());
		}

		obj.put("fdPerson", back.getFdPerson().getFdName());
		obj.put("fdPersonId", back.getFdPerson().getFdId());
		obj.put("fdFeedbackTime",
				DateUtil.convertDateToString(back.getFdFeedbackTime(),
						"datetime", locale));
		obj.put("docStatus", back.getDocStatus());
		// Delay is checked only for type "0". The period id is turned back into its feedback date,
		// and both dates are compared as DateUtil day numbers. For example, a feedback due on day
		// N and created on day N is on time, while one created on day N+1 gets isDelayBack true.
		if (back.getFdType().equals("0")) {
			Calendar cal = CycleDateUtil.getBackDate(back.getFdBackPeriod());
			Date docCreateTime = back.getDocCreateTime();
			if (DateUtil.getDateNumber(docCreateTime) > DateUtil
					.getDateNumber(cal.getTime())) {
				obj.put("isDelayBack", true);
			} else {
				obj.put("isDelayBack", false);
			}
		}
		// The link is relative to the application root and opens this feedback's view page.
		obj.put("href", "/km/supervise/km_supervise_back/kmSuperviseBack.do?method=view&fdId=" + back.getFdId());
		return obj;
	}

	/**
	 * 获取所有反馈信息
	 *
	 * @param main
	 * @param type
	 * @param fdUnitId
	 * @param fdTaskId
	 * @return
	 * @throws Exception
	 */
	@Override
	public JSONArray getAllBackDatas(KmSuperviseMain main, String type, String fdUnitId, String fdTaskId, String fdDeptId,
			Locale locale) throws Exception {
		// type selects the grouping: "stage" groups by task, "unit" groups by system unit and
		// "dept" groups by org department. Any other value returns an empty array. fdTaskId
		// filters tasks only in "stage" mode, fdUnitId filters only in "unit" mode and fdDeptId
		// filters only in "dept" mode.
		JSONArray rtnArray = new JSONArray();
		if ("stage".equals(type)) {
			List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
			for (KmSuperviseTask task : tasks) {
				if (StringUtil.isNotNull(fdTaskId)) {
					if (!task.getFdId().equals(fdTaskId)) {
						continue;
					}
				}
				List<KmSuperviseBack> backs = this.getAllBacks(task.getFdId());
				JSONObject obj = new JSONObject();
				JSONArray tempArray = new JSONArray();
				for (KmSuperviseBack back : backs) {
					JSONObject tempObj = getBackData(back, locale);
					tempObj.put("docSubject", task.getDocSubject());
					tempArray.add(tempObj);
				}
				// Tasks without feedback are dropped. The exception is when the caller asked for a
				// specific task, which then shows with an empty backs list.
				if(tempArray.isEmpty() && StringUtil.isNull(fdTaskId)) {
					continue;
				}
				// The subject reads "task(start~end)", with the planned dates formatted by
				// DateUtil.PATTERN_DATE in the given locale.
				obj.put("subject", task.getDocSubject() + "("
						+ DateUtil.convertDateToString(task.getFdPlanStartTime(),
								DateUtil.PATTERN_DATE, locale)
						+ "~"
						+ DateUtil.convertDateToString(task.getFdPlanEndTime(),
								DateUtil.PATTERN_DATE, locale)
						+ ")");
				obj.put("backs", tempArray);
				rtnArray.add(obj);
			}
		} else if ("unit".equals(type)) {
			// Collects the units to list from every task. Each task's own fdSysUnit is added once,
			// guarded by contains, and the task's other units go through ArrayUtil.concatTwoList.
			List<KmImissiveUnit> allUnits = new ArrayList<>();
			List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
			for (KmSuperviseTask task : tasks) {
				KmImissiveUnit fdUnit = task.getFdSysUnit();
				if (fdUnit != null && !allUnits.contains(fdUnit)) {
					allUnits.add(fdUnit);
				}
				List<KmImissiveUnit> oUnits = task.getFdOtherUnits();
				if (oUnits != null && oUnits.size() > 0) {
					ArrayUtil.concatTwoList(oUnits, allUnits);
				}
			}
			for (KmImissiveUnit unit : allUnits) {
				if (StringUtil.isNotNull(fdUnitId)) {
					if (!unit.getFdId().equals(fdUnitId)) {
						continue;
					}
				}
				JSONObject obj = new JSONObject();
				JSONArray tempArray = new JSONArray();
				for (KmSuperviseTask task : tasks) {
					List<KmSuperviseBack> backs = this.getBacksByTaskAndUnit(task.getFdId(),
							unit.getFdId());
					if (backs != null && backs.size() > 0) {
						// Only the newest feedback per task and unit is shown, because the query
						// sorts by creation time descending.
						JSONObject tempObj = getBackData(backs.get(0), locale);
						tempObj.put("docSubject", task.getDocSubject());
						tempObj.put("fdTaskId", task.getFdId());
						tempArray.add(tempObj);
					}
				}
				// A unit row is kept when it has at least one feedback, or when fdUnitId named it
				// explicitly.
				if (!tempArray.isEmpty() || !StringUtil.isNull(fdUnitId)) {
					obj.put("subject", unit.getFdName());
					obj.put("backs", tempArray);
					rtnArray.add(obj);
				}
			}
		} else if ("dept".equals(type)) {
			List<SysOrgElement> depts = new ArrayList<>();
			List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
			// A null or empty task list leaves depts empty. The later loop over tasks then never
			// runs, so it cannot meet a null list.
			if (tasks == null || tasks.isEmpty()) {
				;
			} else {
				for (KmSuperviseTask task : tasks) {
					SysOrgElement fdOrgUnit = task.getFdUnit();
					if (fdOrgUnit != null && !depts.contains(fdOrgUnit)) {
						depts.add(fdOrgUnit);
					}
					List<SysOrgElement> fdOUnits = task.getFdOUnits();
					if (fdOUnits != null && !fdOUnits.isEmpty()) {
						ArrayUtil.concatTwoList(fdOUnits, depts);
					}
				}
			}
			for (SysOrgElement dept : depts) {
				if (StringUtil.isNotNull(fdDeptId)) {
					if (!dept.getFdId().equals(fdDeptId)) {
						continue;
					}
				}
				JSONObject obj = new JSONObject();
				JSONArray tempArray = new JSONArray();
				for (KmSuperviseTask task : tasks) {
					List<KmSuperviseBack> backs = this.getBacksByTaskAndDept(task.getFdId(),
							dept.getFdId());
					if (backs != null && backs.size() > 0) {
						// Only the newest feedback per task and department is shown, as in the
						// unit mode.
						JSONObject tempObj = getBackData(backs.get(0), locale);
						tempObj.put("docSubject", task.getDocSubject());
						tempObj.put("fdTaskId", task.getFdId());
						tempArray.add(tempObj);
					}
				}
				// A department row is kept when it has feedback, or when fdDeptId named it
				// explicitly.
				if (!tempArray.isEmpty() || !StringUtil.isNull(fdDeptId)) {
					obj.put("subject", dept.getFdName());
					obj.put("backs", tempArray);
					rtnArray.add(obj);
				}
			}
		}
		return rtnArray;
	}

	@Override
	public JSONArray getUnitBackDatas(KmSuperviseMain main, String fdUnitId, String fdTaskId, Locale locale)
			throws Exception {
		// Collects units the same way as the unit mode of getAllBackDatas, but lists every
		// feedback per task rather than only the newest. It also applies the optional fdTaskId
		// filter, and every unit that passes the fdUnitId filter is kept even with an empty backs
		// list. main.getFdSuperviseTask() must be non-null because it is iterated directly.
		JSONArray rtnArray = new JSONArray();
		List<KmImissiveUnit> allUnits = new ArrayList<>();
		List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
		for (KmSuperviseTask task : tasks) {
			KmImissiveUnit fdUnit = task.getFdSysUnit();
			if (fdUnit != null && !allUnits.contains(fdUnit)) {
				allUnits.add(fdUnit);
			}
			List<KmImissiveUnit> oUnits = task.getFdOtherUnits();
			if (oUnits != null && oUnits.size() > 0) {
				ArrayUtil.concatTwoList(oUnits, allUnits);
			}
		}
		for (KmImissiveUnit unit : allUnits) {
			if (StringUtil.isNotNull(fdUnitId)) {
				if (!unit.getFdId().equals(fdUnitId)) {
					continue;
				}
			}
			JSONObject obj = new JSONObject();
			JSONArray tempArray = new JSONArray();
			for (KmSuperviseTask task : tasks) {
				if (StringUtil.isNotNull(fdTaskId)) {
					if (!task.getFdId().equals(fdTaskId)) {
						continue;
					}
				}
				List<KmSuperviseBack> backs = this.getBacksByTaskAndUnit(task.getFdId(),
						unit.getFdId());
				for (KmSuperviseBack back : backs) {
					JSONObject tempObj = getBackData(back, locale);
					tempObj.put("docSubject", task.getDocSubject());
					tempObj.put("fdTaskId", task.getFdId());
					tempArray.add(tempObj);
				}
			}
			obj.put("subject", unit.getFdName());
			obj.put("backs", tempArray);
			rtnArray.add(obj);
		}
		return rtnArray;
	}

	@Override
	public JSONArray getDeptBackDatas(KmSuperviseMain main, String fdDeptId, String fdTaskId,
			Locale locale) throws Exception {
		// Department counterpart of getUnitBackDatas: it lists every feedback per task and accepts
		// department and task filters. Unlike the unit version, it drops departments without
		// feedback unless fdDeptId names them.
		JSONArray rtnArray = new JSONArray();
		List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
		List<SysOrgElement> depts = new ArrayList<>();
		if (tasks == null || tasks.isEmpty()) {
			;
		} else {
			for (KmSuperviseTask task : tasks) {
				SysOrgElement fdOrgUnit = task.getFdUnit();
				if (fdOrgUnit != null && !depts.contains(fdOrgUnit)) {
					depts.add(fdOrgUnit);
				}
				List<SysOrgElement> fdOUnits = task.getFdOUnits();
				if (fdOUnits != null && !fdOUnits.isEmpty()) {
					ArrayUtil.concatTwoList(fdOUnits, depts);
				}
			}
		}
		for (SysOrgElement dept : depts) {
			if (StringUtil.isNotNull(fdDeptId)) {
				if (!dept.getFdId().equals(fdDeptId)) {
					continue;
				}
			}
			JSONObject obj = new JSONObject();
			JSONArray tempArray = new JSONArray();
			for (KmSuperviseTask task : tasks) {
				if (StringUtil.isNotNull(fdTaskId)) {
					if (!task.getFdId().equals(fdTaskId)) {
						continue;
					}
				}
				List<KmSuperviseBack> backs = this.getBacksByTaskAndDept(task.getFdId(),
						dept.getFdId());
				for (KmSuperviseBack back : backs) {
					JSONObject tempObj = getBackData(back, locale);
					tempObj.put("docSubject", task.getDocSubject());
					tempObj.put("fdTaskId", task.getFdId());
					tempArray.add(tempObj);
				}
			}
			if (!tempArray.isEmpty() || !StringUtil.isNull(fdDeptId)) {
				obj.put("subject", dept.getFdName());
				obj.put("backs", tempArray);
				rtnArray.add(obj);
			}
		}
		return rtnArray;
	}

	/**
	 * 获取回顾情况
	 *
	 * @param main
	 * @param fdBackPeriod
	 * @return
	 */
	@Override
	public JSONArray getBackSituations(KmSuperviseMain main, String fdBackPeriod) throws Exception {
		// Reports, for one feedback day, which units fed back in time. The day comes from
		// fdBackPeriod when that is given. Otherwise KmSuperviseUtil picks the current feedback
		// day from the tasks, and the period id is derived from it. Only tasks whose own feedback
		// days include that day produce rows. Status "0" means on time, "1" means late, and "2" or
		// "3" mean no feedback yet. Lead units are marked "(承)" and other units "(协)".
		JSONArray rtnArray = new JSONArray();
		String backType = main.getFdBackType();
		Calendar currentBackDay = null;
		Date current = new Date();
		List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
		boolean fdSysUnitEnable = main.getFdSysUnitEnable();
		// Supplies the default feedback switch. It is used only when the item has no value of its
		// own.
		KmSuperviseParamConfig paramConfig = new KmSuperviseParamConfig();
		String feedbackEnable = paramConfig.getFeedbackEnable();
		String fdFeedbackEnable = main.getFdFeedbackEnable();
		if (StringUtil.isNull(fdFeedbackEnable)) {
			fdFeedbackEnable = feedbackEnable;
		}
		if (tasks != null && tasks.size() > 0) {
			if (StringUtil.isNotNull(fdBackPeriod)) {
				currentBackDay = CycleDateUtil.getBackDate(fdBackPeriod);
			} else {
				currentBackDay = KmSuperviseUtil.getCurrentBackDay(tasks, backType);
				fdBackPeriod = CycleDateUtil.getPeriodId(backType, currentBackDay);
			}
			// The day number of the chosen feedback day. It is computed once and compared against
			// every task below.
			long temp = DateUtil.getDateNumber(currentBackDay.getTime());
			for (KmSuperviseTask kmSuperviseTask : tasks) {
				Date startTime = kmSuperviseTask.getFdPlanStartTime();
				Date endTime = kmSuperviseTask.getFdPlanEndTime();
				List<Calendar> currentStageBackDays = CycleDateUtil.getBackdays(
						startTime, endTime, backType);
				boolean flag = false;
				// Once any of the task's feedback days matches, flag stays true. The loop keeps
				// running without breaking.
				for (Calendar calendar : currentStageBackDays) {
					long temp1 = DateUtil.getDateNumber(calendar.getTime());
					long temp2 = DateUtil.getDateNumber(currentBackDay.getTime());
					if (temp1 == temp2) {
						flag = true;
					}
				}
				if (flag) {
					// System-unit mode checks the lead unit and, when the feedback switch is
					// "true", every other unit. Org mode checks only the task's fdUnit.
					if (fdSysUnitEnable) {
						KmImissiveUnit fdUnit = kmSuperviseTask.getFdSysUnit();
						if (fdUnit != null) {
							// Only the newest feedback in the period is judged, because the query
							// sorts by creation time descending.
							List<KmSuperviseBack> backs = this.getUnitBacks(
									kmSuperviseTask.getFdId(), fdUnit.getFdId(),
									fdBackPeriod);
							if (backs != null && backs.size() > 0) {
								JSONObject obj = new JSONObject();
								KmSuperviseBack back = backs.get(0);
								obj.put("fdName", fdUnit.getFdName() + "(承)");
								long creat = DateUtil.getDateNumber(back
										.getDocCreateTime());
								// Status "0" needs two things: the creation day must be no later
								// than the feedback day, compared as day numbers, and the creation
								// instant must be no later than the task's planned end, compared
								// in milliseconds.
								if (creat <= temp && back.getDocCreateTime().getTime() <= endTime.getTime()) {
									obj.put("fdStatus", "0");
								} else {// 未及时回顾
									obj.put("fdStatus", "1");
								}
								rtnArray.add(obj);
							} else {
								JSONObject obj = new JSONObject();
								obj.put("fdName", fdUnit.getFdName() + "(承)");
								if (current.getTime() >= temp) {// 未反馈
									obj.put("fdStatus", "2");
								} else {// 到期反馈
									obj.put("fdStatus", "3");
								}
								rtnArray.add(obj);
							}
						}
						if ("true".equals(fdFeedbackEnable)) {
							List<KmImissiveUnit> otherUnits = kmSuperviseTask
									.getFdOtherUnits();
							if (otherUnits != null && otherUnits.size() > 0) {
								for (KmImissiveUnit otherUnit : otherUnits) {
									List<KmSuperviseBack> backs = this.getUnitBacks(
											kmSuperviseTask.getFdId(),
											otherUnit.getFdId(), fdBackPeriod);
									if (backs != null && backs.size() > 0) {
										JSONObject obj = new JSONObject();
										KmSuperviseBack back = backs.get(0);
										obj.put("fdName",
												otherUnit.getFdName() + "(协)");
										long creat = DateUtil.getDateNumber(back
												.getDocCreateTime());
										if (creat <= temp && back.getDocCreateTime().getTime() <= endTime.getTime()) {
											obj.put("fdStatus", "0");
										} else {// 未及时回顾
											obj.put("fdStatus", "1");
										}
										rtnArray.add(obj);
									} else {
										JSONObject obj = new JSONObject();
										obj.put("fdName", otherUnit.getFdName()
												+ "(协)");
										if (current.getTime() >= temp) {// 未反馈
											obj.put("fdStatus", "2");
										} else {// 到期反馈
											obj.put("fdStatus", "3");
										}
										rtnArray.add(obj);
									}
								}
							}
						}
					} else {
						// In org mode there are no "(承)" or "(协)" marks, and only the task's own
						// department is reported.
						SysOrgElement fdOrgUnit = kmSuperviseTask.getFdUnit();
						if (fdOrgUnit != null) {
							List<KmSuperviseBack> backs = this.getElementBacks(
									kmSuperviseTask.getFdId(), fdOrgUnit.getFdId(),
									fdBackPeriod);
							if (backs != null && backs.size() > 0) {
								JSONObject obj = new JSONObject();
								KmSuperviseBack back = backs.get(0);
								obj.put("fdName", fdOrgUnit.getFdName());
								long creat = DateUtil.getDateNumber(back
										.getDocCreateTime());
								if (creat <= temp && back.getDocCreateTime().getTime() <= endTime.getTime()) {
									obj.put("fdStatus", "0");
								} else {// 未及时回顾
									obj.put("fdStatus", "1");
								}
								rtnArray.add(obj);
							} else {
								JSONObject obj = new JSONObject();
								obj.put("fdName", fdOrgUnit.getFdName());
								if (current.getTime() >= temp) {// 未反馈
									obj.put("fdStatus", "2");
								} else {// 到期反馈
									obj.put("fdStatus", "3");
								}
								rtnArray.add(obj);
							}
						}
					}
				}
			}
		}
		return rtnArray;
	}

	@Override
	public List<KmSuperviseBack> getElementBacks(String fdTaskId, String fdUnitId,
			String fdBackPeriod) throws Exception {
		// Matches on the org element link fdUnit and the period. There is no type filter, so type
		// "1" feedback is included too.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" kmSuperviseBack.fdTask.fdId=:fdTaskId and kmSuperviseBack.fdUnit.fdId =:fdUnitId and kmSuperviseBack.fdBackPeriod=:fdBackPeriod");
		hqlInfo.setParameter("fdTaskId", fdTaskId);
		hqlInfo.setParameter("fdUnitId", fdUnitId);
		hqlInfo.setParameter("fdBackPeriod", fdBackPeriod);
		hqlInfo.setOrderBy("kmSuperviseBack.docCreateTime desc");
		return findList(hqlInfo);
	}

	@Override
	public List<KmSuperviseBack> getUnitBacks(String fdTaskId, String fdUnitId,
			String fdBackPeriod) throws Exception {
		// Matches on the system unit link fdSysUnit and the period, of any type, newest first.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" kmSuperviseBack.fdTask.fdId=:fdTaskId and kmSuperviseBack.fdSysUnit.fdId =:fdUnitId and kmSuperviseBack.fdBackPeriod=:fdBackPeriod");
		hqlInfo.setParameter("fdTaskId", fdTaskId);
		hqlInfo.setParameter("fdUnitId", fdUnitId);
		hqlInfo.setParameter("fdBackPeriod", fdBackPeriod);
		hqlInfo.setOrderBy("kmSuperviseBack.docCreateTime desc");
		return findList(hqlInfo);
	}

	@Override
	public JSONArray getAllBackSituations(KmSuperviseMain main, Locale locale)
			throws Exception {
		// Builds a timeline over every feedback day of every task, in the lexical order of the
		// formatted date strings. Each day has its stage names and the unit names grouped by
		// status. Days before the current feedback day are marked isBefore. A later day is
		// computed only if it equals some started task's earliest feedback day; otherwise it is
		// marked isAfter and its results stay empty.
		JSONArray rtnArray = new JSONArray();
		List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
		String backType = main.getFdBackType();
		Map<String, String> dateMap = new HashMap<>();
		// j counts tasks so that only the last task passes true to getBackDate.
		int j = 0;
		for (KmSuperviseTask task : tasks) {
			j++;
			Date startTime = task.getFdPlanStartTime();
			Date endTime = task.getFdPlanEndTime();
			getBackDate(dateMap, task.getDocSubject(), startTime, endTime, backType,
					locale, j == tasks.size());
		}
		Set<String> keySet = dateMap.keySet();
		List<String> keyList = new ArrayList<>();
		keyList.addAll(keySet);
		Collections.sort(keyList, new Comparator<String>() {
			@Override
			public int compare(String o1, String o2) {
				return o1.compareTo(o2);
			}
		});

		Date current = new Date();
		List<Calendar> allNextBackDays = new ArrayList<>();
		for (KmSuperviseTask task : tasks) {
			Date startTime = task.getFdPlanStartTime();
			// Only tasks that have already started add their earliest feedback day. Later days
			// that match one of these are computed as if current. startTime must be non-null here.
			if (startTime.getTime() < current.getTime()) {
				Date endTime = task.getFdPlanEndTime();
				Calendar calendar = KmSuperviseUtil.getEarlyBackDay(startTime,
						endTime, backType);
				allNextBackDays.add(calendar);
			}
		}

		Calendar currentBackDay = KmSuperviseUtil.getCurrentBackDay(tasks,
				backType);
		for (String key : keyList) {
			Date backDay = DateUtil.convertStringToDate(key, "date", locale);
			long backTime = DateUtil.getDateNumber(backDay);
			long currentTime = DateUtil.getDateNumber(currentBackDay.getTime());
			JSONObject obj = new JSONObject();
			JSONArray array = new JSONArray();
			if (backTime < currentTime) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(backDay);
				String fdBackPeriod = CycleDateUtil.getPeriodId(backType, cal);
				// Each computed day calls getBackSituations again, which queries once per task and
				// unit. The work therefore grows with the number of days times the number of
				// tasks.
				array = getBackSituations(main, fdBackPeriod);
				obj.put("isBefore", true);
			} else if (backTime != currentTime) {
				boolean flag = false;
				for (Calendar calendar : allNextBackDays) {
					long temp1 = DateUtil.getDateNumber(calendar.getTime());
					long temp2 = DateUtil.getDateNumber(backDay);
					if (temp1 == temp2) {
						flag = true;
					}
				}
				if (flag) {
					Calendar cal = Calendar.getInstance();
					cal.setTime(backDay);
					String fdBackPeriod = CycleDateUtil.getPeriodId(backType, cal);
					array = getBackSituations(main, fdBackPeriod);
				} else {
					obj.put("isAfter", true);
				}
			} else {
				Calendar cal = Calendar.getInstance();
				cal.setTime(backDay);
				String fdBackPeriod = CycleDateUtil.getPeriodId(backType, cal);
				array = getBackSituations(main, fdBackPeriod);
			}
			obj.put("fdBackDay", key);
			obj.put("fdBackStage", dateMap.get(key));
			// A LinkedHashMap keeps statuses in the order they first appear, and names with the
			// same status are joined by "、". For example, rows (A,"0"), (B,"2"), (C,"0") become
			// [{"0","A、C"},{"2","B"}].
			LinkedHashMap<String, String> tempMap = new LinkedHashMap<>();
			for (int i = 0; i < array.size(); i++) {
				JSONObject temp = array.getJSONObject(i);
				String fdStatus = (String) temp.get("fdStatus");
				String fdName = (String) temp.get("fdName");
				if (tempMap.containsKey(fdStatus)) {
					tempMap.put(fdStatus, tempMap.get(fdStatus) + "、" + fdName);
				} else {
					tempMap.put(fdStatus, fdName);
				}
			}
			JSONArray tempArray = new JSONArray();
			Set<String> keys = tempMap.keySet();
			for (String k : keys) {
				JSONObject tempObj = new JSONObject();
				tempObj.put("fdStatus", k);
				tempObj.put("fdName", tempMap.get(k));
				tempArray.add(tempObj);
			}
			obj.put("results", tempArray);
			rtnArray.add(obj);
		}
		return rtnArray;
	}

	public void onApplicationEvent(ApplicationEvent event) {
		if (event == null) {
			return;
		}
		Object obj = event.getSource();
		// 非该对象的监听事件不处理
		if (!(obj instanceof KmSuperviseBack)) {
			return;
		}

		if (event instanceof Event_SysFlowFinish) {
			KmSuperviseBack kmSuperviseBack = (KmSuperviseBack) obj;
			if (kmSuperviseBack instanceof ISysLbpmMainModel) {
				try {
					KmSuperviseMain main = kmSuperviseBack.getFdSupervise();
					main.setFdBackTime(kmSuperviseBack.getDocCreateTime());
					main.setFdBackContent(kmSuperviseBack.getDocProgress());
					kmSuperviseMainService.update(main);
					String fdType = kmSuperviseBack.getFdType();
					String fdProgress = kmSuperviseBack.getFdProgress();
					if ("0".equals(fdType) && "100".equals(fdProgress)) {
						this.deleteDelayStageWarn(kmSuperviseBack, main);
						// 删除阶段启动待办
						this.deleteStageStartNotify(kmSuperviseBack, main);
					}
					this.sendBackNotify(main, kmSuperviseBack);
					// 更新任务进度
					KmSuperviseTask task = kmSuperviseBack.getFdTask();
					// The task takes the feedback's progress and creation time. fdTask must be
					// non-null.
					task.setFdTaskProgress(kmSuperviseBack.getFdProgress());
					task.setFdBackTime(kmSuperviseBack.getDocCreateTime());
					this.getKmSuperviseTaskService().update(task);
					// 更新动态
					updateDynamic(kmSuperviseBack);
				} catch (Exception e) {
					throw new KmssRuntimeException(e);
				}
			}
		}
	}

	/**
	 * Looks up the dynamic entry created for this feedback by its fdId and this service's model
	 * name. The entry must exist, because its readers are read without a null check. The dynamic's
	 * reader list is passed to ArrayUtil.concatTwoList together with the feedback's readers, set
	 * back on the dynamic, and then saved.
	 */
	private void updateDynamic(KmSuperviseBack kmSuperviseBack) throws Exception {
		String fdModelId = kmSuperviseBack.getFdId();
		String fdModelName = this.getModelName();
		KmSuperviseDynamic dynamic = kmSuperviseDynamicService
				.findByModelIdAndModelName(fdModelId, fdModelName);
		List authAllReaders = kmSuperviseBack.getAuthAllReaders();
		List allReaders = dynamic.getAuthAllReaders();
		ArrayUtil.concatTwoList(authAllReaders, allReaders);
		dynamic.setAuthAllReaders(allReaders);
		kmSuperviseDynamicService.update(dynamic);
	}

	private void deleteStageStartNotify(KmSuperviseBack kmSuperviseBack,
			KmSuperviseMain kmSuperviseMain) throws Exception {
		KmSuperviseTask task = kmSuperviseBack.getFdTask();
		sysNotifyMainCoreService.getTodoProvider().removeTodo(kmSuperviseMain,
				"task_" + task.getFdId());
		Map<String, String> map = kmSuperviseMainService
				.getStagePersonMap(kmSuperviseMain);
		Set<String> keys = map.keySet();
		for (String key : keys) {
			String taskIds = map.get(key);
			// contains is a substring test on the joined string. The exact per-id comparison
			// happens after the split.
			if (taskIds.contains(task.getFdId())) {
				String[] taskIdArr = taskIds.split(";");
				boolean flag = false;
				for (String taskId : taskIdArr) {
					if (!taskId.equals(task.getFdId())) {
						// Every other listed task is loaded by primary key and must exist, because
						// its progress is read without a null check.
						KmSuperviseTask superviseTask = (KmSuperviseTask) this.getKmSuperviseTaskService().findByPrimaryKey(taskId);
						if (!"100".equals(superviseTask.getFdTaskProgress())) {
							flag = true;
						}
					}
				}
				if (!flag) {
					sysNotifyMainCoreService.getTodoProvider().removeTodo(
							kmSuperviseMain, "task_" + key);
				}
			}
		}
	}

	/**
	 * Type "0" feedback notifies the item's sponsor, and type "1" notifies the item's leads. Any
	 * other type sends with an empty target list. The notice is attached to the supervision item,
	 * not the feedback, and its placeholders are filled with the feedback person's name and the
	 * item's subject.
	 */
	private void sendBackNotify(KmSuperviseMain kmSuperviseMain,
			KmSuperviseBack kmSuperviseBack) throws Exception {
		NotifyContext notifyContext = sysNotifyMainCoreService
				.getContext("km-supervise:kmSuperviseMain.send.notify.back");
		String fdType = kmSuperviseBack.getFdType();
		List<SysOrgElement> tempListNotify = new ArrayList<>();
		if ("0".equals(fdType)) {
			SysOrgPerson fdSponsor = kmSuperviseMain.getFdSponsor();
			if (fdSponsor != null) {
				tempListNotify.add(fdSponsor);
			}
		} else if ("1".equals(fdType)) {
			List<SysOrgElement> fdLeads = kmSuperviseMain.getFdLeads();
			if (fdLeads != null && fdLeads.size() > 0) {
				tempListNotify.addAll(fdLeads);
			}
		}
		notifyContext.setNotifyTarget(tempListNotify);
		notifyContext.setFlag(2);
		notifyContext.setNotifyType("todo");
		notifyContext.setDocCreator(kmSuperviseBack.getDocCreator());
		HashMap replaceMap = new HashMap();
		replaceMap.put("km-supervise:kmSuperviseMain.docCreator", kmSuperviseBack
				.getFdPerson().getFdName());
		replaceMap.put("km-supervise:kmSuperviseMain.docSubject",
				kmSuperviseMain.getDocSubject());
		sysNotifyMainCoreService.send(kmSuperviseMain, notifyContext, replaceMap);
	}

	/**
	 * Deletes the scheduled jobs keyed "stageDelay" plus the task id and "stageEarly" plus the
	 * task id. It then deletes one "backEarly" job per person from KmSuperviseUtil.getNotifyList,
	 * keyed by task id plus person id. These keys must match the ones used when the jobs were
	 * scheduled.
	 */
	private void deleteDelayStageWarn(KmSuperviseBack kmSuperviseBack,
			KmSuperviseMain kmSuperviseMain) throws Exception {
		KmSuperviseTask task = kmSuperviseBack.getFdTask();
		sysQuartzCoreService.delete(kmSuperviseMain, "stageDelay"
				+ task.getFdId());
		sysQuartzCoreService.delete(kmSuperviseMain, "stageEarly"
				+ task.getFdId());
		List<SysOrgElement> notifys = KmSuperviseUtil
				.getNotifyList("10;20;30", task, kmSuperviseMain);
		for (SysOrgElement sysOrgElement : notifys) {
			sysQuartzCoreService.delete(kmSuperviseMain, "backEarly"
					+ task.getFdId() + sysOrgElement.getFdId());
		}
	}

	@Override
	public boolean isBack(String fdPersonId, String fdTaskId, String fdPeriodId)
			throws Exception {
		// True when the person has at least one type "0" feedback for the task in the given
		// period, otherwise false.
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock(" kmSuperviseBack.fdTask.fdId=:fdId and kmSuperviseBack.fdType = '0'and kmSuperviseBack.fdPerson.fdId=:personId and kmSuperviseBack.fdBackPeriod=:periodId");
		hqlInfo.setParameter("fdId", fdTaskId);
		hqlInfo.setParameter("periodId", fdPeriodId);
		hqlInfo.setParameter("personId", fdPersonId);
		hqlInfo.setOrderBy("kmSuperviseBack.docCreateTime desc");
		List<KmSuperviseBack> list = findList(hqlInfo);
		if (list != null && list.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Deletes the feedback's dynamic entries by model id before the feedback itself. If that first
	 * step throws, the feedback is not deleted.
	 */
	@Override
	public void delete(IBaseModel modelObj) throws Exception{
		//对此反馈所有动态进行删除
		kmSuperviseDynamicService.deleteByModelId(modelObj.getFdId());
		super.delete(modelObj);
	}

}
