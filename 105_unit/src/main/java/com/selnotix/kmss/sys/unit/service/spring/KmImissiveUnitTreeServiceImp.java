/*
 * Serves one level of the unit category tree. With parentId it lists the available children of
 * that category; without it, the available root categories, ordered by fdOrder. Rows are read as
 * arrays of name and id, plus a localized name column when multi-language support is on and a
 * locale country is known. Each node carries text, value, a link to the unit index page with the
 * category id as parentId, and isAutoFetch true.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitCategoryService;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class KmImissiveUnitTreeServiceImp implements IXMLDataBean {

	private IKmImissiveUnitService kmImissiveUnitService;
	private IKmImissiveUnitCategoryService kmImissiveUnitCategoryService;

	public void setKmImissiveUnitService(
			IKmImissiveUnitService kmImissiveUnitService) {
		this.kmImissiveUnitService = kmImissiveUnitService;
	}

	public void setKmImissiveUnitCategoryService(
			IKmImissiveUnitCategoryService kmImissiveUnitCategoryService) {
		this.kmImissiveUnitCategoryService = kmImissiveUnitCategoryService;
	}

	@Override
	public List getDataList(RequestContext xmlContext) throws Exception {
		List rtnList = new ArrayList();
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "kmImissiveUnitCategory.fdIsAvailable=:fdIsAvailable";
		String fdParentId = xmlContext.getParameter("parentId");
		if (StringUtil.isNotNull(fdParentId)) {
			whereBlock = StringUtil.linkString(whereBlock, " and ",
					" kmImissiveUnitCategory.hbmParent.fdId=:fdParentId");
			hqlInfo.setParameter("fdParentId", fdParentId);
		} else {
			whereBlock = StringUtil.linkString(whereBlock, " and ", " kmImissiveUnitCategory.hbmParent is null");
		}
		String orderBy = "kmImissiveUnitCategory.fdOrder";
		hqlInfo.setWhereBlock(whereBlock);
		hqlInfo.setParameter("fdIsAvailable", Boolean.TRUE);
		// 获取当前登录人当前环境下的语言
		String currentLocaleCountry = "";
		String selectBlock_lang = "kmImissiveUnitCategory.fdName, kmImissiveUnitCategory.fdId";
		if (SysLangUtil.isLangEnabled()) {
			currentLocaleCountry = SysLangUtil.getCurrentLocaleCountry();
		}

		// For a locale country such as US, an extra column fdNameUS is selected, so each row then
		// has three elements.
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
			if (SysLangUtil.isLangEnabled() && info.length > 2 && StringUtil.isNotNull((String) info[2])) {
				node.put("text", info[2]);
			} else {
				node.put("text", info[0]);
			}
			node.put("value", info[1]);
			node.put("href", xmlContext.getContextPath() + "/sys/unit/km_imissive_unit/index.jsp?parentId=" + info[1]);
			node.put("isAutoFetch", true);
			rtnList.add(node);
		}
		return rtnList;
	}
}
