/*
 * Models an asset stock application on top of KmAssetApplyBase, with a total amount, a matter
 * description and a list of stock rows. Its form mapping adds only the row list, converted row by
 * row under the same name fdItems.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyStockForm;

import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class KmAssetApplyStock extends KmAssetApplyBase implements InterceptFieldEnabled {
	public Double getFdTotalMoney() {
		return fdTotalMoney;
	}
	public void setFdTotalMoney(Double fdTotalMoney) {
		this.fdTotalMoney = fdTotalMoney;
	}
	/**
	 * Stored as set; nothing here sums it from the rows' fdSubTotal values.
	 */
	protected Double fdTotalMoney;

	public String getFdStockMatter() {
		return fdStockMatter;
	}
	public void setFdStockMatter(String fdStockMatter) {
		this.fdStockMatter = fdStockMatter;
	}
	protected String fdStockMatter;
    /**
     * Private and uninitialized, so it stays null until setFdItems is called, unlike the empty
     * list a repair application starts with.
     */
    private List<KmAssetApplyStockList> fdItems;

    public List<KmAssetApplyStockList> getFdItems() {
        return fdItems;
    }

    public void setFdItems(List<KmAssetApplyStockList> fdItems) {
        this.fdItems = fdItems;
    }
	@Override
	public Class getFormClass() {
		return KmAssetApplyStockForm.class;
	}

	private static ModelToFormPropertyMap toFormPropertyMap;
	
	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdItems", new ModelConvertor_ModelListToFormList("fdItems"));
		}
		return toFormPropertyMap;
	}
}
