/*
 * Category portlet action for kmaps that links to "/kms/kmaps" and queries categories through
 * kmsKmapsCategoryService.
 */
package com.selnotix.kmss.kms.kmaps.actions;

import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.kmaps.service.IKmsKmapsCategoryService;
import com.selnotix.kmss.sys.simplecategory.actions.SysSimpleCategoryPortalAction;

import javax.servlet.http.HttpServletRequest;

public class KmsKmapsCategoryPortletAction extends SysSimpleCategoryPortalAction {
	protected IKmsKmapsCategoryService kmsKmapsCategoryService;

	public String getHref() {
		return "/kms/kmaps";
	}

	@Override
	protected IBaseService getServiceImp(HttpServletRequest request) {
		// The bean is looked up only while the field is still null and is reused after that.
		if (kmsKmapsCategoryService == null) {
			kmsKmapsCategoryService = (IKmsKmapsCategoryService) getBean("kmsKmapsCategoryService");
		}
		return kmsKmapsCategoryService;
	}

}
