/*
 * Models a mobile list view attached to a modeling model, holding its name, a view configuration
 * string, a where-type string and a PC-and-mobile flag, with creator info from the base class. The
 * configuration string is read and written through the lazy-field helpers rather than directly.
 * The model-to-form property map drives conversion to the form class. createFieldMapping hands the
 * whole object to a mapping utility.
 */
package com.selnotix.kmss.sys.modeling.base.mobile.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.formlog.util.MappingMobileListViewUtil;
import com.selnotix.kmss.sys.modeling.base.mobile.forms.ModelingAppMobileListViewForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;

import java.util.List;

public class ModelingAppMobileListView extends BaseCreateInfoModel
		implements InterceptFieldEnabled {

	protected ModelingAppModel fdModel;
	protected String fdName;
	protected String fdViewCfg;
	private String fdMobileWhereType;
	protected Boolean fdPcAndMobile;

	public String getFdMobileWhereType() {
		return fdMobileWhereType;
	}

	public void setFdMobileWhereType(String fdMobileWhereType) {
		this.fdMobileWhereType = fdMobileWhereType;
	}

	public Boolean getFdPcAndMobile() {
		return fdPcAndMobile;
	}

	public void setFdPcAndMobile(Boolean fdPcAndMobile) {
		this.fdPcAndMobile = fdPcAndMobile;
	}

	public ModelingAppModel getFdModel() {
		return fdModel;
	}

	public void setFdModel(ModelingAppModel fdModel) {
		this.fdModel = fdModel;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * The value goes through readLazyField instead of returning the field, so callers should use
	 * this getter rather than the field to see the stored configuration.
	 */
	public String getFdViewCfg() {
		return (String) readLazyField("fdViewCfg", this.fdViewCfg);
    }

	/**
	 * writeLazyField receives both the old and the new value, and its result becomes the field
	 * value.
	 */
	public void setFdViewCfg(String fdViewCfg) {
		this.fdViewCfg = (String) writeLazyField("fdViewCfg", this.fdViewCfg, fdViewCfg);
    }

	@Override
	public Class getFormClass() {
		return ModelingAppMobileListViewForm.class;
	}

	/**
	 * A single static map is shared by all instances and is built on the first call.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The base class entries are copied first and these entries are added afterwards, so a key
		// defined here replaces the same key from the base map.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Related objects are flattened into form fields, for example fdModel.fdId to
			// fdModelId, and the create time uses a common convertor set to datetime format.
			toFormPropertyMap.put("fdModel.fdId", "fdModelId");
			toFormPropertyMap.put("fdModel.fdName", "fdModelName");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docCreateTime",
					new ModelConvertor_Common("docCreateTime")
							.setDateTimeType("datetime"));
		}
		return toFormPropertyMap;
	}

	/**
	 * The view field mappings are computed by the utility from this view's current state.
	 */
	public List<ModelingFieldMapping> createFieldMapping() {
		//视图字段匹配
		MappingMobileListViewUtil mappingMobileListViewUtil=new MappingMobileListViewUtil(this);
		return mappingMobileListViewUtil.fieldMappings();
	}
}
