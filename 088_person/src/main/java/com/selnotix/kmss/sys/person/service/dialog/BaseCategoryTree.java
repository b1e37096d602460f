/*
 * Builds a two-level category tree for a dialog as a list of string maps. Without a cate request
 * parameter, getDataList returns two fixed root nodes. With it, the subclass appends the
 * categories through addCategories.
 */
package com.selnotix.kmss.sys.person.service.dialog;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseCategoryTree implements IXMLDataBean {

	/**
	 * Adds exactly two roots, sys and then custom, with labels from resource keys. The value sys
	 * matches the id that BaseLinkList tests for registered links, so it must not change.
	 */
	protected void addRootNodes(List<Map<String, String>> tree, RequestContext requestInfo) {
		Map<String, String> sysNode = new HashMap<>();
		sysNode.put("value", "sys");
		sysNode.put("text", ResourceUtil.getString("sys-person:navigation.register.text"));
		sysNode.put("title", ResourceUtil.getString("sys-person:navigation.register.title"));
		sysNode.put("isAutoFetch", "0");
		tree.add(sysNode);
		
		Map<String, String> customNode = new HashMap<>();
		customNode.put("value", "custom");
		customNode.put("text", ResourceUtil.getString("sys-person:navigation.custom.text"));
		customNode.put("title", ResourceUtil.getString("sys-person:navigation.custom.title"));
		// Only the custom root carries isExpanded; the sys root carries isAutoFetch set to 0
		// instead.
		customNode.put("isExpanded", "1");
		tree.add(customNode);
	}

	@Override
	public List<?> getDataList(RequestContext requestInfo) throws Exception {
		List<Map<String, String>> tree = new ArrayList<>();
		String cate = requestInfo.getParameter("cate");
		// A cate value that StringUtil.isNotNull rejects yields the roots; any value it accepts
		// asks the subclass for categories, whatever that value is.
		if (StringUtil.isNotNull(cate)) {
			addCategories(tree, requestInfo);
		} else {
			addRootNodes(tree, requestInfo);
		}
		return tree;
	}

	/**
	 * Appends category nodes to the given tree. It is called only when cate is set and may read
	 * other request parameters.
	 */
	protected abstract void addCategories(List<Map<String, String>> tree, RequestContext requestInfo) throws Exception;

}
