/*
 * Role category record with creation information from BaseCreateInfoModel, a name and an Integer
 * order. Its form map adds docCreator.fdId and docCreator.fdName to the base entries, feeding the
 * form's docCreatorId and docCreatorName. SysAuthCategoryForm turns docCreatorId back into
 * docCreator.
 */
package com.selnotix.kmss.sys.authorization.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseCreateInfoModel;
import com.selnotix.kmss.sys.authorization.forms.SysAuthCategoryForm;

/**
 * 角色类别: groups roles in the role tree, ordered by fdOrder.
 */
public class SysAuthCategory extends BaseCreateInfoModel {

	private static final long serialVersionUID = 1L;

	protected String fdName;
	protected Integer fdOrder;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	@Override
	public Class<?> getFormClass() {
		return SysAuthCategoryForm.class;
	}

	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Built at most a few times under a race, each time completely in a local map before the
		// volatile static field is set.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			SysAuthCategory.toFormPropertyMap = toFormPropertyMap;
		}
		return toFormPropertyMap;
	}
}
