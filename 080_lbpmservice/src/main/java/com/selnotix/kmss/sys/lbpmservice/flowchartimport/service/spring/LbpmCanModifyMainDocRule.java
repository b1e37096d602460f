/*
 * Converts between the import codes "0" and "1" and the canModifyMainDoc attribute of a flowchart
 * node, which is stored as "false" or "true". check admits only those codes, setValue writes the
 * attribute, and getValue turns it back into a code.
 */
package com.selnotix.kmss.sys.lbpmservice.flowchartimport.service.spring;

import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.sys.lbpmservice.flowchartimport.model.LbpmFlowchartImportAttribute;
import com.selnotix.kmss.sys.lbpmservice.flowchartimport.service.AbstractFlowchartImportRule;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class LbpmCanModifyMainDocRule extends
		AbstractFlowchartImportRule {
	private final String name = "编辑主文档";

	@Override
	public String getName() {
		return name;
	}

	@Override
	public List<LbpmFlowchartImportAttribute> getAttributeList() {
		List<LbpmFlowchartImportAttribute> list = new ArrayList<LbpmFlowchartImportAttribute>();
		list.add(new LbpmFlowchartImportAttribute("否", "0", true));
		list.add(new LbpmFlowchartImportAttribute("是", "1"));
		return list;
	}

	@Override
	public void setValue(Node node, String value) {
		// The fallback here is the reverse of the audit-note rule: only "1" writes true, and every
		// other input, null included, writes false.
		if ("1".equals(value)) {
			XMLUtils.setAttrValue(node, "canModifyMainDoc", "true");
		} else {
			XMLUtils.setAttrValue(node, "canModifyMainDoc", "false");
		}
	}

	@Override
	public boolean check(String value) {
		if ("0".equals(value) || "1".equals(value)) {
			return true;
		}
		return false;
	}

	@Override
	public String getValue(Node node) {
		String canModifyMainDoc = XMLUtils.getAttrValue(node,
				"canModifyMainDoc");
		// Any other attribute text yields an empty code instead of "0".
		if ("false".equals(canModifyMainDoc)) {
			return "0";
		} else if ("true".equals(canModifyMainDoc)) {
			return "1";
		}
		return "";
	}

}
