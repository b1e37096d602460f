/*
 * Supplies form options of manual process node types, keyed by type with the localized name as
 * label; no default value is given.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.sys.lbpm.engine.builder.ManualNodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeType;
import com.selnotix.kmss.sys.lbpm.engine.manager.node.NodeTypeManager;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.web.taglib.xform.ICustomizeDataSource;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class NodeTypeDataSource implements ICustomizeDataSource {
	@Override
	public String getDefaultValue() {
		return null;
	}

	@Override
	public Map<String, String> getOptions() {
		Map<String, String> typeMap = new HashMap<String, String>();
		Collection<NodeType> typeList = NodeTypeManager.getInstance().getTypeList();

		//获取人工节点类型，排除传阅节点和起草节点
		for (NodeType node : typeList) {
			// Only types whose definition class is ManualNodeDefinition or a subclass of it
			// qualify.
			if (ManualNodeDefinition.class.isAssignableFrom(node.getDefClass())) {

				String nodeName = ResourceUtil.getString(node.getMessageKey());

				if ("shareReviewNode".equals(node.getType()) || "draftNode".equals(node.getType())) {
					continue;
				}
				
				typeMap.put(node.getType(), nodeName);
			}
		}
		return typeMap;
	}

}
