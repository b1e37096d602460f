/*
 * Declares how form template models map to physical database tables. It covers creating or saving
 * a table under a given name, comparing a dictionary model with the stored table, and looking
 * tables up by model id or key. It also covers removing tables per application or per model.
 */
package com.selnotix.kmss.sys.modeling.base.service;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingApplication;
import com.selnotix.kmss.sys.xform.base.forms.SysFormDbTableForm;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbTable;
import com.selnotix.kmss.sys.xform.interfaces.ISysFormTemplateModel;

import net.sf.json.JSONObject;

public interface IModelingDbTableService {

	void createTable(ISysFormTemplateModel model, String tableName) throws Exception;

	void saveOrUpdateTable(ISysFormTemplateModel model, String tableName) throws Exception;

	/**
	 * isTemplate is a String, not a boolean, and the comparison result comes back as JSON.
	 */
	JSONObject compare(SysDictExtendModel sysDictModel, String isTemplate) throws Exception;

	SysFormDbTable findByModelId(String modelId) throws Exception;

	SysFormDbTable findByPrimaryKey(String id) throws Exception;

	void deleteByApplication(ModelingApplication app) throws Exception;

	void deleteByModel(ModelingAppModel models) throws Exception;

	/**
	 * Takes no argument and declares no checked exception.
	 */
	void deleteAllIfModelNonExist();

	boolean isTableNameExist(String tableName) throws Exception;

	/**
	 * Builds the table form from the incoming form, the model and the request context.
	 */
	SysFormDbTableForm convertModelToForm(IExtendForm form, IBaseModel model, RequestContext requestInfo) throws Exception;

}
