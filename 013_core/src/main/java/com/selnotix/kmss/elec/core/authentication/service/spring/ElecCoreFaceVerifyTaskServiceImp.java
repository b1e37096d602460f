/*
 * Extend-data service for ElecCoreFaceVerifyTask models that stamps timestamps. A new model gets
 * creation and alteration times, and every form-to-model conversion sets a fresh alteration time.
 */
package com.selnotix.kmss.elec.core.authentication.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.elec.core.authentication.model.ElecCoreFaceVerifyTask;
import com.selnotix.kmss.elec.core.authentication.service.IElecCoreFaceVerifyTaskService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

import java.util.Date;

/**
 * 人脸识别(任务表)业务接口实现
 *
 */
public class ElecCoreFaceVerifyTaskServiceImp extends ExtendDataServiceImp implements IElecCoreFaceVerifyTaskService {


	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext context)
			throws Exception {
		// The alteration time is set after the base conversion, so it replaces whatever value that
		// conversion left on the model. Other model types pass through without a stamp.
		model = super.convertBizFormToModel(form, model, context);
		if (model instanceof ElecCoreFaceVerifyTask) {
			ElecCoreFaceVerifyTask elecAuthenBody = (ElecCoreFaceVerifyTask) model;
			elecAuthenBody.setDocAlterTime(new Date());
		}
		return model;
	}

	@Override
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		ElecCoreFaceVerifyTask elecCoreFaceVerifyTask = new ElecCoreFaceVerifyTask();
		// Two separate Date objects are created, so the creation and alteration times can differ
		// by a millisecond or so.
		elecCoreFaceVerifyTask.setDocCreateTime(new Date());
		elecCoreFaceVerifyTask.setDocAlterTime(new Date());
		return elecCoreFaceVerifyTask;
	}

	@Override
	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model, RequestContext requestContext)
			throws Exception {
		ElecCoreFaceVerifyTask elecCoreFaceVerifyTask = (ElecCoreFaceVerifyTask) model;
	}

}
