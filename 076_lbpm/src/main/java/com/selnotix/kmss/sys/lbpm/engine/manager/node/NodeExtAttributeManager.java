/*
 * Singleton that groups NodeExtAttribute entries under the key nodeType#modelName and answers
 * which entries apply to a node type within a model. The map is filled while plugins load and is
 * read afterwards when the attribute page asks for a node type's sections.
 */
package com.selnotix.kmss.sys.lbpm.engine.manager.node;

import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.springframework.util.Assert;

public class NodeExtAttributeManager {

	private static final NodeExtAttributeManager instance = new NodeExtAttributeManager();

	public static NodeExtAttributeManager getInstance() {
		return instance;
	}

	private NodeExtAttributeManager() {
	}

	/**
	 * 所有节点扩展
	 */
	private final Map<String, List<NodeExtAttribute>> typeMap = new HashMap<String, List<NodeExtAttribute>>();

	/**
	 * 添加节点扩展属性
	 * 
	 * @param attribute
	 *            节点扩展属性
	 */
	public void addExtAttribute(NodeExtAttribute attribute) {
		// Example: node type "reviewNode" with a blank model gives the key "reviewNode#*". Entries
		// are appended, so registering an equal attribute twice keeps both.
		String typeKey = attribute.getNodeType() + "#"
				+ attribute.getModelName();
		List<NodeExtAttribute> list = typeMap
				.get(typeKey);
		if (list == null) {
			list = new ArrayList<NodeExtAttribute>();
			typeMap.put(typeKey, list);
		}
		list.add(attribute);

	}

	public List<NodeExtAttribute> getExtAttributes(
			String nodeType, String modelName) {
		// A null node type fails at once through Spring's Assert. A blank model makes the search
		// key the global one.
		Assert.notNull(nodeType, "nodeType参数不能为空");

		List<NodeExtAttribute> result = new ArrayList<NodeExtAttribute>();

		String allScope = nodeType
				+ "#*";
		String commonScope = StringUtil.isNull(modelName) ? allScope : nodeType
				+ "#" + modelName;
		Iterator<Map.Entry<String, List<NodeExtAttribute>>> iters = typeMap
				.entrySet().iterator();

		// Matching is by prefix. With node type "review" and model "km.review", the key
		// "review#km.review" matches, and so would "review#km", because the search key starts with
		// it. The global key "review#*" is not matched by this test and is handled by the second
		// one.
		while (iters.hasNext()) {
			Map.Entry<String, List<NodeExtAttribute>> entry = iters.next();
			// 典型搜索范围
			if (commonScope.startsWith(entry.getKey())) {
				result.addAll(entry.getValue());
			}
			// 全局搜索范围
			if (!"*".equals(modelName) && allScope.equals(entry.getKey())) {
				// Global entries are merged through ArrayUtil.concatTwoList; this branch is
				// skipped when the caller asks for the model "*".
				ArrayUtil.concatTwoList(entry.getValue(), result);
			}
		}
		return result;
	}
}
