package com.selnotix.kmss.sys.organization.util;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Reads the org matrix that names leaders' secretaries, from sysOrgMatrix.xml on the class path
 * next to this class:
 * {@code <sysOrgMatrix><fdId/><conditionalsFdId/><resultsFdId/></sysOrgMatrix>} (the matrix,
 * the relation holding the leader, the relation holding the secretary). Without the file no
 * matrix is set.
 */
public class SysOrgMatrixUtil {

	private static final String CONFIG = "sysOrgMatrix.xml";

	/**
	 * The sysOrgMatrix element, or null when there is none.
	 */
	public static Node getSysOrgMatrixNode() throws Exception {
		InputStream in = SysOrgMatrixUtil.class.getResourceAsStream(CONFIG);
		if (in == null) {
			return null;
		}
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature(
					"http://apache.org/xml/features/disallow-doctype-decl", true);
			Document doc = factory.newDocumentBuilder().parse(in);
			return doc.getDocumentElement();
		} finally {
			in.close();
		}
	}

	public static Node getNodeSysOrgMatrixFdIdNode(Node matrixNode) {
		return child(matrixNode, "fdId");
	}

	public static Node getRelationConditionalsFdId(Node matrixNode) {
		return child(matrixNode, "conditionalsFdId");
	}

	public static Node getfdRelationResultsFdId(Node matrixNode) {
		return child(matrixNode, "resultsFdId");
	}

	private static Node child(Node node, String name) {
		NodeList list = ((Element) node).getElementsByTagName(name);
		return list.getLength() == 0 ? null : list.item(0);
	}
}
