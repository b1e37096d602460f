/*
 * Holds one row of an asset stock application: descriptive and quantity fields for one item, a
 * received count, and links to the parent application, a provider and a stocker.
 * getToFormPropertyMap exposes only those three links as flat id and name fields for
 * KmAssetApplyStockListForm. Scalar fields get no entry in this map.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyStockListForm;
import com.selnotix.kmss.km.provider.model.KmProviderMain;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;

import java.util.Date;

public class KmAssetApplyStockList extends BaseModel {
    public Date getDocCreateTime() {
        return docCreateTime;
    }

    public SysOrgPerson getDocCreator() {
        return docCreator;
    }

    public void setDocCreator(SysOrgPerson docCreator) {
        this.docCreator = docCreator;
    }

    public void setDocCreateTime(Date docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    protected Date docCreateTime;

    protected SysOrgPerson docCreator;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	protected String fdName;

	public String getFdStandard() {
		return fdStandard;
	}

	public void setFdStandard(String fdStandard) {
		this.fdStandard = fdStandard;
	}

	protected String fdStandard;

	public String getFdMeasure() {
		return fdMeasure;
	}

	public void setFdMeasure(String fdMeasure) {
		this.fdMeasure = fdMeasure;
	}

	protected String fdMeasure;

	public Integer getFdStockAmount() {
		return fdStockAmount;
	}

	public void setFdStockAmount(Integer fdStockAmount) {
		this.fdStockAmount = fdStockAmount;
	}

	protected Integer fdStockAmount;

	public Double getFdPrice() {
		return fdPrice;
	}

	public void setFdPrice(Double fdPrice) {
		this.fdPrice = fdPrice;
	}

	protected Double fdPrice;

	public Double getFdSubTotal() {
		return fdSubTotal;
	}

	public void setFdSubTotal(Double fdSubTotal) {
		this.fdSubTotal = fdSubTotal;
	}

	/**
	 * Stored as given; nothing here derives it from fdPrice and fdStockAmount, so a row with
	 * amount 3 at price 200.0 keeps a null subtotal until 600.0 or any other value is set.
	 */
	protected Double fdSubTotal;

	public Date getFdStockDate() {
		return fdStockDate;
	}

	public void setFdStockDate(Date fdStockDate) {
		this.fdStockDate = fdStockDate;
	}

	protected Date fdStockDate;

	public String getFdRemark() {
		return fdRemark;
	}

	public void setFdRemark(String fdRemark) {
		this.fdRemark = fdRemark;
	}

	protected String fdRemark;

	public Integer getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(Integer fdOrder) {
		this.fdOrder = fdOrder;
	}

	protected Integer fdOrder;

	public Integer getFdReceiveAmount() {
		return fdReceiveAmount;
	}

	public void setFdReceiveAmount(Integer fdReceiveAmount) {
		this.fdReceiveAmount = fdReceiveAmount;
	}

	/**
	 * Unlike the other numeric fields, which start null, this one starts at 0, so a new row reads
	 * 0 received before anything is set; calling the setter with null still clears it.
	 */
	protected Integer fdReceiveAmount = 0;

	public KmAssetApplyStock getFdAssetApplyStock() {
		return fdAssetApplyStock;
	}

	public void setFdAssetApplyStock(KmAssetApplyStock fdAssetApplyStock) {
		this.fdAssetApplyStock = fdAssetApplyStock;
	}

	/**
	 * Back reference to the owning KmAssetApplyStock, whose fdItems list holds these rows.
	 */
	protected KmAssetApplyStock fdAssetApplyStock;

	public KmProviderMain getFdProvider() {
		return fdProvider;
	}

	public void setFdProvider(KmProviderMain fdProvider) {
		this.fdProvider = fdProvider;
	}

	protected KmProviderMain fdProvider;

	public SysOrgElement getFdStocker() {
		return fdStocker;
	}

	public void setFdStocker(SysOrgElement fdStocker) {
		this.fdStocker = fdStocker;
	}

	/**
	 * Typed as SysOrgElement rather than SysOrgPerson like docCreator, so it can hold any
	 * organisation element.
	 */
	protected SysOrgElement fdStocker;

	public Class getFormClass() {
		return KmAssetApplyStockListForm.class;
	}

	/**
	 * Static cache, filled once on first use and shared by all rows.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;
	
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// The parent is exposed by id only, with no name entry, while the provider and the
			// stocker each get both an id field and a name field.
			toFormPropertyMap.put("fdAssetApplyStock.fdId", "fdAssetApplyStockId");
			toFormPropertyMap.put("fdProvider.fdId", "fdProviderId");
			toFormPropertyMap.put("fdProvider.fdName", "fdProviderName");
			toFormPropertyMap.put("fdStocker.fdId", "fdStockerId");
			toFormPropertyMap.put("fdStocker.fdName", "fdStockerName");
		}
		return toFormPropertyMap;
	}
	
}
