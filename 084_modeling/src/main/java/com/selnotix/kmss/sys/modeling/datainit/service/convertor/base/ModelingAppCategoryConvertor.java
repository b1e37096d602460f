/*
 * Converts the application category for data init: it exports the single category attached to an
 * application and, on import, neither replaces the category's id nor updates an existing one,
 * while adding stays allowed from the base defaults.
 */
package com.selnotix.kmss.sys.modeling.datainit.service.convertor.base;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppCategory;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.modeling.base.service.IModelingAppCategoryService;
import com.selnotix.kmss.sys.modeling.base.service.IModelingApplicationService;
import com.selnotix.kmss.sys.modeling.datainit.model.ImportContext;
import com.selnotix.kmss.sys.modeling.datainit.service.convertor.absract.ModelingBaseConvertor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *    一个模块的转换器
 *
 */
public class ModelingAppCategoryConvertor extends ModelingBaseConvertor {

	private static Logger logger = LoggerFactory.getLogger(ModelingAppCategoryConvertor.class);

	/**
	 * Injected through the setter and returned by getService, so every inherited conversion and
	 * persistence call depends on it being set.
	 */
	private IModelingAppCategoryService modelingAppCategoryService;

	public void setModelingAppCategoryService(IModelingAppCategoryService modelingAppCategoryService) {
		this.modelingAppCategoryService = modelingAppCategoryService;
	}

	/**
	 * Used only to load the application whose category is exported.
	 */
	private IModelingApplicationService modelingApplicationService;

	public void setModelingApplicationService(IModelingApplicationService modelingApplicationService) {
		this.modelingApplicationService = modelingApplicationService;
	}

	@Override
	public IModelingAppCategoryService getService() {
		return modelingAppCategoryService;
	}

	/**
	 * The category keeps its original id on import.
	 */
	@Override
	public boolean isReplaceFdId(ImportContext importContext) {
		return false;
	}

	/**
	 * An existing category is left as it is rather than overwritten.
	 */
	@Override
	public boolean isUpdate(ImportContext importContext) {
		return false;
	}

	@Override
	public List<? extends IBaseModel> findByAppId(String fdAppId) {
		try {
			// The application is loaded by id and its category is wrapped in a list, giving one
			// element or none when the application has no category; any exception is logged and
			// turned into an empty list.
			ModelingApplication app = (ModelingApplication) modelingApplicationService.findByPrimaryKey(fdAppId);
			ModelingAppCategory category = app.getFdCategory();
			List<ModelingAppCategory> list = new ArrayList<>();
			if(category!=null){
				list.add(category);
			}
			return list;
		} catch (Exception e) {
			logger.error("", e);
		}
		return Collections.emptyList();
	}
}
