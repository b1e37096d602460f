/*
 * Provides the name-uniqueness check used when task categories are saved.
 */
package com.selnotix.kmss.sys.task.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.ICheckUniqueBean;
import com.selnotix.kmss.sys.task.model.SysTaskCategory;
import com.selnotix.kmss.sys.task.service.ISysTaskCategoryService;

import java.util.List;

public class SysTaskCategoryServiceImp extends BaseServiceImp implements ISysTaskCategoryService, ICheckUniqueBean {

	/**
	 * Returns the name of an existing category with the requested fdName, unless a category with
	 * that name also has the given fdId; an empty string means the name is free. This lets an
	 * edited record keep its own name. Example: saving a new "Ops" when "Ops" exists returns
	 * "Ops", while re-saving that record with its own id returns "".
	 */
	@Override
	public String checkUnique(RequestContext request) throws Exception {
		String fdId = request.getParameter("fdId");
		String fdName = request.getParameter("fdName");
      	HQLInfo hqlInfo = new HQLInfo();
      	HQLInfo hqlInfoEdit = new HQLInfo();
      	String result = "";
		hqlInfo.setWhereBlock("sysTaskCategory.fdName = :fdName");
        hqlInfo.setParameter("fdName",fdName);
        hqlInfoEdit.setWhereBlock("sysTaskCategory.fdName = :fdName and sysTaskCategory.fdId = :fdId");
        hqlInfoEdit.setParameter("fdName",fdName);
        hqlInfoEdit.setParameter("fdId",fdId);
		List<SysTaskCategory> lists = this.findList(hqlInfo);
		List<SysTaskCategory> listEdit = this.findList(hqlInfoEdit);
		if((lists != null && !lists.isEmpty() && lists.size() > 0 ) && listEdit.size() == 0){
			result += lists.get(0).getFdName();
		}
		return result;
	}

}
