/*
 * Lists the charts, tables and chart sets stored for one app key and model name, each as a list of
 * string maps that a tree view can use as nodes. Each of the three finders runs the same HQL
 * projection against its own entity and binds the same two named parameters. It then turns each
 * result row into a map with the same keys, and only the nodeType value differs between finders.
 * All three share the model service field to reach the Hibernate session.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.sys.modeling.base.service.IModelingAppModelService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

public class ModelingAppRptUtil {
	
	private static Log logger = LogFactory.getLog(ModelingAppRptUtil.class);
	
	/**
	 * Looked up from the Spring context when each instance is created, so the context must be
	 * ready before this class is constructed; only its base DAO is used, to open queries.
	 */
	IModelingAppModelService modelingAppModelService = (IModelingAppModelService) SpringBeanUtil.getBean("modelingAppModelService");

	/**
	 * 根据模型ID和模型名称获取图表获取列表属性值
	 * @param fdAppId
	 * @param fdModelName
	 * @return
	 * @throws Exception
	 */
	public List findChartsByAppId(String fdAppId,String fdModelName) throws Exception {
		// The projection order fixes the row layout read below: index 0 id, 1 subject, 2 creator,
		// 3 creation time; fdKey is bound to the app id argument.
		String hql="SELECT m.fdId,m.docSubject,m.docCreator,m.docCreateTime FROM DbEchartsChart AS m "
				+ "WHERE m.fdKey=:fdKey and m.fdModelName=:fdModelName";
		
		Query query = modelingAppModelService.getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameter("fdKey",fdAppId);
		query.setParameter("fdModelName",fdModelName);
		
		// Each element is an Object[] because the query selects several columns; an empty result
		// gives an empty list.
		List list = query.list();
		List ret=new ArrayList();
		
		for(int i=0;i<list.size();i++){
			Object[] obs = (Object[])list.get(i);
			Map<String,String> map=new HashMap<String,String>();
			map.put("value",(String)obs[0]);
			map.put("text",(String)obs[1]);
			// Without a person as creator, the map has no "creator" key at all, rather than a null
			// value.
			if((obs[2] instanceof SysOrgPerson)){
				map.put("creator",((SysOrgPerson)obs[2]).getFdName());
			}
			// The key is spelled "creatTime", and readers of these maps must use that spelling;
			// the null pattern leaves formatting to DateUtil.
			map.put("creatTime",DateUtil.convertDateToString((Date)obs[3], null));
			map.put("isExpanded","true");
			// Lets the caller tell chart nodes from the "table" and "chartset" nodes built by the
			// sibling finders.
			map.put("nodeType","chart");
			ret.add(map);
		}
		
		return ret;
	}
	

	/**
	 * 根据模型ID和模型名称获取表格定义属性值
	 * @param fdAppId
	 * @param fdModelName
	 * @return
	 * @throws Exception
	 */
	public List findTableByAppId(String fdAppId,String fdModelName) throws Exception {
		// Same projection and row layout as the chart query, read from the table entity instead.
		String hql="SELECT m.fdId,m.docSubject,m.docCreator,m.docCreateTime  FROM DbEchartsTable AS m "
				+ "WHERE m.fdKey=:fdKey and m.fdModelName=:fdModelName";
		
		Query query = modelingAppModelService.getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameter("fdKey",fdAppId);
		query.setParameter("fdModelName",fdModelName);
		
		List list = query.list();
		List ret=new ArrayList();
		
		for(int i=0;i<list.size();i++){
			Object[] obs = (Object[])list.get(i);
			Map<String,String> map=new HashMap<String,String>();
			map.put("value",(String)obs[0]);
			map.put("text",(String)obs[1]);
			if((obs[2] instanceof SysOrgPerson)){
				map.put("creator",((SysOrgPerson)obs[2]).getFdName());
			}
			map.put("creatTime",DateUtil.convertDateToString((Date)obs[3], null));
			map.put("isExpanded","true");
			map.put("nodeType","table");
			ret.add(map);
		}
		
		return ret;
	}
	
	/**
	 * 根据模型ID和模型名称获取仪表板属性值
	 * @param fdAppId
	 * @param fdModelName
	 * @return
	 * @throws Exception
	 */
	public List findChartSetByAppId(String fdAppId,String fdModelName) throws Exception {
		// Same projection and row layout again, read from the chart-set entity.
		String hql="SELECT m.fdId,m.docSubject,m.docCreator,m.docCreateTime  FROM DbEchartsChartSet AS m "
				+ "WHERE m.fdKey=:fdKey and m.fdModelName=:fdModelName";
		
		Query query = modelingAppModelService.getBaseDao().getHibernateSession().createQuery(hql);
		query.setParameter("fdKey",fdAppId);
		query.setParameter("fdModelName",fdModelName);
		
		List list = query.list();
		List ret=new ArrayList();
		
		for(int i=0;i<list.size();i++){
			Object[] obs = (Object[])list.get(i);
			Map<String,String> map=new HashMap<String,String>();
			map.put("value",(String)obs[0]);
			map.put("text",(String)obs[1]);
			if((obs[2] instanceof SysOrgPerson)){
				map.put("creator",((SysOrgPerson)obs[2]).getFdName());
			}
			map.put("creatTime",DateUtil.convertDateToString((Date)obs[3], null));
			map.put("isExpanded","true");
			map.put("nodeType","chartset");
			ret.add(map);
		}
		
		return ret;
	}
}
