/*
 * Holds an asset requisition: KmAssetApplyBaseForm's fields plus a list of KmAssetApplyGetListForm
 * item rows. It maps to KmAssetApplyGet through the parent's property map, extended with one list
 * convertor for fdItems.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.asset.model.KmAssetApplyGet;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

/**
 * 申领信息
 */
public class KmAssetApplyGetForm extends KmAssetApplyBaseForm {

	/**
	 * 领用条目信息
	 */
	protected List fdItems = new AutoArrayList(KmAssetApplyGetListForm.class);

	/**
	 * The default list is an AutoArrayList built with KmAssetApplyGetListForm.class; setFdItems
	 * swaps in whatever list it is given.
	 */
	public List getFdItems() {
		return fdItems;
	}

	public void setFdItems(List fdItems) {
		this.fdItems = fdItems;
	}

	/**
	 * Adds no clearing of its own; everything goes to KmAssetApplyBaseForm's reset.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmAssetApplyGet.class;
	}

	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Built once into the static field and shared by every instance; "name" is also the model
	 * property that KmAssetApplyGetListForm maps nameId to.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The item rows map as a list to model property fdItems, with "name" given
			// as the second argument.
			toModelPropertyMap.put("fdItems",
					new FormConvertor_FormListToModelList("fdItems",
							"name"));
		}
		return toModelPropertyMap;
	}

}
