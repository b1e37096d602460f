/*
 * Maps an import time value, like the sample "0d;0h;0m", onto the dayOfPass, hourOfPass and
 * minuteOfPass attributes of a flowchart node, and marks the node with dayOfPassRule "0" and
 * dayOfPassType "1". getValue reports the time back only for nodes in that mode. A node switched
 * to type "2" by the commission rule therefore reads as empty here.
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

public class LbpmNodeAutoSkipRule extends AbstractFlowchartImportRule {
	private final String name = "节点自动跳过";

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
		XMLUtils.setAttrValue(node, "dayOfPassRule", "0");
		XMLUtils.setAttrValue(node, "dayOfPassType", "1");
		// The pass fields come from the parsed parts under the keys "d", "h" and "m". The
		// commission fields are left untouched.
		Map<String, String> dateMap = getDateMap(value);
		XMLUtils.setAttrValue(node, "dayOfPass", dateMap.get("d"));
		XMLUtils.setAttrValue(node, "hourOfPass", dateMap.get("h"));
		XMLUtils.setAttrValue(node, "minuteOfPass", dateMap.get("m"));
	}

	@Override
	public boolean check(String value) {
		return checkByDateSting(value);
	}

	@Override
	public String getValue(Node node) {
		String dayOfPassRule = XMLUtils.getAttrValue(node,
				"dayOfPassRule");
		String dayOfPassType = XMLUtils.getAttrValue(node,
				"dayOfPassType");
		// A dayOfPassType that StringUtil.isNull reports as null is treated like "1", so nodes
		// without the type attribute are still read as auto-skip.
		if ("0".equals(dayOfPassRule)
				&& (StringUtil.isNull(dayOfPassType) || "1"
						.equals(dayOfPassType))) {
			String dayOfPass = XMLUtils.getAttrValue(node,
					"dayOfPass");
			String hourOfPass = XMLUtils.getAttrValue(node,
					"hourOfPass");
			String minuteOfPass = XMLUtils.getAttrValue(node,
					"minuteOfPass");
			// All three parts must pass isNotNull. If one part is missing, the whole result is an
			// empty string rather than a partly formatted time.
			if (StringUtil.isNotNull(dayOfPass)
					&& StringUtil.isNotNull(hourOfPass)
					&& StringUtil.isNotNull(minuteOfPass)) {
				return formatDateString(dayOfPass, hourOfPass,
						minuteOfPass);
			}
		}
		return "";
	}

}
