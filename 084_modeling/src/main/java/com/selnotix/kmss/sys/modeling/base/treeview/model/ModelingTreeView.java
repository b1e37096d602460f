package com.selnotix.kmss.sys.modeling.base.treeview.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingBusinessAbstract;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.treeview.forms.ModelingTreeViewForm;
import com.selnotix.kmss.sys.modeling.base.treeview.util.MappingTreeViewUtil;

import java.util.List;

/**
 * Tree view of a modeling model; fdConfig holds its root and levels.
 */
public class ModelingTreeView extends ModelingBusinessAbstract {

	private static final long serialVersionUID = 1L;

	@Override
	public Class getFormClass() {
		return ModelingTreeViewForm.class;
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
		return new MappingTreeViewUtil(this).fieldMappings();
	}
}
