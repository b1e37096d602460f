/*
 * Extends the shared application form with the purchase fields: whether the request is in the
 * yearly fund plan, the total, style, an explanation for out-of-plan requests, and a list of
 * purchase line forms. The total is reformatted as it is set. reset clears these fields and the
 * line list before handing off to the base reset. The conversion map adds one entry so the line
 * list becomes the model's list of purchase lines.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.asset.model.KmAssetApplyBuy;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import java.text.DecimalFormat;

import javax.servlet.http.HttpServletRequest;

public class KmAssetApplyBuyForm extends KmAssetApplyBaseForm {

	/**
	 * 是否在公司年度资金计划
	 */
	protected String fdIsPlan = null;

	public String getFdIsPlan() {
		return fdIsPlan;
	}

	public void setFdIsPlan(String fdIsPlan) {
		this.fdIsPlan = fdIsPlan;
	}

	/**
	 * 总价小计
	 */
	protected String fdTotalMoney = null;

	public String getFdTotalMoney() {
		return fdTotalMoney;
	}

	/**
	 * Stores the amount reformatted, not as typed. Null, empty or blank input is stored as given;
	 * non-numeric input throws from Double.parseDouble before the field changes. Example: "5"
	 * becomes "5.00", and "1234.5678" becomes "1234.568".
	 */
	public void setFdTotalMoney(String fdTotalMoney) {
		if (StringUtil.isBlank(fdTotalMoney)) {
			this.fdTotalMoney = fdTotalMoney;
			return;
		}
		// applyPattern replaces the constructor's pattern, so only ##0.00# decides the output: no
		// grouping, two to three decimals, and DecimalFormat's default HALF_EVEN rounding.
		DecimalFormat df = new DecimalFormat("###.##");
		df.applyPattern("##0.00#");
		double  rtnVal = Double.parseDouble(fdTotalMoney);
		this.fdTotalMoney = df.format(rtnVal);
	}

	/**
	 * 风格
	 */
	protected String fdStyle = null;

	public String getFdStyle() {
		return fdStyle;
	}

	public void setFdStyle(String fdStyle) {
		this.fdStyle = fdStyle;
	}

	/**
	 * 资金计划外申请情况说明
	 */
	protected String fdMoneyIdea = null;

	public String getFdMoneyIdea() {
		return fdMoneyIdea;
	}

	public void setFdMoneyIdea(String fdMoneyIdea) {
		this.fdMoneyIdea = fdMoneyIdea;
	}

	/**
	 * (采购清单表单)采购清单
	 */
	protected AutoArrayList kmAssetApplyBuyListForms = new AutoArrayList(
			KmAssetApplyBuyListForm.class);

	public AutoArrayList getKmAssetApplyBuyListForms() {
		return kmAssetApplyBuyListForms;
	}

	/**
	 * Replaces the whole list; reset later swaps in a new empty one typed to
	 * KmAssetApplyBuyListForm.
	 */
	public void setKmAssetApplyBuyListForms(AutoArrayList kmAssetApplyBuyListForms) {
		this.kmAssetApplyBuyListForms = kmAssetApplyBuyListForms;
	}

	/**
	 * 重置表单
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		this.fdIsPlan = null;
		this.fdTotalMoney = null;
		this.fdStyle = null;
		this.fdMoneyIdea = null;

		// A new list rather than clearing the old one, so a list handed out earlier keeps its
		// lines.
		this.kmAssetApplyBuyListForms = new AutoArrayList(
				KmAssetApplyBuyListForm.class);
		super.reset(mapping, request);
	}

	/**
	 * 获取Model Class
	 */
	@Override
	public Class getModelClass() {
		return KmAssetApplyBuy.class;
	}

	/**
	 * 获取表单到模型转换属性映射表
	 */
	static private FormToModelPropertyMap toModelPropertyMap;

	/**
	 * Has its own static cache, separate from the base class's field of the same name, since
	 * private statics belong to one class. super.getToModelPropertyMap() supplies the base
	 * entries, which are copied before the line-list entry is added. The second name,
	 * kmAssetApplyBuy, is the property the line form maps its kmAssetApplyBuyId onto.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());

			toModelPropertyMap.put("kmAssetApplyBuyListForms",
					new FormConvertor_FormListToModelList("kmAssetApplyBuyList",
							"kmAssetApplyBuy"));

		}
		return toModelPropertyMap;
	}
}
