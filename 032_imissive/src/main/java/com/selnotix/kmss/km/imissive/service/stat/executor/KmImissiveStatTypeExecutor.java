/*
 * Builds a stacked bar chart of document counts per organization and per document type. For each
 * bound organization, getQueryChartData runs the inherited findImissiveByType query and, when
 * fdMainType is "1", also the findImissiveUnite query. It then counts the matched ids under each
 * available type, and those with no type, and stores the counts in a map keyed by type id plus
 * "unknown". buildStatChartResult turns those maps into comma-joined strings: organization names
 * for the x axis, and one stacked series per type plus an "unknown" series.
 */
package com.selnotix.kmss.km.imissive.service.stat.executor;

import com.selnotix.kmss.common.dao.HQLParameter;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.km.imissive.model.KmImissiveType;
import com.selnotix.kmss.km.imissive.service.stat.KmImissiveStatExecutor;
import com.selnotix.kmss.km.imissive.util.ImissiveUtil;
import com.selnotix.kmss.sys.task.util.StatAxis;
import com.selnotix.kmss.sys.lbpmmonitor.util.StatHqlInfo;
import com.selnotix.kmss.sys.task.util.StatResult;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.query.Query;

public class KmImissiveStatTypeExecutor extends BaseKmImissiveStatExecutor
		implements KmImissiveStatExecutor {
	/**
	 * Every query goes through this DAO's Hibernate session, so it must be injected before any
	 * stat method runs.
	 */
	private IBaseDao baseDao;
	
	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}

	@Override
    public StatResult executeStatChart(Map<String, Object> parameters)
            throws Exception {
        // Parameters must carry fdBoundIds, fdBoundNames, fdMainType, fdStartDate, fdEndDate and
        // docSubject, read by the two steps below.
        StatResult statResult = buildStatChartResult(getQueryChartData(parameters), parameters);

        return statResult;
    }

	/**
	 * There is no order by clause, so the order of types, and therefore of chart series, follows
	 * what the database returns.
	 */
	public List getKmImissiveTypeList() {
		StringBuffer sb = new StringBuffer();
		
		sb.append("select kmImissiveType from com.selnotix.kmss.km.imissive.model.KmImissiveType kmImissiveType where kmImissiveType.fdIsAvailable = '1'");
		Query q = baseDao.getHibernateSession().createQuery(sb.toString());
		
		List l = q.list();
		
		return l;
	}
	
    protected List<Map<String, ?>> getQueryChartData(
            Map<String, Object> parameters) throws Exception {
        List<Map<String, ?>> dataList = new ArrayList();
        
        // orgNames is read with the same index as orgIds, so the i-th name labels the i-th id and
        // the name list needs at least as many entries.
        List<String> orgIds = ImissiveUtil.formatCondtionParameter(parameters.get("fdBoundIds"));
        List<String> orgNames = ImissiveUtil.formatCondtionParameter(parameters.get("fdBoundNames"));
        
        for (int i = 0; i < orgIds.size(); i++) {
        	Map<String, Object> tmpMap = new HashMap();
        	String orgId = orgIds.get(i);
        	String orgName = orgNames.get(i);
        	tmpMap.put("orgId", orgId);
        	tmpMap.put("orgName", orgName);
        	String fdMainType = (String) parameters.get("fdMainType");
        	
        	Date startDate = (Date) parameters.get("fdStartDate");
    		Date endDate = (Date) parameters.get("fdEndDate");
    		// The rows this query returns are later placed in an IN test on fdId by the counting
    		// queries.
    		StatHqlInfo aHqlInfo = findImissiveByType(orgId, parameters, false, "", startDate, endDate, "");
			
			Query aq = baseDao.getHibernateSession().createQuery(aHqlInfo.getHqlBlock());
			// Binds each named parameter that the helper collected alongside the HQL text.
			for(HQLParameter tmpParam : aHqlInfo.getParameterList()) {
				aq.setParameter(tmpParam.getName(), tmpParam.getValue());
			}
			List aresult = aq.list();
			List l2 = new ArrayList();
			// For fdMainType "1", rows from the unite query for the same organization are handed
			// to ArrayUtil.concatTwoList together with aresult, which the counts read afterwards.
			if("1".equals(fdMainType)) {
				StatHqlInfo hqlInfo2 = findImissiveUnite(orgIds.get(i), parameters, false, "", startDate, endDate, ""); 
				Query aq2 = baseDao.getHibernateSession().createQuery(hqlInfo2.getHqlBlock());
				for(HQLParameter tmpParam : hqlInfo2.getParameterList()) {
					aq2.setParameter(tmpParam.getName(), tmpParam.getValue());
				}
				l2 = aq2.list();
				if(l2.size() > 0) {
					ArrayUtil.concatTwoList(l2, aresult);
				}
			}
    		
			// The type list is queried once per organization; its ids become the keys that
			// buildStatChartResult reads back.
			List typeList = getKmImissiveTypeList();
			// With no matched rows, every type and "unknown" get 0 without running any count
			// query, so no IN clause is built over an empty list.
			if(aresult.size() > 0){
				for(int m = 0; m < typeList.size(); m++) {
					KmImissiveType kmImissiveType = (KmImissiveType)typeList.get(m);
					// Example: 5 matched ids, 3 of type A and 2 without a type, gives A→3 and
					// unknown→2.
					int count = getCountByTypeId(aresult,kmImissiveType.getFdId(),fdMainType);
					tmpMap.put(kmImissiveType.getFdId(), count);
				}
				tmpMap.put("unknown", getUnKnownCount(aresult,fdMainType));
			}else {
				for(int j = 0; j < typeList.size(); j++) {
					KmImissiveType kmImissiveType = (KmImissiveType)typeList.get(j);
					tmpMap.put(kmImissiveType.getFdId(), 0);
				}
				tmpMap.put("unknown", 0);
			}
			dataList.add(tmpMap);
        }

        return dataList;
    }
    
    //根据公文类型来得到相应的数量
    @SuppressWarnings("rawtypes")
	public int getCountByTypeId(List mainlist, String typeId,String fdMainType) {
    	StringBuffer sb = new StringBuffer();
    	String tableName = "kmImissiveSendMain";
    	String modelName = "com.selnotix.kmss.km.imissive.model.KmImissiveSendMain";
    	if("2".equals(fdMainType)) {
    		tableName = "kmImissiveReceiveMain";
    		modelName = "com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain";
    	}
    	sb.append(new StringBuilder("select count(").append(tableName).append(".fdId")
    			.append(")  from ").append(modelName).append(" ").append(tableName)
    			.append(" where ").append(tableName).append(".fdDocType.fdId").append(" = '")
    			.append(typeId).append("' and ")
    			.append(HQLUtil.buildLogicIN(
						new StringBuilder(tableName).append(".fdId").toString(),
						mainlist))
				.append("  and  ").append(tableName).append(".docDeleteFlag").append(" = 0").toString());
		Query q = baseDao.getHibernateSession().createQuery(sb.toString());
		
		List l = q.list();
		
		// A count query yields one Long row, and the else branch returns 0 if none comes back.
		if(l.size() > 0) {
			Long count = (Long) l.get(0);
			return count.intValue();
		}else {
			return 0;
		}

    }
    
    @SuppressWarnings("rawtypes")
	public int getUnKnownCount(List mainlist,String fdMainType) {
    	StringBuffer sb = new StringBuffer();
    	String tableName = "kmImissiveSendMain";
    	String modelName = "com.selnotix.kmss.km.imissive.model.KmImissiveSendMain";
    	if("2".equals(fdMainType)) {
    		tableName = "kmImissiveReceiveMain";
    		modelName = "com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain";
    	}
    	sb.append(new StringBuilder("select count(").append(tableName).append(".fdId")
    			.append(")  from ").append(modelName).append(" ").append(tableName)
    			.append(" where ").append(tableName).append(".fdDocType").append(" is null").append(" and ")
    			.append(HQLUtil.buildLogicIN(
						new StringBuilder(tableName).append(".fdId").toString(),
						mainlist))
				.append("  and  ").append(tableName).append(".docDeleteFlag").append(" = 0").toString());
		Query q = baseDao.getHibernateSession().createQuery(sb.toString());
		
		List l = q.list();
		
		if(l.size() > 0) {
			Long count = (Long) l.get(0);
			return count.intValue();
		}else {
			return 0;
		}

    }
    
    /**
     * Needs a non-null docSubject. With no rows, the x axis is empty.
     */
    protected StatResult buildStatChartResult(List<Map<String, ?>> qureyData,
            Map<String, Object> parameters) {
        StatResult result = new StatResult();
        Map<String, Object> title = new HashMap();

        title.put("text", parameters.get("docSubject").toString());

        result.setTitle(title);
        List<StatAxis> y = new ArrayList();

        // The axis label is the count text followed by its unit text.
        y.add(new StatAxis(new StringBuilder(ResourceUtil
                .getString("kmImissiveStat.chart.count", "km-imissive")).append(
                        ResourceUtil.getString("kmImissiveStat.chart.allCount.unit",
                                "km-imissive")).toString(), "value", null));

        result.setyAxis(y);

        List cateList = getKmImissiveTypeList();
       
		// Example: names A and B give "A,B,", and the substring below trims this to "A,B";
		// Math.max keeps it at "" when there are no rows.
		String xDataString = "";
		for (Map<String, ?> item : qureyData) {
			xDataString = new StringBuilder(xDataString).append(item.get("orgName").toString()).append(",").toString();
		}
		
		Map<String,Object> evalData = new HashMap();
		for(int j = 0; j < cateList.size(); j++) {
			KmImissiveType kmImissiveType = (KmImissiveType) cateList.get(j);
			String sumString = "";
			for (Map<String, ?> item : qureyData) {
				// Each item must hold a count under every type id listed here, as
				// getQueryChartData writes them.
				sumString = new StringBuilder(sumString).append(item.get(kmImissiveType.getFdId()).toString()).append(",").toString();
			}
			// Value strings keep their trailing comma, e.g. "3,0," for two organizations.
			evalData.put(kmImissiveType.getFdId(), sumString);
		}
		String unKnownString = "";
		for (Map<String, ?> item : qureyData) {
			unKnownString = new StringBuilder(unKnownString).append(item.get("unknown").toString()).append(",").toString();
		}
		evalData.put("unknown", unKnownString);
		
        List<StatAxis> x = new ArrayList();
        x.add(new StatAxis(null, "category", xDataString.substring(0,Math.max(0, xDataString.length()-1))));
        result.setxAxis(x);

        List<Map<String, Object>> seriesData = new ArrayList();
        
        // The "unknown" series is added to seriesData before any type series.
        Map<String,Object> unKnownMap = new HashMap();
        
        unKnownMap.put("name", ResourceUtil
                .getString("kmImissiveStat.chart.type.unknown", "km-imissive"));
        unKnownMap.put("type", "bar");
        unKnownMap.put("yAxisIndex", "0");
        // Every series shares this stack label, so all the counts for one organization stack into
        // one bar.
        unKnownMap.put("stack", new StringBuilder(ResourceUtil
                .getString("kmImissiveStat.chart.count", "km-imissive")).append(ResourceUtil
                        .getString("kmImissiveStat.chart.allCount.unit", "km-imissive")).toString());
        unKnownMap
                .put("data", evalData.get("unknown"));
        seriesData.add(unKnownMap);
        // One series per available type, named by fdName and fed the comma string built for its
        // id.
        for (int j = 0; j < cateList.size(); j++) {
			KmImissiveType kmImissiveType = (KmImissiveType) cateList.get(j);
			Map<String, Object> sumMap = new HashMap();
			sumMap.put("name", kmImissiveType.getFdName());
	        sumMap.put("type", "bar");
	        sumMap.put("yAxisIndex", "0");
	        sumMap.put("stack", new StringBuilder(ResourceUtil
	                .getString("kmImissiveStat.chart.count", "km-imissive")).append(ResourceUtil
	                .getString("kmImissiveStat.chart.allCount.unit", "km-imissive")).toString());
	        sumMap.put("data", evalData.get(kmImissiveType.getFdId()));
	        seriesData.add(sumMap);
		}

        result.setSeriesData(seriesData);

        return result;
    }

}
