/*
 * Turns configured tree nodes into JavaScript lines that build a navigation tree, and leaves out
 * nodes that the edition or the user's rights do not allow. Each node is rendered only after its
 * children, because whether a node without its own auth URL appears depends on whether any child
 * survived. Node URLs have ${name} placeholders filled from request attributes and get the context
 * path prefixed. The static checkMap holds the only edition rules, keyed by tree type and then by
 * node message key.
 */
package com.selnotix.kmss.kms.common.edition;

import com.selnotix.kmss.kms.common.util.KmsEditionUtil;
import com.selnotix.kmss.sys.config.design.SysCfgTreeNode;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

public class KmsTreeWriter {

	/**
	 * Maps a tree type to the message keys of nodes shown only in the professional edition; here
	 * the "knowledge" tree hides its template node otherwise.
	 */
	private static Map<String, Set<String>> checkMap = new HashMap<String, Set<String>>() {
		{
			put("knowledge", new HashSet<String>() {
				{
					add("kms-knowledge:table.kmsKnowledgeDocTemplate");
				}
			});
		}
	};

	/**
	 * 获取树型节点JS代码
	 * 
	 * @param type
	 *            树型节点编号
	 * @param request
	 *            请求信息
	 * @return 树型节点JS代码
	 */
	public static String getTreeNodesJS(String type,
			HttpServletRequest request) {
		List treeNodes = SysConfigs.getInstance().getTreeNodes(type);
		return getTreeNodesJS(type, treeNodes, request);
	}

	/**
	 * 获取树型节点JS代码
	 * 
	 * @param treeNodes
	 *            树型节点
	 * @param request
	 *            请求信息
	 * @return 树型节点JS代码
	 */
	public static String getTreeNodesJS(String type, List treeNodes,
			HttpServletRequest request) {
		// Top-level nodes start at level 0, so they are written as nodes[1]=nodes[0]..., and the
		// page script must already define nodes[0].
		StringBuffer jsCode = new StringBuffer();
		if (treeNodes != null) {
			for (int i = 0; i < treeNodes.size(); i++) {
				// 从第一级开始
				appendTreeNodeJs(type, jsCode, (SysCfgTreeNode) treeNodes.get(i),
						request, 0);
			}
		}
		return jsCode.toString();
	}

	/**
	 * 获取树型节点JS代码
	 * 
	 * @param jsCode
	 *            生成的JS代码存放的StringBuffer对象
	 * @param treeNode
	 *            树型节点
	 * @param request
	 *            请求信息
	 * @param level
	 *            当前是第几级树节点
	 */
	protected static void appendTreeNodeJs(String type, StringBuffer jsCode,
			SysCfgTreeNode treeNode, HttpServletRequest request, int level) {
		// 先把子节点拼接为字符串从后面添加到树JS里，以判断子节点是否包含有权限的
		StringBuffer childJsCode = new StringBuffer();
		// Children are rendered into a separate buffer first, so their combined length can decide
		// below whether this node is kept.
		for (int i = 0; i < treeNode.getTreeNodes().size(); i++) {
			appendTreeNodeJs(type, childJsCode, (SysCfgTreeNode) treeNode
					.getTreeNodes().get(i), request, level + 1);
		}
		
		String messageKey = treeNode.getMessageKey();
		// 如果不是专业版不显示
		if (checkMap.containsKey(type)
				&& checkMap.get(type).contains(messageKey)
				&& !KmsEditionUtil.isProfessional()) {
			return;
		}
		// 如果没有权限并且子节点也没有有权限的节点不显示此节点
		if (!StringUtil.isNull(treeNode.getAuthUrl())) {
			if (!UserUtil.checkAuthentication(treeNode.getAuthUrl(), null)) {
				return;
			}
		} else if (childJsCode.length() == 0) {
			return;
		}
		// 当前节点
		jsCode.append("nodes[" + (level + 1) + "]=nodes[" + level
				+ "].AppendURLChild(");
		jsCode.append("\""
				+ ResourceUtil.getString(messageKey, request.getLocale())
				+ "\"");
		String url = treeNode.getUrl();
		if (!StringUtil.isNull(url)) {
			url = formatUrl(url, request);
			jsCode.append(",\"" + url + "\"");
			// generate target
			if (!StringUtil.isNull(treeNode.getTarget())) {
				jsCode.append(",\"" + treeNode.getTarget() + "\"");
			}
		}
		jsCode.append(");\r\n");
		// 子节点
		jsCode.append(childJsCode);
	}

	/**
	 * 格式化URL
	 * 
	 * @param url
	 *            URL
	 * @param request
	 *            请求信息
	 * @return 格式化后的URL
	 */
	public static String formatUrl(String url, HttpServletRequest request) {
		// 用请求属性替换URL中的${变量}
		Pattern p = Pattern.compile("\\$\\{([^}]+)\\}");
		Matcher m = p.matcher(url);
		// Each ${name} match is replaced by that request attribute, or by an empty string when the
		// attribute is absent; "/x.do?fdId=${id}" with id 5 and context "/app" becomes
		// "/app/x.do?fdId=5".
		while (m.find()) {
			String att = m.group(1);
			Object obj = request.getAttribute(att);
			// 直接用觅得的变量名去替换原始模式串
			url = StringUtil.replace(url, "${" + att + "}", obj == null ? ""
					: obj.toString());
		}
		// Only URLs starting with "/" get the context path; relative and absolute "http" URLs are
		// left as they are.
		if (url.startsWith("/")) {
			url = request.getContextPath() + url;
		}
		return url;
	}
}
