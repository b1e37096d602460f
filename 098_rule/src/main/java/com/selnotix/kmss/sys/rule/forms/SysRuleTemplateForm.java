/*
 * Edits a rule template for SysRuleTemplate. It carries a quote-info string and a list of
 * SysRuleTemplateEntryForm rows, which getToModelPropertyMap maps to the model's
 * sysRuleTemplateEntrys list.
 */
package com.selnotix.kmss.sys.rule.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.BaseCoreInnerForm;
import com.selnotix.kmss.sys.rule.model.SysRuleTemplate;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysRuleTemplateForm extends BaseCoreInnerForm {

	/**
	 * Created with SysRuleTemplateEntryForm.class as its element class, and kept as the same
	 * instance across resets.
	 */
	private AutoArrayList sysRuleTemplateEntrys = new AutoArrayList(
			SysRuleTemplateEntryForm.class);

	public AutoArrayList getSysRuleTemplateEntrys() {
		return sysRuleTemplateEntrys;
	}

	public void setSysRuleTemplateEntrys(AutoArrayList sysRuleTemplateEntrys) {
		this.sysRuleTemplateEntrys = sysRuleTemplateEntrys;
	}

	private String quoteInfo;

	public String getQuoteInfo() {
		return quoteInfo;
	}

	public void setQuoteInfo(String quoteInfo) {
		this.quoteInfo = quoteInfo;
	}

	@Override
	public Class getModelClass() {
		return SysRuleTemplate.class;
	}

	private FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());

			// The second argument, sysRuleTemplate, is the property each entry form maps its
			// sysRuleTemplateId to.
			toModelPropertyMap.put("sysRuleTemplateEntrys",
					new FormConvertor_FormListToModelList(
							"sysRuleTemplateEntrys", "sysRuleTemplate"));
		}
		return toModelPropertyMap;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		quoteInfo = null;
		// Cleared in place rather than replaced, so the list keeps its element class.
		sysRuleTemplateEntrys.clear();
		super.reset(mapping, request);
	}
}
