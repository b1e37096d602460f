/*
 * Gantt business scenario: keeps a list of operations beside the base fields, adds that list to
 * the property map, and gets its field mappings from MappingGanttUtil.
 */
package com.selnotix.kmss.sys.modeling.base.business.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.modeling.base.business.form.ModelingGanttForm;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.formlog.util.MappingGanttUtil;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;

import java.util.ArrayList;
import java.util.List;

public class ModelingGantt extends ModelingBusinessAbstract {

	/**
	 * Starts as an empty list rather than null, so it can be iterated before the setter runs.
	 */
	private List<SysModelingOperation> listOperation = new ArrayList<SysModelingOperation>();

	public List<SysModelingOperation> getListOperation() {
		return listOperation;
	}

	public void setListOperation(List<SysModelingOperation> listOperation) {
		this.listOperation = listOperation;
	}

	@Override
	public Class getFormClass() {
		return ModelingGanttForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap = null;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Unlike the calendar, this entry is put before the parent's entries are copied, so a
			// parent key of the same name would replace it. Each operation supplies its id from
			// fdId and its name from fdName.
			toFormPropertyMap.put("listOperation", new ModelConvertor_ModelListToString(
			        "listOperationIds:listOperationNames", "fdId:fdName"));
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
		}
		return toFormPropertyMap;
	}

	@Override
	public List<ModelingFieldMapping> createFieldMapping() {
		// A fresh MappingGanttUtil is built around this gantt on each call, and its fieldMappings
		// result is returned directly.
		MappingGanttUtil mappingGanttUtil = new MappingGanttUtil(this);
		return mappingGanttUtil.fieldMappings();
	}

}
