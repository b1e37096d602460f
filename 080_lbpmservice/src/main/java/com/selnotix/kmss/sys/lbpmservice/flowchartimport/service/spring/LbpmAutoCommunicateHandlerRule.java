/*
 * Turns a single person name from the sheet into the node's auto-commission handler id and name,
 * and reads the name back for export.
 */
package com.selnotix.kmss.sys.lbpmservice.flowchartimport.service.spring;

import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.sys.lbpmservice.flowchartimport.model.LbpmFlowchartImportAttribute;
import com.selnotix.kmss.sys.lbpmservice.flowchartimport.service.AbstractFlowchartImportRule;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * 流程Excel导入规则
 *
 */
public class LbpmAutoCommunicateHandlerRule extends AbstractFlowchartImportRule {

	private final String name = "自动转办处理人";
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public List<LbpmFlowchartImportAttribute> getAttributeList() {
		List<LbpmFlowchartImportAttribute> list = new ArrayList<LbpmFlowchartImportAttribute>();
		list.add(new LbpmFlowchartImportAttribute(name, "张三"));
		return list;
	}
	
	@Override
	public void setValue(Node node, String value) {
		try {
			// The lookup returns fdIds and fdNames lists, and both must be non-empty; several
			// matches are stored joined by ';'. If either list is empty, or the lookup throws, the
			// node is left untouched and the exception is only printed.
			Map<String, List<String>> orgInfo = getOrgByName(value);
			if (!ArrayUtil.isEmpty(orgInfo.get("fdIds")) && !ArrayUtil.isEmpty(orgInfo.get("fdNames"))) {
				XMLUtils.setAttrValue(node, "commissionHandlerId", ArrayUtil.concat(ArrayUtil.toStringArray(orgInfo.get("fdIds").toArray()), ';'));
				XMLUtils.setAttrValue(node, "commissionHandlerName", ArrayUtil.concat(ArrayUtil.toStringArray(orgInfo.get("fdNames").toArray()), ';'));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean check(String value) {
		// A blank value passes. A non-blank one passes only if it has no ';', meaning a single
		// name.
		if (StringUtil.isNotNull(value)) {
			// 内容不含;表示一个
			return !value.contains(";");
		}
		return true;
	}

	@Override
	public String getValue(Node node) {
		// An unset handler name exports as an empty string.
		return formatString(XMLUtils.getAttrValue(node, "commissionHandlerName"));
	}
}
