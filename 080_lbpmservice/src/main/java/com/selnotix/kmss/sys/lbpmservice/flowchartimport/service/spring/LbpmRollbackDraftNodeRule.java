/*
 * Imports and exports a day/hour/minute delay stored on a node as dayOfPass, hourOfPass and
 * minuteOfPass, tagged with dayOfPassRule 0 and dayOfPassType 4. setValue writes the tag pair and
 * the three parts from getDateMap. getValue returns the formatted delay only when both tags match.
 * LbpmRollbackPreviousNodeRule (type 3) and LbpmTranAutoSkipRule (rule 1, type 1) use the same
 * dayOfPass attributes, so the tag pair decides which rule reports them.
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

public class LbpmRollbackDraftNodeRule extends AbstractFlowchartImportRule {

	private final String name = "\u81ea\u52a8\u56de\u9000\u8d77\u8349\u8282\u70b9";
	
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
		// Both flags must be written, because getValue rejects the node unless the rule is 0 and
		// the type is 4.
		XMLUtils.setAttrValue(node, "dayOfPassRule", "0");
		XMLUtils.setAttrValue(node, "dayOfPassType", "4");
		Map<String, String> map = getDateMap(value);
		XMLUtils.setAttrValue(node, "dayOfPass", map.get("d"));
		XMLUtils.setAttrValue(node, "hourOfPass", map.get("h"));
		XMLUtils.setAttrValue(node, "minuteOfPass", map.get("m"));
	}

	@Override
	public String getValue(Node node) {
		String dayOfPassRule = XMLUtils.getAttrValue(node, "dayOfPassRule");
		String dayOfPassType = XMLUtils.getAttrValue(node, "dayOfPassType");
		// For example, rule 0 with type 3 returns an empty string here, while
		// LbpmRollbackPreviousNodeRule reports the delay.
		if("0".equals(dayOfPassRule) && "4".equals(dayOfPassType)) {
			String d = XMLUtils.getAttrValue(node, "dayOfPass");
			String h = XMLUtils.getAttrValue(node, "hourOfPass");
			String m = XMLUtils.getAttrValue(node, "minuteOfPass");
			// A partly filled triple also gives an empty string.
			if(StringUtil.isNotNull(d) && StringUtil.isNotNull(h) && StringUtil.isNotNull(m)) {
				return formatDateString(d,h,m);
			}
		}
		return "";
	}

	@Override
	public boolean check(String value) {
		return checkByDateSting(value);
	}

}
