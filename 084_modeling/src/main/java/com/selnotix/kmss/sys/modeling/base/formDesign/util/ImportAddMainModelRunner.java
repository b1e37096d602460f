/*
 * Adds one imported main-model record through a form-based service when run is called. The stored
 * model is turned into a form and the service's form settings are applied. Then status and creator
 * are set, the form is saved, and the saved record is read back by the form's id. The run
 * parameter is not used.
 */
package com.selnotix.kmss.sys.modeling.base.formDesign.util;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataService;
import com.selnotix.kmss.sys.modeling.main.forms.ModelingAppModelMainBaseForm;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.Runner;

public class ImportAddMainModelRunner implements Runner {

	private ModelingAppModelMainBase newModel;
	private RequestContext requestContext;
	private IExtendDataService targetService;
	private SysOrgElement createTer;
	private String dataStatus;

	public ImportAddMainModelRunner(ModelingAppModelMainBase newModel, RequestContext requestContext,
			IExtendDataService targetService,SysOrgElement createTer,String dataStatus) {
		this.newModel = newModel;
		this.requestContext = requestContext;
		this.targetService = targetService;
		this.createTer = createTer;
		this.dataStatus = dataStatus;
	}

	@Override
	public Object run(Object parameter) throws Exception {
		ModelingAppModelMainBaseForm targetForm = (ModelingAppModelMainBaseForm) targetService.convertModelToForm(null, newModel,
				requestContext);
		// Status and creator are set after this call, so they take precedence over any values it
		// puts on the form.
		targetForm=(ModelingAppModelMainBaseForm) targetService.initFormSetting(targetForm, requestContext);
		//单据状态
		if(dataStatus!=null) {
			targetForm.setDocStatus(dataStatus);
			
		}
		targetForm.setDocCreatorId(createTer.getFdId());
		targetService.add(targetForm, requestContext);
		// The model is reloaded by the form's id rather than returned from add, so the caller gets
		// the record as stored.
		IBaseModel mainModel = targetService.findByPrimaryKey(targetForm.getFdId());
		return mainModel;
	}


}
