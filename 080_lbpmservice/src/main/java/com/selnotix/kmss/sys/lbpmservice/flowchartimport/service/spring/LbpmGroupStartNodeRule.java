/*
 * Copies a typed node id between the import value and the startNodeId attribute of a group node,
 * and passes it through formatString when reading it back.
 */
package com.selnotix.kmss.sys.lbpmservice.flowchartimport.service.spring;

import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.sys.lbpmservice.flowchartimport.model.LbpmFlowchartImportAttribute;
import com.selnotix.kmss.sys.lbpmservice.flowchartimport.service.AbstractFlowchartImportRule;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

public class LbpmGroupStartNodeRule extends AbstractFlowchartImportRule {
	private final String name = "组开始节点ID";

	@Override
	public String getName() {
		return name;
	}

	@Override
	public List<LbpmFlowchartImportAttribute> getAttributeList() {
		List<LbpmFlowchartImportAttribute> list = new ArrayList<LbpmFlowchartImportAttribute>();
		// There is one entry, which pairs the rule name with a sample value, because the id is
		// typed rather than picked.
		list.add(new LbpmFlowchartImportAttribute(name, "N5"));
		return list;
	}

	@Override
	public void setValue(Node node, String value) {
		// Written without change. check only requires StringUtil.isNotNull, so any such string is
		// stored as entered.
		XMLUtils.setAttrValue(node, "startNodeId", value);
	}

	@Override
	public boolean check(String value) {
		return StringUtil.isNotNull(value);
	}

	@Override
	public String getValue(Node node) {
		// The attribute passes through the inherited formatString rather than being returned as
		// stored.
		return formatString(XMLUtils.getAttrValue(node, "startNodeId"));
	}

}
