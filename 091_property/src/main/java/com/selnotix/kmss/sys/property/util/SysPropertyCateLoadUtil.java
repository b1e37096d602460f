/*
 * Reads the property categories the current user may read, ordered by hierarchy id, and indents
 * each name by its depth for display. Any exception is printed and an empty list is returned.
 */
package com.selnotix.kmss.sys.property.util;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.constant.SysAuthConstant;
import com.selnotix.kmss.sys.property.service.ISysPropertyCategoryService;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.util.ArrayList;
import java.util.List;

public class SysPropertyCateLoadUtil {

	/**
	 * Looked up from Spring on first use and reused afterwards.
	 */
	private static ISysPropertyCategoryService sysPropertyCategoryService = null;

	private static ISysPropertyCategoryService getSysPropertyCategoryService() {
		if (sysPropertyCategoryService == null) {
			sysPropertyCategoryService = (ISysPropertyCategoryService) SpringBeanUtil
					.getBean("sysPropertyCategoryService");
		}
		return sysPropertyCategoryService;
	}
	
	public static List<?> findCategoryList()  {
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setSelectBlock("fdId,fdName,fdHierarchyId");
			hqlInfo.setOrderBy("sysPropertyCategory.fdHierarchyId ASC");
			hqlInfo.setCheckParam(SysAuthConstant.CheckType.AuthCheck,SysAuthConstant.AuthCheck.SYS_READER);
			// Each row holds fdId, fdName and fdHierarchyId, in the order of the select block.
			List<String[]> categorys = getSysPropertyCategoryService().findList(hqlInfo);
			for (Object[] category : categorys) {
				if (category[2] != null) {
					// Depth comes from the parts split on "x". For example, "x1x2x" splits into
					// "", "1", "2" (the trailing empty part is dropped), so len is 2 and one
					// prefix is added, while "x1x" gives len 1 and no prefix.
					int len = ((String) category[2]).split("x").length - 1;
					String TRIM = "&nbsp&nbsp&nbsp&nbsp";
					String trim = "";
					for(int j=len;j>1;j--) {trim+=TRIM;}
					// The name is replaced inside the returned row itself.
					category[1] = trim + category[1];
				}
			}
			return categorys;	
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new ArrayList<>();
	}
}
