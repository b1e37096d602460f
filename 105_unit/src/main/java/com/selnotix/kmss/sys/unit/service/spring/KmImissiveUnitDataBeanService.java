/*
 * Feeds a unit selection page with id/name rows, choosing the source by the parentId parameter.
 * "all" lists available categories with ids suffixed "_cate". "outerUnit" lists the units under
 * the unit named by fdUnitId. Any other value lists available units, restricted to the category
 * parentId unless it is empty or "searchUnit". An optional fdKeyWord then filters the rows by
 * name, and they are returned either as arrays or, when newSearch is "true", as id/name/parentName
 * maps. Unit lookups go through getKmImissiveUnitService and getOuterUnitBase from the base class.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnitCategory;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitCategoryService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmImissiveUnitDataBeanService extends
		KmImissiveUnitBaseDataBeanService implements IXMLDataBean {
	private static Logger logger = LoggerFactory
	.getLogger(KmImissiveUnitDataBeanService.class);
	/***
	 * 根据单位ID查询其下的外部机构
	 * @param fdUnitId 单位ID
	 */
	private List getOuterUnit(String fdUnitId) throws Exception{
		
		// Stays empty when the unit is missing or does not qualify, so the caller can always
		// addAll the result.
		List rtnList = new ArrayList();
		List<KmImissiveUnit> kmImissiveUnits= new ArrayList<KmImissiveUnit>();
		KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) getKmImissiveUnitService().findByPrimaryKey(fdUnitId, null, true);
		// Only a unit whose fdNature equals 2 is expanded; any other unit gives an empty list.
		if(kmImissiveUnit !=null && 2 == kmImissiveUnit.getFdNature()){//外部机构返回获取其下的数据
			kmImissiveUnits = getOuterUnitBase(kmImissiveUnit);
			if( kmImissiveUnits.size()>0){
				for(int i=0;i<kmImissiveUnits.size();i++){
					KmImissiveUnit unit = kmImissiveUnits.get(i);
					// Two-element {fdId, fdName} arrays, the same shape as the other branches, so
					// the keyword filter can read the name at index 1.
					Object[] object = new Object[2];
		    		object[0] = unit.getFdId();
		    		object[1] = unit.getFdName();
		    		rtnList.add(object);
				}
				return rtnList;
			}
		}
		return rtnList;
		
	}
	@Override
	public List getDataList(RequestContext xmlContext) throws Exception {
		List rtnList = new ArrayList();
		String parentId = xmlContext.getParameter("parentId");
		String fdUnitId = xmlContext.getParameter("fdUnitId");
		HQLInfo hqlInfo = new HQLInfo();
		List kmImissiveUnits = new ArrayList();
		if ("all".equals(parentId)) {
			String whereBlock = "kmImissiveUnitCategory.fdIsAvailable=1";
			String orderBy = "kmImissiveUnitCategory.fdOrder asc";
			hqlInfo.setOrderBy(orderBy);
			hqlInfo.setWhereBlock(whereBlock);
			// The category service is fetched by bean name here rather than held in a field.
			kmImissiveUnits = ((IKmImissiveUnitCategoryService)SpringBeanUtil.getBean("kmImissiveUnitCategoryService")).findList(hqlInfo);
			for (int i = 0; i < kmImissiveUnits.size(); i++) {
				KmImissiveUnitCategory kmImissiveUnitCategory = (KmImissiveUnitCategory)kmImissiveUnits.get(i);
				Object[] object = new Object[2];
	    		// The "_cate" suffix tells category ids apart from unit ids;
	    		// KmImissiveUnitDetailServiceImp strips it again when resolving selections.
	    		object[0] = (kmImissiveUnitCategory.getFdId())+"_cate";
	    		object[1] = kmImissiveUnitCategory.getFdName();
	    		rtnList.add(object);
			}
		} else if("outerUnit".equals(parentId)){
			rtnList.addAll(getOuterUnit(fdUnitId));
		} else {
		String whereBlock ="1=1";
		// A real category id limits units to that category; an empty parentId or "searchUnit"
		// lists every available unit.
		if (StringUtil.isNotNull(parentId) && !"searchUnit".equals(parentId)) {
			whereBlock += "and kmImissiveUnit.fdCategory.fdId=:parentId and kmImissiveUnit.fdIsAvailable=:fdIsAvailable";
			hqlInfo.setParameter("parentId", parentId);
			hqlInfo.setParameter("fdIsAvailable", true);
		} else {
			whereBlock += " and kmImissiveUnit.fdIsAvailable=:fdIsAvailable";
			hqlInfo.setParameter("fdIsAvailable", true);
		}
		String orderBy = "kmImissiveUnit.fdOrder asc";
		hqlInfo.setWhereBlock(whereBlock);	
		hqlInfo.setOrderBy(orderBy);
		kmImissiveUnits = getKmImissiveUnitService().findList(hqlInfo);
		for (int j = 0; j < kmImissiveUnits.size(); j++) {
			KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) kmImissiveUnits.get(j);
			if (kmImissiveUnit.getFdCategory() != null) {
				Object[] object = new Object[3];
	    		object[0] = kmImissiveUnit.getFdId();
	    		object[1] = kmImissiveUnit.getFdName();
	    		// Joins category and unit names with an underscore. For example, category "A" and
	    		// unit "B" give "A_B", which becomes parentName in newSearch results.
	    		object[2] = kmImissiveUnit.getFdCategory().getFdName() +"_"+ kmImissiveUnit.getFdName();
	    		rtnList.add(object);
			} else {
				Object[] object = new Object[2];
	    		object[0] = kmImissiveUnit.getFdId();
	    		object[1] = kmImissiveUnit.getFdName();
	    		rtnList.add(object);
			}
		}
		}
		//处理选择页面检索功能
		String fdKeyWord = xmlContext.getParameter("fdKeyWord");
		// Without a keyword every row from the branch above is returned unfiltered.
		if (fdKeyWord == null || fdKeyWord.length() == 0)
		return rtnList;
		List rtnSearchList = new ArrayList();
		for (int k = 0; k < rtnList.size(); k++) {
		Object[] temp = (Object[])rtnList.get(k);
		// A row is kept only when its name, index 1, contains the keyword as a case-sensitive
		// substring.
		if ((!StringUtil.isNotNull(fdKeyWord)) || (temp[1].toString().indexOf(fdKeyWord) <= -1))
		continue;
		// With newSearch "true", matches become maps, and parentName is added only for
		// three-element rows, that is, units that have a category.
		if ("true".equals(xmlContext.getParameter("newSearch"))) {
			Map entry = new HashMap();
			entry.put("id", temp[0].toString());
			entry.put("name", temp[1].toString());
			if (temp.length > 2 && temp[2] != null) {
				entry.put("parentName", temp[2].toString());
			}
			rtnSearchList.add(entry);
		} else {
			rtnSearchList.add(temp);
		}
    	}
		return rtnSearchList;
		
	}

}
