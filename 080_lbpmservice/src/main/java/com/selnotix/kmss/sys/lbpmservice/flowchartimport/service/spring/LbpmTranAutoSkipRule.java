/*
 * Maps an imported day/hour/minute delay onto dayOfPass, hourOfPass and minuteOfPass, tagging the
 * node with dayOfPassRule 1 and dayOfPassType 1, and reads the delay back for export. getDateMap
 * splits the input, checkByDateSting validates it, and formatDateString rebuilds the text. The tag
 * pair separates this rule from the two rollback rules that use the same dayOfPass attributes
 * under rule 0.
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

public class LbpmTranAutoSkipRule extends AbstractFlowchartImportRule {

	private final String name = "\u4e8b\u52a1\u81ea\u52a8\u8df3\u8fc7";
	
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
		// Rule 1 with type 1 is the pair that getValue looks for. Rule 1 is also the flag
		// LbpmTranLimitRule checks before reading dayOfLimit.
		XMLUtils.setAttrValue(node, "dayOfPassRule", "1");
		XMLUtils.setAttrValue(node, "dayOfPassType", "1");
		Map<String, String> map = getDateMap(value);
		XMLUtils.setAttrValue(node, "dayOfPass", map.get("d"));
		XMLUtils.setAttrValue(node, "hourOfPass", map.get("h"));
		XMLUtils.setAttrValue(node, "minuteOfPass", map.get("m"));
	}

	@Override
	public boolean check(String value) {
		return checkByDateSting(value);
	}

	@Override
	public String getValue(Node node) {
		String dayOfPassRule = XMLUtils.getAttrValue(node, "dayOfPassRule");
		String dayOfPassType = XMLUtils.getAttrValue(node, "dayOfPassType");
		// A missing or empty dayOfPassType counts as type 1, so a node with rule 1 and no type
		// still exports its delay. Rule 1 with type 3 does not.
		if("1".equals(dayOfPassRule) && (StringUtil.isNull(dayOfPassType) || "1".equals(dayOfPassType))) {
			String d = XMLUtils.getAttrValue(node, "dayOfPass");
			String h = XMLUtils.getAttrValue(node, "hourOfPass");
			String m = XMLUtils.getAttrValue(node, "minuteOfPass");
			// If any of the three parts is empty, the method falls through to the empty-string
			// return.
			if(StringUtil.isNotNull(d) && StringUtil.isNotNull(h) && StringUtil.isNotNull(m)) {
				return formatDateString(d,h,m);
			}
		}
		return "";
	}

}
