package com.selnotix.kmss.util.jdom;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Attribute;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Selects nodes of a dom4j tree by a simple path, without an XPath engine: element names (or *)
 * separated by "/", absolute from the document root when the path starts with "/", else relative
 * to the node; a last step "@name" selects attributes. For example "/process/nodes" or
 * "events/event" or "/process/@key".
 */
public class DocumentWrapper {

	@SuppressWarnings("rawtypes")
	public static List selectNodes(Node node, String path) {
		List<Node> current = new ArrayList<Node>();
		String[] steps = path.trim().split("/");
		int i = 0;
		if (path.startsWith("/")) {
			Document document = node instanceof Document ? (Document) node : node.getDocument();
			Element root = document == null ? null : document.getRootElement();
			i = 1;
			if (root == null || steps.length < 2 || !matches(root, steps[1])) {
				return current;
			}
			current.add(root);
			i = 2;
		} else {
			current.add(node instanceof Document ? ((Document) node).getRootElement() : node);
		}
		for (; i < steps.length; i++) {
			String step = steps[i];
			if (step.length() == 0 || ".".equals(step)) {
				continue;
			}
			List<Node> next = new ArrayList<Node>();
			for (Node n : current) {
				if (!(n instanceof Element)) {
					continue;
				}
				Element e = (Element) n;
				if (step.startsWith("@")) {
					for (Object a : e.attributes()) {
						if ("@*".equals(step) || ((Attribute) a).getName().equals(step.substring(1))) {
							next.add((Attribute) a);
						}
					}
				} else {
					for (Object child : e.elements()) {
						if (matches((Element) child, step)) {
							next.add((Element) child);
						}
					}
				}
			}
			current = next;
		}
		return current;
	}

	private static boolean matches(Element e, String step) {
		return "*".equals(step) || e.getName().equals(step) || e.getQualifiedName().equals(step);
	}
}
