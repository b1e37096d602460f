/*
 * Disposal application model that carries old and new total amounts, a flag and the list of
 * KmAssetApplyDealList detail rows. Its form property map is built once per class on the first
 * call, by copying the parent's entries and adding a list converter for the rows.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyDealForm;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 资产处置申请
 *
 */
public class KmAssetApplyDeal extends KmAssetApplyBase implements InterceptFieldEnabled{


	protected java.lang.Double fdOldTotalMoney;
	protected java.lang.Double fdNewTotalMoney;
	protected java.lang.Boolean fdIsDealSubjoin;
	protected java.util.List<KmAssetApplyDealList> fdApplyDealList;

	public java.lang.Double getFdOldTotalMoney() {
		return fdOldTotalMoney;
	}

	public void setFdOldTotalMoney(java.lang.Double fdOldTotalMoney) {
		this.fdOldTotalMoney = fdOldTotalMoney;
	}

	public java.lang.Double getFdNewTotalMoney() {
		// An unset new total reads as 0.0 instead of null, so callers can sum or compare it
		// directly. fdOldTotalMoney has no such default and can return null.
		if (fdNewTotalMoney == null) {
			return 0.0;
		}
		return fdNewTotalMoney;
	}

	public void setFdNewTotalMoney(java.lang.Double fdNewTotalMoney) {
		this.fdNewTotalMoney = fdNewTotalMoney;
	}

	public Boolean getFdIsDealSubjoin() {
		return fdIsDealSubjoin;
	}

	public void setFdIsDealSubjoin(Boolean fdIsDealSubjoin) {
		this.fdIsDealSubjoin = fdIsDealSubjoin;
	}

	public java.util.List<KmAssetApplyDealList> getFdApplyDealList() {
		return fdApplyDealList;
	}

	public void setFdApplyDealList(
			java.util.List<KmAssetApplyDealList> fdApplyDealList) {
		this.fdApplyDealList = fdApplyDealList;
	}

	@Override
	public Class getFormClass() {
		return KmAssetApplyDealForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if(toFormPropertyMap == null){
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());

			// The detail rows go into the form property fdApplyDealListForms, not into a property
			// named like the model list.
			toFormPropertyMap.put("fdApplyDealList", new ModelConvertor_ModelListToFormList("fdApplyDealListForms"));
		}
		return toFormPropertyMap;
	}

}
