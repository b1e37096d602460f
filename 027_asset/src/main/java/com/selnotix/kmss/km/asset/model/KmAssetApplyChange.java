/*
 * Change application model that holds a list of KmAssetApplyChangeList detail rows and names its
 * form class. The form property map is built once per class on the first call: it starts from the
 * parent's entries and adds a list converter for the detail rows.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyChangeForm;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class KmAssetApplyChange extends KmAssetApplyBase implements InterceptFieldEnabled {

	protected java.util.List<KmAssetApplyChangeList> fdApplyChangeList;

	public java.util.List<KmAssetApplyChangeList> getFdApplyChangeList() {
		return fdApplyChangeList;
	}

	public void setFdApplyChangeList(java.util.List<KmAssetApplyChangeList> fdApplyChangeList) {
		this.fdApplyChangeList = fdApplyChangeList;
	}

	@Override
    public Class getFormClass() {
		return KmAssetApplyChangeForm.class;
	}

    private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// Parent entries go in first, so an entry added after them can replace a parent key of
			// the same name. The detail rows convert into the form's fdApplyChangeListForms
			// property.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());

			//信息变更明细
			toFormPropertyMap.put("fdApplyChangeList", new ModelConvertor_ModelListToFormList("fdApplyChangeListForms"));
		}
		return toFormPropertyMap;
	}

}
