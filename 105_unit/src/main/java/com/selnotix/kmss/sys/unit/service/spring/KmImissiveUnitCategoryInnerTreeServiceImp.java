/*
 * Feeds a category tree one level at a time. It returns the available unit categories that are
 * children of the parentId request parameter, or root categories when that parameter is blank,
 * ordered by fdOrder. Each row becomes a map holding text, value and isAutoFetch set to true.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitCategoryService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KmImissiveUnitCategoryInnerTreeServiceImp implements IXMLDataBean {
	
	
	/**
	 * Injected through its setter and required by getDataList.
	 */
	private IKmImissiveUnitCategoryService kmImissiveUnitCategoryService;
	
	public List getDataList(RequestContext xmlContext) throws Exception {
		List rtnList = new ArrayList();
		HQLInfo hqlInfo = new HQLInfo();
		// 查询条件语句部分
		String whereString = "kmImissiveUnitCategory.fdIsAvailable=:fdIsAvailable";
		String fdParentId = xmlContext.getParameter("parentId");
		if (StringUtil.isNotNull(fdParentId)) {
			whereString = StringUtil.linkString(whereString, " and ",
					" kmImissiveUnitCategory.hbmParent.fdId=:fdParentId");
			hqlInfo.setParameter("fdParentId", fdParentId);
		} else {
			whereString = StringUtil.linkString(whereString, " and ",
					" kmImissiveUnitCategory.hbmParent is null");
		}
		String orderBy = "kmImissiveUnitCategory.fdOrder";
		hqlInfo.setParameter("fdIsAvailable", Boolean.TRUE);
		hqlInfo.setWhereBlock(whereString);
		// 获取列表
		String currentLocaleCountry="";
		// Columns 0 and 1 are the default name and the id. With multi-language on, the current
		// locale country is appended to fdName to select a localized name column as column 2.
		String selectBlock_lang = "kmImissiveUnitCategory.fdName, kmImissiveUnitCategory.fdId";
		if(SysLangUtil.isLangEnabled()){
			currentLocaleCountry=SysLangUtil.getCurrentLocaleCountry();
		}
		if(StringUtil.isNotNull(currentLocaleCountry))
			selectBlock_lang+=",kmImissiveUnitCategory.fdName"+currentLocaleCountry ;
		hqlInfo.setSelectBlock(selectBlock_lang);
		hqlInfo.setOrderBy(orderBy);
		List categoriesList = kmImissiveUnitCategoryService.findValue(hqlInfo);
		for (int i = 0; i < categoriesList.size(); i++) {
			Object[] info = (Object[]) categoriesList.get(i);
			HashMap node = new HashMap();
			// The localized name is used only when languages are enabled and the third column
			// exists and is non-null; otherwise the default name is shown, so a missing
			// translation falls back to it.
			if (SysLangUtil.isLangEnabled() && info.length > 2 && info[2]!=null) {
				node.put("text", info[2]);
			} else {
				node.put("text", info[0]);
			}
			node.put("value", info[1]);
			node.put("isAutoFetch", true);
			rtnList.add(node);
		}
		return rtnList;
	}

	public void setKmImissiveUnitCategoryService(IKmImissiveUnitCategoryService kmImissiveUnitCategoryService) {
		this.kmImissiveUnitCategoryService = kmImissiveUnitCategoryService;
	}

}
