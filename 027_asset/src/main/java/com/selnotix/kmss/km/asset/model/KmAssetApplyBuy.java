/*
 * Models a purchase application on top of the shared application fields. It adds a planned flag, a
 * total amount, a style number, a funding remark and the list of purchase lines. getFormClass
 * points the conversion at KmAssetApplyBuyForm. getToFormPropertyMap builds its own cached map
 * once by copying the full base mapping and adding the purchase-line conversion. The purchase
 * lines are held as a plain list whose contents and totals are not checked here.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyBuyForm;

import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 资产申购
 */
public class KmAssetApplyBuy extends KmAssetApplyBase implements InterceptFieldEnabled {
	/**
	 * 是否计划内
	 */
	protected Boolean fdIsPlan;
	/**
	 * 申购总金额
	 */
	protected Double fdTotalMoney;
	protected Integer fdStyle;
	/**
	 *   经费备注
	 */
	protected String fdMoneyIdea;
	/**
	 * 申购明细
	 */
	protected List<KmAssetApplyBuyList> kmAssetApplyBuyList;

	public Boolean getFdIsPlan() {
		return fdIsPlan;
	}

	public void setFdIsPlan(Boolean fdIsPlan) {
		this.fdIsPlan = fdIsPlan;
	}

	public Double getFdTotalMoney() {
		return fdTotalMoney;
	}

	public void setFdTotalMoney(Double fdTotalMoney) {
		this.fdTotalMoney = fdTotalMoney;
	}

	public Integer getFdStyle() {
		return fdStyle;
	}

	public void setFdStyle(Integer fdStyle) {
		this.fdStyle = fdStyle;
	}

	public String getFdMoneyIdea() {
		return fdMoneyIdea;
	}

	public void setFdMoneyIdea(String fdMoneyIdea) {
		this.fdMoneyIdea = fdMoneyIdea;
	}

	/**
	 * @return 返回 申购明细
	 */
	public List<KmAssetApplyBuyList> getKmAssetApplyBuyList() {
		return kmAssetApplyBuyList;
	}

	/**
	 * @param kmAssetApplyBuyList
	 *            要设置的 申购明细
	 */
	public void setKmAssetApplyBuyList(List<KmAssetApplyBuyList> kmAssetApplyBuyList) {
		this.kmAssetApplyBuyList = kmAssetApplyBuyList;
	}

	@Override
	public Class getFormClass() {
		return KmAssetApplyBuyForm.class;
	}

	/**
	 * This static field hides the one in KmAssetApplyBase, so each class caches its own map and
	 * the base map stays free of the purchase-line entry.
	 */
	private static volatile ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// The map is filled in a local variable and published only after the last put, so readers
		// of the volatile field never see a partial map.
		if (toFormPropertyMap == null) {
			ModelToFormPropertyMap map = new ModelToFormPropertyMap();
			map.putAll(super.getToFormPropertyMap());
			// The purchase-line list is converted element by element into the form list named
			// kmAssetApplyBuyListForms, added after the inherited entries so it overrides any
			// matching key.
			map.put("kmAssetApplyBuyList",
					new ModelConvertor_ModelListToFormList("kmAssetApplyBuyListForms"));
			toFormPropertyMap = map;
		}
		return toFormPropertyMap;
	}
}
