/*
 * Holds, as a single shared instance, the fixed set of node attribute names treated as shortcut
 * attributes. A name can be checked directly, as a DOM attribute node's name, or as a method name
 * reduced to a field name by MethodUtils.getMethodFieldName. The list is filled once in the
 * private constructor and only read afterwards. Lookups use List.contains, so they are exact,
 * case-sensitive and scan linearly.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * 流程节点快捷属性的描述
 */
public class ProcessShortcutDescriptor {
	/**
	 * Built eagerly when the class loads, so init has run before any caller can reach getInstance.
	 */
	private static final ProcessShortcutDescriptor instance = new ProcessShortcutDescriptor();

	private final List<String> shortcutAttrsName = new ArrayList<>();

	private ProcessShortcutDescriptor() {
		init();
	}

	public static ProcessShortcutDescriptor getInstance() {
		return instance;
	}

	private void init() {
		shortcutAttrsName.add("id");
		shortcutAttrsName.add("name");
		shortcutAttrsName.add("x");
		shortcutAttrsName.add("y");
		shortcutAttrsName.add("description");
		shortcutAttrsName.add("orgAttributes");
		shortcutAttrsName.add("langs");
		shortcutAttrsName.add("handlerIds");
		shortcutAttrsName.add("handlerNames");
		shortcutAttrsName.add("handlerSelectType");
		shortcutAttrsName.add("ignoreOnHandlerEmpty");
		shortcutAttrsName.add("recalculateHandler");
		shortcutAttrsName.add("optHandlerSelectType");
		shortcutAttrsName.add("optHandlerIds");
		shortcutAttrsName.add("optHandlerNames");
		shortcutAttrsName.add("optHandlerCalType");
		shortcutAttrsName.add("useOptHandlerOnly");
		shortcutAttrsName.add("processType");
		shortcutAttrsName.add("defaultBranch");
		shortcutAttrsName.add("decidedBranchOnDraft");
		shortcutAttrsName.add("mustModifyHandlerNodeIds");
		shortcutAttrsName.add("relatedNodeIds");
		shortcutAttrsName.add("refId");
		shortcutAttrsName.add("realType");
		shortcutAttrsName.add("splitType");
		shortcutAttrsName.add("startNodeId");
		shortcutAttrsName.add("endNodeId");
		shortcutAttrsName.add("initSubNodeId");
		shortcutAttrsName.add("groupNodeId");
		shortcutAttrsName.add("groupNodeType");

		shortcutAttrsName.add("adHocSubFlowData");
		shortcutAttrsName.add("isFixedNode");
		shortcutAttrsName.add("isInit");
		shortcutAttrsName.add("ruleSelectTitle");
		shortcutAttrsName.add("dynamicGroupShowName");

		shortcutAttrsName.add("fdGroupAlias");

		shortcutAttrsName.add("splitNodeId");

		shortcutAttrsName.add("defaultStartBranchIds");
		shortcutAttrsName.add("canSelectDefaultBranch");

	}

	public boolean isShortcutAttr(String name) {
		// Matches exactly, so "Name" or "handlerids" returns false.
		return shortcutAttrsName.contains(name);
	}

	public boolean isShortcutAttr(Node attr) {
		return isShortcutAttr(attr.getNodeName());
	}

	public boolean isShortcutPropertyMethod(String method) {
		// A method counts as a shortcut only if its name reduces to one of the listed names;
		// whatever getMethodFieldName returns for that method is looked up as is.
		String fieldName = MethodUtils.getMethodFieldName(method);
		return isShortcutAttr(fieldName);
	}

	public boolean isShortcutPropertyMethod(Method method) {
		return isShortcutPropertyMethod(method.getName());
	}
}
