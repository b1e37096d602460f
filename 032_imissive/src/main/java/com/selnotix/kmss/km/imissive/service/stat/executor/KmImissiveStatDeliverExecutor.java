/*
 * Builds a stacked bar chart of received documents per unit, split by document status. For each
 * selected unit, getQueryChartData runs the HQL from findImissiveByType to get distinct
 * detail-record ids. That HQL filters by unit, main or assist type, delivery type and creation
 * date. getCountByStatus then counts those ids once per status code taken from
 * getKmImissiveStatusList. buildStatChartResult turns the per-unit maps into one x-axis category
 * per unit and one series per status, and setBaseDao must have been called before any query runs.
 */
package com.selnotix.kmss.km.imissive.service.stat.executor;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.km.imissive.service.stat.KmImissiveStatExecutor;
import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.sys.task.util.StatAxis;
import com.selnotix.kmss.sys.lbpmmonitor.util.StatHqlInfo;
import com.selnotix.kmss.sys.task.util.StatResult;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.query.Query;

/**
 * 统计分析实现类
 */
public class KmImissiveStatDeliverExecutor extends BaseKmImissiveStatExecutor implements KmImissiveStatExecutor{
	
	private IBaseDao baseDao;
	
	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}
	@Override
	public StatResult executeStatChart(Map<String, Object> parameters) throws Exception {
		return buildStatChartResult(getQueryChartData(parameters), parameters);
	}
	
	/**
	 * 公文状态列表
	 *  
	 */
	public List getKmImissiveStatusList() {
		// Each entry is "localized label:code" with codes 0 to 4; callers split on ":" and use
		// part [0] as the series name and part [1] as both the map key and the fdStatus value
		// queried.
		String[] statusArr = new String[] {ResourceUtil.getString("status.noOpen", "km-imissive", new RequestContext().getLocale())+":0",ResourceUtil.getString("status.waitSign", "km-imissive", new RequestContext().getLocale())+":1",
				ResourceUtil.getString("status.signed", "km-imissive", new RequestContext().getLocale())+":2", ResourceUtil.getString("status.return", "km-imissive", new RequestContext().getLocale())+":3",ResourceUtil.getString("status.returnDoc", "km-imissive", new RequestContext().getLocale())+":4"};
		return Arrays.asList(statusArr);
	}
	/**
	 * 根据部门Id获取部门下接收的公文
	 * @param orgId
	 * @param parameters
	 * @param getcount
	 * @param selectString
	 * @return
	 */
	public StatHqlInfo findImissiveByType(String orgId,Map<String, Object> parameters,Boolean getcount, String selectString) throws Exception{
		StatHqlInfo hqlInfo = new StatHqlInfo();
		StringBuffer sb = new StringBuffer();
		String tableName = "kmImissiveRegDetailList";
		String modelName = "com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList";
		// getQueryChartData passes false, so it gets the list of distinct ids that
		// getCountByStatus later feeds into its IN clause rather than a single count.
		if(getcount==true) {
			sb.append("select count( distinct " +tableName+".fdId)");
		}else {
			sb.append("select distinct " +tableName+".fdId");
		}
		sb.append(" from "+modelName+" "+tableName);
		sb.append(" where ");
		Date startDate = (Date)parameters.get("fdStartDate");
		Date endDate = (Date)parameters.get("fdEndDate");
		// getOrgDeptHqlInfo never returns an empty block, so the where clause always has a first
		// condition and every later block can start with " and "; a null or empty orgId yields
		// "1=2", which matches no rows.
		StatHqlInfo tmpHqlInfo = getOrgDeptHqlInfo(orgId);
		if (StringUtil.isNotNull(tmpHqlInfo.getHqlBlock())) {
			sb.append(tmpHqlInfo.getHqlBlock());
			hqlInfo.setParameter(tmpHqlInfo.getParameterList());
		}
		//主办读即办
		String fdMainType = (String)parameters.get("fdMainType");
		if(StringUtil.isNotNull(fdMainType)) {
			// Type "1" also accepts records whose reg type is null, while any other non-empty
			// value must match exactly; both branches bind the raw fdMainType string to
			// :fdRegType.
			if("1".equals(fdMainType)) {
				//1.主办|只读单位,即办
				sb.append(" and (kmImissiveRegDetailList.fdReg.fdRegType=:fdRegType or kmImissiveRegDetailList.fdReg.fdRegType is null)  ");
			} else {
				//2.协办
				sb.append(" and kmImissiveRegDetailList.fdReg.fdRegType=:fdRegType");
			}
			hqlInfo.setParameter("fdRegType", fdMainType);
		}
		String fdDeliverType = (String)parameters.get("fdDeliverType");
		if(StringUtil.isNotNull(fdDeliverType)) {
			//一封公文可能有多种传递方式，查询时，某一种传递方式数量存在交集
			//例如：升级、传阅
			String[] deliverTypeArr = fdDeliverType.split(";");
			sb.append(" and kmImissiveRegDetailList.fdReg.fdDeliverType in (:fdDeliverType)");
			hqlInfo.setParameter("fdDeliverType", new ArrayList<String>(Arrays.asList(deliverTypeArr)));
		}
		//时间范围
		tmpHqlInfo = getTimeScopeHqlInfo(startDate,endDate,tableName);
		// The block is empty only when both dates are null, and then no time condition is added.
		if (StringUtil.isNotNull(tmpHqlInfo.getHqlBlock())) {
			sb.append(" and "+tmpHqlInfo.getHqlBlock()+" ");
			hqlInfo.setParameter(tmpHqlInfo.getParameterList());
		}
		hqlInfo.setHqlBlock(sb.toString());
		return hqlInfo;
	}
	
	
	/**
	 * 所有部门的信息
	 * 
	 * @param orgId
	 * @return
	 * @throws Exception
	 */
	public StatHqlInfo getOrgDeptHqlInfo(String orgId) throws Exception {
		StatHqlInfo hql = new StatHqlInfo();
		StringBuffer sb = new StringBuffer();
		if (StringUtil.isNotNull(orgId)) {
			sb.append(" ( kmImissiveRegDetailList.fdUnit.fdId =:fdUnitId )");
			hql.setParameter("fdUnitId", orgId);
		} else {
			sb.append(" 1=2 ");
		}
		hql.setHqlBlock(sb.toString());
		return hql;
	}

	public StatHqlInfo getTimeScopeHqlInfo(Date startDate, Date endDate,String tableName) {
		StatHqlInfo hql = new StatHqlInfo();
		String otherWhereBlock = "";
		Calendar endCalendar = Calendar.getInstance();
		Calendar startCalendar = Calendar.getInstance();
		// Both calendars start at the current time, but each is only read when its matching date
		// is non-null.
		if (startDate != null) {
			startCalendar.setTime(ImissiveUtil.clearTime(startDate));
		}
		if (endDate != null) {
			// The end bound is moved forward one calendar day and then compared with a strict "<".
			endCalendar.setTime(ImissiveUtil.fillTime(endDate));
			endCalendar.add(Calendar.DATE, 1);
		}
		String createTimeWhereBlock = "";
		if (startDate != null) {
			createTimeWhereBlock = tableName+".docCreateTime >= :startDate";
			hql.setParameter("startDate", startCalendar.getTime());
		}
		if (endDate != null) {
			createTimeWhereBlock = StringUtil.linkString(createTimeWhereBlock,
					" and ", tableName+".docCreateTime < :endDate ");
			hql.setParameter("endDate", endCalendar.getTime());
		}
		if (StringUtil.isNotNull(createTimeWhereBlock)) {
			otherWhereBlock =  " ( " + createTimeWhereBlock + " ) ";
		}
		hql.setHqlBlock(otherWhereBlock);
		return hql;
	}

	
	/**
	 * 获取统计图统计数据
	 * @param parameters
	 * @return
	 * @throws Exception 
	 */
	protected List<Map<String, ?>> getQueryChartData(Map<String, Object> parameters) throws Exception {
		List<Map<String, ?>> dataList = new ArrayList<Map<String, ?>>();
		List<String> orgIds = ImissiveUtil.formatCondtionParameter(parameters
				.get("fdBoundIds"));
		List<String> orgNames = ImissiveUtil.formatCondtionParameter(parameters
				.get("fdBoundNames"));
		
		// orgIds and orgNames are paired by index, so orgNames must have at least as many entries
		// as orgIds.
		for (int i = 0; i < orgIds.size(); i++) {
			Map<String, Object> tmpMap = new HashMap<String, Object>();
			String orgId = orgIds.get(i);
			String orgName = orgNames.get(i);
			tmpMap.put("orgId", orgId);
			tmpMap.put("orgName", orgName);
			String fdMainType = (String)parameters.get("fdMainType");
			//计算总数量
			StatHqlInfo aHqlInfo = findImissiveByType(orgId,parameters,false,"");
			Query aq = baseDao.getHibernateSession().createQuery(aHqlInfo.getHqlBlock());
			for (HQLParameter tmpParam : aHqlInfo.getParameterList()) {
				aq.setParameter(tmpParam.getName(), tmpParam.getValue());
			}
			List aresult = aq.list();
			
			//计算每个状态的数量
			List typeList = getKmImissiveStatusList();
			//判断是否有独立办理记录
			if(aresult.size()>0) {
				//循环公文状态设置默认数值
				for (int m = 0; m < typeList.size(); m++) {
					// For each status, the count is restricted to the ids just found and stored
					// under the bare code key, so a unit with ids gets keys "0" to "4".
					String status = (String) typeList.get(m);
					String[] statusArr = status.split(":");
					int count = getCountByStatus(aresult,statusArr[1],fdMainType);
					tmpMap.put(statusArr[1], count);	
				}
			} else {//如果没有统计数据，默认都是0
				//循环公文状态设置默认数值
				for (int j = 0; j < typeList.size(); j++) {
					// Here the keys are the whole "label:code" strings plus "unknown", so the code
					// keys stay absent and buildStatChartResult fills in 0 for them.
					String status = (String) typeList.get(j);
					tmpMap.put(status,0);	
				}
				//设置未阅 数量
				tmpMap.put("unknown",0);	
			}
			dataList.add(tmpMap);
		}
		return dataList;
		
		
	}
	
	/**
	 * 获取不同状态下的数量 
	 * @param mainlist
	 * @param status
	 * @param fdMainType
	 * @return
	 */
	public int getCountByStatus(List mainlist,String status,String fdMainType) {
		StringBuffer sb = new StringBuffer();
		String tableName = "kmImissiveRegDetailList";
		String modelName = "com.selnotix.kmss.km.imissive.model.KmImissiveRegDetailList";
		// Counts the rows among the given ids whose fdStatus equals the status code;
		// HQLUtil.buildLogicIN builds the id condition from mainlist.
		sb.append("select count("+tableName+".fdId)  from "+modelName+" "+tableName+" where "+tableName+".fdStatus = '"+status+"' and "+ HQLUtil.buildLogicIN(tableName+".fdId",mainlist));
		Query q = baseDao.getHibernateSession().createQuery(sb.toString());
		List l = q.list();
		// A count query normally returns one Long row; if no row comes back, the method returns 0.
		if (l.size() > 0) {
			Long count = (Long) l.get(0);
			return count.intValue();
		}
		return 0;
	}

	/**
	 * 组装统计图数据
	 * @param qureyData
	 * @param parameters
	 * @return
	 */
	protected StatResult buildStatChartResult(List<Map<String, ?>> qureyData, Map<String, Object> parameters) {
		StatResult result = new StatResult();
		Map<String, Object> title = new HashMap<String, Object>();
		// docSubject must be present in parameters, because toString is called on it directly.
		title.put("text",parameters.get("docSubject").toString());
		result.setTitle(title);
		List<StatAxis> y = new ArrayList<StatAxis>();
		y.add(new StatAxis(ResourceUtil.getString("kmImissiveStat.chart.count","km-imissive")+ResourceUtil.getString("kmImissiveStat.chart.allCount.unit","km-imissive"), "value",null));
		result.setyAxis(y);
		
		//分类
		List cateList = getKmImissiveStatusList();
		
		String xDataString = "";//x轴数据
		//下面是计算部门的公文
		for (Map<String, ?> item : qureyData) {
			// Two units named A and B give "A,B,", and the trailing comma is cut off when the x
			// axis is built.
			xDataString += item.get("orgName").toString()+",";
		}
		Map<String, Object> evalData = new HashMap<String, Object>();//每种分类的值集合
		for (int j = 0; j < cateList.size(); j++) {
			String status = (String) cateList.get(j);
			String[] statusArr = status.split(":");
			// The series strings keep their trailing comma, so counts 3 and 0 for two units give
			// "3,0,".
			String sumString = "";
			for (Map<String, ?> item : qureyData) {
				if(item.get(statusArr[1]) != null) {
					sumString += item.get(statusArr[1])+",";
				} else {
					sumString += "0,";
				}
			}
			evalData.put(statusArr[1],sumString);
		}
		
		List<StatAxis> x = new ArrayList<StatAxis>();
		// Math.max keeps substring from failing when there are no units, which yields an empty
		// category string.
		x.add(new StatAxis(null, "category", xDataString.substring(0, Math.max(0, xDataString.length()-1))));
		result.setxAxis(x);
		List<Map<String, Object>> seriesData = new ArrayList<Map<String, Object>>();
		for (int j = 0; j < cateList.size(); j++) {
			String status = (String) cateList.get(j);
			String[] statusArr = status.split(":");
			Map<String, Object> sumMap = new HashMap<String, Object>();
			sumMap.put("name", statusArr[0]);
			sumMap.put("type", "bar");
			sumMap.put("yAxisIndex", "0");
			// Every status series gets the same stack value, so the bars for one unit share a
			// single stack.
			sumMap.put("stack", ResourceUtil.getString("kmImissiveStat.chart.count","km-imissive")+ResourceUtil.getString("kmImissiveStat.chart.allCount.unit","km-imissive"));//stack: 堆积图---不叠加
			sumMap.put("data", evalData.get(statusArr[1]));
			seriesData.add(sumMap);
		}
		result.setSeriesData(seriesData);
		
		return result;
	}

	
}
