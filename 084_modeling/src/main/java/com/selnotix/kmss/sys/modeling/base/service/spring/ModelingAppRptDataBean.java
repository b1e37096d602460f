/*
 * Supplies a two-level tree of report items. The root level is three fixed category nodes: charts,
 * tables and chart sets. The second level lists the reports of the chosen category, matched on
 * fdKey against the fdAppId parameter and on fdModelName. When rptType is "otherRptview", the
 * fdKey test is inverted so the reports of other applications are listed instead. The six finder
 * methods run HQL directly on the Hibernate session taken from the application model service's
 * DAO. They share one mapping from rows to nodes and differ only in entity, comparison operator
 * and nodeType.
 */
package com.selnotix.kmss.sys.modeling.base.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.query.Query;

/**
 * 提供统计图表、统计列表、统计图表集树节点数据的Bean
 */
public class ModelingAppRptDataBean implements IXMLDataBean   {

	// 低代码应用model相关
	private IModelingAppModelService modelingAppModelService;
	/**
	 * The first call fetches the service from Spring, and later calls reuse the field.
	 */
	public IModelingAppModelService getModelingAppModelService() {
		if(modelingAppModelService==null){
			modelingAppModelService=(IModelingAppModelService)SpringBeanUtil.getBean("modelingAppModelService");
		}
		return modelingAppModelService;
	}

    @Override
	public List getDataList(RequestContext requestContext) throws Exception {
		List<Object> rtnList = new ArrayList<>();
		String type = requestContext.getParameter("type"); // 根节点
		String rptType = requestContext.getParameter("rptType"); // otherRptview 表示查看其他应用
		Map<String,String> map = null;
		if (StringUtil.isNull(type)) {
			/* 获取应用下的 统计图 统计列表 等 */
			map = new HashMap<String,String>();
			map.put("value", "chart");
			map.put("text", "统计图表");
			map.put("isExpanded", "true");
			// Category nodes use nodeType "form" and are expanded, and their value becomes the
			// type parameter of the next request.
			map.put("nodeType", "form");
			rtnList.add(map);
			map = new HashMap<String,String>();
			map.put("value", "table");
			map.put("text", "统计列表");
			map.put("isExpanded", "true");
			map.put("nodeType", "form");
			rtnList.add(map);
			// 图表集
			map = new HashMap<String,String>();
			map.put("value", "chartset");
			map.put("text", "统计图表集");
			map.put("isExpanded", "true");
			map.put("nodeType", "form");
			rtnList.add(map);
		}else{
			if ("chart".equals(type)) {
				if("otherRptview".equals(rptType)){ // 查看其他应用
					return this.findOtherChartsByAppId(requestContext);
				}
				return this.findChartsByAppId(requestContext);
			}
			else if ("table".equals(type)) {
				if("otherRptview".equals(rptType)){ // 查看其他应用
					return this.findOtherTableByAppId(requestContext);
				}
				return this.findTableByAppId(requestContext);
			}
			else if("chartset".equals(type)){
				if("otherRptview".equals(rptType)){ // 查看其他应用
					return this.findOtherChartSetByAppId(requestContext);
				}
				return this.findChartSetByAppId(requestContext);
			}
		}
		return rtnList;
	}

	/**
	 * The query selects two columns, so each row is an Object[] with fdId at index 0 and
	 * docSubject at index 1, both cast to String. If fdAppId or fdModelName is absent, the
	 * parameter is bound as null and the equality matches no rows.
	 */
	private List findChartsByAppId(RequestContext requestContext) throws Exception{
		String hql = "SELECT m.fdId,m.docSubject  FROM DbEchartsChart AS m WHERE m.fdKey=:fdKey and m.fdModelName=:fdModelName";
		Query query = getModelingAppModelService().getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameter("fdKey", requestContext.getParameter("fdAppId"));
		query.setParameter("fdModelName", requestContext.getParameter("fdModelName"));
		List list = query.list();
		List ret = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			Object[] obs = (Object[]) list.get(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put("value", (String) obs[0]);
			map.put("text", (String) obs[1]);
			map.put("isExpanded", "true");
			map.put("nodeType", "chart");
			ret.add(map);
		}
		return ret;
	}

