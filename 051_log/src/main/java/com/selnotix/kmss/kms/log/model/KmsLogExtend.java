/*
 * Groups extension items under one module, named by module name and key, and points back to the
 * KmsLogExtendMain that lists it. Its property map turns the main reference into fdMainId and
 * converts itemList entry by entry into form objects.
 */
package com.selnotix.kmss.kms.log.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.kms.log.forms.KmsLogExtendForm;

import java.util.List;

public class KmsLogExtend extends BaseModel {

	/**
	 * 模块名称
	 */
	protected String fdModuleName;

	/**
	 * 模块标识
	 */
	protected String fdModuleKey;

	/**
	 * Null until set, because no list is created for it here, unlike KmsLogElement's team list.
	 */
	protected List<KmsLogExtendItem> itemList;

	protected KmsLogExtendMain fdMain;

	public Class getFormClass() {

		return KmsLogExtendForm.class;
	}

	public String getFdModuleName() {
		return fdModuleName;
	}

	public void setFdModuleName(String fdModuleName) {
		this.fdModuleName = fdModuleName;
	}

	public String getFdModuleKey() {
		return fdModuleKey;
	}

	public void setFdModuleKey(String fdModuleKey) {
		this.fdModuleKey = fdModuleKey;
	}

	public List<KmsLogExtendItem> getItemList() {
		return itemList;
	}

	public void setItemList(List<KmsLogExtendItem> itemList) {
		this.itemList = itemList;
	}

	public KmsLogExtendMain getFdMain() {
		return fdMain;
	}

	public void setFdMain(KmsLogExtendMain fdMain) {
		this.fdMain = fdMain;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Only the main's id reaches the form, as fdMainId, not the main object itself.
			toFormPropertyMap.put("fdMain.fdId", "fdMainId");
			// Registers a list converter under itemList, so the form receives converted entries
			// rather than the list of models.
			toFormPropertyMap.put("itemList",
					new ModelConvertor_ModelListToFormList("itemList"));
		}
		return toFormPropertyMap;
	}
}
