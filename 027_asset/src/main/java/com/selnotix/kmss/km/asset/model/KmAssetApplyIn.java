/*
 * Models a fixed-asset warehousing application on top of KmAssetApplyBase, adding two Boolean
 * options and a list of detail lines. It implements cglib's InterceptFieldEnabled so that field
 * access can be intercepted. Its form map takes every parent entry and adds one converter that
 * turns the detail list into form objects.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyInForm;

import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 固定资产入库单
 */
public class KmAssetApplyIn extends KmAssetApplyBase
		implements InterceptFieldEnabled {

	// 是否生成固定资产
	protected Boolean fdIsCreateCard;

	// 是否按数量拆分
	protected Boolean fdIsUnpickByNums;

	// 固定资产入库单-明细表
	protected List<KmAssetApplyInList> kmAssetApplyInList;

	/**
	 * Shared across instances and filled on the first getToFormPropertyMap call.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	public Boolean getFdIsCreateCard() {
		return fdIsCreateCard;
	}

	public void setFdIsCreateCard(Boolean fdIsCreateCard) {
		this.fdIsCreateCard = fdIsCreateCard;
	}

	public Boolean getFdIsUnpickByNums() {
		return fdIsUnpickByNums;
	}

	public void setFdIsUnpickByNums(Boolean fdIsUnpickByNums) {
		this.fdIsUnpickByNums = fdIsUnpickByNums;
	}

	public List<KmAssetApplyInList> getKmAssetApplyInList() {
		return kmAssetApplyInList;
	}

	public void setKmAssetApplyInList(
			List<KmAssetApplyInList> kmAssetApplyInList) {
		this.kmAssetApplyInList = kmAssetApplyInList;
	}

	@Override
	public Class getFormClass() {
		return KmAssetApplyInForm.class;
	}

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The detail models in kmAssetApplyInList are converted as a list into the form
			// property kmAssetApplyInListForms.
			toFormPropertyMap.put("kmAssetApplyInList",
					new ModelConvertor_ModelListToFormList(
							"kmAssetApplyInListForms"));
		}
		return toFormPropertyMap;
	}

}
