/*
 * Builds task trend statistics: for each selected organization or person and each time period, it
 * counts matching tasks by completion state. getPeriods turns the start and end period parameters
 * into a list of period ids. getQueryChartData runs one HQL query per organization and period
 * through the injected baseDao's Hibernate session, so setBaseDao must be called before any chart
 * or export call. buildStatChartResult turns those nested counts into a two-axis chart, and
 * executeExportExcel reuses both steps to fill one spreadsheet row per period.
 */
package com.selnotix.kmss.sys.task.service.analyze.executor;

import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.PeriodModel;
import com.selnotix.kmss.common.model.PeriodTypeModel;
import com.selnotix.kmss.sys.task.service.analyze.SysTaskAnalyzeExecutor;
import com.selnotix.kmss.sys.task.util.AnalyzeExecutorUtil;
import com.selnotix.kmss.sys.task.util.StatAxis;
import com.selnotix.kmss.sys.task.util.StatHqlInfo;
import com.selnotix.kmss.sys.task.util.StatResult;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.NumberUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.excel.Column;
import com.selnotix.kmss.util.excel.Sheet;
import com.selnotix.kmss.util.excel.WorkBook;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

/**
 * 任务跟踪统计实现类
 * 
 *
 */
public class SysTaskTrendAnalyzeExecutor extends BaseSysTaskAnalyzeExecutor implements SysTaskAnalyzeExecutor {

