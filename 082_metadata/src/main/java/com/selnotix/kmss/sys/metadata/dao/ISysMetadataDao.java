/*
 * Declares the operations on a model's extended metadata: setting it up from a request context,
 * adding, updating and deleting it with the model, recalculating extend fields and sub-table
 * fields, and moving data between entity maps and form maps under a SysDictExtendModel definition.
 */
package com.selnotix.kmss.sys.metadata.dao;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;

import java.util.Map;

public interface ISysMetadataDao {
	public void init(RequestContext context, IBaseModel model) throws Exception;

	public void add(IBaseModel model) throws Exception;

	public void update(IBaseModel model) throws Exception;

	public void delete(IBaseModel model) throws Exception;

	public void recalculateExtendFields(IBaseModel model) throws Exception;

	/**
	 * The sub-table row arrives as a raw Map, with a flag telling whether the model is itself a
	 * sub-model.
	 */
	public void recalculateSubTableFields(IExtendDataModel model,
			boolean isSubModel, SysDictExtendSubTableProperty subTableProperty,
			Map subTableData) throws Exception;

	public Map getEntityData(IExtendDataModel model,
			SysDictExtendModel sysDictExtendModel) throws Exception;

	/**
	 * Returns nothing and declares no checked exception, unlike its siblings, so any result must
	 * land in the maps passed in.
	 */
	public void buildEntityData(Map entityData, Map formData,
			SysDictExtendModel sysDictExtendModel);
}
