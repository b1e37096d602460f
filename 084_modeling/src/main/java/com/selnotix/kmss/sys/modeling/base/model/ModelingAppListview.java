/*
 * PC list view definition that extends the shared base with ordering, operation ordering, a
 * PC/mobile mixing flag and a list of operations. fdOperNameOrder passes through the lazy field
 * hooks. Its form mapping extends the base's mapping with the linked view's name and id and with
 * the operations list. createFieldMapping delegates to MappingListViewUtil with this entity.
 */
package com.selnotix.kmss.sys.modeling.base.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.modeling.base.formlog.model.ModelingFieldMapping;
import com.selnotix.kmss.sys.modeling.base.formlog.util.MappingListViewUtil;
import com.selnotix.kmss.sys.modeling.base.forms.ModelingAppListviewForm;

import java.util.ArrayList;
import java.util.List;

public class ModelingAppListview extends ModelingAppListviewBase {

	protected Long fdOrder;

	public Long getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Long fdOrder) {
		this.fdOrder = fdOrder;
	}

	private String fdOperOrder;

	public String getFdOperOrder() {
		return fdOperOrder;
	}

	public void setFdOperOrder(String fdOperOrder) {
		this.fdOperOrder = fdOperOrder;
	}

	//操作
	private String fdOperNameOrder;

	public String getFdOperNameOrder() {
		// Read through readLazyField, so lazily loaded content is resolved when it is accessed.
		return (String) this.readLazyField("fdOperNameOrder", fdOperNameOrder);
	}

	public void setFdOperNameOrder(String fdOperNameOrder) {
		// The old and new values go to writeLazyField, and its return value is stored.
		this.fdOperNameOrder = (String) this.writeLazyField("fdOperNameOrder", this.fdOperNameOrder, fdOperNameOrder);
	}

	//是否PC和移动端混合使用
	protected Boolean fdPcAndMobile;

	public Boolean getFdPcAndMobile() {
		return fdPcAndMobile;
	}

	public void setFdPcAndMobile(Boolean fdPcAndMobile) {
		this.fdPcAndMobile = fdPcAndMobile;
	}


	/**
	 * Starts as an empty list, so the getter is non-null unless null is set explicitly.
	 */
	private List<SysModelingOperation> listOperation = new ArrayList<SysModelingOperation>();

	public List<SysModelingOperation> getListOperation() {
		return listOperation;
	}

	public void setListOperation(List<SysModelingOperation> listOperation) {
		this.listOperation = listOperation;
	}

	@Override
	public Class<ModelingAppListviewForm> getFormClass() {
		return ModelingAppListviewForm.class;
	}

	/**
	 * Static field separate from the base class's map, so this class keeps its own cached mapping.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Copies the base's entries (creator name, model id and name, flow flag, search
			// readers) before adding the view and operations entries.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdView.fdName","fdViewName");
			toFormPropertyMap.put("fdView.fdId","fdViewId");
			// Pairs the form properties with element properties, so each operation's fdId goes
			// into listOperationIds and its fdName into listOperationNames.
			toFormPropertyMap.put("listOperation",
					new ModelConvertor_ModelListToString("listOperationIds:listOperationNames", "fdId:fdName"));

		}
		return toFormPropertyMap;
	}

	private String templatePropertyName;

	@Override
	public String getTemplatePropertyName() {
		// Defaults to "fdModel" on first read and stores that value, the same default the base
		// class uses.
		if (templatePropertyName == null) {
			this.templatePropertyName = "fdModel";
		}
		return templatePropertyName;
	}

	public List<ModelingFieldMapping> createFieldMapping() {
		// A new helper is created on each call, bound to this list view.
		MappingListViewUtil mappingListViewUtil = new MappingListViewUtil(this);
		return mappingListViewUtil.fieldMappings();
	}
}
