/*
 * Service for ModelingMaterialMain records. It stamps the alteration user and time during form
 * conversion and builds new records with creator, alteror and timestamps preset to the current
 * user and now. After each add, update or delete it writes an operation log entry.
 */
package com.selnotix.kmss.sys.modeling.base.material.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.material.model.ModelingMaterialMain;
import com.selnotix.kmss.sys.modeling.base.material.service.IModelingMaterialMainService;
import com.selnotix.kmss.sys.modeling.base.util.OperLogUtil;
import com.selnotix.kmss.sys.modeling.base.util.SysModelingUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class ModelingMaterialMainServiceImp extends ExtendDataServiceImp implements IModelingMaterialMainService {

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext context) throws Exception {
		// Stamping runs after the base conversion so values copied from the form cannot overwrite
		// the alteration user and time. Other model types pass through unchanged.
		model = super.convertBizFormToModel(form, model, context);
		if (model instanceof ModelingMaterialMain) {
			ModelingMaterialMain modelingMaterialMain = (ModelingMaterialMain) model;
			modelingMaterialMain.setDocAlterTime(new Date());
			modelingMaterialMain.setDocAlteror(UserUtil.getUser());
		}
		return model;
	}

	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		ModelingMaterialMain modelingMaterialMain = new ModelingMaterialMain();
		modelingMaterialMain.setDocCreateTime(new Date());
		modelingMaterialMain.setDocAlterTime(new Date());
		modelingMaterialMain.setDocCreator(UserUtil.getUser());
		modelingMaterialMain.setDocAlteror(UserUtil.getUser());
		// Request-derived settings are applied after the defaults above.
		SysModelingUtil.initModelFromRequest(modelingMaterialMain, requestContext);
		return modelingMaterialMain;
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		// The log entry is written only after the base add returns, so a failed add leaves no log.
		// Update and delete follow the same order.
		String fdId = super.add(modelObj);
		OperLogUtil.log(modelObj, "upload", false);
		return fdId;
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		super.update(modelObj);
		OperLogUtil.log(modelObj, "update", false);
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		super.delete(modelObj);
		OperLogUtil.log(modelObj, "delete", false);
	}
}
