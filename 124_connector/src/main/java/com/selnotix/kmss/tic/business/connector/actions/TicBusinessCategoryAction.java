/*
 * Serves business category pages by plugging a lazily fetched category service and a
 * request-driven list query into the inherited simple-category action flow.
 */
package com.selnotix.kmss.tic.business.connector.actions;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.simplecategory.actions.SysSimpleCategoryAction;
import com.selnotix.kmss.tic.business.connector.model.TicBusinessCategory;
import com.selnotix.kmss.tic.business.connector.service.ITicBusinessCategoryService;
import com.selnotix.kmss.util.HQLHelper;

import javax.servlet.http.HttpServletRequest;

public class TicBusinessCategoryAction extends SysSimpleCategoryAction {
	private ITicBusinessCategoryService ticBusinessCategoryService;

	@Override
	public IBaseService getServiceImp(HttpServletRequest request) {
		// The bean is looked up on the first call and cached in the field, so later calls reuse
		// the same instance.
		if (ticBusinessCategoryService == null) {
			ticBusinessCategoryService = (ITicBusinessCategoryService) getBean(
					"ticBusinessCategoryService");
		}
		return ticBusinessCategoryService;
	}

	@Override
	public void changeFindPageHQLInfo(HttpServletRequest request,
			HQLInfo hqlInfo) throws Exception {
		HQLHelper.by(request)
				.buildHQLInfo(hqlInfo, TicBusinessCategory.class);
		// The order clause built from the request above is passed to getFindPageOrderBy, so this
		// line must stay after the build.
		hqlInfo.setOrderBy(getFindPageOrderBy(request, hqlInfo.getOrderBy()));
	}
}
