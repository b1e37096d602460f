/*
 * Counts the tasks of each bound organization or person by task category, for a stacked bar chart
 * and an Excel export. getQueryChartData runs the task query built by the inherited findTaskByDept
 * or findTaskByPerson for each bound id. It then issues one count query per available category and
 * one for tasks with no category, storing the counts in a map keyed by category id and "unknown".
 * buildStatChartResult and executeExportExcel read those maps through a fresh call to
 * getSystaskCategoryList, so their key lookups depend on that list holding the same categories as
 * during the query. The queries here run on the Hibernate session of the injected baseDao.
 */
package com.selnotix.kmss.sys.task.service.analyze.executor;

import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.sys.task.model.SysTaskCategory;
import com.selnotix.kmss.sys.task.service.analyze.SysTaskAnalyzeExecutor;
import com.selnotix.kmss.sys.task.util.AnalyzeExecutorUtil;
import com.selnotix.kmss.sys.task.util.StatAxis;
import com.selnotix.kmss.sys.task.util.StatHqlInfo;
import com.selnotix.kmss.sys.task.util.StatResult;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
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
 * 按日程分类维度统计 执行器
 */
public class SysTaskTypeAnalyzeExecutor extends BaseSysTaskAnalyzeExecutor implements SysTaskAnalyzeExecutor {
	
	/**
	 * Left null until setBaseDao runs; every query method in this class dereferences it directly.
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

		// Key "0" stands for uncategorised tasks, and keys 1..n follow the category list order;
		// two categories give "0", 1 and 2. The values are the category entities themselves, not
		// their ids.
		List approveList = getSystaskCategoryList();
		
		JSONObject json = new JSONObject();
		
		//未分类标签
		json.put("0", "unKnown");
		for (int i = 0; i < approveList.size(); i++) {
			//具体分类标签
			json.put(i+1, approveList.get(i));
		}
		
		return json;
	}
	
	/**
	 * 获取日常分类
	 * @return
	 */
	public List getSystaskCategoryList() {
		StringBuffer sb = new StringBuffer();
		// Only categories with fdIsAvailable = 1 are returned, and with no ORDER BY the database
		// decides their order. Chart series and Excel columns follow that order.
		sb.append("select sysTaskCategory from com.selnotix.kmss.sys.task.model.SysTaskCategory sysTaskCategory where sysTaskCategory.fdIsAvailable = 1");
		
		Query q = baseDao.getHibernateSession().createQuery(sb.toString());
		return q.list();
	}
	
	/**
	 * 查询数据，并放入map容器中，每个map是一个人员或部门的信息
	 */
	@SuppressWarnings("unchecked")
	protected List<Map<String, ?>> getQueryChartData(Map<String, Object> parameters) throws Exception{
		// 定义结果集合
		List<Map<String, ?>> dataList = new ArrayList<Map<String, ?>>();		
		// 构造查询条件参数
		List<String> orgIds = AnalyzeExecutorUtil.formatCondtionParameter(parameters.get("fdBoundIds"));
		// Names are matched to ids by index, so this list must have at least as many entries as
		// orgIds.
		List<String> orgNames = AnalyzeExecutorUtil.formatCondtionParameter(parameters.get("fdBoundNames"));
		// 查询数据
		for(int i=0;i< orgIds.size();i++){
			Map<String, Object> tmpMap = new HashMap<String,Object>();
			String orgId = orgIds.get(i);
			String orgName = orgNames.get(i);
			tmpMap.put("orgId", orgId);
			tmpMap.put("orgName", orgName);			
			// 按部门查询 
			StatHqlInfo aHqlInfo = findTaskByDept(orgId, parameters, false, false, "");
			//analyzeObjType=2，按人员查询 
			if("2".equals((String)parameters.get("fdAnalyzeObjType"))){
				// An analyze-object type of "2" replaces the department query with a per-person
				// query for the same id.
				aHqlInfo = findTaskByPerson(orgId, parameters, false, false, "");}
			// Each named parameter collected in StatHqlInfo is bound before the query runs.
			Query aq = baseDao.getHibernateSession().createQuery(aHqlInfo.getHqlBlock());
			for(HQLParameter tmpParam : aHqlInfo.getParameterList()){
				aq.setParameter(tmpParam.getName(), tmpParam.getValue());}
			List aresult = aq.list();
			
			// The category list is fetched again for every org, so each map gets keys for the
			// categories available at that moment.
			List categoryList = getSystaskCategoryList();//查询个人日程分类
			// With no matched tasks the count queries are skipped and every category plus
			// "unknown" is set to 0. Each map then has the same keys as in the other branch, which
			// matters because later code calls toString on every lookup.
			if(aresult.size() > 0 ){
				
				for(int m=0; m < categoryList.size(); m++){
					SysTaskCategory systaskCategory = (SysTaskCategory)categoryList.get(m);
					// One count query per category, plus one for uncategorised tasks, so n
					// categories cost n+1 queries per org.
					int count = getCountByCateId(aresult,systaskCategory.getFdId());//查询根据每个条件的数量
					tmpMap.put(systaskCategory.getFdId(), count);
				}
				int unknowncount = getUnKnownCount(aresult);
				tmpMap.put("unknown", unknowncount);
				
			} else{
				
				for(int j=0; j < categoryList.size(); j++){
					SysTaskCategory systaskCategory = (SysTaskCategory)categoryList.get(j);
					tmpMap.put(systaskCategory.getFdId(), 0);//没有任务的数量
				}
				tmpMap.put("unknown", 0);//未分类的数量
			}
			dataList.add(tmpMap);
		}
 		return dataList;
	}
	
