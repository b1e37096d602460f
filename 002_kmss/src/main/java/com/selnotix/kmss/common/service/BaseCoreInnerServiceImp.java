package com.selnotix.kmss.common.service;

import java.util.List;

import com.selnotix.kmss.common.dao.IBaseCoreDao;
import com.selnotix.kmss.common.model.IBaseCoreInnerModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.util.StringUtil;

/**
 * The service of models that belong to the main documents of other modules; its DAO is an
 * IBaseCoreDao.
 */
public class BaseCoreInnerServiceImp extends BaseServiceImp implements IBaseCoreInnerService {

	@Override
	public List getCoreModels(IBaseModel mainModel, String key) throws Exception {
		return ((IBaseCoreDao) getBaseDao()).getCoreModels(mainModel, key);
	}

	/** Deletes them one by one through delete, so its hooks run for each. */
	@Override
	public void deleteCoreModels(IBaseModel mainModel) throws Exception {
		List models = getCoreModels(mainModel, null);
		for (Object model : models) {
			delete((IBaseModel) model);
		}
	}

	/** Saves the main document through the session, without its own service's hooks. */
	@Override
	public void saveMainModel(IBaseModel mainModel) throws Exception {
		getBaseDao().update(mainModel);
	}

	/** The main document the model belongs to (by fdModelName and fdModelId), or null. */
	protected IBaseModel getMainModel(IBaseCoreInnerModel coreModel) throws Exception {
		if (StringUtil.isNull(coreModel.getFdModelName())
				|| StringUtil.isNull(coreModel.getFdModelId())) {
			return null;
		}
		return findByPrimaryKey(coreModel.getFdModelId(), coreModel.getFdModelName(), true);
	}
}
