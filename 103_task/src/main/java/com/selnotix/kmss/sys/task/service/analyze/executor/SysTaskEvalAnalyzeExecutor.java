/*
 * Computes task evaluation statistics per department or per person and returns them as chart data,
 * a list of status types, or an Excel workbook. getQueryChartData runs the task query for each
 * selected org id. It then counts how many of those tasks carry each available approve level and
 * how many have no evaluation yet. The result is one map per org, keyed by approve id plus
 * "allCount", "averageScore" and "toEvalCount". buildStatChartResult and executeExportExcel read
 * those maps in the order returned by getApproveList, and every query runs on the Hibernate
 * session of the DAO given to setBaseDao.
 */
package com.selnotix.kmss.sys.task.service.analyze.executor;

import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.task.model.SysTaskApprove;
import com.selnotix.kmss.sys.task.service.analyze.SysTaskAnalyzeExecutor;
import com.selnotix.kmss.sys.task.util.AnalyzeExecutorUtil;
import com.selnotix.kmss.sys.task.util.StatAxis;
import com.selnotix.kmss.sys.task.util.StatHqlInfo;
import com.selnotix.kmss.sys.task.util.StatResult;
import com.selnotix.kmss.util.HQLUtil;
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

import org.hibernate.Query;

public class SysTaskEvalAnalyzeExecutor extends BaseSysTaskAnalyzeExecutor
		implements SysTaskAnalyzeExecutor {
	/**
	 * DAO whose Hibernate session every query in this class uses, so setBaseDao must run before
	 * any stat method.
	 */
	private IBaseDao baseDao;

	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}

	@Override
	public StatResult executeStatChart(Map<String, Object> parameters)
			throws Exception {
		// Per-org rows are queried first, then shaped into axes and series.
		return buildStatChartResult(
				getQueryChartData(parameters), parameters);
	}

	@Override
	public JSON executeStatList(Map<String, Object> parameters) throws Exception {

		// The list view comes wholly from the inherited buildStatListResult; no approve-level
		// counting happens here.
		JSON statResult = buildStatListResult(parameters);

		return statResult;
	}

	@Override
	public JSON executeStatStatusTypeList(Map<String, Object> parameters)
			throws Exception {
		List approveList = getApproveList();
		JSONObject json = new JSONObject();

		// Keys 0..n-1 hold the available approve entities in query order, key n holds the marker
		// "toEval", and "total" holds n. For example, with three levels, keys 0–2 are levels, key
		// 3 is "toEval" and total is 3.
		for(int i=0;i<approveList.size();i++){
			json.put(i,approveList.get(i));
		}
		//最后一个加入待评
		json.put(approveList.size(),"toEval");
		json.put("total",approveList.size());
		return json;
	}

	public List getApproveList(){

		StringBuffer sb = new StringBuffer();
		// Only levels flagged fdIsAvailable = 1 are returned, and with no ordering clause their
		// order is whatever the database gives.
		sb.append("select sysTaskApprove from com.selnotix.kmss.sys.task.model.SysTaskApprove sysTaskApprove where sysTaskApprove.fdIsAvailable = 1");

		Query q = baseDao.getHibernateSession().createQuery(sb.toString());
		return q.list();
	}

	/**
	 * Counts the tasks among mainlist (the per-org task query result) whose evaluation points to
	 * approveId; HQLUtil.buildLogicIN limits the count to those task ids.
	 */
	public int getApproveCount(List mainlist,String approveId){
		StringBuffer sb = new StringBuffer();
		sb.append("select count(sysTaskMain.fdId) from com.selnotix.kmss.sys.task.model.SysTaskMain sysTaskMain where " +
				  "sysTaskMain.sysTaskEvaluate.sysTaskApprove.fdId = '" + approveId + "' and " +
				  HQLUtil.buildLogicIN("sysTaskMain.fdId",mainlist));
		Query q = baseDao.getHibernateSession().createQuery(sb.toString());
		List l = q.list();
		// A count query yields a single Long row; if no row comes back, the method returns 0.
		if(l.size() > 0){
			Long count = (Long)l.get(0);
			return count.intValue();
		}
		return 0;
	}

	/**
	 * Same restriction as getApproveCount, but counts tasks with no evaluation attached, which is
	 * the to-evaluate figure.
	 */
	public int getToEvalCount(List mainlist){
		StringBuffer sb = new StringBuffer();
		sb.append("select count(sysTaskMain.fdId) from com.selnotix.kmss.sys.task.model.SysTaskMain sysTaskMain where " +
				  "sysTaskMain.sysTaskEvaluate.fdId = null and " +
				  HQLUtil.buildLogicIN("sysTaskMain.fdId",mainlist));
		Query q = baseDao.getHibernateSession().createQuery(sb.toString());
		List l = q.list();
		if(l.size() > 0){
			Long count = (Long)l.get(0);
			return count.intValue();
		}
		return 0;
	}

	protected List<Map<String, ?>> getQueryChartData(
			Map<String, Object> parameters) throws Exception {
		List<Map<String, ?>> dataList = new ArrayList<Map<String, ?>>();
		//部门或人员
		List<String> orgIds = AnalyzeExecutorUtil
				.formatCondtionParameter(parameters.get("fdBoundIds"));

		// orgNames runs parallel to orgIds: entry i of each must describe the same org, and
		// orgNames needs at least as many entries.
		List<String> orgNames = AnalyzeExecutorUtil
				.formatCondtionParameter(parameters.get("fdBoundNames"));

		for (int i = 0; i < orgIds.size(); i++) {
			Map<String, Object> tmpMap = new HashMap<String, Object>();

			String orgId = orgIds.get(i);
			String orgName = orgNames.get(i);

			tmpMap.put("orgId", orgId);
			tmpMap.put("orgName", orgName);

			// The department query is the default; it is replaced by the person query only when
			// fdAnalyzeObjType is "2".
			StatHqlInfo aHqlInfo = findTaskByDept(orgId, parameters, false, false, "");
			if ("2".equals((String) parameters.get("fdAnalyzeObjType"))) {
				aHqlInfo = findTaskByPerson(orgId, parameters, false, false, "");
			}

			Query aq = baseDao.getHibernateSession().createQuery(
					aHqlInfo.getHqlBlock());

			// Named parameters collected while the HQL block was built are bound here.
			for (HQLParameter tmpParam : aHqlInfo.getParameterList()) {
				aq.setParameter(tmpParam.getName(), tmpParam.getValue());
			}
			List aresult = aq.list();

			// The approve levels are fetched again for every org.
			List approveList = getApproveList();
			if (aresult.size() > 0) {
				// allCount is the number of task rows returned for this org.
				tmpMap.put("allCount", aresult.size());

				// The average is weighted: the sum of score*count over all levels, divided by the
				// sum of counts, using integer division. Example: two tasks at 90 and one at 60
				// give (180+60)/3 = 80, and one at 90 with one at 85 give 175/2 = 87. A level with
				// a null score adds its count to the divisor but nothing to the sum.
				int allEvalScore = 0;
				int allEvalCount = 0;
				for (int m = 0; m<approveList.size(); m++) {
					SysTaskApprove sysTaskApprove = (SysTaskApprove)approveList.get(m);
					int count = getApproveCount(aresult,sysTaskApprove.getFdId()) ;
					tmpMap.put(sysTaskApprove.getFdId(), count);
					allEvalCount += count;
					if(sysTaskApprove.getFdScore() != null)
					  allEvalScore += sysTaskApprove.getFdScore()*count;
				}

				if(allEvalCount > 0)
					tmpMap.put("averageScore",allEvalScore/allEvalCount);
				else
					tmpMap.put("averageScore", 0);

				tmpMap.put("toEvalCount", getToEvalCount(aresult));

			} else {
				// Even when the org has no tasks, every approve id still gets a 0 entry, so the
				// chart and export code find a value for each level.
				tmpMap.put("allCount", 0);

				for (int j=0;j<approveList.size();j++) {
					SysTaskApprove sysTaskApprove = (SysTaskApprove)approveList.get(j);
					tmpMap.put(sysTaskApprove.getFdId(), 0);
				}
				tmpMap.put("averageScore", 0);
				tmpMap.put("toEvalCount", 0);
			}

			dataList.add(tmpMap);
		}

		return dataList;
	}


	/**
	 * Builds two y axes, index 0 for counts and index 1 for the degree average. The x categories
	 * are the org names. Each approve level becomes a bar on axis 0, and the to-evaluate bar
	 * shares that stack. The average gets its own bar on axis 1.
	 */
	protected StatResult buildStatChartResult(List<Map<String, ?>> qureyData,
			Map<String, Object> parameters) {
		StatResult result = new StatResult();

		Map<String, Object> title = new HashMap<String, Object>();
		title.put("text", parameters.get("docSubject").toString());
		result.setTitle(title);

		List<StatAxis> y = new ArrayList<StatAxis>();
		y.add(new StatAxis(ResourceUtil.getString("sysTaskAnalyze.chart.count",
				"sys-task")
				+ ResourceUtil.getString(
						"sysTaskAnalyze.chart.allCount.unit", "sys-task"),
				"value", null));
		y.add(new StatAxis(ResourceUtil.getString("sysTaskAnalyze.analyze.type.degree","sys-task"), "value", null));
		result.setyAxis(y);

		List approveList = getApproveList();
		String xDataString = "";
		String averageString = "";
		String toEvalString = "";
		List<String> strList = new ArrayList<String>();

		for (Map<String, ?> item : qureyData) {

            // Half-width commas inside a name become full-width ones so the name is not split
            // apart when the comma-joined category string is parsed.
            xDataString += (item.get("orgName").toString().replaceAll(",", "，")) + ",";
            toEvalString += (item.get("toEvalCount").toString()) + ",";

            averageString += (item.get("averageScore").toString()) + ",";
		}


		// Maps each approve id to its counts joined across orgs, in the same org order as the x
		// categories.
		Map<String, Object> evalData = new HashMap<String, Object>();
		for(int j=0;j<approveList.size();j++){

			SysTaskApprove sysTaskApprove = (SysTaskApprove)approveList.get(j);
			String sumString = "";
			for (Map<String, ?> item : qureyData){
				sumString += (item.get(sysTaskApprove.getFdId()).toString()) + ",";

			}
			evalData.put(sysTaskApprove.getFdId(),sumString);

		}

		List<StatAxis> x = new ArrayList<StatAxis>();
		// The trailing comma is cut off, e.g. "A,B," becomes "A,B". With no orgs the categories
		// are an empty string.
		x.add(new StatAxis(null, "category",
				StringUtil.isNull(xDataString) ? ""
						: xDataString.substring(0, xDataString.length() - 1)));

		result.setxAxis(x);

		List<Map<String, Object>> seriesData = new ArrayList<Map<String, Object>>();
		for(int j=0;j<approveList.size();j++){
			SysTaskApprove sysTaskApprove = (SysTaskApprove)approveList.get(j);
			Map<String, Object> approveMap = new HashMap<String, Object>();
			approveMap.put("name",sysTaskApprove.getFdApprove());
			approveMap.put("type", "bar");
			approveMap.put("yAxisIndex", "0");
			// All approve-level series share one stack name, so for each org they pile into a
			// single bar.
			approveMap.put("stack",
					ResourceUtil.getString("sysTaskAnalyze.analyze.type.degree", "sys-task"));
			approveMap.put("data", evalData.get(sysTaskApprove.getFdId()));
			seriesData.add(approveMap);
		}

		Map<String, Object> toEvallMap = new HashMap<String, Object>();
		toEvallMap.put("name",
				ResourceUtil.getString("sysTaskAnalyze.chart.toEvalCount",
						"sys-task"));
		toEvallMap.put("type", "bar");
		toEvallMap.put("yAxisIndex", "0");
		toEvallMap.put("stack",
				ResourceUtil.getString("sysTaskAnalyze.analyze.type.degree", "sys-task"));
		// The same trailing-comma trim is applied to the to-evaluate counts.
		toEvallMap.put("data", StringUtil.isNull(toEvalString) ? ""
				: toEvalString.substring(0, toEvalString.length() - 1));
		seriesData.add(toEvallMap);

		Map<String, Object> averageMap = new HashMap<String, Object>();
		averageMap.put("name",
				ResourceUtil.getString("sysTaskAnalyze.analyze.type.degree.average", "sys-task"));
		averageMap.put("type", "bar");
		// The average uses the second y axis so its scale stays apart from the counts.
		averageMap.put("yAxisIndex", "1");
		averageMap.put("data", StringUtil.isNull(averageString) ? ""
				: averageString.substring(0, averageString.length() - 1));
		seriesData.add(averageMap);

		result.setSeriesData(seriesData);

		return result;
	}

	@Override
	public WorkBook executeExportExcel(Map<String, Object> parameters)
			throws Exception {
		List approveList = getApproveList();

		List<Map<String, ?>> dataList = getQueryChartData(parameters);
		// Column 0 is the serial, 1 the org name and 2 the total. Approve-level titles are written
		// from index 3 on, and the last two positions are titled to-evaluate count and average.
		Column[] cols = new Column[approveList.size() + 4];
		for (int i = 0; i < cols.length; i++) {
			if (i == 0) {
				cols[0] = new Column();
				cols[0].setTitleKey("sysTaskAnalyze.chart.serial");
			} else if (i == 1) {
				cols[1] = new Column();
				cols[1].setTitleKey("sysTaskAnalyze.chart.orgName");
			} else if (i == 2) {
				cols[2] = new Column();
				cols[2].setTitleKey("sysTaskAnalyze.chart.allCount");
				cols[2].setType("Integer");
			} else if (i == cols.length - 2) {
				cols[cols.length - 2] = new Column();
				cols[cols.length - 2].setTitleKey("sysTaskAnalyze.chart.toEvalCount");
				cols[cols.length - 2].setType("Integer");
			} else if (i == cols.length - 1) {
				cols[cols.length - 1] = new Column();
				cols[cols.length - 1].setTitleKey("sysTaskAnalyze.analyze.type.degree.average");
				cols[cols.length - 1].setType("Double");
			} else {
				for(int m=0;m<approveList.size();m++){
					SysTaskApprove sysTaskApprove = (SysTaskApprove)approveList.get(m);
					cols[m+3] = new Column();
					cols[m+3].setTitle(sysTaskApprove.getFdApprove());
					cols[m+3].setType("Integer");
				}
			}
		}

		List rowsList = new ArrayList();
		// With no orgs, a single all-null row still goes into the sheet body.
		if (dataList.size() == 0) {
			Object[] row = new Object[approveList.size() + 4];
			for (int i = 0; i < row.length; i++) {
				row[i] = null;
			}
			rowsList.add(row);
		} else {
			for (int i = 0; i < dataList.size(); i++) {
				Object[] row = new Object[approveList.size() + 4];
				Map<String, ?> item = dataList.get(i);
				// The serial number is 1-based. Every cell is stored as a String, even where its
				// column declares Integer or Double.
				row[0] = (new Integer(i + 1)).toString();
				row[1] = item.get("orgName").toString();
				row[2] = item.get("allCount").toString();
				for(int n=0;n<approveList.size();n++){
					SysTaskApprove sysTaskApprove = (SysTaskApprove)approveList.get(n);
					row[n+3] = item.get(sysTaskApprove.getFdId()).toString();
				}

				row[row.length - 2] = item.get("toEvalCount").toString();
				row[row.length  - 1] = item.get("averageScore").toString();

				rowsList.add(row);
			}
		}

		WorkBook workbook = new WorkBook();
		// The locale and the "sys-task" bundle are set on the workbook, which resolves the title
		// keys given to the columns.
		Locale chinaLocale = new Locale("zh", "ZH");
		workbook.setLocale(chinaLocale);
		workbook.setBundle("sys-task");
		// The file name and the sheet title both come from the docSubject parameter.
		workbook.setFilename(parameters.get("docSubject").toString());

		Sheet sheet = new Sheet();
		sheet.setTitle(parameters.get("docSubject").toString());

		// Columns are added before any rows, in index order, so each row's array positions line up
		// with the column titles.
		for (int i = 0; i < cols.length; i++) {
			sheet.addColumn(cols[i]);
		}

		for (int i = 0; i < rowsList.size(); i++) {
			Object[] obj = (Object[]) rowsList.get(i);
			sheet.addContent(obj);
		}

		workbook.addSheet(sheet);
		return workbook;
	}

}
