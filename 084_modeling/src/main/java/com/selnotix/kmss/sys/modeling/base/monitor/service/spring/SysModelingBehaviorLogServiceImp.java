/*
 * Stores and reports behavior execution logs. New logs are prefilled with the current user and
 * time. exportData applies the request's sort, runs the caller's HQL through the DAO (capped at
 * 5000 rows) and writes one six-column Excel sheet. getBehaviorCountTotal reads the count totals
 * of the last 30 minutes and aligns them to seven 5-minute points, filling gaps with 0.
 * getBehaviorConsumeTotal picks one of five period services and reads the top 10 rows of one daily
 * point. It then relabels those rows with behavior names looked up by id through
 * updateBehaviorName before splitting them into chart series.
 */
package com.selnotix.kmss.sys.modeling.base.monitor.service.spring;

import com.alibaba.fastjson.JSONObject;
import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingBehavior;
import com.selnotix.kmss.sys.modeling.base.monitor.dao.ISysModelingBehaviorLogDao;
import com.selnotix.kmss.sys.modeling.base.monitor.model.SysModelingBehaviorLog;
import com.selnotix.kmss.sys.modeling.base.monitor.model.SysModelingBehaviorLogCountTotal;
import com.selnotix.kmss.sys.modeling.base.monitor.service.ISysModelingBehaviorLogCountTotalService;
import com.selnotix.kmss.sys.modeling.base.monitor.service.ISysModelingBehaviorLogService;
import com.selnotix.kmss.sys.modeling.base.monitor.util.ModelingBehaviorLogUtil;
import com.selnotix.kmss.sys.modeling.base.service.ISysModelingBehaviorService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.EnumerationTypeUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;
import com.selnotix.kmss.util.excel.Column;
import com.selnotix.kmss.util.excel.ExcelOutputImp;
import com.selnotix.kmss.util.excel.Sheet;
import com.selnotix.kmss.util.excel.WorkBook;
import com.sunbor.web.tag.Page;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysModelingBehaviorLogServiceImp extends ExtendDataServiceImp
		implements ISysModelingBehaviorLogService {

	/**
	 * Named after the runtime class, so a subclass logs under its own name; here it only records
	 * failed status-label lookups during export.
	 */
	protected Logger logger = LoggerFactory.getLogger(this.getClass());

	/**
	 * Builds an in-memory log stamped with the current time and user as creator; nothing is saved
	 * by this method.
	 */
	public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		SysModelingBehaviorLog sysModelingBehaviorLog = new SysModelingBehaviorLog();
		sysModelingBehaviorLog.setDocCreateTime(new Date());
		sysModelingBehaviorLog.setDocCreator(UserUtil.getUser());
		return sysModelingBehaviorLog;
	}

	/**
	 * Relies on the base DAO being an ISysModelingBehaviorLogDao; any other DAO makes the cast
	 * throw ClassCastException.
	 */
	@Override
	public Query createHbmQuery(HQLInfo hqlInfo) throws Exception {
		return ((ISysModelingBehaviorLogDao) getBaseDao())
				.createHbmQuery(hqlInfo);
	}

	/**
	 * 数据导出excel
	 */
	@Override
	public void exportData(HQLInfo hqlInfo, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String orderby = request.getParameter("orderby");
		String ordertype = request.getParameter("ordertype");
		// only plain property paths may reach the HQL order clause
		if (orderby != null && !orderby.matches("[\\w.]+")) {
			orderby = null;
		}
		boolean isReserve = false;
		// Only "down", in any letter case, reverses the order; any other or missing value keeps
		// the query's default direction.
		if (ordertype != null && "down".equalsIgnoreCase(ordertype)) {
			isReserve = true;
		}
		// " desc" is added only when a column passed the check, e.g. orderby=fdName&ordertype=down
		// gives "fdName desc"; a rejected or missing column leaves the order null.
		if (isReserve && orderby != null) {
			orderby += " desc";
		}
		hqlInfo.setOrderBy(orderby);
		Query query = createHbmQuery(hqlInfo);
		// Only the first 5000 matching rows are exported; any further rows are left out without
		// notice.
		query.setFirstResult(0);
		query.setMaxResults(5000);
		List<SysModelingBehaviorLog> exportList = query.list();

		ExcelOutputImp output = new ExcelOutputImp();
		// Table label plus export label plus a minute-precision timestamp; the same text becomes
		// both sheet title and file name.
		String title = ResourceUtil
				.getString("sys-modeling-base:table.modelingBehaviorLog")
				+ ResourceUtil.getString("sys-modeling-base:btn.exportData")
				+ new SimpleDateFormat("yyyyMMddHHmm").format(new Date());
		output.output(
				buildWorkBook(request.getLocale(), exportList, title),
				request, response);
	}

	/**
	 * 导出数据编辑
	 * 
	 * @param locale
	 * @param exportList
	 * @param title
	 * @return
	 */
	private WorkBook buildWorkBook(Locale locale,
			List<SysModelingBehaviorLog> exportList, String title) {
		// Columns are added in the same order as the values array indexes filled below, so adding
		// or moving a column needs a matching change in both places.
		WorkBook workbook = new WorkBook();
		workbook.setLocale(locale);
		Sheet sheet = new Sheet();
		sheet.setTitle(title);

		// 设置表头
		sheet.addColumn(buildColumn(
				"sys-modeling-base:modelingBehaviorLog.docCreator", "String",
				locale));
		sheet.addColumn(buildColumn(
				"sys-modeling-base:modelingBehaviorLog.fdName", "String",
				locale));
		sheet.addColumn(buildColumn(
				"sys-modeling-base:modelingBehaviorLog.fdStartTime",
				"DateTime", locale));
		sheet.addColumn(buildColumn(
				"sys-modeling-base:modelingBehaviorLog.fdEndTime", "DateTime",
				locale));
		sheet.addColumn(buildColumn(
				"sys-modeling-base:modelingBehaviorLog.fdConsumeTime",
				"String", locale));
		sheet.addColumn(buildColumn(
				"sys-modeling-base:modelingBehaviorLog.fdStatus", "String",
				locale));

		// 设置内容
		List<Object[]> contentList = new ArrayList<Object[]>();
		for (SysModelingBehaviorLog model : exportList) {
			Object[] values = new Object[6];
			// Each exported log must have a creator; a null creator throws NullPointerException
			// and aborts the whole export.
			values[0] = model.getDocCreator().getFdName();
			values[1] = model.getFdName();
			// Times are stored as epoch milliseconds; a null time leaves the cell empty, otherwise
			// it is written as formatted text.
			Long fdStartTime = model.getFdStartTime();
			if (fdStartTime == null) {
				values[2] = null;
			} else {
				values[2] = DateUtil
						.convertDateToString(new Date(fdStartTime),
								"yyyy-MM-dd HH:mm:ss");
			}

			Long fdEndTime = model.getFdEndTime();
			if (fdEndTime == null) {
				values[3] = null;
			} else {
				values[3] = DateUtil.convertDateToString(new Date(fdEndTime),
						"yyyy-MM-dd HH:mm:ss");
			}

			// Consume time is written as text with a unit, e.g. 120 becomes "120ms".
			values[4] = model.getFdConsumeTime() + "ms";
			String fdStatus = "";
			// The numeric status is turned into a label from the sys_modeling_behavior_exec
			// enumeration; a failed lookup is logged and leaves the cell empty instead of stopping
			// the export.
			try {
				fdStatus = EnumerationTypeUtil
						.getColumnEnumsLabel(
								"sys_modeling_behavior_exec",
								model.getFdStatus() + "");
			} catch (Exception e) {
				logger.error(e.getMessage(), e);
			}
			values[5] = fdStatus;
			contentList.add(values);
		}
		sheet.setContentList(contentList);
		workbook.addSheet(sheet);
		workbook.setFilename(title);
		return workbook;
	}

	@Override
	public JSONObject getBehaviorCountTotal() throws Exception {
		JSONObject result = new JSONObject();
		Date nowDate = new Date();
		// The current time goes through ModelingBehaviorLogUtil.minuteFormat first, so the window
		// and the points built below line up with its result.
		nowDate = ModelingBehaviorLogUtil.minuteFormat(nowDate);
		// 最近30分钟
		long timeStamp = 60 * 30 * 1000L;
		// The window spans 30 minutes ending now, e.g. now 10:30 gives startTime 10:00 and endTime
		// 10:30, both ends inclusive in the query.
		long startTime = nowDate.getTime() - timeStamp;
		long endTime = nowDate.getTime();
		ISysModelingBehaviorLogCountTotalService modelingBehaviorLogCountTotalService = (ISysModelingBehaviorLogCountTotalService) SpringBeanUtil
				.getBean("sysModelingBehaviorLogCountTotalService");
		HQLInfo hqlInfo = new HQLInfo();
		// 30分钟产生7条，的确是这么生成的
		hqlInfo.setRowSize(7);
		hqlInfo.setPageNo(1);
		hqlInfo.setWhereBlock(
				"sysModelingBehaviorLogCountTotal.fdPointTimeStamp >= :startTime and sysModelingBehaviorLogCountTotal.fdPointTimeStamp <= :endTime");
		hqlInfo.setParameter("startTime", startTime);
		hqlInfo.setParameter("endTime", endTime);
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
				SysAuthConstant.AllCheck.NO);
		Page page = modelingBehaviorLogCountTotalService.findPage(hqlInfo);
		List list = page.getList();
		SysModelingBehaviorLogCountTotal behaviorLogCountTotal = null;
		List<Long> xAxisTimeStamps = new ArrayList<Long>();
		List<String> xAxis = new ArrayList<String>();
		long paramStamp = 0;
		// Seven points 5 minutes apart cover both window ends: 10:00, 10:05, … 10:30; i*5*60*1000
		// peaks at 1,800,000 and fits in an int.
		for (int i = 0; i < 7; i++) {
			paramStamp = startTime + i * 5 * 60 * 1000;
			xAxisTimeStamps.add(paramStamp);
			xAxis.add(DateUtil.convertDateToString(new Date(paramStamp),
					"yyyy/MM/dd HH:mm:ss"));
		}
		List series = new ArrayList();
		for (int i = 0; i < 7; i++) {
			boolean found = false;
			// A record counts only when its timestamp equals a point exactly; off-grid records are
			// ignored, and when two share a point the first in the list wins.
			for (int j = 0; j < list.size(); j++) {
				behaviorLogCountTotal = (SysModelingBehaviorLogCountTotal) list
						.get(j);
				if (xAxisTimeStamps.get(i)
						.equals(behaviorLogCountTotal.getFdPointTimeStamp())) {
					series.add(behaviorLogCountTotal.getFdStartCount());
					found = true;
					break;
				}
			}
			// 该时间点无统计数据时补0
			if (!found) {
				series.add(0);
			}
		}
		// Both lists always hold seven entries, index-aligned, whatever the query returned.
		result.put("xAxis", xAxis);
		result.put("series", series);

		return result;
	}

	@Override
	public JSONObject getBehaviorConsumeTotal(HttpServletRequest request)
			throws Exception {
		JSONObject result = new JSONObject();
		// A missing mathType means "average"; any other non-empty value sorts and reports by total
		// time instead.
		String mathType = request.getParameter("mathType");
		String average = "average";
		if (StringUtil.isNull(mathType)) {
			mathType = average;
		}
		String timeSelectType = request.getParameter("timeSelectType");
		if (StringUtil.isNull(timeSelectType)) {
			timeSelectType = "week";
		}
		Date nowDate = new Date();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(nowDate);
		// Hour and minute are read before the calendar is zeroed, because the choice below depends
		// on the real time of day.
		int minute = calendar.get(Calendar.MINUTE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		long pointTime = 0;
		// 86,400,000 ms fits in an int, so this product does not overflow before widening to long.
		long dayTime = 60 * 60 * 24 * 1000;
		// 先归零
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// 再判断
		if (hour != 0 || (minute >= 10)) {
			pointTime = calendar.getTime().getTime();
		} else {
			pointTime = calendar.getTime().getTime() - dayTime;
		}
		HQLInfo hqlInfo = new HQLInfo();
		// Only the first 10 rows, the largest by the chosen order, are read.
		hqlInfo.setRowSize(10);
		hqlInfo.setPageNo(1);
		hqlInfo.setCheckParam(SysAuthConstant.CheckType.AllCheck,
				SysAuthConstant.AllCheck.NO);
		hqlInfo.setParameter("pointTime", pointTime);
		// 选定表
		IBaseService baseService = null;
		// Each period maps to its own service and entity alias; an unknown timeSelectType returns
		// an empty object with no chart keys.
		switch (timeSelectType) {
		case "week":
			baseService = (IBaseService) SpringBeanUtil.getBean("sysModelingBehaviorLogConsumeWeekService");
			hqlInfo.setWhereBlock(
					"sysModelingBehaviorLogConsumeWeekTotal.fdPointTimeStamp = :pointTime");
			if (average.equals(mathType)) {
				hqlInfo.setOrderBy("sysModelingBehaviorLogConsumeWeekTotal.fdAverageTime desc");
			} else {
				hqlInfo.setOrderBy("sysModelingBehaviorLogConsumeWeekTotal.fdTotalTime desc");
			}
			break;
		case "month":
			baseService = (IBaseService) SpringBeanUtil.getBean("sysModelingBehaviorLogConsumeMonthService");
			hqlInfo.setWhereBlock(
					"sysModelingBehaviorLogConsumeMonthTotal.fdPointTimeStamp = :pointTime");
			if (average.equals(mathType)) {
				hqlInfo.setOrderBy("sysModelingBehaviorLogConsumeMonthTotal.fdAverageTime desc");
			} else {
				hqlInfo.setOrderBy("sysModelingBehaviorLogConsumeMonthTotal.fdTotalTime desc");
			}
			break;
		case "threeMonth":
			baseService = (IBaseService) SpringBeanUtil.getBean("sysModelingBehaviorLogConsumeThreeMonthService");
			hqlInfo.setWhereBlock(
					"sysModelingBehaviorLogConsumeThreeMonthTotal.fdPointTimeStamp = :pointTime");
			if (average.equals(mathType)) {
				hqlInfo.setOrderBy("sysModelingBehaviorLogConsumeThreeMonthTotal.fdAverageTime desc");
			} else {
				hqlInfo.setOrderBy("sysModelingBehaviorLogConsumeThreeMonthTotal.fdTotalTime desc");
			}
			break;
		case "halfYear":
			baseService = (IBaseService) SpringBeanUtil.getBean("sysModelingBehaviorLogConsumeHalfYearService");
			hqlInfo.setWhereBlock(
					"sysModelingBehaviorLogConsumeHalfYearTotal.fdPointTimeStamp = :pointTime");
			if (average.equals(mathType)) {
				hqlInfo.setOrderBy("sysModelingBehaviorLogConsumeHalfYearTotal.fdAverageTime desc");
			} else {
				hqlInfo.setOrderBy("sysModelingBehaviorLogConsumeHalfYearTotal.fdTotalTime desc");
			}
			break;
		case "year":
			baseService = (IBaseService)SpringBeanUtil.getBean("sysModelingBehaviorLogConsumeYearService");
			hqlInfo.setWhereBlock(
					"sysModelingBehaviorLogConsumeYearTotal.fdPointTimeStamp = :pointTime");
			if (average.equals(mathType)) {
				hqlInfo.setOrderBy("sysModelingBehaviorLogConsumeYearTotal.fdAverageTime desc");
			} else {
				hqlInfo.setOrderBy("sysModelingBehaviorLogConsumeYearTotal.fdTotalTime desc");
			}
			break;
		default:
			return result;
		}

		Page page = baseService.findPage(hqlInfo);
		List list = page.getList();
		// Names are replaced before the loop so yAxis shows current behavior names.
		updateBehaviorName(list);
		List yAxis = new ArrayList();
		List seriesTime = new ArrayList();
		List seriesCount = new ArrayList();
		BaseModel baseModel = null;
		// Reads properties reflectively, so every period model must expose fdName, fdCount,
		// fdAverageTime and fdTotalTime; the three lists stay index-aligned.
		for (int i = 0; i < list.size(); i++) {
			baseModel = (BaseModel) list.get(i);
			yAxis.add(PropertyUtils.getProperty(baseModel, "fdName"));
			seriesCount.add(PropertyUtils.getProperty(baseModel, "fdCount"));
			if (average.equals(mathType)) {
				seriesTime.add(PropertyUtils.getProperty(baseModel,
						"fdAverageTime"));
			} else {
				seriesTime
						.add(PropertyUtils.getProperty(baseModel, "fdTotalTime"));
			}
		}
		result.put("yAxis", yAxis);
		result.put("seriesTime", seriesTime);
		result.put("seriesCount", seriesCount);
		return result;
	}

	/**
	 * 本地转换
	 * 
	 * @param messageKey
	 * @return
	 */
	private Column buildColumn(String messageKey, String type, Locale locale) {
		// The header text is resolved in the requester's locale, not the server default.
		Column col = new Column();
		col.setTitle(ResourceUtil.getString(messageKey, locale));
		col.setType(type);
		return col;
	}

	/**
	 * Loads all behaviors referenced by the rows in one primary-key lookup and copies each found
	 * name onto the matching row's fdName.
	 */
	private void updateBehaviorName(List list) throws Exception {
		// An empty page skips the behavior lookup entirely.
		if (list.isEmpty()) {
			return;
		}
		Object obj = null;
		String[] ids = new String[list.size()];
		String behaviorId = null;
		for (int i = 0; i < list.size(); i++) {
			obj = list.get(i);
			behaviorId = BeanUtils.getProperty(obj, "fdBehaviorId");
			ids[i] = behaviorId;
		}
		ISysModelingBehaviorService sysModelingBehaviorService = (ISysModelingBehaviorService) SpringBeanUtil
				.getBean("sysModelingBehaviorService");
		List byPrimaryKeys = sysModelingBehaviorService
				.findByPrimaryKeys(ids);
		// Maps behavior id to name; rows whose id was not found keep their stored fdName.
		HashMap<String, String> map = new HashMap<String, String>();
		SysModelingBehavior sysModelingBehavior = null;
		for (int i = 0; i < byPrimaryKeys.size(); i++) {
			sysModelingBehavior = (SysModelingBehavior) byPrimaryKeys.get(i);
			map.put(sysModelingBehavior.getFdId(), sysModelingBehavior.getFdName());
		}
		for (int i = 0; i < list.size(); i++) {
			obj = list.get(i);
			behaviorId = BeanUtils.getProperty(obj, "fdBehaviorId");
			if (map.containsKey(behaviorId)) {
				BeanUtils.setProperty(obj, "fdName",
						map.get(behaviorId));
			}
		}
	}

}
