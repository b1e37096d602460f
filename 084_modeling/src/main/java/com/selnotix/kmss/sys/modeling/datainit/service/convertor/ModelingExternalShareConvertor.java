/*
 * Loads external-share records for data initialization, by application or by model, using HQL
 * where clauses that follow the record's fdModel. Failures are logged and turned into an empty
 * list, so import and export go on without these records. Before form-to-model conversion it only
 * calls the base hook.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.application.service.IModelingExternalShareService;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingFormBaseConvertor;

import java.util.Collections;
import java.util.List;

/**
 * 对外分享 数据初始化
 */
public class ModelingExternalShareConvertor extends ModelingFormBaseConvertor {

	/**
	 * Returned by getService, so both lookups depend on it. A missing injection gives a
	 * NullPointerException that the try blocks catch, and the lookups then return an empty list.
	 */
	private IModelingExternalShareService modelingExternalShareService;

	@Override
	public boolean isImportAndExportConvertor() {
		return true;
	}

	public void setModelingExternalShareService(
			IModelingExternalShareService modelingExternalShareService) {
		this.modelingExternalShareService = modelingExternalShareService;
	}

	@Override
	public IModelingExternalShareService getService(){
		return modelingExternalShareService;
	};

	/**
	 * Matches records whose model belongs to the given application. The id is bound as the named
	 * parameter fdAppId.
	 */
	@Override
	public List<? extends IBaseModel> findByAppId(String fdAppId) {
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(
					"modelingExternalShare.fdModel.fdApplication.fdId=:fdAppId");
			hqlInfo.setParameter("fdAppId", fdAppId);
			return getService().findList(hqlInfo);
		} catch (Exception e) {
			logger.error("查询对外分享出错", e);
		}
		return Collections.emptyList();
	}

	/**
	 * Matches records tied directly to one model id.
	 */
	@Override
	public List<? extends IBaseModel> findByModelId(String fdModelId) {
		try {
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock(
					"modelingExternalShare.fdModel.fdId=:fdModelId");
			hqlInfo.setParameter("fdModelId", fdModelId);
			return getService().findList(hqlInfo);
		} catch (Exception e) {
			logger.error("查询对外分享出错", e);
		}
		return Collections.emptyList();
	}

	@Override
	public void beforeFormToModel(ImportContext importContext)
			throws Exception {
		super.beforeFormToModel(importContext);
	}

}
