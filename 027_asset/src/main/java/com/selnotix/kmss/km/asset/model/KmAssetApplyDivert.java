/*
 * Transfer application model holding a list of KmAssetApplyDivertList items and naming its form
 * class. The form map is built once per class, from the parent's entries plus a list converter for
 * the items.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyDivertForm;

import java.util.ArrayList;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 资产转移
 *
 */
public class KmAssetApplyDivert extends KmAssetApplyBase implements InterceptFieldEnabled {

	/**
	 * Starts as an empty list, so a new application can take items before any setter call.
	 * setFdItems replaces the list reference itself.
	 */
	protected java.util.List<KmAssetApplyDivertList> fdItems = new ArrayList<KmAssetApplyDivertList>();

	public java.util.List<KmAssetApplyDivertList> getFdItems() {
		return fdItems;
	}

	public void setFdItems(java.util.List<KmAssetApplyDivertList> fdItems) {
		this.fdItems = fdItems;
	}

	@Override
    public Class getFormClass() {
		return KmAssetApplyDivertForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The items convert into a form property with the same name, fdItems.
			toFormPropertyMap.put("fdItems", new ModelConvertor_ModelListToFormList("fdItems"));
		}
		return toFormPropertyMap;
	}
	  
}
