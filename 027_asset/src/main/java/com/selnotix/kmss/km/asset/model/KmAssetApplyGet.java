/*
 * Requisition application model holding a list of KmAssetApplyGetList items and naming its form
 * class. Its static form map is built on the first call, from the parent's entries plus a list
 * converter that fills the form's fdItems.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyGetForm;

import java.util.ArrayList;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 资产领用
 *
 */
public class KmAssetApplyGet extends KmAssetApplyBase implements InterceptFieldEnabled {

	/**
	 * Starts as an empty list, so getFdItems returns a non-null list until a setter replaces it.
	 */
	protected java.util.List<KmAssetApplyGetList> fdItems = new ArrayList<KmAssetApplyGetList>();

	public java.util.List<KmAssetApplyGetList> getFdItems() {
		return fdItems;
	}

	public void setFdItems(java.util.List<KmAssetApplyGetList> fdItems) {
		this.fdItems = fdItems;
	}

	@Override
	public Class getFormClass() {
		return KmAssetApplyGetForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());

			toFormPropertyMap.put("fdItems", new ModelConvertor_ModelListToFormList("fdItems"));
		}
		return toFormPropertyMap;
	}
}