	private List findOtherChartsByAppId(RequestContext requestContext) throws Exception{
		// Same projection as findChartsByAppId, but "!=" keeps charts from every application
		// except fdAppId. Rows whose fdKey is null also fail the comparison under SQL null
		// semantics.
		String hql = "SELECT m.fdId,m.docSubject  FROM DbEchartsChart AS m WHERE m.fdKey!=:fdKey and m.fdModelName=:fdModelName";
		Query query = getModelingAppModelService().getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameter("fdKey", requestContext.getParameter("fdAppId"));
		query.setParameter("fdModelName", requestContext.getParameter("fdModelName"));
		List list = query.list();
		List ret = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			Object[] obs = (Object[]) list.get(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put("value", (String) obs[0]);
			map.put("text", (String) obs[1]);
			map.put("isExpanded", "true");
			map.put("nodeType", "chart");
			ret.add(map);
		}
		return ret;
	}
	/**
	 * Table counterpart of findChartsByAppId, querying DbEchartsTable and tagging nodes "table".
	 */
	private List findTableByAppId(RequestContext requestContext) throws Exception{
		String hql = "SELECT m.fdId,m.docSubject  FROM DbEchartsTable AS m WHERE m.fdKey=:fdKey and m.fdModelName=:fdModelName";
		Query query = getModelingAppModelService().getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameter("fdKey", requestContext.getParameter("fdAppId"));
		query.setParameter("fdModelName", requestContext.getParameter("fdModelName"));
		List list = query.list();
		List ret = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			Object[] obs = (Object[]) list.get(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put("value", (String) obs[0]);
			map.put("text", (String) obs[1]);
			map.put("isExpanded", "true");
			map.put("nodeType", "table");
			ret.add(map);
		}
		return ret;
	}

	/**
	 * Reports of other applications in DbEchartsTable, using the same inverted fdKey test as
	 * findOtherChartsByAppId.
	 */
	private List findOtherTableByAppId(RequestContext requestContext) throws Exception{
		String hql = "SELECT m.fdId,m.docSubject  FROM DbEchartsTable AS m WHERE m.fdKey!=:fdKey and m.fdModelName=:fdModelName";
		Query query = getModelingAppModelService().getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameter("fdKey", requestContext.getParameter("fdAppId"));
		query.setParameter("fdModelName", requestContext.getParameter("fdModelName"));
		List list = query.list();
		List ret = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			Object[] obs = (Object[]) list.get(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put("value", (String) obs[0]);
			map.put("text", (String) obs[1]);
			map.put("isExpanded", "true");
			map.put("nodeType", "table");
			ret.add(map);
		}
		return ret;
	}

	/**
	 * Chart set counterpart querying DbEchartsChartSet, with nodeType "chartset" matching the
	 * category value.
	 */
	private List findChartSetByAppId(RequestContext requestContext) throws Exception{
		String hql = "SELECT m.fdId,m.docSubject  FROM DbEchartsChartSet AS m WHERE m.fdKey=:fdKey and m.fdModelName=:fdModelName";
		Query query = getModelingAppModelService().getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameter("fdKey", requestContext.getParameter("fdAppId"));
		query.setParameter("fdModelName", requestContext.getParameter("fdModelName"));
		List list = query.list();
		List ret = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			Object[] obs = (Object[]) list.get(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put("value", (String) obs[0]);
			map.put("text", (String) obs[1]);
			map.put("isExpanded", "true");
			map.put("nodeType", "chartset");
			ret.add(map);
		}
		return ret;
	}

	/**
	 * Chart sets whose fdKey differs from fdAppId, restricted to the same fdModelName.
	 */
	private List findOtherChartSetByAppId(RequestContext requestContext) throws Exception{
		String hql = "SELECT m.fdId,m.docSubject  FROM DbEchartsChartSet AS m WHERE m.fdKey!=:fdKey and m.fdModelName=:fdModelName";
		Query query = getModelingAppModelService().getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameter("fdKey", requestContext.getParameter("fdAppId"));
		query.setParameter("fdModelName", requestContext.getParameter("fdModelName"));
		List list = query.list();
		List ret = new ArrayList();
		for (int i = 0; i < list.size(); i++) {
			Object[] obs = (Object[]) list.get(i);
			Map<String, String> map = new HashMap<String, String>();
			map.put("value", (String) obs[0]);
			map.put("text", (String) obs[1]);
			map.put("isExpanded", "true");
			map.put("nodeType", "chartset");
			ret.add(map);
		}
		return ret;
	}

}
