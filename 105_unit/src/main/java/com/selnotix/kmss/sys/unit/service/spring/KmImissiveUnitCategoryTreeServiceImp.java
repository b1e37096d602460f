/*
 * Supplies nodes for a unit category tree and maps selected unit ids back to their names. When
 * checkIds is present, it looks up the units named in the semicolon-separated ids and returns
 * value/text maps in the same order as those ids. Otherwise it returns the available child
 * categories of parentId, or the root categories when no parentId is given. Categories are ordered
 * by fdOrder, and each node is marked isAutoFetch. The category service comes in through the
 * setter and must be set before getDataList runs.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitCategoryService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class KmImissiveUnitCategoryTreeServiceImp implements
		IXMLDataBean {
	private IKmImissiveUnitCategoryService kmImissiveUnitCategoryService;

	@Override
	public List getDataList(RequestContext xmlContext) throws Exception {
		List rtnList = new ArrayList();
		HQLInfo hqlInfo = new HQLInfo();
		//处理选择页面传入的Id
		String ids = xmlContext.getParameter("ids");
		String checkIds = xmlContext.getParameter("checkIds");
		if (StringUtil.isNotNull(checkIds)) {
			if (StringUtil.isNull(ids)) {
				// With checkIds set but no ids there is nothing to match, so an empty list is
				// returned without running a query.
				return rtnList;
			}
			String[] idArr = ids.split(";");
			// idList is both the in-clause parameter and the lookup table for each returned row's
			// position.
			List idList = Arrays.asList(idArr);
			// 预留与传入Id相同顺序的位置，未查到的在最后移除
			rtnList = new ArrayList(Arrays.asList(new Object[idArr.length]));
			hqlInfo.setModelName(KmImissiveUnit.class.getName());
			hqlInfo.setSelectBlock("fdId,fdName");
			hqlInfo.setWhereBlock("fdId in (:idList)");
			hqlInfo.setParameter("idList", idList);
			List unitList = this.kmImissiveUnitCategoryService.findValue(hqlInfo);
			for (int i = 0; i < unitList.size(); i++) {
				Object[] info = (Object[]) unitList.get(i);
				HashMap node = new HashMap();
				node.put("value", info[0]);
				node.put("text", info[1]);
				// Each row goes into the slot of its id. For ids "a;b;c" with rows for c and a,
				// slots 2 and 0 are filled and slot 1 stays null. If an id appears twice, indexOf
				// only finds its first slot, so the later slot stays null.
				rtnList.set(idList.indexOf(info[0]), node);
			}
            // Drops the slots of ids that had no row, so the example above ends as [a, c].
            rtnList.removeAll(Collections.singleton(null)); 
			return rtnList;
		}
		String whereString = "kmImissiveUnitCategory.fdIsAvailable=:fdIsAvailable";
		String fdParentId = xmlContext.getParameter("parentId");
		
		if (StringUtil.isNotNull(fdParentId)) {// 获取当前节点下级分类信息
			whereString = StringUtil.linkString(whereString, " and ",
					" kmImissiveUnitCategory.hbmParent.fdId=:fdParentId");
			hqlInfo.setParameter("fdParentId", fdParentId);
		} else {
			// Without a parentId only top-level categories, those with no parent, are listed.
			whereString = StringUtil.linkString(whereString, " and ",
					" kmImissiveUnitCategory.hbmParent is null");
		}
		String orderBy = "kmImissiveUnitCategory.fdOrder";
		// Bound once here because both branches of the where block use :fdIsAvailable.
		hqlInfo.setParameter("fdIsAvailable", true);
		hqlInfo.setWhereBlock(whereString);
		String currentLocaleCountry = "";
		// The order of these columns matters: the loop reads info[0] as text and info[1] as value.
		// A localized name column, fdName plus the country string, becomes info[2] only when a
		// country was found.
		String selectBlock_lang = "kmImissiveUnitCategory.fdName, kmImissiveUnitCategory.fdId";
		// When multi-language support is off the country stays empty, so only the two base columns
		// are selected.
		if (SysLangUtil.isLangEnabled())
			currentLocaleCountry = SysLangUtil.getCurrentLocaleCountry();
		 if (StringUtil.isNotNull(currentLocaleCountry)){
			 selectBlock_lang =(selectBlock_lang
			 +",kmImissiveUnitCategory.fdName"+currentLocaleCountry);
		 }
			hqlInfo.setSelectBlock(selectBlock_lang);
		 
		hqlInfo.setOrderBy(orderBy);
		List categoriesList = this.kmImissiveUnitCategoryService.findValue(hqlInfo);
		for (int i = 0; i < categoriesList.size(); i++) {
			Object[] info = (Object[]) categoriesList.get(i);
			HashMap node = new HashMap();
			// The country check guards info[2], which exists only when the third column was
			// selected; a null localized name falls back to fdName.
			if(StringUtil.isNotNull(currentLocaleCountry) && info[2] !=null)
				node.put("text", info[2]);
			else
				node.put("text", info[0]);
			node.put("value", info[1]);
			// Set on every category node alike, since the query does not check whether a category
			// has children.
			node.put("isAutoFetch", true);
			rtnList.add(node);
		}
		return rtnList;
	}

	public void setKmImissiveUnitCategoryService(
			IKmImissiveUnitCategoryService kmImissiveUnitCategoryService) {
		this.kmImissiveUnitCategoryService = kmImissiveUnitCategoryService;
	}
}