	private static final Log logger = LogFactory
			.getLog(SysTaskTrendAnalyzeExecutor.class);
	/**
	 * Supplies the Hibernate session for every per-period query in getQueryChartData.
	 */
	private IBaseDao baseDao;

	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}

	@Override
	public StatResult executeStatChart(Map<String, Object> parameters)
			throws Exception {
		return buildStatChartResult(getQueryChartData(parameters), parameters);
	}

	@Override
	public JSON executeStatList(Map<String, Object> parameters)
			throws Exception {
		return buildStatListResult(parameters);
	}

	@Override
	public JSON executeStatStatusTypeList(Map<String, Object> parameters)
			throws Exception {
		// Fixed code-to-key table for the status filter; it does not depend on the parameters.
		JSONObject json = new JSONObject();
		json.put("0", "all");
		json.put("1", "complete");
		json.put("2", "unComplete");
		json.put("3", "overdure");
		return json;
	}

	@Override
	protected JSON buildStatListResult(Map<String, Object> parameters) {
		// Null when no period range could be resolved; the empty JSON object is returned then.
		List periods = getPeriods(parameters);
		JSONObject json = new JSONObject();
		if (periods == null) {
			return json;
		}
		for (Object tmpObj : periods) {
			// Elements of the period list are cast to Long, so getPeriods must yield period ids.
			Long periodId = (Long) tmpObj;
			PeriodModel period = null;
			try {
				// A period that fails to load is logged at debug level and skipped, not reported
				// to the caller.
				period = PeriodTypeModel.getSinglePeriod(periodId);
			} catch (Exception e) {
				logger.debug("解析时间区间错误："+e);
			}
			if (period == null) {
				continue;
			}
			String fdStartString = DateUtil.convertDateToString(period.getFdStart(), DateUtil.PATTERN_DATETIME, null);
			String fdEndString = DateUtil.convertDateToString(period.getFdEnd(), DateUtil.PATTERN_DATETIME, null);
			// Keys by period name, so two periods with the same name leave only the later range;
			// the value is start and end joined by ";".
			json.put(period.getFdName(), fdStartString + ";" + fdEndString);
		}
		return json;
	}

	private List getPeriods(Map<String, Object> parameters) {
		// Both parameters are expected to be PeriodModel objects; only the start is type-checked,
		// and the end is cast on the same path.
		Object start = parameters.get("fdStartProdDate");
		Object end = parameters.get("fdEndProdDate");
		List periods = null;
		if (start instanceof PeriodModel) {
			try {
				// Asks for every period id from the start period's id to the end period's id; any
				// failure is logged and leaves the result null.
				periods = PeriodTypeModel.getPeriods(((PeriodModel) start).getFdId(),
						((PeriodModel) end).getFdId(), null);
			} catch (Exception e) {
				logger.debug("计算时间区间错误："+e);
			}
		}
		return periods;
	}
	
	protected List<Map<String,?>> getQueryChartData(Map<String, Object> parameters)
			throws Exception {
		List<Map<String,?>> dataList = new ArrayList<Map<String,?>>();
		// Ids and names are matched by index, so fdBoundNames must list at least as many entries,
		// in the same order as fdBoundIds.
		List<String> orgIds = AnalyzeExecutorUtil.formatCondtionParameter(parameters.get("fdBoundIds"));
		List<String> orgNames = AnalyzeExecutorUtil.formatCondtionParameter(parameters.get("fdBoundNames"));
		List periods = getPeriods(parameters);
		// With no organizations there is nothing to query, so an empty list is returned even if
		// periods exist.
		if (orgIds == null || orgIds.isEmpty()) {
			return dataList;
		}
		for (int i=0;i<orgIds.size();i++) {
			Map<String,Object> valueMap = new HashMap<String,Object>();
			valueMap.put("orgId", orgIds.get(i));
			valueMap.put("orgName", orgNames.get(i));
			List<Map<String, Object>> valueList = new ArrayList<Map<String, Object>>();
			// With no periods each organization still gets an entry, but its "datas" list is
			// empty.
			if (periods != null && !periods.isEmpty()) {
				for (Object tmpObj : periods) {
					Long periodId = (Long) tmpObj;
					PeriodModel period = null;
					try {
						period = PeriodTypeModel.getSinglePeriod(periodId);
					} catch (Exception e) {
						logger.debug("解析时间区间错误："+e);
					}
					if (period != null) {
						Map<String,Object> tmpMap = new HashMap<String,Object>();
						tmpMap.put("periodId",periodId);
						tmpMap.put("periodName",period.getFdName());
						tmpMap.put("orgId", orgIds.get(i));
						tmpMap.put("orgName", orgNames.get(i));
						// The row layout fixes the indexes read below: [1] is the status and [2]
						// the past-due flag.
						String selectString = "sysTaskMain.fdId,sysTaskMain.fdStatus,sysTaskMain.fdPastDue";
						StatHqlInfo hqlInfo = findTaskByDept(period,orgIds.get(i),parameters,false,false,selectString);
						// The department query is always built first and is replaced by the person
						// query when fdAnalyzeObjType is "2".
						if("2".equals((String)parameters.get("fdAnalyzeObjType"))){
							hqlInfo = findTaskByPerson(period,orgIds.get(i),parameters,false,false,selectString);
						}
						Query aq = baseDao.getHibernateSession().createQuery(hqlInfo.getHqlBlock());
						for(HQLParameter tmpParam:hqlInfo.getParameterList()){
							aq.setParameter(tmpParam.getName(), tmpParam.getValue());
						}
						List l = aq.list();
						// Every row counts toward allCount, so a status outside 1 to 6 raises the
						// total but neither the complete nor the uncomplete count.
						if(l.size()>0){
							int allCount = l.size();
							tmpMap.put("allCount", allCount);
							int completeCount = 0;
							int unCompleteCount = 0;
							int overdureCount = 0;
							// 状态3、6计为完成，1、2、4、5计为未完成
							for(int x=0;x<allCount;x++){
								Object[] aresult = (Object[]) l.get(x);
								if("1".equals(aresult[1])){
									unCompleteCount = unCompleteCount+1;
								}else if("2".equals(aresult[1])){
									unCompleteCount = unCompleteCount+1;
								}else if("3".equals(aresult[1])){
									completeCount = completeCount+1;
								}else if("4".equals(aresult[1])){
									unCompleteCount = unCompleteCount+1;
								}else if("5".equals(aresult[1])){
									unCompleteCount = unCompleteCount+1;
								}else if("6".equals(aresult[1])){
									completeCount = completeCount+1;
								}
								// A task counts as overdue only when its past-due flag is "1" and
								// its status is also a completed one (3 or 6).
								if("1".equals(aresult[2])&&("3".equals(aresult[1])||"6".equals(aresult[1]))){
									overdureCount = overdureCount+1;
								}
							}
							tmpMap.put("completeCount", completeCount);
							tmpMap.put("unCompleteCount", unCompleteCount);
							tmpMap.put("overdureCount", overdureCount);
							if(completeCount>0){
								// For example, rows with statuses 3, 6, 2 and 7 give completeCount
								// 2 and allCount 4, so 2 / 4 × 100 = 50.0 before rounding with the
								// "#.##" pattern.
								Object timeDate = completeCount*1.0/allCount*1.0*100.0;
								tmpMap.put("completeRate", NumberUtil.roundDecimal(timeDate, "#.##"));
							}else{
								tmpMap.put("completeRate", 0);
							}
							
						}else{
							// Zeros are stored so every period keeps an entry, which keeps the
							// comma-joined series aligned with the x-axis labels.
							tmpMap.put("allCount", 0);
							tmpMap.put("completeCount", 0);
							tmpMap.put("unCompleteCount", 0);
							tmpMap.put("overdureCount", 0);
							tmpMap.put("completeRate", 0);
						}
						valueList.add(tmpMap);
					}
				}
			}
			valueMap.put("datas",valueList);
			dataList.add(valueMap);
		}
		return dataList;
	}
	
	protected StatResult buildStatChartResult(List<Map<String,?>> qureyData, Map<String, Object> parameters) {
		StatResult result = new StatResult();
		// 标题
		Map<String, Object> title = new HashMap<String, Object>();
		title.put("text", (String) parameters.get("docSubject"));
		result.setTitle(title);
		// Y轴
		List<StatAxis> y = new ArrayList<StatAxis>();
		// Axis 0 holds the count bars and axis 1 the completion-rate line; each series below names
		// its axis by this index.
		y.add(new StatAxis(
						ResourceUtil.getString(
								"sysTaskAnalyze.chart.count", "sys-task")+
							ResourceUtil.getString(
									"sysTaskAnalyze.chart.allCount.unit", "sys-task")
					, "value", null));
		y.add(new StatAxis(ResourceUtil.getString(
				"sysTaskAnalyze.chart.completeRate", "sys-task"), "value",
				null));
		result.setyAxis(y);
		// X轴以及统计数据
		String xDataString = "";
		List<Map<String, Object>> seriesData = new ArrayList<Map<String, Object>>();
		// Each organization adds five series in a fixed order: total, complete, uncomplete and
		// overdue bars, then the rate line.
		for (int i=0;i<qureyData.size();i++) {
			Map<String, ?> item = qureyData.get(i);
			List<Map<String, Object>> valueList= (List<Map<String, Object>>) item.get("datas");
			String totalString = "";
			String completeString = "";
			String unCompleteString = "";
			String overdureString = "";
			String sumString = "";
			for (Map<String, Object> value : valueList) {
				if(i==0){
					// Labels come only from the first organization's periods, so later
					// organizations are assumed to share that period order. Commas in a name
					// become full-width commas because "," separates the labels.
					xDataString = xDataString+value.get("periodName").toString().replaceAll(",", "，") + ",";
				}
				totalString = totalString + value.get("allCount").toString() + ",";
				completeString = completeString + value.get("completeCount").toString() + ",";
				unCompleteString = unCompleteString + value.get("unCompleteCount").toString() + ",";
				overdureString = overdureString + value.get("overdureCount").toString() + ",";
				sumString = sumString + value.get("completeRate").toString() + ",";
			}
			Map<String, Object> totalMap = new HashMap<String, Object>();
			totalMap.put("name", (String)item.get("orgName")+ResourceUtil.getString(
					"sysTaskAnalyze.chart.allCount", "sys-task"));
			totalMap.put("type", "bar");
			totalMap.put("yAxisIndex", "0");
			// The trailing separator is dropped; an organization with no periods gets an empty
			// data string.
			totalMap.put("data",
					StringUtil.isNull(totalString) ? "": totalString.substring(0,totalString.length() - 1));
			seriesData.add(totalMap);
			Map<String, Object> completeMap = new HashMap<String, Object>();
			completeMap.put("name", (String)item.get("orgName")+ResourceUtil.getString(
					"sysTaskAnalyze.chart.completeCount", "sys-task"));
			completeMap.put("type", "bar");
			completeMap.put("yAxisIndex", "0");
			completeMap.put("data",
					StringUtil.isNull(completeString) ? "": completeString.substring(0,
							completeString.length() - 1));
			seriesData.add(completeMap);
			Map<String, Object> unCompleteMap = new HashMap<String, Object>();
			unCompleteMap.put("name", (String)item.get("orgName")+ResourceUtil.getString(
					"sysTaskAnalyze.chart.unCompleteCount", "sys-task"));
			unCompleteMap.put("type", "bar");
			unCompleteMap.put("yAxisIndex", "0");
			unCompleteMap.put(
					"data",
					StringUtil.isNull(unCompleteString) ? "": unCompleteString
							.substring(0, unCompleteString.length() - 1));
			seriesData.add(unCompleteMap);
			Map<String, Object> overduerMap = new HashMap<String, Object>();
			overduerMap.put("name", (String)item.get("orgName")+ResourceUtil.getString(
					"sysTaskAnalyze.chart.overdureCount", "sys-task"));
			overduerMap.put("type", "bar");
			overduerMap.put("yAxisIndex", "0");
			overduerMap.put("data",
					StringUtil.isNull(overdureString) ? "": overdureString.substring(0,
							overdureString.length() - 1));
			seriesData.add(overduerMap);
			Map<String, Object> sumMap = new HashMap<String, Object>();
			sumMap.put("name", (String)item.get("orgName")+ResourceUtil.getString(
					"sysTaskAnalyze.chart.completeRate", "sys-task"));
			sumMap.put("type", "line");
			sumMap.put("yAxisIndex", "1");
			sumMap.put("data", StringUtil.isNull(sumString) ? "" : sumString.substring(0,
					sumString.length() - 1));
			seriesData.add(sumMap);
		}
		List<StatAxis> x=new ArrayList<StatAxis>();
		// The category axis carries all period labels as a single comma-joined string.
		x.add(new StatAxis(null, "category",
				StringUtil.isNull(xDataString) ? "" : xDataString.substring(0,xDataString.length() - 1)));
		result.setxAxis(x);
		result.setSeriesData(seriesData);
		return result;
	}

	@Override
	public WorkBook executeExportExcel(Map<String, Object> parameters)
			throws Exception {
		List<Map<String,?>> dataList = getQueryChartData(parameters);
		StatResult statResult = buildStatChartResult(dataList, parameters);
		List<Map<String, Object>> seriesData = statResult.getSeriesData();
		List<StatAxis> x = statResult.getxAxis();
		String xdata = x.get(0).getData();
		// One label per period; each label becomes one spreadsheet row below.
		String[] xdataArr = xdata.split(",");
		// 构建excel 表头
		Column[] cols = new Column[seriesData.size()+2];
		for (int i = 0; i < cols.length; i++) {
			if (i == 0) {
				cols[0] = new Column();
				cols[0].setTitleKey("sysTaskAnalyze.chart.serial"); // "序号"
																	
			} 
			else if (i == 1) {
				cols[1] = new Column();
				cols[1].setTitleKey("sysTaskAnalyze.fdDateType.scope"); // "时间区间"
			}
			else {
				// The series columns are filled from seriesData in chart order, so column m+2
				// holds series m.
				for(int m=0;m<seriesData.size();m++){
					Map<String, Object> data = seriesData.get(m);
					cols[m+2] = new Column();
					cols[m+2].setTitle((String) data.get("name"));
					// Every fifth series is an org's completion rate, so those columns are
					// typed Double.
					if(m%5==4){
						cols[m+2].setType("Double");//完成率
					}else{
						cols[m+2].setType("Integer");//数字
					}
				}
			}
		}
		List rowsList = new ArrayList();
		// Guards the no-label case with a single all-null row.
		if(xdataArr.length==0){
			Object[] row = new Object[seriesData.size()+2];
			for(int i=0;i<row.length;i++){
				row[i] = null;
			}
			rowsList.add(row);
		}else{
			for (int i=0; i<xdataArr.length; i++) {
				Object[] row = new Object[seriesData.size()+2];
				// The serial number is one-based and stored as text.
				row[0] = new Integer(i + 1).toString();
				row[1] = xdataArr[i];
				for(int n=0;n<seriesData.size();n++){
					Map<String, Object> data = seriesData.get(n);
					// Each series string holds one value per period in the same order as the
					// labels, so index i selects this row's period.
					String[] dataArr = ((String) data.get("data")).split(",");
					row[n+2] = dataArr[i].toString();
				}
				rowsList.add(row);
			}
		}
		WorkBook workbook = new WorkBook();
		// The locale and the "sys-task" bundle go with the workbook because the first two columns
		// carry only resource keys, not literal titles.
		Locale chinaLocale = new Locale("zh", "ZH");
		workbook.setLocale(chinaLocale);
		workbook.setBundle("sys-task");
		// 文件名
		workbook.setFilename(parameters.get("docSubject").toString());
		Sheet sheet = new Sheet();
		sheet.setTitle(parameters.get("docSubject").toString());
		for (int i = 0; i < cols.length; i++) {
			sheet.addColumn(cols[i]);
		}
		for (int i = 0; i < rowsList.size(); i++) {
			Object[] obj =  (Object[]) rowsList.get(i);
			sheet.addContent(obj);
		}
		workbook.addSheet(sheet);
		return workbook;
	}

}
