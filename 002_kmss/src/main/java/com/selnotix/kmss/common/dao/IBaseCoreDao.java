package com.selnotix.kmss.common.dao;

import java.util.List;

import com.selnotix.kmss.common.model.IBaseModel;

/**
 * The DAO of models that belong to the main documents of other modules (they name their main
 * model by fdModelName and fdModelId).
 */
public interface IBaseCoreDao extends IBaseDao {

	/** The models that belong to the main model; with a key, only those of that fdKey. */
	public List getCoreModels(IBaseModel mainModel, String key) throws Exception;

	/** Deletes the models that belong to the main model. */
	public void deleteCoreModels(IBaseModel mainModel) throws Exception;
}
