/*
 * Carries a list of points rule forms plus an attribute string, bound to the KmsIntegralRule
 * model. It keeps the parent's conversion map, since it does not override getToModelPropertyMap.
 */
package com.selnotix.kmss.kms.integral.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.kms.integral.model.KmsIntegralRule;
import com.selnotix.kmss.util.AutoArrayList;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import com.selnotix.kmss.web.action.ActionMapping;

/**
 * 积分规则配置
 */
public class KmsIntegralRulesForm extends ExtendForm {

	private static final long serialVersionUID = -3885526512684386540L;

	/**
	 * Package-private list, created as an AutoArrayList with KmsIntegralRuleForm as its element
	 * class.
	 */
	List<KmsIntegralRuleForm> integralRules = new AutoArrayList(
			KmsIntegralRuleForm.class);

	public List<KmsIntegralRuleForm> getIntegralRules() {
		return integralRules;
	}

	public void setIntegralRules(List<KmsIntegralRuleForm> integralRules) {
		this.integralRules = integralRules;
	}

	private String attribute = null;

	
	  public String getAttribute() { return attribute; }
	 
	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}

	/**
	 * Empties the list in place, so a reference obtained earlier from getIntegralRules is emptied
	 * too. The field must be non-null when reset runs, and attribute is left unchanged.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {

		integralRules.clear();
		
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmsIntegralRule.class;
	}

}
