/*
 * Converts an imported day/hour/minute limit into dayOfLimit, hourOfLimit and minuteOfLimit on a
 * node and marks it with dayOfPassRule 1. getValue exports the limit only under that flag.
 * LbpmNodeLimitRule writes the same three attributes under flag 0. check relies on the inherited
 * checkByDateSting, and getDateMap and formatDateString handle splitting and joining.
 */
package com.selnotix.kmss.sys.lbpmservice.flowchartimport.service.spring;

import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.sys.lbpmservice.flowchartimport.model.LbpmFlowchartImportAttribute;
import com.selnotix.kmss.sys.lbpmservice.flowchartimport.service.AbstractFlowchartImportRule;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

public class LbpmTranLimitRule extends AbstractFlowchartImportRule {

	/**
	 * Rule name, returned by getName and used as the single attribute's label.
	 */
	private final String name = "\u4e8b\u52a1\u529e\u7406\u9650\u65f6";
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public List<LbpmFlowchartImportAttribute> getAttributeList() {
		List<LbpmFlowchartImportAttribute> list = new ArrayList<LbpmFlowchartImportAttribute>();
		list.add(new LbpmFlowchartImportAttribute(name, "0d;0h;0m"));
		return list;
	}

	@Override
	public void setValue(Node node, String value) {
		// Setting the flag to 1 makes getValue here report the limit and makes LbpmNodeLimitRule's
		// getValue return an empty string for the same node.
		XMLUtils.setAttrValue(node, "dayOfPassRule", "1");
		Map<String, String> map = getDateMap(value);
		XMLUtils.setAttrValue(node, "dayOfLimit", map.get("d"));
		XMLUtils.setAttrValue(node, "hourOfLimit", map.get("h"));
		XMLUtils.setAttrValue(node, "minuteOfLimit", map.get("m"));
	}

	@Override
	public boolean check(String value) {
		return checkByDateSting(value);
	}

	@Override
	public String getValue(Node node) {
		String dayOfPassRule = XMLUtils.getAttrValue(node, "dayOfPassRule");
		// dayOfPassRule 0 or a missing flag yields an empty string, whatever the limit attributes
		// hold.
		if("1".equals(dayOfPassRule)) {
			String d = XMLUtils.getAttrValue(node, "dayOfLimit");
			String h = XMLUtils.getAttrValue(node, "hourOfLimit");
			String m = XMLUtils.getAttrValue(node, "minuteOfLimit");
			// Every part must be non-empty, for instance d=1, h=4 and m=30, before
			// formatDateString is used.
			if(StringUtil.isNotNull(d) && StringUtil.isNotNull(h) && StringUtil.isNotNull(m)) {
				return formatDateString(d,h,m);
			}
		}
		return "";
	}

}
