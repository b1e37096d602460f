/*
 * Holds an asset stock-in request: two flag fields kept as text and a list of
 * KmAssetApplyInListForm rows, on top of KmAssetApplyBaseForm. Its model is KmAssetApplyIn. The
 * property map adds one list convertor that sends the rows to model property kmAssetApplyInList
 * and names fdAssetApplyIn, which is the property each row's fdAssetApplyInId maps to.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.asset.model.KmAssetApplyIn;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

/**
 * 资产入库
 */
public class KmAssetApplyInForm extends KmAssetApplyBaseForm {

	/**
	 * 是否生成卡片
	 */
	protected String fdIsCreateCard = null;

	/**
	 * Flag held as a String; no convertor for it is added here.
	 */
	public String getFdIsCreateCard() {
		return fdIsCreateCard;
	}

	public void setFdIsCreateCard(String fdIsCreateCard) {
		this.fdIsCreateCard = fdIsCreateCard;
	}
	
	/**
	 * 是否从库存选择
	 */
	protected String fdIsUnpickByNums=null;
	public String getFdIsUnpickByNums() {
		return fdIsUnpickByNums;
	}


	public void setFdIsUnpickByNums(String fdIsUnpickByNums) {
		this.fdIsUnpickByNums = fdIsUnpickByNums;
	}
	
	/**
	 * 资产入库信息
	 */
	protected AutoArrayList kmAssetApplyInListForms = new AutoArrayList(
			KmAssetApplyInListForm.class);

	public AutoArrayList getKmAssetApplyInListForms() {
		return kmAssetApplyInListForms;
	}

	public void setKmAssetApplyInListForms(
			AutoArrayList kmAssetApplyInListForms) {
		this.kmAssetApplyInListForms = kmAssetApplyInListForms;
	}

	/**
	 * Gives the row list a fresh AutoArrayList instead of emptying the old one, so a list passed
	 * in through the setter is dropped, not changed. It then clears both flags and calls the
	 * parent reset.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		fdIsCreateCard = null;
		fdIsUnpickByNums=null;
		kmAssetApplyInListForms = new AutoArrayList(KmAssetApplyInListForm.class);
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmAssetApplyIn.class;
	}

	private static FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Built once into the static field; the parent's entries are copied in before the list entry
	 * is added.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// The form key and the model property differ: kmAssetApplyInListForms on the form,
			// kmAssetApplyInList on the model.
			toModelPropertyMap.put("kmAssetApplyInListForms",
					new FormConvertor_FormListToModelList(
							"kmAssetApplyInList", "fdAssetApplyIn"));
		}
		return toModelPropertyMap;
	}

}