	/**
	 * 根据分类id查询任务数
	 * @param mainlist 筛选查询在时间范围内的任务
	 * @param cateId 分类id
	 * @return
	 */
	public int getCountByCateId(List mainlist,String cateId){
		// Counts the matched tasks (ids in mainlist, via buildLogicIN) whose category id equals
		// cateId. The single count row comes back as a Long and is narrowed to int, and 0 is
		// returned if no row comes back.
		StringBuffer sb = new StringBuffer();
		sb.append("select count(sysTaskMain.fdId) from com.selnotix.kmss.sys.task.model.SysTaskMain sysTaskMain where "
				+ "sysTaskMain.sysTaskCategory.fdId = '"+cateId+"' and "
				+HQLUtil.buildLogicIN("sysTaskMain.fdId",mainlist));
		
		Query q = baseDao.getHibernateSession().createQuery(sb.toString());
		List l = q.list();
		if(l.size() > 0){
			Long count = (Long)l.get(0);
			return count.intValue();
		}
		return 0;
	}
	
	/**
	 * 查询未分类的任务数
	 * @param mainlist
	 * @return
	 */
	public int getUnKnownCount(List mainlist){
		
		// Same count as getCountByCateId, but for tasks with a null category. Tasks in a category
		// that is not available fall into neither this count nor any per-category count.
		StringBuffer sb = new StringBuffer();
		sb.append("select count(sysTaskMain.fdId) from com.selnotix.kmss.sys.task.model.SysTaskMain sysTaskMain where "
				+ "sysTaskMain.sysTaskCategory is null and "
				+HQLUtil.buildLogicIN("sysTaskMain.fdId",mainlist));
		
		Query q = baseDao.getHibernateSession().createQuery(sb.toString());
		List l = q.list();
		if(l.size() > 0){
			Long count = (Long)l.get(0);
			return count.intValue();
		}
		return 0;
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
		// docSubject must be present, since toString is called on it without a null check.
		title.put("text", parameters.get("docSubject").toString());
		result.setTitle(title);
		
		// 构造Y轴数据
		List<StatAxis> y = new ArrayList<StatAxis>();
		// A single value axis, which every series below references as index 0.
		y.add(new StatAxis(ResourceUtil.getString("sysTaskAnalyze.chart.type", "sys-task")
				+ ResourceUtil.getString("sysTaskAnalyze.chart.allCount.unit", "sys-task"), "value", null));
		result.setyAxis(y);
		List cateList = getSystaskCategoryList();
		// 构造X数据，并拼接每个子项的明细数据
		String xDataString = "";//部门名称
		
		// 分类数据构成,并记录各项明细数据，X轴数据拼接，未分类的项放在分类项的最前面
		Map<String,Object> evalData = new HashMap<String,Object>();
		// Commas inside org names become full-width commas, so the comma-joined label string
		// splits into exactly one label per org; "Sales,East" becomes "Sales，East".
		for (Map<String, ?> item : qureyData) {
			// 拼接X轴的部门名称
			xDataString += item.get("orgName").toString().replaceAll(",", "，") + ",";		
		}

		// Each category's entry lists one count per org in qureyData order, each followed by a
		// comma; counts 3 and 0 give "3,0,".
		for(int j=0 ; j < cateList.size() ; j++){
			SysTaskCategory sysTaskCategory = (SysTaskCategory)cateList.get(j);
			String sumString = "";
			for(Map<String, ?> item : qureyData){
				// 拼接各分类
				sumString += item.get(sysTaskCategory.getFdId()).toString() + ",";
			}
			evalData.put(sysTaskCategory.getFdId(), sumString);
		}
		
		String unKnownString = "";
		for(Map<String, ?> item : qureyData){
			// 拼接未分类的项
			unKnownString += item.get("unknown").toString() + ",";
		}
		evalData.put("unknown", unKnownString);
		
		List<StatAxis> x = new ArrayList<StatAxis>();
		// This drops the trailing comma when there is at least one org. With no orgs,
		// the axis data stays empty.
		x.add(new StatAxis(null, "category", xDataString.length() == 0 ? "" : xDataString.substring(0, xDataString.length() - 1)));
		result.setxAxis(x);

		// 构造分类数据
		List<Map<String,Object>> seriesData = new ArrayList<Map<String,Object>>();
		// The uncategorised series is added first, then one series per category in list order. All
		// share one stack name, so each org's bars stack into a single column.
		Map<String,Object> unKnownMap = new HashMap<String,Object>();
		unKnownMap.put("name", ResourceUtil.getString("sysTaskAnalyze.chart.type.unknown", "sys-task"));
		unKnownMap.put("type", "bar");
		unKnownMap.put("yAxisIndex", "0");
		unKnownMap.put("stack", ResourceUtil.getString("sysTaskAnalyze.analyze.type.type", "sys-task"));
		unKnownMap.put("data", evalData.get("unknown"));
		seriesData.add(unKnownMap);
		
		for(int j=0 ; j < cateList.size() ; j++){
			SysTaskCategory sysTaskCategory = (SysTaskCategory)cateList.get(j);
			Map<String,Object> sumMap = new HashMap<String,Object>();
			sumMap.put("name", sysTaskCategory.getFdName());
			sumMap.put("type", "bar");
			sumMap.put("yAxisIndex", "0");
			sumMap.put("stack", ResourceUtil.getString("sysTaskAnalyze.analyze.type.type", "sys-task"));
			sumMap.put("data", evalData.get(sysTaskCategory.getFdId()));
			seriesData.add(sumMap);
		}	
		
		result.setSeriesData(seriesData);
		
		return result;
	}

