/*
 * Maps a two-choice import column, with values 1 and 0, to a node's secretaryAdvanceApproval
 * attribute. The value is stored and returned verbatim, and check admits only those two strings.
 */
package com.selnotix.kmss.sys.lbpmservice.flowchartimport.service.spring;

import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.sys.lbpmservice.flowchartimport.model.LbpmFlowchartImportAttribute;
import com.selnotix.kmss.sys.lbpmservice.flowchartimport.service.AbstractFlowchartImportRule;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class LbpmSecretaryAdvanceApprovalRule extends AbstractFlowchartImportRule {

	/**
	 * Name returned by getName. Unlike the date rules, it does not serve as an attribute label
	 * here.
	 */
	private final String name = "\u662f\u5426\u5f00\u542f\u79d8\u4e66\u9884\u5ba1";
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public List<LbpmFlowchartImportAttribute> getAttributeList() {
		List<LbpmFlowchartImportAttribute> list = new ArrayList<LbpmFlowchartImportAttribute>();
		// Two choices are offered: the first label maps to 1, and the second maps to 0 and is
		// built with the extra true argument.
		list.add(new LbpmFlowchartImportAttribute("\u662f", "1"));
		list.add(new LbpmFlowchartImportAttribute("\u5426", "0", true));
		return list;
	}

	@Override
	public void setValue(Node node, String value) {
		// The value is written as given. Only check restricts it to 0 or 1.
		XMLUtils.setAttrValue(node, "secretaryAdvanceApproval", value);
	}

	@Override
	public String getValue(Node node) {
		// Returns the raw attribute, with no empty-string fallback of the kind the date rules use.
		return XMLUtils.getAttrValue(node, "secretaryAdvanceApproval");
	}

	@Override
	public boolean check(String value) {
		// Only an exact match succeeds: "1" and "0" pass, while " 1", "true" or null fail.
		if("0".equals(value) || "1".equals(value)) {
			return true;
		}
		return false;
	}
}
