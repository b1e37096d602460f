/*
 * One cost line of a repair request: name, specification, count, unit price and subtotal, linked
 * to its KmAssetApplyRepair. The form mapping flattens the parent into its id and its docSubject.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyRepairExpendForm;

/**
 * 维修申请的一行费用明细，属于 KmAssetApplyRepair。
 */
@SuppressWarnings("serial")
public class KmAssetApplyRepairExpend extends BaseModel {

	protected Integer fdOrder;

	protected String fdName;

	protected String fdStandard;

	protected Integer fdNum;

	protected Double fdPrice;

	/**
	 * Stored as set; it is not computed from fdNum times fdPrice here.
	 */
	protected Double fdSubTotal;

	/**
	 * The owning repair request.
	 */
	protected KmAssetApplyRepair fdApplyRepair;

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdStandard() {
		return fdStandard;
	}

	public void setFdStandard(String fdStandard) {
		this.fdStandard = fdStandard;
	}

	public Integer getFdNum() {
		return fdNum;
	}

	public void setFdNum(Integer fdNum) {
		this.fdNum = fdNum;
	}

	public Double getFdPrice() {
		return fdPrice;
	}

	public void setFdPrice(Double fdPrice) {
		this.fdPrice = fdPrice;
	}

	public Double getFdSubTotal() {
		return fdSubTotal;
	}

	public void setFdSubTotal(Double fdSubTotal) {
		this.fdSubTotal = fdSubTotal;
	}

	public KmAssetApplyRepair getFdApplyRepair() {
		return fdApplyRepair;
	}

	public void setFdApplyRepair(KmAssetApplyRepair fdApplyRepair) {
		this.fdApplyRepair = fdApplyRepair;
	}

	@Override
	public Class<KmAssetApplyRepairExpendForm> getFormClass() {
		return KmAssetApplyRepairExpendForm.class;
	}

	/**
	 * Built on the first call and then shared by all instances.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdApplyRepair.fdId", "fdApplyRepairId");
			// The parent's docSubject reaches the form under the name fdApplyRepairName.
			toFormPropertyMap.put("fdApplyRepair.docSubject", "fdApplyRepairName");
		}
		return toFormPropertyMap;
	}
}
