/*
 * Service for urgency records: it creates a new urgency entity filled from the request and leaves
 * form-to-model conversion to the base class.
 */
package com.selnotix.kmss.km.supervise.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.supervise.model.KmSuperviseUrgency;
import com.selnotix.kmss.km.supervise.service.IKmSuperviseUrgencyService;
import com.selnotix.kmss.km.supervise.util.KmSuperviseUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;

public class KmSuperviseUrgencyServiceImp extends ExtendDataServiceImp implements
		IKmSuperviseUrgencyService {

	/***
	 * 将表单的数据转换到实体中
	 *
	 * @param form
	 *            用户提交的表单数据内容
	 * @param model
	 *            需要存放表单内容的实体
	 * @param context
	 *            转换上下文
	 * @return 返回一个转换后的实体
	 */
	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model,
			ConvertorContext context) throws Exception {
		// The base class does the mapping, and the model it returns is passed back unchanged.
		model = super.convertBizFormToModel(form, model, context);
		if (model instanceof KmSuperviseUrgency) {
			@SuppressWarnings("unused")
			KmSuperviseUrgency kmSuperviseUrgency = (KmSuperviseUrgency) model;
		}
		return model;
	}

	/**
	 * 初始化实体的设置信息
	 */
	public IBaseModel initBizModelSetting(RequestContext requestContext)
			throws Exception {
		KmSuperviseUrgency kmSuperviseUrgency = new KmSuperviseUrgency();
		// No defaults are set here before the request values are applied.
		KmSuperviseUtil
				.initModelFromRequest(kmSuperviseUrgency, requestContext);
		return kmSuperviseUrgency;
	}

	/**
	 * CoreService表单校验数据
	 *
	 * @param model
	 *            数据实体
	 */
	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model,
			RequestContext requestContext) throws Exception {
		KmSuperviseUrgency kmSuperviseUrgency = (KmSuperviseUrgency) model;
	}

}
