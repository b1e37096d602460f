/*
 * Reduces a process definition XML to a light snapshot, and merges a partial change document into
 * an existing definition. buildShortcut walks the "nodes" element under the root, keeps only the
 * attributes that ProcessShortcutDescriptor accepts, drops every child of each node and then
 * serializes the result. mergeProcessXml copies the root attributes, then matches nodes and lines
 * by element name plus id and merges their attributes. For nodes it also merges their
 * extAttributes entries. Both public methods change the documents passed in, not copies of them.
 */
package com.selnotix.kmss.sys.lbpm.engine.support.def.deployment;

import com.selnotix.kmss.sys.lbpm.engine.support.def.DetailAttributeFlagUtil;
import com.selnotix.kmss.sys.lbpm.engine.support.def.ProcessShortcutDescriptor;
import com.selnotix.kmss.sys.lbpm.engine.support.def.XMLUtils;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * 抽象的xml流程数据Helper
 */
public class ProcessXmlHelper {

	/**
	 * Delegates to the shared descriptor singleton, so that class, not this one, decides which
	 * attributes survive a snapshot.
	 */
	private static boolean isShortcutAttr(Node attr) {
		return ProcessShortcutDescriptor.getInstance().isShortcutAttr(attr);
	}

	/**
	 * 构建“快照”
	 * 
	 * @param document
	 */
	public static String buildShortcut(Document document) {
		Node nodes = XMLUtils
				.findDirectNamedChild(document.getFirstChild(), "nodes");
		// The document is stripped in place, so a caller that still needs full node content must
		// read it before this call.
		filterNodesInfo(nodes);
		DetailAttributeFlagUtil.removeFlagFromDocument(document);
		return XMLUtils.toString(document);
	}

	private static void filterNodesInfo(Node nodes) {
		for (Node node : XMLUtils.childrenIterable(nodes)) {
			filterNodeAttrs(node);
			XMLUtils.removeAllChildren(node);
		}
	}

	/**
	 * Non-shortcut attributes are collected first and removed afterwards, because removing from a
	 * live NamedNodeMap inside the index loop would shift later items down and skip some of them.
	 */
	private static void filterNodeAttrs(Node node) {
		NamedNodeMap attrs = node.getAttributes();
		if (attrs == null || attrs.getLength() == 0) {
			return;
		}
		List<Node> deletes = new ArrayList<Node>();

		for (int i = 0; i < attrs.getLength(); i++) {
			Node attr = attrs.item(i);
			if (!isShortcutAttr(attr)) {
				deletes.add(attr);
			}
		}

		for (Node attr : deletes) {
			attrs.removeNamedItem(attr.getNodeName());
		}
	}

	/**
	 * A changed value that StringUtil.isNull reports as empty means delete: name="" removes name
	 * from the original, while name="A" sets or overwrites it. orgAttributes is never copied here.
	 */
	private static void mergeNodeAttributes(Node original, Node changed) {
		Element originalElement = (Element) original;
		for (Node changedAttr : XMLUtils.attributesIterable(changed)) {
			boolean isDelete = StringUtil.isNull(changedAttr.getNodeValue());
			if (isDelete) {
				originalElement.removeAttribute(changedAttr.getNodeName());
			} else {
				if ("orgAttributes".equals(changedAttr.getNodeName())) {
					// 组织架构属性以后再更新
					continue;
				}
				originalElement.setAttribute(changedAttr.getNodeName(),
						changedAttr.getNodeValue());
			}
		}
	}

	/**
	 * Returns true when the change is fully handled: either the first entry with the same name was
	 * updated or removed, or the change is a delete that has no match and so needs nothing. It
	 * returns false, meaning "append as new", only when a non-empty value has no existing entry.
	 */
	private static boolean updateExtAttribute(Node extAttrs, Node changedAttr) {
		String attrName = XMLUtils.getAttrValue(changedAttr, "name");
		String attrValue = XMLUtils.getAttrValue(changedAttr, "value");
		boolean isDelete = StringUtil.isNull(attrValue);
		for (Node extAttr : XMLUtils.childrenIterable(extAttrs)) {
			if (attrName
					.equals(XMLUtils.getAttrValue(extAttr, "name"))) {
				if (isDelete) {
					extAttrs.removeChild(extAttr);
				} else {
					XMLUtils.setAttrValue(extAttr, "value", attrValue);
				}
				return true;
			}
		}
		return isDelete;
	}

