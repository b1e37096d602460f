package com.selnotix.kmss.km.supervise.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.supervise.forms.KmSuperviseTaskForm;
import com.selnotix.kmss.km.supervise.model.KmSuperviseBack;
import com.selnotix.kmss.km.supervise.model.KmSuperviseMain;
import com.selnotix.kmss.km.supervise.model.KmSuperviseParamConfig;
import com.selnotix.kmss.km.supervise.model.KmSuperviseTask;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseBackService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseMainPlanService;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseTaskService;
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
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.excel.Column;
import com.selnotix.kmss.util.excel.Sheet;
import com.selnotix.kmss.util.excel.WorkBook;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * Inherits the persistence calls used below (convertFormToModel, add, findList, findByPrimaryKey,
 * findByPrimaryKeys, delete) from ExtendDataServiceImp.
 */
public class KmSuperviseTaskServiceImp extends ExtendDataServiceImp
		implements IKmSuperviseTaskService {
	/**
	 * Injected by its setter; in the org-element mode it is used to find units, sponsors and other
	 * units by their name.
	 */
	private ISysOrgCoreService sysOrgCoreService;
	private IKmImissiveUnitService kmImissiveUnitService;
	/**
	 * Stays null until getKmSuperviseBackService is first called, so code here reaches it only
	 * through that getter.
	 */
	private IKmSuperviseBackService kmSuperviseBackService;
	/**
	 * Filled lazily by getKmSuperviseMainPlanServiceImp in the same way as the feedback service.
	 */
	private IKmSuperviseMainPlanService kmSuperviseMainPlanService;
	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}

	public void setKmImissiveUnitService(
			IKmImissiveUnitService kmImissiveUnitService) {
		this.kmImissiveUnitService = kmImissiveUnitService;
	}

	/**
	 * Fetches the "kmSuperviseBackService" bean from the Spring context on the first call and
	 * caches it in the field for later calls.
	 */
	public IKmSuperviseBackService getKmSuperviseBackService() {
		if (kmSuperviseBackService == null) {
			kmSuperviseBackService = (IKmSuperviseBackService) SpringBeanUtil
					.getBean("kmSuperviseBackService");
		}
		return kmSuperviseBackService;
	}

	/**
	 * Fetches the "kmSuperviseMainPlanService" bean on the first call and caches it in the field.
	 */
	public IKmSuperviseMainPlanService getKmSuperviseMainPlanServiceImp() {
		if (kmSuperviseMainPlanService == null) {
			kmSuperviseMainPlanService = (IKmSuperviseMainPlanService) SpringBeanUtil
					.getBean("kmSuperviseMainPlanService");
		}
		return kmSuperviseMainPlanService;
	}

	public void setSysNotifyMainCoreService(
			ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}

	/**
	 * 批量创建任务
	 */
	@Override
	public void batchSave(List<KmSuperviseTaskForm> list,
			RequestContext requestContext) throws Exception {
		// A null or empty list saves nothing and returns without error.
		if (list == null || list.size() <= 0) {
			return;
		}
		for (KmSuperviseTaskForm form : list) {
			// Each form becomes a new task stamped with the current user and time. super.add skips
			// this class's add override, so batch-saved tasks never copy fields from the main
			// document.
			KmSuperviseTask kmSuperviseTask = (KmSuperviseTask) super.convertFormToModel(
					form, null, requestContext);
			kmSuperviseTask.setDocCreator(UserUtil.getUser());
			kmSuperviseTask.setDocCreateTime(new Date());
			super.add(kmSuperviseTask);
		}
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// The task must already point to its main document, because getFdIsNew is called on it
		// without a null check.
		KmSuperviseTask task = (KmSuperviseTask) modelObj;
		KmSuperviseMain main = task.getFdSupervise();
		// 新建的督办主文档时，从主文档复制信息到任务
		if (main.getFdIsNew()) {
			// Fields are copied from the main document only while it is still new, before the task
			// is persisted.
			task.copyFrom(main);
		}
		return super.add(modelObj);
	}

	@Override
	public JSONArray autoCreateTaskDatas(String fdStartTime, String fdFinishTime,
			String fdStageType, Locale locale) throws Exception {
		JSONArray rtnArray = new JSONArray();
		// Both strings are parsed with the locale's "datetime" pattern before the stage split
		// runs.
		Date startTime = DateUtil.convertStringToDate(fdStartTime,
				"datetime", locale);
		Date finishTime = DateUtil.convertStringToDate(fdFinishTime,
				"datetime", locale);
		autoCreateTaskData(rtnArray, startTime, finishTime, fdStageType, locale);
		return rtnArray;
	}

	/**
	 * Fills rtnArray with one object per stage, each holding fdPlanStartTime and fdPlanEndTime as
	 * strings. The first stage starts at startTime, each later stage starts the day after the
	 * previous end, and the last stage ends at finishTime.
	 */
	private void autoCreateTaskData(JSONArray rtnArray, Date startTime,
			Date finishTime, String fdStageType, Locale locale)
					throws Exception {
		JSONObject obj = new JSONObject();
		// 任务开始时间默认为周期的开始时间
		List<Calendar> dates = new ArrayList<Calendar>();
		Date start = startTime;
		// Stage type "0" produces a single stage that ends at finishTime. Any other type is handed
		// to CycleDateUtil to find the cycle ends.
		if (!"0".equals(fdStageType)) {
			boolean flag = true;
			// Keeps the original start, because startTime is moved forward on each pass of the
			// loop.
			Date oldStartTim = startTime;
			while (flag) {
				// 获取任务周期的截止时间
				Calendar backDay = CycleDateUtil.getNextCycleDate(fdStageType,
						startTime);
				// Example: the start is the 1st and the finish is the 10th, and getNextCycleDate
				// returns the 7th. The 7th is kept and the next start becomes the 8th. If that
				// pass returns the 14th, it lies past the finish, so it is clamped to the 10th and
				// the loop stops.
				if (DateUtil.getDateNumber(backDay.getTime()) >= DateUtil
						.getDateNumber(finishTime)) {
					backDay.setTime(finishTime);
					flag = false;
				}
				// A cycle end that falls before the original start is not added as a stage, but it
				// still moves startTime forward.
				if (DateUtil.getDateNumber(backDay.getTime()) >= DateUtil
						.getDateNumber(oldStartTim)) {
					dates.add(backDay);
				}
				// 下一个周期的开始时间为上一个周期的截止时间加1天
				Calendar tempDay = Calendar.getInstance();
				// Copies into a new Calendar, because backDay is kept in dates and must not be
				// shifted.
				tempDay.setTime(backDay.getTime());
				tempDay.add(Calendar.DAY_OF_MONTH, 1);
				startTime = tempDay.getTime();
			}
		} else {
			Calendar backDay = Calendar.getInstance();
			backDay.setTime(finishTime);
			dates.add(backDay);
		}

		// In this second pass, start begins at the original startTime. After each stage it moves
		// to the day after that stage's end, taken before the 23:59 shift, so the next stage keeps
		// the time of day of the cycle end.
		for (Calendar date : dates) {
			obj.put("fdPlanStartTime", DateUtil.convertDateToString(start,
					"datetime", locale));
			// 下一个周期的开始时间为上一个周期的截止时间加1天
			Calendar temp = Calendar.getInstance();
			temp.setTime(date.getTime());
			temp.add(Calendar.DAY_OF_MONTH, 1);
			start = temp.getTime();

			// 中间阶段的截至时间设置为23:59
			if (dates.indexOf(date) != dates.size() - 1) {
				date.add(Calendar.HOUR_OF_DAY, 23);
				date.add(Calendar.MINUTE, 59);
			}
			obj.put("fdPlanEndTime", DateUtil.convertDateToString(
					date.getTime(), "datetime", locale));
			rtnArray.add(obj);
		}
	}

	/**
	 * 创建导入模板文件
	 */
	@Override
	public WorkBook buildTemplateWorkbook(HttpServletRequest request,
			String fdSysUnitEnable) throws Exception {

		// The column order defines the sheet layout that addImportData reads by index: stage name,
		// target, start, end, unit, sponsor, other units. That makes seven columns, which matches
		// its columnSize check.
		String[] baseColumns = {
				ResourceUtil.getString("kmSuperviseTask.fdOrder",
						"km-supervise"),
				ResourceUtil.getString("kmSuperviseTask.fdTarget",
						"km-supervise"),
				ResourceUtil.getString("kmSuperviseTask.fdPlanStartTime",
						"km-supervise"),
				ResourceUtil.getString("kmSuperviseTask.fdPlanEndTime",
						"km-supervise"),
				ResourceUtil.getString("kmSuperviseTask.fdUnit",
						"km-supervise"),
				ResourceUtil.getString("kmSuperviseTask.fdSponsor",
						"km-supervise"),
				ResourceUtil.getString("kmSuperviseTask.fdOtherUnits",
						"km-supervise"), };
		String filename = ResourceUtil.getString(
				"kmSuperviseTask.import.templateFile", "km-supervise");
		// The workbook takes the request's locale, and the sheet title doubles as the download
		// filename.
		WorkBook wb = new WorkBook();
		wb.setLocale(request.getLocale());
		Sheet sheet = new Sheet();
		sheet.setTitle(filename);
		for (int i = 0; i < baseColumns.length; i++) {
			Column col = new Column();
			col.setTitle(baseColumns[i]);
			sheet.addColumn(col);
		}
		// Adds a single sample row under the headers, with one value per column.
		List contentList = new ArrayList();
		Object[] objs = new Object[sheet.getColumnList().size()];
		objs[0] = "阶段1";
		objs[1] = "这是样例数据";
		objs[2] = "2019-01-01 00:00";
		objs[3] = "2019-01-08 00:00";
		objs[4] = "测试部";
		objs[5] = "张三";
		// In unit mode the sample shows unit names in the other-units column; otherwise it shows
		// person names. Both are separated by ";", the separator addImportData splits on.
		if ("true".equals(fdSysUnitEnable)) {
			objs[6] = "开发部;销售部";
		} else {
			objs[6] = "李四;王五";
		}
		contentList.add(objs);
		sheet.setContentList(contentList);
		wb.addSheet(sheet);
		wb.setFilename(filename);
		return wb;
	}

	/**
	 * 导入执行方案的任务
	 */
	@Override
	public JSONArray addImportData(InputStream inputStream,
			String fdSysUnitEnable, Locale locale) throws Exception {
		// Returns one JSON object per non-blank data row. An object holding only flag=true marks a
		// row that threw, or marks a whole workbook that was rejected.
		JSONArray rtnArr = new JSONArray();
		Workbook wb = null;
		org.apache.poi.ss.usermodel.Sheet sheet = null;
		int columnSize = 7;
		// Any error while opening the stream is swallowed, so sheet stays null and the check below
		// reports the file as invalid.
		try {
			wb = WorkbookFactory.create(inputStream);
			sheet = wb.getSheetAt(0);
		} catch (Exception e) {
		}
		// The sheet needs a header row and at least one data row, and getLastCellNum of the header
		// must be exactly 7. Otherwise the result is the single error object and no rows are read.
		if (sheet == null || sheet.getLastRowNum() < 1
				|| sheet.getRow(0) == null
				|| sheet.getRow(0).getLastCellNum() != columnSize) {
			JSONObject obj = new JSONObject();
			obj.put("flag", true);
			rtnArr.add(obj);
		} else {
			// 遍历sheet中的数据行
			for (int i = 1; i <= sheet.getLastRowNum(); i++) {
				// Each row has its own try, so a failing row adds a flag=true entry and the rows
				// after it are still read.
				try {
					JSONObject obj = new JSONObject();
					Row row = sheet.getRow(i);
					// POI returns null for rows that were never created; these rows are skipped
					// with no output.
					if (row != null) {
						int j = 0;
						// 防止读入空行的现象
						for (j = 0; j < columnSize; j++) {
							if (StringUtil.isNotNull(KmSuperviseUtil
									.getCellValue(row.getCell(j)))) {
								break;
							}
						}
						if (j != columnSize) {
							// Cells 0 and 1 map to docSubject and docContent. Empty cells leave
							// their key out of the object.
							String stageValue = KmSuperviseUtil
									.getCellValue(row.getCell(0));
							if (StringUtil.isNotNull(stageValue)) {
								obj.put("docSubject", stageValue);
							}
							String targetValue = KmSuperviseUtil
									.getCellValue(row.getCell(1));
							if (StringUtil.isNotNull(targetValue)) {
								obj.put("docContent", targetValue);
							}

							String startTime = KmSuperviseUtil
									.getCellValue(row.getCell(2));
							if (StringUtil.isNotNull(startTime)) {
								// The cell text is parsed and formatted again with the locale's
								// datetime pattern, so the returned value has the form the UI
								// uses. A parse exception sends the row into the catch below.
								obj.put("fdPlanStartTime",
										DateUtil.convertDateToString(
												DateUtil.convertStringToDate(
														startTime,
														"datetime",
														locale),
												"datetime",
												locale));
							}
							String endTime = KmSuperviseUtil
									.getCellValue(row.getCell(3));
							if (StringUtil.isNotNull(endTime)) {
								obj.put("fdPlanEndTime",
										DateUtil.convertDateToString(
												DateUtil.convertStringToDate(
														endTime,
														"datetime",
														locale),
												"datetime",
												locale));
							}
							String fdUnit = KmSuperviseUtil
									.getCellValue(row.getCell(4));
							if (StringUtil.isNotNull(fdUnit)) {
								// In unit mode the unit is found by exact fdName through HQL;
								// otherwise sysOrgCoreService.findByName is used with 2. Either
								// way the first match wins, and a name with no match leaves the
								// unit keys out without an error.
								if ("true".equals(fdSysUnitEnable)) {
									HQLInfo hql = new HQLInfo();
									hql.setWhereBlock(
											"kmImissiveUnit.fdName =:name");
									hql.setParameter("name", fdUnit);
									List<KmImissiveUnit> list = kmImissiveUnitService
											.findList(hql);
									if (list != null && list.size() > 0) {
										KmImissiveUnit unit = list.get(0);
										obj.put("fdSysUnitId", unit.getFdId());
										obj.put("fdSysUnitName",
												unit.getFdName());
									}
								} else {
									List<SysOrgElement> list = sysOrgCoreService
											.findByName(fdUnit, 2);
									if (list != null && list.size() > 0) {
										SysOrgElement element = list.get(0);
										obj.put("fdUnitId", element.getFdId());
										obj.put("fdUnitName", element.getFdName());
									}
								}
							}
							String fdSponsor = KmSuperviseUtil
									.getCellValue(row.getCell(5));
							if (StringUtil.isNotNull(fdSponsor)) {
								// The sponsor is found by name with findByName and 8, and the
								// first match is used.
								List<SysOrgPerson> list = sysOrgCoreService
										.findByName(fdSponsor, 8);
								if (list != null && list.size() > 0) {
									SysOrgElement person = list.get(0);
									obj.put("fdSponsorId", person.getFdId());
									obj.put("fdSponsorName",
											person.getFdName());
								}
							}
							String fdOtherUnits = KmSuperviseUtil
									.getCellValue(row.getCell(6));
							if (StringUtil.isNotNull(fdOtherUnits)) {
								// Each name between ";" is looked up on its own. Names with no
								// match are skipped, so the ids and names stay paired.
								String[] otherUnits = fdOtherUnits.split(";");
								if ("true".equals(fdSysUnitEnable)) {
									// In unit mode the matches are joined with ";" and have no
									// trailing separator. For example, "A;B" gives "idA;idB" under
									// fdOtherUnitIds and fdOtherUnitNames.
									String fdOtherUnitIds = "";
									String fdOtherUnitNames = "";
									for (int k = 0; k < otherUnits.length; k++) {
										HQLInfo hql = new HQLInfo();
										hql.setWhereBlock(
												"kmImissiveUnit.fdName =:name");
										hql.setParameter("name", otherUnits[k]);
										List<KmImissiveUnit> list = kmImissiveUnitService.findList(hql);
										if (list != null && list.size() > 0) {
											KmImissiveUnit unit = list.get(0);
											fdOtherUnitIds = StringUtil
													.isNotNull(fdOtherUnitIds)
															? fdOtherUnitIds + ";" + unit.getFdId()
																	: unit.getFdId();
											fdOtherUnitNames = StringUtil
													.isNotNull(fdOtherUnitNames)
															? fdOtherUnitNames
																	+ ";"
																	+ unit
																	.getFdName()
																	: unit
																			.getFdName();
										}
									}
									if (StringUtil.isNotNull(fdOtherUnitIds)
											&& StringUtil.isNotNull(
													fdOtherUnitNames)) {
										obj.put("fdOtherUnitIds",
												fdOtherUnitIds);
										obj.put("fdOtherUnitNames",
												fdOtherUnitNames);
									}
								} else {
									// In org mode each match gets a trailing ";" appended, giving
									// for example "idA;idB;", and the keys used are fdOUnitIds and
									// fdOUnitNames. The lookup uses findByName with 8, the same
									// call as the sponsor lookup.
									StringBuilder fdOUnitIds = new StringBuilder();
									StringBuilder fdOUnitNames = new StringBuilder();
									for (int k = 0; k < otherUnits.length; k++) {
										List<SysOrgElement> list = sysOrgCoreService.findByName(otherUnits[k], 8);
										if (list != null && list.size() > 0) {
											SysOrgElement element = list.get(0);
											fdOUnitIds.append(
													element.getFdId())
													.append(";");
											fdOUnitNames.append(
													element.getFdName())
											.append(";");
										}
									}
									if (StringUtil
											.isNotNull(fdOUnitIds.toString())
											&& StringUtil.isNotNull(
													fdOUnitNames.toString())) {
										obj.put("fdOUnitIds",
												fdOUnitIds.toString());
										obj.put("fdOUnitNames",
												fdOUnitNames.toString());
									}
								}
							}
							// The row is added even if every lookup failed, as long as at least
							// one cell had text.
							rtnArr.add(obj);
						}
					}
				} catch (Exception e) {
					JSONObject obj = new JSONObject();
					// 导入数据有误
					obj.put("flag", true);
					rtnArr.add(obj);
				}

			}
		}
		return rtnArr;
	}

	/**
	 * 执行任务数据
	 */
	@Override
	public JSONArray getTaskDatas(KmSuperviseMain kmSuperviseMain,
			Locale locale) throws Exception {
		// Gives one object per task, in the order of the document's task list. The list is
		// iterated without a null check, so it must not be null.
		JSONArray rtnArray = new JSONArray();
		List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask();
		for (KmSuperviseTask kmSuperviseTask : tasks) {
			JSONObject map = getTaskData(kmSuperviseTask,
					kmSuperviseMain.getFdSysUnitEnable(), locale);
			rtnArray.add(map);
		}
		return rtnArray;
	}

	/**
	 * 执行任务数据
	 * 
	 * @param kmSuperviseTask
	 */
	private JSONObject getTaskData(KmSuperviseTask kmSuperviseTask,
			boolean fdSysUnitEnable, Locale locale) {
		JSONObject map = new JSONObject();
		String fdId = kmSuperviseTask.getFdId();
		map.put("fdId", fdId);
		String docContent = kmSuperviseTask.getDocContent();
		map.put("docContent",
				StringUtil.isNotNull(docContent) ? docContent : "");
		String docSubject = kmSuperviseTask.getDocSubject();
		map.put("docSubject",
				StringUtil.isNotNull(docSubject) ? docSubject : "");
		Integer fdOrder = kmSuperviseTask.getFdOrder();
		map.put("fdOrder", fdOrder);
		String fdTaskProgress = kmSuperviseTask.getFdTaskProgress();
		Date date = new Date();
		// fdPlanStartTime must be set, because its getTime is called directly.
		long startTime = kmSuperviseTask.getFdPlanStartTime().getTime();
		// The status is decided in order. A start later than now gives "0", progress "100" gives
		// "2", and anything else gives "1". For example, a task that started yesterday at progress
		// "40" gets "1".
		if (startTime > date.getTime()) {
			map.put("fdStatus", "0");
		} else if ("100".equals(fdTaskProgress)) {
			map.put("fdStatus", "2");
		} else {
			map.put("fdStatus", "1");
		}
		map.put("fdTaskProgress", StringUtil.isNotNull(fdTaskProgress)
				? fdTaskProgress : "0");
		map.put("fdPlanStartTime", DateUtil.convertDateToString(
				kmSuperviseTask.getFdPlanStartTime(), "datetime",
				locale));
		map.put("fdPlanEndTime", DateUtil.convertDateToString(
				kmSuperviseTask.getFdPlanEndTime(), "datetime",
				locale));
		if (fdSysUnitEnable) {
			KmImissiveUnit fdUnit = kmSuperviseTask.getFdSysUnit();
			if (fdUnit != null) {
				map.put("fdUnitId", fdUnit.getFdId());
				map.put("fdUnitName", fdUnit.getFdName());
			}
			List<KmImissiveUnit> fdOtherUnits = kmSuperviseTask
					.getFdOtherUnits();
			if (fdOtherUnits != null && fdOtherUnits.size() > 0) {
				String fdOtherUnitIds = "";
				String fdOtherUnitNames = "";
				// In this JSON the other units are joined with ",", while the import format uses
				// ";".
				for (KmImissiveUnit otherUnit : fdOtherUnits) {
					fdOtherUnitIds = StringUtil.isNotNull(fdOtherUnitIds)
							? fdOtherUnitIds + "," + otherUnit.getFdId()
									: otherUnit.getFdId();
					fdOtherUnitNames = StringUtil.isNotNull(fdOtherUnitNames)
							? fdOtherUnitNames + "," + otherUnit.getFdName()
									: otherUnit.getFdName();
				}
				map.put("fdOtherUnitIds", fdOtherUnitIds);
				map.put("fdOtherUnitNames", fdOtherUnitNames);
			}
		} else {
			SysOrgElement fdOrgUnit = kmSuperviseTask.getFdUnit();
			if (fdOrgUnit != null) {
				map.put("fdUnitId", fdOrgUnit.getFdId());
				map.put("fdUnitName", fdOrgUnit.getFdName());
			}
			List<SysOrgElement> fdOtherUnits = kmSuperviseTask.getFdOUnits();
			if (fdOtherUnits != null && fdOtherUnits.size() > 0) {
				String fdOtherUnitIds = "";
				String fdOtherUnitNames = "";
				for (SysOrgElement otherUnit : fdOtherUnits) {
					fdOtherUnitIds = StringUtil.isNotNull(fdOtherUnitIds)
							? fdOtherUnitIds + "," + otherUnit.getFdId()
									: otherUnit.getFdId();
					fdOtherUnitNames = StringUtil.isNotNull(fdOtherUnitNames)
							? fdOtherUnitNames + "," + otherUnit.getFdName()
									: otherUnit.getFdName();
				}
				map.put("fdOtherUnitIds", fdOtherUnitIds);
				map.put("fdOtherUnitNames", fdOtherUnitNames);
			}
		}
		SysOrgPerson fdSponsor = kmSuperviseTask.getFdSponsor();
		if (fdSponsor != null) {
			map.put("fdSponsorId", fdSponsor.getFdId());
			map.put("fdSponsorName", fdSponsor.getFdName());
		}
		return map;
	}

	/**
	 * Each kept task gets its getTaskData object plus a "backs" array, built from getStageBacks
	 * for the task and converted one by one with getBackData.
	 */
	@Override
	public JSONArray getPlanAndStageBackDatas(KmSuperviseMain kmSuperviseMain,
			Locale locale, String fdStatus) throws Exception {
		JSONArray rtnArray = new JSONArray();
		boolean fdSysUnitEnable = kmSuperviseMain.getFdSysUnitEnable();
		List<KmSuperviseTask> tasks = kmSuperviseMain.getFdSuperviseTask();
		for (KmSuperviseTask kmSuperviseTask : tasks) {
			// A null or empty fdStatus keeps every task, and so does any value other than "0", "1"
			// or "2". Status "0" drops tasks whose start is before now. Status "1" drops tasks not
			// started yet and tasks at "100". Status "2" keeps only tasks at "100", whatever their
			// start time.
			if (StringUtil.isNotNull(fdStatus)) {
				Date date = new Date();
				long startTime = kmSuperviseTask.getFdPlanStartTime().getTime();
				String progress = kmSuperviseTask.getFdTaskProgress();
				if ("0".equals(fdStatus)) {
					if (startTime < date.getTime()) {
						continue;
					}
				} else if ("1".equals(fdStatus)) {
					if (startTime > date.getTime() || "100".equals(progress)) {
						continue;
					}
				} else if ("2".equals(fdStatus)) {
					if (!"100".equals(progress)) {
						continue;
					}
				}
			}
			JSONObject map = getTaskData(kmSuperviseTask, fdSysUnitEnable,
					locale);
			JSONArray backArr = new JSONArray();
			List<KmSuperviseBack> backs = getKmSuperviseBackService()
					.getStageBacks(kmSuperviseTask.getFdId());
			for (KmSuperviseBack back : backs) {
				JSONObject obj = getKmSuperviseBackService().getBackData(back,
						locale);
				backArr.add(obj);
			}
			map.put("backs", backArr);
			rtnArray.add(map);
		}
		return rtnArray;
	}

	/**
	 * 获取所有产生责令反馈的日期
	 */
	@Override
	public JSONArray getBackDays(KmSuperviseMain main, Locale locale)
			throws Exception {
		// Returns at most four feedback dates, each with a display date, fdBackPeriod, and isOn
		// and isCurrent flags. Dates after now are added to the end of the array. Dates not after
		// now are inserted at index 0, so past dates come first, in the reverse of their order in
		// backDays.
		JSONArray rtnArray = new JSONArray();
		int index = 0;
		String backType = main.getFdBackType();
		Date current = new Date();
		List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
		// 获取排序号的所有反馈日期
		List<Calendar> backDays = KmSuperviseUtil.getSortBackDays(tasks,
				backType, current);
		// 已开始任务的最早反馈日期
		List<Calendar> allNextBackDays = new ArrayList<Calendar>();
		// For each task that has already started, collects its earliest feedback day from
		// getEarlyBackDay. A future date that is not the current one is marked isOn only if it
		// matches one of these days.
		for (KmSuperviseTask task : tasks) {
			Date startTime = task.getFdPlanStartTime();
			if (startTime.getTime() < current.getTime()) {
				Date endTime = task.getFdPlanEndTime();
				Calendar calendar = KmSuperviseUtil.getEarlyBackDay(startTime,
						endTime, backType);
				allNextBackDays.add(calendar);
			}
		}

		boolean isCurrent = true;
		boolean hasNextDay = false;
		// hasNextDay is checked over every feedback date, not only over the four that get
		// processed.
		for (Calendar cal : backDays) {
			if (cal.getTimeInMillis() > current.getTime()) {
				hasNextDay = true;
				break;
			}
		}
		for (Calendar backDay : backDays) {
			// index counts processed dates, past and future together, so the fifth date and any
			// after it are ignored.
			if (index == 4) {
				break;
			}
			JSONObject obj = new JSONObject();
			String fdBackPeriod = CycleDateUtil.getPeriodId(backType, backDay);
			obj.put("date", DateUtil.convertDateToString(backDay.getTime(),
					"date", locale));
			obj.put("fdBackPeriod", fdBackPeriod);
			if (backDay.getTimeInMillis() > current.getTime()) {
				// The first future date becomes the current one and is always marked isOn. Later
				// future dates get isCurrent=false and are marked isOn only if their day matches a
				// started task's earliest feedback day.
				if (!isCurrent) {
					// 判断该日期是否为已开始任务的最早反馈日期
					boolean flag = false;
					for (Calendar calendar : allNextBackDays) {
						long temp1 = DateUtil.getDateNumber(calendar.getTime());
						long temp2 = DateUtil.getDateNumber(backDay.getTime());
						if (temp1 == temp2) {
							flag = true;
						}
					}
					if (flag) {
						obj.put("isOn", true);
					}
					obj.put("isCurrent", isCurrent);
				} else {
					obj.put("isOn", true);
					obj.put("isCurrent", isCurrent);
					isCurrent = false;
				}
				rtnArray.add(obj);
			} else {
				obj.put("isOn", true);
				// A past date is marked current only when no future feedback date exists at all,
				// and then only the first past date is. Example: with only d1 and d2 in the past,
				// d1 is current and the result is [d2, d1].
				if (isCurrent && !hasNextDay) {
					// 说明今天是最后一天
					obj.put("isCurrent", true);
					isCurrent = false;
				} else {
					obj.put("isCurrent", false);
				}
				rtnArray.add(0, obj);
			}
			index++;
		}
		return rtnArray;
	}

	/**
	 * 获取任务和责令反馈数据
	 */
	@Override
	public JSONArray getTaskAndBackDatas(KmSuperviseMain main, Locale locale,
			String fdBackPeriod) throws Exception {
		JSONArray rtnArray = new JSONArray();

		// A fresh config object supplies the feedback switch. Other units are included in the
		// listing only when it equals "true".
		KmSuperviseParamConfig paramConfig = new KmSuperviseParamConfig();
		String feedBackEnable = paramConfig.getFeedbackEnable();
		String backType = main.getFdBackType();
		Calendar currentBackDay = null;
		SysOrgPerson user = UserUtil.getUser();
		// canUrge is the document-level permission from isCanUrge. It is reset below to false for
		// a task entry whose progress is "100".
		boolean canUrge = isCanUrge(main);
		List<KmSuperviseTask> tasks = main.getFdSuperviseTask();
		boolean fdSysUnitEnable = main.getFdSysUnitEnable();

		if (tasks == null || tasks.size() <= 0) {
			return rtnArray;
		}
		// 当前日期所在反馈时间
		if (StringUtil.isNotNull(fdBackPeriod)) {
			currentBackDay = CycleDateUtil.getBackDate(fdBackPeriod);
		} else {
			// 未指定反馈周期时，取当前反馈日期
			currentBackDay = KmSuperviseUtil.getCurrentBackDay(tasks, backType);
			fdBackPeriod = CycleDateUtil.getPeriodId(backType, currentBackDay);
		}

		for (KmSuperviseTask kmSuperviseTask : tasks) {
			// 获取任务本身包含的反馈日期
			Date startTime = kmSuperviseTask.getFdPlanStartTime();
			Date endTime = kmSuperviseTask.getFdPlanEndTime();
			List<Calendar> currentStageBackDays = CycleDateUtil
					.getBackdays(startTime, endTime, backType);
			boolean flag = false;
			// A task is listed only if one of its own feedback days, computed from its planned
			// range, falls on the same date number as the selected feedback day.
			for (Calendar calendar : currentStageBackDays) {
				long temp1 = DateUtil.getDateNumber(calendar.getTime());
				long temp2 = DateUtil.getDateNumber(currentBackDay.getTime());
				if (temp1 == temp2) {
					flag = true;
					break;
				}
			}
			if (!flag) {
				continue;
			}

			String docSubject = kmSuperviseTask.getDocSubject();
			String fdTaskId = kmSuperviseTask.getFdId();
			String fdTaskProgress = kmSuperviseTask.getFdTaskProgress();

			if (fdSysUnitEnable) {
				List<KmImissiveUnit> allUnits = new ArrayList<KmImissiveUnit>();
				KmImissiveUnit sysUnit = kmSuperviseTask.getFdSysUnit();
				if (sysUnit != null) {
					allUnits.add(sysUnit);
				}
				// 是否开启反馈
				if ("true".equals(feedBackEnable)) {
					List<KmImissiveUnit> otherUnits = kmSuperviseTask
							.getFdOtherUnits();
					if (otherUnits != null && otherUnits.size() > 0) {
						// The other units are joined with the main unit through
						// ArrayUtil.concatTwoList, and each unit then produces its own entry.
						ArrayUtil.concatTwoList(otherUnits, allUnits);
					}
				}
				for (KmImissiveUnit fdUnit : allUnits) {
					List<KmSuperviseBack> backs = getKmSuperviseBackService()
							.getUnitBacks(fdTaskId, fdUnit.getFdId(),
									fdBackPeriod);
					// When feedback already exists for the unit and period, only the first record
					// is shown. docSubject becomes "task subject(unit name)", and isNull=false
					// marks a filled entry.
					if (backs != null && backs.size() > 0) {
						KmSuperviseBack back = backs.get(0);
						JSONObject obj = getKmSuperviseBackService()
								.getBackData(back, locale);
						obj.put("fdTaskId", fdTaskId);
						obj.put("fdUnitId", fdUnit.getFdId());
						obj.put("docSubject", docSubject + "(" + fdUnit
								.getFdName() + ")");
						obj.put("isNull", false);
						rtnArray.add(obj);
					} else {
						boolean canBack = false;
						// A task at progress "100" can never get new feedback. Otherwise feedback
						// is allowed only once the document status is "30", and then only for the
						// task's sponsor on the main unit or for a liaison of that unit.
						if (!"100".equals(fdTaskProgress)) {
							// 反馈必须是流程结束后
							if ("30".equals(main.getDocStatus())) {
								// 如果是主办单位
								if (fdUnit.equals(sysUnit)
										&& UserUtil.getUser().equals(
												kmSuperviseTask.getFdSponsor())) {
									canBack = true;
								}
								// 督办联络人反馈
								List<SysOrgElement> superviseLiaison = fdUnit
										.getFdSuperViseLiaison();
								if (superviseLiaison != null
										&& superviseLiaison.size() > 0
										&& superviseLiaison.contains(user)) {
									canBack = true;
								}
							}
						} else {
							canUrge = false;
						}

						JSONObject obj = new JSONObject();
						obj.put("fdTaskId", fdTaskId);
						obj.put("fdUnitId", fdUnit.getFdId());
						obj.put("docSubject", docSubject + "(" + fdUnit
								.getFdName() + ")");
						obj.put("isNull", true);
						// 如果是主送单位，才显示可反馈
						obj.put("canBack", canBack);
						obj.put("canUrge", canUrge);
						rtnArray.add(obj);
					}
				}
			} else {
				// In org mode only the task's main unit is listed, and a task without one adds no
				// entry.
				SysOrgElement fdOrgUnit = kmSuperviseTask.getFdUnit();
				if (fdOrgUnit != null) {
					List<KmSuperviseBack> backs = getKmSuperviseBackService()
							.getElementBacks(fdTaskId, fdOrgUnit.getFdId(),
									fdBackPeriod);
					if (backs != null && backs.size() > 0) {
						KmSuperviseBack back = backs.get(0);
						JSONObject obj = getKmSuperviseBackService()
								.getBackData(back, locale);
						obj.put("fdTaskId", fdTaskId);
						obj.put("docSubject", docSubject + "(" + fdOrgUnit
								.getFdName() + ")");
						obj.put("isNull", false);
						rtnArray.add(obj);
					} else {
						boolean canBack = false;
						// Here canBack depends only on progress not being "100" and the current
						// user being the sponsor; the status "30" check used in unit mode is not
						// applied. The placeholder has no fdUnitId key.
						if (!"100".equals(fdTaskProgress)) {
							SysOrgElement fdSponsor = kmSuperviseTask
									.getFdSponsor();
							if (user.equals(fdSponsor)) {
								canBack = true;
							}
						} else {
							canUrge = false;
						}
						JSONObject obj = new JSONObject();
						obj.put("fdTaskId", fdTaskId);
						obj.put("docSubject", docSubject + "(" + fdOrgUnit
								.getFdName() + ")");
						obj.put("isNull", true);
						// 如果是主送单位，才显示可反馈
						obj.put("canBack", canBack);
						obj.put("canUrge", canUrge);
						rtnArray.add(obj);
					}
				}

			}
		}
		return rtnArray;
	}

	/**
	 * Urging needs document status "30". The current user must also be a lead of the document, a
	 * liaison of the document's main unit in unit mode, or the document's sponsor.
	 */
	private boolean isCanUrge(KmSuperviseMain main) {
		boolean canUrge = false;
		if ("30".equals(main.getDocStatus())) {
			boolean fdSysUnitEnable = main.getFdSysUnitEnable();
			SysOrgPerson user = UserUtil.getUser();

			// 督办人督办
			List<SysOrgElement> fdLeads = main.getFdLeads();
			if (fdLeads != null && fdLeads.size() > 0
					&& fdLeads.contains(user)) {
				canUrge = true;
			}
			// 单位联络人督办
			if (fdSysUnitEnable) {
				KmImissiveUnit sysUnit = main.getFdSysUnit();
				if (sysUnit != null) {
					List<SysOrgElement> superviseLiaison = sysUnit.getFdSuperViseLiaison();
					if (superviseLiaison != null && superviseLiaison.size() > 0
							&& superviseLiaison.contains(user)) {
						canUrge = true;
					}
				}
			}
			// 主办人催办
			SysOrgPerson fdSponsor = main.getFdSponsor();
			if (fdSponsor != null && fdSponsor.equals(user)) {
				canUrge = true;
			}
		}
		return canUrge;
	}

	@Override
	public void updateUrgeTask(String fdTaskId, String fdUnitId)
			throws Exception {
		// Uses the urge-back notify template. Its replacement keys are filled with the document
		// subject and the task subject.
		NotifyContext notifyContext = sysNotifyMainCoreService.getContext(
				"km-supervise:kmSuperviseMain.send.urge.back");
		List listNotify = new ArrayList();

		// If the task id matches nothing, the method returns without sending anything.
		KmSuperviseTask task = (KmSuperviseTask) findByPrimaryKey(fdTaskId);
		if (task != null) {
			KmSuperviseMain main = task.getFdSupervise();
			boolean fdSysUnitEnable = main.getFdSysUnitEnable();
			// In unit mode the recipients are the liaisons of the unit whose id is passed in. In
			// org mode fdUnitId is ignored and only the task's sponsor is notified.
			if (fdSysUnitEnable) {
				KmImissiveUnit unit = (KmImissiveUnit) kmImissiveUnitService.findByPrimaryKey(fdUnitId);
				if (unit != null) {
					List<SysOrgElement> persons = unit.getFdSuperViseLiaison();
					if (persons != null && persons.size() > 0) {
						listNotify.addAll(persons);
					}
				}
			} else {
				SysOrgPerson fdSponsor = task.getFdSponsor();
				if (fdSponsor != null) {
					listNotify.add(fdSponsor);
				}
			}

			notifyContext.setNotifyTarget(listNotify);
			notifyContext.setFlag(2);
			notifyContext.setNotifyType("todo");
			NotifyReplace replaceMap = new NotifyReplace();
			replaceMap.addReplaceText("km-supervise:kmSuperviseMain.docSubject",
					main.getDocSubject());
			replaceMap.addReplaceText("km-supervise:kmSuperviseTask.docSubject",
					task.getDocSubject());
			sysNotifyMainCoreService.sendNotify(main,
					notifyContext, replaceMap);
		}

	}

	@Override
	public void saveUrgeTask(String[] ids) throws Exception {
		// Sends one notify per task found, each with its own context. Recipients do not depend on
		// fdSysUnitEnable: they are the task sponsor plus the liaisons of the main unit and of
		// every other unit.
		List<KmSuperviseTask> tasks = this.findByPrimaryKeys(ids);
		for (KmSuperviseTask task : tasks) {
			KmSuperviseMain main = task.getFdSupervise();
			NotifyContext notifyContext = sysNotifyMainCoreService.getContext(
					"km-supervise:kmSuperviseMain.send.urge.back");
			List listNotify = new ArrayList();
			SysOrgPerson fdSponsor = task.getFdSponsor();
			if (fdSponsor != null) {
				listNotify.add(fdSponsor);
			}

			KmImissiveUnit fdUnit = task.getFdSysUnit();
			if (fdUnit != null) {
				List<SysOrgElement> superviseLiaison = fdUnit.getFdSuperViseLiaison();
				if (superviseLiaison != null && superviseLiaison.size() > 0) {
					ArrayUtil.concatTwoList(superviseLiaison, listNotify);
				}
			}

			// 其他单位
			List<KmImissiveUnit> fdotherUnits = task.getFdOtherUnits();
			// fdOtherUnits is iterated without a null check, so each task must return a non-null
			// list, even an empty one.
			for (KmImissiveUnit otherUnit : fdotherUnits) {
				List<SysOrgElement> superviseLiaison = otherUnit.getFdSuperViseLiaison();
				if (superviseLiaison != null && superviseLiaison.size() > 0) {
					ArrayUtil.concatTwoList(superviseLiaison, listNotify);
				}
			}

			notifyContext.setNotifyTarget(listNotify);
			notifyContext.setFlag(2);
			notifyContext.setNotifyType("todo");
			NotifyReplace replaceMap = new NotifyReplace();
			replaceMap.addReplaceText("km-supervise:kmSuperviseMain.docSubject",
					main.getDocSubject());
			replaceMap.addReplaceText("km-supervise:kmSuperviseTask.docSubject",
					task.getDocSubject());
			sysNotifyMainCoreService.sendNotify(main,
					notifyContext, replaceMap);
		}
	}

	@Override
	public String getTaskStatus(KmSuperviseTask kmSuperviseTask)
			throws Exception {
		// The feedback type comes from the supervision document when the task has one; otherwise
		// it comes from the task's plan, which must then be set.
		String backType;
		if (kmSuperviseTask.getFdSupervise() != null) {
			backType = kmSuperviseTask.getFdSupervise().getFdBackType();
		} else {
			backType = kmSuperviseTask.getFdPlan().getFdBackType();
		}
		Date startTime = kmSuperviseTask.getFdPlanStartTime();
		Date endTime = kmSuperviseTask.getFdPlanEndTime();
		// Checks only the task's earliest feedback period. The result is "10" if any feedback
		// exists for that task and period, and "20" otherwise.
		Calendar current = KmSuperviseUtil.getEarlyBackDay(startTime,
				endTime, backType);
		String taskId = kmSuperviseTask.getFdId();
		String periodId = CycleDateUtil.getPeriodId(backType, current);
		List<KmSuperviseBack> backs = getKmSuperviseBackService().findByTaskIdAndPeriodId(taskId, periodId);
		if (backs != null && backs.size() > 0) {
			return "10";
		}
		return "20";
	}

	@Override
	public void deleteAllTask(String fdId) throws Exception {
		// Selects only the ids of tasks that belong to the given document, then passes them to
		// delete(String[]). Nothing is deleted when no tasks match.
		HQLInfo hqlInfo = new HQLInfo();
		StringBuilder hqlBuilder = new StringBuilder();
		hqlInfo.setSelectBlock("kmSuperviseTask.fdId");
		hqlBuilder.append(" kmSuperviseTask.fdSupervise.fdId=:fdId ");
		hqlInfo.setWhereBlock(hqlBuilder.toString());
		hqlInfo.setParameter("fdId", fdId);
		List<String> list = findList(hqlInfo);
		if (list != null && list.size() > 0) {
			this.delete(list.toArray(new String[] {}));
		}
	}
}
