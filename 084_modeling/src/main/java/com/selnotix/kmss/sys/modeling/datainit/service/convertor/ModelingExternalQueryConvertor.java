/*
 * Loads public-query records for data initialization, either by application or by model, through
 * the injected service and an HQL where clause on the record's model. A lookup that throws is
 * logged and gives an empty list, so callers get no exception. Form-to-model preparation is handed
 * to the base convertor unchanged.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.application.service.IModelingExternalQueryService;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingFormBaseConvertor;

import java.util.Collections;
import java.util.List;

/**
 * 公开查询 数据初始化
 */
public class ModelingExternalQueryConvertor extends ModelingFormBaseConvertor {

	/**
	 * Set through the setter and returned by getService. If it is left unset, the lookups hit a
	 * NullPointerException inside their try blocks and return an empty list.
	 */
	private IModelingExternalQueryService modelingExternalQueryService;

	@Override
	public boolean isImportAndExportConvertor() {
		return true;
	}

	public void setModelingExternalQueryService(
			IModelingExternalQueryService modelingExternalQueryService) {
		this.modelingExternalQueryService = modelingExternalQueryService;
	}

	@Override
	public IModelingExternalQueryService getService(){
		return modelingExternalQueryService;
	};

	/**
	 * Follows fdModel to its fdApplication and binds fdAppId as a named parameter instead of
	 * joining it into the clause text.
	 */
	@Override
	public List<? extends IBaseModel> findByAppId(String fdAppId) {
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(
					"modelingExternalQuery.fdModel.fdApplication.fdId=:fdAppId");
			hqlInfo.setParameter("fdAppId", fdAppId);
			return getService().findList(hqlInfo);
		} catch (Exception e) {
			logger.error("查询公开查询出错", e);
		}
		return Collections.emptyList();
	}

	/**
	 * Same pattern one hop shorter: it matches on the owning model's fdId.
	 */
	@Override
	public List<? extends IBaseModel> findByModelId(String fdModelId) {
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(
					"modelingExternalQuery.fdModel.fdId=:fdModelId");
			hqlInfo.setParameter("fdModelId", fdModelId);
			return getService().findList(hqlInfo);
		} catch (Exception e) {
			logger.error("查询公开查询出错", e);
		}
		return Collections.emptyList();
	}

	/**
	 * Adds nothing to the base hook.
	 */
	@Override
	public void beforeFormToModel(ImportContext importContext)
			throws Exception {
		super.beforeFormToModel(importContext);
	}

}
