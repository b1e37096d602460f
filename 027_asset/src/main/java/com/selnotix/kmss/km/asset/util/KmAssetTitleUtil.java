/*
 * Sets an application's subject by evaluating its title formula.
 */
package com.selnotix.kmss.km.asset.util;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.km.asset.model.KmAssetApplyBase;
import com.selnotix.kmss.sys.formula.parser.FormulaParser;

/**
 * 按模板的标题规则生成单据标题
 */
public class KmAssetTitleUtil {

	/**
	 * 用单据的标题规则（公式）计算标题并写入 docSubject；结果为空时标题不变。
	 */
	public static void genTitle(IBaseModel model) throws Exception {
		// The cast admits only KmAssetApplyBase models; any other model throws ClassCastException.
		KmAssetApplyBase apply = (KmAssetApplyBase) model;
		// The parser is bound to the model, so the formula is evaluated against that model.
		Object title = FormulaParser.getInstance(model).parseValueScript(
				apply.getTitleRegulation());
		if (title != null && title.toString().length() > 0) {
			apply.setDocSubject(title.toString());
		}
	}
}
