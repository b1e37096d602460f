/*
 * Resource panel business scenario: adds a second, target app model to the base scenario, exposes
 * its id and name through the property map, and gets its field mappings from MappingResPanelUtil.
 */
package com.selnotix.kmss.sys.modeling.base.business.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.modeling.base.business.form.ModelingResourcePanelForm;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.formlog.util.MappingResPanelUtil;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;

import java.util.List;

public class ModelingResourcePanel extends ModelingBusinessAbstract {

	/**
	 * A second model reference, separate from the inherited modelMain.
	 */
	private ModelingAppModel modelTarget;// 目标对应模型

	@Override
	public Class getFormClass() {
		return ModelingResourcePanelForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap = null;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The parent's entries are copied first, then the target entries, so the target model's id
		// and name sit beside modelMainId and modelMainName under distinct keys.
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("modelTarget.fdName", "modelTargetName");
			toFormPropertyMap.put("modelTarget.fdId", "modelTargetId");
		}
		return toFormPropertyMap;
	}

	@Override
	public List<ModelingFieldMapping> createFieldMapping() {
		// A new MappingResPanelUtil is built around this panel on each call; nothing is cached.
		MappingResPanelUtil mappingResPanelUtil = new MappingResPanelUtil(this);
		return mappingResPanelUtil.fieldMappings();
	}

	public ModelingAppModel getModelTarget() {
		return modelTarget;
	}

	public void setModelTarget(ModelingAppModel modelTarget) {
		this.modelTarget = modelTarget;
	}

}
