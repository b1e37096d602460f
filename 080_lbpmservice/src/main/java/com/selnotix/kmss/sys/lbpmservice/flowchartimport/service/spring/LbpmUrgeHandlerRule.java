/*
 * Stores an imported day/hour/minute interval in a node's dayOfNotify, hourOfNotify and
 * minuteOfNotify attributes and rebuilds the text from them for export. setValue relies on the
 * inherited getDateMap, getValue on formatDateString, and check on checkByDateSting. No
 * dayOfPassRule or dayOfPassType flag is written or read, so the interval is reported whenever all
 * three attributes are set.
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

public class LbpmUrgeHandlerRule extends AbstractFlowchartImportRule {

	/**
	 * Name returned by getName and shown as the label of the one import attribute.
	 */
	private final String name = "\u50ac\u529e\u5904\u7406\u4eba";
	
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
		// The parsed map supplies the d, h and m entries that are written to the day, hour and
		// minute attributes.
		Map<String, String> map = getDateMap(value);
		XMLUtils.setAttrValue(node, "dayOfNotify", map.get("d"));
		XMLUtils.setAttrValue(node, "hourOfNotify", map.get("h"));
		XMLUtils.setAttrValue(node, "minuteOfNotify", map.get("m"));
	}

	@Override
	public boolean check(String value) {
		return checkByDateSting(value);
	}

	@Override
	public String getValue(Node node) {
		String dayOfNotify = XMLUtils.getAttrValue(node, "dayOfNotify");
		String hourOfNotify = XMLUtils.getAttrValue(node, "hourOfNotify");
		String minuteOfNotify = XMLUtils.getAttrValue(node, "minuteOfNotify");
		// A partly filled node, for example one with only dayOfNotify set, exports as an empty
		// string.
		if(StringUtil.isNotNull(dayOfNotify) && StringUtil.isNotNull(hourOfNotify) && StringUtil.isNotNull(minuteOfNotify)) {
			return formatDateString(dayOfNotify,hourOfNotify,minuteOfNotify);
		}
		return "";
	}

}
