/*
 * Holds one line of a purchase request: order, asset name, specification, unit, quantity, unit
 * price, subtotal, expected arrival date and the id of the owning purchase. The price and subtotal
 * setters reformat numbers as they arrive, while the other setters store text as given. reset
 * clears every field including the parent id. The conversion map turns that id into a
 * KmAssetApplyBuy reference on the KmAssetApplyBuyList model.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.asset.model.KmAssetApplyBuy;
import com.selnotix.kmss.km.asset.model.KmAssetApplyBuyList;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import java.text.DecimalFormat;

import javax.servlet.http.HttpServletRequest;

public class KmAssetApplyBuyListForm extends ExtendForm {

	/**
	 * 排序号
	 */
	protected String fdOrder = null;

	public String getFdOrder() {
		return fdOrder;
	}

	public void setFdOrder(String fdOrder) {
		this.fdOrder = fdOrder;
	}

	/**
	 * 资产名称
	 */
	protected String fdName = null;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	/**
	 * 规格型号
	 */
	protected String fdStandard = null;

	public String getFdStandard() {
		return fdStandard;
	}

	public void setFdStandard(String fdStandard) {
		this.fdStandard = fdStandard;
	}

	/**
	 * 单位
	 */
	protected String fdMeasure = null;

	public String getFdMeasure() {
		return fdMeasure;
	}

	public void setFdMeasure(String fdMeasure) {
		this.fdMeasure = fdMeasure;
	}

	/**
	 * 申报数量
	 */
	protected String fdApplyAmount = null;

	public String getFdApplyAmount() {
		return fdApplyAmount;
	}

	/**
	 * Stored as typed, with no numeric check or formatting, unlike the price and subtotal.
	 */
	public void setFdApplyAmount(String fdApplyAmount) {
		this.fdApplyAmount = fdApplyAmount;
	}

	/**
	 * 单价
	 */
	protected String fdPrice = null;

	public String getFdPrice() {
		return fdPrice;
	}

	/**
	 * Uses the same reformatting as the total, so "12.3456" becomes "12.346" and "8" becomes
	 * "8.00". Null, empty or blank input is stored as given; non-numeric input throws and leaves
	 * the old value in place.
	 */
	public void setFdPrice(String fdPrice) {
		if (StringUtil.isBlank(fdPrice)) {
			this.fdPrice = fdPrice;
			return;
		}
		DecimalFormat df = new DecimalFormat("###.##");
		df.applyPattern("##0.00#");
		double  rtnVal = Double.parseDouble(fdPrice);
		this.fdPrice = df.format(rtnVal);
	}

	/**
	 * 小计
	 */
	protected String fdSubTotal = null;

	public String getFdSubTotal() {
		return fdSubTotal;
	}

	/**
	 * Same rule as the price: blank input is kept as is, otherwise it is parsed and written back
	 * with two to three decimals and no grouping, so "1234.5" becomes "1234.50" and "0.1" becomes
	 * "0.10". The value is not compared with quantity times price.
	 */
	public void setFdSubTotal(String fdSubTotal) {
		if (StringUtil.isBlank(fdSubTotal)) {
			this.fdSubTotal = fdSubTotal;
			return;
		}
		// A DecimalFormat built from a pattern alone uses the default locale's symbols, so the
		// decimal separator in the stored text follows that locale.
		DecimalFormat df = new DecimalFormat("###.##");
		df.applyPattern("##0.00#");
		double  rtnVal = Double.parseDouble(fdSubTotal);
		this.fdSubTotal = df.format(rtnVal);
	}

	/**
	 * 预计到货时间
	 */
	protected String fdReceiveDate = null;

	public String getFdReceiveDate() {
		return fdReceiveDate;
	}

	/**
	 * Kept as text; no date parsing happens here.
	 */
	public void setFdReceiveDate(String fdReceiveDate) {
		this.fdReceiveDate = fdReceiveDate;
	}

	/**
	 * 主文档
	 */
	private String kmAssetApplyBuyId;

	public String getKmAssetApplyBuyId() {
		return kmAssetApplyBuyId;
	}

	/**
	 * getToModelPropertyMap turns this id into the kmAssetApplyBuy reference, the same property
	 * name the purchase form's list convertor gives.
	 */
	public void setKmAssetApplyBuyId(String kmAssetApplyBuyId) {
		this.kmAssetApplyBuyId = kmAssetApplyBuyId;
	}

	/**
	 * 重置表单
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Every field declared here is cleared, the parent id included, before the parent reset
		// runs.
		fdOrder = null;
		fdName = null;
		fdStandard = null;
		fdMeasure = null;
		fdApplyAmount = null;
		fdPrice = null;
		fdSubTotal = null;
		fdReceiveDate = null;
		kmAssetApplyBuyId = null;
		super.reset(mapping, request);
	}

	/**
	 * 获取Model Class
	 */
	@Override
	public Class getModelClass() {
		return KmAssetApplyBuyList.class;
	}

	/**
	 * 获取表单到模型转换属性映射表
	 */
	static private FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Cached in this class's own static field; the parent's entries are copied in first, then the
	 * parent-id entry is added.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());

			toModelPropertyMap.put("kmAssetApplyBuyId",
					new FormConvertor_IDToModel("kmAssetApplyBuy",
							KmAssetApplyBuy.class));

		}
		return toModelPropertyMap;
	}
}
