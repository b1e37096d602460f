/*
 * Builds the JSON a Gantt chart view renders from one page of model records: the left-hand project
 * list, the time header at day, month, quarter and half-year scale, and the task bars with display
 * items, progress and milestones. getProjectData and getMissionData each walk the page's records
 * in order and assign colours from a palette that wraps around. They then replace those colours
 * with the logged-in user's saved per-record colours for this chart. getTimeData finds the
 * earliest start and latest end across the records and passes that range to four header builders,
 * each of which pads it before grouping periods by year. Spring services are looked up lazily and
 * cached in static fields shared by all calls.
 */
package com.selnotix.kmss.sys.modeling.base.business.handle;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDictCommonProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.modeling.base.business.json.GanttConfig;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingGanttColorCustom;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingGanttMilepost;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingGanttColorCustomService;
import com.selnotix.kmss.sys.modeling.base.business.service.IModelingGanttMilepostService;
import com.selnotix.kmss.sys.modeling.base.util.ModelingFormulaUtil;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 甘特图的业务处理类
 */
public class GanttServiceHandle {

	private static Logger logger = LoggerFactory.getLogger(GanttServiceHandle.class);
	/**
	 * Cached Spring beans, filled on first use by the getters below; once set, every later call in
	 * the JVM reuses the same instance.
	 */
	private static IModelingGanttColorCustomService modelingGanttColorCustomService;
	private static IModelingGanttMilepostService modelingGanttMilepostService;
	private static ISysOrgCoreService sysOrgCoreService;

	/**
	 * 获取modelingGanttColorCustomService
	 */
	public static IModelingGanttColorCustomService getModelingGanttColorCustomService() {
		// The lookup by bean name happens only while the cache is empty, so later calls return the
		// stored instance without touching the Spring context.
		if (modelingGanttColorCustomService == null) {
			modelingGanttColorCustomService = (IModelingGanttColorCustomService) SpringBeanUtil.getBean("modelingGanttColorCustomService");
		}
		return modelingGanttColorCustomService;
	}

	/**
	 * 获得modelingGanttMilepostService
	 */
	public static IModelingGanttMilepostService getModelingGanttMilepostService() {
		// Same lazy lookup-and-cache pattern as above; getMissionData reaches the milestone
		// service through this getter.
		if (modelingGanttMilepostService == null) {
			modelingGanttMilepostService = (IModelingGanttMilepostService) SpringBeanUtil
					.getBean("modelingGanttMilepostService");
		}
		return modelingGanttMilepostService;
	}