	@SuppressWarnings("unchecked")
	@Override
	public WorkBook executeExportExcel(Map<String, Object> parameters)	throws Exception {
		// Columns are the serial number, the org name, the uncategorised count, then one column
		// per category from index 3.
		List cateList = getSystaskCategoryList();
		List<Map<String, ?>> dataList = getQueryChartData(parameters);		
		// 构造Excel Column
		Column[] cols = new Column[cateList.size() + 3];
		// The else branch fills every category column at once and runs again for each index from 3
		// up, leaving the same columns each time.
		for(int i = 0; i < cols.length; i++) {
			if(i == 0) {
				cols[0] = new Column();
				cols[0].setTitleKey("sysTaskAnalyze.chart.serial");
			} 
			else if(i == 1) {
				cols[1] = new Column();
				cols[1].setTitleKey("sysTaskAnalyze.chart.orgName");
			}
			else if(i == 2) {
				cols[2] = new Column();
				cols[2].setTitleKey("sysTaskAnalyze.chart.type.unknown");
				cols[2].setType("Integer");
			}
			else {
				for(int m=0; m < cateList.size(); m++){
					SysTaskCategory sysTaskCategory = (SysTaskCategory)cateList.get(m);
					cols[m+3] = new Column();
					// Category columns use a literal title, while the first three use bundle keys.
					cols[m+3].setTitle(sysTaskCategory.getFdName());
					cols[m+3].setType("Integer");
				}		
			}
		}
		// 构造Excel Rows
		List rowsList = new ArrayList();
		// With no orgs, one row of nulls is added so the sheet still has a body row.
		if(dataList.size() == 0) {
			Object row[] = new Object[cateList.size() + 3];
			for(int i = 0; i < row.length; i++) {
				row[i] = null;
			}
			rowsList.add(row);
		}
		else {
			for(int i = 0; i < dataList.size(); i++) {
				Object row[] = new Object[cateList.size() + 3];
				Map<String, ?> item = dataList.get(i);
				// All cells are written as strings, with the serial starting at 1.
				row[0] = new Integer(i+1).toString();
				row[1] = item.get("orgName").toString();
				row[2] = item.get("unknown").toString();
				for(int n=0; n < cateList.size(); n++){
					SysTaskCategory sysTaskCategory = (SysTaskCategory)cateList.get(n);
					row[n+3] = item.get(sysTaskCategory.getFdId()).toString();
				}
				rowsList.add(row);
			}
		}
		// 构造工作簿
		WorkBook workbook = new WorkBook();
		// The bundle "sys-task" is set on the workbook, and the file name and sheet title both
		// come from docSubject.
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
