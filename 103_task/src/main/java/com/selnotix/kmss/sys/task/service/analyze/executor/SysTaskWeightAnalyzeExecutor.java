/*
 * Counts the tasks of each bound organization or person by completion state: the total, complete,
 * uncomplete and overdue counts, plus a completion percentage. getQueryChartData selects each
 * matching task's id, status and past-due flag, then tallies them in Java into a map per org.
 * buildStatChartResult joins those maps into comma-separated strings for four bar series on the
 * first axis and a rate line on the second. executeExportExcel writes the same values into a
 * seven-column sheet. Each bound id costs one query.
 */
package com.selnotix.kmss.sys.task.service.analyze.executor;

import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.task.service.analyze.SysTaskAnalyzeExecutor;
import com.selnotix.kmss.sys.task.util.AnalyzeExecutorUtil;
import com.selnotix.kmss.sys.task.util.StatAxis;
import com.selnotix.kmss.sys.task.util.StatHqlInfo;
import com.selnotix.kmss.sys.task.util.StatResult;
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

import org.hibernate.Query;

/**
 * 按日程优先级维度统计 执行器
 */
public class SysTaskWeightAnalyzeExecutor extends BaseSysTaskAnalyzeExecutor implements SysTaskAnalyzeExecutor {
	
	/**
	 * Left null until setBaseDao runs; getQueryChartData dereferences it directly.
	 */
	private IBaseDao baseDao;
	
	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}

	@Override
	public StatResult executeStatChart(Map<String, Object> parameters) throws Exception {
		// 查询数据得到结果集
		return buildStatChartResult(getQueryChartData(parameters), parameters);
	}

	@Override
	public JSON executeStatList(Map<String, Object> parameters) throws Exception {
		return buildStatListResult(parameters);
	}

	@Override
	public JSON executeStatStatusTypeList(Map<String, Object> parameters)	throws Exception {
		
		JSONObject json = new JSONObject();
		
		// A fixed legend of four keys that ignores the parameters.
		json.put("0", "all");
		json.put("1", "complete");
		json.put("2", "unComplete");
		json.put("3", "overdure");
		return json;
	}
	
	/**
	 * 查询数据，并放入map容器中，每个map是一个人员或部门的各项数值
	 */
	@SuppressWarnings("unchecked")
	protected List<Map<String, ?>> getQueryChartData(Map<String, Object> parameters) throws Exception{
		// 定义结果集合
		List<Map<String, ?>> dataList = new ArrayList<Map<String, ?>>();		
		// 构造查询条件参数
		List<String> orgIds = AnalyzeExecutorUtil.formatCondtionParameter(parameters.get("fdBoundIds"));
		// Names are matched to ids by index, so this list needs at least as many entries as
		// orgIds.
		List<String> orgNames = AnalyzeExecutorUtil.formatCondtionParameter(parameters.get("fdBoundNames"));
				
		for(int i=0;i< orgIds.size();i++){
		//查询数据
			Map<String, Object> tmpMap = new HashMap<String,Object>();
			String orgId = orgIds.get(i);
			String orgName = orgNames.get(i);
			tmpMap.put("orgId", orgId);
			tmpMap.put("orgName", orgName);
			
		// 按部门查询
			String selectString = "sysTaskMain.fdId,sysTaskMain.fdStatus,sysTaskMain.fdPastDue";
			StatHqlInfo aHqlInfo = findTaskByDept(orgId, parameters, false, false, selectString);
		//analyzeObjType=2，按人员查询
			if("2".equals((String)parameters.get("fdAnalyzeObjType"))){
				// An analyze-object type of "2" swaps in the per-person query with the same select
				// list.
				aHqlInfo = findTaskByPerson(orgId, parameters, false, false, selectString);
			}
			Query aq = baseDao.getHibernateSession().createQuery(aHqlInfo.getHqlBlock());
			for(HQLParameter tmpParam : aHqlInfo.getParameterList()){
				aq.setParameter(tmpParam.getName(), tmpParam.getValue());
			}
		    List l = aq.list();
			if(l.size() > 0 ){
				int allCount = l.size();//全部数量
				tmpMap.put("allCount", allCount);	
				// 构造各分类项明细数据
				int completeCount = 0;//已完成的数量
				int unCompleteCount = 0;//未完成的数量					
				int overdureCount = 0;//超期任务的数量						
				// Statuses "3" and "6" count as complete, and "1", "2", "4" and "5" as uncomplete.
				// Any other status is counted only in allCount, so complete plus uncomplete can be
				// less than the total.
				for(int x=0;x<allCount;x++){		
				Object[] aresult = (Object[]) l.get(x);
					
					if("1".equals(aresult[1])){
						unCompleteCount ++;
					}
					else if("2".equals(aresult[1])){
						unCompleteCount ++;
					}
					else if("3".equals(aresult[1])){
						completeCount ++;
					}
					else if("4".equals(aresult[1])){
						unCompleteCount ++;
					}
					else if("5".equals(aresult[1])){
						unCompleteCount ++;
					}
					else if("6".equals(aresult[1])){
						completeCount ++;
					}
									
					// A task counts as overdue only when its past-due flag is "1" and its status
					// is complete; a past-due task with status "1" is not counted here.
					if("1".equals(aresult[2])){//筛选超期
						if("3".equals(aresult[1])||"6".equals(aresult[1])){//则筛选完成/一定时间内完成 
							overdureCount ++;	
						}
					}
				}		
					tmpMap.put("completeCount", completeCount);
					tmpMap.put("unCompleteCount", unCompleteCount);
					tmpMap.put("overdureCount", overdureCount);//超期
					// Rate = complete / all * 100, rounded with the pattern "#.##"; 2 of 3 gives
					// 66.666… and then 66.67. allCount is at least 1 in this branch, so the
					// division is never by zero.
					if(completeCount > 0){
						Object timeDate = (double)completeCount * 1.0 /(double) allCount * 1.0 * 100.0;//计算整体完成率;	
						tmpMap.put("completeRate", NumberUtil.roundDecimal(timeDate, "#.##"));
					}else{
						tmpMap.put("completeRate",0);
					}
				} else{
					// With no tasks every key is still set to 0, so the later toString lookups
					// find all five keys.
					tmpMap.put("allCount",0);
					tmpMap.put("completeCount", 0);
					tmpMap.put("unCompleteCount", 0);
					tmpMap.put("overdureCount", 0);
					tmpMap.put("completeRate",0);
				}

			dataList.add(tmpMap);
		}
 		return dataList;
	}
	
	/**
	 * 根据查询结果集封装成统计项结果类型
	 */
	@SuppressWarnings("rawtypes")
	protected StatResult buildStatChartResult(List<Map<String, ?>> qureyData,Map<String, Object> parameters) {	
		// 拼结果
		StatResult result = new StatResult();
		// 构造图表标题对象
		Map<String,Object> title = new HashMap<String,Object>();
		title.put("text", parameters.get("docSubject").toString());
		result.setTitle(title);
		
		// 构造Y轴数据
		List<StatAxis> y = new ArrayList<StatAxis>();
		// Two value axes: index 0 holds the counts and index 1 the completion rate. Each series
		// picks one through yAxisIndex.
		y.add(new StatAxis(ResourceUtil.getString("sysTaskAnalyze.chart.count", "sys-task")
				+ ResourceUtil.getString("sysTaskAnalyze.chart.allCount.unit", "sys-task"), "value", null));
		y.add(new StatAxis(ResourceUtil.getString("sysTaskAnalyze.chart.completeRate", "sys-task"), "value", null));
		result.setyAxis(y);

		// 构造X数据，并拼接每个子项的明细数据
		String xDataString = "";//部门名称
		String totalString = "";//部门的总的任务数
		String completeString = "";//完成数
		String unCompleteString = "";//未完成数
		String overdureString = "";//超期数
		String sumString = "";//百分比数
		// All five strings gain one value per org, in the same order, each with a trailing comma
		// that is cut off below.
		for (Map<String, ?> item : qureyData) {
			// 拼接X轴的部门名称
			xDataString += item.get("orgName").toString().replaceAll(",", "，") + ",";			
			// 拼接各项
			totalString += item.get("allCount").toString() + ",";
			completeString += item.get("completeCount").toString() + ",";
			unCompleteString += item.get("unCompleteCount").toString() + ",";
			overdureString += item.get("overdureCount").toString() + ",";
			sumString += item.get("completeRate").toString() + ",";
		}

		List<StatAxis> x = new ArrayList<StatAxis>();
		// This drops the trailing comma and leaves an empty string empty.
		x.add(new StatAxis(null, "category", StringUtil.isNull(xDataString) ? "" : xDataString.substring(0, xDataString.length() - 1)));
		result.setxAxis(x);

		// 构造各项数据
		List<Map<String,Object>> seriesData = new ArrayList<Map<String,Object>>();
		
		Map<String,Object> totalMap = new HashMap<String,Object>();
		totalMap.put("name", ResourceUtil.getString("sysTaskAnalyze.chart.allCount", "sys-task"));
		totalMap.put("type", "bar");
		totalMap.put("yAxisIndex", "0");
		// The trailing comma is removed; with no orgs the string stays empty instead of being cut.
		totalMap.put("data", StringUtil.isNull(totalString) ? "": totalString.substring(0, totalString.length() - 1));
		seriesData.add(totalMap);
		
		Map<String,Object> completeMap = new HashMap<String,Object>();
		completeMap.put("name", ResourceUtil.getString("sysTaskAnalyze.chart.completeCount", "sys-task"));
		completeMap.put("type", "bar");
		completeMap.put("yAxisIndex", "0");
		completeMap.put("data", StringUtil.isNull(completeString) ? "": completeString.substring(0, completeString.length() - 1));
		seriesData.add(completeMap);
		
		Map<String,Object> unCompleteMap = new HashMap<String,Object>();
		unCompleteMap.put("name", ResourceUtil.getString("sysTaskAnalyze.chart.unCompleteCount", "sys-task"));
		unCompleteMap.put("type", "bar");
		unCompleteMap.put("yAxisIndex", "0");
		unCompleteMap.put("data", StringUtil.isNull(unCompleteString) ? "": unCompleteString.substring(0, unCompleteString.length() - 1));
		seriesData.add(unCompleteMap);
		
		Map<String,Object> overduerMap = new HashMap<String,Object>();
		overduerMap.put("name", ResourceUtil.getString("sysTaskAnalyze.chart.overdureCount", "sys-task"));
		overduerMap.put("type", "bar");
		overduerMap.put("yAxisIndex", "0");
		overduerMap.put("data", StringUtil.isNull(overdureString) ? "": overdureString.substring(0, overdureString.length() - 1));
		seriesData.add(overduerMap);
		
		// The rate is drawn as a line on the second axis, so percentages are not scaled against
		// the counts.
		Map<String,Object> sumMap = new HashMap<String,Object>();
		sumMap.put("name", ResourceUtil.getString("sysTaskAnalyze.chart.completeRate", "sys-task"));
		sumMap.put("type", "line");
		sumMap.put("yAxisIndex", "1");
		sumMap.put("data", StringUtil.isNull(sumString) ? "": sumString.substring(0, sumString.length() - 1));
		seriesData.add(sumMap);
		
		result.setSeriesData(seriesData);

		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public WorkBook executeExportExcel(Map<String, Object> parameters)	throws Exception {
		List<Map<String, ?>> dataList = getQueryChartData(parameters);		
		// 构造Excel Column
		Column[] cols = new Column[7];
		for(int i = 0; i < cols.length; i++) {
			cols[i] = new Column();
		}
		cols[0].setTitleKey("sysTaskAnalyze.chart.serial");
		cols[1].setTitleKey("sysTaskAnalyze.chart.orgName");
		cols[2].setTitleKey("sysTaskAnalyze.chart.allCount");
		cols[2].setType("Integer");
		cols[3].setTitleKey("sysTaskAnalyze.chart.completeCount");
		cols[3].setType("Integer");
		cols[4].setTitleKey("sysTaskAnalyze.chart.unCompleteCount");
		cols[4].setType("Integer");
		cols[5].setTitleKey("sysTaskAnalyze.chart.overdureCount");
		cols[5].setType("Integer");
		cols[6].setTitleKey("sysTaskAnalyze.chart.completeRate");
		cols[6].setType("Double");
		
		// 构造Excel Rows
		List rowsList = new ArrayList();

		if(dataList.size() != 0) {
			for(int i = 0; i < dataList.size(); i++) {
				Object row[] = new Object[7];
				Map<String, ?> item = dataList.get(i);
				// Every cell is stored as a string, with the serial starting at 1.
				row[0] = new Integer(i+1).toString();
				row[1] = item.get("orgName").toString();
				row[2] = item.get("allCount").toString();
				row[3] = item.get("completeCount").toString();
				row[4] = item.get("unCompleteCount").toString();
				row[5] = item.get("overdureCount").toString();
				row[6] = item.get("completeRate").toString();
				rowsList.add(row);
			}
		}else{
			// Elements of a new Object[] are already null, so this placeholder row is empty in all
			// seven cells.
			Object row[] = new Object[7];
			row[0] = null;
			row[1] = null;
			row[2] = null;
			row[3] = null;
			rowsList.add(row);
		}
		
		// 构造工作簿
		WorkBook workbook = new WorkBook();
		// The bundle "sys-task" is set on the workbook, and docSubject must be present for the
		// file name and sheet title.
		Locale chinaLocale = new Locale("zh", "ZH");
		workbook.setLocale(chinaLocale);
		workbook.setBundle("sys-task");
		workbook.setFilename(parameters.get("docSubject").toString());
			
		// 定义工作表
		Sheet sheet = new Sheet();
		sheet.setTitle(parameters.get("docSubject").toString());
		
		// 装载Excel Column
		for(int i = 0; i < cols.length; i++){
			sheet.addColumn(cols[i]);
		}
		// 装载Excel Rows
		for(int i = 0; i < rowsList.size(); i++){
			Object[] obj = (Object[])rowsList.get(i);
			sheet.addContent(obj);
		}
		workbook.addSheet(sheet);		
		
		return workbook;
	}
	
}
