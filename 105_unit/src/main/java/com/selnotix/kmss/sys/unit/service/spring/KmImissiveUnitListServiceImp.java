/*
 * Lists entries for a unit selector as id/name arrays. parentId "all" gives available categories
 * with ids suffixed "_cate". Any other value gives available units with no fdCenterCode, limited
 * to the category parentId unless it is empty or "searchUnit". An optional fdKeyWord then keeps
 * only rows whose name contains it, returned as arrays or, when newSearch is "true", as
 * id/name/parentName maps. The unit service comes in through the setter, and the category service
 * is looked up by bean name.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnitCategory;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitCategoryService;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KmImissiveUnitListServiceImp implements IXMLDataBean {
	private IKmImissiveUnitService kmImissiveUnitService;
	private static Logger logger = LoggerFactory
			.getLogger(KmImissiveUnitListServiceImp.class);

	/**
	 * Must be called before getDataList reaches the unit branch, which uses this field directly.
	 */
	public void setKmImissiveUnitService(
			IKmImissiveUnitService kmImissiveUnitService) {
		this.kmImissiveUnitService = kmImissiveUnitService;
	}

	@Override
	public List getDataList(RequestContext xmlContext) throws Exception {
		List rtnList = new ArrayList();
		String parentId = xmlContext.getParameter("parentId");
		HQLInfo hqlInfo = new HQLInfo();
		List kmImissiveUnits = new ArrayList();
		if ("all".equals(parentId)) {
			String whereBlock = "kmImissiveUnitCategory.fdIsAvailable=1";
			String orderBy = "kmImissiveUnitCategory.fdOrder asc";
			hqlInfo.setOrderBy(orderBy);
			hqlInfo.setWhereBlock(whereBlock);
			// Categories are fetched by bean name, since this class holds no category service
			// field.
			kmImissiveUnits = ((IKmImissiveUnitCategoryService)SpringBeanUtil.getBean("kmImissiveUnitCategoryService")).findList(hqlInfo);
			for (int i = 0; i < kmImissiveUnits.size(); i++) {
				KmImissiveUnitCategory kmImissiveUnitCategory = (KmImissiveUnitCategory)kmImissiveUnits.get(i);
				Object[] object = new Object[2];
	    		// For example, category id "k1" is returned as "k1_cate", which tells it apart
	    		// from unit ids.
	    		object[0] = (kmImissiveUnitCategory.getFdId())+"_cate";
	    		object[1] = kmImissiveUnitCategory.getFdName();
	    		rtnList.add(object);
			}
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
		// Added after both branches, so units with an fdCenterCode set never appear, not even in
		// searchUnit mode.
		whereBlock += " and kmImissiveUnit.fdCenterCode is null";
		String orderBy = "kmImissiveUnit.fdOrder asc";
		hqlInfo.setWhereBlock(whereBlock);	
		hqlInfo.setOrderBy(orderBy);
		kmImissiveUnits = kmImissiveUnitService.findList(hqlInfo);
		for (int j = 0; j < kmImissiveUnits.size(); j++) {
			KmImissiveUnit kmImissiveUnit = (KmImissiveUnit) kmImissiveUnits.get(j);
			// Units with a category get a third element, used as parentName in newSearch results.
			if (kmImissiveUnit.getFdCategory() != null) {
				Object[] object = new Object[3];
	    		object[0] = kmImissiveUnit.getFdId();
	    		object[1] = kmImissiveUnit.getFdName();
	    		// For example, category "A" and unit "B" give "A_B".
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
		String fdKeyWord = xmlContext.getParameter("fdKeyWord");
		// Without a keyword every row is returned unfiltered, whichever branch produced it.
		if (fdKeyWord == null || fdKeyWord.length() == 0)
			return rtnList;
		List rtnSearchList = new ArrayList();
		for (int k = 0; k < rtnList.size(); k++) {
			Object[] temp = (Object[]) rtnList.get(k);
			// A row is kept only when its name, index 1, contains the keyword as a case-sensitive
			// substring.
			if ((!StringUtil.isNotNull(fdKeyWord))
					|| (temp[1].toString().indexOf(fdKeyWord) <= -1))
				continue;
			if ("true".equals(xmlContext.getParameter("newSearch"))) {
				Map entry = new HashMap();
				entry.put("id", temp[0].toString());
				entry.put("name", temp[1].toString());
				// parentName is set only for three-element rows, so category rows and units
				// without a category lack it.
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
