/*
 * Converts an imported day/hour/minute limit into attributes on a process node, and rebuilds the
 * text from the node for export. setValue splits the input with the inherited getDateMap and
 * writes its d, h and m parts to dayOfLimit, hourOfLimit and minuteOfLimit, setting dayOfPassRule
 * to 0. getValue reads those parts back only when that flag is 0. check hands validation to the
 * inherited checkByDateSting.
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

public class LbpmNodeLimitRule extends AbstractFlowchartImportRule {

	/**
	 * Rule name returned by getName and reused as the label of the single import attribute.
	 */
	private final String name = "\u8282\u70b9\u529e\u7406\u9650\u65f6";
	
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
		// getValue tests this flag. LbpmTranLimitRule writes the same three limit attributes under
		// flag 1, so on a shared node whichever rule writes last decides which rule reports them.
		XMLUtils.setAttrValue(node, "dayOfPassRule", "0");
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
		// A node whose dayOfPassRule is 1 or absent yields an empty string, even when the limit
		// attributes are filled.
		if("0".equals(dayOfPassRule)) {
			String d = XMLUtils.getAttrValue(node, "dayOfLimit");
			String h = XMLUtils.getAttrValue(node, "hourOfLimit");
			String m = XMLUtils.getAttrValue(node, "minuteOfLimit");
			// All three parts must be non-empty. For example d=2, h=0 with an empty m gives an
			// empty string rather than a partial value.
			if(StringUtil.isNotNull(d) && StringUtil.isNotNull(h) && StringUtil.isNotNull(m)) {
				return formatDateString(d,h,m);
			}
		}
		return "";
	}
}
