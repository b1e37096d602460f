/*
 * Converts the data validation settings of modules. It takes part in app copy and in import and
 * export. Records are found per application by following fdModel.fdApplication to the application
 * id, and per module by fdModel's id. Both queries go through the injected service, and any
 * failure is logged and returned as an empty list. The import hook adds no behaviour of its own.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppDataValidateService;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingFormBaseConvertor;

import java.util.Collections;
import java.util.List;

/**
 * 模块数据校验配置的数据转换器
 */
public class ModelingAppDataValidateConvertor
		extends ModelingFormBaseConvertor {

	/**
	 * Injected through the setter. getService returns it, and both finders query through it.
	 */
	private IModelingAppDataValidateService modelingAppDataValidateService;

	@Override
	public boolean isCopyConvertor() {
		return true;
	}

	@Override
	public boolean isImportAndExportConvertor() {
		return true;
	}

	public void setModelingAppDataValidateService(
			IModelingAppDataValidateService modelingAppDataValidateService) {
		this.modelingAppDataValidateService = modelingAppDataValidateService;
	}

	@Override
	public IModelingAppDataValidateService getService() {
		return modelingAppDataValidateService;
	}

	@Override
	public List<? extends IBaseModel> findByAppId(String fdAppId) {
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(
					"modelingAppDataValidate.fdModel.fdApplication.fdId=:fdAppId");
			hqlInfo.setParameter("fdAppId", fdAppId);
			return getService().findList(hqlInfo);
		} catch (Exception e) {
			logger.error("查询数据唯一性出错", e);
			return Collections.emptyList();
		}
	}

	@Override
	public List<? extends IBaseModel> findByModelId(String fdModelId) {
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("modelingAppDataValidate.fdModel.fdId=:fdModelId");
			hqlInfo.setParameter("fdModelId", fdModelId);
			return getService().findList(hqlInfo);
		} catch (Exception e) {
			logger.error("查询数据唯一性出错", e);
			return Collections.emptyList();
		}
	}

	@Override
	public void beforeFormToModel(ImportContext importContext) throws Exception {
		// Delegates straight to the parent, so imported validation forms get the standard handling
		// only.
		super.beforeFormToModel(importContext);
	}
}
