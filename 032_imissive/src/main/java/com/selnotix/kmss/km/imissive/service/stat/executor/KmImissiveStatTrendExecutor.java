/*
 * Builds a bar chart of document counts per unit across a range of periods. getPeriods resolves
 * the period ids between the start and end PeriodModel parameters. For each unit and each
 * resolvable period, getQueryChartData runs the count query for that period's bounds and records
 * allCount; for main type "1" it also runs the merge query. buildStatChartResult turns each unit
 * into one series whose values follow the period order, and buildStatListResult maps period names
 * to their start and end times. setBaseDao must have been called before querying.
 */
package com.selnotix.kmss.km.imissive.service.stat.executor;

import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.PeriodModel;
import com.selnotix.kmss.common.model.PeriodTypeModel;
import com.selnotix.kmss.km.imissive.service.stat.KmImissiveStatExecutor;
import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.sys.task.util.StatAxis;
import com.selnotix.kmss.sys.lbpmmonitor.util.StatHqlInfo;
import com.selnotix.kmss.sys.task.util.StatResult;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSON;
import net.sf.json.JSONObject;

import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 统计分析实现类
 */
public class KmImissiveStatTrendExecutor extends BaseKmImissiveStatExecutor implements KmImissiveStatExecutor{
	private static final Logger logger = LoggerFactory.getLogger(KmImissiveStatTrendExecutor.class);
	private IBaseDao baseDao;
	
	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}
	@Override
	public StatResult executeStatChart(Map<String, Object> parameters) throws Exception {
		return buildStatChartResult(getQueryChartData(parameters), parameters);
	}

	/**
	 * Keys are period names and values are "start;end" in DateUtil.PATTERN_DATETIME. A period that
	 * fails to resolve is logged and skipped, and a repeated name overwrites the earlier entry.
	 */
	protected JSON buildStatListResult(Map<String, Object> parameters) {
		List periods = getPeriods(parameters);
		JSONObject json = new JSONObject();
		for (Object tmpObj : periods) {
			Long periodId = (Long) tmpObj;
			PeriodModel period = null;
			try {
				period = PeriodTypeModel.getSinglePeriod(periodId);
			} catch (Exception e) {
				logger.error("解析时间区间错误：" + e);
				continue;
			}
			String fdStartString = DateUtil.convertDateToString(period.getFdStart(),
					DateUtil.PATTERN_DATETIME, null);
			String fdEndString = DateUtil.convertDateToString(period.getFdEnd(),
					DateUtil.PATTERN_DATETIME, null);
			json.put(period.getFdName(), fdStartString + ";" + fdEndString);
		}
		return json;
	}

	private List getPeriods(Map<String, Object> parameters) {
		Object start = parameters.get("fdStartProdDate");
		Object end = parameters.get("fdEndProdDate");
		List periods = null;
		// Periods are computed only when the start value is a PeriodModel, and the end value is
		// then cast to PeriodModel too. In every other case, or when PeriodTypeModel throws, the
		// method logs where needed and returns null.
		if (start instanceof PeriodModel) {
			try {
				periods = PeriodTypeModel.getPeriods(
						((PeriodModel) start).getFdId().longValue(),
						((PeriodModel) end).getFdId().longValue(), null);
			} catch (Exception e) {
				logger.error("计算时间区间错误：" + e);
			}
		}
		return periods;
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
		List periods = getPeriods(parameters);
		// With no selected units, an empty list is returned.
		if (orgIds != null && !orgIds.isEmpty()) {
			for (int i = 0; i < orgIds.size(); i++) {
				Map<String, Object> valueMap = new HashMap<String, Object>();
				valueMap.put("orgId", orgIds.get(i));
				valueMap.put("orgName", orgNames.get(i));

				List<Map<String, Object>> valueList = new ArrayList<Map<String, Object>>();
				if (periods != null && !periods.isEmpty()) {
					for (Object tmpObj : periods) {
						Long periodId = (Long) tmpObj;
						PeriodModel period = null;
						try {
							period = PeriodTypeModel.getSinglePeriod(periodId);
						} catch (Exception e) {
							logger.error("解析时间区间错误：" + e);
						}
						// A period that could not be resolved is logged and left out, so that
						// unit's datas list gets fewer entries than there are periods.
						if (period != null) {
							Map<String, Object> tmpMap = new HashMap<String, Object>();
							tmpMap.put("periodId", periodId);
							tmpMap.put("periodName", period.getFdName());
							tmpMap.put("orgId", orgIds.get(i));
							tmpMap.put("orgName", orgNames.get(i));
							String fdMainType = (String)parameters.get("fdMainType");
							String fdDateQueryType = (String)parameters.get("fdDateQueryType");
							// For main type "2", the date query type comes from
							// fdDateQueryTypeReceive instead of fdDateQueryType.
							if("2".equals(fdMainType)) {//传递单位
								fdDateQueryType = (String)parameters.get("fdDateQueryTypeReceive");
							}
							StatHqlInfo hqlInfo = findImissiveByType(orgIds.get(i),parameters,false,"", period.getFdStart(), period.getFdEnd(),fdDateQueryType);//计算总数量							
							Query aq = baseDao.getHibernateSession().createQuery(hqlInfo.getHqlBlock());
							for (HQLParameter tmpParam : hqlInfo.getParameterList()) {
								aq.setParameter(tmpParam.getName(), tmpParam.getValue());
							}
							List l = aq.list();
							List l2 = new ArrayList();
							// Only main type "1" runs the second query from findImissiveUnite, and
							// concatTwoList is called only when that query returns rows.
							if("1".equals(fdMainType)){
								//纳入获取主办单位的合并的记录
								StatHqlInfo hqlInfo2 = findImissiveUnite(orgIds.get(i), parameters, false,"",period.getFdStart(), period.getFdEnd(),fdDateQueryType);
								Query aq2 = baseDao.getHibernateSession().createQuery(hqlInfo2.getHqlBlock());
								for (HQLParameter tmpParam : hqlInfo2.getParameterList()) {
									aq2.setParameter(tmpParam.getName(), tmpParam.getValue());
								}
								l2 = aq2.list() ;//获取合并数量
								if(l2.size()>0) {
									ArrayUtil.concatTwoList(l2, l);
								}
							}
							// allCount is the size of l as it stands after the merge step, and 0
							// when l is empty.
							if (l.size() > 0) {
								int allCount = l.size();// 总数
								tmpMap.put("allCount", allCount);
							} else {
								tmpMap.put("allCount", 0);
							}
							valueList.add(tmpMap);
						}
					}
				}
				valueMap.put("datas", valueList);
				dataList.add(valueMap);
			}
			return dataList;
		} else {
			return dataList;
		}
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
		title.put("text", (String)parameters.get("docSubject"));
		result.setTitle(title);
		List<StatAxis> y = new ArrayList<StatAxis>();
		y.add(new StatAxis(ResourceUtil.getString("kmImissiveStat.chart.count","km-imissive")+ResourceUtil.getString("kmImissiveStat.chart.allCount.unit","km-imissive"), "value",null));
		result.setyAxis(y);
		
		String xDataString = "";//x轴数据
		//下面是计算部门的公文
		List<Map<String, Object>> seriesData = new ArrayList<Map<String, Object>>();
		for (int i = 0; i < qureyData.size(); i++) {
			Map<String, ?> item = qureyData.get(i);
			List<Map<String, Object>> valueList = (List<Map<String, Object>>) item.get("datas");
			String totalString = "";
			for (Map<String, Object> value : valueList) {
				// X-axis labels come only from the first unit's datas, so each unit's values line
				// up with the labels by position.
				if (i == 0) {
					xDataString += value.get("periodName").toString() + ",";
				}
				totalString += value.get("allCount").toString() + ",";
			}
			Map<String, Object> totalMap = new HashMap<String, Object>();
			// Each unit becomes one bar series named after the unit plus the localized total
			// label.
			totalMap.put("name", (String)item.get("orgName") + ResourceUtil.getString("kmImissiveStat.chart.allCount","km-imissive"));
			totalMap.put("type", "bar");
			totalMap.put("yAxisIndex", "0");
			totalMap.put("stack", ResourceUtil.getString("kmImissiveStat.chart.count","km-imissive")+ResourceUtil.getString("kmImissiveStat.chart.allCount.unit","km-imissive"));//stack: 堆积图---不叠加
			// The trailing comma is cut off; a unit with no period entries gets an empty data
			// string.
			totalMap.put("data", StringUtil.isNull(totalString) ? "" : totalString.substring(0, totalString.length() - 1));
			seriesData.add(totalMap);
		}
		
		List<StatAxis> x = new ArrayList<StatAxis>();
		// With no labels the category string is empty instead of a failed substring call.
		x.add(new StatAxis(null, "category", StringUtil.isNull(xDataString) ? "" : xDataString.substring(0, xDataString.length()-1)));
		result.setxAxis(x);
		result.setSeriesData(seriesData);
		
		return result;
	}

	
}