	/**
	 * Org service used by getMissionData to turn address-book ids into display names.
	 */
	private static ISysOrgCoreService getSysOrgCoreService() {
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
		}
		return sysOrgCoreService;
	}

	/**
	 * 获取甘特图左侧栏数据
	 * 
	 * @param fdId               主键
	 * @param colorList          颜色值列表
	 * @param loginUserId        当前登录人id
	 * @param showFieldJson      左侧栏显示字段的Json值
	 * @param tableModelDataPage 数据
	 * @return
	 * @throws Exception
	 */
	public static JSONArray getProjectData(String fdId, JSONArray colorList, String loginUserId,
			JSONObject showFieldJson, Page tableModelDataPage) throws Exception {
		// 定义左侧栏的json数据
		JSONArray projectData = new JSONArray();
		// 判空处理
		if (tableModelDataPage.getList().isEmpty()) {
			// An empty page yields an empty array and skips the colour-preference query entirely.
			return projectData;
		}
		// 获取左侧栏一条项目数据
		JSONObject projectJson = null;
		// 获取一行最新的数据
		IBaseModel baseModel = null;
		// 颜色值
		String bgColor = null;
		// Expression evaluated against each record to produce its left-hand display name.
		String showField = showFieldJson.getString("value");
		Object valueTemp = null;
		// 获取左侧栏的值
		List<IBaseModel> list = tableModelDataPage.getList();
		// Palette index; it resets to 0 on reaching the palette size so colours cycle, e.g. with
		// three colours records 0..4 get colours 0,1,2,0,1. colorList must hold at least one entry
		// for getString to succeed.
		int n = 0;
		for (int i = 0; i < list.size(); i++) {
			valueTemp = null;
			baseModel = list.get(i);
			// 获取颜色值
			if (n >= colorList.size()) {
				n = 0;
			}
			bgColor = colorList.getString(n++);
			projectJson = new JSONObject();
			projectJson.put("id", baseModel.getFdId());
			projectJson.put("bgColor", bgColor);
			if (showField != null) {
				try {
					// Evaluation failures are logged and swallowed, so the row still appears, just
					// with an empty name.
					valueTemp = ModelingFormulaUtil.getValueByExpression(baseModel, showField.replaceAll("$", ""));
				} catch (Exception e) {
					logger.error("ganttServiceHandle getProjectData error", e);
				}
			}
			projectJson.put("name", valueTemp == null ? "" : valueTemp);
			// status starts as default and becomes custom below only when the user has a saved
			// colour for this record.
			projectJson.put("status", "default");

			projectData.add(projectJson);
		}
		/*****************************************/
		/* 查询该用户是否对这个甘特图颜色设置了自定义属性 */
		/*****************************************/
		HQLInfo hqlInfo = new HQLInfo();
		// Loads every colour override the logged-in user saved for this chart, keyed by chart id
		// fdId; they are matched to rows by record id below.
		hqlInfo.setWhereBlock("modelingGanttColorCustom.userId =:userId and modelingGanttColorCustom.ganttId =:ganttId");
		hqlInfo.setParameter("userId", loginUserId);
		hqlInfo.setParameter("ganttId", fdId);
		List<ModelingGanttColorCustom> customColorList = getModelingGanttColorCustomService().findList(hqlInfo);

		// Nested scan: each row takes the first override whose model record id equals the row id,
		// and rows without one keep their palette colour.
		for (int j = 0; j < projectData.size(); j++) {
			projectJson = projectData.getJSONObject(j);
			for (int k = 0; k < customColorList.size(); k++) {
				if (projectJson.getString("id").equals(customColorList.get(k).getModelRecordId())) {
					projectJson.put("bgColor", customColorList.get(k).getColor());
					projectJson.put("status", "custom");
					break;
				}
			}
		}
		/* *******************结束******************** */
		return projectData;
	}

	/**
	 * 时间头部数据
	 * 
	 * @param timeDimension      时间显示(日/月/季/年)
	 * @param startTimeField     开始时间字段
	 * @param endTimeField       结束时间字段
	 * @param tableModelDataPage 数据
	 * @return
	 * @throws Exception
	 */
	public static JSONObject getTimeData(String timeDimension, String startTimeField, String endTimeField,
			Page tableModelDataPage) throws Exception {
		// An empty object, not null, is what callers receive for an empty page or an unusable date
		// range.
		JSONObject timeData = new JSONObject();
		// 判空处理
		if (tableModelDataPage.getList().isEmpty()) {
			return timeData;
		}
		JSONArray dataArr = new JSONArray();
		// 获取左侧栏的值
		List<IBaseModel> list = tableModelDataPage.getList();
		// 开始或结束时间是否为时分秒，默认为false
		boolean isChangeDateToDay = false;
		// Field types come from the metadata of the first record only, so the whole page is
		// treated as one model type.
		if (!list.isEmpty()) {
			// 找到开始结束时间的类型
			SysDictModel dictModel = ModelingFormulaUtil.getSysMetadataParser().getDictModel(list.get(0));
			Map<String, SysDictCommonProperty> map = dictModel.getPropertyMap();
			SysDictCommonProperty sysDictCommonProperty = null;
			if (map.containsKey(startTimeField)) {
				sysDictCommonProperty = map.get(startTimeField);
				// If either the start or the end field is of type Time (time of day only), the
				// range is not read from the values; today is used as both bounds instead.
				isChangeDateToDay = "Time".equals(sysDictCommonProperty.getType()) ? true : isChangeDateToDay;
			}
			if (map.containsKey(endTimeField)) {
				sysDictCommonProperty = map.get(endTimeField);
				isChangeDateToDay = "Time".equals(sysDictCommonProperty.getType()) ? true : isChangeDateToDay;
			}
		}
		Date startTimeDateMin = null;
		Date endTimeDateMax = null;
		// Only the yyyy-MM-dd prefix matters: DateFormat.parse(String) ignores trailing text such
		// as a time part, so DateTime values parse to their day.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		if (!isChangeDateToDay) {
			// rows获取一行最新的数据
			IBaseModel baseModel = null;
			// 开始时间显示的值
			String startTimeTemp = null;
			// 结束时间显示的值
			String endTimeTemp = null;
			// 获取一条开始时间
			Date startTimeDate = null;
			// 获取一条结束时间
			Date endTimeDate = null;
			for (int i = 0; i < list.size(); i++) {
				baseModel = list.get(i);
				startTimeTemp = ModelingFormulaUtil.getStringValue(startTimeField, baseModel);
				endTimeTemp = ModelingFormulaUtil.getStringValue(endTimeField, baseModel);
				// Rows whose start or end fails to parse (null, empty or malformed) are skipped
				// instead of failing the whole header.
				try {
					startTimeDate = simpleDateFormat.parse(startTimeTemp);
					endTimeDate = simpleDateFormat.parse(endTimeTemp);
				} catch (Exception e) {
					continue;
				}

				// Running minimum of starts and maximum of ends across rows, e.g. rows spanning
				// days 5 to 20 and days 1 to 10 give a range of day 1 to day 20.
				if (startTimeDateMin == null) {
					startTimeDateMin = startTimeDate;
				} else {
					if (startTimeDateMin.after(startTimeDate)) {
						startTimeDateMin = startTimeDate;
					}
				}
				if (endTimeDateMax == null) {
					endTimeDateMax = endTimeDate;
				} else {
					if (endTimeDate.after(endTimeDateMax)) {
						endTimeDateMax = endTimeDate;
					}
				}
			}
			// No parsable row leaves both bounds null, and an earliest start after the latest end
			// is also rejected; both cases return the empty object.
			if (startTimeDateMin == null || endTimeDateMax == null) {
				return timeData;
			}
			if (startTimeDateMin.after(endTimeDateMax)) {
				return timeData;
			}
		} else {
			Date now = new Date();
			// Formatting then parsing drops the time of day, giving midnight today for both ends.
			startTimeDateMin = simpleDateFormat.parse(simpleDateFormat.format(now));
			endTimeDateMax = simpleDateFormat.parse(simpleDateFormat.format(now));
		}

		// All four scales are built every time, in day, month, quarter, year order; defaultValue
		// carries the requested dimension alongside them.
		dataArr.add(getDayJson(startTimeDateMin, endTimeDateMax));
		dataArr.add(getMonthJson(startTimeDateMin, endTimeDateMax));
		dataArr.add(getQuarterJson(startTimeDateMin, endTimeDateMax));
		dataArr.add(getYearJson(startTimeDateMin, endTimeDateMax));

		timeData.put("defaultValue", timeDimension);
		timeData.put("dataArr", dataArr);
		return timeData;
	}

	/**
	 * Attaches a milepostArr to every mission entry; returning early on a null or empty array also
	 * avoids running the query with an empty id list.
	 */
	@SuppressWarnings({ "unchecked" })
	private static void setMilepostToMissionData(String fdGanttId, JSONArray missionContent) throws Exception {
		if (missionContent == null || missionContent.isEmpty()) {
			return;
		}
		// Ids from every mission entry feed one IN query, so all milestones of this chart for the
		// page are fetched in a single call.
		List<String> fdModelRecordIds = new ArrayList<>();
		for (int i = 0; i < missionContent.size(); i++) {
			fdModelRecordIds.add(missionContent.getJSONObject(i).getString("fdId"));
		}
		HQLInfo hqlInfo = new HQLInfo();
		StringBuffer whereBlockSb = new StringBuffer();
		whereBlockSb.append(" modelingGanttMilepost.fdGanttId =:fdGanttId");
		whereBlockSb.append(" and modelingGanttMilepost.fdModelRecordId in (:fdModelRecordIds)");
		hqlInfo.setWhereBlock(whereBlockSb.toString());
		hqlInfo.setParameter("fdGanttId", fdGanttId);
		hqlInfo.setParameter("fdModelRecordIds", fdModelRecordIds);
		List<ModelingGanttMilepost> milepostList = getModelingGanttMilepostService().findList(hqlInfo);
		JSONArray milepostArr = null;
		JSONObject milepostJson = null;
		// For each milestone, title shows year and month, positionVal the full day and dateNum the
		// day of month, all taken from the same fdPositionTimeVal.
		SimpleDateFormat simpleDateFormatToday = new SimpleDateFormat("yyyy年MM月");
		SimpleDateFormat showDateFormatToday = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		// Each entry gets its own array even when nothing matches, so milepostArr is present on
		// every entry, possibly empty.
		for (int j = 0; j < missionContent.size(); j++) {
			milepostArr = new JSONArray();
			for (int i = 0; i < milepostList.size(); i++) {
				if (missionContent.getJSONObject(j).getString("fdId")
						.equals(milepostList.get(i).getFdModelRecordId())) {
					milepostJson = new JSONObject();
					// The shared Calendar is reset to this milestone's time before its day of
					// month is read.
					calendar.setTime(milepostList.get(i).getFdPositionTimeVal());
					milepostJson.put("fdId", milepostList.get(i).getFdId());
					milepostJson.put("showIconValue", milepostList.get(i).getFdShowIconValue());
					milepostJson.put("titleVal", milepostList.get(i).getFdName());
					milepostJson.put("textVal", milepostList.get(i).getFdDescription());
					milepostJson.put("positionVal",
							showDateFormatToday.format(milepostList.get(i).getFdPositionTimeVal()));
					milepostJson.put("dateNum", calendar.get(Calendar.DATE));
					milepostJson.put("title",
							simpleDateFormatToday.format(milepostList.get(i).getFdPositionTimeVal()));
					milepostArr.add(milepostJson);
				}
			}
			missionContent.getJSONObject(j).put("milepostArr", milepostArr);
		}
	}

	/**
	 * 任务主体内容
	 * 
	 * @param fdId               甘特图主键
	 * @param colorList          颜色值列表
	 * @param loginUserId        当前登录人id
	 * @param ganttConfig        获取配置包
	 * @param tableModelDataPage 展示列表数据
	 * @return 返回任务主体数据
	 * @throws Exception
	 */

	public static JSONObject getMissionData(String fdId, JSONArray colorList, String loginUserId,
			GanttConfig ganttConfig, Page tableModelDataPage) throws Exception {
		// As in getProjectData, an empty page returns early, here before any config is read or any
		// query runs.
		JSONObject missionData = new JSONObject();
		if (tableModelDataPage.getList().isEmpty()) {
			return missionData;
		}

		/* ********获取数据********** */
		String fdDisplay = ganttConfig.getFdDisplay();// 获取配置项数据（取哪些字段值）
		String fdDisplayText = ganttConfig.getFdDisplayText(); // 用于左侧栏提示
		String startTimeField = ganttConfig.getStartTimeField(); // 开始时间字段
		String endTimeField = ganttConfig.getEndTimeField(); // 结束时间字段
		JSONObject showFieldJson = ganttConfig.getShowField(); // 左侧栏的值
		String showFieldValue = showFieldJson.getString("value");// 左侧栏的值
		JSONObject progressJson = ganttConfig.getProgress(); // 进度字段
		String progressValue = progressJson.getString("value");
		// 任务头部数据
		JSONArray missionTitle = new JSONArray();
		// 获取一条定制头部对象
		JSONObject missionTitleJson = null;

		// Semicolon-separated header texts; each piece becomes one missionTitle entry, in the same
		// order.
		String[] fdDisplayTextSplit = fdDisplayText.split(";");
		for (String str : fdDisplayTextSplit) {
			missionTitleJson = new JSONObject();
			missionTitleJson.put("title", str);
			missionTitle.add(missionTitleJson);
		}

		/* *******末尾*************** */

		/* *********任务主体内容*************** */
		JSONArray fdDisplayJsonArray = JSONArray.fromObject(fdDisplay);
		// 任务主体
		JSONArray missionContent = new JSONArray();
		// 单位任务主体对象
		JSONObject missionContentJson = null;
		// 显示信息的数组
		JSONArray displayItem = null;
		// 显示信息的每项对象
		JSONObject displayItemJson = null;
		// 进度条内容组成对象
		JSONObject lineContent = null;
		// 获取左侧栏的值
		List<IBaseModel> list = tableModelDataPage.getList();
		// 时间的类型，未知为0，日期型为1，时间型为2，时分秒为3
		int startTimeType = 0;
		// Only the exact type names Date, DateTime and Time are recognized below; any other type,
		// or a field missing from the metadata, leaves the code at 0.
		int endTimeType = 0;
		if (!list.isEmpty()) {
			// 找到开始结束时间的类型
			SysDictModel dictModel = ModelingFormulaUtil.getSysMetadataParser().getDictModel(list.get(0));
			Map<String, SysDictCommonProperty> map = dictModel.getPropertyMap();
			SysDictCommonProperty sysDictCommonProperty = null;
			if (map.containsKey(startTimeField)) {
				sysDictCommonProperty = map.get(startTimeField);
				if ("Date".equals(sysDictCommonProperty.getType())) {
					startTimeType = 1;
				} else if ("DateTime".equals(sysDictCommonProperty.getType())) {
					startTimeType = 2;
				} else if ("Time".equals(sysDictCommonProperty.getType())) {
					startTimeType = 3;
				}
			}
			if (map.containsKey(endTimeField)) {
				sysDictCommonProperty = map.get(endTimeField);
				if ("Date".equals(sysDictCommonProperty.getType())) {
					endTimeType = 1;
				} else if ("DateTime".equals(sysDictCommonProperty.getType())) {
					endTimeType = 2;
				} else if ("Time".equals(sysDictCommonProperty.getType())) {
					endTimeType = 3;
				}
			}
		}
		SimpleDateFormat simpleDateFormatToday = new SimpleDateFormat("yyyy/MM/dd");
		// Today's date in the slash form the task bars use; it is prefixed to pure time values
		// below.
		String todayStr = simpleDateFormatToday.format(new Date());
		/* ***************************************************************** */
		// 颜色值
		int n = 0;
		String background = null;
		String start = null;
		String end = null;
		Object valueTemp = null;

		/* ******获取颜色值end************* */
		for (IBaseModel baseModel : list) {
			if (n >= colorList.size()) {
				n = 0;
			}
			background = colorList.getString(n++);
			// 获取一条任务主体
			missionContentJson = new JSONObject();
			/* *************显示信息 */
			displayItem = new JSONArray();
			for (int i = 0; i < fdDisplayJsonArray.size(); i++) {
				displayItemJson = new JSONObject();
				// Raw string value of the field; the chain below replaces it with readable text,
				// checked first by field name and then by businessType.
				String field = ModelingFormulaUtil
						.getStringValue(fdDisplayJsonArray.getJSONObject(i).getString("field"), baseModel);
				// 处理文档状态相关逻辑，将文档状态的字符码值转换成中文文字描述
				if ("docCreator".equals(fdDisplayJsonArray.getJSONObject(i).getString("field"))) {
					// docCreator holds a user id, replaced by that user's name.
					field = UserUtil.getUser(field).getFdName();
				} else if ("docStatus".equals(fdDisplayJsonArray.getJSONObject(i).getString("field"))) {
					// docStatus codes are replaced by their status labels through
					// getDocStatusValue.
					field = getDocStatusValue(field);
				}
				// 当显示字段为单选、下拉、附加选、多选、地址本时，转化之后再显示
				else if ("inputRadio".equals(fdDisplayJsonArray.getJSONObject(i).optString("businessType"))) {
					// Radio, checkbox, select and fSelect all map stored values to labels through
					// the element's enumValues, with multiple values separated by semicolons.
					field = getEnumValue(field, fdDisplayJsonArray.getJSONObject(i).optJSONArray("enumValues"));// 转化单选
				} else if ("inputCheckbox".equals(fdDisplayJsonArray.getJSONObject(i).optString("businessType"))) {
					field = getEnumValue(field, fdDisplayJsonArray.getJSONObject(i).optJSONArray("enumValues"));// 转化多选
				} else if ("select".equals(fdDisplayJsonArray.getJSONObject(i).optString("businessType"))) {
					field = getEnumValue(field, fdDisplayJsonArray.getJSONObject(i).optJSONArray("enumValues"));// 转化下拉
				} else if ("fSelect".equals(fdDisplayJsonArray.getJSONObject(i).optString("businessType"))) {
					field = getEnumValue(field, fdDisplayJsonArray.getJSONObject(i).optJSONArray("enumValues"));// 转化附加选项
				} else if ("address".equals(fdDisplayJsonArray.getJSONObject(i).optString("businessType"))) {
					// Empty address values are left as they are; otherwise the id is looked up as
					// an org element and replaced by its name.
					if (StringUtil.isNotNull(field)) {
						// 地址本input 需要获取人员名称
						field = getSysOrgCoreService().findByPrimaryKey(field).getFdName();
					}
				} else if ("new_address".equals(fdDisplayJsonArray.getJSONObject(i).optString("businessType"))) {
					if (StringUtil.isNotNull(field)) {
						// 地址本label 需要获取人员名称
						field = getSysOrgCoreService().findByPrimaryKey(field).getFdName();
					}
				}
				displayItemJson.put("itemDesc", field);
				displayItem.add(displayItemJson);
			}
			missionContentJson.put("displayItem", displayItem);

			/* ************任务条信息******** */
			lineContent = new JSONObject();
			start = ModelingFormulaUtil.getStringValue(startTimeField, baseModel);
			// 获取开始时间
			end = ModelingFormulaUtil.getStringValue(endTimeField, baseModel); // 获取结束时间
			// 为时间类型时，将时间加为当天的时间，后面图形显示再处理
			if (3 == startTimeType && 3 == endTimeType) {
				start = todayStr + " " + start;
				end = todayStr + " " + end;
			} else if ((3 != startTimeType && 3 == endTimeType) || (3 == startTimeType && 3 != endTimeType)) {
				start = "";
				end = "";
			}
			// Dashes become slashes and everything after the first space is dropped, so a value
			// shaped yyyy-MM-dd HH:mm is sent as yyyy/MM/dd.
			start = start.replaceAll("-", "/");
			end = end.replaceAll("-", "/");
			lineContent.put("start", start.split(" ")[0]);
			lineContent.put("end", end.split(" ")[0]);
			// 计算进度条文字
			valueTemp = null;
			// Progress is computed by getProgress and always lies between 0 and 1.
			String progress = getProgress(baseModel, progressValue); // 获取进度
			lineContent.put("progress", progress);
			if (showFieldValue != null) {
				try {
					valueTemp = ModelingFormulaUtil.getValueByExpression(baseModel,
							showFieldValue.replaceAll("$", ""));
				} catch (Exception e) {
					logger.error("GanttServiceHandle getMissionData error", e);
				}
			}
			// desc uses the same expression as the left-hand name, so the bar label matches the
			// project row.
			lineContent.put("desc", valueTemp == null ? "" : valueTemp);

			/* **********结束********* */

			missionContentJson.put("lineContent", lineContent);
			missionContentJson.put("fdId", baseModel.getFdId());
			missionContentJson.put("background", background);
			missionContent.add(missionContentJson);
		}
		/*****************************************/
		/* 查询该用户是否对这个甘特图颜色设置了自定义属性 */
		/*****************************************/
		HQLInfo hqlInfo = new HQLInfo();
		// Same override query as getProjectData, but here only background changes; no status flag
		// is set.
		hqlInfo.setWhereBlock("modelingGanttColorCustom.userId =:userId and modelingGanttColorCustom.ganttId =:ganttId");
		hqlInfo.setParameter("userId", loginUserId);
		hqlInfo.setParameter("ganttId", fdId);
		List<ModelingGanttColorCustom> customColorList = getModelingGanttColorCustomService().findList(hqlInfo);

		for (int j = 0; j < missionContent.size(); j++) {
			missionContentJson = missionContent.getJSONObject(j);
			for (int k = 0; k < customColorList.size(); k++) {
				if (missionContentJson.getString("fdId").equals(customColorList.get(k).getModelRecordId())) {
					missionContentJson.put("background", customColorList.get(k).getColor());
					break;
				}
			}
		}
		/* *******************结束******************** */
		setMilepostToMissionData(fdId, missionContent);
		missionData.put("missionTitle", missionTitle);
		missionData.put("missionContent", missionContent);
		return missionData;
	}

	/**
	 * 获取按日显示的时间json
	 * 
	 * @param startTimeDateMin 最小时间
	 * @param endTimeDateMax   最大时间
	 * @return
	 */
	private static JSONObject getDayJson(Date startTimeDateMin, Date endTimeDateMax) {
		// A reversed range returns null; getTimeData already filters that case for parsed dates.
		if (startTimeDateMin.after(endTimeDateMax)) {
			return null;
		}
		// 时间戳
		long dateTimeStamp = 60 * 60 * 24 * 1000;
		Date startTime = new Date(startTimeDateMin.getTime());
		Date endTime = new Date(endTimeDateMax.getTime());
		// 起始时间往前移三天
		startTime.setTime(startTime.getTime() - dateTimeStamp * 3);
		// 判断时间区间是否足够长，不足时结束时间往后推
		int dayCount = (int) ((endTime.getTime() - startTime.getTime()) / (dateTimeStamp));
		if (dayCount < 46) {
			endTime.setTime(endTime.getTime() + dateTimeStamp * (46 - dayCount));
		}

		/* ******************** 最终json数据start************************* */
		JSONObject dataArrJson = new JSONObject();
		JSONArray content = new JSONArray();
		JSONObject contentJson = new JSONObject();
		// 带有颜色区分的数据
		JSONArray subTitle = new JSONArray();
		JSONObject contentArrJson = null;
		/* ********日期计算**************** */
		Date date = startTime;
		// 日期格式化
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月");
		SimpleDateFormat simpleDateFormatDay = new SimpleDateFormat("YYYY-MM-dd");
		// The first group title is taken here, before any start shift; the loop opens a new group
		// whenever the formatted month of date differs from the current title.
		contentJson.put("title", simpleDateFormat.format(date));
		Calendar calendar = Calendar.getInstance();
		// 开始日期
		int startDay = Integer.parseInt(simpleDateFormatDay.format(startTime).split("-")[2]);
		// 获取当前月份的最后一天
		calendar.setTime(startTime);
		// If the start falls within the last three days of its month, e.g. day 29 of a 31-day
		// month (31-29=2), it moves two more days back; date is the same object as startTime, so
		// the loop starts there too.
		int dayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
		// 开始日期调整（和结束日期一样，往前推两天）
		if (dayOfMonth - startDay < 3) {
			// 往前推两天
			startTime.setTime(startTime.getTime() - dateTimeStamp * 2);
		}
		// 结束日期调整，如果快到结尾了，调整结尾来保持视觉上的统一
		endTime.setTime(endTime.getTime() + dateTimeStamp);
		// The end is pushed one more day, and if that lands on the 1st of a month, two more days
		// are added.
		int endDay = Integer.parseInt(simpleDateFormatDay.format(endTime).split("-")[2]);
		if (endDay == 1) {
			endTime.setTime(endTime.getTime() + dateTimeStamp * 2);
		}
		// Walks day by day; each day adds a dateNum and restFlag entry to the current month's
		// subTitle. Once date passes endTime, the open group is added and the loop ends.
		while (true) {
			if (date.after(endTime)) {
				contentJson.put("subTitle", subTitle);
				content.add(contentJson);
				break;
			} else {
				if (!contentJson.getString("title").equals(simpleDateFormat.format(date))) {
					contentJson.put("subTitle", subTitle);
					content.add(contentJson);
					// 准备下一个对象
					contentJson = new JSONObject();
					subTitle = new JSONArray();
					contentJson.put("title", simpleDateFormat.format(date));
				}
				calendar.setTime(date);
				contentArrJson = new JSONObject();
				contentArrJson.put("dateNum", calendar.get(Calendar.DATE));
				// restFlag is true for Saturday and Sunday.
				contentArrJson.put("restFlag", isWeekend(date) ? true : false);
				subTitle.add(contentArrJson);
				date.setTime(date.getTime() + dateTimeStamp);
			}
		}
		/* ***********结束********************* */

		dataArrJson.put("value", "date");
		dataArrJson.put("content", content);

		return dataArrJson;
	}

	/**
	 * 整月json数据
	 * 
	 * @return
	 */
	private static JSONObject getMonthJson(Date startTimeDateMin, Date endTimeDateMax) {
		if (startTimeDateMin.after(endTimeDateMax)) {
			return null;
		}
		// 时间戳
		long monthTimeStamp = (long) 60 * 60 * 24 * 30 * 1000;
		Date startTime = new Date(startTimeDateMin.getTime());
		Date endTime = new Date(endTimeDateMax.getTime());
		// 起始时间往前移两个月
		startTime.setTime(startTime.getTime() - monthTimeStamp * 2);
		// 判断时间区间是否足够长，不足时结束时间往后推
		int monthCount = (int) ((endTime.getTime() - startTime.getTime()) / (monthTimeStamp));
		if (monthCount < 43) {
			endTime.setTime(endTime.getTime() + monthTimeStamp * (43 - monthCount));
		}

		/* ******************** 最终json数据start************************* */
		JSONObject dataArrJson = new JSONObject();
		JSONArray content = new JSONArray();
		JSONObject contentJson = null;
		// 带有颜色区分的数据
		JSONArray subTitle = null;
		/* ********日期计算**************** */
		// 日期格式化
		SimpleDateFormat simpleDateFormatYear = new SimpleDateFormat("yyyy");
		SimpleDateFormat simpleDateFormatMonth = new SimpleDateFormat("YYYY-MM");
		String up = "上";
		String down = "下";
		// Only year and month numbers are used from here; months are emitted grouped into first
		// half (上) and second half (下) of each year.
		int startYear = Integer.parseInt(simpleDateFormatYear.format(startTime));// 开始年
		int endYear = Integer.parseInt(simpleDateFormatYear.format(endTime));// 结束年
		int startMonth = Integer.parseInt(simpleDateFormatMonth.format(startTime).split("-")[1]);// 开始月
		// endMonth is one past the end's month, e.g. an end in March gives 4, so the header runs a
		// month beyond the end.
		int endMonth = Integer.parseInt(simpleDateFormatMonth.format(endTime).split("-")[1]) + 1;// 结束月
		// A start month of 6 or 12 becomes 5 or 11, and an endMonth of 1 or 7 becomes 2 or 8.
		if (startMonth == 6 || startMonth == 12) {
			startMonth = startMonth - 1;
		}
		if (endMonth == 1 || endMonth == 7) {
			endMonth = endMonth + 1;
		}
		boolean first = false;
		// Years before the last emit months startMonth..6 under 上 and the rest up to 12 under 下,
		// then restart at 1. A half-year group is added only if at least one month fell in it,
		// tracked by contentJson staying null.
		while (startYear <= endYear) {
			if (startYear == endYear) {// 如果是结束的一年
				contentJson = null;
				subTitle = new JSONArray();
				// 初始状态
				first = true;
				while (startMonth <= 6) {
					// In the final year the first half also stops at endMonth, e.g. endMonth 4
					// gives months 1..4 under 上 and no 下 group.
					if (startMonth > endMonth) {
						break;
					}
					if (first) {
						contentJson = new JSONObject();
						contentJson.put("title", startYear + up);
						first = false;
					}
					subTitle.add(startMonth + "");
					startMonth++;
				}
				if (contentJson != null) {
					contentJson.put("subTitle", subTitle);
					content.add(contentJson);
				}
				contentJson = null;
				subTitle = new JSONArray();
				// 初始状态
				first = true;
				while (startMonth <= endMonth) {
					if (first) {
						contentJson = new JSONObject();
						contentJson.put("title", startYear + down);
						first = false;
					}
					subTitle.add(startMonth + "");
					startMonth++;
				}
				if (contentJson != null) {
					contentJson.put("subTitle", subTitle);
					content.add(contentJson);
				}
			} else {
				contentJson = null;
				subTitle = new JSONArray();
				// 初始状态
				first = true;
				while (startMonth <= 6) {
					if (first) {
						contentJson = new JSONObject();
						contentJson.put("title", startYear + up);
						first = false;
					}
					subTitle.add(startMonth + "");
					startMonth++;
				}
				if (contentJson != null) {
					contentJson.put("subTitle", subTitle);
					content.add(contentJson);
				}

				contentJson = null;
				subTitle = new JSONArray();
				// 初始状态
				first = true;
				while (startMonth <= 12) {
					if (first) {
						contentJson = new JSONObject();
						contentJson.put("title", startYear + down);
						first = false;
					}
					subTitle.add(startMonth + "");
					startMonth++;
				}
				startMonth = 1;
				if (contentJson != null) {
					contentJson.put("subTitle", subTitle);
					content.add(contentJson);
				}
			}
			startYear++;
		}
		/* ***********结束********************* */

		dataArrJson.put("value", "month");
		dataArrJson.put("content", content);

		return dataArrJson;
	}

	/**
	 * 季度json数据
	 * 
	 * @return
	 */
	private static JSONObject getQuarterJson(Date startTimeDateMin, Date endTimeDateMax) {
		if (startTimeDateMin.after(endTimeDateMax)) {
			return null;
		}
		// 时间戳
		long quarterTimeStamp = (long) 60 * 60 * 24 * 90 * 1000;
		Date startTime = new Date(startTimeDateMin.getTime());
		Date endTime = new Date(endTimeDateMax.getTime());
		// 起始时间往前移两个季度
		startTime.setTime(startTime.getTime() - quarterTimeStamp * 2);
		// 判断时间区间是否足够长，不足时结束时间往后推
		int quarterCount = (int) ((endTime.getTime() - startTime.getTime()) / (quarterTimeStamp));
		// Counted from two quarters before the start, the span is at least 23 ninety-day units.
		if (quarterCount < 23) {
			endTime.setTime(endTime.getTime() + quarterTimeStamp * (23 - quarterCount));
		}

		/* ******************** 最终json数据start************************* */
		JSONObject dataArrJson = new JSONObject();
		JSONArray content = new JSONArray();
		JSONObject contentJson = null;
		// 带有颜色区分的数据
		JSONArray subTitle = null;
		/* ********日期计算**************** */
		// 日期格式化
		SimpleDateFormat simpleDateFormatYear = new SimpleDateFormat("yyyy");
		SimpleDateFormat simpleDateFormatMonth = new SimpleDateFormat("YYYY-MM");
		int startYear = Integer.parseInt(simpleDateFormatYear.format(startTime));// 开始年
		int endYear = Integer.parseInt(simpleDateFormatYear.format(endTime));// 结束年
		int startMonth = Integer.parseInt(simpleDateFormatMonth.format(startTime).split("-")[1]);// 开始月
		int endMonth = Integer.parseInt(simpleDateFormatMonth.format(endTime).split("-")[1]) + 1;// 结束月



		// endMonth, one past the end's month, is rounded up to the last month of its quarter, e.g.
		// an end in April gives 5, which becomes 6.
		if (endMonth <= 3) {
			endMonth = 3;
		} else if (3 < endMonth && endMonth <= 6) {
			endMonth = 6;
		} else if (6 < endMonth && endMonth <= 9) {
			endMonth = 9;
		} else if (9 < endMonth && endMonth <= 12) {
			endMonth = 12;
		}
		boolean first = false;
		// Months step by three from the start month, one quarter label per step, and years before
		// the last restart at month 1, e.g. start month 2 yields 2,5,8,11, labelled first through
		// fourth quarter.
		while (startYear <= endYear) {
			if (startYear == endYear) {// 如果是结束的一年
				contentJson = null;
				subTitle = new JSONArray();
				// 初始状态
				first = true;
				while (startMonth <= endMonth) {
					if (first) {
						contentJson = new JSONObject();
						contentJson.put("title", startYear + "年");
						first = false;
					}
					subTitle.add(getQuarterByMonth(startMonth));
					startMonth = startMonth + 3;
				}
				if (contentJson != null) {
					contentJson.put("subTitle", subTitle);
					content.add(contentJson);
				}
			} else {
				contentJson = null;
				subTitle = new JSONArray();
				// 初始状态
				first = true;
				while (startMonth <= 12) {
					if (first) {
						contentJson = new JSONObject();
						contentJson.put("title", startYear + "年");
						first = false;
					}
					subTitle.add(getQuarterByMonth(startMonth));
					startMonth = startMonth + 3;
				}
				startMonth = 1;
				if (contentJson != null) {
					contentJson.put("subTitle", subTitle);
					content.add(contentJson);
				}
			}
			startYear++;
		}
		/* ***********结束********************* */

		dataArrJson.put("value", "quarter");
		dataArrJson.put("content", content);

		return dataArrJson;
	}

	/**
	 * 年度json数据
	 * 
	 * @return
	 */
	private static JSONObject getYearJson(Date startTimeDateMin, Date endTimeDateMax) {
		if (startTimeDateMin.after(endTimeDateMax)) {
			return null;
		}
		// 时间戳
		long halfYearTimeStamp = (long) 60 * 60 * 24 * 180 * 1000;
		Date startTime = new Date(startTimeDateMin.getTime());
		Date endTime = new Date(endTimeDateMax.getTime());
		// 起始时间往前移两个半年
		startTime.setTime(startTime.getTime() - halfYearTimeStamp * 2);
		// 判断时间区间是否足够长，不足时结束时间往后推
		long halfYearCount = ((endTime.getTime() - startTime.getTime()) / (halfYearTimeStamp));
		// Counted from two half-years before the start, the span is at least 23 units; the count
		// stays long here.
		if (halfYearCount < 23) {
			endTime.setTime(endTime.getTime() + halfYearTimeStamp * (23 - halfYearCount));
		}

		/* ******************** 最终json数据start************************* */
		JSONObject dataArrJson = new JSONObject();
		JSONArray content = new JSONArray();
		JSONObject contentJson = null;
		// 带有颜色区分的数据
		JSONArray subTitle = null;
		/* ********日期计算**************** */
		// 日期格式化
		SimpleDateFormat simpleDateFormatYear = new SimpleDateFormat("yyyy");
		SimpleDateFormat simpleDateFormatMonth = new SimpleDateFormat("YYYY-MM");
		int startYear = Integer.parseInt(simpleDateFormatYear.format(startTime));// 开始年
		int endYear = Integer.parseInt(simpleDateFormatYear.format(endTime));// 结束年
		int startMonth = Integer.parseInt(simpleDateFormatMonth.format(startTime).split("-")[1]);// 开始月
		int endMonth = Integer.parseInt(simpleDateFormatMonth.format(endTime).split("-")[1]) + 1;// 结束月



		// endMonth is rounded up to 6 or 12, the last month of its half-year.
		if (endMonth <= 6) {
			endMonth = 6;
		} else if (6 < endMonth && endMonth <= 12) {
			endMonth = 12;
		}
		boolean first = false;
		// Months step by six, one half-year label per step, e.g. start month 3 yields 3 and 9,
		// labelled 上 and 下; years before the last restart at month 1.
		while (startYear <= endYear) {
			if (startYear == endYear) {// 如果是结束的一年
				contentJson = null;
				subTitle = new JSONArray();
				// 初始状态
				first = true;
				while (startMonth <= endMonth) {
					if (first) {
						contentJson = new JSONObject();
						contentJson.put("title", startYear + "年");
						first = false;
					}
					subTitle.add(getWhichHalfYearByMonth(startMonth));
					startMonth = startMonth + 6;
				}
				if (contentJson != null) {
					contentJson.put("subTitle", subTitle);
					content.add(contentJson);
				}
			} else {
				contentJson = null;
				subTitle = new JSONArray();
				// 初始状态
				first = true;
				while (startMonth <= 12) {
					if (first) {
						contentJson = new JSONObject();
						contentJson.put("title", startYear + "年");
						first = false;
					}
					subTitle.add(getWhichHalfYearByMonth(startMonth));
					startMonth = startMonth + 6;
				}
				startMonth = 1;
				if (contentJson != null) {
					contentJson.put("subTitle", subTitle);
					content.add(contentJson);
				}
			}
			startYear++;
		}
		/* ***********结束********************* */

		dataArrJson.put("value", "year");
		dataArrJson.put("content", content);

		return dataArrJson;
	}

	/**
	 * 根据月份获取是第几季度
	 * 
	 * @param month 月份
	 * @return
	 */
	private static String getQuarterByMonth(int month) {
		// Months above 12 match no branch and yield an empty string.
		String quarterStr = "";
		if (month <= 3) {
			quarterStr = "一季度";
		} else if (3 < month && month <= 6) {
			quarterStr = "二季度";
		} else if (6 < month && month <= 9) {
			quarterStr = "三季度";
		} else if (9 < month && month <= 12) {
			quarterStr = "四季度";
		}
		return quarterStr;
	}

	/**
	 * 根据月份获取是第几个半年
	 * 
	 * @param month 月份
	 * @return
	 */
	private static String getWhichHalfYearByMonth(int month) {
		// Months above 12 match no branch and yield an empty string.
		String halfYearStr = "";
		if (month <= 6) {
			halfYearStr = "上";
		} else if (6 < month && month <= 12) {
			halfYearStr = "下";
		}
		return halfYearStr;
	}

	/**
	 * 判断是否是周末
	 * 
	 * @param date 日期
	 * @return
	 */
	private static boolean isWeekend(Date date) {
		// The day of week is read in the default time zone through Calendar.getInstance.
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
			return true;
		}
		return false;
	}

	/**
	 * 根据公式计算进度值，结果限定在0到1之间
	 * 
	 * @param baseModel
	 * @param progressValue
	 * @return
	 */
	public static String getProgress(IBaseModel baseModel, String progressValue) {
		String progress = null;
		Object progressTemp = null;
		try {
			// The progress expression is evaluated on the record; on failure or a null result, the
			// expression text itself is tested as a number, so a literal such as 0.5 acts as fixed
			// progress.
			progressTemp = ModelingFormulaUtil.getValueByExpression(baseModel, progressValue);
		} catch (Exception e) {
			logger.error("GanttServiceHandle getProgress 公式解析失败", e);
		}
		if (progressTemp == null) {
			progressTemp = progressValue == null ? "" : progressValue;
		}

		// Numbers are clamped to [0,1], e.g. -3 gives "0", 0.4 gives "0.4", 1 gives "1.0" and 2
		// gives "1". Non-numeric text, including an empty expression, gives "0".
		if (isNumber(progressTemp.toString())) {
			double progressToDouble = Double.parseDouble(progressTemp.toString());
			progress = progressToDouble < 0 ? String.valueOf(0) : String.valueOf(progressToDouble);
			progress = progressToDouble > 1 ? String.valueOf(1) : progress;
		} else {
			progress = String.valueOf(0);
		}
		return progress;
	}

	/**
	 * 判断字符串是否为数字
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isNumber(String str) {
		// 该正则表达式可以匹配所有的数字 包括负数
		String reg = "^(\\-|\\+)?\\d+(\\.\\d+)?$";
		// Matches an optional sign, digits and an optional fraction with digits after the dot;
		// forms such as .5, 5., exponents or surrounding spaces are rejected. A null str throws.
		return str.matches(reg);
	}

	/**
	 * Maps two-digit document status codes to labels (draft, rejected, in approval, published,
	 * expired, discarded); unknown codes are returned unchanged, and a null field throws in the
	 * switch.
	 */
	public static String getDocStatusValue(String field) {
		switch (field) {
		case "10":
			return "草稿";
		case "11":
			return "审批驳回";
		case "20":
			return "审批中";
		case "30":
			return "发布";
		case "40":
			return "过期";
		case "00":
			return "废弃";
		default:
			return field;
		}
	}

	/**
	 * 将单选、下拉、附加选、多选等字段值根据enumValues转化为显示文本
	 * 
	 * @param value      字段值，多个值以分号分隔
	 * @param enumValues 枚举值列表
	 * @return
	 */
	private static String getEnumValue(String value, JSONArray enumValues) {
		// 字符串为空返回空
		if (StringUtil.isNull(value)) {
			return "";
		}
		if (enumValues == null || enumValues.isEmpty()) {
			return "";
		}
		// Each semicolon-separated value is replaced by the label of its first matching enum
		// entry, and values without a match are dropped, e.g. a;x;b with entries for a and b gives
		// labelA;labelB.
		String[] valSplit = value.split(";");
		String result = "";
		for (int i = 0; i < valSplit.length; i++) {
			for (int j = 0; j < enumValues.size(); j++) {
				if (valSplit[i].equals(enumValues.optJSONObject(j).optString("fieldEnumValue"))) {
					result += enumValues.optJSONObject(j).optString("fieldEnumLabel") + ";";
					break;
				}
			}
		}
		// Strips the trailing separator; if nothing matched, the result stays empty.
		if (result.length() > 0) {
			result = result.substring(0, result.length() - 1);
		}
		return result;
	}
}
