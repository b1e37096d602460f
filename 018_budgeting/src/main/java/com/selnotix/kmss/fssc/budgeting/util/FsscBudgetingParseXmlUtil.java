/*
 * Builds the table columns of a budgeting detail by passing the scheme's row properties and the
 * detail form to the budget module's shared builder.
 */
package com.selnotix.kmss.fssc.budgeting.util;

import com.selnotix.kmss.fssc.budget.util.FsscBudgetParseXmlUtil;
import com.selnotix.kmss.fssc.budgeting.forms.FsscBudgetingDetailForm;

import java.util.List;

/**
 * 预算编制明细按预算方案维度生成的表格列（维度定义与预算模块相同）：
 * title 为标题，contentline 为某一明细行，datumline 为新增行模板
 */
public class FsscBudgetingParseXmlUtil {

	public static List<String> getSchemeList(String type, String fdSchemeId, FsscBudgetingDetailForm detailForm,
			String method, String tdIndex) throws Exception {
		// The form list name is fixed to fdDetailList_Form and the last argument is null. type,
		// method and tdIndex pass through unchanged.
		return FsscBudgetParseXmlUtil.buildList(type, FsscBudgetParseXmlUtil.getRowProperties(fdSchemeId),
				"fdDetailList_Form", detailForm, method, tdIndex, null);
	}
}
