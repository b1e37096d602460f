/*
 * Serves one level of the unit category tree for a selector: the children of parentId when it is
 * given, otherwise the root categories, in both cases only available ones, ordered by fdOrder.
 * When multi-language support is on and a locale country is known, the localized name column is
 * selected as well and used as node text. Nodes carry text, value and isAutoFetch true, and the
 * category service comes from the setter.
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

public class SysUnitCategoryTreeServiceImp implements IXMLDataBean{
	private IKmImissiveUnitCategoryService kmImissiveUnitCategoryService;

	@Override
	public List getDataList(RequestContext xmlContext) throws Exception {
		List rtnList = new ArrayList();
		HQLInfo hqlInfo = new HQLInfo();
		// Availability is compared with the literal 1 in the HQL rather than a bound parameter.
		String whereString = "kmImissiveUnitCategory.fdIsAvailable=1";
		String fdParentId = xmlContext.getParameter("parentId");//父ID
		if (StringUtil.isNotNull(fdParentId)) {
			whereString = StringUtil.linkString(whereString, " and ", " kmImissiveUnitCategory.hbmParent.fdId=:fdParentId");
			hqlInfo.setParameter("fdParentId", fdParentId);
		} else {
			whereString = StringUtil.linkString(whereString, " and ", " kmImissiveUnitCategory.hbmParent is null");
		}
		String orderBy = "kmImissiveUnitCategory.fdOrder";
		hqlInfo.setWhereBlock(whereString);
		// 获取当前登录人当前环境下的语言
		String currentLocaleCountry = "";
		String selectBlock_lang = "kmImissiveUnitCategory.fdName, kmImissiveUnitCategory.fdId";
		if (SysLangUtil.isLangEnabled()) {
			currentLocaleCountry = SysLangUtil.getCurrentLocaleCountry();
		}

		if (StringUtil.isNotNull(currentLocaleCountry)) {
			selectBlock_lang += ",kmImissiveUnitCategory.fdName" + currentLocaleCountry;
		}
		hqlInfo.setSelectBlock(selectBlock_lang);
		hqlInfo.setOrderBy(orderBy);
		List categoriesList = kmImissiveUnitCategoryService.findValue(hqlInfo);
		for (int i = 0; i < categoriesList.size(); i++) {
			Object[] info = (Object[]) categoriesList.get(i);
			HashMap node = new HashMap();
			// 获取当前多语言环境下的文本
			if (info.length > 2 && info[2] != null) {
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

	public void setKmImissiveUnitCategoryService(
			IKmImissiveUnitCategoryService kmImissiveUnitCategoryService) {
		this.kmImissiveUnitCategoryService = kmImissiveUnitCategoryService;
	}
}
