package com.selnotix.kmss.sys.modeling.base.business.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.modeling.base.business.form.ModelingMindMapForm;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.formlog.util.MappingMindMapUtil;

import java.util.List;

/**
 * Mind map view of a modeling model; fdConfig holds its nodes.
 */
public class ModelingMindMap extends ModelingBusinessAbstract {

	private static final long serialVersionUID = 1L;

	@Override
	public Class getFormClass() {
		return ModelingMindMapForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap = null;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}

	/**
	 * The form fields this view's config refers to, built anew on every call.
	 */
	@Override
	public List<ModelingFieldMapping> createFieldMapping() {
		return new MappingMindMapUtil(this).fieldMappings();
	}
}