	/**
	 * Non-element children, such as whitespace text, are skipped. Additions are only collected
	 * during the update pass and are appended after it ends.
	 */
	private static void mergeExtAttributes(Node extAttrs, Node changeds) {
		List<Node> addAttrs = new ArrayList<Node>();
		for (Node changedAttr : XMLUtils.childrenIterable(changeds)) {
			if (changedAttr.getNodeType() == Node.ELEMENT_NODE) {
				if (!updateExtAttribute(extAttrs, changedAttr)) {
					addAttrs.add(changedAttr);
				}
			}
		}
		for (Node addAttr : addAttrs) {
			// A shallow DOM import of an element still copies its attributes, so the name and
			// value come along while any children of the changed entry do not.
			Node imported = extAttrs.getOwnerDocument().importNode(addAttr, false);
			extAttrs.appendChild(imported);
		}
	}

	/**
	 * Each original node is merged with at most one changed node that has the same element name
	 * and id. Changed nodes with no match stay in changedNodes and are not added here.
	 */
	private static void mergeNodesXml(Node originalNodes, Node changedNodes) {
		if (changedNodes == null || changedNodes.hasChildNodes() == false) {
			return;
		}
		for (Node originalNode : XMLUtils.childrenIterable(originalNodes)) {
			for (Node changedNode : XMLUtils.childrenIterable(changedNodes)) {
				if (originalNode.getNodeName().equals(changedNode.getNodeName())
						&& XMLUtils.getIdValue(originalNode)
								.equals(XMLUtils.getIdValue(changedNode))) {
					mergeNodeAttributes(originalNode, changedNode);
					// 合并节点的扩展属性
					Node originalExtAttrs = XMLUtils.findDirectNamedChild(
							originalNode, "extAttributes");
					Node changedExtAttrs = XMLUtils.findDirectNamedChild(
							changedNode, "extAttributes");
					// When only the changed side has extAttributes, an empty container is created
					// under the original node so the new entries have somewhere to go.
					if (originalExtAttrs == null && changedExtAttrs != null) {
						originalExtAttrs = originalNodes.getOwnerDocument()
								.createElement("extAttributes");
						originalNode.appendChild(originalExtAttrs);
					}
					mergeExtAttributes(originalExtAttrs, changedExtAttrs);
					// 从修改后的节点集中删除此节点：1、提高效率；2、减少后续新节点的判断
					changedNodes.removeChild(changedNode);
					// The inner loop has to stop right after removing from the node list it is
					// iterating over.
					break;
				}
			}
		}
	}

	/**
	 * Uses the same name-and-id matching as nodes, but merges only attributes; lines get no
	 * extAttributes handling.
	 */
	private static void mergeLinesXml(Node originalLines, Node changedLines) {
		if (changedLines == null || changedLines.hasChildNodes() == false) {
			return;
		}
		for (Node originalLine : XMLUtils.childrenIterable(originalLines)) {
			for (Node changedLine : XMLUtils.childrenIterable(changedLines)) {
				if (originalLine.getNodeName().equals(changedLine.getNodeName())
						&& XMLUtils.getIdValue(originalLine)
								.equals(XMLUtils.getIdValue(changedLine))) {
					mergeNodeAttributes(originalLine, changedLine);
					// 从修改后的连线集中删除此连线：1、提高效率；2、减少后续新节点的判断
					changedLines.removeChild(changedLine);
					break;
				}
			}
		}
	}

	/**
	 * The first child of each document is taken as the root, so both must start with the process
	 * element itself. If the changed document lacks "nodes" or "lines", that part is skipped.
	 */
	public static void mergeProcessXml(Document originalXml,
			Document changedXml) {
		Node originalRoot = originalXml.getFirstChild();
		Node changedRoot = changedXml.getFirstChild();

		// 合并流程属性
		mergeNodeAttributes(originalRoot, changedRoot);

		// 合并节点信息
		Node originalNodes = XMLUtils.findDirectNamedChild(originalRoot,
				"nodes");
		Node changedNodes = XMLUtils.findDirectNamedChild(changedRoot, "nodes");
		mergeNodesXml(originalNodes, changedNodes);

		// 合并连接线信息
		Node originalLines = XMLUtils.findDirectNamedChild(originalRoot,
				"lines");
		Node changedLines = XMLUtils.findDirectNamedChild(changedRoot, "lines");
		mergeLinesXml(originalLines, changedLines);

	}

}
