/*
 * Supplies options for an xform custom data source: one entry per registered node type, mapping
 * the type key to its localised label.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.node;

import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSource;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class NodeTypeDataSource implements ICustomizeDataSource {

	public String getDefaultValue() {
		return "";
	}

	@Override
	public Map<String, String> getOptions() {
		Map<String, String> map = new HashMap<String, String>();
		Collection<NodeType> nodeTypes = NodeTypeManager.getInstance()
				.getTypeList();
		for (NodeType nodeType : nodeTypes) {
			// The label falls back to the raw message key when ResourceUtil returns null, and
			// stays null when the node type has none.
			String messageKey = nodeType.getMessageKey();
			if (messageKey != null) {
				String msk = ResourceUtil.getString(messageKey);
				if (msk != null) {
					messageKey = msk;
				}
			}
			// Node types sharing a key across models share one entry, and the last one read wins.
			map.put(nodeType.getType(), messageKey);
		}
		return map;
	}

}
