/*
 * Maps an import time value, shaped like the sample "0d;0h;0m", onto the commission day, hour and
 * minute attributes of a flowchart node. It also marks the node with dayOfPassRule "0" and
 * dayOfPassType "2". Because it shares dayOfPassRule and dayOfPassType with the auto-skip rule,
 * whichever setValue runs last decides the type on a node.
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

public class LbpmNodeAutoCommunicateTimeRule extends
		AbstractFlowchartImportRule {
	private final String name = "节点自动转办时间";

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
		// Only the commission fields are written, so any existing dayOfPass, hourOfPass and
		// minuteOfPass values stay on the node.
		XMLUtils.setAttrValue(node, "dayOfPassRule", "0");
		XMLUtils.setAttrValue(node, "dayOfPassType", "2");
		// The parsed parts are fetched under the keys "d", "h" and "m".
		Map<String, String> dateMap = getDateMap(value);
		XMLUtils.setAttrValue(node, "dayOfCommission", dateMap.get("d"));
		XMLUtils.setAttrValue(node, "hourOfCommission", dateMap.get("h"));
		XMLUtils.setAttrValue(node, "minuteOfCommission", dateMap.get("m"));
	}

	@Override
	public boolean check(String value) {
		return checkByDateSting(value);
	}

	@Override
	public String getValue(Node node) {
		String dayOfPassRule = XMLUtils.getAttrValue(node, "dayOfPassRule");
		String dayOfPassType = XMLUtils.getAttrValue(node, "dayOfPassType");
		String dayOfPass = XMLUtils.getAttrValue(node, "dayOfPass");
		String hourOfPass = XMLUtils.getAttrValue(node, "hourOfPass");
		String minuteOfPass = XMLUtils.getAttrValue(node, "minuteOfPass");
		String dayOfCommission = XMLUtils.getAttrValue(node,
				"dayOfCommission");
		String hourOfCommission = XMLUtils.getAttrValue(node,
				"hourOfCommission");
		String minuteOfCommission = XMLUtils.getAttrValue(node,
				"minuteOfCommission");
		// Reads back the commission time only when dayOfPassRule is "0" and all three commission
		// fields pass isNotNull. On top of that, either the type must be "2", or all pass fields
		// must be "0" with at least one commission field other than "0". Example: rule "0", type
		// absent, pass 0/0/0 and commission 1/0/30 returns formatDateString("1","0","30"). The
		// same node with commission 0/0/0 returns "".
		if ("0".equals(dayOfPassRule)
				&& (("0".equals(dayOfPass) && "0".equals(hourOfPass)
						&& "0".equals(minuteOfPass) && (!"0"
						.equals(dayOfCommission)
						|| !"0".equals(hourOfCommission) || !"0"
							.equals(minuteOfCommission))) || "2"
						.equals(dayOfPassType))
				&& StringUtil.isNotNull(dayOfCommission)
				&& StringUtil.isNotNull(hourOfCommission)
				&& StringUtil.isNotNull(minuteOfCommission)) { // 跳过时间全为0且设了转办时间，或类型为2
			return formatDateString(dayOfCommission, hourOfCommission,
					minuteOfCommission);
		}
		return "";
	}

}
