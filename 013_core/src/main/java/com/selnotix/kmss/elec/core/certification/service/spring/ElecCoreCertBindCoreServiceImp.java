/*
 * Bridges host documents and their certificate bindings. When a host form or model implements the
 * binding interfaces, conversion and saving are passed to the inner binding service. Converting a
 * model to a form first looks up any stored binding for the document by its id and model class
 * name, so an edit shows the saved record rather than a fresh one. Saving writes the binding
 * through update, and deleting a document leaves its binding untouched.
 */
package com.selnotix.kmss.elec.core.certification.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.elec.core.certification.forms.ElecCoreCertBindForm;
import com.selnotix.kmss.elec.core.certification.forms.IElecCoreCertBindForm;
import com.selnotix.kmss.elec.core.certification.model.ElecCoreCertBind;
import com.selnotix.kmss.elec.core.certification.model.IElecCoreCertBind;
import com.selnotix.kmss.elec.core.certification.service.IElecCoreCertBindCoreService;
import com.selnotix.kmss.elec.core.certification.service.IElecCoreCertBindService;
import com.selnotix.kmss.util.SpringBeanUtil;

public class ElecCoreCertBindCoreServiceImp extends BaseCoreOuterServiceImp implements IElecCoreCertBindCoreService {
	private IElecCoreCertBindService elecCoreCertBindService;

	/**
	 * Resolved by bean name on first use and cached in the field; later calls reuse it.
	 */
	public IElecCoreCertBindService getElecCoreCertBindService() {
		if (elecCoreCertBindService == null) {
			elecCoreCertBindService = (IElecCoreCertBindService) SpringBeanUtil.getBean("elecCoreCertBindService");
		}
		return elecCoreCertBindService;
	}

	/**
	 * 为表单设定值
	 * @param mainForm 维护文件表单对象
	 * @param mainKey 维护文件标示
	 * @param settingModel 主文档模型对象
	 * @param settingKey 主文档标示
	 */
	@Override
	public void initFormSetting(IExtendForm mainForm, String mainKey,
                                IBaseModel settingModel, String settingKey, RequestContext requestContext) throws Exception {
		// Only delegates; binding fields need no extra form setup here.
		super.initFormSetting(mainForm, mainKey, settingModel, settingKey, requestContext);
	}

	/**
	 * 为引用文件对象设定值
	 * @param mainModel 主文档对象
	 * @param mainKey 主文档标示
	 * @param settingModel 维护文档对象
	 * @param settingKey 维护文档标示
	 */
	@Override
	public void initModelSetting(IBaseModel mainModel, String mainKey,
                                 IBaseModel settingModel, String settingKey) throws Exception {
		super.initModelSetting(mainModel, mainKey, settingModel, settingKey);
	}

	/**
	 * 将表单类的属性赋值给model对象
	 * @param form 表单类对象
	 * @param model 对象
	 */
	@Override
	public void convertFormToModel(IExtendForm form, IBaseModel model,
                                   RequestContext requestContext) throws Exception {
		// Both sides must carry a binding; otherwise the call does nothing.
		if (form instanceof IElecCoreCertBindForm
				&& model instanceof IElecCoreCertBind) {
			ElecCoreCertBindForm elecCoreCertBindForm = ((IElecCoreCertBindForm) form).getElecCoreCertBindForm();
			ElecCoreCertBind elecCoreCertBind = ((IElecCoreCertBind) model).getElecCoreCertBind();
			getElecCoreCertBindService().convertFormToModel(elecCoreCertBindForm, elecCoreCertBind, requestContext);

		}
	}

	/**
	 * 将model类的属性赋值给表单对象
	 * @param form 表单类对象
	 * @param model 对象
	 */
	@Override
	public void convertModelToForm(IExtendForm form, IBaseModel model,
                                   RequestContext requestContext) throws Exception {
		if (form instanceof IElecCoreCertBindForm
				&& model instanceof IElecCoreCertBind) {
			ElecCoreCertBindForm elecCoreCertBindForm = ((IElecCoreCertBindForm) form).getElecCoreCertBindForm();
			ElecCoreCertBind elecCoreCertBind = ((IElecCoreCertBind) model).getElecCoreCertBind();
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("elecCoreCertBind.fdModelId = :fdModelId and "
					+ "elecCoreCertBind.fdModelName = :fdModelName ");
			// The document's own id and class name identify its binding, matching the fdModelId
			// and fdModelName stored by the bind methods.
			hqlInfo.setParameter("fdModelId", form.getFdId());
			hqlInfo.setParameter("fdModelName", form.getModelClass().getName());
			ElecCoreCertBind existCertBind = (ElecCoreCertBind) getElecCoreCertBindService().findFirstOne(hqlInfo);
			if (existCertBind != null) {
				//如果证书绑定已经存在 则是编辑操作
				elecCoreCertBind = existCertBind;
				getElecCoreCertBindService().convertFormToModel(elecCoreCertBindForm, elecCoreCertBind, requestContext);
			}
			// Without a stored binding, the model's own binding object is converted instead.
			getElecCoreCertBindService().convertModelToForm(elecCoreCertBindForm, elecCoreCertBind, requestContext);

		}
	}

	/**
	 * 保存证书绑定
	 */
	@Override
	protected void save(IBaseModel model) throws Exception {
		// Models without a binding are skipped silently.
		if (!(model instanceof IElecCoreCertBind))
			return;
		ElecCoreCertBind elecCaCertBind = ((IElecCoreCertBind) model).getElecCoreCertBind();
		getElecCoreCertBindService().update(elecCaCertBind);
	}
	/**
	 * 删除时不处理证书绑定
	 */
	
	@Override
	public void delete(IBaseModel model) throws Exception {
	}
}
