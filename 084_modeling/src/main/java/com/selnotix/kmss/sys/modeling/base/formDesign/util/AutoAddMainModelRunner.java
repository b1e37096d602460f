/*
 * Wraps one automatic-fill request in a Runner. When run is called, it creates a main model
 * through the automatic-fill service from the stored fill settings and creator, and returns that
 * model.
 */
package com.selnotix.kmss.sys.modeling.base.formDesign.util;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.formDesign.model.ModelingAutomaticFill;
import com.selnotix.kmss.sys.modeling.base.formDesign.service.IModelingAutomaticFillService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.Runner;
import com.selnotix.kmss.util.SpringBeanUtil;

public class AutoAddMainModelRunner implements Runner {

	private ModelingAutomaticFill modelingAutomaticFill;
	private IModelingAutomaticFillService modelingAutomaticFillService;
	private SysOrgElement createTer;

	/**
	 * Looks the service up by bean name on first use and caches it in the field, so later calls do
	 * not repeat the lookup.
	 */
	public IModelingAutomaticFillService getModelingAutomaticFillService() {
		if (modelingAutomaticFillService == null) {
			modelingAutomaticFillService = (IModelingAutomaticFillService) SpringBeanUtil
					.getBean("modelingAutomaticFillService");
		}
		return modelingAutomaticFillService;
	}

	public AutoAddMainModelRunner(ModelingAutomaticFill modelingAutomaticFill,SysOrgElement createTer) {
		this.modelingAutomaticFill = modelingAutomaticFill;
		this.createTer=createTer;
	}

	@Override
	public Object run(Object parameter) throws Exception {
		// The run parameter is ignored, because all input comes from the constructor.
		IBaseModel modelingAppModelMain = getModelingAutomaticFillService().autoAddMainModel(modelingAutomaticFill,this.createTer);
		return modelingAppModelMain;
	}

}
