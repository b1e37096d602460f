/*
 * Copies an imported text value straight into a node's relatedNodeIds attribute and reads it back
 * through the inherited formatString for export. Nothing is split or parsed here, and check
 * accepts any value that StringUtil.isNotNull passes.
 */
package com.selnotix.kmss.sys.lbpmservice.flowchartimport.service.spring;

import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.sys.lbpmservice.flowchartimport.model.LbpmFlowchartImportAttribute;
import com.selnotix.kmss.sys.lbpmservice.flowchartimport.service.AbstractFlowchartImportRule;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class LbpmRelatedNodeRule extends AbstractFlowchartImportRule {

	private final String name = "\u5173\u8054\u8282\u70b9ID";
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public List<LbpmFlowchartImportAttribute> getAttributeList() {
		List<LbpmFlowchartImportAttribute> list = new ArrayList<LbpmFlowchartImportAttribute>();
		// The attribute list holds one entry pairing the rule name with the literal N5.
		list.add(new LbpmFlowchartImportAttribute(name, "N5"));
		return list;
	}

	@Override
	public void setValue(Node node, String value) {
		// The value is stored unchanged, so any text that passed check reaches the XML as is.
		XMLUtils.setAttrValue(node, "relatedNodeIds", value);
	}

	@Override
	public boolean check(String value) {
		// Null or empty input fails. Any other text passes without a format check.
		return StringUtil.isNotNull(value);
	}

	@Override
	public String getValue(Node node) {
		return formatString(XMLUtils.getAttrValue(node, "relatedNodeIds"));
	}
}
