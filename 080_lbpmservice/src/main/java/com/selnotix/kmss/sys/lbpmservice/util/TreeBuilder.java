/*
 * Builds tree-node JavaScript from the sysconfig and mysetting configuration trees, keeping only
 * the nodes whose auth URL starts with /sys/lbpm.
 */
package com.selnotix.kmss.sys.lbpmservice.util;

import com.selnotix.kmss.sys.config.design.SysCfgTreeNode;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.web.SysTreeWriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class TreeBuilder {

	public static String getTreeNodesJS(HttpServletRequest request) {
		List treeNodes = new ArrayList();
		List config = SysConfigs.getInstance().getTreeNodes("sysconfig");
		List mysetting = SysConfigs.getInstance().getTreeNodes("mysetting");
		// sysconfig nodes come first, then mysetting nodes, each in its source order. Nodes with a
		// null auth URL are dropped, and duplicates are kept.
		filterNode(treeNodes, config);
		filterNode(treeNodes, mysetting);
		return SysTreeWriter.getTreeNodesJS(treeNodes, request);
	}
	
	private static void filterNode(List treeNodes, List config) {
		for (Iterator it = config.iterator(); it.hasNext();) {
			SysCfgTreeNode node= (SysCfgTreeNode) it.next();
			if (node.getAuthUrl()!=null && node.getAuthUrl().startsWith("/sys/lbpm")) {
				treeNodes.add(node);
			}
		}
	}
	
}
