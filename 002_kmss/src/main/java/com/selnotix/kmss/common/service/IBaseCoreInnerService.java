package com.selnotix.kmss.common.service;

import java.util.List;

import com.selnotix.kmss.common.model.IBaseModel;

/**
 * The service of models that belong to the main documents of other modules.
 */
public interface IBaseCoreInnerService extends IBaseService {

	/** The models that belong to the main model; with a key, only those of that fdKey. */
	public List getCoreModels(IBaseModel mainModel, String key) throws Exception;

	/** Deletes the models that belong to the main model. */
	public void deleteCoreModels(IBaseModel mainModel) throws Exception;

	/** Saves the main document (of another module) that the models belong to. */
	public void saveMainModel(IBaseModel mainModel) throws Exception;
}
